/*
 * Registers the mod's crucible, arcane and infusion recipes through the Thaumcraft API and files
 * every returned recipe object under its research key, so research pages can later list what each
 * research unlocks. bootstrap runs the category methods once, in a fixed order. Each category
 * calls the helpers crucible, imbuedFireCrucible, arcane, infusion or infusedPotion, and every
 * helper first registers the recipe and then hands it to addPage. The shared state is the
 * RESEARCH_PAGES map plus the bootstrapped flag. pageFor and researchPages only return recipes
 * after bootstrap has run, and every aspect cost is built by aspects() from alternating
 * aspect/amount arguments.
 */
package thaumic.tinkerer.common.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.registry.TCItems;

import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.item.InfusedGrainItem;
import thaumic.tinkerer.common.item.InfusedSeedsItem;
import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.registry.TTItems;

public final class TTRecipes {
    /**
     * Maps a research name to its recipe objects, in the order addPage received them. The
     * LinkedHashMap also keeps research keys in first-seen order. Several keys gather more than
     * one recipe: SUMMON ends with 18 (17 mob-aspect infusions plus the necromancy tablet), and
     * INFUSED_POTIONS ends with 10 (six seeds plus four potions). Only addPage writes to this map,
     * and addPage is reachable only through bootstrap.
     */
    private static final Map<String, List<Object>> RESEARCH_PAGES = new LinkedHashMap<>();
    /**
     * Guarded by the class lock that bootstrap holds, so only one caller can ever see it false and
     * run the registrations.
     */
    private static boolean bootstrapped;

    /**
     * Static-only holder; instances are never needed.
     */
    private TTRecipes() {
    }

    public static synchronized void bootstrap() {
        // The second and every later call return here without registering anything. Because the
        // method is synchronized, a concurrent caller waits for the first run to finish and then
        // sees true.
        if (bootstrapped) {
            return;
        }
        // The flag is set before any registration runs. If a register method throws partway
        // through, later calls still return early, so they neither retry nor register the earlier
        // recipes a second time.
        bootstrapped = true;

        // This order fixes how recipes line up inside shared research keys. INTERFACE gets
        // TRANSVECTOR_BINDER (core) before TRANSVECTOR_INTERFACE (devices). MAGNETS gets the soul
        // mould crucible before the two attractors. INFUSED_POTIONS gets the seed recipes before
        // the potion recipes.
        registerCoreRecipes();
        registerImbuedFireRecipes();
        registerSoulAndCropRecipes();
        registerInfusedPotionRecipes();
        registerFocusRecipes();
        registerDeviceRecipes();
        registerKamiMaterials();
        registerKamiArmor();
        registerKamiTools();
        registerKamiAccessories();
    }

    /**
     * Six crucible recipes, each turning one primal shard catalyst into the matching imbued fire.
     * Every cost totals 15 points. Most use FIRE 5, MAGIC 5 and the shard's own aspect 5, while
     * FIRE_IGNIS uses FIRE 10 and AIR 5 with no MAGIC.
     */
    private static void registerImbuedFireRecipes() {
        imbuedFireCrucible("FIRE_AER", stack(TTItems.AER_IMBUED_FIRE.get()), TCItems.AIR_SHARD.get(), aspects(
            Aspect.FIRE, 5,
            Aspect.MAGIC, 5,
            Aspect.AIR, 5));
        imbuedFireCrucible("FIRE_AQUA", stack(TTItems.AQUA_IMBUED_FIRE.get()), TCItems.WATER_SHARD.get(), aspects(
            Aspect.FIRE, 5,
            Aspect.MAGIC, 5,
            Aspect.WATER, 5));
        imbuedFireCrucible("FIRE_IGNIS", stack(TTItems.IGNIS_IMBUED_FIRE.get()), TCItems.FIRE_SHARD.get(), aspects(
            Aspect.FIRE, 10,
            Aspect.AIR, 5));
        imbuedFireCrucible("FIRE_TERRA", stack(TTItems.TERRA_IMBUED_FIRE.get()), TCItems.EARTH_SHARD.get(), aspects(
            Aspect.FIRE, 5,
            Aspect.MAGIC, 5,
            Aspect.EARTH, 5));
        imbuedFireCrucible("FIRE_ORDO", stack(TTItems.ORDO_IMBUED_FIRE.get()), TCItems.ORDER_SHARD.get(), aspects(
            Aspect.FIRE, 5,
            Aspect.MAGIC, 5,
            Aspect.ORDER, 5));
        imbuedFireCrucible("FIRE_PERDITIO", stack(TTItems.PERDITIO_IMBUED_FIRE.get()), TCItems.ENTROPY_SHARD.get(), aspects(
            Aspect.FIRE, 5,
            Aspect.MAGIC, 5,
            Aspect.ENTROPY, 5));
    }

