/*
 * Harvests grown crops or fells trees around the golem's home, depending on the crops flag fixed
 * at construction. canUse throttles and runs a search: a shuffled column scan for crops, or a
 * nearest-trunk-base scan for logs. It drops any target with no reachable standing spot. start
 * paths to a stand position within reach. tick walks, repaths when stalled, counts down a
 * hardness-based break delay and then harvests, after which chooseContinuation retargets the same
 * trunk or a nearby match. Failed targets enter a timed block list that every search checks.
 */
package thaumcraft.common.entities.ai;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import thaumcraft.common.blockentities.ManaPodBlockEntity;
import thaumcraft.common.blocks.ManaPodBlock;
import thaumcraft.common.entities.golem.GolemConfigRuntime;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.utils.BlockUtils;
import thaumcraft.common.lib.utils.CropUtils;

public final class GolemHarvestGoal extends Goal {
    /**
     * Budget of canContinueToUse checks per target; restartTarget resets it, so work on one target
     * ends after about 200 checks.
     */
    private static final int WORK_TIMEOUT = 200;
    /**
     * Game ticks a failed target stays excluded from all searches.
     */
    private static final int TARGET_COOLDOWN_TICKS = 100;
    /**
     * Consecutive failed repaths in tick before the target is blocked and dropped.
     */
    private static final int MAX_PATH_FAILURES = 3;
    /**
     * Squared distance, so within 2 blocks of the block centre; it decides both when breaking
     * starts and which stand spots count.
     */
    private static final double HARVEST_REACH_SQR = 4.0D;
    /**
     * Fallback identity for fake players: crop clicks always use it, and log breaking uses it when
     * the golem has no owner.
     */
    private static final GameProfile GOLEM_PROFILE = new GameProfile(
            UUID.fromString("4c454741-4359-5448-4155-4d474f4c454d"),
            "[ThaumcraftGolem]");
    private final ThaumcraftGolemEntity golem;
    private final boolean crops;
    private final int core;
    /**
     * Search radius derived from workRange, at least 1: with workRange 10, crops get ceil(2.5)=3
     * and logs get ceil(3.33)=4.
     */
    private final int distance;
    /**
     * Persistent shuffled queue of columns around home; it is refilled only once emptied, so
     * successive searches resume where the last stopped.
     */
    private final List<BlockPos> cropChecklist = new ArrayList<>();
    @Nullable private BlockPos target;
    @Nullable private BlockState targetState;
    @Nullable private BlockPos standTarget;
    /**
     * -1 means the break timer has not started; tick sets it once the golem is in reach, and it
     * stays 0 after a harvest until setTarget or stop resets it.
     */
    private int delay = -1;
    private int maxDelay = 1;
    private int animationInterval = 1;
    private int timeout;
    private int repathTicks;
    private int stalledTicks;
    private int pathFailures;
    private Vec3 lastPosition = Vec3.ZERO;
    /**
     * Position to game tick until which it is skipped; expired entries are removed lazily by
     * isTargetBlocked.
     */
    private final Map<BlockPos, Long> blockedTargets = new HashMap<>();
    private long nextSearchTick;

