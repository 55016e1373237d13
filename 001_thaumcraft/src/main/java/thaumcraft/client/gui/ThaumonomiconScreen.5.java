package thaumcraft.client.gui;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class ThaumonomiconScreen extends Screen {
    private static final ResourceLocation BOOK_OVERLAY = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchbook_overlay.png");

    private record NormalRecipeVariant(ItemStack output, List<List<ItemStack>> input) {
    }

    private record NormalRecipeDisplay(ResourceLocation recipeId, List<NormalRecipeVariant> variants,
                                       int width, int height, boolean shapeless) {
        /**
         * This takes the recipe id, grid size and shapeless flag from the first display only, so
         * every grouped display must share them. An empty list throws from getFirst.
         */
        static NormalRecipeDisplay grouped(List<NormalRecipeDisplay> displays) {
            NormalRecipeDisplay first = displays.getFirst();
            List<NormalRecipeVariant> variants = displays.stream()
                    .flatMap(display -> display.variants().stream())
                    .toList();
            return new NormalRecipeDisplay(first.recipeId(), variants, first.width(), first.height(), first.shapeless());
        }

        NormalRecipeVariant current(int index) {
            // Math.floorMod keeps a negative index in range, e.g. index -1 with 3 variants picks
            // variant 2. An empty variant list makes this throw an ArithmeticException, which is
            // why drawNormalRecipePage returns early on empty lists.
            return variants.get(Math.floorMod(index, variants.size()));
        }
    }

    private record SmeltingRecipeDisplay(ResourceLocation recipeId, List<ItemStack> input, ItemStack output) {
    }

    private record ConstructDisplay(AspectList aspects, List<ItemStack> blocks, int width, int height, int depth) {
    }

    private List<ConstructDisplay> constructsFor(String researchKey) {
        ConstructDisplay construct = switch (researchKey) {
            case "THAUMONOMICON" -> simpleWandConstruct(new ItemStack(Items.BOOKSHELF));
            case "ARCTABLE" -> simpleWandConstruct(new ItemStack(TCBlocks.TABLE.get()));
            case "RESTABLE" -> researchTableConstruct();
            case "CRUCIBLE" -> simpleWandConstruct(new ItemStack(Items.CAULDRON));
            case "INFERNALFURNACE" -> infernalFurnaceConstruct();
            case "INFUSION" -> infusionAltarConstruct();
            case "NODEJAR" -> nodeJarConstruct();
            case "THAUMATORIUM" -> thaumatoriumConstruct();
            case "ADVALCHEMYFURNACE" -> advancedAlchemicalFurnaceConstruct();
            default -> null;
        };
        // A research key with no construct gives an empty list rather than null.
        return construct == null ? List.of() : List.of(construct);
    }

    /**
     * This builds a 1-wide, 2-tall, 1-deep column with the wand listed before the target block.
     */
    private ConstructDisplay simpleWandConstruct(ItemStack target) {
        return new ConstructDisplay(new AspectList(),
                List.of(new ItemStack(TCItems.WOOD_IRON_WAND.get()), target), 1, 2, 1);
    }

    private ConstructDisplay researchTableConstruct() {
        // Arrays.asList is used because List.of rejects null entries, and this layout has a null
        // in its first position.
        return new ConstructDisplay(new AspectList(), Arrays.asList(
                null,
                new ItemStack(TCItems.SCRIBING_TOOLS.get()),
                new ItemStack(TCBlocks.TABLE.get()),
                new ItemStack(TCBlocks.TABLE.get())
        ), 1, 2, 2);
    }

    private ConstructDisplay infernalFurnaceConstruct() {
        ItemStack nether = new ItemStack(Items.NETHER_BRICKS);
        ItemStack obsidian = new ItemStack(Items.OBSIDIAN);
        ArrayList<ItemStack> blocks = new ArrayList<>();
        addConstructLayer(blocks,
                nether, obsidian, nether,
                obsidian, ItemStack.EMPTY, obsidian,
                nether, obsidian, nether);
        addConstructLayer(blocks,
                nether, obsidian, nether,
                obsidian, new ItemStack(Items.LAVA_BUCKET), new ItemStack(Items.IRON_BARS),
                nether, obsidian, nether);
        addConstructLayer(blocks,
                nether, obsidian, nether,
                obsidian, obsidian, obsidian,
                nether, obsidian, nether);
        // The furnace is 3x3x3, so its three layers hold 27 entries.
        return new ConstructDisplay(new AspectList()
                .add(Aspect.FIRE, 50)
                .add(Aspect.EARTH, 50), blocks, 3, 3, 3);
    }

    private ConstructDisplay infusionAltarConstruct() {
        ArrayList<ItemStack> blocks = new ArrayList<>();
        ItemStack ghost = ItemStack.EMPTY;
        ItemStack matrix = new ItemStack(TCBlocks.INFUSION_MATRIX.get());
        ItemStack pedestal = new ItemStack(TCBlocks.INFUSION_PEDESTAL.get());
        ItemStack brick = new ItemStack(TCBlocks.ARCANE_STONE_BRICKS.get());
        ItemStack stone = new ItemStack(TCBlocks.ARCANE_STONE.get());
        addConstructLayer(blocks,
                ghost, null, ghost,
                null, matrix, null,
                ghost, null, ghost);
        addConstructLayer(blocks,
                stone, null, stone,
                null, null, null,
                stone, null, stone);
        addConstructLayer(blocks,
                brick, null, brick,
                null, pedestal, null,
                brick, null, brick);
        AspectList cost = new AspectList()
                .add(Aspect.FIRE, 25)
                .add(Aspect.EARTH, 25)
                .add(Aspect.ORDER, 25)
                .add(Aspect.AIR, 25)
                .add(Aspect.ENTROPY, 25)
                .add(Aspect.WATER, 25);
        return new ConstructDisplay(cost, blocks, 3, 3, 3);
    }

    private ConstructDisplay nodeJarConstruct() {
        ArrayList<ItemStack> blocks = new ArrayList<>();
        ItemStack slab = new ItemStack(Items.OAK_SLAB);
        ItemStack glass = new ItemStack(Items.GLASS);
        addConstructLayer(blocks,
                slab, slab, slab,
                slab, slab, slab,
                slab, slab, slab);
        addConstructLayer(blocks,
                glass, glass, glass,
                glass, glass, glass,
                glass, glass, glass);
        addConstructLayer(blocks,
                glass, glass, glass,
                glass, new ItemStack(TCItems.AURA_NODE.get()), glass,
                glass, glass, glass);
        addConstructLayer(blocks,
                glass, glass, glass,
                glass, glass, glass,
                glass, glass, glass);
        AspectList cost = new AspectList();
        // Each primal aspect costs 70.
        for (Aspect aspect : Aspect.primals()) {
            cost.add(aspect, 70);
        }
        return new ConstructDisplay(cost, blocks, 3, 4, 3);
    }

    private ConstructDisplay thaumatoriumConstruct() {
        return new ConstructDisplay(new AspectList()
                .add(Aspect.FIRE, 15)
                .add(Aspect.ORDER, 30)
                .add(Aspect.WATER, 30), List.of(
                new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()),
                new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()),
                new ItemStack(TCBlocks.CRUCIBLE.get())), 1, 3, 1);
    }

    private ConstructDisplay advancedAlchemicalFurnaceConstruct() {
        ArrayList<ItemStack> blocks = new ArrayList<>();
        ItemStack alembic = new ItemStack(TCBlocks.ARCANE_ALEMBIC.get());
        ItemStack construct = new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get());
        ItemStack advanced = new ItemStack(TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get());
        addConstructLayer(blocks,
                alembic, construct, alembic,
                construct, ItemStack.EMPTY, construct,
                alembic, construct, alembic);
        addConstructLayer(blocks,
                advanced, advanced, advanced,
                advanced, new ItemStack(TCBlocks.ALCHEMICAL_FURNACE.get()), advanced,
                advanced, advanced, advanced);
        // There are two layers of nine, matching the 3 x 2 x 3 dimensions.
        return new ConstructDisplay(new AspectList()
                .add(Aspect.FIRE, 50)
                .add(Aspect.WATER, 50)
                .add(Aspect.ORDER, 50), blocks, 3, 2, 3);
    }

    /**
     * Each layer is nine entries in row-major 3x3 order. The total list length must equal width *
     * height * depth, e.g. 3 * 4 * 3 = 36 for the node jar. Arrays.asList lets null entries
     * through.
     */
    private void addConstructLayer(ArrayList<ItemStack> blocks, ItemStack... layer) {
        blocks.addAll(Arrays.asList(layer));
    }

    private void drawArcaneRecipePage(GuiGraphics guiGraphics, ArcaneRecipeDisplay recipe, int x, int y, int width, int height) {
        if (recipe == null) {
            return;
        }
        // Math.max(1, ...) keeps the argument to cycleIndex at least 1 even when there are no
        // variants.
        recipe = recipe.current(cycleIndex(Math.max(1, recipe.variants().size())));

        drawRecipeOutputTitle(guiGraphics, recipe.output(), "recipe.type.arcane",
                "Arcane Crafting", x + width / 2, y, width);
        int centerX = x + width / 2;
        // The overlay is 56 texture pixels wide and drawn at scale 2, so it is 112 px on screen.
        // Subtracting 56 centres it.
        int overlayX = centerX - 28 * 2;
        int overlayY = y + 8;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 2, 27, 112.0F, 15.0F, 52, 52, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 20, 7, 20.0F, 3.0F, 16, 16, 256, 256);
        guiGraphics.pose().popPose();
        renderStack(guiGraphics, recipe.output(), overlayX + 24 * 2, overlayY + 11 * 2);

        int gridX = overlayX + 8 * 2;
        int gridY = overlayY + 33 * 2;
        List<Object> input = recipe.input();
        if (recipe.shapeless()) {
            // Shapeless inputs fill rows of three, and anything past nine items is not drawn.
            for (int i = 0; i < input.size() && i < 9; i++) {
                renderIngredient(guiGraphics, input.get(i), gridX + (i % 3) * 32, gridY + (i / 3) * 32);
            }
        } else {
            for (int ix = 0; ix < recipe.width() && ix < 3; ix++) {
                for (int iy = 0; iy < recipe.height() && iy < 3; iy++) {
                    // The index uses the recipe's full width, so a grid wider than 3 still reads
                    // its entries correctly, although only the first three columns and rows are
                    // drawn.
                    int index = ix + iy * recipe.width();
                    // The bounds check skips cells that a short input list does not cover, instead
                    // of throwing.
                    if (index >= 0 && index < input.size()) {
                        renderIngredient(guiGraphics, input.get(index), gridX + ix * 32, gridY + iy * 32);
                    }
                }
            }
        }

        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y + 82 * 2, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        drawTintedTexture(guiGraphics, BOOK_OVERLAY, 0, 0, 12, 12, 68.0F, 76.0F, 12, 12, 256, 256, 1.0F, 1.0F, 1.0F, 0.4F);
        guiGraphics.pose().popPose();
        // Math.min keeps the cost row at y + 172 on tall pages but pulls it up to 28 px above the
        // bottom on short ones.
        drawAspectCost(guiGraphics, recipe.aspects(), x, y + Math.min(172, height - 28), width);
    }

    private void drawNormalRecipePage(GuiGraphics guiGraphics, NormalRecipeDisplay recipe, int x, int y, int width) {
        if (recipe == null || recipe.variants().isEmpty()) {
            return;
        }
        NormalRecipeVariant variant = recipe.current(cycleIndex(recipe.variants().size()));
        String titleKey = recipe.shapeless() ? "recipe.type.workbenchshapeless" : "recipe.type.workbench";
        String fallback = recipe.shapeless() ? "Shapeless Crafting" : "Crafting";
        drawRecipeOutputTitle(guiGraphics, variant.output(), titleKey, fallback, x + width / 2, y, width);

        int overlayX = x + width / 2 - 28 * 2;
        int overlayY = y + 8;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 2, 32, 60.0F, 15.0F, 52, 52, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 20, 12, 20.0F, 3.0F, 16, 16, 256, 256);
        guiGraphics.pose().popPose();
        renderStack(guiGraphics, variant.output(), overlayX + 24 * 2, overlayY + 16 * 2);

        int gridX = overlayX + 8 * 2;
        int gridY = overlayY + 38 * 2;
        if (recipe.shapeless()) {
            for (int index = 0; index < variant.input().size() && index < 9; index++) {
                renderIngredient(guiGraphics, variant.input().get(index), gridX + (index % 3) * 32, gridY + (index / 3) * 32);
            }
            return;
        }
        for (int ix = 0; ix < recipe.width() && ix < 3; ix++) {
            for (int iy = 0; iy < recipe.height() && iy < 3; iy++) {
                int index = ix + iy * recipe.width();
                if (index < variant.input().size()) {
                    renderIngredient(guiGraphics, variant.input().get(index), gridX + ix * 32, gridY + iy * 32);
                }
            }
        }
    }

    private void drawSmeltingRecipePage(GuiGraphics guiGraphics, SmeltingRecipeDisplay recipe, int x, int y, int width) {
        if (recipe == null || recipe.input().isEmpty()) {
            return;
        }
        drawRecipeOutputTitle(guiGraphics, recipe.output(), "recipe.type.smelting", "Smelting", x + width / 2, y, width);
        int overlayX = x + width / 2 - 28 * 2;
        int overlayY = y + 20;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 0, 0, 0.0F, 192.0F, 56, 64, 256, 256);
        guiGraphics.pose().popPose();
        renderIngredient(guiGraphics, recipe.input(), overlayX + 24 * 2, overlayY + 18 * 2);
        renderStack(guiGraphics, recipe.output(), overlayX + 24 * 2, overlayY + 58 * 2);
    }

    private void drawCrucibleRecipePage(GuiGraphics guiGraphics, CrucibleRecipeDisplay recipe, int x, int y, int width, int height) {
        if (recipe == null) {
            return;
        }
        recipe = recipe.current(cycleIndex(Math.max(1, recipe.variants().size())));
        drawRecipeOutputTitle(guiGraphics, recipe.output(), "recipe.type.crucible", "Crucible",
                x + width / 2, y, width);
        // The same 112 px overlay width is centred here as (width - 112) / 2.
        int overlayX = x + (width - 28 * 4) / 2;
        int overlayY = y + 28;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 0, 0, 0.0F, 3.0F, 56, 17, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 0, 32, 0.0F, 20.0F, 56, 48, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 21, 24, 100.0F, 84.0F, 11, 13, 256, 256);
        guiGraphics.pose().popPose();
        renderStack(guiGraphics, recipe.output(), overlayX + 24 * 2, overlayY + 4 * 2);
        renderIngredient(guiGraphics, recipe.catalyst(), overlayX + 13 * 2, y + 36 * 2);
        drawCrucibleAspectCost(guiGraphics, recipe.aspects(), overlayX, y);
    }

    private void drawInfusionRecipePage(GuiGraphics guiGraphics, InfusionRecipeDisplay recipe, int x, int y, int width, int height) {
        if (recipe == null) {
            return;
        }
        recipe = recipe.current(cycleIndex(Math.max(1, recipe.variants().size())));
        drawRecipeOutputTitle(guiGraphics, recipe.output(),
                recipe.enchanting() ? "recipe.type.infusionenchantment" : "recipe.type.infusion",
                recipe.enchanting() ? "Infusion Enchantment" : "Infusion",
                x + width / 2, y, width);
        int centerX = x + width / 2;
        int overlayX = centerX - 30 * 2;
        int overlayY = y + 18;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        if (!recipe.enchanting()) {
            guiGraphics.blit(BOOK_OVERLAY, 2, 0, 0.0F, 3.0F, 56, 17, 256, 256);
        }
        guiGraphics.blit(BOOK_OVERLAY, 0, 19, 200.0F, 77.0F, 60, 44, 256, 256);
        guiGraphics.pose().popPose();
        // Non-enchanting recipes use level 1, which leaves the aspect cost as it is.
        int enchantmentLevel = recipe.enchanting() ? infusionEnchantmentLevel(recipe) : 1;
        if (recipe.enchanting()) {
            drawInfusionEnchantmentHeader(guiGraphics, recipe, enchantmentLevel, centerX, y + 22);
        } else {
            renderStack(guiGraphics, recipe.output(), centerX - 8, y + 26);
            renderStack(guiGraphics, recipe.centralInput(), centerX - 8, y + 92);
        }

        // Components are spread evenly on a circle, starting at the top
        List<ItemStack> components = recipe.components();
        if (!components.isEmpty()) {
            // The circle starts at -90 degrees, which is the top because screen y grows downward,
            // e.g. 4 components sit 90 degrees apart. The radius is 40 px, and the -8 centres each
            // 16 px item on its point.
            float step = 360.0F / components.size();
            for (int index = 0; index < components.size(); index++) {
                float angle = (-90.0F + index * step) * Mth.DEG_TO_RAD;
                int componentX = centerX + Math.round(Mth.cos(angle) * 40.0F) - 8;
                int componentY = y + 100 + Math.round(Mth.sin(angle) * 40.0F) - 8;
                renderStack(guiGraphics, components.get(index), componentX, componentY);
            }
        }

        // This uses the same clamping as the arcane page, with 42 px left below the cost for the
        // instability line.
        drawAspectCost(guiGraphics, scaledAspects(recipe.aspects(), enchantmentLevel), x, y + Math.min(174, height - 42), width);
        String instability = translatedOr("tc.inst", "Instability") + ": " + instabilityName(recipe.instability());
        drawCentered(guiGraphics, instability, centerX, y + Math.min(202, height - 16), 0x505050);
    }

    private int infusionEnchantmentLevel(InfusionRecipeDisplay recipe) {
        if (minecraft == null || minecraft.level == null || recipe.enchantment() == null) {
            return 1;
        }
        // getOrThrow throws if the recipe's enchantment key is not present in the level's
        // registry.
        Holder.Reference<Enchantment> holder = minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(recipe.enchantment());
        // Math.max(1, ...) guards the modulus below against a max level of 0.
        int maxLevel = Math.max(1, holder.value().getMaxLevel());
        // Cycles through the levels once per second
        return 1 + Math.floorMod((int) (System.currentTimeMillis() / 1000L), maxLevel);
    }

    private void drawInfusionEnchantmentHeader(GuiGraphics guiGraphics, InfusionRecipeDisplay recipe, int level, int centerX, int y) {
        if (minecraft == null || minecraft.level == null || recipe.enchantment() == null) {
            return;
        }
        Holder.Reference<Enchantment> holder = minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(recipe.enchantment());
        drawCentered(guiGraphics, Enchantment.getFullname(holder, level).getString(), centerX, y, 0x705050);
        drawCentered(guiGraphics,
                Component.translatable("recipe.thaumcraft.level_cost", recipe.experienceCost() * level).getString(),
                centerX, y + 14, 0x508850);
    }

    private AspectList scaledAspects(AspectList aspects, int multiplier) {
        // A null list, or a multiplier of 1 or less, returns the same list unscaled, so
        // non-enchanting recipes show their base cost.
        if (aspects == null || multiplier <= 1) {
            return aspects;
        }
        AspectList scaled = new AspectList();
        for (Aspect aspect : aspects.aspects()) {
            scaled.add(aspect, aspects.amount(aspect) * multiplier);
        }
        return scaled;
    }

    private String instabilityName(int instability) {
        // The tier is instability / 2, clamped to 0..5. For example, 7 gives tier 3, negatives
        // give 0, and 10 or more give 5.
        int tier = Math.min(5, Math.max(0, instability) / 2);
        String key = "tc.inst." + tier;
        String translated = Component.translatable(key).getString();
        // An untranslated key comes back unchanged from getString, so the raw number is shown
        // instead of the key.
        return translated.equals(key) ? Integer.toString(instability) : translated;
    }

}
