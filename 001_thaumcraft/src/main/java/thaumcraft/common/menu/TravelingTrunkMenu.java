/*
 * Builds the screen for a traveling trunk entity, with 27 or 36 storage slots above the player's
 * grid and hotbar, and syncs four status values as container data. On the server, the entity
 * constructor reads live values through TrunkData. On the client, the buffer constructor resolves
 * the entity and starts from a blank SimpleContainerData that the server's data slots fill in.
 * Both routes reach one private constructor that normalises rows, checks sizes and calls
 * startOpen; removed calls the matching stopOpen.
 */
package thaumcraft.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.entities.TravelingTrunkEntity;
import thaumcraft.common.registry.TCMenuTypes;

// Traveling trunk menu: 3 or 4 trunk rows above the 36 player slots; the client finds the trunk by the entity id sent with the open request.
public final class TravelingTrunkMenu extends AbstractContainerMenu {
    /**
     * Button id sent through clickMenuButton to flip the trunk between staying and moving.
     */
    public static final int BUTTON_TOGGLE_STAY = 1;

    /**
     * The entity itself when resolved; otherwise a detached SimpleContainer that only mirrors
     * synced slots.
     */
    private final Container trunkInventory;
    /**
     * Null when the client could not find the entity, which makes stillValid false.
     */
    private final TravelingTrunkEntity trunk;
    private final int rows;
    private final ContainerData data;

    public TravelingTrunkMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(id, playerInventory, resolve(playerInventory, buffer));
    }

    private TravelingTrunkMenu(int id, Inventory playerInventory, Resolved resolved) {
        // Client data starts as four zeroes and is overwritten as the server's values arrive.
        this(id, playerInventory, resolved.inventory(), resolved.trunk(), resolved.rows(), new SimpleContainerData(4));
    }

    public TravelingTrunkMenu(int id, Inventory playerInventory, TravelingTrunkEntity trunk) {
        this(id, playerInventory, trunk, trunk, trunk.rows(), new TrunkData(trunk));
    }

    private TravelingTrunkMenu(int id, Inventory playerInventory, Container inventory, TravelingTrunkEntity trunk, int rows, ContainerData data) {
        super(TCMenuTypes.TRAVELING_TRUNK.get(), id);
        this.trunkInventory = inventory;
        this.trunk = trunk;
        // Any value other than 4 becomes 3, so a malformed row count still yields a valid 27-slot
        // layout.
        this.rows = rows == 4 ? 4 : 3;
        this.data = data;
        // Fails fast if the container holds fewer than rows × 9 stacks.
        checkContainerSize(inventory, this.rows * 9);
        checkContainerDataCount(data, 4);
        inventory.startOpen(playerInventory.player);

        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Trunk rows sit 23 pixels apart, so the fourth row's top is at 15 + 3 × 23 = 84,
                // clear of the player grid at 118.
                addSlot(new Slot(inventory, column + row * 9, 8 + column * 18, 15 + row * 23));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory uses indices 9–35, so the top-left slot is 0 + 0 × 9 + 9 = 9.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 118 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0–8 are added last, so they are the final nine menu slots.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 176));
        }
        addDataSlots(data);
    }

    // Looks up the trunk entity by id; falls back to an empty inventory of the sent size when the entity isn't loaded.
    private static Resolved resolve(Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // A null buffer reads as id -1 and 3 rows; the entity id is read before the row count, in
        // that order.
        int entityId = buffer == null ? -1 : buffer.readVarInt();
        int rows = buffer == null ? 3 : buffer.readVarInt();
        Entity entity = playerInventory.player.level().getEntity(entityId);
        if (entity instanceof TravelingTrunkEntity trunk) {
            return new Resolved(trunk, trunk, trunk.rows());
        }
        // Rows are passed raw here and normalised to 3 or 4 in the constructor.
        return new Resolved(new SimpleContainer((rows == 4 ? 4 : 3) * 9), null, rows);
    }

    public int rows() {
        return rows;
    }

    public boolean staying() {
        return data.get(0) != 0;
    }

    public int healthPixels() {
        int health = data.get(1);
        int max = Math.max(1, data.get(2));
        // Both values arrive ×100, so 1500 of 2000 gives round(29.25) = 29 of 39 pixels; max is at
        // least 1 so an unsynced zero can't divide by zero.
        return Math.max(0, Math.min(39, Math.round(39.0F * health / max)));
    }

    public int upgrade() {
        return data.get(3);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The stillValid check also keeps a null trunk on an unresolved client menu from being
        // used.
        if (id == BUTTON_TOGGLE_STAY && stillValid(player)) {
            trunk.setStaying(!trunk.isStaying());
            player.displayClientMessage(Component.translatable(trunk.isStaying() ? "entity.trunk.stay" : "entity.trunk.move"), true);
            return true;
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return trunk != null && trunk.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        ItemStack original = source.copy();
        int trunkSlots = rows * 9;
        // Trunk stacks go to player slots, filled from the hotbar end backwards; player stacks
        // fill trunk slots from the first.
        if (index < trunkSlots) {
            if (!moveItemStackTo(source, trunkSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(source, 0, trunkSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An empty result tells the caller that nothing moved and the repeat should stop.
        if (source.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, source);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Pairs with the startOpen call in the constructor.
        trunkInventory.stopOpen(player);
    }

    private record Resolved(Container inventory, TravelingTrunkEntity trunk, int rows) {
    }

    // Syncs stay flag, health and max health (both ×100, rounded) and upgrade as container data.
    private static final class TrunkData implements ContainerData {
        private final TravelingTrunkEntity trunk;

        private TrunkData(TravelingTrunkEntity trunk) {
            this.trunk = trunk;
        }

        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> trunk.isStaying() ? 1 : 0;
                case 1 -> Math.round(trunk.getHealth() * 100.0F);
                case 2 -> Math.round(trunk.getMaxHealth() * 100.0F);
                case 3 -> trunk.upgrade();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
