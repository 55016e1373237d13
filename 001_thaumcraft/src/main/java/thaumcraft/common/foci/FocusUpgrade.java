/*
 * Defines focus upgrade types in a table indexed by numeric id and records up to five applied
 * upgrades per focus stack in its custom data. The built-in types fill ids 0–20 through type()
 * while the class initialises, and addons add more through registerCustom. applied() reads the
 * stored slots, preferring the int array and falling back to the legacy list, while apply() writes
 * both formats. possibleForEffect picks candidate ids for an effect and rank and filters them
 * through canApply, and primalCost scales an upgrade's aspects by rank before reducing them to
 * primals.
 */
package thaumcraft.common.foci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.research.TCResearchManager;

public final class FocusUpgrade {
    /**
     * Number of upgrade slots on a focus; ranks run 1..RANKS and rank r maps to slot r-1 in the
     * array from applied().
     */
    public static final int RANKS = 5;

    private static final String TAG_UPGRADES = "tc_focus_upgrades";
    /**
     * Holds 32768 entries, so every id fits in the short written to the legacy list; unregistered
     * slots stay null. It must be declared above the constants, because static fields initialise
     * in textual order and type() stores into this array.
     */
    private static final FocusUpgrade[] TYPES = new FocusUpgrade[0x8000];

    /**
     * Each built-in type gets one unit of each listed aspect, and registerCustom refuses ids below
     * 21, so addons cannot replace these.
     */
    public static final FocusUpgrade POTENCY = type(0, "potency", aspects(Aspect.WEAPON));
    public static final FocusUpgrade FRUGAL = type(1, "frugal", aspects(Aspect.HUNGER));
    public static final FocusUpgrade TREASURE = type(2, "treasure", aspects(Aspect.GREED));
    public static final FocusUpgrade ENLARGE = type(3, "enlarge", aspects(Aspect.TRAVEL));
    public static final FocusUpgrade ALCHEMISTS_FIRE = type(4, "alchemistsfire", aspects(Aspect.ENERGY, Aspect.SLIME));
    public static final FocusUpgrade ALCHEMISTS_FROST = type(5, "alchemistsfrost", aspects(Aspect.COLD, Aspect.TRAP));
    public static final FocusUpgrade ARCHITECT = type(6, "architect", aspects(Aspect.CRAFT));
    public static final FocusUpgrade EXTEND = type(7, "extend", aspects(Aspect.EXCHANGE));
    public static final FocusUpgrade SILK_TOUCH = type(8, "silktouch", aspects(Aspect.GREED));
    public static final FocusUpgrade FIREBALL = type(9, "fireball", aspects(Aspect.DARKNESS));
    public static final FocusUpgrade FIRE_BEAM = type(10, "firebeam", aspects(Aspect.ENERGY, Aspect.AIR));
    public static final FocusUpgrade SCATTERSHOT = type(11, "scattershot", aspects(Aspect.COLD, Aspect.WEAPON));
    public static final FocusUpgrade ICE_BOULDER = type(12, "iceboulder", aspects(Aspect.COLD, Aspect.CRYSTAL));
    public static final FocusUpgrade BAT_BOMBS = type(13, "batbombs", aspects(Aspect.ENERGY, Aspect.TRAP));
    public static final FocusUpgrade DEVIL_BATS = type(14, "devilbats", aspects(Aspect.ARMOR));
    public static final FocusUpgrade NIGHTSHADE = type(15, "nightshade", aspects(Aspect.LIFE, Aspect.POISON, Aspect.MAGIC));
    public static final FocusUpgrade SEEKER = type(16, "seeker", aspects(Aspect.SENSES, Aspect.MIND));
    public static final FocusUpgrade CHAIN_LIGHTNING = type(17, "chainlightning", aspects(Aspect.WEATHER));
    public static final FocusUpgrade EARTH_SHOCK = type(18, "earthshock", aspects(Aspect.WEATHER));
    public static final FocusUpgrade VAMPIRE_BATS = type(19, "vampirebats", aspects(Aspect.HUNGER, Aspect.LIFE));
    public static final FocusUpgrade DOWSING = type(20, "dowsing", aspects(Aspect.MINE));

    private final int id;
    private final String path;
    private final AspectList aspects;
    private final ResourceLocation customIcon;
    private final String nameKey;
    private final String descriptionKey;

