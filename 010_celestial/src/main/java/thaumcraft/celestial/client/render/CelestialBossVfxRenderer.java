/*
 * Draws a boss visual-effect entity with an authored rig chosen from the entity's effect, always
 * at full brightness and with no shadow. Rigs are loaded by name on first use and kept in a static
 * cache shared by all instances. The interpolated yaw and the effect's scale are applied around
 * the rig draw, and the entity's age in ticks plus the partial tick, divided by 20, drives the
 * animation time in seconds.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.celestial.common.entity.CelestialBossVfxEntity;

public final class CelestialBossVfxRenderer
    extends EntityRenderer<CelestialBossVfxEntity> {
  /**
   * Cache keyed by rig name; if load throws inside computeIfAbsent, nothing is stored for that
   * name.
   */
  private static final Map<String, CelestialBossRig> RIGS = new HashMap<>();

  public CelestialBossVfxRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.shadowRadius = 0F;
  }

  @Override
  public void render(
      CelestialBossVfxEntity entity,
      float yaw,
      float partialTick,
      PoseStack pose,
      MultiBufferSource buffers,
      int packedLight) {
    var effect = entity.effect();
    String rigName = effect.rig;
    String animation = effect.animation;
    // Enchanter magic swaps between separate static rigs per frame instead of animating one rig.
    if (effect == CelestialBossVfxEntity.Effect.ENCHANTER_MAGIC && entity.tickCount >= 5) {
      int tick = entity.tickCount;
      // Frames rise from b at ticks 5-9 through c, d, e and g to h, which holds for ticks 30-79,
      // then fall back to b from tick 100 on; for example, tick 42 gives h.
      String frame = tick < 10 ? "b" : tick < 15 ? "c" : tick < 20 ? "d"
          : tick < 25 ? "e" : tick < 30 ? "g" : tick < 80 ? "h"
          : tick < 85 ? "g" : tick < 90 ? "e" : tick < 95 ? "d"
          : tick < 100 ? "c" : "b";
      rigName = "vfx_enchanter_magic_" + frame;
      animation = null;
    }
    pose.pushPose();
    // rotLerp interpolates the yaw across the wraparound, and subtracting it from 180 turns the
    // rig to face the entity's heading.
    pose.mulPose(Axis.YP.rotationDegrees(
        180F - Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot())));
    pose.scale(effect.scale, effect.scale, effect.scale);
    RIGS.computeIfAbsent(rigName, CelestialBossRig::load).render(
        animation, (entity.tickCount + partialTick) / 20F, pose, buffers,
        LightTexture.FULL_BRIGHT);
    pose.popPose();
    super.render(entity, yaw, partialTick, pose, buffers, packedLight);
  }

  @Override
  public ResourceLocation getTextureLocation(CelestialBossVfxEntity entity) {
    // Built from the effect's base rig name even while a per-frame enchanter rig is drawn; the rig
    // itself draws with the textures listed in its JSON.
    return ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial",
        "textures/vfx/" + entity.effect().rig + "_0.png");
  }
}
