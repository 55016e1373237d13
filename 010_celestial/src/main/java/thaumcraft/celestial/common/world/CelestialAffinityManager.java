/*
 * Keeps each player's Celestial Spirit state in a compound tag inside the player's persistent
 * data. That state drives sky observation, item offerings and per-tick effects. On first access,
 * root() derives three distinct beneficial traits for Sun, Moon and Star, plus one disastrous
 * trait, from a hash of the player's UUID. Each node's body and trait then follows from that seed
 * and the world day. profile, offeringProgress, observe, offer and tickPlayer all call prepareDay
 * first, which wipes the day's observed and linked masks and offering records when the day number
 * changes; affinity, calamity and unlocked traits carry over. A node must be observed before
 * offerings count, observations and links raise affinity, disastrous observations and wrong
 * offerings raise calamity, and tickPlayer turns both into potion effects.
 */
package thaumcraft.celestial.common.world;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.celestial.common.data.CelestialPlayerData;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.research.TCResearchManager;

/**
 * Deterministic per-player Celestial Spirit data.
 *
 * <p>A player's traits and daily constellation nodes are derived from the player's UUID
 * and the world day.</p>
 */
public final class CelestialAffinityManager {

    /**
     * Key of this manager's compound inside CelestialPlayerData's root tag.
     */
    public static final String ROOT = "ThaumcraftCelestialSpirit";
    /**
     * Nodes are numbered 0 to 7 and each owns one bit of ObservedMask and ConnectedMask.
     */
    public static final int NODE_COUNT = 8;
    /**
     * Number of distinct matching items a node needs before offer returns LINKED.
     */
    public static final int OFFERINGS_PER_LINK = 3;
    /**
     * Upper clamp used by addAffinity for each of the three per-body affinity counters.
     */
    public static final int MAX_AFFINITY = 1000;
    /**
     * Upper clamp used by addCalamity.
     */
    public static final int MAX_CALAMITY = 1000;

    /**
     * root() runs initialize whenever the stored DataVersion is below this, so raising it
     * regenerates traits and resets SkyDay for every existing profile.
     */
    private static final int DATA_VERSION = 1;

    private CelestialAffinityManager() {
    }

    /**
     * The three celestial bodies that govern constellation nodes.
     */
    public enum Body {
        SUN,
        MOON,
        STAR;

