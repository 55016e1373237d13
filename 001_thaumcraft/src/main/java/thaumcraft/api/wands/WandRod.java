/*
 * Defines a rod type and keeps each rod in a static registry keyed by tag, filled by the
 * constructor, so making a rod is what registers it. get looks up a rod by tag. find first seeks a
 * rod whose item and components equal the stack, then falls back to a rod with a plain item of the
 * same kind.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * A wand rod: how much vis of each primal a wand holds. Made rods are registered under their
 * tag in {@link #rods}.
 */
public class WandRod {
    /**
     * Insertion order is the search order for find. Re-registering a tag replaces the rod but
     * keeps its original position in the map.
     */
    public static final LinkedHashMap<String, WandRod> rods = new LinkedHashMap<>();

    private final String tag;
    private final int capacity;
    private final ItemStack item;
    private final int craftCost;
    private final IWandRodOnUpdate onUpdate;
    private ResourceLocation texture;
    private boolean glowing;

    public WandRod(String tag, int capacity, ItemStack item, int craftCost) {
        // The default texture path is built from the tag.
        this(tag, capacity, item, craftCost, null, ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/wand_rod_" + tag + ".png"));
    }

    public WandRod(String tag, int capacity, ItemStack item, int craftCost, ResourceLocation texture) {
        this(tag, capacity, item, craftCost, null, texture);
    }

    public WandRod(String tag, int capacity, ItemStack item, int craftCost, IWandRodOnUpdate onUpdate, ResourceLocation texture) {
        this.tag = tag;
        this.capacity = capacity;
        this.item = item;
        this.craftCost = craftCost;
        this.onUpdate = onUpdate;
        this.texture = texture;
        // Registers this rod as it is built; a later rod with the same tag replaces it.
        rods.put(tag, this);
    }

    public static WandRod get(String tag) {
        return rods.get(tag);
    }

    /** The rod made from this item (matching its components when the rod's item has any), or null. */
    public static WandRod find(ItemStack stack) {
        // The first rod in registration order with the same item and components wins.
        for (WandRod rod : rods.values()) {
            if (ItemStack.isSameItemSameComponents(rod.item, stack)) {
                return rod;
            }
        }
        return findIgnoringExtraComponents(stack);
    }

    public static WandRod findIgnoringExtraComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        for (WandRod rod : rods.values()) {
            // Only rods whose own item carries no component changes qualify. So a stack with extra
            // components still finds a plain-item rod, while a rod defined by a stack with
            // components needs an exact match.
            if (rod.item.getComponentsPatch().isEmpty() && rod.item.is(stack.getItem())) {
                return rod;
            }
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    /** The tag without the staff suffix. */
    public String getBaseTag() {
        return tag;
    }

    public String getResearch() {
        // The research key: tag "ash" gives "ROD_ash".
        return "ROD_" + tag;
    }

    public boolean isStaff() {
        return false;
    }

    /** Whole vis of each primal the rod holds. */
    public int getCapacity() {
        return capacity;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getCraftCost() {
        return craftCost;
    }

    public IWandRodOnUpdate getOnUpdate() {
        return onUpdate;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public void setTexture(ResourceLocation texture) {
        this.texture = texture;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }
}
