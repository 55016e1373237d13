/*
 * Stores an optional aspect for a pod and keeps clients up to date with it. setAspect saves the
 * value and, on the server, sends a block update whose data comes from getUpdateTag, so every
 * change reaches clients. checkGrowth fills in a random primal only when no aspect is set yet, so
 * an aspect, once present, is kept.
 */
package thaumcraft.common.blockentities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Holds the aspect of a mana pod (a replanted pod gets its bean's); a pod without one picks a
 * random primal as it grows.
 */
public final class ManaPodBlockEntity extends BlockEntity {
    @Nullable
    private Aspect aspect;

    public ManaPodBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.MANA_POD.get(), pos, state);
    }

    @Nullable
    public Aspect aspect() {
        return aspect;
    }

    public void setAspect(@Nullable Aspect aspect) {
        this.aspect = aspect;
        sync();
    }

    public void checkGrowth(RandomSource random) {
        // A pod that already has an aspect keeps it, and with no level there is nothing to sync
        // to.
        if (aspect != null || level == null) {
            return;
        }
        List<Aspect> primals = Aspect.primals();
        // Each primal in the list is equally likely, from one index between 0 and size-1.
        setAspect(primals.get(random.nextInt(primals.size())));
    }

    private void sync() {
        setChanged();
        // Flag 3 both notifies neighbours and sends the change to clients; on the client only
        // setChanged runs.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // With no "aspect" key the pod has no aspect, and a null aspect writes no key, so the two
        // match on a save and load.
        aspect = tag.contains("aspect") ? Aspect.get(tag.getString("aspect")) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (aspect != null) {
            tag.putString("aspect", aspect.tag());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