        /**
         * Produces keys such as gui.thaumcraft.celestial.body.moon, lower-cased with the root
         * locale so the result does not depend on the system locale.
         */
        public String translationKey() {
            return "gui.thaumcraft.celestial.body." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /**
     * Fifteen Spirit traits. The first eight are beneficial; the remaining seven are disastrous.
     */
    public enum Trait {
        /**
         * Ordinals are what the tag stores as trait indices and as bits of UnlockedTraits, so
         * reordering these constants changes the meaning of saved data; initialize also relies on
         * the eight beneficial ones having ordinals 0 to 7.
         */
        LIFE(Aspect.LIFE, false),
        ORDER(Aspect.ORDER, false),
        LIGHT(Aspect.LIGHT, false),
        MOTION(Aspect.MOTION, false),
        CRAFT(Aspect.CRAFT, false),
        MAGIC(Aspect.MAGIC, false),
        SENSES(Aspect.SENSES, false),
        ENERGY(Aspect.ENERGY, false),
        DEATH(Aspect.DEATH, true),
        ENTROPY(Aspect.ENTROPY, true),
        DARKNESS(Aspect.DARKNESS, true),
        VOID(Aspect.VOID, true),
        TAINT(Aspect.TAINT, true),
        HUNGER(Aspect.HUNGER, true),
        ELDRITCH(Aspect.ELDRITCH, true);

        private final Aspect aspect;
        private final boolean disastrous;

        Trait(final Aspect aspect, final boolean disastrous) {
            this.aspect = aspect;
            this.disastrous = disastrous;
        }

        public Aspect aspect() {
            return aspect;
        }

        public boolean disastrous() {
            return disastrous;
        }

        public String researchKey() {
            // Research clue id granted by observe, for example CELESTIAL_SPIRIT_LIGHT.
            return "CELESTIAL_SPIRIT_" + name();
        }

        public String translationKey(final Body body) {
            // Combines body and trait, for example body MOON with trait VOID gives
            // gui.thaumcraft.celestial.spirit.moon.void.
            return "gui.thaumcraft.celestial.spirit." + body.name().toLowerCase(java.util.Locale.ROOT) + "."
                    + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /**
     * Outcome of observe; every value except SUCCESS means nothing was changed.
     */
    public enum ObserveResult {
        SUCCESS,
        PROFILE_HIDDEN,
        ALREADY_OBSERVED,
        WRONG_TIME,
        BAD_WEATHER,
        INVALID
    }

    /**
     * Outcome of offer; WRONG_ASPECT still consumes an item and adds calamity, and LINKED is
     * returned only on the offering that completes the node.
     */
    public enum OfferingResult {
        PROGRESS,
        LINKED,
        WRONG_ASPECT,
        DUPLICATE,
        NOT_OBSERVED,
        ALREADY_LINKED,
        INVALID
    }

    /**
     * Read-only snapshot of a player's Spirit data.
     */
    public record Profile(
            int sunTrait,
            int moonTrait,
            int starTrait,
            int disasterTrait,
            boolean revealed,
            int sunAffinity,
            int moonAffinity,
            int starAffinity,
            int calamity,
            int observedMask,
            int connectedMask,
            int unlockedTraits) {
    }

    /**
     * Calls prepareDay before reading, so on a new day the masks in the snapshot are already zero
     * instead of showing yesterday's values.
     */
    public static Profile profile(final Player player) {
        final CompoundTag root = root(player);
        prepareDay(player, root);
        return new Profile(
                root.getInt("SunTrait"),
                root.getInt("MoonTrait"),
                root.getInt("StarTrait"),
                root.getInt("DisasterTrait"),
                root.getBoolean("Revealed"),
                root.getInt("SunAffinity"),
                root.getInt("MoonAffinity"),
                root.getInt("StarAffinity"),
                root.getInt("Calamity"),
                root.getInt("ObservedMask"),
                root.getInt("ConnectedMask"),
                root.getInt("UnlockedTraits"));
    }

    /**
     * Reveal the Spirit profile exactly once, announcing the Sun, Moon and Star spirits to the player.
     */
    public static void revealProfile(final Player player) {
        // Does not call prepareDay; it only flips Revealed, which observe and tickPlayer require
        // before they act.
        final CompoundTag root = root(player);
        if (root.getBoolean("Revealed")) {
            return;
        }
        root.putBoolean("Revealed", true);
        // The flag is set on either side, but the chat message is sent only from the server copy
        // of the player.
        if (!player.level().isClientSide) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.profile_revealed",
                    spiritName(player, Body.SUN, root.getInt("SunTrait")),
                    spiritName(player, Body.MOON, root.getInt("MoonTrait")),
                    spiritName(player, Body.STAR, root.getInt("StarTrait"))), false);
        }
    }

    public static Trait trait(final int index) {
        final Trait[] traits = Trait.values();
        // floorMod wraps any int into range, so 16 gives ORDER and -1 gives ELDRITCH instead of
        // throwing.
        return traits[Math.floorMod(index, traits.length)];
    }

    /**
     * Nodes 0 and 3 are Sun, 1 and 4 are Moon, and 2, 5 and 6 are Star. Node 7 alone reaches the
     * default branch, where its body is drawn from the player seed and the current day, so it is
     * stable for a whole day.
     */
    public static Body nodeBody(final Player player, final int node) {
        final int index = Math.floorMod(node, NODE_COUNT);
        return switch (index) {
            case 0, 3 -> Body.SUN;
            case 1, 4 -> Body.MOON;
            case 2, 5, 6 -> Body.STAR;
            default -> {
                final long mixed = mix(seed(player) ^ (currentDay(player) * 7146057691288625177L));
                yield Body.values()[Math.floorMod(mixed, Body.values().length)];
            }
        };
    }

    /**
     * Return the current day's target trait for a node. Nodes 0-2 are the fixed Sun, Moon, and
     * Star Spirit traits and node 6 is the disaster trait; the other nodes are drawn daily.
     */
    public static int nodeTraitIndex(final Player player, final int node) {
        // Does not call prepareDay, because the fixed traits are set once and the daily ones are
        // recomputed from the day on each call.
        final CompoundTag root = root(player);
        final int index = Math.floorMod(node, NODE_COUNT);
        return switch (index) {
            case 0 -> root.getInt("SunTrait");
            case 1 -> root.getInt("MoonTrait");
            case 2 -> root.getInt("StarTrait");
            case 6 -> root.getInt("DisasterTrait");
            // Nodes 3, 4, 5 and 7 draw from all fifteen traits, so a daily node can carry a
            // disastrous trait.
            default -> randomDailyTrait(player, index);
        };
    }

