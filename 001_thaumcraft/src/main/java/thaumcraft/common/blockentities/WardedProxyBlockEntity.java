/*
 * Records which block a warded proxy stands in for, that block's light level and who owns it, and
 * syncs this to clients. configure fills everything from a player, then sends a block update and a
 * light recheck. Ownership is decided by UUID when one is stored, otherwise by name and then by
 * name hash. Loading reads both current and legacy keys, and saving writes both sets.
 */
package thaumcraft.common.blockentities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blocks.WardedProxyBlock;
import thaumcraft.common.registry.LegacyResourceAliases;
import thaumcraft.common.registry.TCBlockEntityTypes;

public final class WardedProxyBlockEntity extends BlockEntity {

    private static final String TAG_STATE = "OriginalState";
    private static final String TAG_LIGHT = "Light";
    private static final String TAG_OWNER_ID = "OwnerId";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_OWNER_HASH = "OwnerHash";

    /**
     * Stone is the fallback whenever the original state is missing, air, or itself a warded proxy.
     */
    private BlockState originalState = Blocks.STONE.defaultBlockState();
    private int originalLight;

    @Nullable
    private UUID ownerId;
    private String ownerName = "";
    private int ownerHash;

    public WardedProxyBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.WARDED_PROXY.get(), pos, state);
    }

    /**
     * Light is clamped to 0..15, e.g. 20 becomes 15 and -3 becomes 0; the hash is derived from the
     * player's name.
     */
    public void configure(BlockState originalState, int originalLight, Player owner) {
        this.originalState = validOriginal(originalState);
        this.originalLight = Math.max(0, Math.min(15, originalLight));
        this.ownerId = owner.getUUID();
        this.ownerName = owner.getGameProfile().getName();
        this.ownerHash = ownerName.hashCode();
        sync();
    }

    public BlockState originalState() {
        return originalState;
    }

    public int originalLight() {
        return originalLight;
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }

    public String ownerName() {
        return ownerName;
    }

    public int ownerHash() {
        return ownerHash;
    }

    /**
     * With a UUID stored, only the UUID decides. Without one, a non-blank name match or a non-zero
     * hash match is enough; a hash of 0 counts as unset.
     */
    public boolean isOwner(Player player) {
        if (ownerId != null) {
            return ownerId.equals(player.getUUID());
        }
        String name = player.getGameProfile().getName();
        return (!ownerName.isBlank() && ownerName.equals(name))
                || (ownerHash != 0 && ownerHash == name.hashCode());
    }

    /**
     * Compares the strongest identity both sides have: UUIDs if both are set, else names if both
     * are non-blank, else non-zero hashes. If only one side has a UUID, the name comparison
     * decides.
     */
    public boolean hasSameOwner(WardedProxyBlockEntity other) {
        if (ownerId != null && other.ownerId != null) {
            return ownerId.equals(other.ownerId);
        }
        if (!ownerName.isBlank() && !other.ownerName.isBlank()) {
            return ownerName.equals(other.ownerName);
        }
        return ownerHash != 0 && ownerHash == other.ownerHash;
    }

    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            // Makes the light engine recompute this position after the stored light level changes.
            level.getLightEngine().checkBlock(worldPosition);
        }
    }

    /**
     * The current format stores a full block state compound; without it, legacy block ids are
     * tried.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        if (tag.contains(TAG_STATE, Tag.TAG_COMPOUND)) {
            originalState = validOriginal(NbtUtils.readBlockState(
                    registries.lookupOrThrow(Registries.BLOCK),
                    tag.getCompound(TAG_STATE)
            ));
        } else {
            originalState = readLegacyState(tag);
        }

        // Uses the "Light" int or else the legacy "ll" byte, clamped to 0..15 either way.
        originalLight = Math.max(0, Math.min(15, tag.contains(TAG_LIGHT) ? tag.getInt(TAG_LIGHT) : tag.getByte("ll")));
        ownerId = tag.hasUUID(TAG_OWNER_ID) ? tag.getUUID(TAG_OWNER_ID) : null;
        ownerName = tag.contains(TAG_OWNER_NAME) ? tag.getString(TAG_OWNER_NAME) : tag.getString("owner");
        ownerHash = tag.contains(TAG_OWNER_HASH) ? tag.getInt(TAG_OWNER_HASH) : tag.getInt("oi");
        // Legacy data with only a name gets a hash computed the same way configure does.
        if (ownerHash == 0 && !ownerName.isBlank()) {
            ownerHash = ownerName.hashCode();
        }
    }

    /**
     * Tries a string id ("BlockId", then "block") resolved through LegacyResourceAliases, then the
     * numeric "bi" id. Only default states are recovered; stone when nothing resolves.
     */
    private static BlockState readLegacyState(CompoundTag tag) {
        String id = tag.contains("BlockId") ? tag.getString("BlockId") : tag.getString("block");
        if (!id.isBlank()) {
            ResourceLocation location = LegacyResourceAliases.resolveBlock(id);
            if (location != null && BuiltInRegistries.BLOCK.containsKey(location)) {
                return validOriginal(BuiltInRegistries.BLOCK.get(location).defaultBlockState());
            }
        }
        if (tag.contains("bi")) {
            Block block = BuiltInRegistries.BLOCK.byId(tag.getInt("bi"));
            if (block != null && block != Blocks.AIR) {
                return validOriginal(block.defaultBlockState());
            }
        }
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * Rejecting warded proxies keeps a proxy from recording another proxy as its original.
     */
    private static BlockState validOriginal(@Nullable BlockState state) {
        return state == null || state.isAir() || state.getBlock() instanceof WardedProxyBlock
                ? Blocks.STONE.defaultBlockState()
                : state;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(TAG_STATE, NbtUtils.writeBlockState(originalState));
        tag.putInt(TAG_LIGHT, originalLight);
        if (ownerId != null) {
            tag.putUUID(TAG_OWNER_ID, ownerId);
        }
        tag.putString(TAG_OWNER_NAME, ownerName);
        tag.putInt(TAG_OWNER_HASH, ownerHash);
        // Legacy keys are written alongside the current ones; loadAdditional prefers
        // "OriginalState" and "Light" when present, and "md" is always 0.
        tag.putInt("bi", BuiltInRegistries.BLOCK.getId(originalState.getBlock()));
        tag.putByte("md", (byte) 0);
        tag.putByte("ll", (byte) originalLight);
        tag.putInt("oi", ownerHash);
        tag.putString("owner", ownerName);
    }

    /**
     * Clients receive the full saved data, so they see the same original state, light level and
     * owner.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
