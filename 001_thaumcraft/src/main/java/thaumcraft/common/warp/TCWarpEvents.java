/*
 * Keeps a player's warp in persistent NBT as permanent, temporary and sticky amounts, plus an
 * event counter and a stored warp-ward duration, and rolls random warp events on the server.
 * Legacy keys are migrated to version 1 before most reads and writes. tickPlayer keeps the ward
 * effect and its stored duration in step and, every 2000 ticks when not warded or in wuss mode,
 * calls checkWarpEvent. That check rolls against the counter, picks a strength, decays the
 * counter, maps a random roll through classifyWarpRoll to one outcome, and applies research
 * thresholds. On the server, addWarp is the path the add and set helpers use to change warp
 * amounts; it clamps at zero, resets the counter to the total, posts WarpChangedEvent and sends a
 * delta payload.
 */
package thaumcraft.common.warp;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.events.WarpChangedEvent;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.MindSpiderEntity;
import thaumcraft.common.items.FortressArmorItem;
import thaumcraft.common.network.LegacyFxPayloads;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;

/**
 * Tracks player warp in persistent data and rolls periodic warp events on the server.
 */
public final class TCWarpEvents {
    /**
     * Current key names in the player's persistent tag. migratePersistentData fills them from
     * older key names the first time it runs on a tag.
     */
    public static final String WARP_PERMANENT = "ThaumcraftWarp";
    public static final String WARP_TEMPORARY = "ThaumcraftWarpTemporary";
    public static final String WARP_STICKY = "ThaumcraftWarpSticky";
    public static final String WARP_COUNTER = "ThaumcraftWarpCounter";
    public static final String WARP_WARD = "ThaumcraftWarpWard";
    /**
     * Once this key holds 1 or more, migration returns at once, so calling it on every tick or
     * read costs one lookup.
     */
    private static final String DATA_VERSION = "ThaumcraftWarpDataVersion";
    /**
     * Set when the stored ward duration has been turned into a live effect; copyPersistentData
     * sets it false so the clone gets its effect restored.
     */
    private static final String WARD_EFFECT_MIGRATED = "ThaumcraftWarpWardEffectMigrated";

    private TCWarpEvents() {
    }

    /**
     * Migration must run first so synchronizeWarpWard reads WARP_WARD under its current key; a
     * ward saved before logout is then reapplied as an effect.
     */
    public static void onLogin(ServerPlayer player) {
        migratePersistentData(player);
        synchronizeWarpWard(player);
    }

    /**
     * Migration and ward sync run on every tick, so the stored ward duration tracks the effect's
     * remaining ticks closely.
     */
    public static void tickPlayer(ServerPlayer player) {
        migratePersistentData(player);
        synchronizeWarpWard(player);
        if (!shouldCheckWarpEvent(player.tickCount, TCServerConfig.wussMode(), player.hasEffect(TCMobEffects.WARP_WARD))) {
            return;
        }
        checkWarpEvent(player);
    }

    /**
     * For example tickCount 4000 passes, while 0 and 3999 fail; a ward or wuss mode skips the
     * check entirely.
     */
    public static boolean shouldCheckWarpEvent(int tickCount, boolean wussMode, boolean warded) {
        return !wussMode && !warded && tickCount > 0 && tickCount % 2000 == 0;
    }

    /**
     * Migrating the source first guarantees the values sit under current keys, since only those
     * keys are copied. Other persistent data is not touched here.
     */
    public static void copyPersistentData(Player original, Player clone) {
        migratePersistentData(original);
        CompoundTag source = PlayerProgressData.persistentData(original);
        CompoundTag destination = PlayerProgressData.persistentData(clone);
        for (String key : List.of(WARP_PERMANENT, WARP_TEMPORARY, WARP_STICKY, WARP_COUNTER, WARP_WARD, DATA_VERSION)) {
            if (source.contains(key)) {
                // copy() gives the clone its own tag instance rather than sharing the source's.
                destination.put(key, source.get(key).copy());
            }
        }
        // False here makes the clone's next synchronizeWarpWard add a ward effect from the copied
        // WARP_WARD ticks if the clone has none.
        destination.putBoolean(WARD_EFFECT_MIGRATED, false);
    }

