/*
 * Keeps a capped client-side list of burst effects and draws each one as a camera-facing textured
 * quad that steps through one animation strip over 31 ticks. addBurst records the position, the
 * level's current game time and a size. The render handler acts only at the after-particles stage:
 * it drops expired entries, batches every live quad into one additive-blend buffer, draws it once
 * and then restores the render state. The static list is the only state shared between the two
 * methods.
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

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class NodeBurstRenderer {

    /**
     * Lifetime in ticks: an entry is removed once its age (game time minus start tick plus partial
     * tick) reaches 31, so an age of 30.9 still draws frame 30.
     */
    private static final int DURATION_TICKS = 31;
    /**
     * Frames per texture row, also used as the row count for V, so each cell spans 1/32 of the
     * texture in both U and V.
     */
    private static final int NODE_FRAMES = 32;
    /**
     * Index of the burst row and also the highest frame index; frames are clamped to 31 and the
     * row starts at V = 31/32.
     */
    private static final int BURST_STRIP = 31;
    /**
     * Hard cap on stored bursts; a 65th add evicts the oldest.
     */
    private static final int MAX_BURSTS = 64;
    private static final ResourceLocation NODE_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/misc/nodes.png");

    /**
     * Live bursts in insertion order, so index 0 is always the oldest; written by addBurst and
     * pruned by the render handler.
     */
    private static final ArrayList<NodeBurst> BURSTS = new ArrayList<>();

    private NodeBurstRenderer() {}

    public static void addBurst(final Vec3 pos) {
        // Defaults to a half-width of 1.0 world unit.
        addBurst(pos, 1.0F);
    }

    /** 为指定世界坐标添加一个节点爆发视觉点。 */
    public static void addBurst(final Vec3 pos, final float size) {
        final ClientLevel level = Minecraft.getInstance().level;
        // With no loaded level there is no clock to time the burst against, so nothing is
        // recorded.
        if (level == null) {
            return;
        }

        // 溢出时移除最旧实例，保证视觉预算有硬上限。
        if (BURSTS.size() >= MAX_BURSTS) {
            BURSTS.remove(0);
        }
        // The size is floored at 0.01, so a zero or negative request still yields a tiny quad; the
        // start tick is the same clock the renderer measures age against.
        BURSTS.add(new NodeBurst(pos, level.getGameTime(), Math.max(0.01F, size)));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(final RenderLevelStageEvent event) {
        // The event fires for several stages per frame; only after-particles draws, which keeps
        // bursts from being drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        if (level == null || BURSTS.isEmpty()) {
            // Discards any bursts left over when no level is loaded; if the list was already empty
            // this is a no-op.
            BURSTS.clear();
            return;
        }

        final long gameTime = level.getGameTime();
        final float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Example: start tick 100, game time 130, partial tick 0.5 gives age 30.5, which is kept
        // and drawn as frame 30; at game time 131 the age is at least 31 and the entry is removed.
        BURSTS.removeIf(entry -> gameTime - entry.startTick + partialTick >= DURATION_TICKS);
        if (BURSTS.isEmpty()) {
            return;
        }

        final Vec3 camera = event.getCamera().getPosition();
        // The camera rotation turns each flat local quad so that it faces the viewer.
        final Quaternionf rotation = new Quaternionf(event.getCamera().rotation());
        RenderSystem.enableBlend();
        // Additive blend: the source colour is scaled by its alpha and added to what is behind it,
        // so overlapping bursts brighten; depth writes are off so the quads are hidden by world
        // geometry but never hide each other.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, NODE_TEXTURE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // One buffer holds every burst, so all of them go out in a single draw.
        final BufferBuilder bufferBuilder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

        for (final NodeBurst burst : BURSTS) {
            final float age = gameTime - burst.startTick + partialTick;
            // Age is negative when the start tick lies ahead of the current clock; such entries
            // are skipped this frame but kept.
            if (age < 0.0F) {
                continue;
            }

            // Truncation picks the frame: age 12.7 draws frame 12.
            final int frame = Mth.clamp((int) age, 0, BURST_STRIP);
            // A fixed alpha of 0.75 becomes 191 in addFacingBurst.
            addFacingBurst(bufferBuilder, burst.pos, camera, rotation, burst.size, 0.75F, frame);
        }

        final MeshData meshData = bufferBuilder.build();
        // build can return null when no vertex was added, for example when every burst was
        // skipped.
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        // Puts back depth writes, culling and the default blend so that later rendering is
        // unaffected.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Appends one quad centred on pos, relative to the camera, with half-width size, textured with
     * the given frame of the burst row.
     */
    private static void addFacingBurst(
            final BufferBuilder buffer,
            final Vec3 pos,
            final Vec3 camera,
            final Quaternionf rotation,
            final float size,
            final float alpha,
            final int frame) {

        // Vertices are camera-relative, which keeps the float values small near the viewer.
        final float x = (float) (pos.x - camera.x);
        final float y = (float) (pos.y - camera.y);
        final float z = (float) (pos.z - camera.z);

        // nodes.png 每行 32 帧，爆发动画位于最后一行，每一帧 U 宽度为 1 / 32。
        final float u0 = frame / (float) NODE_FRAMES;
        // Example: frame 5 gives u0 = 5/32 = 0.15625 and u1 = 6/32 = 0.1875.
        final float u1 = (frame + 1) / (float) NODE_FRAMES;
        final float v0 = BURST_STRIP / (float) NODE_FRAMES;
        final float v1 = 1.0F;
        // 0.75 × 255 = 191.25, truncated to 191.
        final int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);

        // size 为面向相机四边形的半宽。
        final Vector3f vA = new Vector3f(-size, -size, 0.0F).rotate(rotation).add(x, y, z);
        final Vector3f vB = new Vector3f(-size, size, 0.0F).rotate(rotation).add(x, y, z);
        final Vector3f vC = new Vector3f(size, size, 0.0F).rotate(rotation).add(x, y, z);
        final Vector3f vD = new Vector3f(size, -size, 0.0F).rotate(rotation).add(x, y, z);
        // Vertices with negative local x take u1 and those with positive x take u0, and the lower
        // vertices take V = 1, so the bottom of the quad shows the bottom of the strip cell.
        buffer.addVertex(vA.x(), vA.y(), vA.z()).setUv(u1, v1).setColor(255, 255, 255, alphaInt);
        buffer.addVertex(vB.x(), vB.y(), vB.z()).setUv(u1, v0).setColor(255, 255, 255, alphaInt);
        buffer.addVertex(vC.x(), vC.y(), vC.z()).setUv(u0, v0).setColor(255, 255, 255, alphaInt);
        buffer.addVertex(vD.x(), vD.y(), vD.z()).setUv(u0, v1).setColor(255, 255, 255, alphaInt);
    }

    /**
     * Immutable entry: world position, game tick at creation, and half-width.
     */
    private record NodeBurst(Vec3 pos, long startTick, float size) {}
}
