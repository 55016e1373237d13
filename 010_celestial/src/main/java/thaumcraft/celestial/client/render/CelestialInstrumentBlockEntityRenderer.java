/*
 * Draws each celestial instrument block entity by mapping its block kind to a model enum and
 * passing that to CelestialInstrumentModelRenderer.renderPlaced. The call also carries a yaw
 * derived from the block's facing and a clock built from world time, so all instruments animate
 * from the same game-time source. Instruments are kept visible up to 64 blocks away and even when
 * their block position is outside the view frustum.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import thaumcraft.celestial.common.block.CelestialInstrumentBlock;
import thaumcraft.celestial.common.blockentity.CelestialInstrumentBlockEntity;

public final class CelestialInstrumentBlockEntityRenderer
    implements BlockEntityRenderer<CelestialInstrumentBlockEntity> {
  public CelestialInstrumentBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

  @Override
  public void render(
      CelestialInstrumentBlockEntity instrument,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource buffer,
      int packedLight,
      int packedOverlay) {
    // Game time plus the partial tick gives a smooth tick count; with no level attached, the clock
    // is just the partial tick.
    float ticks = (instrument.getLevel() == null ? 0F : instrument.getLevel().getGameTime()) + partialTick;
    // A block state without FACING is treated as facing north, which gives a yaw of 0.
    var facing = instrument.getBlockState().hasProperty(CelestialInstrumentBlock.FACING)
        ? instrument.getBlockState().getValue(CelestialInstrumentBlock.FACING) : net.minecraft.core.Direction.NORTH;
    CelestialInstrumentModelRenderer.renderPlaced(
        model(instrument.kind()), poseStack, buffer, packedLight, yawDegrees(facing), ticks);
  }

  private static CelestialInstrumentModelRenderer.Instrument model(
      CelestialInstrumentBlock.Kind kind) {
    // The switch has no default, so adding a Kind without a case here fails to compile.
    return switch (kind) {
      case LUNAR_PHASE_INSTRUMENT -> CelestialInstrumentModelRenderer.Instrument.LUNAR_PHASE_INSTRUMENT;
      case STARGAZING_INSTRUMENT -> CelestialInstrumentModelRenderer.Instrument.STARGAZING_INSTRUMENT;
      case CELESTIAL_LENS -> CelestialInstrumentModelRenderer.Instrument.CELESTIAL_LENS;
      case ASTROLABE -> CelestialInstrumentModelRenderer.Instrument.ASTROLABE;
    };
  }

  private static float yawDegrees(net.minecraft.core.Direction facing) {
    // East turns -90, west 90 and south 180; north and the vertical directions fall through to 0.
    return switch (facing) {
      case EAST -> -90F;
      case SOUTH -> 180F;
      case WEST -> 90F;
      default -> 0F;
    };
  }

  @Override
  public boolean shouldRenderOffScreen(CelestialInstrumentBlockEntity instrument) {
    // Keeps the instrument drawn when its block position is outside the view frustum.
    return true;
  }

  @Override
  public int getViewDistance() {
    // Render distance in blocks.
    return 64;
  }
}
