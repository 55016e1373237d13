/*
 * Registers the mod's infusion recipes with ThaumcraftApi in one pass, and later calls add
 * nothing. The public bootstrap method adds wand caps, rods, foci, devices and mirrors itself,
 * then calls four private groups in a fixed order: equipment, golems, late-game items and
 * enchantments. All but one registration goes through ThaumcraftApi's add...Recipe helpers,
 * passing a research key, a result or a function that produces one, numbers, an AspectList and
 * component ItemStacks; the runic augment recipe is instead appended straight to the crafting
 * recipe list. Three small helpers build the repeated pieces: balanced shards, potion stacks, and
 * AspectLists built from alternating aspect/amount arguments.
 */
package thaumcraft.common.lib.crafting;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.items.FortressArmorData;
import thaumcraft.common.items.GolemItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEnchantments;
import thaumcraft.common.registry.TCItems;

/**
 * Holds only static registration code and is final, so it cannot be subclassed.
 */
public final class TCInfusionRecipes {
    /**
     * Set by the first bootstrap call. It is read and written only inside the synchronized
     * bootstrap method, so the class monitor guards it.
     */
    private static boolean bootstrapped;

    /**
     * Private so no instances exist; every member is static.
     */
    private TCInfusionRecipes() {
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both pass the flag check
     * and register every recipe twice. Adds the core recipes inline, then runs the grouped
     * helpers.
     */
    public static synchronized void bootstrap() {
        // Any call after the first returns here without touching ThaumcraftApi, so calling
        // bootstrap again never adds duplicate recipes.
        if (bootstrapped) return;
        // The flag is set before any recipe is added. If a registration throws partway through,
        // the flag stays true and later calls return early. The remaining recipes are then never
        // registered, and the ones already added are not added a second time.
        bootstrapped = true;

        // Each wand cap recipe takes the matching _INERT cap stack first and yields the finished
        // cap. The number of balanced shards grows with the tier: two for silver, three for
        // thaumium and four for void. The aspect demands grow with it; silver asks for ENERGY 8
        // and AURA 4, while void asks for four aspects at 18.
        ThaumcraftApi.addInfusionCraftingRecipe("CAP_silver", new ItemStack(TCItems.WAND_CAP_SILVER.get()), 4,
                aspects(Aspect.ENERGY, 8, Aspect.AURA, 4),
                new ItemStack(TCItems.WAND_CAP_SILVER_INERT.get()), balanced(), balanced());
        ThaumcraftApi.addInfusionCraftingRecipe("CAP_thaumium", new ItemStack(TCItems.WAND_CAP_THAUMIUM.get()), 5,
                aspects(Aspect.ENERGY, 12, Aspect.AURA, 6),
                new ItemStack(TCItems.WAND_CAP_THAUMIUM_INERT.get()), balanced(), balanced(), balanced());
        ThaumcraftApi.addInfusionCraftingRecipe("CAP_void", new ItemStack(TCItems.WAND_CAP_VOID.get()), 8,
                aspects(Aspect.ENERGY, 18, Aspect.VOID, 18, Aspect.ELDRITCH, 18, Aspect.AURA, 18),
                new ItemStack(TCItems.WAND_CAP_VOID_INERT.get()), balanced(), balanced(), balanced(), balanced());

        // Six elemental rods share one shape through addPrimalRod. Each pairs a vanilla base item
        // with a primal aspect, a secondary aspect and the shard of that same primal, for example
        // EARTH with EARTH_SHARD and FIRE with FIRE_SHARD.
        addPrimalRod("ROD_obsidian", TCItems.WAND_ROD_OBSIDIAN.get(), Blocks.OBSIDIAN.asItem(), Aspect.EARTH, Aspect.DARKNESS, TCItems.EARTH_SHARD.get());
        addPrimalRod("ROD_ice", TCItems.WAND_ROD_ICE.get(), Blocks.ICE.asItem(), Aspect.WATER, Aspect.COLD, TCItems.WATER_SHARD.get());
        addPrimalRod("ROD_quartz", TCItems.WAND_ROD_QUARTZ.get(), Blocks.QUARTZ_BLOCK.asItem(), Aspect.ORDER, Aspect.CRYSTAL, TCItems.ORDER_SHARD.get());
        addPrimalRod("ROD_reed", TCItems.WAND_ROD_REED.get(), Items.SUGAR_CANE, Aspect.AIR, Aspect.MOTION, TCItems.AIR_SHARD.get());
        addPrimalRod("ROD_blaze", TCItems.WAND_ROD_BLAZE.get(), Items.BLAZE_ROD, Aspect.FIRE, Aspect.BEAST, TCItems.FIRE_SHARD.get());
        addPrimalRod("ROD_bone", TCItems.WAND_ROD_BONE.get(), Items.BONE, Aspect.ENTROPY, Aspect.UNDEAD, TCItems.ENTROPY_SHARD.get());

        // Built with a chained AspectList rather than aspects(), which gives the same result:
        // seven aspects at 9 each. The components are a balanced shard plus one shard of each of
        // the six primal types.
        ThaumcraftApi.addInfusionCraftingRecipe("ROD_silverwood", new ItemStack(TCItems.WAND_ROD_SILVERWOOD.get()), 5,
                new AspectList().add(Aspect.AIR, 9).add(Aspect.FIRE, 9).add(Aspect.WATER, 9).add(Aspect.EARTH, 9).add(Aspect.ORDER, 9).add(Aspect.ENTROPY, 9).add(Aspect.MAGIC, 9),
                new ItemStack(TCItems.SILVERWOOD_LOG.get()), balanced(), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(TCItems.FIRE_SHARD.get()), new ItemStack(TCItems.WATER_SHARD.get()), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(TCItems.ORDER_SHARD.get()), new ItemStack(TCItems.ENTROPY_SHARD.get()));
        // Takes the silverwood rod first, then all six elemental rods with two primal charms
        // placed among them. MAGIC at 64 is double each of the other six aspects at 32.
        ThaumcraftApi.addInfusionCraftingRecipe("ROD_primal_staff", new ItemStack(TCItems.STAFF_ROD_PRIMAL.get()), 8,
                aspects(Aspect.AIR, 32, Aspect.FIRE, 32, Aspect.WATER, 32, Aspect.EARTH, 32, Aspect.ORDER, 32, Aspect.ENTROPY, 32, Aspect.MAGIC, 64),
                new ItemStack(TCItems.WAND_ROD_SILVERWOOD.get()),
                new ItemStack(TCItems.PRIMAL_CHARM.get()), new ItemStack(TCItems.WAND_ROD_OBSIDIAN.get()),
                new ItemStack(TCItems.WAND_ROD_ICE.get()), new ItemStack(TCItems.WAND_ROD_QUARTZ.get()),
                new ItemStack(TCItems.PRIMAL_CHARM.get()), new ItemStack(TCItems.WAND_ROD_REED.get()),
                new ItemStack(TCItems.WAND_ROD_BLAZE.get()), new ItemStack(TCItems.WAND_ROD_BONE.get()));

        // In the hellbat and portable hole recipes, three quartz alternate with three shards after
        // the first stack. The warding focus uses two each of quicksilver, earth shard, quartz and
        // order shard after a nether star.
        ThaumcraftApi.addInfusionCraftingRecipe("FOCUSHELLBAT", new ItemStack(TCItems.FOCUS_HELLBAT.get()), 3,
                aspects(Aspect.FIRE, 25, Aspect.AIR, 15, Aspect.BEAST, 15, Aspect.ENTROPY, 25),
                new ItemStack(Items.MAGMA_CREAM), new ItemStack(Items.QUARTZ), new ItemStack(TCItems.FIRE_SHARD.get()),
                new ItemStack(Items.QUARTZ), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(Items.QUARTZ), new ItemStack(TCItems.ENTROPY_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("FOCUSPORTABLEHOLE", new ItemStack(TCItems.FOCUS_PORTABLEHOLE.get()), 3,
                aspects(Aspect.TRAVEL, 25, Aspect.ELDRITCH, 10, Aspect.EXCHANGE, 10, Aspect.ENTROPY, 25),
                new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.QUARTZ), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(Items.QUARTZ), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(Items.QUARTZ), new ItemStack(TCItems.ENTROPY_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("FOCUSWARDING", new ItemStack(TCItems.FOCUS_WARDING.get()), 4,
                aspects(Aspect.EARTH, 25, Aspect.ARMOR, 25, Aspect.ORDER, 25, Aspect.MIND, 10),
                new ItemStack(Items.NETHER_STAR), new ItemStack(TCItems.QUICKSILVER.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(Items.QUARTZ), new ItemStack(TCItems.ORDER_SHARD.get()),
                new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(Items.QUARTZ), new ItemStack(TCItems.ORDER_SHARD.get()));

        // The wand pedestal recipe starts from an infusion pedestal block item. The compound focus
        // alternates four earth shards with four vis filters after a comparator.
        ThaumcraftApi.addInfusionCraftingRecipe("WANDPED", new ItemStack(TCBlocks.WAND_RECHARGE_PEDESTAL.get()), 3,
                aspects(Aspect.AURA, 10, Aspect.MAGIC, 15, Aspect.EXCHANGE, 15),
                new ItemStack(TCBlocks.INFUSION_PEDESTAL.get()), new ItemStack(Items.GOLD_INGOT),
                new ItemStack(Items.DIAMOND), new ItemStack(TCItems.PRIMAL_CHARM.get()), new ItemStack(Items.DIAMOND));
        ThaumcraftApi.addInfusionCraftingRecipe("WANDPEDFOC", new ItemStack(TCBlocks.COMPOUND_RECHARGE_FOCUS.get()), 4,
                aspects(Aspect.ORDER, 10, Aspect.MAGIC, 15, Aspect.EXCHANGE, 10),
                new ItemStack(Items.COMPARATOR), new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(TCItems.VIS_FILTER.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(TCItems.VIS_FILTER.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(TCItems.VIS_FILTER.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(TCItems.VIS_FILTER.get()));
        // Starts from the plain node stabilizer and adds four redstone blocks, two nitor and two
        // alumentum in an alternating ring.
        ThaumcraftApi.addInfusionCraftingRecipe("NODESTABILIZERADV", new ItemStack(TCBlocks.NODE_STABILIZER_ADVANCED.get()), 10,
                aspects(Aspect.AURA, 32, Aspect.MAGIC, 16, Aspect.ORDER, 16, Aspect.ENERGY, 16),
                new ItemStack(TCBlocks.NODE_STABILIZER.get()), new ItemStack(TCItems.NITOR.get()), new ItemStack(Blocks.REDSTONE_BLOCK),
                new ItemStack(TCItems.ALUMENTUM.get()), new ItemStack(Blocks.REDSTONE_BLOCK), new ItemStack(TCItems.NITOR.get()),
                new ItemStack(Blocks.REDSTONE_BLOCK), new ItemStack(TCItems.ALUMENTUM.get()), new ItemStack(Blocks.REDSTONE_BLOCK));
        // Starts from a jar of essentia; the same JAR_OF_ESSENTIA item also appears in the golem,
        // alchemy core and reservoir recipes below.
        ThaumcraftApi.addInfusionCraftingRecipe("JARBRAIN", new ItemStack(TCItems.BRAIN_JAR.get()), 4,
                aspects(Aspect.MIND, 10, Aspect.SENSES, 10, Aspect.UNDEAD, 20),
                new ItemStack(TCItems.JAR_OF_ESSENTIA.get()), new ItemStack(TCItems.ZOMBIE_BRAIN.get()),
                new ItemStack(Items.SPIDER_EYE), new ItemStack(Items.WATER_BUCKET), new ItemStack(Items.SPIDER_EYE));
        // Both lamp upgrades start from the arcane lamp and add two gold ingots. Growth adds bone
        // meal and earth shards; fertility adds wheat, carrot and fire shards.
        ThaumcraftApi.addInfusionCraftingRecipe("LAMPGROWTH", new ItemStack(TCItems.ARCANE_LAMP_GROWTH.get()), 4,
                aspects(Aspect.PLANT, 16, Aspect.LIGHT, 8, Aspect.LIFE, 16),
                new ItemStack(TCItems.ARCANE_LAMP.get()), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.BONE_MEAL), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.BONE_MEAL), new ItemStack(TCItems.EARTH_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("LAMPFERTILITY", new ItemStack(TCItems.ARCANE_LAMP_FERTILITY.get()), 4,
                aspects(Aspect.BEAST, 16, Aspect.LIFE, 16, Aspect.LIGHT, 8),
                new ItemStack(TCItems.ARCANE_LAMP.get()), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.WHEAT), new ItemStack(TCItems.FIRE_SHARD.get()),
                new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.CARROT), new ItemStack(TCItems.FIRE_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("ARCANEBORE", new ItemStack(TCBlocks.ARCANE_BORE.get()), 4,
                aspects(Aspect.ENERGY, 16, Aspect.MINE, 32, Aspect.MECHANISM, 32, Aspect.VOID, 16, Aspect.MOTION, 16),
                new ItemStack(Blocks.PISTON), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()),
                new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(Items.GOLD_INGOT),
                new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.DIAMOND_PICKAXE),
                new ItemStack(Items.DIAMOND_SHOVEL), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()));
        // The magic mirror and essentia mirror both take mirrored glass, three ingots and an ender
        // pearl, gold for one and iron for the other. The hand mirror recipe then consumes a magic
        // mirror block item.
        ThaumcraftApi.addInfusionCraftingRecipe("MIRROR", new ItemStack(TCBlocks.MAGIC_MIRROR.get()), 1,
                aspects(Aspect.TRAVEL, 8, Aspect.DARKNESS, 8, Aspect.EXCHANGE, 8),
                new ItemStack(TCItems.MIRRORED_GLASS.get()), new ItemStack(Items.GOLD_INGOT),
                new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.ENDER_PEARL));
        ThaumcraftApi.addInfusionCraftingRecipe("MIRRORHAND", new ItemStack(TCItems.HAND_MIRROR.get()), 5,
                aspects(Aspect.TOOL, 16, Aspect.TRAVEL, 16),
                new ItemStack(TCBlocks.MAGIC_MIRROR.get()), new ItemStack(Items.STICK),
                new ItemStack(Items.COMPASS), new ItemStack(Items.MAP));
        ThaumcraftApi.addInfusionCraftingRecipe("MIRRORESSENTIA", new ItemStack(TCBlocks.ESSENTIA_MIRROR.get()), 2,
                aspects(Aspect.TRAVEL, 8, Aspect.WATER, 8, Aspect.EXCHANGE, 8),
                new ItemStack(TCItems.MIRRORED_GLASS.get()), new ItemStack(Items.IRON_INGOT),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.ENDER_PEARL));

        // Runs the grouped registrations after the inline ones, in this fixed order.
        addEquipmentRecipes();
        addGolemRecipes();
        addLateGameRecipes();
        addEnchantmentRecipes();
    }

    /**
     * Registers worn items, runic baubles and their upgrades, elemental tools and traveller boots.
     * It also appends the runic augment recipe object.
     */
    private static void addEquipmentRecipes() {
        ThaumcraftApi.addInfusionCraftingRecipe("HOVERHARNESS", new ItemStack(TCItems.HOVER_HARNESS.get()), 6,
                aspects(Aspect.FLIGHT, 32, Aspect.ENERGY, 32, Aspect.MECHANISM, 32, Aspect.TRAVEL, 16),
                new ItemStack(Items.LEATHER_CHESTPLATE), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(TCItems.AIR_SHARD.get()), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()),
                new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(Items.COMPARATOR),
                new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.GOLD_INGOT),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.IRON_INGOT));
        ThaumcraftApi.addInfusionCraftingRecipe("HOVERGIRDLE", new ItemStack(TCItems.THAUMOSTATIC_GIRDLE.get()), 8,
                aspects(Aspect.FLIGHT, 16, Aspect.ENERGY, 32, Aspect.AIR, 32, Aspect.TRAVEL, 16),
                new ItemStack(TCItems.BAUBLE_BELT.get()), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(Items.FEATHER), new ItemStack(Items.GOLD_INGOT), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(Items.FEATHER), new ItemStack(Items.GOLD_INGOT));
        // Places two primal charms among four mixed crystal clusters after a plain amulet bauble.
        // ENERGY and MAGIC at 64 are its largest demands.
        ThaumcraftApi.addInfusionCraftingRecipe("VISAMULET", new ItemStack(TCItems.VIS_AMULET.get()), 6,
                aspects(Aspect.AURA, 24, Aspect.ENERGY, 64, Aspect.MAGIC, 64, Aspect.VOID, 24),
                new ItemStack(TCItems.BAUBLE_AMULET.get()), new ItemStack(TCItems.PRIMAL_CHARM.get()),
                new ItemStack(TCBlocks.MIXED_CRYSTAL_CLUSTER.get()), new ItemStack(TCBlocks.MIXED_CRYSTAL_CLUSTER.get()),
                new ItemStack(TCItems.PRIMAL_CHARM.get()), new ItemStack(TCBlocks.MIXED_CRYSTAL_CLUSTER.get()),
                new ItemStack(TCBlocks.MIXED_CRYSTAL_CLUSTER.get()));
        // Three runic recipes share the research key RUNICARMOR: this amulet, and the ring and
        // girdle below. They differ in base bauble, nitor count (two, one and three) and aspect
        // totals.
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICARMOR", new ItemStack(TCItems.RUNIC_AMULET.get()), 4,
                aspects(Aspect.ARMOR, 20, Aspect.MAGIC, 35, Aspect.ENERGY, 35),
                new ItemStack(TCItems.BAUBLE_AMULET.get()), new ItemStack(TCItems.PRIMAL_CHARM.get()),
                new ItemStack(TCItems.AMBER.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()),
                new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        // Runic upgrades follow one pattern: the finished runic item, a balanced shard, two
        // element shards, one stack built by potion(), then two more shards of the same element.
        // Here the potion is strong strength and the shards are earth; the charged ring uses
        // swiftness with fire, and the healing ring uses long regeneration with water.
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICEMERGENCY", new ItemStack(TCItems.RUNIC_AMULET_EMERGENCY.get()), 7,
                aspects(Aspect.ARMOR, 20, Aspect.MAGIC, 35, Aspect.EARTH, 32, Aspect.VOID, 32),
                new ItemStack(TCItems.RUNIC_AMULET.get()), balanced(), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()), potion(Items.POTION, Potions.STRONG_STRENGTH),
                new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(TCItems.EARTH_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICARMOR", new ItemStack(TCItems.RUNIC_RING.get()), 3,
                aspects(Aspect.ARMOR, 10, Aspect.MAGIC, 25, Aspect.ENERGY, 25),
                new ItemStack(TCItems.BAUBLE_RING.get()), new ItemStack(TCItems.PRIMAL_CHARM.get()),
                new ItemStack(TCItems.AMBER.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()),
                new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICCHARGED", new ItemStack(TCItems.RUNIC_RING_CHARGED.get()), 6,
                aspects(Aspect.ARMOR, 16, Aspect.MAGIC, 16, Aspect.ENERGY, 64),
                new ItemStack(TCItems.RUNIC_RING.get()), balanced(), new ItemStack(TCItems.FIRE_SHARD.get()),
                new ItemStack(TCItems.FIRE_SHARD.get()), potion(Items.POTION, Potions.STRONG_SWIFTNESS),
                new ItemStack(TCItems.FIRE_SHARD.get()), new ItemStack(TCItems.FIRE_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICHEALING", new ItemStack(TCItems.RUNIC_RING_REGEN.get()), 6,
                aspects(Aspect.ARMOR, 16, Aspect.MAGIC, 16, Aspect.WATER, 32, Aspect.HEAL, 32),
                new ItemStack(TCItems.RUNIC_RING.get()), balanced(),
                new ItemStack(TCItems.WATER_SHARD.get()), new ItemStack(TCItems.WATER_SHARD.get()),
                potion(Items.POTION, Potions.LONG_REGENERATION), new ItemStack(TCItems.WATER_SHARD.get()),
                new ItemStack(TCItems.WATER_SHARD.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICARMOR", new ItemStack(TCItems.RUNIC_GIRDLE.get()), 4,
                aspects(Aspect.ARMOR, 30, Aspect.MAGIC, 50, Aspect.ENERGY, 50),
                new ItemStack(TCItems.BAUBLE_BELT.get()), new ItemStack(TCItems.PRIMAL_CHARM.get()),
                new ItemStack(TCItems.AMBER.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()),
                new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        // Only this upgrade uses a splash bottle. potion() builds the stack from whichever bottle
        // item it is given.
        ThaumcraftApi.addInfusionCraftingRecipe("RUNICKINETIC", new ItemStack(TCItems.RUNIC_GIRDLE_KINETIC.get()), 7,
                aspects(Aspect.ARMOR, 33, Aspect.MAGIC, 55, Aspect.AIR, 64),
                new ItemStack(TCItems.RUNIC_GIRDLE.get()), balanced(), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(TCItems.AIR_SHARD.get()), potion(Items.SPLASH_POTION, Potions.STRONG_HARMING),
                new ItemStack(TCItems.AIR_SHARD.get()), new ItemStack(TCItems.AIR_SHARD.get()));
        // Added as a recipe object directly onto the crafting recipe list rather than through an
        // add...Recipe helper. Its inputs and output are decided inside that class, not by
        // arguments here.
        ThaumcraftApi.getCraftingRecipes().add(new InfusionRunicAugmentRecipe());

        // Each elemental tool takes the matching thaumium tool, two element stacks, a diamond and
        // a greatwood log. The hoe differs by using one order shard and one entropy shard instead
        // of two shards of one kind.
        ThaumcraftApi.addInfusionCraftingRecipe("ELEMENTALAXE", new ItemStack(TCItems.ELEMENTAL_AXE.get()), 1,
                aspects(Aspect.WATER, 16, Aspect.TREE, 8),
                new ItemStack(TCItems.THAUMIUM_AXE.get()), new ItemStack(TCItems.WATER_SHARD.get()),
                new ItemStack(TCItems.WATER_SHARD.get()), new ItemStack(Items.DIAMOND), new ItemStack(TCBlocks.GREATWOOD_LOG.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("ELEMENTALPICK", new ItemStack(TCItems.ELEMENTAL_PICKAXE.get()), 1,
                aspects(Aspect.FIRE, 8, Aspect.MINE, 8, Aspect.SENSES, 8),
                new ItemStack(TCItems.THAUMIUM_PICKAXE.get()), new ItemStack(TCItems.FIRE_SHARD.get()),
                new ItemStack(TCItems.FIRE_SHARD.get()), new ItemStack(Items.DIAMOND), new ItemStack(TCBlocks.GREATWOOD_LOG.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("ELEMENTALSWORD", new ItemStack(TCItems.ELEMENTAL_SWORD.get()), 1,
                aspects(Aspect.AIR, 8, Aspect.MOTION, 8, Aspect.ENERGY, 8),
                new ItemStack(TCItems.THAUMIUM_SWORD.get()), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(TCItems.AIR_SHARD.get()), new ItemStack(Items.DIAMOND), new ItemStack(TCBlocks.GREATWOOD_LOG.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("ELEMENTALSHOVEL", new ItemStack(TCItems.ELEMENTAL_SHOVEL.get()), 1,
                aspects(Aspect.EARTH, 16, Aspect.CRAFT, 8),
                new ItemStack(TCItems.THAUMIUM_SHOVEL.get()), new ItemStack(TCItems.EARTH_SHARD.get()),
                new ItemStack(TCItems.EARTH_SHARD.get()), new ItemStack(Items.DIAMOND), new ItemStack(TCBlocks.GREATWOOD_LOG.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("ELEMENTALHOE", new ItemStack(TCItems.ELEMENTAL_HOE.get()), 1,
                aspects(Aspect.HARVEST, 8, Aspect.PLANT, 8, Aspect.EARTH, 8),
                new ItemStack(TCItems.THAUMIUM_HOE.get()), new ItemStack(TCItems.ORDER_SHARD.get()),
                new ItemStack(TCItems.ENTROPY_SHARD.get()), new ItemStack(Items.DIAMOND), new ItemStack(TCBlocks.GREATWOOD_LOG.get()));
        // Four boot recipes, one per vanilla fish item, so any of the four fish can fill the last
        // slot. All give the same boots under the same research key.
        addTravellerBoots(Items.COD);
        addTravellerBoots(Items.SALMON);
        addTravellerBoots(Items.TROPICAL_FISH);
        addTravellerBoots(Items.PUFFERFISH);
    }

    /**
     * Builds one traveller boots recipe whose final component is the given fish. Every other
     * argument is fixed, so that last stack is the only difference between the four recipes.
     */
    private static void addTravellerBoots(Item fish) {
        ThaumcraftApi.addInfusionCraftingRecipe("BOOTSTRAVELLER", new ItemStack(TCItems.BOOTS_TRAVELLER.get()), 1,
                aspects(Aspect.FLIGHT, 25, Aspect.TRAVEL, 25),
                new ItemStack(Items.LEATHER_BOOTS), new ItemStack(TCItems.AIR_SHARD.get()), new ItemStack(TCItems.AIR_SHARD.get()),
                new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(Items.FEATHER),
                new ItemStack(fish));
    }

    /**
     * Registers the advanced golem upgrades, the golem cores and the traveling trunk.
     */
    private static void addGolemRecipes() {
        // One advanced-golem upgrade recipe per golem material
        for (Item golem : List.of(TCItems.GOLEM_STRAW.get(), TCItems.GOLEM_WOOD.get(), TCItems.GOLEM_TALLOW.get(), TCItems.GOLEM_CLAY.get(), TCItems.GOLEM_FLESH.get(), TCItems.GOLEM_STONE.get(), TCItems.GOLEM_IRON.get(), TCItems.GOLEM_THAUMIUM.get())) {
            // A transform recipe passes a function instead of a fixed result stack.
            // GolemItems::withAdvanced receives the input and produces the output, so the result
            // comes from the golem being infused. The eight materials listed give eight recipes
            // with the same components and aspects.
            ThaumcraftApi.addInfusionTransformRecipe("ADVANCEDGOLEM", GolemItems::withAdvanced, 3,
                    aspects(Aspect.MIND, 8, Aspect.SENSES, 8, Aspect.LIFE, 8),
                    new ItemStack(golem), true, new ItemStack(Items.REDSTONE),
                    new ItemStack(Items.GLOWSTONE_DUST), new ItemStack(Items.GUNPOWDER),
                    new ItemStack(TCItems.JAR_OF_ESSENTIA.get()), new ItemStack(TCItems.ZOMBIE_BRAIN.get()));
        }
        // Three water bottles are built by potion(Items.POTION, Potions.WATER), and each call
        // returns its own stack.
        ThaumcraftApi.addInfusionCraftingRecipe("COREALCHEMY", new ItemStack(TCItems.GOLEM_CORE_ALCHEMY.get()), 2,
                aspects(Aspect.MAGIC, 15, Aspect.WATER, 15, Aspect.MOTION, 15),
                new ItemStack(TCItems.GOLEM_CORE_LIQUID.get()), new ItemStack(TCItems.JAR_OF_ESSENTIA.get()),
                potion(Items.POTION, Potions.WATER), potion(Items.POTION, Potions.WATER), potion(Items.POTION, Potions.WATER));
        ThaumcraftApi.addInfusionCraftingRecipe("CORESORTING", new ItemStack(TCItems.GOLEM_CORE_SORTING.get()), 3,
                aspects(Aspect.VOID, 16, Aspect.EXCHANGE, 16, Aspect.HUNGER, 16, Aspect.GREED, 16),
                new ItemStack(TCItems.ZOMBIE_BRAIN.get()), new ItemStack(TCItems.GOLEM_CORE_FILL.get()),
                new ItemStack(Items.COMPARATOR), new ItemStack(TCItems.GOLEM_CORE_EMPTY.get()), new ItemStack(Items.PAPER));
        // Both the lumber and fishing cores upgrade the harvest core. Lumber also consumes the
        // elemental axe produced by the ELEMENTALAXE recipe.
        ThaumcraftApi.addInfusionCraftingRecipe("CORELUMBER", new ItemStack(TCItems.GOLEM_CORE_LUMBER.get()), 2,
                aspects(Aspect.TOOL, 16, Aspect.TREE, 16, Aspect.HARVEST, 16),
                new ItemStack(TCItems.GOLEM_CORE_HARVEST.get()), new ItemStack(TCItems.ELEMENTAL_AXE.get()),
                new ItemStack(Items.IRON_AXE), new ItemStack(Items.IRON_AXE), new ItemStack(Items.IRON_AXE));
        ThaumcraftApi.addInfusionCraftingRecipe("COREFISHING", new ItemStack(TCItems.GOLEM_CORE_FISH.get()), 3,
                aspects(Aspect.WATER, 16, Aspect.HARVEST, 16, Aspect.BEAST, 16),
                new ItemStack(TCItems.GOLEM_CORE_HARVEST.get()), new ItemStack(Items.FISHING_ROD),
                new ItemStack(Items.COD), new ItemStack(Items.PUFFERFISH), new ItemStack(Items.SALMON));
        ThaumcraftApi.addInfusionCraftingRecipe("COREUSE", new ItemStack(TCItems.GOLEM_CORE_USE.get()), 3,
                aspects(Aspect.TOOL, 20, Aspect.MECHANISM, 20, Aspect.MAN, 20),
                new ItemStack(TCItems.GOLEM_CORE_EMPTY.get()), new ItemStack(Items.COMPARATOR),
                new ItemStack(Items.FLINT_AND_STEEL), new ItemStack(Items.SHEARS), new ItemStack(Blocks.LEVER));

        // Uses the wood golem item as a component, the same item that the golem loop above accepts
        // as an input.
        ThaumcraftApi.addInfusionCraftingRecipe("TRAVELTRUNK", new ItemStack(TCItems.TRAVELING_TRUNK.get()), 3,
                aspects(Aspect.MOTION, 4, Aspect.SOUL, 4, Aspect.TRAVEL, 4, Aspect.VOID, 16),
                new ItemStack(TCBlocks.HUNGRY_CHEST.get()), new ItemStack(Items.IRON_INGOT),
                new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(TCItems.GOLEM_WOOD.get()),
                new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()));
    }

    /**
     * Registers fortress and void robe armour, the helmet transforms, and late devices and tools.
     */
    private static void addLateGameRecipes() {
        // Three fortress pieces share the ARMORFORTRESS key. Each starts from the matching
        // thaumium piece and adds thaumium ingots: two for the helm, four for the chestplate and
        // three for the leggings.
        ThaumcraftApi.addInfusionCraftingRecipe("ARMORFORTRESS",
                new ItemStack(TCItems.THAUMIUM_FORTRESS_HELM.get()), 3, aspects(Aspect.METAL, 24, Aspect.ARMOR, 16, Aspect.MAGIC, 16),
                new ItemStack(TCItems.THAUMIUM_HELM.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.EMERALD));
        ThaumcraftApi.addInfusionCraftingRecipe("ARMORFORTRESS",
                new ItemStack(TCItems.THAUMIUM_FORTRESS_CHESTPLATE.get()), 3, aspects(Aspect.METAL, 24, Aspect.ARMOR, 24, Aspect.MAGIC, 16),
                new ItemStack(TCItems.THAUMIUM_CHESTPLATE.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.LEATHER));
        ThaumcraftApi.addInfusionCraftingRecipe("ARMORFORTRESS",
                new ItemStack(TCItems.THAUMIUM_FORTRESS_LEGGINGS.get()), 3, aspects(Aspect.METAL, 24, Aspect.ARMOR, 20, Aspect.MAGIC, 16),
                new ItemStack(TCItems.THAUMIUM_LEGGINGS.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.LEATHER));
        // The void robe pieces share ARMORVOIDFORTRESS. The hood takes revealing goggles, four
        // enchanted fabric and salis mundus. The chestplate and leggings each take a thaumaturge
        // piece, a void metal ingot, a thaumium ingot, salis mundus, fabric and leather.
        ThaumcraftApi.addInfusionCraftingRecipe("ARMORVOIDFORTRESS",
                new ItemStack(TCItems.VOID_ROBE_HOOD.get()), 6,
                aspects(Aspect.METAL, 16, Aspect.SENSES, 16, Aspect.ARMOR, 16, Aspect.CLOTH, 16, Aspect.MAGIC, 16, Aspect.ELDRITCH, 16, Aspect.VOID, 16),
                new ItemStack(TCItems.VOID_HELM.get()), new ItemStack(TCItems.GOGGLES_REVEALING.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(TCItems.SALIS_MUNDUS.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(TCItems.ENCHANTED_FABRIC.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("ARMORVOIDFORTRESS",
                new ItemStack(TCItems.VOID_ROBE_CHESTPLATE.get()), 6, aspects(Aspect.METAL, 24, Aspect.ARMOR, 24, Aspect.CLOTH, 24, Aspect.MAGIC, 16, Aspect.ELDRITCH, 16, Aspect.VOID, 24),
                new ItemStack(TCItems.VOID_CHESTPLATE.get()), new ItemStack(TCItems.THAUMATURGE_ROBE.get()), new ItemStack(TCItems.VOID_METAL_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.SALIS_MUNDUS.get()),
                new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(Items.LEATHER));
        ThaumcraftApi.addInfusionCraftingRecipe("ARMORVOIDFORTRESS",
                new ItemStack(TCItems.VOID_ROBE_LEGGINGS.get()), 6, aspects(Aspect.METAL, 20, Aspect.ARMOR, 20, Aspect.CLOTH, 20, Aspect.MAGIC, 16, Aspect.ELDRITCH, 16, Aspect.VOID, 20),
                new ItemStack(TCItems.VOID_LEGGINGS.get()), new ItemStack(TCItems.THAUMATURGE_LEGGINGS.get()), new ItemStack(TCItems.VOID_METAL_INGOT.get()), new ItemStack(TCItems.THAUMIUM_INGOT.get()), new ItemStack(TCItems.SALIS_MUNDUS.get()),
                new ItemStack(TCItems.ENCHANTED_FABRIC.get()), new ItemStack(Items.LEATHER));
        // Transforms a fortress helm through FortressArmorData.withGoggles. The goggles component
        // comes from InfusionRecipe.wildcard rather than a plain new ItemStack.
        ThaumcraftApi.addInfusionTransformRecipe("HELMGOGGLES", FortressArmorData::withGoggles, 5,
                aspects(Aspect.SENSES, 32, Aspect.AURA, 16, Aspect.ARMOR, 16),
                new ItemStack(TCItems.THAUMIUM_FORTRESS_HELM.get()), true, new ItemStack(Items.SLIME_BALL),
                InfusionRecipe.wildcard(TCItems.GOGGLES_REVEALING.get()));
        // The three mask transforms share the fortress helm input, two iron ingots and one
        // leather. Each passes a different fixed index (0, 1 and 2) to FortressArmorData.withMask
        // through a lambda, because that method takes a second argument that a method reference
        // cannot supply.
        ThaumcraftApi.addInfusionTransformRecipe("MASKGRINNINGDEVIL", input -> FortressArmorData.withMask(input, 0), 8,
                aspects(Aspect.MIND, 64, Aspect.HEAL, 64, Aspect.ARMOR, 16),
                new ItemStack(TCItems.THAUMIUM_FORTRESS_HELM.get()), true, new ItemStack(Items.BLACK_DYE),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.LEATHER),
                new ItemStack(TCBlocks.SHIMMERLEAF.get()), new ItemStack(TCItems.ZOMBIE_BRAIN.get()), new ItemStack(Items.IRON_INGOT));
        ThaumcraftApi.addInfusionTransformRecipe("MASKANGRYGHOST", input -> FortressArmorData.withMask(input, 1), 8,
                aspects(Aspect.ENTROPY, 64, Aspect.DEATH, 64, Aspect.ARMOR, 16),
                new ItemStack(TCItems.THAUMIUM_FORTRESS_HELM.get()), true, new ItemStack(Items.BONE_MEAL),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.LEATHER),
                new ItemStack(Items.POISONOUS_POTATO), new ItemStack(Items.WITHER_SKELETON_SKULL), new ItemStack(Items.IRON_INGOT));
        ThaumcraftApi.addInfusionTransformRecipe("MASKSIPPINGFIEND", input -> FortressArmorData.withMask(input, 2), 8,
                aspects(Aspect.UNDEAD, 64, Aspect.LIFE, 64, Aspect.ARMOR, 16),
                new ItemStack(TCItems.THAUMIUM_FORTRESS_HELM.get()), true, new ItemStack(Items.RED_DYE),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.LEATHER), new ItemStack(Items.GHAST_TEAR),
                new ItemStack(Items.MILK_BUCKET), new ItemStack(Items.IRON_INGOT));
        // Starts from the thaumometer and adds mirrored glass, a zombie brain and a diamond.
        ThaumcraftApi.addInfusionCraftingRecipe("SANITYCHECK", new ItemStack(TCItems.SANITY_CHECKER.get()), 4,
                aspects(Aspect.MIND, 24, Aspect.SENSES, 24, Aspect.ELDRITCH, 8), new ItemStack(TCItems.THAUMOMETER.get()),
                new ItemStack(TCItems.MIRRORED_GLASS.get()), new ItemStack(TCItems.ZOMBIE_BRAIN.get()), new ItemStack(Items.DIAMOND));
        // Starts from an essentia buffer and adds two void metal ingots and four jars of essentia.
        ThaumcraftApi.addInfusionCraftingRecipe("ESSENTIARESERVOIR", new ItemStack(TCBlocks.ESSENTIA_RESERVOIR.get()), 6,
                aspects(Aspect.WATER, 8, Aspect.VOID, 8, Aspect.MAGIC, 8, Aspect.EXCHANGE, 8),
                new ItemStack(TCBlocks.ESSENTIA_BUFFER.get()), new ItemStack(TCItems.VOID_METAL_INGOT.get()),
                new ItemStack(TCItems.JAR_OF_ESSENTIA.get()), new ItemStack(TCItems.JAR_OF_ESSENTIA.get()),
                new ItemStack(TCItems.VOID_METAL_INGOT.get()), new ItemStack(TCItems.JAR_OF_ESSENTIA.get()),
                new ItemStack(TCItems.JAR_OF_ESSENTIA.get()));
        ThaumcraftApi.addInfusionCraftingRecipe("SINSTONE", new ItemStack(TCItems.SINISTER_LODESTONE.get()), 5,
                aspects(Aspect.SENSES, 8, Aspect.DARKNESS, 8, Aspect.ELDRITCH, 8, Aspect.AURA, 8),
                new ItemStack(Items.FLINT), new ItemStack(TCItems.NITOR.get()), new ItemStack(TCItems.ORDER_SHARD.get()),
                new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()), new ItemStack(TCItems.ENTROPY_SHARD.get()));
        // All four tool components go through InfusionRecipe.wildcard, while the primordial pearl
        // and the two primal charms are plain stacks.
        ThaumcraftApi.addInfusionCraftingRecipe("PRIMALCRUSHER", new ItemStack(TCItems.PRIMAL_CRUSHER.get()), 6,
                aspects(Aspect.MINE, 24, Aspect.TOOL, 24, Aspect.ENTROPY, 16, Aspect.VOID, 16, Aspect.WEAPON, 16, Aspect.ELDRITCH, 16, Aspect.GREED, 16),
                new ItemStack(TCItems.PRIMORDIAL_PEARL.get()), new ItemStack(TCItems.PRIMAL_CHARM.get()), InfusionRecipe.wildcard(TCItems.VOID_PICKAXE.get()),
                InfusionRecipe.wildcard(TCItems.VOID_SHOVEL.get()), new ItemStack(TCItems.PRIMAL_CHARM.get()), InfusionRecipe.wildcard(TCItems.ELEMENTAL_PICKAXE.get()),
                InfusionRecipe.wildcard(TCItems.ELEMENTAL_SHOVEL.get()));
        // Needs only two components after the ender eye, but ELDRITCH at 64 is the largest aspect
        // demand in this group.
        ThaumcraftApi.addInfusionCraftingRecipe("OCULUS", new ItemStack(TCItems.ELDRITCH_EYE.get()), 5,
                aspects(Aspect.ELDRITCH, 64, Aspect.VOID, 16, Aspect.DARKNESS, 16, Aspect.TRAVEL, 16),
                new ItemStack(Items.ENDER_EYE), new ItemStack(TCItems.VOID_SEED.get()), new ItemStack(Items.GOLD_INGOT));
    }

    /**
     * Adds 24 enchantment recipes, all under INFUSIONENCHANTMENT. Each passes an enchantment, two
     * numbers, an AspectList and component stacks, and every list ends in a copy of the balanced
     * shard.
     */
    private static void addEnchantmentRecipes() {
        // Builds one balanced shard and copies it for each recipe, so every recipe gets an
        // independent stack. Without copy(), all 24 recipes would hold the same mutable ItemStack
        // instance.
        ItemStack balanced = balanced();
        // The first two use TCEnchantments entries; the other 22 use vanilla Enchantments keys.
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", TCEnchantments.REPAIR, 4, 6,
                aspects(Aspect.MAGIC, 8, Aspect.CRAFT, 10, Aspect.ORDER, 10), new ItemStack(Blocks.ANVIL), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", TCEnchantments.HASTE, 3, 5,
                aspects(Aspect.MAGIC, 4, Aspect.TRAVEL, 8, Aspect.FLIGHT, 8), new ItemStack(TCItems.NITOR.get()), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.PROTECTION, 1, 1,
                aspects(Aspect.MAGIC, 4, Aspect.ARMOR, 8), new ItemStack(Items.IRON_INGOT), balanced.copy());
        // The protection variants share the iron ingot and add one themed item each: magma cream,
        // gunpowder or arrow. The aspect set changes to match.
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.FIRE_PROTECTION, 1, 3,
                aspects(Aspect.MAGIC, 4, Aspect.ARMOR, 4, Aspect.FIRE, 4), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.MAGMA_CREAM), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.BLAST_PROTECTION, 1, 1,
                aspects(Aspect.MAGIC, 4, Aspect.ARMOR, 4, Aspect.ENTROPY, 4), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GUNPOWDER), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.PROJECTILE_PROTECTION, 1, 1,
                aspects(Aspect.MAGIC, 4, Aspect.ARMOR, 4, Aspect.FLIGHT, 4), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.ARROW), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.FEATHER_FALLING, 1, 1,
                aspects(Aspect.MAGIC, 4, Aspect.AIR, 4, Aspect.FLIGHT, 4), new ItemStack(Items.FEATHER), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.RESPIRATION, 2, 3,
                aspects(Aspect.MAGIC, 4, Aspect.AIR, 8, Aspect.WATER, 8), new ItemStack(Items.SUGAR_CANE), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.AQUA_AFFINITY, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.MOTION, 8, Aspect.WATER, 8), new ItemStack(Items.SUGAR_CANE), new ItemStack(Items.SLIME_BALL), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.THORNS, 2, 3,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 8, Aspect.PLANT, 8), new ItemStack(Blocks.DEAD_BUSH), new ItemStack(Items.QUARTZ), balanced.copy());
        // Sharpness, smite, bane, fire aspect and looting all start from an iron sword. The
        // variants add one item and swap a themed aspect for part of WEAPON.
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.SHARPNESS, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 8), new ItemStack(Items.IRON_SWORD), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.SMITE, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 4, Aspect.UNDEAD, 4), new ItemStack(Items.IRON_SWORD), new ItemStack(Items.GLOWSTONE_DUST), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.BANE_OF_ARTHROPODS, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 4, Aspect.BEAST, 4), new ItemStack(Items.IRON_SWORD), new ItemStack(TCItems.AMBER.get()), balanced.copy());
        // Knockback and punch use the same piston component and the same aspects; they differ only
        // in the enchantment and the two numbers.
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.KNOCKBACK, 1, 1,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 3, Aspect.MOTION, 3), new ItemStack(Blocks.PISTON), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.FIRE_ASPECT, 3, 3,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 4, Aspect.FIRE, 8), new ItemStack(Items.IRON_SWORD), new ItemStack(Items.BLAZE_POWDER), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.LOOTING, 3, 5,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 4, Aspect.GREED, 8), new ItemStack(Items.IRON_SWORD), new ItemStack(Items.DIAMOND), balanced.copy());
        // Efficiency, silk touch, unbreaking and fortune all start from an iron pickaxe.
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.EFFICIENCY, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.TOOL, 4, Aspect.ORDER, 4), new ItemStack(Items.IRON_PICKAXE), balanced.copy());
        // Has the largest aspect demand in this group, five aspects at 16 for a total of 80.
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.SILK_TOUCH, 5, 5,
                aspects(Aspect.MAGIC, 16, Aspect.TOOL, 16, Aspect.ORDER, 16, Aspect.HARVEST, 16, Aspect.MINE, 16), new ItemStack(Items.IRON_PICKAXE), new ItemStack(Blocks.COBWEB), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.UNBREAKING, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.TOOL, 4, Aspect.ORDER, 8), new ItemStack(Items.IRON_PICKAXE), new ItemStack(Blocks.OBSIDIAN), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.FORTUNE, 3, 5,
                aspects(Aspect.MAGIC, 4, Aspect.TOOL, 4, Aspect.GREED, 8), new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.DIAMOND), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.POWER, 2, 1,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 8), new ItemStack(Items.BOW), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.PUNCH, 2, 4,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 3, Aspect.MOTION, 3), new ItemStack(Blocks.PISTON), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.FLAME, 3, 6,
                aspects(Aspect.MAGIC, 4, Aspect.WEAPON, 4, Aspect.FIRE, 8), new ItemStack(Items.BOW), new ItemStack(Items.BLAZE_POWDER), balanced.copy());
        ThaumcraftApi.addInfusionEnchantmentRecipe("INFUSIONENCHANTMENT", Enchantments.INFINITY, 5, 6,
                aspects(Aspect.MAGIC, 8, Aspect.WEAPON, 16, Aspect.VOID, 16, Aspect.EXCHANGE, 16), new ItemStack(Items.BOW), new ItemStack(Items.ARROW), balanced.copy());
    }
    /**
     * The shared shape of the elemental rods: the primal aspect at 12, MAGIC and the secondary
     * aspect at 6, then the base item, a balanced shard and the primal's shard. For ROD_obsidian
     * this gives EARTH 12, MAGIC 6, DARKNESS 6, and components obsidian, a balanced shard and an
     * earth shard.
     */
    private static void addPrimalRod(String research, Item result, Item input, Aspect primal, Aspect secondary, Item shard) {
        ThaumcraftApi.addInfusionCraftingRecipe(research, new ItemStack(result), 3,
                aspects(primal, 12, Aspect.MAGIC, 6, secondary, 6),
                new ItemStack(input), balanced(), new ItemStack(shard));
    }

    /**
     * Returns a fresh balanced shard stack on every call. Recipes that call it several times, such
     * as the void cap with four, hold separate stacks.
     */
    private static ItemStack balanced() {
        return new ItemStack(TCItems.BALANCED_SHARD.get());
    }

    /**
     * Wraps PotionContents.createItemStack, which builds a stack of the given bottle item carrying
     * the given potion. The bottle argument decides whether it is a drinkable or a splash potion.
     */
    private static ItemStack potion(Item bottle, Holder<Potion> potion) {
        return PotionContents.createItemStack(bottle, potion);
    }

    // Builds an AspectList from alternating aspect/amount arguments; a trailing unpaired entry is ignored
    private static AspectList aspects(Object... entries) {
        AspectList list = new AspectList();
        // Steps two entries at a time. For aspects(Aspect.ENERGY, 8, Aspect.AURA, 4) the length is
        // 4: i = 0 adds ENERGY 8, i = 2 adds AURA 4, and i = 4 fails the check and ends the loop.
        for (int i = 0; i + 1 < entries.length; i += 2) {
            // The casts are checked only at run time. An amount written as 8L is a Long and throws
            // ClassCastException on the Integer cast. A value in an aspect slot that is not an
            // Aspect fails in the same way.
            list.add((Aspect) entries[i], (Integer) entries[i + 1]);
        }
        return list;
    }
}
