// Stand-in for NeoForge's RenderHighlightEvent: posted before the outline of the targeted block is drawn; cancelling hides it.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    private final Camera camera;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;

    protected RenderHighlightEvent(Camera camera, PoseStack poseStack, MultiBufferSource multiBufferSource) {
        this.camera = camera;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
    }

    public Camera getCamera() {
        return camera;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public static class Block extends RenderHighlightEvent {
        private final BlockHitResult target;

        public Block(BlockHitResult target, Camera camera, PoseStack poseStack, MultiBufferSource multiBufferSource) {
            super(camera, poseStack, multiBufferSource);
            this.target = target;
        }

        public BlockHitResult getTarget() {
            return target;
        }
    }
}
