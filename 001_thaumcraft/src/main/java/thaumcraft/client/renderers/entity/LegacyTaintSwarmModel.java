/*
 * Models a cloud of sixteen small cubes, each drifting around a fixed resting offset. The
 * constructor bakes the layer from createBodyLayer and caches the child parts in index order, so
 * entry i of motes always matches row i of BASE. setupAnim moves every cached part on each frame,
 * and renderToBuffer draws the whole root in one call.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

public final class LegacyTaintSwarmModel extends EntityModel<LegacyThaumcraftMobEntity> {

    private final ModelPart root;
    private final List<ModelPart> motes = new ArrayList<>();

    /**
     * These are resting offsets in model units. The number of rows sets how many motes exist and
     * names them mote0 to mote15.
     */
    private static final float[][] BASE = {
            {-9.0F, -5.0F, -6.0F}, {-5.0F, 1.0F, 7.0F}, {0.0F, -7.0F, 0.0F}, {6.0F, -2.0F, -8.0F},
            {9.0F, 4.0F, 5.0F}, {-11.0F, 6.0F, 2.0F}, {3.0F, 7.0F, 9.0F}, {-2.0F, 3.0F, -11.0F},
            {11.0F, -6.0F, -1.0F}, {-7.0F, -9.0F, 6.0F}, {7.0F, 0.0F, 1.0F}, {1.0F, -1.0F, 11.0F},
            {-4.0F, 9.0F, -4.0F}, {9.0F, 9.0F, -8.0F}, {-10.0F, 0.0F, 10.0F}, {4.0F, -10.0F, 4.0F}
    };

    public LegacyTaintSwarmModel() {
        this.root = createBodyLayer().bakeRoot();
        for (int i = 0; i < BASE.length; i++) {
            motes.add(root.getChild("mote" + i));
        }
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Each axis wobbles ±2 units around its base offset at its own rate, and the phase depends
        // on the index so the motes do not move in step. Mote 0 at age 0 sits at x −9, y −3, z −6.
        // Positions are overwritten absolutely, not added to, so the PartPose offset only matters
        // before the first setupAnim. yRot keeps growing at 0.15 radians per tick.
        for (int i = 0; i < motes.size(); i++) {
            ModelPart p = motes.get(i);
            p.x = BASE[i][0] + Mth.sin(ageInTicks * 0.31F + i) * 2.0F;
            p.y = BASE[i][1] + Mth.cos(ageInTicks * 0.27F + i * 0.7F) * 2.0F;
            p.z = BASE[i][2] + Mth.sin(ageInTicks * 0.23F + i * 0.4F) * 2.0F;
            p.yRot = ageInTicks * 0.15F + i;
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            int colour) {
        root.render(poseStack, consumer, packedLight, packedOverlay, colour);
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < BASE.length; i++) {
            // Indices 0, 3, 6, 9, 12 and 15 get 2-unit cubes and the rest get 1-unit cubes. Each
            // cube is centred on its pivot and samples texture offset 0,0 of a 64×32 sheet.
            float size = i % 3 == 0 ? 2.0F : 1.0F;
            root.addOrReplaceChild("mote" + i,
                    CubeListBuilder.create()
                            .texOffs(0, 0)
                            .addBox(-size / 2.0F, -size / 2.0F, -size / 2.0F, size, size, size),
                    PartPose.offset(BASE[i][0], BASE[i][1], BASE[i][2]));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}
