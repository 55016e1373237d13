// Stand-in for FML's FMLLoadCompleteEvent: fired on each mod bus for the end of loading.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent(ModContainer container) {
        super(container);
    }
}
