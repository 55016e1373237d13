/*
 * Declares the mod's items as deferred entries in one item register under the "forbiddenmagic"
 * namespace. Each static field calls ITEMS.register while the class initializes, passing a
 * supplier that builds the item only when the registry event fires. Small private factories hold
 * shared property presets: rarity, stack size, and tool attributes from the ELEMENTAL tier. Block
 * items call their FMBlocks supplier only inside that deferred supplier, so those blocks must
 * already exist by then. register(bus) must be called during mod construction, before the registry
 * event, or none of these entries are added.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import com.jalmerio.forbiddenmagic.common.item.BlinkFocusItem;
import com.jalmerio.forbiddenmagic.common.item.FMScribingToolsItem;
import com.jalmerio.forbiddenmagic.common.item.ForbiddenToolTiers;
import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.common.item.MorphAxeItem;
import com.jalmerio.forbiddenmagic.common.item.MorphPickaxeItem;
import com.jalmerio.forbiddenmagic.common.item.MorphShovelItem;
import com.jalmerio.forbiddenmagic.common.item.MorphSwordItem;
import com.jalmerio.forbiddenmagic.common.item.NutritionRingItem;
import com.jalmerio.forbiddenmagic.common.item.RidingCropItem;
import com.jalmerio.forbiddenmagic.common.item.SubjugationCollarItem;
import com.jalmerio.forbiddenmagic.common.item.TaintShovelItem;
import com.jalmerio.forbiddenmagic.common.item.TaintedFruitItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers Forbidden Magic items. */
public final class FMItems {

