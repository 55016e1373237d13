// Stand-in for Minecraft's LivingEntityRenderer: a living entity's model and its layers; drawing poses the model and runs the layers' hooks only as the mods' overrides do.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // glowing is ignored, so an unseen body gives null; Minecraft returns an outline render
        // type for a glowing entity in that case.
        return translucent ? RenderType.itemEntityTranslucentCull(getTextureLocation(entity))
                : bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }

    protected float getAttackAnim(T entity, float partialTick) {
        // Only 0 or 1 from swinging; Minecraft interpolates the entity's swing progress by
        // partialTick.
        return entity.swinging ? 1.0F : 0.0F;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0.0F;
    }

    protected float getShadowRadius(T entity) {
        return shadowRadius;
    }
}
