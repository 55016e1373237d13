/*
 * Draws four placed celestial instruments from OBJ models, splitting each model's named groups
 * into opaque, full-bright and translucent passes against one shared texture. The placed entry
 * points centre the model in its block and yaw it, then hand off to the origin renderers.
 * Overloads without a tick value read client game time plus partial tick, while the static
 * variants pass zero so groups sit in their rest pose. For each group the pose stack is pushed, an
 * instrument-specific animation adds rotations or scale pulses about fixed pivots, the group is
 * drawn, and the pose is popped so no group's transform leaks into the next.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.client.renderers.LegacyObjPartRenderer;

/**
 * Placed celestial instruments rendered from OBJ source models.
 */
public final class CelestialInstrumentModelRenderer {

    /**
     * Every instrument draws from this single texture; group names only select parts of each OBJ,
     * never a separate image.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "thaumcraftcelestial", "textures/models/celestial_instruments.png"
    );

    /**
     * Each constant names its OBJ file and sorts its groups into passes; a group absent from all
     * three lists is never drawn, and the animation switches below match these same strings, so
     * renaming one requires renaming both.
     */
    public enum Instrument {
        STARGAZING_INSTRUMENT(
            "stargazing_instrument",
            List.of("base", "support", "ring_outer", "ring_meridian", "ring_equatorial", "ring_mounts", "studs", "crank"),
            List.of("orb"),
            List.of()
        ),
        CELESTIAL_LENS(
            "celestial_lens",
            List.of("base", "turntable", "fork", "frame", "sight", "focus_wheel", "calibration_studs"),
            List.of(),
            List.of("lens")
        ),
        ASTROLABE(
            "astrolabe",
            List.of("base", "hinge", "sky_disk", "disk_frame", "star_lattice", "pointer", "gear_left", "gear_right", "adjustment"),
            List.of("pivot_crystal"),
            List.of()
        ),
        LUNAR_PHASE_INSTRUMENT(
            "lunar_phase_instrument",
            List.of("base", "crescent_frame", "moon", "shutter", "moon_axle", "phase_gear", "phase_indicators", "crank"),
            List.of("power_stud"),
            List.of()
        );

        /**
         * Built from the constructor's path, e.g. "astrolabe" becomes
         * models/block/celestial/astrolabe.obj in the celestial namespace.
         */
        private final ResourceLocation model;
        private final List<String> opaqueGroups;
        /**
         * Drawn in the opaque buffer but with full-bright light, so these parts glow regardless of
         * world lighting.
         */
        private final List<String> glowGroups;
        /**
         * Only CELESTIAL_LENS fills this; an empty list means the translucent buffer is never
         * requested.
         */
        private final List<String> translucentGroups;

        Instrument(
            String path,
            List<String> opaqueGroups,
            List<String> glowGroups,
            List<String> translucentGroups
        ) {
            this.model = ResourceLocation.fromNamespaceAndPath(
                "thaumcraftcelestial", "models/block/celestial/" + path + ".obj"
            );
            this.opaqueGroups = opaqueGroups;
            this.glowGroups = glowGroups;
            this.translucentGroups = translucentGroups;
        }

        public ResourceLocation model() {
            return model;
        }

        public List<String> opaqueGroups() {
            return opaqueGroups;
        }

        public List<String> glowGroups() {
            return glowGroups;
        }

        public List<String> translucentGroups() {
            return translucentGroups;
        }
    }

    private CelestialInstrumentModelRenderer() {}

    /**
     * Live client ticks keep placed instruments animating.
     */
    public static void renderPlaced(
        Instrument instrument,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        float horizontalRotationDegrees
    ) {
        renderPlaced(instrument, poseStack, buffer, packedLight, horizontalRotationDegrees, clientAnimationTicks());
    }

