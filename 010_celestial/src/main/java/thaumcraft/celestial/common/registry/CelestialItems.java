/*
 * Declares every item of the thaumcraftcelestial namespace as a DeferredItem handle on one
 * deferred item register. Private helpers build the shared property sets: plain items by rarity,
 * block items, armour pieces, boss sigils, spawn eggs and epic tools. Each handle's supplier runs
 * only after register has attached the register to the mod event bus and the item registry event
 * fires, so lookups such as block.get() or type.get() inside a supplier resolve then, not during
 * class loading. Static fields initialise top to bottom, which is why the sigil map sits above the
 * sigil fields that fill it.
 */
package thaumcraft.celestial.common.registry;

import java.util.EnumMap;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.celestial.common.entity.CelestialBossEntity;
import thaumcraft.celestial.common.item.CelestialEquipmentItems;
import thaumcraft.celestial.common.item.CelestialObservationItem;
import thaumcraft.celestial.common.item.CelestialTier;
import thaumcraft.celestial.common.item.CosmicStaffItem;

public final class CelestialItems {
    /**
     * Single register shared by every field and helper below. Loading this class runs all the
     * static initialisers, which queues every entry before register(bus) hands the register to the
     * event bus.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("thaumcraftcelestial");
    /**
     * Only a key into the jukebox song registry; no song is registered here, so the disc below
     * plays whatever entry exists under thaumcraftcelestial:distant_sky.
     */
    public static final ResourceKey<JukeboxSong> DISTANT_SKY_SONG = ResourceKey.create(Registries.JUKEBOX_SONG,
            ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "distant_sky"));

    /**
     * Stacks to 16 instead of the default 64, and uses CelestialObservationItem rather than a
     * plain Item.
     */
    public static final DeferredItem<Item> CELESTIAL_RECORD = ITEMS.register("celestial_record",
            () -> new CelestialObservationItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> MUSIC_DISC_DISTANT_SKY = ITEMS.register("music_disc_distant_sky",
            () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(DISTANT_SKY_SONG)));
    public static final DeferredItem<Item> METEORITE_FRAGMENT = simple("meteorite_fragment", Rarity.RARE);
    public static final DeferredItem<Item> SOLAR_ESSENCE = simple("solar_essence", Rarity.UNCOMMON);
    public static final DeferredItem<Item> LUNAR_ESSENCE = simple("lunar_essence", Rarity.UNCOMMON);
    public static final DeferredItem<Item> STELLAR_ESSENCE = simple("stellar_essence", Rarity.RARE);
    public static final DeferredItem<Item> ASTRAL_ALLOY = simple("astral_alloy", Rarity.RARE);
    public static final DeferredItem<BlockItem> METEORITE_BLOCK = block("meteorite_block",
            CelestialBlocks.METEORITE_BLOCK, Rarity.RARE);
    public static final DeferredItem<BlockItem> STARGAZING_INSTRUMENT = block("stargazing_instrument",
            CelestialBlocks.STARGAZING_INSTRUMENT, Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> CELESTIAL_LENS = block("celestial_lens",
            CelestialBlocks.CELESTIAL_LENS, Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> ASTROLABE = block("astrolabe", CelestialBlocks.ASTROLABE,
            Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> LUNAR_PHASE_INSTRUMENT = block("lunar_phase_instrument",
            CelestialBlocks.LUNAR_PHASE_INSTRUMENT, Rarity.UNCOMMON);
    public static final DeferredItem<BlockItem> ARCANE_CONTEMPLATOR = block("arcane_contemplator",
            CelestialBlocks.ARCANE_CONTEMPLATOR, Rarity.RARE);
    /**
     * Attribute modifiers combine the tier with 4 extra damage and a -2.3 speed offset, so against
     * the player's base attack speed of 4 it swings 1.7 times per second.
     */
    public static final DeferredItem<Item> ASTRAL_BLADE = ITEMS.register("astral_blade",
            () -> new CelestialEquipmentItems.AstralBladeItem(CelestialTier.INSTANCE, new Item.Properties().rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(CelestialTier.INSTANCE, 4, -2.3f))));
    public static final DeferredItem<Item> ASTRAL_HELMET = armor("astral_helmet", ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> ASTRAL_CHESTPLATE = armor("astral_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> ASTRAL_LEGGINGS = armor("astral_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> ASTRAL_BOOTS = armor("astral_boots", ArmorItem.Type.BOOTS);
    /**
     * Must stay above the sigil fields, because static fields initialise in textual order and
     * sigil() puts into this map; placed later it would still be null and the first put would
     * throw. EnumMap iterates in Kind declaration order.
     */
    public static final EnumMap<CelestialBossEntity.Kind, DeferredItem<Item>> BOSS_SIGILS = new EnumMap<>(CelestialBossEntity.Kind.class);
    public static final DeferredItem<Item> DECEPTOR_SIGIL = sigil(CelestialBossEntity.Kind.DECEPTOR);
    public static final DeferredItem<Item> AKAZA_SIGIL = sigil(CelestialBossEntity.Kind.AKAZA);
    public static final DeferredItem<Item> PIGLIN_GLUTTON_SIGIL = sigil(CelestialBossEntity.Kind.PIGLIN_GLUTTON);
    public static final DeferredItem<Item> ENCHANTER_SIGIL = sigil(CelestialBossEntity.Kind.ENCHANTER);
    public static final DeferredItem<Item> CELESTIAL_DRAGON_SIGIL = sigil(CelestialBossEntity.Kind.CELESTIAL_DRAGON);
    public static final DeferredItem<Item> DIMMER_SISTER_SIGIL = sigil(CelestialBossEntity.Kind.DIMMER_SISTER);
    /**
     * The two ints are the spawn egg's base colour and spot colour as 0xRRGGBB.
     */
    public static final DeferredItem<Item> DECEPTOR_SPAWN_EGG = egg("deceptor", CelestialEntities.DECEPTOR, 0x24452a,
            0xd7f1c4);
    public static final DeferredItem<Item> AKAZA_SPAWN_EGG = egg("akaza", CelestialEntities.AKAZA, 0xe3a5a8,
            0x3769b8);
    public static final DeferredItem<Item> PIGLIN_GLUTTON_SPAWN_EGG = egg("piglin_glutton",
            CelestialEntities.PIGLIN_GLUTTON, 0x6b2d24, 0xd29b43);
    public static final DeferredItem<Item> ENCHANTER_SPAWN_EGG = egg("enchanter", CelestialEntities.ENCHANTER,
            0x33205f, 0x6fe8ff);
    public static final DeferredItem<Item> CELESTIAL_DRAGON_SPAWN_EGG = egg("celestial_dragon",
            CelestialEntities.CELESTIAL_DRAGON, 0x151b39, 0xffd66b);
    public static final DeferredItem<Item> DIMMER_SISTER_SPAWN_EGG = egg("dimmer_sister",
            CelestialEntities.DIMMER_SISTER, 0x242039, 0xf5e8ff);
    /**
     * sword() takes a damage bonus and a speed offset, and the damage is cast to int, so only
     * whole values take effect: 5f becomes 5, and the dagger's -3f becomes -3.
     */
    public static final DeferredItem<Item> COSMIC_SWORD = sword("cosmic_sword", 5f, -2.2f);
    public static final DeferredItem<Item> COSMIC_BLADE = sword("cosmic_blade", 4f, -1.9f);
    public static final DeferredItem<Item> COSMIC_DAGGER = sword("cosmic_dagger", -3f, -1.1f);
    /**
     * The axes, sickle and digging tools use their own class's createAttributes, which takes float
     * damage, so no truncation happens for them.
     */
    public static final DeferredItem<Item> COSMIC_BATTLE_AXE = ITEMS.register("cosmic_battle_axe",
            () -> new AxeItem(CelestialTier.INSTANCE,
                    epic(AxeItem.createAttributes(CelestialTier.INSTANCE, 10f, -3.25f))));
    public static final DeferredItem<Item> COSMIC_HALBERD = sword("cosmic_halberd", 7f, -2.8f);
    public static final DeferredItem<Item> COSMIC_SICKLE = ITEMS.register("cosmic_sickle",
            () -> new HoeItem(CelestialTier.INSTANCE,
                    epic(HoeItem.createAttributes(CelestialTier.INSTANCE, 1f, -1.6f))));
    public static final DeferredItem<Item> COSMIC_SPEAR = sword("cosmic_spear", 3f, -2.4f);
    public static final DeferredItem<Item> COSMIC_STAFF = newCosmicStaff();
    /**
     * Bow, shield and fishing rod take no tier, and their durability is set directly to 65535.
     */
    public static final DeferredItem<Item> COSMIC_BOW = ITEMS.register("cosmic_bow",
            () -> new BowItem(new Item.Properties().rarity(Rarity.EPIC).durability(65535)));
    public static final DeferredItem<Item> COSMIC_SHIELD = ITEMS.register("cosmic_shield",
            () -> new ShieldItem(new Item.Properties().rarity(Rarity.EPIC).durability(65535)));
    public static final DeferredItem<Item> COSMIC_PICKAXE = ITEMS.register("cosmic_pickaxe",
            () -> new PickaxeItem(CelestialTier.INSTANCE,
                    epic(PickaxeItem.createAttributes(CelestialTier.INSTANCE, 2f, -2.5f))));
    public static final DeferredItem<Item> COSMIC_AXE = ITEMS.register("cosmic_axe",
            () -> new AxeItem(CelestialTier.INSTANCE,
                    epic(AxeItem.createAttributes(CelestialTier.INSTANCE, 7f, -2.8f))));
    public static final DeferredItem<Item> COSMIC_SHOVEL = ITEMS.register("cosmic_shovel",
            () -> new ShovelItem(CelestialTier.INSTANCE,
                    epic(ShovelItem.createAttributes(CelestialTier.INSTANCE, 2.5f, -2.7f))));
    /**
     * A damage of -5 is added to the tier's bonus, and a speed offset of 0 leaves the base attack
     * speed of 4 unchanged.
     */
    public static final DeferredItem<Item> COSMIC_HOE = ITEMS.register("cosmic_hoe",
            () -> new HoeItem(CelestialTier.INSTANCE,
                    epic(HoeItem.createAttributes(CelestialTier.INSTANCE, -5f, 0f))));
    public static final DeferredItem<Item> COSMIC_FISHING_ROD = ITEMS.register("cosmic_fishing_rod",
            () -> new FishingRodItem(new Item.Properties().rarity(Rarity.EPIC).durability(65535)));
    public static final DeferredItem<Item> COSMIC_KEY = simple("cosmic_key", Rarity.EPIC);
    public static final DeferredItem<Item> COSMIC_WINGS = simple("cosmic_wings", Rarity.EPIC);

    private CelestialItems() {
    }

    /**
     * Used by the material items, the cosmic key and wings, and every boss sigil; rarity changes
     * only the colour of the item's name.
     */
    private static DeferredItem<Item> simple(String name, Rarity rarity) {
        return ITEMS.register(name, () -> new Item(new Item.Properties().rarity(rarity)));
    }

    /**
     * Generic over the block type, so any DeferredBlock fits. block.get() sits inside the
     * supplier, so the block is looked up only when the item is built during registration, not
     * when this field initialises.
     */
    private static <T extends Block> DeferredItem<BlockItem> block(String name, DeferredBlock<T> block,
                                                                   Rarity rarity) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties().rarity(rarity)));
    }

    /**
     * The four armour pieces share one class and differ only in slot type, and each gets epic
     * rarity and durability 10000 in its properties.
     */
    private static DeferredItem<Item> armor(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new CelestialEquipmentItems.AstralArmorItem(type,
                new Item.Properties().rarity(Rarity.EPIC).durability(10000)));
    }

    /**
     * Registers the id kind.id + "_sigil" (an id "x" becomes "x_sigil") and records the handle in
     * BOSS_SIGILS, so callers can find a kind's sigil without naming the field. Kind ids must
     * therefore be distinct.
     */
    private static DeferredItem<Item> sigil(CelestialBossEntity.Kind kind) {
        DeferredItem<Item> item = simple(kind.id + "_sigil", Rarity.EPIC);
        BOSS_SIGILS.put(kind, item);
        return item;
    }

    /**
     * The entity type arrives as a supplier and is unwrapped only inside the item factory, so the
     * entity entry need not be bound when this field initialises.
     */
    private static DeferredItem<Item> egg(String id, Supplier<? extends EntityType<? extends Mob>> type,
                                           int primary, int secondary) {
        return ITEMS.register(id + "_spawn_egg",
                () -> new SpawnEggItem(type.get(), primary, secondary, new Item.Properties()));
    }

    /**
     * Shared properties for the tiered cosmic weapons and tools: epic rarity, durability 65535 and
     * the given attribute modifiers.
     */
    private static Item.Properties epic(ItemAttributeModifiers attributes) {
        return new Item.Properties().rarity(Rarity.EPIC).durability(65535).attributes(attributes);
    }

    /**
     * speed is an offset on the player's base attack speed of 4. For example, -2.2 for
     * cosmic_sword gives 1.8, and -1.1 for the dagger gives 2.9.
     */
    private static DeferredItem<Item> sword(String id, float damage, float speed) {
        return ITEMS.register(id,
                () -> new SwordItem(CelestialTier.INSTANCE,
                        epic(SwordItem.createAttributes(CelestialTier.INSTANCE, (int) damage, speed))));
    }

    /**
     * Registers cosmic_staff as a CosmicStaffItem with epic rarity and durability 65535, without
     * the tier or attribute modifiers the other cosmic weapons get.
     */
    private static DeferredItem<Item> newCosmicStaff() {
        return ITEMS.register("cosmic_staff",
                () -> new CosmicStaffItem(new Item.Properties().rarity(Rarity.EPIC).durability(65535)));
    }

    /**
     * Call once with the mod event bus during mod construction. Until the registration event it
     * enables has run, every DeferredItem above is unbound, and calling get() on it fails.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
