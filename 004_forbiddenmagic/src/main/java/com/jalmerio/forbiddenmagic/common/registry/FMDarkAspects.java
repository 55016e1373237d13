/*
 * Creates seven aspects and attaches them through Thaumcraft's object and entity tag registries to
 * vanilla items, the mod's own items and several mobs. Every public aspect field is null until
 * bootstrapDefinitions runs. bootstrap always runs it first, then registers tags behind a flag so
 * that a second call adds nothing. Vanilla stacks start from the aspect list Thaumcraft already
 * reports for them, while the mod's items and the entities get lists built only from the pairs
 * given here. The tag step calls get on FMItems suppliers, so those items must be registered
 * before bootstrap.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * The nether and sin aspects, and the object/entity scan tags that carry them.
 * <p>
 * {@link #bootstrapDefinitions()} creates the aspects; {@link #bootstrap()}
 * additionally registers the scan tags, once.
 */
public final class FMDarkAspects {
    /**
     * Holds sixteen bed colours. The same list is tagged with Sloth in the bed loop and returned
     * by vanillaBeds.
     */
    private static final List<Item> VANILLA_BEDS = List.of(
            Items.WHITE_BED, Items.ORANGE_BED, Items.MAGENTA_BED, Items.LIGHT_BLUE_BED,
            Items.YELLOW_BED, Items.LIME_BED, Items.PINK_BED, Items.GRAY_BED,
            Items.LIGHT_GRAY_BED, Items.CYAN_BED, Items.PURPLE_BED, Items.BLUE_BED,
            Items.BROWN_BED, Items.GREEN_BED, Items.RED_BED, Items.BLACK_BED);

    /**
     * This is set to true before the tags are registered, so any later bootstrap call returns
     * early.
     */
    private static boolean scanTagsRegistered;

    /**
     * These fields are public, mutable and null before bootstrapDefinitions. NETHER also serves as
     * the marker that the definitions have run.
     */
    public static Aspect NETHER;
    public static Aspect WRATH;
    public static Aspect ENVY;
    public static Aspect GLUTTONY;
    public static Aspect PRIDE;
    public static Aspect LUST;
    public static Aspect SLOTH;

    private FMDarkAspects() {
    }

    /** Creates the aspects, reusing any already registered under the same tag. Runs only once. */
    public static void bootstrapDefinitions() {
        // Only NETHER is tested because all seven fields are assigned together in the single pass
        // below.
        if (NETHER != null) {
            return;
        }

        // Each aspect is built from the two component aspects given, with its own colour and
        // compound-type value passed straight to the Aspect constructor.
        LUST = aspect("luxuria", 0xFFC1CE, Aspect.FLESH, Aspect.HUNGER, 0x0001);
        NETHER = aspect("infernus", 0xFF0000, Aspect.FIRE, Aspect.MAGIC, 0x0303);
        PRIDE = aspect("superbia", 0x9639FF, Aspect.FLIGHT, Aspect.VOID, 0x0001);
        GLUTTONY = aspect("gula", 0xD59C46, Aspect.HUNGER, Aspect.VOID, 0x0001);
        ENVY = aspect("invidia", 0x00BA00, Aspect.SENSES, Aspect.HUNGER, 0x0001);
        SLOTH = aspect("desidia", 0x6E6E6E, Aspect.TRAP, Aspect.SOUL, 0x0303);
        WRATH = aspect("ira", 0x870404, Aspect.WEAPON, Aspect.FIRE, 0x0303);
    }

    /** Defines the aspects if needed, then registers the scan tags once. */
    public static void bootstrap() {
        // Definitions come first because the tag lists below read these aspect fields.
        bootstrapDefinitions();
        if (scanTagsRegistered) {
            return;
        }
        // The flag is raised before registering, so a repeated or re-entrant call cannot register
        // the tags twice.
        scanTagsRegistered = true;
        registerObjectAndEntityAspects();
    }

    private static Aspect aspect(String tag, int color, Aspect one, Aspect two, int compoundType) {
        // If the tag is already known, for example "ira", that existing instance is returned, and
        // the colour, components and texture path given here are ignored. Otherwise the texture is
        // expected at forbiddenmagic:textures/aspects/ira.png.
        Aspect existing = Aspect.get(tag);
        return existing != null
                ? existing
                : new Aspect(tag, color, new Aspect[]{one, two},
                ResourceLocation.fromNamespaceAndPath("forbiddenmagic", "textures/aspects/" + tag + ".png"),
                compoundType);
    }

