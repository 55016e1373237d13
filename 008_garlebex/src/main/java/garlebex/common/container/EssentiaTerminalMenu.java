package garlebex.common.container;

import appeng.api.storage.ITerminalHost;
import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * AE2 menu for the native Essentia Terminal, built on AE2's ME-storage menu. Filling carried
 * containers is delegated to {@link EssentiaFillHelper}.
 */
public class EssentiaTerminalMenu extends MEStorageMenu {

	public EssentiaTerminalMenu(final MenuType<?> menuType, final int id, final Inventory playerInventory,
		final ITerminalHost host) {

		super(menuType, id, playerInventory, host);
	}

	/**
	 * Server-side handler for a fill request from the client: fills the carried container with
	 * the given aspect from the grid. Does nothing on the client.
	 */
	public boolean fillContainerFromGrid(final ResourceLocation aspectId) {
		// Grid storage and the player's carried item are only changed on the server; the client
		// call is a no-op.
		if (isClientSide()) {
			return false;
		}

		final Player player = this.getPlayerInventory().player;
		final ItemStack carried = this.getCarried();

		// The carried stack is passed as is, so the helper shrinks the menu's carried item in
		// place.
		return EssentiaFillHelper.fillContainerFromGrid(
			this.storage,
			this.energySource,
			this.getActionSource(),
			player,
			carried,
			aspectId);
	}
}
