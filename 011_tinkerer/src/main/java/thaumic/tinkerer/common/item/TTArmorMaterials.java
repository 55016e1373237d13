/*
 * Declares the mod's armour materials in a deferred register under the "thaumic_tinkerer"
 * namespace. The holders are bound only after register hands the register to the mod event bus. A
 * shared helper builds the two ichorcloth materials. defense builds each material's per-slot
 * armour table.
 */
package thaumic.tinkerer.common.item;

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

import thaumcraft.common.registry.TCItems;

public final class TTArmorMaterials{
    public static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister
            .create(Registries.ARMOR_MATERIAL, "thaumic_tinkerer");

    /**
     * Arguments in order: slot defense, enchantability 25, iron equip sound, thaumium ingot as
     * repair item, one texture layer, and zero toughness and knockback resistance. The repair
     * ingredient sits behind a supplier so the Thaumcraft item is looked up only when needed.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> REVEALING = MATERIALS.register("revealing",
            () -> new ArmorMaterial(defense(2, 5, 6, 2), 25, SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(TCItems.THAUMIUM_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "revealing"))),
                    0F, 0F));
    /**
     * The two ichorcloth materials differ only in registry name and texture layer.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ICHORCLOTH = cloth("ichorcloth");
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> AWAKENED_ICHORCLOTH =
            cloth("awakened_ichorcloth");

    private TTArmorMaterials(){
    }

    /**
     * Gives 3/6/8/3 defense, enchantability 10 and toughness 2. Ingredient.EMPTY matches no item,
     * so nothing repairs these materials. The layer texture uses the same name as the registry
     * entry.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> cloth(String name){
        return MATERIALS.register(name, () -> new ArmorMaterial(defense(3, 6, 8, 3), 10,
                SoundEvents.ARMOR_EQUIP_DIAMOND, () -> Ingredient.EMPTY,
                List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", name))),
                2F, 0F));
    }

    /**
     * Must run during mod construction; until then the DeferredHolder fields above can't resolve.
     */
    public static void register(IEventBus modEventBus){
        MATERIALS.register(modEventBus);
    }

    /**
     * Arguments run from feet to head, the reverse of how slots usually read. BODY reuses the
     * chestplate value, so every ArmorItem.Type has an entry.
     */
    private static EnumMap<ArmorItem.Type, Integer> defense(int boots, int leggings, int chestplate, int helmet){
        var defense = new EnumMap<ArmorItem.Type, Integer>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, chestplate);
        return defense;
    }
}