    public GolemHarvestGoal(ThaumcraftGolemEntity golem, boolean crops) {
        this.golem = golem;
        this.crops = crops;
        this.core = crops ? 3 : 7;
        this.distance = Math.max(1, (int) Math.ceil(golem.workRange() / (crops ? 4.0D : 3.0D)));
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Searches only with empty hands, no break timer running and the search throttle elapsed.
        if (golem.isActive() && golem.getCore() == core && golem.carried().isEmpty()
                && this.delay < 0 && golem.level().getGameTime() >= nextSearchTick) {
            // Scheduled before searching, so a fruitless search also waits a full interval.
            nextSearchTick = golem.level().getGameTime() + GolemConfigRuntime.searchIntervalTicks();
            var next = crops ? findMatureCrop() : findLog();
            if (next == null) return false;
            setTarget(next);
            // Already in reach, so no path is needed.
            if (golem.distanceToSqr(Vec3.atCenterOf(next)) <= HARVEST_REACH_SQR) return true;
            // No reachable stand spot: block the target so the next search skips it.
            if (findWorkPath(null) == null) {
                blockTarget(next);
                target = null;
                targetState = null;
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // timeout is decremented only when every earlier check passes. Any change to the block
        // since setTarget ends the goal, whether it was broken, grew, or was harvested here.
        if (golem.isActive() && golem.getCore() == core && target != null && targetState != null && targetState.equals(golem.level().getBlockState(target))
                && timeout-- > 0) return true;
        return false;
    }

    @Override
    public void start() {
        restartTarget();
    }

    @Override
    public void stop() {
        // Runs before target is cleared, because clearBreakProgress needs the position.
        this.clearBreakProgress();
        this.golem.getNavigation().stop();
        delay = -1;
        target = null;
        targetState = null;
        standTarget = null;
        repathTicks = 0;
        stalledTicks = 0;
        pathFailures = 0;
    }

    @Override
    public void tick() {
        if (target == null || targetState == null) return;
        golem.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 30.0F, 30.0F);
        // Movement phase: until in reach, only track stalling and repath.
        if (golem.distanceToSqr(Vec3.atCenterOf(target)) > HARVEST_REACH_SQR) {
            Vec3 position = golem.position();
            // Moving less than 0.1 block since the last reference point counts as a stalled tick;
            // 20 in a row marks the golem stalled.
            if (position.distanceToSqr(lastPosition) < 0.01D) stalledTicks++;
            else {
                stalledTicks = 0;
                lastPosition = position;
            }
            boolean stalled = stalledTicks >= 20;
            if (--repathTicks <= 0 || golem.getNavigation().isDone() || stalled) {
                // When stalled, the current stand spot is passed as the one to avoid, so another
                // is preferred; it is still used if nothing else is reachable.
                var route = findWorkPath(stalled ? standTarget : null);
                // The old path is cleared before a new one is issued, even when no route was
                // found.
                golem.getNavigation().stop();
                if (route != null && golem.getNavigation().moveTo(route.path(), 1.0D)) {
                    standTarget = route.destination();
                    pathFailures = 0;
                    repathTicks = 20;
                } else {
                    pathFailures++;
                    // A failed repath retries after 10 ticks; three failures in a row block the
                    // target.
                    repathTicks = 10;
                    if (pathFailures >= MAX_PATH_FAILURES) {
                        blockTarget(target);
                        target = null;
                        targetState = null;
                    }
                }
                // The stall window restarts from here after a forced repath, so the next forced
                // repath needs another 20 stalled ticks.
                if (stalled) {
                    stalledTicks = 0;
                    lastPosition = position;
                }
            }
            return;
        }
        golem.getNavigation().stop();
        stalledTicks = 0;

        if (delay < 0) {
            // Negative hardness is clamped to 0, so the minimum delay applies. Example log with
            // strength 2 and hardness 2: base 8-2=6, delay round(12)=12, animation every 12/3=4
            // ticks. A crop with hardness 0 falls to the 10-tick floor. When strength makes the
            // base negative, the floor also applies.
            float hardness = Math.max(0F, targetState.getDestroySpeed(golem.level(), target));
            int strength = golem.getGolemType().strength + golem.getUpgradeAmount(1);
            float base = crops ? 20F - strength * 2F : 8F - strength;
            delay = Math.max(crops ? 10 : 4, Math.round(base * hardness));
            maxDelay = delay;
            animationInterval = Math.max(1, delay / (crops ? 6 : 3));
        }

        // After a harvest delay is 0 until a new target resets it, so tick idles instead of
        // harvesting twice.
        if (delay <= 0) return;
        delay--;
        // Crack stages and sounds play only on interval multiples while the golem stands still.
        if (delay > 0 && delay % animationInterval == 0 && golem.getNavigation().isDone()) this.animateBreak();

        if (delay == 0) {
            // The overlay is removed before harvesting, while target still names the block being
            // broken.
            this.clearBreakProgress();
            if (crops) harvestCrop();else
                harvestFurthestLog();
            chooseContinuation();
        }
    }

    private void setTarget(BlockPos pos) {
        // The state snapshot is what canContinueToUse compares against, and delay -1 makes tick
        // recompute the break time for the new block.
        target = pos.immutable();
        targetState = golem.level().getBlockState(target);
        delay = -1;
    }

    private void restartTarget() {
        if (target == null) return;
        timeout = WORK_TIMEOUT;
        repathTicks = 0;
        stalledTicks = 0;
        pathFailures = 0;
        // Resetting the reference point prevents movement from the previous target from counting
        // against stall detection.
        lastPosition = golem.position();
        var route = findWorkPath(null);
        golem.getNavigation().stop();
        if (route != null && golem.getNavigation().moveTo(route.path(), 1.0D)) {
            standTarget = route.destination();
            repathTicks = 20;
        } else pathFailures = 1;
    }

    private void chooseContinuation() {
        if (target == null) return;
        // Log work stops once nothing more can be carried; the cleared target makes
        // canContinueToUse end the goal.
        if (!crops && golem.carrySpace() <= 0) {
            target = null;
            targetState = null;
            return;
        }
        // Only the connected log returned by findFurthestConnectedLog was removed, so if the
        // target is still a log it is re-snapshotted and worked again.
        if (!crops && isLog(target)) {
            setTarget(target);
            restartTarget();
            return;
        }
        // If nothing adjacent is found, target keeps its stale state, so canContinueToUse fails
        // and the goal stops.
        var adjacent = findAdjacent(target);
        if (adjacent != null) {
            setTarget(adjacent);
            restartTarget();
        }
    }

    private void animateBreak() {
        if (target == null || targetState == null || !(golem.level() instanceof ServerLevel server)) return;
        golem.startActionTimer();
        var sound = targetState.getSoundType(golem.level(), target, golem);
        server.playSound(null, target, sound.getBreakSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 0.7F) / 8F, sound.getPitch() * 0.5F);
        // Crack stage rises from 0 towards 9 as delay falls: with maxDelay 12 and delay 4 it is
        // (int)(9*(2/3))=6.
        int stage = (int) (9F * (1F - delay / (float) maxDelay));
        server.destroyBlockProgress(golem.getId(), target, stage);
    }
    private void clearBreakProgress() {
        // Progress is keyed by the golem's entity id; -1 removes the overlay.
        if (target != null && golem.level() instanceof ServerLevel server) server.destroyBlockProgress(golem.getId(), target, -1);
    }

