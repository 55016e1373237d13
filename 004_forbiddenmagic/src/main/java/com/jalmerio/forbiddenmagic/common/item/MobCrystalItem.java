/*
 * Mob crystals record an entity type id in the stack's custom data under "mob". mob and setMob
 * read and write that id, and imprinted uses setMob to build a filled crystal. SUPPORTED is a
 * fixed allow-list. supportedMobs and isSupported also require the id to exist in the entity
 * registry, which drops any listed type that is not registered. fuelAspect maps each listed id to
 * a Thaumcraft aspect, and getName and appendHoverText render the stored id through these helpers.
 */
package com.jalmerio.forbiddenmagic.common.item;

import com.jalmerio.forbiddenmagic.common.registry.FMDarkAspects;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;

public final class MobCrystalItem extends Item {
    private static final String KEY = "mob";
    /**
     * Fixed allow-list of ids. Membership here gates fuelAspect, and its order is the order
     * supportedMobs returns.
     */
    private static final List<ResourceLocation> SUPPORTED = List.of(
            vanilla("zombie"), vanilla("skeleton"), vanilla("creeper"), vanilla("horse"), vanilla("pig"),
            vanilla("sheep"), vanilla("cow"), vanilla("mooshroom"), vanilla("ocelot"), vanilla("chicken"),
            vanilla("squid"), vanilla("wolf"), vanilla("bat"), vanilla("spider"), vanilla("slime"),
            vanilla("ghast"), vanilla("zombified_piglin"), vanilla("enderman"), vanilla("cave_spider"),
            vanilla("silverfish"), vanilla("blaze"), vanilla("magma_cube"), vanilla("witch"),
            vanilla("villager"), tc("fire_bat"), tc("wisp"), tc("thaumic_slime"), tc("brainy_zombie"),
            tc("giant_brainy_zombie"), tc("taint_spider"), tc("taint_swarm"), tc("taint_pig"), tc("taint_sheep"),
            tc("taint_cow"), tc("taint_chicken"), tc("taint_villager"), tc("cultist_knight"),
            tc("cultist_cleric"), tc("eldritch_crab"), tc("inhabited_zombie"), tc("pech"),
            tc("eldritch_guardian"));

    public MobCrystalItem(Properties properties) { super(properties); }

    /**
     * Reads a copy of the custom data, so the stack is not touched. It returns null when the key
     * is absent or when tryParse rejects the stored string.
     */
    public static ResourceLocation mob(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(KEY) ? ResourceLocation.tryParse(tag.getString(KEY)) : null;
    }

    /**
     * CustomData is immutable, so the tag is copied, edited and set back; other custom keys
     * survive. A null type clears the stored mob instead of writing one.
     */
    public static void setMob(ItemStack stack, ResourceLocation type) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (type == null) tag.remove(KEY);
        else tag.putString(KEY, type.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * No support check is done here, so any id can be imprinted.
     */
    public static ItemStack imprinted(ResourceLocation type) {
        ItemStack stack = new ItemStack(FMItems.MOB_CRYSTAL.get());
        setMob(stack, type);
        return stack;
    }

    /**
     * Keeps only the listed ids that the entity registry knows, in list order. The result is an
     * unmodifiable list from Stream.toList.
     */
    public static List<ResourceLocation> supportedMobs() {
        return SUPPORTED.stream().filter(BuiltInRegistries.ENTITY_TYPE::containsKey).toList();
    }

    /**
     * Null returns false. A true result requires both allow-list membership and a registry entry.
     */
    public static boolean isSupported(ResourceLocation type) {
        return type != null && SUPPORTED.contains(type) && BuiltInRegistries.ENTITY_TYPE.containsKey(type);
    }

    /**
     * Unlike isSupported, this checks only the allow-list and not the registry, so an unregistered
     * listed type still yields an aspect. The switch matches the "namespace:path" string. For
     * example, tc("fire_bat") becomes "thaumcraft:fire_bat" and maps to FIRE. Every id in
     * SUPPORTED has a case, so null comes from the guard.
     */
    public static Aspect fuelAspect(ResourceLocation type) {
        if (type == null || !SUPPORTED.contains(type)) return null;
        return switch (type.toString()) {
            case "minecraft:zombie" -> Aspect.FLESH;
            case "minecraft:skeleton" -> Aspect.DEATH;
            case "minecraft:creeper", "minecraft:blaze", "minecraft:magma_cube", "thaumcraft:fire_bat" -> Aspect.FIRE;
            case "minecraft:horse", "minecraft:pig", "minecraft:cow", "minecraft:ocelot", "minecraft:wolf" -> Aspect.BEAST;
            case "minecraft:sheep", "minecraft:spider" -> Aspect.CLOTH;
            case "minecraft:mooshroom" -> Aspect.PLANT;
            case "minecraft:chicken", "minecraft:bat" -> Aspect.FLIGHT;
            case "minecraft:squid" -> Aspect.SENSES;
            case "minecraft:slime" -> Aspect.SLIME;
            case "minecraft:ghast" -> FMDarkAspects.NETHER;
            case "minecraft:zombified_piglin", "minecraft:silverfish", "minecraft:villager", "thaumcraft:pech" -> Aspect.GREED;
            case "minecraft:enderman", "thaumcraft:cultist_knight", "thaumcraft:cultist_cleric",
                    "thaumcraft:eldritch_crab", "thaumcraft:inhabited_zombie", "thaumcraft:eldritch_guardian" -> Aspect.ELDRITCH;
            case "minecraft:cave_spider" -> Aspect.POISON;
            case "minecraft:witch" -> Aspect.MAGIC;
            case "thaumcraft:wisp" -> Aspect.AURA;
            case "thaumcraft:brainy_zombie", "thaumcraft:giant_brainy_zombie" -> Aspect.MIND;
            case "thaumcraft:thaumic_slime", "thaumcraft:taint_spider", "thaumcraft:taint_swarm", "thaumcraft:taint_pig", "thaumcraft:taint_sheep", "thaumcraft:taint_cow", "thaumcraft:taint_chicken", "thaumcraft:taint_villager" -> Aspect.TAINT;
            default -> null;
        };
    }

    @Override
    public Component getName(ItemStack stack) {
        // A crystal with no stored mob, or with an unparsable string, gets the empty-crystal name.
        ResourceLocation type = mob(stack);
        if (type == null) return Component.translatable("item.forbiddenmagic.empty_mob_crystal");
        // If the id is not in the registry, the raw id text is used as the entity name.
        Component entityName = BuiltInRegistries.ENTITY_TYPE.getOptional(type)
                .map(entity -> entity.getDescription())
                .orElse(Component.literal(type.toString()));
        return Component.translatable("item.forbiddenmagic.mob_crystal.imprinted", entityName);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // mob may return null, which fuelAspect treats as unsupported; no tooltip line is added
        // then.
        Aspect aspect = fuelAspect(mob(stack));
        if (aspect != null) tooltip.add(Component.translatable("tooltip.forbiddenmagic.mob_crystal", aspect.displayName()));
    }

    /**
     * Builds an id in the vanilla "minecraft" namespace; tc builds one in "thaumcraft".
     */
    private static ResourceLocation vanilla(String path) { return ResourceLocation.fromNamespaceAndPath("minecraft", path); }
    private static ResourceLocation tc(String path) { return ResourceLocation.fromNamespaceAndPath("thaumcraft", path); }
}
