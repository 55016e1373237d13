/*
 * bootstrap builds one research chapter: it registers the category, then for each entry creates a
 * ResearchItem with its aspects, grid column and row, complexity, icon and parent keys. It
 * registers that entry's recipes through ThaumcraftApi and hands both to entry, which lays out one
 * text page plus one page per recipe and registers the item. The recipe helpers return the API's
 * recipe objects typed as Object so entry can sort them by kind. A flag keeps bootstrap to one
 * run; it ends by linking a proxy entry to ELDRITCHMAJOR and attaching warp amounts to ten keys.
 * migrateResearchWarp runs per player and reads the same warp table.
 */
package com.telvatix.taintedmagic.common.registry;

import com.telvatix.taintedmagic.common.item.KatanaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * The Tainted Magic chapter: its research, the recipes each entry teaches and the warp they carry.
 */
public final class TMResearchRecipes {
    /**
     * The category key shared by registerCategory and every ResearchItem built in research.
     */
    public static final String CATEGORY = "TAINTEDMAGIC";
    /**
     * Key of the boolean in each player's persistent data that marks the one-time warp grant as
     * done; renaming it would make every player receive that warp again.
     */
    private static final String WARP_MIGRATED = "TaintedMagicResearchWarpMigrated";

    /** Warp given for learning these entries, also granted once to players who learned them before it existed. */
    private static final Map<String, Integer> RESEARCH_WARP = Map.of(
            "SHADOWMETAL", 2, "UNBALANCEDSHARDS", 1, "WARPTREE", 1, "VOIDBLOOD", 3, "SHADOWFORTRESS", 3,
            "SHADOWMETALKATANA", 3, "CREATION", 4, "PRIMALBLADE", 3, "ELDRITCHFOCUS", 2, "TAINTFOCUS", 2);

    /**
     * Read and written only inside the synchronized bootstrap, so two concurrent callers cannot
     * both pass the check.
     */
    private static boolean initialized;

    private TMResearchRecipes() {
    }

