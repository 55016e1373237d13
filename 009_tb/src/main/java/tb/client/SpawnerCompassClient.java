/*
 * Points a beam at the closest spawner while the spawner compass is in the main hand. Each post
 * client tick it scans the loaded chunks within render distance, then draws a short beam that
 * starts just in front of the eyes and bends toward the target. Nothing is cached, so the search
 * and the beam repeat on every unpaused tick.
 */
package tb.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import tb.common.registry.TBItems;

import thaumcraft.client.effects.LegacyBeamEffectRenderer;
import thaumcraft.client.effects.LegacyEffects;

@EventBusSubscriber(modid = "thaumicbases", value = Dist.CLIENT)
public final class SpawnerCompassClient {
    public static final int ORIGINAL_BEAM_COLOR = 0xFF0000;
    public static final float ORIGINAL_BEAM_WIDTH = 0.08F;
    /**
     * Caps each axis of the eye-to-spawner offset, so a spawner far away gives the same nudge on
     * that axis as one 10 blocks away.
     */
    public static final double ORIGINAL_AXIS_CLAMP = 10.0D;
    /**
     * Together with the clamp, this limits each axis of the nudge to 0.5 blocks.
     */
    public static final double ORIGINAL_NUDGE_DIVISOR = 20.0D;

    private SpawnerCompassClient() {
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        // Draws a short beam in front of the player pointing toward the nearest loaded spawner.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null || minecraft.isPaused()) {
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (!held.is(TBItems.SPAWNER_COMPASS.get())) {
            return;
        }

        // The radius is counted in chunks and matches the effective render distance setting.
        BlockPos target = findClosestLoadedSpawner(level, player.blockPosition(), minecraft.options.getEffectiveRenderDistance());
        if (target == null) {
            return;
        }

        Vec3 look = player.getLookAngle();
        // getLookAngle is a unit vector, so the beam starts one block ahead of the eyes along the
        // view direction.
        Vec3 start = player.getEyePosition().add(look);
        Vec3 targetCenter = target.getCenter();
        Vec3 offset = targetCenter.subtract(player.getEyePosition());
        // Example: a spawner centre 30 blocks east of and 3 below the eyes gives an offset of (30,
        // -3, 0), which clamps to (10, -3, 0) and gives a nudge of (0.5, -0.15, 0).
        Vec3 nudge = new Vec3(
                clamp(offset.x) / ORIGINAL_NUDGE_DIVISOR,
                clamp(offset.y) / ORIGINAL_NUDGE_DIVISOR,
                clamp(offset.z) / ORIGINAL_NUDGE_DIVISOR);
        Vec3 end = start.add(nudge);

        LegacyEffects.beam(
                start,
                end,
                ORIGINAL_BEAM_COLOR,
                2,
                LegacyBeamEffectRenderer.Style.GENERIC,
                ORIGINAL_BEAM_WIDTH,
                1.0F,
                false,
                false);
    }

    public static BlockPos findClosestLoadedSpawner(ClientLevel level, BlockPos origin, int chunkRadius) {
        ChunkPos center = new ChunkPos(origin);
        BlockPos closest = null;
        double distance = Double.MAX_VALUE;
        // Scans a square of (2r+1) by (2r+1) chunks, so a radius of 12 means 625 chunks.
        for (int chunkX = center.x - chunkRadius; chunkX <= center.x + chunkRadius; chunkX++) {
            for (int chunkZ = center.z - chunkRadius; chunkZ <= center.z + chunkRadius; chunkZ++) {
                // getChunkNow does not load chunks; unloaded ones come back null and are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof SpawnerBlockEntity && !blockEntity.isRemoved()) {
                        BlockPos pos = blockEntity.getBlockPos();
                        // Squared distance ranks positions the same as true distance without a
                        // square root, and the strict less-than keeps the first spawner found on a
                        // tie.
                        double candidate = origin.distSqr(pos);
                        if (candidate < distance) {
                            distance = candidate;
                            // Stores an immutable copy of the position as the current best.
                            closest = pos.immutable();
                        }
                    }
                }
            }
        }
        // Null when no spawner is in the scanned chunks, in which case clientTick draws nothing.
        return closest;
    }

    private static double clamp(double value) {
        return Math.max(-ORIGINAL_AXIS_CLAMP, Math.min(ORIGINAL_AXIS_CLAMP, value));
    }
}