    public static void renderPlaced(
        Instrument instrument,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        float horizontalRotationDegrees,
        float animationTicks
    ) {
        // Moving half a block in X and Z first makes the yaw turn the model about the block's
        // vertical centre line instead of its corner, with the model drawn around its own origin.
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(horizontalRotationDegrees));
        renderAtOrigin(instrument, poseStack, buffer, packedLight, animationTicks);
        poseStack.popPose();
    }

    /**
     * With zero ticks every rotation is 0 degrees and every pulse scale is 1, giving the rest
     * pose.
     */
    public static void renderStaticPlaced(
        Instrument instrument,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        float horizontalRotationDegrees
    ) {
        renderPlaced(instrument, poseStack, buffer, packedLight, horizontalRotationDegrees, 0.0F);
    }

    public static void renderAtOrigin(
        Instrument instrument,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        renderAtOrigin(instrument, poseStack, buffer, packedLight, clientAnimationTicks());
    }

    public static void renderAtOrigin(
        Instrument instrument,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        float animationTicks
    ) {
        // Opaque and glow groups share this cutout buffer; glow differs only in its light value.
        VertexConsumer opaque = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        renderGroups(instrument, instrument.opaqueGroups(), opaque, poseStack, packedLight, animationTicks);
        renderGroups(instrument, instrument.glowGroups(), opaque, poseStack, LightTexture.FULL_BRIGHT, animationTicks);
        // Translucent parts are submitted after the opaque ones.
        if (!instrument.translucentGroups().isEmpty()) {
            VertexConsumer translucent = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
            renderGroups(
                instrument, instrument.translucentGroups(), translucent, poseStack,
                LightTexture.FULL_BRIGHT, animationTicks
            );
        }
    }

    public static void renderStaticAtOrigin(
        Instrument instrument,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        renderAtOrigin(instrument, poseStack, buffer, packedLight, 0.0F);
    }

    /**
     * Each group gets its own push and pop, so its animation composes only with the caller's pose,
     * never with earlier groups; the colour arguments are full white and full alpha, leaving
     * texture colours unchanged.
     */
    private static void renderGroups(
        Instrument instrument,
        List<String> groups,
        VertexConsumer consumer,
        PoseStack poseStack,
        int packedLight,
        float animationTicks
    ) {
        for (String group : groups) {
            poseStack.pushPose();
            applyAnimation(instrument, group, poseStack, animationTicks);
            LegacyObjPartRenderer.render(
                instrument.model(), group, consumer, poseStack.last(),
                packedLight, 0xFF, 0xFF, 0xFF, 0xFF
            );
            poseStack.popPose();
        }
    }

    /**
     * Groups with no case in the chosen animation method keep the caller's pose unchanged.
     */
    private static void applyAnimation(
        Instrument instrument,
        String group,
        PoseStack poseStack,
        float ticks
    ) {
        switch (instrument) {
            case STARGAZING_INSTRUMENT -> animateStargazing(group, poseStack, ticks);
            case CELESTIAL_LENS -> animateCelestialLens(group, poseStack, ticks);
            case ASTROLABE -> animateAstrolabe(group, poseStack, ticks);
            case LUNAR_PHASE_INSTRUMENT -> animateLunarPhase(group, poseStack, ticks);
        }
    }

    /**
     * Rings and orb share one pivot at height 0.93 on the vertical centre line; rates are degrees
     * per tick, so at t = 20 ring_equatorial has turned 25 degrees. The orb is rotated and then
     * pulsed, its scale swinging between 0.978 and 1.022.
     */
    private static void animateStargazing(String group, PoseStack ps, float t) {
        switch (group) {
            case "ring_outer" -> rotateAround(ps, 0.0F, 0.93F, 0.0F, Axis.YP, t * 0.55F);
            case "ring_meridian" -> rotateAround(ps, 0.0F, 0.93F, 0.0F, Axis.ZP, t * -0.78F);
            case "ring_equatorial" -> rotateAround(ps, 0.0F, 0.93F, 0.0F, Axis.YP, t * 1.25F);
            case "orb" -> {
                rotateAround(ps, 0.0F, 0.93F, 0.0F, Axis.YP, t * -0.42F);
                float pulse = 1.0F + Mth.sin(t * 0.12F) * 0.022F;
                scaleAround(ps, 0.0F, 0.93F, 0.0F, pulse);
            }
            case "crank" -> rotateAround(ps, 0.49F, 0.24F, 0.0F, Axis.XP, t * 2.4F);
            default -> { }
        }
    }

    /**
     * Two passes on the same stack: first every part above the base sways up to 11 degrees either
     * way (one cycle about every 349 ticks), then frame, lens and sight tilt up to 5 degrees about
     * height 0.89 and the focus wheel spins. Because the tilt follows the sway, it happens inside
     * the already swayed frame.
     */
    private static void animateCelestialLens(String group, PoseStack ps, float t) {
        float railYaw = Mth.sin(t * 0.018F) * 11.0F;
        switch (group) {
            case "turntable", "fork", "frame", "lens", "sight", "focus_wheel" ->
                rotateAround(ps, 0.0F, 0.0F, 0.0F, Axis.YP, railYaw);
            default -> { }
        }

        float lensTilt = Mth.sin(t * 0.041F) * 5.0F;
        switch (group) {
            case "frame", "lens", "sight" ->
                rotateAround(ps, 0.0F, 0.89F, 0.0F, Axis.XP, lensTilt);
            case "focus_wheel" ->
                rotateAround(ps, -0.385F, 0.82F, 0.0F, Axis.XP, t * 3.1F);
            default -> { }
        }
    }

    /**
     * Disk, lattice, pointer and crystal spin on the tipped astrolabe plane at different rates and
     * directions; the crystal also pulses between 0.965 and 1.035 about the same pivot, while the
     * two gears spin upright in opposite directions.
     */
    private static void animateAstrolabe(String group, PoseStack ps, float t) {
        switch (group) {
            case "sky_disk" -> rotateOnAstrolabePlane(ps, t * -0.16F);
            case "star_lattice" -> rotateOnAstrolabePlane(ps, t * 0.34F);
            case "pointer" -> rotateOnAstrolabePlane(ps, t * 1.08F);
            case "pivot_crystal" -> {
                rotateOnAstrolabePlane(ps, t * -0.62F);
                float pulse = 1.0F + Mth.sin(t * 0.15F) * 0.035F;
                scaleAround(ps, 0.0F, 0.57F, -0.015F, pulse);
            }
            case "gear_left" -> rotateAround(ps, -0.16F, 0.365F, 0.08F, Axis.YP, t * 2.8F);
            case "gear_right" -> rotateAround(ps, 0.15F, 0.365F, 0.06F, Axis.YP, t * -3.4F);
            default -> { }
        }
    }

    /**
     * Moon and shutter share a pivot but the shutter turns 0.34 degrees per tick faster, so their
     * relative angle keeps growing; the power stud only pulses, between 0.955 and 1.045.
     */
    private static void animateLunarPhase(String group, PoseStack ps, float t) {
        switch (group) {
            case "moon" -> rotateAround(ps, 0.075F, 0.86F, 0.0F, Axis.YP, t * 0.48F);
            case "shutter" -> rotateAround(ps, 0.075F, 0.86F, 0.0F, Axis.YP, t * 0.82F);
            case "phase_gear" -> rotateAround(ps, 0.35F, 0.70F, 0.10F, Axis.ZP, t * 2.5F);
            case "crank" -> rotateAround(ps, 0.49F, 0.23F, 0.0F, Axis.XP, t * 2.0F);
            case "power_stud" -> {
                float pulse = 1.0F + Mth.sin(t * 0.18F) * 0.045F;
                scaleAround(ps, 0.0F, 0.34F, -0.468F, pulse);
            }
            default -> { }
        }
    }

    /**
     * Tips the frame by -20 degrees about X, spins about the tipped Y axis, tips back, then undoes
     * the pivot offset, so parts turn within a plane leaning 20 degrees; dropping the two X
     * rotations would spin them about true vertical.
     */
    private static void rotateOnAstrolabePlane(PoseStack ps, float degrees) {
        ps.translate(0.0F, 0.57F, -0.015F);
        ps.mulPose(Axis.XP.rotationDegrees(-20.0F));
        ps.mulPose(Axis.YP.rotationDegrees(degrees));
        ps.mulPose(Axis.XP.rotationDegrees(20.0F));
        ps.translate(0.0F, -0.57F, 0.015F);
    }

    /**
     * Translating to the pivot, rotating, then translating back makes the rotation centre the
     * given point rather than the model origin.
     */
    private static void rotateAround(
        PoseStack ps, float pivotX, float pivotY, float pivotZ, Axis axis, float degrees
    ) {
        ps.translate(pivotX, pivotY, pivotZ);
        ps.mulPose(axis.rotationDegrees(degrees));
        ps.translate(-pivotX, -pivotY, -pivotZ);
    }

    /**
     * Same pivot pattern for uniform scale, so the pivot point stays fixed while the part grows or
     * shrinks around it.
     */
    private static void scaleAround(
        PoseStack ps, float pivotX, float pivotY, float pivotZ, float scale
    ) {
        ps.translate(pivotX, pivotY, pivotZ);
        ps.scale(scale, scale, scale);
        ps.translate(-pivotX, -pivotY, -pivotZ);
    }

    /**
     * With no level loaded animation time stays at 0, which is the rest pose.
     */
    private static float clientAnimationTicks() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return 0.0F;
        return minecraft.level.getGameTime() + minecraft.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
