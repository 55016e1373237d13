/*
 * Registers one research category and everything in it with the Thaumcraft API, once per run.
 * bootstrap builds each entry through research, which only constructs the ResearchItem, and passes
 * it to entry together with the recipe objects returned by arcane, crucible, infusion or morph.
 * Java evaluates those arguments first, so each recipe is already added to ThaumcraftApi before
 * entry builds one page per recipe and registers the research. Entries made from Botania materials
 * are added only when that mod is loaded, enchantment entries go through enchantment, and the warp
 * amounts are attached by key at the very end. The one shared state is the initialized flag, read
 * and set only inside the synchronized bootstrap.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.common.registry.TCItems;

/**
 * The FORBIDDEN chapter: its research, the recipes each entry teaches (arcane, crucible, infusion
 * and infusion enchantment) and the warp they carry. Runs after the dark aspects and wand parts.
 */
public final class FMResearchRecipes {
    /**
     * Key of the research category. registerCategory in bootstrap uses it, and research and
     * enchantment stamp it on every ResearchItem built here, so every entry follows this one
     * value.
     */
    public static final String CATEGORY = "FORBIDDEN";

    /** Warp given for learning these entries (the same amounts the respawn migration grants retroactively). */
    private static final Map<String, Integer> RESEARCH_WARP = Map.of(
            "SKULLAXE", 1, "MORPHTOOLS", 4, "WRATH", 3, "VOIDTOUCHED", 3, "TAINTTREE", 1,
            "ROD_tainted", 2, "ROD_blood", 2, "ROD_witchwood", 2, "ROD_livingwood", 2);

    /**
     * Set on the first bootstrap call and only touched under the class lock that the synchronized
     * bootstrap holds, so two concurrent callers cannot both register.
     */
    private static boolean initialized;

    /**
     * The class holds only static members and is never instantiated.
     */
    private FMResearchRecipes() {
    }