    public static void migratePersistentData(Player player) {
        CompoundTag data = PlayerProgressData.persistentData(player);
        if (data.getInt(DATA_VERSION) >= 1) {
            return;
        }
        // True only when the sole warp value is the old shared "Thaumcraft.eldritch" entry with no
        // permanent or sticky value under any name; that amount is then split evenly between
        // permanent and sticky.
        boolean legacySharedWarp = !containsNumeric(data, WARP_PERMANENT)
            && !containsNumeric(data, "ThaumcraftWarpPerm")
            && containsNumeric(data, "Thaumcraft.eldritch")
            && !containsNumeric(data, WARP_STICKY)
            && !containsNumeric(data, "Thaumcraft.eldritch.sticky");
        // migrateInt prefers the current key, then each legacy key in order, and writes 0 if none
        // is numeric.
        int permanent = migrateInt(data, WARP_PERMANENT, "ThaumcraftWarpPerm", "Thaumcraft.eldritch");
        migrateInt(data, WARP_TEMPORARY, "ThaumcraftWarpTemp", "Thaumcraft.eldritch.temp");
        migrateInt(data, WARP_STICKY, "Thaumcraft.eldritch.sticky");
        if (legacySharedWarp) {
            // Integer division drops the odd point: a legacy 15 becomes permanent 7 and sticky 7,
            // overwriting the 15 that migrateInt just wrote.
            int moved = permanent / 2;
            data.putInt(WARP_PERMANENT, moved);
            data.putInt(WARP_STICKY, moved);
        }
        // Presence must be read before migrateInt, because migrateInt always writes WARP_COUNTER
        // and it would then always look present.
        boolean counterPresent = containsNumeric(data, WARP_COUNTER) || containsNumeric(data, "Thaumcraft.eldritch.counter");
        migrateInt(data, WARP_COUNTER, "Thaumcraft.eldritch.counter");
        migrateInt(data, WARP_WARD, "Thaumcraft.eldritch.ward");
        if (!counterPresent) {
            data.putInt(WARP_COUNTER, 0);
        }
        data.putInt(DATA_VERSION, 1);
    }

    /**
     * On the first sync after a reset, a positive stored duration with no live effect becomes a
     * new ward effect. After that, WARP_WARD simply mirrors the effect's remaining ticks and drops
     * to 0 once it ends. Example: stored 1200, no effect, flag false gives a 1200-tick effect, the
     * flag set true and 1200 stored back.
     */
    public static void synchronizeWarpWard(Player player) {
        CompoundTag data = PlayerProgressData.persistentData(player);
        // Negative stored values count as no ward.
        int storedDuration = Math.max(0, data.getInt(WARP_WARD));
        MobEffectInstance effect = player.getEffect(TCMobEffects.WARP_WARD);
        if (!data.getBoolean(WARD_EFFECT_MIGRATED)) {
            if (effect == null && storedDuration > 0) {
                player.addEffect(new MobEffectInstance(
                    TCMobEffects.WARP_WARD,
                    storedDuration,
                    0,
                    true,
                    true
                ));
                effect = player.getEffect(TCMobEffects.WARP_WARD);
            }
            data.putBoolean(WARD_EFFECT_MIGRATED, true);
        }
        data.putInt(WARP_WARD, effect == null ? 0 : Math.max(0, effect.getDuration()));
    }

    /**
     * Returns false for non-positive ticks or when a ward is already active, so wards never stack
     * or extend. Syncing first turns any pending stored ward into an effect so that check sees it.
     */
    public static boolean grantWarpWard(Player player, int ticks) {
        migratePersistentData(player);
        synchronizeWarpWard(player);
        if (ticks <= 0 || player.hasEffect(TCMobEffects.WARP_WARD)) {
            return false;
        }
        player.addEffect(new MobEffectInstance(TCMobEffects.WARP_WARD, ticks, 0, true, true));
        // Setting the flag stops a later sync from re-adding an effect; the stored ticks are then
        // refreshed from the effect on each sync.
        PlayerProgressData.persistentData(player).putBoolean(WARD_EFFECT_MIGRATED, true);
        PlayerProgressData.persistentData(player).putInt(WARP_WARD, ticks);
        return true;
    }

