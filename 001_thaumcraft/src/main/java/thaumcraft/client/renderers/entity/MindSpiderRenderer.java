package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.MindSpiderEntity;

/**
 * Mind spiders are hallucinations of one player: they are drawn (as the legacy mob renderer draws
 * the spider kinds) only for the player named as their viewer, and for nobody when none is named.
 */
public final class MindSpiderRenderer extends LegacyThaumcraftMobRenderer {
    public MindSpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(LegacyThaumcraftMobEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        if (entity instanceof MindSpiderEntity spider && !seenByLocalPlayer(spider)) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static boolean seenByLocalPlayer(MindSpiderEntity spider) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getGameProfile().getName().equals(spider.getViewer());
    }
}