    public static int offeringProgress(final Player player, final int node) {
        final CompoundTag root = root(player);
        prepareDay(player, root);
        // Clamped to 0..OFFERINGS_PER_LINK, so a missing key reads as 0 and a stored value above
        // the limit reads as 3.
        return Mth.clamp(root.getInt("OfferingProgress" + Math.floorMod(node, NODE_COUNT)), 0, OFFERINGS_PER_LINK);
    }

    public static ObserveResult observe(final ServerPlayer player, final int node, final int quality) {
        // Rejects out-of-range nodes before the bit shift below, and rejects quality of zero or
        // less.
        if (node < 0 || node >= NODE_COUNT || quality <= 0) {
            return ObserveResult.INVALID;
        }
        final CompoundTag root = root(player);
        prepareDay(player, root);
        if (!root.getBoolean("Revealed")) {
            return ObserveResult.PROFILE_HIDDEN;
        }

        final int bit = 1 << node;
        if ((root.getInt("ObservedMask") & bit) != 0) {
            return ObserveResult.ALREADY_OBSERVED;
        }

        final Body body = nodeBody(player, node);
        // Time of day within the 24000-tick cycle; for example getDayTime 30000 gives 6000, which
        // falls in the day window.
        final long dayTime = Math.floorMod(player.level().getDayTime(), 24_000L);
        final boolean dayWindow = dayTime < 12_000L;
        // Sun nodes need the first half of the cycle, while Moon and Star nodes need the second
        // half; at 6000 a Sun node passes and a Moon node returns WRONG_TIME.
        if (body == Body.SUN ? !dayWindow : dayWindow) {
            return ObserveResult.WRONG_TIME;
        }
        if (body == Body.STAR && player.level().isRaining()) {
            return ObserveResult.BAD_WEATHER;
        }

        final int traitIndex = nodeTraitIndex(player, node);
        final Trait trait = trait(traitIndex);

        // State is written only after every check has passed, so a failed observation leaves the
        // node observable later the same day.
        root.putInt("ObservedMask", root.getInt("ObservedMask") | bit);
        // UnlockedTraits is never cleared by prepareDay; with fifteen traits the bits stay within
        // an int.
        root.putInt("UnlockedTraits", root.getInt("UnlockedTraits") | (1 << traitIndex));
        // For example, quality 60 adds 4 + 5 = 9 affinity and, for a disastrous trait, 35 + 7 = 42
        // calamity.
        addAffinity(root, body, 4 + quality / 12);
        if (trait.disastrous()) {
            addCalamity(player, root, 35 + quality / 8);
        }

        TCResearchManager.discoverClue(player, trait.researchKey());
        TCResearchManager.discoverAspect(player, trait.aspect());
        // Pool gain is quality / 20 with a floor of 1, so quality 10 gives 1 and quality 60 gives
        // 3.
        TCResearchManager.addAspectPool(player, trait.aspect(), Math.max(1, quality / 20));
        return ObserveResult.SUCCESS;
    }

