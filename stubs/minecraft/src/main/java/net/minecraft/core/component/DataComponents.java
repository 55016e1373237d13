// Stand-in for Minecraft's DataComponents: the item component types the mods read and write, with their NBT form.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = intType("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = intType("max_damage");
    public static final DataComponentType<Integer> DAMAGE = intType("damage");
    public static final DataComponentType<Integer> REPAIR_COST = intType("repair_cost");
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable",
            u -> ByteTag.valueOf((byte) (u.showInTooltip() ? 1 : 0)), tag -> new Unbreakable(((NumericTag) tag).getAsByte() != 0));
    /**
     * Only the plain text is written and read back as a literal, so styling is lost; the game's
     * codec keeps the whole component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            c -> StringTag.valueOf(c.getString()), tag -> Component.literal(tag.getAsString()));
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            r -> StringTag.valueOf(r.name()), tag -> Rarity.valueOf(tag.getAsString()));
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data",
            d -> IntTag.valueOf(d.value()), tag -> new CustomModelData(((NumericTag) tag).getAsInt()));
    /**
     * Reading always sets the tooltip flag to true, since only the colour is written; the game
     * saves that flag too.
     */
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color",
            d -> IntTag.valueOf(d.rgb()), tag -> new DyedItemColor(((NumericTag) tag).getAsInt(), true));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            ItemEnchantments::save, ItemEnchantments::load);
    /**
     * Only the name and id are written, so profile properties are dropped, unlike the game.
     */
    public static final DataComponentType<net.minecraft.world.item.component.ResolvableProfile> PROFILE = register("profile",
            profile -> {
                CompoundTag tag = new CompoundTag();
                tag.putString("name", profile.gameProfile().getName());
                tag.putString("id", String.valueOf(profile.gameProfile().getId()));
                return tag;
            }, tag -> new net.minecraft.world.item.component.ResolvableProfile(new com.mojang.authlib.GameProfile(
                    "null".equals(((CompoundTag) tag).getString("id")) ? null
                            : java.util.UUID.fromString(((CompoundTag) tag).getString("id")),
                    ((CompoundTag) tag).getString("name"))));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            ItemEnchantments::save, ItemEnchantments::load);
    /**
     * Every slot is written by position, with an empty compound for an empty slot; the game writes
     * only filled slots, each with its slot number.
     */
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container",
            DataComponents::saveContents, DataComponents::loadContents);
    /**
     * With no writer or reader, isPersistent is false and the value is not saved with the stack;
     * FOOD and TOOL are made the same way, while the game saves all three.
     */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", null, null);
    /**
     * Only the potion id is written; the game also saves a custom colour and custom effects.
     */
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = register("potion_contents",
            contents -> StringTag.valueOf(contents.potion().flatMap(p -> p.unwrapKey()).map(k -> k.location().toString()).orElse("")),
            tag -> new net.minecraft.world.item.alchemy.PotionContents(net.minecraft.core.registries.BuiltInRegistries.POTION
                    .getHolder(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.POTION,
                            net.minecraft.resources.ResourceLocation.parse(tag.getAsString()))).map(h -> (net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion>) h)));
    public static final DataComponentType<FoodProperties> FOOD = register("food", null, null);
    public static final DataComponentType<net.minecraft.world.item.JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable",
            playable -> StringTag.valueOf(playable.song().location().toString()),
            tag -> new net.minecraft.world.item.JukeboxPlayable(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.JUKEBOX_SONG, net.minecraft.resources.ResourceLocation.parse(tag.getAsString()))));
    public static final DataComponentType<net.minecraft.world.item.component.Tool> TOOL = register("tool", null, null);
    public static final DataComponentType<net.minecraft.world.item.component.BlockItemStateProperties> BLOCK_STATE = register("block_state",
            properties -> {
                CompoundTag tag = new CompoundTag();
                properties.properties().forEach(tag::putString);
                return tag;
            }, tag -> {
                Map<String, String> properties = new LinkedHashMap<>();
                CompoundTag compound = (CompoundTag) tag;
                compound.getAllKeys().forEach(key -> properties.put(key, compound.getString(key)));
                return new net.minecraft.world.item.component.BlockItemStateProperties(Map.copyOf(properties));
            });

    private DataComponents() {}

    private static DataComponentType<Integer> intType(String name) {
        return register(name, IntTag::valueOf, tag -> ((NumericTag) tag).getAsInt());
    }

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        DataComponentType<T> type = new DataComponentType<>("minecraft:" + name, writer, reader);
        BY_NAME.put(type.name(), type);
        return type;
    }

    /** The type saved under this name, or null. */
    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    private static Tag saveContents(ItemContainerContents contents) {
        ListTag list = new ListTag();
        for (ItemStack stack : contents.items()) {
            list.add(stack.isEmpty() ? new CompoundTag() : stack.saveTag());
        }
        return list;
    }

    private static ItemContainerContents loadContents(Tag tag) {
        java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
        for (Tag entry : (ListTag) tag) {
            stacks.add(ItemStack.parseTag((CompoundTag) entry));
        }
        return ItemContainerContents.fromItems(stacks);
    }
}
