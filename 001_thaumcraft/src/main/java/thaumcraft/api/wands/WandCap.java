package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;

/**
 * A wand cap: scales every vis cost by its discount, and the listed aspects by a second
 * discount instead. Made caps are registered under their tag in {@link #caps}.
 */
public class WandCap {
    public static final LinkedHashMap<String, WandCap> caps = new LinkedHashMap<>();

    private final String tag;
    private final float baseCostModifier;
    private final List<Aspect> specialCostModifierAspects;
    private final float specialCostModifier;
    private final ItemStack item;
    private final int craftCost;
    private int chargeBonus;
    private ResourceLocation texture;

    public WandCap(String tag, float discount, ItemStack item, int craftCost) {
        this(tag, discount, List.of(), discount, item, craftCost);
    }

    /** A cap that also draws {@code chargeBonus} extra vis each time its wand taps a node. */
    public WandCap(String tag, float discount, int chargeBonus, ItemStack item, int craftCost) {
        this(tag, discount, item, craftCost);
        this.chargeBonus = chargeBonus;
    }

    public WandCap(String tag, float discount, List<Aspect> specialAspects, float specialDiscount, ItemStack item, int craftCost) {
        this.tag = tag;
        this.baseCostModifier = discount;
        this.specialCostModifierAspects = List.copyOf(specialAspects);
        this.specialCostModifier = specialDiscount;
        this.item = item;
        this.craftCost = craftCost;
        this.texture = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/wand_cap_" + tag + ".png");
        caps.put(tag, this);
    }

    public static WandCap get(String tag) {
        return caps.get(tag);
    }

    /** The cap made from this item (matching its components when the cap's item has any), or null. */
    public static WandCap find(ItemStack stack) {
        for (WandCap cap : caps.values()) {
            if (ItemStack.isSameItemSameComponents(cap.item, stack)) {
                return cap;
            }
        }
        return findIgnoringExtraComponents(stack);
    }

    /** The cap whose item is this stack's item, whatever the stack's components. */
    public static WandCap findIgnoringExtraComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        for (WandCap cap : caps.values()) {
            if (cap.item.getComponentsPatch().isEmpty() && cap.item.is(stack.getItem())) {
                return cap;
            }
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public String getResearch() {
        return "CAP_" + tag;
    }

    public float getBaseCostModifier() {
        return baseCostModifier;
    }

    public List<Aspect> getSpecialCostModifierAspects() {
        return specialCostModifierAspects;
    }

    public float getSpecialCostModifier() {
        return specialCostModifier;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getCraftCost() {
        return craftCost;
    }

    public int getChargeBonus() {
        return chargeBonus;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public void setTexture(ResourceLocation texture) {
        this.texture = texture;
    }
}
