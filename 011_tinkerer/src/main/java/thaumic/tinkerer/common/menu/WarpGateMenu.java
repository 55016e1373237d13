/*
 * Gives a player the warp gate's ten slots above their inventory, plus one synced value holding
 * the lock state. The client looks up the gate at the buffered position, or falls back to an empty
 * container of the gate's slot count so the size check still passes. The lock button is identified
 * through the shared screen layout's protocol id.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.layout.LegacyMachineScreenLayout;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * The gate's ten pearl slots in two rows of five, then the player inventory. Data 0 is the lock;
 * button 10 toggles it.
 */
public final class WarpGateMenu extends MachineMenu {

    public WarpGateMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, clientContainer(inventory, buf), new SimpleContainerData(1));
    }

    public WarpGateMenu(int id, Inventory inventory, Container gate, ContainerData data) {
        // Slots sit 18 pixels apart in two rows, at y 24 and y 42, with x running from 44 to 116.
        super(TTMenuTypes.WARP_GATE.get(), id, inventory, gate, data,
                44, 24, 62, 24, 80, 24, 98, 24, 116, 24,
                44, 42, 62, 42, 80, 42, 98, 42, 116, 42);
    }

    private static Container clientContainer(Inventory inventory, RegistryFriendlyByteBuf buf) {
        WarpGateBlockEntity gate = blockEntity(inventory, buf, WarpGateBlockEntity.class);
        return gate != null ? gate : new SimpleContainer(WarpGateBlockEntity.SLOTS);
    }

    public boolean locked() {
        // Any nonzero value counts as locked.
        return data.get(0) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != LegacyMachineScreenLayout.WARP_GATE_LOCK.protocolId() || !(machine instanceof WarpGateBlockEntity gate)) {
            return false;
        }
        gate.toggleLocked();
        return true;
    }
}
