/*
 * Keeps each player's research progress, aspect pool and discovered aspects as three compound tags
 * inside the player's persistent data, and queues client syncs when they change. Completion runs
 * through completeInternal: it stores the flag, grants warp, posts an event, fires an advancement
 * trigger, then walks derived research breadth-first. Purchase paths validate the request, spend
 * aspects, then complete siblings. Clues share the research tag as "@"-prefixed keys. Most
 * mutations call markDirty, which queues at most one pending sync per server player through a
 * shared set of UUIDs. Most aspect accessors run migratePersistentData first to lift legacy list
 * layouts to the current version.
 */
package thaumcraft.common.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.events.ResearchCompletedEvent;
import thaumcraft.api.research.ResearchAvailabilityRegistry;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCAdvancementTriggers;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * Static-only holder; the only state it keeps itself is the dirty-player set, and all per-player
 * data lives in the persistent tag returned by PlayerProgressData.
 */
public final class TCResearchManager {
    public static final String BASICS = "BASICS";
    public static final String ALCHEMY = "ALCHEMY";
    public static final String INFUSION = "INFUSION";
    public static final String GOLEMS = "GOLEMS";
    public static final String ESSENTIA = "ESSENTIA";

    private static final String ROOT = "ThaumcraftResearch";
    private static final String ASPECT_POOL_ROOT = "ThaumcraftAspectPool";
    private static final String DISCOVERED_ASPECTS_ROOT = "ThaumcraftDiscoveredAspects";
    /**
     * Legacy list roots, read only by migratePersistentData; each row is a compound with a "key"
     * string, and aspect rows also carry a short "amount".
     */
    private static final String LEGACY_RESEARCH_ROOT = "THAUMCRAFT.RESEARCH";
    private static final String LEGACY_ASPECTS_ROOT = "THAUMCRAFT.ASPECTS";
    /**
     * A missing version reads as 0, so data saved before versioning takes the version < 1 branch
     * of migratePersistentData once.
     */
    private static final String KNOWLEDGE_DATA_VERSION = "ThaumcraftKnowledgeDataVersion";
    private static final int CURRENT_KNOWLEDGE_DATA_VERSION = 2;
    /**
     * Lets a recipe that asks for any tiered storage key be satisfied by the single shared
     * completion; consulted only by has, and only after the key's own flag is false.
     */
    private static final Map<String, String> RECIPE_RESEARCH_ALIASES = Map.of(
            "ESSENTIASTORAGE1K", "ESSENTIASTORAGE",
            "ESSENTIASTORAGE4K", "ESSENTIASTORAGE",
            "ESSENTIASTORAGE16K", "ESSENTIASTORAGE",
            "ESSENTIASTORAGE64K", "ESSENTIASTORAGE");
    /**
     * UUIDs of server players with a sync task already queued; Set.add returning false is what
     * coalesces many mutations in one tick into one packet.
     */
    private static final Set<UUID> DIRTY_PLAYERS = ConcurrentHashMap.newKeySet();

    private TCResearchManager() {
    }

    /**
     * Null or blank keys count as held, so an empty requirement always passes, and "@" keys are
     * routed to the clue check. A disabled key never counts, even with its flag stored. Example:
     * with only ESSENTIASTORAGE stored, has(p, "ESSENTIASTORAGE4K") fails its own flag, finds the
     * alias and returns true.
     */
    public static boolean has(Player player, String key) {
        if (key == null || key.isBlank()) return true;
        if (key.startsWith("@")) return hasClue(player, key.substring(1));
        CompoundTag root = researchTag(player);
        if (isResearchEnabled(key) && root.getBoolean(key)) return true;
        String sharedResearch = RECIPE_RESEARCH_ALIASES.get(key);
        return sharedResearch != null && isResearchEnabled(sharedResearch) && root.getBoolean(sharedResearch);
    }

    /**
     * Takes the bare key and reads its "@"-prefixed flag; unlike has, a blank key yields false.
     */
    public static boolean hasClue(Player player, String key) {
        return key != null && !key.isBlank() && isResearchEnabled(key)
                && researchTag(player).getBoolean("@" + key);
    }

    public static boolean complete(Player player, String key) {
        return complete(player, key, true);
    }

    public static boolean complete(Player player, String key, boolean announce) {
        return completeInternal(player, key, announce, true);
    }

