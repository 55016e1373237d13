/*
 * Looks up the baked model of the stored camouflage state and tesselates it at the entity's
 * position once for each render type that the model reports. Nothing is drawn when
 * CamouflageInteraction rejects the appearance or the entity has no level.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import thaumic.tinkerer.common.block.CamouflageInteraction;
import thaumic.tinkerer.common.blockentity.CamouflageHolder;

/**
 * Renders the block state a camouflaged block entity is disguised as.
 */
public final class CamouflageBlockEntityRenderer<T extends BlockEntity & CamouflageHolder> implements BlockEntityRenderer<T> {
	private final BlockRenderDispatcher blocks;

	public CamouflageBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
		blocks = context.getBlockRenderDispatcher();
	}

	@Override
	public void render(T entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
		BlockState appearance = entity.camouflage();
		if (!CamouflageInteraction.isValidAppearance(appearance) || entity.getLevel() == null) {
			return;
		}
		BakedModel model = blocks.getBlockModel(appearance);
		// The seed depends on the appearance and this position, so a model with random variants
		// gives the same result on every frame here.
		long seed = appearance.getSeed(entity.getBlockPos());
		ModelData modelData = ModelData.EMPTY;
		RandomSource renderTypesRandom = RandomSource.create(seed);
		for (RenderType renderType : model.getRenderTypes(appearance, renderTypesRandom, modelData)) {
			// Each render type gets a fresh random with the same seed, so quad selection does not
			// depend on how many render types were drawn before it.
			RandomSource quadRandom = RandomSource.create(seed);
			// checkSides is false, so faces are drawn even where a neighbouring block would
			// normally hide them.
			blocks.getModelRenderer().tesselateBlock(
					entity.getLevel(), model, appearance, entity.getBlockPos(), poseStack,
					buffers.getBuffer(renderType), false, quadRandom, seed, packedOverlay,
					modelData, renderType
			);
		}
	}
}
