// Stand-in for the Ender IO mod: present, so mods' Ender IO compatibility loads; at common setup it gathers the farm tasks
// every mod registers, as its farming station uses them.
package com.enderio.enderio;

import java.util.List;

import com.enderio.enderio.api.farm.FarmTask;
import com.enderio.enderio.api.farm.FarmTaskType;
import com.enderio.enderio.api.farm.RegisterFarmTasksEvent;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod("enderio")
public final class EnderIO {
    private static final RegisterFarmTasksEvent FARM_TASKS = new RegisterFarmTasksEvent();

    public EnderIO(IEventBus modBus) {
        modBus.addListener(FMLCommonSetupEvent.class, event -> {
            for (ModContainer container : ModList.get().getMods()) {
                container.getEventBus().post(FARM_TASKS);
            }
        });
    }

    /** The farm tasks of a kind, in the order they were registered. */
    public static List<FarmTask> farmTasks(FarmTaskType type) {
        return FARM_TASKS.tasks(type);
    }
}
