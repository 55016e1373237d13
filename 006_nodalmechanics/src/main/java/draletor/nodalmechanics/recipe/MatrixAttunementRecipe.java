/*
 * Defines the arcane recipe that attunes a blank node matrix with filled essentia phials on the
 * crafting grid. The constructor fixes a preview shape and output for display, but matching and
 * results ignore that shape: both call collect, which scans the grid and turns the phials into a
 * list of aspect marks. A grid counts only when it holds one unattuned matrix, at least one filled
 * phial and nothing else. Each used phial is handed back as an empty glass phial.
 */
package draletor.nodalmechanics.recipe;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import draletor.nodalmechanics.item.NodeMatrixItem;
import draletor.nodalmechanics.registry.NodalItems;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

public final class MatrixAttunementRecipe extends ShapedArcaneRecipe {
    private MatrixAttunementRecipe(AspectList previewAspects, Object... previewRecipe) {
        // Every variant costs 10 Order vis, and its displayed output is a matrix already attuned
        // with the preview marks.
        super(NodalRecipes.RESEARCH, NodeMatrixItem.attuned(new ItemStack(NodalItems.NODE_MATRIX.get()), previewAspects), new AspectList().add(Aspect.ORDER, 10), previewRecipe);
    }

    public static MatrixAttunementRecipe variedPreview() {
        var primals = Aspect.primals().toArray(Aspect[]::new);
        // The shape below has exactly six phial letters, so any other primal count is refused
        // here.
        if (primals.length != 6) {
            throw new IllegalStateException("Node matrix preview requires the six primal aspects");
        }
        var marks = new AspectList();
        for (var aspect : primals) {
            marks.add(aspect, 1);
        }
        return new MatrixAttunementRecipe(marks, "ABC", " X ", "DEF",
                'A', phial(primals[0]), 'B', phial(primals[1]), 'C', phial(primals[2]),
                'D', phial(primals[3]), 'E', phial(primals[4]), 'F', phial(primals[5]),
                'X', NodalItems.NODE_MATRIX.get());
    }

    public static MatrixAttunementRecipe samePreview(Aspect aspect) {
        // Eight phials of one aspect give eight marks of it, the same list collect would build
        // from that grid.
        return new MatrixAttunementRecipe(new AspectList().add(aspect, 8), "AAA", "AXA", "AAA",
                'A', phial(aspect), 'X', NodalItems.NODE_MATRIX.get());
    }

    private static ItemStack phial(Aspect aspect) {
        var stack = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
        ((AspectEssenceItem) stack.getItem()).setAspect(stack, aspect);
        return stack;
    }

    @Override
    public boolean matches(Container inventory, Level level, Player player) {
        // The research check comes first; after that, any arrangement of valid items matches,
        // whatever the preview shape says.
        return TCResearchManager.has(player, NodalRecipes.RESEARCH) && !collect(inventory).isEmpty();
    }

    @Override
    public ItemStack getCraftingResult(Container inventory) {
        // The grid is collected again rather than reusing the list from matches, so an invalid
        // grid yields an empty stack.
        var attunement = collect(inventory);
        return attunement.isEmpty()
                ? ItemStack.EMPTY
                : NodeMatrixItem.attuned(new ItemStack(NodalItems.NODE_MATRIX.get()), attunement);
    }

    // One blank matrix plus at least one filled phial; each phial adds one mark per aspect it holds
    private AspectList collect(Container inventory) {
        var matrix = ItemStack.EMPTY;
        var result = new AspectList();
        int phials = 0;
        // Only the first nine slots are read, even when the container is larger.
        for (int slot = 0; slot < Math.min(9, inventory.getContainerSize()); slot++) {
            var stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            if (stack.is(NodalItems.NODE_MATRIX.get())) {
                // A second matrix, or a matrix that already carries marks, rejects the whole grid.
                if (!matrix.isEmpty() || !NodeMatrixItem.aspects(stack).isEmpty()) return new AspectList();
                matrix = stack;
            } else if (stack.getItem() instanceof AspectEssenceItem essence && essence.kind() == AspectEssenceItem.Kind.PHIAL) {
                var contents = essence.aspects(stack);
                if (contents.isEmpty()) return new AspectList();
                // Each aspect in a phial adds one mark, however much of it the phial holds, and
                // the marks add up across phials: two fire phials and one fire-and-order phial
                // give fire 3, order 1.
                for (var aspect : contents.aspects()) result.add(aspect, 1);
                phials++;
            } else {
                return new AspectList();
            }
        }
        // A grid with no matrix or no phial returns the empty list, which callers treat as no
        // match.
        return matrix.isEmpty() || phials == 0 ? new AspectList() : result;
    }

    @Override
    public int getRecipeSize() {
        return 9;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(Container inventory) {
        var remains = NonNullList.withSize(inventory.getContainerSize(), ItemStack.EMPTY);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // Phials in every slot are checked here, not just the first nine, and each one is
            // replaced by an empty glass phial.
            if (inventory.getItem(slot).getItem() instanceof AspectEssenceItem essence && essence.kind() == AspectEssenceItem.Kind.PHIAL) {
                remains.set(slot, new ItemStack(TCItems.GLASS_PHIAL.get()));
            }
        }
        return remains;
    }
}