    /**
     * Repeat calls return at once. The flag is set before any registration, so a call that throws
     * partway leaves it set, and a later call does not retry.
     */
    public static synchronized void bootstrap() {
        if (initialized) return;
        initialized = true;
        // The category goes in first, before any entry names it. texture maps "forbidden" to
        // forbiddenmagic:textures/misc/forbidden.png, and "runecircle" the same way.
        ResearchCategories.registerCategory(CATEGORY, texture("forbidden"), texture("runecircle"));

        // Lore and materials
        entry(research("SCHOOLS", aspects(Aspect.MIND, 3, Aspect.MAGIC, 3), 0, 0, 1, FMItems.DIVINE_ORB)
                .setRound().setAutoUnlock());
        // After the tag list, research takes column, row, complexity and icon, then the parent
        // keys. This entry sits at column 2, row 0, with complexity 1, and hangs off SCHOOLS.
        entry(research("NETHERSHARDS", aspects(FMDarkAspects.NETHER, 3, Aspect.CRYSTAL, 3), 2, 0, 1,
                FMItems.WRATH_SHARD, "SCHOOLS"));
        entry(research("HELLFIRE", aspects(Aspect.FIRE, 3, FMDarkAspects.NETHER, 4, Aspect.TRAVEL, 2), 4, 0, 1,
                Items.BLAZE_POWDER, "NETHERSHARDS"));
        // The crucible result is a stack of three emerald nuggets, while the catalyst is a single
        // emerald nugget, so the same item both goes in and comes out.
        entry(research("TRANSEMERALD", aspects(FMDarkAspects.ENVY, 3, Aspect.GREED, 3, Aspect.EXCHANGE, 2), 2, 2, 2,
                FMItems.EMERALD_NUGGET, "NETHERSHARDS", "TRANSIRON"),
                crucible("TRANSEMERALD", new ItemStack(FMItems.EMERALD_NUGGET.get(), 3), FMItems.EMERALD_NUGGET.get(),
                        aspects(Aspect.CRYSTAL, 2, Aspect.GREED, 2)));
        // Negative columns place entries to the left of SCHOOLS in the grid. The recipe turns a
        // rose bush catalyst into the umbral rose for Darkness 4 and Life 2.
        entry(research("BLACKFLOWER", aspects(Aspect.PLANT, 3, Aspect.DARKNESS, 3, Aspect.SENSES, 2), -2, 0, 1,
                FMItems.UMBRAL_ROSE, "SCHOOLS"),
                crucible("BLACKFLOWER", new ItemStack(FMItems.UMBRAL_ROSE.get()), Items.ROSE_BUSH,
                        aspects(Aspect.DARKNESS, 4, Aspect.LIFE, 2)));
        // Research tags and recipe cost are separate AspectLists. The crucible asks for Life,
        // Magic and Gluttony at 8 each, while the entry's own tags are 3 each.
        entry(research("ARCANECAKE", aspects(Aspect.HUNGER, 3, Aspect.MAGIC, 3, FMDarkAspects.GLUTTONY, 3), -2, 2, 1,
                FMItems.ARCANE_CAKE, "SCHOOLS"),
                crucible("ARCANECAKE", new ItemStack(FMItems.ARCANE_CAKE.get()), Items.CAKE,
                        aspects(Aspect.LIFE, 8, Aspect.MAGIC, 8, FMDarkAspects.GLUTTONY, 8)));

        // Scribing tools
        entry(research("CRYSTALWELL", aspects(Aspect.MIND, 3, Aspect.CRYSTAL, 2, Aspect.MAGIC, 1), 0, -2, 1,
                FMItems.CRYSTAL_SCRIBING_TOOLS, "SCHOOLS", "RESEARCH"),
                arcane("CRYSTALWELL", new ItemStack(FMItems.CRYSTAL_SCRIBING_TOOLS.get()),
                        aspects(Aspect.ORDER, 10, Aspect.WATER, 10),
                        " C ", "CSC", " C ", 'C', TCItems.BALANCED_SHARD.get(), 'S', TCItems.SCRIBING_TOOLS.get()));
        // infusion takes the result, instability 2 and the cost, then the central item (here the
        // crystal scribing tools), followed by the six primal shards as surrounding components.
        entry(research("PRIMEWELL", aspects(Aspect.MIND, 6, Aspect.MAGIC, 4, Aspect.AURA, 3), 0, -4, 2,
                FMItems.PRIMAL_SCRIBING_TOOLS, "CRYSTALWELL"),
                infusion("PRIMEWELL", FMItems.PRIMAL_SCRIBING_TOOLS.get(), 2, aspects(Aspect.MIND, 16, Aspect.MAGIC, 8),
                        FMItems.CRYSTAL_SCRIBING_TOOLS.get(), TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(),
                        TCItems.WATER_SHARD.get(), TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(),
                        TCItems.ENTROPY_SHARD.get()));

        // Utility items
        entry(research("RIDINGCROP", aspects(Aspect.BEAST, 3, Aspect.TREE, 2, FMDarkAspects.LUST, 2), -4, 2, 1,
                FMItems.RIDING_CROP, "SCHOOLS"),
                arcane("RIDINGCROP", new ItemStack(FMItems.RIDING_CROP.get()), aspects(Aspect.AIR, 5, Aspect.ORDER, 5),
                        "  L", " S ", "S  ", 'L', Items.LEATHER, 'S', Items.STICK));
        // The pride shard is listed twice. infusion turns each listed item into its own one-item
        // stack, so a duplicate means two separate components.
        entry(research("SUBCOLLAR", aspects(Aspect.MIND, 4, FMDarkAspects.PRIDE, 4, Aspect.TRAP, 3), -4, 4, 2,
                FMItems.SUBJUGATION_COLLAR, "RIDINGCROP"),
                infusion("SUBCOLLAR", FMItems.SUBJUGATION_COLLAR.get(), 3,
                        aspects(Aspect.MIND, 16, FMDarkAspects.PRIDE, 16, Aspect.TRAP, 8), Items.LEAD,
                        FMItems.PRIDE_SHARD.get(), Items.GOLD_INGOT, FMItems.PRIDE_SHARD.get(), Items.LEATHER));
        // The first item after the cost, the bauble ring, is the central one; the four after it
        // are components, in the order given.
        entry(research("RINGFOOD", aspects(FMDarkAspects.GLUTTONY, 4, Aspect.HUNGER, 4, Aspect.LIFE, 2), -2, 4, 2,
                FMItems.RING_NUTRITION, "ARCANECAKE"),
                infusion("RINGFOOD", FMItems.RING_NUTRITION.get(), 3,
                        aspects(FMDarkAspects.GLUTTONY, 16, Aspect.HUNGER, 16, Aspect.LIFE, 8), TCItems.BAUBLE_RING.get(),
                        FMItems.GLUTTONY_SHARD.get(), Items.GOLDEN_CARROT, FMItems.GLUTTONY_SHARD.get(), Items.BREAD));
        // The research tags run onto a second line and hold four aspects, with Sloth at 6. The
        // recipe cost is a separate list of three.
        entry(research("FOCUSBLINK", aspects(Aspect.TRAVEL, 3, Aspect.ENTROPY, 3, FMDarkAspects.NETHER, 3,
                        FMDarkAspects.SLOTH, 6), 6, 0, 2, FMItems.BLINK_FOCUS, "HELLFIRE", "FOCUSPORTABLEHOLE"),
                infusion("FOCUSBLINK", FMItems.BLINK_FOCUS.get(), 3,
                        aspects(Aspect.TRAVEL, 24, FMDarkAspects.SLOTH, 16, Aspect.ENTROPY, 8),
                        TCItems.FOCUS_PORTABLEHOLE.get(), Items.ENDER_PEARL, FMItems.SLOTH_SHARD.get(),
                        Items.ENDER_PEARL, FMItems.SLOTH_SHARD.get()));

        // Weapons and tools
        entry(research("SKULLAXE", aspects(Aspect.WEAPON, 4, Aspect.DEATH, 4, FMDarkAspects.WRATH, 3), 4, 2, 2,
                FMItems.SKULL_AXE, "NETHERSHARDS"),
                infusion("SKULLAXE", FMItems.SKULL_AXE.get(), 4, aspects(Aspect.WEAPON, 16, Aspect.DEATH, 16),
                        Items.IRON_AXE, FMItems.WRATH_SHARD.get(), Items.WITHER_SKELETON_SKULL, FMItems.WRATH_SHARD.get(),
                        Items.BONE),
                infusion("SKULLAXE", FMItems.DRAGONSLAYER.get(), 6, aspects(Aspect.WEAPON, 32, FMDarkAspects.PRIDE, 16),
                        Items.DIAMOND_SWORD, FMItems.PRIDE_SHARD.get(), Items.DRAGON_BREATH, FMItems.PRIDE_SHARD.get(),
                        Items.OBSIDIAN));
        // Two infusion recipes under one key give this entry three pages: its text page, then the
        // diabolist fork, then the blood rapier, in argument order.
        entry(research("FORK", aspects(Aspect.WEAPON, 3, Aspect.SOUL, 4, FMDarkAspects.NETHER, 3), 6, 2, 2,
                FMItems.DIABOLIST_FORK, "SKULLAXE"),
                infusion("FORK", FMItems.DIABOLIST_FORK.get(), 4, aspects(Aspect.SOUL, 16, Aspect.WEAPON, 8),
                        TCItems.THAUMIUM_SWORD.get(), FMItems.WRATH_SHARD.get(), Items.BLAZE_ROD, FMItems.WRATH_SHARD.get(),
                        Items.QUARTZ),
                infusion("FORK", FMItems.BLOOD_RAPIER.get(), 4, aspects(Aspect.LIFE, 16, Aspect.WEAPON, 8),
                        TCItems.THAUMIUM_SWORD.get(), Items.REDSTONE, FMItems.GLUTTONY_SHARD.get(), Items.REDSTONE));
        // The crucible makes the empty mob crystal that the infusion below takes as a component,
        // and entry keeps that order in the pages.
        entry(research("WRATHCAGE", aspects(Aspect.BEAST, 6, FMDarkAspects.WRATH, 6, Aspect.TRAP, 4), 8, 2, 3,
                FMItems.WRATH_CAGE, "FORK"),
                crucible("WRATHCAGE", new ItemStack(FMItems.EMPTY_MOB_CRYSTAL.get()), Items.DIAMOND,
                        aspects(Aspect.SOUL, 8, Aspect.BEAST, 8, Aspect.TRAP, 4)),
                infusion("WRATHCAGE", FMItems.WRATH_CAGE.get(), 6,
                        aspects(FMDarkAspects.WRATH, 32, Aspect.BEAST, 16, Aspect.TRAP, 16), Items.IRON_BARS,
                        FMItems.WRATH_SHARD.get(), TCItems.ESSENTIA_TUBE.get(), FMItems.EMPTY_MOB_CRYSTAL.get(),
                        TCItems.ESSENTIA_TUBE.get(), FMItems.WRATH_SHARD.get()));
        // Four morph calls each register one infusion under MORPHTOOLS, so the entry shows a text
        // page followed by the sword, pickaxe, shovel and axe recipes. RESEARCH_WARP gives this
        // key 4 warp.
        entry(research("MORPHTOOLS", aspects(Aspect.TOOL, 6, Aspect.EXCHANGE, 6, FMDarkAspects.ENVY, 3), 8, 4, 3,
                FMItems.MORPH_PICKAXE, "SKULLAXE", "ELEMENTALPICK"),
                morph(FMItems.MORPH_SWORD.get(), TCItems.ELEMENTAL_SWORD.get()),
                morph(FMItems.MORPH_PICKAXE.get(), TCItems.ELEMENTAL_PICKAXE.get()),
                morph(FMItems.MORPH_SHOVEL.get(), TCItems.ELEMENTAL_SHOVEL.get()),
                morph(FMItems.MORPH_AXE.get(), TCItems.ELEMENTAL_AXE.get()));

        // Taint
        entry(research("TAINTSHOVEL", aspects(Aspect.TAINT, 4, Aspect.TOOL, 3, Aspect.HEAL, 3), -6, 4, 2,
                FMItems.TAINTED_SHOVEL, "TAINTSTONE", "ELEMENTALSHOVEL"),
                infusion("TAINTSHOVEL", FMItems.TAINTED_SHOVEL.get(), 4, aspects(Aspect.TAINT, 16, Aspect.HEAL, 16),
                        TCItems.ELEMENTAL_SHOVEL.get(), FMItems.TAINT_SHARD.get(), TCItems.SALIS_MUNDUS.get(),
                        FMItems.TAINT_SHARD.get()));
        // Parent TAINTSHOVEL chains this entry under the shovel, two rows further down in the same
        // column, -6.
        entry(research("TAINTPICK", aspects(Aspect.TAINT, 4, Aspect.TOOL, 3, Aspect.MINE, 3), -6, 6, 2,
                FMItems.TAINTED_PICKAXE, "TAINTSHOVEL"),
                infusion("TAINTPICK", FMItems.TAINTED_PICKAXE.get(), 4, aspects(Aspect.TAINT, 16, Aspect.MINE, 16),
                        TCItems.THAUMIUM_PICKAXE.get(), FMItems.TAINT_SHARD.get(), TCItems.TAINTED_GOO.get(),
                        FMItems.TAINT_SHARD.get()));
        // Two crucible recipes share the key: an oak sapling becomes the tainted sapling and
        // charcoal becomes tainted coal, each with its own aspect cost.
        entry(research("TAINTTREE", aspects(Aspect.TAINT, 4, Aspect.TREE, 4, Aspect.PLANT, 2), -6, 0, 2,
                FMItems.TAINTED_SAPLING, "SCHOOLS"),
                crucible("TAINTTREE", new ItemStack(FMItems.TAINTED_SAPLING.get()), Items.OAK_SAPLING,
                        aspects(Aspect.TAINT, 8, Aspect.PLANT, 4)),
                crucible("TAINTTREE", new ItemStack(FMItems.TAINTED_COAL.get()), Items.CHARCOAL,
                        aspects(Aspect.TAINT, 2, Aspect.FIRE, 2)));
        // Tainted stone comes from the crucible. The arcane 2 by 2 shape then turns four tainted
        // stone blocks into four bricks for Order 2.
        entry(research("TAINTSTONE", aspects(Aspect.TAINT, 3, Aspect.EARTH, 3), -6, 2, 1,
                FMItems.TAINTED_STONE, "TAINTTREE"),
                crucible("TAINTSTONE", new ItemStack(FMItems.TAINTED_STONE.get()), Items.STONE,
                        aspects(Aspect.TAINT, 2, Aspect.EARTH, 2)),
                arcane("TAINTSTONE", new ItemStack(FMItems.TAINTED_STONE_BRICKS.get(), 4), aspects(Aspect.ORDER, 2),
                        "SS", "SS", 'S', FMItems.TAINTED_STONE.get()));

        // Wand rods and caps
        entry(research("ROD_tainted", aspects(Aspect.TAINT, 6, Aspect.TOOL, 3, Aspect.MAGIC, 3), -8, 2, 2,
                FMItems.TAINTED_WAND_ROD, "TAINTTREE", "ROD_silverwood"),
                infusion("ROD_tainted", FMItems.TAINTED_WAND_ROD.get(), 5, aspects(Aspect.TAINT, 24, Aspect.MAGIC, 16),
                        FMItems.TAINTED_LOG.get(), FMItems.TAINT_SHARD.get(), TCItems.TAINTED_GOO.get(),
                        FMItems.TAINT_SHARD.get()));
        // The infernal rod needs both HELLFIRE and ROD_blaze as parents. Its infusion centres on a
        // blaze rod, with two wrath shards and magma cream around it.
        entry(research("ROD_infernal", aspects(FMDarkAspects.NETHER, 6, Aspect.FIRE, 4, Aspect.TOOL, 3), 6, -2, 2,
                FMItems.INFERNAL_WAND_ROD, "HELLFIRE", "ROD_blaze"),
                infusion("ROD_infernal", FMItems.INFERNAL_WAND_ROD.get(), 5,
                        aspects(FMDarkAspects.NETHER, 24, Aspect.FIRE, 16), Items.BLAZE_ROD, FMItems.WRATH_SHARD.get(),
                        Items.MAGMA_CREAM, FMItems.WRATH_SHARD.get()));
        // setHidden is chained on the ResearchItem before entry registers it. The arcane shape
        // puts pride shards in the two corners of one diagonal, with the greatwood rod between
        // them.
        entry(research("ROD_profane", aspects(Aspect.DEATH, 4, FMDarkAspects.PRIDE, 4, Aspect.TOOL, 3), 4, -4, 2,
                FMItems.PROFANE_WAND_ROD, "HELLFIRE").setHidden(),
                arcane("ROD_profane", new ItemStack(FMItems.PROFANE_WAND_ROD.get()),
                        aspects(Aspect.ENTROPY, 40, Aspect.FIRE, 20),
                        "  P", " R ", "P  ", 'P', FMItems.PRIDE_SHARD.get(), 'R', TCItems.WAND_ROD_GREATWOOD.get()));
        // This entry teaches two recipes of different kinds, an infusion and an arcane one, and
        // entry picks each page type by the recipe's runtime type. The arcane shape is one column
        // of two rows: redstone above the crystal scribing tools.
        entry(research("ROD_blood", aspects(Aspect.LIFE, 6, Aspect.TOOL, 3, Aspect.MAGIC, 3), 2, -6, 2,
                FMItems.BLOOD_WAND_ROD, "ROD_greatwood"),
                infusion("ROD_blood", FMItems.BLOOD_WAND_ROD.get(), 5, aspects(Aspect.LIFE, 24, Aspect.MAGIC, 16),
                        TCItems.WAND_ROD_GREATWOOD.get(), Items.REDSTONE_BLOCK, FMItems.GLUTTONY_SHARD.get(),
                        Items.REDSTONE_BLOCK),
                arcane("ROD_blood", new ItemStack(FMItems.BLOOD_SCRIBING_TOOLS.get()), aspects(Aspect.WATER, 10),
                        "R", "S", 'R', Items.REDSTONE, 'S', FMItems.CRYSTAL_SCRIBING_TOOLS.get()));
        // Staff rods share one pattern here: a primal charm in the top right corner and two wand
        // rods of the same wood down the diagonal below it. Each staff is parented on its wand rod
        // and on ROD_greatwood_staff.
        entry(research("ROD_blood_staff", aspects(Aspect.LIFE, 8, Aspect.TOOL, 4, Aspect.MAGIC, 4), 2, -8, 3,
                FMItems.BLOOD_STAFF_ROD, "ROD_blood", "ROD_greatwood_staff"),
                arcane("ROD_blood_staff", new ItemStack(FMItems.BLOOD_STAFF_ROD.get()),
                        aspects(Aspect.ENTROPY, 50, Aspect.WATER, 50),
                        "  C", " R ", "R  ", 'C', TCItems.PRIMAL_CHARM.get(), 'R', FMItems.BLOOD_WAND_ROD.get()));
        entry(research("ROD_witchwood", aspects(Aspect.TREE, 6, Aspect.MAGIC, 4, Aspect.TOOL, 3), 0, -6, 2,
                FMItems.WITCHWOOD_WAND_ROD, "ROD_greatwood"),
                infusion("ROD_witchwood", FMItems.WITCHWOOD_WAND_ROD.get(), 5, aspects(Aspect.TREE, 24, Aspect.MAGIC, 16),
                        TCItems.WAND_ROD_GREATWOOD.get(), Items.GLOWSTONE_DUST, TCItems.SHIMMERLEAF.get(),
                        Items.GLOWSTONE_DUST));
        // The same staff shape as the blood staff, made from two witchwood rods and costing
        // Entropy 50 and Earth 50.
        entry(research("ROD_witchwood_staff", aspects(Aspect.TREE, 8, Aspect.MAGIC, 4, Aspect.TOOL, 4), 0, -8, 3,
                FMItems.WITCHWOOD_STAFF_ROD, "ROD_witchwood", "ROD_greatwood_staff"),
                arcane("ROD_witchwood_staff", new ItemStack(FMItems.WITCHWOOD_STAFF_ROD.get()),
                        aspects(Aspect.ENTROPY, 50, Aspect.EARTH, 50),
                        "  C", " R ", "R  ", 'C', TCItems.PRIMAL_CHARM.get(), 'R', FMItems.WITCHWOOD_WAND_ROD.get()));
        // The shape "NNN", "NQN" takes five gold nuggets around one quicksilver. Both caps in this
        // group hang off CAP_gold.
        entry(research("CAP_alchemical", aspects(Aspect.WATER, 4, Aspect.METAL, 3, Aspect.TOOL, 2), -2, -6, 2,
                FMItems.ALCHEMICAL_WAND_CAP, "CAP_gold"),
                arcane("CAP_alchemical", new ItemStack(FMItems.ALCHEMICAL_WAND_CAP.get()),
                        aspects(Aspect.WATER, 20, Aspect.ORDER, 10),
                        "NNN", "NQN", 'N', Items.GOLD_NUGGET, 'Q', TCItems.QUICKSILVER.get()));
        // The same five-nugget frame as the alchemical cap, with lapis in the middle and Air
        // instead of Water in the cost.
        entry(research("CAP_vinteum", aspects(Aspect.MAGIC, 4, Aspect.METAL, 3, Aspect.TOOL, 2), -4, -6, 2,
                FMItems.VINTEUM_WAND_CAP, "CAP_gold"),
                arcane("CAP_vinteum", new ItemStack(FMItems.VINTEUM_WAND_CAP.get()),
                        aspects(Aspect.AIR, 20, Aspect.ORDER, 10),
                        "NNN", "NDN", 'N', Items.GOLD_NUGGET, 'D', Items.LAPIS_LAZULI));
        // The Botania entries are registered only when that mod is loaded. RESEARCH_WARP still
        // names ROD_livingwood, so its warp is attached by key at the end either way.
        if (ModList.get().isLoaded("botania")) {
            botaniaWandParts();
        }

        // Infusion enchantments
        enchantment("CONSUMING", "consuming", FMEnchantments.CONSUMING, 10, -2,
                aspects(Aspect.ENTROPY, 4, Aspect.VOID, 4, Aspect.TOOL, 2), 2, aspects(Aspect.VOID, 16, Aspect.ENTROPY, 8),
                Items.LAVA_BUCKET, TCItems.ENTROPY_SHARD.get(), Items.LAVA_BUCKET, TCItems.ENTROPY_SHARD.get());
        // The second string is the icon name passed to texture, so this entry shows
        // forbiddenmagic:textures/misc/educational.png rather than an item.
        enchantment("EDUCATIONAL", "educational", FMEnchantments.EDUCATIONAL, 10, 0,
                aspects(Aspect.MIND, 4, Aspect.WEAPON, 3), 2, aspects(Aspect.MIND, 16, Aspect.WEAPON, 8),
                Items.BOOK, TCItems.KNOWLEDGE_FRAGMENT.get(), Items.BOOK, TCItems.KNOWLEDGE_FRAGMENT.get());
        // WRATH is both this entry's key and a RESEARCH_WARP key, so learning the enchantment
        // carries 3 warp. Five items are passed, three of them wrath shards.
        enchantment("WRATH", "wrath", FMEnchantments.WRATH, 12, 0,
                aspects(FMDarkAspects.WRATH, 6, Aspect.WEAPON, 4), 3, aspects(FMDarkAspects.WRATH, 16, Aspect.WEAPON, 16),
                FMItems.WRATH_SHARD.get(), FMItems.WRATH_SHARD.get(), Items.BLAZE_POWDER, FMItems.WRATH_SHARD.get(),
                Items.BLAZE_POWDER);
        // Column 12, row 2 puts GREEDY just below WRATH at column 12, row 0. Its instability is 3.
        enchantment("GREEDY", "greedy", FMEnchantments.GREEDY, 12, 2,
                aspects(Aspect.GREED, 6, FMDarkAspects.ENVY, 3), 3, aspects(Aspect.GREED, 24, FMDarkAspects.ENVY, 8),
                FMItems.GREED_SHARD.get(), Items.EMERALD, FMItems.GREED_SHARD.get(), Items.GOLD_INGOT,
                FMItems.EMERALD_NUGGET.get());
        // The second AspectList, Taint and Crystal at 16 each, is the infusion cost, separate from
        // the research tags passed before the instability.
        enchantment("CORRUPTING", "corrupting", FMEnchantments.CORRUPTING, 10, 2,
                aspects(Aspect.TAINT, 4, Aspect.CRYSTAL, 4, Aspect.EXCHANGE, 2), 3,
                aspects(Aspect.TAINT, 16, Aspect.CRYSTAL, 16), FMItems.TAINT_SHARD.get(), TCItems.BALANCED_SHARD.get(),
                FMItems.TAINT_SHARD.get(), TCItems.BALANCED_SHARD.get());
        // Key and icon differ here: the research and the recipe are keyed CLUSTER, while the icon
        // name "lucrative" gives forbiddenmagic:textures/misc/lucrative.png.
        enchantment("CLUSTER", "lucrative", FMEnchantments.CLUSTER, 10, 4,
                aspects(Aspect.GREED, 4, Aspect.METAL, 4, Aspect.FIRE, 3), 3, aspects(Aspect.METAL, 16, Aspect.FIRE, 16),
                TCItems.NATIVE_IRON_CLUSTER.get(), TCItems.FIRE_SHARD.get(), TCItems.NATIVE_GOLD_CLUSTER.get(),
                TCItems.FIRE_SHARD.get());
        // The enchantment entries use only columns 10 and 12, and no two share a cell. Column 10
        // holds rows -2, 0, 2 and 4; column 12 holds -6, -4, 0 and 2.
        enchantment("IMPACT", "impact", FMEnchantments.IMPACT, 12, -4,
                aspects(Aspect.MINE, 6, Aspect.ENERGY, 4), 3, aspects(Aspect.MINE, 24, Aspect.ENERGY, 8),
                Items.TNT, TCItems.EARTH_SHARD.get(), Items.TNT, TCItems.EARTH_SHARD.get());
        // The costliest enchantment entry: instability 5, Envy 32 among its research tags, and
        // seven items (three void metal ingots and three envy shards, ending in a void seed).
        // RESEARCH_WARP gives it 3 warp.
        enchantment("VOIDTOUCHED", "voidtouched", FMEnchantments.VOIDTOUCHED, 12, -6,
                aspects(Aspect.ELDRITCH, 16, Aspect.TOOL, 10, Aspect.CRAFT, 8, FMDarkAspects.ENVY, 32), 5,
                aspects(Aspect.ELDRITCH, 32, Aspect.CRAFT, 16, FMDarkAspects.ENVY, 16),
                TCItems.VOID_METAL_INGOT.get(), FMItems.ENVY_SHARD.get(), TCItems.VOID_METAL_INGOT.get(),
                FMItems.ENVY_SHARD.get(), TCItems.VOID_METAL_INGOT.get(), FMItems.ENVY_SHARD.get(),
                TCItems.VOID_SEED.get());

        // Warp is attached after every entry exists. Map.of has no fixed iteration order, so these
        // calls run in no set sequence, and each key gets the amount listed, such as 4 for
        // MORPHTOOLS.
        RESEARCH_WARP.forEach(ThaumcraftApi::addWarpToResearch);
    }

