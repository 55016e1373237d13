/*
 * Declares the items of the "thaumicbases" namespace through one NeoForge deferred item register
 * and keeps a holder for each in a public static field. Most fields go through small private
 * helpers that build an id, often from a kind enum, and wrap a fresh Item.Properties in a
 * supplier, so no item object exists until the register runs those suppliers. Grouped lists and
 * the ALL list expose the same holders for iteration, and two package-private helpers let sibling
 * registry code add block items to the same register. Nothing reaches the game registry until
 * register is given the mod event bus.
 */
package tb.common.registry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.item.BloodyArmorItem;
import tb.common.item.CastingBraceletItem;
import tb.common.item.ConcentratedTaintItem;
import tb.common.item.HerobrinesScytheItem;
import tb.common.item.KnoseFragmentItem;
import tb.common.item.MortarAndPestleItem;
import tb.common.item.NodeManipulatorFocusItem;
import tb.common.item.PyrofluidBucketItem;
import tb.common.item.RevolverItem;
import tb.common.item.RosehipSyrupItem;
import tb.common.item.ShardClusterItem;
import tb.common.item.SmokingPipeItem;
import tb.common.item.SpawnerCompassItem;
import tb.common.item.TBToolTiers;
import tb.common.item.ThaumicArmorItem;
import tb.common.item.ThaumicBasesFocusItem;
import tb.common.item.ThaumicSeedItem;
import tb.common.item.ThauminiteToolItems;
import tb.common.item.TobaccoItem;
import tb.common.item.UkuleleItem;
import tb.common.item.VoidUtilityItems;

/**
 * Static-only holder. Field initialisers run in textual order when the class first loads, so the
 * register must be declared above every field that registers through it, and the lists must come
 * after the holders they contain.
 */
public final class TBItems {
    /**
     * Shared by every helper and by blockItem and customBlockItem, so every id handed to it lives
     * in the thaumicbases namespace and must be distinct across the whole file. If this line moved
     * below the first holder, class initialisation would call register on a null field.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("thaumicbases");

    /**
     * Plain crafting materials: each is a bare Item with default properties, with no stack limit,
     * durability or rarity set here.
     */
    public static final DeferredItem<Item> THAUMINITE_NUGGET = material("thauminite_nugget");
    public static final DeferredItem<Item> THAUMINITE_INGOT = material("thauminite_ingot");
    public static final DeferredItem<Item> THAUMINITE_WAND_CAP = material("thauminite_wand_cap");
    public static final DeferredItem<Item> THAUMIUM_WAND_CORE = material("thaumium_wand_core");
    public static final DeferredItem<Item> VOID_WAND_CORE = material("void_wand_core");
    public static final DeferredItem<Item> BRASS_WAND_CAP = material("brass_wand_cap");
    public static final DeferredItem<Item> AURELIA_PETAL = material("aurelia_petal");
    public static final DeferredItem<Item> BRIAR_SEED_BAG = material("briar_seed_bag");
    public static final DeferredItem<Item> TOBACCO_LEAVES = material("tobacco_leaves");
    public static final DeferredItem<Item> BLOODY_FABRIC = material("bloody_fabric");

