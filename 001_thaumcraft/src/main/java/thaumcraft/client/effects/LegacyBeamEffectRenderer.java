/*
 * Keeps a client-side list of short-lived beam, wisp and lightning-arc effects and draws them as
 * textured quads after particles each frame. The public add methods validate the current level,
 * clear the list if the level changed, drop the oldest entries to stay within capacity, then
 * append a BeamEffect and return its id, or -1 when nothing was added. Entity-bound effects store
 * entity ids rather than positions, and each frame updateBoundEndpoints re-resolves them before
 * drawing, skipping any whose entities are gone. Expiry is measured in game ticks plus the frame's
 * partial tick, so all timing shares the level's game clock.
 */
package thaumcraft.client.effects;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import thaumcraft.client.FirstPersonWandTipTracker;
import thaumcraft.client.WandNodeTappingAnimation;
import thaumcraft.client.renderers.LegacyEffectRenderTypes;
import thaumcraft.client.renderers.ShaderCompatibility;
import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.items.FortressArmorItem;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class LegacyBeamEffectRenderer {
    /**
     * Upper bound on stored effects; trimToCapacity removes from the front (oldest first) before
     * each insert, so the list never exceeds this count after an add.
     */
    public static final int MAX_EFFECTS = 128;
    /**
     * Base beam half-width in blocks, multiplied by the effect's width factor; a width of 2.0
     * gives a 0.3 block half-width at the start point.
     */
    public static final float LEGACY_BEAM_RADIUS = 0.15F;
    /**
     * Default alpha for straight non-wispy beams; it also equals the 4-tick fade ceiling (4 *
     * 0.1), so a pulsing beam's fade-out starts without a jump.
     */
    public static final float LEGACY_BEAM_ALPHA = 0.4F;
    /**
     * Used both as the half-width of each arc ribbon segment and as the scale of the random jitter
     * applied to arc midpoints.
     */
    public static final float LEGACY_ARC_RADIUS = 0.25F;

    /**
     * Shared mutable state touched only from static methods; render iterates it while the add and
     * update methods append or modify entries.
     */
    private static final ArrayList<BeamEffect> EFFECTS = new ArrayList<>();
    /**
     * Monotonic id source starting at 1, so a returned id is never confused with the -1 failure
     * value.
     */
    private static int nextId = 1;
    /**
     * Level the stored effects belong to; prepareLevel compares by identity and discards
     * everything when a different level object appears.
     */
    private static ClientLevel activeLevel;

    private LegacyBeamEffectRenderer() {
    }

    /**
     * Each style picks a texture under textures/misc; WISPY, POWER and ARC also select distinct
     * geometry or alpha handling in the renderer.
     */
    public enum Style {
        GENERIC("beam.png", 1.0F),
        VIS("beam1.png", 1.0F),
        FLUX("beam2.png", 1.0F),
        PRIMAL("beam3.png", 1.0F),
        POWER("beam1.png", 1.0F),
        WISPY("wispy.png", 1.0F),
        ARC("beamh.png", 1.0F);

        private final ResourceLocation texture;
        private final float opacity;

        Style(String textureName, float opacity) {
            this.texture = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/" + textureName);
            this.opacity = opacity;
        }
    }

    public static int addBeam(Vec3 from, Vec3 to, int argb, int lifeticks, Style style, float radius, float endRadiusScale, boolean pulseGrowth, boolean reverseScroll, int rotationSpeed) {
        return addBeam(from, to, argb, lifeticks, style, radius, endRadiusScale, pulseGrowth, reverseScroll, rotationSpeed, true);
    }

    /**
     * Creates a free-standing beam with fixed endpoints that callers can move later via
     * updateBeam; a lifetime below 1 is raised to 1 tick and near-identical endpoints are
     * rejected.
     */
    public static int addBeam(Vec3 from, Vec3 to, int argb, int lifeticks, Style style, float radius, float endRadiusScale, boolean pulseGrowth, boolean reverseScroll, int rotationSpeed, boolean additive) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || from.distanceToSqr(to) < 1.0e-8) {
            return -1;
        }

        prepareLevel(level);
        trimToCapacity();
        int id = nextId++;
        EFFECTS.add(BeamEffect.beam(id, from, to, argb, level.getGameTime(), Math.max(1, lifeticks), style, radius, endRadiusScale, pulseGrowth, reverseScroll, Math.max(1, rotationSpeed), additive));
        return id;
    }

    /**
     * Starts a beam whose far end follows the target entity each frame; the initial end point uses
     * the full-tick position, and only targetEntityId is set so the start stays fixed.
     */
    public static int addBeamToEntity(Vec3 from, Entity target, int argb, int lifeticks, Style style, float radius, float endRadiusScale, boolean pulseGrowth, boolean reverseScroll, int rotationSpeed, boolean additive) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || target.level() != level || !target.isAlive()) {
            return -1;
        }
        Vec3 to = beamTarget(target, 1.0F);
        if (from.distanceToSqr(to) < 1.0e-8) {
            return -1;
        }

        prepareLevel(level);
        trimToCapacity();
        int id = nextId++;
        EFFECTS.add(BeamEffect.targetBoundBeam(id, from, to, argb, level.getGameTime(), Math.max(1, lifeticks), style, radius, endRadiusScale, pulseGrowth, reverseScroll, Math.max(1, rotationSpeed), additive, target.getId()));
        return id;
    }

    /**
     * Node drain beams are unique per source and node: if one already exists for this entity
     * ending within 0.001 blocks of nodeCenter, it is refreshed in place (colour, end point, new
     * end tick) and its id returned instead of adding a duplicate.
     */
    public static int addNodeDrainBeam(LivingEntity source, Vec3 nodeCenter, int argb, int lifeticks, Style style, float radius, float endRadiusScale, boolean pulseGrowth, boolean reverseScroll) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || source.level() != level || !source.isAlive()) {
            return -1;
        }

        prepareLevel(level);
        long now = level.getGameTime();
        for (BeamEffect effect : EFFECTS) {
            // The -2 sentinel marks node drain beams; updateBoundEndpoints recomputes their start
            // from the wand tip each frame.
            if (effect.targetEntityId == -2
                && effect.sourceEntityId == source.getId()
                && effect.to.distanceToSqr(nodeCenter) < 1.0e-6) {
                effect.color = argb;
                effect.to = nodeCenter;
                // Resets rather than extends the lifetime, so repeated calls keep the beam alive
                // only while they keep arriving.
                effect.endTick = now + Math.max(1, lifeticks);
                return effect.id;
            }
        }

        trimToCapacity();
        int id = nextId++;
        // Initial start at the wand tip for the full tick; it is replaced by the interpolated tip
        // on every rendered frame.
        Vec3 start = WandNodeTappingAnimation.wandTip(source, nodeCenter, 1.0F);
        EFFECTS.add(BeamEffect.nodeDrainBeam(id, start, nodeCenter, argb, now, Math.max(1, lifeticks), style, radius, endRadiusScale, pulseGrowth, reverseScroll, source.getId()));
        return id;
    }

    /**
     * Same reuse rule as node drain beams, keyed by the -3 sentinel, for beams from a wand user to
     * a fixed target point.
     */
    public static int addExcavationWandBeam(LivingEntity source, Vec3 target, int argb, int lifeticks, Style style, float radius, float endRadiusScale, boolean pulseGrowth, boolean reverseScroll) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || source.level() != level || !source.isAlive()) {
            return -1;
        }

        prepareLevel(level);
        long now = level.getGameTime();
        for (BeamEffect effect : EFFECTS) {
            if (effect.targetEntityId == -3
                && effect.sourceEntityId == source.getId()
                && effect.to.distanceToSqr(target) < 1.0e-6) {
                effect.color = argb;
                effect.to = target;
                effect.endTick = now + Math.max(1, lifeticks);
                return effect.id;
            }
        }

        trimToCapacity();
        int id = nextId++;
        Vec3 start = focusWandSource(source, 1.0F);
        EFFECTS.add(BeamEffect.focusWandBeam(id, start, target, argb, now, Math.max(1, lifeticks), style, radius, endRadiusScale, pulseGrowth, reverseScroll, source.getId()));
        return id;
    }

    /**
     * Arcs are single-use lightning bolts: the point path is fixed at creation from the seed and
     * the effect lives about one tick.
     */
    public static int addArc(Vec3 from, Vec3 to, int argb, double dip, long seed) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || from.distanceToSqr(to) < 1.0e-8) {
            return -1;
        }

        prepareLevel(level);
        trimToCapacity();
        int id = nextId++;
        EFFECTS.add(BeamEffect.arc(id, createArcPoints(from, to, dip, seed), argb, level.getGameTime()));
        return id;
    }

    /**
     * Adds two overlapping bound beams from the boss to the target, a wide dark FLUX layer under a
     * narrower light VIS layer; nothing is returned so the pair cannot be updated by id.
     */
    public static void addGolemBossBeam(LivingEntity boss, net.minecraft.world.entity.Entity target, int lifetime) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || boss.level() != level || target.level() != level) {
            return;
        }
        prepareLevel(level);
        int duration = Math.max(1, lifetime);
        addBoundBeam(level, boss, target, 0x126053, duration, Style.FLUX, 3.0F);
        addBoundBeam(level, boss, target, 0xFF8080, duration, Style.VIS, 1.5F);
    }

    private static void addBoundBeam(
        ClientLevel level,
        LivingEntity boss,
        net.minecraft.world.entity.Entity target,
        int color,
        int lifetime,
        Style style,
        float width
    ) {
        // Trimming happens per beam, so the second call may evict the first if the list is full of
        // newer entries.
        trimToCapacity();
        int id = nextId++;
        Vec3 from = golemBossSource(boss, 1.0F);
        Vec3 to = targetCenter(target, 1.0F);
        EFFECTS.add(BeamEffect.boundBeam(id, from, to, color, level.getGameTime(), lifetime, style, width, boss.getId(), target.getId()));
    }

    /**
     * Moves a straight beam's endpoints and keeps it alive at least 4 more ticks; arcs are
     * excluded because their shape lives in points. Returns false when the id has expired or was
     * evicted, which tells the caller to add a new beam.
     */
    public static boolean updateBeam(int id, Vec3 from, Vec3 to) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return false;
        }

        for (BeamEffect effect : EFFECTS) {
            if (effect.id == id && effect.points == null) {
                effect.from = from;
                effect.to = to;
                // Max keeps a longer original lifetime; for example a beam ending at tick 200
                // updated at tick 100 still ends at 200, while one ending at 102 moves to 104.
                effect.endTick = Math.max(effect.endTick, level.getGameTime() + 4L);
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws, so beams are depth-tested against terrain and
        // entities already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            // Leaving a world drops all effects so none reappear in the next one.
            EFFECTS.clear();
            activeLevel = null;
            return;
        }
        prepareLevel(level);

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long now = level.getGameTime();
        // An effect is removed once less than the partial tick remains; with endTick equal to now
        // and a partial tick of 0.3, 0 < 0.3 removes it, while endTick now+1 survives the whole
        // tick.
        EFFECTS.removeIf(effect -> effect.endTick - now < partialTick);
        if (EFFECTS.isEmpty()) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        for (BeamEffect effect : EFFECTS) {
            // A false result only skips this frame's draw; the effect stays listed until its end
            // tick passes.
            if (effect.updateBoundEndpoints(level, partialTick)) {
                renderEffect(effect, now, partialTick, camera, buffers);
            }
        }
    }

    /**
     * Chooses alpha from style and kind, picks an additive or alpha-blended render type per
     * texture, emits geometry and flushes that batch immediately when anything was drawn.
     */
    private static void renderEffect(BeamEffect effect, long now, float partialTick, Vec3 camera, MultiBufferSource.BufferSource buffers) {
        float age = now - effect.startTick + partialTick;
        float timeLeft = effect.endTick - now - partialTick;
        float alpha = effect.points == null ? (effect.style == Style.WISPY ? 1.0F : LEGACY_BEAM_ALPHA) : 0.8F;
        if (effect.style == Style.POWER) {
            // POWER beams ignore the default alpha: 0.8 when pulsing or 0.3 otherwise, cut to a
            // tenth unless the local player has the node-revealing helmet, for example 0.3 * 0.1 =
            // 0.03.
            alpha = (effect.pulse ? 0.8F : 0.3F) * (hasRevealingHelmet() ? 1.0F : 0.1F);
        }
        // Pulsing straight beams fade linearly over their last 4 ticks: 2 ticks left gives
        // min(0.4, 0.2) = 0.2.
        if (effect.points == null && effect.style != Style.WISPY && effect.pulse && timeLeft <= 4.0F) {
            alpha = Math.min(alpha, Math.max(0.0F, timeLeft * 0.1F));
        }
        if (alpha <= 0.0F) {
            return;
        }

        // Wispy links use alpha blending unless a shader pack is active, in which case the
        // effect's additive flag applies as for other styles.
        boolean additive = effect.additive && (effect.style != Style.WISPY || ShaderCompatibility.isShaderPackInUse());
        RenderType type = shaderCompatibleType(effect.style.texture, additive);
        VertexConsumer consumer = buffers.getBuffer(type);
        boolean drew = effect.points == null
            ? (effect.style == Style.WISPY ? addWispyGeometry(consumer, effect, age, camera, alpha) : addBeamGeometry(consumer, effect, age, camera, alpha))
            : addArcGeometry(consumer, effect, camera, alpha);
        if (drew) {
            buffers.endBatch(type);
        }
    }

    /**
     * Draws a beam as crossed quads sharing the beam axis, each rotated about it, so it reads as a
     * solid shaft from most angles.
     */
    private static boolean addBeamGeometry(VertexConsumer consumer, BeamEffect effect, float age, Vec3 camera, float alpha) {
        Vec3 direction = effect.to.subtract(effect.from);
        double length = direction.length();
        if (length < 1.0e-5) {
            return false;
        }
        direction = direction.scale(1.0 / length);

        // Builds an orthonormal frame around the beam; crossing with world up fails for vertical
        // beams, so the X axis is used as a fallback there.
        Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 1.0e-8) {
            side = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        side = side.normalize();
        Vec3 up = side.cross(direction).normalize();

        // Pulsing beams grow their radius at a quarter unit per tick up to the configured width;
        // width 1.0 at age 2 gives 0.5, reaching full at age 4.
        float activeRadius = effect.pulse ? Math.min(age / 4.0F, effect.width) : effect.width;
        activeRadius = Math.max(0.01F, activeRadius);
        double startRadius = LEGACY_BEAM_RADIUS * activeRadius;
        double endRadius = startRadius * effect.endScale;
        // Texture scrolls 0.2 units per tick toward the far end, or back toward the start when
        // reversed.
        float scroll = (effect.reverse ? 1.0F : -1.0F) * age * 0.2F;
        float spin = gameTimeDegrees(effect.rotationSpeed, age) * ((float) Math.PI / 180.0F);
        // Planes sit 60 degrees apart starting at 60 degrees plus spin, giving three planes at 60,
        // 120 and 180 degrees, or two for POWER.
        int planes = effect.style == Style.POWER ? 2 : 3;
        int red = effect.red();
        int green = effect.green();
        int blue = effect.blue();
        int vertexAlpha = Mth.clamp((int) (alpha * effect.style.opacity * 255.0F), 0, 255);
        boolean drew = false;

        Vec3 localFrom = effect.from.subtract(camera);
        Vec3 localTo = effect.to.subtract(camera);
        for (int plane = 0; plane < planes; ++plane) {
            double angle = spin + Math.PI / 3.0 * (plane + 1);
            Vec3 normal = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));

            Vec3 nearOffset = normal.scale(startRadius);
            Vec3 farOffset = normal.scale(endRadius);
            // Each plane's texture is offset by a third so the overlapping planes do not show the
            // same pattern in step.
            float vMin = -1.0F + scroll + plane / 3.0F;
            // Texture repeats once per block at full radius; while a pulse is still growing the
            // repeat is stretched, for example 0.5 of the width on a 10 block beam gives a 5 unit
            // span.
            float vMax = vMin + (float) (length * activeRadius / Math.max(0.01F, effect.width));
            vertex(consumer, localFrom.subtract(nearOffset), 1.0F, vMin, red, green, blue, vertexAlpha);
            vertex(consumer, localTo.subtract(farOffset), 1.0F, vMax, red, green, blue, vertexAlpha);
            vertex(consumer, localTo.add(farOffset), 0.0F, vMax, red, green, blue, vertexAlpha);
            vertex(consumer, localFrom.add(nearOffset), 0.0F, vMin, red, green, blue, vertexAlpha);
            drew = true;
        }
        return drew;
    }

    /**
     * Draws a wavering, fading ribbon in many short segments running from the to point back to the
     * from point, grown in over the first 10 ticks.
     */
    private static boolean addWispyGeometry(VertexConsumer consumer, BeamEffect effect, float age, Vec3 camera, float alpha) {
        Vec3 delta = effect.from.subtract(effect.to);
        double length = delta.length();
        if (length < 1.0e-5) {
            return false;
        }
        int quality = TCClientConfig.golemLinkQuality();
        // The configured link quality sets segment density; values below 4 turn wispy links off
        // entirely.
        if (quality < 4) {
            return false;
        }

        int baseSegments = (int) Math.round(length);
        // Segment count scales with length and quality; a 6 block link at quality 8 gives round(6)
        // * 8 / 2 = 24 segments.
        int maxSegments = Math.max(1, baseSegments * quality / 2);
        float growth = Mth.clamp(age / 10.0F, 0.0F, 1.0F);
        // During the first 10 ticks only a prefix is drawn; at age 5, growth 0.5 draws 12 of 24
        // segments starting from the to end.
        int segments = Math.min(maxSegments, Mth.floor(maxSegments * growth));
        if (segments <= 0) {
            return false;
        }

        ClientLevel level = Minecraft.getInstance().level;
        // Animation follows the level clock plus the fractional part of age, so all wispy links
        // wave in phase rather than per effect; the modulo keeps the float value bounded.
        double animationBase = level == null ? age : level.getGameTime() + (double) (age - Mth.floor(age));
        float animationTime = (float) (animationBase * 1.66666667D % 32767.0D);

        double radius = LEGACY_BEAM_RADIUS * effect.width;
        int red = effect.red();
        int green = effect.green();
        int blue = effect.blue();
        for (int segment = 0; segment < segments; ++segment) {
            float startDelta = (float) segment / maxSegments;
            float endDelta = (float) (segment + 1) / maxSegments;
            Vec3 startPoint = wispyPoint(effect.to, delta, length, startDelta, animationTime, quality).subtract(camera);
            Vec3 endPoint = wispyPoint(effect.to, delta, length, endDelta, animationTime, quality).subtract(camera);
            int startAlpha = wispyAlpha(startDelta, alpha);
            int endAlpha = wispyAlpha(endDelta, alpha);
            float startV = (1.0f - startDelta) * (float) length + animationTime * 0.02f;
            float endV = (1.0f - endDelta) * (float) length + animationTime * 0.02f;
            // Two quads per segment, one offset vertically and one along world X, give the ribbon
            // visible width from most horizontal views.
            addWispyQuad(consumer, startPoint, endPoint, new Vec3(0.0D, radius, 0.0D), startV, endV, red, green, blue, startAlpha, endAlpha);
            addWispyQuad(consumer, startPoint, endPoint, new Vec3(radius, 0.0D, 0.0D), startV, endV, red, green, blue, startAlpha, endAlpha);
        }
        return true;
    }

    /**
     * Returns the point at fraction delta01 along the link from end, displaced by sine waves whose
     * phase depends on the end's position within a 16 block cell, the distance along the link and
     * the time.
     */
    private static Vec3 wispyPoint(Vec3 end, Vec3 delta, double length, float delta01, float t, int quality) {
        float curve = 1.0f - Math.abs(delta01 - 0.5f) / 0.5f;
        // Amplitude is zero at both ends and peaks near the far side: at 0.5 it is 0.5 * 1 * 0.5 =
        // 0.25 blocks, at 0.75 it is 0.5 * 0.5 * 0.75 = 0.1875.
        double amplitude = 0.5D * curve * delta01;
        double distanceSize = length * (1.0f - delta01) * quality / 2.0D;
        double animation = t / 5.0f;

        double dx = Mth.sin((float) ((end.z % 16.0 + distanceSize - animation) / 4.0)) * amplitude;
        double dy = Mth.sin((float) ((end.x % 16.0 + distanceSize - animation) / 3.0)) * amplitude;
        double dz = Mth.sin((float) ((end.y % 16.0 + distanceSize - animation) / 2.0)) * amplitude;
        return end.add(delta.scale(delta01)).add(dx, dy, dz);
    }

    /**
     * Triangle fade: full alpha at the midpoint, zero at both ends, so 0.25 along gives half the
     * base alpha.
     */
    private static int wispyAlpha(float delta, float alpha) {
        float curve = 1.0f - Math.abs(delta - 0.5f) / 0.5f;
        return Mth.clamp((int) (255.0F * alpha * curve), 0, 255);
    }

    /**
     * Unlike straight beams, the coordinate along the link goes in u and across in v.
     */
    private static void addWispyQuad(VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 offset, float startV, float endV, int red, int green, int blue, int startAlpha, int endAlpha) {
        vertex(consumer, start.subtract(offset), startV, 1.0F, red, green, blue, startAlpha);
        vertex(consumer, end.subtract(offset), endV, 1.0F, red, green, blue, endAlpha);
        vertex(consumer, end.add(offset), endV, 0.0F, red, green, blue, endAlpha);
        vertex(consumer, start.add(offset), startV, 0.0F, red, green, blue, startAlpha);
    }

    /**
     * Draws each consecutive pair of arc points as one quad turned toward the camera; the texture
     * runs once along the whole arc.
     */
    private static boolean addArcGeometry(VertexConsumer consumer, BeamEffect effect, Vec3 camera, float alpha) {
        int vertexAlpha = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        boolean drew = false;
        for (int index = 0; index < effect.points.size() - 1; ++index) {
            Vec3 from = effect.points.get(index).subtract(camera);
            Vec3 to = effect.points.get(index + 1).subtract(camera);
            Vec3 segment = to.subtract(from);
            if (segment.lengthSqr() < 1.0e-8) {
                continue;
            }

            Vec3 view = from.add(to).scale(0.5);
            // Coordinates are camera-relative, so the negated midpoint points from the segment to
            // the eye; crossing with it makes the ribbon face the viewer.
            Vec3 side = segment.normalize().cross(view.scale(-1.0));
            if (side.lengthSqr() < 1.0e-8) {
                // Two fallbacks cover segments pointing straight at the camera and, after that,
                // segments that are also vertical.
                side = segment.normalize().cross(new Vec3(0.0, 1.0, 0.0));
            }
            if (side.lengthSqr() < 1.0e-8) {
                side = new Vec3(1.0, 0.0, 0.0);
            }
            side = side.normalize().scale(LEGACY_ARC_RADIUS);

            float v0 = index / (float) Math.max(1, effect.points.size() - 1);
            float v1 = (index + 1) / (float) Math.max(1, effect.points.size() - 1);
            vertex(consumer, from.subtract(side), v0, 1.0F, effect.red(), effect.green(), effect.blue(), vertexAlpha);
            vertex(consumer, from.add(side), v0, 0.0F, effect.red(), effect.green(), effect.blue(), vertexAlpha);
            vertex(consumer, to.add(side), v1, 0.0F, effect.red(), effect.green(), effect.blue(), vertexAlpha);
            vertex(consumer, to.subtract(side), v1, 1.0F, effect.red(), effect.green(), effect.blue(), vertexAlpha);
            drew = true;
        }
        return drew;
    }

    /**
     * Builds a jagged path of evenly spaced points with a parabolic vertical sag plus random
     * jitter that vanishes at both ends; the same seed always gives the same path.
     */
    private static List<Vec3> createArcPoints(Vec3 from, Vec3 to, double dip, long seed) {
        Vec3 span = to.subtract(from);
        // One point per 0.4 blocks, clamped to 4..50; a 3 block span gives ceil(7.5) = 8, so the
        // list holds from, 7 inner points and to.
        int points = Mth.clamp((int) Math.ceil(span.length() / 0.4), 4, 50);
        Random random = new Random(seed);
        ArrayList<Vec3> result = new ArrayList<>(points + 1);
        result.add(from);
        for (int index = 1; index < points; ++index) {
            double t = index / (double) points;
            double magnitude = Math.sin(Math.PI * t);
            // The parabola 4t(1-t) equals 1 at the middle, so the arc sags by exactly dip there
            // and a negative dip bows it upward.
            Vec3 point = from.add(span.scale(t)).add(0.0, 4.0 * t * (1.0 - t) * dip, 0.0);
            point = point.add(
                (random.nextDouble() - random.nextDouble()) * LEGACY_ARC_RADIUS * magnitude,
                (random.nextDouble() - random.nextDouble()) * LEGACY_ARC_RADIUS * magnitude,
                (random.nextDouble() - random.nextDouble()) * LEGACY_ARC_RADIUS * magnitude
            );
            result.add(point);
        }
        result.add(to);
        return result;
    }

    /**
     * Rotation in degrees grows linearly with age; speed 5 turns a beam 50 degrees after 10 ticks.
     */
    private static float gameTimeDegrees(int rotationSpeed, float age) {
        return age * rotationSpeed;
    }

    /**
     * Start point for focus-wand beams: in first person from the viewer's own eyes it prefers the
     * tip captured from the rendered hand, otherwise estimates a point beside the camera on the
     * hand using the item; other views use an offset from the entity's head.
     */
    private static Vec3 focusWandSource(LivingEntity source, float partialTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        if (source == minecraft.getCameraEntity() && minecraft.options.getCameraType().isFirstPerson()) {
            Vec3 capturedTip = FirstPersonWandTipTracker.resolve(source, partialTicks);
            if (capturedTip != null) {
                return capturedTip;
            }

            Vec3 look = source.getViewVector(partialTicks).normalize();
            Vec3 side = look.cross(new Vec3(0.0, 1.0, 0.0));
            // Looking straight up or down leaves the look-cross-up product near zero, so the
            // horizontal side vector is rebuilt from yaw instead.
            if (side.lengthSqr() < 1.0e-8) {
                float yaw = Mth.rotLerp(partialTicks, source.yRotO, source.getYRot()) * Mth.DEG_TO_RAD;
                side = new Vec3(-Mth.cos(yaw), 0.0, -Mth.sin(yaw));
            } else {
                side = side.normalize();
            }
            Vec3 up = side.cross(look).normalize();

            InteractionHand usedHand = source.getUsedItemHand();
            // The off hand is on the side opposite the main arm; a right arm gives armSign +1 and
            // shifts the start along side, a left arm shifts it the other way.
            HumanoidArm activeArm = usedHand == InteractionHand.MAIN_HAND ? source.getMainArm() : source.getMainArm().getOpposite();
            double armSign = activeArm == HumanoidArm.RIGHT ? 1.0 : -1.0;
            Vec3 eyePosition = minecraft.gameRenderer.getMainCamera().getPosition();
            return eyePosition.add(look.scale(0.52))
                .add(side.scale(0.22 * armSign))
                .add(up.scale(0.055));
        }

        // Third-person estimate: a quarter block above mid-height, nudged by small yaw-based
        // offsets and pushed 0.3 blocks along the look direction.
        Vec3 position = source.getPosition(partialTicks);
        double yawHeadOffset = source.getBbHeight() * 0.5 + 0.25;
        float yaw = Mth.rotLerp(partialTicks, source.yRotO, source.getYRot());
        Vec3 look = source.getViewVector(partialTicks);
        return position.add(0.0, yawHeadOffset, 0.0)
            .subtract(Mth.cos(yaw * Mth.DEG_TO_RAD) * 0.066, 0.06, Mth.sin(yaw * Mth.DEG_TO_RAD) * 0.04)
            .add(look.scale(0.3));
    }

    /**
     * Start point at eye height, offset half a block horizontally along the body-yaw direction and
     * shortened by the cosine of pitch, using interpolated position and rotations.
     */
    private static Vec3 golemBossSource(LivingEntity source, float partialTicks) {
        float bodyRot = Mth.lerp(partialTicks, source.yBodyRotO, source.yBodyRot);
        float headRot = Mth.lerp(partialTicks, source.xRotO, source.getXRot());
        float sinYaw = Mth.sin(-bodyRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float cosYaw = Mth.cos(-bodyRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float negCosPitch = -Mth.cos(-headRot * ((float) Math.PI / 180F));
        return new Vec3(
            Mth.lerp(partialTicks, source.xo, source.getX()) + sinYaw * negCosPitch * 0.5,
            Mth.lerp(partialTicks, source.yo, source.getY()) + source.getEyeHeight(),
            Mth.lerp(partialTicks, source.zo, source.getZ()) + cosYaw * negCosPitch * 0.5
        );
    }

    /**
     * Middle of the target's bounding box at the interpolated position.
     */
    private static Vec3 targetCenter(net.minecraft.world.entity.Entity target, float partialTicks) {
        return new Vec3(
            Mth.lerp(partialTicks, target.xo, target.getX()),
            Mth.lerp(partialTicks, target.yo, target.getY()) + target.getBbHeight() * 0.5,
            Mth.lerp(partialTicks, target.zo, target.getZ())
        );
    }

    /**
     * Aims below the eyes by half the height: a 1.8 tall entity with eye height 1.62 gets y +
     * 0.72.
     */
    private static Vec3 beamTarget(net.minecraft.world.entity.Entity target, float partialTicks) {
        return new Vec3(
            Mth.lerp(partialTicks, target.xo, target.getX()),
            Mth.lerp(partialTicks, target.yo, target.getY()) + target.getEyeHeight() - target.getBbHeight() * 0.5,
            Mth.lerp(partialTicks, target.zo, target.getZ())
        );
    }

    private static boolean hasRevealingHelmet() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && FortressArmorItem.revealsNodes(minecraft.player);
    }

    /**
     * Every vertex is fully lit and shares an up normal, so beams ignore world lighting and
     * shading.
     */
    private static void vertex(VertexConsumer consumer, Vec3 pos, float u, float v, int red, int green, int blue, int alpha) {
        consumer.addVertex((float) pos.x, (float) pos.y, (float) pos.z)
            .setColor(red, green, blue, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * All beam render types test depth and are emissive; only the blend mode varies per call.
     */
    private static RenderType shaderCompatibleType(ResourceLocation texture, boolean additive) {
        return LegacyEffectRenderTypes.textured(
            texture,
            additive ? LegacyEffectRenderTypes.Blend.ADDITIVE : LegacyEffectRenderTypes.Blend.ALPHA,
            LegacyEffectRenderTypes.Depth.TESTED,
            LegacyEffectRenderTypes.Lighting.EMISSIVE
        );
    }

    private static void trimToCapacity() {
        while (EFFECTS.size() >= MAX_EFFECTS) {
            EFFECTS.remove(0);
        }
    }

    /**
     * Called by every add method and by render, so effects from one level never draw in another.
     */
    private static void prepareLevel(ClientLevel level) {
        if (activeLevel != level) {
            EFFECTS.clear();
            activeLevel = level;
        }
    }

    /**
     * One stored effect: straight beams use from and to, arcs also carry points; entity-bound
     * kinds are marked by their entity id fields.
     */
    private static final class BeamEffect {
        private final int id;
        private Vec3 from;
        private Vec3 to;
        /**
         * Non-null only for arcs; every renderer branch and updateBeam use this null check to tell
         * arcs from beams.
         */
        private final List<Vec3> points;
        /**
         * Packed as 0xRRGGBB; bits above 24 are ignored by the colour accessors.
         */
        private int color;
        private final long startTick;
        private long endTick;
        private final Style style;
        private final float width;
        private final float endScale;
        private final boolean pulse;
        private final boolean reverse;
        private final boolean additive;
        private final int rotationSpeed;
        /**
         * -1 when no source entity is tracked; otherwise the id of the entity the start point
         * follows.
         */
        private final int sourceEntityId;
        /**
         * Holds a real entity id to track, -1 for none, -2 for node drain beams or -3 for
         * focus-wand beams.
         */
        private final int targetEntityId;

        private BeamEffect(int id, Vec3 from, Vec3 to, List<Vec3> points, int color, long startTick, long endTick, Style style, float width, float endScale, boolean pulse, boolean reverse, int rotationSpeed, boolean additive, int sourceEntityId, int targetEntityId) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.points = points;
            this.color = color;
            this.startTick = startTick;
            this.endTick = endTick;
            this.style = style;
            this.width = width;
            this.endScale = endScale;
            this.pulse = pulse;
            this.reverse = reverse;
            this.additive = additive;
            this.rotationSpeed = rotationSpeed;
            this.sourceEntityId = sourceEntityId;
            this.targetEntityId = targetEntityId;
        }

        private static BeamEffect beam(int id, Vec3 from, Vec3 to, int color, long startTick, int lifetime, Style style, float width, float endScale, boolean pulse, boolean reverse, int rotationSpeed, boolean additive) {
            // Widths are floored at 0.01 and end scales at 0, so the radius never collapses to
            // zero at the start.
            return new BeamEffect(id, from, to, null, color, startTick, startTick + lifetime, style, Math.max(0.01F, width), Math.max(0.0F, endScale), pulse, reverse, rotationSpeed, additive, -1, -1);
        }

        private static BeamEffect targetBoundBeam(int id, Vec3 from, Vec3 to, int color, long startTick, int lifetime, Style style, float width, float endScale, boolean pulse, boolean reverse, int rotationSpeed, boolean additive, int targetEntityId) {
            return new BeamEffect(id, from, to, null, color, startTick, startTick + lifetime, style, Math.max(0.01F, width), Math.max(0.0F, endScale), pulse, reverse, rotationSpeed, additive, -1, targetEntityId);
        }

        private static BeamEffect boundBeam(int id, Vec3 from, Vec3 to, int color, long startTick, int lifetime, Style style, float width, int sourceEntityId, int targetEntityId) {
            // Boss beams always pulse, rotate 5 degrees per tick, draw additively and keep equal
            // radius at both ends.
            return new BeamEffect(id, from, to, null, color, startTick, startTick + lifetime, style, Math.max(0.01F, width), 1.0F, true, false, 5, true, sourceEntityId, targetEntityId);
        }

        private static BeamEffect nodeDrainBeam(int id, Vec3 from, Vec3 to, int color, long startTick, int lifetime, Style style, float width, float endScale, boolean pulse, boolean reverse, int sourceEntityId) {
            return new BeamEffect(id, from, to, null, color, startTick, startTick + lifetime, style, Math.max(0.01F, width), Math.max(0.0F, endScale), pulse, reverse, 5, true, sourceEntityId, -2);
        }

        private static BeamEffect focusWandBeam(int id, Vec3 from, Vec3 to, int color, long startTick, int lifetime, Style style, float width, float endScale, boolean pulse, boolean reverse, int sourceEntityId) {
            return new BeamEffect(id, from, to, null, color, startTick, startTick + lifetime, style, Math.max(0.01F, width), Math.max(0.0F, endScale), pulse, reverse, 5, true, sourceEntityId, -3);
        }

        private static BeamEffect arc(int id, List<Vec3> points, int color, long startTick) {
            // Arcs end one tick after creation and are always additive ARC style with fixed
            // endpoints taken from the point list.
            return new BeamEffect(id, points.get(0), points.get(points.size() - 1), points, color, startTick, startTick + 1L, Style.ARC, 1.0F, 1.0F, false, false, 1, true, -1, -1);
        }

        /**
         * Refreshes tracked endpoints for this frame and reports whether the effect should draw;
         * false for missing, dead or no longer item-using entities, or endpoints that collapsed
         * together.
         */
        private boolean updateBoundEndpoints(ClientLevel level, float partialTick) {
            if (targetEntityId == -3) {
                net.minecraft.world.entity.Entity source = level.getEntity(sourceEntityId);
                // Wand beams draw only while the source is still using an item; they stop showing
                // as soon as use ends even if time remains.
                if (!(source instanceof LivingEntity livingSource) || !source.isAlive() || !livingSource.isUsingItem()) {
                    return false;
                }
                from = focusWandSource(livingSource, partialTick);
                return from.distanceToSqr(to) >= 1.0e-8;
            }

            if (targetEntityId == -2) {
                net.minecraft.world.entity.Entity source = level.getEntity(sourceEntityId);
                if (!(source instanceof LivingEntity livingSource) || !source.isAlive() || !livingSource.isUsingItem()) {
                    return false;
                }
                from = WandNodeTappingAnimation.wandTip(livingSource, to, partialTick);
                return from.distanceToSqr(to) >= 1.0e-8;
            }

            // Remaining negative ids are free beams and arcs, which always draw with their stored
            // endpoints.
            if (targetEntityId < 0) {
                return true;
            }
            net.minecraft.world.entity.Entity target = level.getEntity(targetEntityId);
            if (target == null || !target.isAlive()) {
                return false;
            }
            // With a source id both ends follow entities, as for boss beams; without one only the
            // far end tracks the target.
            if (sourceEntityId >= 0) {
                net.minecraft.world.entity.Entity source = level.getEntity(sourceEntityId);
                if (!(source instanceof LivingEntity livingSource) || !source.isAlive()) {
                    return false;
                }
                from = LegacyBeamEffectRenderer.golemBossSource(livingSource, partialTick);
                to = LegacyBeamEffectRenderer.targetCenter(target, partialTick);
            } else {
                to = beamTarget(target, partialTick);
            }
            return from.distanceToSqr(to) >= 1.0e-8;
        }

        /**
         * Extracts bits 16 to 23; 0xFF8080 gives red 255, green 128 and blue 128.
         */
        private int red() {
            return (color >> 16) & 0xFF;
        }

        private int green() {
            return (color >> 8) & 0xFF;
        }

        private int blue() {
            return color & 0xFF;
        }
    }
}
