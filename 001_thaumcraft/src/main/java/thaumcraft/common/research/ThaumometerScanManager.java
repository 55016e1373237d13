/*
 * Works out what a player holding a thaumometer, or an entity scanning for an owner, is pointing
 * at, and on the server records that scan and pays out research aspects. findTarget tries entities
 * along the look ray, then the block hit, then API-registered phenomena, then the sun, moon or
 * stars, and builds a ScanTarget with a string key, display aspects and reward aspects.
 * completeScan checks the target against the player's scan record, writes the key, adds aspect
 * pool points, syncs the client, posts an event and fires an advancement trigger. Scan records are
 * boolean entries in player persistent data, one compound per world id for server players and one
 * shared compound otherwise. Each key is stored under all its aliases so older prefixes still
 * match. migratePersistentData moves older layouts to the current version before use.
 */
package thaumcraft.common.research;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.events.ScanCompletedEvent;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.entities.PechEntity;
import thaumcraft.common.entities.WispEntity;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCAdvancementTriggers;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.world.ThaumcraftWorldIdentityData;

public final class ThaumometerScanManager {
    public static final int USE_DURATION = 25;

    /**
     * Reach in blocks for the entity ray; squared (100) it is also the starting best distance in
     * findEntityTarget when no block is hit.
     */
    private static final double ENTITY_SCAN_RANGE = 10.0D;
    /**
     * Length of the block ray; a look that reaches no block within this falls through to phenomena
     * and sky checks.
     */
    private static final double BLOCK_SCAN_RANGE = 5.0D;
    /**
     * Root compound used by non-server players; ServerPlayer records go under
     * SCANNED_BY_WORLD_TAG, split by world id.
     */
    private static final String SCANNED_TAG = "ThaumcraftScannedObjects";
    private static final String SCANNED_BY_WORLD_TAG = "ThaumcraftScannedObjectsByWorld";
    /**
     * Stored as an int in persistent data; migratePersistentData runs each step whose version is
     * below CURRENT_SCAN_DATA_VERSION.
     */
    private static final String SCAN_DATA_VERSION = "ThaumcraftScanDataVersion";
    private static final int CURRENT_SCAN_DATA_VERSION = 3;
    /**
     * Canonical prefix for anything with an item form, whether held, dropped or placed as a block.
     */
    private static final String ITEM_PREFIX = "ITEM:";
    /**
     * Older prefix for dropped items; canonicalScanKey rewrites it to ITEM_PREFIX.
     */
    private static final String LEGACY_ITEM_ENTITY_PREFIX = "ITEMENTITY:";
    /**
     * Still written for blocks without an item form and for fluids; canonicalScanKey turns it into
     * ITEM_PREFIX when the id names a registered item.
     */
    private static final String LEGACY_BLOCK_PREFIX = "BLOCK:";
    private static final String ENTITY_PREFIX = "ENTITY:";
    private static final String NODE_PREFIX = "NODE:";
    private static final String FLUID_PREFIX = "FLUID:";
    private static final String SKY_PREFIX = "SKY:";
    private static final String SCAN_MESSAGE_PREFIX = "tc.";
    /**
     * Length of the ray that must find no colliding block before the sky counts as visible.
     */
    private static final double SKY_SCAN_RANGE = 128.0D;
    /**
     * The look vector's dot product with the sun direction must reach this, i.e. the look lies
     * within about 12.8 degrees of the sun.
     */
    private static final double SUN_DOT_THRESHOLD = 0.975D;
    /**
     * Slightly tighter than the sun: within about 10.9 degrees of the moon direction.
     */
    private static final double MOON_DOT_THRESHOLD = 0.982D;
    /**
     * Stars need the normalized look y at 0.45 or more, roughly 26.7 degrees above the horizon.
     */
    private static final double STAR_MIN_LOOK_Y = 0.45D;
    /**
     * A body counts as visible only when its direction's y exceeds this; the sun below its
     * negative counts as night for the star check.
     */
    private static final double HORIZON_VISIBLE_Y = 0.1D;

    private ThaumometerScanManager() {
    }

    /**
     * Priority order is entity, block, phenomenon, sky; the entity search already stops at the
     * first block hit, so an entity behind a wall yields to the block.
     */
    public static Optional<ScanTarget> findTarget(Player player) {
        Optional<ScanTarget> target = findEntityTarget(player);
        if (target.isPresent()) {
            return target;
        }

        target = findBlockTarget(player);
        if (target.isPresent()) {
            return target;
        }

        // Phenomena come from the API using whichever thaumometer stack the player holds; the
        // result becomes a SKY target placed at the player's eye with one reward point per aspect.
        target = ThaumcraftApi.scanPhenomena(scannerStack(player), player.level(), player).map(result -> {
            AspectList display = result.aspects.copy();
            return new ScanTarget(
                    ScanType.SKY,
                    result.scanKey(),
                    result.displayName,
                    display,
                    scanRewardAspects(display, 1),
                    player.getX(),
                    player.getEyeY(),
                    player.getZ(),
                    null,
                    null);
        });
        // Sun, moon and stars are tried only when no registered phenomenon matched.
        return target.isPresent() ? target : findSkyTarget(player);
    }