    private FocusUpgrade(int id, String path, AspectList aspects) {
        // Derives both translation keys from the path, e.g. "potency" gives
        // "focus.upgrade.potency.name" and "focus.upgrade.potency.text"; the null icon makes
        // icon() build a texture path.
        this(id, path, aspects, null, "focus.upgrade." + path + ".name", "focus.upgrade." + path + ".text");
    }

    private FocusUpgrade(int id, String path, AspectList aspects, ResourceLocation customIcon, String nameKey,
            String descriptionKey) {
        this.id = id;
        this.path = path;
        this.aspects = aspects;
        this.customIcon = customIcon;
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
    }

    private static FocusUpgrade type(int id, String path, AspectList aspects) {
        FocusUpgrade type = new FocusUpgrade(id, path, aspects);
        // Stores the type with no range or duplicate check; only the constants above call this.
        TYPES[id] = type;
        return type;
    }

    public static synchronized FocusUpgrade registerCustom(int id, String path, ResourceLocation icon,
            String nameKey, String descriptionKey, AspectList aspects) {
        // Addon ids must lie in 21..32767.
        if (id < 21 || id >= TYPES.length) {
            throw new IllegalArgumentException("Addon focus upgrade id out of range: " + id);
        }
        FocusUpgrade existing = TYPES[id];
        // A taken id returns the already registered type and ignores all new arguments.
        if (existing != null) return existing;
        FocusUpgrade type = new FocusUpgrade(id, path, aspects.copy(), icon, nameKey, descriptionKey);
        TYPES[id] = type;
        return type;
    }

    private static AspectList aspects(Aspect... aspects) {
        AspectList list = new AspectList();
        for (Aspect aspect : aspects) list.add(aspect, 1);
        return list;
    }

    public int id() {
        return this.id;
    }

    public String path() {
        return this.path;
    }

    public Component name() {
        return Component.translatable(this.nameKey);
    }

    public Component description() {
        return Component.translatable(this.descriptionKey);
    }

    public ResourceLocation icon() {
        // For example, path "fireball" resolves to thaumcraft:textures/foci/fireball.png.
        return this.customIcon != null ? this.customIcon
                : ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/foci/" + this.path + ".png");
    }

    public AspectList aspects() {
        return this.aspects.copy();
    }

    public static FocusUpgrade byId(int id) {
        // Out-of-range ids, including the -1 used for empty slots, return null, as do unregistered
        // ids in range.
        return id >= 0 && id < TYPES.length ? TYPES[id] : null;
    }

    public static int[] applied(ItemStack stack) {
        // Five slots, one per rank; -1 marks an empty slot.
        int[] out = new int[]{-1, -1, -1, -1, -1};
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int[] stored = tag.getIntArray(TAG_UPGRADES);
        // A missing key reads as an empty array, which falls through to the legacy list. A longer
        // array is cut to five entries and a shorter one leaves the remaining slots at -1.
        if (stored.length > 0) {
            System.arraycopy(stored, 0, out, 0, Math.min(out.length, stored.length));
            return out;
        }
        // Legacy data is a list of compounds holding a short "id"; a two-entry list fills slots 0
        // and 1 and leaves slots 2–4 at -1.
        if (tag.contains("upgrade", Tag.TAG_LIST)) {
            ListTag legacy = tag.getList("upgrade", Tag.TAG_COMPOUND);
            for (int rank = 0; rank < Math.min(out.length, legacy.size()); rank++) {
                out[rank] = legacy.getCompound(rank).getShort("id");
            }
        }
        return out;
    }

    /**
     * Returns the 1-based rank of the first empty slot, e.g. slots {0, 1, -1, -1, -1} give 3, or
     * -1 once all five are filled.
     */
    public static int nextRank(ItemStack stack) {
        int[] applied = applied(stack);
        for (int rank = 1; rank <= RANKS; rank++) {
            if (applied[rank - 1] < 0) return rank;
        }
        return -1;
    }

