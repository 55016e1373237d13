// Stand-in for Minecraft's BlockEntityRenderDispatcher: the renderer made for each block-entity type; render hands a block entity to its renderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Makes every renderer from its provider, as a resource reload does. */
    public void createRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers,
            BlockEntityRendererProvider.Context context) {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, provider.create(context)));
        this.renderers = made;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer != null && blockEntity.hasLevel()) {
            // Light is fixed at full brightness here, where Minecraft reads it from the level at
            // the block's position; Minecraft also skips block entities whose renderer rejects the
            // camera position, a check this stub leaves out.
            renderer.render(blockEntity, partialTick, poseStack, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
        }
    }
}
