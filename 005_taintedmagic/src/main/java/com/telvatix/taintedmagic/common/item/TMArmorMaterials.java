/*
 * Declares the mod's armor materials through a deferred register in the taintedmagic namespace.
 * Each entry passes per-slot defense, enchantability, toughness and a repair ingredient supplier
 * to material, which builds the ArmorMaterial only when the registry runs. register must be given
 * the mod event bus before registration happens, or the holders never get bound.
 */
package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.registry.TMItems;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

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

public final class TMArmorMaterials {
	private static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister
			.create(Registries.ARMOR_MATERIAL, "taintedmagic");

	/**
	 * The repair ingredients name ingots from other item registries, so they stay in lambdas and
	 * are evaluated after those items exist, not when the class loads.
	 */
	public static final DeferredHolder<ArmorMaterial, ArmorMaterial> VOID_FORTRESS = material("void_fortress", 4, 6, 8,
			4, 30, 3.0F, () -> Ingredient.of(TCItems.VOID_METAL_INGOT.get())),
			SHADOW_FORTRESS = material("shadow_fortress", 4, 6, 10, 4, 30, 4.0F,
					() -> Ingredient.of(TMItems.SHADOW_METAL_INGOT.get())),
			VOIDWALKER = material("voidwalker", 4, 6, 8, 4, 30, 3.0F,
					() -> Ingredient.of(TCItems.VOID_METAL_INGOT.get())),
			WARPED_GOGGLES = material("warped_goggles", 0, 0, 0, 1, 20, 0.0F,
					() -> Ingredient.of(TMItems.SHADOW_METAL_INGOT.get())),
			VOID_GOGGLES = material("void_goggles", 0, 0, 0, 1, 25, 0.0F,
					() -> Ingredient.of(TCItems.VOID_METAL_INGOT.get()));

	/**
	 * Every material uses its id as its texture layer path, the netherite equip sound and a
	 * knockback resistance of 0.1.
	 */
	private static DeferredHolder<ArmorMaterial, ArmorMaterial> material(String id, int boots, int leggings, int chest,
			int helmet, int enchantability, float toughness, Supplier<Ingredient> repair) {
		return MATERIALS.register(id,
				() -> new ArmorMaterial(defense(boots, leggings, chest, helmet), enchantability,
						SoundEvents.ARMOR_EQUIP_NETHERITE, repair,
						List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("taintedmagic", id))),
						toughness, 0.1F));
	}

	private static EnumMap<ArmorItem.Type, Integer> defense(int boots, int leggings, int chest, int helmet) {
		EnumMap<ArmorItem.Type, Integer> values = new EnumMap<>(ArmorItem.Type.class);
		values.put(ArmorItem.Type.BOOTS, boots);
		values.put(ArmorItem.Type.LEGGINGS, leggings);
		values.put(ArmorItem.Type.CHESTPLATE, chest);
		values.put(ArmorItem.Type.HELMET, helmet);
		// BODY reuses the chestplate value, so body armor on non-player mobs gets the same defense
		// as the chestplate.
		values.put(ArmorItem.Type.BODY, chest);
		return values;
	}

	private TMArmorMaterials() {
	}

	public static void register(IEventBus bus) {
		MATERIALS.register(bus);
	}
}
