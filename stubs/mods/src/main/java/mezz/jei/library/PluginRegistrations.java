// Stand-in for JEI's plug-in loading: what the plug-ins register (subtypes, ingredients, categories, recipes, catalysts,
// transfer handlers, screen handlers), the helpers JEI hands them, the slot layouts JEI builds to index each recipe, and the
// running JEI's answer to which ingredient a screen shows under the mouse.
package mezz.jei.library;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IScreenHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

/**
 * One object serves as every registration, the helpers and the runtime, and each getter hands back
 * this same object, where JEI uses separate ones; nothing here draws anything.
 */
public final class PluginRegistrations implements ISubtypeRegistration, IModIngredientRegistration, IRecipeCategoryRegistration,
        IRecipeRegistration, IRecipeCatalystRegistration, IRecipeTransferRegistration, IGuiHandlerRegistration, IJeiHelpers,
        IGuiHelper, IStackHelper, IRecipeTransferHandlerHelper, IJeiRuntime, IScreenHelper, IClickableIngredientFactory {
    /**
     * Draws nothing, so items and arrows that JEI would draw in a category stay blank here.
     */
    private static final IDrawable BLANK = (graphics, x, y) -> { };

    public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    public final Map<IIngredientType<?>, Collection<?>> ingredients = new LinkedHashMap<>();
    /** JEI's ingredient list of the plug-ins' own ingredient types: each by its unique id, with its name and tooltip. */
    public final Map<String, ListedIngredient> ingredientList = new LinkedHashMap<>();

    public record ListedIngredient(Object ingredient, String displayName, List<String> tooltip) {
    }
    public final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<ResourceLocation, List<ItemStack>> catalysts = new LinkedHashMap<>();
    /** Transfer handlers and infos by recipe type id (the slot-range form is kept as its menu class). */
    public final Map<ResourceLocation, List<Object>> transfers = new LinkedHashMap<>();
    public final Map<Class<?>, List<Object>> guiHandlers = new LinkedHashMap<>();

    /** Errors caught from plug-ins, one line each; as JEI does, a failing step of one plug-in does not stop the others. */
    public final List<String> errors = new ArrayList<>();

    /** Runs the plug-ins' callbacks in JEI's order; each step of every plug-in runs before the next step of any. */
    public void load(List<IModPlugin> plugins) {
        List<java.util.function.BiConsumer<IModPlugin, PluginRegistrations>> steps = List.of(IModPlugin::registerItemSubtypes,
                IModPlugin::registerIngredients, IModPlugin::registerCategories, IModPlugin::registerRecipes,
                IModPlugin::registerRecipeTransferHandlers, IModPlugin::registerRecipeCatalysts, IModPlugin::registerGuiHandlers);
        for (var step : steps) {
            for (IModPlugin plugin : plugins) {
                try {
                    step.accept(plugin, this);
                } catch (RuntimeException | LinkageError e) {
                    errors.add(plugin.getPluginUid() + ": " + e);
                }
            }
        }
    }

    /** Lays a recipe out with its category, as JEI does to index the recipe's inputs and outputs. */
    @SuppressWarnings("unchecked")
    public <T> Layout layout(RecipeType<T> type, T recipe) {
        Layout layout = new Layout();
        ((IRecipeCategory<T>) categories.get(type.getUid())).setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        subtypes.put(item, interpreter);
    }

    @Override
    public <V> void register(IIngredientType<V> ingredientType, Collection<V> allIngredients, IIngredientHelper<V> ingredientHelper,
            IIngredientRenderer<V> ingredientRenderer, Codec<V> ingredientCodec) {
        // The codec is ignored, though JEI keeps it to store ingredients, and List.copyOf throws
        // on a null ingredient.
        ingredients.put(ingredientType, List.copyOf(allIngredients));
        for (V ingredient : allIngredients) {
            List<String> tooltip = new ArrayList<>();
            ingredientRenderer.getTooltip(ingredient, net.minecraft.world.item.TooltipFlag.NORMAL).forEach(line -> tooltip.add(line.getString()));
            ingredientList.put(ingredientHelper.getUniqueId(ingredient, UidContext.Ingredient),
                    new ListedIngredient(ingredient, ingredientHelper.getDisplayName(ingredient), tooltip));
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            ResourceLocation uid = category.getRecipeType().getUid();
            if (categories.putIfAbsent(uid, category) != null) {
                throw new IllegalArgumentException("Duplicate JEI recipe category " + uid);
            }
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalyst(ItemLike ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type.getUid(), uid -> new ArrayList<>()).add(new ItemStack(ingredient));
        }
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return this;
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass, MenuType<C> menuType,
            RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
        // Only the menu class is kept: the menu type and the four slot bounds are dropped, while
        // JEI builds a transfer info from them that moves items between those slot ranges.
        transfers.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).add(containerClass);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> recipeTransferInfo) {
        transfers.computeIfAbsent(recipeTransferInfo.getRecipeType().getUid(), uid -> new ArrayList<>()).add(recipeTransferInfo);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> recipeTransferHandler,
            RecipeType<R> recipeType) {
        transfers.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).add(recipeTransferHandler);
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addRecipeClickArea(Class<? extends T> containerScreenClass, int xPos, int yPos,
            int width, int height, RecipeType<?>... recipeTypes) {
        // Position and size are dropped and the recipe types are stored directly, so no click area
        // exists; JEI opens these recipe types when that rectangle of the screen is clicked.
        guiHandlers.computeIfAbsent(containerScreenClass, c -> new ArrayList<>()).addAll(List.of(recipeTypes));
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        guiHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(guiHandler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        guiHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(handler);
    }

    @Override
    public IScreenHelper getScreenHelper() {
        return this;
    }

    /** What the container handlers registered for the screen's class (or a superclass) show under the mouse. */
    @Override
    @SuppressWarnings("unchecked")
    public Stream<IClickableIngredient<?>> getClickableIngredientUnderMouse(Screen screen, double mouseX, double mouseY) {
        // Only the registered container handlers are asked; JEI also looks at its own ingredient
        // list and bookmark overlays.
        return guiHandlers.entrySet().stream().filter(entry -> entry.getKey().isInstance(screen))
                .flatMap(entry -> entry.getValue().stream()).filter(IGuiContainerHandler.class::isInstance)
                .flatMap(handler -> ((IGuiContainerHandler<AbstractContainerScreen<?>>) handler)
                        .getClickableIngredientUnderMouse(this, (AbstractContainerScreen<?>) screen, mouseX, mouseY).stream())
                .map(ingredient -> (IClickableIngredient<?>) ingredient);
    }

    @Override
    public <V> Builder<V> createBuilder(IIngredientType<V> type, V ingredient) {
        // The type and area are ignored and the built ingredient answers only with its ingredient;
        // JEI's builder keeps the area as the ingredient's clickable bounds.
        return area -> Optional.of(() -> () -> ingredient);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IStackHelper getStackHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        return BLANK;
    }

    @Override
    public IDrawable getRecipeArrow() {
        return BLANK;
    }

    /** The item's id, followed by the subtype data its interpreter gives (if it has one and gives any). */
    @Override
    public Object getUidForStack(ItemStack stack, UidContext context) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        ISubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.getItem());
        Object data = interpreter == null ? null : interpreter.getSubtypeData(stack, context);
        return data == null ? id : id + ":" + data;
    }

    @Override
    public IRecipeTransferError createInternalError() {
        return () -> IRecipeTransferError.Type.INTERNAL;
    }

    @Override
    public IRecipeTransferError createUserErrorForMissingSlots(Component message, List<IRecipeSlotView> missingItemSlots) {
        // The message and missing slots are dropped, so only the error type remains; JEI shows the
        // message and highlights those slots.
        return () -> IRecipeTransferError.Type.USER_FACING;
    }

    /** The recipe's ingredients by their index in the crafting grid; empty positions are left out. */
    @Override
    public Map<Integer, Ingredient> getGuiSlotIndexToIngredientMap(RecipeHolder<CraftingRecipe> recipeHolder) {
        Map<Integer, Ingredient> map = new LinkedHashMap<>();
        List<Ingredient> ingredients = recipeHolder.value().getIngredients();
        for (int index = 0; index < ingredients.size(); index++) {
            if (!ingredients.get(index).isEmpty()) {
                map.put(index, ingredients.get(index));
            }
        }
        return map;
    }

    /** A recipe's slots as its category placed them: role, position and the stacks each slot cycles through. */
    public static final class Layout implements IRecipeLayoutBuilder {
        public final List<Slot> slots = new ArrayList<>();
        public boolean shapeless;

        @Override
        public IRecipeSlotBuilder addInputSlot(int x, int y) {
            return add(new Slot(RecipeIngredientRole.INPUT, x, y));
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot(int x, int y) {
            return add(new Slot(RecipeIngredientRole.OUTPUT, x, y));
        }

        @Override
        public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
            return add(new Slot(role, -1, -1));
        }

        @Override
        public void setShapeless(int posX, int posY) {
            // The position is ignored; JEI draws its shapeless marker there.
            shapeless = true;
        }

        private Slot add(Slot slot) {
            slots.add(slot);
            return slot;
        }

        public List<Slot> slots(RecipeIngredientRole role) {
            return slots.stream().filter(slot -> slot.role == role).toList();
        }
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<ItemStack> stacks = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) {
            stacks.addAll(list);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }

        /**
         * Backgrounds and highlights draw nothing here, unlike JEI's slots.
         */
        @Override
        public void drawHighlight(GuiGraphics guiGraphics, int color) {
        }
    }
}
