// Stand-in for EnderStorage's EnderItemStorage: the 27 slots shared by every ender chest on one frequency.
package codechicken.enderstorage.storage;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;

import codechicken.enderstorage.manager.EnderStorageManager;

public class EnderItemStorage extends SimpleContainer {
    public static final EnderStorageManager.StorageType<EnderItemStorage> TYPE = new EnderStorageManager.StorageType<>(EnderItemStorage::new);

    /**
     * This stub always has 27 slots; EnderStorage takes the size from its config.
     */
    public EnderItemStorage() {
        super(27);
    }

    public void openContainer(ServerPlayer player, Component title) {
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> ChestMenu.threeRows(id, inventory, this), title));
    }
}
