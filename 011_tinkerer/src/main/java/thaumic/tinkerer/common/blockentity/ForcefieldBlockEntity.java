/*
 * Counts down a forcefield block's lifetime on the server, sparkling each tick and removing the
 * block once the count drops below zero.
 */
package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.network.LegacyNetworkEffects;

import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/** Server-side expiry of the temporary forcefield block. */
public final class ForcefieldBlockEntity extends BlockEntity {
    private int life = 60;

    public ForcefieldBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.FORCEFIELD.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ForcefieldBlockEntity field) {
        // Starting from 60, the count reaches -1 after 61 ticks, and the block is removed on the
        // 62nd tick.
        if (field.life < 0) {
            level.removeBlock(pos, false);
            return;
        }
        field.life--;
        field.setChanged();
        if (level instanceof ServerLevel server) {
            LegacyNetworkEffects.blockSparkle(server, pos, 0xFF, 1);
        }
    }

    /**
     * Can be -1 on the last tick before removal.
     */
    public int remainingLife() { return life; }
}
