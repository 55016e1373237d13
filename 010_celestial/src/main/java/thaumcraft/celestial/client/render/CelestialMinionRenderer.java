/*
 * Draws each minion species through a keyframed rig cached per Kind, picking one clip and one
 * playback time from the entity's state every frame. Checks run in order: death first, then spawn
 * while within the kind's spawn lock and only if the rig has that clip, then attack, then walk or
 * idle. The rig is turned by the interpolated body yaw inside its own pushed pose, and the base
 * renderer runs afterwards on the unrotated stack.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.celestial.common.entity.CelestialMinionEntity;

/** Keyframed renderer for every celestial minion species. */
public final class CelestialMinionRenderer extends EntityRenderer<CelestialMinionEntity> {

    /**
     * Static, so rigs load lazily on the first render of each kind, are shared by every renderer
     * instance, and are never evicted.
     */
    private static final EnumMap<CelestialMinionEntity.Kind, CelestialBossRig> RIGS =
        new EnumMap<>(CelestialMinionEntity.Kind.class);

    public CelestialMinionRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.65F;
    }

    @Override
    public void render(final CelestialMinionEntity entity,
                       final float entityYaw,
                       final float partialTick,
                       final PoseStack poseStack,
                       final MultiBufferSource buffers,
                       final int light) {
        CelestialBossRig rig = RIGS.computeIfAbsent(
            entity.kind(),
            kind -> CelestialBossRig.load(kind.rig)
        );
        String animation;
        float seconds;
        // PIGLIN_GLUTTON's rig names its clip "dead", the rest "death"; ticks become seconds, e.g.
        // deathTime 10 with partial 0.5 gives 0.525 s.
        if (!entity.isAlive()) {
            animation = entity.kind() == CelestialMinionEntity.Kind.PIGLIN_GLUTTON
                ? "dead" : "death";
            seconds = (entity.deathTime + partialTick) / 20.0F;
        } else if (entity.tickCount <= entity.kind().spawnLockTicks
            && rig.animation("spawn") != null) {
            animation = "spawn";
            seconds = (entity.tickCount + partialTick) / 20.0F;
        } else if (entity.getAttackAnim(partialTick) > 0.0F) {
            // Glutton uses atk1 for variant 0 and atk2 for any other value; playback time is
            // attack progress halved, so progress 0 to 1 covers the clip's first half second.
            animation = entity.kind() == CelestialMinionEntity.Kind.PIGLIN_GLUTTON
                ? entity.attackVariant() == 0 ? "atk1" : "atk2"
                : "attack";
            seconds = entity.getAttackAnim(partialTick) * 0.5F;
        } else {
            // Squared horizontal speed above 1.0E-4 means more than 0.01 blocks per tick.
            boolean moving = entity.walkAnimation.isMoving()
                || entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
            animation = moving ? "walk" : "idle";
            seconds = (entity.tickCount + partialTick) / 20.0F;
        }

        poseStack.pushPose();
        final float bodyYaw = Mth.rotLerp(
            partialTick,
            entity.yBodyRotO,
            entity.yBodyRot
        );
        poseStack.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        rig.render(animation, seconds, poseStack, buffers, light);
        poseStack.popPose();
        // Called after popPose so the base renderer sees the caller's pose without the body yaw.
        super.render(entity, entityYaw, partialTick, poseStack, buffers, light);
    }

    /**
     * Built from the kind's rig name, e.g. rig "x" gives textures/entity/boss/x_0.png.
     */
    @Override
    public ResourceLocation getTextureLocation(final CelestialMinionEntity entity) {
        return ResourceLocation.fromNamespaceAndPath(
            "thaumcraftcelestial",
            "textures/entity/boss/" + entity.kind().rig + "_0.png"
        );
    }
}
