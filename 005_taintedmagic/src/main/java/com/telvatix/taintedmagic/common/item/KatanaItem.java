/*
 * Sword in three metals that set warp, base damage and extra hit effects, with an optional rune
 * stored in custom data. Holding use for at least 20 ticks and releasing it acts on the server.
 * Without a rune, or while sneaking, it strikes the entity the player is looking at. Otherwise it
 * casts the rune's ability and starts a 140-tick cooldown, during which use is refused. The rune
 * also adds magic damage and an effect to each melee hit.
 */
package com.telvatix.taintedmagic.common.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.IWarpingGear;

/**
 * Thaumium/Void/Shadow Katana. Releasing a charged use casts the inscribed rune's ability (fire, thunder or
 * heal, followed by a cooldown); without a rune, or while sneaking, it makes a charged strike instead.
 */
public final class KatanaItem extends SwordItem implements IWarpingGear {
    /**
     * The stored value is the rune index plus one, so a missing key (0) reads back as -1, meaning
     * no rune.
     */
    public static final String INSCRIPTION = "tm_katana_inscription";

    /**
     * The metal picks warp, base damage and the extra hit effects.
     */
    public enum Metal { THAUMIUM, VOID, SHADOW }

    private final Metal metal;

    public KatanaItem(Metal metal, Tier tier, Properties properties) {
        super(tier, properties);
        this.metal = metal;
    }

    public static int inscription(ItemStack stack) {
        // getInt gives 0 for a missing key, and minus one makes that -1; a stored 3 reads back as
        // index 2, heal.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(INSCRIPTION) - 1;
    }

    public static void setInscription(ItemStack stack, int inscription) {
        // Passing -1 stores 0, which reads back as no rune.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(INSCRIPTION, inscription + 1));
    }

    @Override
    public int getWarp(ItemStack itemstack, Player player) {
        return metal == Metal.THAUMIUM ? 0 : metal == Metal.VOID ? 3 : 7;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A very long duration, so the hold has no practical limit; releaseUsing measures charge
        // from the time left.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refused while the cooldown set after a rune ability is still running.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        // Elapsed ticks are the duration minus the time left: releasing with 71990 left means 10
        // ticks, too short, and nothing happens.
        if (!(living instanceof Player player) || getUseDuration(stack, living) - timeLeft < 20) {
            return;
        }
        // The client stops after the charge check, so the swing and all effects happen only on the
        // server.
        if (level.isClientSide()) {
            return;
        }
        int inscription = inscription(stack);
        // Sneaking forces the strike even with a rune; the strike sets no cooldown.
        if (inscription < 0 || player.isShiftKeyDown()) {
            chargedStrike((ServerLevel) level, player);
        } else {
            switch (inscription) {
                case 0 -> fire((ServerLevel) level, player);
                case 1 -> thunder((ServerLevel) level, player);
                case 2 -> heal((ServerLevel) level, player);
                // Rune values of 3 or more return here, skipping both the cooldown and the swing.
                default -> {
                    return;
                }
            }
            // One 7-second cooldown shared by all three abilities.
            player.getCooldowns().addCooldown(this, 20 * 7);
        }
        player.swing(player.getUsedItemHand(), true);
    }

    private void chargedStrike(ServerLevel level, Player player) {
        // Only an entity within 6 blocks along the look line can be hit.
        LivingEntity target = pointed(level, player, 6.0);
        if (target == null) {
            return;
        }
        // 1.5 times base damage, with a one-in-ten chance of an extra 1.6667 factor; for thaumium
        // that is 21.375, or about 35.6 on the chance.
        float damage = baseDamage() * 1.5F * (level.random.nextInt(10) == 0 ? 1.6667F : 1.0F);
        target.hurt(player.damageSources().playerAttack(player), damage);
    }

    private void fire(ServerLevel level, Player player) {
        Vec3 look = player.getLookAngle();
        // Explosion power is a quarter of base damage, cut to an integer and at least 1: thaumium
        // 3, void 4, shadow 5.
        LargeFireball fireball = new LargeFireball(level, player, look, Math.max(1, (int) (baseDamage() * 0.25F)));
        // Spawned one block ahead of the eyes along the look vector.
        fireball.setPos(player.getX() + look.x, player.getEyeY() + look.y, player.getZ() + look.z);
        level.addFreshEntity(fireball);
    }

    private void thunder(ServerLevel level, Player player) {
        // Hits every other living entity within 10 blocks of the player's box.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(10.0),
                entity -> entity != player && entity.isAlive())) {
            // A quarter of base damage as magic damage.
            target.hurt(player.damageSources().magic(), baseDamage() * 0.25F);
            Vec3 push = target.position().subtract(player.position()).normalize();
            // Knockback is horizontal away from the player plus a fixed 1.5 upward; a target at
            // the player's exact position normalises to zero and is only lifted.
            target.push(push.x * 2.0, 1.5, push.z * 2.0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0F, 1.3F);
    }

    private void heal(ServerLevel level, Player player) {
        // Heals half the missing health: at 8 of 20, it heals 6 to reach 14.
        player.heal((player.getMaxHealth() - player.getHealth()) * 0.5F);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 3, 1));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 6, 1));
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5.0),
                entity -> entity != player && entity.isAlive())) {
            // Wither II for five seconds on each other living entity within 5 blocks.
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 5, 1));
        }
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Void and shadow add Weakness for 3 seconds; shadow also adds Hunger for 6 seconds.
        if (metal != Metal.THAUMIUM) {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 3));
        }
        if (metal == Metal.SHADOW) {
            target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 20 * 6));
        }
        int inscription = inscription(stack);
        // Each rune adds a separate magic hit of full base damage on top of the sword hit, plus
        // fire, slowness or wither.
        if (inscription == 0) {
            target.setRemainingFireTicks(20 * 3);
            target.hurt(attacker.damageSources().magic(), baseDamage());
        } else if (inscription == 1) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20 * 7));
            target.hurt(attacker.damageSources().magic(), baseDamage());
        } else if (inscription == 2) {
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 3));
            target.hurt(attacker.damageSources().magic(), baseDamage());
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    private float baseDamage() {
        // Every scaled value in the class is derived from this per-metal figure.
        return metal == Metal.THAUMIUM ? 14.25F : metal == Metal.VOID ? 17.5F : 20.75F;
    }

    private static LivingEntity pointed(Level level, Player player, double reach) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        // Traces from the eyes to the reach point, searching a box swept along the look vector and
        // grown by 1; the last argument caps the squared distance.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(player.getLookAngle().scale(reach)).inflate(1.0),
                entity -> entity instanceof LivingEntity && entity != player, reach * reach);
        // Null when nothing living is hit; chargedStrike then does nothing.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int inscription = inscription(stack);
        if (inscription >= 0) {
            // The key suffix is the stored index, 0 to 2 for the known runes.
            tooltip.add(Component.translatable("tooltip.taintedmagic.katana.inscription." + inscription));
        }
    }
}
