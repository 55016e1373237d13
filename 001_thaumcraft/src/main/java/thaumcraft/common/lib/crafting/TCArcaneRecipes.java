/*
 * Registers the mod's arcane workbench recipes and crucible recipes with ThaumcraftApi, once per
 * run, through bootstrap(). bootstrap() first calls TCWandComponents and TCSmeltingRecipes. It
 * then adds two recipe objects straight to the API's crafting list, and runs the private add*
 * groups in a fixed order. It ends with TCRecipeData.restoreLegacyArcaneVariantOrder(), after
 * every recipe in this class is registered. The add* groups share small helpers: primals() and
 * golemAspects() build aspect costs, shard() maps an index to a shard stack, and registeredItem()
 * and the two tag helpers resolve items and tags by id. The only state is the static initialized
 * flag.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class TCArcaneRecipes {
    /**
     * Guards bootstrap(). It is a plain static field with no synchronization, so the guard only
     * holds for calls made on the same thread or made in sequence.
     */
    private static boolean initialized;

    /**
     * All members are static, so the class has no instances.
     */
    private TCArcaneRecipes() {
    }

    /**
     * Entry point that fills the API's recipe lists. A second call returns at once, so recipes are
     * never registered twice. The order of the calls below is the order in which recipes are
     * appended.
     */
    public static void bootstrap() {
        // The flag is set before any registration runs. A nested call made during registration
        // therefore returns immediately. If a step throws, the flag stays true, and later calls do
        // not retry.
        if (initialized) {
            return;
        }
        initialized = true;
        // Wand component and smelting setup run before any arcane recipe in this class is added.
        TCWandComponents.bootstrap();
        TCSmeltingRecipes.bootstrap();
        // The wand and sceptre recipes are added to getCraftingRecipes() as whole objects, not
        // through addArcaneCraftingRecipe. They sit in the list ahead of every patterned recipe
        // registered below.
        ThaumcraftApi.getCraftingRecipes().add(new ArcaneWandRecipe());
        ThaumcraftApi.getCraftingRecipes().add(new ArcaneSceptreRecipe());
        // The groups run in sequence, and each one only appends. Moving a call changes where its
        // recipes fall in the list, and not which recipes exist.
        addCoreArtifacts();
        addCrucibleRecipes();
        addEssentiaInfrastructure();
        addWandComponents();
        addFoci();
        addEquipmentAndGolemParts();
        addLegacyDevices();
        addMissingTc4ArcaneRecipes();
        // Runs last, so it sees the complete set of arcane recipes from the steps above.
        TCRecipeData.restoreLegacyArcaneVariantOrder();
    }

    /**
     * Shaped recipes for a set of devices. In every addArcaneCraftingRecipe call the arguments are
     * the research key, the output stack, the aspect cost, one string per grid row, and then pairs
     * of a key character and its ingredient.
     */
    private static void addLegacyDevices() {
        // primals(16) charges 16 of each aspect returned by Aspect.primals(). The grid puts the
        // arcane workbench in the center, with thaumium ingots in the four corners.
        ThaumcraftApi.addArcaneCraftingRecipe("CHARGEDWORKBENCH", new ItemStack(TCBlocks.CHARGED_ARCANE_WORKBENCH.get()), primals(16),
                "TAT", "SWG", "TLT",
                'T', TCItems.THAUMIUM_INGOT.get(), 'A', Blocks.ANVIL, 'S', TCItems.SALIS_MUNDUS.get(), 'W', TCBlocks.ARCANE_WORKBENCH.get(),
                'G', Items.GOLD_INGOT, 'L', TCBlocks.GREATWOOD_LOG.get());
        ThaumcraftApi.addArcaneCraftingRecipe("FOCALMANIPULATION", new ItemStack(TCBlocks.FOCAL_MANIPULATOR.get()), primals(32),
                "IQI", "SPS", "GTG",
                'Q', TCBlocks.ARCANE_STONE_SLAB.get(), 'S', TCBlocks.ARCANE_STONE.get(), 'T', TCBlocks.TABLE.get(),
                'I', Items.IRON_INGOT, 'G', Items.GOLD_INGOT, 'P', TCItems.PRIMAL_CHARM.get());
        // The cost mixes three aspects at different amounts: 16 water, 8 order and 4 earth.
        ThaumcraftApi.addArcaneCraftingRecipe("ARCANESPA", new ItemStack(TCBlocks.SPA.get()),
                new AspectList().add(Aspect.WATER, 16).add(Aspect.ORDER, 8).add(Aspect.EARTH, 4),
                "QIQ", "SJS", "SPS",
                'Q', Blocks.QUARTZ_BLOCK, 'I', Blocks.IRON_BARS, 'J', TCBlocks.JAR_OF_ESSENTIA.get(),
                'S', TCBlocks.ARCANE_STONE.get(), 'P', Blocks.PISTON);
        // The array position is the banner color index. For example, position 0 is white wool and
        // position 15 is black wool. Reordering the array changes which color value each wool
        // recipe writes.
        Item[] bannerWool = {
                Items.WHITE_WOOL, Items.ORANGE_WOOL, Items.MAGENTA_WOOL, Items.LIGHT_BLUE_WOOL,
                Items.YELLOW_WOOL, Items.LIME_WOOL, Items.PINK_WOOL, Items.GRAY_WOOL,
                Items.LIGHT_GRAY_WOOL, Items.CYAN_WOOL, Items.PURPLE_WOOL, Items.BLUE_WOOL,
                Items.BROWN_WOOL, Items.GREEN_WOOL, Items.RED_WOOL, Items.BLACK_WOOL
        };
        // One banner recipe per wool color; the color index is stored in the banner's custom data.
        for (int color = 0; color < bannerWool.length; color++) {
            ItemStack banner = new ItemStack(TCItems.BANNER.get());
            // The lambda below cannot capture the changing loop variable, so the value is copied
            // into a local that never changes.
            int selectedColor = color;
            // Writes the color as a byte under the key "color" in the stack's CUSTOM_DATA
            // component. For example, the red wool pass (index 14) stores 14.
            CustomData.update(DataComponents.CUSTOM_DATA, banner, tag -> tag.putByte("color", (byte) selectedColor));
            // All 16 banner recipes share the "BANNERS" key and the same cost of 5 water and 5
            // earth. They differ only in the wool and in the stored color.
            ThaumcraftApi.addArcaneCraftingRecipe("BANNERS", banner,
                    new AspectList().add(Aspect.WATER, 5).add(Aspect.EARTH, 5),
                    "WS", "WS", "WB",
                    'W', bannerWool[color], 'S', "stickWood", 'B', "slabWood");
        }
        ThaumcraftApi.addArcaneCraftingRecipe("ARCANELAMP", new ItemStack(TCBlocks.ARCANE_LAMP.get()),
                new AspectList().add(Aspect.FIRE, 8).add(Aspect.AIR, 8).add(Aspect.WATER, 4).add(Aspect.ENTROPY, 4),
                " S ", "IAI", " N ",
                'A', TCBlocks.AMBER_BLOCK.get(), 'S', Blocks.DAYLIGHT_DETECTOR, 'N', TCItems.NITOR.get(),
                'I', Items.IRON_INGOT);
        ThaumcraftApi.addArcaneCraftingRecipe("LEVITATOR", new ItemStack(TCBlocks.ARCANE_LIFTER.get()),
                new AspectList().add(Aspect.AIR, 10).add(Aspect.EARTH, 5),
                "WEW", "BNB", "WAW",
                'W', TCBlocks.GREATWOOD_PLANKS.get(), 'E', TCItems.EARTH_SHARD.get(), 'A', TCItems.AIR_SHARD.get(),
                'N', TCItems.NITOR.get(), 'B', Items.IRON_INGOT);
        // The row "W W" leaves the center slot empty, so the chest is a ring of planks with a
        // trapdoor in the top middle.
        ThaumcraftApi.addArcaneCraftingRecipe("HUNGRYCHEST", new ItemStack(TCBlocks.HUNGRY_CHEST.get()),
                new AspectList().add(Aspect.AIR, 5).add(Aspect.ORDER, 3).add(Aspect.ENTROPY, 3),
                "WTW", "W W", "WWW", 'W', "plankWood", 'T', "trapdoorWood");
        ThaumcraftApi.addArcaneCraftingRecipe("ARCANEBORE", new ItemStack(TCBlocks.ARCANE_BORE_BASE.get()),
                new AspectList().add(Aspect.AIR, 10).add(Aspect.ORDER, 10),
                "WIW", "IDI", "WIW", 'W', TCBlocks.GREATWOOD_PLANKS.get(), 'I', Items.IRON_INGOT,
                'D', Blocks.DISPENSER);
        ThaumcraftApi.addArcaneCraftingRecipe("ARCANEEAR", new ItemStack(TCBlocks.ARCANE_EAR.get()),
                new AspectList().add(Aspect.AIR, 10).add(Aspect.ORDER, 10),
                "GIG", "GBG", "WRW", 'W', TCBlocks.GREATWOOD_PLANKS.get(), 'R', Items.REDSTONE,
                'I', Items.IRON_INGOT, 'G', Items.GOLD_INGOT, 'B', TCItems.ZOMBIE_BRAIN.get());
        // Only two pattern rows are given, so this is a 3x2 shape: a zombie brain on top, with
        // thaumium, planks and thaumium below it.
        ThaumcraftApi.addArcaneCraftingRecipe("WARDEDARCANA", new ItemStack(TCBlocks.ARCANE_PRESSURE_PLATE.get()),
                new AspectList().add(Aspect.WATER, 20).add(Aspect.ORDER, 10).add(Aspect.FIRE, 5).add(Aspect.EARTH, 10),
                " B ", "TDT",
                'T', TCItems.THAUMIUM_INGOT.get(), 'B', TCItems.ZOMBIE_BRAIN.get(), 'D', TCBlocks.GREATWOOD_PLANKS.get());
        ThaumcraftApi.addArcaneCraftingRecipe("FLUXSCRUB", new ItemStack(TCBlocks.FLUX_SCRUBBER.get()),
                new AspectList().add(Aspect.WATER, 16).add(Aspect.ORDER, 16).add(Aspect.AIR, 8),
                " B ", "GOG", "STS",
                'B', TCBlocks.BELLOWS.get(), 'G', Blocks.IRON_BARS, 'O', TCItems.VIS_FILTER.get(),
                'T', TCBlocks.ESSENTIA_TUBE.get(), 'S', TCBlocks.ARCANE_STONE_BRICKS.get());
    }

    /**
     * Registers crucible recipes. Each call gives a research key, an output, a catalyst (an item,
     * a block, a tag or a name string) and the aspects consumed.
     */
    private static void addCrucibleRecipes() {
        // The order of this array must match shard(): index 0 is air, through index 5 for entropy.
        // The same index picks both the catalyst shard and the aspect that is left out of the
        // cost.
        Aspect[] primals = {Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY};
        // Each primal shard becomes a balanced shard, paid for with the five other primals.
        for (int index = 0; index < primals.length; index++) {
            // A new list is built for each shard, so the costs do not pile up across passes.
            AspectList cost = new AspectList();
            for (int other = 0; other < primals.length; other++) {
                // Every primal except the shard's own costs 2. For index 0 (air), the cost is
                // fire, water, earth, order and entropy at 2 each, which makes 10 in total.
                if (other != index) {
                    cost.add(primals[other], 2);
                }
            }
            // Six recipes come out of this loop, each turning one primal shard into a balanced
            // shard under the "CRUCIBLE" key.
            ThaumcraftApi.addCrucibleRecipe("CRUCIBLE", new ItemStack(TCItems.BALANCED_SHARD.get()), shard(index), cost);
        }
        // Coal and charcoal each get their own recipe with the same output and cost, so either one
        // works as the catalyst.
        ThaumcraftApi.addCrucibleRecipe("ALUMENTUM", new ItemStack(TCItems.ALUMENTUM.get()), Items.COAL,
                new AspectList().add(Aspect.ENERGY, 3).add(Aspect.FIRE, 3).add(Aspect.ENTROPY, 3));
        ThaumcraftApi.addCrucibleRecipe("ALUMENTUM", new ItemStack(TCItems.ALUMENTUM.get()), Items.CHARCOAL,
                new AspectList().add(Aspect.ENERGY, 3).add(Aspect.FIRE, 3).add(Aspect.ENTROPY, 3));
        ThaumcraftApi.addCrucibleRecipe("NITOR", new ItemStack(TCItems.NITOR.get()), Items.GLOWSTONE_DUST,
                new AspectList().add(Aspect.ENERGY, 3).add(Aspect.FIRE, 3).add(Aspect.LIGHT, 3));
        ThaumcraftApi.addCrucibleRecipe("THAUMIUM", new ItemStack(TCItems.THAUMIUM_INGOT.get()), Items.IRON_INGOT,
                new AspectList().add(Aspect.MAGIC, 4));
        ThaumcraftApi.addCrucibleRecipe("VOIDMETAL", new ItemStack(TCItems.VOID_METAL_INGOT.get()), TCItems.VOID_SEED.get(),
                new AspectList().add(Aspect.METAL, 8));
        ThaumcraftApi.addCrucibleRecipe("VOIDMETAL", new ItemStack(TCItems.VOID_SEED.get()), Items.WHEAT_SEEDS,
                new AspectList().add(Aspect.DARKNESS, 8).add(Aspect.VOID, 8).add(Aspect.ELDRITCH, 2));
        ThaumcraftApi.addCrucibleRecipe("TALLOW", new ItemStack(TCItems.MAGIC_TALLOW.get()), Items.ROTTEN_FLESH,
                new AspectList().add(Aspect.MAGIC, 2));
        // The duplication recipes return two of the catalyst item. The aspect cost is what
        // produces the second item.
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALDUPLICATION", new ItemStack(Items.GUNPOWDER, 2), Items.GUNPOWDER,
                new AspectList().add(Aspect.FIRE, 4).add(Aspect.ENTROPY, 4));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALDUPLICATION", new ItemStack(Items.SLIME_BALL, 2), Items.SLIME_BALL,
                new AspectList().add(Aspect.WATER, 2).add(Aspect.LIFE, 2));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALDUPLICATION", new ItemStack(Items.CLAY_BALL, 2), Items.CLAY_BALL,
                new AspectList().add(Aspect.WATER, 1).add(Aspect.EARTH, 2));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALDUPLICATION", new ItemStack(Items.GLOWSTONE_DUST, 2), Items.GLOWSTONE_DUST,
                new AspectList().add(Aspect.LIGHT, 3).add(Aspect.SENSES, 1));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALDUPLICATION", new ItemStack(Items.INK_SAC, 2), Items.INK_SAC,
                new AspectList().add(Aspect.WATER, 2).add(Aspect.SENSES, 2));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALMANUFACTURE", new ItemStack(Items.COBWEB), Items.STRING,
                new AspectList().add(Aspect.TRAP, 2).add(Aspect.CLOTH, 2));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALMANUFACTURE", new ItemStack(Blocks.MOSSY_COBBLESTONE), Blocks.COBBLESTONE,
                new AspectList().add(Aspect.PLANT, 2).add(Aspect.MAGIC, 1));
        ThaumcraftApi.addCrucibleRecipe("ALCHEMICALMANUFACTURE", new ItemStack(Blocks.ICE), Blocks.SNOW_BLOCK,
                new AspectList().add(Aspect.ORDER, 1).add(Aspect.COLD, 1));
        ThaumcraftApi.addCrucibleRecipe("ENTROPICPROCESSING", new ItemStack(Blocks.CRACKED_STONE_BRICKS), Blocks.STONE_BRICKS,
                new AspectList().add(Aspect.ENTROPY, 2));
        // One bone yields four bone meal for a single entropy.
        ThaumcraftApi.addCrucibleRecipe("ENTROPICPROCESSING", new ItemStack(Items.BONE_MEAL, 4), Items.BONE,
                new AspectList().add(Aspect.ENTROPY, 1));
        // Vanilla raw iron, gold and copper are matched as items. Every ore-cluster recipe here
        // costs 1 metal and 1 order.
        ThaumcraftApi.addCrucibleRecipe("PUREIRON", new ItemStack(TCItems.NATIVE_IRON_CLUSTER.get()), Items.RAW_IRON,
                new AspectList().add(Aspect.METAL, 1).add(Aspect.ORDER, 1));
        ThaumcraftApi.addCrucibleRecipe("PUREGOLD", new ItemStack(TCItems.NATIVE_GOLD_CLUSTER.get()), Items.RAW_GOLD,
                new AspectList().add(Aspect.METAL, 1).add(Aspect.ORDER, 1));
        ThaumcraftApi.addCrucibleRecipe("PURECOPPER", new ItemStack(TCItems.NATIVE_COPPER_CLUSTER.get()), Items.RAW_COPPER,
                new AspectList().add(Aspect.METAL, 1).add(Aspect.ORDER, 1));
        // Vanilla has no raw tin, silver or lead, so these catalysts are the common tags
        // c:raw_materials/tin, /silver and /lead. The recipe is registered even if no item carries
        // the tag.
        ThaumcraftApi.addCrucibleRecipe("PURETIN", new ItemStack(TCItems.NATIVE_TIN_CLUSTER.get()),
                commonRawMaterial("tin"), new AspectList().add(Aspect.METAL, 1).add(Aspect.ORDER, 1));
        ThaumcraftApi.addCrucibleRecipe("PURESILVER", new ItemStack(TCItems.NATIVE_SILVER_CLUSTER.get()),
                commonRawMaterial("silver"), new AspectList().add(Aspect.METAL, 1).add(Aspect.ORDER, 1));
        ThaumcraftApi.addCrucibleRecipe("PURELEAD", new ItemStack(TCItems.NATIVE_LEAD_CLUSTER.get()),
                commonRawMaterial("lead"), new AspectList().add(Aspect.METAL, 1).add(Aspect.ORDER, 1));
        // Each transmutation turns one nugget into three of the same kind. Where a nugget is given
        // as a name string, matching is left to the API.
        ThaumcraftApi.addCrucibleRecipe("TRANSIRON", new ItemStack(TCItems.IRON_NUGGET.get(), 3), "nuggetIron",
                new AspectList().add(Aspect.METAL, 2));
        ThaumcraftApi.addCrucibleRecipe("TRANSGOLD", new ItemStack(Items.GOLD_NUGGET, 3), Items.GOLD_NUGGET,
                new AspectList().add(Aspect.METAL, 2).add(Aspect.GREED, 1));
        ThaumcraftApi.addCrucibleRecipe("TRANSCOPPER", new ItemStack(TCItems.COPPER_NUGGET.get(), 3), "nuggetCopper",
                new AspectList().add(Aspect.METAL, 2).add(Aspect.EXCHANGE, 1));
        ThaumcraftApi.addCrucibleRecipe("TRANSTIN", new ItemStack(TCItems.TIN_NUGGET.get(), 3), "nuggetTin",
                new AspectList().add(Aspect.METAL, 2).add(Aspect.CRYSTAL, 1));
        ThaumcraftApi.addCrucibleRecipe("TRANSSILVER", new ItemStack(TCItems.SILVER_NUGGET.get(), 3), "nuggetSilver",
                new AspectList().add(Aspect.METAL, 2).add(Aspect.GREED, 1));
        ThaumcraftApi.addCrucibleRecipe("TRANSLEAD", new ItemStack(TCItems.LEAD_NUGGET.get(), 3), "nuggetLead",
                new AspectList().add(Aspect.METAL, 2).add(Aspect.ORDER, 1));
        // A single shimmerleaf plus 56 aspects in total (16 magic, 16 plant, 16 heal and 8 taint)
        // makes an ethereal bloom.
        ThaumcraftApi.addCrucibleRecipe("ETHEREALBLOOM", new ItemStack(TCBlocks.ETHEREAL_BLOOM.get()),
                TCBlocks.SHIMMERLEAF.get(),
                new AspectList().add(Aspect.MAGIC, 16).add(Aspect.PLANT, 16).add(Aspect.HEAL, 16).add(Aspect.TAINT, 8));
        ThaumcraftApi.addCrucibleRecipe("LIQUIDDEATH", new ItemStack(TCItems.BUCKET_DEATH.get()), Items.BUCKET,
                new AspectList().add(Aspect.DEATH, 32).add(Aspect.POISON, 32).add(Aspect.ENTROPY, 32));
        ThaumcraftApi.addCrucibleRecipe("BOTTLETAINT", new ItemStack(TCItems.BOTTLED_TAINT.get()),
                TCItems.WISP_ESSENCE_TAINT.get(), new AspectList().add(Aspect.TAINT, 8).add(Aspect.MAGIC, 8));
        // Golem materials all cost the same three aspects through golemAspects. Straw, wood, clay,
        // stone and iron use 4 each (12 in total). Tallow, flesh and thaumium use 8 each (24 in
        // total).
        ThaumcraftApi.addCrucibleRecipe("GOLEMSTRAW", new ItemStack(TCItems.GOLEM_STRAW.get()), Blocks.HAY_BLOCK, golemAspects(4));
        ThaumcraftApi.addCrucibleRecipe("GOLEMWOOD", new ItemStack(TCItems.GOLEM_WOOD.get()), TCBlocks.GREATWOOD_LOG.get(), golemAspects(4));
        ThaumcraftApi.addCrucibleRecipe("GOLEMTALLOW", new ItemStack(TCItems.GOLEM_TALLOW.get()), TCBlocks.TALLOW_BLOCK.get(), golemAspects(8));
        ThaumcraftApi.addCrucibleRecipe("GOLEMCLAY", new ItemStack(TCItems.GOLEM_CLAY.get()), Blocks.BRICKS, golemAspects(4));
        ThaumcraftApi.addCrucibleRecipe("GOLEMFLESH", new ItemStack(TCItems.GOLEM_FLESH.get()), TCItems.FLESH_BLOCK.get(), golemAspects(8));
        ThaumcraftApi.addCrucibleRecipe("GOLEMSTONE", new ItemStack(TCItems.GOLEM_STONE.get()), Blocks.STONE_BRICKS, golemAspects(4));
        ThaumcraftApi.addCrucibleRecipe("GOLEMIRON", new ItemStack(TCItems.GOLEM_IRON.get()), Blocks.IRON_BLOCK, golemAspects(4));
        ThaumcraftApi.addCrucibleRecipe("GOLEMTHAUMIUM", new ItemStack(TCItems.GOLEM_THAUMIUM.get()), TCBlocks.THAUMIUM_BLOCK.get(), golemAspects(8));
        // Most golem cores are made from the blank core. The butcher core instead uses the guard
        // core as its catalyst, so a guard core must be made first.
        ThaumcraftApi.addCrucibleRecipe("COREGATHER", new ItemStack(TCItems.GOLEM_CORE_GATHER.get()), TCItems.GOLEM_CORE_BLANK.get(),
                new AspectList().add(Aspect.GREED, 5).add(Aspect.EARTH, 5));
        ThaumcraftApi.addCrucibleRecipe("COREFILL", new ItemStack(TCItems.GOLEM_CORE_FILL.get()), TCItems.GOLEM_CORE_BLANK.get(),
                new AspectList().add(Aspect.HUNGER, 5).add(Aspect.VOID, 5));
        ThaumcraftApi.addCrucibleRecipe("COREEMPTY", new ItemStack(TCItems.GOLEM_CORE_EMPTY.get()), TCItems.GOLEM_CORE_BLANK.get(),
                new AspectList().add(Aspect.GREED, 5).add(Aspect.VOID, 5));
        ThaumcraftApi.addCrucibleRecipe("COREHARVEST", new ItemStack(TCItems.GOLEM_CORE_HARVEST.get()), TCItems.GOLEM_CORE_BLANK.get(),
                new AspectList().add(Aspect.HARVEST, 5).add(Aspect.CROP, 5));
        ThaumcraftApi.addCrucibleRecipe("COREGUARD", new ItemStack(TCItems.GOLEM_CORE_GUARD.get()), TCItems.GOLEM_CORE_BLANK.get(),
                new AspectList().add(Aspect.WEAPON, 5).add(Aspect.TRAP, 5));
        ThaumcraftApi.addCrucibleRecipe("COREBUTCHER", new ItemStack(TCItems.GOLEM_CORE_BUTCHER.get()), TCItems.GOLEM_CORE_GUARD.get(),
                new AspectList().add(Aspect.FLESH, 5).add(Aspect.BEAST, 5));
        ThaumcraftApi.addCrucibleRecipe("CORELIQUID", new ItemStack(TCItems.GOLEM_CORE_LIQUID.get()), TCItems.GOLEM_CORE_BLANK.get(),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.VOID, 5));
        ThaumcraftApi.addCrucibleRecipe("BATHSALTS", new ItemStack(TCItems.BATH_SALTS.get()), TCItems.SALIS_MUNDUS.get(),
                new AspectList().add(Aspect.MIND, 6).add(Aspect.AURA, 6).add(Aspect.ORDER, 6).add(Aspect.HEAL, 6));
        ThaumcraftApi.addCrucibleRecipe("SANESOAP", new ItemStack(TCItems.SANITY_SOAP.get()), TCBlocks.TALLOW_BLOCK.get(),
                new AspectList().add(Aspect.MIND, 16).add(Aspect.ELDRITCH, 16).add(Aspect.ORDER, 16).add(Aspect.HEAL, 16));
    }

    /**
     * Builds an equal cost of man, motion and soul. For example, golemAspects(4) gives 4 of each.
     */
    private static AspectList golemAspects(int amount) {
        return new AspectList().add(Aspect.MAN, amount).add(Aspect.MOTION, amount).add(Aspect.SOUL, amount);
    }

    /**
     * Recipes for the essentia handling blocks. Several of them use blocks registered earlier in
     * this same method, such as the tube, valve, restrict block and alembic, as ingredients.
     */
    private static void addEssentiaInfrastructure() {
        ThaumcraftApi.addArcaneCraftingRecipe("DISTILESSENTIA", new ItemStack(TCBlocks.ALCHEMICAL_FURNACE.get()),
                new AspectList().add(Aspect.FIRE, 5).add(Aspect.WATER, 5),
                "SCS", "SFS", "SSS", 'C', TCBlocks.CRUCIBLE.get(), 'F', Blocks.FURNACE, 'S', TCBlocks.ARCANE_STONE.get());
        ThaumcraftApi.addArcaneCraftingRecipe("DISTILESSENTIA", new ItemStack(TCBlocks.ARCANE_ALEMBIC.get()),
                new AspectList().add(Aspect.AIR, 5).add(Aspect.WATER, 5),
                "FIG", "IBI", "I I", 'I', Items.IRON_INGOT, 'B', Items.BUCKET,
                'G', Items.GOLD_INGOT, 'F', TCItems.VIS_FILTER.get());
        ThaumcraftApi.addArcaneCraftingRecipe("THAUMATORIUM", new ItemStack(TCBlocks.MNEMONIC_MATRIX.get()),
                new AspectList().add(Aspect.FIRE, 5).add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                "IAI", "ABA", "IAI", 'B', TCItems.ZOMBIE_BRAIN.get(), 'A', TCItems.AMBER.get(), 'I', Items.IRON_INGOT);
        // shard(0) is the air shard, placed in the center between leather on the left and iron on
        // the right.
        ThaumcraftApi.addArcaneCraftingRecipe("BELLOWS", new ItemStack(TCBlocks.BELLOWS.get()),
                new AspectList().add(Aspect.AIR, 10).add(Aspect.ORDER, 5),
                "WW ", "LCI", "WW ", 'W', "plankWood", 'C', shard(0), 'I', Items.IRON_INGOT, 'L', Items.LEATHER);
        // One recipe yields eight essentia tubes.
        ThaumcraftApi.addArcaneCraftingRecipe("TUBES", new ItemStack(TCBlocks.ESSENTIA_TUBE.get(), 8),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                " Q ", "IGI", " B ", 'I', Items.IRON_INGOT, 'B', Items.GOLD_NUGGET,
                'G', Blocks.GLASS, 'Q', TCItems.QUICKSILVER_DROP.get());
        // Shapeless recipes list their ingredients with no grid. Placing a tube and a lever
        // anywhere in the grid makes a valve.
        ThaumcraftApi.addShapelessArcaneCraftingRecipe("TUBES", new ItemStack(TCBlocks.ESSENTIA_VALVE.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                TCBlocks.ESSENTIA_TUBE.get(), Blocks.LEVER);
        ThaumcraftApi.addShapelessArcaneCraftingRecipe("TUBEFILTER", new ItemStack(TCBlocks.ESSENTIA_FILTER.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 16),
                TCBlocks.ESSENTIA_TUBE.get(), TCItems.VIS_FILTER.get());
        // The plain string "stone" is the second ingredient here, and "dyeBlue" plays that role in
        // the next recipe. The API resolves both.
        ThaumcraftApi.addShapelessArcaneCraftingRecipe("TUBEFILTER", new ItemStack(TCBlocks.ESSENTIA_RESTRICT.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.EARTH, 16),
                TCBlocks.ESSENTIA_TUBE.get(), "stone");
        ThaumcraftApi.addShapelessArcaneCraftingRecipe("TUBEFILTER", new ItemStack(TCBlocks.ESSENTIA_ONEWAY.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 8).add(Aspect.ENTROPY, 8),
                TCBlocks.ESSENTIA_TUBE.get(), "dyeBlue");
        // The P slots take any item in the thaumcraft:wisp_essences tag, passed as a TagKey.
        ThaumcraftApi.addArcaneCraftingRecipe("CENTRIFUGE", new ItemStack(TCBlocks.ESSENTIA_BUFFER.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                "PVP", "T T", "PRP", 'T', TCBlocks.ESSENTIA_TUBE.get(), 'V', TCBlocks.ESSENTIA_VALVE.get(),
                'R', TCBlocks.ESSENTIA_RESTRICT.get(), 'P', thaumcraftItemTag("wisp_essences"));
        ThaumcraftApi.addArcaneCraftingRecipe("CENTRIFUGE", new ItemStack(TCBlocks.ESSENTIA_CENTRIFUGE.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5).add(Aspect.ENTROPY, 5),
                " T ", "ACP", " T ", 'T', TCBlocks.ESSENTIA_TUBE.get(), 'P', Blocks.PISTON,
                'A', TCBlocks.ARCANE_ALEMBIC.get(), 'C', TCBlocks.ALCHEMICAL_CONSTRUCT.get());
        // shard(6) falls through to the default branch, so the Q slots take balanced shards.
        ThaumcraftApi.addArcaneCraftingRecipe("ESSENTIACRYSTAL", new ItemStack(TCBlocks.ESSENTIA_CRYSTALLIZER.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.EARTH, 15).add(Aspect.ORDER, 5),
                "IDI", "QCQ", "WTW", 'T', TCBlocks.ESSENTIA_TUBE.get(), 'D', Blocks.DISPENSER,
                'Q', shard(6), 'I', "ingotIron", 'W', "plankWood", 'C', TCBlocks.ALCHEMICAL_CONSTRUCT.get());
    }

    /**
     * The basic artifacts that later recipes use as ingredients, such as the primal charm and
     * arcane stone.
     */
    private static void addCoreArtifacts() {
        // The six numbered keys map to shard(0) through shard(5). One of each primal shard sits in
        // the top and bottom rows, and a balanced shard sits in the center between two gold
        // ingots.
        ThaumcraftApi.addArcaneCraftingRecipe("BASICARTIFACE", new ItemStack(TCItems.PRIMAL_CHARM.get()), primals(25),
                "123", "ISI", "456", 'S', shard(6), 'I', Items.GOLD_INGOT,
                '1', shard(0), '2', shard(1), '3', shard(2), '4', shard(3), '5', shard(4), '6', shard(5));
        // Eight stone around one shard make nine arcane stone, costing 1 earth and 1 fire.
        ThaumcraftApi.addArcaneCraftingRecipe("ARCANESTONE", new ItemStack(TCBlocks.ARCANE_STONE.get(), 9),
                new AspectList().add(Aspect.EARTH, 1).add(Aspect.FIRE, 1), "SSS", "SCS", "SSS",
                'S', "stone", 'C', "shard");
        // Travel paving pairs the air and earth shards, while warding paving below pairs fire and
        // order. Each yields four blocks.
        ThaumcraftApi.addArcaneCraftingRecipe("PAVETRAVEL", new ItemStack(TCBlocks.PAVING_STONE_TRAVEL.get(), 4),
                new AspectList().add(Aspect.EARTH, 10).add(Aspect.AIR, 10),
                "SAS", "SBS", 'S', TCBlocks.ARCANE_STONE_BRICKS.get(),
                'A', shard(0), 'B', shard(3));
        ThaumcraftApi.addArcaneCraftingRecipe("PAVEWARD", new ItemStack(TCBlocks.PAVING_STONE_WARDING.get(), 4),
                new AspectList().add(Aspect.FIRE, 10).add(Aspect.ORDER, 10),
                "SAS", "SBS", 'S', TCBlocks.ARCANE_STONE_BRICKS.get(),
                'A', shard(1), 'B', shard(4));
        ThaumcraftApi.addShapelessArcaneCraftingRecipe("BASICARTIFACE", new ItemStack(TCItems.MIRRORED_GLASS.get()),
                new AspectList().add(Aspect.FIRE, 10).add(Aspect.EARTH, 10),
                TCItems.QUICKSILVER.get(), Items.GLASS_PANE);
    }

    /**
     * Wand caps and rods. The staff rods are built through staffRod, each from two of the matching
     * wand rods.
     */
    private static void addWandComponents() {
        // Every cap pattern uses five nuggets in a cup shape ("NNN" over "N N"). Copper, silver,
        // thaumium and void are given as nugget name strings, and gold as the vanilla item.
        ThaumcraftApi.addArcaneCraftingRecipe("CAP_gold", new ItemStack(TCItems.WAND_CAP_GOLD.get()),
                new AspectList().add(Aspect.ORDER, 3).add(Aspect.FIRE, 3).add(Aspect.AIR, 3),
                "NNN", "N N", 'N', Items.GOLD_NUGGET);
        ThaumcraftApi.addArcaneCraftingRecipe("CAP_copper", new ItemStack(TCItems.WAND_CAP_COPPER.get()),
                new AspectList().add(Aspect.ORDER, 2).add(Aspect.FIRE, 2).add(Aspect.AIR, 2),
                "NNN", "N N", 'N', "nuggetCopper");
        ThaumcraftApi.addArcaneCraftingRecipe("CAP_silver", new ItemStack(TCItems.WAND_CAP_SILVER_INERT.get()),
                new AspectList().add(Aspect.ORDER, 4).add(Aspect.FIRE, 4).add(Aspect.AIR, 4),
                "NNN", "N N", 'N', "nuggetSilver");
        ThaumcraftApi.addArcaneCraftingRecipe("CAP_thaumium", new ItemStack(TCItems.WAND_CAP_THAUMIUM_INERT.get()),
                new AspectList().add(Aspect.ORDER, 6).add(Aspect.FIRE, 6).add(Aspect.AIR, 6),
                "NNN", "N N", 'N', "nuggetThaumium");
        // The void cap costs far more than the others: 27 entropy, 27 order, 18 fire and 18 air.
        ThaumcraftApi.addArcaneCraftingRecipe("CAP_void", new ItemStack(TCItems.WAND_CAP_VOID_INERT.get()),
                new AspectList().add(Aspect.ENTROPY, 27).add(Aspect.ORDER, 27).add(Aspect.FIRE, 18).add(Aspect.AIR, 18),
                "NNN", "N N", 'N', "nuggetVoid");
        // Two greatwood logs on the diagonal of a 2x2 shape make one rod, for 3 entropy.
        ThaumcraftApi.addArcaneCraftingRecipe("ROD_greatwood", new ItemStack(TCItems.WAND_ROD_GREATWOOD.get()),
                new AspectList().add(Aspect.ENTROPY, 3), " G", "G ",
                'G', TCBlocks.GREATWOOD_LOG.get());
        // The last argument is the order cost of the staff. Greatwood costs 8, silverwood 24, and
        // the other rods 14.
        staffRod("ROD_greatwood_staff", TCItems.STAFF_ROD_GREATWOOD.get(), TCItems.WAND_ROD_GREATWOOD.get(), 8);
        staffRod("ROD_obsidian_staff", TCItems.STAFF_ROD_OBSIDIAN.get(), TCItems.WAND_ROD_OBSIDIAN.get(), 14);
        staffRod("ROD_silverwood_staff", TCItems.STAFF_ROD_SILVERWOOD.get(), TCItems.WAND_ROD_SILVERWOOD.get(), 24);
        staffRod("ROD_ice_staff", TCItems.STAFF_ROD_ICE.get(), TCItems.WAND_ROD_ICE.get(), 14);
        staffRod("ROD_quartz_staff", TCItems.STAFF_ROD_QUARTZ.get(), TCItems.WAND_ROD_QUARTZ.get(), 14);
        staffRod("ROD_reed_staff", TCItems.STAFF_ROD_REED.get(), TCItems.WAND_ROD_REED.get(), 14);
        staffRod("ROD_blaze_staff", TCItems.STAFF_ROD_BLAZE.get(), TCItems.WAND_ROD_BLAZE.get(), 14);
        staffRod("ROD_bone_staff", TCItems.STAFF_ROD_BONE.get(), TCItems.WAND_ROD_BONE.get(), 14);
    }

    /**
     * Foci and the focus pouch, followed by the six primal arrows. The arrow recipes only exist
     * for arrow items that are actually registered.
     */
    private static void addFoci() {
        // Most elemental foci share one shape: quartz on the edges, a core item in the center, and
        // a shard in the corners that matches the focus.
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSFIRE", new ItemStack(TCItems.FOCUS_FIRE.get()),
                new AspectList().add(Aspect.FIRE, 20).add(Aspect.ENTROPY, 10),
                "CQC", "Q#Q", "CQC", '#', Items.FIRE_CHARGE, 'Q', Items.QUARTZ, 'C', shard(1));
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSFROST", new ItemStack(TCItems.FOCUS_FROST.get()),
                new AspectList().add(Aspect.WATER, 10).add(Aspect.ORDER, 10).add(Aspect.ENTROPY, 10),
                "CQC", "Q#Q", "CQC", '#', Items.DIAMOND, 'Q', Items.QUARTZ, 'C', shard(2));
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSSHOCK", new ItemStack(TCItems.FOCUS_SHOCK.get()),
                new AspectList().add(Aspect.AIR, 10).add(Aspect.ORDER, 10).add(Aspect.ENTROPY, 10),
                "CQC", "Q#Q", "CQC", '#', Items.POTATO, 'Q', Items.QUARTZ, 'C', shard(0));
        // 'C' and 'E' both map to a balanced shard, so all four corners need one.
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSTRADE", new ItemStack(TCItems.FOCUS_TRADE.get()),
                new AspectList().add(Aspect.ORDER, 15).add(Aspect.ENTROPY, 15).add(Aspect.EARTH, 10),
                "CQE", "Q#Q", "CQE", '#', TCItems.QUICKSILVER.get(), 'Q', Items.QUARTZ, 'C', shard(6), 'E', shard(6));
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSEXCAVATION", new ItemStack(TCItems.FOCUS_EXCAVATION.get()),
                new AspectList().add(Aspect.EARTH, 20).add(Aspect.ENTROPY, 5).add(Aspect.ORDER, 5),
                "CQC", "Q#Q", "CQC", '#', "gemEmerald", 'Q', Items.QUARTZ, 'C', shard(3));
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSPRIMAL", new ItemStack(TCItems.FOCUS_PRIMAL.get()), primals(25),
                "CQC", "Q#Q", "CQC", '#', TCItems.PRIMAL_CHARM.get(), 'Q', Items.QUARTZ, 'C', Items.DIAMOND);
        ThaumcraftApi.addArcaneCraftingRecipe("FOCUSPOUCH", new ItemStack(TCItems.FOCUS_POUCH.get()),
                new AspectList().add(Aspect.EARTH, 10).add(Aspect.ORDER, 10).add(Aspect.ENTROPY, 10),
                "LGL", "LBL", "LLL", 'B', TCItems.BAUBLE_BELT.get(), 'L', Items.LEATHER, 'G', Items.GOLD_INGOT);
        // The arrows are looked up by id at bootstrap time, not through TCItems. A missing id
        // gives air.
        Item[] arrows = {
                registeredItem("air_arrow"), registeredItem("fire_arrow"), registeredItem("water_arrow"),
                registeredItem("earth_arrow"), registeredItem("order_arrow"), registeredItem("entropy_arrow")
        };
        // Kept parallel to arrows and to the shard() indices. Index i is both the aspect that is
        // paid and the shard in the center.
        Aspect[] costs = {Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY};
        // Arrows that are not registered resolve to air and get no recipe.
        for (int index = 0; index < arrows.length; index++) {
            // The default item registry returns air for an unknown id, so this check skips arrows
            // that are not registered.
            if (arrows[index] != Items.AIR) {
                // Eight vanilla arrows around a shard make eight primal arrows. For index 1 this
                // is fire_arrow, costing 8 fire with a fire shard.
                ThaumcraftApi.addArcaneCraftingRecipe("PRIMALARROW", new ItemStack(arrows[index], 8),
                        new AspectList().add(costs[index], 8), "AAA", "ASA", "AAA",
                        'A', Items.ARROW, 'S', shard(index));
            }
        }
    }

    /**
     * Equipment and golem parts. The bone bow is optional, in the same way as the primal arrows.
     */
    private static void addEquipmentAndGolemParts() {
        Item boneBow = registeredItem("bone_bow");
        // Registered only when the bone_bow id resolves to a real item.
        if (boneBow != Items.AIR) {
            ThaumcraftApi.addArcaneCraftingRecipe("BONEBOW", new ItemStack(boneBow),
                    new AspectList().add(Aspect.AIR, 16).add(Aspect.ENTROPY, 32),
                    "SB ", "SEB", "SB ", 'E', shard(5), 'B', Items.BONE, 'S', Items.STRING);
        }
        // Costs 1 of each of the six primals, spelled out here one by one rather than through
        // primals().
        ThaumcraftApi.addArcaneCraftingRecipe("ENCHFABRIC", new ItemStack(TCItems.ENCHANTED_FABRIC.get()),
                new AspectList().add(Aspect.AIR, 1).add(Aspect.EARTH, 1).add(Aspect.FIRE, 1).add(Aspect.WATER, 1).add(Aspect.ORDER, 1).add(Aspect.ENTROPY, 1),
                " S ", "SCS", " S ", 'S', Items.STRING, 'C', "wool");
        ThaumcraftApi.addArcaneCraftingRecipe("GOGGLES", new ItemStack(TCItems.GOGGLES_REVEALING.get()),
                new AspectList().add(Aspect.AIR, 5).add(Aspect.FIRE, 5).add(Aspect.WATER, 5).add(Aspect.EARTH, 5).add(Aspect.ENTROPY, 3).add(Aspect.ORDER, 3),
                "LGL", "L L", "TGT", 'T', TCItems.THAUMOMETER.get(), 'G', Items.GOLD_INGOT, 'L', Items.LEATHER);
        ThaumcraftApi.addArcaneCraftingRecipe("GOLEMBELL", new ItemStack(TCItems.GOLEM_BELL.get()),
                new AspectList().add(Aspect.ORDER, 5),
                " QQ", " QQ", "S  ", 'S', "stickWood", 'Q', Items.QUARTZ);
        // Each upgrade passes the shard that matches its aspect. For example, earth uses shard(3)
        // and order uses shard(4), following the index order in shard().
        golemUpgrade("UPGRADEAIR", TCItems.GOLEM_UPGRADE_AIR.get(), Aspect.AIR, shard(0));
        golemUpgrade("UPGRADEEARTH", TCItems.GOLEM_UPGRADE_EARTH.get(), Aspect.EARTH, shard(3));
        golemUpgrade("UPGRADEFIRE", TCItems.GOLEM_UPGRADE_FIRE.get(), Aspect.FIRE, shard(1));
        golemUpgrade("UPGRADEWATER", TCItems.GOLEM_UPGRADE_WATER.get(), Aspect.WATER, shard(2));
        golemUpgrade("UPGRADEORDER", TCItems.GOLEM_UPGRADE_ORDER.get(), Aspect.ORDER, shard(4));
        golemUpgrade("UPGRADEENTROPY", TCItems.GOLEM_UPGRADE_ENTROPY.get(), Aspect.ENTROPY, shard(5));
        // Filed under the "TUBES" key even though the output is the resonator item.
        ThaumcraftApi.addArcaneCraftingRecipe("TUBES", new ItemStack(TCItems.RESONATOR.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.AIR, 5),
                "I I", "INI", " S ", 'I', Items.IRON_INGOT, 'N', Items.QUARTZ, 'S', "stickWood");
    }

    /**
     * Further arcane recipes, many of which reuse earlier keys such as "WARDEDARCANA",
     * "DISTILESSENTIA" and "INFUSION". Several take blocks from earlier groups as ingredients.
     */
    private static void addMissingTc4ArcaneRecipes() {
        // Thaumium is matched by the name string "ingotThaumium" here, where the pressure plate
        // recipe uses the TCItems ingot directly.
        ThaumcraftApi.addArcaneCraftingRecipe("WARDEDARCANA", new ItemStack(TCItems.ARCANE_DOOR.get()),
                new AspectList().add(Aspect.WATER, 20).add(Aspect.ORDER, 10).add(Aspect.EARTH, 10).add(Aspect.FIRE, 5),
                "TDT", "DBD", "TDT", 'T', "ingotThaumium", 'B', TCItems.ZOMBIE_BRAIN.get(),
                'D', TCBlocks.GREATWOOD_PLANKS.get());
        ThaumcraftApi.addArcaneCraftingRecipe("WARDEDARCANA", new ItemStack(TCBlocks.WARDED_GLASS.get(), 8),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 10).add(Aspect.EARTH, 5).add(Aspect.FIRE, 5),
                "GGG", "WBW", "GGG", 'B', TCItems.ZOMBIE_BRAIN.get(), 'G', Blocks.GLASS, 'W', TCBlocks.GREATWOOD_PLANKS.get());
        ThaumcraftApi.addArcaneCraftingRecipe("WARDEDARCANA", new ItemStack(TCItems.IRON_ARCANE_KEY.get(), 2),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                "NNI", "N  ", 'I', Items.IRON_INGOT, 'N', "nuggetIron");
        ThaumcraftApi.addArcaneCraftingRecipe("WARDEDARCANA", new ItemStack(TCItems.GOLD_ARCANE_KEY.get(), 2),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                "NNI", "N  ", 'I', Items.GOLD_INGOT, 'N', Items.GOLD_NUGGET);
        ThaumcraftApi.addArcaneCraftingRecipe("NODESTABILIZER", new ItemStack(TCBlocks.NODE_STABILIZER.get()),
                new AspectList().add(Aspect.WATER, 32).add(Aspect.EARTH, 32).add(Aspect.ORDER, 32),
                " G ", "QPQ", "SNS",
                'S', TCBlocks.ARCANE_STONE_BRICKS.get(), 'G', Items.GOLD_INGOT, 'P', Blocks.PISTON,
                'Q', Blocks.QUARTZ_BLOCK, 'N', TCItems.NITOR.get());
        // Takes the node stabilizer from the previous recipe as its center ingredient.
        ThaumcraftApi.addArcaneCraftingRecipe("VISPOWER", new ItemStack(TCBlocks.NODE_TRANSDUCER.get()),
                new AspectList().add(Aspect.FIRE, 32).add(Aspect.AIR, 32).add(Aspect.ENTROPY, 32),
                "RCR", "ISI", "RAR",
                'S', TCBlocks.NODE_STABILIZER.get(), 'C', Items.COMPARATOR, 'I', Items.IRON_INGOT,
                'R', Blocks.REDSTONE_BLOCK, 'A', TCItems.NITOR.get());
        // One balanced shard, made by the crucible loop above, between four iron ingots yields two
        // vis relays.
        ThaumcraftApi.addArcaneCraftingRecipe("VISPOWER", new ItemStack(TCBlocks.VIS_RELAY.get(), 2),
                new AspectList().add(Aspect.FIRE, 8).add(Aspect.ORDER, 8),
                " I ", "ISI", " I ", 'I', Items.IRON_INGOT, 'S', TCItems.BALANCED_SHARD.get());
        ThaumcraftApi.addArcaneCraftingRecipe("VISCHARGERELAY", new ItemStack(TCBlocks.VIS_CHARGE_RELAY.get()),
                new AspectList().add(Aspect.FIRE, 16).add(Aspect.ORDER, 16).add(Aspect.AIR, 16),
                " R ", "W W", "I I",
                'I', Items.IRON_INGOT, 'R', TCBlocks.VIS_RELAY.get(), 'W', TCItems.WAND_ROD_GREATWOOD.get());
        ThaumcraftApi.addArcaneCraftingRecipe("GOLEMFETTER", new ItemStack(TCBlocks.GOLEM_FETTER.get()),
                new AspectList().add(Aspect.EARTH, 5).add(Aspect.ORDER, 5),
                "SSS", "IRI", "BBB",
                'S', TCBlocks.ARCANE_STONE.get(), 'I', Items.IRON_INGOT,
                'B', TCBlocks.ARCANE_STONE_BRICKS.get(), 'R', Blocks.REDSTONE_BLOCK);
        // "shard" is passed as a name string, so matching the four B slots is left to the API.
        ThaumcraftApi.addArcaneCraftingRecipe("INFUSION", new ItemStack(TCBlocks.INFUSION_MATRIX.get()),
                new AspectList().add(Aspect.ORDER, 40),
                "SBS", "BEB", "SBS", 'S', TCBlocks.ARCANE_STONE.get(), 'E', Items.ENDER_PEARL,
                'B', "shard");
        ThaumcraftApi.addArcaneCraftingRecipe("INFUSION", new ItemStack(TCBlocks.INFUSION_PEDESTAL.get(), 2),
                new AspectList().add(Aspect.AIR, 5),
                "SSS", " S ", "SSS", 'S', TCBlocks.ARCANE_STONE.get());
        ThaumcraftApi.addArcaneCraftingRecipe("DISTILESSENTIA", new ItemStack(TCItems.JAR_OF_ESSENTIA.get()),
                new AspectList().add(Aspect.WATER, 1),
                "GWG", "G G", "GGG", 'W', "slabWood", 'G', Blocks.GLASS_PANE);
        // Upgrades an existing essentia jar, stacked in one column between obsidian and blaze
        // powder.
        ThaumcraftApi.addArcaneCraftingRecipe("JARVOID", new ItemStack(TCItems.VOID_JAR_OF_ESSENTIA.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ENTROPY, 15),
                "O", "J", "P",
                'O', Blocks.OBSIDIAN, 'P', Items.BLAZE_POWDER, 'J', TCItems.JAR_OF_ESSENTIA.get());
        ThaumcraftApi.addArcaneCraftingRecipe("DECONSTRUCTOR", new ItemStack(TCBlocks.DECONSTRUCTION_TABLE.get()),
                new AspectList().add(Aspect.ENTROPY, 20),
                " S ", "ATP", 'T', TCBlocks.TABLE.get(), 'S', TCItems.THAUMOMETER.get(),
                'P', Items.GOLDEN_PICKAXE, 'A', Items.GOLDEN_AXE);
        // The three robe pieces are all made of enchanted fabric, which is registered in
        // addEquipmentAndGolemParts. They cost 5 air, 5 water and 3 earth respectively.
        ThaumcraftApi.addArcaneCraftingRecipe("ENCHFABRIC", new ItemStack(TCItems.THAUMATURGE_ROBE.get()),
                new AspectList().add(Aspect.AIR, 5), "I I", "III", "III",
                'I', TCItems.ENCHANTED_FABRIC.get());
        ThaumcraftApi.addArcaneCraftingRecipe("ENCHFABRIC", new ItemStack(TCItems.THAUMATURGE_LEGGINGS.get()),
                new AspectList().add(Aspect.WATER, 5), "III", "I I", "I I",
                'I', TCItems.ENCHANTED_FABRIC.get());
        ThaumcraftApi.addArcaneCraftingRecipe("ENCHFABRIC", new ItemStack(TCItems.THAUMATURGE_BOOTS.get()),
                new AspectList().add(Aspect.EARTH, 3), "I I", "I I",
                'I', TCItems.ENCHANTED_FABRIC.get());
        ThaumcraftApi.addArcaneCraftingRecipe("COREGATHER", new ItemStack(TCItems.GOLEM_CORE_BLANK.get()),
                new AspectList().add(Aspect.ORDER, 5).add(Aspect.FIRE, 5),
                " C ", "CNC", " C ", 'C', Items.BRICK, 'N', TCItems.NITOR.get());
        ThaumcraftApi.addArcaneCraftingRecipe("TINYHAT", new ItemStack(TCItems.GOLEM_DECO_TOPHAT.get()),
                new AspectList().add(Aspect.ORDER, 8).add(Aspect.FIRE, 8),
                " C ", " G ", "CCC",
                'C', Blocks.BLACK_WOOL, 'G', Items.GOLD_INGOT);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYFEZ", new ItemStack(TCItems.GOLEM_DECO_FEZ.get()),
                new AspectList().add(Aspect.WATER, 4).add(Aspect.EARTH, 4),
                "CCS", "CCS", "  S",
                'C', Blocks.RED_WOOL, 'S', Items.STRING);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYBOWTIE", new ItemStack(TCItems.GOLEM_DECO_BOWTIE.get()),
                new AspectList().add(Aspect.AIR, 4).add(Aspect.ORDER, 4),
                "CSC", "C C",
                'C', Blocks.BLACK_WOOL, 'S', Items.STRING);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYGLASSES", new ItemStack(TCItems.GOLEM_DECO_GLASSES.get()),
                new AspectList().add(Aspect.AIR, 4).add(Aspect.WATER, 4),
                "GIG",
                'G', Blocks.GLASS, 'I', Items.IRON_INGOT);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYDART", new ItemStack(TCItems.GOLEM_DECO_DART.get()),
                new AspectList().add(Aspect.AIR, 4).add(Aspect.FIRE, 4),
                "AIA", "ADA", "AIA",
                'I', Items.IRON_INGOT, 'D', Blocks.DISPENSER, 'A', Items.ARROW);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYVISOR", new ItemStack(TCItems.GOLEM_DECO_VISOR.get()),
                new AspectList().add(Aspect.EARTH, 4).add(Aspect.WATER, 4),
                "IHI",
                'I', Items.IRON_INGOT, 'H', Items.IRON_HELMET);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYARMOR", new ItemStack(TCItems.GOLEM_DECO_ARMOR.get()),
                new AspectList().add(Aspect.EARTH, 8),
                "I I", "IAI",
                'I', Items.IRON_INGOT, 'A', Items.IRON_CHESTPLATE);
        ThaumcraftApi.addArcaneCraftingRecipe("TINYHAMMER", new ItemStack(TCItems.GOLEM_DECO_MACE.get()),
                new AspectList().add(Aspect.EARTH, 4).add(Aspect.FIRE, 4),
                "III", "III", " I ",
                'I', Items.IRON_INGOT);
        // One row: silverwood planks between two gold ingots yields two vis filters.
        ThaumcraftApi.addArcaneCraftingRecipe("DISTILESSENTIA", new ItemStack(TCItems.VIS_FILTER.get(), 2),
                new AspectList().add(Aspect.ORDER, 5).add(Aspect.WATER, 5),
                "GWG", 'G', Items.GOLD_INGOT, 'W', TCBlocks.SILVERWOOD_PLANKS.get());
        ThaumcraftApi.addArcaneCraftingRecipe("DISTILESSENTIA", new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()),
                new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5),
                "VTF", "TWT", "FTV",
                'W', TCBlocks.GREATWOOD_PLANKS.get(), 'V', TCBlocks.ESSENTIA_VALVE.get(),
                'T', TCBlocks.ESSENTIA_TUBE.get(), 'F', TCItems.VIS_FILTER.get());
        // Yields four advanced constructs. The primordial pearl is passed to retainIngredient on
        // the recipe object that addArcaneCraftingRecipe returns.
        ThaumcraftApi.addArcaneCraftingRecipe("ADVALCHEMYFURNACE",
                new ItemStack(TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get(), 4),
                new AspectList().add(Aspect.WATER, 10).add(Aspect.ORDER, 30).add(Aspect.EARTH, 10),
                "VAV", "APA", "VAV",
                'A', TCBlocks.ALCHEMICAL_CONSTRUCT.get(), 'V', TCItems.VOID_METAL_INGOT.get(),
                'P', TCItems.PRIMORDIAL_PEARL.get()).retainIngredient(TCItems.PRIMORDIAL_PEARL.get());
    }

    /**
     * Lays out the staff rod diagonally: the primal charm in the top right corner and the two
     * input rods running to the bottom left. The cost is order only, at the given amount.
     */
    private static void staffRod(String research, Item output, Item inputRod, int cost) {
        ThaumcraftApi.addArcaneCraftingRecipe(research, new ItemStack(output), new AspectList().add(Aspect.ORDER, cost), "  C", " R ", "R  ",
                'C', TCItems.PRIMAL_CHARM.get(), 'R', inputRod);
    }

    /**
     * Surrounds the given shard with eight gold nuggets and charges 10 of the single aspect passed
     * in.
     */
    private static void golemUpgrade(String research, Item output, Aspect costAspect, ItemStack shard) {
        ThaumcraftApi.addArcaneCraftingRecipe(research, new ItemStack(output), new AspectList().add(costAspect, 10),
                "NNN", "NCN", "NNN", 'N', Items.GOLD_NUGGET, 'C', shard);
    }

    /**
     * Builds a cost with the same amount of each aspect returned by Aspect.primals(). For example,
     * primals(25) asks 25 of each.
     */
    private static AspectList primals(int amount) {
        AspectList aspects = new AspectList();
        for (Aspect aspect : Aspect.primals()) {
            aspects.add(aspect, amount);
        }
        return aspects;
    }

    /**
     * Indexes 0 to 5 give air, fire, water, earth, order and entropy shards. Any other value,
     * including the 6 used by callers, gives a balanced shard. A new stack is returned on each
     * call.
     */
    private static ItemStack shard(int index) {
        return switch (index) {
            case 0 -> new ItemStack(TCItems.AIR_SHARD.get());
            case 1 -> new ItemStack(TCItems.FIRE_SHARD.get());
            case 2 -> new ItemStack(TCItems.WATER_SHARD.get());
            case 3 -> new ItemStack(TCItems.EARTH_SHARD.get());
            case 4 -> new ItemStack(TCItems.ORDER_SHARD.get());
            case 5 -> new ItemStack(TCItems.ENTROPY_SHARD.get());
            default -> new ItemStack(TCItems.BALANCED_SHARD.get());
        };
    }

    /**
     * Looks the id up under the "thaumcraft" namespace. Callers treat an air result as "not
     * registered".
     */
    private static Item registeredItem(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", path));
    }

    /**
     * Builds the common tag key "c:raw_materials/<metal>". It only names the tag, so a missing or
     * empty tag causes no error here.
     */
    private static TagKey<Item> commonRawMaterial(String metal) {
        return TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("c", "raw_materials/" + metal));
    }

    /**
     * Builds a tag key in the "thaumcraft" namespace, such as thaumcraft:wisp_essences.
     */
    private static TagKey<Item> thaumcraftItemTag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("thaumcraft", path));
    }
}
