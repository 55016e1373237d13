/*
 * Thrown flask of taint. On impact on the server it poisons nearby living things that are not
 * tainted or undead, turns the impact column and some random nearby columns into tainted land, may
 * plant taint fibres, sends a burst effect and removes itself. ItemSupplier lets the renderer show
 * the bottled taint item.
 */
package thaumcraft.common.entities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public final class BottledTaintEntity extends ThrowableProjectile implements ItemSupplier {
    public BottledTaintEntity(EntityType<? extends BottledTaintEntity> type, Level level) {
        super(type, level);
    }

    public BottledTaintEntity(Level level, LivingEntity owner) {
        super(TCEntityTypes.BOTTLED_TAINT.get(), owner, level);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected double getDefaultGravity() {
        return 0.05D;
    }

    @Override
    public ItemStack getItem() {
        // The item is looked up by id on every call.
        return new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "bottled_taint")));
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Affects living entities within 5 blocks of the flask's bounding box.
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5.0D),
                LivingEntity::isAlive)) {
            if (isTainted(target) || target.getType().is(EntityTypeTags.UNDEAD)) {
                continue;
            }
            // Poison lasts 100 ticks, five seconds, at the default amplifier.
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        }
        BlockPos origin = blockPosition();
        ThaumcraftBiomeMutation.setColumn(server, origin.getX(), origin.getZ(), TCBiomes.TAINTED_LAND);
        for (int i = 0; i < 10; ++i) {
            // (a - b) * 5 lies in (-5, 5) and the int cast truncates toward zero, so offsets range
            // from -4 to 4.
            int x = origin.getX() + (int) ((random.nextFloat() - random.nextFloat()) * 5.0F);
            int z = origin.getZ() + (int) ((random.nextFloat() - random.nextFloat()) * 5.0F);
            // Half of the ten attempts are dropped at random, and fibres are tried only where the
            // biome change reports success.
            if (!random.nextBoolean() || !ThaumcraftBiomeMutation.setColumn(server, x, z, TCBiomes.TAINTED_LAND)) {
                continue;
            }
            BlockPos fibre = new BlockPos(x, origin.getY(), z);
            // Fibres go only at the impact height and need a solid block below, a replaceable
            // block in place and TaintFibreBlock approval.
            if (server.getBlockState(fibre.below()).isSolid()
                    && server.getBlockState(fibre).canBeReplaced()
                    && TaintFibreBlock.canGrowAt(server, fibre)) {
                server.setBlock(fibre, TCBlocks.TAINT_FIBRES.get().defaultBlockState(), 3);
            }
        }
        LegacyNetworkEffects.taintBurst(this, 2, 100);
        discard();
    }

    // Tainted creatures are recognised by their class name.
    private static boolean isTainted(LivingEntity entity) {
        // Matching is case-insensitive on the simple class name alone, so a tainted subclass whose
        // name lacks the word is still poisoned.
        return entity.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("taint");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }
}
