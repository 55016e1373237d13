/*
 * Runs the server side of a void rift effect: trigger methods send rift visuals to clients within
 * 64 blocks and queue timed work, which the post-tick handler advances. A triggered rift appears
 * five blocks along the caster's aim, with a second, downward-facing rift 8.5 blocks above it for
 * a sword. From 58 ticks after the trigger, the rift pulls breakable blocks every 8 ticks, up to 7
 * per pulse, until it has spawned 48 or 160 ticks have passed. At 86 ticks a sword summon packet
 * is sent. Pulled blocks become gravity-free falling block entities steered toward the center each
 * tick. All queues are static lists tagged with a dimension and emptied when the server stops.
 */
package thaumcraft.common.world;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.network.TCNetwork;

@EventBusSubscriber(modid = "thaumcraft")
public final class VoidRiftServerEffects {
    private static final int SUCTION_START_DELAY_TICKS = 58;
    private static final int SUCTION_INTERVAL_TICKS = 8;
    /**
     * The end tick is 160 after the trigger, so pulses at ticks 58, 66 and so on up to 154 allow
     * 13 pulses at most.
     */
    private static final int SUCTION_END_DELAY_TICKS = SUCTION_START_DELAY_TICKS + 102;
    private static final int SUCKED_BLOCK_LIFETIME_TICKS = 58;
    private static final int SWORD_SUMMON_DELAY_TICKS = 86;
    private static final double PREVIEW_DISTANCE = 5.0;
    private static final double EFFECT_RANGE = 64.0;
    /**
     * Measured from block centers; the scan loop rounds it up to 5 blocks.
     */
    private static final double BREAK_RADIUS = 4.15;
    /**
     * Checked before each pulse, so a final pulse that starts at 47 can carry the total past 48.
     */
    private static final int MAX_BLOCKS_TOTAL = 48;
    private static final int MAX_BLOCKS_PER_PULSE = 7;
    /**
     * These schedules are static and shared by every level; each entry stores its dimension key
     * and is dropped once that level is gone or the server stops.
     */
    private static final java.util.ArrayList<ScheduledRift> SCHEDULED_RIFTS = new java.util.ArrayList<>();
    private static final java.util.ArrayList<ScheduledSword> SCHEDULED_SWORDS = new java.util.ArrayList<>();
    private static final java.util.ArrayList<SuckedBlock> SUCKED_BLOCKS = new java.util.ArrayList<>();

