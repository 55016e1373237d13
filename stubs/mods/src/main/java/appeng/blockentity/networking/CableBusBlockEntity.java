// Stand-in for AE2's CableBusBlockEntity: a cable node plus the parts on its sides, saved by part item id.
package appeng.blockentity.networking;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.block.networking.CableBusBlock;

public class CableBusBlockEntity extends BlockEntity implements IPartHost, IInWorldGridNodeHost {
    private static BlockEntityType<CableBusBlockEntity> type;

    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);
    private final IManagedGridNode cableNode = GridHelper.createManagedNode(this, (owner, node) -> owner.setChanged())
            .setInWorldNode(true);

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(type(), pos, state);
    }

    private static synchronized BlockEntityType<CableBusBlockEntity> type() {
        if (type == null) {
            // Like the block, this stub registers the type on first construction, which fails once
            // Minecraft's registries are frozen, while AE2 registers it at startup.
            type = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", "cable_bus"),
                    new BlockEntityType<>(CableBusBlockEntity::new, Set.of(CableBusBlock.get()), null));
        }
        return type;
    }

    @Override
    public IPart getPart(Direction side) {
        return parts.get(side);
    }

    @Override
    public boolean addPart(IPart part, Direction side) {
        if (parts.containsKey(side)) {
            return false;
        }
        parts.put(side, part);
        part.setPartHostInfo(side, this, this);
        if (level != null && !level.isClientSide()) {
            part.addToWorld();
        }
        setChanged();
        return true;
    }

    @Override
    public void removePart(Direction side) {
        IPart part = parts.remove(side);
        if (part != null) {
            part.removeFromWorld();
            setChanged();
        }
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return cableNode.getNode();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            cableNode.create(level, getBlockPos());
            parts.values().forEach(IPart::addToWorld);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        parts.values().forEach(IPart::removeFromWorld);
        cableNode.destroy();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // This stub saves only the side parts, each under its side's name with its item id, while
        // AE2 also saves the cable itself and any facades, which this stub does not model.
        parts.forEach((side, part) -> {
            CompoundTag data = new CompoundTag();
            data.putString("id", BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem()).toString());
            part.writeToNBT(data, registries);
            tag.put(side.getName(), data);
        });
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (Direction side : Direction.values()) {
            if (tag.contains(side.getName()) && !parts.containsKey(side)) {
                CompoundTag data = tag.getCompound(side.getName());
                if (BuiltInRegistries.ITEM.get(ResourceLocation.parse(data.getString("id"))) instanceof IPartItem<?> item) {
                    IPart part = item.createPart();
                    part.readFromNBT(data, registries);
                    parts.put(side, part);
                    part.setPartHostInfo(side, this, this);
                }
            }
        }
    }
}
