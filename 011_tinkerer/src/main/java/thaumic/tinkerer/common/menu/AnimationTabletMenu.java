/*
 * Menu for the animation tablet, built on MachineMenu with one machine slot and two data values.
 * The server constructor wraps the tablet block entity and its ContainerData. The network
 * constructor rebuilds the client side from the opening buffer, falling back to a one-slot
 * SimpleContainer when no tablet is found. Button clicks act on the tablet entity only.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * Tablet slot 0, then the player inventory. Data: 0 left click, 1 redstone mode. Buttons: 0
 * toggles redstone mode, 1 selects left click, 2 right click.
 */
public final class AnimationTabletMenu extends MachineMenu {

    public AnimationTabletMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, clientContainer(inventory, buf), new SimpleContainerData(2));
    }

    public AnimationTabletMenu(int id, Inventory inventory, AnimationTabletBlockEntity tablet, ContainerData data) {
        this(id, inventory, (Container) tablet, data);
    }

    /**
     * Typed as Container so both public constructors share one path, whether the container is a
     * real tablet or the client fallback.
     */
    private AnimationTabletMenu(int id, Inventory inventory, Container tablet, ContainerData data) {
        super(TTMenuTypes.ANIMATION_TABLET.get(), id, inventory, tablet, data, 80, 34);
    }

    private static Container clientContainer(Inventory inventory, RegistryFriendlyByteBuf buf) {
        AnimationTabletBlockEntity tablet = blockEntity(inventory, buf, AnimationTabletBlockEntity.class);
        return tablet != null ? tablet : new SimpleContainer(1);
    }

    public boolean leftClick() {
        return data.get(0) != 0;
    }

    public boolean redstoneControlled() {
        return data.get(1) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // With the client fallback, the machine is a SimpleContainer, so clicks return false and
        // change nothing. Ids outside 0 to 2 also return false.
        if (!(machine instanceof AnimationTabletBlockEntity tablet)) {
            return false;
        }
        switch (id) {
            case 0 -> tablet.toggleRedstoneMode();
            case 1 -> tablet.setLeftClick(true);
            case 2 -> tablet.setLeftClick(false);
            default -> {
                return false;
            }
        }
        return true;
    }
}
