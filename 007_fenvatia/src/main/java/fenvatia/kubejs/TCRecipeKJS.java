package fenvatia.kubejs;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;

/**
 * Base class for recipes backed by Thaumcraft's internal (non-data-pack)
 * recipe registry. On save, the recipe is bridged directly to Thaumcraft
 * instead of being written as a data-pack recipe.
 */
public abstract class TCRecipeKJS extends KubeRecipe {
    /**
     * Register this recipe with ThaumcraftApi from the parsed KubeJS values.
     */
    protected abstract void bridgeToTC();

    @Override
    public KubeRecipe serializeChanges() {
        // Bridging runs only for new or changed recipes; unchanged loaded recipes keep their JSON
        // and are not registered again.
        if (newRecipe || hasChanged()) {
            bridgeToTC();

            // The recipe's JSON is replaced by a harmless placeholder.
            json = TCRecipeBridge.placeholderRecipe();
        }

        return this;
    }
}
