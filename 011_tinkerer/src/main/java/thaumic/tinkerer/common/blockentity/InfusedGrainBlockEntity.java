package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Holds an infused crop's aspect and its tendencies, copied from the seeds it was planted from.
 * The aspect is synced so the client can tint the crop.
 */
public final class InfusedGrainBlockEntity extends BlockEntity {
    /**
     * The same keys the seeds use; saves from before them keep the aspect and tendencies as
     * nested aspect lists under "mainAspect" and "aspectTendencies".
     */
    private static final String MAIN = "ttCropAspect";
    private static final String TENDENCIES = "ttCropTendencies";

    @Nullable
    private Aspect aspect;
    private AspectList tendencies = new AspectList();

    public InfusedGrainBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.INFUSED_GRAIN.get(), pos, state);
    }

    public void setCropData(@Nullable Aspect aspect, @Nullable AspectList tendencies) {
        this.aspect = aspect;
        this.tendencies = tendencies == null ? new AspectList() : tendencies.copy();
        setChangedAndSync();
    }

    /**
     * Adds the amount to the aspect's tendency; a negative amount lowers it.
     */
    public void mergeTendency(Aspect tendency, int amount) {
        tendencies.set(tendency, tendencies.amount(tendency) + amount);
        setChangedAndSync();
    }

    @Nullable
    public Aspect aspect() {
        return aspect;
    }

    public AspectList tendencies() {
        return tendencies.copy();
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        LegacyNbtMigration.copyMainAspect(tag, "mainAspect", MAIN);
        LegacyNbtMigration.copyAspectList(tag, "aspectTendencies", TENDENCIES);
        aspect = tag.contains(MAIN) ? Aspect.get(tag.getString(MAIN)) : null;
        tendencies = AspectList.load(tag, TENDENCIES);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (aspect != null) {
            tag.putString(MAIN, aspect.tag());
        }
        tendencies.save(tag, TENDENCIES);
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
