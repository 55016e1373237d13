package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.EldritchDeviceBlock;
import thaumcraft.common.entities.EldritchOrbEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCEntityTypes;

/**
 * A trap set into the floor of the Outer Lands: once a second it looks for a player close to its
 * face and fires an eldritch orb at them.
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
        double x = pos.getX() + 0.5D + face.getStepX() * 0.6D;
        double y = pos.getY() + 0.5D + face.getStepY() * 0.6D;
        double z = pos.getZ() + 0.5D + face.getStepZ() * 0.6D;
        Player player = level.getNearestPlayer(x, y, z, RANGE, true);
        if (player == null) {
            return;
        }
        EldritchOrbEntity orb = new EldritchOrbEntity(TCEntityTypes.ELDRITCH_ORB.get(), level);
        orb.setPos(x, y, z);
        orb.shoot(player.getX() - x, player.getEyeY() - y, player.getZ() - z, 1.0F, 0.0F);
        level.addFreshEntity(orb);
    }
}