    /**
     * The flag is set before any registration, so a second call, even after one that threw
     * partway, returns at once without repeating work.
     */
    public static synchronized void bootstrap() {
        if (initialized) return;
        initialized = true;
        // The icon is the mod's shadow metal ingot texture; the background comes from the
        // thaumcraft namespace.
        ResearchCategories.registerCategory(CATEGORY,
                ResourceLocation.fromNamespaceAndPath("taintedmagic", "textures/item/shadow_metal_ingot.png"),
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchback.png"));

        // The root entry sits at column 0, row 0 with no aspects and no parents. It is
        // auto-unlocked and round, and is registered directly with two text pages because it
        // teaches no recipe.
        research("TAINTEDMAGIC", new AspectList(), 0, 0, 1, TMItems.SHADOW_METAL_INGOT).setRound().setAutoUnlock()
                .setPages(text("TAINTEDMAGIC", 1), text("TAINTEDMAGIC", 2)).registerResearchItem();

        // Materials
        entry(research("SHADOWMETAL", aspects(Aspect.METAL, 1, Aspect.DARKNESS, 1, Aspect.MAGIC, 1), 0, 2, 2,
                TMItems.SHADOW_METAL_INGOT, "TAINTEDMAGIC", "VOIDMETAL"),
                crucible("SHADOWMETAL", new ItemStack(TMItems.SHADOW_METAL_INGOT.get()), TCItems.VOID_METAL_INGOT.get(),
                        aspects(Aspect.DARKNESS, 8, Aspect.MAGIC, 4)));
        // Two crucible recipes on one entry give three pages: the text, then the tainted shard,
        // then the warped shard, both made from a balanced shard.
        entry(research("UNBALANCEDSHARDS", aspects(Aspect.TAINT, 3, Aspect.ELDRITCH, 3, Aspect.CRYSTAL, 3), -2, 1, 1,
                TMItems.WARPED_UNBALANCED_SHARD, "TAINTEDMAGIC"),
                crucible("UNBALANCEDSHARDS", new ItemStack(TMItems.TAINTED_UNBALANCED_SHARD.get()),
                        TCItems.BALANCED_SHARD.get(), aspects(Aspect.TAINT, 4)),
                crucible("UNBALANCEDSHARDS", new ItemStack(TMItems.WARPED_UNBALANCED_SHARD.get()),
                        TCItems.BALANCED_SHARD.get(), aspects(Aspect.ELDRITCH, 4)));
        // The sapling is made from an oak sapling and the fertilizer from bone meal, each with its
        // own essentia; both unlock with WARPTREE, which sits two columns left of
        // UNBALANCEDSHARDS.
        entry(research("WARPTREE", aspects(Aspect.TREE, 4, Aspect.ELDRITCH, 4, Aspect.PLANT, 3), -4, 1, 2,
                TMItems.WARPWOOD_SAPLING_ITEM, "UNBALANCEDSHARDS"),
                crucible("WARPTREE", new ItemStack(TMItems.WARPWOOD_SAPLING_ITEM.get()), Items.OAK_SAPLING,
                        aspects(Aspect.ELDRITCH, 6, Aspect.PLANT, 4)),
                crucible("WARPTREE", new ItemStack(TMItems.WARPING_FERTILIZER.get()), Items.BONE_MEAL,
                        aspects(Aspect.ELDRITCH, 4, Aspect.LIFE, 4)));
        // A shapeless arcane recipe: enchanted fabric plus one shadow metal nugget, costing
        // entropy 10 and order 5.
        entry(research("SHADOWCLOTH", aspects(Aspect.CLOTH, 3, Aspect.DARKNESS, 3, Aspect.MAGIC, 2), 2, 2, 2,
                TMItems.SHADOW_IMBUED_CLOTH, "SHADOWMETAL", "ENCHFABRIC"),
                shapeless("SHADOWCLOTH", new ItemStack(TMItems.SHADOW_IMBUED_CLOTH.get()),
                        aspects(Aspect.ENTROPY, 10, Aspect.ORDER, 5),
                        TCItems.ENCHANTED_FABRIC.get(), TMItems.SHADOW_METAL_NUGGET.get()));

        // Wand parts
        entry(research("CAP_shadowmetal", aspects(Aspect.METAL, 3, Aspect.DARKNESS, 3, Aspect.TOOL, 2), 0, 4, 2,
                TMItems.SHADOWMETAL_WAND_CAP, "SHADOWMETAL"),
                arcane("CAP_shadowmetal", new ItemStack(TMItems.SHADOWMETAL_WAND_CAP.get()),
                        aspects(Aspect.ORDER, 30, Aspect.ENTROPY, 30),
                        "NNN", "N N", 'N', TMItems.SHADOW_METAL_NUGGET.get()));
        // Arcane recipes take the grid rows first, then symbol and item pairs; "FFF","F F" uses
        // five fabric around an empty middle slot.
        entry(research("CAP_cloth", aspects(Aspect.CLOTH, 3, Aspect.TOOL, 2), 3, 4, 1, TMItems.CLOTH_WAND_CAP, "ENCHFABRIC"),
                arcane("CAP_cloth", new ItemStack(TMItems.CLOTH_WAND_CAP.get()), aspects(Aspect.ORDER, 10, Aspect.AIR, 10),
                        "FFF", "F F", 'F', TCItems.ENCHANTED_FABRIC.get()));
        // Parents are passed as key strings; CRIMSONROBES is one of them and is registered further
        // down in this method.
        entry(research("CAP_crimsoncloth", aspects(Aspect.CLOTH, 3, Aspect.LIFE, 2, Aspect.TOOL, 2), 4, 5, 2,
                TMItems.CRIMSON_CLOTH_WAND_CAP, "CAP_cloth", "CRIMSONROBES"),
                arcane("CAP_crimsoncloth", new ItemStack(TMItems.CRIMSON_CLOTH_WAND_CAP.get()),
                        aspects(Aspect.ORDER, 20, Aspect.FIRE, 20),
                        "FFF", "F F", 'F', TMItems.CRIMSON_STAINED_CLOTH.get()));
        // The same cap shape as the cloth cap, using shadow-imbued cloth and costing entropy
        // instead of fire.
        entry(research("CAP_shadowcloth", aspects(Aspect.CLOTH, 3, Aspect.DARKNESS, 2, Aspect.TOOL, 2), 2, 5, 2,
                TMItems.SHADOW_CLOTH_WAND_CAP, "CAP_cloth", "SHADOWCLOTH"),
                arcane("CAP_shadowcloth", new ItemStack(TMItems.SHADOW_CLOTH_WAND_CAP.get()),
                        aspects(Aspect.ORDER, 20, Aspect.ENTROPY, 20),
                        "FFF", "F F", 'F', TMItems.SHADOW_IMBUED_CLOTH.get()));
        // Three warpwood logs on the diagonal from top right to bottom left.
        entry(research("ROD_warpwood", aspects(Aspect.TREE, 3, Aspect.ELDRITCH, 3, Aspect.MAGIC, 3), -4, 3, 2,
                TMItems.WARPWOOD_WAND_ROD, "WARPTREE"),
                arcane("ROD_warpwood", new ItemStack(TMItems.WARPWOOD_WAND_ROD.get()),
                        aspects(Aspect.ENTROPY, 40, Aspect.ORDER, 20),
                        "  L", " L ", "L  ", 'L', TMItems.WARPWOOD_LOG_ITEM.get()));
        // Marked secondary; the staff rod is built from two warpwood wand rods topped by a primal
        // charm.
        entry(research("ROD_warpwood_staff", aspects(Aspect.TREE, 4, Aspect.ELDRITCH, 4, Aspect.MAGIC, 4), -4, 5, 3,
                TMItems.WARPWOOD_STAFF_ROD, "ROD_warpwood").setSecondary(),
                arcane("ROD_warpwood_staff", new ItemStack(TMItems.WARPWOOD_STAFF_ROD.get()),
                        aspects(Aspect.ENTROPY, 60, Aspect.ORDER, 40),
                        "  C", " R ", "R  ", 'C', TCItems.PRIMAL_CHARM.get(), 'R', TMItems.WARPWOOD_WAND_ROD.get()));

        // Crimson gear
        entry(research("CRIMSONROBES", aspects(Aspect.CLOTH, 4, Aspect.LIFE, 3, Aspect.ARMOR, 2), 4, 1, 2,
                TCItems.CULTIST_ROBE_CHESTPLATE, "HOLLOWDAGGER"),
                shapeless("CRIMSONROBES", new ItemStack(TMItems.CRIMSON_STAINED_CLOTH.get()), aspects(Aspect.FIRE, 10),
                        TCItems.ENCHANTED_FABRIC.get(), TMItems.CRIMSON_BLOOD_PHIAL.get()),
                arcane("CRIMSONROBES", new ItemStack(TCItems.CULTIST_ROBE_HOOD.get()), aspects(Aspect.ORDER, 10),
                        "CCC", "C C", 'C', TMItems.CRIMSON_STAINED_CLOTH.get()),
                arcane("CRIMSONROBES", new ItemStack(TCItems.CULTIST_ROBE_CHESTPLATE.get()), aspects(Aspect.ORDER, 15),
                        "C C", "CCC", "CCC", 'C', TMItems.CRIMSON_STAINED_CLOTH.get()),
                arcane("CRIMSONROBES", new ItemStack(TCItems.CULTIST_ROBE_LEGGINGS.get()), aspects(Aspect.ORDER, 12),
                        "CCC", "C C", "C C", 'C', TMItems.CRIMSON_STAINED_CLOTH.get()));
        // One crimson plating is iron, stained cloth and iron in a single row; the plate helm,
        // chest and legs then use that plating in armour-shaped grids.
        entry(research("KNIGHTROBES", aspects(Aspect.ARMOR, 4, Aspect.METAL, 3, Aspect.LIFE, 2), 6, 1, 2,
                TCItems.CULTIST_PLATE_CHESTPLATE, "CRIMSONROBES"),
                arcane("KNIGHTROBES", new ItemStack(TMItems.CRIMSON_PLATING.get()), aspects(Aspect.ORDER, 10, Aspect.FIRE, 10),
                        "ICI", 'I', Items.IRON_INGOT, 'C', TMItems.CRIMSON_STAINED_CLOTH.get()),
                arcane("KNIGHTROBES", new ItemStack(TCItems.CULTIST_PLATE_HELM.get()), aspects(Aspect.ORDER, 20),
                        "PPP", "P P", 'P', TMItems.CRIMSON_PLATING.get()),
                arcane("KNIGHTROBES", new ItemStack(TCItems.CULTIST_PLATE_CHESTPLATE.get()), aspects(Aspect.ORDER, 30),
                        "P P", "PPP", "PPP", 'P', TMItems.CRIMSON_PLATING.get()),
                arcane("KNIGHTROBES", new ItemStack(TCItems.CULTIST_PLATE_LEGGINGS.get()), aspects(Aspect.ORDER, 25),
                        "PPP", "P P", "P P", 'P', TMItems.CRIMSON_PLATING.get()));
        // Infusion arguments are the output, instability, essentia, the central item, then the
        // pedestal items; every plate piece uses the same gold and plating pedestals.
        entry(research("PRAETORARMOR", aspects(Aspect.ARMOR, 6, Aspect.MAGIC, 4, Aspect.LIFE, 3), 8, 1, 3,
                TCItems.CULTIST_LEADER_PLATE_CHESTPLATE, "KNIGHTROBES"),
                infusion("PRAETORARMOR", TCItems.CULTIST_LEADER_PLATE_HELM.get(), 3, aspects(Aspect.ARMOR, 16, Aspect.MAGIC, 8),
                        TCItems.CULTIST_PLATE_HELM.get(), Items.GOLD_INGOT, TMItems.CRIMSON_PLATING.get()),
                infusion("PRAETORARMOR", TCItems.CULTIST_LEADER_PLATE_CHESTPLATE.get(), 3,
                        aspects(Aspect.ARMOR, 24, Aspect.MAGIC, 8),
                        TCItems.CULTIST_PLATE_CHESTPLATE.get(), Items.GOLD_INGOT, TMItems.CRIMSON_PLATING.get()),
                infusion("PRAETORARMOR", TCItems.CULTIST_LEADER_PLATE_LEGGINGS.get(), 3,
                        aspects(Aspect.ARMOR, 20, Aspect.MAGIC, 8),
                        TCItems.CULTIST_PLATE_LEGGINGS.get(), Items.GOLD_INGOT, TMItems.CRIMSON_PLATING.get()));
        // The repeated components mean two pedestals each of blood phial and crimson plating
        // around the thaumium sword.
        entry(research("CRIMSONBLADE", aspects(Aspect.WEAPON, 4, Aspect.LIFE, 3, Aspect.HUNGER, 3), 6, 3, 2,
                TCItems.CRIMSON_BLADE, "KNIGHTROBES"),
                infusion("CRIMSONBLADE", TCItems.CRIMSON_BLADE.get(), 4, aspects(Aspect.WEAPON, 16, Aspect.HUNGER, 8),
                        TCItems.THAUMIUM_SWORD.get(), TMItems.CRIMSON_BLOOD_PHIAL.get(), TMItems.CRIMSON_PLATING.get(),
                        TMItems.CRIMSON_BLOOD_PHIAL.get(), TMItems.CRIMSON_PLATING.get()));
        // A two-row pattern: iron ingot at top right, stick at bottom left.
        entry(research("HOLLOWDAGGER", aspects(Aspect.WEAPON, 3, Aspect.LIFE, 2, Aspect.VOID, 2), 2, 1, 1,
                TMItems.HOLLOW_DAGGER, "TAINTEDMAGIC"),
                arcane("HOLLOWDAGGER", new ItemStack(TMItems.HOLLOW_DAGGER.get()), aspects(Aspect.ENTROPY, 10, Aspect.FIRE, 5),
                        " I", "S ", 'I', Items.IRON_INGOT, 'S', Items.STICK));
        // Turns a crimson blood phial into a void blood phial; this needs both HOLLOWDAGGER and
        // VOIDMETAL.
        entry(research("VOIDBLOOD", aspects(Aspect.VOID, 4, Aspect.LIFE, 3, Aspect.ELDRITCH, 3), 2, 3, 2,
                TMItems.VOID_BLOOD_PHIAL, "HOLLOWDAGGER", "VOIDMETAL"),
                crucible("VOIDBLOOD", new ItemStack(TMItems.VOID_BLOOD_PHIAL.get()), TMItems.CRIMSON_BLOOD_PHIAL.get(),
                        aspects(Aspect.VOID, 8, Aspect.ELDRITCH, 4)));

        // Fortress armour and goggles
        entry(research("VOIDFORTRESS", aspects(Aspect.ARMOR, 6, Aspect.VOID, 4, Aspect.METAL, 3), -2, 4, 3,
                TMItems.VOID_FORTRESS_CHESTPLATE, "ARMORFORTRESS", "VOIDMETAL"),
                arcane("VOIDFORTRESS", new ItemStack(TMItems.THAUMIC_ALLOY_PLATING.get()), aspects(Aspect.ORDER, 20),
                        "TVT", 'T', TCItems.THAUMIUM_INGOT.get(), 'V', TCItems.VOID_METAL_INGOT.get()),
                infusion("VOIDFORTRESS", TMItems.VOID_FORTRESS_HELMET.get(), 5, aspects(Aspect.ARMOR, 16, Aspect.VOID, 16),
                        TCItems.THAUMIUM_FORTRESS_HELM.get(), TMItems.THAUMIC_ALLOY_PLATING.get(),
                        TCItems.VOID_METAL_INGOT.get(), TMItems.THAUMIC_ALLOY_PLATING.get()),
                infusion("VOIDFORTRESS", TMItems.VOID_FORTRESS_CHESTPLATE.get(), 5, aspects(Aspect.ARMOR, 24, Aspect.VOID, 16),
                        TCItems.THAUMIUM_FORTRESS_CHESTPLATE.get(), TMItems.THAUMIC_ALLOY_PLATING.get(),
                        TCItems.VOID_METAL_INGOT.get(), TMItems.THAUMIC_ALLOY_PLATING.get()),
                infusion("VOIDFORTRESS", TMItems.VOID_FORTRESS_LEGGINGS.get(), 5, aspects(Aspect.ARMOR, 20, Aspect.VOID, 16),
                        TCItems.THAUMIUM_FORTRESS_LEGGINGS.get(), TMItems.THAUMIC_ALLOY_PLATING.get(),
                        TCItems.VOID_METAL_INGOT.get(), TMItems.THAUMIC_ALLOY_PLATING.get()));
        // Each piece is infused from the matching void fortress piece of the entry above, which is
        // its parent.
        entry(research("SHADOWFORTRESS", aspects(Aspect.ARMOR, 8, Aspect.DARKNESS, 6, Aspect.ELDRITCH, 4), -2, 6, 3,
                TMItems.SHADOW_FORTRESS_CHESTPLATE, "VOIDFORTRESS", "SHADOWMETAL"),
                infusion("SHADOWFORTRESS", TMItems.SHADOW_FORTRESS_HELMET.get(), 6,
                        aspects(Aspect.ARMOR, 16, Aspect.DARKNESS, 24), TMItems.VOID_FORTRESS_HELMET.get(),
                        TMItems.SHADOW_METAL_INGOT.get(), TMItems.SHADOW_IMBUED_CLOTH.get(), TMItems.SHADOW_METAL_INGOT.get()),
                infusion("SHADOWFORTRESS", TMItems.SHADOW_FORTRESS_CHESTPLATE.get(), 6,
                        aspects(Aspect.ARMOR, 24, Aspect.DARKNESS, 24), TMItems.VOID_FORTRESS_CHESTPLATE.get(),
                        TMItems.SHADOW_METAL_INGOT.get(), TMItems.SHADOW_IMBUED_CLOTH.get(), TMItems.SHADOW_METAL_INGOT.get()),
                infusion("SHADOWFORTRESS", TMItems.SHADOW_FORTRESS_LEGGINGS.get(), 6,
                        aspects(Aspect.ARMOR, 20, Aspect.DARKNESS, 24), TMItems.VOID_FORTRESS_LEGGINGS.get(),
                        TMItems.SHADOW_METAL_INGOT.get(), TMItems.SHADOW_IMBUED_CLOTH.get(), TMItems.SHADOW_METAL_INGOT.get()));
        // ARMOR is listed twice in the research aspects, which aspects sums to 8.
        entry(research("WARPEDGOGGLES", aspects(Aspect.ARMOR, 4, Aspect.ELDRITCH, 4, Aspect.ARMOR, 4, Aspect.DARKNESS, 4),
                -6, 2, 2, TMItems.WARPED_GOGGLES, "GOGGLES", "UNBALANCEDSHARDS"),
                infusion("WARPEDGOGGLES", TMItems.WARPED_GOGGLES.get(), 4, aspects(Aspect.SENSES, 16, Aspect.ELDRITCH, 16),
                        TCItems.GOGGLES_REVEALING.get(), TMItems.WARPED_UNBALANCED_SHARD.get(),
                        TMItems.WARPED_UNBALANCED_SHARD.get(), Items.ENDER_EYE));
        // Upgrades the warped goggles with four void metal ingots on the pedestals.
        entry(research("VOIDGOGGLES", aspects(Aspect.ARMOR, 4, Aspect.VOID, 4, Aspect.SENSES, 4), -6, 4, 3,
                TMItems.VOIDMETAL_GOGGLES, "WARPEDGOGGLES", "VOIDMETAL"),
                infusion("VOIDGOGGLES", TMItems.VOIDMETAL_GOGGLES.get(), 5, aspects(Aspect.SENSES, 24, Aspect.VOID, 24),
                        TMItems.WARPED_GOGGLES.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get(),
                        TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get()));
        // Infused on traveller's boots; this needs VOIDBLOOD and BOOTSTRAVELLER.
        entry(research("VOIDWALKERBOOTS", aspects(Aspect.TRAVEL, 6, Aspect.VOID, 4, Aspect.FLIGHT, 4), 4, 3, 3,
                TMItems.VOIDWALKER_BOOTS, "VOIDBLOOD", "BOOTSTRAVELLER"),
                infusion("VOIDWALKERBOOTS", TMItems.VOIDWALKER_BOOTS.get(), 6,
                        aspects(Aspect.TRAVEL, 32, Aspect.FLIGHT, 16, Aspect.VOID, 16), TCItems.BOOTS_TRAVELLER.get(),
                        TMItems.VOID_BLOOD_PHIAL.get(), TCItems.VOID_METAL_INGOT.get(), TMItems.SHADOW_IMBUED_CLOTH.get(),
                        TCItems.VOID_METAL_INGOT.get()));
        // A secondary entry; the sash is infused on a bauble belt.
        entry(research("VOIDSASH", aspects(Aspect.TRAVEL, 4, Aspect.VOID, 4, Aspect.ENERGY, 4), 4, 5, 3,
                TMItems.VOIDWALKER_SASH, "VOIDWALKERBOOTS").setSecondary(),
                infusion("VOIDSASH", TMItems.VOIDWALKER_SASH.get(), 5, aspects(Aspect.TRAVEL, 24, Aspect.ENERGY, 16),
                        TCItems.BAUBLE_BELT.get(), TMItems.VOID_BLOOD_PHIAL.get(), TMItems.SHADOW_IMBUED_CLOTH.get(),
                        TMItems.SHADOW_IMBUED_CLOTH.get()));

        // Primordial matter
        entry(research("BREAKPEARL", aspects(Aspect.ENTROPY, 4, Aspect.MAGIC, 4, Aspect.VOID, 2), -2, -2, 2,
                TMItems.PRIMORDIAL_NODULE, "PRIMPEARL").setSecondary(),
                shapeless("BREAKPEARL", new ItemStack(TMItems.PRIMORDIAL_NODULE.get(), 3), aspects(Aspect.ENTROPY, 25),
                        TCItems.PRIMORDIAL_PEARL.get()),
                shapeless("BREAKPEARL", new ItemStack(TMItems.PRIMORDIAL_MOTE.get(), 3), aspects(Aspect.ENTROPY, 15),
                        TMItems.PRIMORDIAL_NODULE.get()));
        // The research costs all six primal aspects at 16 each; the recipe centres a primordial
        // mote among one shard of each primal.
        entry(research("CREATIONSHARD", aspects(Aspect.AIR, 16, Aspect.FIRE, 16, Aspect.WATER, 16, Aspect.EARTH, 16,
                        Aspect.ORDER, 16, Aspect.ENTROPY, 16), -2, -4, 3, TMItems.CREATION_SHARD, "BREAKPEARL"),
                infusion("CREATIONSHARD", TMItems.CREATION_SHARD.get(), 6, aspects(Aspect.MAGIC, 32, Aspect.LIFE, 16),
                        TMItems.PRIMORDIAL_MOTE.get(), TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(),
                        TCItems.WATER_SHARD.get(), TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(),
                        TCItems.ENTROPY_SHARD.get()));
        // Together with GATEKEY, this has instability 8, the highest in this chapter; a nether
        // star sits between two primordial nodules.
        entry(research("CREATION", aspects(Aspect.MAGIC, 8, Aspect.LIFE, 8, Aspect.EXCHANGE, 6), -2, -6, 3,
                TMItems.CREATION_FRAGMENT, "CREATIONSHARD"),
                infusion("CREATION", TMItems.CREATION_FRAGMENT.get(), 8, aspects(Aspect.MAGIC, 48, Aspect.EXCHANGE, 32),
                        TMItems.CREATION_SHARD.get(), TMItems.PRIMORDIAL_NODULE.get(), Items.NETHER_STAR,
                        TMItems.PRIMORDIAL_NODULE.get()));
        // Sky and time salis are both crucible recipes on salis mundus; TIMESALT needs SKYSALT.
        entry(research("SKYSALT", aspects(Aspect.WEATHER, 4, Aspect.AIR, 3, Aspect.MAGIC, 2), -4, -4, 2,
                TMItems.SKY_SALIS, "CREATIONSHARD"),
                crucible("SKYSALT", new ItemStack(TMItems.SKY_SALIS.get()), TCItems.SALIS_MUNDUS.get(),
                        aspects(Aspect.WEATHER, 16, Aspect.AIR, 8)));
        // Time salis costs light, darkness and motion at 8 each.
        entry(research("TIMESALT", aspects(Aspect.LIGHT, 4, Aspect.DARKNESS, 4, Aspect.MAGIC, 2), -4, -6, 2,
                TMItems.TIME_SALIS, "SKYSALT"),
                crucible("TIMESALT", new ItemStack(TMItems.TIME_SALIS.get()), TCItems.SALIS_MUNDUS.get(),
                        aspects(Aspect.LIGHT, 8, Aspect.DARKNESS, 8, Aspect.MOTION, 8)));
        // The void sword sits in the centre; a creation shard, a primal charm and two shadow metal
        // ingots go on the pedestals.
        entry(research("PRIMALBLADE", aspects(Aspect.WEAPON, 8, Aspect.MAGIC, 6, Aspect.ENTROPY, 4), 0, -6, 3,
                TMItems.PRIMAL_BLADE, "CREATION"),
                infusion("PRIMALBLADE", TMItems.PRIMAL_BLADE.get(), 7, aspects(Aspect.WEAPON, 48, Aspect.MAGIC, 32),
                        TCItems.VOID_SWORD.get(), TMItems.CREATION_SHARD.get(), TCItems.PRIMAL_CHARM.get(),
                        TMItems.SHADOW_METAL_INGOT.get(), TMItems.SHADOW_METAL_INGOT.get()));
        // Centres the elemental pickaxe, with the axe and shovel among the pedestals.
        entry(research("THAUMICDISASSEMBLER", aspects(Aspect.TOOL, 8, Aspect.ENTROPY, 6, Aspect.MAGIC, 4), 2, -6, 3,
                TMItems.THAUMIC_DISASSEMBLER, "PRIMALBLADE"),
                infusion("THAUMICDISASSEMBLER", TMItems.THAUMIC_DISASSEMBLER.get(), 7,
                        aspects(Aspect.TOOL, 48, Aspect.ENTROPY, 32), TCItems.ELEMENTAL_PICKAXE.get(),
                        TMItems.CREATION_SHARD.get(), TCItems.ELEMENTAL_AXE.get(), TCItems.ELEMENTAL_SHOVEL.get(),
                        TMItems.SHADOW_METAL_INGOT.get()));
        // Its research amounts are larger than any other entry's, and its parents include MIRROR,
        // a key not built in this class.
        entry(research("GATEKEY", aspects(Aspect.TRAVEL, 30, Aspect.EXCHANGE, 15, Aspect.AURA, 20, Aspect.FLIGHT, 10),
                -6, -6, 3, TMItems.CELESTIAL_GATE_KEY, "TIMESALT", "MIRROR"),
                infusion("GATEKEY", TMItems.CELESTIAL_GATE_KEY.get(), 8, aspects(Aspect.TRAVEL, 64, Aspect.AURA, 32),
                        TCItems.HAND_MIRROR.get(), TMItems.CREATION_FRAGMENT.get(), TMItems.SKY_SALIS.get(),
                        TMItems.TIME_SALIS.get(), Items.ENDER_PEARL));

        // Funguar
        entry(research("MAGICFUNGUAR", aspects(Aspect.PLANT, 3, Aspect.MAGIC, 3, Aspect.HUNGER, 2), 2, -2, 1,
                TMItems.MAGIC_FUNGUAR, "TAINTEDMAGIC"),
                crucible("MAGICFUNGUAR", new ItemStack(TMItems.MAGIC_FUNGUAR.get()), Items.RED_MUSHROOM,
                        aspects(Aspect.MAGIC, 4, Aspect.PLANT, 2)));
        // A second route to the same magic funguar item, from a brown mushroom, shown with the
        // funguar icon as a secondary entry.
        entry(research("VISHROOMCRAFT", aspects(Aspect.PLANT, 3, Aspect.POISON, 3, Aspect.MAGIC, 2), 4, -2, 1,
                TMItems.MAGIC_FUNGUAR, "MAGICFUNGUAR").setSecondary(),
                crucible("VISHROOMCRAFT", new ItemStack(TMItems.MAGIC_FUNGUAR.get()), Items.BROWN_MUSHROOM,
                        aspects(Aspect.MAGIC, 2, Aspect.POISON, 2, Aspect.PLANT, 2)));

        // Fortress blades: each later blade back-fills the earlier ones on saves that hold it.
        ResearchItem thaumium = research("THAUMIUMKATANA", aspects(Aspect.WEAPON, 4, Aspect.METAL, 4, Aspect.MAGIC, 2),
                -4, 8, 2, TMItems.THAUMIUM_KATANA).setParentsHidden("ARMORFORTRESS");
        // derivedFrom chains the blades: the thaumium blade lists both later blades, and the void
        // blade below lists only the shadow blade. The thaumium blade has no visible parent, only
        // ARMORFORTRESS as a hidden one.
        thaumium.derivedFrom = new String[]{"VOIDMETALKATANA", "SHADOWMETALKATANA"};
        // Centred on a thaumium sword, with thaumium ingots as the metal.
        entry(thaumium, katana("THAUMIUMKATANA", TMItems.THAUMIUM_KATANA.get(), TCItems.THAUMIUM_SWORD.get(),
                TCItems.THAUMIUM_INGOT.get(), aspects(Aspect.METAL, 42, Aspect.WEAPON, 24)));
        // Visible parent VOIDFORTRESS; hidden parent the thaumium blade entry.
        ResearchItem voidmetal = research("VOIDMETALKATANA", aspects(Aspect.WEAPON, 4, Aspect.VOID, 4, Aspect.MAGIC, 3),
                -2, 8, 3, TMItems.VOIDMETAL_KATANA, "VOIDFORTRESS").setParentsHidden("THAUMIUMKATANA").setSecondary();
        voidmetal.derivedFrom = new String[]{"SHADOWMETALKATANA"};
        // Each blade is infused from the one before it, so here the thaumium katana is the centre.
        entry(voidmetal, katana("VOIDMETALKATANA", TMItems.VOIDMETAL_KATANA.get(), TMItems.THAUMIUM_KATANA.get(),
                TCItems.VOID_METAL_INGOT.get(), aspects(Aspect.VOID, 46, Aspect.WEAPON, 32)));
        // Last in the chain, so it sets no derivedFrom; the void metal katana is the centre.
        entry(research("SHADOWMETALKATANA", aspects(Aspect.WEAPON, 4, Aspect.DARKNESS, 4, Aspect.MAGIC, 4), 0, 8, 3,
                TMItems.SHADOWMETAL_KATANA, "SHADOWFORTRESS").setParentsHidden("VOIDMETALKATANA").setSecondary(),
                katana("SHADOWMETALKATANA", TMItems.SHADOWMETAL_KATANA.get(), TMItems.VOIDMETAL_KATANA.get(),
                        TMItems.SHADOW_METAL_INGOT.get(), aspects(Aspect.DARKNESS, 46, Aspect.WEAPON, 40)));
        // Rune indexes 0 to 2 select the inscription, and col places each entry; the row is fixed
        // at 10 inside inscription.
        inscription("INSCRIPTIONFIRE", 0, -4, aspects(Aspect.FIRE, 32, Aspect.ENERGY, 16), Items.BLAZE_POWDER);
        inscription("INSCRIPTIONTHUNDER", 1, -2, aspects(Aspect.WEATHER, 32, Aspect.ENERGY, 16), Items.GLOWSTONE_DUST);
        inscription("INSCRIPTIONHEAL", 2, 0, aspects(Aspect.HEAL, 32, Aspect.LIFE, 16), Items.GLISTERING_MELON_SLICE);

        // Foci and charms
        entry(research("ELDRITCHFOCUS", aspects(Aspect.ELDRITCH, 6, Aspect.DARKNESS, 4, Aspect.MAGIC, 4), 6, -6, 3,
                TMItems.FOCUS_DARK_MATTER, "TMELDRITCHMAJOR", "FOCUSFIRE"),
                infusion("ELDRITCHFOCUS", TMItems.FOCUS_DARK_MATTER.get(), 6,
                        aspects(Aspect.ELDRITCH, 32, Aspect.DARKNESS, 24, Aspect.MAGIC, 16), TCItems.FOCUS_FIRE.get(),
                        TCItems.ELDRITCH_EYE.get(), TMItems.SHADOW_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get()));
        // A text-only secondary entry with one page and no recipes, so it skips entry; it reuses
        // the dark matter focus icon.
        research("DIFFUSIONUPGRADE", aspects(Aspect.EXCHANGE, 4, Aspect.ELDRITCH, 4, Aspect.AIR, 4), 8, -6, 3,
                TMItems.FOCUS_DARK_MATTER, "ELDRITCHFOCUS").setSecondary()
                .setPages(text("DIFFUSIONUPGRADE", 1)).registerResearchItem();
        // Iron corners, quartz edges and an entropy shard in the centre.
        entry(research("MACEFOCUS", aspects(Aspect.WEAPON, 4, Aspect.ENTROPY, 3, Aspect.MAGIC, 2), 6, -2, 2,
                TMItems.FOCUS_MAGE_MACE, "FOCUSSHOCK"),
                arcane("MACEFOCUS", new ItemStack(TMItems.FOCUS_MAGE_MACE.get()), aspects(Aspect.ENTROPY, 25, Aspect.FIRE, 15),
                        "IQI", "QEQ", "IQI", 'I', Items.IRON_INGOT, 'Q', Items.QUARTZ, 'E', TCItems.ENTROPY_SHARD.get()));
        // Two air shards and a piston go around the shock focus.
        entry(research("FOCUSSHOCKWAVE", aspects(Aspect.AIR, 4, Aspect.MOTION, 4, Aspect.WEAPON, 2), 8, -2, 2,
                TMItems.FOCUS_SHOCKWAVE, "FOCUSSHOCK"),
                infusion("FOCUSSHOCKWAVE", TMItems.FOCUS_SHOCKWAVE.get(), 3, aspects(Aspect.AIR, 16, Aspect.MOTION, 16),
                        TCItems.FOCUS_SHOCK.get(), TCItems.AIR_SHARD.get(), Items.PISTON, TCItems.AIR_SHARD.get()));
        // Quartz corners, balanced shards on the edges and a diamond at the centre.
        entry(research("FOCUSSHARD", aspects(Aspect.CRYSTAL, 4, Aspect.MAGIC, 3, Aspect.SENSES, 2), 6, 0, 2,
                TMItems.FOCUS_VIS_SHARD, "FOCUSFIRE"),
                arcane("FOCUSSHARD", new ItemStack(TMItems.FOCUS_VIS_SHARD.get()),
                        aspects(Aspect.FIRE, 15, Aspect.ENTROPY, 15, Aspect.AIR, 15),
                        "QBQ", "BDB", "QBQ", 'Q', Items.QUARTZ, 'B', TCItems.BALANCED_SHARD.get(), 'D', Items.DIAMOND));
        // Needs BOTTLETAINT and UNBALANCEDSHARDS; the fire focus is the centre.
        entry(research("TAINTFOCUS", aspects(Aspect.TAINT, 6, Aspect.BEAST, 3, Aspect.MAGIC, 3), 8, 0, 3,
                TMItems.FOCUS_TAINT_SWARM, "BOTTLETAINT", "UNBALANCEDSHARDS"),
                infusion("TAINTFOCUS", TMItems.FOCUS_TAINT_SWARM.get(), 5, aspects(Aspect.TAINT, 32, Aspect.BEAST, 16),
                        TCItems.FOCUS_FIRE.get(), TCItems.BOTTLED_TAINT.get(), TMItems.TAINTED_UNBALANCED_SHARD.get(),
                        TCItems.TAINTED_GOO.get(), TMItems.TAINTED_UNBALANCED_SHARD.get()));
        // Quartz corners, glowstone edges and a fire shard at the centre.
        entry(research("FOCUSLUMOS", aspects(Aspect.LIGHT, 4, Aspect.AIR, 2, Aspect.MAGIC, 2), 6, 2, 1,
                TMItems.FOCUS_LUMOS, "TAINTEDMAGIC"),
                arcane("FOCUSLUMOS", new ItemStack(TMItems.FOCUS_LUMOS.get()), aspects(Aspect.AIR, 10, Aspect.FIRE, 15),
                        "QGQ", "GSG", "QGQ", 'Q', Items.QUARTZ, 'G', Items.GLOWSTONE_DUST, 'S', TCItems.FIRE_SHARD.get()));
        // A bauble ring centred between glowstone and a golden carrot.
        entry(research("LUMOSRING", aspects(Aspect.LIGHT, 4, Aspect.SENSES, 4, Aspect.MAGIC, 2), 8, 2, 2,
                TMItems.LUMOS_RING, "FOCUSLUMOS"),
                infusion("LUMOSRING", TMItems.LUMOS_RING.get(), 3, aspects(Aspect.LIGHT, 16, Aspect.SENSES, 16),
                        TCItems.BAUBLE_RING.get(), Items.GLOWSTONE_DUST, Items.GOLDEN_CARROT, Items.GLOWSTONE_DUST));
        // Centres a primal charm between alternating feathers and air shards.
        entry(research("FLYTECHARM", aspects(Aspect.FLIGHT, 6, Aspect.AIR, 4, Aspect.MAGIC, 4), 8, 4, 3,
                TMItems.FLYTE_CHARM, "HOVERHARNESS"),
                infusion("FLYTECHARM", TMItems.FLYTE_CHARM.get(), 6, aspects(Aspect.FLIGHT, 32, Aspect.AIR, 32),
                        TCItems.PRIMAL_CHARM.get(), Items.FEATHER, TCItems.AIR_SHARD.get(), Items.FEATHER,
                        TCItems.AIR_SHARD.get()));

        // Proxy of the bundled Eldritch Revelation, shown here once that research is complete.
        ResearchItem proxy = research("TMELDRITCHMAJOR", new AspectList(), 7, -7, 1, TCItems.ELDRITCH_EYE)
                .setSpecial().setConcealed().setRound().setStub().setHidden()
                .setPages(new ResearchPage("tc.research_page.ELDRITCHMAJOR.1"), text("TMELDRITCHMAJOR", 1));
        // Points at ELDRITCHMAJOR; the proxy's first page reuses that research's own page key
        // before the mod's text page.
        proxy.derivedFrom = new String[]{"ELDRITCHMAJOR"};
        proxy.registerResearchItem();
        // This is null when no ELDRITCHMAJOR entry is registered at this point; then no link is
        // made, but the proxy stays registered.
        ResearchItem original = ResearchCategories.getResearch("ELDRITCHMAJOR");
        if (original != null) {
            // Copies the existing siblings into a mutable list, treating a null array as empty.
            List<String> siblings = new ArrayList<>(original.siblings == null ? List.of() : List.of(original.siblings));
            // Skips a duplicate, so the proxy key is listed only once.
            if (!siblings.contains(proxy.key)) siblings.add(proxy.key);
            // Writes back a new array rather than editing the old one in place.
            original.siblings = siblings.toArray(String[]::new);
        }

        // Each key gets its warp amount through the API; the map's iteration order is unspecified,
        // and nothing here depends on it.
        RESEARCH_WARP.forEach(ThaumcraftApi::addWarpToResearch);
    }

    /** Grants, once per player, the warp of entries they had learned before those entries carried it. */
    public static void migrateResearchWarp(ServerPlayer player) {
        // The migration flag is stored in this player's persistent data.
        CompoundTag data = PlayerProgressData.persistentData(player);
        // If the player is already migrated, nothing more is granted.
        if (data.getBoolean(WARP_MIGRATED)) return;
        RESEARCH_WARP.forEach((key, warp) -> {
            // Example: a player holding SHADOWMETAL and VOIDBLOOD gets permanent warp 2 and then
            // 3; keys the player does not hold add nothing.
            if (TCResearchManager.has(player, key)) TCWarpEvents.addPermanentWarp(player, warp);
        });
        // The flag is set even when nothing was granted, so entries learned later never pass
        // through this grant.
        data.putBoolean(WARP_MIGRATED, true);
    }

    /**
     * Arguments run key, aspects, grid column, grid row, complexity, icon, then parents; for
     * example, WARPTREE sits at column -4, row 1 with complexity 2 under UNBALANCEDSHARDS.
     */
    private static ResearchItem research(String key, AspectList tags, int col, int row, int complexity, ItemLike icon,
            String... parents) {
        ResearchItem item = new ResearchItem(key, CATEGORY, tags, col, row, complexity, new ItemStack(icon));
        // setParents is skipped for an entry without parents, such as the root or THAUMIUMKATANA.
        return parents.length == 0 ? item : item.setParents(parents);
    }

    /** Registers an entry with its text page followed by one page per recipe it teaches. */
    private static void entry(ResearchItem item, Object... recipes) {
        // Page one is always the entry's first text page, taken from its key.
        List<ResearchPage> pages = new ArrayList<>();
        pages.add(text(item.key, 1));
        for (Object recipe : recipes) {
            // Sorts each recipe object by type into the matching page kind. Anything else throws
            // IllegalArgumentException, and a null element makes the switch throw
            // NullPointerException because no case null is present.
            pages.add(switch (recipe) {
                case thaumcraft.api.crafting.IArcaneRecipe arcane -> new ResearchPage(arcane);
                case thaumcraft.api.crafting.CrucibleRecipe crucible -> new ResearchPage(crucible);
                case thaumcraft.api.crafting.InfusionRecipe infusion -> new ResearchPage(infusion);
                default -> throw new IllegalArgumentException("Not a recipe: " + recipe);
            });
        }
        // Registration happens only after all pages are built, so an exception above leaves the
        // entry unregistered.
        item.setPages(pages.toArray(ResearchPage[]::new)).registerResearchItem();
    }

    private static ResearchPage text(String key, int page) {
        // For example, text("CAP_shadowmetal", 1) gives taintedmagic.research.cap_shadowmetal.1;
        // Locale.ROOT keeps the lowercasing the same under every default locale.
        return new ResearchPage("taintedmagic.research." + key.toLowerCase(Locale.ROOT) + "." + page);
    }

    /** Pairs of aspect and amount; an aspect named twice adds up. */
    private static AspectList aspects(Object... pairs) {
        AspectList list = new AspectList();
        // Reads pairs at even indexes: an odd count throws ArrayIndexOutOfBoundsException and a
        // wrong type throws ClassCastException. aspects(Aspect.TAINT, 4) gives one aspect at 4.
        for (int i = 0; i < pairs.length; i += 2) list.add((Aspect) pairs[i], (Integer) pairs[i + 1]);
        return list;
    }

    private static Object arcane(String key, ItemStack result, AspectList aspects, Object... recipe) {
        // After the essentia, recipe holds the grid rows, then symbol and item pairs, passed
        // through unchanged.
        return ThaumcraftApi.addArcaneCraftingRecipe(key, result, aspects, recipe);
    }

    private static Object shapeless(String key, ItemStack result, AspectList aspects, Object... recipe) {
        // recipe is the loose ingredient list, with no grid.
        return ThaumcraftApi.addShapelessArcaneCraftingRecipe(key, result, aspects, recipe);
    }

    private static Object crucible(String key, ItemStack result, ItemLike catalyst, AspectList aspects) {
        // The catalyst becomes a one-item stack.
        return ThaumcraftApi.addCrucibleRecipe(key, result, new ItemStack(catalyst), aspects);
    }

    private static Object infusion(String key, ItemLike result, int instability, AspectList aspects, ItemLike central,
            ItemLike... components) {
        // Each pedestal item becomes a one-item stack, keeping order and duplicates.
        ItemStack[] parts = new ItemStack[components.length];
        for (int i = 0; i < parts.length; i++) parts[i] = new ItemStack(components[i]);
        return ThaumcraftApi.addInfusionCraftingRecipe(key, new ItemStack(result), instability, aspects,
                new ItemStack(central), parts);
    }

    /** A fortress blade: the lesser blade in the middle of twelve pedestals of metal, cloth and shards. */
    private static Object katana(String key, ItemLike result, ItemLike central, ItemLike metal, AspectList aspects) {
        // Instability is fixed at 6; the pedestals take four of the metal, then pairs of shadow
        // cloth, balanced shards, enchanted fabric and obsidian.
        return infusion(key, result, 6, aspects, central, metal, metal, metal, metal, TMItems.SHADOW_IMBUED_CLOTH.get(),
                TMItems.SHADOW_IMBUED_CLOTH.get(), TCItems.BALANCED_SHARD.get(), TCItems.BALANCED_SHARD.get(),
                TCItems.ENCHANTED_FABRIC.get(), TCItems.ENCHANTED_FABRIC.get(), Items.OBSIDIAN, Items.OBSIDIAN);
    }

    /** A rune infused into any of the three katanas, keeping the blade and adding the inscription. */
    private static void inscription(String key, int rune, int col, AspectList aspects, ItemLike reagent) {
        // One transform recipe is built per blade, all under the same key, so the entry shows
        // three recipe pages.
        List<Object> recipes = new ArrayList<>();
        for (ItemLike blade : List.of(TMItems.THAUMIUM_KATANA.get(), TMItems.VOIDMETAL_KATANA.get(),
                TMItems.SHADOWMETAL_KATANA.get())) {
            // Copies the input blade so the recipe never alters the stack it was given, then sets
            // the rune; whatever else the blade carried stays on the copy.
            recipes.add(ThaumcraftApi.addInfusionTransformRecipe(key, stack -> {
                ItemStack inscribed = stack.copy();
                KatanaItem.setInscription(inscribed, rune);
                return inscribed;
            }, 4, aspects, new ItemStack(blade), true, new ItemStack(reagent), new ItemStack(reagent),
                    new ItemStack(TCItems.SALIS_MUNDUS.get()), new ItemStack(reagent)));
        }
        // Every inscription entry sits on row 10 under THAUMIUMKATANA with complexity 2;
        // recipes.toArray() is passed straight through as the varargs array.
        entry(research(key, aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 3, Aspect.MIND, 2), col, 10, 2,
                TMItems.THAUMIUM_KATANA, "THAUMIUMKATANA").setSecondary(), recipes.toArray());
    }
}