    @Nullable private BlockPos findMatureCrop() {
        if (cropChecklist.isEmpty()) {
            var home = golem.home();
            for (int x = -distance; x <= distance; x++) for (int z = -distance; z <= distance; z++)
                cropChecklist.add(new BlockPos(home.getX() + x, 0, home.getZ() + z));
            // Fisher–Yates shuffle so crops are visited in random order rather than sweeping from
            // one corner.
            for (int i = cropChecklist.size() - 1; i > 0; i--)
                Collections.swap(cropChecklist, i, golem.getRandom().nextInt(i + 1));
        }
        while (!cropChecklist.isEmpty()) {
            // Each column is consumed whether or not it yields a crop, so one call may examine
            // many columns, and later calls continue with the rest.
            var column = cropChecklist.removeFirst();
            for (int y = golem.home().getY() - 3; y <= golem.home().getY() + 3; y++) {
                var pos = new BlockPos(column.getX(), y, column.getZ());
                if (isMatureCrop(pos) && !isTargetBlocked(pos)) return pos;
            }
        }
        return null;
    }

    @Nullable private BlockPos findLog() {
        var home = golem.home();
        // Vertical reach is half the radius, at least 1; with distance 4 logs are scanned two
        // blocks above and below home.
        int vertical = Math.max(1, distance / 2);
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int x = -distance; x <= distance; x++) for (int y = -vertical; y <= vertical; y++)
            for (int z = -distance; z <= distance; z++) {
                var pos = home.offset(x, y, z);
                // Only logs with no log below are considered, so each trunk is represented by its
                // lowest block.
                if (!isLog(pos) || isLog(pos.below()) || isTargetBlocked(pos)) continue;
                var base = pos;
                while (isLog(base.below())) base = base.below();
                // Requires only a standable spot in reach, not a path; canUse checks reachability
                // afterwards.
                if (workStandPosition(base) == null) continue;
                // Nearest is measured from home, not from the golem, so the search order stays
                // stable as the golem moves.
                double candidateDistance = home.distSqr(base);
                if (nearest == null || candidateDistance < nearestDistance) {
                    nearest = base;
                    nearestDistance = candidateDistance;
                }
            }
        return nearest;
    }

    @Nullable private BlockPos workStandPosition(BlockPos target) {
        var candidates = workStandCandidates(target);
        // Nearest standable spot to the golem's current position, or null when none exists.
        candidates.sort(Comparator.comparingDouble(candidate -> golem.distanceToSqr(Vec3.atCenterOf(candidate))));
        return candidates.isEmpty() ? null : candidates.getFirst();
    }

    private List<BlockPos> workStandCandidates(BlockPos target) {
        LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();
        for (int y = -2; y <= 2; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (x == 0 && y == 0 && z == 0) continue;
            var candidate = target.offset(x, y, z);
            // Filters the 5×5×5 cube to within reach of the block: (1,1,1) gives distance 3 and
            // (2,0,0) gives 4, both kept, but (2,1,0) gives 5 and is dropped.
            if (candidate.distSqr(target) <= HARVEST_REACH_SQR && canStandAt(candidate)) candidates.add(candidate.immutable());
        }
        return new ArrayList<>(candidates);
    }

    @Nullable private WorkPath findWorkPath(@Nullable BlockPos avoid) {
        if (target == null) return null;
        var candidates = workStandCandidates(target);
        // Nearest candidates are tried first; createPath with accuracy 0 must end on the spot
        // itself, and canReach rejects partial paths.
        candidates.sort(Comparator.comparingDouble(candidate -> golem.distanceToSqr(Vec3.atCenterOf(candidate))));
        WorkPath avoided = null;
        for (var candidate : candidates) {
            var path = golem.getNavigation().createPath(candidate, 0);
            if (path == null || !path.canReach()) continue;
            var route = new WorkPath(candidate, path);
            // The avoided spot is kept as a fallback and returned only if no other candidate is
            // reachable.
            if (candidate.equals(avoid)) avoided = route;else return route;
        }
        return avoided;
    }

    private void blockTarget(BlockPos pos) {
        // Re-blocking an already blocked position restarts its cooldown.
        blockedTargets.put(pos.immutable(), golem.level().getGameTime() + TARGET_COOLDOWN_TICKS);
    }

    private boolean isTargetBlocked(BlockPos pos) {
        Long until = blockedTargets.get(pos);
        if (until == null) return false;
        if (golem.level().getGameTime() < until) return true;
        blockedTargets.remove(pos);
        return false;
    }

    private record WorkPath(BlockPos destination, Path path) {}

    private boolean canStandAt(BlockPos position) {
        var feet = golem.level().getBlockState(position);
        var head = golem.level().getBlockState(position.above());
        var floorPos = position.below();
        // Feet and head cells must have no collision and the floor must have a sturdy top face.
        return feet.getCollisionShape(golem.level(), position).isEmpty()
                && head.getCollisionShape(golem.level(), position.above()).isEmpty()
                && golem.level().getBlockState(floorPos).isFaceSturdy(golem.level(), floorPos, Direction.UP);
    }

    @Nullable private BlockPos findAdjacent(BlockPos origin) {
        // Crops chain through a 5×5 area, logs through 3×3, each one block up and down; the origin
        // itself is included.
        int horizontal = crops ? 2 : 1;
        int vertical = 1;
        for (int x = -horizontal; x <= horizontal; x++) for (int z = -horizontal; z <= horizontal; z++)
            for (int y = -vertical; y <= vertical; y++) {
                var pos = origin.offset(x, y, z);
                // Unlike findLog, the home bound here uses the full radius vertically as well. The
                // first match in scan order wins, not the nearest.
                if (!withinHomeCube(pos) || isTargetBlocked(pos) || !(crops ? isMatureCrop(pos) : isLog(pos))) continue;
                if (workStandPosition(pos) != null) return pos;
            }
        return null;
    }

    private boolean withinHomeCube(BlockPos pos) {
        var home = golem.home();
        return Math.abs(home.getX() - pos.getX()) <= distance && Math.abs(home.getY() - pos.getY()) <= distance
                && Math.abs(home.getZ() - pos.getZ()) <= distance;
    }

    private boolean isMatureCrop(BlockPos pos) {
        return CropUtils.isGrownCrop(golem.level(), pos);
    }

    private boolean isLog(BlockPos pos) {
        var state = golem.level().getBlockState(pos);
        // Negative destroy speed marks unbreakable blocks, which are never treated as logs.
        return state.is(BlockTags.LOGS) && state.getDestroySpeed(golem.level(), pos) >= 0F;
    }

    private void harvestCrop() {
        if (target == null || targetState == null || !(golem.level() instanceof ServerLevel server)) return;
        // Clickable crops are harvested first by a fake-player right click; if that consumes the
        // action the block is left in place.
        if (CropUtils.isClickableCrop(targetState)) {
            var fake = FakePlayerFactory.get(server, GOLEM_PROFILE);
            fake.setPos(golem.getX(), golem.getY(), golem.getZ());
            var result = targetState.useWithoutItem(server, fake, new BlockHitResult(
                    Vec3.atCenterOf(target), Direction.UP, target, false));
            if (result.consumesAction()) {
                golem.startActionTimer();
                return;
            }
        }
        // Drops and the seed item are taken before the block is cleared, while the state and block
        // entity still exist.
        var drops = new ArrayList<>(Block.getDrops(targetState, server, target, server.getBlockEntity(target), golem, ItemStack.EMPTY));
        var seed = targetState.getBlock().getCloneItemStack(server, target, targetState);
        // Stacked crops are never replanted; other crops get their young state from CropUtils.
        var replanted = targetState.is(CropUtils.STACKED_CROPS) ? null : CropUtils.youngCropState(targetState);
        server.levelEvent(2001, target, Block.getId(targetState));
        server.setBlock(target, Blocks.AIR.defaultBlockState(), 3);
        // Replanting needs a positive upgrade amount and a matching seed among the drops. One item
        // is taken out of the drops, so it is not also spilled.
        var planting = golem.getUpgradeAmount(4) > 0 && replanted != null
                ? consumeOne(drops, seed) : ItemStack.EMPTY;
        if (!planting.isEmpty()) {
            server.setBlock(target, replanted, 3);
            // Mana pods carry the aspect of the consumed bean into the new block entity.
            if (replanted.getBlock() instanceof ManaPodBlock && server.getBlockEntity(target) instanceof ManaPodBlockEntity pod)
                pod.setAspect(TCFunctionalItems.ManaBeanItem.aspect(planting));
        }
        dropItems(server, target, drops);
        golem.startActionTimer();
    }

    private static ItemStack consumeOne(List<ItemStack> drops, ItemStack seed) {
        if (seed.isEmpty()) return ItemStack.EMPTY;
        for (var drop : drops) {
            if (drop.isEmpty() || !drop.is(seed.getItem())) continue;
            // The matching stack inside the list is shrunk in place, and a single-item copy is
            // returned for replanting.
            var consumed = drop.copyWithCount(1);
            drop.shrink(1);
            return consumed;
        }
        return ItemStack.EMPTY;
    }

    private void harvestFurthestLog() {
        if (target == null || targetState == null || !(golem.level() instanceof ServerLevel server)) return;
        // The log broken is the one BlockUtils returns from the target's connected logs of the
        // same block type, not necessarily the target.
        var furthest = BlockUtils.findFurthestConnectedLog(golem.level(), target, targetState.getBlock());
        var state = server.getBlockState(furthest);
        if (!state.is(BlockTags.LOGS) || state.getDestroySpeed(server, furthest) < 0F) return;
        // The fake player takes the owner's UUID when there is one, so break handling sees the
        // owner; its hand is emptied so no tool affects the drops.
        var fake = FakePlayerFactory.get(server, ownerProfile());
        fake.setPos(golem.getX(), golem.getY(), golem.getZ());
        fake.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Drops are computed before destruction because destroyLog does not spawn them.
        var drops = new ArrayList<>(Block.getDrops(state, server, furthest, server.getBlockEntity(furthest), fake, ItemStack.EMPTY));
        if (destroyLog(server, fake, furthest, state)) {
            collectDrops(server, furthest, drops);
            golem.startActionTimer();
        } else {
            // A cancelled or refused break blocks the target so the golem does not retry it at
            // once.
            blockTarget(target);
            target = null;
            targetState = null;
        }
    }
    private GameProfile ownerProfile() {
        return golem.ownerUuid().map(owner -> new GameProfile(owner, "[ThaumcraftGolem]")).orElse(GOLEM_PROFILE);
    }

    private void collectDrops(ServerLevel level, BlockPos pos, List<ItemStack> drops) {
        for (var drop : drops) {
            if (drop.isEmpty()) continue;
            var held = golem.carried();
            if (held.isEmpty()) {
                // An empty hand takes up to carryLimit; a matching stack is topped up to
                // carrySpace. For example, holding 10 with space 54 and a drop of 60 moves 54 and
                // spills 6. A drop of a different item is spilled whole.
                int moved = Math.min(golem.carryLimit(), drop.getCount());
                golem.setCarried(drop.copyWithCount(moved));
                drop.shrink(moved);
            } else if (ItemStack.isSameItemSameComponents(held, drop)) {
                int moved = Math.min(golem.carrySpace(), drop.getCount());
                var combined = held.copy();
                combined.grow(moved);
                golem.setCarried(combined);
                drop.shrink(moved);
            }
            if (!drop.isEmpty()) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
        }
    }
    private static boolean destroyLog(ServerLevel level, FakePlayer player, BlockPos pos, BlockState state) {
        // The steps follow a player break: the break event, which can cancel, then
        // playerWillDestroy, removal, block destroy hook, and the break effect event.
        if (CommonHooks.fireBlockBreak(level, GameType.SURVIVAL, player, pos, state).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        // willHarvest is false, so removal itself produces no harvest; the caller gathers the
        // precomputed drops.
        boolean removed = state.onDestroyedByPlayer(level, pos, player, false, level.getFluidState(pos));
        if (!removed) return false;
        state.getBlock().destroy(level, pos, state);
        level.levelEvent(2001, pos, Block.getId(state));
        return true;
    }

    private static void dropItems(ServerLevel level, BlockPos pos, List<ItemStack> drops) {
        // Each non-empty stack spills at the block centre.
        for (var drop : drops)
            if (!drop.isEmpty()) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
    }

    /**
     * tick must run every game tick, since delay, stall and repath counters are measured in ticks.
     */
    @Override public boolean requiresUpdateEveryTick() {
        return true;
    }

    /**
     * The stand spot of the current path, or null when none was chosen or the goal has stopped.
     */
    @Nullable public BlockPos selectedStandTarget() {
        return standTarget;
    }
}
