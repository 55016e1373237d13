/*
 * Gives a player the remote placer's single slot above their inventory, plus one synced value
 * holding the placing distance. The server passes the block entity and its data. The client reads
 * the block position from the buffer and falls back to a one-slot container when no placer is
 * there. Buttons write a new distance to the placer.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

import thaumic.tinkerer.common.blockentity.RemotePlacerBlockEntity;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * Placer slot 0, then the player inventory. Data 0 is the distance; buttons 0-3 set it to 1-4.
 */
public final class RemotePlacerMenu extends MachineMenu {

    public RemotePlacerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, clientContainer(inventory, buf), new SimpleContainerData(1));
    }

    public RemotePlacerMenu(int id, Inventory inventory, RemotePlacerBlockEntity placer, ContainerData data) {
        // The cast routes to the private Container constructor instead of back to this one.
        this(id, inventory, (Container) placer, data);
    }

    private RemotePlacerMenu(int id, Inventory inventory, Container placer, ContainerData data) {
        super(TTMenuTypes.REMOTE_PLACER.get(), id, inventory, placer, data, 62, 26);
    }

    private static Container clientContainer(Inventory inventory, RegistryFriendlyByteBuf buf) {
        RemotePlacerBlockEntity placer = blockEntity(inventory, buf, RemotePlacerBlockEntity.class);
        return placer != null ? placer : new SimpleContainer(1);
    }

    public int distance() {
        return data.get(0);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id > 3 || !(machine instanceof RemotePlacerBlockEntity placer)) {
            return false;
        }
        // Button ids 0 to 3 map to distances 1 to 4, so button 2 sets a distance of 3.
        placer.setDistance(id + 1);
        return true;
    }
}
