/*
 * Draws golem bell overlays in the world each frame while the player holds a bell bound to the
 * current dimension. renderLevel runs at the after-particles stage, resolves the bound golem and
 * marker list from the held stack, then draws the home face, the marker faces with a cube outline
 * for markers on empty blocks, and finally animated ribbons from the golem to each marker. Every
 * draw goes through beginOverlay and endOverlay, which switch to additive, depth-write-free
 * blending and then restore it. A time-based phase value is shared by all passes so colours and
 * scrolling stay in step.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.entities.golem.GolemMarker;
import thaumcraft.common.entities.golem.GolemRenderState;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.items.GolemBellItem;
import thaumcraft.common.registry.TCItems;

/**
 * Draws the held golem bell's home, markers, empty-block targets and golem-to-marker links.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class GolemBellWorldRenderer {
    private static final ResourceLocation MARK = texture("mark.png");
    private static final ResourceLocation HOME = texture("home.png");
    private static final ResourceLocation EMPTY = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/blocks/empty.png");
    private static final ResourceLocation SCRIPT = texture("script.png");
    /**
     * Not a file path: ensureScriptTexture registers a texture built from SCRIPT under this id
     * before the link pass binds it.
     */
    private static final ResourceLocation SCRIPT_MIP = texture("script_mipmapped");
    /**
     * Markers, home and links are drawn only when their block centre is within 64 blocks of the
     * player (64 squared is 4096).
     */
    private static final double MAX_DISTANCE_SQUARED = 64.0D * 64.0D;

    private GolemBellWorldRenderer() {
    }

    @SubscribeEvent
    public static void renderLevel(RenderLevelStageEvent event) {
        // Only this stage draws; returning on every other stage keeps the overlays from being
        // drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Player player = minecraft.player;
        if (level == null || player == null || minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }
        ItemStack bell = player.getMainHandItem();
        if (!bell.is(TCItems.GOLEM_BELL.get())
                || GolemBellItem.boundDimension(bell).filter(dimension -> !dimension.equals(level.dimension().location())).isPresent()) {
            return;
        }

        ThaumcraftGolemEntity golem = findBoundGolem(level, player, bell);
        List<GolemMarker> markers = GolemBellItem.markers(bell);
        Vec3 camera = event.getCamera().getPosition();
        // The phase advances one unit every 30 ms and wraps at 32767, so three seconds move it by
        // 100. It drives colour and texture scrolling in every pass.
        float phase = System.nanoTime() / 30_000_000L % Short.MAX_VALUE;
        if (GolemBellItem.hasBoundHome(bell)) {
            renderHome(player, bell, camera, phase);
        }
        renderMarkers(level, player, markers, camera, phase);
        if (golem != null) {
            renderLinks(player, golem, markers, camera, phase);
        }
    }

    private static ThaumcraftGolemEntity findBoundGolem(ClientLevel level, Player player, ItemStack bell) {
        UUID uuid = GolemBellItem.boundGolem(bell).orElse(null);
        if (uuid == null) {
            return null;
        }
        // Only golems within 64 blocks of the player's bounding box are searched, so a farther
        // golem gives null and no links are drawn.
        AABB loadedArea = player.getBoundingBox().inflate(64.0D);
        // Matches by UUID and returns the first golem found with it.
        for (ThaumcraftGolemEntity golem : level.getEntitiesOfClass(ThaumcraftGolemEntity.class, loadedArea)) {
            if (uuid.equals(golem.getUUID())) {
                return golem;
            }
        }
        return null;
    }

    private static void renderHome(Player player, ItemStack bell, Vec3 camera, float phase) {
        BlockPos home = GolemBellItem.boundHome(bell);
        Direction facing = GolemBellItem.boundHomeFacing(bell);
        // Home is skipped beyond 64 blocks, using the same squared distance test as markers.
        if (player.distanceToSqr(Vec3.atCenterOf(home)) >= MAX_DISTANCE_SQUARED) {
            return;
        }
        int color = GolemRenderState.markerColor(-1, facing.get3DDataValue(), phase);
        // A single quad with half size 0.325, so the home icon covers 0.65 of the block face.
        renderFaceQuads(HOME, List.of(new FaceQuad(home, facing, color, 0.325F)), camera, 200);
    }

    private static void renderMarkers(ClientLevel level, Player player, List<GolemMarker> markers, Vec3 camera, float phase) {
        // First pass collects the visible marker faces so they can all be drawn in a single
        // batched quad draw.
        List<FaceQuad> visible = markers.stream()
                .filter(marker -> marker.isIn(level))
                .filter(marker -> player.distanceToSqr(Vec3.atCenterOf(marker.pos())) < MAX_DISTANCE_SQUARED)
                .map(marker -> new FaceQuad(marker.pos(), marker.side(),
                        GolemRenderState.markerColor(marker.color(), marker.side().get3DDataValue(), phase), 0.20F))
                .toList();
        renderFaceQuads(MARK, visible, camera, 200);

        // Second pass repeats the dimension and distance checks but also requires the marker block
        // to be empty, and draws each such target with its own draw call.
        for (GolemMarker marker : markers) {
            if (marker.isIn(level) && level.isEmptyBlock(marker.pos())
                    && player.distanceToSqr(Vec3.atCenterOf(marker.pos())) < MAX_DISTANCE_SQUARED) {
                int color = GolemRenderState.markerColor(marker.color(), marker.side().get3DDataValue(), phase);
                renderAirTarget(marker.pos(), color, camera);
            }
        }
    }

    private static void renderFaceQuads(ResourceLocation texture, List<FaceQuad> quads, Vec3 camera, int alpha) {
        // Returning early avoids binding state and building an empty buffer when no quad passed
        // the filters.
        if (quads.isEmpty()) {
            return;
        }
        beginOverlay(texture);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (FaceQuad quad : quads) {
            // The 0.011 outward offset lifts each quad just off the block surface so it does not
            // z-fight with the face.
            addFace(buffer, quad.pos(), quad.side(), quad.halfSize(), quad.color(), alpha, camera, 0.011D);
        }
        MeshData meshData = buffer.build();
        // build can return null when nothing was added, so drawing is skipped in that case.
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
        // Must run after every beginOverlay, or cull, depth writes and blending stay changed for
        // later rendering.
        endOverlay();
    }

    private static void renderAirTarget(BlockPos pos, int color, Vec3 camera) {
        beginOverlay(EMPTY);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // One face per direction outlines the whole block. A half size of 0.49 with a 0.504 offset
        // puts each face just outside the block but slightly smaller than it.
        for (Direction side : Direction.values()) {
            addFace(buffer, pos, side, 0.49F, color, 200, camera, 0.004D);
        }
        MeshData meshData = buffer.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
        endOverlay();
    }

    private static void addFace(BufferBuilder buffer, BlockPos pos, Direction side, float halfSize, int color, int alpha, Vec3 camera, double outward) {
        // The centre sits 0.5 plus outward along the face normal from the block centre and is made
        // camera-relative. For an UP face of block (10, 64, 5) with outward 0.011, y is 64.5 +
        // 0.511 = 65.011 minus the camera y.
        double centerX = pos.getX() + 0.5D + side.getStepX() * (0.5D + outward) - camera.x;
        double centerY = pos.getY() + 0.5D + side.getStepY() * (0.5D + outward) - camera.y;
        double centerZ = pos.getZ() + 0.5D + side.getStepZ() * (0.5D + outward) - camera.z;
        Vec3 right;
        Vec3 up;
        // Picks two in-plane axes perpendicular to the face normal; Y faces use X and Z, X faces
        // use Z and Y, Z faces use X and Y.
        if (side.getAxis() == Direction.Axis.Y) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
            up = new Vec3(0.0D, 0.0D, 1.0D);
        } else if (side.getAxis() == Direction.Axis.X) {
            right = new Vec3(0.0D, 0.0D, 1.0D);
            up = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            right = new Vec3(1.0D, 0.0D, 0.0D);
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }
        Vec3 center = new Vec3(centerX, centerY, centerZ);
        // Corners go a, b, c, d around the square, so the four vertices form one quad in QUADS
        // mode with UVs covering the whole texture.
        Vec3 a = center.add(right.scale(-halfSize)).add(up.scale(-halfSize));
        Vec3 b = center.add(right.scale(halfSize)).add(up.scale(-halfSize));
        Vec3 c = center.add(right.scale(halfSize)).add(up.scale(halfSize));
        Vec3 d = center.add(right.scale(-halfSize)).add(up.scale(halfSize));
        // Colour is unpacked as 0xRRGGBB; its top byte is ignored because alpha is passed
        // separately.
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        buffer.addVertex((float) a.x, (float) a.y, (float) a.z).setUv(0.0F, 1.0F).setColor(red, green, blue, alpha);
        buffer.addVertex((float) b.x, (float) b.y, (float) b.z).setUv(1.0F, 1.0F).setColor(red, green, blue, alpha);
        buffer.addVertex((float) c.x, (float) c.y, (float) c.z).setUv(1.0F, 0.0F).setColor(red, green, blue, alpha);
        buffer.addVertex((float) d.x, (float) d.y, (float) d.z).setUv(0.0F, 0.0F).setColor(red, green, blue, alpha);
    }

    private static void renderLinks(Player player, ThaumcraftGolemEntity golem, List<GolemMarker> markers, Vec3 camera, float phase) {
        int quality = TCClientConfig.golemLinkQuality();
        // A configured quality below 4 turns links off entirely; higher values add more ribbon
        // segments per block.
        if (quality < 4) {
            return;
        }
        // Must run before the link draw binds SCRIPT_MIP, so the texture exists under that id.
        ensureScriptTexture();
        for (GolemMarker marker : markers) {
            if (marker.isIn(player.level()) && player.distanceToSqr(Vec3.atCenterOf(marker.pos())) < MAX_DISTANCE_SQUARED) {
                renderLink(golem, marker, camera, phase, quality);
            }
        }
    }

    private static void renderLink(ThaumcraftGolemEntity golem, GolemMarker marker, Vec3 camera, float phase, int quality) {
        // The ribbon starts at the top centre of the golem's bounding box.
        Vec3 start = new Vec3(golem.getX(), golem.getY() + golem.getBbHeight(), golem.getZ());
        Vec3 blockCenter = Vec3.atCenterOf(marker.pos());
        // The end point is the centre of the marked face: half a block out from the block centre
        // along the side normal.
        Vec3 end = blockCenter.add(Vec3.atLowerCornerOf(marker.side().getNormal()).scale(0.5D));
        Vec3 delta = end.subtract(start);
        Vec3 centerDelta = blockCenter.subtract(start);
        float distance = (float) start.distanceTo(blockCenter);
        // Segment count scales with distance. At 5.3 blocks and quality 4 it is round(5.3) × 4 =
        // 20 segments, or 21 vertex pairs, with a floor of 2 so short links still divide safely.
        int length = Math.max(2, Math.round(distance) * quality);

        beginOverlay(SCRIPT_MIP);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_TEX_COLOR);
        int side = marker.side().get3DDataValue();
        for (int j = 0; j <= length; j++) {
            float progress = (float) j / (float) length;
            // Alpha ramps from 0 at the golem to its 0.75 cap once j reaches a half of length.
            float alpha = Math.min(0.75F, (float) j * 1.5F / (float) length);
            // Middle is 0 at both ends and 1 at the midpoint, so the wave offsets vanish at the
            // golem and at the marker.
            float middle = 1.0F - Math.abs((float) j - (float) length / 2.0F) / ((float) length / 2.0F);
            // Each axis uses a different divisor and seed from the marker side and position, so
            // links to different markers wave differently; subtracting phase animates the wave
            // over time.
            double waveX = Math.sin((side * 20.0D + marker.pos().getZ() % 16.0D + distance * (1.0F - progress) * quality
                    - phase / 5.0F) / 4.0D) * 0.5D * middle;
            double waveY = Math.sin((side * 20.0D + marker.pos().getX() % 16.0D + distance * (1.0F - progress) * quality
                    - phase / 5.0F) / 3.0D) * 0.5D * middle;
            double waveZ = Math.sin((side * 20.0D + marker.pos().getY() % 16.0D + distance * (1.0F - progress) * quality
                    - phase / 5.0F) / 2.0D) * 0.5D * middle;
            Vec3 targetDelta = delta;
            // The last quality/2 steps (integer division) bend the target from the face point to
            // the block centre and fade alpha. With quality 4, j = length−1 blends 0.5 and j =
            // length blends 1, ending fully transparent at the centre.
            if (j > length - quality / 2) {
                float finalBlend = 1.0F - (float) (length - j) / (quality / 2.0F);
                targetDelta = delta.lerp(centerDelta, finalBlend);
                alpha *= 1.0F - finalBlend;
            }
            // Offsets are scaled by progress together with the target, so the ribbon starts
            // exactly at the golem.
            Vec3 point = start.add((targetDelta.x + waveX) * progress, (targetDelta.y + waveY) * progress, (targetDelta.z + waveZ) * progress).subtract(camera);
            // Adding j to phase shifts the colour along the ribbon.
            int color = GolemRenderState.markerColor(marker.color(), side, phase + j);
            int red = color >> 16 & 255;
            int green = color >> 8 & 255;
            int blue = color & 255;
            int alphaInt = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
            // U runs over the distance in blocks and drifts with phase, scrolling the script
            // texture along the link.
            float u = (1.0F - progress) * distance - phase * 0.005F;
            // Two vertices per step, 0.1 apart vertically, form a triangle strip ribbon.
            buffer.addVertex((float) point.x, (float) point.y - 0.05F, (float) point.z).setUv(u, 1.0F)
                    .setColor(red, green, blue, alphaInt);
            buffer.addVertex((float) point.x, (float) point.y + 0.05F, (float) point.z).setUv(u, 0.0F)
                    .setColor(red, green, blue, alphaInt);
        }
        MeshData meshData = buffer.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
        endOverlay();
    }

    private static void beginOverlay(ResourceLocation texture) {
        RenderSystem.enableBlend();
        // Additive blending (source alpha, one) brightens what lies behind. Culling is off so
        // quads show from both sides, and depth writes are off so overlays do not hide one
        // another.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void endOverlay() {
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void ensureScriptTexture() {
        Minecraft minecraft = Minecraft.getInstance();
        // The texture is registered whenever the manager holds anything else under this id, and
        // left alone once it holds the expected type.
        AbstractTexture current = minecraft.getTextureManager().getTexture(SCRIPT_MIP, null);
        if (!(current instanceof AlphaWeightedMipmappedTexture)) {
            minecraft.getTextureManager().register(SCRIPT_MIP, new AlphaWeightedMipmappedTexture(SCRIPT));
        }
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/" + name);
    }

    private record FaceQuad(BlockPos pos, Direction side, int color, float halfSize) {
    }
}
