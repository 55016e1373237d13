/*
 * Registers five infusion enchantment recipes with the Thaumcraft API on first use, and stores
 * each returned recipe under its enchantment key for lookup or listing. bootstrap runs its body
 * once, under the class lock. Both get and all call bootstrap first, so callers never need to call
 * it themselves. Each recipe's items become one-count component stacks, and its aspect cost is
 * built from alternating aspect/amount pairs.
 */
package tb.common.crafting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

import tb.common.registry.TBEnchantments;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.common.registry.TCItems;

public final class TBEnchantmentRecipes {
    /**
     * Keeps insertion order, so all() lists recipes in the order bootstrap added them. A second
     * add for the same enchantment would replace the earlier entry.
     */
    private static final LinkedHashMap<ResourceKey<Enchantment>, InfusionEnchantmentRecipe> RECIPES = new LinkedHashMap<>();
    private static boolean bootstrapped;
    private TBEnchantmentRecipes() {}

    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        // The flag is set before the adds run, so a re-entrant call on the same thread during
        // registration returns at once instead of registering again.
        bootstrapped = true;
        add("TB.ElderKnowledge", TBEnchantments.ELDER_KNOWLEDGE, 2, 2, aspects(Aspect.MAGIC, 8, Aspect.MIND, 8, Aspect.WEAPON, 8), Items.PAPER, Items.PAPER, Items.PAPER, TCItems.ZOMBIE_BRAIN.get(), TCItems.SALIS_MUNDUS.get());
        add("TB.EldritchBane", TBEnchantments.ELDRITCH_BANE, 2, 2, aspects(Aspect.DEATH, 8, Aspect.ELDRITCH, 8, Aspect.WEAPON, 8), Items.ENDER_PEARL, Items.ENDER_EYE, TCItems.SALIS_MUNDUS.get(), TCItems.SALIS_MUNDUS.get());
        add("TB.MagicTouch", TBEnchantments.MAGIC_TOUCH, 2, 3, aspects(Aspect.MAGIC, 8, Aspect.AURA, 8, Aspect.WEAPON, 8), TCItems.SALIS_MUNDUS.get(), TCItems.SALIS_MUNDUS.get(), TCItems.SALIS_MUNDUS.get(), Items.PAPER);
        add("TB.Vaporising", TBEnchantments.VAPORISING, 2, 3, aspects(Aspect.MAGIC, 8, Aspect.CRYSTAL, 8, Aspect.TRAP, 8), TCItems.SALIS_MUNDUS.get(), TCItems.SALIS_MUNDUS.get(), Items.DIAMOND);
        add("TB.Tainted", TBEnchantments.TAINTED, 5, 3, aspects(Aspect.TAINT, 16), TCItems.TAINTED_GOO.get(), TCItems.TAINT_TENDRIL.get(), TCItems.SALIS_MUNDUS.get());
    }

    public static InfusionEnchantmentRecipe get(final ResourceKey<Enchantment> key) {
        bootstrap();
        return RECIPES.get(key);
    }

    public static Map<ResourceKey<Enchantment>, InfusionEnchantmentRecipe> all() {
        bootstrap();
        // The map is copied before it is wrapped, so later puts into RECIPES do not show through
        // the returned view.
        return Collections.unmodifiableMap(new LinkedHashMap<>(RECIPES));
    }

    private static void add(final String research, final ResourceKey<Enchantment> enchantment, final int instability, final int xp, final AspectList aspects, final Item... items) {
        final ItemStack[] components = new ItemStack[items.length];
        // Each item becomes its own one-count stack, so a repeated item such as the three PAPER
        // stays as three separate components.
        for (int i = 0; i < items.length; i++) components[i] = new ItemStack(items[i]);
        final InfusionEnchantmentRecipe recipe = ThaumcraftApi.addInfusionEnchantmentRecipe(research, enchantment, instability, xp, aspects, components);
        RECIPES.put(enchantment, recipe);
    }

    // Builds an aspect list from alternating aspect/amount pairs.
    private static AspectList aspects(final Object... values) {
        final AspectList result = new AspectList();
        // Values are read two at a time, so they need an even count with an Aspect at each even
        // index and an Integer at each odd one. For example, (MAGIC, 8, MIND, 8) makes two add
        // calls.
        for (int i = 0; i < values.length; i += 2) result.add((Aspect) values[i], (Integer) values[i + 1]);
        return result;
    }
}
