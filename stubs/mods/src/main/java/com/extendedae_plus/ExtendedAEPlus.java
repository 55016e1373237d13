// Stand-in for the ExtendedAE Plus mod: on the client, its key takes the JEI ingredient under the mouse in an AE2 screen.
package com.extendedae_plus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import com.extendedae_plus.client.InputEvents;

@Mod("extendedae_plus")
public final class ExtendedAEPlus {
    public ExtendedAEPlus(IEventBus modBus, Dist dist) {
        if (dist.isClient()) {
            modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(InputEvents.PICK));
            NeoForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre event) -> InputEvents.onKeyPressed(event));
        }
    }
}