    /**
     * Declared before every item field because static initializers run top to bottom; any field
     * registered above this line would call register on a null ITEMS and fail class
     * initialization.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("forbiddenmagic");

    /** === 1) The Seven Sins materials === */
    public static final DeferredItem<Item> WRATH_SHARD = simple("wrath_shard");
    /**
     * Shards built by simple() get uncommon rarity and the default stack size.
     */
    public static final DeferredItem<Item> ENVY_SHARD = simple("envy_shard");
    public static final DeferredItem<Item> TAINT_SHARD = simple("taint_shard");
    public static final DeferredItem<Item> PRIDE_SHARD = simple("pride_shard");
    public static final DeferredItem<Item> LUST_SHARD = simple("lust_shard");
    public static final DeferredItem<Item> SLOTH_SHARD = simple("sloth_shard");
    public static final DeferredItem<Item> GREED_SHARD = simple("greed_shard");
    /**
     * The one edible shard: nutrition 2 with modifier 0.1 gives 2 × 0.1 × 2 = 0.4 saturation under
     * vanilla's food formula.
     */
    public static final DeferredItem<Item> GLUTTONY_SHARD = ITEMS.register("gluttony_shard",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2).saturationModifier(0.1f).build())));

    /**
     * Plain crafting materials with the same uncommon preset as the shards.
     */
    public static final DeferredItem<Item> EMERALD_NUGGET = simple("emerald_nugget");
    public static final DeferredItem<Item> BLACK_DYE = simple("black_dye");
    public static final DeferredItem<Item> HEXITE_INGOT = simple("hexite_ingot");

    /** === 2) Mob Crystals === */
    public static final DeferredItem<Item> EMPTY_MOB_CRYSTAL = ITEMS.register("empty_mob_crystal",
            () -> new MobCrystalItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * Uses the same MobCrystalItem class and properties as the empty crystal, so the registry id
     * is what tells the two apart.
     */
    public static final DeferredItem<Item> MOB_CRYSTAL = ITEMS.register("mob_crystal",
            () -> new MobCrystalItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /** === 2b) Tainted Fruit === */
    public static final DeferredItem<Item> TAINTED_COAL = simple("tainted_coal");
    /**
     * Nutrition 4 with modifier 0.8 gives 4 × 0.8 × 2 = 6.4 saturation. alwaysEdible lets it be
     * eaten even when the hunger bar is full.
     */
    public static final DeferredItem<Item> TAINTED_FRUIT = ITEMS.register("tainted_fruit",
            () -> new TaintedFruitItem(new Item.Properties().rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder()
                            .nutrition(4).saturationModifier(0.8f).alwaysEdible().build())));

    /** === 3) Elemental Swords === */
    public static final DeferredItem<Item> SKULL_AXE = sword("skull_axe", 8.0f);
    /**
     * sword() casts the float damage to int, so whole values like 6.0f pass unchanged but a
     * fraction would be truncated (7.5f becomes 7). The tier's attack bonus is then added to that
     * integer.
     */
    public static final DeferredItem<Item> DIABOLIST_FORK = sword("diabolist_fork", 6.0f);
    public static final DeferredItem<Item> BLOOD_RAPIER = sword("blood_rapier", 7.0f);
    /**
     * The highest damage value passed to sword(); it still goes through the same tier bonus and
     * -2.4 speed as the other swords.
     */
    public static final DeferredItem<Item> DRAGONSLAYER = sword("dragonslayer", 12.0f);

    /** === 4) Morph Sword === */
    public static final DeferredItem<Item> MORPH_SWORD = ITEMS.register("morph_sword",
            () -> new MorphSwordItem(ForbiddenToolTiers.ELEMENTAL, new Item.Properties()
                    .rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 8, -2.4F))));

    /** === 4b) Tools === */
    public static final DeferredItem<Item> TAINTED_PICKAXE = pick("tainted_pickaxe");
    /**
     * Takes no tier in its constructor, but its attribute modifiers still come from the ELEMENTAL
     * tier: 2.0 damage plus the tier bonus, and speed -3.0 on the base 4.0, giving 1.0 attacks per
     * second.
     */
    public static final DeferredItem<Item> TAINTED_SHOVEL = ITEMS.register("tainted_shovel", 
            () -> new TaintShovelItem(new Item.Properties().rarity(Rarity.RARE)
                    .attributes(ShovelItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 2.0F, -3.0F))));

    /**
     * Same damage and speed numbers as pick(), but built as a MorphPickaxeItem with epic rarity.
     */
    public static final DeferredItem<Item> MORPH_PICKAXE = ITEMS.register("morph_pickaxe", 
            () -> new MorphPickaxeItem(ForbiddenToolTiers.ELEMENTAL, new Item.Properties().rarity(Rarity.EPIC)
                    .attributes(PickaxeItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 2.0F, -2.8F))));

    /**
     * Same numbers as the tainted shovel, as a MorphShovelItem with epic rarity.
     */
    public static final DeferredItem<Item> MORPH_SHOVEL = ITEMS.register("morph_shovel", 
            () -> new MorphShovelItem(ForbiddenToolTiers.ELEMENTAL, new Item.Properties().rarity(Rarity.EPIC)
                    .attributes(ShovelItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 2.0F, -3.0F))));

    /**
     * Axe attributes: 5.0 damage plus the tier bonus, and -3.0 speed for 1.0 attacks per second.
     */
    public static final DeferredItem<Item> MORPH_AXE = ITEMS.register("morph_axe", 
            () -> new MorphAxeItem(ForbiddenToolTiers.ELEMENTAL, new Item.Properties().rarity(Rarity.EPIC)
                    .attributes(AxeItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 5.0F, -3.0F))));

    /** === 5) Scribing Tools === */
    public static final DeferredItem<Item> CRYSTAL_SCRIBING_TOOLS = scribe("crystal_scribing_tools", 256);
    /**
     * The last argument becomes the durability passed to scribe(), so primal and bound tools last
     * four times longer than crystal ones (1024 vs 256).
     */
    public static final DeferredItem<Item> PRIMAL_SCRIBING_TOOLS = scribe("primal_scribing_tools", 1024);
    public static final DeferredItem<Item> BLOOD_SCRIBING_TOOLS = scribe("blood_scribing_tools", 512);
    public static final DeferredItem<Item> BOUND_SCRIBING_TOOLS = scribe("bound_scribing_tools", 1024);

    /** === 6) Utility items === */
    public static final DeferredItem<Item> RIDING_CROP = ITEMS.register("riding_crop",
            () -> new RidingCropItem(new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.UNCOMMON)));
    /**
     * Limited to a stack of one, like the other held utility items here.
     */
    public static final DeferredItem<Item> SUBJUGATION_COLLAR = ITEMS.register("subjugation_collar",
            () -> new SubjugationCollarItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * A ring limited to a stack of one with rare rarity; its behavior lives in NutritionRingItem.
     */
    public static final DeferredItem<Item> RING_NUTRITION = ITEMS.register("ring_nutrition",
            () -> new NutritionRingItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * simpleOne gives a plain Item with a stack size of one and rare rarity, unlike simple's
     * uncommon, stackable preset.
     */
    public static final DeferredItem<Item> DIVINE_ORB = simpleOne("divine_orb");

    /** === 7) Blink focus === */
    public static final DeferredItem<BlinkFocusItem> BLINK_FOCUS = ITEMS.register(
            "blink_focus",
            () -> new BlinkFocusItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /** === 8) Wand rods and caps === */
    public static final DeferredItem<Item> TAINTED_WAND_ROD = simple("tainted_wand_rod");
    /**
     * Wand rods are plain uncommon materials from simple(); their use comes from whatever reads
     * these fields.
     */
    public static final DeferredItem<Item> INFERNAL_WAND_ROD = simple("infernal_wand_rod");
    public static final DeferredItem<Item> BLOOD_WAND_ROD = simple("blood_wand_rod");
    public static final DeferredItem<Item> PROFANE_WAND_ROD = simple("profane_wand_rod");
    public static final DeferredItem<Item> WITCHWOOD_WAND_ROD = simple("witchwood_wand_rod");
    public static final DeferredItem<Item> LIVINGWOOD_WAND_ROD = simple("livingwood_wand_rod");
    public static final DeferredItem<Item> DREAMWOOD_WAND_ROD = simple("dreamwood_wand_rod");

    /**
     * Staff rods use the same plain preset as the wand rods.
     */
    public static final DeferredItem<Item> BLOOD_STAFF_ROD = simple("blood_staff_rod");
    public static final DeferredItem<Item> WITCHWOOD_STAFF_ROD = simple("witchwood_staff_rod");
    public static final DeferredItem<Item> DREAMWOOD_STAFF_ROD = simple("dreamwood_staff_rod");

    /**
     * Wand caps use the same plain preset as the rods.
     */
    public static final DeferredItem<Item> ALCHEMICAL_WAND_CAP = simple("alchemical_wand_cap");
    public static final DeferredItem<Item> VINTEUM_WAND_CAP = simple("vinteum_wand_cap");
    public static final DeferredItem<Item> MANASTEEL_WAND_CAP = simple("manasteel_wand_cap");
    public static final DeferredItem<Item> ELEMENTIUM_WAND_CAP = simple("elementium_wand_cap");
    public static final DeferredItem<Item> TERRASTEEL_WAND_CAP = simple("terrasteel_wand_cap");

    /**
     * Groups six of the rod and cap entries above. They are registered unconditionally like the
     * rest; this list only collects references to them in one place.
     */
    public static final List<DeferredItem<? extends Item>> BOTANIA_COMPONENTS = List.of(
            LIVINGWOOD_WAND_ROD, DREAMWOOD_WAND_ROD, DREAMWOOD_STAFF_ROD,
            MANASTEEL_WAND_CAP, ELEMENTIUM_WAND_CAP, TERRASTEEL_WAND_CAP);

    /** === 9) Block items === */
    public static final DeferredItem<BlockItem> ARCANE_CAKE = block("arcane_cake", FMBlocks.ARCANE_CAKE);
    /**
     * Each block item wraps the matching FMBlocks entry with default item properties through
     * block().
     */
    public static final DeferredItem<BlockItem> INK_FLOWER = block("ink_flower", FMBlocks.INK_FLOWER);
    public static final DeferredItem<BlockItem> NETHER_STAR_BLOCK = block("nether_star_block", FMBlocks.NETHER_STAR_BLOCK);
    public static final DeferredItem<BlockItem> UMBRAL_ROSE = block("umbral_rose", FMBlocks.UMBRAL_ROSE);
    public static final DeferredItem<BlockItem> TAINTED_LOG = block("tainted_log", FMBlocks.TAINTED_LOG);
    public static final DeferredItem<BlockItem> TAINTED_PLANKS = block("tainted_planks", FMBlocks.TAINTED_PLANKS);
    public static final DeferredItem<BlockItem> TAINTED_LEAVES = block("tainted_leaves", FMBlocks.TAINTED_LEAVES);
    public static final DeferredItem<BlockItem> TAINTED_SAPLING = block("tainted_sapling", FMBlocks.TAINTED_SAPLING);
    /**
     * Each block id here matches the name of the FMBlocks field it wraps, so the item and block
     * share an id.
     */
    public static final DeferredItem<BlockItem> TAINTED_STONE = block("tainted_stone", FMBlocks.TAINTED_STONE);
    public static final DeferredItem<BlockItem> TAINTED_STONE_BRICKS = block("tainted_stone_bricks", FMBlocks.TAINTED_STONE_BRICKS);
    /**
     * The last block item. Its block supplier is read only when the item supplier runs.
     */
    public static final DeferredItem<BlockItem> WRATH_CAGE = block("wrath_cage", FMBlocks.WRATH_CAGE);

    /**
     * Preset for generic materials: uncommon rarity and no other properties, so the vanilla
     * default stack size applies.
     */
    private static DeferredItem<Item> simple(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    }

    /**
     * Same as simple() but with a stack size of one and rare rarity, for single held items.
     */
    private static DeferredItem<Item> simpleOne(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * Swing speed -2.4 added to the base 4.0 gives 1.6 attacks per second. The damage is cast to
     * int because SwordItem.createAttributes takes an integer base damage.
     */
    private static DeferredItem<Item> sword(String id, float damage) {
        return ITEMS.register(id, () -> new SwordItem(ForbiddenToolTiers.ELEMENTAL,
                new Item.Properties().rarity(Rarity.RARE)
                        .attributes(SwordItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, (int) damage, -2.4F))));
    }

    /**
     * Pickaxe preset: 2.0 damage plus the ELEMENTAL bonus, and -2.8 speed, giving 1.2 attacks per
     * second.
     */
    private static DeferredItem<Item> pick(String id) {
        return ITEMS.register(id, () -> new PickaxeItem(ForbiddenToolTiers.ELEMENTAL,
                new Item.Properties().rarity(Rarity.RARE)
                        .attributes(PickaxeItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 2.0F, -2.8F))));
    }

    /**
     * Shovel preset with the same numbers as the tainted and morph shovels: 2.0 damage, -3.0
     * speed.
     */
    private static DeferredItem<Item> shovel(String id) {
        return ITEMS.register(id, () -> new ShovelItem(ForbiddenToolTiers.ELEMENTAL,
                new Item.Properties().rarity(Rarity.RARE)
                        .attributes(ShovelItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 2.0F, -3.0F))));
    }

    /**
     * Axe preset with the same numbers as the morph axe: 5.0 damage, -3.0 speed.
     */
    private static DeferredItem<Item> axe(String id) {
        return ITEMS.register(id, () -> new AxeItem(ForbiddenToolTiers.ELEMENTAL,
                new Item.Properties().rarity(Rarity.RARE)
                        .attributes(AxeItem.createAttributes(ForbiddenToolTiers.ELEMENTAL, 5.0F, -3.0F))));
    }

    /**
     * Scribing tools stack to one and take the given durability, so each use the item class
     * applies wears down that budget.
     */
    private static DeferredItem<Item> scribe(String id, int durability) {
        return ITEMS.register(id, () -> new FMScribingToolsItem(new Item.Properties()
                .stacksTo(1).durability(durability).rarity(Rarity.RARE)));
    }

    /**
     * block.get() runs inside the item supplier, not here, so the block need not exist while
     * FMItems initializes; only when item registration builds this entry.
     */
    private static DeferredItem<BlockItem> block(String id, Supplier<? extends Block> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private FMItems() {}

    /** Listed items, in registration order. */
    public static final List<DeferredItem<? extends Item>> ALL = List.of(
            WRATH_SHARD, ENVY_SHARD, TAINT_SHARD, PRIDE_SHARD, LUST_SHARD, SLOTH_SHARD, GREED_SHARD, GLUTTONY_SHARD,
            EMERALD_NUGGET, BLACK_DYE, HEXITE_INGOT,
            EMPTY_MOB_CRYSTAL, MOB_CRYSTAL,
            TAINTED_COAL, TAINTED_FRUIT,
            SKULL_AXE, DIABOLIST_FORK, BLOOD_RAPIER, DRAGONSLAYER,
            MORPH_SWORD,
            TAINTED_PICKAXE,
            TAINTED_SHOVEL, MORPH_PICKAXE, MORPH_SHOVEL, MORPH_AXE,
            CRYSTAL_SCRIBING_TOOLS, PRIMAL_SCRIBING_TOOLS, BLOOD_SCRIBING_TOOLS, BOUND_SCRIBING_TOOLS,
            RIDING_CROP, SUBJUGATION_COLLAR, RING_NUTRITION, DIVINE_ORB, BLINK_FOCUS,
            
            TAINTED_WAND_ROD, INFERNAL_WAND_ROD, BLOOD_WAND_ROD, WITCHWOOD_WAND_ROD, LIVINGWOOD_WAND_ROD, DREAMWOOD_WAND_ROD,
            BLOOD_STAFF_ROD, WITCHWOOD_STAFF_ROD, DREAMWOOD_STAFF_ROD,
            ALCHEMICAL_WAND_CAP, VINTEUM_WAND_CAP, MANASTEEL_WAND_CAP, ELEMENTIUM_WAND_CAP, TERRASTEEL_WAND_CAP,
            
            ARCANE_CAKE, INK_FLOWER,
            NETHER_STAR_BLOCK, UMBRAL_ROSE,
            TAINTED_LOG, TAINTED_PLANKS, TAINTED_LEAVES, TAINTED_SAPLING, TAINTED_STONE, TAINTED_STONE_BRICKS,
            WRATH_CAGE
    );

    /**
     * Attaches the register to the given mod event bus so the queued suppliers run when item
     * registration fires. Call it once, during mod setup.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