    /** Rods and caps made from Botania's materials, registered only with Botania present. */
    private static void botaniaWandParts() {
        // The livingwood rod is a greatwood rod between two earth shards on the diagonal, costing
        // Earth 20 and Order 20. The dreamwood rod below uses it as its central item.
        entry(research("ROD_livingwood", aspects(Aspect.TREE, 6, Aspect.LIFE, 4, Aspect.TOOL, 3), 4, -6, 2,
                FMItems.LIVINGWOOD_WAND_ROD, "ROD_greatwood"),
                arcane("ROD_livingwood", new ItemStack(FMItems.LIVINGWOOD_WAND_ROD.get()),
                        aspects(Aspect.EARTH, 20, Aspect.ORDER, 20),
                        "  E", " R ", "E  ", 'E', TCItems.EARTH_SHARD.get(), 'R', TCItems.WAND_ROD_GREATWOOD.get()));
        // Its parent, ROD_livingwood, is registered just above in the same method, so whenever one
        // of the two exists, so does the other.
        entry(research("ROD_dreamwood", aspects(Aspect.TREE, 6, Aspect.MAGIC, 4, Aspect.TOOL, 3), 6, -6, 2,
                FMItems.DREAMWOOD_WAND_ROD, "ROD_livingwood"),
                infusion("ROD_dreamwood", FMItems.DREAMWOOD_WAND_ROD.get(), 5, aspects(Aspect.MAGIC, 24, Aspect.TREE, 16),
                        FMItems.LIVINGWOOD_WAND_ROD.get(), Items.GLOWSTONE_DUST, TCItems.SALIS_MUNDUS.get(),
                        Items.GLOWSTONE_DUST));
        // The same staff shape as the other staffs, made from two dreamwood rods and costing
        // Entropy 50 and Air 50.
        entry(research("ROD_dreamwood_staff", aspects(Aspect.TREE, 8, Aspect.MAGIC, 6, Aspect.TOOL, 4), 6, -8, 3,
                FMItems.DREAMWOOD_STAFF_ROD, "ROD_dreamwood", "ROD_greatwood_staff"),
                arcane("ROD_dreamwood_staff", new ItemStack(FMItems.DREAMWOOD_STAFF_ROD.get()),
                        aspects(Aspect.ENTROPY, 50, Aspect.AIR, 50),
                        "  C", " R ", "R  ", 'C', TCItems.PRIMAL_CHARM.get(), 'R', FMItems.DREAMWOOD_WAND_ROD.get()));
        // "NNN", "N N" is a ring of five iron nuggets with the middle of the lower row left empty.
        entry(research("CAP_manasteel", aspects(Aspect.MAGIC, 4, Aspect.METAL, 3, Aspect.TOOL, 2), 8, -6, 2,
                FMItems.MANASTEEL_WAND_CAP, "CAP_iron"),
                arcane("CAP_manasteel", new ItemStack(FMItems.MANASTEEL_WAND_CAP.get()),
                        aspects(Aspect.ORDER, 20, Aspect.WATER, 10), "NNN", "N N", 'N', Items.IRON_NUGGET));
        // A single-row shape (manasteel cap, pink dye, manasteel cap), so two manasteel caps go
        // into one elementium cap.
        entry(research("CAP_elementium", aspects(Aspect.MAGIC, 4, Aspect.LIFE, 3, Aspect.TOOL, 2), 8, -8, 2,
                FMItems.ELEMENTIUM_WAND_CAP, "CAP_manasteel"),
                arcane("CAP_elementium", new ItemStack(FMItems.ELEMENTIUM_WAND_CAP.get()),
                        aspects(Aspect.ORDER, 30, Aspect.EARTH, 20), "NPN", 'N', FMItems.MANASTEEL_WAND_CAP.get(),
                        'P', Items.PINK_DYE));
        // The end of the cap chain manasteel, elementium, terrasteel, each parented on the one
        // before. The elementium cap is the infusion's central item.
        entry(research("CAP_terrasteel", aspects(Aspect.MAGIC, 6, Aspect.EARTH, 4, Aspect.TOOL, 3), 10, -8, 3,
                FMItems.TERRASTEEL_WAND_CAP, "CAP_elementium"),
                infusion("CAP_terrasteel", FMItems.TERRASTEEL_WAND_CAP.get(), 5, aspects(Aspect.MAGIC, 24, Aspect.EARTH, 24),
                        FMItems.ELEMENTIUM_WAND_CAP.get(), Items.EMERALD, TCItems.EARTH_SHARD.get(), Items.EMERALD));
    }

