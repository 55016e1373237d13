/*
 * Crafting recipe that accepts one unfinished research note plus one or more knose fragments, and
 * outputs a single copy of the note with aspects added for each fragment. matches and assemble
 * both go through note, which checks the grid and returns the note stack or empty.
 */
package tb.common.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import tb.common.item.KnoseFragmentItem;
import tb.common.registry.TBRecipeSerializers;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchNoteData;

/**
 * One unfinished research note and any number of knose fragments: a copy of the note whose
 * note-local aspects hold what the fragments give.
 */
public class ResearchNoteFragmentRecipe extends CustomRecipe {
    public ResearchNoteFragmentRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Any grid that note accepts counts as a match.
        return !note(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack note = note(input);
        if (note.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Copies a single note even if the slot holds more.
        ItemStack result = note.copyWithCount(1);
        ResearchNoteData data = ResearchNoteData.read(result);
        // A new random source is made on each call, so the rolled aspects can differ from one
        // assemble to the next.
        RandomSource random = RandomSource.create();
        for (int i = 0; i < input.size(); i++) {
            // Each fragment slot rolls its own aspects from its kind and adds all of them to the
            // note's supplemental aspects.
            if (input.getItem(i).getItem() instanceof KnoseFragmentItem fragment) {
                var aspects = KnoseFragmentItem.researchNoteAspects(fragment.kind(), random);
                for (Aspect aspect : aspects.aspects()) {
                    data.addSupplementalAspect(aspect, aspects.amount(aspect));
                }
            }
        }
        data.write(result);
        return result;
    }

    /** The grid's one unfinished note when everything else is a fragment and there is at least one, else empty. */
    private static ItemStack note(CraftingInput input) {
        ItemStack note = ItemStack.EMPTY;
        int fragments = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof KnoseFragmentItem) {
                fragments++;
            } else if (stack.is(TCItems.RESEARCH_NOTES.get()) && note.isEmpty()) {
                ResearchNoteData data = ResearchNoteData.read(stack);
                // A note whose data cannot be read, or one that is already complete, rejects the
                // grid.
                if (data == null || data.complete()) {
                    return ItemStack.EMPTY;
                }
                note = stack;
            } else {
                return ItemStack.EMPTY;
            }
        }
        // A note with no fragments yields empty, as do fragments with no note; a note and two
        // fragments match, but a note alone does not.
        return fragments > 0 ? note : ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<ResearchNoteFragmentRecipe> getSerializer() {
        return TBRecipeSerializers.RESEARCH_NOTE_FRAGMENTS.get();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // At least two slots are needed to hold a note and one fragment.
        return width * height >= 2;
    }
}
