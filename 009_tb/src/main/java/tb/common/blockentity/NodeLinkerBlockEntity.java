package tb.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;

/**
 * Sits on an aura node and, once paired with a second linker by wand, draws vis from the node
 * under the second linker into its own node. Each move raises its instability, which makes later
 * moves fail more often; a failed move loses the vis.
 */
public class NodeLinkerBlockEntity extends LinkerBlockEntity {
    /** One vis, in centivis. */
    private static final int TRANSFER = 100;

    public NodeLinkerBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.NODE_LINKER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NodeLinkerBlockEntity linker) {
        if (linker.link == null || level.getGameTime() % INTERVAL != 0 || level.hasNeighborSignal(pos)) {
            return;
        }
        if (!(level.getBlockEntity(pos.below()) instanceof AuraNodeBlockEntity receiver)
                || !(level.getBlockEntity(linker.link) instanceof NodeLinkerBlockEntity)
                || !(level.getBlockEntity(linker.link.below()) instanceof AuraNodeBlockEntity transmitter)) {
            return;
        }
        Aspect[] aspects = transmitter.getAspects().getAspects();
        if (aspects.length == 0) {
            return;
        }
        Aspect aspect = aspects[level.random.nextInt(aspects.length)];
        boolean success = level.random.nextInt(100) >= linker.instability;
        linker.transferOne(receiver, transmitter, aspect, level.random.nextInt(10) == 0, success);
    }

    /**
     * Moves one vis of the aspect from the transmitter's current pool (and its base pool when
     * permanent) to the receiver's, or only takes it when the move fails. Each move adds one
     * instability.
     */
    public boolean transferOne(AuraNodeBlockEntity receiver, AuraNodeBlockEntity transmitter, Aspect aspect, boolean permanent, boolean success) {
        if (transmitter.getVis(aspect) < TRANSFER) {
            return false;
        }
        transmitter.setNodeVisCurrent(aspect, transmitter.getVis(aspect) - TRANSFER);
        if (permanent) {
            transmitter.setNodeVisBase(aspect, Math.max(0, transmitter.getBaseVis(aspect) - TRANSFER));
        }
        if (success) {
            receiver.setNodeVisCurrent(aspect, receiver.getVis(aspect) + TRANSFER);
            if (permanent) {
                receiver.setNodeVisBase(aspect, receiver.getBaseVis(aspect) + TRANSFER);
            }
        }
        moved();
        return true;
    }
}