    /**
     * Returns true only when a new flag is written. The flag is stored and marked dirty before the
     * event is posted, so handlers calling has already see the research as complete.
     */
    private static boolean completeInternal(Player player, String key, boolean announce, boolean completeBranch) {
        if (key == null || key.isBlank() || !isResearchEnabled(key)) return false;
        // A clue key records only the clue and posts the event; it grants no warp, message,
        // advancement or derived research. The enabled check above used the full "@key" string,
        // and discoverClueInternal checks the bare key again.
        if (key.startsWith("@")) {
            String clue = key.substring(1);
            boolean discovered = discoverClueInternal(player, clue);
            if (discovered) {
                NeoForge.EVENT_BUS.post(new ResearchCompletedEvent(player, key, announce));
            }
            return discovered;
        }
        CompoundTag root = researchTag(player);
        // Already complete means no second warp grant, event or advancement.
        if (root.getBoolean(key)) return false;
        root.putBoolean(key, true);
        markDirty(player);
        // A warp value registered through the API wins; the index value is used only when the API
        // reports 0. Example: API 0 and index 3 grants 3 warp.
        int apiWarp = ThaumcraftApi.getWarp(key);
        int indexedWarp = TCResearchIndex.entry(key).map(TCResearchIndex.Entry::warp).orElse(0);
        grantResearchWarp(player, apiWarp != 0 ? apiWarp : indexedWarp);
        if (announce) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.research_complete", key).withStyle(ChatFormatting.DARK_PURPLE), false);
        }
        NeoForge.EVENT_BUS.post(new ResearchCompletedEvent(player, key, announce));
        // Unknown keys count as eligible; auto-unlocked entries never fire the trigger.
        if (player instanceof ServerPlayer serverPlayer && isAdvancementEligibleResearch(key)) {
            TCAdvancementTriggers.RESEARCH_COMPLETED.get().trigger(serverPlayer, key);
        }
        // Derived completions pass false here so only the outermost call drives the breadth-first
        // walk instead of each derived key starting its own.
        if (completeBranch) {
            completeDerivedResearch(player, key);
        }
        return true;
    }

    /**
     * Breadth-first walk over the derived graph, with visited guarding against cycles. A derived
     * key is enqueued if it was just completed or was already held, so chains continue past
     * finished steps. Example: A derives B, B derives C, B already held: B is still enqueued and C
     * gets completed. A disabled derived key is neither completed nor held, so its descendants are
     * not reached through it.
     */
    private static void completeDerivedResearch(Player player, String sourceKey) {
        Deque<String> pending = new ArrayDeque<>();
        Set<String> visited = new HashSet<>();
        pending.add(sourceKey);
        while (!pending.isEmpty()) {
            String source = pending.removeFirst();
            if (!visited.add(source)) continue;
            for (String derivedKey : TCResearchIndex.derivedBySource(source)) {
                boolean completed = completeInternal(player, derivedKey, false, false);
                if (completed || has(player, derivedKey)) {
                    pending.addLast(derivedKey);
                }
            }
        }
    }

    /**
     * Grants research for free when its prerequisites are met; secondary, virtual, auto-unlocked,
     * already held or blocked entries are refused. Completion is silent.
     */
    public static boolean completeIfAvailable(Player player, String key) {
        TCResearchIndex.Entry entry = TCResearchIndex.entry(key).orElse(null);
        if (entry == null || entry.flag("secondary") || entry.virtual() || entry.autoUnlock()
                || has(player, key) || !parentsComplete(player, entry)) return false;
        return completeWithSiblings(player, key, false);
    }

    /**
     * Siblings are attempted only when the main key was newly completed.
     */
    public static boolean completeWithSiblings(Player player, String key, boolean announce) {
        if (!complete(player, key, announce)) return false;
        completeAvailableSiblings(player, key);
        return true;
    }

    /**
     * Auto-unlocked entries skip the parent check. Holding the key is not checked, so this is also
     * true for completed research.
     */
    public static boolean canComplete(Player player, String key) {
        return TCResearchIndex.entry(key)
                .filter(entry -> !entry.virtual())
                .filter(entry -> entry.autoUnlock() || parentsComplete(player, entry))
                .isPresent();
    }

    /**
     * Held research or a held clue is always visible, even for virtual or unknown keys. The
     * concealed flag is tested first, so an entry that is both concealed and hidden follows the
     * parent rule; unflagged entries are always visible.
     */
    public static boolean isVisible(Player player, String key) {
        if (has(player, key) || hasClue(player, key)) return true;
        return TCResearchIndex.entry(key)
                .filter(entry -> {
                    if (entry.virtual()) return false;
                    if (entry.flag("concealed")) return parentsComplete(player, entry);
                    if (entry.flag("hidden") || entry.flag("lost")) return hasClue(player, key);
                    return true;
                })
                .isPresent();
    }

    /**
     * A disabled parent counts as satisfied, so disabling research through config or the registry
     * does not block its children. Every scan requirement must also have been scanned.
     */
    public static boolean parentsComplete(Player player, TCResearchIndex.Entry entry) {
        return ResearchNavigationRules.parentsComplete(
                entry.safeParents(),
                entry.safeParentsHidden(),
                parent -> !isResearchEnabled(parent) || has(player, parent)
        ) && entry.safeScanRequirements().stream().allMatch(scan -> ThaumometerScanManager.hasScanned(player, scan));
    }

    /**
     * Discards the result and posts no event, unlike complete with an "@" key.
     */
    public static void discoverClue(Player player, String key) {
        discoverClueInternal(player, key);
    }

    /**
     * Candidates are hidden or lost entries with an aspect cost that the player holds neither as
     * research nor as a clue, and whose triggers match the scan. One is picked at random with the
     * player's random source and its clue recorded. Returns empty for a null player or no match.
     */
    public static Optional<String> discoverClueFromScan(
            Player player,
            String scannedItemId,
            String scannedBlockId,
            String scannedEntityId,
            AspectList scannedAspects
    ) {
        if (player == null) return Optional.empty();
        List<TCResearchIndex.Entry> candidates = TCResearchIndex.entries().stream()
                .filter(entry -> entry.flag("hidden") || entry.flag("lost"))
                .filter(entry -> !entry.safeAspects().isEmpty())
                .filter(entry -> !has(player, entry.key()) && !hasClue(player, entry.key()))
                .filter(entry -> matchesScanTrigger(entry, scannedItemId, scannedBlockId, scannedEntityId, scannedAspects))
                .toList();
        if (candidates.isEmpty()) return Optional.empty();
        TCResearchIndex.Entry selected = candidates.get(player.getRandom().nextInt(candidates.size()));
        discoverClue(player, selected.key());
        return Optional.of(selected.key());
    }

    /**
     * Item triggers compare against the block id when the trigger targets blocks and against the
     * item id otherwise. Entity triggers need an exact id match. Aspect triggers match when any
     * listed aspect has a positive amount in the scan. Unknown aspect tags are skipped.
     */
    private static boolean matchesScanTrigger(
            TCResearchIndex.Entry entry,
            String scannedItemId,
            String scannedBlockId,
            String scannedEntityId,
            AspectList scannedAspects
    ) {
        boolean itemMatch = entry.safeItemTriggers().stream().anyMatch(trigger -> {
            String scanned = trigger.blockTarget() ? scannedBlockId : scannedItemId;
            return scanned != null && scanned.equals(trigger.id());
        });
        if (itemMatch || scannedEntityId != null && entry.safeEntityTriggers().contains(scannedEntityId)) return true;
        if (scannedAspects == null || scannedAspects.isEmpty()) return false;
        for (String aspectTag : entry.safeAspectTriggers()) {
            Aspect aspect = Aspect.get(aspectTag);
            if (aspect != null && scannedAspects.amount(aspect) > 0) return true;
        }
        return false;
    }

    /**
     * Unlike discoverClueFromScan, this considers only the hidden flag, requires completed
     * parents, ignores clue state and needs at least one trigger of any kind. It returns null
     * rather than empty when nothing qualifies.
     */
    public static TCResearchIndex.Entry findHiddenResearch(Player player) {
        List<TCResearchIndex.Entry> candidates = TCResearchIndex.entries().stream()
                .filter(entry -> entry.flag("hidden"))
                .filter(entry -> !entry.safeAspects().isEmpty() && !has(player, entry.key()) && parentsComplete(player, entry))
                .filter(entry -> !entry.safeItemTriggers().isEmpty() || !entry.safeEntityTriggers().isEmpty() || !entry.safeAspectTriggers().isEmpty())
                .toList();
        if (candidates.isEmpty()) return null;
        return candidates.get(player.getRandom().nextInt(candidates.size()));
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, a completed virtual
     * entry reports ALREADY_COMPLETE because has is tested before virtual.
     */
    public static RequestResult validateRequest(Player player, String key) {
        if (player == null || key == null || key.isBlank()) return RequestResult.UNKNOWN_RESEARCH;
        TCResearchIndex.Entry entry = TCResearchIndex.entry(key).orElse(null);
        if (entry == null) return RequestResult.UNKNOWN_RESEARCH;
        if (!isResearchEnabled(key)) return RequestResult.NOT_RESEARCHABLE;
        if (has(player, key)) return RequestResult.ALREADY_COMPLETE;
        if (entry.virtual() || entry.autoUnlock()) return RequestResult.NOT_RESEARCHABLE;
        if (!parentsComplete(player, entry)) return RequestResult.MISSING_REQUISITES;
        if (entry.requiresClue() && !hasClue(player, key)) return RequestResult.MISSING_CLUE;
        if (entry.safeAspects().isEmpty()) return RequestResult.NOT_RESEARCHABLE;
        // Difficulty -1 makes every entry instant; 0 makes only secondary entries instant; any
        // other value sends the player to create a research note.
        boolean instant = TCServerConfig.researchDifficulty() == -1
                || TCServerConfig.researchDifficulty() == 0 && entry.flag("secondary");
        if (!instant) return RequestResult.CREATE_NOTE;
        return canAfford(player, entry)
                ? RequestResult.PURCHASE_SECONDARY
                : RequestResult.INSUFFICIENT_ASPECTS;
    }

    /**
     * Re-runs validation so only an instant, affordable request spends aspects. Each cost is
     * subtracted through addAspectPool, which clamps at zero and marks the player dirty.
     */
    public static RequestResult purchaseSecondary(Player player, String key) {
        RequestResult validation = validateRequest(player, key);
        if (validation != RequestResult.PURCHASE_SECONDARY) return validation;
        TCResearchIndex.Entry entry = TCResearchIndex.entry(key).orElseThrow();
        if (!canAfford(player, entry)) return RequestResult.INSUFFICIENT_ASPECTS;
        for (TCResearchIndex.ResearchAspect cost : entry.safeAspects()) {
            Aspect aspect = Aspect.get(cost.tag());
            if (aspect != null) {
                addAspectPool(player, aspect, -cost.amount());
            }
        }
        if (!completeWithSiblings(player, key, false)) return RequestResult.ALREADY_COMPLETE;
        return RequestResult.COMPLETED;
    }

    /**
     * Every cost must be covered; an unknown aspect tag makes the entry unaffordable, and an empty
     * cost list is always affordable.
     */
    public static boolean canAfford(Player player, TCResearchIndex.Entry entry) {
        if (player == null || entry == null) return false;
        for (TCResearchIndex.ResearchAspect cost : entry.safeAspects()) {
            Aspect aspect = Aspect.get(cost.tag());
            if (aspect == null || getAspectPool(player, aspect) < cost.amount()) return false;
        }
        return true;
    }

    /**
     * Auto-unlocks are applied first so they appear in the result. Every stored true key is
     * returned, clue keys included, sorted by string order.
     */
    public static List<String> completedKeys(Player player) {
        ensureAutoUnlocks(player);
        CompoundTag root = researchTag(player);
        List<String> keys = new java.util.ArrayList<>();
        for (String key : root.getAllKeys()) {
            if (root.getBoolean(key)) keys.add(key);
        }
        keys.sort(String::compareTo);
        return keys;
    }

    public static List<String> completedAdvancementKeys(Player player) {
        return completedKeys(player).stream()
                .filter(TCResearchManager::isAdvancementEligibleResearch)
                .toList();
    }

    /**
     * Clues and auto-unlocked entries are excluded; keys missing from the index are treated as
     * eligible.
     */
    public static boolean isAdvancementEligibleResearch(String key) {
        if (key == null || key.isBlank() || key.startsWith("@")) return false;
        return TCResearchIndex.entry(key).map(entry -> !entry.autoUnlock()).orElse(true);
    }

    /**
     * Counts only non-virtual index entries whose flag is set; clues and stored keys absent from
     * the index are not counted.
     */
    public static int count(Player player) {
        ensureAutoUnlocks(player);
        int count = 0;
        CompoundTag root = researchTag(player);
        for (TCResearchIndex.Entry entry : TCResearchIndex.entries()) {
            if (!entry.virtual() && root.getBoolean(entry.key())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds "KEY=Y, KEY=N" over non-virtual index entries; the separator goes before every entry
     * except the first.
     */
    public static Component summary(Player player) {
        ensureAutoUnlocks(player);
        CompoundTag root = researchTag(player);
        StringBuilder builder = new StringBuilder();
        for (TCResearchIndex.Entry entry : TCResearchIndex.entries()) {
            if (entry.virtual()) continue;
            if (!builder.isEmpty()) builder.append(", ");
            builder.append(entry.key()).append('=').append(root.getBoolean(entry.key()) ? 'Y' : 'N');
        }
        return Component.literal(builder.toString()).withStyle(ChatFormatting.DARK_PURPLE);
    }

    public static void bootstrap(Player player) {
        ensureAutoUnlocks(player);
    }

    /**
     * One-time grant, guarded by a flag stored before the aspects are added; a second call returns
     * false. Each primal gets 16, and addAspectPool marks the player dirty.
     */
    public static boolean grantResearchTableStarterPool(Player player) {
        if (player == null) return false;
        CompoundTag persistent = PlayerProgressData.persistentData(player);
        if (persistent.getBoolean("ThaumcraftResearchTableStarterGranted")) return false;
        persistent.putBoolean("ThaumcraftResearchTableStarterGranted", true);
        for (Aspect primal : Aspect.primals()) {
            addAspectPool(player, primal, 16);
        }
        return true;
    }

    /**
     * Writes flags directly, bypassing completeInternal, so no warp, messages, events,
     * advancements or derived walks happen; clues are not set. One markDirty covers the whole
     * batch.
     */
    public static void completeAll(Player player) {
        if (player == null) return;
        CompoundTag root = researchTag(player);
        boolean changed = false;
        for (TCResearchIndex.Entry entry : TCResearchIndex.entries()) {
            if (isResearchEnabled(entry.key()) && !root.getBoolean(entry.key())) {
                root.putBoolean(entry.key(), true);
                changed = true;
            }
        }
        if (changed) {
            markDirty(player);
        }
    }

    /**
     * Keys starting with MIRROR also need the allowMirrors config option. A null key skips that
     * check and is judged by the registry alone.
     */
    public static boolean isResearchEnabled(String key) {
        return (key == null || !key.startsWith("MIRROR") || TCServerConfig.allowMirrors())
                && ResearchAvailabilityRegistry.isEnabled(key);
    }

    /**
     * Replaces the research tag, clues included, with an empty one; the aspect pool and discovered
     * aspects are kept. Auto-unlocks are then granted again at once.
     */
    public static void resetResearch(Player player) {
        if (player == null) return;
        PlayerProgressData.persistentData(player).put(ROOT, new CompoundTag());
        markDirty(player);
        ensureAutoUnlocks(player);
    }

    public static int getAspectPool(Player player, Aspect aspect) {
        if (player == null || aspect == null) return 0;
        migratePersistentData(player);
        return aspectPoolTag(player).getInt(aspect.tag());
    }

    /**
     * A zero amount only reads. A stored negative value is treated as 0, and saturatedAdd keeps
     * the result in [0, Integer.MAX_VALUE]. Example: before 5, amount -8 gives 0. Any gain also
     * marks the aspect discovered, and the player is marked dirty only if the value changed.
     */
    public static int addAspectPool(Player player, Aspect aspect, int amount) {
        if (player == null || aspect == null || amount == 0) return getAspectPool(player, aspect);
        migratePersistentData(player);
        CompoundTag pool = aspectPoolTag(player);
        int before = Math.max(0, pool.getInt(aspect.tag()));
        int next = saturatedAdd(before, amount);
        pool.putInt(aspect.tag(), next);
        if (amount > 0) {
            discoverAspect(player, aspect);
        }
        if (next != before) {
            markDirty(player);
        }
        return next;
    }

    /**
     * Negative amounts are stored as 0; a positive amount also marks the aspect discovered.
     */
    public static int setAspectPool(Player player, Aspect aspect, int amount) {
        if (player == null || aspect == null) return 0;
        migratePersistentData(player);
        int next = Math.max(0, amount);
        CompoundTag pool = aspectPoolTag(player);
        int before = Math.max(0, pool.getInt(aspect.tag()));
        pool.putInt(aspect.tag(), next);
        if (next > 0) {
            discoverAspect(player, aspect);
        }
        if (next != before) {
            markDirty(player);
        }
        return next;
    }

    public static boolean hasDiscoveredAspect(Player player, Aspect aspect) {
        if (player == null || aspect == null) return false;
        migratePersistentData(player);
        // Primals are always discovered and never stored.
        return aspect.isPrimal() || discoveredAspectsTag(player).getBoolean(aspect.tag());
    }

    /**
     * True only when every component is discovered; an aspect with no components passes.
     */
    public static boolean hasDiscoveredParentAspects(Player player, Aspect aspect) {
        if (player == null || aspect == null) return false;
        for (Aspect component : aspect.components()) {
            if (!hasDiscoveredAspect(player, component)) return false;
        }
        return true;
    }

    /**
     * Returns true only when a new non-primal aspect is recorded.
     */
    public static boolean discoverAspect(Player player, Aspect aspect) {
        if (player == null || aspect == null || aspect.isPrimal()) return false;
        migratePersistentData(player);
        CompoundTag discovered = discoveredAspectsTag(player);
        if (discovered.getBoolean(aspect.tag())) return false;
        discovered.putBoolean(aspect.tag(), true);
        markDirty(player);
        return true;
    }

    /**
     * Follows Aspect.ordered order and returns an immutable copy.
     */
    public static List<Aspect> discoveredAspects(Player player) {
        if (player == null) return List.of();
        migratePersistentData(player);
        List<Aspect> discovered = new ArrayList<>();
        for (Aspect aspect : Aspect.ordered()) {
            if (hasDiscoveredAspect(player, aspect)) discovered.add(aspect);
        }
        return List.copyOf(discovered);
    }

    /**
     * Client-side only: server players are ignored. Fresh tags replace the whole local state
     * rather than merging, so anything the server dropped disappears. Non-positive pool amounts
     * are dropped, and primals are left out of the discovered set because they are always
     * discovered. The version is set to current so migration does nothing further on this data.
     */
    public static void replaceClientKnowledge(
            Player player,
            List<String> completedKeys,
            Map<String, Integer> aspectPool,
            List<String> discoveredAspects
    ) {
        if (player == null || player instanceof ServerPlayer) return;
        CompoundTag research = new CompoundTag();
        if (completedKeys != null) {
            for (String key : completedKeys) {
                if (key != null && !key.isBlank()) {
                    research.putBoolean(key, true);
                }
            }
        }
        CompoundTag pool = new CompoundTag();
        if (aspectPool != null) {
            aspectPool.forEach((tag, amount) -> {
                if (tag != null && !tag.isBlank() && amount != null && amount > 0) {
                    pool.putInt(tag, amount);
                }
            });
        }
        CompoundTag discovered = new CompoundTag();
        if (discoveredAspects != null) {
            for (String tag : discoveredAspects) {
                Aspect aspect = Aspect.get(tag);
                if (aspect == null || aspect.isPrimal()) continue;
                discovered.putBoolean(aspect.tag(), true);
            }
        }
        CompoundTag persistent = PlayerProgressData.persistentData(player);
        persistent.put(ROOT, research);
        persistent.put(ASPECT_POOL_ROOT, pool);
        persistent.put(DISCOVERED_ASPECTS_ROOT, discovered);
        persistent.putInt(KNOWLEDGE_DATA_VERSION, CURRENT_KNOWLEDGE_DATA_VERSION);
    }

    /**
     * Calling getters here also creates the pool and discovered tags if absent. Steps under
     * version < 1 run once. The legacy research list is merged on every call, but only unset flags
     * are written, so repeats change nothing.
     */
    public static void migratePersistentData(Player player) {
        if (player == null) return;
        CompoundTag persistent = PlayerProgressData.persistentData(player);
        int version = persistent.getInt(KNOWLEDGE_DATA_VERSION);
        boolean changed = false;
        CompoundTag pool = aspectPoolTag(player);
        CompoundTag discovered = discoveredAspectsTag(player);
        if (version < 1) {
            // Any aspect already present in the pool counts as discovered.
            for (String key : pool.getAllKeys()) {
                Aspect aspect = Aspect.get(key);
                if (aspect == null || aspect.isPrimal() || discovered.getBoolean(aspect.tag())) continue;
                discovered.putBoolean(aspect.tag(), true);
                changed = true;
            }
            // Legacy aspect rows fill the pool only where no numeric value exists yet; negative
            // shorts are stored as 0.
            if (persistent.contains(LEGACY_ASPECTS_ROOT, Tag.TAG_LIST)) {
                ListTag legacy = persistent.getList(LEGACY_ASPECTS_ROOT, Tag.TAG_COMPOUND);
                for (int i = 0; i < legacy.size(); i++) {
                    CompoundTag row = legacy.getCompound(i);
                    Aspect aspect = Aspect.get(row.getString("key"));
                    if (aspect == null) continue;
                    if (!pool.contains(aspect.tag(), Tag.TAG_ANY_NUMERIC)) {
                        pool.putInt(aspect.tag(), Math.max(0, row.getShort("amount")));
                        changed = true;
                    }
                    if (!aspect.isPrimal() && !discovered.getBoolean(aspect.tag())) {
                        discovered.putBoolean(aspect.tag(), true);
                        changed = true;
                    }
                }
            }
        }
        if (persistent.contains(LEGACY_RESEARCH_ROOT, Tag.TAG_LIST)) {
            CompoundTag root = researchTag(player);
            ListTag legacy = persistent.getList(LEGACY_RESEARCH_ROOT, Tag.TAG_COMPOUND);
            for (int i = 0; i < legacy.size(); i++) {
                String key = legacy.getCompound(i).getString("key");
                if (!key.isBlank() && !root.getBoolean(key)) {
                    root.putBoolean(key, true);
                    changed = true;
                }
            }
        }
        // The version is rewritten every call, even when nothing changed.
        persistent.putInt(KNOWLEDGE_DATA_VERSION, CURRENT_KNOWLEDGE_DATA_VERSION);
        if (changed) markDirty(player);
    }

    /**
     * Migrates the source first so the copy is in the current layout, then deep-copies each of the
     * four entries; entries the source lacks are left as they are in the target. The starter-grant
     * flag is not among them.
     */
    public static void copyPersistentData(Player original, Player clone) {
        if (original == null || clone == null) return;
        migratePersistentData(original);
        CompoundTag source = PlayerProgressData.persistentData(original);
        CompoundTag target = PlayerProgressData.persistentData(clone);
        for (String key : List.of(
                ROOT,
                ASPECT_POOL_ROOT,
                DISCOVERED_ASPECTS_ROOT,
                KNOWLEDGE_DATA_VERSION)) {
            if (source.contains(key)) {
                target.put(key, source.get(key).copy());
            }
        }
    }

    /**
     * A non-positive amount succeeds without change; otherwise it is all or nothing.
     */
    public static boolean consumeAspectPool(Player player, Aspect aspect, int amount) {
        if (amount <= 0) return true;
        int before = getAspectPool(player, aspect);
        if (before < amount) return false;
        addAspectPool(player, aspect, -amount);
        return true;
    }

    /**
     * Only aspects known to Aspect.ordered with a positive amount are included, in that order, in
     * a read-only map.
     */
    public static Map<Aspect, Integer> aspectPool(Player player) {
        LinkedHashMap<Aspect, Integer> out = new LinkedHashMap<>();
        CompoundTag pool = aspectPoolTag(player);
        for (Aspect aspect : Aspect.ordered()) {
            int amount = pool.getInt(aspect.tag());
            if (amount > 0) out.put(aspect, amount);
        }
        return Collections.unmodifiableMap(out);
    }

    public static AspectList reduceToPrimals(AspectList aspects) {
        return reduceToPrimals(aspects, false);
    }

    /**
     * Sums by default; with highestAmount each primal keeps its largest single contribution.
     * Example: two inputs of 3 and 2 that both break down to the same primal give 5 when summing
     * and 3 in max mode.
     */
    public static AspectList reduceToPrimals(AspectList aspects, boolean highestAmount) {
        AspectList primals = new AspectList();
        if (aspects == null) return primals;
        for (Aspect aspect : aspects.aspects()) {
            expandToPrimals(primals, aspect, aspects.amount(aspect), highestAmount);
        }
        return primals;
    }

    /**
     * Each component receives the full amount, not a share: a compound of two primals at 3 yields
     * 3 of each.
     */
    private static void expandToPrimals(AspectList out, Aspect aspect, int amount, boolean highestAmount) {
        if (aspect == null || amount <= 0) return;
        if (aspect.isPrimal()) {
            if (highestAmount) {
                out.set(aspect, Math.max(out.amount(aspect), amount));
            } else {
                out.add(aspect, amount);
            }
            return;
        }
        for (Aspect component : aspect.components()) {
            expandToPrimals(out, component, amount, highestAmount);
        }
    }

    /**
     * Grants every enabled auto-unlock entry, then backfills derived research, with one markDirty
     * for both steps.
     */
    public static void ensureAutoUnlocks(Player player) {
        if (player == null) return;
        CompoundTag root = researchTag(player);
        boolean changed = false;
        for (TCResearchIndex.Entry entry : TCResearchIndex.entries()) {
            if (entry.autoUnlock() && isResearchEnabled(entry.key()) && !root.getBoolean(entry.key())) {
                root.putBoolean(entry.key(), true);
                changed = true;
            }
        }
        changed |= backfillDerivedResearch(player, root);
        if (changed) {
            markDirty(player);
        }
    }

    /**
     * Seeds the queue with every derived source the player holds. Unlike completeDerivedResearch,
     * flags are written directly with no warp or events, and derived keys are enqueued even when
     * already set so deeper chains are filled. Disabled derived keys are skipped, and their
     * children are not reached through them.
     */
    private static boolean backfillDerivedResearch(Player player, CompoundTag root) {
        Deque<String> pending = new ArrayDeque<>();
        Set<String> visited = new HashSet<>();
        for (String sourceKey : TCResearchIndex.derivedSourceKeys()) {
            if (has(player, sourceKey)) {
                pending.addLast(sourceKey);
            }
        }
        boolean changed = false;
        while (!pending.isEmpty()) {
            String source = pending.removeFirst();
            if (!visited.add(source)) continue;
            for (String derivedKey : TCResearchIndex.derivedBySource(source)) {
                if (!isResearchEnabled(derivedKey)) continue;
                if (!root.getBoolean(derivedKey)) {
                    root.putBoolean(derivedKey, true);
                    changed = true;
                }
                pending.addLast(derivedKey);
            }
        }
        return changed;
    }

    /**
     * One level only: siblings go through complete, so their derived research is walked, but their
     * own siblings are not.
     */
    private static void completeAvailableSiblings(Player player, String key) {
        TCResearchIndex.entry(key).ifPresent(entry -> {
            for (String sibling : entry.safeSiblings()) {
                if (!has(player, sibling) && canComplete(player, sibling)) {
                    complete(player, sibling, false);
                }
            }
        });
    }

    /**
     * The enabled check uses the bare key. Returns true only when a new clue flag is written.
     */
    private static boolean discoverClueInternal(Player player, String key) {
        if (player == null || key == null || key.isBlank() || !isResearchEnabled(key)) return false;
        CompoundTag root = researchTag(player);
        String clueKey = "@" + key;
        if (root.getBoolean(clueKey)) return false;
        root.putBoolean(clueKey, true);
        markDirty(player);
        return true;
    }

    /**
     * Adding in long avoids int wraparound. Example: Integer.MAX_VALUE - 1 plus 5 clamps to
     * Integer.MAX_VALUE, and a negative result clamps to 0.
     */
    private static int saturatedAdd(int current, int delta) {
        long sum = (long) current + delta;
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, sum));
    }

    /**
     * No-op for client players or those without a server. The first mark queues a task on the
     * server thread, and later marks return early until it runs. The task sends nothing if the id
     * was already removed by acknowledgeSync or clearRuntimeState, or if the player has no open
     * connection.
     */
    private static void markDirty(Player player) {
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.getServer() != null) {
            UUID id = serverPlayer.getUUID();
            if (!DIRTY_PLAYERS.add(id)) return;
            serverPlayer.getServer().execute(() -> {
                if (!DIRTY_PLAYERS.remove(id)
                        || serverPlayer.connection == null
                        || serverPlayer.connection.getConnection().channel() == null) {
                    return;
                }
                TCNetwork.sendResearchSync(serverPlayer, false);
            });
        }
    }

    /**
     * Removing the id makes any queued task skip its send.
     */
    public static void acknowledgeSync(ServerPlayer player) {
        if (player != null) DIRTY_PLAYERS.remove(player.getUUID());
    }

    /**
     * Pending ids are dropped, so tasks that are still queued send nothing.
     */
    public static void clearRuntimeState() {
        DIRTY_PLAYERS.clear();
    }

    /**
     * Server side only, and skipped in wussMode. A single point goes to permanent warp; otherwise
     * half, rounded down, becomes sticky and the rest permanent. Example: 5 gives 3 permanent and
     * 2 sticky.
     */
    private static void grantResearchWarp(Player player, int amount) {
        if (player == null || amount <= 0 || player.level().isClientSide || TCServerConfig.wussMode()) return;
        if (amount == 1) {
            TCWarpEvents.addPermanentWarp(player, 1);
        } else {
            int sticky = amount / 2;
            TCWarpEvents.addPermanentWarp(player, amount - sticky);
            TCWarpEvents.addStickyWarp(player, sticky);
        }
    }

    /**
     * Outcome of validateRequest and purchaseSecondary. PURCHASE_SECONDARY means instant and
     * affordable, while COMPLETED comes only from purchaseSecondary.
     */
    public enum RequestResult {
        CREATE_NOTE,
        PURCHASE_SECONDARY,
        COMPLETED,
        UNKNOWN_RESEARCH,
        ALREADY_COMPLETE,
        NOT_RESEARCHABLE,
        MISSING_REQUISITES,
        MISSING_CLUE,
        INSUFFICIENT_ASPECTS
    }

    /**
     * Creates and attaches an empty compound when the root is missing or holds another tag type,
     * so writes made to the returned tag persist in the player's data.
     */
    private static CompoundTag researchTag(Player player) {
        CompoundTag persistent = PlayerProgressData.persistentData(player);
        if (!persistent.contains(ROOT, Tag.TAG_COMPOUND)) persistent.put(ROOT, new CompoundTag());
        return persistent.getCompound(ROOT);
    }

    private static CompoundTag aspectPoolTag(Player player) {
        CompoundTag persistent = PlayerProgressData.persistentData(player);
        if (!persistent.contains(ASPECT_POOL_ROOT, Tag.TAG_COMPOUND)) persistent.put(ASPECT_POOL_ROOT, new CompoundTag());
        return persistent.getCompound(ASPECT_POOL_ROOT);
    }

    private static CompoundTag discoveredAspectsTag(Player player) {
        CompoundTag persistent = PlayerProgressData.persistentData(player);
        if (!persistent.contains(DISCOVERED_ASPECTS_ROOT, Tag.TAG_COMPOUND)) persistent.put(DISCOVERED_ASPECTS_ROOT, new CompoundTag());
        return persistent.getCompound(DISCOVERED_ASPECTS_ROOT);
    }
}