    public static int getPermanentWarp(Player player) {
        migratePersistentData(player);
        return Math.max(0, PlayerProgressData.persistentData(player).getInt(WARP_PERMANENT));
    }

    /**
     * Each part is clamped at zero before summing, so a stray negative entry cannot cancel others.
     */
    public static int getTotalWarp(Player player) {
        migratePersistentData(player);
        CompoundTag data = PlayerProgressData.persistentData(player);
        return Math.max(0, data.getInt(WARP_PERMANENT))
            + Math.max(0, data.getInt(WARP_TEMPORARY))
            + Math.max(0, data.getInt(WARP_STICKY));
    }

    /**
     * Adds warp from equipped gear, which is never stored; rolls use this value while research
     * thresholds use stored warp only.
     */
    public static int getEffectiveWarp(Player player) {
        return getTotalWarp(player) + WarpingGearHelper.equippedWarp(player);
    }

    public static void addPermanentWarp(Player player, int amount) { addWarp(player, WARP_PERMANENT, amount); }

    public static void addTemporaryWarp(Player player, int amount) { addWarp(player, WARP_TEMPORARY, amount); }

    public static void addStickyWarp(Player player, int amount) { addWarp(player, WARP_STICKY, amount); }

    public static void setPermanentWarp(Player player, int value) { setWarp(player, WARP_PERMANENT, value); }

    public static void setTemporaryWarp(Player player, int value) { setWarp(player, WARP_TEMPORARY, value); }

    public static void setStickyWarp(Player player, int value) { setWarp(player, WARP_STICKY, value); }

    /**
     * Turns an absolute target into a delta for addWarp, so events and payloads fire. Example:
     * current 5, value 2 gives addWarp(-3); a negative value is treated as 0.
     */
    private static void setWarp(Player player, String key, int value) {
        if (!canMutateWarp(player)) {
            return;
        }
        migratePersistentData(player);
        CompoundTag data = PlayerProgressData.persistentData(player);
        int current = Math.max(0, data.getInt(key));
        int target = Math.max(0, value);
        addWarp(player, key, target - current);
        // Runs even when the delta is 0 and addWarp returns early, so setting a key always resets
        // the counter to total warp.
        data.putInt(WARP_COUNTER, getTotalWarp(player));
    }

    /**
     * The result is clamped at zero. Example: previous 3 and amount -5 give next 0; the event then
     * reports a requested -5 and an actual change of -3.
     */
    private static void addWarp(Player player, String key, int amount) {
        if (!canMutateWarp(player) || amount == 0) {
            return;
        }
        migratePersistentData(player);
        CompoundTag data = PlayerProgressData.persistentData(player);
        int previous = Math.max(0, data.getInt(key));
        int next = Math.max(0, previous + amount);
        data.putInt(key, next);
        // Any nonzero request resets the counter to total warp, even when clamping leaves the
        // value unchanged; this discards earlier counter decay.
        data.putInt(WARP_COUNTER, getTotalWarp(player));
        // No event or payload is sent when clamping produced no change, such as subtracting from
        // 0.
        if (next == previous) {
            return;
        }
        // Any key other than temporary or sticky is reported as permanent.
        WarpChangedEvent.WarpType type = switch (key) {
            case WARP_TEMPORARY -> WarpChangedEvent.WarpType.TEMPORARY;
            case WARP_STICKY -> WarpChangedEvent.WarpType.STICKY;
            default -> WarpChangedEvent.WarpType.PERMANENT;
        };
        NeoForge.EVENT_BUS.post(new WarpChangedEvent(player, type, amount, next - previous, previous, next));
        if (player instanceof ServerPlayer serverPlayer) {
            // Wire ids: 0 permanent, 1 sticky, 2 temporary
            byte wireType = switch (key) {
                case WARP_TEMPORARY -> 2;
                case WARP_STICKY -> 1;
                default -> 0;
            };
            sendClientPayload(serverPlayer, new LegacyFxPayloads.WarpDeltaPayload(wireType, next - previous));
        }
    }

