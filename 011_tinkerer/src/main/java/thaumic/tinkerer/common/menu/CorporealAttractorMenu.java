/*
 * Gives a player one slot for the attractor's soul mould above their inventory, plus one synced
 * data value. The server builds the menu from the block entity and its data. The client builds it
 * from the network buffer: it looks up the block entity at the sent position and falls back to a
 * one-slot container. Buttons 0 and 1 write the search age back to the block entity.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * Soul mould slot 0, then the player inventory. Data 0 is the age filter (2 = children); button 0
 * searches for adults, button 1 for children.
 */
public final class CorporealAttractorMenu extends MachineMenu {

    public CorporealAttractorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, clientContainer(inventory, buf), new SimpleContainerData(1));
    }

    public CorporealAttractorMenu(int id, Inventory inventory, AttractorBlockEntity attractor, ContainerData data) {
        // The cast picks the private Container constructor; without it this call would resolve to
        // itself and recurse.
        this(id, inventory, (Container) attractor, data);
    }

    private CorporealAttractorMenu(int id, Inventory inventory, Container attractor, ContainerData data) {
        super(TTMenuTypes.CORPOREAL_ATTRACTOR.get(), id, inventory, attractor, data, 62, 34);
    }

    private static Container clientContainer(Inventory inventory, RegistryFriendlyByteBuf buf) {
        AttractorBlockEntity attractor = blockEntity(inventory, buf, AttractorBlockEntity.class);
        return attractor != null ? attractor : new SimpleContainer(1);
    }

    /**
     * Same reading as the block entity's adultSearch: every filter but children counts as adults.
     */
    public boolean adults() {
        // Filter values 0 or 1 give true, and 2 gives false.
        return data.get(0) != 2;
    }

    public ItemStack mould() {
        return machine.getItem(0);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // A client menu over the fallback container holds no attractor, so it refuses every
        // button.
        if ((id != 0 && id != 1) || !(machine instanceof AttractorBlockEntity attractor)) {
            return false;
        }
        attractor.setAdultSearch(id == 0);
        return true;
    }
}
