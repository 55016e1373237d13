// Stand-in for KubeJS's ItemStackComponent: an item stack, from a stack, an item or text such as "3x minecraft:stone".
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.rhino.type.TypeInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemStackComponent implements RecipeComponent<ItemStack> {
    public static final RecipeComponentType<ItemStack> ITEM_STACK =
            RecipeComponentType.unit(ResourceLocation.fromNamespaceAndPath("kubejs", "item_stack"), new ItemStackComponent());
    private static final Codec<ItemStack> CODEC = Codec.STRING.xmap(ItemStackComponent::parse,
            stack -> (stack.getCount() == 1 ? "" : stack.getCount() + "x ") + BuiltInRegistries.ITEM.getKey(stack.getItem()));

    private ItemStackComponent() {
    }

    @Override
    public RecipeComponentType<?> type() {
        return ITEM_STACK;
    }

    @Override
    public Codec<ItemStack> codec() {
        return CODEC;
    }

    @Override
    public TypeInfo typeInfo() {
        return TypeInfo.of(ItemStack.class);
    }

    @Override
    public ItemStack wrap(RecipeScriptContext cx, Object from) {
        if (from instanceof ItemStack stack) {
            return stack;
        }
        if (from instanceof ItemLike item) {
            return new ItemStack(item);
        }
        return parse(String.valueOf(from));
    }

    private static ItemStack parse(String text) {
        String[] parts = text.strip().split("x\\s+", 2);
        boolean counted = parts.length == 2 && parts[0].chars().allMatch(Character::isDigit);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(counted ? parts[1] : text.strip())));
        if (counted) {
            stack.setCount(Integer.parseInt(parts[0]));
        }
        return stack;
    }
}
