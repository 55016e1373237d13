/*
 * Shared base of the provider block entities. Each owns one AE2 managed grid node, created only on
 * the server in onLoad and destroyed on removal or chunk unload. That node is offered on every
 * side through smart cables, and its state is saved and loaded with the block entity. Subclasses
 * reach the network's essentia through getEssentiaGrid and check power through isActive.
 */
package garlebex.common.tiles;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.util.AECableType;
import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import garlebex.api.grid.IEssentiaGrid;

/**
 * Base of the providers: an AE2 block entity on an AE network that hands out the network's essentia (a wrench
 * disassembles it into the item registered for its type at common setup).
 */
public abstract class TileProviderBase extends AEBaseBlockEntity implements IInWorldGridNodeHost {

    /**
     * The node reports changes to save through this listener, which marks the block entity changed
     * so they are written out.
     */
    private final IGridNodeListener<TileProviderBase> nodeListener = new IGridNodeListener<>() {
        @Override
        public void onSaveChanges(TileProviderBase owner, IGridNode node) {
            owner.setChanged();
        }
    };

    protected final IManagedGridNode mainNode;

    protected TileProviderBase(BlockEntityType<?> type, BlockPos pos, BlockState state, ItemLike visual) {
        super(type, pos, state);
        // The node is in-world, needs a channel, is exposed on all six sides, and stores its data
        // under the "proxy" tag; the visual item is the one passed in by the subclass.
        this.mainNode = GridHelper.createManagedNode(this, this.nodeListener)
                .setVisualRepresentation(visual)
                .setInWorldNode(true)
                .setTagName("proxy")
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setExposedOnSides(EnumSet.allOf(Direction.class));
    }

    public IManagedGridNode getMainNode() {
        return this.mainNode;
    }

    /** Online: the node is on a powered network. */
    public boolean isActive() {
        return this.mainNode.isActive();
    }

    /** The essentia service of the network, or null while off any network. */
    @Nullable
    protected IEssentiaGrid getEssentiaGrid() {
        // Returns null when the node is not on a grid, and otherwise whatever the grid returns for
        // the IEssentiaGrid service.
        IGrid grid = this.mainNode.getGrid();
        return grid == null ? null : grid.getService(IEssentiaGrid.class);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The node is created only on the server, so client-side tiles never have a grid node.
        if (this.level != null && !this.level.isClientSide()) {
            this.mainNode.create(this.level, this.getBlockPos());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Destroying the node takes the provider off its grid when the block is removed.
        this.mainNode.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unloading the chunk also destroys the node, so onLoad must create it again when the
        // chunk returns.
        this.mainNode.destroy();
    }

    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        // The same node serves every direction; it is null before create has run.
        return this.mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        // Cables attached to the provider take the smart cable type.
        return AECableType.SMART;
    }

    @Override
    protected void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        // The node's saved state is restored after the base class has read its own data.
        this.mainNode.loadFromNBT(data);
    }

    @Override
    protected void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // Saving mirrors loading: base data first, then the node data.
        this.mainNode.saveToNBT(data);
    }
}
