package thaumcraft.celestial.common.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The skills of each boss, in SKILL_1.. order: how long each runs, the authored sound played as it
 * starts (a CelestialSounds id, or null where the script plays its own sounds) and the rig
 * animations it plays, one per segment of its timeline. Each duration outlasts the last tick the
 * boss script acts on for that skill.
 */
public final class CelestialBossActions {

    /**
     * A stretch of a skill's timeline playing one animation from the given tick on.
     */
    public record Segment(int start, String animation) {
    }

    public record Action(int duration, @Nullable String sound, List<Segment> segments) {

        /**
         * The animation of the last segment begun by the given tick.
         */
        public String animationAt(int elapsedTicks) {
            return segmentAt(elapsedTicks).animation();
        }

        /**
         * The tick the animation playing at the given tick started on, so each clip plays from
         * its own start.
         */
        public int segmentStartAt(int elapsedTicks) {
            return segmentAt(elapsedTicks).start();
        }

        private Segment segmentAt(int elapsedTicks) {
            Segment current = segments.get(0);
            for (Segment segment : segments) {
                if (segment.start() <= elapsedTicks) {
                    current = segment;
                }
            }
            return current;
        }
    }

    private static final Map<CelestialBossEntity.Kind, List<Action>> ACTIONS =
            new EnumMap<>(CelestialBossEntity.Kind.class);

    static {
        // Bite (hit at 6), sweep (hit at 6), web pull (22-40), leaping shot (22, lands 46),
        // egg hatching minions (14).
        ACTIONS.put(CelestialBossEntity.Kind.DECEPTOR, List.of(
                action(20, null, "bite"),
                action(20, null, "sweep"),
                action(50, null, "web"),
                action(60, null, "shot"),
                action(30, null, "lay_egg")));
        // Combo (hits 7, 12, 25), smash (7, 23), rapid punch (4, 14-44), straight punch (22),
        // bullet punch in the air (6-33), annihilation (37), compass needle stance (20).
        ACTIONS.put(CelestialBossEntity.Kind.AKAZA, List.of(
                action(35, "boss.akaza.combo_1_2", "combo_1_2", 12, "combo_3"),
                action(35, "boss.akaza.teleport", "teleport", 10, "smash_down"),
                action(50, "boss.akaza.rapid_punch", "rapid_punch"),
                action(35, "boss.akaza.straight_punch", "straight_punch"),
                action(45, "boss.akaza.jump", "jump", 6, "bullet_punch", 34, "jump_down"),
                action(50, "boss.akaza.smash_annihilation", "pose_start", 30, "smash_annihilation"),
                action(30, "boss.akaza.skill_compass_needle", "skill_compass_needle", 20, "pose_end")));
        // Vertical (impact 64), horizontal (65), healing (45-145), upchuck (48-165), spin slam
        // (112), foot stomp (44), body slam (120), summoning chant (45, 65, 85), charge (46-205).
        ACTIONS.put(CelestialBossEntity.Kind.PIGLIN_GLUTTON, List.of(
                piglin(80, "vertical_attack"),
                piglin(80, "horizontal_attack"),
                piglin(160, "healing"),
                piglin(180, "upchuck"),
                piglin(130, "spin_slam"),
                piglin(60, "foot_stomp"),
                piglin(140, "body_slam"),
                piglin(100, "summoning_chant"),
                piglin(220, "charging")));
        // Bolts (16, 34), laser (15-18), binding lore (33), magic circle (30-80).
        ACTIONS.put(CelestialBossEntity.Kind.ENCHANTER, List.of(
                action(45, null, "attack"),
                action(30, null, "laser"),
                action(45, null, "lore"),
                action(100, null, "magic")));
        // Breath over the target (60-180), hail of strikes (40-160), tornado (25-140), leap and
        // slam (80), ray (50-180).
        ACTIONS.put(CelestialBossEntity.Kind.CELESTIAL_DRAGON, List.of(
                action(190, "boss.dragon.breath", "breath"),
                action(170, "boss.dragon.hail", "hail"),
                action(150, "boss.dragon.tornado", "tornado"),
                action(100, "boss.dragon.prosperity", "prosperity"),
                action(190, "boss.dragon.ray_start", "ray_start", 50, "ray")));
        // Slashes (12-45), combo (18-88), flurry (35-95), spear (28-69), spear throw (18-44),
        // flame ring (16-196), shadow step (20-199), light shots (0-56), skeleton shots (62-64).
        ACTIONS.put(CelestialBossEntity.Kind.DIMMER_SISTER, List.of(
                action(60, null, "slash"),
                action(100, null, "combo"),
                action(110, null, "flurry"),
                action(80, null, "spear"),
                action(60, null, "spear_throw"),
                action(200, null, "flame_ring"),
                action(210, null, "shadow_step"),
                action(70, null, "light_shot"),
                action(80, null, "skeleton_shot")));
    }

    private CelestialBossActions() {
    }

    public static List<Action> actions(CelestialBossEntity.Kind kind) {
        return ACTIONS.get(kind);
    }

    /**
     * The action a combat state runs (SKILL_1 is the first of the list), or null for idle, stun
     * and states past the list.
     */
    @Nullable
    public static Action action(CelestialBossEntity.Kind kind, int state) {
        List<Action> actions = actions(kind);
        int index = state - CelestialBossEntity.SKILL_1;
        return index >= 0 && index < actions.size() ? actions.get(index) : null;
    }

    private static Action piglin(int duration, String name) {
        return action(duration, "boss.piglin.piglin_glutton_" + name, name);
    }

    /**
     * Segments follow the first animation as (start tick, animation) pairs.
     */
    private static Action action(int duration, @Nullable String sound, String animation, Object... segments) {
        List<Segment> list = new java.util.ArrayList<>();
        list.add(new Segment(0, animation));
        for (int i = 0; i + 1 < segments.length; i += 2) {
            list.add(new Segment((Integer) segments[i], (String) segments[i + 1]));
        }
        return new Action(duration, sound, List.copyOf(list));
    }
}