    public static OfferingResult offer(final ServerPlayer player, final int node, final ItemStack stack) {
        // Null or empty stacks are rejected before any lookup; the node range check also keeps the
        // bit shift below valid.
        if (node < 0 || node >= NODE_COUNT || stack == null || stack.isEmpty()) {
            return OfferingResult.INVALID;
        }
        final CompoundTag root = root(player);
        prepareDay(player, root);
        final int bit = 1 << node;
        if ((root.getInt("ObservedMask") & bit) == 0) {
            return OfferingResult.NOT_OBSERVED;
        }
        if ((root.getInt("ConnectedMask") & bit) != 0) {
            return OfferingResult.ALREADY_LINKED;
        }

        final ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Offering history is keyed by item registry id, so two stacks of the same item count as
        // one, whatever their other data. A null id falls back to the shared key "unknown".
        final String historyKey = itemId == null ? "unknown" : itemId.toString();
        // getCompound yields a new detached tag when the key is absent, which is why the history
        // is put back into root after it is updated.
        final CompoundTag history = root.getCompound("OfferingHistory" + node);
        if (history.getBoolean(historyKey)) {
            return OfferingResult.DUPLICATE;
        }

        final Trait trait = trait(nodeTraitIndex(player, node));
        // Aspects are looked up for a single item copy, so the stack size of the offered stack
        // does not affect the amount read.
        final AspectList objectAspects = ItemAspectRegistry.getObjectTags(stack.copyWithCount(1));
        if (objectAspects.amount(trait.aspect()) <= 0) {
            // A mismatch consumes the item and adds 30 calamity but records no history, so the
            // same item can be offered again and fail again.
            consumeOne(player, stack);
            addCalamity(player, root, 30);
            return OfferingResult.WRONG_ASPECT;
        }

        // The item is consumed before progress is written, so on the linking offering the item is
        // also taken.
        consumeOne(player, stack);
        history.putBoolean(historyKey, true);
        root.put("OfferingHistory" + node, history);
        // Reads back through offeringProgress, which clamps the stored count; three distinct
        // matching items give 1, 2 and then 3, and the third one links the node.
        final int progress = offeringProgress(player, node) + 1;
        root.putInt("OfferingProgress" + node, progress);
        if (progress < OFFERINGS_PER_LINK) {
            return OfferingResult.PROGRESS;
        }

        root.putInt("ConnectedMask", root.getInt("ConnectedMask") | bit);
        addAffinity(root, nodeBody(player, node), 20);
        TCResearchManager.addAspectPool(player, trait.aspect(), 8);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS,
                1.0F, 0.75F + node * 0.04F);
        return OfferingResult.LINKED;
    }

    public static void writeObservationData(final ItemStack record, final ServerPlayer player, final int node) {
        final Trait trait = trait(nodeTraitIndex(player, node));
        final Body body = nodeBody(player, node);
        // Stores the trait and body ordinals and the day number in the stack's custom data tag,
        // leaving its other keys untouched.
        CustomData.update(DataComponents.CUSTOM_DATA, record, tag -> {
            tag.putInt("SpiritTrait", trait.ordinal());
            tag.putInt("SpiritBody", body.ordinal());
            tag.putLong("SpiritDay", currentDay(player));
        });
    }

    public static Component spiritName(final Player player, final Body body, final int traitIndex) {
        return Component.translatable(trait(traitIndex).translationKey(body));
    }

    public static void tickPlayer(final ServerPlayer player) {
        // Work runs once every 20 ticks; all later modulus checks use multiples of 20 (80, 160,
        // 320, 1200), so they can still be hit inside this gate.
        if (player.tickCount % 20 != 0) {
            return;
        }
        final CompoundTag root = root(player);
        prepareDay(player, root);
        if (!root.getBoolean("Revealed")) {
            return;
        }

        applyAffinityEffect(player, trait(root.getInt("SunTrait")), root.getInt("SunAffinity"));
        applyAffinityEffect(player, trait(root.getInt("MoonTrait")), root.getInt("MoonAffinity"));
        applyAffinityEffect(player, trait(root.getInt("StarTrait")), root.getInt("StarAffinity"));

        final int calamity = root.getInt("Calamity");
        // Disaster effects begin at 100 calamity, the same threshold at which addCalamity
        // announces the awakening.
        if (calamity >= 100) {
            tickCalamity(player, trait(root.getInt("DisasterTrait")), calamity);
        }

        // Calamity decays by only 1 every 1200 ticks, and only while the profile is revealed,
        // because unrevealed players return earlier.
        if (player.tickCount % 1_200 == 0 && calamity > 0) {
            root.putInt("Calamity", Math.max(0, calamity - 1));
        }
    }

    public static AspectList personalAspects(final Player player) {
        final CompoundTag root = root(player);
        return new AspectList()
                .add(Aspect.MAN, 4)
                .add(trait(root.getInt("SunTrait")).aspect(), 4)
                .add(trait(root.getInt("MoonTrait")).aspect(), 4)
                .add(trait(root.getInt("StarTrait")).aspect(), 4);
    }

    /**
     * Runs initialize on data whose DataVersion is below the current version. The compound is then
     * always put back, since getCompound returns a new detached tag when ROOT is absent and
     * changes made by callers would otherwise be lost.
     */
    private static CompoundTag root(final Player player) {
        final CompoundTag persistent = CelestialPlayerData.root(player);
        CompoundTag root = persistent.getCompound(ROOT);
        if (root.getInt("DataVersion") < DATA_VERSION) {
            initialize(player, root);
        }
        persistent.put(ROOT, root);
        return root;
    }

