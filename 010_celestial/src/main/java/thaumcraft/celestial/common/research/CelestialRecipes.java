/*
 * Registers this module's crafting recipes with the Thaumcraft API once and keeps each returned
 * recipe in a public static field. bootstrap adds five arcane recipes, each keyed by the research
 * entry that unlocks it, then five infusion recipes all keyed to CELESTIAL_APPLICATIONS. The
 * helper aspects builds the aspect costs, commonParts builds the ring of infusion components, and
 * armor reuses one infusion template for the four armor pieces. CelestialResearch reads these
 * fields to add recipe pages, so this bootstrap has to run before that one; until it runs, every
 * field is null.
 */
package thaumcraft.celestial.common.research;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class CelestialRecipes {
    /**
     * Each field holds what the API returned for that recipe and stays null until bootstrap runs;
     * CelestialResearch passes them as page contents.
     */
    public static IArcaneRecipe stargazingInstrument;
    public static IArcaneRecipe celestialLens;
    public static IArcaneRecipe astrolabe;
    public static IArcaneRecipe lunarPhaseInstrument;
    public static IArcaneRecipe arcaneContemplator;
    public static InfusionRecipe astralBlade;
    public static InfusionRecipe astralHelmet;
    public static InfusionRecipe astralChestplate;
    public static InfusionRecipe astralLeggings;
    public static InfusionRecipe astralBoots;

    private static boolean initialized;

    private CelestialRecipes() {
    }

    public static synchronized void bootstrap() {
        if (initialized) {
            return;
        }
        // Set before any registration, so a later call returns at once even if this one threw
        // partway, and no recipe is registered twice.
        initialized = true;

        // The first argument is the research key, matching the CelestialResearch entry of the same
        // name; the three strings form a grid in which each letter stands for the item given after
        // it.
        stargazingInstrument = ThaumcraftApi.addArcaneCraftingRecipe("STARGAZING_INSTRUMENT",
                new ItemStack(CelestialBlocks.STARGAZING_INSTRUMENT.get()),
                aspects(Aspect.AIR, 8, Aspect.ORDER, 8, Aspect.FIRE, 4, Aspect.WATER, 4),
                "GAG",
                "ICI",
                "WWW",
                'A', Items.AMETHYST_SHARD,
                'C', Items.COMPASS,
                'G', Items.GOLD_INGOT,
                'I', Items.IRON_INGOT,
                'W', TCBlocks.GREATWOOD_PLANKS.get());

        celestialLens = ThaumcraftApi.addArcaneCraftingRecipe("CELESTIAL_LENS",
                new ItemStack(CelestialBlocks.CELESTIAL_LENS.get()),
                aspects(Aspect.AIR, 8, Aspect.FIRE, 8, Aspect.ORDER, 4),
                "GPG",
                "ISI",
                "WWW",
                'G', Items.GOLD_INGOT,
                'I', Items.IRON_INGOT,
                'P', Blocks.GLASS_PANE,
                'S', Items.SPYGLASS,
                'W', TCBlocks.GREATWOOD_PLANKS.get());

        astrolabe = ThaumcraftApi.addArcaneCraftingRecipe("ASTROLABE",
                new ItemStack(CelestialBlocks.ASTROLABE.get()),
                aspects(Aspect.ORDER, 12, Aspect.AIR, 8, Aspect.ENTROPY, 4),
                "GCG",
                "ITI",
                "WWW",
                'C', Items.COMPASS,
                'G', Items.GOLD_INGOT,
                'I', Items.IRON_INGOT,
                'T', Items.CLOCK,
                'W', TCBlocks.GREATWOOD_PLANKS.get());

        lunarPhaseInstrument = ThaumcraftApi.addArcaneCraftingRecipe("LUNAR_PHASE_INSTRUMENT",
                new ItemStack(CelestialBlocks.LUNAR_PHASE_INSTRUMENT.get()),
                aspects(Aspect.WATER, 12, Aspect.ORDER, 8, Aspect.ENTROPY, 4),
                "GQG",
                "ICI",
                "WWW",
                'C', Items.CLOCK,
                'G', Items.GOLD_INGOT,
                'I', Items.IRON_INGOT,
                'Q', Items.QUARTZ,
                'W', TCBlocks.GREATWOOD_PLANKS.get());

        // Unlike the instruments, this grid uses Thaumcraft items and blocks throughout, and its
        // aspect cost totals 72, against 20 to 24 for the other arcane recipes.
        arcaneContemplator = ThaumcraftApi.addArcaneCraftingRecipe("ARCANE_CONTEMPLATOR",
                new ItemStack(CelestialBlocks.ARCANE_CONTEMPLATOR.get()),
                aspects(Aspect.WATER, 16, Aspect.EARTH, 16, Aspect.ORDER, 16, Aspect.MIND, 12, Aspect.MECHANISM, 12),
                "TBT",
                "KRK",
                "TWT",
                'T', TCItems.THAUMIUM_INGOT.get(),
                'B', TCBlocks.BRAIN_JAR.get(),
                'K', TCItems.KNOWLEDGE_FRAGMENT.get(),
                'R', TCBlocks.RESEARCH_TABLE.get(),
                'W', TCBlocks.GREATWOOD_PLANKS.get());

        // The thaumium sword is the central item, and commonParts(true) makes the eldritch eye the
        // last component.
        astralBlade = ThaumcraftApi.addInfusionCraftingRecipe("CELESTIAL_APPLICATIONS",
                new ItemStack(CelestialItems.ASTRAL_BLADE.get()), 12,
                aspects(Aspect.MAGIC, 256, Aspect.WEAPON, 256, Aspect.LIGHT, 192, Aspect.VOID, 192,
                        Aspect.ENERGY, 192, Aspect.ELDRITCH, 128),
                new ItemStack(TCItems.THAUMIUM_SWORD.get()), commonParts(true));
        // The four armor pieces share one template that changes only the output and the thaumium
        // piece in the centre.
        astralHelmet = armor(CelestialItems.ASTRAL_HELMET.get(), TCItems.THAUMIUM_HELM.get());
        astralChestplate = armor(CelestialItems.ASTRAL_CHESTPLATE.get(), TCItems.THAUMIUM_CHESTPLATE.get());
        astralLeggings = armor(CelestialItems.ASTRAL_LEGGINGS.get(), TCItems.THAUMIUM_LEGGINGS.get());
        astralBoots = armor(CelestialItems.ASTRAL_BOOTS.get(), TCItems.THAUMIUM_BOOTS.get());
    }

    /**
     * Same shape as the blade recipe, but ARMOR replaces WEAPON, ORDER replaces ENERGY, and the
     * balanced shard is the last component.
     */
    private static InfusionRecipe armor(Item output, Item center) {
        return ThaumcraftApi.addInfusionCraftingRecipe("CELESTIAL_APPLICATIONS",
                new ItemStack(output), 12,
                aspects(Aspect.MAGIC, 256, Aspect.ARMOR, 256, Aspect.LIGHT, 192, Aspect.VOID, 192,
                        Aspect.ORDER, 192, Aspect.ELDRITCH, 128),
                new ItemStack(center), commonParts(false));
    }

    /**
     * Builds a new array of twelve new stacks on each call, so no two recipes share component
     * objects: four astral alloy, one of each essence, two primordial pearls, a nether star, a
     * primal charm, and one item chosen by blade.
     */
    private static ItemStack[] commonParts(boolean blade) {
        return new ItemStack[]{
                new ItemStack(CelestialItems.ASTRAL_ALLOY.get()),
                new ItemStack(CelestialItems.ASTRAL_ALLOY.get()),
                new ItemStack(CelestialItems.ASTRAL_ALLOY.get()),
                new ItemStack(CelestialItems.ASTRAL_ALLOY.get()),
                new ItemStack(CelestialItems.SOLAR_ESSENCE.get()),
                new ItemStack(CelestialItems.LUNAR_ESSENCE.get()),
                new ItemStack(CelestialItems.STELLAR_ESSENCE.get()),
                new ItemStack(TCItems.PRIMORDIAL_PEARL.get()),
                new ItemStack(TCItems.PRIMORDIAL_PEARL.get()),
                new ItemStack(Items.NETHER_STAR),
                new ItemStack(TCItems.PRIMAL_CHARM.get()),
                new ItemStack(blade ? TCItems.ELDRITCH_EYE.get() : TCItems.BALANCED_SHARD.get())
        };
    }

    // Builds an aspect list from alternating (Aspect, amount) pairs; a trailing unpaired entry is ignored.
    private static AspectList aspects(Object... entries) {
        AspectList list = new AspectList();
        // Steps two at a time while a full pair remains: for AIR, 8, ORDER, 8 it adds at i = 0 and
        // i = 2 and stops at i = 4; an entry of the wrong type makes the casts throw
        // ClassCastException.
        for (int i = 0; i + 1 < entries.length; i += 2) {
            list.add((Aspect) entries[i], (Integer) entries[i + 1]);
        }
        return list;
    }
}
