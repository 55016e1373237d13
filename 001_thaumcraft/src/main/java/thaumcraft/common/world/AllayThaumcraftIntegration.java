/*
 * Drives Thaumcraft behaviour for Allays bound to a player. rememberPotentialOwner stores the
 * giver's UUID and research state in the Allay's persistent data. On the server, tick then acts
 * only while that owner is online, alive and holds the research. Each tick it first keeps up with
 * the owner by changing dimension, teleporting or pathing. Only when no jump happened does it use
 * the held item: scanning with a thaumometer, or with a casting wand both tapping a cached aura
 * node and casting its focus at enemies. On death, recoverItemsOnDeath queues carried items in
 * AllayItemReturnData.
 */
package thaumcraft.common.world;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.vis.TCVisHelper;

/**
 * Server-side Thaumcraft behavior for Allays owned by research users: following the owner,
 * scanning with a thaumometer, charging a wand from nearby nodes, casting its focus at enemies
 * and returning carried items to the owner on death.
 */
public final class AllayThaumcraftIntegration
{
    public static final String RESEARCH_KEY = "ALLAY_ASSISTANT";
    /**
     * Keys in the Allay's persistent data. OWNER_TAG holds the owner's UUID, and
     * RESEARCH_ENABLED_TAG caches whether the owner had the research, so the answer is still
     * available while the owner is offline, as at death.
     */
    private static final String OWNER_TAG = "ThaumcraftAllayOwner";
    private static final String RESEARCH_ENABLED_TAG = "ThaumcraftAllayResearchEnabled";
    private static final String NODE_POS_TAG = "ThaumcraftAllayNodePos";
    private static final String NODE_DIMENSION_TAG = "ThaumcraftAllayNodeDimension";
    /**
     * Game-time stamps before which node searching and focus casting are skipped. A missing tag
     * reads as 0, so the first check always passes.
     */
    private static final String NEXT_NODE_SEARCH_TAG = "ThaumcraftAllayNextNodeSearch";
    private static final String NEXT_FOCUS_CAST_TAG = "ThaumcraftAllayNextFocusCast";
    private static final int SCAN_RADIUS = 8;
    private static final int NODE_RADIUS = 12;
    private static final int ATTACK_RADIUS = 12;
    /**
     * Both distances are compared squared. Beyond 10 blocks (100) the Allay paths toward the
     * owner, and beyond 24 (576) it teleports.
     */
    private static final int CATCH_UP_DISTANCE = 10;
    private static final int TELEPORT_DISTANCE = 24;
    private static final double FOLLOW_SPEED = 1.35D;

    private AllayThaumcraftIntegration() {}

    public static void rememberPotentialOwner(ServerPlayer player, ItemStack offered, Entity target)
    {
        // Binds only when the offered stack is non-empty, the Allay's hand is empty and both are
        // in the same level. A later qualifying offer from another player overwrites the owner.
        if (target instanceof Allay allay && !offered.isEmpty() && allay.getMainHandItem().isEmpty()
            && player.level() == allay.level())
        {
            allay.getPersistentData().putUUID(OWNER_TAG, player.getUUID());
            allay.getPersistentData()
                .putBoolean(RESEARCH_ENABLED_TAG, TCResearchManager.has(player, RESEARCH_KEY));
        }
    }

    public static void tick(Allay allay)
    {
        // Client copies and dead Allays do nothing.
        if (!(allay.level() instanceof ServerLevel level) || !allay.isAlive()) return;
        ServerPlayer owner = owner(allay).orElse(null);
        if (owner == null || !owner.isAlive()) return;
        // Research is rechecked every tick. Losing it clears the cached flag, which also blocks
        // item recovery on death while the owner is offline.
        if (!TCResearchManager.has(owner, RESEARCH_KEY))
        {
            allay.getPersistentData().putBoolean(RESEARCH_ENABLED_TAG, false);
            return;
        }
        allay.getPersistentData().putBoolean(RESEARCH_ENABLED_TAG, true);
        // A dimension change or teleport uses up the tick, so scanning, charging and attacking
        // wait until the next one. Plain pathing returns false and lets them run.
        if (keepUpWithOwner(level, allay, owner)) return;

        ItemStack held = allay.getMainHandItem();
        if (held.isEmpty()) return;
        // A scan is tried when the Allay's age is a multiple of 40 ticks, about every two seconds.
        if (held.is(TCItems.THAUMOMETER.get()) && allay.tickCount % 40 == 0)
            scanNearby(level, allay, owner);
        // Charging runs before attacking, so a cast in the same tick can use vis tapped just now.
        if (held.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            chargeWand(level, allay, owner, held, wand);
            attackNearby(level, allay, owner, held, wand);
        }
    }