    /**
     * Crucible entries take a single catalyst plus an aspect cost. Arcane entries take an aspect
     * cost plus a shaped pattern. Infusion entries take an instability value, a cost, a central
     * item and then the surrounding components.
     */
    private static void registerCoreRecipes() {
        // GASEOUS_LIGHT and GASEOUS_SHADOW share the glass phial catalyst and the AIR 10 / MOTION
        // 8 part of the cost. They differ only in LIGHT 16 versus DARKNESS 16, so the aspects in
        // the crucible decide which one is produced.
        crucible("GASEOUS_LIGHT", stack(TTItems.GASEOUS_ILLUMINAE.get()), TCItems.GLASS_PHIAL.get(), aspects(
            Aspect.LIGHT, 16,
            Aspect.AIR, 10,
            Aspect.MOTION, 8));
        crucible("GASEOUS_SHADOW", stack(TTItems.GASEOUS_TENEBRAE.get()), TCItems.GLASS_PHIAL.get(), aspects(
            Aspect.DARKNESS, 16,
            Aspect.AIR, 10,
            Aspect.MOTION, 8));
        crucible("SPELL_CLOTH", stack(TTItems.SPELLBINDING_CLOTH.get()), TCItems.ENCHANTED_FABRIC.get(), aspects(
            Aspect.MAGIC, 10,
            Aspect.ENTROPY, 6,
            Aspect.EXCHANGE, 4));
        crucible("BRIGHT_NITOR", stack(TTItems.BRIGHT_NITOR.get()), TCItems.NITOR.get(), aspects(
            Aspect.ENERGY, 25,
            Aspect.LIGHT, 25,
            Aspect.AIR, 10,
            Aspect.FIRE, 10));
        // The soul mould is filed under MAGNETS, so it shares a page list with the kinetic and
        // corporeal attractors from registerDeviceRecipes. It comes first because the core recipes
        // run first.
        crucible("MAGNETS", stack(TTItems.SOUL_MOULD.get()), Items.ENDER_PEARL, aspects(
            Aspect.BEAST, 4,
            Aspect.MIND, 8,
            Aspect.SENSES, 8));

        // The arguments after the cost are the pattern rows followed by character/ingredient
        // pairs. The middle row "T G" has a space with no key pair between the two gaseous items.
        arcane("GAS_REMOVER", stack(TTItems.FUME_DISSIPATOR.get()), aspects(
            Aspect.AIR, 2,
            Aspect.ORDER, 2), "DDD", "T G", "QQQ",
            'D', TTItems.SMOKY_QUARTZ.get(),
            'T', TTItems.GASEOUS_TENEBRAE.get(),
            'G', TTItems.GASEOUS_ILLUMINAE.get(),
            'Q', Items.QUARTZ);
        // The INTERFACE key receives a second recipe, TRANSVECTOR_INTERFACE, later from
        // registerDeviceRecipes, so its page list holds the binder first.
        arcane("INTERFACE", stack(TTItems.TRANSVECTOR_BINDER.get()), aspects(
            Aspect.ORDER, 2), " I ", " WI", "S  ",
            'I', Items.IRON_INGOT,
            'W', Items.STICK,
            'S', TCItems.ORDER_SHARD.get());
        // The pattern is a single row two cells wide: the goggles sit left of the thaumium helm.
        // Each of the six aspects costs 5, for 30 in all.
        arcane("REVEALING_HELM", stack(TTItems.REVEALING_HELMET.get()), aspects(
            Aspect.AIR, 5,
            Aspect.EARTH, 5,
            Aspect.FIRE, 5,
            Aspect.WATER, 5,
            Aspect.ORDER, 5,
            Aspect.ENTROPY, 5), "GH",
            'G', TCItems.GOGGLES_REVEALING.get(),
            'H', TCItems.THAUMIUM_HELM.get());

        // Example of the infusion argument order: instability 5, cost HEAL 10 + TOOL 10 + MAN 20 +
        // LIFE 10 = 50, the ender pearl as the central item, then six components (four smoky
        // quartz, a ghast tear and nitor).
        infusion("CLEANSING_TALISMAN", stack(TTItems.CLEANSING_TALISMAN.get()), 5, aspects(
            Aspect.HEAL, 10,
            Aspect.TOOL, 10,
            Aspect.MAN, 20,
            Aspect.LIFE, 10), stack(Items.ENDER_PEARL),
            stack(TTItems.SMOKY_QUARTZ.get()),
            stack(TTItems.SMOKY_QUARTZ.get()),
            stack(TTItems.SMOKY_QUARTZ.get()),
            stack(TTItems.SMOKY_QUARTZ.get()),
            stack(Items.GHAST_TEAR),
            stack(TCItems.NITOR.get()));
        infusion("XP_TALISMAN", stack(TTItems.EXPERIENCE_TALISMAN.get()), 6, aspects(
            Aspect.GREED, 20,
            Aspect.EXCHANGE, 10,
            Aspect.BEAST, 10,
            Aspect.MECHANISM, 5), stack(Items.GOLD_INGOT),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(TCItems.ZOMBIE_BRAIN.get()),
            stack(Items.DIAMOND));
        infusion("BLOOD_SWORD", stack(TTItems.CURSED_SPIRIT_BLADE.get()), 6, aspects(
            Aspect.HUNGER, 20,
            Aspect.DARKNESS, 5,
            Aspect.SOUL, 10,
            Aspect.MAN, 6), stack(TCItems.THAUMIUM_SWORD.get()),
            stack(Items.ROTTEN_FLESH),
            stack(Items.PORKCHOP),
            stack(Items.BEEF),
            stack(Items.BONE),
            stack(Items.DIAMOND),
            stack(Items.GHAST_TEAR));
        // The central item is the Thaumcraft scribing tools, which this recipe turns into the
        // infused version at instability 2.
        infusion("INFUSED_INKWELL", stack(TTItems.INFUSED_SCRIBING_TOOLS.get()), 2, aspects(
            Aspect.VOID, 8,
            Aspect.DARKNESS, 8), stack(TCItems.SCRIBING_TOOLS.get()),
            stack(TCItems.AIR_SHARD.get()),
            stack(TCItems.JAR_OF_ESSENTIA.get()),
            stack(TCItems.QUICKSILVER.get()));
    }

