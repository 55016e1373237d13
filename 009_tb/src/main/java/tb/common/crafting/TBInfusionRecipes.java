/*
 * Builds the mod's infusion recipes through ThaumcraftApi.addInfusionCraftingRecipe and keeps the
 * returned recipes in a map keyed by name. bootstrap registers everything once and ends by running
 * the enchantment and revolver recipe bootstraps. recipes calls bootstrap first, so reading the
 * map also triggers registration. The helpers nodeFocus, bracelet and ukulele fill in the
 * instability, aspects and components shared by each family of recipes, and add turns item-likes
 * into single stacks before registering.
 */
package tb.common.crafting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import tb.common.compat.TBForbiddenMagicCompat;
import tb.common.config.TBCommonConfig;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.registry.TCItems;

/**
 * Registers the mod's infusion recipes with Thaumcraft, keyed by name, together with the
 * infusion-enchantment and revolver recipes, once.
 */
public final class TBInfusionRecipes {
    /**
     * Maps each name to its recipe, kept in registration order for recipes.
     */
    private static final LinkedHashMap<String, InfusionRecipe> RECIPES = new LinkedHashMap<>();
    /**
     * Guarded by the class lock, since it is read and set only inside the synchronized bootstrap.
     */
    private static boolean bootstrapped;

