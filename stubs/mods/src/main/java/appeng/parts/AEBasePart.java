// Stand-in for AE2's AEBasePart: a part with its item, side, host and a grid node that joins the bus's cable.
package appeng.parts;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

public abstract class AEBasePart implements IPart, IActionHost {
    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    private Direction side;
    private IPartHost host;
    private BlockEntity blockEntity;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = GridHelper.createManagedNode(this, (AEBasePart owner, IGridNode node) -> owner.markForSave())
                .setVisualRepresentation(partItem)
                .setExposedOnSides(EnumSet.noneOf(Direction.class));
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    @Override
    public void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    public Direction getSide() {
        return side;
    }

    public IPartHost getHost() {
        return host;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public Level getLevel() {
        return blockEntity == null ? null : blockEntity.getLevel();
    }

    /** The block entity the part faces, or null. */
    public BlockEntity getFacingBlockEntity() {
        Level level = getLevel();
        if (level == null) {
            return null;
        }
        BlockPos target = blockEntity.getBlockPos().relative(side);
        return level.getBlockEntity(target);
    }

    public boolean isActive() {
        return mainNode.isActive();
    }

    public boolean isPowered() {
        return mainNode.isPowered();
    }

    @Override
    public IGridNode getGridNode() {
        return mainNode.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    @Override
    public void addToWorld() {
        mainNode.create(getLevel(), blockEntity.getBlockPos());
    }

    @Override
    public void removeFromWorld() {
        mainNode.destroy();
    }

    public void markForSave() {
        if (host != null) {
            host.markForSave();
        }
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.loadFromNBT(data);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.saveToNBT(data);
    }
}
