/*
 * Saves the player's celestial profile, the CelestialAffinityManager.ROOT subtree of the player's
 * persistent data, as an attachment. Saving copies that subtree out and loading puts it back in
 * place. With copyOnDeath, NeoForge serializes the attachment from the dead player and
 * deserializes it onto the respawned one, which carries the subtree over. Callers get the tag
 * through root() so the attachment exists before they write.
 */
package thaumcraft.celestial.common.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import thaumcraft.celestial.common.world.CelestialAffinityManager;

/**
 * Keeps the player's celestial profile (stored under CelestialAffinityManager.ROOT in the
 * persistent data) saved with the player and carried across death, the way Thaumcraft's
 * PlayerProgressData keeps research.
 */
public final class CelestialPlayerData implements INBTSerializable<CompoundTag> {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "player_data");
    /**
     * copyOnDeath copies the attachment into the clone made at respawn, running through
     * serializeNBT and deserializeNBT.
     */
    public static final AttachmentType<CelestialPlayerData> TYPE = AttachmentType.serializable(CelestialPlayerData::new)
            .copyOnDeath()
            .build();

    private final Player owner;

    /**
     * Any holder other than a player throws IllegalArgumentException, since the data lives in a
     * player's persistent data.
     */
    private CelestialPlayerData(IAttachmentHolder holder) {
        if (holder instanceof Player player) {
            this.owner = player;
        } else {
            throw new IllegalArgumentException("Celestial player data can only be attached to a player");
        }
    }

    public static void register(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, ID, () -> TYPE);
    }

    /**
     * The player's persistent data, with the attachment in place so what is put there is saved.
     */
    public static CompoundTag root(Player player) {
        // getData creates the attachment if it is missing; the value is ignored, and the call is
        // made only so the attachment exists and gets saved.
        player.getData(TYPE);
        return player.getPersistentData();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag nbt = new CompoundTag();
        CompoundTag persistent = owner.getPersistentData();
        if (persistent.contains(CelestialAffinityManager.ROOT)) {
            // A copy, so the saved tag does not share the live one that later edits change.
            nbt.put(CelestialAffinityManager.ROOT, persistent.get(CelestialAffinityManager.ROOT).copy());
        }
        return nbt;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        CompoundTag persistent = owner.getPersistentData();
        // Removed first, so loading a tag without ROOT clears any old profile instead of keeping
        // it.
        persistent.remove(CelestialAffinityManager.ROOT);
        if (nbt.contains(CelestialAffinityManager.ROOT)) {
            persistent.put(CelestialAffinityManager.ROOT, nbt.get(CelestialAffinityManager.ROOT).copy());
        }
    }
}
