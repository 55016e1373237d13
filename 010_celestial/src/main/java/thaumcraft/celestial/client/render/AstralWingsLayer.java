/*
 * Draws animated wings on players who wear the astral chestplate, using three standalone item
 * models (a centre piece and two wings) fixed to the player's body. Each frame, render takes a
 * target openness from the player's movement state and smooths it through a per-player WingMotion.
 * It turns that openness and a flying flag into fold yaw, flap roll and pitch for the wings.
 * renderWing turns each wing about a shared hinge point. renderPart draws every piece through the
 * item renderer with the chestplate stack in the HEAD display context.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.celestial.common.registry.CelestialItems;

public final class AstralWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Hinge point in body-local space; renderWing moves to it, rotates, and moves back so the
     * wings pivot there.
     */
    private static final double ROOT_Y = -0.90625;
    private static final double ROOT_Z = 0.578125;

    @SuppressWarnings("null")
    public static final ModelResourceLocation CENTER_MODEL = model("astral_wings_center");
    @SuppressWarnings("null")
    public static final ModelResourceLocation LEFT_MODEL = model("astral_wings_left");
    @SuppressWarnings("null")
    public static final ModelResourceLocation RIGHT_MODEL = model("astral_wings_right");

    /**
     * Weak keys let a player's smoothing state go away once nothing else references that player
     * object.
     */
    private final Map<AbstractClientPlayer, WingMotion> motions = new WeakHashMap<>();

    public AstralWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(
            PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch
    ) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Players skipped here don't update their WingMotion, so if they come back after more than
        // 10 ticks the wings snap to the target.
        if (!chest.is(CelestialItems.ASTRAL_CHESTPLATE.get()) || player.isInvisible()) {
            return;
        }

        pose.pushPose();
        // Applying the body part's transform first makes the wings follow the body's rotation and
        // offset.
        getParentModel().body.translateAndRotate(pose);
        var motion = motions.computeIfAbsent(player, ignored -> new WingMotion());
        float open = motion.update(ageInTicks, targetOpen(player));
        boolean flying = player.isFallFlying() || player.getAbilities().flying;

        renderPart(CENTER_MODEL, chest, pose, buffers, light);

        // Openness 0 folds the wings to 66 degrees and 1 to 12; the walking target 0.52 gives 66 -
        // 54 * 0.52 = 37.92 degrees.
        float foldYaw = lerp(open, 66.0f, 12.0f);
        // In flight: a ±17 degree flap at 1.05 rad per tick plus a ±3 degree term at twice that
        // frequency. Otherwise a slow sway whose amplitude grows from 1.5 degrees closed to 4
        // degrees fully open.
        float flightFlap = flying
            ? (float) Math.sin(ageInTicks * 1.05f) * 17.0f + (float) Math.sin(ageInTicks * 2.1f + 0.65f) * 3.0f
            : (float) Math.sin(ageInTicks * 0.18f) * (1.5f + open * 2.5f);
        float flightPitch = flying
            ? -8.0f + (float) Math.cos(ageInTicks * 1.05f) * 3.0f
            : 0.0f;

        // The left wing gets positive yaw and negated roll and the right the mirror, so the two
        // fold and flap symmetrically.
        renderWing(LEFT_MODEL, chest, pose, buffers, light, foldYaw, -flightFlap, flightPitch);
        renderWing(RIGHT_MODEL, chest, pose, buffers, light, -foldYaw, flightFlap, flightPitch);
        pose.popPose();
    }

    private static ModelResourceLocation model(String path) {
        return ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "item/" + path)
        );
    }

    /**
     * Checks run in priority order: flight, then airborne or swimming, then crouching, then
     * walking, so a player crouching in mid-air gets 0.82.
     */
    private static float targetOpen(AbstractClientPlayer player) {
        if (player.isFallFlying() || player.getAbilities().flying) {
            return 1.0f;
        }
        if (player.isSwimming() || !player.onGround()) {
            return 0.82f;
        }
        if (player.isCrouching()) {
            return 0.08f;
        }
        // A squared threshold of 0.0025 means horizontal speed above 0.05 blocks per tick.
        return player.getDeltaMovement().horizontalDistanceSqr() > 0.0025 ? 0.52f : 0.0f;
    }

    private static float lerp(float amount, float closed, float opened) {
        // Amount 0 gives closed and 1 gives opened; amount is not clamped.
        return closed + (opened - closed) * amount;
    }

    @SuppressWarnings("null")
    private static void renderWing(
            ModelResourceLocation model, ItemStack stack, PoseStack pose,
            MultiBufferSource buffers, int light, float yaw, float roll, float pitch
    ) {
        pose.pushPose();
        pose.translate(0.0, ROOT_Y, ROOT_Z);
        // Pitch, then yaw, then roll are applied in that order about the hinge, so the roll flap
        // happens inside the tilted and folded frame.
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.translate(0.0, -ROOT_Y, -ROOT_Z);
        renderPart(model, stack, pose, buffers, light);
        pose.popPose();
    }

    @SuppressWarnings("null")
    private static void renderPart(
            ModelResourceLocation model, ItemStack stack, PoseStack pose,
            MultiBufferSource buffers, int light
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        // The stack only supplies item context; the baked model is looked up by location, so one
        // chestplate stack draws all three pieces.
        itemRenderer.render(
            stack, ItemDisplayContext.HEAD, false, pose, buffers, light,
            OverlayTexture.NO_OVERLAY, minecraft.getModelManager().getModel(model)
        );
    }

    /**
     * Holds one player's smoothed openness and the age it was last updated at, and moves the
     * openness toward the target with exponential smoothing.
     */
    private static final class WingMotion {
        private float open;
        private float lastAge = Float.NaN;

        float update(float age, float target) {
            // On first use, when age goes backwards, or after a gap over 10 ticks, the value snaps
            // to the target instead of animating.
            if (Float.isNaN(lastAge) || age < lastAge || age - lastAge > 10.0f) {
                lastAge = age;
                open = target;
                return open;
            }

            // Capping the step at one tick stops a slow frame from jumping the value too far.
            float delta = Math.min(age - lastAge, 1.0f);
            lastAge = age;
            // Wings open faster than they close: at a one-tick step the blend is 1 - e^-0.30 ≈
            // 0.259 when opening and 1 - e^-0.16 ≈ 0.148 when closing.
            float response = target > open ? 0.30f : 0.16f;
            float blend = 1.0f - (float) Math.exp(-response * delta);
            open += (target - open) * blend;
            // Snapping within 0.001 ends the endless small approach to the target.
            if (Math.abs(target - open) < 0.001f) {
                open = target;
            }
            return open;
        }
    }
}
