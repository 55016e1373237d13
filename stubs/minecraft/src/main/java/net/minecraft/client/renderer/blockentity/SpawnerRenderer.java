// Stand-in for Minecraft's SpawnerRenderer: draws the spinning entity inside a spawner; nothing is drawn.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

public final class SpawnerRenderer {
    private SpawnerRenderer() {}

    public static void renderEntityInSpawner(float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            Entity entity, EntityRenderDispatcher dispatcher, double oSpin, double spin) {
    }
}
