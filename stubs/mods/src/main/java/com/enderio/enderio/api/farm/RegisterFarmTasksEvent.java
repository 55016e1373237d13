// Stand-in for Ender IO's RegisterFarmTasksEvent: a mod-bus event collecting farm tasks by kind.
package com.enderio.enderio.api.farm;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterFarmTasksEvent extends Event implements IModBusEvent {
    private final Map<FarmTaskType, List<FarmTask>> tasks = new EnumMap<>(FarmTaskType.class);

    public void register(FarmTaskType type, FarmTask task) {
        tasks.computeIfAbsent(type, ignored -> new ArrayList<>()).add(task);
    }

    public List<FarmTask> tasks(FarmTaskType type) {
        return tasks.getOrDefault(type, List.of());
    }
}
