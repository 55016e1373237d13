package thaumcraft.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the architect preview of a wand focus (the blocks a warding or trade focus would change):
 * the outer faces of the previewed blocks as one pulsing translucent shell, drawn straight away in
 * camera-relative space, as the pickaxe scan markers are, since the highlight event hands over no
 * pose or buffer. Faces shared by two previewed blocks are skipped so the group reads as one
 * shape.
 */
public final class ElementalShovelArchitectRenderer {
    private static final int COLOR = 0x66CCFF;
    /** How far each face sits outside its block, so it does not fight with the block's own faces. */
    private static final float INFLATE = 0.002F;

    private ElementalShovelArchitectRenderer() {
    }

    public static void renderOverlay(List<BlockPos> blocks, Vec3 camera, int tickCount) {
        if (blocks.isEmpty()) {
            return;
        }
        Set<BlockPos> previewed = new HashSet<>(blocks);
        // The shell's alpha breathes between 0.25 and 0.45 over about two seconds.
        float alpha = 0.35F + Mth.sin(tickCount * 0.15F) * 0.1F;

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (BlockPos pos : blocks) {
            float x = (float) (pos.getX() - camera.x);
            float y = (float) (pos.getY() - camera.y);
            float z = (float) (pos.getZ() - camera.z);
            for (Direction side : Direction.values()) {
                if (!previewed.contains(pos.relative(side))) {
                    face(buffer, x, y, z, side, alpha);
                }
            }
        }
        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** One face of the unit cube at (x, y, z), pushed out along its normal by INFLATE. */
    private static void face(BufferBuilder buffer, float x, float y, float z, Direction side, float alpha) {
        float min = -INFLATE;
        float max = 1.0F + INFLATE;
        float[][] corners = switch (side) {
            case DOWN -> new float[][] {{min, min, min}, {max, min, min}, {max, min, max}, {min, min, max}};
            case UP -> new float[][] {{min, max, min}, {min, max, max}, {max, max, max}, {max, max, min}};
            case NORTH -> new float[][] {{min, min, min}, {min, max, min}, {max, max, min}, {max, min, min}};
            case SOUTH -> new float[][] {{min, min, max}, {max, min, max}, {max, max, max}, {min, max, max}};
            case WEST -> new float[][] {{min, min, min}, {min, min, max}, {min, max, max}, {min, max, min}};
            case EAST -> new float[][] {{max, min, min}, {max, max, min}, {max, max, max}, {max, min, max}};
        };
        for (float[] corner : corners) {
            buffer.addVertex(x + corner[0], y + corner[1], z + corner[2])
                    .setColor((COLOR >> 16 & 255) / 255.0F, (COLOR >> 8 & 255) / 255.0F, (COLOR & 255) / 255.0F, alpha);
        }
    }
}
