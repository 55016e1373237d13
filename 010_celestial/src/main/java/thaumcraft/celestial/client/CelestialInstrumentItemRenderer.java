/*
 * Draws the four instrument items in the GUI, in item frames, in hand and on the ground. It picks
 * a CelestialInstrumentModelRenderer.Instrument for the stack and calls renderAtOrigin under a
 * pose built for the display context. Each item has its own base scale, which first-person, ground
 * and the remaining contexts shrink further.
 */
package thaumcraft.celestial.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.celestial.client.render.CelestialInstrumentModelRenderer;
import thaumcraft.celestial.common.registry.CelestialItems;

final class CelestialInstrumentItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * The block entity dispatcher and entity models are taken from the running client, so this can
     * only be built once those exist.
     */
    CelestialInstrumentItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        CelestialInstrumentModelRenderer.Instrument instrument = instrument(stack);
        if (instrument == null) {
            return;
        }

        // Base scale per item: lens 0.56, astrolabe 0.68, lunar phase instrument 0.62, and the
        // stargazing instrument falls through to 0.60.
        float scale = stack.is(CelestialItems.CELESTIAL_LENS.get())
                ? 0.56F
                : stack.is(CelestialItems.ASTROLABE.get())
                        ? 0.68F
                        : stack.is(CelestialItems.LUNAR_PHASE_INSTRUMENT.get()) ? 0.62F : 0.60F;
        // The early return above happens before this push, so every push here is matched by the
        // pop at the end.
        pose.pushPose();
        // Moving to the centre of the unit item cube makes the rotations below turn the model
        // about its middle.
        pose.translate(0.5F, 0.5F, 0.5F);
        if (context == ItemDisplayContext.GUI) {
            pose.mulPose(Axis.XP.rotationDegrees(30.0F));
            pose.mulPose(Axis.YP.rotationDegrees(225.0F));
        } else if (context == ItemDisplayContext.FIXED) {
            pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        } else if (context.firstPerson()) {
            // For example, the astrolabe becomes 0.68 × 0.65 = 0.442, and the model is turned 45°
            // for the left hand or -45° for the right.
            scale *= 0.65F;
            pose.mulPose(Axis.YP.rotationDegrees(context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? 45.0F : -45.0F));
        } else if (context == ItemDisplayContext.GROUND) {
            // For example, the stargazing instrument drops to 0.60 × 0.55 = 0.33 and is lowered
            // 0.18 so it sits nearer the ground.
            scale *= 0.55F;
            pose.translate(0.0F, -0.18F, 0.0F);
        } else {
            // Covers the remaining contexts, such as third-person hands, head and none.
            scale *= 0.70F;
            pose.mulPose(Axis.XP.rotationDegrees(75.0F));
        }

        pose.scale(scale, scale, scale);
        // This translate comes after the scale, so the drop is in scaled units. At scale 0.60 the
        // model moves down 0.3 of a block.
        pose.translate(0.0F, -0.5F, 0.0F);
        CelestialInstrumentModelRenderer.renderAtOrigin(instrument, pose, buffer, packedLight);
        pose.popPose();
    }

    /**
     * Returns null for any other item, which makes renderByItem draw nothing.
     */
    private static CelestialInstrumentModelRenderer.Instrument instrument(ItemStack stack) {
        if (stack.is(CelestialItems.STARGAZING_INSTRUMENT.get())) {
            return CelestialInstrumentModelRenderer.Instrument.STARGAZING_INSTRUMENT;
        }
        if (stack.is(CelestialItems.CELESTIAL_LENS.get())) {
            return CelestialInstrumentModelRenderer.Instrument.CELESTIAL_LENS;
        }
        if (stack.is(CelestialItems.ASTROLABE.get())) {
            return CelestialInstrumentModelRenderer.Instrument.ASTROLABE;
        }
        if (stack.is(CelestialItems.LUNAR_PHASE_INSTRUMENT.get())) {
            return CelestialInstrumentModelRenderer.Instrument.LUNAR_PHASE_INSTRUMENT;
        }
        return null;
    }
}
