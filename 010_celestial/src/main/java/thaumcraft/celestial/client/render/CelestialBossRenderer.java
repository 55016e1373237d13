/*
 * Draws the celestial bosses from per-kind rigs, choosing each frame an animation name and a play
 * time in seconds and passing both to CelestialBossRig.render. Static tables give each kind a
 * scale, a ground offset and the names of its idle, walk, spawn and death clips. Rigs load lazily,
 * once per kind. The clip choice runs in priority order: death, spawn, combat state, then walk or
 * idle. In combat, a per-entity AnimationClock keyed by entity id keeps client playback in line
 * with the server's remaining state ticks.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.celestial.common.entity.CelestialBossActions;
import thaumcraft.celestial.common.entity.CelestialBossEntity;

public final class CelestialBossRenderer extends EntityRenderer<CelestialBossEntity> {
    private record Placement(float scale, float groundOffset) {}

    /**
     * A null spawn name means the kind has no spawn clip, so the spawn branch is skipped for it.
     */
    private record Motion(String idle, String walk, String spawn, String death) {}

    /**
     * The combat state the clock was made for, and the client tickCount at which that state counts
     * as begun.
     */
    private record AnimationClock(int state, int startTick) {}

    private static final EnumMap<CelestialBossEntity.Kind, Placement> PLACEMENTS =
        new EnumMap<>(CelestialBossEntity.Kind.class);
    private static final EnumMap<CelestialBossEntity.Kind, Motion> MOTIONS =
        new EnumMap<>(CelestialBossEntity.Kind.class);
    private static final EnumMap<CelestialBossEntity.Kind, CelestialBossRig> RIGS =
        new EnumMap<>(CelestialBossEntity.Kind.class);
    /**
     * Entries are removed only when a boss is drawn outside any combat state.
     */
    private static final Map<Integer, AnimationClock> CLOCKS = new HashMap<>();

    static {
        PLACEMENTS.put(CelestialBossEntity.Kind.DECEPTOR, new Placement(1.0f, 0.0f));
        PLACEMENTS.put(CelestialBossEntity.Kind.AKAZA, new Placement(1.0f, 0.0f));
        PLACEMENTS.put(CelestialBossEntity.Kind.PIGLIN_GLUTTON, new Placement(1.0f, 0.0f));
        PLACEMENTS.put(CelestialBossEntity.Kind.ENCHANTER, new Placement(1.0f, 0.0f));
        // The dragon is drawn at ten times model size.
        PLACEMENTS.put(CelestialBossEntity.Kind.CELESTIAL_DRAGON, new Placement(10.0f, 0.0f));
        PLACEMENTS.put(CelestialBossEntity.Kind.DIMMER_SISTER, new Placement(1.0f, 0.0f));

        MOTIONS.put(
            CelestialBossEntity.Kind.DECEPTOR, new Motion("idle", "walk", "spawn", "death")
        );
        MOTIONS.put(
            CelestialBossEntity.Kind.AKAZA, new Motion("idle", "run", "spawn", "death")
        );
        MOTIONS.put(
            CelestialBossEntity.Kind.PIGLIN_GLUTTON, new Motion("idle", "walk", "spawn", "death")
        );
        MOTIONS.put(CelestialBossEntity.Kind.ENCHANTER, new Motion("idle", "walk", null, "death"));
        MOTIONS.put(
            CelestialBossEntity.Kind.CELESTIAL_DRAGON,
            new Motion("idle", "walking", "on_spawn", "death")
        );
        MOTIONS.put(
            CelestialBossEntity.Kind.DIMMER_SISTER, new Motion("idle", "walk", null, "death")
        );
    }

    public CelestialBossRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 1.6f;
    }

    @Override
    public void render(
        CelestialBossEntity boss, float yaw, float partialTick, PoseStack pose,
        MultiBufferSource buffers, int packedLight
    ) {
        // The first render of each kind loads its rig; later renders of any boss of that kind
        // reuse it.
        CelestialBossRig rig = RIGS.computeIfAbsent(
            boss.kind(), kind -> CelestialBossRig.load(kind.id)
        );
        Placement placement = PLACEMENTS.get(boss.kind());
        Motion motion = MOTIONS.get(boss.kind());

        String animation;
        float seconds;
        if (!boss.isAlive() && motion.death != null) {
            animation = motion.death;
            // deathTime plus partialTick, divided by 20 ticks per second, gives smooth seconds
            // into the death clip.
            seconds = (boss.deathTime + partialTick) / 20.0f;
        } else if (motion.spawn != null && boss.tickCount < animationTicks(rig, motion.spawn)) {
            animation = motion.spawn;
            seconds = (boss.tickCount + partialTick) / 20.0f;
        } else if (boss.combatState() != 0) {
            // Duration minus the remaining state ticks gives how far into the state the server is.
            int serverElapsed = boss.combatStateDuration() - boss.combatStateTicks();
            AnimationClock clock = CLOCKS.get(boss.getId());
            // The clock is rebuilt when missing, when the state changed, or when drift tops 3
            // ticks. Example: tickCount 200, startTick 150, serverElapsed 40 gives drift 10, so
            // startTick becomes 160.
            if (
                clock == null
                    || clock.state != boss.combatState()
                    || Math.abs(boss.tickCount - clock.startTick - serverElapsed) > 3
            ) {
                clock = new AnimationClock(boss.combatState(), boss.tickCount - serverElapsed);
                CLOCKS.put(boss.getId(), clock);
            }
            // The fractional frame keeps playback smooth; its floor selects the segment.
            float elapsedFrame = boss.tickCount + partialTick - clock.startTick;
            int elapsed = Mth.floor(elapsedFrame);
            CelestialBossActions.Action action = CelestialBossActions.action(
                boss.kind(), boss.combatState()
            );
            // State 10 uses a fixed stun sequence: ticks 0–29 damaged_to_stunned, 30–149
            // stunned_standing, 150 onward stunned_to_idle.
            if (boss.combatState() == 10) {
                animation = elapsed < 30
                    ? "damaged_to_stunned"
                    : elapsed < 150 ? "stunned_standing" : "stunned_to_idle";
            } else {
                animation = action == null ? motion.idle : action.animationAt(elapsed);
            }
            // The segment start uses the same bounds, so each clip plays from zero. Example:
            // elapsedFrame 45.5 in state 10 gives start 30, so (45.5 - 30) / 20 = 0.775 seconds.
            int segmentStart = boss.combatState() == 10
                ? elapsed < 30 ? 0 : elapsed < 150 ? 30 : 150
                : action == null ? 0 : action.segmentStartAt(elapsed);
            seconds = Math.max(0.0f, elapsedFrame - segmentStart) / 20.0f;
        } else {
            CLOCKS.remove(boss.getId());
            // A boss counts as moving if its walk animation says so or its horizontal speed is
            // over 0.01 blocks per tick, since 0.01 squared is 1e-4.
            boolean moving = boss.walkAnimation.isMoving()
                || boss.getDeltaMovement().horizontalDistanceSqr() > 1.0e-4;
            animation = moving ? motion.walk : motion.idle;
            seconds = (boss.tickCount + partialTick) / 20.0f;
        }

        pose.pushPose();
        // rotLerp blends last and current body yaw across the 360-degree wrap; the angle is
        // negated to match the render frame.
        pose.mulPose(
            Axis.YP.rotationDegrees(-Mth.rotLerp(partialTick, boss.yBodyRotO, boss.yBodyRot))
        );
        pose.scale(placement.scale, placement.scale, placement.scale);
        // The translate comes after the scale, so groundOffset is multiplied by the scale.
        pose.translate(0.0, placement.groundOffset, 0.0);

        rig.render(animation, seconds, pose, buffers, packedLight);

        pose.popPose();
        // The base render runs after the pop, so it uses the caller's unscaled, unrotated pose.
        super.render(boss, yaw, partialTick, pose, buffers, packedLight);
    }

    private static int animationTicks(CelestialBossRig rig, String name) {
        CelestialBossRig.Animation animation = rig.animation(name);
        // A missing clip gives 0 ticks, so the spawn branch never fires for it; the length in
        // seconds is rounded up to whole ticks.
        return animation == null ? 0 : Mth.ceil(animation.length() * 20.0f);
    }

    @Override
    public boolean shouldRender(
        CelestialBossEntity boss, Frustum frustum, double cameraX, double cameraY, double cameraZ
    ) {
        // The dragon skips the frustum test and is culled only by distance, so it stays drawn
        // within range even when its bounding box is out of view.
        if (boss.kind() == CelestialBossEntity.Kind.CELESTIAL_DRAGON) {
            return boss.shouldRenderAtSqrDistance(boss.distanceToSqr(cameraX, cameraY, cameraZ));
        }
        return super.shouldRender(boss, frustum, cameraX, cameraY, cameraZ);
    }

    @Override
    public ResourceLocation getTextureLocation(CelestialBossEntity entity) {
        // Every kind uses the texture named after its id with the suffix _0.
        return ResourceLocation.fromNamespaceAndPath(
            "thaumcraftcelestial", "textures/entity/boss/" + entity.kind().id + "_0.png"
        );
    }
}
