// Stand-in for Minecraft's CraftingInput: a crafting grid of width x height stacks.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Holds a crafting grid trimmed to its filled stacks. Unlike Minecraft's class, this stub keeps no
 * count of filled slots and no stacked contents for recipe matching. It also has no equality of
 * its own: two inputs are equal only if they are the same object, where Minecraft compares their
 * size and stacks.
 */
public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    /** The grid trimmed to the smallest rectangle holding every non-empty stack, with its offset. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!items.get(x + y * width).isEmpty()) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new Positioned(EMPTY, 0, 0);
        }
        int trimmedWidth = right - left + 1;
        int trimmedHeight = bottom - top + 1;
        ItemStack[] trimmed = new ItemStack[trimmedWidth * trimmedHeight];
        for (int y = 0; y < trimmedHeight; y++) {
            for (int x = 0; x < trimmedWidth; x++) {
                trimmed[x + y * trimmedWidth] = items.get(left + x + (top + y) * width);
            }
        }
        return new Positioned(new CraftingInput(trimmedWidth, trimmedHeight, List.of(trimmed)), left, top);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    public record Positioned(CraftingInput input, int left, int top) {
    }
}
