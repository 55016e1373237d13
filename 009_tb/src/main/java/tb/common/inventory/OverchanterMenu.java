/*
 * Binds the overchanting table's single slot and three progress values to a screen. On the server,
 * the block entity constructor reads the values live from the table through a read-only
 * ContainerData, and addDataSlots sends them to the client. On the client, the buffer constructor
 * builds a blank one-slot container and plain data storage, which those server updates fill in.
 * The three getters then decode the synced numbers for the screen.
 */
package tb.common.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import tb.common.blockentity.OverchanterBlockEntity;
import tb.common.registry.TBMenuTypes;

/**
 * The overchanting table's menu: the table's one slot above the player's inventory, and the
 * job's progress for the screen. Shift-clicking moves nothing.
 */
public class OverchanterMenu extends AbstractContainerMenu {
    private final Container table;
    private final ContainerData data;

    /**
     * The buffer is not read; the client only needs placeholders that the server's slot and data
     * updates overwrite.
     */
    public OverchanterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, new SimpleContainer(1), new SimpleContainerData(3));
    }

    public OverchanterMenu(int id, Inventory inventory, OverchanterBlockEntity table) {
        this(id, inventory, table, new ContainerData() {
            @Override
            public int get(int index) {
                // Index 0 is the time, 1 is whether experience was absorbed, and 2 or higher is
                // whether enchanting started; booleans travel as 1 or 0.
                return switch (index) {
                    case 0 -> table.enchantingTime();
                    case 1 -> table.xpAbsorbed() ? 1 : 0;
                    default -> table.enchantingStarted() ? 1 : 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    private OverchanterMenu(int id, Inventory inventory, Container table, ContainerData data) {
        super(TBMenuTypes.OVERCHANTER.get(), id);
        this.table = table;
        this.data = data;
        // Slot 0 accepts only what the table itself accepts, one item at a time.
        addSlot(new Slot(table, 0, 80, 20) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return table.canPlaceItem(0, stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        // Player inventory slots 9 to 35 in three rows, then hotbar slots 0 to 8 below them, at
        // the usual 18-pixel spacing.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public int enchantingTime() {
        return this.data.get(0);
    }

    public boolean xpAbsorbed() {
        return this.data.get(1) != 0;
    }

    public boolean enchantingStarted() {
        return this.data.get(2) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity is delegated to the container: the table on the server, the placeholder
        // container on the client.
        return this.table.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
