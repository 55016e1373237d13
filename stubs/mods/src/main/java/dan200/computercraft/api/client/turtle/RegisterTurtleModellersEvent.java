// Stand-in for ComputerCraft's RegisterTurtleModellersEvent: a client mod-bus event taking a modeller per upgrade type (nothing is drawn).
package dan200.computercraft.api.client.turtle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import dan200.computercraft.api.upgrades.UpgradeType;

public class RegisterTurtleModellersEvent extends Event implements IModBusEvent {
    public <T> void register(UpgradeType<T> type, TurtleUpgradeModeller<T> modeller) {
    }
}
