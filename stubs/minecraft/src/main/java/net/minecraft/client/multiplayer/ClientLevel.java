// Stand-in for Minecraft's ClientLevel: the client's copy of a level, a plain client-side Level store with the recipes the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** The recipes the server sent this client. */
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
        // A client joining a running server gets its recipes.
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.getRecipeManager().getRecipes().forEach(recipeManager::add);
        }
    }

    /** The players in this level, as the client's player entities. */
    @Override
    public java.util.List<net.minecraft.client.player.AbstractClientPlayer> players() {
        java.util.List<net.minecraft.client.player.AbstractClientPlayer> players = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : allEntities()) {
            if (entity instanceof net.minecraft.client.player.AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Every entity the client would draw: all entities of the level. */
    public Iterable<net.minecraft.world.entity.Entity> entitiesForRendering() {
        return java.util.List.copyOf(allEntities());
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