    private static ResearchItem research(String key, AspectList tags, int col, int row, int complexity, ItemLike icon,
            String... parents) {
        // Builds the ResearchItem with a one-item icon stack but does not register it; entry does
        // that later.
        ResearchItem item = new ResearchItem(key, CATEGORY, tags, col, row, complexity, new ItemStack(icon));
        // With no parents, setParents is skipped. Otherwise its result is returned, which
        // bootstrap chains further as a ResearchItem, for example setHidden on ROD_profane.
        return parents.length == 0 ? item : item.setParents(parents);
    }

    /** Registers an entry with its text page followed by one page per recipe it teaches. */
    private static void entry(ResearchItem item, Object... recipes) {
        // The pages are gathered in a list because their count is one text page plus however many
        // recipes were passed.
        List<ResearchPage> pages = new ArrayList<>();
        // The text page key is built from the research key in lower case: ROD_blood gives
        // forbiddenmagic.research.rod_blood.1. Locale.ROOT keeps the case mapping the same under
        // every default locale, including Turkish, with its dotted and dotless i.
        pages.add(new ResearchPage("forbiddenmagic.research." + item.key.toLowerCase(Locale.ROOT) + ".1"));
        for (Object recipe : recipes) {
            // A pattern switch picks the page constructor by runtime type, testing the cases from
            // top to bottom. A null recipe makes the switch throw NullPointerException rather than
            // reach default.
            pages.add(switch (recipe) {
                case IArcaneRecipe arcane -> new ResearchPage(arcane);
                case CrucibleRecipe crucible -> new ResearchPage(crucible);
                case InfusionRecipe infusion -> new ResearchPage(infusion);
                // Anything else passed as a recipe, such as a stray ItemStack, stops bootstrap
                // with this exception.
                default -> throw new IllegalArgumentException("Not a recipe: " + recipe);
            });
        }
        // Registration happens only here, after every recipe in the arguments has already been
        // added to ThaumcraftApi. The pages keep the order in which the recipes were passed.
        item.setPages(pages.toArray(ResearchPage[]::new)).registerResearchItem();
    }

