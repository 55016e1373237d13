// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        List<WrappedGoal> removed = new ArrayList<>();
        for (WrappedGoal wrapped : availableGoals) {
            if (filter.test(wrapped.getGoal())) {
                removed.add(wrapped);
            }
        }
        for (WrappedGoal wrapped : removed) {
            if (wrapped.isRunning()) {
                wrapped.stop();
            }
            lockedFlags.values().removeIf(w -> w == wrapped);
            availableGoals.remove(wrapped);
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            enableControlFlag(flag);
        } else {
            disableControlFlag(flag);
        }
    }

    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && (!wrapped.canContinueToUse() || !java.util.Collections.disjoint(wrapped.getFlags(), disabledFlags))) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // Minecraft's selector walks goals in the order they were added, without sorting; here
        // lower numbers are tried first, so a goal that a better one would displace in the same
        // tick is never started.
        sorted.sort(java.util.Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal wrapped : sorted) {
            if (wrapped.isRunning() || !java.util.Collections.disjoint(wrapped.getFlags(), disabledFlags)) {
                continue;
            }
            boolean free = true;
            for (Goal.Flag flag : wrapped.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && !holder.canBeReplacedBy(wrapped)) {
                    free = false;
                    break;
                }
            }
            if (free && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null) {
                        holder.stop();
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning()) {
                wrapped.tick();
            }
        }
    }
}
