/*
 * Draws two kinds of short-lived flying sword effects on the client, once per frame after
 * particles are rendered. Callers queue swords through addSword and addAttackSword. Each call
 * records a start point, a target entity id, the game tick and a random seed in one of two capped
 * static lists. Each frame, additive glowing trail quads for both lists are drawn first, then the
 * sword item models, and the model passes drop entries whose lifetime has run out. Summoned swords
 * emerge from their start point for 30 ticks and then fly beside the target's hand. Attack swords
 * wait a staggered delay, then fly straight to the target's body centre, and both kinds follow the
 * target's live position.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

import thaumcraft.common.registry.TCItems;

/**
 * Registration on the client event bus is what lets the static onRenderLevelStage handler receive
 * stage events.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class VoidSummonedSwordRenderer {
    /**
     * Total life of a summoned sword in ticks; renderSwords removes it past this age, and 30 + 18
     * flight ticks end exactly here.
     */
    private static final int DURATION_TICKS = 48;
    /**
     * revealScale grows from 0.22 to 0.40 over these first ticks.
     */
    private static final float HILT_REVEAL_TICKS = 10.0F;
    /**
     * Emergence finishes at this age: the scale reaches about 0.86, then revealScale jumps to 1.0
     * while the position holds until flight starts at 30.
     */
    private static final float HALF_BLADE_REVEAL_TICKS = 28.0F;
    /**
     * From this age the summoned sword leaves its emergence point, and both its spin and its trail
     * begin.
     */
    private static final float FLIGHT_START_TICKS = 30.0F;
    private static final float FLIGHT_TICKS = 18.0F;
    /**
     * Attack flight time is drawn from 13 to 23 ticks inclusive.
     */
    private static final int ATTACK_MIN_DURATION_TICKS = 13;
    private static final int ATTACK_MAX_DURATION_TICKS = 23;
    /**
     * floorMod by this value keeps the launch delay within 0 to 7 ticks.
     */
    private static final int ATTACK_MAX_DELAY_TICKS = 8;
    /**
     * When a list is full, the oldest entry at index 0 is evicted, so the list never exceeds its
     * cap.
     */
    private static final int MAX_SWORDS = 16;
    private static final int MAX_ATTACK_SWORDS = 40;
    /**
     * Packed RGB colours for trail quads; HOT is used only for the thin bright core strip.
     */
    private static final int BLOOD_RED = 0xB51220;
    private static final int GOLD = 0xF2B321;
    private static final int HOT = 0xFFE1A0;
    /**
     * Entries are added by the queueing methods and removed only by the model render passes once
     * they expire; the trail passes just read them.
     */
    private static final ArrayList<SummonedSword> SWORDS = new ArrayList<>();
    private static final ArrayList<AttackSword> ATTACK_SWORDS = new ArrayList<>();
    /**
     * Created on first use by swordStack() and reused for every sword drawn.
     */
    private static ItemStack swordStack = ItemStack.EMPTY;

    private VoidSummonedSwordRenderer() {
    }

    /**
     * Does nothing while no level is loaded. The start tick is the current game time, so the age
     * starts at 0 plus the partial tick.
     */
    public static void addSword(Vec3 start, int targetEntityId) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (SWORDS.size() >= MAX_SWORDS) {
            SWORDS.remove(0);
        }
        SWORDS.add(new SummonedSword(start, targetEntityId, level.getGameTime(), level.random.nextLong()));
    }

    public static void addAttackSword(Vec3 start, int targetEntityId) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (ATTACK_SWORDS.size() >= MAX_ATTACK_SWORDS) {
            ATTACK_SWORDS.remove(0);
        }
        long seed = level.random.nextLong();
        // Taken after any eviction, so order ranges from 0 to 39.
        int order = ATTACK_SWORDS.size();
        // Stagger launches by queue position and vary flight time per sword
        int delayTicks = Math.floorMod((order * 2) + (int) (seed & 3L), ATTACK_MAX_DELAY_TICKS);
        // floorMod by 11 maps even a negative int to 0..10, so the duration lands in 13..23.
        int durationTicks = ATTACK_MIN_DURATION_TICKS + Math.floorMod((int) (seed >>> 4), ATTACK_MAX_DURATION_TICKS - ATTACK_MIN_DURATION_TICKS + 1);
        ATTACK_SWORDS.add(new AttackSword(start, targetEntityId, level.getGameTime(), seed, delayTicks, durationTicks));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; drawing only at AFTER_PARTICLES keeps the
        // swords from being drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || (SWORDS.isEmpty() && ATTACK_SWORDS.isEmpty())) return;

        Vec3 camera = event.getCamera().getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long gameTime = level.getGameTime();
        // Trails are drawn before the models, and all four passes share the same game time and
        // partial tick. Only the model passes remove expired entries, so the trail passes see the
        // same entries.
        renderTrails(camera, gameTime, partialTick);
        renderAttackTrails(camera, gameTime, partialTick);
        renderSwords(event.getPoseStack(), camera, minecraft, level, gameTime, partialTick);
        renderAttackSwords(event.getPoseStack(), camera, minecraft, level, gameTime, partialTick);
    }

    private static void renderAttackSwords(PoseStack poseStack, Vec3 camera, Minecraft minecraft, ClientLevel level, long gameTime, float partialTick) {
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        Iterator<AttackSword> iterator = ATTACK_SWORDS.iterator();
        while (iterator.hasNext()) {
            AttackSword sword = iterator.next();
            float age = (float) (gameTime - sword.startTick) + partialTick;
            // Still in its launch delay, so it is kept but not drawn.
            if (age < sword.delayTicks) continue;
            float flightAge = age - sword.delayTicks;
            float duration = sword.durationTicks;
            if (flightAge > duration) {
                iterator.remove();
                continue;
            }
            // The target is looked up again every frame so the sword follows a moving entity. If
            // the entity is gone, the target becomes the start point and the sword stays in place.
            Vec3 target = bodyTarget(level.getEntity(sword.targetEntityId), partialTick);
            if (target == null) target = sword.start;
            Vec3 pos = attackSwordPosition(sword.start, target, flightAge, duration);
            // Looking 0.35 ticks ahead gives the facing direction. Clamping at the duration makes
            // next equal pos at the very end, which triggers the fallbacks below.
            Vec3 next = attackSwordPosition(sword.start, target, Math.min(duration, flightAge + 0.35F), duration);
            Vec3 direction = next.subtract(pos);
            if (direction.lengthSqr() < 1.0E-5) {
                direction = target.subtract(sword.start);
            }
            if (direction.lengthSqr() < 1.0E-5) {
                direction = new Vec3(0.0D, 0.0D, 1.0D);
            }
            direction = direction.normalize();
            // Heading from atan2(x, z); for example, direction (1, 0, 0) gives 90 degrees.
            float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
            // The clamp keeps asin within its domain when float rounding pushes y slightly past
            // ±1.
            float pitch = (float) Math.toDegrees(Math.asin(Mth.clamp((float) direction.y, -1.0F, 1.0F)));
            // Ramps from 0 to 1 over the last 4 ticks. Example: duration 13 at flightAge 11 gives
            // (11 - 13 + 4) / 4 = 0.5, smooth 0.5, and scale 1.05 - 0.14 = 0.91.
            float arrive = smooth(Mth.clamp((flightAge - duration + 4.0F) / 4.0F, 0.0F, 1.0F));
            float scale = 1.05F - arrive * 0.28F;

            poseStack.pushPose();
            poseStack.translate(pos.x - camera.x, pos.y - camera.y, pos.z - camera.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            // Tilts the flat item model so its length lies along the flight direction, including
            // its pitch.
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F - pitch));
            poseStack.scale(scale, scale, scale);
            // 0xF000F0 is full block and sky light, so the sword is drawn fully lit. The seed
            // varies the model's randomness per sword.
            itemRenderer.renderStatic(swordStack(), ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.NO_OVERLAY, poseStack, buffer, level, (int) sword.seed);
            poseStack.popPose();
        }
        // Flushes the batched item geometry now, inside this stage.
        buffer.endBatch();
    }

    private static void renderSwords(PoseStack poseStack, Vec3 camera, Minecraft minecraft, ClientLevel level, long gameTime, float partialTick) {
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        Iterator<SummonedSword> iterator = SWORDS.iterator();
        while (iterator.hasNext()) {
            SummonedSword sword = iterator.next();
            float age = (float) (gameTime - sword.startTick) + partialTick;
            // A sword whose start tick is later than the current game time is skipped but kept.
            if (age < 0.0F) continue;
            if (age > DURATION_TICKS) {
                iterator.remove();
                continue;
            }

            Entity targetEntity = level.getEntity(sword.targetEntityId);
            Vec3 target = handTarget(targetEntity, partialTick);
            if (target == null) target = sword.start;
            Vec3 pos = swordPosition(sword.start, target, age);
            // Same look-ahead facing method as the attack swords, using 0.45 ticks.
            Vec3 next = swordPosition(sword.start, target, Math.min(DURATION_TICKS, age + 0.45F));
            Vec3 direction = next.subtract(pos);
            if (direction.lengthSqr() < 1.0E-5) {
                direction = target.subtract(sword.start);
            }
            if (direction.lengthSqr() < 1.0E-5) {
                direction = new Vec3(0.0D, 0.0D, 1.0D);
            }
            direction = direction.normalize();

            float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
            float spinProgress = Mth.clamp((age - FLIGHT_START_TICKS) / FLIGHT_TICKS, 0.0F, 1.0F);
            // Makes 1320 degrees, about 3.7 turns, over the flight, plus a fixed per-sword offset
            // of 0 to 63 degrees from the seed's low bits.
            float spin = spinProgress * 1320.0F + (float) (sword.seed & 63L);
            float arrive = smooth(Mth.clamp((age - DURATION_TICKS + 4.0F) / 4.0F, 0.0F, 1.0F));
            // Example: at age 5, revealScale is 0.22 + smooth(0.5) * 0.18 = 0.31, giving 0.31 *
            // 1.28 ≈ 0.40. At age 48, arrive is 1 and the scale is 1.06.
            float scale = revealScale(age) * (1.28F - arrive * 0.22F);

            poseStack.pushPose();
            poseStack.translate(pos.x - camera.x, pos.y - camera.y, pos.z - camera.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(spin));
            // Applied after the rotations and before scaling, so the model slides out along its
            // own rotated axis by an unscaled distance.
            poseStack.translate(0.0F, 0.0F, revealOffset(age));
            poseStack.scale(scale, scale, scale);
            itemRenderer.renderStatic(swordStack(), ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.NO_OVERLAY, poseStack, buffer, level, (int) sword.seed);
            poseStack.popPose();
        }
        buffer.endBatch();
    }

    private static ItemStack swordStack() {
        if (swordStack.isEmpty()) {
            swordStack = new ItemStack(TCItems.HIEROPHANT_SACRED_SWORD.get());
        }
        return swordStack;
    }

    private static void renderTrails(Vec3 camera, long gameTime, float partialTick) {
        RenderSystem.enableBlend();
        // Additive blending (source alpha, one) makes overlapping trails brighten. Depth writes
        // are off so trails do not hide each other, and culling is off so quads show from both
        // sides.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        boolean rendered = false;
        if (level != null) {
            for (SummonedSword sword : SWORDS) {
                float age = (float) (gameTime - sword.startTick) + partialTick;
                if (age < 0.0F || age > DURATION_TICKS) continue;
                Vec3 target = handTarget(level.getEntity(sword.targetEntityId), partialTick);
                if (target == null) target = sword.start;
                Vec3 head = swordPosition(sword.start, target, age);
                // The trail is drawn only during flight, not while the sword is emerging.
                if (age < FLIGHT_START_TICKS) continue;
                for (int i = 1; i <= 5; i++) {
                    // Tails are sampled 1.35 ticks apart and clamped at flight start. Example: at
                    // age 32, i = 3 gives 27.95, which becomes 30, so the tail sits at the launch
                    // point.
                    float oldAge = Math.max(FLIGHT_START_TICKS, age - i * 1.35F);
                    Vec3 tail = swordPosition(sword.start, target, oldAge);
                    // Base alpha runs from 0.44 for i = 1 down to 0.20 for i = 5, and the whole
                    // trail fades out over the last 3 ticks of life.
                    float alpha = (0.50F - i * 0.06F) * (1.0F - smooth(Mth.clamp((age - DURATION_TICKS + 3.0F) / 3.0F, 0.0F, 1.0F)));
                    int color = (i & 1) == 0 ? GOLD : BLOOD_RED;
                    // Widths shrink from 0.075 to 0.035, with segments alternating between red and
                    // gold.
                    rendered |= addCameraSegment(buffer, head, tail, camera, 0.085F - i * 0.01F, alpha, color);
                    // A thin hot core is added on the nearest segment only, at 1.35 times its
                    // alpha.
                    if (i == 1) rendered |= addCameraSegment(buffer, head, tail, camera, 0.028F, alpha * 1.35F, HOT);
                }
            }
        }
        MeshData meshData = buffer.build();
        // build can return null when no vertices were added, so the draw happens only when a quad
        // was emitted.
        if (rendered && meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        // Restores the default state so later rendering in this stage is not affected by the trail
        // settings.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void renderAttackTrails(Vec3 camera, long gameTime, float partialTick) {
        // Skips the GL state changes entirely when there is nothing to draw; expired entries are
        // left for renderAttackSwords to remove.
        if (ATTACK_SWORDS.isEmpty()) return;
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        boolean rendered = false;
        if (level != null) {
            for (AttackSword sword : ATTACK_SWORDS) {
                float age = (float) (gameTime - sword.startTick) + partialTick;
                if (age < sword.delayTicks) continue;
                float flightAge = age - sword.delayTicks;
                float duration = sword.durationTicks;
                if (flightAge < 0.0F || flightAge > duration) continue;
                Vec3 target = bodyTarget(level.getEntity(sword.targetEntityId), partialTick);
                if (target == null) target = sword.start;
                Vec3 head = attackSwordPosition(sword.start, target, flightAge, duration);
                for (int i = 1; i <= 6; i++) {
                    // Tails are spaced 1.15 ticks apart and clamped at the launch start. Example:
                    // flightAge 2, i = 2 gives 2 - 2.3, which becomes 0, so the tail is at the
                    // start point.
                    float oldAge = Math.max(0.0F, flightAge - i * 1.15F);
                    Vec3 tail = attackSwordPosition(sword.start, target, oldAge, duration);
                    // Alpha runs from 0.51 to 0.16 over the six segments, with widths from 0.093
                    // down to 0.033.
                    float alpha = 0.58F - i * 0.07F;
                    int color = (i & 1) == 0 ? GOLD : BLOOD_RED;
                    rendered |= addCameraSegment(buffer, head, tail, camera, 0.105F - i * 0.012F, alpha, color);
                    if (i == 1) rendered |= addCameraSegment(buffer, head, tail, camera, 0.032F, alpha * 1.45F, HOT);
                }
            }
        }
        MeshData meshData = buffer.build();
        if (rendered && meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // Emerges slowly from the start point, then flies to the target along a small arc
    private static Vec3 swordPosition(Vec3 start, Vec3 target, float age) {
        // Emerging: the sword moves up to 0.58 blocks from the start toward the target, reaching
        // that point at tick 28 and holding it until tick 30.
        if (age < FLIGHT_START_TICKS) {
            float reveal = smooth(Mth.clamp(age / HALF_BLADE_REVEAL_TICKS, 0.0F, 1.0F));
            Vec3 outward = target.subtract(start);
            if (outward.lengthSqr() < 1.0E-5) {
                outward = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                outward = outward.normalize();
            }
            return start.add(outward.scale(reveal * 0.58D));
        }

        // Sampled just before tick 30 so the flight starts exactly where emergence ended. The
        // recursion is one level deep because that age takes the branch above.
        Vec3 launch = swordPosition(start, target, FLIGHT_START_TICKS - 0.01F);
        // Cubic ease-out: fast at launch and slowing into the target. Example: halfway through the
        // flight, t = 0.5 becomes 0.875.
        float t = snap(Mth.clamp((age - FLIGHT_START_TICKS) / FLIGHT_TICKS, 0.0F, 1.0F));
        Vec3 direct = launch.lerp(target, t);
        // The arc is 0 at both ends and peaks at 0.22 blocks of lift at t = 0.5.
        double arc = Math.sin(t * Math.PI) * 0.22D;
        return direct.add(0.0D, arc, 0.0D);
    }

    private static Vec3 attackSwordPosition(Vec3 start, Vec3 target, float age, float durationTicks) {
        // Constant-speed straight line; the clamp pins the sword to the target once the age passes
        // the duration.
        float t = Mth.clamp(age / durationTicks, 0.0F, 1.0F);
        return start.lerp(target, t);
    }

    private static float revealScale(float age) {
        if (age < HILT_REVEAL_TICKS) {
            // Example: age 5 gives 0.22 + smooth(0.5) * 0.18 = 0.31.
            return 0.22F + smooth(Mth.clamp(age / HILT_REVEAL_TICKS, 0.0F, 1.0F)) * 0.18F;
        }
        if (age < HALF_BLADE_REVEAL_TICKS) {
            // Example: age 19 gives (19 - 10) / 18 = 0.5, so 0.40 + 0.5 * 0.46 = 0.63.
            return 0.40F + smooth(Mth.clamp((age - HILT_REVEAL_TICKS) / (HALF_BLADE_REVEAL_TICKS - HILT_REVEAL_TICKS), 0.0F, 1.0F)) * 0.46F;
        }
        return 1.0F;
    }

    private static float revealOffset(float age) {
        if (age >= FLIGHT_START_TICKS) return 0.0F;
        float reveal = smooth(Mth.clamp(age / HALF_BLADE_REVEAL_TICKS, 0.0F, 1.0F));
        // Runs from -0.72 at age 0 to 0 at age 28. Example: age 14 gives smooth(0.5) = 0.5, so
        // -0.36.
        return -0.72F + reveal * 0.72F;
    }

    private static Vec3 handTarget(Entity entity, float partialTick) {
        if (entity == null) return null;
        // Interpolates from the last tick's position so the target point moves smoothly between
        // ticks.
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        Vec3 look = entity.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0.0D, look.z);
        // Looking straight up or down leaves no horizontal component, so +z is used as the facing.
        if (flatLook.lengthSqr() < 1.0E-5) {
            flatLook = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            flatLook = flatLook.normalize();
        }
        // A horizontal vector perpendicular to the facing; for facing (0, 0, 1) it is (-1, 0, 0).
        // The point sits at 62% of the entity's height, 0.46 blocks along this vector and 0.34
        // blocks forward.
        Vec3 right = new Vec3(-flatLook.z, 0.0D, flatLook.x);
        return new Vec3(x, y + entity.getBbHeight() * 0.62D, z)
                .add(right.scale(0.46D))
                .add(flatLook.scale(0.34D));
    }

    private static Vec3 bodyTarget(Entity entity, float partialTick) {
        if (entity == null) return null;
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        // Centre at 58% of the bounding-box height, with no sideways offset.
        return new Vec3(x, y + entity.getBbHeight() * 0.58D, z);
    }

    /**
     * Emits one camera-facing quad whose total width is twice width. Returns whether a quad was
     * added, which callers use to decide whether to draw.
     */
    private static boolean addCameraSegment(BufferBuilder buffer, Vec3 fromWorld, Vec3 toWorld, Vec3 camera, float width, float alpha, int color) {
        // Segments that are nearly invisible or too thin are skipped.
        if (alpha <= 0.01F || width <= 0.001F) return false;
        Vec3 from = fromWorld.subtract(camera);
        Vec3 to = toWorld.subtract(camera);
        Vector3f start = new Vector3f((float) from.x, (float) from.y, (float) from.z);
        Vector3f end = new Vector3f((float) to.x, (float) to.y, (float) to.z);
        Vector3f direction = new Vector3f(end).sub(start);
        if (direction.lengthSquared() < 1.0E-5F) return false;
        direction.normalize();
        Vector3f mid = new Vector3f(start).add(end).mul(0.5F);
        // After subtracting the camera, the camera is at the origin, so the negated midpoint
        // points toward it.
        Vector3f toCamera = new Vector3f(mid).negate();
        if (toCamera.lengthSquared() < 1.0E-5F) {
            toCamera.set(0.0F, 1.0F, 0.0F);
        } else {
            toCamera.normalize();
        }
        // Crossing the segment with the view direction gives a side vector that turns the quad to
        // face the camera. The fallbacks handle segments pointing straight at the camera or
        // straight up.
        Vector3f normal = new Vector3f(direction).cross(toCamera);
        if (normal.lengthSquared() < 1.0E-5F) {
            normal = new Vector3f(direction).cross(new Vector3f(0.0F, 1.0F, 0.0F));
        }
        if (normal.lengthSquared() < 1.0E-5F) {
            normal.set(1.0F, 0.0F, 0.0F);
        } else {
            normal.normalize();
        }
        normal.mul(width);

        // Vertices go around the quad's edge in order, as QUADS mode requires.
        vertex(buffer, new Vector3f(start).sub(normal), color, alpha);
        vertex(buffer, new Vector3f(start).add(normal), color, alpha);
        vertex(buffer, new Vector3f(end).add(normal), color, alpha);
        vertex(buffer, new Vector3f(end).sub(normal), color, alpha);
        return true;
    }

    private static void vertex(BufferBuilder buffer, Vector3f pos, int color, float alpha) {
        // Unpacks the RGB bytes and converts alpha to 0..255; for example, alpha 0.5 becomes 127.
        buffer.addVertex(pos.x(), pos.y(), pos.z())
                .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, Mth.clamp((int) (alpha * 255.0F), 0, 255));
    }

    /**
     * Smoothstep curve: 0.25 maps to 0.15625 and 0.5 maps to 0.5, with zero slope at both ends.
     */
    private static float smooth(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Cubic ease-out: 0.5 maps to 0.875.
     */
    private static float snap(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return 1.0F - (float) Math.pow(1.0F - t, 3.0D);
    }

    /**
     * startTick is the game time when the sword was queued; the low bits of seed set the spin
     * offset and the model seed.
     */
    private record SummonedSword(Vec3 start, int targetEntityId, long startTick, long seed) {
    }

    /**
     * delayTicks and durationTicks are fixed at queue time; the sword's age counts from startTick
     * and its flight from startTick plus delayTicks.
     */
    private record AttackSword(Vec3 start, int targetEntityId, long startTick, long seed, int delayTicks, int durationTicks) {
    }
}