    /** An enchantment entry: its own icon, a text page and the infusion enchantment recipe. */
    private static void enchantment(String key, String icon, ResourceKey<Enchantment> enchantment, int col, int row,
            AspectList tags, int instability, AspectList cost, ItemLike... components) {
        // Components are wrapped one by one into single-item stacks, as infusion does.
        ItemStack[] parts = new ItemStack[components.length];
        for (int i = 0; i < parts.length; i++) parts[i] = new ItemStack(components[i]);
        // Enchantment entries build their ResearchItem directly rather than through research,
        // because the icon is a texture, not an item stack. Complexity is fixed at 2 and the
        // parent is always INFUSIONENCHANTMENT. The research key doubles as the recipe key, and
        // the returned recipe must be one of the types entry accepts, or entry throws.
        entry(new ResearchItem(key, CATEGORY, tags, col, row, 2, texture(icon)).setParents("INFUSIONENCHANTMENT"),
                ThaumcraftApi.addInfusionEnchantmentRecipe(key, enchantment, instability, 10, cost, parts));
    }

    /** Pairs of aspect and amount; an aspect named twice adds up. */
    private static AspectList aspects(Object... pairs) {
        AspectList list = new AspectList();
        // Walks the array two at a time: aspects(Aspect.MIND, 3, Aspect.MAGIC, 3) runs with i = 0
        // and i = 2. An odd-length array throws ArrayIndexOutOfBoundsException on its last step,
        // and a value of the wrong type in either slot throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) list.add((Aspect) pairs[i], (Integer) pairs[i + 1]);
        return list;
    }

