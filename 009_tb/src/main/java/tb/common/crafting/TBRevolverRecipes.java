/*
 * Registers the revolver's base infusion recipe and one infusion recipe per revolver upgrade, then
 * keeps those upgrade recipes in a map keyed by upgrade. All registration runs once, inside
 * bootstrap, which each public accessor calls first, so the first lookup from any caller triggers
 * it. Upgrade recipes are built through add or addStacks, which both end in addStacks: it puts the
 * recipe in the map and also appends it to ThaumcraftApi's crafting recipe list. The aspects and
 * primals helpers build the essentia cost lists passed to each recipe.
 */
package tb.common.crafting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import tb.api.RevolverUpgrade;
import tb.common.registry.TBItems;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.registry.TCItems;

public final class TBRevolverRecipes {
    /**
     * LinkedHashMap keeps registration order, so upgrades() iterates in the order the add calls
     * appear in bootstrap. Each upgrade keys one recipe; a second put for the same upgrade would
     * replace the first in this map.
     */
    private static final Map<RevolverUpgrade, RevolverInfusionRecipe> UPGRADES = new LinkedHashMap<>();

    /**
     * Written and read only inside the synchronized bootstrap, which guards all three static
     * fields.
     */
    private static boolean bootstrapped;

    /**
     * Stays null until bootstrap has run; callers should read it through revolver(), which runs
     * bootstrap first.
     */
    private static InfusionRecipe revolver;

    private TBRevolverRecipes() {}

