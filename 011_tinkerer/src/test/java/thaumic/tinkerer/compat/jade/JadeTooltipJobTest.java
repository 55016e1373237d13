/*
 * Runs a Jade warp gate provider's server half and its decoding against one accessor, checking
 * that a locked warp gate's state comes back as tooltip lines.
 */
package thaumic.tinkerer.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.registry.TTBlocks;

class JadeTooltipJobTest {

    @Test
    void theServerSendsAWarpGatesStateAsTooltipLinesTheClientReadsBack() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9400, 64, 0);
        level.setBlock(pos, TTBlocks.WARP_GATE.get().defaultBlockState(), 3);
        ((WarpGateBlockEntity) level.getBlockEntity(pos)).toggleLocked();
        CompoundTag data = new CompoundTag();
        // A bare accessor over the placed gate. getServerData returns the same tag the provider
        // fills, so decodeLines reads exactly what appendServerData wrote, with no network step in
        // between.
        BlockAccessor accessor = new BlockAccessor() {
            @Override public Level getLevel() { return level; }
            @Override public BlockPos getPosition() { return pos; }
            @Override public BlockState getBlockState() { return level.getBlockState(pos); }
            @Override public BlockEntity getBlockEntity() { return level.getBlockEntity(pos); }
            @Override public CompoundTag getServerData() { return data; }
        };

        TTJadeProvider.WARP_GATE.appendServerData(data, accessor);

        // After one toggleLocked call the gate reports as locked, giving the lines Destinations
        // and Locked in that order.
        assertEquals(List.of("Destinations", "Locked"),
                TTJadeProvider.decodeLines(data, accessor).stream().map(Component::getString).toList());
    }
}