    /**
     * Returns Object so bootstrap can hand any recipe kind to entry. The shape strings and the
     * character and item pairs after them go to the API as given.
     */
    private static Object arcane(String key, ItemStack result, AspectList aspects, Object... recipe) {
        return ThaumcraftApi.addArcaneCraftingRecipe(key, result, aspects, recipe);
    }

    private static Object crucible(String key, ItemStack result, ItemLike catalyst, AspectList aspects) {
        // Only the catalyst is wrapped here, as a one-item stack. The result keeps whatever count
        // the caller set, such as three for the emerald nuggets.
        return ThaumcraftApi.addCrucibleRecipe(key, result, new ItemStack(catalyst), aspects);
    }

    private static Object infusion(String key, ItemLike result, int instability, AspectList aspects, ItemLike central,
            ItemLike... components) {
        // The result and the central item become one-item stacks, and so does each component, so
        // listing an item twice asks for two of it.
        ItemStack[] parts = new ItemStack[components.length];
        for (int i = 0; i < parts.length; i++) parts[i] = new ItemStack(components[i]);
        return ThaumcraftApi.addInfusionCraftingRecipe(key, new ItemStack(result), instability, aspects,
                new ItemStack(central), parts);
    }

    /** A morphing tool: the elemental tool infused with envy and exchange. */
    private static Object morph(ItemLike result, ItemLike central) {
        // Every morphing tool shares the MORPHTOOLS key, instability 5, the same cost and the same
        // four components. Only the result and the elemental tool in the centre change.
        return infusion("MORPHTOOLS", result, 5, aspects(Aspect.EXCHANGE, 32, FMDarkAspects.ENVY, 16, Aspect.TOOL, 16),
                central, FMItems.ENVY_SHARD.get(), TCItems.QUICKSILVER.get(), FMItems.ENVY_SHARD.get(),
                TCItems.BALANCED_SHARD.get());
    }

    private static ResourceLocation texture(String name) {
        // Turns a bare name into a path in the mod's namespace: runecircle becomes
        // forbiddenmagic:textures/misc/runecircle.png.
        return ResourceLocation.fromNamespaceAndPath("forbiddenmagic", "textures/misc/" + name + ".png");
    }
}