    /**
     * Idempotent: after the first call, later calls return at once. Because the method is
     * synchronized, a thread that calls an accessor during another thread's registration waits and
     * then sees the filled map.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        // The flag is set before registering, so a reentrant call from the same thread returns
        // early instead of registering every recipe a second time.
        bootstrapped = true;

        // The returned recipe is kept so that revolver() can hand it out. The twelve surrounding
        // components follow the central iron block in the order given.
        revolver = ThaumcraftApi.addInfusionCraftingRecipe(
                "TB.Revolver",
                new ItemStack(TBItems.REVOLVER.get()),
                5,
                new AspectList()
                        .add(Aspect.WEAPON, 256)
                        .add(Aspect.METAL, 32)
                        .add(Aspect.PLANT, 16)
                        .add(Aspect.TOOL, 12)
                        .add(Aspect.ENERGY, 32)
                        .add(Aspect.MECHANISM, 12)
                        .add(Aspect.VOID, 16)
                        .add(Aspect.FIRE, 32),
                new ItemStack(Items.IRON_BLOCK),
                new ItemStack[] {
                        new ItemStack(Items.FIRE_CHARGE),
                        new ItemStack(Items.GUNPOWDER),
                        new ItemStack(TCItems.PRIMAL_CHARM.get()),
                        new ItemStack(TCItems.GREATWOOD_LOG.get()),
                        new ItemStack(Items.GUNPOWDER),
                        InfusionRecipe.wildcard(TCItems.FOCUS_FIRE.get()),
                        new ItemStack(Items.FIRE_CHARGE),
                        new ItemStack(Items.GUNPOWDER),
                        InfusionRecipe.wildcard(TCItems.BONE_BOW.get()),
                        new ItemStack(TCItems.GREATWOOD_LOG.get()),
                        new ItemStack(Items.GUNPOWDER),
                        new ItemStack(Items.REDSTONE_TORCH)
                });

        // The int after the upgrade is the instability passed on to RevolverInfusionRecipe. Plain
        // items go through add, which wraps each in a one-count ItemStack.
        add("TB.Revolver.Accuracy", RevolverUpgrade.ACCURACY, 1,
                aspects(Aspect.ORDER, 8, Aspect.SENSES, 8),
                Items.GLASS_PANE, Items.CARROT, Items.GLASS_PANE, Items.GLASS_PANE,
                TCItems.SALIS_MUNDUS.get(), Items.GLASS_PANE);
        add("TB.Revolver.Atropods", RevolverUpgrade.BANE_OF_ATROPODS, 1,
                aspects(Aspect.DEATH, 8, Aspect.BEAST, 8, Aspect.CRAFT, 8),
                Items.SPIDER_EYE, Items.FERMENTED_SPIDER_EYE, Items.SPIDER_EYE, TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.EldritchBane", RevolverUpgrade.BANE_OF_ELDRITCH, 2,
                aspects(Aspect.DEATH, 8, Aspect.ELDRITCH, 8),
                Items.ENDER_EYE, TCItems.SALIS_MUNDUS.get(), Items.ENDER_PEARL);
        add("TB.Revolver.Dueling", RevolverUpgrade.DUELING, 2,
                aspects(Aspect.DEATH, 8, Aspect.MAN, 8),
                TCItems.SALIS_MUNDUS.get(), Items.WHITE_BED, TCItems.SALIS_MUNDUS.get(),
                Items.GHAST_TEAR, TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.Efficiency", RevolverUpgrade.EFFICIENCY, 0,
                aspects(Aspect.ORDER, 8, Aspect.EXCHANGE, 8),
                TCItems.SALIS_MUNDUS.get(), Items.BLAZE_POWDER, TCItems.SALIS_MUNDUS.get(),
                Items.ENCHANTED_BOOK, TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.Eldritch", RevolverUpgrade.ELDRITCH, 5,
                aspects(Aspect.ELDRITCH, 8, Aspect.VOID, 8),
                TCItems.ELDRITCH_EYE.get(), TCItems.SALIS_MUNDUS.get(), TCItems.ELDRITCH_EYE.get(),
                TCItems.SALIS_MUNDUS.get());
        // addStacks is used instead of add because this component list holds a wildcard stack,
        // which add cannot build from a plain Item.
        addStacks("TB.Revolver.Heavy", RevolverUpgrade.HEAVY, 0,
                aspects(Aspect.WEAPON, 8, Aspect.METAL, 8),
                new ItemStack(TCItems.SALIS_MUNDUS.get()), InfusionRecipe.wildcard(Items.IRON_SWORD),
                new ItemStack(TCItems.SALIS_MUNDUS.get()));
        addStacks("TB.Revolver.Knowledge", RevolverUpgrade.KNOWLEDGE, 0,
                aspects(Aspect.MIND, 8, Aspect.AURA, 8),
                InfusionRecipe.wildcard(TCItems.SCRIBING_TOOLS.get()),
                new ItemStack(TCItems.SALIS_MUNDUS.get()), new ItemStack(Items.BOOK),
                new ItemStack(TCItems.SALIS_MUNDUS.get()), new ItemStack(Items.PAPER));
        addStacks("TB.Revolver.Piercing", RevolverUpgrade.PIERCING, 12,
                aspects(Aspect.WEAPON, 32, Aspect.AIR, 64),
                new ItemStack(TCItems.AIR_ARROW.get()), new ItemStack(TCItems.FIRE_ARROW.get()),
                new ItemStack(TCItems.WATER_ARROW.get()), InfusionRecipe.wildcard(Items.DIAMOND_SWORD),
                new ItemStack(TCItems.EARTH_ARROW.get()), new ItemStack(TCItems.ORDER_ARROW.get()),
                new ItemStack(TCItems.ENTROPY_ARROW.get()));
        addStacks("TB.Revolver.Power", RevolverUpgrade.POWER, 2,
                aspects(Aspect.WEAPON, 16),
                new ItemStack(Items.GUNPOWDER), new ItemStack(TCItems.SALIS_MUNDUS.get()),
                new ItemStack(Items.FIRE_CHARGE), new ItemStack(TCItems.SALIS_MUNDUS.get()),
                InfusionRecipe.wildcard(Items.FIREWORK_ROCKET));
        // primals appends the six primal aspects at 64 each to WEAPON 64 and MAGIC 64, giving an
        // eight-aspect cost.
        add("TB.Revolver.Primal", RevolverUpgrade.PRIMAL, 12,
                primals(new AspectList().add(Aspect.WEAPON, 64).add(Aspect.MAGIC, 64), 64),
                TCItems.SALIS_MUNDUS.get(), TCItems.PRIMORDIAL_PEARL.get(), Items.DIAMOND,
                TCItems.PRIMORDIAL_PEARL.get(), TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.Silver", RevolverUpgrade.SILVER, 0,
                aspects(Aspect.DEATH, 8, Aspect.BEAST, 8, Aspect.UNDEAD, 8),
                TCItems.SALIS_MUNDUS.get(), TCItems.QUICKSILVER.get(), TCItems.PRIMAL_CHARM.get(),
                TCItems.QUICKSILVER.get(), TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.Speed", RevolverUpgrade.SPEED, 2,
                aspects(Aspect.MOTION, 8, Aspect.AIR, 8),
                TCItems.SALIS_MUNDUS.get(), Items.FEATHER, TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.Tainted", RevolverUpgrade.TAINTED, 4,
                aspects(Aspect.TAINT, 8, Aspect.WEAPON, 8),
                TCItems.TAINTED_GOO.get(), TCItems.SALIS_MUNDUS.get(), TCItems.TAINT_TENDRIL.get(),
                TCItems.SALIS_MUNDUS.get());
        add("TB.Revolver.Void", RevolverUpgrade.VOID, 4,
                aspects(Aspect.VOID, 8, Aspect.TOOL, 8),
                TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get(),
                TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get(),
                TCItems.VOID_METAL_INGOT.get());
    }

    /**
     * Runs bootstrap first, so this never returns the field before registration has been
     * attempted.
     */
    public static InfusionRecipe revolver() {
        bootstrap();
        return revolver;
    }

