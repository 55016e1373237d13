/*
 * Holds an arcane crafting pattern: up to nine ingredient stacks in grid slots, a result stack,
 * the aspect costs and an optional research key. Patterns are built either from live stacks, which
 * are copied in, or from NBT, where the tag constructor starts with an empty AspectList and fills
 * it through readFromNBT. Both paths derive isValid by the same rule: at least one aspect, a
 * non-empty result and at least one ingredient. writeToNBT and readFromNBT share the key layout,
 * and each stack is saved or parsed against the registries chosen by registries() at call time.
 */
package garlebex.common.integration.tc;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Represents an Arcane Assembler pattern. In addition to the standard crafting information it holds the
 * Thaumcraft research requirement and the aspect costs of the recipe.
 *
 * <p>Uses {@link ItemStack#save(HolderLookup.Provider)} /
 * {@link ItemStack#parseOptional(HolderLookup.Provider, CompoundTag)} for NBT storage of stacks.</p>
 */
public class ArcaneCraftingPattern {

    /**
     * Suffixed with the slot index, so slot 4 is stored under "input#4".
     */
    private static final String NBTKEY_INGREDIENT_NUM = "input#";
    private static final String NBTKEY_RESULT = "output";
    private static final String NBTKEY_ASPECTS = "aspects";
    private static final String NBTKEY_RESEARCH = "research";
    /**
     * Fixed grid length; slots without an ingredient hold null, not ItemStack.EMPTY.
     */
    private static final int GRID_SIZE = 9;

    /**
     * The built-in registries only, used where no server runs; data held in any other registry
     * cannot be resolved with them.
     */
    private static final HolderLookup.Provider REGISTRY_ACCESS =
        RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    /** Stacks are saved and parsed against the running server's registries, data-driven ones included. */
    private static HolderLookup.Provider registries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // When no server is running, for example on a client before a world loads, only the
        // built-in registries are available.
        return server != null ? server.registryAccess() : REGISTRY_ACCESS;
    }

    protected AspectList aspects;
    protected ItemStack[] ingredients = new ItemStack[GRID_SIZE];
    protected ItemStack result = ItemStack.EMPTY;
    protected boolean isValid;
    protected String research;

    public ArcaneCraftingPattern(AspectList aspects, ItemStack result, ItemStack[] ingredients) {
        this(aspects, result, ingredients, null);
    }

    public ArcaneCraftingPattern(AspectList aspects, ItemStack result, ItemStack[] ingredients, String research) {
        this.aspects = aspects.copy();
        this.result = result.copy();
        this.research = research;

        boolean hasValidInput = false;
        // Both bounds are checked, so a longer array is cut to nine slots and a shorter one leaves
        // the remaining slots null; null or empty entries also stay null.
        for (int i = 0; i < GRID_SIZE && i < ingredients.length; i++) {
            if (ingredients[i] != null && !ingredients[i].isEmpty()) {
                this.ingredients[i] = ingredients[i].copy();
                hasValidInput = true;
            }
        }

        // For example, one aspect, a stick result and a single ingredient in slot 0 gives true,
        // while an empty aspect list gives false whatever the stacks are.
        this.isValid = this.aspects.size() > 0 && !this.result.isEmpty() && hasValidInput;
    }

    public ArcaneCraftingPattern(CompoundTag data) {
        this.aspects = new AspectList();
        this.readFromNBT(data);
    }

    public boolean isPatternValid() {
        return this.isValid;
    }

    public AspectList getAspects() {
        return this.aspects;
    }

    public ItemStack getResult() {
        return this.result;
    }

    public ItemStack[] getIngredients() {
        return this.ingredients;
    }

    public Aspect[] getCachedAspects() {
        return this.aspects.getAspects();
    }

    public int getAspectCost(Aspect aspect) {
        return this.aspects.getAmount(aspect);
    }

    @Nullable
    public String getResearch() {
        return this.research;
    }

    /**
     * An ItemStack target must match both item and components; a List target is a set of
     * alternatives where any one match is enough; any other target type never matches.
     */
    public static boolean canSubstituteFor(Object target, ItemStack input) {
        if (target instanceof ItemStack targetStack) {
            return ItemStack.isSameItemSameComponents(targetStack, input);
        }
        if (target instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<ItemStack> items = (List<ItemStack>) target;
            for (ItemStack item : items) {
                if (ItemStack.isSameItemSameComponents(item, input)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void readFromNBT(CompoundTag data) {
        if (data == null) {
            return;
        }

        // Resetting the grid means slots missing from the tag stay null instead of keeping earlier
        // stacks; isValid starts true and each failed check below clears it.
        this.ingredients = new ItemStack[GRID_SIZE];
        this.isValid = true;

        if (data.contains(NBTKEY_RESEARCH)) {
            this.research = data.getString(NBTKEY_RESEARCH);
        }

        if (data.contains(NBTKEY_ASPECTS)) {
            this.aspects.readFromNBT(data.getCompound(NBTKEY_ASPECTS));
        }

        // This early return skips ingredients and result, so the result keeps its previous value,
        // which is EMPTY for a pattern built from a tag.
        if (this.aspects.size() == 0) {
            this.isValid = false;
            return;
        }

        boolean hasIngredient = false;
        for (int slot = 0; slot < GRID_SIZE; slot++) {
            if (data.contains(NBTKEY_INGREDIENT_NUM + slot)) {
                CompoundTag ingTag = data.getCompound(NBTKEY_INGREDIENT_NUM + slot);
                // The first bad slot stops reading, leaving later slots null.
                if (ingTag.isEmpty()) {
                    this.isValid = false;
                    return;
                }
                ItemStack stack = ItemStack.parseOptional(registries(), ingTag);
                if (stack.isEmpty()) {
                    this.isValid = false;
                    return;
                }
                this.ingredients[slot] = stack;
                hasIngredient = true;
            }
        }

        // There is no return here, so the result is still parsed even though the pattern is
        // already invalid.
        if (!hasIngredient) {
            this.isValid = false;
        }

        if (data.contains(NBTKEY_RESULT)) {
            CompoundTag resultTag = data.getCompound(NBTKEY_RESULT);
            this.result = ItemStack.parseOptional(registries(), resultTag);
            if (this.result.isEmpty()) {
                this.isValid = false;
            }
        } else {
            this.isValid = false;
        }
    }

    public CompoundTag writeToNBT(CompoundTag data) {
        CompoundTag aspectTag = new CompoundTag();
        this.aspects.writeToNBT(aspectTag);
        data.put(NBTKEY_ASPECTS, aspectTag);

        // A null or empty research key writes no tag, so reading it back leaves the field null.
        if (this.research != null && !this.research.isEmpty()) {
            data.putString(NBTKEY_RESEARCH, this.research);
        }

        for (int i = 0; i < GRID_SIZE; i++) {
            if (this.ingredients[i] != null && !this.ingredients[i].isEmpty()) {
                // Only non-empty stacks are written, which matches the reader treating an empty
                // ingredient tag as invalid.
                CompoundTag ingTag = (CompoundTag) this.ingredients[i].save(registries());
                data.put(NBTKEY_INGREDIENT_NUM + i, ingTag);
            }
        }

        // saveOptional writes an empty tag for an empty result; the reader parses that back to
        // EMPTY and marks the pattern invalid.
        CompoundTag resultTag = (CompoundTag) this.result.saveOptional(registries());
        data.put(NBTKEY_RESULT, resultTag);

        return data;
    }

}
