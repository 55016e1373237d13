/*
 * Shapeless crafting recipe that turns one jar label, optionally with one filled essentia phial,
 * into a new label whose custom data records the phial's aspect as a filter. scan classifies the
 * grid on each call, and both matches and assemble rely on it. filledPhialAspect is shared with
 * getRemainingItems, so the phial that set the filter is handed back as a one-count copy.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCRecipeSerializers;

public class JarLabelRecipe extends CustomRecipe {
    /**
     * The no-argument form uses the MISC book category.
     */
    public JarLabelRecipe() {
        super(CraftingBookCategory.MISC);
    }

    public JarLabelRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        Scan scan = scan(input);
        return scan.valid();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Scan scan = scan(input);
        if (!scan.valid()) {
            return ItemStack.EMPTY;
        }
        ItemStack out = new ItemStack(TCItems.JAR_LABEL.get());
        // Without a phial, the output is a plain label with no AspectFilter entry.
        if (scan.aspect != null) {
            CustomData.update(DataComponents.CUSTOM_DATA, out, tag -> tag.putString("AspectFilter", scan.aspect.tag()));
        }
        return out;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            // Only filled phials leave a remainder; every other slot remains empty.
            if (filledPhialAspect(stack) != null) {
                remaining.set(i, stack.copyWithCount(1));
            }
        }
        return remaining;
    }

    @Override
    public RecipeSerializer<JarLabelRecipe> getSerializer() {
        return TCRecipeSerializers.JAR_LABEL.get();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least one slot fits, since positions are ignored.
        return width * height >= 1;
    }

    private static Scan scan(CraftingInput input) {
        int labels = 0;
        Aspect aspect = null;
        int phials = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(TCItems.JAR_LABEL.get())) {
                labels++;
                continue;
            }
            Aspect phialAspect = filledPhialAspect(stack);
            // Any stack that is neither a label nor a resolvable filled phial makes the whole grid
            // invalid.
            if (phialAspect == null) {
                return Scan.INVALID;
            }
            phials++;
            aspect = phialAspect;
        }
        // Needs exactly one label and at most one phial, so two labels or a lone phial give
        // INVALID.
        return labels == 1 && phials <= 1 ? new Scan(aspect, true) : Scan.INVALID;
    }

    @Nullable
    private static Aspect filledPhialAspect(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items registered under the thaumcraft namespace count as phials.
        if (!key.getNamespace().equals("thaumcraft")) {
            return null;
        }
        String path = key.getPath();
        if (path.startsWith("phial_of_essentia_")) {
            // The aspect comes from the id suffix: phial_of_essentia_x looks up aspect x, and a
            // null lookup makes the stack unusable.
            return Aspect.get(path.substring("phial_of_essentia_".length()));
        }
        if (!path.equals("phial_of_essentia")) {
            return null;
        }
        // The generic phial keeps its aspect in custom data under "Aspect"; without that key it
        // counts as empty.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
    }

    /**
     * aspect is null when no phial was present; INVALID is the shared failed result.
     */
    private record Scan(@Nullable Aspect aspect, boolean valid) {
        private static final Scan INVALID = new Scan(null, false);
    }
}
