/*
 * Registers one armor material, astral, in the built-in armor material registry when the class is
 * first loaded, and exposes its registry holder for armor items to reference. The material
 * combines a per-slot defense table, enchantability 40, the netherite equip sound, astral alloy as
 * repair ingredient resolved lazily through a supplier, a single texture layer, toughness 20 and
 * knockback resistance 1.
 */
package thaumcraft.celestial.common.item;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import thaumcraft.celestial.common.registry.CelestialItems;

public final class CelestialArmorMaterial {
    public static final Holder<ArmorMaterial> ASTRAL = Registry.registerForHolder(
            BuiltInRegistries.ARMOR_MATERIAL,
            ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_armor"),
            new ArmorMaterial(defense(), 40, SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(new ItemLike[]{CelestialItems.ASTRAL_ALLOY.get()}),
                    List.of(layer("")), 20F, 1F));

    private CelestialArmorMaterial() {}

    /**
     * Builds the defense value for each armor type, BODY included, so all five ArmorItem.Type
     * values have an entry.
     */
    private static EnumMap<ArmorItem.Type, Integer> defense() {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 12);
        defense.put(ArmorItem.Type.LEGGINGS, 24);
        defense.put(ArmorItem.Type.CHESTPLATE, 32);
        defense.put(ArmorItem.Type.HELMET, 12);
        defense.put(ArmorItem.Type.BODY, 32);
        return defense;
    }

    /**
     * One non-dyeable layer whose texture asset shares the material's id, with the given suffix.
     */
    private static ArmorMaterial.Layer layer(String suffix) {
        return new ArmorMaterial.Layer(
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_armor"),
                suffix,
                false);
    }
}