    private static void initialize(final Player player, final CompoundTag root) {
        // All four traits come from one seed, so the same UUID always produces the same Spirit
        // profile.
        final long seed = seed(player);
        final int[] positive = {
                Trait.LIFE.ordinal(), Trait.ORDER.ordinal(), Trait.LIGHT.ordinal(), Trait.MOTION.ordinal(),
                Trait.CRAFT.ordinal(), Trait.MAGIC.ordinal(), Trait.SENSES.ordinal(), Trait.ENERGY.ordinal()
        };
        final int[] negative = {
                Trait.DEATH.ordinal(), Trait.ENTROPY.ordinal(), Trait.DARKNESS.ordinal(),
                Trait.VOID.ordinal(), Trait.TAINT.ordinal(), Trait.HUNGER.ordinal(), Trait.ELDRITCH.ordinal()
        };
        final int sun = positive[index(seed, positive.length)];
        int moon = positive[index(mix(seed + 0x9E3779B97F4A7C15L), positive.length)];
        // Fallback for a collision; (k + 1) % 8 can still equal sun when seed >>> 7 lands on the
        // slot just before it, so moon then steps to the slot after sun.
        if (moon == sun) {
            moon = positive[(index(seed >>> 7, positive.length) + 1) % positive.length];
            if (moon == sun) {
                moon = positive[(sun + 1) % positive.length];
            }
        }
        int star = positive[index(mix(seed ^ 0xD1B54A32D192ED03L), positive.length)];
        while (star == sun || star == moon) {
            // Steps are taken over ordinals, which equal the positive slots 0 to 7, so the loop
            // moves to the next free beneficial trait and ends within two steps because only sun
            // and moon are excluded.
            star = positive[(star + 1) % positive.length];
        }

        root.putInt("DataVersion", DATA_VERSION);
        root.putLong("Seed", seed);
        root.putInt("SunTrait", sun);
        root.putInt("MoonTrait", moon);
        root.putInt("StarTrait", star);
        root.putInt("DisasterTrait", negative[index(mix(seed ^ 0x94D049BB133111EBL), negative.length)]);
        // Long.MIN_VALUE will not match a real day number, so the first prepareDay after
        // initialization performs a full daily reset.
        root.putLong("SkyDay", Long.MIN_VALUE);
    }

    /**
     * The reset happens lazily on the first access after the day number changes, not at the moment
     * the day rolls over. Masks, offering progress and histories are cleared, while traits,
     * affinity, calamity, Revealed and UnlockedTraits are kept.
     */
    private static void prepareDay(final Player player, final CompoundTag root) {
        final long day = currentDay(player);
        if (root.getLong("SkyDay") == day) {
            return;
        }
        root.putLong("SkyDay", day);
        root.putInt("ObservedMask", 0);
        root.putInt("ConnectedMask", 0);
        for (int node = 0; node < NODE_COUNT; node++) {
            root.remove("OfferingProgress" + node);
            root.remove("OfferingHistory" + node);
        }
    }

    private static int randomDailyTrait(final Player player, final int node) {
        // Seed, day and node are mixed together, so each daily node gets its own draw that stays
        // stable within a day and changes on the next one.
        final long mixed = mix(seed(player) ^ (currentDay(player) * 0x9E3779B97F4A7C15L) ^ (node * -3335678366873096957L));
        return index(mixed, Trait.values().length);
    }

    private static long currentDay(final Player player) {
        // floorDiv keeps day boundaries at multiples of 24000 even for negative times, so 23999 is
        // day 0, 24000 is day 1 and -1 is day -1.
        return Math.floorDiv(player.level().getDayTime(), 24_000L);
    }

    private static long seed(final Player player) {
        // Combines both halves of the UUID before mixing, so the seed depends on the whole UUID.
        long value = player.getUUID().getMostSignificantBits()
                ^ Long.rotateLeft(player.getUUID().getLeastSignificantBits(), 23)
                ^ 0x544841554D435241L;
        return mix(value);
    }

