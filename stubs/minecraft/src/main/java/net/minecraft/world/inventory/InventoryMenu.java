// Stand-in for Minecraft's InventoryMenu: the player's own menu. Slots in the game's order: crafting result 0, 2x2 grid 1-4,
// armour 5-8 (head first), main rows 9-35, hotbar 36-44, offhand 45. The grid here is a plain store (no crafting).
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_HELMET = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_CHESTPLATE = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_LEGGINGS = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_BOOTS = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots");


    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        SimpleContainer crafting = new SimpleContainer(5);
        // Slot 0 is a plain Slot here, so items can be placed into it, unlike Minecraft's result
        // slot, which refuses placement.
        addSlot(new Slot(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(crafting, 1 + i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        }
        for (int i = 0; i < 4; i++) {
            // Armour is stored feet first (36 feet .. 39 head) but listed head first.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing in this stub, unlike Minecraft, which moves the stack between
        // the menu's sections.
        return ItemStack.EMPTY;
    }
}