    /**
     * DiggerItem.createAttributes adds the two floats to the tier's values. The first is extra
     * attack damage and the second is an offset from the player's base attack speed of 4.0, so
     * -3.0 gives 4.0 - 3.0 = 1.0 attack per second.
     */
    public static final DeferredItem<Item> THAUMINITE_AXE = ITEMS.register(
            "thauminite_axe",
            () -> new ThauminiteToolItems.Axe(
                    TBToolTiers.THAUMINITE,
                    toolProperties(DiggerItem.createAttributes(TBToolTiers.THAUMINITE, 3.0F, -3.0F))));
    /**
     * A negative damage offset of -2.0 lowers the hoe's hit damage. The -1.0 speed offset gives
     * 4.0 - 1.0 = 3.0 attacks per second, the fastest of these tools.
     */
    public static final DeferredItem<Item> THAUMINITE_HOE = ITEMS.register(
            "thauminite_hoe",
            () -> new ThauminiteToolItems.Hoe(
                    TBToolTiers.THAUMINITE,
                    toolProperties(DiggerItem.createAttributes(TBToolTiers.THAUMINITE, -2.0F, -1.0F))));
    /**
     * The pickaxe's -2.8 speed offset leaves 4.0 - 2.8 = 1.2 attacks per second.
     */
    public static final DeferredItem<Item> THAUMINITE_PICKAXE = ITEMS.register(
            "thauminite_pickaxe",
            () -> new ThauminiteToolItems.Pickaxe(
                    TBToolTiers.THAUMINITE,
                    toolProperties(DiggerItem.createAttributes(TBToolTiers.THAUMINITE, 2.0F, -2.8F))));
    /**
     * These shears take no tier, so their durability of 974 is set directly. The TOOL component
     * from ShearsItem.createToolProperties supplies the mining rules they use on blocks.
     */
    public static final DeferredItem<Item> THAUMINITE_SHEARS = ITEMS.register(
            "thauminite_shears",
            () -> new ThauminiteToolItems.Shears(new Item.Properties()
            .stacksTo(1)
            .durability(974)
            .component(DataComponents.TOOL, ShearsItem.createToolProperties())));
    /**
     * The shovel has the same 1.0 attacks per second as the axe, with a smaller damage offset of
     * 1.0.
     */
    public static final DeferredItem<Item> THAUMINITE_SHOVEL = ITEMS.register(
            "thauminite_shovel",
            () -> new ThauminiteToolItems.Shovel(
            TBToolTiers.THAUMINITE,
            toolProperties(DiggerItem.createAttributes(TBToolTiers.THAUMINITE, 1.0F, -3.0F))));
    /**
     * SwordItem.createAttributes takes an int damage offset. The -2.4 speed offset gives 1.6
     * attacks per second.
     */
    public static final DeferredItem<Item> THAUMINITE_SWORD = ITEMS.register(
            "thauminite_sword",
            () -> new ThauminiteToolItems.Sword(
                    TBToolTiers.THAUMINITE,
                    toolProperties(SwordItem.createAttributes(TBToolTiers.THAUMINITE, 4, -2.4F))));

    /**
     * The third argument reaches ThaumicArmorItem as its vis discount. Helmet 5, chestplate 2,
     * leggings 3 and boots 1 add up to 11 over a full thauminite set.
     */
    public static final DeferredItem<Item> THAUMINITE_HELMET = thauminiteArmor("thauminite_helmet", ArmorItem.Type.HELMET, 5);
    public static final DeferredItem<Item> THAUMINITE_CHESTPLATE = thauminiteArmor("thauminite_chestplate", ArmorItem.Type.CHESTPLATE, 2);
    public static final DeferredItem<Item> THAUMINITE_LEGGINGS = thauminiteArmor("thauminite_leggings", ArmorItem.Type.LEGGINGS, 3);
    public static final DeferredItem<Item> THAUMINITE_BOOTS = thauminiteArmor("thauminite_boots", ArmorItem.Type.BOOTS, 1);

    /**
     * This set has no helmet. Its discounts of 4, 3 and 2 add up to 9, and its durability uses
     * factor 21 instead of thauminite's 27.
     */
    public static final DeferredItem<Item> BLOODY_CHESTPLATE = bloodyArmor("bloody_chestplate", ArmorItem.Type.CHESTPLATE, 4);
    public static final DeferredItem<Item> BLOODY_LEGGINGS = bloodyArmor("bloody_leggings", ArmorItem.Type.LEGGINGS, 3);
    public static final DeferredItem<Item> BLOODY_BOOTS = bloodyArmor("bloody_boots", ArmorItem.Type.BOOTS, 2);