    /**
     * Two xor-shift-and-multiply rounds followed by a final xor-shift spread every input bit
     * across the output, so nearby seeds or days give unrelated values.
     */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static int index(final long value, final int length) {
        // floorMod keeps the index non-negative for negative hashes; for example, -3 with length 8
        // gives 5.
        return Math.floorMod(value, length);
    }

    private static void addAffinity(final CompoundTag root, final Body body, final int amount) {
        final String key = switch (body) {
            case SUN -> "SunAffinity";
            case MOON -> "MoonAffinity";
            case STAR -> "StarAffinity";
        };
        // Clamped to 0..MAX_AFFINITY; a body's counter only ever rises here, since prepareDay does
        // not reset it.
        root.putInt(key, Mth.clamp(root.getInt(key) + amount, 0, MAX_AFFINITY));
    }

    private static void addCalamity(final ServerPlayer player, final CompoundTag root, final int amount) {
        final int before = root.getInt("Calamity");
        final int after = Mth.clamp(before + amount, 0, MAX_CALAMITY);
        root.putInt("Calamity", after);
        // The awakening message fires only when crossing 100 upward; for example, 80 plus 42 gives
        // 122 and sends it, while 122 plus 42 does not.
        if (before < 100 && after >= 100) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.calamity_awakened",
                    spiritName(player, Body.STAR, root.getInt("DisasterTrait"))), false);
        }
    }

    private static void consumeOne(final ServerPlayer player, final ItemStack stack) {
        // Players with instant build ability keep their item, but the offering is still counted.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    private static void applyAffinityEffect(final ServerPlayer player, final Trait trait, final int affinity) {
        // Below 20 affinity nothing happens; 300 and 700 mark the next amplifier tiers, so 350
        // affinity gives amplifier 1.
        if (affinity < 20) {
            return;
        }
        final Holder<MobEffect> effect = switch (trait) {
            case LIFE -> MobEffects.REGENERATION;
            case ORDER -> MobEffects.DAMAGE_RESISTANCE;
            case LIGHT -> MobEffects.NIGHT_VISION;
            case MOTION -> MobEffects.MOVEMENT_SPEED;
            case CRAFT -> MobEffects.DIG_SPEED;
            case MAGIC -> MobEffects.ABSORPTION;
            case SENSES -> MobEffects.NIGHT_VISION;
            case ENERGY -> MobEffects.DAMAGE_BOOST;
            // Disastrous traits have no beneficial effect and fall to null; initialize only gives
            // the three bodies beneficial traits.
            default -> null;
        };
        if (effect == null) {
            return;
        }
        final int amplifier = affinity >= 700 ? 2 : affinity >= 300 ? 1 : 0;
        // Night vision is applied with infinite duration. Other effects last 50 ticks, longer than
        // the 20-tick refresh interval, so they do not lapse while the affinity holds.
        final int duration = effect.equals(MobEffects.NIGHT_VISION) ? -1 : 50;
        // Applied as an ambient effect with particles hidden and the icon shown.
        player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    private static void tickCalamity(final ServerPlayer player, final Trait disaster, final int calamity) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Higher calamity pulses more often: 400 calamity gives one pulse every 160 ticks, and 700
        // or more gives one every 80.
        final int interval = calamity >= 700 ? 80 : calamity >= 300 ? 160 : 320;
        if (player.tickCount % interval != 0) {
            return;
        }
        final Holder<MobEffect> effect = switch (disaster) {
            case DEATH -> MobEffects.WITHER;
            case ENTROPY -> MobEffects.WEAKNESS;
            case DARKNESS -> MobEffects.BLINDNESS;
            case VOID -> MobEffects.MOVEMENT_SLOWDOWN;
            case TAINT -> MobEffects.CONFUSION;
            case HUNGER -> MobEffects.HUNGER;
            case ELDRITCH -> MobEffects.CONFUSION;
            default -> MobEffects.WEAKNESS;
        };
        // Duration grows with calamity and the amplifier steps up at 600; for example, 400
        // calamity gives 300 ticks at amplifier 0.
        player.addEffect(new MobEffectInstance(effect, 100 + calamity / 2, calamity >= 600 ? 1 : 0));
        level.sendParticles(disaster == Trait.TAINT ? ParticleTypes.WITCH : ParticleTypes.PORTAL,
                player.getX(), player.getY() + 1.2D, player.getZ(), 18, 0.8D, 1.0D, 0.8D, 0.04D);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.AMBIENT, 0.7F, 0.35F);
    }
}
