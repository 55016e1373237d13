// Stand-in for Minecraft's SimpleCriterionTrigger: criteria players listen for; a trigger grants each that matches.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<UUID, List<T>> listeners = new HashMap<>();
    private final Map<UUID, List<T>> granted = new HashMap<>();

    public void addPlayerListener(ServerPlayer player, T instance) {
        listeners.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>()).add(instance);
    }

    /** Criteria of this trigger the player has met, in the order they were met. */
    public List<T> granted(ServerPlayer player) {
        return List.copyOf(granted.getOrDefault(player.getUUID(), List.of()));
    }

    /**
     * Only the given test decides a grant here, unlike Minecraft, which also checks each
     * instance's player() condition against the player before awarding the criterion.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        List<T> listening = listeners.getOrDefault(player.getUUID(), List.of());
        for (T instance : List.copyOf(listening)) {
            if (test.test(instance)) {
                listening.remove(instance);
                granted.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>()).add(instance);
            }
        }
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