    /**
     * Void shears and the void flint and steel share durability 184 and UNCOMMON rarity. Like the
     * thauminite shears, these shears carry the TOOL component for mining.
     */
    public static final DeferredItem<Item> VOID_SHEARS = ITEMS.register(
            "void_shears",
            () -> new VoidUtilityItems.Shears(new Item.Properties()
                    .stacksTo(1)
                    .durability(184)
                    .rarity(Rarity.UNCOMMON)
                    .component(DataComponents.TOOL, ShearsItem.createToolProperties())));
    /**
     * No TOOL component is set here, only stack size, durability and rarity.
     */
    public static final DeferredItem<Item> VOID_FLINT_AND_STEEL = ITEMS.register(
            "void_flint_and_steel",
            () -> new VoidUtilityItems.FlintAndSteel(new Item.Properties()
                    .stacksTo(1)
                    .durability(184)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * Unlike the other kind-based helpers, knoseFragment takes its id as an argument, so each id
     * and its kind have to be kept in step by hand.
     */
    public static final DeferredItem<Item> AIR_KNOSE_FRAGMENT = knoseFragment("air_knose_fragment", KnoseFragmentItem.Kind.AIR);
    public static final DeferredItem<Item> FIRE_KNOSE_FRAGMENT = knoseFragment("fire_knose_fragment", KnoseFragmentItem.Kind.FIRE);
    public static final DeferredItem<Item> WATER_KNOSE_FRAGMENT = knoseFragment("water_knose_fragment", KnoseFragmentItem.Kind.WATER);
    public static final DeferredItem<Item> EARTH_KNOSE_FRAGMENT = knoseFragment("earth_knose_fragment", KnoseFragmentItem.Kind.EARTH);
    public static final DeferredItem<Item> ORDER_KNOSE_FRAGMENT = knoseFragment("order_knose_fragment", KnoseFragmentItem.Kind.ORDER);
    public static final DeferredItem<Item> ENTROPY_KNOSE_FRAGMENT = knoseFragment("entropy_knose_fragment", KnoseFragmentItem.Kind.ENTROPY);
    public static final DeferredItem<Item> MIXED_KNOSE_FRAGMENT = knoseFragment("mixed_knose_fragment", KnoseFragmentItem.Kind.MIXED);
    public static final DeferredItem<Item> TAINTED_KNOSE_FRAGMENT = knoseFragment("tainted_knose_fragment", KnoseFragmentItem.Kind.TAINTED);

    /**
     * Stacks to one. Durability 256 lets the mortar wear down with use.
     */
    public static final DeferredItem<Item> MORTAR_AND_PESTLE = ITEMS.register(
            "mortar_and_pestle",
            () -> new MortarAndPestleItem(new Item.Properties().stacksTo(1).durability(256)));
    /**
     * Stacks to 16 rather than the default limit.
     */
    public static final DeferredItem<Item> ROSEHIP_SYRUP = ITEMS.register(
            "rosehip_syrup",
            () -> new RosehipSyrupItem(new Item.Properties().stacksTo(16)));

    /**
     * Each seed names its crop as a path in the thaumicbases namespace rather than by a block
     * holder, and that path can differ from the seed id. For example, void_seed points at
     * thaumicbases:void_plant and redlon_seeds at thaumicbases:redlon_stem. The Soil value goes to
     * ThaumicSeedItem unchanged: every seed here uses FARMLAND except glieonia (GRASS), knose
     * (CRYSTAL) and sweed (SWEED).
     */
    public static final DeferredItem<Item> PLAX_SEEDS = seed("plax_seeds", "plax", ThaumicSeedItem.Soil.FARMLAND);
    public static final DeferredItem<Item> METALLEAT_SEEDS = seed("metalleat_seeds", "metalleat", ThaumicSeedItem.Soil.FARMLAND);
    public static final DeferredItem<Item> LUCRITE_SEEDS = seed("lucrite_seeds", "lucrite", ThaumicSeedItem.Soil.FARMLAND);
    public static final DeferredItem<Item> LAZULLIA_SEEDS = seed("lazullia_seeds", "lazullia", ThaumicSeedItem.Soil.FARMLAND);
    public static final DeferredItem<Item> GLIEONIA_SEED = seed("glieonia_seed", "glieonia", ThaumicSeedItem.Soil.GRASS);
    public static final DeferredItem<Item> TOBACCO_SEEDS = seed("tobacco_seeds", "tobacco", ThaumicSeedItem.Soil.FARMLAND);
    public static final DeferredItem<Item> VOID_SEED = seed("void_seed", "void_plant", ThaumicSeedItem.Soil.FARMLAND);
    public static final DeferredItem<Item> KNOSE_SEED = seed("knose_seed", "knose", ThaumicSeedItem.Soil.CRYSTAL);
    public static final DeferredItem<Item> SWEED_SEEDS = seed("sweed_seeds", "sweed", ThaumicSeedItem.Soil.SWEED);
    public static final DeferredItem<Item> REDLON_SEEDS = seed("redlon_seeds", "redlon_stem", ThaumicSeedItem.Soil.FARMLAND);

    /**
     * Registered with default Item.Properties; no stack limit or rarity is set here.
     */
    public static final DeferredItem<Item> PYROFLUID_BUCKET = ITEMS.register(
            "pyrofluid_bucket",
            () -> new PyrofluidBucketItem(new Item.Properties()));

    /**
     * Node focus ids are "node_focus_" followed by the kind's id. The same ten holders are
     * repeated, in this order, in NODE_FOCI.
     */
    public static final DeferredItem<Item> NODE_FOCUS_BRIGHTNESS = nodeFocus(NodeManipulatorFocusItem.Kind.BRIGHTNESS);
    public static final DeferredItem<Item> NODE_FOCUS_DESTRUCTION = nodeFocus(NodeManipulatorFocusItem.Kind.DESTRUCTION);
    public static final DeferredItem<Item> NODE_FOCUS_EFFICIENCY = nodeFocus(NodeManipulatorFocusItem.Kind.EFFICIENCY);
    public static final DeferredItem<Item> NODE_FOCUS_HUNGER = nodeFocus(NodeManipulatorFocusItem.Kind.HUNGER);
    public static final DeferredItem<Item> NODE_FOCUS_INSTABILITY = nodeFocus(NodeManipulatorFocusItem.Kind.INSTABILITY);
    public static final DeferredItem<Item> NODE_FOCUS_PURITY = nodeFocus(NodeManipulatorFocusItem.Kind.PURITY);
    public static final DeferredItem<Item> NODE_FOCUS_SINISTER = nodeFocus(NodeManipulatorFocusItem.Kind.SINISTER);
    public static final DeferredItem<Item> NODE_FOCUS_SPEED = nodeFocus(NodeManipulatorFocusItem.Kind.SPEED);
    public static final DeferredItem<Item> NODE_FOCUS_STABILITY = nodeFocus(NodeManipulatorFocusItem.Kind.STABILITY);
    public static final DeferredItem<Item> NODE_FOCUS_TAINT = nodeFocus(NodeManipulatorFocusItem.Kind.TAINT);

    /**
     * Cluster ids put the kind id first, as in "<kind>_shard_cluster". The order used here, with
     * fire first and air fourth, is kept in SHARD_CLUSTERS.
     */
    public static final DeferredItem<Item> FIRE_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.FIRE);
    public static final DeferredItem<Item> WATER_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.WATER);
    public static final DeferredItem<Item> EARTH_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.EARTH);
    public static final DeferredItem<Item> AIR_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.AIR);
    public static final DeferredItem<Item> ORDER_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.ORDER);
    public static final DeferredItem<Item> ENTROPY_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.ENTROPY);
    public static final DeferredItem<Item> MIXED_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.MIXED);
    public static final DeferredItem<Item> TAINTED_SHARD_CLUSTER = shardCluster(ShardClusterItem.Kind.TAINTED);

    /**
     * Stacks to one, with no durability or rarity set.
     */
    public static final DeferredItem<Item> CONCENTRATED_TAINT = ITEMS.register(
            "concentrated_taint",
            () -> new ConcentratedTaintItem(new Item.Properties().stacksTo(1)));

    /**
     * Tobacco ids are the bare kind id with no prefix or suffix. A kind id equal to another id in
     * this register, such as tobacco_leaves, would therefore collide.
     */
    public static final DeferredItem<Item> TOBACCO_PILE = tobacco(TobaccoItem.Kind.PILE);
    public static final DeferredItem<Item> TOBACCO_ELDRITCH = tobacco(TobaccoItem.Kind.ELDRITCH);
    public static final DeferredItem<Item> TOBACCO_FIGHTING = tobacco(TobaccoItem.Kind.FIGHTING);
    public static final DeferredItem<Item> TOBACCO_HUNGER = tobacco(TobaccoItem.Kind.HUNGER);
    public static final DeferredItem<Item> TOBACCO_KNOWLEDGE = tobacco(TobaccoItem.Kind.KNOWLEDGE);
    public static final DeferredItem<Item> TOBACCO_MINING = tobacco(TobaccoItem.Kind.MINING);
    public static final DeferredItem<Item> TOBACCO_SANITY = tobacco(TobaccoItem.Kind.SANITY);
    public static final DeferredItem<Item> TOBACCO_TAINTED = tobacco(TobaccoItem.Kind.TAINTED);
    public static final DeferredItem<Item> TOBACCO_WISPY = tobacco(TobaccoItem.Kind.WISPY);

    /**
     * Both pipes use the same class and differ only in the leading boolean: false for greatwood,
     * true for silverwood.
     */
    public static final DeferredItem<Item> GREATWOOD_PIPE = ITEMS.register(
            "greatwood_pipe",
            () -> new SmokingPipeItem(false, new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SILVERWOOD_PIPE = ITEMS.register(
            "silverwood_pipe",
            () -> new SmokingPipeItem(true, new Item.Properties().stacksTo(1)));
    /**
     * Stacks to one and shows RARE rarity.
     */
    public static final DeferredItem<Item> SPAWNER_COMPASS = ITEMS.register(
            "spawner_compass",
            () -> new SpawnerCompassItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * The ukulele helper fixes stack size 1 and RARE rarity, so all nine variants share them and
     * differ only by kind.
     */
    public static final DeferredItem<Item> UKULELE_SIMPLE = ukulele(UkuleleItem.Kind.SIMPLE);
    public static final DeferredItem<Item> UKULELE_KNOWLEDGE = ukulele(UkuleleItem.Kind.KNOWLEDGE);
    public static final DeferredItem<Item> UKULELE_CALMING = ukulele(UkuleleItem.Kind.CALMING);
    public static final DeferredItem<Item> UKULELE_ELECTRIC = ukulele(UkuleleItem.Kind.ELECTRIC);
    public static final DeferredItem<Item> UKULELE_RESISTANCE = ukulele(UkuleleItem.Kind.RESISTANCE);
    public static final DeferredItem<Item> UKULELE_BUFFING = ukulele(UkuleleItem.Kind.BUFFING);
    public static final DeferredItem<Item> UKULELE_CONFUSION = ukulele(UkuleleItem.Kind.CONFUSION);
    public static final DeferredItem<Item> UKULELE_GROWTH = ukulele(UkuleleItem.Kind.GROWTH);
    public static final DeferredItem<Item> UKULELE_LOVE = ukulele(UkuleleItem.Kind.LOVE);

    /**
     * Focus ids are "focus_" plus the kind id. These use ThaumicBasesFocusItem, a different class
     * from the node manipulator foci, and stack to one with RARE rarity.
     */
    public static final DeferredItem<Item> FOCUS_ACTIVATION = thaumicBasesFocus(ThaumicBasesFocusItem.Kind.ACTIVATION);
    public static final DeferredItem<Item> FOCUS_DRAIN = thaumicBasesFocus(ThaumicBasesFocusItem.Kind.DRAIN);
    public static final DeferredItem<Item> FOCUS_EXPERIENCE = thaumicBasesFocus(ThaumicBasesFocusItem.Kind.EXPERIENCE);
    public static final DeferredItem<Item> FOCUS_FLUX = thaumicBasesFocus(ThaumicBasesFocusItem.Kind.FLUX);
    
    /**
     * The scythe uses the vanilla diamond tier rather than TBToolTiers.THAUMINITE and gets no
     * attribute modifiers from this file.
     */
    public static final DeferredItem<Item> HEROBRINES_SCYTHE = ITEMS.register(
            "herobrines_scythe",
            () -> new HerobrinesScytheItem(Tiers.DIAMOND, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
            
    /**
     * Registered with default Item.Properties, so no stack limit is set here.
     */
    public static final DeferredItem<Item> REVOLVER = ITEMS.register(
            "revolver",
            () -> new RevolverItem(new Item.Properties()));

    /**
     * Bracelet ids follow "<kind>_casting_bracelet", and each bracelet stacks to one.
     */
    public static final DeferredItem<Item> IRON_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.IRON);
    public static final DeferredItem<Item> GOLD_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.GOLD);
    public static final DeferredItem<Item> GREATWOOD_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.GREATWOOD);
    public static final DeferredItem<Item> BRASS_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.BRASS);
    public static final DeferredItem<Item> THAUMIUM_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.THAUMIUM);
    public static final DeferredItem<Item> SILVERWOOD_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.SILVERWOOD);
    public static final DeferredItem<Item> REED_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.REED);
    public static final DeferredItem<Item> BONE_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.BONE);
    public static final DeferredItem<Item> OBSIDIAN_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.OBSIDIAN);
    public static final DeferredItem<Item> BLAZE_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.BLAZE);
    public static final DeferredItem<Item> ICE_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.ICE);
    public static final DeferredItem<Item> QUARTZ_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.QUARTZ);
    public static final DeferredItem<Item> VOID_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.VOID);
    public static final DeferredItem<Item> PRIMAL_CASTING_BRACELET = bracelet(CastingBraceletItem.Kind.PRIMAL);

    /**
     * List.of builds an immutable list and rejects null elements. A list placed above one of its
     * holders would therefore throw NullPointerException while the class initialises, instead of
     * quietly holding a null.
     */
    public static final List<DeferredItem<Item>> CASTING_BRACELETS = List.of(
            IRON_CASTING_BRACELET,
            GOLD_CASTING_BRACELET,
            GREATWOOD_CASTING_BRACELET,
            BRASS_CASTING_BRACELET,
            THAUMIUM_CASTING_BRACELET,
            SILVERWOOD_CASTING_BRACELET,
            REED_CASTING_BRACELET,
            BONE_CASTING_BRACELET,
            OBSIDIAN_CASTING_BRACELET,
            BLAZE_CASTING_BRACELET,
            ICE_CASTING_BRACELET,
            QUARTZ_CASTING_BRACELET,
            VOID_CASTING_BRACELET,
            PRIMAL_CASTING_BRACELET);

    /**
     * The ten node foci, in the same order as their declarations.
     */
    public static final List<DeferredItem<Item>> NODE_FOCI = List.of(
            NODE_FOCUS_BRIGHTNESS,
            NODE_FOCUS_DESTRUCTION,
            NODE_FOCUS_EFFICIENCY,
            NODE_FOCUS_HUNGER,
            NODE_FOCUS_INSTABILITY,
            NODE_FOCUS_PURITY,
            NODE_FOCUS_SINISTER,
            NODE_FOCUS_SPEED,
            NODE_FOCUS_STABILITY,
            NODE_FOCUS_TAINT);

    /**
     * The eight shard clusters, in declaration order.
     */
    public static final List<DeferredItem<Item>> SHARD_CLUSTERS = List.of(
            FIRE_SHARD_CLUSTER,
            WATER_SHARD_CLUSTER,
            EARTH_SHARD_CLUSTER,
            AIR_SHARD_CLUSTER,
            ORDER_SHARD_CLUSTER,
            ENTROPY_SHARD_CLUSTER,
            MIXED_SHARD_CLUSTER,
            TAINTED_SHARD_CLUSTER);

    /**
     * The nine tobacco kinds, in declaration order.
     */
    public static final List<DeferredItem<Item>> TOBACCOS = List.of(
            TOBACCO_PILE,
            TOBACCO_ELDRITCH,
            TOBACCO_FIGHTING,
            TOBACCO_HUNGER,
            TOBACCO_KNOWLEDGE,
            TOBACCO_MINING,
            TOBACCO_SANITY,
            TOBACCO_TAINTED,
            TOBACCO_WISPY);

    /**
     * The nine ukuleles, in declaration order.
     */
    public static final List<DeferredItem<Item>> UKULELES = List.of(
            UKULELE_SIMPLE,
            UKULELE_KNOWLEDGE,
            UKULELE_CALMING,
            UKULELE_ELECTRIC,
            UKULELE_RESISTANCE,
            UKULELE_BUFFING,
            UKULELE_CONFUSION,
            UKULELE_GROWTH,
            UKULELE_LOVE);

    /**
     * Every holder declared in this class, in declaration order. The wildcard element type would
     * admit BlockItem holders, but entries added through blockItem or customBlockItem are not in
     * this list, so code that iterates ALL sees only this file's items. A new field has to be
     * added here by hand.
     */
    public static final List<DeferredItem<? extends Item>> ALL = List.of(
            THAUMINITE_NUGGET,
            THAUMINITE_INGOT,
            THAUMINITE_WAND_CAP,
            THAUMIUM_WAND_CORE,
            VOID_WAND_CORE,
            BRASS_WAND_CAP,
            AURELIA_PETAL,
            BRIAR_SEED_BAG,
            TOBACCO_LEAVES,
            BLOODY_FABRIC,
            THAUMINITE_AXE,
            THAUMINITE_HOE,
            THAUMINITE_PICKAXE,
            THAUMINITE_SHEARS,
            THAUMINITE_SHOVEL,
            THAUMINITE_SWORD,
            THAUMINITE_HELMET,
            THAUMINITE_CHESTPLATE,
            THAUMINITE_LEGGINGS,
            THAUMINITE_BOOTS,
            BLOODY_CHESTPLATE,
            BLOODY_LEGGINGS,
            BLOODY_BOOTS,
            VOID_SHEARS,
            VOID_FLINT_AND_STEEL,
            AIR_KNOSE_FRAGMENT,
            FIRE_KNOSE_FRAGMENT,
            WATER_KNOSE_FRAGMENT,
            EARTH_KNOSE_FRAGMENT,
            ORDER_KNOSE_FRAGMENT,
            ENTROPY_KNOSE_FRAGMENT,
            MIXED_KNOSE_FRAGMENT,
            TAINTED_KNOSE_FRAGMENT,
            MORTAR_AND_PESTLE,
            ROSEHIP_SYRUP,
            PLAX_SEEDS,
            METALLEAT_SEEDS,
            LUCRITE_SEEDS,
            LAZULLIA_SEEDS,
            GLIEONIA_SEED,
            TOBACCO_SEEDS,
            VOID_SEED,
            KNOSE_SEED,
            SWEED_SEEDS,
            REDLON_SEEDS,
            PYROFLUID_BUCKET,
            NODE_FOCUS_BRIGHTNESS,
            NODE_FOCUS_DESTRUCTION,
            NODE_FOCUS_EFFICIENCY,
            NODE_FOCUS_HUNGER,
            NODE_FOCUS_INSTABILITY,
            NODE_FOCUS_PURITY,
            NODE_FOCUS_SINISTER,
            NODE_FOCUS_SPEED,
            NODE_FOCUS_STABILITY,
            NODE_FOCUS_TAINT,
            FIRE_SHARD_CLUSTER,
            WATER_SHARD_CLUSTER,
            EARTH_SHARD_CLUSTER,
            AIR_SHARD_CLUSTER,
            ORDER_SHARD_CLUSTER,
            ENTROPY_SHARD_CLUSTER,
            MIXED_SHARD_CLUSTER,
            TAINTED_SHARD_CLUSTER,
            CONCENTRATED_TAINT,
            TOBACCO_PILE,
            TOBACCO_ELDRITCH,
            TOBACCO_FIGHTING,
            TOBACCO_HUNGER,
            TOBACCO_KNOWLEDGE,
            TOBACCO_MINING,
            TOBACCO_SANITY,
            TOBACCO_TAINTED,
            TOBACCO_WISPY,
            GREATWOOD_PIPE,
            SILVERWOOD_PIPE,
            SPAWNER_COMPASS,
            UKULELE_SIMPLE,
            UKULELE_KNOWLEDGE,
            UKULELE_CALMING,
            UKULELE_ELECTRIC,
            UKULELE_RESISTANCE,
            UKULELE_BUFFING,
            UKULELE_CONFUSION,
            UKULELE_GROWTH,
            UKULELE_LOVE,
            FOCUS_ACTIVATION,
            FOCUS_DRAIN,
            FOCUS_EXPERIENCE,
            FOCUS_FLUX,
            HEROBRINES_SCYTHE,
            REVOLVER,
            IRON_CASTING_BRACELET,
            GOLD_CASTING_BRACELET,
            GREATWOOD_CASTING_BRACELET,
            BRASS_CASTING_BRACELET,
            THAUMIUM_CASTING_BRACELET,
            SILVERWOOD_CASTING_BRACELET,
            REED_CASTING_BRACELET,
            BONE_CASTING_BRACELET,
            OBSIDIAN_CASTING_BRACELET,
            BLAZE_CASTING_BRACELET,
            ICE_CASTING_BRACELET,
            QUARTZ_CASTING_BRACELET,
            VOID_CASTING_BRACELET,
            PRIMAL_CASTING_BRACELET);

    /**
     * Private constructor; the class serves only as a namespace for static holders.
     */
    private TBItems() {
    }

    /**
     * Each call passes its own supplier, so a new Item and a new Properties are built when the
     * register runs it.
     */
    private static DeferredItem<Item> material(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    /**
     * The id comes from the kind, so two kinds returning the same id() would register the same
     * name twice.
     */
    private static DeferredItem<Item> nodeFocus(NodeManipulatorFocusItem.Kind kind) {
        return ITEMS.register("node_focus_" + kind.id(), () -> new NodeManipulatorFocusItem(kind, new Item.Properties()));
    }

    /**
     * The id puts the kind id before "_shard_cluster", unlike nodeFocus, which prefixes it.
     */
    private static DeferredItem<Item> shardCluster(ShardClusterItem.Kind kind) {
        return ITEMS.register(kind.id() + "_shard_cluster", () -> new ShardClusterItem(kind, new Item.Properties()));
    }

    /**
     * The kind id alone becomes the registry path.
     */
    private static DeferredItem<Item> tobacco(TobaccoItem.Kind kind) {
        return ITEMS.register(kind.id(), () -> new TobaccoItem(kind, new Item.Properties()));
    }

    /**
     * Every ukulele gets stack size 1 and RARE rarity, and its id is "ukulele_" plus the kind id.
     */
    private static DeferredItem<Item> ukulele(UkuleleItem.Kind kind) {
        return ITEMS.register("ukulele_" + kind.id(), () -> new UkuleleItem(kind, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * Same settings as the ukulele helper, with the prefix "focus_".
     */
    private static DeferredItem<Item> thaumicBasesFocus(ThaumicBasesFocusItem.Kind kind) {
        return ITEMS.register("focus_" + kind.id(), () -> new ThaumicBasesFocusItem(kind, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * Each bracelet stacks to one. The kind is passed to the item as well as being used in the id.
     */
    private static DeferredItem<Item> bracelet(CastingBraceletItem.Kind kind) {
        return ITEMS.register(kind.id() + "_casting_bracelet",
                () -> new CastingBraceletItem(kind, new Item.Properties().stacksTo(1)));
    }

    /**
     * The id comes from the caller and the kind is only handed to the item, so nothing checks that
     * the two match.
     */
    private static DeferredItem<Item> knoseFragment(String id, KnoseFragmentItem.Kind kind) {
        return ITEMS.register(id, () -> new KnoseFragmentItem(kind, new Item.Properties()));
    }

    /**
     * The crop is stored as a ResourceLocation built from the thaumicbases namespace and the given
     * path, so the crop block does not have to be resolved when the seed item is constructed.
     */
    private static DeferredItem<Item> seed(String id, String crop, ThaumicSeedItem.Soil soil) {
        return ITEMS.register(id, () -> new ThaumicSeedItem(
                ResourceLocation.fromNamespaceAndPath("thaumicbases", crop),
                soil,
                new Item.Properties()));
    }

    /**
     * Sets only stack size 1 and the attribute modifiers computed by createAttributes. Durability
     * is not set here; the tier is passed separately to each tool's constructor.
     */
    private static Item.Properties toolProperties(ItemAttributeModifiers attributes) {
        return new Item.Properties().stacksTo(1).attributes(attributes);
    }

    /**
     * ThaumicArmorItem receives the material, slot, vis discount and properties. With factor 27, a
     * helmet gets 11 × 27 = 297 durability and a chestplate 16 × 27 = 432.
     */
    private static DeferredItem<Item> thauminiteArmor(String id, ArmorItem.Type type, int visDiscount) {
        return ITEMS.register(id, () -> new ThaumicArmorItem(
                TBArmorMaterials.THAUMINITE,
                type,
                visDiscount,
                armorProperties(type, 27)));
    }

    /**
     * Same shape as thauminiteArmor, using BloodyArmorItem, TBArmorMaterials.BLOODY and factor 21,
     * so a bloody chestplate gets 16 × 21 = 336 durability.
     */
    private static DeferredItem<Item> bloodyArmor(String id, ArmorItem.Type type, int visDiscount) {
        return ITEMS.register(id, () -> new BloodyArmorItem(
                TBArmorMaterials.BLOODY,
                type,
                visDiscount,
                armorProperties(type, 21)));
    }

    /**
     * ArmorItem.Type.getDurability multiplies the slot's base value (helmet 11, chestplate 16,
     * leggings 15, boots 13) by the factor. For example, boots with factor 27 get 13 × 27 = 351.
     */
    private static Item.Properties armorProperties(ArmorItem.Type type, int durabilityFactor) {
        return new Item.Properties()
                .stacksTo(1)
                .durability(type.getDurability(durabilityFactor));
    }

    /**
     * Package-private so other registry classes in tb.common.registry can add block items to this
     * same register. block.get() is called only inside the item supplier, which NeoForge runs
     * after blocks are registered, so a block holder can be passed in before its block exists.
     */
    static DeferredItem<BlockItem> blockItem(String id, Supplier<? extends Block> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * For block items that need their own BlockItem subclass or properties; the caller's supplier
     * is registered as given.
     */
    static DeferredItem<BlockItem> customBlockItem(String id, Supplier<? extends BlockItem> item) {
        return ITEMS.register(id, item);
    }

    /**
     * Attaches the register to the mod event bus so that its suppliers run during item
     * registration. Call it only once, from mod setup; until then, calling get() on any holder
     * here cannot resolve an item.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
