/*
 * Stores the one optional block state that the host block appears as, keeping it only if
 * CamouflageInteraction accepts it. Setting it validates the state and then tells
 * CamouflageInteraction whether a camouflage is present. Saving and loading use the Camouflage
 * tag, and the client update carries the full saved tag.
 */
package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.block.CamouflageInteraction;
import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class CamouflageBlockEntity extends BlockEntity implements CamouflageHolder {
    private @Nullable BlockState camouflage;

    public CamouflageBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.CAMOUFLAGE.get(), pos, state);
    }

    @Override
    public @Nullable BlockState camouflage() {
        return camouflage;
    }

    @Override
    public void setCamouflage(@Nullable BlockState state) {
        // An invalid state is stored as null, so reading back gives either an accepted state or
        // null.
        camouflage = CamouflageInteraction.isValidAppearance(state) ? state : null;
        CamouflageInteraction.syncHost(this, camouflage != null);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Nothing is written when there is no camouflage, so on load a missing tag means none.
        if (camouflage != null) tag.put("Camouflage", NbtUtils.writeBlockState(camouflage));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Runs before the read so that legacy camo and camoMeta tags are moved into Camouflage
        // first.
        LegacyNbtMigration.copyExactCamouflage(tag, "camo", "camoMeta", "Camouflage");
        camouflage = tag.contains("Camouflage")
                ? NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("Camouflage"))
                : null;
        // Checked again because saved data may name a state that is not accepted.
        if (!CamouflageInteraction.isValidAppearance(camouflage)) camouflage = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, so clients see the same camouflage.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
