// Stand-in for FML's InterModEnqueueEvent: fired on each mod bus after setup, for sending messages to other mods.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class InterModEnqueueEvent extends ParallelDispatchEvent {
    public InterModEnqueueEvent(ModContainer container) {
        super(container);
    }
}
