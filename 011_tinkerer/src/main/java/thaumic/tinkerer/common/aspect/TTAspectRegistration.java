/*
 * Attaches Thaumcraft aspect tags to the mod's items and runs once per successful bootstrap.
 * bootstrap calls register for each item with alternating aspect/amount pairs, then adds
 * per-aspect stack variants of the three mob aspect items. Every register call records its Item in
 * an identity set. After all calls, bootstrap compares that set with the creative tab entries and
 * throws if any entry is uncovered. registeredItemCount and coversAllCreativeEntries read the same
 * set, so they reflect whatever bootstrap has recorded so far.
 */
package thaumic.tinkerer.common.aspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.registry.TTItems;

/**
 * Has only static members and a private constructor, so it is used purely through its static
 * methods.
 */
public final class TTAspectRegistration {

  /**
   * Backed by an IdentityHashMap, so membership compares Item references rather than equals.
   * Registering the same item twice leaves a single entry. Only register adds here;
   * registerVariant does not, so stack variants never count toward size or coverage.
   */
  private static final Set<Item> REGISTERED =
      Collections.newSetFromMap(new IdentityHashMap<>());

  /**
   * Each of these 17 aspects yields three stack variants in registerSoulAspectVariants, 51 stack
   * registrations in all. List.of makes the list immutable, and the order of iteration is the
   * order written.
   */
  private static final List<Aspect> LEGACY_SOUL_ASPECTS =
      List.of(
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
          Aspect.CROP);

  /**
   * Read and written only inside the synchronized bootstrap. It is set only after the coverage
   * check passes, so a failed run leaves it false.
   */
  private static boolean bootstrapped;

  private TTAspectRegistration() {}

