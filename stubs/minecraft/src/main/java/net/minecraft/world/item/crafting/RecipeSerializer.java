// Stand-in for Minecraft's RecipeSerializer: how a recipe type is read; here only its registry entry.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends Recipe<?>> {
}