    private VoidRiftServerEffects() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SCHEDULED_RIFTS.clear();
        SCHEDULED_SWORDS.clear();
        SUCKED_BLOCKS.clear();
    }

    public static void triggerPreview(ServerPlayer player) {
        triggerFromEntity(player);
    }

    public static void triggerFromEntity(LivingEntity caster) {
        triggerFromEntity(caster, caster.getLookAngle());
    }

    /**
     * Aims from the caster's eyes toward the target's eyes. If both points coincide, the zero
     * vector falls back to the caster's rotation later on.
     */
    public static void triggerFromEntity(LivingEntity caster, LivingEntity target) {
        Vec3 look = target.getEyePosition().subtract(caster.getEyePosition()).normalize();
        triggerFromEntity(caster, look);
    }

    /**
     * Sends only the visual and schedules nothing. A zero normal becomes +Z, so the client always
     * gets a usable orientation.
     */
    public static void triggerVisual(ServerLevel level, Vec3 center, Vec3 normal) {
        normal = normal.normalize();
        if (normal.lengthSqr() < 1.0e-5) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                EFFECT_RANGE,
                new TCNetwork.VoidRiftPayload(center.x, center.y, center.z, normal.x, normal.y, normal.z, 0));
    }

    /**
     * Sends only the attack packet; no server-side damage or scheduling happens here.
     */
    public static void launchAttackSword(ServerLevel level, Vec3 start, int targetEntityId) {
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                start.x,
                start.y,
                start.z,
                EFFECT_RANGE,
                new TCNetwork.VoidSwordAttackPayload(start.x, start.y, start.z, targetEntityId));
    }

    /**
     * Does nothing on a client level. Both the rift and sword packets go out immediately, while
     * block suction and the sword summon wait in the queues.
     */
    private static void triggerFromEntity(LivingEntity caster, Vec3 look) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        look = look.normalize();
        if (look.lengthSqr() < 1.0e-5) {
            look = Vec3.directionFromRotation(caster.getXRot(), caster.getYRot()).normalize();
        }
        // For example, eyes at (0, 65.6, 0) looking along +Z give center (0, 65.35, 5). The normal
        // points back toward the caster.
        Vec3 center = caster.getEyePosition().add(look.scale(PREVIEW_DISTANCE)).add(0.0, -0.25, 0.0);
        Vec3 normal = look.reverse();
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                EFFECT_RANGE,
                new TCNetwork.VoidRiftPayload(center.x, center.y, center.z, normal.x, normal.y, normal.z, 0));
        Vec3 swordStart = center.add(0.0, 8.5, 0.0);
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                swordStart.x,
                swordStart.y,
                swordStart.z,
                EFFECT_RANGE,
                new TCNetwork.VoidRiftPayload(swordStart.x, swordStart.y, swordStart.z, 0.0, -1.0, 0.0, 0));
        // Deadlines use this level's game time, which is the clock the tick handler compares them
        // against.
        long now = level.getGameTime();
        SCHEDULED_RIFTS.add(new ScheduledRift(level.dimension(), center, now + SUCTION_START_DELAY_TICKS, now + SUCTION_END_DELAY_TICKS));
        // The caster's own entity id is what the summon packet later carries as its target id.
        SCHEDULED_SWORDS.add(new ScheduledSword(level.dimension(), swordStart, now + SWORD_SUMMON_DELAY_TICKS, caster.getId()));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Sucked blocks and swords advance before rifts, so blocks spawned in this tick are first
        // steered on the next tick.
        tickSuckedBlocks(event);
        tickScheduledSwords(event);
        if (SCHEDULED_RIFTS.isEmpty()) {
            return;
        }
        java.util.Iterator<ScheduledRift> iterator = SCHEDULED_RIFTS.iterator();
        while (iterator.hasNext()) {
            ScheduledRift rift = iterator.next();
            ServerLevel level = event.getServer().getLevel(rift.level);
            if (level == null) {
                iterator.remove();
                continue;
            }
            long gameTime = level.getGameTime();
            // A rift is removed once its window ends or its block cap is reached, even if a pulse
            // is still due.
            if (gameTime > rift.endTick || rift.spawnedBlocks >= MAX_BLOCKS_TOTAL) {
                iterator.remove();
                continue;
            }
            if (gameTime < rift.nextSuctionTick) {
                continue;
            }
            rift.spawnedBlocks += executeBlockSuction(level, rift.center, MAX_BLOCKS_PER_PULSE);
            // The next pulse is timed from the actual pulse tick, not from the planned one.
            rift.nextSuctionTick = gameTime + SUCTION_INTERVAL_TICKS;
        }
    }

    /**
     * Candidates arrive nearest first, so each pulse takes the closest blocks. The state is read
     * again before breaking. The count is the number of spawn calls that reported true, and the
     * spawn method shown reports true on both of its paths.
     */
    private static int executeBlockSuction(ServerLevel level, Vec3 center, int limit) {
        List<BlockPos> candidates = collectBreakableBlocks(level, center);
        int spawned = 0;
        for (BlockPos pos : candidates) {
            if (spawned >= limit) {
                break;
            }
            BlockState state = level.getBlockState(pos);
            if (!canVoidBreak(level, pos, state)) {
                continue;
            }
            sendBlockSuckFx(level, pos, center, state);
            if (spawnSuckedBlock(level, pos, center, state)) {
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * FallingBlockEntity.fall turns the block in the world into a falling entity. With drops
     * disabled, no gravity and no physics, the entity only moves where this class steers it.
     */
    private static boolean spawnSuckedBlock(ServerLevel level, BlockPos pos, Vec3 center, BlockState state) {
        FallingBlockEntity blockEntity = FallingBlockEntity.fall(level, pos, state);
        blockEntity.disableDrop();
        blockEntity.setNoGravity(true);
        blockEntity.noPhysics = true;
        blockEntity.time = 1;
        Vec3 start = blockEntity.position();
        Vec3 pull = center.subtract(start);
        // A block whose entity starts on the center is discarded at once. Its block is already
        // gone and it still counts toward the pulse.
        if (pull.lengthSqr() < 1.0e-5) {
            blockEntity.discard();
            return true;
        }
        // The initial pull is 0.28 blocks per tick toward the center. tickSuckedBlocks then
        // adjusts it every tick until arrival or expiry.
        blockEntity.setDeltaMovement(pull.normalize().scale(0.28));
        SUCKED_BLOCKS.add(new SuckedBlock(level.dimension(), blockEntity.getId(), center, level.getGameTime() + SUCKED_BLOCK_LIFETIME_TICKS));
        return true;
    }

    /**
     * Checks an 11×11×11 cube around the center and keeps positions whose block center lies within
     * 4.15 blocks and that pass canVoidBreak. The list is sorted by distance, nearest first.
     */
    private static List<BlockPos> collectBreakableBlocks(ServerLevel level, Vec3 center) {
        BlockPos origin = BlockPos.containing(center);
        int radius = (int) Math.ceil(BREAK_RADIUS);
        double radiusSqr = BREAK_RADIUS * BREAK_RADIUS;
        java.util.ArrayList<BlockPos> result = new java.util.ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (pos.getCenter().distanceToSqr(center) > radiusSqr) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (canVoidBreak(level, pos, state)) {
                        result.add(pos.immutable());
                    }
                }
            }
        }
        result.sort(Comparator.comparingDouble(pos -> pos.getCenter().distanceToSqr(center)));
        return result;
    }

    private static boolean canVoidBreak(ServerLevel level, BlockPos pos, BlockState state) {
        // Air, any block carrying fluid (including waterlogged blocks), and blocks with block
        // entities are never pulled.
        if (state.isAir() || !state.getFluidState().isEmpty() || state.hasBlockEntity()) {
            return false;
        }
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks unbreakable blocks such as bedrock. Blocks harder than 8, such
        // as obsidian, are also refused.
        return hardness >= 0.0f && hardness <= 8.0f;
    }

    /**
     * The packet is sent around the rift center, so players near the rift see the block fly even
     * if they are far from its source.
     */
    private static void sendBlockSuckFx(ServerLevel level, BlockPos source, Vec3 target, BlockState state) {
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                target.x,
                target.y,
                target.z,
                EFFECT_RANGE,
                new TCNetwork.VoidRiftBlockSuckPayload(source.getX(), source.getY(), source.getZ(), target.x, target.y, target.z, Block.getId(state)));
    }

    private static void tickSuckedBlocks(ServerTickEvent.Post event) {
        if (SUCKED_BLOCKS.isEmpty()) {
            return;
        }
        java.util.Iterator<SuckedBlock> iterator = SUCKED_BLOCKS.iterator();
        while (iterator.hasNext()) {
            SuckedBlock sucked = iterator.next();
            // An entry is dropped when its level has gone, its entity id no longer resolves to a
            // falling block, or that entity has been removed.
            ServerLevel level = event.getServer().getLevel(sucked.level);
            if (level == null) {
                iterator.remove();
                continue;
            }
            Entity entity = level.getEntity(sucked.entityId);
            if (!(entity instanceof FallingBlockEntity fallingBlock) || entity.isRemoved()) {
                iterator.remove();
                continue;
            }
            Vec3 delta = sucked.target.subtract(fallingBlock.position());
            double distanceSqr = delta.lengthSqr();
            // 0.18 squared distance is about 0.42 blocks. Reaching that, or passing the expiry 58
            // ticks after spawn, discards the entity with no block placed or dropped.
            if (distanceSqr < 0.18 || level.getGameTime() > sucked.expireTick) {
                fallingBlock.discard();
                iterator.remove();
                continue;
            }
            Vec3 direction = delta.normalize();
            double distance = Math.sqrt(distanceSqr);
            // Speed rises as the block nears the center. At 4.15 blocks or more it is 0.24, at 1
            // block it is 0.24 + 3.15 × 0.14 = 0.681, and at the center it peaks at 0.821.
            double speed = Math.min(0.85, 0.24 + (BREAK_RADIUS - Math.min(distance, BREAK_RADIUS)) * 0.14);
            // Keeps 58% of the previous velocity, so the path curves smoothly instead of snapping
            // toward the center.
            Vec3 current = fallingBlock.getDeltaMovement().scale(0.58);
            // Gravity, physics and fall distance are reset every tick, so nothing else switches
            // them back while the block is in flight.
            fallingBlock.setNoGravity(true);
            fallingBlock.noPhysics = true;
            fallingBlock.fallDistance = 0.0f;
            fallingBlock.setDeltaMovement(current.add(direction.scale(speed)));
        }
    }

    private static void tickScheduledSwords(ServerTickEvent.Post event) {
        if (SCHEDULED_SWORDS.isEmpty()) {
            return;
        }
        java.util.Iterator<ScheduledSword> iterator = SCHEDULED_SWORDS.iterator();
        while (iterator.hasNext()) {
            ScheduledSword sword = iterator.next();
            ServerLevel level = event.getServer().getLevel(sword.level);
            // A sword fires once its level's game time reaches the scheduled tick. If its level
            // has gone, the entry is dropped without sending anything.
            if (level == null || level.getGameTime() >= sword.executeTick) {
                if (level != null) {
                    PacketDistributor.sendToPlayersNear(
                            level,
                            null,
                            sword.start.x,
                            sword.start.y,
                            sword.start.z,
                            EFFECT_RANGE,
                            new TCNetwork.VoidSwordSummonPayload(sword.start.x, sword.start.y, sword.start.z, sword.targetEntityId));
                }
                iterator.remove();
            }
        }
    }

    /**
     * A mutable class, unlike the two records, because the tick handler updates nextSuctionTick
     * and spawnedBlocks in place.
     */
    private static final class ScheduledRift {
        private final ResourceKey<Level> level;
        private final Vec3 center;
        private final long endTick;
        private long nextSuctionTick;
        private int spawnedBlocks;

        /**
         * The start tick comes before the end tick in the arguments, the reverse of the field
         * order.
         */
        private ScheduledRift(ResourceKey<Level> level, Vec3 center, long nextSuctionTick, long endTick) {
            this.level = level;
            this.center = center;
            this.nextSuctionTick = nextSuctionTick;
            this.endTick = endTick;
        }
    }

    private record SuckedBlock(ResourceKey<Level> level, int entityId, Vec3 target, long expireTick) {
    }

    private record ScheduledSword(ResourceKey<Level> level, Vec3 start, long executeTick, int targetEntityId) {
    }
}
