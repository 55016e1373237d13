// Stand-in for FML's InterModProcessEvent: fired on each mod bus after enqueueing, for reading the messages sent to the mod.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class InterModProcessEvent extends ParallelDispatchEvent {
    public InterModProcessEvent(ModContainer container) {
        super(container);
    }
}
