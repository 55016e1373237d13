// Stand-in for Minecraft's AnvilMenu: two input slots, a result slot and the player's inventory; the level cost and the unit count a repair uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;

public class AnvilMenu extends AbstractContainerMenu {
    protected final Player player;
    protected final ContainerLevelAccess access;
    protected final Container inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    protected final Container resultSlots = new SimpleContainer(1);
    public int repairItemCountCost;
    private long cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.player = inventory.player;
        this.access = access;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return hasItem() && (player.getAbilities().instabuild || player.experienceLevel >= getCost()) && getCost() > 0;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                AnvilMenu.this.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /** A new prior-work penalty: twice the old one plus one. */
    public static int calculateIncreasedRepairCost(int oldCost) {
        return (int) Math.min(oldCost * 2L + 1L, Integer.MAX_VALUE);
    }

    public int getCost() {
        return (int) Math.min(cost, Integer.MAX_VALUE);
    }

    public void setMaximumCost(long cost) {
        this.cost = cost;
    }

    /** Works out the result of the inputs; a plain anvil stand-in makes none. */
    public void createResult() {
        // Always empties the result and zeroes the cost, so nothing can be taken from the result
        // slot. Minecraft's anvil combines, repairs or renames the inputs here and sets the level
        // cost and repairItemCountCost.
        resultSlots.setItem(0, ItemStack.EMPTY);
        setMaximumCost(0L);
    }

    public boolean setItemName(String name) {
        // The name is ignored here. Minecraft stores it, returning false for an invalid one, and
        // renames the result.
        createResult();
        return true;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) {
            createResult();
        }
    }

    protected void onTake(Player player, ItemStack stack) {
        // Clears both inputs and charges no levels. Minecraft takes the cost in levels, uses only
        // repairItemCountCost items of the second input when repairing, and may damage the anvil.
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
    }

    protected boolean isValidBlock(BlockState state) {
        return state.getBlock() instanceof AnvilBlock;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos))
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int slot = 0; slot < inputSlots.getContainerSize(); slot++) {
            ItemStack stack = inputSlots.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size() || !slots.get(index).hasItem()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 3 ? moveItemStackTo(stack, 3, 39, true) : moveItemStackTo(stack, 0, 2, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (index == 2) {
            slot.onTake(player, copy);
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