    /**
     * Two groups are built here. The first is one infusion per listed mob aspect, all filed under
     * SUMMON. The second is six infused seed infusions, filed under INFUSED_POTIONS rather than
     * under a seeds key.
     */
    private static void registerSoulAndCropRecipes() {
        // There are 17 aspects, so the loop registers 17 SUMMON recipes. Adding or removing an
        // entry changes that count and the size of the SUMMON page list.
        Aspect[] soulAspects = {
            Aspect.WATER,
            Aspect.MAN,
            Aspect.AIR,
            Aspect.FLIGHT,
            Aspect.FIRE,
            Aspect.MAGIC,
            Aspect.UNDEAD,
            Aspect.FLESH,
            Aspect.BEAST,
            Aspect.POISON,
            Aspect.EARTH,
            Aspect.ELDRITCH,
            Aspect.TRAVEL,
            Aspect.METAL,
            Aspect.SLIME,
            Aspect.CLOTH,
            Aspect.CROP
        };
        for (Aspect aspect : soulAspects) {
            // The condensed stack built here is used only as the central item. Each of the eight
            // surrounding components comes from its own withAspect call. Example: for WATER, eight
            // condensed WATER components around a condensed WATER central item give an infused
            // WATER mob aspect, costing WATER 10 at instability 4.
            ItemStack condensed = MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect);
            infusion("SUMMON", MobAspectItem.withAspect(TTItems.INFUSED_MOB_ASPECT.get(), aspect), 4, aspects(aspect, 10),
                condensed, MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
                MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect));
        }

        // One seed recipe per primal aspect, each paired with the shard of the same element, so a
        // seed's aspect always matches the shard used to make it.
        infusedSeed(Aspect.AIR, TCItems.AIR_SHARD.get());
        infusedSeed(Aspect.FIRE, TCItems.FIRE_SHARD.get());
        infusedSeed(Aspect.EARTH, TCItems.EARTH_SHARD.get());
        infusedSeed(Aspect.WATER, TCItems.WATER_SHARD.get());
        infusedSeed(Aspect.ORDER, TCItems.ORDER_SHARD.get());
        infusedSeed(Aspect.ENTROPY, TCItems.ENTROPY_SHARD.get());
    }

    /**
     * Every seed recipe uses wheat seeds as the central item and four copies of the given shard.
     * They share the same cost, CROP 32 + HARVEST 32, and instability 5, so only the shard and the
     * aspect tag on the output tell them apart.
     */
    private static void infusedSeed(Aspect aspect, Item shard) {
        infusion("INFUSED_POTIONS", InfusedSeedsItem.withAspect(TTItems.INFUSED_SEEDS.get(), aspect), 5,
            aspects(
                Aspect.CROP, 32,
                Aspect.HARVEST, 32),
            stack(Items.WHEAT_SEEDS),
            stack(shard),
            stack(shard),
            stack(shard),
            stack(shard));
    }

    /**
     * Only AIR, FIRE, EARTH and WATER get a potion recipe here, one for each of the four infused
     * potion items.
     */
    private static void registerInfusedPotionRecipes() {
        infusedPotion(TTItems.INFUSED_POTION_AER.get(), Aspect.AIR);
        infusedPotion(TTItems.INFUSED_POTION_IGNIS.get(), Aspect.FIRE);
        infusedPotion(TTItems.INFUSED_POTION_TERRA.get(), Aspect.EARTH);
        infusedPotion(TTItems.INFUSED_POTION_AQUA.get(), Aspect.WATER);
    }

    private static void infusedPotion(Item output, Aspect aspect) {
        // The catalyst is imbued grain tagged with the same aspect as the potion, so each potion
        // needs grain of its own element.
        ItemStack catalyst = InfusedGrainItem.withAspect(TTItems.IMBUED_GRAIN.get(), aspect);
        // Registration goes through InfusedGrainCrucibleRecipe.register instead of the crucible
        // helper. The aspect is passed on its own as well as inside the cost. Example: for AIR,
        // the catalyst is AIR grain, the cost is AURA 5 + AIR 5, and the output is
        // INFUSED_POTION_AER.
        InfusedGrainCrucibleRecipe recipe = InfusedGrainCrucibleRecipe.register(
            "INFUSED_POTIONS",
            stack(output),
            catalyst,
            aspect,
            aspects(
                Aspect.AURA, 5,
                aspect, 5));
        // Filed under INFUSED_POTIONS, so these four entries follow the six seed recipes that
        // registerSoulAndCropRecipes already placed under that key.
        addPage("INFUSED_POTIONS", recipe);
    }

    /**
     * Several focus recipes consume outputs of other recipes in this file. FOCUS_DISTORTION uses
     * FOCUS_UPRISING as its central item, and FOCUS_SHADOWBEAM needs FOCUS_DISTORTION and ichor.
     * Registration only refers to items, so the order of these calls does not gate anything.
     */
    private static void registerFocusRecipes() {
        infusion("FOCUS_FLIGHT", stack(TTItems.FOCUS_UPRISING.get()), 3, aspects(
            Aspect.AIR, 15,
            Aspect.MOTION, 20,
            Aspect.TRAVEL, 10), stack(Items.ENDER_PEARL),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.FEATHER),
            stack(Items.FEATHER),
            stack(TCItems.AIR_SHARD.get()));
        infusion("FOCUS_DISLOCATION", stack(TTItems.FOCUS_DISLOCATION.get()), 8, aspects(
            Aspect.ELDRITCH, 20,
            Aspect.DARKNESS, 10,
            Aspect.VOID, 25,
            Aspect.MAGIC, 20,
            Aspect.TAINT, 5), stack(Items.ENDER_PEARL),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(TCItems.AMBER.get()),
            stack(TCItems.AMBER.get()),
            stack(TCItems.AMBER.get()),
            stack(Items.DIAMOND));
        infusion("FOCUS_TELEKINESIS", stack(TTItems.FOCUS_TELEKINESIS.get()), 5, aspects(
            Aspect.MOTION, 10,
            Aspect.AIR, 20,
            Aspect.ENTROPY, 20,
            Aspect.MIND, 10), stack(Items.ENDER_PEARL),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.QUARTZ),
            stack(Items.IRON_INGOT),
            stack(Items.GOLD_INGOT),
            stack(TCItems.AIR_SHARD.get()));
        // A one-row pattern: fire focus, nitor and excavation focus side by side, left to right.
        arcane("FOCUS_SMELT", stack(TTItems.FOCUS_SMELT.get()), aspects(
            Aspect.FIRE, 10,
            Aspect.ORDER, 5,
            Aspect.ENTROPY, 6), "FNE",
            'F', TCItems.FOCUS_FIRE.get(),
            'N', TCItems.NITOR.get(),
            'E', TCItems.FOCUS_EXCAVATION.get());
        infusion("FOCUS_HEAL", stack(TTItems.FOCUS_MENDING.get()), 4, aspects(
            Aspect.HEAL, 10,
            Aspect.SOUL, 10,
            Aspect.LIFE, 15), stack(TCItems.FOCUS_PECH.get()),
            stack(Items.GOLDEN_CARROT),
            stack(Items.GOLD_NUGGET),
            stack(Items.GOLD_NUGGET),
            stack(Items.GOLD_NUGGET));
        // Three one-character rows form a single vertical column: mirror on top, ender eye in the
        // middle, portable hole focus at the bottom.
        arcane("FOCUS_ENDER_CHEST", stack(TTItems.FOCUS_ENDER_RIFT.get()), aspects(
            Aspect.ORDER, 10,
            Aspect.ENTROPY, 10), "M",
            "E",
            "P",
            'M', TCItems.MAGIC_MIRROR.get(),
            'E', Items.ENDER_EYE,
            'P', TCItems.FOCUS_PORTABLEHOLE.get());
        infusion("FOCUS_DEFLECT", stack(TTItems.FOCUS_DISTORTION.get()), 5, aspects(
            Aspect.AIR, 15,
            Aspect.ARMOR, 5,
            Aspect.ORDER, 20), stack(TTItems.FOCUS_UPRISING.get()),
            stack(TCItems.MIRRORED_GLASS.get()),
            stack(TCItems.MIRRORED_GLASS.get()),
            stack(TCItems.PAVING_STONE_WARDING.get()),
            stack(TCItems.ORDER_SHARD.get()));
        infusion("FOCUS_SHADOWBEAM", stack(TTItems.FOCUS_SHADOWBEAM.get()), 12, aspects(
            Aspect.DARKNESS, 65,
            Aspect.ELDRITCH, 32,
            Aspect.MAGIC, 50,
            Aspect.WEAPON, 32), stack(TCItems.FOCUS_SHOCK.get()),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(Items.ARROW),
            stack(Items.DIAMOND),
            stack(TCItems.FOCUS_EXCAVATION.get()),
            stack(TTItems.FOCUS_DISTORTION.get()));
        infusion("FOCUS_XP_DRAIN", stack(TTItems.FOCUS_EXPERIENCE_DRAIN.get()), 12, aspects(
            Aspect.MIND, 65,
            Aspect.TAINT, 16,
            Aspect.MAGIC, 50,
            Aspect.AURA, 32), stack(Items.ENDER_PEARL),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(Items.EXPERIENCE_BOTTLE),
            stack(Items.DIAMOND),
            stack(TTItems.EXPERIENCE_TALISMAN.get()),
            stack(Items.ENCHANTING_TABLE));
        infusion("FOCUS_RECALL", stack(TTItems.FOCUS_CELESTIAL_RECALL.get()), 10, aspects(
            Aspect.TRAVEL, 100,
            Aspect.ELDRITCH, 64,
            Aspect.MAGIC, 50), stack(TTItems.CELESTIAL_PEARL.get()),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(Items.ENDER_PEARL),
            stack(Items.DIAMOND),
            stack(TCItems.MAGIC_MIRROR.get()),
            stack(TCItems.FOCUS_PORTABLEHOLE.get()));
    }

    private static void registerDeviceRecipes() {
        // The second recipe under INTERFACE. It follows the transvector binder from
        // registerCoreRecipes in that key's page list.
        arcane("INTERFACE", stack(TTItems.TRANSVECTOR_INTERFACE.get()), aspects(
            Aspect.ORDER, 12,
            Aspect.ENTROPY, 16), "BRB",
            "LEL",
            "BRB",
            'B', TCItems.ARCANE_STONE.get(),
            'R', Items.REDSTONE,
            'L', Items.LAPIS_LAZULI,
            'E', Items.ENDER_PEARL);
        // The interface built by the recipe just above appears here as the centre ingredient,
        // between mirrored glass and a comparator.
        arcane("DISLOCATOR", stack(TTItems.TRANSVECTOR_DISLOCATOR.get()), aspects(
            Aspect.EARTH, 5,
            Aspect.ENTROPY, 5), " M ",
            " I ",
            " C ",
            'M', TCItems.MIRRORED_GLASS.get(),
            'I', TTItems.TRANSVECTOR_INTERFACE.get(),
            'C', Items.COMPARATOR);
        arcane("ANIMATION_TABLET", stack(TTItems.ANIMATION_TABLET.get()), aspects(
            Aspect.AIR, 25,
            Aspect.ORDER, 15,
            Aspect.FIRE, 10), "GIG",
            "ICI",
            'G', Items.GOLD_INGOT,
            'I', Items.IRON_INGOT,
            'C', TCItems.GOLEM_CORE_BLANK.get());
        arcane("REMOTE_PLACER", stack(TTItems.REMOTE_PLACER.get()), aspects(
            Aspect.AIR, 20,
            Aspect.ORDER, 5,
            Aspect.EARTH, 15,
            Aspect.ENTROPY, 5), "SES",
            "SDS",
            "SSS",
            'S', TCItems.ARCANE_STONE.get(),
            'E', Items.ENDER_PEARL,
            'D', Items.DISPENSER);
        // Pattern keys are case-sensitive characters: 's' is the earth shard and 'S' is the air
        // shard, so "SIs" puts air on the left and earth on the right.
        arcane("MAGNETS", stack(TTItems.KINETIC_ATTRACTOR.get()), aspects(
            Aspect.AIR, 20,
            Aspect.ORDER, 5,
            Aspect.EARTH, 15,
            Aspect.ENTROPY, 5), " I ",
            "SIs",
            "WFW",
            'I', Items.IRON_INGOT,
            's', TCItems.EARTH_SHARD.get(),
            'S', TCItems.AIR_SHARD.get(),
            'W', TCItems.GREATWOOD_LOG.get(),
            'F', TTItems.FOCUS_TELEKINESIS.get());
        // Same layout, cost and research key as the kinetic attractor, except that copper ingots
        // under key 'G' replace the iron ingots.
        arcane("MAGNETS", stack(TTItems.CORPOREAL_ATTRACTOR.get()), aspects(
            Aspect.AIR, 20,
            Aspect.ORDER, 5,
            Aspect.EARTH, 15,
            Aspect.ENTROPY, 5), " G ",
            "SGs",
            "WFW",
            'G', Items.COPPER_INGOT,
            's', TCItems.EARTH_SHARD.get(),
            'S', TCItems.AIR_SHARD.get(),
            'W', TCItems.GREATWOOD_LOG.get(),
            'F', TTItems.FOCUS_TELEKINESIS.get());
        // Thirteen components surround the enchanting table. The last one, spellbinding cloth, is
        // built with InfusionRecipe.damageable instead of the plain stack helper. The cost totals
        // 120 at instability 15.
        infusion("ENCHANTER", stack(TTItems.OSMOTIC_ENCHANTER.get()), 15, aspects(
            Aspect.MAGIC, 50,
            Aspect.ENERGY, 20,
            Aspect.ELDRITCH, 20,
            Aspect.VOID, 20,
            Aspect.MIND, 10), stack(Items.ENCHANTING_TABLE),
            stack(TCItems.OBSIDIAN_TILE.get()),
            stack(TCItems.OBSIDIAN_TILE.get()),
            stack(TCItems.OBSIDIAN_TILE.get()),
            stack(TCItems.OBSIDIAN_TILE.get()),
            stack(TCItems.OBSIDIAN_TILE.get()),
            stack(TCItems.THAUMIUM_INGOT.get()),
            stack(TCItems.THAUMIUM_INGOT.get()),
            InfusionRecipe.damageable(TTItems.SPELLBINDING_CLOTH.get(), 1));
        // Cheapest arcane cost in the file: ORDER 1 + ENTROPY 1 for a single-row pattern of stone,
        // thaumium and stone.
        arcane("FUNNEL", stack(TTItems.ESSENTIA_FUNNEL.get()), aspects(
            Aspect.ORDER, 1,
            Aspect.ENTROPY, 1), "STS",
            'S', Items.STONE,
            'T', TCItems.THAUMIUM_INGOT.get());
        infusion("REPAIRER", stack(TTItems.THAUMIC_RESTORER.get()), 8, aspects(
            Aspect.TOOL, 15,
            Aspect.CRAFT, 20,
            Aspect.ORDER, 10,
            Aspect.MAGIC, 15), stack(TCItems.THAUMIUM_BLOCK.get()),
            stack(Items.IRON_INGOT),
            stack(Items.GOLD_INGOT),
            stack(Items.DIAMOND),
            stack(Items.COBBLESTONE),
            stack(Items.OAK_PLANKS),
            stack(Items.LEATHER),
            stack(TCItems.ENCHANTED_FABRIC.get()),
            stack(TCItems.THAUMIUM_INGOT.get()));
        arcane("ASPECT_ANALYZER", stack(TTItems.ASPECTALYZER.get()), aspects(
            Aspect.ORDER, 1,
            Aspect.ENTROPY, 1), "TWT",
            "WMW",
            "TWT",
            'T', TCItems.THAUMIUM_INGOT.get(),
            'W', TCItems.GREATWOOD_PLANKS.get(),
            'M', TCItems.THAUMOMETER.get());
        arcane("SUMMON", stack(TTItems.NECROMANCY_TABLET.get()), aspects(
            Aspect.ORDER, 50,
            Aspect.ENTROPY, 50), "WWW",
            "SSS",
            'W', TCItems.OBSIDIAN_TILE.get(),
            'S', Items.STONE);
        arcane("GOLEM_CONNECTOR", stack(TTItems.GOLEM_CONNECTOR.get()), aspects(
            Aspect.AIR, 20,
            Aspect.ORDER, 5,
            Aspect.ENTROPY, 15), "WFW",
            "sIs",
            "WFW",
            'I', TCItems.GOLEM_BELL.get(),
            's', Items.ENDER_PEARL,
            'W', TCItems.GREATWOOD_LOG.get(),
            'F', Items.REDSTONE_BLOCK);
        // Yields two platforms per craft, through the count overload of stack.
        arcane("PLATFORM", stack(TTItems.ETHEREAL_PLATFORM.get(), 2), aspects(
            Aspect.AIR, 2,
            Aspect.ENTROPY, 4), " S ",
            "G G",
            'G', TCItems.GREATWOOD_PLANKS.get(),
            'S', TCItems.SILVERWOOD_PLANKS.get());
        // This infusion and the arcane relay below share the LEVITATOR_LOCOMOTIVE key, so the
        // locomotive is listed before the relay.
        infusion("LEVITATOR_LOCOMOTIVE", stack(TTItems.LEVITATIONAL_LOCOMOTIVE.get()), 4, aspects(
            Aspect.MOTION, 15,
            Aspect.ORDER, 20,
            Aspect.MAGIC, 15), stack(TCItems.ARCANE_LIFTER.get()),
            stack(Items.IRON_INGOT),
            stack(Items.FEATHER),
            stack(Items.IRON_INGOT),
            stack(TCItems.OBSIDIAN_TILE.get()));
        arcane("LEVITATOR_LOCOMOTIVE", stack(TTItems.LEVITATIONAL_RELAY.get()), aspects(
            Aspect.AIR, 20,
            Aspect.ORDER, 5,
            Aspect.EARTH, 15), "WFW",
            "SIs",
            "WFW",
            'I', Items.IRON_INGOT,
            's', TCItems.EARTH_SHARD.get(),
            'S', TCItems.AIR_SHARD.get(),
            'W', TCItems.GREATWOOD_LOG.get(),
            'F', Items.GLASS);
        // The transvector dislocator registered earlier in this method is one of the components.
        // WARP_GATE also receives the celestial pearl recipe later from registerKamiAccessories.
        infusion("WARP_GATE", stack(TTItems.WARP_GATE.get()), 8, aspects(
            Aspect.TRAVEL, 64,
            Aspect.ELDRITCH, 50,
            Aspect.FLIGHT, 50), stack(TCItems.PAVING_STONE_TRAVEL.get()),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ENDER_SHARD.get()),
            stack(TTItems.TRANSVECTOR_DISLOCATOR.get()),
            stack(TTItems.NETHER_SHARD.get()),
            stack(Items.DIAMOND),
            stack(Items.FEATHER));
    }

    private static void registerKamiMaterials() {
        // Produces eight ichor per craft. Ichor is then consumed by most of the later Kami
        // recipes.
        infusion("ICHOR", stack(TTItems.ICHOR.get(), 8), 7, aspects(
            Aspect.MAN, 32,
            Aspect.LIGHT, 32,
            Aspect.SOUL, 64), stack(Items.NETHER_STAR),
            stack(Items.DIAMOND),
            stack(TTItems.ENDER_SHARD.get()),
            stack(Items.ENDER_EYE),
            stack(TTItems.NETHER_SHARD.get()));
        // Each of the six aspects costs 125, for 750 in total, and the craft yields three
        // ichorcloth.
        arcane("ICHOR_CLOTH", stack(TTItems.ICHORCLOTH.get(), 3), aspects(
            Aspect.AIR, 125,
            Aspect.EARTH, 125,
            Aspect.FIRE, 125,
            Aspect.WATER, 125,
            Aspect.ORDER, 125,
            Aspect.ENTROPY, 125), "CCC", "III", "DDD",
            'C', TCItems.ENCHANTED_FABRIC.get(),
            'I', TTItems.ICHOR.get(),
            'D', Items.DIAMOND);
        // Each of the six aspects costs 100, for 600 in total, for one ichorium ingot.
        arcane("ICHORIUM", stack(TTItems.ICHORIUM_INGOT.get()), aspects(
            Aspect.AIR, 100,
            Aspect.EARTH, 100,
            Aspect.FIRE, 100,
            Aspect.WATER, 100,
            Aspect.ORDER, 100,
            Aspect.ENTROPY, 100), " T ",
            "IDI",
            " I ",
            'T', TCItems.THAUMIUM_INGOT.get(),
            'I', TTItems.ICHOR.get(),
            'D', Items.DIAMOND);
        // Uses the ichorium ingot from the previous recipe as its centre key 'M' and yields two
        // caps.
        arcane("CAP_ICHOR", stack(TTItems.ICHORIUM_WAND_CAP.get(), 2), aspects(
            Aspect.AIR, 100,
            Aspect.EARTH, 100,
            Aspect.FIRE, 100,
            Aspect.WATER, 100,
            Aspect.ORDER, 100,
            Aspect.ENTROPY, 100), "ICI",
            " M ",
            "ICI",
            'M', TTItems.ICHORIUM_INGOT.get(),
            'I', TTItems.ICHOR.get(),
            'C', TCItems.WAND_CAP_THAUMIUM.get());
        infusion("ROD_ICHORCLOTH", stack(TTItems.ICHORCLOTH_WAND_ROD.get()), 9, aspects(
            Aspect.MAGIC, 100,
            Aspect.LIGHT, 32,
            Aspect.TOOL, 32), stack(TCItems.WAND_ROD_SILVERWOOD.get()),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHORCLOTH.get()),
            stack(TCItems.SALIS_MUNDUS.get()),
            stack(Items.GHAST_TEAR),
            stack(TCItems.SALIS_MUNDUS.get()),
            stack(TTItems.ICHORCLOTH.get()));
    }

    private static void registerKamiArmor() {
        // The four ichorcloth pieces use armour-shaped patterns of key 'C'. Each costs 75 of a
        // single different primal aspect: WATER for the cowl, AIR for the robe, FIRE for the
        // leggings and EARTH for the boots.
        arcane("ICHORCLOTH_ARMOR", stack(TTItems.ICHORCLOTH_COWL.get()), aspects(Aspect.WATER, 75), "CCC", "C C",
            'C', TTItems.ICHORCLOTH.get());
        arcane("ICHORCLOTH_ARMOR", stack(TTItems.ICHORCLOTH_ROBE.get()), aspects(Aspect.AIR, 75), "C C", "CCC",
            "CCC", 'C', TTItems.ICHORCLOTH.get());
        arcane("ICHORCLOTH_ARMOR", stack(TTItems.ICHORCLOTH_LEGGINGS.get()), aspects(Aspect.FIRE, 75), "CCC",
            "C C", "C C", 'C', TTItems.ICHORCLOTH.get());
        arcane("ICHORCLOTH_ARMOR", stack(TTItems.ICHORCLOTH_BOOTS.get()), aspects(Aspect.EARTH, 75), "C C", "C C",
            'C', TTItems.ICHORCLOTH.get());

        // The central item is the ichorcloth cowl, surrounded by thirteen components. The night
        // vision entry is a potion item carrying night vision potion contents, made with
        // PotionContents.createItemStack rather than a bare POTION item.
        infusion("ICHORCLOTH_HELM_GEM", stack(TTItems.COWL_ABYSSAL_DEPTHS.get()), 13, aspects(
            Aspect.WATER, 50,
            Aspect.ARMOR, 32,
            Aspect.HUNGER, 32,
            Aspect.AURA, 32,
            Aspect.LIGHT, 64,
            Aspect.FLESH, 16,
            Aspect.MIND, 16), stack(TTItems.ICHORCLOTH_COWL.get()),
            stack(Items.DIAMOND),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(TCItems.THAUMONOMICON.get()),
            stack(TCItems.FOCUS_PRIMAL.get()),
            stack(Items.GOLDEN_HELMET),
            PotionContents.createItemStack(Items.POTION, Potions.NIGHT_VISION),
            stack(TCItems.GOGGLES_REVEALING.get()),
            stack(Items.GHAST_TEAR),
            stack(Items.COD),
            stack(Items.CAKE),
            stack(Items.ENDER_EYE));
        infusion("ICHORCLOTH_CHEST_GEM", stack(TTItems.ROBES_STRATOSPHERE.get()), 13, aspects(
            Aspect.AIR, 50,
            Aspect.ARMOR, 32,
            Aspect.FLIGHT, 32,
            Aspect.ORDER, 32,
            Aspect.LIGHT, 64,
            Aspect.ELDRITCH, 16,
            Aspect.SENSES, 16), stack(TTItems.ICHORCLOTH_ROBE.get()),
            stack(Items.DIAMOND),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(TCItems.FOCUS_PRIMAL.get()),
            stack(TCItems.THAUMONOMICON.get()),
            stack(Items.GOLDEN_CHESTPLATE),
            stack(TTItems.FOCUS_UPRISING.get()),
            stack(TCItems.HOVER_HARNESS.get()),
            stack(TTItems.FOCUS_DISTORTION.get()),
            stack(Items.FEATHER),
            stack(Items.GHAST_TEAR),
            stack(Items.ARROW));
        // The fire resistance component is built the same way as the night vision potion in the
        // cowl recipe. The central item is the plain ichorcloth leggings from the arcane recipe
        // above.
        infusion("ICHORCLOTH_LEGS_GEM", stack(TTItems.LEGGINGS_BURNING_MANTLE.get()), 13, aspects(
            Aspect.FIRE, 50,
            Aspect.ARMOR, 32,
            Aspect.HEAL, 32,
            Aspect.ENERGY, 32,
            Aspect.LIGHT, 64,
            Aspect.GREED, 16,
            Aspect.ELDRITCH, 16), stack(TTItems.ICHORCLOTH_LEGGINGS.get()),
            stack(Items.DIAMOND),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(TCItems.FOCUS_PRIMAL.get()),
            stack(TCItems.THAUMONOMICON.get()),
            stack(Items.GOLDEN_LEGGINGS),
            PotionContents.createItemStack(Items.POTION, Potions.FIRE_RESISTANCE),
            stack(TTItems.FOCUS_SMELT.get()),
            stack(TTItems.BRIGHT_NITOR.get()),
            stack(Items.LAVA_BUCKET),
            stack(Items.FIRE_CHARGE),
            stack(Items.BLAZE_ROD));
        // Each of the four gem armour recipes upgrades the matching plain ichorcloth piece at
        // instability 13, with the same first six components. The last seven components differ per
        // piece.
        infusion("ICHORCLOTH_BOOTS_GEM", stack(TTItems.BOOTS_HORIZONTAL_SHIELD.get()), 13, aspects(
            Aspect.EARTH, 50,
            Aspect.ARMOR, 32,
            Aspect.MINE, 32,
            Aspect.MOTION, 32,
            Aspect.LIGHT, 64,
            Aspect.PLANT, 16,
            Aspect.TRAVEL, 16), stack(TTItems.ICHORCLOTH_BOOTS.get()),
            stack(Items.DIAMOND),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ICHOR.get()),
            stack(TCItems.THAUMONOMICON.get()),
            stack(TCItems.FOCUS_PRIMAL.get()),
            stack(Items.GOLDEN_BOOTS),
            stack(Items.GRASS_BLOCK),
            stack(TCItems.ARCANE_BORE.get()),
            stack(TCItems.ARCANE_LAMP_GROWTH.get()),
            stack(Items.WHEAT_SEEDS),
            stack(Items.WHITE_WOOL),
            stack(Items.LEAD));
    }

    private static void registerKamiTools() {
        // The four base ichorium tools each cost 75 of one primal aspect. They use ichorium ingots
        // as key 'I' and silverwood wand rods as key 'R'.
        arcane("ICHOR_TOOLS", stack(TTItems.ICHORIUM_PICKAXE.get()), aspects(Aspect.FIRE, 75), "III", " R ",
            " R ", 'I', TTItems.ICHORIUM_INGOT.get(), 'R', TCItems.WAND_ROD_SILVERWOOD.get());
        arcane("ICHOR_TOOLS", stack(TTItems.ICHORIUM_SHOVEL.get()), aspects(Aspect.EARTH, 75), " I ", " R ",
            " R ", 'I', TTItems.ICHORIUM_INGOT.get(), 'R', TCItems.WAND_ROD_SILVERWOOD.get());
        arcane("ICHOR_TOOLS", stack(TTItems.ICHORIUM_AXE.get()), aspects(Aspect.WATER, 75), "II ", "IR ", " R ",
            'I', TTItems.ICHORIUM_INGOT.get(), 'R', TCItems.WAND_ROD_SILVERWOOD.get());
        arcane("ICHOR_TOOLS", stack(TTItems.ICHORIUM_SWORD.get()), aspects(Aspect.AIR, 75), " I ", " I ", " R ",
            'I', TTItems.ICHORIUM_INGOT.get(), 'R', TCItems.WAND_ROD_SILVERWOOD.get());

        // Awakened tools are built through awakenedTool, which supplies the shared component ring.
        // Each call here only picks the base tool, the elemental tool, the focus, the catalyst
        // item and the cost.
        awakenedTool("ICHOR_PICK_GEM", TTItems.AWAKENED_ICHORIUM_PICKAXE.get(),
            TTItems.ICHORIUM_PICKAXE.get(), TCItems.ELEMENTAL_PICKAXE.get(), TCItems.FOCUS_EXCAVATION.get(),
            Items.TNT, aspects(
                Aspect.FIRE, 50,
                Aspect.MINE, 64,
                Aspect.METAL, 32,
                Aspect.EARTH, 32,
                Aspect.HARVEST, 32,
                Aspect.GREED, 16,
                Aspect.SENSES, 16));
        awakenedTool("ICHOR_SHOVEL_GEM", TTItems.AWAKENED_ICHORIUM_SHOVEL.get(),
            TTItems.ICHORIUM_SHOVEL.get(), TCItems.ELEMENTAL_SHOVEL.get(), TCItems.FOCUS_EXCAVATION.get(),
            Items.TNT, aspects(
                Aspect.EARTH, 50,
                Aspect.MINE, 64,
                Aspect.TOOL, 32,
                Aspect.EARTH, 32,
                Aspect.HARVEST, 32,
                Aspect.TRAP, 16,
                Aspect.SENSES, 16));
        awakenedTool("ICHOR_AXE_GEM", TTItems.AWAKENED_ICHORIUM_AXE.get(),
            TTItems.ICHORIUM_AXE.get(), TCItems.ELEMENTAL_AXE.get(), TCItems.FOCUS_EXCAVATION.get(),
            Items.TNT, aspects(
                Aspect.WATER, 50,
                Aspect.MINE, 64,
                Aspect.TOOL, 32,
                Aspect.TREE, 32,
                Aspect.HARVEST, 32,
                Aspect.CROP, 16,
                Aspect.SENSES, 16));
        // The sword is the only awakened tool that uses the frost focus and cactus; the other
        // three use the excavation focus and TNT.
        awakenedTool("ICHOR_SWORD_GEM", TTItems.AWAKENED_ICHORIUM_SWORD.get(),
            TTItems.ICHORIUM_SWORD.get(), TCItems.ELEMENTAL_SWORD.get(), TCItems.FOCUS_FROST.get(),
            Items.CACTUS, aspects(
                Aspect.AIR, 50,
                Aspect.HUNGER, 64,
                Aspect.SOUL, 32,
                Aspect.WEAPON, 32,
                Aspect.ENERGY, 32,
                Aspect.ORDER, 16,
                Aspect.CRYSTAL, 16));
    }

    /**
     * Builds one infusion with the base ichorium tool as the central item and a fixed instability
     * of 15.
     */
    private static void awakenedTool(String research, Item output, Item central, Item elementalTool, Item focus,
                                     Item catalyst, AspectList cost) {
        // Twelve components: the focus and the elemental tool each appear twice, alongside an
        // ichorium ingot, ichor, the catalyst item, three native clusters, a diamond and
        // ichorcloth.
        infusion(research, stack(output), 15, cost,
            stack(central),
            stack(TTItems.ICHORIUM_INGOT.get()),
            stack(TTItems.ICHOR.get()),
            stack(elementalTool),
            stack(focus),
            stack(catalyst),
            stack(TCItems.NATIVE_CINNABAR_CLUSTER.get()),
            stack(TCItems.NATIVE_IRON_CLUSTER.get()),
            stack(TCItems.NATIVE_GOLD_CLUSTER.get()),
            stack(Items.DIAMOND),
            stack(focus),
            stack(elementalTool),
            stack(TTItems.ICHORCLOTH.get()));
    }

    /**
     * Accessory recipes at instability 4 to 12. The black hole ring made here is the central item
     * of the looking glass recipe that follows it.
     */
    private static void registerKamiAccessories() {
        infusion("CAT_AMULET", stack(TTItems.FELINE_AMULET.get()), 8, aspects(
            Aspect.DARKNESS, 16,
            Aspect.ORDER, 32,
            Aspect.MIND, 16), stack(Items.QUARTZ_BLOCK),
            stack(TTItems.ICHOR.get()),
            stack(Items.GOLD_INGOT),
            stack(Items.GOLD_INGOT),
            stack(Items.COCOA_BEANS),
            stack(Items.JUNGLE_LEAVES),
            stack(Items.COD));
        infusion("ICHOR_POUCH", stack(TTItems.BOTTOMLESS_POUCH.get()), 9, aspects(
            Aspect.VOID, 64,
            Aspect.MAN, 32,
            Aspect.CLOTH, 32,
            Aspect.ELDRITCH, 32,
            Aspect.AIR, 64), stack(TCItems.FOCUS_POUCH.get()),
            stack(TTItems.ICHORCLOTH.get()),
            stack(TCItems.FOCUS_PORTABLEHOLE.get()),
            stack(Items.DIAMOND),
            stack(TTItems.ICHORCLOTH.get()),
            stack(TCItems.HUNGRY_CHEST.get()),
            stack(TCItems.VOID_JAR_OF_ESSENTIA.get()));
        infusion("BLOCK_TALISMAN", stack(TTItems.BLACK_HOLE_RING.get()), 9, aspects(
            Aspect.VOID, 65,
            Aspect.DARKNESS, 32,
            Aspect.MAGIC, 50,
            Aspect.ELDRITCH, 32), stack(TCItems.FOCUS_PORTABLEHOLE.get()),
            stack(TTItems.ICHOR.get()),
            stack(Items.ENDER_CHEST),
            stack(Items.DIAMOND),
            stack(TTItems.ICHOR.get()),
            stack(TCItems.TAINTED_GOO.get()),
            stack(TCItems.VOID_JAR_OF_ESSENTIA.get()));
        infusion("PLACEMENT_MIRROR", stack(TTItems.WORLDSHAPERS_LOOKING_GLASS.get()), 12, aspects(
            Aspect.CRAFT, 65,
            Aspect.CRYSTAL, 32,
            Aspect.MAGIC, 50,
            Aspect.MIND, 32), stack(TTItems.BLACK_HOLE_RING.get()),
            stack(TTItems.ICHOR.get()),
            stack(Items.DROPPER),
            stack(Items.DIAMOND),
            stack(Items.GLASS),
            stack(Items.BLAZE_POWDER),
            stack(TTItems.ICHOR.get()));
        infusion("PROTOCLAY", stack(TTItems.PROTOCLAY.get()), 4, aspects(
            Aspect.MINE, 16,
            Aspect.TOOL, 16), stack(Items.CLAY_BALL),
            stack(Items.DIRT),
            stack(Items.STONE),
            stack(Items.OAK_LOG),
            stack(TTItems.ENDER_SHARD.get()));
        // Filed under WARP_GATE and yields two pearls. The WARP_GATE page list holds the warp gate
        // from registerDeviceRecipes first and this pearl second.
        infusion("WARP_GATE", stack(TTItems.CELESTIAL_PEARL.get(), 2), 6, aspects(
            Aspect.TRAVEL, 32,
            Aspect.ELDRITCH, 32,
            Aspect.FLIGHT, 32,
            Aspect.AIR, 16), stack(Items.ENDER_PEARL),
            stack(TTItems.ICHOR.get()),
            stack(TTItems.ENDER_SHARD.get()),
            stack(Items.LAPIS_BLOCK),
            stack(Items.DIAMOND));
    }

    public static List<Object> pageFor(String research) {
        // Returns the stored list itself when the key exists, and an immutable empty list for an
        // unknown key or before bootstrap has run.
        return RESEARCH_PAGES.getOrDefault(research, List.of());
    }

    /**
     * Builds a snapshot that is unmodifiable at both levels and does not change when recipes are
     * added afterwards.
     */
    public static Map<String, List<Object>> researchPages() {
        Map<String, List<Object>> copy = new LinkedHashMap<>();
        // Each recipe list is copied with List.copyOf, which keeps the order of entries within it.
        RESEARCH_PAGES.forEach((key, recipes) -> copy.put(key, List.copyOf(recipes)));
        return Map.copyOf(copy);
    }

    /**
     * Sends the recipe to ThaumcraftApi.addCrucibleRecipe and records the recipe object it returns
     * under the same research key.
     */
    private static void crucible(String research, ItemStack output, Object catalyst, AspectList aspects) {
        CrucibleRecipe recipe = ThaumcraftApi.addCrucibleRecipe(research, output, catalyst, aspects);
        addPage(research, recipe);
    }

    // Crucible recipe that only matches while imbued fire is enabled in the server config.
    private static void imbuedFireCrucible(String research, ItemStack output, Object catalyst, AspectList aspects) {
        // An anonymous CrucibleRecipe subclass, so this recipe's matching can depend on the server
        // config.
        CrucibleRecipe recipe = new CrucibleRecipe(research, output, catalyst, aspects) {
            @Override
            public boolean matches(AspectList storedAspects, ItemStack catalystStack) {
                // The config is read on every match attempt, not at registration. When it is off,
                // the && skips super.matches entirely and the recipe never matches.
                return TTServerConfig.imbuedFireEnabled() && super.matches(storedAspects, catalystStack);
            }
        };
        // The recipe object is built here instead of by addCrucibleRecipe, so it is added by hand
        // to the list from getCraftingRecipes(). Without this line it would only be recorded in
        // RESEARCH_PAGES.
        ThaumcraftApi.getCraftingRecipes().add(recipe);
        addPage(research, recipe);
    }

    private static void arcane(String research, ItemStack output, AspectList aspects, Object... pattern) {
        // The pattern varargs carry the row strings first and then the character/ingredient pairs,
        // passed unchanged to addArcaneCraftingRecipe.
        addPage(research, ThaumcraftApi.addArcaneCraftingRecipe(research, output, aspects, pattern));
    }

    private static void infusion(String research, ItemStack output, int instability, AspectList aspects, ItemStack central,
                                 ItemStack... components) {
        // The central item is a separate parameter from the components, so every infusion here
        // names exactly one central item followed by any number of components.
        InfusionRecipe recipe = ThaumcraftApi.addInfusionCraftingRecipe(research, output, instability, aspects, central,
            components);
        addPage(research, recipe);
    }

    private static void addPage(String research, Object recipe) {
        // Creates the list on the first recipe for a research key and appends on each later call.
        // Nothing removes duplicates, so a recipe passed twice would be listed twice.
        RESEARCH_PAGES.computeIfAbsent(research, ignored -> new ArrayList<>()).add(recipe);
    }

    private static ItemStack stack(Item item) {
        // A single-item stack; use the overload below for multi-output recipes such as ichor (8)
        // or ichorcloth (3).
        return new ItemStack(item);
    }

    /**
     * Only used for outputs; every ingredient in this file is a single stack.
     */
    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    // Builds an aspect list from alternating aspect / amount arguments.
    private static AspectList aspects(Object... values) {
        AspectList list = new AspectList();
        // Reads the arguments in pairs, so (Aspect.FIRE, 5, Aspect.AIR, 5) adds FIRE 5 and then
        // AIR 5. An odd argument count makes values[index + 1] go out of bounds on the last
        // aspect.
        for (int index = 0; index < values.length; index += 2) {
            // The casts throw ClassCastException if a pair is given in the wrong order, such as an
            // amount before its aspect.
            list.add((Aspect) values[index], (Integer) values[index + 1]);
        }
        return list;
    }
}