    /**
     * Returns null for any upgrade that bootstrap did not register, as Map.get does for an absent
     * key.
     */
    public static RevolverInfusionRecipe upgrade(RevolverUpgrade upgrade) {
        bootstrap();
        return UPGRADES.get(upgrade);
    }

    /**
     * The wrapper blocks changes by callers but reads through to UPGRADES, so it is a live view,
     * not a snapshot.
     */
    public static Map<RevolverUpgrade, RevolverInfusionRecipe> upgrades() {
        bootstrap();
        return Collections.unmodifiableMap(UPGRADES);
    }

    /**
     * Converts each Item into a single-count ItemStack in the same order, then delegates to
     * addStacks. The component order is kept as given.
     */
    private static void add(String research, RevolverUpgrade upgrade, int instability, AspectList aspects,
                            Item... items) {
        ItemStack[] stacks = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) stacks[i] = new ItemStack(items[i]);
        addStacks(research, upgrade, instability, aspects, stacks);
    }

    /**
     * Registers the recipe in two places: the local map used by upgrade() and upgrades(), and
     * Thaumcraft's global crafting list.
     */
    private static void addStacks(String research, RevolverUpgrade upgrade, int instability, AspectList aspects,
                                  ItemStack... stacks) {
        RevolverInfusionRecipe recipe = new RevolverInfusionRecipe(research, upgrade, instability, aspects, stacks);
        UPGRADES.put(upgrade, recipe);
        ThaumcraftApi.getCraftingRecipes().add(recipe);
    }

    // Values are alternating aspect / amount pairs.
    private static AspectList aspects(Object... values) {
        AspectList result = new AspectList();
        for (int i = 0; i < values.length; i += 2) {
            result.add((Aspect) values[i], (Integer) values[i + 1]);
        }
        return result;
    }

    /**
     * Adds the amount to the passed list itself and returns that same list; it does not build a
     * copy.
     */
    private static AspectList primals(AspectList result, int amount) {
        return result.add(Aspect.AIR, amount).add(Aspect.WATER, amount).add(Aspect.EARTH, amount)
                .add(Aspect.FIRE, amount).add(Aspect.ORDER, amount).add(Aspect.ENTROPY, amount);
    }
}
