/*
 * Registers a rod variant under a suffixed tag and keeps the base tag for callers that ask for it.
 */
package thaumcraft.api.wands;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A staff rod, registered under {@code tag + "_staff"} so it can share a base tag with a wand rod. */
public class StaffRod extends WandRod {
    private final String baseTag;
    private boolean runes;

    public StaffRod(String tag, int capacity, ItemStack item, int craftCost) {
        // The default texture uses the base tag: tag "ash" registers as "ash_staff" but draws
        // wand_rod_ash.png.
        this(tag, capacity, item, craftCost, null, ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/wand_rod_" + tag + ".png"));
    }

    public StaffRod(String tag, int capacity, ItemStack item, int craftCost, IWandRodOnUpdate onUpdate, ResourceLocation texture) {
        // The inherited research key uses the suffixed tag, for example "ROD_ash_staff".
        super(tag + "_staff", capacity, item, craftCost, onUpdate, texture);
        this.baseTag = tag;
    }

    @Override
    public String getBaseTag() {
        return baseTag;
    }

    @Override
    public boolean isStaff() {
        return true;
    }

    public boolean hasRunes() {
        return runes;
    }

    public void setRunes(boolean runes) {
        this.runes = runes;
    }
}