    /**
     * effectiveWarp includes gear and drives the roll and strength; realWarp is permanent plus
     * sticky only and drives research thresholds.
     */
    public static void checkWarpEvent(ServerPlayer player) {
        CompoundTag data = PlayerProgressData.persistentData(player);
        int effectiveWarp = getEffectiveWarp(player);
        int realWarp = getPermanentWarp(player) + Math.max(0, data.getInt(WARP_STICKY));
        int counter = Math.max(0, data.getInt(WARP_COUNTER));
        // Uniform from 0 to 99.
        int rng = player.getRandom().nextInt(100);
        // Example: counter 100 gives sqrt 10, so rolls 0 to 10 pass, an 11 in 100 chance; a zero
        // counter or zero warp never passes.
        if (passesWarpEventRoll(counter, effectiveWarp, rng)) {
            // Example: effective warp 30 and counter 60 give (60 + 60) / 3 = 40.
            int eventRoll = eventWarpStrength(effectiveWarp, counter);
            // The counter decays on every pass, before any effect is chosen.
            counter = decayedWarpCounter(counter);
            data.putInt(WARP_COUNTER, counter);
            if (eventRoll > 0) {
                // Picks warpType from 0 up to eventRoll - 1, so the strength caps which outcomes
                // can be reached.
                int warpType = player.getRandom().nextInt(eventRoll);
                if (FortressArmorItem.equippedMask(player) == 0) {
                    warpType = FortressArmorItem.reduceWarpRoll(warpType, player.getRandom().nextInt(4));
                }
                // The visual is sent whenever strength is positive, even if warpType ends up 0 and
                // no effect follows.
                sendClientPayload(player, new LegacyFxPayloads.WarpVisualPayload((short) 0));
                if (warpType > 0) {
                    applyWarpEffectForRoll(player, warpType, eventRoll);
                }
            }
            // Thresholds are checked on each passing roll, even when strength is 0.
            applyWarpResearchThresholds(player, realWarp);
        }
        // Runs once per call whether or not the roll passed. It writes the tag directly, so no
        // event fires and the counter is left alone.
        int temporary = data.getInt(WARP_TEMPORARY);
        if (temporary > 0) {
            data.putInt(WARP_TEMPORARY, temporary - 1);
        }
    }

    /**
     * rng outside 0 to 99 always fails, whatever the counter.
     */
    public static boolean passesWarpEventRoll(int counter, int effectiveWarp, int rng) {
        return counter > 0 && effectiveWarp > 0 && rng >= 0 && rng < 100 && rng <= Math.sqrt(counter);
    }

    public static int eventWarpStrength(int effectiveWarp, int counter) {
        // Capped at 100, so a roll from nextInt(eventRoll) never exceeds 99.
        return Math.min(100, (Math.max(0, effectiveWarp) * 2 + Math.max(0, counter)) / 3);
    }

    /**
     * Example: counter 100 loses 2 times sqrt 100 = 20 and becomes 80; counter 9 loses max(5, 6) =
     * 6 and becomes 3; counter 4 loses 5 and clamps to 0.
     */
    public static int decayedWarpCounter(int counter) {
        int normalized = Math.max(0, counter);
        return Math.max(0, (int) (normalized - Math.max(5d, Math.sqrt(normalized) * 2d)));
    }

