// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials the vanilla armour items are made of.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class ArmorMaterials {
    /**
     * Leather gets one plain, non-dyeable layer here, unlike Minecraft, where leather has a
     * dyeable layer and an overlay layer.
     */
    public static final Holder<ArmorMaterial> LEATHER = register("leather", 1, 2, 3, 1, 3, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, () -> Ingredient.of(Items.LEATHER));
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 5, 6, 2, 5, 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> GOLD = register("gold", 1, 3, 5, 2, 7, 25, SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, () -> Ingredient.of(Items.GOLD_INGOT));
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", 3, 6, 8, 3, 11, 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, () -> Ingredient.of(Items.DIAMOND));

    private ArmorMaterials() {
    }

    private static Holder<ArmorMaterial> register(String name, int boots, int leggings, int chestplate, int helmet, int body,
            int enchantmentValue, Holder<SoundEvent> equipSound, float toughness, Supplier<Ingredient> repair) {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, id,
                new ArmorMaterial(defense, enchantmentValue, equipSound, repair, List.of(new ArmorMaterial.Layer(id)), toughness, 0.0F));
    }
}