  /**
   * Being synchronized, concurrent callers run one at a time, and any caller after a successful
   * run hits the early return. If any creative entry is left unregistered, it throws
   * IllegalStateException instead of completing.
   */
  public static synchronized void bootstrap() {
    if (bootstrapped) return;

    // Each call gives an item supplier followed by aspect/amount pairs. Here tags reads indices 0,
    // 2 and 4, giving Crystal 3, Darkness 1 and Earth 1 for smoky quartz.
    register(TTItems.SMOKY_QUARTZ, Aspect.CRYSTAL, 3, Aspect.DARKNESS, 1, Aspect.EARTH, 1);
    register(
        TTItems.TRANSVECTOR_BINDER,
        Aspect.MOTION,
        3,
        Aspect.TRAVEL,
        2,
        Aspect.MECHANISM,
        2,
        Aspect.CRYSTAL,
        1);
    register(TTItems.GASEOUS_ILLUMINAE, Aspect.AIR, 4, Aspect.LIGHT, 4, Aspect.MAGIC, 1);
    register(TTItems.GASEOUS_TENEBRAE, Aspect.AIR, 4, Aspect.DARKNESS, 4, Aspect.MAGIC, 1);
    register(TTItems.FUME_DISSIPATOR, Aspect.AIR, 4, Aspect.VOID, 2, Aspect.MECHANISM, 2, Aspect.TOOL, 1);
    register(TTItems.SPELLBINDING_CLOTH, Aspect.MAGIC, 3, Aspect.CLOTH, 2, Aspect.ENTROPY, 1);
    register(TTItems.CLEANSING_TALISMAN, Aspect.HEAL, 4, Aspect.ORDER, 3, Aspect.MAGIC, 3);
    register(TTItems.BRIGHT_NITOR, Aspect.LIGHT, 6, Aspect.FIRE, 4, Aspect.ENERGY, 4, Aspect.MAGIC, 2);
    register(TTItems.SOUL_MOULD, Aspect.SOUL, 4, Aspect.MIND, 3, Aspect.BEAST, 2, Aspect.MAGIC, 2);
    register(TTItems.EXPERIENCE_TALISMAN, Aspect.GREED, 4, Aspect.MIND, 3, Aspect.MAGIC, 2, Aspect.MECHANISM, 2);
    register(TTItems.CURSED_SPIRIT_BLADE, Aspect.WEAPON, 5, Aspect.SOUL, 4, Aspect.DARKNESS, 3, Aspect.HUNGER, 2,
        Aspect.MAGIC, 2);
    register(TTItems.REVEALING_HELMET, Aspect.SENSES, 5, Aspect.AURA, 4, Aspect.ARMOR, 3, Aspect.MAGIC, 2);
    register(TTItems.INFUSED_SCRIBING_TOOLS, Aspect.CRAFT, 4, Aspect.MIND, 4, Aspect.MAGIC, 3, Aspect.TOOL, 2);
    register(TTItems.KNOWLEDGE_SHARING_TOME, Aspect.MIND, 8, Aspect.EXCHANGE, 4, Aspect.MAGIC, 4);

    // These three items get wildcard tags holding only Soul, plus Magic for the infused one. The
    // aspect-specific stacks registered next carry their own, larger tags.
    register(TTItems.MOB_ASPECT, Aspect.SOUL, 1);
    register(TTItems.CONDENSED_MOB_ASPECT, Aspect.SOUL, 4);
    register(TTItems.INFUSED_MOB_ASPECT, Aspect.SOUL, 8, Aspect.MAGIC, 8);
    // Registers stacks rather than items, so it neither needs nor changes entries in REGISTERED.
    registerSoulAspectVariants();

    register(TTItems.IMBUED_GRAIN, Aspect.CROP, 3, Aspect.PLANT, 2, Aspect.MAGIC, 1);
    register(TTItems.INFUSED_SEEDS, Aspect.CROP, 3, Aspect.PLANT, 3, Aspect.MAGIC, 2, Aspect.AURA, 1);
    register(TTItems.INFUSED_POTION_AER, Aspect.WATER, 1, Aspect.AURA, 5, Aspect.AIR, 5, Aspect.MAGIC, 2);
    register(TTItems.INFUSED_POTION_IGNIS, Aspect.WATER, 1, Aspect.AURA, 5, Aspect.FIRE, 5, Aspect.MAGIC, 2);
    register(TTItems.INFUSED_POTION_TERRA, Aspect.WATER, 1, Aspect.AURA, 5, Aspect.EARTH, 5, Aspect.MAGIC, 2);
    register(TTItems.INFUSED_POTION_AQUA, Aspect.WATER, 6, Aspect.AURA, 5, Aspect.MAGIC, 2);

    register(TTItems.FOCUS_UPRISING, Aspect.AIR, 4, Aspect.FLIGHT, 3, Aspect.MOTION, 2, Aspect.MAGIC, 3, Aspect.TOOL, 1);
    register(TTItems.FOCUS_DISLOCATION, Aspect.TRAVEL, 4, Aspect.MOTION, 3, Aspect.VOID, 2, Aspect.MAGIC, 3,
        Aspect.TOOL, 1);
    register(TTItems.FOCUS_TELEKINESIS, Aspect.MOTION, 4, Aspect.AIR, 3, Aspect.ELDRITCH, 2, Aspect.MAGIC, 3,
        Aspect.TOOL, 1);
    register(TTItems.FOCUS_SMELT, Aspect.FIRE, 4, Aspect.ENERGY, 3, Aspect.ENTROPY, 2, Aspect.MAGIC, 3, Aspect.TOOL, 1);
    register(TTItems.FOCUS_MENDING, Aspect.HEAL, 4, Aspect.SOUL, 3, Aspect.WATER, 2, Aspect.MAGIC, 3, Aspect.TOOL, 1);
    register(TTItems.FOCUS_ENDER_RIFT, Aspect.VOID, 4, Aspect.ELDRITCH, 3, Aspect.ORDER, 2, Aspect.ENTROPY, 2,
        Aspect.MAGIC, 3, Aspect.TOOL, 1);
    register(TTItems.FOCUS_DISTORTION, Aspect.ORDER, 4, Aspect.AIR, 3, Aspect.MOTION, 2, Aspect.ARMOR, 2, Aspect.MAGIC,
        3, Aspect.TOOL, 1);

    register(TTItems.ICHOR, Aspect.MAN, 1, Aspect.LIGHT, 2, Aspect.SOUL, 1, Aspect.TAINT, 1);
    register(TTItems.ICHORCLOTH, Aspect.CLOTH, 4, Aspect.LIGHT, 2, Aspect.CRAFT, 2, Aspect.SENSES, 2, Aspect.MAGIC, 2);
    register(TTItems.ICHORIUM_INGOT, Aspect.METAL, 4, Aspect.LIGHT, 2, Aspect.CRAFT, 2, Aspect.TOOL, 2, Aspect.MAGIC, 2);
    register(TTItems.ICHORIUM_NUGGET, Aspect.METAL, 1, Aspect.LIGHT, 1, Aspect.MAGIC, 1);
    register(TTItems.ICHORIUM_WAND_CAP, Aspect.TOOL, 4, Aspect.METAL, 3, Aspect.LIGHT, 2, Aspect.MAGIC, 3);
    register(TTItems.ICHORCLOTH_WAND_ROD, Aspect.TOOL, 4, Aspect.CLOTH, 3, Aspect.LIGHT, 2, Aspect.MAGIC, 3);
    register(TTItems.NETHER_SHARD, Aspect.FIRE, 3, Aspect.EARTH, 2, Aspect.ELDRITCH, 2, Aspect.DARKNESS, 1);
    register(TTItems.ENDER_SHARD, Aspect.VOID, 3, Aspect.TRAVEL, 2, Aspect.ELDRITCH, 2, Aspect.DARKNESS, 1);
    register(TTItems.ICHORCLOTH_COWL, Aspect.ARMOR, 5, Aspect.CLOTH, 4, Aspect.WATER, 3, Aspect.SENSES, 2,
        Aspect.MAGIC, 3);
    register(TTItems.ICHORCLOTH_ROBE, Aspect.ARMOR, 5, Aspect.CLOTH, 4, Aspect.AIR, 3, Aspect.FLIGHT, 2, Aspect.MAGIC, 3);
    register(TTItems.ICHORCLOTH_LEGGINGS, Aspect.ARMOR, 5, Aspect.CLOTH, 4, Aspect.FIRE, 3, Aspect.ENERGY, 2,
        Aspect.MAGIC, 3);
    register(TTItems.ICHORCLOTH_BOOTS, Aspect.ARMOR, 5, Aspect.CLOTH, 4, Aspect.EARTH, 3, Aspect.TRAVEL, 2,
        Aspect.MAGIC, 3);
    register(TTItems.COWL_ABYSSAL_DEPTHS, Aspect.ARMOR, 7, Aspect.WATER, 5, Aspect.SENSES, 4, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.ROBES_STRATOSPHERE, Aspect.ARMOR, 7, Aspect.AIR, 5, Aspect.FLIGHT, 4, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.LEGGINGS_BURNING_MANTLE, Aspect.ARMOR, 7, Aspect.FIRE, 5, Aspect.ENERGY, 4, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.BOOTS_HORIZONTAL_SHIELD, Aspect.ARMOR, 7, Aspect.EARTH, 5, Aspect.TRAVEL, 4, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.ICHORIUM_PICKAXE, Aspect.TOOL, 5, Aspect.MINE, 4, Aspect.METAL, 4, Aspect.MAGIC, 3);
    register(TTItems.ICHORIUM_SHOVEL, Aspect.TOOL, 5, Aspect.MINE, 3, Aspect.EARTH, 4, Aspect.METAL, 3, Aspect.MAGIC, 3);
    register(TTItems.ICHORIUM_AXE, Aspect.TOOL, 5, Aspect.TREE, 4, Aspect.HARVEST, 3, Aspect.METAL, 3, Aspect.MAGIC, 3);
    register(TTItems.ICHORIUM_SWORD, Aspect.WEAPON, 5, Aspect.SOUL, 3, Aspect.METAL, 4, Aspect.MAGIC, 3);
    register(TTItems.AWAKENED_ICHORIUM_PICKAXE, Aspect.TOOL, 7, Aspect.MINE, 6, Aspect.METAL, 5, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.AWAKENED_ICHORIUM_SHOVEL, Aspect.TOOL, 7, Aspect.MINE, 5, Aspect.EARTH, 6, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.AWAKENED_ICHORIUM_AXE, Aspect.TOOL, 7, Aspect.TREE, 6, Aspect.HARVEST, 5, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);
    register(TTItems.AWAKENED_ICHORIUM_SWORD, Aspect.WEAPON, 7, Aspect.SOUL, 5, Aspect.ENERGY, 4, Aspect.ELDRITCH, 3,
        Aspect.LIGHT, 4, Aspect.MAGIC, 4);

    register(TTItems.FELINE_AMULET, Aspect.MIND, 4, Aspect.ORDER, 3, Aspect.DARKNESS, 2, Aspect.DEATH, 2, Aspect.MAGIC,
        2);
    register(TTItems.BOTTOMLESS_POUCH, Aspect.VOID, 6, Aspect.CLOTH, 4, Aspect.VAS, 4, Aspect.ELDRITCH, 2, Aspect.MAGIC,
        3);
    register(TTItems.BLACK_HOLE_RING, Aspect.VOID, 6, Aspect.DARKNESS, 4, Aspect.MOTION, 3, Aspect.GREED, 2,
        Aspect.MAGIC, 3);
    register(TTItems.WORLDSHAPERS_LOOKING_GLASS, Aspect.CRAFT, 5, Aspect.CRYSTAL, 4, Aspect.TRAVEL, 3, Aspect.MIND, 3,
        Aspect.MAGIC, 3);
    register(TTItems.FOCUS_SHADOWBEAM, Aspect.DARKNESS, 5, Aspect.ELDRITCH, 4, Aspect.TAINT, 2, Aspect.MAGIC, 4,
        Aspect.TOOL, 2);
    register(TTItems.FOCUS_EXPERIENCE_DRAIN, Aspect.MIND, 4, Aspect.GREED, 4, Aspect.AURA, 3, Aspect.MAGIC, 4,
        Aspect.TOOL, 2);
    register(TTItems.FOCUS_CELESTIAL_RECALL, Aspect.TRAVEL, 5, Aspect.ELDRITCH, 4, Aspect.FLIGHT, 3, Aspect.MAGIC, 4,
        Aspect.TOOL, 2);

    register(TTItems.PROTOCLAY, Aspect.EXCHANGE, 6, Aspect.FLESH, 4, Aspect.CRAFT, 3, Aspect.LIFE, 2, Aspect.MAGIC, 2);
    register(TTItems.CELESTIAL_PEARL, Aspect.TRAVEL, 5, Aspect.ELDRITCH, 4, Aspect.FLIGHT, 3, Aspect.AIR, 3,
        Aspect.CRYSTAL, 2);
    register(TTItems.DARK_QUARTZ_BLOCK, Aspect.EARTH, 4, Aspect.CRYSTAL, 4, Aspect.DARKNESS, 2);
    register(TTItems.CHISELED_DARK_QUARTZ, Aspect.EARTH, 4, Aspect.CRYSTAL, 4, Aspect.DARKNESS, 2, Aspect.CRAFT, 1);
    register(TTItems.DARK_QUARTZ_PILLAR, Aspect.EARTH, 4, Aspect.CRYSTAL, 4, Aspect.DARKNESS, 2, Aspect.ORDER, 1);
    register(TTItems.DARK_QUARTZ_SLAB, Aspect.EARTH, 2, Aspect.CRYSTAL, 2, Aspect.DARKNESS, 1);
    register(TTItems.DARK_QUARTZ_STAIRS, Aspect.EARTH, 3, Aspect.CRYSTAL, 3, Aspect.DARKNESS, 1);
    register(TTItems.TRAVEL_SLAB, Aspect.EARTH, 2, Aspect.TRAVEL, 2, Aspect.MOTION, 1, Aspect.MAGIC, 1);
    register(TTItems.TRAVEL_STAIRS, Aspect.EARTH, 3, Aspect.TRAVEL, 3, Aspect.MOTION, 2, Aspect.MAGIC, 1);
    register(TTItems.WARD_SLAB, Aspect.EARTH, 2, Aspect.ARMOR, 2, Aspect.ORDER, 2, Aspect.MAGIC, 1);

    register(TTItems.AER_IMBUED_FIRE, Aspect.FIRE, 5, Aspect.AIR, 5, Aspect.MAGIC, 2);
    register(TTItems.AQUA_IMBUED_FIRE, Aspect.FIRE, 5, Aspect.WATER, 5, Aspect.MAGIC, 2);
    // A single pair, so the loop in tags runs once and yields an AspectList holding only Fire 10.
    register(TTItems.IGNIS_IMBUED_FIRE, Aspect.FIRE, 10);
    register(TTItems.TERRA_IMBUED_FIRE, Aspect.FIRE, 5, Aspect.EARTH, 5, Aspect.MAGIC, 2);
    register(TTItems.ORDO_IMBUED_FIRE, Aspect.FIRE, 5, Aspect.ORDER, 5, Aspect.MAGIC, 2);
    register(TTItems.PERDITIO_IMBUED_FIRE, Aspect.FIRE, 5, Aspect.ENTROPY, 5, Aspect.MAGIC, 2);

    register(TTItems.TRANSVECTOR_INTERFACE, Aspect.ORDER, 4, Aspect.ENTROPY, 4, Aspect.MECHANISM, 3, Aspect.TRAVEL, 2);
    register(TTItems.TRANSVECTOR_DISLOCATOR, Aspect.TRAVEL, 4, Aspect.MECHANISM, 3, Aspect.ELDRITCH, 3, Aspect.ORDER, 2,
        Aspect.ENTROPY, 2);
    register(TTItems.ANIMATION_TABLET, Aspect.MECHANISM, 4, Aspect.METAL, 2, Aspect.MOTION, 3, Aspect.ENERGY, 3,
        Aspect.MAGIC, 2);
    register(TTItems.REMOTE_PLACER, Aspect.MECHANISM, 4, Aspect.MOTION, 3, Aspect.SENSES, 2, Aspect.TRAVEL, 2,
        Aspect.MAGIC, 2);
    register(TTItems.KINETIC_ATTRACTOR, Aspect.MECHANISM, 4, Aspect.MOTION, 4, Aspect.METAL, 3, Aspect.SENSES, 2);
    register(TTItems.CORPOREAL_ATTRACTOR, Aspect.MECHANISM, 4, Aspect.MOTION, 4, Aspect.BEAST, 3, Aspect.SENSES, 2);
    register(TTItems.OSMOTIC_ENCHANTER, Aspect.MAGIC, 5, Aspect.AURA, 3, Aspect.ELDRITCH, 3, Aspect.MECHANISM, 3,
        Aspect.MIND, 3);
    register(TTItems.ESSENTIA_FUNNEL, Aspect.TOOL, 2, Aspect.TRAVEL, 4, Aspect.MECHANISM, 2, Aspect.VOID, 2);
    register(TTItems.THAUMIC_RESTORER, Aspect.TOOL, 4, Aspect.CRAFT, 3, Aspect.ORDER, 3, Aspect.MAGIC, 3, Aspect.HEAL, 2);
    register(TTItems.ASPECTALYZER, Aspect.MECHANISM, 4, Aspect.SENSES, 3, Aspect.MIND, 3, Aspect.MAGIC, 2);
    register(TTItems.NECROMANCY_TABLET, Aspect.UNDEAD, 5, Aspect.SOUL, 4, Aspect.MAGIC, 4, Aspect.MECHANISM, 2);
    register(TTItems.GOLEM_CONNECTOR, Aspect.ORDER, 2, Aspect.TRAVEL, 4, Aspect.TOOL, 2, Aspect.MECHANISM, 2);

    register(TTItems.LEVITATIONAL_LOCOMOTIVE, Aspect.MOTION, 5, Aspect.MECHANISM, 4, Aspect.ENERGY, 3, Aspect.METAL, 2);
    register(TTItems.LEVITATIONAL_RELAY, Aspect.MOTION, 4, Aspect.MECHANISM, 3, Aspect.TRAVEL, 2, Aspect.ENERGY, 2);
    register(TTItems.ETHEREAL_PLATFORM, Aspect.SENSES, 4, Aspect.TREE, 2, Aspect.MOTION, 2, Aspect.AIR, 2, Aspect.MAGIC,
        2);
    register(TTItems.WARP_GATE, Aspect.TRAVEL, 6, Aspect.ELDRITCH, 5, Aspect.FLIGHT, 4, Aspect.VOID, 3, Aspect.MAGIC, 3);
    register(TTItems.BEDROCK_PORTAL, Aspect.VOID, 16, Aspect.ENTROPY, 16, Aspect.EARTH, 16, Aspect.DARKNESS, 16,
        Aspect.TRAVEL, 4);

    // Resolves every creative tab supplier and collects the string form of each item that never
    // went through register. A creative entry covered only by a stack variant would still be
    // listed as missing.
    List<String> missing = new ArrayList<>();
    for (Supplier<? extends Item> entry : TTItems.creativeEntries()) {
      Item item = entry.get();
      if (!REGISTERED.contains(item)) {
        missing.add(item.toString());
      }
    }
    // Throwing here leaves bootstrapped false, so a later call repeats every registerObjectTag
    // call. REGISTERED does not grow on that rerun because it is a set.
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing explicit Thaumic Tinkerer object tags: " + missing);
    }

