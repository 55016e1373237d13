/*
 * Base class for block entities guarded by an owner name and an access list, both compared against
 * player profile names. Each access entry is a name prefixed with "1" or "0" according to grant's
 * gold flag. isAuthorized and grants accept either prefix, so the prefix makes no difference to
 * those checks. setOwner and grant mark the entity dirty and sync it, and clients receive the
 * owner and list through the update tag.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class OwnedBlockEntity extends BlockEntity {
    /**
     * Empty until setOwner is called, so before then it matches only a player or name that is
     * itself empty.
     */
    private String owner = "";
    private final ArrayList<String> accessList = new ArrayList<>();

    protected OwnedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public String owner() {
        return owner;
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change access except through grant.
     */
    public List<String> accessList() {
        return List.copyOf(accessList);
    }

    public void setOwner(Player player) {
        this.owner = player.getGameProfile().getName();
        this.setChangedAndSync();
    }

    public boolean isAuthorized(Player player) {
        String name = player.getGameProfile().getName();
        // A name listed under either prefix is authorized, exactly as grants(String) checks for a
        // bare name.
        return this.owner.equals(name) || this.accessList.contains("0" + name) || this.accessList.contains("1" + name);
    }

    public boolean isOwner(Player player) {
        return this.owner.equals(player.getGameProfile().getName());
    }

    public boolean grants(String playerName) {
        return this.owner.equals(playerName)
            || this.accessList.contains("0" + playerName)
            || this.accessList.contains("1" + playerName);
    }

    /**
     * Returns false and changes nothing if this exact entry already exists or the player is the
     * owner. Because the two prefixes are separate entries, grant(p, true) followed by grant(p,
     * false) for "Alex" stores both "1Alex" and "0Alex".
     */
    public boolean grant(Player player, boolean gold) {
        String entry = (gold ? "1" : "0") + player.getGameProfile().getName();
        if (accessList.contains(entry) || isOwner(player)) {
            return false;
        }
        accessList.add(entry);
        this.setChangedAndSync();
        return true;
    }

    private void setChangedAndSync() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner = tag.getString("owner");
        this.accessList.clear();
        // Tag type 10 selects compound entries, each holding a "name" string. Blank names are
        // skipped.
        ListTag compounds = tag.getList("access", 10);
        for (int index = 0; index < compounds.size(); index++) {
            String name = compounds.getCompound(index).getString("name");
            if (!name.isBlank()) {
                this.accessList.add(name);
            }
        }
        // The string-list form (tag type 8) is read only when no compound entries exist. A list of
        // compounds with all-blank names therefore yields an empty list without trying the string
        // form.
        if (compounds.isEmpty()) {
            ListTag strings = tag.getList("access", 8);
            for (int index = 0; index < strings.size(); index++) {
                String name = strings.getString(index);
                if (!name.isBlank()) {
                    this.accessList.add(name);
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("owner", this.owner);
        // Always writes the compound form, so the plain-string form is only ever read.
        ListTag list = new ListTag();
        for (String access : this.accessList) {
            CompoundTag entry = new CompoundTag();
            entry.putString("name", access);
            list.add(entry);
        }
        tag.put("access", list);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends owner and access data so client-side checks see the same list.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
