package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.EldritchDeviceBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A trap set into the floor of the Outer Lands (under the loot of a dead-end room): once a second
 * it looks for a player close to its face and strikes them with magic and weakness, as an
 * eldritch orb's burst does.
 */
public final class EldritchTrapBlockEntity extends BlockEntity {
    private static final double RANGE = 3.0D;

    private int count;

    public EldritchTrapBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_TRAP.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EldritchTrapBlockEntity trap) {
        if (++trap.count % 20 != 0) {
            return;
        }
        Direction face = state.getValue(EldritchDeviceBlock.FACING);
        Player player = level.getNearestPlayer(pos.getX() + 0.5D + face.getStepX(), pos.getY() + 0.5D + face.getStepY(),
                pos.getZ() + 0.5D + face.getStepZ(), RANGE, true);
        if (player != null) {
            player.hurt(level.damageSources().magic(), 4.0F);
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0));
        }
    }
}
