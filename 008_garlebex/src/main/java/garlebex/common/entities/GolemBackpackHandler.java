package garlebex.common.entities;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * The wireless backpack a golem wears, kept in its persistent data: the link target and the skin.
 */
public final class GolemBackpackHandler {
    private static final String TAG = "ThEBackpack";

    private GolemBackpackHandler() {
    }

    public static boolean hasBackpack(ThaumcraftGolemEntity golem) {
        return golem.getPersistentData().contains(TAG);
    }

    /** Puts a backpack on the golem, linked to the position (or unlinked when null). */
    public static void equip(ThaumcraftGolemEntity golem, @Nullable GlobalPos link, BackpackSkins skin) {
        CompoundTag data = new CompoundTag();
        if (link != null) {
            data.putString("Dim", link.dimension().location().toString());
            data.putLong("Pos", link.pos().asLong());
        }
        data.putInt("Skin", skin.ordinal());
        golem.getPersistentData().put(TAG, data);
    }

    public static void remove(ThaumcraftGolemEntity golem) {
        golem.getPersistentData().remove(TAG);
    }

    /** The access point the backpack is linked to, or null when it has none or is unlinked. */
    @Nullable
    public static GlobalPos getBackpackLink(ThaumcraftGolemEntity golem) {
        CompoundTag data = golem.getPersistentData().getCompound(TAG);
        if (!data.contains("Dim")) return null;
        return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(data.getString("Dim"))),
                BlockPos.of(data.getLong("Pos")));
    }

    public static BackpackSkins getBackpackSkin(ThaumcraftGolemEntity golem) {
        return BackpackSkins.fromOrdinal(golem.getPersistentData().getCompound(TAG).getInt("Skin"));
    }
}
