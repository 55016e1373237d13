package thaumcraft.common.effects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

import thaumcraft.common.registry.TCBlocks;

/** Thaumarhia: occasionally leaves Flux Goo at the target's position. */
public final class ThaumarhiaMobEffect extends MobEffect {

    public ThaumarhiaMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x664477);
    }

    @Override
    public boolean applyEffectTick(LivingEntity target, int amplifier) {
        // One in 15 chance on each one-second pulse, so on average once every 15 seconds.
        if (!target.level().isClientSide && target.level().getRandom().nextInt(15) == 0) {
            createFluxGoo(target);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % 20 == 0;
    }

    /** Places a Flux Goo block at the target's block position if it is empty. Returns whether it succeeded. */
    public static boolean createFluxGoo(LivingEntity target) {
        BlockPos pos = target.blockPosition();
        // Only air is replaced, so goo never overwrites an existing block.
        if (!target.level().isEmptyBlock(pos)) {
            return false;
        }
        return target.level().setBlock(pos, TCBlocks.FLUX_GOO.get().defaultBlockState(),
                net.minecraft.world.level.block.Block.UPDATE_ALL);
    }
}
