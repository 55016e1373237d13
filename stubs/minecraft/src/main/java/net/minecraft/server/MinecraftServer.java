// Stand-in for Minecraft's MinecraftServer: the stand-in server the launcher starts; it holds the commands and prints feedback to the console.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class MinecraftServer implements CommandSource {
    private final Commands commands = new Commands();
    private final java.io.PrintStream console;
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private net.minecraft.server.level.ServerLevel overworld;

    public MinecraftServer(java.io.PrintStream console) {
        this.console = console;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source: operator level 4, named Server. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", this);
    }

    /** The server.properties pvp switch; on by default. */
    public boolean pvp = true;

    public boolean isPvpAllowed() {
        return pvp;
    }

    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    /** The stand-in server's one level, created on first use. */
    public net.minecraft.server.level.ServerLevel overworld() {
        if (overworld == null) overworld = new net.minecraft.server.level.ServerLevel(this, net.minecraft.world.level.Level.OVERWORLD);
        return overworld;
    }

    private final java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>, net.minecraft.server.level.ServerLevel> otherLevels = new java.util.LinkedHashMap<>();
    private boolean dataRegistriesLoaded;

    /** The registries, with the data-driven ones loaded from data/ on first use (after registration). */
    public net.minecraft.core.RegistryAccess.Frozen registryAccess() {
        if (!dataRegistriesLoaded) {
            dataRegistriesLoaded = true;
            net.minecraft.resources.RegistryDataLoader.load(net.minecraft.core.RegistryAccess.BUILT_IN);
            net.minecraft.tags.TagLoader.loadAll();
        }
        return net.minecraft.core.RegistryAccess.BUILT_IN;
    }

    /** The overworld, or the level of a dimension some data defines (made on first use); null for an unknown one. */
    public net.minecraft.server.level.ServerLevel getLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key) {
        if (net.minecraft.world.level.Level.OVERWORLD.equals(key)) {
            return overworld();
        }
        if (!otherLevels.containsKey(key) && registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.LEVEL_STEM)
                .containsKey(key.location())) {
            otherLevels.put(key, new net.minecraft.server.level.ServerLevel(this, key));
        }
        return otherLevels.get(key);
    }

    /** The overworld and every level made so far. */
    public Iterable<net.minecraft.server.level.ServerLevel> getAllLevels() {
        java.util.List<net.minecraft.server.level.ServerLevel> levels = new java.util.ArrayList<>();
        levels.add(overworld());
        levels.addAll(otherLevels.values());
        return levels;
    }

    /** Queues work for the server thread; the launcher runs the queue after each command and tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    private int tickCount;
    private final Thread serverThread = Thread.currentThread();
    private net.minecraft.world.item.crafting.RecipeManager recipeManager;

    /** The server runs on the thread that made it (the launcher's main thread). */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * The recipes of data/&lt;namespace&gt;/recipe/, loaded on first use: each is read by the serializer its "type" names; the stand-in
     * reads the code recipes (a serializer that takes only the book category), the shaped and shapeless crafting recipes and
     * smelting; other types are left out.
     */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
            var serializers = net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER);
            for (var file : net.minecraft.resources.RegistryDataLoader.files("recipe").entrySet()) {
                com.google.gson.JsonObject json = file.getValue();
                if (serializers.get(net.minecraft.resources.ResourceLocation.parse(json.get("type").getAsString()))
                        instanceof net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer<?> serializer) {
                    String category = json.has("category") ? json.get("category").getAsString() : "misc";
                    recipeManager.add(new net.minecraft.world.item.crafting.RecipeHolder<>(file.getKey(), serializer.create(
                            net.minecraft.world.item.crafting.CraftingBookCategory.valueOf(category.toUpperCase(java.util.Locale.ROOT)))));
                } else if (json.get("type").getAsString().equals("minecraft:smelting")) {
                    recipeManager.add(new net.minecraft.world.item.crafting.RecipeHolder<>(file.getKey(), new net.minecraft.world.item.crafting.SmeltingRecipe(
                            ingredient(json.get("ingredient")), result(json),
                            json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                            json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200)));
                } else {
                    var crafting = craftingRecipe(json);
                    if (crafting != null) {
                        recipeManager.add(new net.minecraft.world.item.crafting.RecipeHolder<>(file.getKey(), crafting));
                    }
                }
            }
        }
        return recipeManager;
    }

    /** A minecraft:crafting_shaped or crafting_shapeless recipe file as a recipe; null for any other type. */
    private static net.minecraft.world.item.crafting.CraftingRecipe craftingRecipe(com.google.gson.JsonObject json) {
        String type = json.get("type").getAsString();
        var category = net.minecraft.world.item.crafting.CraftingBookCategory.valueOf(
                (json.has("category") ? json.get("category").getAsString() : "misc").toUpperCase(java.util.Locale.ROOT));
        String group = json.has("group") ? json.get("group").getAsString() : "";
        if (type.equals("minecraft:crafting_shaped")) {
            var pattern = json.getAsJsonArray("pattern");
            int height = pattern.size();
            int width = pattern.get(0).getAsString().length();
            var ingredients = net.minecraft.core.NonNullList.withSize(width * height, net.minecraft.world.item.crafting.Ingredient.EMPTY);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y).getAsString();
                for (int x = 0; x < width; x++) {
                    String symbol = String.valueOf(row.charAt(x));
                    if (!symbol.equals(" ")) {
                        ingredients.set(x + y * width, ingredient(json.getAsJsonObject("key").get(symbol)));
                    }
                }
            }
            return new net.minecraft.world.item.crafting.ShapedRecipe(group, category, width, height, ingredients, result(json));
        }
        if (type.equals("minecraft:crafting_shapeless")) {
            var ingredients = net.minecraft.core.NonNullList.<net.minecraft.world.item.crafting.Ingredient>create();
            json.getAsJsonArray("ingredients").forEach(element -> ingredients.add(ingredient(element)));
            return new net.minecraft.world.item.crafting.ShapelessRecipe(group, category, result(json), ingredients);
        }
        return null;
    }

    /** An ingredient written as {"item": id}, {"tag": id} or a list of those. */
    private static net.minecraft.world.item.crafting.Ingredient ingredient(com.google.gson.JsonElement element) {
        if (element.isJsonArray()) {
            java.util.List<net.minecraft.world.item.ItemStack> stacks = new java.util.ArrayList<>();
            element.getAsJsonArray().forEach(entry -> stacks.addAll(java.util.List.of(ingredient(entry).getItems())));
            return net.minecraft.world.item.crafting.Ingredient.of(stacks.toArray(net.minecraft.world.item.ItemStack[]::new));
        }
        com.google.gson.JsonObject object = element.getAsJsonObject();
        if (object.has("tag")) {
            return net.minecraft.world.item.crafting.Ingredient.of(net.minecraft.tags.TagKey.create(
                    net.minecraft.core.registries.Registries.ITEM, net.minecraft.resources.ResourceLocation.parse(object.get("tag").getAsString())));
        }
        return net.minecraft.world.item.crafting.Ingredient.of(new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(object.get("item").getAsString()))));
    }

    private static net.minecraft.world.item.ItemStack result(com.google.gson.JsonObject json) {
        com.google.gson.JsonObject result = json.getAsJsonObject("result");
        return new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(result.get("id").getAsString())),
                result.has("count") ? result.get("count").getAsInt() : 1);
    }

    /** One server tick, as the game's loop: the server tick events around each level's tick and its level tick events, then the queued work. */
    public void tickServer(java.util.function.BooleanSupplier hasTimeLeft) {
        tickCount++;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(this));
        for (net.minecraft.server.level.ServerLevel level : getAllLevels()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(level));
            level.tick(hasTimeLeft);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(level));
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
        runAllTasks();
    }

    public int getTickCount() {
        return tickCount;
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.println(message.getString());
    }
}
