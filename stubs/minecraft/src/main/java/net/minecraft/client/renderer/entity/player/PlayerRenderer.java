// Stand-in for Minecraft's PlayerRenderer: the player model (wide or slim arms) and its layers; nothing is drawn.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), slim), 0.5F);
    }

    /** Draws the first-person right arm (nothing is drawn). */
    public void renderRightHand(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer,
            int packedLight, AbstractClientPlayer player) {
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return DEFAULT_SKIN;
    }
}
