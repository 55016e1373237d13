/*
 * Renders fire bats with LegacyFireBatModel, choosing the vampire texture for vampires, scaling
 * devil and vampire bats up, bobbing them while they fly, and lighting them at full block light.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.entities.FireBatEntity;

public final class FireBatRenderer extends MobRenderer<FireBatEntity, LegacyFireBatModel<FireBatEntity>> {
    private static final ResourceLocation FIREBAT = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/firebat.png");
    private static final ResourceLocation VAMPIRE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/vampirebat.png");

    public FireBatRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 0.25.
        super(context, new LegacyFireBatModel<>(), 0.25F);
    }

    @Override
    public ResourceLocation getTextureLocation(FireBatEntity entity) {
        // A devil that is not a vampire keeps the fire bat texture.
        return entity.isVampire() ? VAMPIRE : FIREBAT;
    }

    @Override
    protected void scale(FireBatEntity entity, PoseStack poseStack, float partialTickTime) {
        // Devil or vampire bats draw at 0.6 and the rest at 0.35.
        float scale = entity.isDevil() || entity.isVampire() ? 0.6F : 0.35F;
        poseStack.scale(scale, scale, scale);

        // The offsets apply after scaling. A flying bat of scale 0.35 bobs ±0.1 × 0.35 = ±0.035
        // blocks with a period of about 21 ticks, and a hanging one sits fixed at -0.1 in model
        // units.
        if (entity.isHanging()) {
            poseStack.translate(0.0F, -0.1F, 0.0F);
        } else {
            float offset = Mth.cos((entity.tickCount + partialTickTime) * 0.3F) * 0.1F;
            poseStack.translate(0.0F, offset, 0.0F);
        }
    }

    /**
     * Always returns 15, so bats glow at full block light wherever they are.
     */
    @Override
    protected int getBlockLightLevel(FireBatEntity entity, BlockPos pos) {
        return 15;
    }
}
