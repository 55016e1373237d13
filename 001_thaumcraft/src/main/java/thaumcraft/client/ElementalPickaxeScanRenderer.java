/*
 * Scans a cube around a center block for ore on the client, keeps the connected cluster that grows
 * from the ore nearest the center, and draws glowing camera-facing sprites on those blocks for a
 * limited time. scan writes the shared static state (targets and expiresAtTick), and nothing is
 * drawn until it has run. On each frame the render-stage handler reads that state, clears it when
 * there is no level or the time has run out, and otherwise hands off to renderXrayMarkers.
 * renderXrayMarkers drops blocks that are no longer ore, fades and animates the sprites, and
 * batches every quad into one draw.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import thaumcraft.common.items.TCItemBehaviors;

/**
 * Client-only renderer for the Elemental Pickaxe ore scan.
 * Finds the closest ore vein around the player scan center and draws glowing node
 * sprites on its blocks.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ElementalPickaxeScanRenderer {
    /**
     * Half-width of the scan cube, so 8 checks 17 × 17 × 17 = 4913 positions.
     */
    private static final int RADIUS = 8;
    /**
     * Markers last this many game ticks after a scan, and the fade-in and fade-out are measured
     * against it.
     */
    private static final int DURATION_TICKS = 100;
    /**
     * Caps the flood fill, so no marker list holds more than this many blocks.
     */
    private static final int MAX_VEIN_BLOCKS = 64;

    /**
     * Animation frames laid side by side across the texture width, each 1/32 of it.
     */
    private static final int NODE_FRAMES = 32;
    /**
     * Row of the texture used for the sprite, where each row is 1/32 of the height.
     */
    private static final int ORE_NODE_STRIP = 0;
    /**
     * Packed RGB colors for the small inner quad and the larger outer quad, unpacked in
     * addFacingStrip.
     */
    private static final int COLOR_INNER = 0xFFE45A;
    private static final int COLOR_OUTER = 0xFF2448;
    private static final ResourceLocation NODE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/nodes.png");

    /**
     * Always replaced with an unmodifiable list and never changed in place; an empty list means
     * there is nothing to draw.
     */
    private static List<BlockPos> targets = List.of();
    private static long expiresAtTick;

    private ElementalPickaxeScanRenderer() {
    }

    /**
     * Only a ClientLevel is scanned; any other level returns early and leaves the previous targets
     * in place.
     */
    public static void scan(Level level, BlockPos center) {
        if (!(level instanceof ClientLevel clientLevel)) return;

        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-RADIUS, -RADIUS, -RADIUS),
                center.offset(RADIUS, RADIUS, RADIUS))) {
            // betweenClosed reuses one mutable position while iterating, so a copy is needed
            // before it is stored.
            BlockPos immutable = pos.immutable();
            if (isOre(clientLevel.getBlockState(immutable))) {
                found.add(immutable);
            }
        }

        // Ascending squared distance, so findClosestVein tries the nearest ore as its first start.
        found.sort((left, right) -> Double.compare(distanceToCenter(left, center), distanceToCenter(right, center)));
        targets = List.copyOf(findClosestVein(clientLevel, found, center));
        expiresAtTick = clientLevel.getGameTime() + DURATION_TICKS;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages per frame, and this filter limits drawing to once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Clearing here keeps markers from an old level from showing once a new one loads.
        if (level == null) {
            targets = List.of();
            return;
        }

        long gameTime = level.getGameTime();
        if (targets.isEmpty()) return;
        // The check is strict, so markers are still drawn on the tick equal to expiresAtTick.
        if (gameTime > expiresAtTick) {
            targets = List.of();
            return;
        }

        renderXrayMarkers(event, level, gameTime);
    }

    /**
     * Flood-fills from each unvisited ore through its 26 neighbours, diagonals included, but only
     * across scanned positions holding the same Block. A vein is kept only if its start is
     * strictly closer than the best so far. Because found is sorted ascending, the vein from the
     * first entry always wins, and later veins are built but never replace it.
     */
    private static List<BlockPos> findClosestVein(ClientLevel level, List<BlockPos> found, BlockPos center) {
        if (found.isEmpty()) return List.of();

        // Snapshotting states keeps neighbour lookups inside the scanned positions and avoids
        // querying the level again.
        Map<BlockPos, BlockState> ores = new HashMap<>();
        for (BlockPos pos : found) {
            ores.put(pos, level.getBlockState(pos));
        }

        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> best = new ArrayList<>();
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos start : found) {
            // Ores already absorbed into an earlier vein are not used as new starts.
            if (!visited.add(start)) continue;

            Block block = ores.get(start).getBlock();
            List<BlockPos> vein = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);

            // When the cap stops the loop, blocks still in the queue stay marked visited, so they
            // are in neither this vein nor any later one.
            while (!queue.isEmpty() && vein.size() < MAX_VEIN_BLOCKS) {
                BlockPos current = queue.removeFirst();
                vein.add(current);

                for (int x = -1; x <= 1; x++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int z = -1; z <= 1; z++) {
                            if (x == 0 && y == 0 && z == 0) continue;
                            BlockPos next = current.offset(x, y, z);
                            BlockState nextState = ores.get(next);
                            // Marking a block visited when it is enqueued means each block is
                            // queued at most once.
                            if (nextState != null && nextState.is(block) && visited.add(next)) {
                                queue.add(next);
                            }
                        }
                    }
                }
            }

            double distance = distanceToCenter(start, center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = vein;
            }
        }

        best.sort((left, right) -> Double.compare(distanceToCenter(left, center), distanceToCenter(right, center)));
        return best;
    }

    /**
     * Rechecks the targets, computes fade, animation frame and pulse, sets additive blending with
     * no depth test, emits two quads per block, and then restores the render state.
     */
    private static void renderXrayMarkers(RenderLevelStageEvent event, ClientLevel level, long gameTime) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Blocks mined since the scan stop matching isOre and disappear, and the stored list
        // shrinks to match.
        List<BlockPos> activeTargets = targets.stream()
                .filter(pos -> isOre(level.getBlockState(pos)))
                .toList();
        if (activeTargets.isEmpty()) {
            targets = List.of();
            return;
        }
        targets = List.copyOf(activeTargets);

        Vec3 camera = event.getCamera().getPosition();
        Quaternionf rotation = new Quaternionf(event.getCamera().rotation());
        // left counts down from 100. It fades in over the first 5 ticks (left 98 gives 0.9 × 2/5 =
        // 0.36) and fades out over the last 30 (left 15 gives 0.45). At left 100 or 0, alpha is 0
        // and drawing is skipped.
        long left = expiresAtTick - gameTime;
        float alpha = 0.90F;
        if (left > DURATION_TICKS - 5L) {
            alpha *= (DURATION_TICKS - left) / 5.0F;
        } else if (left < 30L) {
            alpha *= left / 30.0F;
        }
        if (alpha <= 0.01F) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Advances one frame every 2.5 ticks and wraps at 32; for example time 100 gives 40 % 32 =
        // frame 8, so a full cycle takes 80 ticks.
        int frame = (int) ((gameTime + partial) / 2.5F % NODE_FRAMES);
        // Pulse swings between 0.8 and 1.0 and scales both quad sizes.
        float pulse = 0.90F + 0.10F * (float) Math.sin((gameTime + partial) * 0.28F);

        // Additive blending with depth test and depth writes off lets markers glow through
        // terrain; culling is off so winding does not matter. Every setting is reset after the
        // draw.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, NODE_TEXTURE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (BlockPos pos : activeTargets) {
            float size = scanSizeFor(level.getBlockState(pos));
            // With size and pulse at 1.0, the inner quad is 0.18 blocks from center to edge and
            // the outer one is 0.42 at 86% alpha.
            addFacingStrip(buffer, pos, camera, rotation, 0.18F * size * pulse, alpha, frame, COLOR_INNER);
            addFacingStrip(buffer, pos, camera, rotation, 0.42F * size * pulse, alpha * 0.86F, frame, COLOR_OUTER);
        }

        MeshData meshData = buffer.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Substring checks on the registry path, where the first match wins, so a path containing both
     * "coal" and "iron" gets 0.78. For example "deepslate_redstone_ore" gives 1.12, and unmatched
     * ores give 0.95.
     */
    private static float scanSizeFor(BlockState state) {
        String key = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        if (key.contains("coal")) return 0.78F;
        if (key.contains("copper") || key.contains("iron")) return 0.90F;
        if (key.contains("diamond") || key.contains("emerald") || key.contains("gold")) return 1.0F;
        if (key.contains("redstone") || key.contains("lapis")) return 1.12F;
        return 0.95F;
    }

    private static void addFacingStrip(
            BufferBuilder buffer,
            BlockPos pos,
            Vec3 camera,
            Quaternionf rotation,
            float size,
            float alpha,
            int frame,
            int color) {
        // Vertices are relative to the camera position, and the 0.5 offsets center the sprite in
        // the block.
        float x = (float) (pos.getX() - camera.x + 0.5D);
        float y = (float) (pos.getY() - camera.y + 0.5D);
        float z = (float) (pos.getZ() - camera.z + 0.5D);

        float u0 = frame / (float) NODE_FRAMES;
        float u1 = (frame + 1) / (float) NODE_FRAMES;
        float v0 = ORE_NODE_STRIP / 32.0F;
        float v1 = (ORE_NODE_STRIP + 1) / 32.0F;
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        // Clamps the alpha byte to 0–255.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255.0F)));

        // Corners are built in the camera plane and turned by the camera rotation, so the quad
        // always faces the viewer.
        Vector3f vA = new Vector3f(-size, -size, 0.0F).rotate(rotation).add(x, y, z);
        Vector3f vB = new Vector3f(-size,  size, 0.0F).rotate(rotation).add(x, y, z);
        Vector3f vC = new Vector3f( size,  size, 0.0F).rotate(rotation).add(x, y, z);
        Vector3f vD = new Vector3f( size, -size, 0.0F).rotate(rotation).add(x, y, z);

        buffer.addVertex(vA.x(), vA.y(), vA.z()).setUv(u1, v1).setColor(r, g, b, a);
        buffer.addVertex(vB.x(), vB.y(), vB.z()).setUv(u1, v0).setColor(r, g, b, a);
        buffer.addVertex(vC.x(), vC.y(), vC.z()).setUv(u0, v0).setColor(r, g, b, a);
        buffer.addVertex(vD.x(), vD.y(), vD.z()).setUv(u0, v1).setColor(r, g, b, a);
    }

    /**
     * Squared distance with no square root, which orders the same as true distance; an offset of
     * (3, 4, 0) gives 25.
     */
    private static double distanceToCenter(BlockPos pos, BlockPos center) {
        double dx = pos.getX() - center.getX();
        double dy = pos.getY() - center.getY();
        double dz = pos.getZ() - center.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Uses the same ore test as the pickaxe, so the scan and the per-frame recheck agree.
     */
    private static boolean isOre(BlockState state) {
        return TCItemBehaviors.ElementalPickaxeItem.isOreForScan(state);
    }
}
