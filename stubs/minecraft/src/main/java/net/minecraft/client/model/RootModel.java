// Stand-in helper for Minecraft's single-tree entity models: holds the baked root and draws (nothing) through it.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class RootModel<T extends Entity> extends EntityModel<T> {
    protected final ModelPart root;

    protected RootModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    /**
     * Empty in this stub, so no part ever moves; Minecraft's pig, spider, villager and witch
     * models pose parts from these arguments.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, consumer, packedLight, packedOverlay, color);
    }
}