    private static boolean keepUpWithOwner(ServerLevel currentLevel, Allay allay, ServerPlayer owner)
    {
        // Follows the owner across dimensions, teleports behind them when too far away,
        // and otherwise paths toward them once outside the catch-up distance.
        ServerLevel ownerLevel = owner.serverLevel();
        // A different dimension triggers a transition straight to a spot beside the owner,
        // whatever the distance.
        if (ownerLevel != currentLevel)
        {
            Vec3 arrival = safeArrival(ownerLevel, allay, owner);
            allay.getNavigation().stop();
            // Arrives with zero velocity, keeping its current yaw and pitch.
            allay.changeDimension(new DimensionTransition(ownerLevel, arrival, Vec3.ZERO,
                allay.getYRot(), allay.getXRot(), DimensionTransition.PLAY_PORTAL_SOUND));
            return true;
        }

        double distance = allay.distanceToSqr(owner);
        // Example: an Allay 25 blocks away gives 625 > 576 and teleports, while one 20 blocks away
        // (400) does not.
        if (distance > TELEPORT_DISTANCE * (double) TELEPORT_DISTANCE)
        {
            Vec3 oldPosition = allay.position();
            Vec3 arrival = safeArrival(ownerLevel, allay, owner);
            allay.getNavigation().stop();
            // Velocity is cleared so no momentum carries over to the new spot.
            allay.setDeltaMovement(Vec3.ZERO);
            allay.teleportTo(arrival.x, arrival.y, arrival.z);
            // Portal particles are sent at both the old and new positions, centred on half the
            // Allay's height.
            ownerLevel.sendParticles(ParticleTypes.PORTAL, oldPosition.x,
                oldPosition.y + allay.getBbHeight() * 0.5D, oldPosition.z,
                12, 0.30D, 0.40D, 0.30D, 0.05D);
            ownerLevel.sendParticles(ParticleTypes.PORTAL, arrival.x,
                arrival.y + allay.getBbHeight() * 0.5D, arrival.z,
                18, 0.35D, 0.45D, 0.35D, 0.05D);
            ownerLevel.playSound(null, BlockPos.containing(arrival), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL, 0.45F, 1.35F);
            return true;
        }
        // Between 10 and 24 blocks it paths toward the owner. Within 10 blocks no movement is
        // issued here.
        if (distance > CATCH_UP_DISTANCE * (double) CATCH_UP_DISTANCE)
            allay.getNavigation().moveTo(owner, FOLLOW_SPEED);
        return false;
    }

    private static Vec3 safeArrival(ServerLevel level, Allay allay, ServerPlayer owner)
    {
        Vec3 horizontalLook = new Vec3(owner.getLookAngle().x, 0.0D, owner.getLookAngle().z);
        // When the owner looks nearly straight up or down, the horizontal part is close to zero
        // and cannot be normalized, so +Z is used instead.
        if (horizontalLook.lengthSqr() < 0.0001D) horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        else horizontalLook = horizontalLook.normalize();
        // The look direction rotated 90° in the horizontal plane.
        Vec3 side = new Vec3(-horizontalLook.z, 0.0D, horizontalLook.x);
        // 1.5 blocks behind the owner and 1 block up.
        Vec3 base = owner.position().subtract(horizontalLook.scale(1.5D)).add(0.0D, 1.0D, 0.0D);
        // Tried in order: behind, behind and 1.5 blocks to either side, 2.25 blocks above the
        // owner, then 2.5 blocks behind at half a block up.
        Vec3[] candidates = {
            base,
            base.add(side.scale(1.5D)),
            base.subtract(side.scale(1.5D)),
            owner.position().add(0.0D, 2.25D, 0.0D),
            owner.position().subtract(horizontalLook.scale(2.5D)).add(0.0D, 0.5D, 0.0D)
        };
        for (Vec3 candidate : candidates)
        {
            // Shifts the Allay's current box onto the candidate, so its full size is tested for
            // collisions.
            AABB movedBox = allay.getBoundingBox().move(candidate.x - allay.getX(),
                candidate.y - allay.getY(), candidate.z - allay.getZ());
            if (level.getWorldBorder().isWithinBounds(BlockPos.containing(candidate))
                && level.noCollision(allay, movedBox)) return candidate;
        }
        // If no candidate passes, it falls back to 1 block above the owner with no collision
        // check.
        return owner.position().add(0.0D, 1.0D, 0.0D);
    }

