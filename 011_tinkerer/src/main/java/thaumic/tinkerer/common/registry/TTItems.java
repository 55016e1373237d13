/*
 * Declares every item in the thaumic_tinkerer namespace on one NeoForge deferred item register,
 * and records which of them belong in a creative listing. Each public field is filled during class
 * initialisation by a helper that wraps a supplier. The item objects themselves are built only
 * when the register, attached to the mod event bus by register, receives the item registry event.
 * The helpers item and blockItem also append each new handle to a shared list that creativeEntries
 * exposes read-only. hiddenItem, hiddenBlockItem and the direct ITEMS.register call skip that
 * list. Tool, armour and focus helpers fix the shared properties, so each field names only what
 * differs.
 */
package thaumic.tinkerer.common.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.item.AwakenedIchoriumAxeItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumPickaxeItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumShovelItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumSwordItem;
import thaumic.tinkerer.common.item.BlackHoleRingItem;
import thaumic.tinkerer.common.item.BottomlessPouchItem;
import thaumic.tinkerer.common.item.BrightNitorItem;
import thaumic.tinkerer.common.item.CelestialPearlItem;
import thaumic.tinkerer.common.item.CleansingTalismanItem;
import thaumic.tinkerer.common.item.CursedSpiritBladeItem;
import thaumic.tinkerer.common.item.ExperienceTalismanItem;
import thaumic.tinkerer.common.item.FelineAmuletItem;
import thaumic.tinkerer.common.item.FumeDissipatorItem;
import thaumic.tinkerer.common.item.GaseousItem;
import thaumic.tinkerer.common.item.IchoriumToolItems;
import thaumic.tinkerer.common.item.InfusedGrainItem;
import thaumic.tinkerer.common.item.InfusedPotionItem;
import thaumic.tinkerer.common.item.InfusedScribingToolsItem;
import thaumic.tinkerer.common.item.InfusedSeedsItem;
import thaumic.tinkerer.common.item.KamiArmorItem;
import thaumic.tinkerer.common.item.KnowledgeSharingTomeItem;
import thaumic.tinkerer.common.item.LegacyAspectSpawnEggItem;
import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.item.ProtoclayItem;
import thaumic.tinkerer.common.item.RevealingHelmetItem;
import thaumic.tinkerer.common.item.SoulMouldItem;
import thaumic.tinkerer.common.item.SpellbindingClothItem;
import thaumic.tinkerer.common.item.TTArmorMaterials;
import thaumic.tinkerer.common.item.TTFocusItem;
import thaumic.tinkerer.common.item.TransvectorBinderItem;
import thaumic.tinkerer.common.item.WorldshapersLookingGlassItem;

/**
 * Static holder only: the private constructor blocks instances, and all state lives in the two
 * static collections below, filled in field declaration order.
 */
public final class TTItems {
    /**
     * The namespace given here prefixes every registry name below, so "smoky_quartz" becomes
     * thaumic_tinkerer:smoky_quartz. Changing a name string changes that item's registry id, which
     * data files and saved item stacks refer to.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("thaumic_tinkerer");
    /**
     * Must stay declared above every field that calls item or blockItem. Static fields initialise
     * in textual order, so a later declaration would still be null at the first add, and class
     * initialisation would fail with a NullPointerException. Insertion order is declaration order,
     * which is the order creativeEntries returns.
     */
    private static final List<Supplier<? extends Item>> CREATIVE_ENTRIES = new ArrayList<>();