    /**
     * Finds the nearest target around the scanner that the owner can still scan: visible entities
     * first, otherwise the closest unobstructed block or fluid within the radius.
     */
    public static Optional<ScanTarget> findNearbyTarget(Player owner, LivingEntity scanner, int radius) {
        // Scanner and owner must share a level, since validity is checked against the owner's
        // record and the search runs in the scanner's level.
        if (owner == null || scanner == null || radius <= 0 || owner.level() != scanner.level()) {
            return Optional.empty();
        }

        Level level = scanner.level();
        // Entities in a cube of the given radius that the scanner can see are sorted by squared
        // distance; the first that is still valid for the owner wins, so a nearer entity the owner
        // already scanned is passed over.
        Optional<ScanTarget> entityTarget = level.getEntities(scanner, scanner.getBoundingBox().inflate(radius),
                        other -> other != owner && isScannableEntity(other) && scanner.hasLineOfSight(other))
                .stream()
                .sorted(Comparator.comparingDouble(scanner::distanceToSqr))
                .map(ThaumometerScanManager::entityTarget)
                .filter(target -> isValidScanTarget(owner, target))
                .findFirst();
        if (entityTarget.isPresent()) {
            return entityTarget;
        }

        // Walks every position of the (2r+1)-cube around the scanner; radius 4 means 729
        // positions, each filtered before any ray is cast.
        BlockPos center = scanner.blockPosition();
        ScanTarget best = null;
        double bestDist = Double.POSITIVE_INFINITY;
        Vec3 eye = scanner.getEyePosition(1.0F);
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius))) {
            double dist = pos.distSqr(center);
            // Positions outside the sphere of radius r, positions no closer than the current best,
            // and unloaded chunks are skipped; skipping on dist >= bestDist also means the first
            // of equally distant blocks is kept.
            if (dist > radius * radius || dist >= bestDist || !level.hasChunkAt(pos)) {
                continue;
            }

            Optional<ScanTarget> target = blockTargetAt(level, pos);
            if (target.isEmpty() || !isValidScanTarget(owner, target.get())) {
                continue;
            }

            Vec3 blockCenter = Vec3.atCenterOf(pos);
            // Ray from the scanner's eye to the block centre using outline shapes and any fluid,
            // as in player block targeting.
            BlockHitResult hit = level.clip(new ClipContext(
                    eye,
                    blockCenter,
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.ANY,
                    scanner));
            // Accepted when the ray hits no block or hits this exact block; a hit on a different
            // block means it is hidden from the scanner.
            if (hit.getType() != HitResult.Type.BLOCK || hit.getBlockPos().equals(pos)) {
                best = target.get();
                bestDist = dist;
            }
        }

        return Optional.ofNullable(best);
    }

    /**
     * Picks the thaumometer stack being actively used first, then main hand, then offhand;
     * ItemStack.EMPTY when none is held.
     */
    private static ItemStack scannerStack(Player player) {
        if (player.isUsingItem() && player.getUseItem().is(TCItems.THAUMOMETER.get())) {
            return player.getUseItem();
        }
        if (player.getMainHandItem().is(TCItems.THAUMOMETER.get())) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().is(TCItems.THAUMOMETER.get())) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    /**
     * A target qualifies only if it rewards at least one aspect, its key (under any alias) is not
     * yet recorded, and every component of its compound aspects is discovered.
     */
    public static boolean isValidScanTarget(Player player, ScanTarget target) {
        return player != null
                && target != null
                && !target.rewardAspects().isEmpty()
                && !hasBeenScanned(player, target)
                && missingRequiredAspect(player, target).isEmpty();
    }

    /**
     * Primal aspects need nothing; for each compound reward aspect its components are checked in
     * order and the first undiscovered one is returned, e.g. a reward aspect made of A and B with
     * only A known returns B.
     */
    public static Optional<Aspect> missingRequiredAspect(Player player, ScanTarget target) {
        if (player == null || target == null) {
            return Optional.empty();
        }

        for (Aspect aspect : target.rewardAspects().aspects()) {
            if (aspect.isPrimal()) {
                continue;
            }
            for (Aspect component : aspect.components()) {
                if (!TCResearchManager.hasDiscoveredAspect(player, component)) {
                    return Optional.of(component);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Checks the target key and all its aliases against the player's current scan compound.
     */
    public static boolean hasBeenScanned(Player player, ScanTarget target) {
        return player != null && target != null && hasScannedKey(scannedTag(player), target.key());
    }

    /**
     * Items are matched by their ITEM: key, so a stack counts as scanned if the same item was
     * scanned in the world, dropped or in an inventory.
     */
    public static boolean hasBeenScanned(Player player, ItemStack stack) {
        return player != null
                && stack != null
                && !stack.isEmpty()
                && hasScannedKey(scannedTag(player), itemScanKey(stack));
    }

    public static boolean hasScanned(Player player, String key) {
        return player != null
                && key != null
                && !key.isBlank()
                && hasScannedKey(scannedTag(player), key);
    }

    /**
     * A single-count copy is used for the aspect lookup and name; items without registered aspects
     * give no target, and the effect position is zero because there is no world location.
     */
    public static Optional<ScanTarget> itemTarget(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }

        ItemStack scanStack = stack.copyWithCount(1);
        AspectList aspects = ItemAspectRegistry.getObjectTags(scanStack);
        if (aspects.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new ScanTarget(
                ScanType.ITEM,
                itemScanKey(scanStack),
                scanStack.getHoverName(),
                aspects.copy(),
                scanRewardAspects(aspects, 1),
                0.0D,
                0.0D,
                0.0D,
                null,
                null));
    }

    /**
     * Builds a scannable target representing the player themselves, using the aspect profile
     * from {@link #entityAspects(Entity)}.
     */
    public static Optional<ScanTarget> selfTarget(Player player) {
        if (player == null) {
            return Optional.empty();
        }

        // Goes through entityTarget, so API-registered player aspects take precedence over
        // playerAspects; a profile with no reward aspects yields no target.
        ScanTarget target = entityTarget(player);
        if (target.rewardAspects().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(target);
    }

    /**
     * Inventory scans require that the player's open menu matches the given container id and that
     * a thaumometer is on the cursor.
     */
    public static boolean completeInventoryScan(ServerPlayer player, int containerId, int menuSlot, boolean selfScan) {
        if (player == null) {
            return false;
        }

        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null
                || menu.containerId != containerId
                || !menu.getCarried().is(TCItems.THAUMOMETER.get())) {
            return false;
        }

        // A self-scan ignores the slot index and scans the player.
        if (selfScan) {
            return selfTarget(player).filter(target -> completeScan(player, target)).isPresent();
        }

        // The slot index comes from outside, so it is bounds-checked against the menu before use.
        if (menuSlot < 0 || menuSlot >= menu.slots.size()) {
            return false;
        }

        Slot slot = menu.slots.get(menuSlot);
        // Inactive, empty or unpickable slots and crafting result slots are refused.
        if (!slot.isActive() || !slot.hasItem() || !slot.mayPickup(player)
                || slot instanceof ResultSlot) {
            return false;
        }

        return itemTarget(slot.getItem()).filter(target -> completeScan(player, target)).isPresent();
    }

    /**
     * Records a key and its aliases without granting any aspects; null or empty keys are ignored.
     */
    public static void markScanned(Player player, String key) {
        if (player == null || key == null || key.isEmpty()) {
            return;
        }
        putScannedKeys(scannedTag(player), key);
    }

    /**
     * Returns each recorded key in canonical form, dropping entries set to false and merging
     * aliases that canonicalize to the same key, in first-seen order.
     */
    public static List<String> scannedKeys(Player player) {
        if (player == null) {
            return List.of();
        }
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        CompoundTag tag = scannedTag(player);
        for (String key : tag.getAllKeys()) {
            if (tag.getBoolean(key)) {
                keys.add(canonicalScanKey(key));
            }
        }
        return new ArrayList<>(keys);
    }

    public static void migratePersistentData(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag persistent = PlayerProgressData.persistentData(player);
        // A missing version reads as 0, so never-migrated data runs every step.
        int version = persistent.getInt(SCAN_DATA_VERSION);
        if (version >= CURRENT_SCAN_DATA_VERSION) {
            return;
        }

        CompoundTag scanned = scannedTag(player);
        // Version 0 data stored scans as lists of compounds under three older roots; each
        // non-blank "key" is copied into the current scan compound as-is.
        if (version < 1) {
            for (String legacyRoot : List.of(
                    "THAUMCRAFT.SCAN.OBJECTS",
                    "THAUMCRAFT.SCAN.ENTITIES",
                    "THAUMCRAFT.SCAN.PHENOMENA")) {
                if (!persistent.contains(legacyRoot, Tag.TAG_LIST)) {
                    continue;
                }
                ListTag list = persistent.getList(legacyRoot, Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag entry = list.getCompound(i);
                    String key = entry.getString("key");
                    if (!key.isBlank()) {
                        scanned.putBoolean(key, true);
                        // Older node keys are also stored in NODE: form with all aliases, e.g.
                        // "@NODEabc" adds "NODE:abc", "@NODEabc" and "NODEabc".
                        if (key.startsWith("@NODE")) {
                            putScannedKeys(scanned, NODE_PREFIX + key.substring("@NODE".length()));
                        } else if (key.startsWith("NODE")) {
                            putScannedKeys(scanned, NODE_PREFIX + key.substring("NODE".length()));
                        }
                    }
                }
            }
        }

        if (version < 2) {
            // Drops node scans whose id has the five-part position form checked by
            // isModernPositionNodeId.
            removeModernPositionNodeScans(scanned);
        }
        // For server players at version 1 or 2 both roots are replaced with empty compounds,
        // clearing all their recorded scans; version 0 players keep the keys just imported.
        if (version >= 1 && version < 3 && player instanceof ServerPlayer) {
            persistent.put(SCANNED_TAG, new CompoundTag());
            persistent.put(SCANNED_BY_WORLD_TAG, new CompoundTag());
            // Called only for its side effect of recreating the by-world compound and the current
            // world's entry.
            scannedTag(player);
        }
        // Stamped last, so a player is migrated once per version bump.
        persistent.putInt(SCAN_DATA_VERSION, CURRENT_SCAN_DATA_VERSION);
    }

    /**
     * Replaces the whole scan record with the given keys, each expanded to all its aliases.
     */
    public static void replaceScanned(Player player, List<String> keys) {
        if (player == null) {
            return;
        }
        CompoundTag scanned = new CompoundTag();
        if (keys != null) {
            for (String key : keys) {
                if (key != null && !key.isBlank()) {
                    putScannedKeys(scanned, key);
                }
            }
        }
        CompoundTag target = scannedTag(player);
        // The compound from scannedTag is cleared in place, so the parent tag keeps referencing
        // it; the key set is copied first because entries are removed during iteration.
        for (String key : new ArrayList<>(target.getAllKeys())) {
            target.remove(key);
        }
        for (String key : scanned.getAllKeys()) {
            target.putBoolean(key, scanned.getBoolean(key));
        }
    }

    public static void copyPersistentData(Player original, Player clone) {
        if (original != null && clone != null) {
            // The original is migrated before copying so the clone receives current-format data.
            migratePersistentData(original);
        }
        if (original == null || clone == null) {
            return;
        }

        CompoundTag source = PlayerProgressData.persistentData(original);
        CompoundTag target = PlayerProgressData.persistentData(clone);
        // Both scan roots are deep-copied when present, then the clone is stamped with the current
        // version so it is not migrated again.
        for (String root : List.of(SCANNED_TAG, SCANNED_BY_WORLD_TAG)) {
            if (source.contains(root, Tag.TAG_COMPOUND)) {
                target.put(root, source.getCompound(root).copy());
            }
        }
        PlayerProgressData.persistentData(clone).putInt(SCAN_DATA_VERSION, CURRENT_SCAN_DATA_VERSION);
    }

    /**
     * Targets are the same when their keys match, regardless of type, name or position.
     */
    public static boolean sameTarget(ScanTarget left, ScanTarget right) {
        return left != null && right != null && left.key().equals(right.key());
    }

    /**
     * Server side only; returns false without changes for invalid, already scanned or client-side
     * calls.
     */
    public static boolean completeScan(Player player, ScanTarget target) {
        if (player == null || player.level().isClientSide || !isValidScanTarget(player, target)) {
            return false;
        }

        // The key is recorded before aspects are paid out.
        putScannedKeys(scannedTag(player), target.key());
        for (Aspect aspect : target.rewardAspects().aspects()) {
            // Aspects whose parent aspects the player has not discovered are skipped and grant
            // nothing.
            if (!TCResearchManager.hasDiscoveredParentAspects(player, aspect)) {
                continue;
            }

            // Worked example with a cap of 100: a first discovery gives 1 + 2 = 3; if the pool is
            // already at 100 or more, sqrt(3) truncates to 1; an amount still above 1 with the
            // pool at 125 or more is set to 1.
            int amount = target.rewardAspects().amount(aspect);
            boolean firstDiscovery = !TCResearchManager.hasDiscoveredAspect(player, aspect);
            if (firstDiscovery) {
                TCResearchManager.discoverAspect(player, aspect);
                amount += 2;
            }

            int current = TCResearchManager.getAspectPool(player, aspect);
            int cap = TCServerConfig.aspectTotalCap();
            if (current >= cap) {
                amount = (int) Math.sqrt(amount);
            }
            if (amount > 1 && current >= cap * 1.25F) {
                amount = 1;
            }

            TCResearchManager.addAspectPool(player, aspect, amount);
        }
        // scanId splits the key by prefix, so "ITEM:minecraft:stick" passes "minecraft:stick" as
        // the item id and null for block and entity.
        TCResearchManager.discoverClueFromScan(
                player,
                scanId(target.key(), ITEM_PREFIX),
                scanId(target.key(), LEGACY_BLOCK_PREFIX),
                scanId(target.key(), ENTITY_PREFIX),
                target.displayAspects());
        if (!player.level().isClientSide) {
            player.displayClientMessage(Component.translatable(
                    "message.thaumcraft.scan_complete",
                    target.displayName()), false);
            // Network payloads are sent only when the server player has a connection with an open
            // channel.
            if (player instanceof ServerPlayer serverPlayer
                    && (serverPlayer.connection != null && serverPlayer.connection.getConnection().channel() != null)) {
                // The client gets the finished key first, then a full scan sync and a research
                // sync.
                PacketDistributor.sendToPlayer(serverPlayer, new TCNetwork.ScanCompletePayload(target.key()));
                TCNetwork.sendScanSync(serverPlayer);
                TCNetwork.sendResearchSync(serverPlayer, false);
            }
        }
        // The event is posted after the record and aspect pool have been updated.
        NeoForge.EVENT_BUS.post(new ScanCompletedEvent(
                player,
                target.key(),
                target.displayName(),
                target.displayAspects(),
                target.rewardAspects()));
        // Only server players can trigger the advancement criterion.
        if (player instanceof ServerPlayer serverPlayer) {
            TCAdvancementTriggers.SCAN_COMPLETED.get().trigger(serverPlayer, target.key());
        }
        return true;
    }

    /**
     * Handles a client request to finish a scan; keys longer than 256 characters are refused.
     */
    public static boolean completeRequestedScan(ServerPlayer player, String targetKey) {
        if (player == null || targetKey == null || targetKey.isBlank() || targetKey.length() > 256) {
            return false;
        }

        boolean holdsThaumometer = player.getMainHandItem().is(TCItems.THAUMOMETER.get())
                || player.getOffhandItem().is(TCItems.THAUMOMETER.get());
        if (!holdsThaumometer) {
            return false;
        }

        // The server recomputes what the player is pointing at and proceeds only if its key equals
        // the requested one, so a request cannot complete a scan of anything else.
        Optional<ScanTarget> current = findTarget(player);
        if (current.isEmpty() || !targetKey.equals(current.get().key())) {
            return false;
        }

        ScanTarget target = current.get();
        if (completeScan(player, target)) {
            return true;
        }
        // On failure the player sees why: unknown object when nothing is rewarded, otherwise the
        // missing component aspect; an already-scanned target gets no message.
        if (target.rewardAspects().isEmpty()) {
            player.displayClientMessage(scanMessage("tc.unknownobject"), false);
        } else {
            missingRequiredAspect(player, target).ifPresent(aspect -> player.displayClientMessage(
                    scanMessage("tc.discoveryerror", aspect.displayName()), false));
        }
        return false;
    }

    private static Component scanMessage(String key, Object... args) {
        return Component.translatable(key, args);
    }

    public static void spawnBlockRunes(Level level, ScanTarget target) {
        // Red and blue tints are random in [0.3, 1.0).
        float red = 0.3F + level.random.nextFloat() * 0.7F;
        float blue = 0.3F + level.random.nextFloat() * 0.7F;
        // With a count of 0, ServerLevel.sendParticles sends one particle and passes the three
        // offsets, here the tint values, as its velocity arguments with speed 1.0, matching the
        // client-side addParticle call below.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    TCParticles.BLOCK_RUNE.get(),
                    target.effectX(),
                    target.effectY(),
                    target.effectZ(),
                    0,
                    red,
                    0.0D,
                    blue,
                    1.0D);
        } else {
            level.addParticle(TCParticles.BLOCK_RUNE.get(), target.effectX(), target.effectY(), target.effectZ(),
                    red, 0.0D, blue);
        }
    }

    /**
     * Finds the nearest scannable entity the look ray passes through within ENTITY_SCAN_RANGE,
     * stopping at the first block.
     */
    private static Optional<ScanTarget> findEntityTarget(Player player) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(ENTITY_SCAN_RANGE));
        // The player's box swept along the look vector and grown by one block bounds which
        // entities are tested.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(ENTITY_SCAN_RANGE)).inflate(1.0D);
        Entity best = null;

        BlockHitResult blockHit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
        // Starts from the squared distance to the first block hit, so only entities in front of it
        // can win; 100 when no block is in range.
        double bestDistance = blockHit.getType() == HitResult.Type.BLOCK
                ? eye.distanceToSqr(blockHit.getLocation())
                : ENTITY_SCAN_RANGE * ENTITY_SCAN_RANGE;

        for (Entity entity : level.getEntities(player, searchBox, ThaumometerScanManager::isScannableEntity)) {
            // Boxes grow by the entity's pick radius, at least half a block, which makes small
            // things such as dropped items easier to target.
            AABB entityBox = entity.getBoundingBox().inflate(Math.max(0.5D, entity.getPickRadius()));
            Optional<Vec3> intersection = entityBox.clip(eye, end);
            // When the eye is inside an entity's box, the distance is zero and that entity wins.
            if (entityBox.contains(eye)) {
                intersection = Optional.of(eye);
            }
            if (intersection.isEmpty()) {
                continue;
            }

            double distance = eye.distanceToSqr(intersection.get());
            // Strictly less than, so among equal distances the first entity listed stays chosen.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }

        return best == null ? Optional.empty() : Optional.of(entityTarget(best));
    }

    /**
     * Living entities count when pickable; dropped items and experience orbs are allowed
     * explicitly, items only if their stack is not empty.
     */
    private static boolean isScannableEntity(Entity entity) {
        return entity.isAlive()
                && (entity.isPickable()
                || entity instanceof ItemEntity item && !item.getItem().isEmpty()
                || entity instanceof ExperienceOrb);
    }

    private static ScanTarget entityTarget(Entity entity) {
        // A dropped item is scanned as a single item under its ITEM: key, so it shares a record
        // with the same item in an inventory.
        if (entity instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.getItem().copyWithCount(1);
            AspectList aspects = ItemAspectRegistry.getObjectTags(stack);
            Component displayName = stack.getHoverName();
            String key = itemScanKey(stack);
            double y = entity.getY() + entity.getBbHeight() * 0.5F;
            return new ScanTarget(
                    ScanType.ENTITY,
                    key,
                    displayName,
                    aspects.copy(),
                    scanRewardAspects(aspects, 1),
                    entity.getX(),
                    y,
                    entity.getZ(),
                    null,
                    null);
        }

        AspectList aspects = entityAspects(entity);
        Component displayName = entity.getDisplayName();
        String key = entityScanKey(entity);
        // Living entities place the effect at half their eye height above the feet; others use
        // half the box height.
        double y = entity.getY() + (entity instanceof LivingEntity living
                ? living.getEyeHeight() / 2.0D
                : entity.getBbHeight() * 0.5D);
        return new ScanTarget(
                ScanType.ENTITY,
                key,
                displayName,
                aspects.copy(),
                scanRewardAspects(aspects, entityRewardMultiplier(entity)),
                entity.getX(),
                y,
                entity.getZ(),
                null,
                null);
    }

    /**
     * Casts a ray up to BLOCK_SCAN_RANGE against block outlines and any fluid, and reads the
     * target at the hit block.
     */
    private static Optional<ScanTarget> findBlockTarget(Player player) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getLookAngle().scale(BLOCK_SCAN_RANGE));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return Optional.empty();
        }
        return blockTargetAt(level, hit.getBlockPos());
    }

    /**
     * Checks run in order: non-energized aura node, then a fluid in its own block, then the
     * block's item form, then the fixed block table.
     */
    private static Optional<ScanTarget> blockTargetAt(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof AuraNodeBlockEntity node && !node.isEnergized()) {
            return Optional.of(nodeTarget(level, pos, node));
        }

        FluidState fluidState = level.getFluidState(pos);
        // A fluid is scanned only when the block there is that fluid's own block, so a waterlogged
        // block is scanned as the block; fluids without aspects give no target.
        if (!fluidState.isEmpty()
                && level.getBlockState(pos).getBlock() == fluidState.createLegacyBlock().getBlock()) {
            ScanTarget fluidTarget = fluidTarget(level, pos, fluidState);
            return fluidTarget.rewardAspects().isEmpty() ? Optional.empty() : Optional.of(fluidTarget);
        }

        BlockState state = level.getBlockState(pos);
        // Fully grown wheat (age 7) is scanned as the wheat item; every other block uses its
        // pick-block stack.
        ItemStack clone = state.is(Blocks.WHEAT)
                && state.getValue(CropBlock.AGE) == 7
                ? new ItemStack(Items.WHEAT)
                : state.getBlock().getCloneItemStack(level, pos, state);
        // Blocks with no item form are looked up by id in blockAspects and keyed with BLOCK:; ids
        // outside that table give no target.
        if (clone.isEmpty()) {
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            AspectList aspects = blockAspects(blockId);
            if (aspects.isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(new ScanTarget(
                    ScanType.BLOCK,
                    LEGACY_BLOCK_PREFIX + blockId,
                    state.getBlock().getName(),
                    aspects.copy(),
                    scanRewardAspects(aspects, 1),
                    pos.getX() + 0.5D,
                    pos.getY() + 0.75D,
                    pos.getZ() + 0.5D,
                    null,
                    null));
        }

        // Rewards come from the block's item aspects; jars with an aspect and a positive amount
        // and crucibles only change what is shown.
        AspectList aspects = ItemAspectRegistry.getObjectTags(clone.copyWithCount(1));
        AspectList displayAspects = aspects.copy();
        if (blockEntity instanceof JarBlockEntity jar && jar.getAspect() != null && jar.getAmount() > 0) {
            displayAspects = new AspectList().add(jar.getAspect(), jar.getAmount());
        }
        if (blockEntity instanceof CrucibleBlockEntity crucible) {
            displayAspects = crucible.aspects();
        }

        // With a non-empty clone this is the ITEM: key, so a placed block shares its record with
        // the item.
        String key = blockScanKey(state, clone);
        return Optional.of(new ScanTarget(
                ScanType.BLOCK,
                key,
                clone.getHoverName(),
                displayAspects,
                scanRewardAspects(aspects, 1),
                pos.getX() + 0.5D,
                pos.getY() + 0.75D,
                pos.getZ() + 0.5D,
                null,
                null));
    }

    private static Optional<ScanTarget> findSkyTarget(Player player) {
        Level level = player.level();
        // Dimensions without skylight, with a ceiling or with fixed time have no sky target.
        if (!level.dimensionType().hasSkyLight() || level.dimensionType().hasCeiling()
                || level.dimensionType().hasFixedTime()) {
            return Optional.empty();
        }

        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle().normalize();
        // Looking level or downward, or a colliding block within 128 blocks, rules out the sky.
        if (look.y <= 0.0D || !hasClearSkyLine(player, level, eye, look)) {
            return Optional.empty();
        }

        float sunAngle = level.getSunAngle(1.0F);
        Vec3 sunDirection = celestialDirection(sunAngle);
        // The moon is taken as exactly opposite the sun.
        Vec3 moonDirection = sunDirection.scale(-1.0D);
        // The sun is checked before the moon; stars need the sun below the horizon margin and a
        // steep upward look, e.g. look y 0.5 at night passes.
        if (sunDirection.y > HORIZON_VISIBLE_Y && look.dot(sunDirection) >= SUN_DOT_THRESHOLD) {
            return Optional.of(skyTarget(player, "sun", Component.translatable("scan.thaumcraft.sky.sun"), sunAspects()));
        }
        if (moonDirection.y > HORIZON_VISIBLE_Y && look.dot(moonDirection) >= MOON_DOT_THRESHOLD) {
            return Optional.of(skyTarget(player, "moon", Component.translatable("scan.thaumcraft.sky.moon"), moonAspects()));
        }

        if (sunDirection.y < -HORIZON_VISIBLE_Y && look.y >= STAR_MIN_LOOK_Y) {
            return Optional.of(skyTarget(player, "stars", Component.translatable("scan.thaumcraft.sky.stars"), starAspects()));
        }
        return Optional.empty();
    }

    /**
     * Uses collision shapes and ignores fluids, so looking through water or non-colliding blocks
     * still counts as clear.
     */
    private static boolean hasClearSkyLine(Player player, Level level, Vec3 eye, Vec3 look) {
        Vec3 end = eye.add(look.scale(SKY_SCAN_RANGE));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() != HitResult.Type.BLOCK;
    }

    /**
     * Maps the sun angle in radians onto the x-y plane: 0 gives (0, 1, 0) overhead, pi/2 gives
     * (-1, 0, 0) at the horizon.
     */
    private static Vec3 celestialDirection(float sunAngle) {
        double angle = sunAngle;
        return new Vec3(-Math.sin(angle), Math.cos(angle), 0.0D).normalize();
    }

    /**
     * Effect position is four blocks along the look; the key is "SKY:" plus the id, so each of
     * sun, moon and stars is scanned once per record.
     */
    private static ScanTarget skyTarget(Player player, String id, Component displayName, AspectList aspects) {
        Vec3 effect = player.getEyePosition(1.0F).add(player.getLookAngle().normalize().scale(4.0D));
        return new ScanTarget(
                ScanType.SKY,
                SKY_PREFIX + id,
                displayName,
                aspects.copy(),
                scanRewardAspects(aspects, 1),
                effect.x,
                effect.y,
                effect.z,
                null,
                null);
    }

    /**
     * Since scanRewardAspects keeps only which aspects are present, the sun rewards one point each
     * of four aspects; the amounts here are for display.
     */
    private static AspectList sunAspects() {
        return new AspectList()
                .add(Aspect.LIGHT, 8)
                .add(Aspect.FIRE, 4)
                .add(Aspect.ENERGY, 4)
                .add(Aspect.AURA, 2);
    }

    private static AspectList moonAspects() {
        return new AspectList()
                .add(Aspect.LIGHT, 4)
                .add(Aspect.COLD, 3)
                .add(Aspect.WATER, 2)
                .add(Aspect.ORDER, 2);
    }

    private static AspectList starAspects() {
        return new AspectList()
                .add(Aspect.VOID, 4)
                .add(Aspect.LIGHT, 3)
                .add(Aspect.ELDRITCH, 2)
                .add(Aspect.AURA, 2)
                .add(Aspect.ORDER, 1);
    }

    /**
     * Fixed aspects for blocks with no item form; any id not listed returns an empty list and the
     * block is not scannable.
     */
    private static AspectList blockAspects(ResourceLocation id) {
        if (id == null) {
            return new AspectList();
        }
        if (id.equals(ResourceLocation.withDefaultNamespace("nether_portal"))) {
            return new AspectList().add(Aspect.FIRE, 4).add(Aspect.TRAVEL, 4);
        }
        if (id.equals(ResourceLocation.withDefaultNamespace("end_portal"))) {
            return new AspectList().add(Aspect.ELDRITCH, 4).add(Aspect.TRAVEL, 4);
        }
        if (id.equals(ResourceLocation.withDefaultNamespace("fire"))
                || id.equals(ResourceLocation.withDefaultNamespace("soul_fire"))) {
            return new AspectList().add(Aspect.FIRE, 4);
        }
        if (id.equals(ResourceLocation.withDefaultNamespace("twisting_vines_plant"))) {
            // Vine stem blocks borrow the aspects of the matching vine item.
            return ItemAspectRegistry.getObjectTags(new ItemStack(Items.TWISTING_VINES));
        }
        if (id.equals(ResourceLocation.withDefaultNamespace("weeping_vines_plant"))) {
            return ItemAspectRegistry.getObjectTags(new ItemStack(Items.WEEPING_VINES));
        }
        if (id.equals(ResourceLocation.fromNamespaceAndPath("thaumcraft", "eldritch_trap"))) {
            return new AspectList().add(Aspect.VOID, 8).add(Aspect.ELDRITCH, 8).add(Aspect.SENSES, 4);
        }
        return new AspectList();
    }

    private static ScanTarget fluidTarget(Level level, BlockPos pos, FluidState fluidState) {
        ResourceLocation fluidId = BuiltInRegistries.FLUID.getKey(fluidState.getType());
        String path = fluidId == null ? "" : fluidId.getPath();
        // Still and flowing forms share aspects and a name by matching both registry paths.
        boolean lava = path.equals("lava") || path.equals("flowing_lava");
        boolean water = path.equals("water") || path.equals("flowing_water");
        AspectList aspects = new AspectList();
        Component displayName;
        if (lava) {
            aspects.add(Aspect.FIRE, 3).add(Aspect.EARTH, 1);
            displayName = Component.translatable("block.minecraft.lava");
        } else if (water) {
            aspects.add(Aspect.WATER, 4);
            displayName = Component.translatable("block.minecraft.water");
        } else if (fluidId != null && fluidId.getNamespace().equals("thaumcraft")) {
            String tcPath = path.startsWith("flowing_") ? path.substring("flowing_".length()) : path;
            displayName = Component.translatable("fluid_type.thaumcraft." + tcPath);
        } else {
            displayName = Component.translatable("scan.thaumcraft.fluid.unknown");
        }

        // Fluids are keyed with BLOCK: and their fluid id; canonicalScanKey turns that into ITEM:
        // only when an item has the same id.
        String key = LEGACY_BLOCK_PREFIX + (fluidId == null ? "unknown" : fluidId);
        return new ScanTarget(
                ScanType.BLOCK,
                key,
                displayName,
                aspects.copy(),
                scanRewardAspects(aspects, 1),
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                null,
                null);
    }

    /**
     * Keyed by node id, so each node is scanned once per record; type and modifier are exposed
     * only for non-energized nodes.
     */
    private static ScanTarget nodeTarget(Level level, BlockPos pos, AuraNodeBlockEntity node) {
        AspectList displayAspects = nodeDisplayAspects(node.getAspects());
        boolean energized = node.isEnergized();
        NodeType displayedType = energized ? null : node.getDisplayedNodeType();
        AspectList rewards = nodeRewardAspects(displayAspects, displayedType);
        String key = NODE_PREFIX + node.getNodeId();
        Component name = energized
                ? Component.translatable("scan.thaumcraft.node.energized")
                : node.isGreatwoodHeart()
                ? Component.translatable("scan.thaumcraft.node.greatwood_heart")
                : Component.translatable("block.thaumcraft.aura_node");
        return new ScanTarget(
                ScanType.NODE,
                key,
                name,
                displayAspects,
                rewards,
                pos.getX() + 0.5D,
                pos.getY() + 0.75D,
                pos.getZ() + 0.5D,
                displayedType,
                energized ? null : node.getNodeModifier());
    }

    /**
     * Node aspects are held in hundredths; integer division keeps whole points, e.g. 250 becomes 2
     * and 99 is dropped.
     */
    private static AspectList nodeDisplayAspects(AspectList centivisAspects) {
        AspectList out = new AspectList();
        for (Aspect aspect : centivisAspects.aspects()) {
            int amount = centivisAspects.amount(aspect) / 100;
            if (amount > 0) {
                out.add(aspect, amount);
            }
        }
        return out;
    }

    private static AspectList nodeRewardAspects(AspectList nodeAspects, NodeType type) {
        AspectList out = new AspectList();
        for (Aspect aspect : nodeAspects.aspects()) {
            // Each shown aspect rewards a tenth of its amount with a floor of 4, e.g. 2 gives 4
            // and 60 gives 6.
            mergeMax(out, aspect, Math.max(4, nodeAspects.amount(aspect) / 10));
        }
        if (type == null) {
            return out;
        }
        switch (type) {
            // Type bonuses raise an aspect to at least the given amount through mergeMax.
            case UNSTABLE -> mergeMax(out, Aspect.ENTROPY, 4);
            case HUNGRY -> mergeMax(out, Aspect.HUNGER, 4);
            case TAINTED -> mergeMax(out, Aspect.TAINT, 4);
            case PURE -> {
                mergeMax(out, Aspect.HEAL, 2);
                // Pure and dark nodes add 2 of their second aspect on top of any existing amount,
                // e.g. a pure node showing ORDER 3 ends with ORDER 4 + 2.
                out.add(Aspect.ORDER, 2);
            }
            case DARK -> {
                mergeMax(out, Aspect.DEATH, 2);
                out.add(Aspect.DARKNESS, 2);
            }
            default -> {
            }
        }
        return out;
    }

    /**
     * Raises the aspect to the given amount if lower; never lowers it.
     */
    private static void mergeMax(AspectList list, Aspect aspect, int amount) {
        list.set(aspect, Math.max(list.amount(aspect), amount));
    }

    private static AspectList scanRewardAspects(AspectList displayAspects, int multiplier) {
        return scanRewardAspects(displayAspects);
    }

    /**
     * Rewards one point per distinct aspect whatever its amount, e.g. LIGHT 8 and FIRE 4 give
     * LIGHT 1 and FIRE 1; null gives an empty list.
     */
    public static AspectList scanRewardAspects(AspectList displayAspects) {
        AspectList out = new AspectList();
        if (displayAspects == null) {
            return out;
        }
        for (Aspect aspect : displayAspects.aspects()) {
            out.add(aspect, 1);
        }
        return out;
    }

    /**
     * Tiers are checked from highest down using substring matches on the type path, so for example
     * "wither_skeleton" contains "wither" and lands in the 16 tier.
     */
    private static int entityRewardMultiplier(Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String path = id == null ? "" : id.getPath();
        if (path.contains("ender_dragon") || path.contains("wither")) {
            return 16;
        }
        // Exact matches here are checked before the "guardian" substring, so the elder guardian
        // gets 8 rather than 4.
        if (path.equals("warden") || path.equals("elder_guardian") || path.equals("ravager") || path.equals("evoker")) {
            return 8;
        }
        if (path.contains("guardian") || path.contains("piglin_brute") || path.contains("breeze")) {
            return 4;
        }
        if (path.contains("zombie") || path.contains("skeleton") || path.contains("creeper")
                || path.contains("spider") || path.contains("slime") || path.contains("ghast")
                || path.contains("enderman") || path.contains("blaze")
                || path.contains("witch") || path.contains("pillager") || path.contains("vindicator")) {
            return 3;
        }
        // Players and other living entities fall to 2, non-living entities to 1.
        if (entity instanceof Player) {
            return 2;
        }
        return entity instanceof LivingEntity ? 2 : 1;
    }

    public static AspectList entityAspects(Entity entity) {
        // Aspects registered through the API take precedence over everything below.
        AspectList registered = ThaumcraftApi.getEntityAspects(entity);
        if (registered != null) {
            return registered;
        }

        AspectList aspects = new AspectList();
        if (entity instanceof ExperienceOrb) {
            return aspects.add(Aspect.MIND, 5);
        }

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String path = id == null ? "" : id.getPath();
        // Entities in the thaumcraft namespace are handled only by legacyThaumcraftEntityAspects,
        // which may return an empty list.
        if (id != null && "thaumcraft".equals(id.getNamespace())) {
            return legacyThaumcraftEntityAspects(entity, path);
        }
        if (path.equals("warden")) {
            return aspects.add(Aspect.PROFUNDUM, 8).add(Aspect.SENSES, 8).add(Aspect.SONUS, 8)
                    .add(Aspect.DARKNESS, 6).add(Aspect.DEATH, 4);
        }
        if (path.equals("ender_dragon")) {
            return aspects.add(Aspect.ELDRITCH, 20).add(Aspect.BEAST, 20).add(Aspect.ENTROPY, 20);
        }
        if (path.equals("wither")) {
            return aspects.add(Aspect.UNDEAD, 20).add(Aspect.ENTROPY, 20).add(Aspect.FIRE, 15);
        }
        if (path.equals("elder_guardian")) {
            return aspects.add(Aspect.BEAST, 6).add(Aspect.WATER, 6).add(Aspect.AESTUS, 4).add(Aspect.SENSES, 2);
        }
        if (path.equals("guardian")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.WATER, 3).add(Aspect.AESTUS, 2).add(Aspect.SENSES, 1);
        }
        if (path.equals("ravager")) {
            return aspects.add(Aspect.BEAST, 6).add(Aspect.IMPERIUM, 4).add(Aspect.WEAPON, 3).add(Aspect.EARTH, 3);
        }
        if (path.equals("breeze")) {
            return aspects.add(Aspect.AIR, 4).add(Aspect.MOTION, 4).add(Aspect.WEATHER, 2).add(Aspect.SONUS, 1);
        }
        // Exact paths for these variants are checked before the "zombie" and "skeleton" substring
        // rules, which would otherwise match them.
        if (path.equals("wither_skeleton")) {
            return aspects.add(Aspect.UNDEAD, 4).add(Aspect.MAN, 1).add(Aspect.FIRE, 2);
        }
        if (path.equals("zombified_piglin")) {
            return aspects.add(Aspect.UNDEAD, 4).add(Aspect.FIRE, 2);
        }
        if (path.equals("giant")) {
            return aspects.add(Aspect.UNDEAD, 4).add(Aspect.MAN, 3).add(Aspect.EARTH, 3);
        }
        // Any other path containing "zombie", such as a zombie villager, shares one profile.
        if (path.contains("zombie")) {
            return aspects.add(Aspect.UNDEAD, 2).add(Aspect.MAN, 1).add(Aspect.EARTH, 1);
        }
        if (path.contains("skeleton")) {
            return aspects.add(Aspect.UNDEAD, 3).add(Aspect.MAN, 1).add(Aspect.EARTH, 1);
        }
        // Requires both the exact path and a Creeper instance; a charged creeper adds ENERGY and
        // raises the amounts.
        if (path.equals("creeper") && entity instanceof Creeper creeper) {
            return creeper.isPowered()
                    ? aspects.add(Aspect.PLANT, 3).add(Aspect.FIRE, 3).add(Aspect.ENERGY, 3)
                    : aspects.add(Aspect.PLANT, 2).add(Aspect.FIRE, 2);
        }
        if (path.equals("pig")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.EARTH, 2);
        }
        if (path.equals("sheep")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.EARTH, 2);
        }
        if (path.equals("cow")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.EARTH, 3);
        }
        if (path.equals("mooshroom")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.PLANT, 1).add(Aspect.EARTH, 2);
        }
        if (path.equals("horse") || path.equals("donkey") || path.equals("mule")) {
            return aspects.add(Aspect.BEAST, 4).add(Aspect.EARTH, 1).add(Aspect.AIR, 1);
        }
        if (path.equals("llama") || path.equals("trader_llama") || path.equals("camel")) {
            return aspects.add(Aspect.BEAST, 4).add(Aspect.EARTH, 2).add(Aspect.TRAVEL, 1);
        }
        if (path.equals("chicken")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.FLIGHT, 2).add(Aspect.AIR, 1);
        }
        if (path.equals("rabbit")) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.EARTH, 1).add(Aspect.CROP, 1);
        }
        if (path.equals("parrot")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.FLIGHT, 3).add(Aspect.AIR, 1).add(Aspect.SENSES, 1);
        }
        if (path.equals("squid")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.WATER, 2);
        }
        if (path.equals("glow_squid")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.WATER, 2).add(Aspect.AESTUS, 1).add(Aspect.LIGHT, 1);
        }
        if (path.equals("dolphin")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.WATER, 3).add(Aspect.AESTUS, 2).add(Aspect.SENSES, 1);
        }
        if (path.equals("turtle")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.WATER, 2).add(Aspect.AESTUS, 2).add(Aspect.ARMOR, 1);
        }
        if (path.equals("axolotl")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.WATER, 2).add(Aspect.AESTUS, 1).add(Aspect.HEAL, 1);
        }
        if (path.equals("cod") || path.equals("salmon") || path.equals("pufferfish")
                || path.equals("tropical_fish")) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.WATER, 2).add(Aspect.AESTUS, 1);
        }
        if (path.equals("wolf")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.EARTH, 3);
        }
        if (path.equals("cat") || path.equals("ocelot")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.ENTROPY, 3);
        }
        if (path.equals("fox")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.ENTROPY, 2).add(Aspect.SENSES, 1);
        }
        if (path.equals("polar_bear")) {
            return aspects.add(Aspect.BEAST, 4).add(Aspect.COLD, 2).add(Aspect.EARTH, 1);
        }
        if (path.equals("panda")) {
            return aspects.add(Aspect.BEAST, 4).add(Aspect.PLANT, 2).add(Aspect.EARTH, 1);
        }
        if (path.equals("bat")) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.FLIGHT, 1).add(Aspect.AIR, 1);
        }
        if (path.equals("frog") || path.equals("tadpole")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.WATER, 1).add(Aspect.SLIME, 1);
        }
        if (path.equals("sniffer")) {
            return aspects.add(Aspect.BEAST, 4).add(Aspect.SENSES, 3).add(Aspect.RELIQUIAE, 2)
                    .add(Aspect.PLANT, 1);
        }
        if (path.equals("allay")) {
            return aspects.add(Aspect.MAGIC, 3).add(Aspect.FLIGHT, 2).add(Aspect.MIND, 1);
        }
        if (path.equals("armadillo")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.ARMOR, 2).add(Aspect.EARTH, 1);
        }
        if (path.equals("goat")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.EARTH, 2).add(Aspect.SONUS, 1);
        }
        if (path.equals("bee")) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.FLIGHT, 1).add(Aspect.PLANT, 1)
                    .add(Aspect.ADHAESIO, 1);
        }
        if (path.equals("cave_spider")) {
            return aspects.add(Aspect.BEAST, 2).add(Aspect.POISON, 2).add(Aspect.EARTH, 1);
        }
        if (path.equals("spider")) {
            return aspects.add(Aspect.BEAST, 3).add(Aspect.ENTROPY, 2);
        }
        if (path.equals("slime")) {
            return aspects.add(Aspect.SLIME, 2).add(Aspect.WATER, 2);
        }
        if (path.equals("magma_cube")) {
            return aspects.add(Aspect.SLIME, 3).add(Aspect.FIRE, 2);
        }
        if (path.equals("ghast")) {
            return aspects.add(Aspect.UNDEAD, 3).add(Aspect.FIRE, 2);
        }
        if (path.equals("enderman")) {
            return aspects.add(Aspect.ELDRITCH, 4).add(Aspect.TRAVEL, 2).add(Aspect.AIR, 2);
        }
        if (path.equals("silverfish")) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.EARTH, 1);
        }
        if (path.equals("endermite")) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.VOID, 1).add(Aspect.PROFUNDUM, 1);
        }
        if (path.equals("blaze")) {
            return aspects.add(Aspect.ELDRITCH, 4).add(Aspect.FIRE, 1);
        }
        if (path.equals("witch")) {
            return aspects.add(Aspect.MAN, 3).add(Aspect.MAGIC, 2).add(Aspect.FIRE, 1);
        }
        if (path.equals("villager")) {
            return aspects.add(Aspect.MAN, 3).add(Aspect.AIR, 2);
        }
        if (path.equals("pillager") || path.equals("vindicator") || path.equals("evoker")
                || path.equals("illusioner")) {
            return aspects.add(Aspect.MAN, 3).add(Aspect.IMPERIUM, 3).add(Aspect.WEAPON, 2)
                    .add(Aspect.GREED, 1);
        }
        if (path.equals("vex")) {
            return aspects.add(Aspect.SOUL, 3).add(Aspect.MAGIC, 2).add(Aspect.FLIGHT, 2)
                    .add(Aspect.IMPERIUM, 1);
        }
        if (path.equals("iron_golem")) {
            return aspects.add(Aspect.METAL, 4).add(Aspect.EARTH, 3);
        }
        if (path.equals("snow_golem")) {
            return aspects.add(Aspect.COLD, 3).add(Aspect.WATER, 1);
        }
        // Substring match, so every boat type shares one profile.
        if (path.contains("boat")) {
            return aspects.add(Aspect.MECHANISM, 2).add(Aspect.WATER, 2);
        }
        if (path.equals("minecart")) {
            return aspects.add(Aspect.MECHANISM, 3).add(Aspect.AIR, 2);
        }
        if (path.equals("chest_minecart")) {
            return aspects.add(Aspect.MECHANISM, 3).add(Aspect.AIR, 1).add(Aspect.VOID, 1);
        }
        if (path.equals("furnace_minecart") || path.equals("tnt_minecart")) {
            return aspects.add(Aspect.MECHANISM, 3).add(Aspect.AIR, 1).add(Aspect.FIRE, 1);
        }
        if (path.equals("hopper_minecart")) {
            return aspects.add(Aspect.MECHANISM, 3).add(Aspect.AIR, 1).add(Aspect.EXCHANGE, 1);
        }
        if (path.equals("spawner_minecart")) {
            return aspects.add(Aspect.MECHANISM, 3).add(Aspect.AIR, 1).add(Aspect.MAGIC, 1);
        }
        if (path.equals("end_crystal")) {
            return aspects.add(Aspect.ELDRITCH, 3).add(Aspect.MAGIC, 3).add(Aspect.HEAL, 3);
        }
        if (path.equals("item_frame") || path.equals("glow_item_frame")) {
            return aspects.add(Aspect.SENSES, 3).add(Aspect.CLOTH, 1);
        }
        if (path.equals("painting")) {
            return aspects.add(Aspect.SENSES, 5).add(Aspect.CLOTH, 3);
        }
        // Players reach this only when their type path matched none of the names above.
        if (entity instanceof Player player) {
            return playerAspects(player);
        }
        // Fallback: living entities get BEAST and LIFE, everything else one MOTION point.
        if (entity instanceof LivingEntity) {
            return aspects.add(Aspect.BEAST, 1).add(Aspect.LIFE, 1);
        }
        return aspects.add(Aspect.MOTION, 1);
    }

    private static AspectList legacyThaumcraftEntityAspects(Entity entity, String path) {
        AspectList aspects = new AspectList();
        // Wisps add two of their own aspect when they carry one, plus fixed MAGIC and AIR.
        if (entity instanceof WispEntity wisp) {
            Aspect aspect = wisp.getAspect();
            if (aspect != null) {
                aspects.add(aspect, 2);
            }
            aspects.add(Aspect.MAGIC, 1).add(Aspect.AIR, 1);
            return aspects;
        }
        if (entity instanceof PechEntity pech) {
            // Pech type 2 gets 4 MAGIC instead of 2; type 0 adds GREED and type 1 adds WEAPON.
            aspects.add(Aspect.MAN, 2).add(Aspect.MAGIC, pech.getPechType() == 2 ? 4 : 2)
                    .add(Aspect.EXCHANGE, 2);
            if (pech.getPechType() == 0) {
                aspects.add(Aspect.GREED, 2);
            }
            if (pech.getPechType() == 1) {
                aspects.add(Aspect.WEAPON, 2);
            }
            return aspects;
        }
        return switch (path) {
            case "primal_orb" -> aspects.add(Aspect.AIR, 5).add(Aspect.ENTROPY, 10).add(Aspect.MAGIC, 10)
                    .add(Aspect.ENERGY, 10);
            case "fire_bat" -> aspects.add(Aspect.BEAST, 2).add(Aspect.FLIGHT, 1).add(Aspect.FIRE, 2);
            case "thaumic_slime" -> aspects.add(Aspect.SLIME, 2).add(Aspect.MAGIC, 1).add(Aspect.WATER, 1);
            case "brainy_zombie" -> aspects.add(Aspect.UNDEAD, 3).add(Aspect.MAN, 1).add(Aspect.MIND, 1)
                    .add(Aspect.EARTH, 1);
            case "giant_brainy_zombie" -> aspects.add(Aspect.UNDEAD, 4).add(Aspect.MAN, 2).add(Aspect.MIND, 1)
                    .add(Aspect.EARTH, 2);
            case "taintacle" -> aspects.add(Aspect.TAINT, 3).add(Aspect.WATER, 2);
            case "taintacle_small" -> aspects.add(Aspect.TAINT, 1).add(Aspect.WATER, 1);
            case "taint_spider" -> aspects.add(Aspect.TAINT, 1).add(Aspect.EARTH, 1);
            case "taint_spore", "taint_spore_swarmer" -> aspects.add(Aspect.TAINT, 2).add(Aspect.AIR, 2);
            case "taint_swarm" -> aspects.add(Aspect.TAINT, 3).add(Aspect.AIR, 3);
            case "taint_pig", "taint_sheep" -> aspects.add(Aspect.TAINT, 2).add(Aspect.EARTH, 2);
            case "taint_cow" -> aspects.add(Aspect.TAINT, 3).add(Aspect.EARTH, 3);
            case "taint_chicken" -> aspects.add(Aspect.TAINT, 2).add(Aspect.FLIGHT, 2).add(Aspect.AIR, 1);
            case "taint_villager" -> aspects.add(Aspect.TAINT, 3).add(Aspect.AIR, 2);
            case "taint_creeper" -> aspects.add(Aspect.TAINT, 2).add(Aspect.FIRE, 2);
            case "eldritch_guardian" -> aspects.add(Aspect.ELDRITCH, 4).add(Aspect.DEATH, 2).add(Aspect.UNDEAD,
                    4);
            case "eldritch_orb" -> aspects.add(Aspect.ELDRITCH, 2).add(Aspect.DEATH, 2);
            case "mind_spider" -> aspects.add(Aspect.TAINT, 2).add(Aspect.FIRE, 2);
            case "cultist_knight", "cultist_cleric" -> aspects.add(Aspect.ELDRITCH, 1).add(Aspect.MAN, 2)
                    .add(Aspect.ENTROPY, 1);
            case "golem" -> aspects.add(Aspect.AIR, 2).add(Aspect.EARTH, 2).add(Aspect.MAGIC, 2);
            // Unlisted thaumcraft entities get an empty list and so cannot be scanned.
            default -> aspects;
        };
    }

    private static AspectList playerAspects(Player player) {
        // Every player starts with MAN 4; three specific profile names, compared without case, get
        // a fixed 20 of one aspect instead of random picks.
        AspectList aspects = new AspectList().add(Aspect.MAN, 4);
        String name = player.getGameProfile().getName();
        if (name.equalsIgnoreCase("sample_user_one")) {
            return aspects.add(Aspect.ELDRITCH, 20);
        }
        if (name.equalsIgnoreCase("sample_user_two")) {
            return aspects.add(Aspect.BEAST, 20);
        }
        if (name.equalsIgnoreCase("sample_user_three")) {
            return aspects.add(Aspect.EXCHANGE, 20);
        }

        // Other players get three aspects picked deterministically from their name.
        Random random = new Random(("player_" + name).hashCode());
        // Seeded from the hash of "player_" plus the name, so the same name yields the same three
        // picks each time; picks draw with replacement, so an aspect can be chosen more than once.
        List<Aspect> aspectPool = Aspect.ordered();
        for (int i = 0; i < 3; i++) {
            aspects.add(aspectPool.get(random.nextInt(aspectPool.size())), 4);
        }
        return aspects;
    }

    private static String itemKey(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Variant suffixes make separate scan records, e.g. a baby zombie is
     * "ENTITY:minecraft:zombie:CHILD"; each player name is its own record.
     */
    public static String entityScanKey(Entity entity) {
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        StringBuilder key = new StringBuilder(ENTITY_PREFIX).append(entityId == null ? "generic" : entityId);
        if (entity instanceof Player player) {
            key.append(":PLAYER=").append(player.getGameProfile().getName());
        }
        if ((entity instanceof AgeableMob mob && mob.isBaby()) || entity instanceof Zombie zombie && zombie.isBaby()) {
            key.append(":CHILD");
        }
        if (entity instanceof Creeper creeper) {
            // A swell direction of 1 means the creeper is currently swelling.
            if (creeper.getSwellDir() == 1) {
                key.append(":FLASHING");
            }
            if (creeper.isPowered()) {
                key.append(":POWERED");
            }
        }
        if (entity instanceof ThaumcraftGolemEntity golem) {
            key.append(":GOLEM=").append(golem.getGolemType().name());
        }
        if (entity instanceof PechEntity pech) {
            key.append(":TYPE=").append(pech.getPechType());
        }
        if (entity instanceof WispEntity wisp) {
            key.append(":TYPE=").append(wisp.getAspectTag());
        }
        return key.toString();
    }

    private static String itemScanKey(ItemStack stack) {
        return ITEM_PREFIX + itemKey(stack);
    }

    /**
     * Returns the part after the prefix, or null when the key lacks that prefix.
     */
    private static String scanId(String key, String prefix) {
        return key != null && key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }

    /**
     * Any non-empty clone gives an ITEM: key; otherwise the block's registry id is used with
     * BLOCK:.
     */
    private static String blockScanKey(BlockState state, ItemStack clone) {
        if (clone != null && !clone.isEmpty()) {
            return itemScanKey(clone);
        }
        return LEGACY_BLOCK_PREFIX + blockKey(state.getBlock());
    }

    private static String blockKey(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    /**
     * True if any alias of the key is set to true.
     */
    private static boolean hasScannedKey(CompoundTag scanned, String key) {
        for (String alias : scanKeyAliases(key)) {
            if (scanned.getBoolean(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes true under every alias, so later lookups under older or newer prefixes all match.
     */
    private static void putScannedKeys(CompoundTag scanned, String key) {
        for (String alias : scanKeyAliases(key)) {
            scanned.putBoolean(alias, true);
        }
    }

    private static void removeModernPositionNodeScans(CompoundTag scanned) {
        // The key set is copied because entries are removed while looping.
        for (String key : new ArrayList<>(scanned.getAllKeys())) {
            String nodeId = nodeIdFromScanKey(key);
            if (isModernPositionNodeId(nodeId)) {
                scanned.remove(key);
            }
        }
    }

    private static String nodeIdFromScanKey(String key) {
        if (key == null) {
            return null;
        }
        if (key.startsWith(NODE_PREFIX)) {
            return key.substring(NODE_PREFIX.length());
        }
        if (key.startsWith("@NODE")) {
            return key.substring("@NODE".length());
        }
        if (key.startsWith("NODE")) {
            return key.substring("NODE".length());
        }
        return null;
    }

    private static boolean isModernPositionNodeId(String id) {
        // Split with limit -1 keeps empty trailing parts, so a trailing colon still counts towards
        // the five parts; e.g. "minecraft:overworld:10:64:-3" qualifies.
        String[] parts = id == null ? new String[0] : id.split(":", -1);
        if (parts.length != 5 || parts[0].isBlank() || parts[1].isBlank()) {
            return false;
        }
        try {
            Integer.parseInt(parts[2]);
            Integer.parseInt(parts[3]);
            Integer.parseInt(parts[4]);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Example: "ITEM:minecraft:stone" expands to itself, "ITEMENTITY:minecraft:stone",
     * "BLOCK:minecraft:stone" and "@" plus the hash of "minecraft:stone:-1"; a null or blank key
     * gives an empty set, so writes and lookups do nothing.
     */
    private static Set<String> scanKeyAliases(String key) {
        LinkedHashSet<String> aliases = new LinkedHashSet<>();
        if (key == null || key.isBlank()) {
            return aliases;
        }

        String canonical = canonicalScanKey(key);
        aliases.add(canonical);
        aliases.add(key);
        if (canonical.startsWith(ITEM_PREFIX)) {
            String id = canonical.substring(ITEM_PREFIX.length());
            aliases.add(LEGACY_ITEM_ENTITY_PREFIX + id);
            aliases.add(LEGACY_BLOCK_PREFIX + id);
            aliases.add("@" + (id + ":-1").hashCode());
        } else if (canonical.startsWith(LEGACY_BLOCK_PREFIX)) {
            String id = canonical.substring(LEGACY_BLOCK_PREFIX.length());
            aliases.add(ITEM_PREFIX + id);
            aliases.add(LEGACY_ITEM_ENTITY_PREFIX + id);
        } else if (canonical.startsWith(NODE_PREFIX)) {
            String id = canonical.substring(NODE_PREFIX.length());
            aliases.add("@NODE" + id);
            aliases.add("NODE" + id);
        }
        return aliases;
    }

    /**
     * ITEMENTITY: keys always become ITEM:; BLOCK: keys do only when the id parses and is a
     * registered item; all other keys are returned unchanged.
     */
    private static String canonicalScanKey(String key) {
        if (key.startsWith(LEGACY_ITEM_ENTITY_PREFIX)) {
            return ITEM_PREFIX + key.substring(LEGACY_ITEM_ENTITY_PREFIX.length());
        }
        if (key.startsWith(LEGACY_BLOCK_PREFIX)) {
            String id = key.substring(LEGACY_BLOCK_PREFIX.length());
            ResourceLocation itemId = ResourceLocation.tryParse(id);
            if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) {
                return ITEM_PREFIX + id;
            }
        }
        return key;
    }

    /**
     * Missing compounds are created and stored before returning, so writes to the result persist
     * in the player's data.
     */
    private static CompoundTag scannedTag(Player player) {
        CompoundTag data = PlayerProgressData.persistentData(player);
        if (player instanceof ServerPlayer serverPlayer) {
            if (!data.contains(SCANNED_BY_WORLD_TAG, Tag.TAG_COMPOUND)) {
                data.put(SCANNED_BY_WORLD_TAG, new CompoundTag());
            }
            CompoundTag byWorld = data.getCompound(SCANNED_BY_WORLD_TAG);
            // Server players' records are keyed by the id ThaumcraftWorldIdentityData holds for
            // their current level, giving separate scan records per world id.
            String worldId = ThaumcraftWorldIdentityData.get(serverPlayer.serverLevel()).id();
            if (!byWorld.contains(worldId, Tag.TAG_COMPOUND)) {
                byWorld.put(worldId, new CompoundTag());
            }
            return byWorld.getCompound(worldId);
        }
        if (!data.contains(SCANNED_TAG, Tag.TAG_COMPOUND)) {
            data.put(SCANNED_TAG, new CompoundTag());
        }
        return data.getCompound(SCANNED_TAG);
    }

    public enum ScanType {
        ITEM,
        BLOCK,
        ENTITY,
        NODE,
        SKY
    }

    /**
     * Carries everything needed to show and complete a scan; the effect coordinates place
     * particles, and nodeType and nodeModifier are filled only for aura nodes.
     */
    public record ScanTarget(
            ScanType type,
            String key,
            Component displayName,
            AspectList displayAspects,
            AspectList rewardAspects,
            double effectX,
            double effectY,
            double effectZ,
            NodeType nodeType,
            NodeModifier nodeModifier) {
    }
}
