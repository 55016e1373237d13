// Stand-in for AE2's AENetworkBlockEntity: a block entity with an in-world grid node on every side, made when it loads.
package appeng.blockentity.grid;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.blockentity.AEBaseBlockEntity;

public class AENetworkBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost, IActionHost {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (AENetworkBlockEntity owner, IGridNode node) -> owner.setChanged())
            .setInWorldNode(true).setExposedOnSides(EnumSet.allOf(Direction.class));

    public AENetworkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Creates the node on load; AE2 waits for the block entity's first server tick instead.
        if (level != null && !level.isClientSide()) {
            mainNode.create(level, getBlockPos());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }
}