    public static boolean apply(ItemStack stack, FocusUpgrade upgrade, int rank) {
        // Rank need not equal nextRank, so slots may be filled out of order; only an occupied slot
        // is refused.
        if (upgrade == null || rank < 1 || rank > RANKS) return false;
        int[] applied = applied(stack);
        if (applied[rank - 1] >= 0) return false;
        applied[rank - 1] = upgrade.id;

        // Rewrites the whole array including -1 empties, and mirrors it into the legacy list so
        // both formats hold the same slots.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putIntArray(TAG_UPGRADES, applied);
            // Also write the legacy "upgrade" list format.
            ListTag legacy = new ListTag();
            for (int id : applied) {
                CompoundTag entry = new CompoundTag();
                entry.putShort("id", (short) id);
                legacy.add(entry);
            }
            tag.put("upgrade", legacy);
        });
        return true;
    }

    /**
     * Counts slots holding this id, e.g. POTENCY at ranks 1 and 3 gives 2; a null upgrade always
     * gives 0.
     */
    public static int level(ItemStack stack, FocusUpgrade upgrade) {
        int count = 0;
        for (int id : applied(stack)) {
            if (upgrade != null && id == upgrade.id) count++;
        }
        return count;
    }

    /**
     * Keeps slot order and skips empty or unregistered ids; a type applied twice appears twice.
     */
    public static List<FocusUpgrade> appliedTypes(ItemStack stack) {
        List<FocusUpgrade> out = new ArrayList<>();
        for (int id : applied(stack)) {
            FocusUpgrade upgrade = byId(id);
            if (upgrade != null) out.add(upgrade);
        }
        return out;
    }

    /**
     * Non-focus items and fully upgraded foci get an empty list; otherwise the focus item decides,
     * given the next free rank.
     */
    public static List<FocusUpgrade> possible(ItemStack stack, Player player) {
        if (!(stack.getItem() instanceof TCFunctionalItems.FocusItem focus)) return List.of();
        int rank = nextRank(stack);
        if (rank < 1) return List.of();
        return focus.possibleUpgrades(stack, player, rank);
    }

    public static List<FocusUpgrade> possibleForEffect(ItemStack stack, Player player, TCFunctionalItems.FocusEffect effect, int rank) {
        // Candidate ids per effect and rank; any rank outside 1..5 yields none. For example FIRE
        // at rank 3 offers FRUGAL, POTENCY, FIREBALL and FIRE_BEAM. The outer switch has no
        // default, so it has to list every effect.
        int[] ids = switch (effect) {
            case FIRE -> switch (rank) {
                case 1, 5 -> new int[]{FRUGAL.id, POTENCY.id};
                case 2, 4 -> new int[]{FRUGAL.id, POTENCY.id, ALCHEMISTS_FIRE.id};
                case 3 -> new int[]{FRUGAL.id, POTENCY.id, FIREBALL.id, FIRE_BEAM.id};
                default -> new int[0];
            };
            case EXCAVATION -> switch (rank) {
                case 1 -> new int[]{FRUGAL.id, POTENCY.id, TREASURE.id};
                case 2, 4 -> new int[]{FRUGAL.id, POTENCY.id, ENLARGE.id};
                case 3 -> new int[]{FRUGAL.id, POTENCY.id, TREASURE.id, DOWSING.id};
                case 5 -> new int[]{FRUGAL.id, POTENCY.id, TREASURE.id, SILK_TOUCH.id};
                default -> new int[0];
            };
            case FROST -> switch (rank) {
                case 1 -> new int[]{FRUGAL.id, POTENCY.id, ALCHEMISTS_FROST.id};
                case 5 -> new int[]{FRUGAL.id, POTENCY.id, ALCHEMISTS_FROST.id};
                case 2, 4 -> new int[]{FRUGAL.id, POTENCY.id};
                case 3 -> new int[]{FRUGAL.id, POTENCY.id, SCATTERSHOT.id, ICE_BOULDER.id, ALCHEMISTS_FROST.id};
                default -> new int[0];
            };
            case TRADE -> switch (rank) {
                case 1 -> new int[]{FRUGAL.id, ENLARGE.id};
                case 2 -> new int[]{FRUGAL.id, ENLARGE.id};
                case 3 -> new int[]{FRUGAL.id, ENLARGE.id, TREASURE.id, ARCHITECT.id};
                case 4 -> new int[]{FRUGAL.id, ENLARGE.id};
                case 5 -> new int[]{FRUGAL.id, ENLARGE.id, SILK_TOUCH.id};
                default -> new int[0];
            };
            case PORTABLE_HOLE -> rank >= 1 && rank <= 5
                    ? new int[]{FRUGAL.id, ENLARGE.id, EXTEND.id} : new int[0];
            case PECH -> switch (rank) {
                case 1, 3 -> new int[]{FRUGAL.id, POTENCY.id};
                case 2, 4 -> new int[]{FRUGAL.id, POTENCY.id, EXTEND.id};
                case 5 -> new int[]{FRUGAL.id, POTENCY.id, NIGHTSHADE.id};
                default -> new int[0];
            };
            case SHOCK -> switch (rank) {
                case 1, 2 -> new int[]{FRUGAL.id, POTENCY.id};
                case 3 -> new int[]{FRUGAL.id, POTENCY.id, CHAIN_LIGHTNING.id, EARTH_SHOCK.id};
                case 4, 5 -> new int[]{FRUGAL.id, POTENCY.id, ENLARGE.id};
                default -> new int[0];
            };
            case WARDING -> switch (rank) {
                case 1 -> new int[]{FRUGAL.id};
                case 2 -> new int[]{FRUGAL.id, ARCHITECT.id};
                case 3, 4, 5 -> new int[]{FRUGAL.id, ENLARGE.id};
                default -> new int[0];
            };
            case PRIMAL -> switch (rank) {
                case 1, 2, 4, 5 -> new int[]{FRUGAL.id};
                case 3 -> new int[]{FRUGAL.id, SEEKER.id};
                default -> new int[0];
            };
            case HELLBAT -> switch (rank) {
                case 1, 2, 4 -> new int[]{FRUGAL.id, POTENCY.id};
                case 3 -> new int[]{FRUGAL.id, POTENCY.id, BAT_BOMBS.id, DEVIL_BATS.id};
                case 5 -> new int[]{FRUGAL.id, POTENCY.id, VAMPIRE_BATS.id};
                default -> new int[0];
            };
        };
        // Keeps table order, dropping unregistered ids and candidates that canApply rejects.
        return Arrays.stream(ids)
                .mapToObj(FocusUpgrade::byId)
                .filter(type -> type != null && canApply(stack, player, effect, type))
                .toList();
    }

    public static boolean canApply(ItemStack stack, Player player, TCFunctionalItems.FocusEffect effect, FocusUpgrade type) {
        // FIRE refuses another ALCHEMISTS_FIRE once both FIREBALL and ALCHEMISTS_FIRE are present.
        if (effect == TCFunctionalItems.FocusEffect.FIRE
                && type == ALCHEMISTS_FIRE
                && level(stack, FIREBALL) > 0
                && level(stack, ALCHEMISTS_FIRE) > 0) return false;
        // SHOCK allows ENLARGE only after CHAIN_LIGHTNING or EARTH_SHOCK has been applied.
        if (effect == TCFunctionalItems.FocusEffect.SHOCK
                && type == ENLARGE
                && level(stack, CHAIN_LIGHTNING) <= 0
                && level(stack, EARTH_SHOCK) <= 0) return false;
        // WARDING allows ENLARGE only after ARCHITECT has been applied.
        if (effect == TCFunctionalItems.FocusEffect.WARDING
                && type == ENLARGE
                && level(stack, ARCHITECT) <= 0) return false;
        // HELLBAT's VAMPIRE_BATS needs the "VAMPBAT" research, but a null player skips that check;
        // every other pairing is allowed.
        return effect != TCFunctionalItems.FocusEffect.HELLBAT
                || type != VAMPIRE_BATS
                || player == null
                || TCResearchManager.has(player, "VAMPBAT");
    }

    public static AspectList primalCost(FocusUpgrade upgrade, int rank) {
        // A null upgrade or a rank below 1 costs nothing; ranks above 5 are not rejected here.
        if (upgrade == null || rank < 1) return new AspectList();
        // Additive operators bind tighter than shifts, so this is 200 << (rank - 1): rank 1 costs
        // 200, rank 3 costs 800 and rank 5 costs 3200.
        int amount = 200 << rank - 1;
        AspectList compounds = new AspectList();
        // Each aspect of the upgrade gets the full amount, e.g. NIGHTSHADE at rank 2 asks for 400
        // each of LIFE, POISON and MAGIC before the reduction to primals.
        for (Aspect aspect : upgrade.aspects.aspects()) compounds.add(aspect, amount);
        return TCResearchManager.reduceToPrimals(compounds);
    }
}