    private static void registerObjectAndEntityAspects() {
        // --- Vanilla nether bridge ---
        add(new ItemStack(Blocks.NETHERRACK), NETHER, 1);
        add(new ItemStack(Blocks.NETHER_PORTAL), NETHER, 4);
        add(new ItemStack(Items.QUARTZ), NETHER, 2);
        // append reads arguments in pairs, so the nether star gets NETHER 8 and then PRIDE 8.
        add(new ItemStack(Items.NETHER_STAR), NETHER, 8, PRIDE, 8);
        add(new ItemStack(Items.NETHER_WART), NETHER, 1);
        add(new ItemStack(Items.NETHER_BRICK), NETHER, 1);
        add(new ItemStack(Blocks.NETHER_BRICKS), NETHER, 2);

        // --- Wrath ---
        add(new ItemStack(Items.GHAST_TEAR), WRATH, 4);
        add(new ItemStack(Items.WITHER_SKELETON_SKULL), NETHER, 4);
        add(new ItemStack(Items.CREEPER_HEAD), WRATH, 2);
        add(new ItemStack(Blocks.TNT), WRATH, 2);

        // --- Pride: gold ---
        add(new ItemStack(Items.GOLDEN_HELMET), PRIDE, 2);
        add(new ItemStack(Items.GOLDEN_CHESTPLATE), PRIDE, 1);
        add(new ItemStack(Items.GOLDEN_LEGGINGS), PRIDE, 1);
        add(new ItemStack(Items.GOLDEN_BOOTS), PRIDE, 1);
        add(new ItemStack(Items.GOLDEN_SWORD), PRIDE, 2);

        // --- Sloth: beds ---
        for (Item bed : VANILLA_BEDS) {
            // Each of the sixteen beds gets SLOTH 4 on top of its existing aspects.
            add(new ItemStack(bed), SLOTH, 4);
        }

        // --- Envy ---
        add(new ItemStack(Items.ENDER_EYE), ENVY, 4);

        // --- Gluttony ---
        add(new ItemStack(Items.CAKE), GLUTTONY, 7);
        add(new ItemStack(Items.COOKIE), GLUTTONY, 1);

        // --- Cheap sources ---
        add(new ItemStack(Items.FIRE_CHARGE), WRATH, 1);
        add(new ItemStack(Items.COMPARATOR), ENVY, 2);
        add(new ItemStack(Items.SADDLE), LUST, 2);
        add(new ItemStack(Items.LEAD), LUST, 2);

        // --- Our own items ---
        tag(FMItems.WRATH_SHARD.get(), NETHER, 1, WRATH, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.ENVY_SHARD.get(), NETHER, 1, ENVY, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.TAINT_SHARD.get(), Aspect.TAINT, 3, Aspect.CRYSTAL, 1);
        tag(FMItems.PRIDE_SHARD.get(), NETHER, 1, PRIDE, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.LUST_SHARD.get(), NETHER, 1, LUST, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.GLUTTONY_SHARD.get(), NETHER, 1, GLUTTONY, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.SLOTH_SHARD.get(), NETHER, 1, SLOTH, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.GREED_SHARD.get(), NETHER, 1, Aspect.GREED, 2, Aspect.CRYSTAL, 1);
        tag(FMItems.TAINTED_FRUIT.get(), Aspect.TAINT, 2, Aspect.POISON, 1);
        tag(FMItems.TAINTED_COAL.get(), Aspect.TAINT, 2, Aspect.ENTROPY, 2);
        // Five pairs are passed as ten arguments, and append turns them into five aspect entries.
        tag(FMItems.RIDING_CROP.get(), Aspect.TREE, 2, Aspect.CLOTH, 2,
                Aspect.BEAST, 1, LUST, 1, Aspect.WEAPON, 1);

        // --- Mobs ---
        entity(EntityType.CREEPER, WRATH, 2);
        // Entity tags are also built from empty lists, so the wither is registered with exactly
        // NETHER 7 and WRATH 7.
        entity(EntityType.WITHER, NETHER, 7, WRATH, 7);
        entity(EntityType.CAT, SLOTH, 3);
        entity(EntityType.ENDERMAN, PRIDE, 4, ENVY, 4);
        entity(EntityType.GHAST, NETHER, 3, WRATH, 3);
        entity(EntityType.ZOMBIFIED_PIGLIN, WRATH, 6);
        entity(EntityType.ENDER_DRAGON, PRIDE, 10);
        entity(EntityType.PIG, GLUTTONY, 3);
        entity(EntityType.MAGMA_CUBE, NETHER, 1);
        entity(EntityType.BLAZE, NETHER, 2, WRATH, 1);
        entity(EntityType.WITHER_SKELETON, NETHER, 3);
    }

    /**
     * The stack's aspect list, as Thaumcraft currently reports it, is taken as the base before
     * appending, so vanilla items keep their existing aspects in the registered tag.
     */
    private static void add(ItemStack stack, Object... aspects) {
        AspectList list = ThaumcraftApiHelper.getObjectAspects(stack).copy();
        append(list, aspects);
        ThaumcraftApi.registerObjectTag(stack, list);
    }

    /**
     * Unlike add, this ignores any aspects already reported for the item and registers only the
     * pairs given.
     */
    private static void tag(Item item, Object... aspects) {
        AspectList list = new AspectList();
        append(list, aspects);
        ThaumcraftApi.registerObjectTag(new ItemStack(item), list);
    }

    /**
     * Entities are keyed by their registry id, and an empty EntityTagsNBT array is passed, so no
     * NBT conditions are given.
     */
    private static void entity(EntityType<?> type, Object... aspects) {
        AspectList list = new AspectList();
        append(list, aspects);
        ThaumcraftApi.registerEntityTag(EntityType.getKey(type), list, new ThaumcraftApi.EntityTagsNBT[0]);
    }

    /**
     * Arguments are read as (Aspect, Integer) pairs, and autoboxed int literals satisfy the
     * Integer cast. The loop needs i + 1 in range, so a trailing unpaired element is skipped; for
     * example, five arguments give pairs at 0 and 2. A wrong type throws ClassCastException.
     */
    private static void append(AspectList list, Object... alternating) {
        for (int i = 0; i + 1 < alternating.length; i += 2) {
            list.add((Aspect) alternating[i], (Integer) alternating[i + 1]);
        }
    }

    /** The vanilla bed items. */
    public static List<Item> vanillaBeds() {
        // This returns the List.of instance itself, which is unmodifiable, so callers cannot
        // change the set of beds.
        return VANILLA_BEDS;
    }
}
