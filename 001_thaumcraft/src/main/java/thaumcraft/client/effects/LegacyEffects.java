/*
 * Gives gameplay and rendering code one static entry point for client visual effects. Each method
 * forwards to a renderer class and returns that renderer's result unchanged. Some methods fix
 * arguments that the renderer accepts but callers do not choose, such as the trailing 5 passed to
 * the beam renderer. Nothing is stored here, so calls have no order requirement.
 */
package thaumcraft.client.effects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.FocusLightningRenderer;
import thaumcraft.client.NodeBurstRenderer;
import thaumcraft.client.NodeZapRenderer;

/**
 * Static-only holder. The private constructor keeps it from being instantiated.
 */
public final class LegacyEffects {
    private LegacyEffects() {}

    public static void nodeZap(Vec3 from, Vec3 to) {
        NodeZapRenderer.addZap(from, to);
    }

    public static void shockArc(Vec3 from, Vec3 to, long seed) {
        FocusLightningRenderer.addShockArc(from, to, seed);
    }
    /**
     * A general bolt whose shape comes entirely from the caller. The hover harness preset below is
     * built on this method.
     */
    public static void lightning(Vec3 from, Vec3 to, long seed, int segmentCount, int maxSplits,
                                 float splitChance, int lifetime, float baseRadius) {
        LegacyLightningEffectRenderer.addBolt(from, to, seed, segmentCount, maxSplits,
                splitChance, lifetime, baseRadius);
    }

    /**
     * Delegates to the renderer's default bolt, so only seed, lifetime and scale are chosen by the
     * caller.
     */
    public static void defaultEntityLightning(Vec3 from, Vec3 to, long seed, int lifetime, float scale) {
        LegacyLightningEffectRenderer.addDefaultBolt(from, to, seed, lifetime, scale);
    }

    /**
     * Fixed preset passed positionally as segmentCount 6, maxSplits 1, splitChance 2f, lifetime 3
     * and baseRadius 0.015f. HoverHarnessLightningEmitter sends a fresh random seed for each arc.
     */
    public static void hoverHarnessLightning(Vec3 from, Vec3 to, long seed) {
        lightning(from, to, seed, 6, 1, 2f, 3, 0.015f);
    }

    /**
     * Overload without a radius, which leaves the size to NodeBurstRenderer.addBurst.
     */
    public static void nodeBurst(Vec3 position) {
        NodeBurstRenderer.addBurst(position);
    }

    public static void nodeBurst(Vec3 position, float radius) {
        NodeBurstRenderer.addBurst(position, radius);
    }

    /**
     * Both beam variants pass the constant 5 as the final renderer argument. The returned int
     * comes straight from LegacyBeamEffectRenderer.addBeam.
     */
    public static int beam(Vec3 from, Vec3 to, int rgb, int lifetime, LegacyBeamEffectRenderer.Style style,
                           float radius, float endRadiusMultiplier,
                           boolean animateLength, boolean reverse) {
        return LegacyBeamEffectRenderer.addBeam(from, to, rgb, lifetime, style, radius,
                endRadiusMultiplier, animateLength, reverse, 5);
    }

    /**
     * Same as beam except that it also passes false as the final argument, which selects the other
     * addBeam overload.
     */
    public static int alphaBeam(Vec3 from, Vec3 to, int rgb, int lifetime, LegacyBeamEffectRenderer.Style style,
                                float radius,
                                float endRadiusMultiplier, boolean animateLength, boolean reverse) {
        return LegacyBeamEffectRenderer.addBeam(from, to, rgb, lifetime, style, radius,
                endRadiusMultiplier, animateLength, reverse, 5, false);
    }

    /**
     * Targets an Entity rather than a fixed point. It uses the same trailing 5 and false as
     * alphaBeam.
     */
    public static int alphaBeamToEntity(Vec3 from, Entity endEntity, int rgb,
                                        int lifetime, LegacyBeamEffectRenderer.Style style, float radius,
                                        float endRadiusMultiplier, boolean animateLength,
                                        boolean reverse) {
        return LegacyBeamEffectRenderer.addBeamToEntity(from, endEntity, rgb, lifetime, style, radius,
                endRadiusMultiplier, animateLength, reverse, 5, false);
    }

    /**
     * Unlike the point-to-point beams, the source is a LivingEntity and no trailing constants are
     * passed. Any handling of them is left to addNodeDrainBeam.
     */
    public static int alphaNodeDrainBeam(LivingEntity source, Vec3 nodeCenter,
                                         int primary, int lifetime, LegacyBeamEffectRenderer.Style style, float radius,
                                         float endRadiusMultiplier, boolean animateLength,
                                         boolean reverse) {
        return LegacyBeamEffectRenderer.addNodeDrainBeam(source, nodeCenter, primary, lifetime, style,
                radius, endRadiusMultiplier, animateLength, reverse);
    }

    /**
     * Same argument shape as alphaNodeDrainBeam but routed to the excavation-specific renderer
     * entry.
     */
    public static int excavationWandBeam(LivingEntity source, Vec3 target,
                                         int primary, int lifetime, LegacyBeamEffectRenderer.Style style, float radius,
                                         float endRadiusMultiplier, boolean animateLength,
                                         boolean reverse) {
        return LegacyBeamEffectRenderer.addExcavationWandBeam(source, target, primary, lifetime,
                style, radius, endRadiusMultiplier, animateLength, reverse);
    }

    /**
     * The height and seed go directly to addArc. The returned int comes from the renderer.
     */
    public static int arc(Vec3 from, Vec3 to, int rgb, double height, long seed) {
        return LegacyBeamEffectRenderer.addArc(from, to, rgb, height, seed);
    }

    /**
     * Takes an age rather than a lifetime, with no colour or style, and returns nothing.
     */
    public static void golemBossBeam(LivingEntity source,
                                    Entity target, int age) {
        LegacyBeamEffectRenderer.addGolemBossBeam(source, target, age);
    }
}