    private static Optional<ServerPlayer> owner(Allay allay)
    {
        CompoundTag data = allay.getPersistentData();
        // Falls back to the vanilla liked-player memory and copies that UUID into OWNER_TAG, so
        // later reads no longer depend on the brain.
        UUID ownerId = data.hasUUID(OWNER_TAG) ? data.getUUID(OWNER_TAG)
            : allay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER).orElse(null);
        if (ownerId == null || !(allay.level() instanceof ServerLevel level)) return Optional.empty();
        if (!data.hasUUID(OWNER_TAG)) data.putUUID(OWNER_TAG, ownerId);
        // Empty when the owner is not online.
        return Optional.ofNullable(level.getServer().getPlayerList().getPlayer(ownerId));
    }

    /** Moves the Allay's items into the owner's return queue; returns true if anything was queued. */
    public static boolean recoverItemsOnDeath(Allay allay)
    {
        UUID ownerId = ownerId(allay).orElse(null);
        if (ownerId == null || !(allay.level() instanceof ServerLevel level)) return false;
        ServerPlayer onlineOwner = level.getServer().getPlayerList().getPlayer(ownerId);
        // An online owner's research is refreshed. For an offline owner, the flag stored at the
        // last tick or offer decides.
        if (onlineOwner != null)
            allay.getPersistentData().putBoolean(RESEARCH_ENABLED_TAG,
                TCResearchManager.has(onlineOwner, RESEARCH_KEY));
        if (!allay.getPersistentData().getBoolean(RESEARCH_ENABLED_TAG)) return false;

        List<ItemStack> items = new ArrayList<>();
        ItemStack held = allay.getMainHandItem();
        if (!held.isEmpty())
        {
            items.add(held.copy());
            // The hand is emptied and the inventory is drained, so the stacks end up only in the
            // return queue.
            allay.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        for (ItemStack stack : allay.getInventory().removeAllItems())
            if (!stack.isEmpty()) items.add(stack.copy());
        if (items.isEmpty()) return false;
        // The queue is shared across dimensions, so the owner gets the items wherever the Allay
        // died.
        AllayItemReturnData.get(level).enqueue(ownerId, items);
        return true;
    }

    private static Optional<UUID> ownerId(Allay allay)
    {
        CompoundTag data = allay.getPersistentData();
        if (data.hasUUID(OWNER_TAG)) return Optional.of(data.getUUID(OWNER_TAG));
        Optional<UUID> remembered = allay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
        remembered.ifPresent(uuid -> data.putUUID(OWNER_TAG, uuid));
        return remembered;
    }

    private static void scanNearby(ServerLevel level, Allay allay, ServerPlayer owner)
    {
        ThaumometerScanManager.findNearbyTarget(owner, allay, SCAN_RADIUS).ifPresent(target -> {
            ThaumometerScanManager.spawnBlockRunes(level, target);
            // Sound and swing play only when completeScan reports success, while the rune
            // particles appear for every target found.
            if (ThaumometerScanManager.completeScan(owner, target))
            {
                // The pitch varies randomly between 1.15 and 1.25.
                level.playSound(null, allay.blockPosition(), tcSound("cameraticks"),
                    SoundSource.NEUTRAL, 0.60F, 1.15F + level.random.nextFloat() * 0.10F);
                allay.swing(InteractionHand.MAIN_HAND, true);
            }
        });
    }

    private static void chargeWand(ServerLevel level, Allay allay, ServerPlayer owner,
        ItemStack wandStack, TCFunctionalItems.WandCastingItem wand)
    {
        CompoundTag data = allay.getPersistentData();
        // The cached node is invalidated inside cachedNode when it has unloaded, vanished or
        // become energized.
        AuraNodeBlockEntity node = cachedNode(level, data);
        long time = level.getGameTime();
        if (node == null)
        {
            // With no cached node, a search runs at most once per 40 ticks. Between searches the
            // method returns without charging.
            if (time >= data.getLong(NEXT_NODE_SEARCH_TAG))
            {
                node = nearestNode(level, allay.blockPosition());
                data.putLong(NEXT_NODE_SEARCH_TAG, time + 40L);
                if (node != null)
                {
                    data.putLong(NODE_POS_TAG, node.getBlockPos().asLong());
                    data.putString(NODE_DIMENSION_TAG, level.dimension().location().toString());
                }
            }
            else return;
        }
        // A tap is attempted only when the Allay's age is a multiple of 5 ticks.
        if (node == null || allay.tickCount % 5 != 0) return;
        // 144 is 12 squared, matching NODE_RADIUS, so a node more than 12 blocks from the Allay is
        // forgotten.
        if (node.getBlockPos().distSqr(allay.blockPosition()) > 144.0D)
        {
            clearCachedNode(data);
            return;
        }
        boolean changed = TCVisHelper.tapNodeIntoWand(level, allay, wandStack, wand.variant(),
            node, TCVisHelper.tapRate(owner, wandStack, wand.variant()),
            TCVisHelper.shouldPreserveNode(owner, wandStack, wand.variant()));
        // A tap that changed nothing drops the cache, so another node is searched for once
        // NEXT_NODE_SEARCH_TAG has passed.
        if (!changed) clearCachedNode(data);
        else allay.getLookControl().setLookAt(node.getBlockPos().getCenter());
    }

    private static AuraNodeBlockEntity cachedNode(ServerLevel level, CompoundTag data)
    {
        // The dimension must match because the packed position alone does not say which level it
        // belongs to.
        if (!data.contains(NODE_POS_TAG)
            || !level.dimension().location().toString().equals(data.getString(NODE_DIMENSION_TAG)))
            return null;
        BlockPos position = BlockPos.of(data.getLong(NODE_POS_TAG));
        if (!level.hasChunkAt(position)
            || !(level.getBlockEntity(position) instanceof AuraNodeBlockEntity node)
            || node.isEnergized())
        {
            clearCachedNode(data);
            return null;
        }
        return node;
    }

    private static AuraNodeBlockEntity nearestNode(ServerLevel level, BlockPos center)
    {
        AuraNodeBlockEntity nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        // Walks the 25×25×25 cube (15,625 positions) but keeps only positions inside the 12-block
        // sphere.
        for (BlockPos position : BlockPos.betweenClosed(center.offset(-NODE_RADIUS, -NODE_RADIUS, -NODE_RADIUS),
            center.offset(NODE_RADIUS, NODE_RADIUS, NODE_RADIUS)))
        {
            double distance = position.distSqr(center);
            // Because of the >= test, ties keep the position found first.
            if (distance > NODE_RADIUS * (double) NODE_RADIUS || distance >= nearestDistance
                || !level.hasChunkAt(position)
                || !(level.getBlockEntity(position) instanceof AuraNodeBlockEntity node)
                || node.isEnergized()) continue;
            nearest = node;
            nearestDistance = distance;
        }
        return nearest;
    }

    private static void clearCachedNode(CompoundTag data)
    {
        data.remove(NODE_POS_TAG);
        data.remove(NODE_DIMENSION_TAG);
    }

    private static void attackNearby(ServerLevel level, Allay allay, ServerPlayer owner,
        ItemStack wandStack, TCFunctionalItems.WandCastingItem wand)
    {
        ItemStack focusStack = wand.getFocus(wandStack);
        // A wand without a focus item never casts.
        if (!(focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus)) return;
        long time = level.getGameTime();
        CompoundTag data = allay.getPersistentData();
        if (time < data.getLong(NEXT_FOCUS_CAST_TAG)) return;

        // The box is grown 12 blocks on each side, and the closest qualifying enemy by squared
        // distance is chosen.
        AABB range = allay.getBoundingBox().inflate(ATTACK_RADIUS);
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, range,
                entity -> entity instanceof Enemy && entity.isAlive() && entity != allay
                    && entity != owner && allay.hasLineOfSight(entity))
            .stream().min(Comparator.comparingDouble(allay::distanceToSqr)).orElse(null);
        if (target == null)
        {
            // With no target, the search is retried after 10 ticks.
            data.putLong(NEXT_FOCUS_CAST_TAG, time + 10L);
            return;
        }
        allay.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // A successful cast waits for the focus's cooldown, and a failed one waits 20 ticks.
        if (focus.castFromAllay(level, allay, owner, target, wandStack, wand))
            data.putLong(NEXT_FOCUS_CAST_TAG, time + focusCooldown(focus.effect()));
        else data.putLong(NEXT_FOCUS_CAST_TAG, time + 20L);
    }

    private static int focusCooldown(TCFunctionalItems.FocusEffect effect)
    {
        // Cooldowns are in ticks, for example 12 for fire and 30 for hellbat. Any effect not
        // listed gets 20.
        return switch (effect) {
            case FIRE, FROST, SHOCK -> 12;
            case PECH -> 18;
            case PRIMAL -> 24;
            case HELLBAT -> 30;
            default -> 20;
        };
    }

    private static SoundEvent tcSound(String name)
    {
        // Builds a variable-range sound event for the id thaumcraft:name on each call.
        return SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
