// Stand-in for Minecraft's ClientLevel: the client's copy of a level, a plain client-side Level store with the recipes the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** The recipes the server sent this client. */
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
