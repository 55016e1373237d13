/*
 * Gives the fume dissipator turtle upgrade a flat-item modeller on the client, so turtles draw the
 * upgrade as its flat item.
 */
package thaumic.tinkerer.compat.computercraft.client;

import dan200.computercraft.api.client.turtle.RegisterTurtleModellersEvent;
import dan200.computercraft.api.client.turtle.TurtleUpgradeModeller;

import net.neoforged.bus.api.IEventBus;

import thaumic.tinkerer.compat.computercraft.FumeDissipatorTurtleUpgrade;

public final class TTComputerCraftClient {
	private TTComputerCraftClient() {
	}

	public static void register(IEventBus modEventBus) {
		// The modeller event is posted on the mod bus, so the listener has to be added here and
		// not on the game bus.
		modEventBus.addListener(TTComputerCraftClient::registerTurtleModellers);
	}

	private static void registerTurtleModellers(RegisterTurtleModellersEvent event) {
		event.register(FumeDissipatorTurtleUpgrade.TYPE, TurtleUpgradeModeller.flatItem());
	}
}