    private TBInfusionRecipes() {
    }

    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        // Set before any registration, so a call that reaches bootstrap again on the same thread
        // while it runs returns at once instead of registering everything twice.
        bootstrapped = true;
        // Salis mundus appears in many recipes, so it is fetched once here.
        ItemLike salis = TCItems.SALIS_MUNDUS.get();
        // The arguments to add are the map name, research key, output, instability, aspect cost,
        // central item, then the surrounding components in order; this recipe places eight of them
        // around the thaumium wand core.
        add("void_wand_core", "ROD_tbvoid", TBItems.VOID_WAND_CORE.get(), 6, aspects(Aspect.ELDRITCH, 64, Aspect.VOID, 64),
                TBItems.THAUMIUM_WAND_CORE.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.ELDRITCH_EYE.get(), TCItems.VOID_METAL_INGOT.get(),
                TCItems.PRIMAL_CHARM.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.ELDRITCH_EYE.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.PRIMORDIAL_PEARL.get());
        add("void_seed", "TB.VoidSeed", TBItems.VOID_SEED.get(), 2, aspects(Aspect.VOID, 16, Aspect.PLANT, 8, Aspect.ELDRITCH, 8),
                Items.WHEAT_SEEDS, TCItems.VOID_SEED.get(), salis, TCItems.VOID_METAL_NUGGET.get(), salis);
        add("focus_drain", "TB.Foci.Drain", TBItems.FOCUS_DRAIN.get(), 3, aspects(Aspect.WATER, 16, Aspect.VOID, 16, Aspect.MAGIC, 8),
                TCItems.FOCUS_SHOCK.get(), Items.BUCKET, TCItems.WATER_SHARD.get(), Items.WATER_BUCKET, TCItems.WATER_SHARD.get());
        add("focus_experience", "TB.Foci.Experience", TBItems.FOCUS_EXPERIENCE.get(), 3, aspects(Aspect.MIND, 16, Aspect.EXCHANGE, 16, Aspect.MAGIC, 8),
                TCItems.FOCUS_SHOCK.get(), Items.EXPERIENCE_BOTTLE, TCItems.ORDER_SHARD.get(), Items.EXPERIENCE_BOTTLE, TCItems.ENTROPY_SHARD.get());
        add("focus_flux", "TB.Foci.Flux", TBItems.FOCUS_FLUX.get(), 3, aspects(Aspect.TAINT, 16, Aspect.ORDER, 16, Aspect.MAGIC, 8),
                TCItems.FOCUS_SHOCK.get(), TCItems.TAINTED_GOO.get(), TCItems.ORDER_SHARD.get(), TCItems.TAINT_TENDRIL.get(), TCItems.ORDER_SHARD.get());
        add("focus_activation", "TB.Foci.Activation", TBItems.FOCUS_ACTIVATION.get(), 2, aspects(Aspect.MECHANISM, 16, Aspect.MOTION, 8, Aspect.MAGIC, 8),
                TCItems.FOCUS_FIRE.get(), Items.REDSTONE_TORCH, Items.REDSTONE, Items.REDSTONE_TORCH, Items.REDSTONE);
        add("crying_obsidian", "TB.CryingObs", TBBlocks.CRYING_OBSIDIAN_ITEM.get(), 4, aspects(Aspect.VOID, 16, Aspect.LIFE, 16, Aspect.ELDRITCH, 8),
                Items.OBSIDIAN, Items.GHAST_TEAR, salis, Items.GHAST_TEAR, salis);
        add("overchanter", "TB.Overchanter", TBBlocks.OVERCHANTER_ITEM.get(), 6, aspects(Aspect.MAGIC, 64, Aspect.MIND, 32, Aspect.GREED, 16),
                Items.ENCHANTING_TABLE, Items.BOOK, TCItems.PRIMAL_CHARM.get(), Items.DIAMOND, TCItems.THAUMIUM_INGOT.get(), Items.BOOK, TCItems.THAUMIUM_INGOT.get());
        add("entity_deconstructor", "TB.EntityDec", TBBlocks.ENTITY_DECONSTRUCTOR_ITEM.get(), 4, aspects(Aspect.DEATH, 16, Aspect.MIND, 16, Aspect.SOUL, 4),
                TCItems.DECONSTRUCTION_TABLE.get(), TCItems.THAUMIUM_INGOT.get(), Items.ROTTEN_FLESH, TCItems.ZOMBIE_BRAIN.get(), Items.BONE,
                TCItems.THAUMIUM_INGOT.get(), Items.SPIDER_EYE, salis, Items.GUNPOWDER);
        add("golden_oak_sapling", "TB.GoldenOak", TBBlocks.GOLDEN_OAK_SAPLING_ITEM.get(), 2, aspects(Aspect.PLANT, 16, Aspect.GREED, 16, Aspect.LIFE, 8),
                Items.OAK_SAPLING, Items.GOLD_INGOT, Items.GOLDEN_APPLE, Items.GOLD_INGOT, salis);
        add("node_manipulator", "TB.NodeMan", TBBlocks.NODE_MANIPULATOR_ITEM.get(), 6, aspects(Aspect.AURA, 32, Aspect.MAGIC, 32, Aspect.ORDER, 16),
                TCItems.NODE_STABILIZER.get(), TCItems.THAUMIUM_INGOT.get(), TCItems.PRIMAL_CHARM.get(), TCItems.THAUMIUM_INGOT.get(), TCItems.NITOR.get());
        // The brightness focus takes a primordial pearl, or the cheaper primal charm when the config allows.
        add("node_focus_brightness", "TB.NodeFoci.Bright", TBItems.NODE_FOCUS_BRIGHTNESS.get(), 4, aspects(Aspect.AURA, 16, Aspect.LIGHT, 16, Aspect.MAGIC, 8),
                TCItems.NITOR.get(), Items.GLOWSTONE, TCItems.THAUMIUM_INGOT.get(), TBCommonConfig.brightFocusRequiresPrimordialPearl()
                        ? TCItems.PRIMORDIAL_PEARL.get() : TCItems.PRIMAL_CHARM.get(), TCItems.THAUMIUM_INGOT.get());
        // Every node focus has instability 4 and costs 16 Aura, 16 of the given aspect and 8
        // Magic. Destruction and instability both use Entropy, and purity and stability both use
        // Order, so each pair differs only in its core item.
        nodeFocus("node_focus_destruction", "TB.NodeFoci.Destr", TBItems.NODE_FOCUS_DESTRUCTION.get(), Aspect.ENTROPY, Items.TNT);
        nodeFocus("node_focus_efficiency", "TB.NodeFoci.Efficiency", TBItems.NODE_FOCUS_EFFICIENCY.get(), Aspect.EXCHANGE, Items.EMERALD);
        nodeFocus("node_focus_hunger", "TB.NodeFoci.Hunger", TBItems.NODE_FOCUS_HUNGER.get(), Aspect.HUNGER, Items.ROTTEN_FLESH);
        nodeFocus("node_focus_instability", "TB.NodeFoci.Unstable", TBItems.NODE_FOCUS_INSTABILITY.get(), Aspect.ENTROPY, Items.GUNPOWDER);
        nodeFocus("node_focus_purity", "TB.NodeFoci.Purity", TBItems.NODE_FOCUS_PURITY.get(), Aspect.ORDER, Items.QUARTZ);
        nodeFocus("node_focus_sinister", "TB.NodeFoci.Sinister", TBItems.NODE_FOCUS_SINISTER.get(), Aspect.DEATH, Items.WITHER_SKELETON_SKULL);
        nodeFocus("node_focus_speed", "TB.NodeFoci.Speed", TBItems.NODE_FOCUS_SPEED.get(), Aspect.MOTION, Items.SUGAR);
        nodeFocus("node_focus_stability", "TB.NodeFoci.Stability", TBItems.NODE_FOCUS_STABILITY.get(), Aspect.ORDER, Items.OBSIDIAN);
        nodeFocus("node_focus_taint", "TB.NodeFoci.Taint", TBItems.NODE_FOCUS_TAINT.get(), Aspect.TAINT, TCItems.TAINTED_GOO.get());
        add("herobrines_scythe", "TB.HerobrinesScythe", TBItems.HEROBRINES_SCYTHE.get(), 8, aspects(Aspect.DEATH, 64, Aspect.WEAPON, 64, Aspect.ELDRITCH, 32),
                Items.DIAMOND_SWORD, Items.NETHER_STAR, TCItems.VOID_METAL_INGOT.get(), Items.WITHER_SKELETON_SKULL, TCItems.VOID_METAL_INGOT.get());
        add("void_anvil", "TB.VoidAnvil", TBBlocks.VOID_ANVIL_ITEM.get(), 5, aspects(Aspect.VOID, 32, Aspect.CRAFT, 32, Aspect.METAL, 16),
                TBBlocks.THAUMIUM_ANVIL_ITEM.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get(), TCItems.VOID_METAL_INGOT.get());
        add("peaceful_sapling", "TB.PeacefulSapling", TBBlocks.PEACEFUL_SAPLING_ITEM.get(), 2, aspects(Aspect.PLANT, 16, Aspect.LIFE, 16, Aspect.BEAST, 8),
                Items.OAK_SAPLING, Items.WHEAT, Items.CARROT, Items.POTATO, salis);
        // The second aspect comes from the Forbidden Magic compatibility class and is read when
        // bootstrap runs.
        add("nether_sapling", "TB.NetherSapling", TBBlocks.NETHER_SAPLING_ITEM.get(), 3, aspects(Aspect.PLANT, 16, TBForbiddenMagicCompat.netherAspect(), 32),
                Items.OAK_SAPLING, Items.NETHER_WART, Items.BLAZE_POWDER, Items.NETHERRACK, salis);
        add("ender_sapling", "TB.EnderSapling", TBBlocks.ENDER_SAPLING_ITEM.get(), 4, aspects(Aspect.PLANT, 16, Aspect.ELDRITCH, 16),
                Items.OAK_SAPLING, Items.ENDER_PEARL, Items.ENDER_EYE, Items.ENDER_PEARL, salis);
        // Each bracelet costs 24 of its aspect, 24 Magic and 8 Tool at instability 3, with its
        // material placed twice around a thaumium casting bracelet; silverwood and quartz both use
        // Order.
        bracelet("bracelet_silverwood", "TB.Bracelet.Silverwood", TBItems.SILVERWOOD_CASTING_BRACELET.get(), Aspect.ORDER, TCItems.SILVERWOOD_LOG.get());
        bracelet("bracelet_void", "TB.Bracelet.Void", TBItems.VOID_CASTING_BRACELET.get(), Aspect.VOID, TCItems.VOID_METAL_INGOT.get());
        bracelet("bracelet_reed", "TB.Bracelet.Reed", TBItems.REED_CASTING_BRACELET.get(), Aspect.AIR, Items.SUGAR_CANE);
        bracelet("bracelet_bone", "TB.Bracelet.Bone", TBItems.BONE_CASTING_BRACELET.get(), Aspect.ENTROPY, Items.BONE);
        bracelet("bracelet_obsidian", "TB.Bracelet.Obsidian", TBItems.OBSIDIAN_CASTING_BRACELET.get(), Aspect.EARTH, Items.OBSIDIAN);
        bracelet("bracelet_blaze", "TB.Bracelet.Blaze", TBItems.BLAZE_CASTING_BRACELET.get(), Aspect.FIRE, Items.BLAZE_ROD);
        bracelet("bracelet_ice", "TB.Bracelet.Ice", TBItems.ICE_CASTING_BRACELET.get(), Aspect.WATER, Items.PACKED_ICE);
        bracelet("bracelet_quartz", "TB.Bracelet.Quartz", TBItems.QUARTZ_CASTING_BRACELET.get(), Aspect.ORDER, Items.QUARTZ);
        // primals adds 48 of every primal aspect to a list that already holds 96 Magic.
        add("bracelet_primal", "TB.Bracelet.Primal", TBItems.PRIMAL_CASTING_BRACELET.get(), 8,
                primals(new AspectList().add(Aspect.MAGIC, 96), 48),
                TBItems.THAUMIUM_CASTING_BRACELET.get(), TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(), TCItems.WATER_SHARD.get(),
                TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(), TCItems.ENTROPY_SHARD.get(), TCItems.PRIMORDIAL_PEARL.get(), TCItems.PRIMAL_CHARM.get());
        add("spawner_compass", "TB.SpawnerCompass", TBItems.SPAWNER_COMPASS.get(), 3, aspects(Aspect.SENSES, 16, Aspect.BEAST, 16, Aspect.MAGIC, 8),
                TCItems.SINISTER_LODESTONE.get(), TBItems.THAUMINITE_INGOT.get(), Items.BONE, TBItems.THAUMINITE_INGOT.get(), Items.ROTTEN_FLESH,
                TBItems.THAUMINITE_INGOT.get(), Items.STRING, TBItems.THAUMINITE_INGOT.get(), Items.SPIDER_EYE);
        add("ukulele_simple", "TB.Ukulele", TBItems.UKULELE_SIMPLE.get(), 1, aspects(Aspect.SENSES, 16, Aspect.MAGIC, 8),
                Items.STICK, TCItems.GREATWOOD_PLANKS.get(), Items.STRING, TCItems.GREATWOOD_PLANKS.get(), Items.STRING);
        // Each ukulele variant is built on the simple ukulele registered just above, costing 16
        // Senses, 16 of its own aspect and 8 Magic.
        ukulele("ukulele_knowledge", "TB.Ukulele.Knowledge", TBItems.UKULELE_KNOWLEDGE.get(), Aspect.MIND, Items.BOOK, Items.EXPERIENCE_BOTTLE);
        ukulele("ukulele_calming", "TB.Ukulele.Sanity", TBItems.UKULELE_CALMING.get(), Aspect.ORDER, Items.MILK_BUCKET, TCItems.SALIS_MUNDUS.get());
        ukulele("ukulele_electric", "TB.Ukulele.Electric", TBItems.UKULELE_ELECTRIC.get(), Aspect.ENERGY, TCItems.FOCUS_SHOCK.get(), Items.REDSTONE);
        ukulele("ukulele_resistance", "TB.Ukulele.Resistance", TBItems.UKULELE_RESISTANCE.get(), Aspect.EARTH, Items.IRON_CHESTPLATE, Items.OBSIDIAN);
        // Eight separate plain potion stacks built by hand; this recipe is registered directly
        // rather than through add.
        ItemStack[] potions = new ItemStack[8];
        for (int i = 0; i < potions.length; i++) {
            potions[i] = new ItemStack(Items.POTION);
        }
        register("ukulele_buffing", ThaumcraftApi.addInfusionCraftingRecipe("TB.Ukulele.Buffs", new ItemStack(TBItems.UKULELE_BUFFING.get()), 4,
                aspects(Aspect.SENSES, 16, Aspect.HEAL, 32, Aspect.MAGIC, 16), new ItemStack(TBItems.UKULELE_SIMPLE.get()), potions));
        ukulele("ukulele_confusion", "TB.Ukulele.Confusion", TBItems.UKULELE_CONFUSION.get(), Aspect.ENTROPY, Items.FERMENTED_SPIDER_EYE, Items.INK_SAC);
        ukulele("ukulele_growth", "TB.Ukulele.Growth", TBItems.UKULELE_GROWTH.get(), Aspect.PLANT, Items.BONE_MEAL, Items.WHEAT_SEEDS);
        ukulele("ukulele_love", "TB.Ukulele.Love", TBItems.UKULELE_LOVE.get(), Aspect.LIFE, Items.WHEAT, Items.GOLDEN_CARROT);
        add("silverwood_pipe", "TB.SilverwoodPipe", TBItems.SILVERWOOD_PIPE.get(), 2, aspects(Aspect.ORDER, 16, Aspect.MAGIC, 8, Aspect.AIR, 8),
                TBItems.GREATWOOD_PIPE.get(), TCItems.SILVERWOOD_LOG.get(), salis, TCItems.QUICKSILVER.get(), salis);
        add("tobacco_eldritch", "TB.Tobacco.Eldritch", TBItems.TOBACCO_ELDRITCH.get(), 3, aspects(Aspect.ELDRITCH, 8, Aspect.MIND, 4),
                TBItems.TOBACCO_PILE.get(), Items.ENDER_PEARL, salis);
        add("tobacco_wispy", "TB.Tobacco.Wispy", TBItems.TOBACCO_WISPY.get(), 2, aspects(Aspect.MAGIC, 6, Aspect.AIR, 4),
                TBItems.TOBACCO_PILE.get(), TCItems.WISP_ESSENCE.get(), salis);
        // The enchantment and revolver recipes register after all the infusion recipes above, and
        // only on the first bootstrap.
        TBEnchantmentRecipes.bootstrap();
        TBRevolverRecipes.bootstrap();
    }

    /** The recipes by name, in registration order. */
    public static Map<String, InfusionRecipe> recipes() {
        // Registers on first use, so callers need not call bootstrap themselves.
        bootstrap();
        // A snapshot copy wrapped as read-only: callers cannot change RECIPES and will not see
        // entries added later.
        return Collections.unmodifiableMap(new LinkedHashMap<>(RECIPES));
    }

    private static void nodeFocus(String name, String research, ItemLike output, Aspect aspect, ItemLike core) {
        add(name, research, output, 4, aspects(Aspect.AURA, 16, aspect, 16, Aspect.MAGIC, 8),
                TCItems.NITOR.get(), core, TCItems.THAUMIUM_INGOT.get(), TCItems.SALIS_MUNDUS.get(), TCItems.THAUMIUM_INGOT.get());
    }

    private static void bracelet(String name, String research, ItemLike output, Aspect aspect, ItemLike material) {
        add(name, research, output, 3, aspects(aspect, 24, Aspect.MAGIC, 24, Aspect.TOOL, 8),
                TBItems.THAUMIUM_CASTING_BRACELET.get(), material, TCItems.SALIS_MUNDUS.get(), material, TCItems.SALIS_MUNDUS.get());
    }

    private static void ukulele(String name, String research, ItemLike output, Aspect aspect, ItemLike first, ItemLike second) {
        add(name, research, output, 3, aspects(Aspect.SENSES, 16, aspect, 16, Aspect.MAGIC, 8),
                TBItems.UKULELE_SIMPLE.get(), first, TCItems.SALIS_MUNDUS.get(), second, TCItems.SALIS_MUNDUS.get());
    }

    private static void add(String name, String research, ItemLike output, int instability, AspectList aspects, ItemLike central, ItemLike... components) {
        // Each component becomes its own one-item stack, in the order given.
        ItemStack[] stacks = new ItemStack[components.length];
        for (int i = 0; i < components.length; i++) {
            stacks[i] = new ItemStack(components[i]);
        }
        register(name, ThaumcraftApi.addInfusionCraftingRecipe(research, new ItemStack(output), instability, aspects, new ItemStack(central), stacks));
    }

    private static void register(String name, InfusionRecipe recipe) {
        // A repeated name replaces the earlier recipe in the map but keeps that entry's original
        // position.
        RECIPES.put(name, recipe);
    }

    private static AspectList aspects(Object... values) {
        AspectList result = new AspectList();
        // Reads alternating aspect and amount pairs, so aspects(Aspect.VOID, 16, Aspect.PLANT, 8)
        // gives 16 Void and 8 Plant; an odd count fails at the index, and a wrong type fails at
        // the cast.
        for (int i = 0; i < values.length; i += 2) {
            result.add((Aspect) values[i], (Integer) values[i + 1]);
        }
        return result;
    }

    /** Adds the amount of every primal aspect to the list. */
    private static AspectList primals(AspectList result, int amount) {
        // Adds to the given list and returns that same list, so entries already in it, such as the
        // primal bracelet's 96 Magic, are kept.
        for (Aspect primal : Aspect.primals()) {
            result.add(primal, amount);
        }
        return result;
    }
}
