/*
 * Uses reflection on private goal, target and creeper fields to change the behaviour of every mob
 * in a box around the wearer. Each server tick rewrites the goal and target selectors: avoid goals
 * aimed at ocelots or cats are pointed at players, and target goals aimed at players are pointed
 * at giants. Creepers also have their swell pinned low and their target cleared. The public count
 * and swell readers inspect the same fields, so the rewrite can be checked from outside.
 */
package thaumic.tinkerer.common.item;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Rewrites the AI of mobs near a feline amulet wearer: cat avoidance becomes
 * player avoidance, player targeting is redirected to giants and creepers are
 * held at a low swell with no target.
 */
public final class FelineAmuletRuntime {
    /**
     * Horizontal half-width of the affected box; VERTICAL_RANGE is its vertical half-height,
     * giving a 20 by 8 by 20 block area.
     */
    public static final double RANGE = 10d;
    public static final double VERTICAL_RANGE = 4d;
    /**
     * Swell value forced onto creepers every tick, which keeps them from building toward their
     * fuse.
     */
    public static final int PETRIFIED_SWELL = 2;

    /**
     * Resolved and made accessible once when the class loads; a missing field name throws
     * ExceptionInInitializerError, and the class cannot be used after that.
     */
    private static final Field GOAL_SELECTOR = requiredField(Mob.class, "goalSelector");
    private static final Field TARGET_SELECTOR = requiredField(Mob.class, "targetSelector");
    private static final Field AVOID_CLASS = requiredField(AvoidEntityGoal.class, "avoidClass");
    private static final Field TARGET_TYPE = requiredField(NearestAttackableTargetGoal.class, "targetType");
    private static final Field CREEPER_SWELL = requiredField(Creeper.class, "swell");

    private FelineAmuletRuntime() {}

    /**
     * Returns the number of mobs found in the box, not the number actually changed, and 0 on the
     * client.
     */
    public static int tickWearer(LivingEntity wearer) {
        if (wearer.level().isClientSide) return 0;
        AABB area = new AABB(wearer.getX() - RANGE, wearer.getY() - VERTICAL_RANGE, wearer.getZ() - RANGE,
                wearer.getX() + RANGE, wearer.getY() + VERTICAL_RANGE, wearer.getZ() + RANGE);
        int affected = 0;
        for (Mob mob : wearer.level().getEntitiesOfClass(Mob.class, area)) {
            // Both selectors are rewritten on every tick; this is idempotent, because a goal
            // already pointed at Player or Giant no longer matches the class checks.
            rewriteSelector(selector(mob, GOAL_SELECTOR));
            rewriteSelector(selector(mob, TARGET_SELECTOR));
            if (mob instanceof Creeper creeper) {
                setCreeperSwell(creeper, PETRIFIED_SWELL);
                // Clearing the target, together with the low swell, leaves a creeper holding no
                // attack target while the wearer stays nearby.
                creeper.setTarget(null);
            }
            affected++;
        }
        return affected;
    }

    private static void rewriteSelector(GoalSelector selector) {
        for (WrappedGoal wrapped : selector.getAvailableGoals()) {
            Goal goal = wrapped.getGoal();
            if (goal instanceof AvoidEntityGoal<?>) {
                Class<?> avoided = fieldValue(AVOID_CLASS, goal, Class.class);
                // Identity comparison, so an avoid goal for a subclass of Ocelot or Cat is left
                // alone.
                if (avoided == Ocelot.class || avoided == Cat.class) {
                    setField(AVOID_CLASS, goal, Player.class);
                }
            }
            if (goal instanceof NearestAttackableTargetGoal<?>) {
                Class<?> target = fieldValue(TARGET_TYPE, goal, Class.class);
                // ServerPlayer is matched as well as Player, so a goal aimed at either is
                // redirected.
                if (target == Player.class || target == ServerPlayer.class) {
                    setField(TARGET_TYPE, goal, Giant.class);
                }
            }
        }
    }

    /**
     * Inspection helpers that read only the goal selector; countGoals counts avoid goals for cats
     * when its first flag is set and for players when its second flag is set.
     */
    public static int catAvoidanceGoalCount(Mob mob) { return countGoals(mob, true, false); }

    public static int playerAvoidanceGoalCount(Mob mob) { return countGoals(mob, false, true); }

    private static int countGoals(Mob mob, boolean cats, boolean players) {
        int count = 0;
        for (WrappedGoal wrapped : selector(mob, GOAL_SELECTOR).getAvailableGoals()) {
            if (wrapped.getGoal() instanceof AvoidEntityGoal<?> goal) {
                Class<?> type = fieldValue(AVOID_CLASS, goal, Class.class);
                if ((cats && (type == Ocelot.class || type == Cat.class)) || (players && type == Player.class)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Inspection helpers over the target selector: the first counts goals still aimed at players,
     * the second counts goals already redirected to giants.
     */
    public static int playerTargetGoalCount(Mob mob) {
        return targetGoalCount(mob, Player.class, ServerPlayer.class);
    }

    public static int inertTargetGoalCount(Mob mob) {
        return targetGoalCount(mob, Giant.class);
    }

    /**
     * Each target goal is counted at most once; the break stops a goal from matching more than one
     * of the listed types.
     */
    private static int targetGoalCount(Mob mob, Class<?>... types) {
        int count = 0;
        for (WrappedGoal wrapped : selector(mob, TARGET_SELECTOR).getAvailableGoals()) {
            if (wrapped.getGoal() instanceof NearestAttackableTargetGoal<?> goal) {
                Class<?> target = fieldValue(TARGET_TYPE, goal, Class.class);
                for (Class<?> type : types) {
                    if (target == type) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Reads the creeper's current swell so callers can see it held at PETRIFIED_SWELL.
     */
    public static int creeperSwell(Creeper creeper) {
        try {
            return CREEPER_SWELL.getInt(creeper);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not read Creeper swell for the feline amulet", exception);
        }
    }

    private static void setCreeperSwell(Creeper creeper, int value) {
        try {
            CREEPER_SWELL.setInt(creeper, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not petrify Creeper for the feline amulet", exception);
        }
    }

    private static GoalSelector selector(Mob mob, Field field) {
        return fieldValue(field, mob, GoalSelector.class);
    }

    /**
     * Reflection access failures become IllegalStateException; a value of the wrong type fails in
     * the cast.
     */
    private static <T> T fieldValue(Field field, Object owner, Class<T> type) {
        try {
            return type.cast(field.get(owner));
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not read feline-amulet AI field " + field.getName(), exception);
        }
    }

    private static void setField(Field field, Object owner, Object value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not rewrite feline-amulet AI field " + field.getName(), exception);
        }
    }

    /**
     * Uses getDeclaredField, so only fields declared directly on the given class are found, not
     * inherited ones.
     */
    private static Field requiredField(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }
}
