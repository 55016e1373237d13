package garlebex.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import thaumcraft.client.renderers.entity.LegacyGolemModel;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import garlebex.client.render.model.GolemBackpackModel;
import garlebex.common.entities.BackpackSkins;
import garlebex.common.network.GolemBackpackClientData;

/**
 * Renders a backpack on golems that carry one, using the backpack's skin texture, with a spinning
 * pearl whose look depends on whether the golem is in range.
 */
@OnlyIn(Dist.CLIENT)
public class GolemBackpackLayer extends RenderLayer<ThaumcraftGolemEntity, LegacyGolemModel> {

    /**
     * Skin used when nothing else is chosen; it is not read anywhere in this class.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = BackpackSkins.Thaumium.getTextureLocation();

    // Pearl spin speed (degrees per tick).
    private static final float PEARL_ROTATION_SPEED = 2.0F;

    private final GolemBackpackModel model;

    public GolemBackpackLayer(RenderLayerParent<ThaumcraftGolemEntity, LegacyGolemModel> parent, GolemBackpackModel model) {
        super(parent);
        this.model = model;
    }

    /**
     * Draws nothing unless the client data says the golem carries a backpack.
     */
    @Override
    public void render(PoseStack ms, MultiBufferSource buf, int packedLight, ThaumcraftGolemEntity golem,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (!GolemBackpackClientData.hasBackpack(golem)) return;

        boolean inRange = GolemBackpackClientData.isInRange(golem);
        BackpackSkins skin = GolemBackpackClientData.getSkin(golem);
        ResourceLocation tex = skin.getTextureLocation();
        // Uses partial tick so the spin is smooth between ticks; at tick 100 with partialTick 0.5
        // the angle is 201 degrees. The value grows without bound, so the model must treat it as
        // an angle.
        float pearlRotation = (golem.tickCount + partialTick) * PEARL_ROTATION_SPEED;

        // Cutout: model body
        VertexConsumer cutoutBuffer = buf.getBuffer(cutoutRenderType(tex));
        // The push here must pair with the pop after the pearl, so both parts share the half scale
        // and offset and the golem's later layers are not moved.
        ms.pushPose();
        ms.scale(0.5F, 0.5F, 0.5F); // render the model at half scale
        ms.translate(0.0D, 0.5D, -1.5D); // place the backpack on the golem's back
        model.renderToBuffer(ms, cutoutBuffer, packedLight, OverlayTexture.NO_OVERLAY, pearlRotation);

        // Translucent: pearl, drawn after the body
        VertexConsumer pearlBuffer = buf.getBuffer(translucentRenderType(tex));
        // The pearl is drawn after the body and into a translucent buffer so its blending does not
        // hide the opaque body behind it.
        model.renderPearl(ms, pearlBuffer, packedLight, OverlayTexture.NO_OVERLAY, pearlRotation, inRange);
        ms.popPose();
    }

    // Per-texture RenderType cache; each backpack skin has its own texture.
    private static final Map<ResourceLocation, RenderType> CUTOUT_CACHE = new HashMap<>();
    /**
     * Both caches are static, are never cleared and are reached only from the render thread; one
     * RenderType is built per texture, on first use.
     */
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_CACHE = new HashMap<>();

    private static RenderType cutoutRenderType(ResourceLocation tex) {
        // No-cull keeps faces visible from both sides.
        return CUTOUT_CACHE.computeIfAbsent(tex, RenderType::entityCutoutNoCull);
    }

    private static RenderType translucentRenderType(ResourceLocation tex) {
        return TRANSLUCENT_CACHE.computeIfAbsent(tex, RenderType::entityTranslucent);
    }
}
