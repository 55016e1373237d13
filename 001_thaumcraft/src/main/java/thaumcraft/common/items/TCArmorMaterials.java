/*
 * Registers ten armor materials in the game's built-in armor material registry and keeps the
 * holder returned for each, so armor items can refer to them. Each constant passes its settings
 * through register, which reorders them for ArmorMaterial's constructor and files the result under
 * the thaumcraft namespace. The defense helper builds the per-slot protection map and the layer
 * helpers build the texture layers. Registration runs once, in declaration order, when the class
 * is first initialized, because the constants are static field initializers.
 */
package thaumcraft.common.items;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

import thaumcraft.common.registry.TCItems;

public final class TCArmorMaterials {
    /**
     * Repair ingredients are given as suppliers, so the TCItems lookups run only when the material
     * asks for them and not while this class initializes. Here defense(2, 5, 6, 2) gives 2 + 5 + 6
     * + 2 = 15 protection for a full set.
     */
    public static final Holder<ArmorMaterial> THAUMIUM = register("thaumium", defense(2, 5, 6, 2), 25,
            SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, () -> Ingredient.of(TCItems.THAUMIUM_INGOT.get()), List.of(layer("thaumium")));

    /**
     * VOID's defense(3, 6, 7, 3) sums to 19 for a full set, and its enchantment value of 10 is
     * lower than THAUMIUM's 25.
     */
    public static final Holder<ArmorMaterial> VOID = register("void", defense(3, 6, 7, 3), 10,
            SoundEvents.ARMOR_EQUIP_NETHERITE, 0.0F, 0.0F, () -> Ingredient.of(TCItems.VOID_METAL_INGOT.get()), List.of(layer("void")));

    public static final Holder<ArmorMaterial> FORTRESS = register("fortress_armor", defense(3, 6, 7, 3), 25,
            SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, () -> Ingredient.of(TCItems.THAUMIUM_INGOT.get()), List.of(layer("fortress_armor")));

    /**
     * Two layers are listed, the second with the "_overlay" suffix, so the armor gets a second
     * texture drawn over the first.
     */
    public static final Holder<ArmorMaterial> ROBE = register("robe_armor", defense(1, 2, 3, 1), 25,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, () -> Ingredient.of(TCItems.ENCHANTED_FABRIC.get()), List.of(layer("void_robe_armor"), layer("void_robe_armor", "_overlay")));

    public static final Holder<ArmorMaterial> HOVER_HARNESS = register("hoverharness", defense(1, 2, 3, 1), 25,
            SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, 0.0F, () -> Ingredient.of(Items.GOLD_INGOT), List.of(layer("hoverharness")));

    public static final Holder<ArmorMaterial> VOID_ROBE = register("void_robe_armor", defense(3, 6, 7, 3), 10,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, () -> Ingredient.of(TCItems.VOID_METAL_INGOT.get()), List.of(layer("void_robe_armor"), layer("void_robe_armor", "_overlay")));

    public static final Holder<ArmorMaterial> GOGGLES = register("goggles", defense(1, 2, 3, 1), 25,
            SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, 0.0F, () -> Ingredient.of(Items.GOLD_INGOT), List.of(layer("goggles")));

    /**
     * Ingredient.EMPTY matches no item, so nothing can repair this material.
     */
    public static final Holder<ArmorMaterial> TRAVELLER = register("bootstraveler", defense(1, 2, 3, 1), 25,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, () -> Ingredient.EMPTY, List.of(layer("bootstraveler")));

    public static final Holder<ArmorMaterial> CULTIST_IRON = register("cultist_iron", defense(2, 5, 6, 2), 9,
            SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT), List.of(layer("void_robe_armor"), layer("void_robe_armor", "_overlay")));

    public static final Holder<ArmorMaterial> CULTIST_LEADER = register("cultist_leader", defense(3, 6, 7, 3), 25,
            SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT), List.of(layer("fortress_armor")));

    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private TCArmorMaterials() {
    }

    /**
     * ArmorMaterial takes toughness and knockback resistance last, after the layers, so the
     * arguments are reordered here. Each entry is named thaumcraft:<name>, so a repeated name
     * would be rejected by the registry as a duplicate key.
     */
    private static Holder<ArmorMaterial> register(String name, EnumMap<ArmorItem.Type, Integer> defense,
                                                  int enchantmentValue, Holder<SoundEvent> equipSound,
                                                  float toughness, float knockbackResistance,
                                                  Supplier<Ingredient> repairIngredient,
                                                  List<ArmorMaterial.Layer> layers) {
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL,
                ResourceLocation.fromNamespaceAndPath("thaumcraft", name),
                new ArmorMaterial(defense, enchantmentValue, equipSound, repairIngredient, layers, toughness, knockbackResistance));
    }

    /**
     * The arguments run boots, leggings, chestplate, helmet. The BODY type also receives the
     * chestplate value, so all five ArmorItem.Type entries are filled; for example, defense(3, 6,
     * 7, 3) gives BODY 7.
     */
    private static EnumMap<ArmorItem.Type, Integer> defense(int boots, int leggings, int chestplate, int helmet) {
        EnumMap<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        map.put(ArmorItem.Type.BOOTS, boots);
        map.put(ArmorItem.Type.LEGGINGS, leggings);
        map.put(ArmorItem.Type.CHESTPLATE, chestplate);
        map.put(ArmorItem.Type.HELMET, helmet);
        map.put(ArmorItem.Type.BODY, chestplate);
        return map;
    }

    /**
     * Builds a single texture layer with an empty suffix.
     */
    private static ArmorMaterial.Layer layer(String name) {
        return layer(name, "");
    }

    /**
     * The suffix goes into the texture name to tell extra layers of the same asset apart; false
     * marks the layer as not dyeable.
     */
    private static ArmorMaterial.Layer layer(String name, String suffix) {
        return new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("thaumcraft", name), suffix, false);
    }
}
