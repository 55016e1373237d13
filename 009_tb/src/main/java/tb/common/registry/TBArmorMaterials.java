/*
 * Declares two armor materials as deferred registry entries in the thaumicbases namespace. Each
 * supplier builds its material lazily from a per-slot defense map, an enchantment value, an equip
 * sound, a repair ingredient and one texture layer. The holders can only be resolved after
 * register has been attached to the mod event bus.
 */
package tb.common.registry;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TBArmorMaterials {
    private static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "thaumicbases");

    /**
     * After the defense map come enchantment value 17, the iron equip sound, repair with
     * thauminite ingots, one layer, and zero toughness and knockback resistance. The ingredient is
     * wrapped in its own supplier, so the ingot holder is not resolved while the material is
     * built.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> THAUMINITE = MATERIALS.register("thauminite",
            () -> new ArmorMaterial(defense(3, 6, 8, 3), 17, SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(TBItems.THAUMINITE_INGOT.get()), List.of(layer("thauminite")), 0.0F, 0.0F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BLOODY = MATERIALS.register("bloody",
            () -> new ArmorMaterial(defense(2, 5, 6, 2), 21, SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(TBItems.BLOODY_FABRIC.get()), List.of(layer("bloody")), 0.0F, 0.0F));

    private TBArmorMaterials() {
    }

    public static void register(IEventBus modBus) {
        MATERIALS.register(modBus);
    }

    /**
     * Parameters run from feet up, so THAUMINITE's (3, 6, 8, 3) gives boots 3, leggings 6,
     * chestplate 8 and helmet 3.
     */
    private static EnumMap<ArmorItem.Type, Integer> defense(int boots, int leggings, int chestplate, int helmet) {
        EnumMap<ArmorItem.Type, Integer> values = new EnumMap<>(ArmorItem.Type.class);
        values.put(ArmorItem.Type.BOOTS, boots);
        values.put(ArmorItem.Type.LEGGINGS, leggings);
        values.put(ArmorItem.Type.CHESTPLATE, chestplate);
        values.put(ArmorItem.Type.HELMET, helmet);
        // BODY reuses the chestplate value so every armor type has an entry. For THAUMINITE that
        // is 8.
        values.put(ArmorItem.Type.BODY, chestplate);
        return values;
    }

    private static ArmorMaterial.Layer layer(String id) {
        return new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("thaumicbases", id));
    }

}
