package garlebex.common.entities;

import net.minecraft.resources.ResourceLocation;

import garlebex.GarleBex;

/**
 * Looks of the golem backpack; the ordinal is what is synced.
 */
public enum BackpackSkins {
    Thaumium;

    public ResourceLocation getTextureLocation() {
        return GarleBex.id("textures/entity/golem_backpack_" + this.name().toLowerCase(java.util.Locale.ROOT) + ".png");
    }

    /** The skin with this ordinal; Thaumium for any unknown one. */
    public static BackpackSkins fromOrdinal(int ordinal) {
        BackpackSkins[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : Thaumium;
    }
}
