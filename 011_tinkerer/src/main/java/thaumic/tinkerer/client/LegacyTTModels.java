/*
 * Builds three fixed block models once, when the class loads: a magnet unit, a restorer's frame
 * and a restorer's glass walls. Each is drawn through a pose stack and vertex consumer supplied by
 * the caller. The frame and the glass are separate parts, so each can be drawn with its own
 * consumer. Every render call uses NO_OVERLAY, so no hurt or flash tint is applied. All boxes go
 * through add, which takes a texture offset, box origin and size, then the part's pivot offset and
 * rotation in radians.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;

final class LegacyTTModels {
    /**
     * Baked in the static initialiser and shared by every render call.
     */
    private static final ModelPart MAGNET = createMagnet();
    private static final ModelPart RESTORER_FRAME = createRestorer(false);
    private static final ModelPart RESTORER_GLASS = createRestorer(true);

    private LegacyTTModels() {}

    static void renderMagnet(PoseStack poseStack, VertexConsumer consumer, int packedLight) {
        MAGNET.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
    }

    static void renderRestorerFrame(PoseStack poseStack, VertexConsumer consumer, int packedLight) {
        RESTORER_FRAME.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
    }

    static void renderRestorerGlass(PoseStack poseStack, VertexConsumer consumer, int packedLight) {
        RESTORER_GLASS.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
    }

    private static ModelPart createMagnet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The panel is 14 × 2 × 14, offset by −7 so it spans −7..7 in x and z and y 22..24.
        add(root, "panel", 0, 0, 0.0F, 0.0F, 0.0F, 14.0F, 2.0F, 14.0F, -7.0F, 22.0F, -7.0F, 0.0F, 0.0F, 0.0F);
        // Central 4 × 4 column, running from y 9 to 22 and centred on the axis.
        add(root, "magnet", 0, 16, 0.0F, 0.0F, 0.0F, 4.0F, 13.0F, 4.0F, -2.0F, 9.0F, -2.0F, 0.0F, 0.0F, 0.0F);
        // box1 to box4 are zero-depth 6 × 14 plates around a 6 × 6 square about the column, turned
        // by quarter turns (1.570796 ≈ π/2, 3.141593 ≈ π). box1's −2 box y with offset 10 gives
        // the same y 8..22 span as the others at offset 8.
        add(root, "box1", 28, 19, 0.0F, -2.0F, 0.0F, 6.0F, 14.0F, 0.0F, 3.0F, 10.0F, -3.0F, 0.0F, -1.570796F, 0.0F);
        add(root, "box2", 28, 33, 0.0F, 0.0F, 0.0F, 6.0F, 14.0F, 0.0F, -3.0F, 8.0F, 3.0F, 0.0F, 1.570796F, 0.0F);
        add(root, "box3", 40, 19, 0.0F, 0.0F, 0.0F, 6.0F, 14.0F, 0.0F, 3.0F, 8.0F, 3.0F, 0.0F, 3.141593F, 0.0F);
        add(root, "box4", 40, 33, 0.0F, 0.0F, 0.0F, 6.0F, 14.0F, 0.0F, -3.0F, 8.0F, -3.0F, 0.0F, 0.0F, 0.0F);
        // A zero-height 6 × 6 plane that caps the plates at y 8.
        add(root, "box5", 28, 49, 0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 6.0F, -3.0F, 8.0F, -3.0F, 0.0F, 0.0F, 0.0F);
        // UVs are laid out for a 64 × 64 texture.
        return LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    private static ModelPart createRestorer(boolean glass) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The same builder makes either the solid frame or the glass walls, so the two bake into
        // separate parts.
        if (!glass) {
            // Full 16 × 16 footprint, one unit thick at y 23..24.
            add(root, "base", 0, 0, 0.0F, 0.0F, 0.0F, 16.0F, 1.0F, 16.0F, -8.0F, 23.0F, -8.0F, 0.0F, 0.0F, 0.0F);
            // Four 2 × 2 × 14 corner posts spanning y 9..23, all sharing one texture region.
            add(root, "support1", 0, 17, 0.0F, 0.0F, 0.0F, 2.0F, 14.0F, 2.0F, -8.0F, 9.0F, 6.0F, 0.0F, 0.0F, 0.0F);
            add(root, "support2", 0, 17, 0.0F, 0.0F, 0.0F, 2.0F, 14.0F, 2.0F, 6.0F, 9.0F, 6.0F, 0.0F, 0.0F, 0.0F);
            add(root, "support3", 0, 17, 0.0F, 0.0F, 0.0F, 2.0F, 14.0F, 2.0F, -8.0F, 9.0F, -8.0F, 0.0F, 0.0F, 0.0F);
            add(root, "support4", 0, 17, 0.0F, 0.0F, 0.0F, 2.0F, 14.0F, 2.0F, 6.0F, 9.0F, -8.0F, 0.0F, 0.0F, 0.0F);
            // The top ring: top1 and top2 run the full width along x at the two z edges, and top3
            // and top4 fill z −6..6 between them, so the ring pieces do not overlap.
            add(root, "top1", 11, 19, 0.0F, 0.0F, 0.0F, 16.0F, 1.0F, 2.0F, -8.0F, 8.0F, -8.0F, 0.0F, 0.0F, 0.0F);
            add(root, "top2", 11, 19, 0.0F, 0.0F, 0.0F, 16.0F, 1.0F, 2.0F, -8.0F, 8.0F, 6.0F, 0.0F, 0.0F, 0.0F);
            add(root, "top3", 11, 23, 0.0F, 0.0F, 0.0F, 2.0F, 1.0F, 12.0F, 6.0F, 8.0F, -6.0F, 0.0F, 0.0F, 0.0F);
            add(root, "top4", 11, 23, 0.0F, 0.0F, 0.0F, 2.0F, 1.0F, 12.0F, -8.0F, 8.0F, -6.0F, 0.0F, 0.0F, 0.0F);
            // Two 5-wide bars at y 14 and 17 and two 3-tall bars at y 14.5 frame a small opening
            // on the z = 7 face.
            add(root, "opening1", 48, 30, 0.0F, 0.0F, 0.0F, 5.0F, 1.0F, 1.0F, -2.5F, 14.0F, 7.0F, 0.0F, 0.0F, 0.0F);
            add(root, "opening2", 48, 30, 0.0F, 0.0F, 0.0F, 5.0F, 1.0F, 1.0F, -2.5F, 17.0F, 7.0F, 0.0F, 0.0F, 0.0F);
            add(root, "opening3", 48, 24, 0.0F, 0.0F, 0.0F, 1.0F, 3.0F, 1.0F, -2.0F, 14.5F, 7.0F, 0.0F, 0.0F, 0.0F);
            add(root, "opening4", 48, 24, 0.0F, 0.0F, 0.0F, 1.0F, 3.0F, 1.0F, 1.0F, 14.5F, 7.0F, 0.0F, 0.0F, 0.0F);
        } else {
            // Glass lid of 12 × 12 at y 8.5, plus four 14-high walls set at ±7.5, inside the
            // frame's ±8 edge. The walls at +x and +z are turned by π so that each pair mirrors
            // the other.
            add(root, "glass1", -11, 37, 0.0F, 0.0F, 0.0F, 12.0F, 0.0F, 12.0F, -6.0F, 8.5F, -6.0F, 0.0F, 0.0F, 0.0F);
            add(root, "glass2", 1, 38, 0.0F, 0.0F, 0.0F, 0.0F, 14.0F, 12.0F, 7.5F, 9.0F, -6.0F, 0.0F, 0.0F, 0.0F);
            add(root, "glass3", 1, 38, 0.0F, 0.0F, 0.0F, 0.0F, 14.0F, 12.0F, -7.5F, 9.0F, 6.0F, 0.0F, 3.141593F, 0.0F);
            add(root, "glass4", 40, 34, 0.0F, 0.0F, 0.0F, 12.0F, 14.0F, 0.0F, -6.0F, 9.0F, -7.5F, 0.0F, 0.0F, 0.0F);
            add(root, "glass5", 33, 50, 0.0F, 0.0F, 0.0F, 12.0F, 14.0F, 0.0F, 6.0F, 9.0F, 7.5F, 0.0F, 3.141593F, 0.0F);
        }
        return LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    /**
     * The arguments follow addBox and then offsetAndRotation. The box position is relative to the
     * pivot given by the offset, and rotations are about that pivot.
     */
    private static void add(PartDefinition root, String name, int u, int v,
                            float x, float y, float z, float width, float height, float depth,
                            float offsetX, float offsetY, float offsetZ,
                            float xRot, float yRot, float zRot) {
        root.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, width, height, depth),
                PartPose.offsetAndRotation(offsetX, offsetY, offsetZ, xRot, yRot, zRot));
    }
}
