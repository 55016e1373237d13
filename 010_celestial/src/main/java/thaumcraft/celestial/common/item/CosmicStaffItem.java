/*
 * Fires an instant beam along the player's look direction on the server: it picks the nearest
 * living target in a narrow cone up to 32 blocks ahead, draws a particle line, deals 22 damage
 * credited to the player, plays a sound and applies a 24-tick cooldown whether or not anything was
 * hit.
 */
package thaumcraft.celestial.common.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CosmicStaffItem extends Item {
    public CosmicStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server && player instanceof ServerPlayer owner) {
            Vec3 eye = owner.getEyePosition();
            Vec3 look = owner.getLookAngle();
            LivingEntity best = null;
            // Squared distances are compared, so the starting limit of 1024 equals 32 blocks
            // squared.
            double bestDistance = 1024D;
            // Pick the closest living entity inside a narrow cone along the look direction
            for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                    owner.getBoundingBox().expandTowards(look.scale(32D)).inflate(2.5D),
                    entity -> entity != owner && entity.isAlive())) {
                // The search box is the player's bounding box stretched 32 blocks along the look
                // vector and widened by 2.5; a candidate's eye must also lie within about 15
                // degrees of the look direction, since a dot product of unit vectors above 0.965
                // means an angle below roughly 15.2 degrees.
                double distance = target.distanceToSqr(owner);
                Vec3 toTarget = target.getEyePosition().subtract(eye).normalize();
                if (distance < bestDistance && toTarget.dot(look) > 0.965D) {
                    best = target;
                    bestDistance = distance;
                }
            }
            // One particle burst per block from 1 to 32 blocks in front of the eye, drawn even on
            // a miss.
            for (int step = 1; step <= 32; step++) {
                Vec3 point = eye.add(look.scale(step));
                server.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 2, 0.08D, 0.08D, 0.08D, 0D);
            }
            if (best != null) {
                best.hurt(server.damageSources().playerAttack(owner), 22F);
            }
            owner.getCooldowns().addCooldown(this, 24);
            server.playSound(null, owner.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1F, 1.4F);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
