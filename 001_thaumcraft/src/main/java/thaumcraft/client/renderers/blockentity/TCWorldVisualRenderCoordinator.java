/*
 * Adds a world-render pass after block entities in which queued infusion matrices are drawn. The
 * pass clears the render queue on logout so entries from one session do not carry into the next.
 */
package thaumcraft.client.renderers.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class TCWorldVisualRenderCoordinator {
    private TCWorldVisualRenderCoordinator() {
    }

    @SubscribeEvent
    public static void renderWorldVisualLayers(RenderLevelStageEvent event) {
        // Only the AFTER_BLOCK_ENTITIES stage is handled; every other stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Flushing before and after draws the matrices as their own batch, separate from earlier
        // pending geometry, and finishes them within this stage.
        buffers.endBatch();
        InfusionMatrixBlockEntityRenderer.renderQueuedMatrices(event, buffers);
        buffers.endBatch();
    }

    @SubscribeEvent
    public static void clearWorldVisualState(ClientPlayerNetworkEvent.LoggingOut event) {
        // Asks the matrix renderer to drop its queued matrices when the player leaves the server.
        InfusionMatrixBlockEntityRenderer.clearQueuedMatrices();
    }
}
