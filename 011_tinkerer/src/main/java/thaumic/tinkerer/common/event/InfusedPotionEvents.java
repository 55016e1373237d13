/*
 * Applies infused potion effects to targets hit by players. When the direct source of a hit is a
 * player with Aer or Ignis, the target's UUID is stored with the overworld game time in a static
 * map. On every server tick both maps are walked: each target is pushed or set on fire on every
 * fifth tick of its own level until its entry expires. A hit under Terra raises a forcefield wall,
 * and a player with Aqua turns nearby lava into obsidian each tick. The maps are shared by all
 * levels and are cleared when the server stops.
 */
package thaumic.tinkerer.common.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.network.TCNetwork;

import thaumic.tinkerer.common.network.TTInfusedPotionNetwork;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTMobEffects;

@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class InfusedPotionEvents {
    public static final int AER_HIT_TICKS = 20;
    public static final int IGNIS_HIT_TICKS = 6_000;
    public static final int EFFECT_INTERVAL_TICKS = 5;
    public static final int AQUA_RADIUS = 2;
    /**
     * Maps a target UUID to the overworld time of its latest hit. A new hit overwrites that time
     * and restarts the window.
     */
    private static final Map<UUID, Long> AER_HITS = new HashMap<>();
    private static final Map<UUID, Long> IGNIS_HITS = new HashMap<>();

    private InfusedPotionEvents() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)
                || !(event.getSource().getDirectEntity() instanceof Player player)) {
            return;
        }
        long gameTime = level.getServer().overworld().getGameTime();
        Entity target = event.getEntity();
        if (player.hasEffect(TTMobEffects.AER_INFUSED)) AER_HITS.put(target.getUUID(), gameTime);
        if (player.hasEffect(TTMobEffects.IGNIS_INFUSED)) IGNIS_HITS.put(target.getUUID(), gameTime);
        if (player.hasEffect(TTMobEffects.TERRA_INFUSED)) createTerraWall(level, player, target);
    }

    @SubscribeEvent
    public static void onPlayerTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)
                || !player.hasEffect(TTMobEffects.AQUA_INFUSED)) {
            return;
        }
        // Each axis runs from the truncated coordinate minus 2 up to, but not including, the
        // coordinate plus 2. At x 10.5 that covers 8 to 12, but at x 10.0 only 8 to 11, so the box
        // is 4 or 5 blocks wide.
        for (int x = (int) (player.getX() - AQUA_RADIUS); x < player.getX() + AQUA_RADIUS; x++) {
            for (int y = (int) (player.getY() - AQUA_RADIUS); y < player.getY() + AQUA_RADIUS; y++) {
                for (int z = (int) (player.getZ() - AQUA_RADIUS); z < player.getZ() + AQUA_RADIUS; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).is(Blocks.LAVA)) continue;
                    level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
                    sendPrimalBurst(level, x + 0.5, y + 0.5, z + 0.5);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickScheduledEffects(event.getServer());
    }

    public static void tickScheduledEffects(MinecraftServer server) {
        // Expiry uses the same overworld clock that onLivingAttack stores. The every-fifth-tick
        // check below reads the target's own level time instead.
        long gameTime = server.overworld().getGameTime();
        tickAer(server, gameTime);
        tickIgnis(server, gameTime);
    }

    private static void tickAer(MinecraftServer server, long gameTime) {
        Iterator<Map.Entry<UUID, Long>> iterator = AER_HITS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> hit = iterator.next();
            // A target that no level holds is skipped, but its entry stays until its time runs
            // out.
            Entity target = findEntity(server, hit.getKey());
            if (target != null && target.isAlive() && target.level().getGameTime() % EFFECT_INTERVAL_TICKS == 0) {
                target.setDeltaMovement(target.getRandom().nextFloat() - 0.5D,
                        target.getRandom().nextFloat(), target.getRandom().nextFloat() - 0.5D);
                // Marks the velocity as changed so the new motion is sent to clients.
                target.hurtMarked = true;
                if (target.level() instanceof ServerLevel level) sendPrimalBurst(level, target.getX(), target.getY(), target.getZ());
            }
            // An entry is kept while the time is at most 20 ticks past the hit. A hit recorded at
            // 100 is removed on the first tick at 121 or later, which allows up to five pushes.
            if (gameTime > hit.getValue() + AER_HIT_TICKS) iterator.remove();
        }
    }

    private static void tickIgnis(MinecraftServer server, long gameTime) {
        Iterator<Map.Entry<UUID, Long>> iterator = IGNIS_HITS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> hit = iterator.next();
            Entity target = findEntity(server, hit.getKey());
            if (target != null && target.isAlive() && target.level().getGameTime() % EFFECT_INTERVAL_TICKS == 0) {
                target.igniteForSeconds(6.0F);
                if (target.level() instanceof ServerLevel level) {
                    PacketDistributor.sendToPlayersNear(level, null, target.getX(), target.getY(), target.getZ(), 64.0D,
                            new TTInfusedPotionNetwork.FireSpherePayload(target.getX(), target.getY(), target.getZ(),
                                    target.getRandom().nextLong()));
                }
            }
            if (gameTime > hit.getValue() + IGNIS_HIT_TICKS) iterator.remove();
        }
    }

    public static int createTerraWall(ServerLevel level, Player player, Entity target) {
        // The wall goes across the axis with the larger separation. When the target is farther off
        // in X than in Z, all blocks share one X and spread along Z.
        boolean xAxis = Math.abs(target.getZ() - player.getZ()) < Math.abs(target.getX() - player.getX());
        // Example: a player at (0, 64, 0) and a target at (4, 64, 1) give center (2, 66, 0). The
        // wall then stands at x 2, spanning y 64 to 68 and z -2 to 2.
        int centerX = (int) ((target.getX() + player.getX()) / 2.0D);
        int centerY = (int) (player.getY() + 2.0D);
        int centerZ = (int) ((target.getZ() + player.getZ()) / 2.0D);
        int placed = 0;
        // The grid is 5 by 5, so at most 25 blocks. Occupied or out-of-bounds positions are
        // skipped, and the return value counts only the blocks actually placed.
        for (int vertical = -2; vertical < 3; vertical++) {
            for (int horizontal = -2; horizontal < 3; horizontal++) {
                BlockPos pos = xAxis
                        ? new BlockPos(centerX, centerY + vertical, centerZ + horizontal)
                        : new BlockPos(centerX + horizontal, centerY + vertical, centerZ);
                if (!level.isInWorldBounds(pos) || !level.isEmptyBlock(pos)) continue;
                if (level.setBlock(pos, TTBlocks.FORCEFIELD.get().defaultBlockState(), Block.UPDATE_ALL)) {
                    placed++;
                    PacketDistributor.sendToPlayersNear(level, null, pos.getX() + 0.5D, pos.getY() + 0.5D,
                            pos.getZ() + 0.5D, 64.0D, new TCNetwork.NodeBurstPayload(
                                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D));
                }
            }
        }
        return placed;
    }

    private static void sendPrimalBurst(ServerLevel level, double x, double y, double z) {
        PacketDistributor.sendToPlayersNear(level, null, x, y, z, 64.0D,
                new TCNetwork.PrimalBurstPayload(x, y, z, level.random.nextLong()));
    }

    /**
     * Checks each level in turn and returns the first match, or null if no level holds the UUID.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clearTransientState();
    }

    public static void clearTransientState() {
        // The maps are static, so without this step their entries would carry over to another
        // server started in the same process.
        AER_HITS.clear();
        IGNIS_HITS.clear();
    }

    public static int trackedAerTargets() { return AER_HITS.size(); }
    public static int trackedIgnisTargets() { return IGNIS_HITS.size(); }
}