    bootstrapped = true;
  }

  /**
   * Counts distinct Item objects passed to register, not stack variants. After a bootstrap that
   * threw midway, it reports how many items were reached before the failure.
   */
  public static int registeredItemCount() {
    return REGISTERED.size();
  }

  /**
   * Runs the same coverage test as bootstrap but returns false instead of throwing. It calls each
   * supplier again on every call, and it returns true when creativeEntries is empty because
   * allMatch on an empty stream is true.
   */
  public static boolean coversAllCreativeEntries() {
    return TTItems.creativeEntries().stream().allMatch(entry -> REGISTERED.contains(entry.get()));
  }

  /**
   * Builds each variant stack with MobAspectItem.withAspect for one of the three mob items. For
   * Fire, the plain stack gets Fire 8; the condensed stack gets Fire 32 and Soul 4; the infused
   * stack gets Fire 64, Soul 8 and Magic 8.
   */
  private static void registerSoulAspectVariants() {
    for (Aspect aspect : LEGACY_SOUL_ASPECTS) {
      registerVariant(
          MobAspectItem.withAspect(TTItems.MOB_ASPECT.get(), aspect),
          tags(aspect, 8));
      registerVariant(
          MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect),
          tags(aspect, 32, Aspect.SOUL, 4));
      registerVariant(
          MobAspectItem.withAspect(TTItems.INFUSED_MOB_ASPECT.get(), aspect),
          tags(aspect, 64, Aspect.SOUL, 8, Aspect.MAGIC, 8));
    }
  }

  /**
   * Resolves the supplier, builds the AspectList, and registers it under the wildcard metadata so
   * every damage value of the item shares these tags.
   */
  private static void register(Supplier<? extends Item> supplier, Object... values) {
    Item item = supplier.get();
    AspectList aspects = tags(values);
    // 32767 matches any metadata value
    ThaumcraftApi.registerObjectTag(item, 32767, aspects);
    // Recorded only after registerObjectTag returns. If tags or the API call throws, the item
    // stays out of REGISTERED and later fails the coverage check in bootstrap.
    REGISTERED.add(item);
  }

  /**
   * Tags one specific stack instead of the whole item and leaves REGISTERED untouched.
   */
  private static void registerVariant(ItemStack stack, AspectList aspects) {
    ThaumcraftApi.registerObjectTag(stack, aspects);
  }

  // values alternate between an Aspect and its Integer amount
  private static AspectList tags(Object... values) {
    AspectList list = new AspectList();
    // Steps two at a time, casting the even slot to Aspect and unboxing the odd slot to an int
    // amount. An odd-length array throws ArrayIndexOutOfBoundsException on the last pair. A
    // wrongly typed slot throws ClassCastException, and a null amount throws NullPointerException
    // on unboxing. An empty array returns an empty list.
    for (int i = 0; i < values.length; i += 2) {
      list.add((Aspect) values[i], (Integer) values[i + 1]);
    }
    return list;
  }
}