    /**
     * The amplifier is eventRoll / 15 capped at 3; eventRoll 40 gives amplifier 2. Returns false
     * only for NONE and true for every applied outcome.
     */
    public static boolean applyWarpEffectForRoll(ServerPlayer player, int warpType, int eventRoll) {
        int amplifier = Math.min(3, eventRoll / 15);
        switch (classifyWarpRoll(warpType)) {
            case NONE -> { return false; }
            case RESEARCH_SMALL -> { grantResearchPoints(player, 1); sendWarpMessage(player, "warp.text.3"); }
            case MESSAGE_11 -> sendWarpMessage(player, "warp.text.11");
            case VIS_EXHAUSTION -> {
                addUncurable(player, new MobEffectInstance(TCMobEffects.VIS_EXHAUSTION, 5000, amplifier, true, true));
                sendWarpMessage(player, "warp.text.1");
            }
            case THAUMARHIA -> {
                // Ten ticks per strength point; strengths from the normal path stay at or below
                // 100, so the 32000 cap only matters for direct callers.
                addUncurable(player, new MobEffectInstance(TCMobEffects.THAUMARHIA, Math.min(32000, 10 * eventRoll), 0, true, true));
                sendWarpMessage(player, "warp.text.15");
            }
            case HUNGER_SHORT -> {
                addUncurable(player, new MobEffectInstance(TCMobEffects.UNNATURAL_HUNGER, 5000, amplifier, true, true));
                sendWarpMessage(player, "warp.text.2");
            }
            case MESSAGE_12 -> sendWarpMessage(player, "warp.text.12");
            case MIST_ONE -> spawnMist(player, 1);
            case BLURRED -> player.addEffect(new MobEffectInstance(TCMobEffects.BLURRED_VISION, Math.min(32000, 10 * eventRoll), 0, true, true));
            case SUN_SCORNED -> {
                addUncurable(player, new MobEffectInstance(TCMobEffects.SUN_SCORNED, 5000, amplifier, true, true));
                sendWarpMessage(player, "warp.text.5");
            }
            case MINING_FATIGUE -> {
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 1200, amplifier, true, true));
                sendWarpMessage(player, "warp.text.9");
            }
            case INFECTIOUS_EXHAUSTION -> {
                // The fourth argument is false here, so unlike the other outcomes this effect is
                // not marked ambient.
                addUncurable(player, new MobEffectInstance(TCMobEffects.INFECTIOUS_VIS_EXHAUSTION, 6000, amplifier, false, true));
                sendWarpMessage(player, "warp.text.1");
            }
            case NIGHT_VISION -> {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, Math.min(40 * eventRoll, 6000), 0, true, true));
                sendWarpMessage(player, "warp.text.10");
            }
            case DEATH_GAZE -> {
                addUncurable(player, new MobEffectInstance(TCMobEffects.DEATH_GAZE, 6000, amplifier, true, true));
                sendWarpMessage(player, "warp.text.4");
            }
            case HARMLESS_SPIDERS -> suddenlySpiders(player, eventRoll, false);
            case MESSAGE_13 -> sendWarpMessage(player, "warp.text.13");
            // eventRoll below 30 gives count 0; spawnMist then still sends its visual and message
            // but spawns no guardian.
            case MIST_MINOR -> spawnMist(player, eventRoll / 30);
            case BLINDNESS -> player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, Math.min(32000, 5 * eventRoll), 0, true, true));
            case STICKY_RELIEF -> {
                CompoundTag data = PlayerProgressData.persistentData(player);
                int sticky = Math.max(0, data.getInt(WARP_STICKY));
                if (sticky > 0) {
                    // The counter is saved and restored around addStickyWarp, because addWarp
                    // would otherwise reset it to the new total warp.
                    int counter = Math.max(0, data.getInt(WARP_COUNTER));
                    addStickyWarp(player, -1);
                    data.putInt(WARP_COUNTER, counter);
                }
                sendWarpMessage(player, "warp.text.14");
            }
            case HUNGER_LONG -> {
                addUncurable(player, new MobEffectInstance(TCMobEffects.UNNATURAL_HUNGER, 6000, amplifier, true, true));
                sendWarpMessage(player, "warp.text.2");
            }
            // Example: eventRoll 84 allows up to 8 points; rolls under 20 still allow 1.
            case RESEARCH_LARGE -> { grantResearchPoints(player, Math.max(1, eventRoll / 10)); sendWarpMessage(player, "warp.text.3"); }
            case REAL_SPIDERS -> suddenlySpiders(player, eventRoll, true);
            case MIST_MAJOR -> spawnMist(player, eventRoll / 15);
        }
        return true;
    }

    /**
     * Outcomes listed in the order of the roll bands that classifyWarpRoll assigns.
     */
    public enum WarpOutcome {
        NONE,
        RESEARCH_SMALL,
        MESSAGE_11,
        VIS_EXHAUSTION,
        THAUMARHIA,
        HUNGER_SHORT,
        MESSAGE_12,
        MIST_ONE,
        BLURRED,
        SUN_SCORNED,
        MINING_FATIGUE,
        INFECTIOUS_EXHAUSTION,
        NIGHT_VISION,
        DEATH_GAZE,
        HARMLESS_SPIDERS,
        MESSAGE_13,
        MIST_MINOR,
        BLINDNESS,
        STICKY_RELIEF,
        HUNGER_LONG,
        RESEARCH_LARGE,
        REAL_SPIDERS,
        MIST_MAJOR
    }

    /**
     * Rolls mostly fall into bands of four. 0 and below, 5 to 8, 73 to 75 and 85 to 88 give NONE.
     * 9 to 12 give MESSAGE_11, because 5 to 8 are already excluded. 76 alone gives STICKY_RELIEF,
     * 77 to 80 give HUNGER_LONG, 89 to 92 give REAL_SPIDERS, and 93 upward give MIST_MAJOR.
     * Example: 50 falls in 49 to 52, NIGHT_VISION.
     */
    public static WarpOutcome classifyWarpRoll(int warpType) {
        if (warpType <= 0
            || (warpType <= 8 && warpType >= 5)
            || (warpType >= 73 && warpType <= 75)
            || (warpType >= 85 && warpType <= 88)) {
            return WarpOutcome.NONE;
        }
        if (warpType <= 4) {
            return WarpOutcome.RESEARCH_SMALL;
        }
        if (warpType <= 12) {
            return WarpOutcome.MESSAGE_11;
        }
        if (warpType <= 16) {
            return WarpOutcome.VIS_EXHAUSTION;
        }
        if (warpType <= 20) {
            return WarpOutcome.THAUMARHIA;
        }
        if (warpType <= 24) {
            return WarpOutcome.HUNGER_SHORT;
        }
        if (warpType <= 28) {
            return WarpOutcome.MESSAGE_12;
        }
        if (warpType <= 32) {
            return WarpOutcome.MIST_ONE;
        }
        if (warpType <= 36) {
            return WarpOutcome.BLURRED;
        }
        if (warpType <= 40) {
            return WarpOutcome.SUN_SCORNED;
        }
        if (warpType <= 44) {
            return WarpOutcome.MINING_FATIGUE;
        }
        if (warpType <= 48) {
            return WarpOutcome.INFECTIOUS_EXHAUSTION;
        }
        if (warpType <= 52) {
            return WarpOutcome.NIGHT_VISION;
        }
        if (warpType <= 56) {
            return WarpOutcome.DEATH_GAZE;
        }
        if (warpType <= 60) {
            return WarpOutcome.HARMLESS_SPIDERS;
        }
        if (warpType <= 64) {
            return WarpOutcome.MESSAGE_13;
        }
        if (warpType <= 68) {
            return WarpOutcome.MIST_MINOR;
        }
        if (warpType <= 72) {
            return WarpOutcome.BLINDNESS;
        }
        if (warpType == 76) {
            return WarpOutcome.STICKY_RELIEF;
        }
        if (warpType <= 80) {
            return WarpOutcome.HUNGER_LONG;
        }
        if (warpType <= 84) {
            return WarpOutcome.RESEARCH_LARGE;
        }
        if (warpType <= 92) {
            return WarpOutcome.REAL_SPIDERS;
        }
        return WarpOutcome.MIST_MAJOR;
    }

    /**
     * The three thresholds are tested independently, so one pass with realWarp 60 can grant the
     * clue and complete both research entries at once.
     */
    private static void applyWarpResearchThresholds(ServerPlayer player, int realWarp) {
        // The clue is only granted when the player has neither the research nor its clue, so it is
        // announced once.
        if (realWarp > 10
            && !TCResearchManager.has(player, "BATHSALTS")
            && !TCResearchManager.hasClue(player, "BATHSALTS")) {
            TCResearchManager.discoverClue(player, "BATHSALTS");
            sendWarpMessage(player, "warp.text.8");
            syncResearch(player);
        }
        if (realWarp > 25 && !TCResearchManager.has(player, "ELDRITCHMINOR")) {
            grantResearchPoints(player, 10);
            TCResearchManager.complete(player, "ELDRITCHMINOR", false);
            syncResearch(player);
        }
        if (realWarp > 50 && !TCResearchManager.has(player, "ELDRITCHMAJOR")) {
            grantResearchPoints(player, 20);
            TCResearchManager.complete(player, "ELDRITCHMAJOR", false);
            syncResearch(player);
        }
    }

    private static void grantResearchPoints(ServerPlayer player, int maxAmount) {
        // Grants 1 to maxAmount points: maxAmount 10 gives 1 plus nextInt(10), so 1 to 10; a
        // maxAmount of 1 or less always gives 1.
        int amount = 1 + player.getRandom().nextInt(Math.max(1, maxAmount));
        List<Aspect> primals = Aspect.primals();
        for (int index = 0; index < amount; ++index) {
            // Each point goes to one primal aspect picked uniformly, so points can repeat on the
            // same aspect.
            TCResearchManager.addAspectPool(player, primals.get(player.getRandom().nextInt(primals.size())), 1);
        }
        syncResearch(player);
    }

    private static void syncResearch(ServerPlayer player) {
        // Sync is skipped when the player has no connection or no network channel.
        if (player.connection != null && player.connection.getConnection().channel() != null) {
            TCNetwork.sendResearchSync(player, false);
        }
    }

    private static void spawnMist(ServerPlayer player, int count) {
        sendClientPayload(player, new LegacyFxPayloads.WarpVisualPayload((short) 1));
        // Count is clamped to 0 to 8. Guardians that find no spot are dropped silently, but the
        // message is still sent.
        for (int index = 0; index < Math.min(8, Math.max(0, count)); ++index) {
            spawnGuardian(player);
        }
        sendWarpMessage(player, "warp.text.6");
    }

    private static void suddenlySpiders(ServerPlayer player, int count, boolean real) {
        // At most 50 spiders. Harmless ones record the player's profile name as viewer and get the
        // harmless flag; real ones keep defaults. All target the player.
        for (int index = 0; index < Math.min(50, Math.max(0, count)); ++index) {
            MindSpiderEntity spider = TCEntityTypes.MIND_SPIDER.get().create(player.serverLevel());
            if (spider != null && placeWarpMob(player, spider)) {
                spider.setTarget(player);
                if (!real) {
                    spider.setViewer(player.getGameProfile().getName());
                    spider.setHarmless(true);
                }
                player.serverLevel().addFreshEntity(spider);
            }
        }
        sendWarpMessage(player, "warp.text.7");
    }

    private static void spawnGuardian(ServerPlayer player) {
        LegacyThaumcraftMobEntity guardian = TCEntityTypes.ELDRITCH_GUARDIAN.get().create(player.serverLevel());
        // A guardian that cannot be created or placed is skipped, so fewer than the requested
        // count may appear.
        if (guardian == null || !placeWarpMob(player, guardian)) {
            return;
        }
        guardian.prepareForSummon();
        guardian.setTarget(player);
        player.serverLevel().addFreshEntity(guardian);
    }

    /**
     * Tries up to 50 random spots. A spot needs a block below with a sturdy top face, no collision
     * for the mob, and no fluid at the spot itself. On failure the mob is left at its last tried
     * position but never added.
     */
    private static boolean placeWarpMob(ServerPlayer player, Mob mob) {
        ServerLevel level = player.serverLevel();
        BlockPos origin = player.blockPosition();
        for (int attempt = 0; attempt < 50; ++attempt) {
            BlockPos spawn = origin.offset(
                randomWarpOffset(player),
                randomWarpOffset(player),
                randomWarpOffset(player)
            );
            BlockPos support = spawn.below();
            if (!level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)) {
                continue;
            }
            mob.moveTo(spawn.getX() + 0.5d, spawn.getY(), spawn.getZ() + 0.5d, player.getRandom().nextFloat() * 360f, 0f);
            if (level.noCollision(mob) && level.getFluidState(spawn).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static int randomWarpOffset(ServerPlayer player) {
        // Each axis offset is 7 to 24 blocks times -1, 0 or 1; so each axis is 0 one time in
        // three, and otherwise lies 7 to 24 blocks away on either side.
        return (7 + player.getRandom().nextInt(18)) * (player.getRandom().nextInt(3) - 1);
    }

    // Eating rotten flesh or a zombie brain eases unnatural hunger; other food only warns the player.
    public static void handleFinishedUsingItem(ServerPlayer player, ItemStack stack) {
        MobEffectInstance hunger = player.getEffect(TCMobEffects.UNNATURAL_HUNGER);
        if (hunger == null) {
            return;
        }
        if (stack.is(Items.ROTTEN_FLESH) || stack.is(TCItems.ZOMBIE_BRAIN.get())) {
            // Reduce by one amplifier tier and 600 ticks of remaining duration.
            int newAmp = hunger.getAmplifier() - 1;
            // Example: amplifier 0 gives -1, and a remaining 500 ticks gives -100; either case
            // ends the effect with no replacement.
            int newDur = hunger.getDuration() - 600;
            player.removeEffect(TCMobEffects.UNNATURAL_HUNGER);
            if (newDur > 0 && newAmp >= 0) {
                MobEffectInstance reduced = new MobEffectInstance(TCMobEffects.UNNATURAL_HUNGER, newDur, newAmp, true, true);
                // Clearing the cure set keeps the re-added effect uncurable, as addUncurable does
                // for the original.
                reduced.getCures().clear();
                player.addEffect(reduced);
            }
            player.displayClientMessage(
                Component.translatable("warp.text.hunger.2").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC),
                false
            );
            return;
        }
        // Only items with food properties trigger the warning; other finished items say nothing.
        if (stack.getFoodProperties(player) != null) {
            player.displayClientMessage(
                Component.translatable("warp.text.hunger.1").withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC),
                false
            );
        }
    }

    private static void addUncurable(ServerPlayer player, MobEffectInstance effect) {
        // With no cures listed, cure items such as milk cannot remove the effect early.
        effect.getCures().clear();
        player.addEffect(effect);
    }

    private static void sendWarpMessage(ServerPlayer player, String key) {
        // The false argument sends the message to chat rather than the action bar.
        player.displayClientMessage(
            Component.translatable(key).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC),
            false
        );
    }

    private static void sendClientPayload(ServerPlayer player, CustomPacketPayload payload) {
        // Same guard as syncResearch: nothing is sent without a connection and channel.
        if (player.connection != null && player.connection.getConnection().channel() != null) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * An existing current key is returned clamped but not rewritten, so a stored negative value
     * stays in the tag. Legacy keys are read but left in place.
     */
    private static int migrateInt(CompoundTag data, String currentKey, String... legacyKeys) {
        if (containsNumeric(data, currentKey)) {
            return Math.max(0, data.getInt(currentKey));
        }
        for (String legacy : legacyKeys) {
            if (containsNumeric(data, legacy)) {
                int value = Math.max(0, data.getInt(legacy));
                data.putInt(currentKey, value);
                return value;
            }
        }
        data.putInt(currentKey, 0);
        return 0;
    }

    private static boolean containsNumeric(CompoundTag data, String key) {
        // Type 99 matches any numeric NBT tag, so byte, short, int, long, float and double values
        // all count.
        return data.contains(key, 99);
    }

    /**
     * Client-side players are refused, so every change is made on the server and reaches the
     * client only through the payload.
     */
    private static boolean canMutateWarp(Player player) { return player != null && !player.level().isClientSide; }
}