    public static final DeferredItem<Item> SMOKY_QUARTZ = simple("smoky_quartz");
    public static final DeferredItem<Item> TRANSVECTOR_BINDER = item("transvector_binder", () -> new TransvectorBinderItem(new Item.Properties().stacksTo(1)));
    /**
     * GaseousItem receives a method reference rather than a block, so the gaseous light block is
     * looked up only when the item calls it, after blocks exist; the tenebrae entry differs only
     * in which block supplier it passes.
     */
    public static final DeferredItem<Item> GASEOUS_ILLUMINAE = item("gaseous_illuminae", () -> new GaseousItem(TTBlocks.GASEOUS_LIGHT::get, new Item.Properties()));
    public static final DeferredItem<Item> GASEOUS_TENEBRAE = item("gaseous_tenebrae", () -> new GaseousItem(TTBlocks.GASEOUS_SHADOW::get, new Item.Properties()));
    public static final DeferredItem<Item> FUME_DISSIPATOR = item("fume_dissipator", () -> new FumeDissipatorItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * In the vanilla builder, durability(35) also caps the stack at one, so no stacksTo call is
     * needed here; the talisman below sets both, and the result is the same single stack.
     */
    public static final DeferredItem<Item> SPELLBINDING_CLOTH = item("spellbinding_cloth", () -> new SpellbindingClothItem(new Item.Properties().durability(35).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> CLEANSING_TALISMAN = item("cleansing_talisman", () -> new CleansingTalismanItem(new Item.Properties().stacksTo(1).durability(100).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> BRIGHT_NITOR = item("bright_nitor", () -> new BrightNitorItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> SOUL_MOULD = item("soul_mould", () -> new SoulMouldItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> EXPERIENCE_TALISMAN = item("experience_talisman", () -> new ExperienceTalismanItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * Tier, the durability of 950 and the attribute modifiers all come from
     * CursedSpiritBladeItem's own legacy values rather than from the sword helper, so none of the
     * unbreakable tool properties are applied here.
     */
    public static final DeferredItem<Item> CURSED_SPIRIT_BLADE = item("cursed_spirit_blade", () -> new CursedSpiritBladeItem(CursedSpiritBladeItem.LEGACY_TIER, new Item.Properties().durability(950).attributes(CursedSpiritBladeItem.legacyAttributes())));
    public static final DeferredItem<Item> REVEALING_HELMET = item("revealing_helmet", () -> new RevealingHelmetItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).durability(500)));
    /**
     * Registered through hiddenItem, so the item exists in the registry and can be referenced by
     * id, but it is left out of creativeEntries.
     */
    public static final DeferredItem<Item> INFUSED_SCRIBING_TOOLS = hiddenItem("infused_scribing_tools", () -> new InfusedScribingToolsItem(new Item.Properties().stacksTo(1).durability(800)));
    public static final DeferredItem<Item> KNOWLEDGE_SHARING_TOME = item("knowledge_sharing_tome", () -> new KnowledgeSharingTomeItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * The three mob aspect entries share one class and differ only in the Form passed in and in
     * rarity; each stacks to 16 instead of the default 64.
     */
    public static final DeferredItem<Item> MOB_ASPECT = item("mob_aspect", () -> new MobAspectItem(MobAspectItem.Form.RAW, new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> CONDENSED_MOB_ASPECT = item("condensed_mob_aspect", () -> new MobAspectItem(MobAspectItem.Form.CONDENSED, new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> INFUSED_MOB_ASPECT = item("infused_mob_aspect", () -> new MobAspectItem(MobAspectItem.Form.INFUSED, new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> IMBUED_GRAIN = item("imbued_grain", () -> new InfusedGrainItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> INFUSED_SEEDS = item("infused_seeds", () -> new InfusedSeedsItem(new Item.Properties().rarity(Rarity.RARE)));
    /**
     * Registered straight on ITEMS instead of through item, so callers get the concrete
     * LegacyAspectSpawnEggItem type, and the handle is not added to the creative entry list.
     */
    public static final DeferredItem<LegacyAspectSpawnEggItem> LEGACY_ASPECT_SPAWN_EGG = ITEMS.register("legacy_aspect_spawn_egg", () -> new LegacyAspectSpawnEggItem(new Item.Properties()));

    /**
     * The four potions share InfusedPotionItem, which is selected by Kind; each is single-stack
     * and rare.
     */
    public static final DeferredItem<Item> INFUSED_POTION_AER = item("infused_potion_aer", () -> new InfusedPotionItem(InfusedPotionItem.Kind.AER, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> INFUSED_POTION_IGNIS = item("infused_potion_ignis", () -> new InfusedPotionItem(InfusedPotionItem.Kind.IGNIS, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> INFUSED_POTION_TERRA = item("infused_potion_terra", () -> new InfusedPotionItem(InfusedPotionItem.Kind.TERRA, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<Item> INFUSED_POTION_AQUA = item("infused_potion_aqua", () -> new InfusedPotionItem(InfusedPotionItem.Kind.AQUA, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * focus fixes a stack size of one and rare rarity, so each focus field supplies only its id
     * and its Kind; focusEpic further down differs only in using epic rarity.
     */
    public static final DeferredItem<TTFocusItem> FOCUS_UPRISING = focus("focus_uprising", TTFocusItem.Kind.UPRISING);
    public static final DeferredItem<TTFocusItem> FOCUS_DISLOCATION = focus("focus_dislocation", TTFocusItem.Kind.DISLOCATION);
    public static final DeferredItem<TTFocusItem> FOCUS_TELEKINESIS = focus("focus_telekinesis", TTFocusItem.Kind.TELEKINESIS);
    public static final DeferredItem<TTFocusItem> FOCUS_SMELT = focus("focus_smelt", TTFocusItem.Kind.SMELT);
    public static final DeferredItem<TTFocusItem> FOCUS_MENDING = focus("focus_mending", TTFocusItem.Kind.MENDING);
    public static final DeferredItem<TTFocusItem> FOCUS_ENDER_RIFT = focus("focus_ender_rift", TTFocusItem.Kind.ENDER_RIFT);
    public static final DeferredItem<TTFocusItem> FOCUS_DISTORTION = focus("focus_distortion", TTFocusItem.Kind.DISTORTION);

    /**
     * Plain Item instances that differ only in rarity: epic for these, rare for the nugget and the
     * two shards.
     */
    public static final DeferredItem<Item> ICHOR = simpleEpic("ichor");
    public static final DeferredItem<Item> ICHORCLOTH = simpleEpic("ichorcloth");
    public static final DeferredItem<Item> ICHORIUM_INGOT = simpleEpic("ichorium_ingot");
    public static final DeferredItem<Item> ICHORIUM_NUGGET = simpleRare("ichorium_nugget");
    public static final DeferredItem<Item> ICHORIUM_WAND_CAP = simpleEpic("ichorium_wand_cap");
    public static final DeferredItem<Item> ICHORCLOTH_WAND_ROD = simpleEpic("ichorcloth_wand_rod");
    public static final DeferredItem<Item> NETHER_SHARD = simpleRare("nether_shard");
    public static final DeferredItem<Item> ENDER_SHARD = simpleRare("ender_shard");

    /**
     * Each armour piece is a KamiArmorItem. The four ichorcloth pieces use the ICHORCLOTH material
     * with Power.NONE, while the four awakened pieces below use AWAKENED_ICHORCLOTH and give each
     * slot its own Power.
     */
    public static final DeferredItem<Item> ICHORCLOTH_COWL = armor("ichorcloth_cowl", TTArmorMaterials.ICHORCLOTH, ArmorItem.Type.HELMET, KamiArmorItem.Power.NONE);
    public static final DeferredItem<Item> ICHORCLOTH_ROBE = armor("ichorcloth_robe", TTArmorMaterials.ICHORCLOTH, ArmorItem.Type.CHESTPLATE, KamiArmorItem.Power.NONE);
    public static final DeferredItem<Item> ICHORCLOTH_LEGGINGS = armor("ichorcloth_leggings", TTArmorMaterials.ICHORCLOTH, ArmorItem.Type.LEGGINGS, KamiArmorItem.Power.NONE);
    public static final DeferredItem<Item> ICHORCLOTH_BOOTS = armor("ichorcloth_boots", TTArmorMaterials.ICHORCLOTH, ArmorItem.Type.BOOTS, KamiArmorItem.Power.NONE);
    public static final DeferredItem<Item> COWL_ABYSSAL_DEPTHS = armor("cowl_abyssal_depths", TTArmorMaterials.AWAKENED_ICHORCLOTH, ArmorItem.Type.HELMET, KamiArmorItem.Power.ABYSSAL_DEPTHS);
    public static final DeferredItem<Item> ROBES_STRATOSPHERE = armor("robes_stratosphere", TTArmorMaterials.AWAKENED_ICHORCLOTH, ArmorItem.Type.CHESTPLATE, KamiArmorItem.Power.STRATOSPHERE);
    public static final DeferredItem<Item> LEGGINGS_BURNING_MANTLE = armor("leggings_burning_mantle", TTArmorMaterials.AWAKENED_ICHORCLOTH, ArmorItem.Type.LEGGINGS, KamiArmorItem.Power.BURNING_MANTLE);
    public static final DeferredItem<Item> BOOTS_HORIZONTAL_SHIELD = armor("boots_horizontal_shield", TTArmorMaterials.AWAKENED_ICHORCLOTH, ArmorItem.Type.BOOTS, KamiArmorItem.Power.HORIZONTAL_SHIELD);

    /**
     * The boolean picks between the plain and the awakened class and raises the attack bonus
     * passed to createAttributes; the helper methods below trace the resulting values.
     */
    public static final DeferredItem<Item> ICHORIUM_PICKAXE = pickaxe("ichorium_pickaxe", false);
    public static final DeferredItem<Item> ICHORIUM_SHOVEL = shovel("ichorium_shovel", false);
    public static final DeferredItem<Item> ICHORIUM_AXE = axe("ichorium_axe", false);
    public static final DeferredItem<Item> ICHORIUM_SWORD = sword("ichorium_sword", false);
    public static final DeferredItem<Item> AWAKENED_ICHORIUM_PICKAXE = pickaxe("awakened_ichorium_pickaxe", true);
    public static final DeferredItem<Item> AWAKENED_ICHORIUM_SHOVEL = shovel("awakened_ichorium_shovel", true);
    public static final DeferredItem<Item> AWAKENED_ICHORIUM_AXE = axe("awakened_ichorium_axe", true);
    public static final DeferredItem<Item> AWAKENED_ICHORIUM_SWORD = sword("awakened_ichorium_sword", true);

    /**
     * Every item in this group is single-stack; two of the three foci use focusEpic, while
     * celestial recall stays rare through focus.
     */
    public static final DeferredItem<Item> FELINE_AMULET = item("feline_amulet", () -> new FelineAmuletItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> BOTTOMLESS_POUCH = item("bottomless_pouch", () -> new BottomlessPouchItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> BLACK_HOLE_RING = item("black_hole_ring", () -> new BlackHoleRingItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> WORLDSHAPERS_LOOKING_GLASS = item("worldshapers_looking_glass", () -> new WorldshapersLookingGlassItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<TTFocusItem> FOCUS_SHADOWBEAM = focusEpic("focus_shadowbeam", TTFocusItem.Kind.SHADOWBEAM);
    public static final DeferredItem<TTFocusItem> FOCUS_EXPERIENCE_DRAIN = focusEpic("focus_experience_drain", TTFocusItem.Kind.EXPERIENCE_DRAIN);
    public static final DeferredItem<TTFocusItem> FOCUS_CELESTIAL_RECALL = focus("focus_celestial_recall", TTFocusItem.Kind.CELESTIAL_RECALL);
    public static final DeferredItem<Item> PROTOCLAY = item("protoclay", () -> new ProtoclayItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> CELESTIAL_PEARL = item("celestial_pearl", () -> new CelestialPearlItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Each block item is created by registerSimpleBlockItem with default properties, one per
     * TTBlocks handle. The block handle is resolved when the item is built during registration, so
     * the blocks must be registered as well.
     */
    public static final DeferredItem<BlockItem> DARK_QUARTZ_BLOCK = blockItem("dark_quartz_block", TTBlocks.DARK_QUARTZ_BLOCK);
    public static final DeferredItem<BlockItem> CHISELED_DARK_QUARTZ = blockItem("chiseled_dark_quartz", TTBlocks.CHISELED_DARK_QUARTZ);
    public static final DeferredItem<BlockItem> DARK_QUARTZ_PILLAR = blockItem("dark_quartz_pillar", TTBlocks.DARK_QUARTZ_PILLAR);
    public static final DeferredItem<BlockItem> DARK_QUARTZ_SLAB = blockItem("dark_quartz_slab", TTBlocks.DARK_QUARTZ_SLAB);
    public static final DeferredItem<BlockItem> DARK_QUARTZ_STAIRS = blockItem("dark_quartz_stairs", TTBlocks.DARK_QUARTZ_STAIRS);
    public static final DeferredItem<BlockItem> TRAVEL_SLAB = blockItem("travel_slab", TTBlocks.TRAVEL_SLAB);
    public static final DeferredItem<BlockItem> TRAVEL_STAIRS = blockItem("travel_stairs", TTBlocks.TRAVEL_STAIRS);
    public static final DeferredItem<BlockItem> WARD_SLAB = blockItem("ward_slab", TTBlocks.WARD_SLAB);
    public static final DeferredItem<BlockItem> AER_IMBUED_FIRE = blockItem("aer_imbued_fire", TTBlocks.AER_IMBUED_FIRE);
    public static final DeferredItem<BlockItem> AQUA_IMBUED_FIRE = blockItem("aqua_imbued_fire", TTBlocks.AQUA_IMBUED_FIRE);
    public static final DeferredItem<BlockItem> IGNIS_IMBUED_FIRE = blockItem("ignis_imbued_fire", TTBlocks.IGNIS_IMBUED_FIRE);
    public static final DeferredItem<BlockItem> TERRA_IMBUED_FIRE = blockItem("terra_imbued_fire", TTBlocks.TERRA_IMBUED_FIRE);
    public static final DeferredItem<BlockItem> ORDO_IMBUED_FIRE = blockItem("ordo_imbued_fire", TTBlocks.ORDO_IMBUED_FIRE);
    public static final DeferredItem<BlockItem> PERDITIO_IMBUED_FIRE = blockItem("perditio_imbued_fire", TTBlocks.PERDITIO_IMBUED_FIRE);
    public static final DeferredItem<BlockItem> TRANSVECTOR_INTERFACE = blockItem("transvector_interface", TTBlocks.TRANSVECTOR_INTERFACE);
    public static final DeferredItem<BlockItem> TRANSVECTOR_DISLOCATOR = blockItem("transvector_dislocator", TTBlocks.TRANSVECTOR_DISLOCATOR);
    public static final DeferredItem<BlockItem> ANIMATION_TABLET = blockItem("animation_tablet", TTBlocks.ANIMATION_TABLET);
    public static final DeferredItem<BlockItem> REMOTE_PLACER = blockItem("remote_placer", TTBlocks.REMOTE_PLACER);
    public static final DeferredItem<BlockItem> KINETIC_ATTRACTOR = blockItem("kinetic_attractor", TTBlocks.KINETIC_ATTRACTOR);
    public static final DeferredItem<BlockItem> CORPOREAL_ATTRACTOR = blockItem("corporeal_attractor", TTBlocks.CORPOREAL_ATTRACTOR);
    public static final DeferredItem<BlockItem> OSMOTIC_ENCHANTER = blockItem("osmotic_enchanter", TTBlocks.OSMOTIC_ENCHANTER);
    public static final DeferredItem<BlockItem> ESSENTIA_FUNNEL = blockItem("essentia_funnel", TTBlocks.ESSENTIA_FUNNEL);
    public static final DeferredItem<BlockItem> THAUMIC_RESTORER = blockItem("thaumic_restorer", TTBlocks.THAUMIC_RESTORER);
    public static final DeferredItem<BlockItem> ASPECTALYZER = blockItem("aspectalyzer", TTBlocks.ASPECTALYZER);
    public static final DeferredItem<BlockItem> NECROMANCY_TABLET = blockItem("necromancy_tablet", TTBlocks.NECROMANCY_TABLET);
    public static final DeferredItem<BlockItem> GOLEM_CONNECTOR = blockItem("golem_connector", TTBlocks.GOLEM_CONNECTOR);
    public static final DeferredItem<BlockItem> LEVITATIONAL_LOCOMOTIVE = blockItem("levitational_locomotive", TTBlocks.LEVITATIONAL_LOCOMOTIVE);
    public static final DeferredItem<BlockItem> LEVITATIONAL_RELAY = blockItem("levitational_relay", TTBlocks.LEVITATIONAL_RELAY);
    public static final DeferredItem<BlockItem> ETHEREAL_PLATFORM = blockItem("ethereal_platform", TTBlocks.ETHEREAL_PLATFORM);
    public static final DeferredItem<BlockItem> WARP_GATE = blockItem("warp_gate", TTBlocks.WARP_GATE);
    public static final DeferredItem<BlockItem> BEDROCK_PORTAL = blockItem("bedrock_portal", TTBlocks.BEDROCK_PORTAL);

    /**
     * These blocks still get items in the registry, but hiddenBlockItem keeps them out of
     * creativeEntries.
     */
    public static final DeferredItem<BlockItem> GASEOUS_LIGHT = hiddenBlockItem("gaseous_light", TTBlocks.GASEOUS_LIGHT);
    public static final DeferredItem<BlockItem> GASEOUS_SHADOW = hiddenBlockItem("gaseous_shadow", TTBlocks.GASEOUS_SHADOW);
    public static final DeferredItem<BlockItem> BRIGHT_NITOR_LIGHT = hiddenBlockItem("bright_nitor_light", TTBlocks.BRIGHT_NITOR_LIGHT);
    public static final DeferredItem<BlockItem> FORCEFIELD = hiddenBlockItem("forcefield", TTBlocks.FORCEFIELD);
    public static final DeferredItem<BlockItem> INFUSED_FARMLAND = hiddenBlockItem("infused_farmland", TTBlocks.INFUSED_FARMLAND);
    public static final DeferredItem<BlockItem> INFUSED_GRAIN = hiddenBlockItem("infused_grain", TTBlocks.INFUSED_GRAIN);

    private TTItems() {}

    /**
     * Call this once, during mod construction and before the registry event fires; until then each
     * DeferredItem above holds only a name, and get() on it fails. Being a static call, it also
     * forces class initialisation, which fills every field and the creative list first.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    /**
     * Returns a read-only view rather than a copy, so callers cannot add or remove entries. The
     * list holds handles, so an entry's get() succeeds only once the item registry has been
     * populated.
     */
    public static List<Supplier<? extends Item>> creativeEntries() {
        return Collections.unmodifiableList(CREATIVE_ENTRIES);
    }

    /**
     * Default properties: a stack of 64, common rarity and no durability.
     */
    private static DeferredItem<Item> simple(String name) {
        return item(name, () -> new Item(new Item.Properties()));
    }

    private static DeferredItem<Item> simpleUncommon(String name) {
        return item(name, () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    }

    /**
     * The rare and epic variants differ only in Rarity, which sets the colour of the item's
     * displayed name.
     */
    private static DeferredItem<Item> simpleRare(String name) {
        return item(name, () -> new Item(new Item.Properties().rarity(Rarity.RARE)));
    }

    private static DeferredItem<Item> simpleEpic(String name) {
        return item(name, () -> new Item(new Item.Properties().rarity(Rarity.EPIC)));
    }

    private static DeferredItem<Item> stackOne(String name) {
        return item(name, () -> new Item(new Item.Properties().stacksTo(1)));
    }

    private static DeferredItem<Item> stackOneRare(String name) {
        return item(name, () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    private static DeferredItem<Item> stackOneEpic(String name) {
        return item(name, () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    }

    /**
     * The lambda captures kind, so each call yields its own supplier, which builds a TTFocusItem
     * with a fresh Properties object.
     */
    private static DeferredItem<TTFocusItem> focus(String name, TTFocusItem.Kind kind) {
        return item(name, () -> new TTFocusItem(kind, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    private static DeferredItem<TTFocusItem> focusEpic(String name, TTFocusItem.Kind kind) {
        return item(name, () -> new TTFocusItem(kind, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    }

    /**
     * The material is passed as a Holder, as ArmorItem's constructor takes it; every piece built
     * here is single-stack and epic whatever its material or power.
     */
    private static DeferredItem<Item> armor(String name, Holder<ArmorMaterial> material, ArmorItem.Type type, KamiArmorItem.Power power) {
        return item(name, () -> new KamiArmorItem(material, type, power, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    }

    /**
     * createAttributes adds the bonus on top of the netherite tier's own attack damage bonus. The
     * -2.8 is added to the player's base attack speed of 4, giving 1.2 swings per second.
     * awakened=true passes 3.0 instead of 1.0, so the awakened pickaxe hits 2 points harder at the
     * same speed.
     */
    private static DeferredItem<Item> pickaxe(String name, boolean awakened) {
        float bonus = awakened ? 3.0F : 1.0F;
        // The class is chosen inside the supplier from the captured flag, so neither class is
        // built until the registry event; each branch gets its own fresh unbreakable Properties.
        return item(name, () -> awakened
                ? new AwakenedIchoriumPickaxeItem(Tiers.NETHERITE, unbreakableToolProperties().attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, bonus, -2.8F)))
                : new IchoriumToolItems.Pickaxe(Tiers.NETHERITE, unbreakableToolProperties().attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, bonus, -2.8F))));
    }

    /**
     * Same pattern as pickaxe: the bonus is 1.5 or 3.5 and the speed is -3.0, so 4 - 3.0 leaves
     * 1.0 swing per second for both forms, and the awakened shovel hits 2 points harder.
     */
    private static DeferredItem<Item> shovel(String name, boolean awakened) {
        float bonus = awakened ? 3.5F : 1.5F;
        return item(name, () -> awakened
                ? new AwakenedIchoriumShovelItem(Tiers.NETHERITE, unbreakableToolProperties().attributes(ShovelItem.createAttributes(Tiers.NETHERITE, bonus, -3.0F)))
                : new IchoriumToolItems.Shovel(Tiers.NETHERITE, unbreakableToolProperties().attributes(ShovelItem.createAttributes(Tiers.NETHERITE, bonus, -3.0F))));
    }

    /**
     * The axe bonus is 5.0 or 7.0 with a speed of -3.0, so the awakened axe deals 2 more damage
     * than the plain one at the same 1.0 swing per second.
     */
    private static DeferredItem<Item> axe(String name, boolean awakened) {
        float bonus = awakened ? 7.0F : 5.0F;
        return item(name, () -> awakened
                ? new AwakenedIchoriumAxeItem(Tiers.NETHERITE, unbreakableToolProperties().attributes(AxeItem.createAttributes(Tiers.NETHERITE, bonus, -3.0F)))
                : new IchoriumToolItems.Axe(Tiers.NETHERITE, unbreakableToolProperties().attributes(AxeItem.createAttributes(Tiers.NETHERITE, bonus, -3.0F))));
    }

    /**
     * SwordItem.createAttributes takes an int bonus, hence int here: 3 or 5. The -2.4 speed gives
     * 4 - 2.4 = 1.6 swings per second for both forms.
     */
    private static DeferredItem<Item> sword(String name, boolean awakened) {
        int bonus = awakened ? 5 : 3;
        return item(name, () -> awakened
                ? new AwakenedIchoriumSwordItem(Tiers.NETHERITE, unbreakableToolProperties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, bonus, -2.4F)))
                : new IchoriumToolItems.Sword(Tiers.NETHERITE, unbreakableToolProperties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, bonus, -2.4F))));
    }

    /**
     * A new Properties per call matters because the builder is mutable, and each tool adds its own
     * attribute modifiers to it. The Unbreakable component stops durability loss, and its false
     * argument hides the Unbreakable line in the tooltip.
     */
    private static Item.Properties unbreakableToolProperties() {
        return new Item.Properties().rarity(Rarity.EPIC).component(DataComponents.UNBREAKABLE, new Unbreakable(false));
    }

    /**
     * Registers the supplier, records its handle for the creative list and returns it for the
     * calling field to keep. If the same name is registered twice, DeferredRegister throws, which
     * fails class initialisation.
     */
    private static <T extends Item> DeferredItem<T> item(String name, Supplier<T> supplier) {
        DeferredItem<T> value = ITEMS.register(name, supplier);
        CREATIVE_ENTRIES.add(value);
        return value;
    }

    /**
     * Same registration as item, but the handle is not added to the creative list.
     */
    private static <T extends Item> DeferredItem<T> hiddenItem(String name, Supplier<T> supplier) {
        return ITEMS.register(name, supplier);
    }

    /**
     * registerSimpleBlockItem wraps the block in a BlockItem with default properties; the handle
     * also goes to the creative list.
     */
    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<? extends Block> block) {
        DeferredItem<BlockItem> value = ITEMS.registerSimpleBlockItem(name, block);
        CREATIVE_ENTRIES.add(value);
        return value;
    }

    /**
     * The counterpart of blockItem that leaves the handle out of creativeEntries.
     */
    private static DeferredItem<BlockItem> hiddenBlockItem(String name, DeferredBlock<? extends Block> block) {
        return ITEMS.registerSimpleBlockItem(name, block);
    }
}
