/*
 * Builds the menu for an arcane assembler block entity: 36 player inventory slots come first, then
 * 31 machine slots backed by the tile's internal SimpleContainer through an ItemStackHandler
 * adapter that holds one item per slot. On the server, a ContainerData reads vis amounts and craft
 * progress live from the tile. On the client, a plain int array receives those synced values.
 * Shift-click routing sends player items to the knowledge core, armor or upgrade slots, and
 * otherwise between the main inventory and the hotbar. Machine items go back to the player. The
 * client also keeps a nine-stack preview grid and a result, set through applyClientPreview.
 */
package garlebex.common.container;

import appeng.core.definitions.AEItems;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.IWarpingGear;
import thaumcraft.api.aspects.Aspect;

import garlebex.common.container.slot.ReadOnlySlot;
import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.init.ModItems;
import garlebex.init.ModMenuTypes;

public class ContainerArcaneAssembler extends AbstractContainerMenu {

    /**
     * Pixel positions and counts for the slot layout; each grid step is 18 pixels.
     */
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 147;

    private static final int HOTBAR_Y = 205;

    private static final int PATTERN_X = 26;
    private static final int PATTERN_Y = 15;
    private static final int PATTERN_ROWS = 3;
    private static final int PATTERN_COLS = 7;

    private static final int KCORE_X = 175;
    private static final int KCORE_Y = 6;

    private static final int UPGRADE_X = 175;
    private static final int UPGRADE_Y = 24;
    private static final int UPGRADE_COUNT = 4;

    private static final int TARGET_X = 114;
    private static final int TARGET_Y = 97;

    private static final int ARMOR_X = 152;
    private static final int ARMOR_Y = 73;
    private static final int ARMOR_COUNT = 4;

    /**
     * Menu-index boundaries, with END values exclusive; they only hold while the constructor adds
     * slots in this exact order: 27 main plus 9 hotbar gives 36, the core is 36, 21 pattern slots
     * fill 37..57, upgrades 58..61, the target 62 and armor 63..66.
     */
    private static final int PLAYER_END = 36;

    private static final int KCORE_IDX = 36;

    private static final int PATTERN_START = 37;
    private static final int PATTERN_END = 58;

    private static final int UPGRADE_START = 58;
    private static final int UPGRADE_END = 62;

    private static final int TARGET_IDX = 62;

    private static final int ARMOR_START = 63;
    private static final int ARMOR_END = 67;

    /**
     * Null when built by the client fallback constructor, or when resolveTile finds no block
     * entity at the position.
     */
    public final TileArcaneAssembler assembler;

    /**
     * i is expected in 0..3; there is no bounds check, so i = 4 returns the target slot at index
     * 62.
     */
    public Slot getUpgradeSlot(int i) {
        return this.slots.get(UPGRADE_START + i);
    }

    /**
     * i runs 0..3 for head, chest, legs and feet; i = 4 gives index 67 and list access throws.
     */
    public Slot getArmorSlot(int i) {
        return this.slots.get(ARMOR_START + i);
    }

    public Slot getKCoreSlot() {
        return this.slots.get(KCORE_IDX);
    }

    /**
     * Client preview state, changed only by applyClientPreview; the initial grid holds nine nulls,
     * not EMPTY.
     */
    public boolean clientPreviewActive = false;
    public ItemStack[] clientPreviewGrid = new ItemStack[9];
    public ItemStack clientPreviewResult = ItemStack.EMPTY;

    /**
     * Replaces the grid with a new nine-element array and copies each stack, so later changes to
     * the caller's list do not reach it. Null entries become EMPTY, elements past nine are
     * ignored, and positions past grid.size() stay null.
     */
    public void applyClientPreview(List<ItemStack> grid, ItemStack result,
            boolean active) {
        this.clientPreviewActive = active;
        this.clientPreviewGrid = new ItemStack[9];
        if (grid != null) {
            for (int i = 0; i < 9 && i < grid.size(); i++) {
                this.clientPreviewGrid[i] = grid.get(i) != null
                        ? grid.get(i).copy()
                        : ItemStack.EMPTY;
            }
        }
        this.clientPreviewResult = result != null ? result.copy()
                : ItemStack.EMPTY;
    }

    /**
     * TileVisData on the server, ClientVisData on the client; the menu syncs the first into the
     * second.
     */
    public final ContainerData visData;

    /**
     * Indexes into visData; DATA_COUNT is the number of synced ints, so a new entry needs a new
     * index below it and a case in TileVisData.get.
     */
    public static final int DATA_AIR = 0;
    public static final int DATA_WATER = 1;
    public static final int DATA_FIRE = 2;
    public static final int DATA_ORDER = 3;
    public static final int DATA_ENTROPY = 4;
    public static final int DATA_EARTH = 5;
    public static final int DATA_CRAFTING = 6;
    public static final int DATA_CRAFT_TICK = 7;
    public static final int DATA_TICKS_PER_CRAFT = 8;
    public static final int DATA_COUNT = 9;

    /**
     * Reads values from the tile on every call instead of caching them, so each sync poll sees
     * current state.
     */
    private static class TileVisData implements ContainerData {

        private final TileArcaneAssembler tile;

        TileVisData(TileArcaneAssembler tile) {
            this.tile = tile;
        }

        // Rounds down to a multiple of 4 so small changes don't trigger a sync
        private static int throttle(int v) {
            // Integer division truncates toward zero, so 37 becomes 36, 3 becomes 0 and -5 becomes
            // -4.
            return (v / 4) * 4;
        }

        @Override
        public int get(int index) {
            // Without a tile or vis storage, every index reports 0.
            if (tile == null || tile.getStoredVis() == null)
                return 0;
            return switch (index) {
                case DATA_AIR -> throttle(
                        tile.getStoredVis().getAmount(Aspect.AIR));
                case DATA_WATER -> throttle(
                        tile.getStoredVis().getAmount(Aspect.WATER));
                case DATA_FIRE -> throttle(
                        tile.getStoredVis().getAmount(Aspect.FIRE));
                case DATA_ORDER -> throttle(
                        tile.getStoredVis().getAmount(Aspect.ORDER));
                case DATA_ENTROPY -> throttle(
                        tile.getStoredVis().getAmount(Aspect.ENTROPY));
                case DATA_EARTH -> throttle(
                        tile.getStoredVis().getAmount(Aspect.EARTH));
                case DATA_CRAFTING -> tile.isCrafting() ? 1 : 0;
                // The tick counter is throttled, so the client sees progress in steps of 4 ticks;
                // ticks per craft is sent exactly.
                case DATA_CRAFT_TICK -> throttle(tile.getCraftTickCounter());
                case DATA_TICKS_PER_CRAFT -> tile.getTicksPerCraft();
                default -> 0;
            };
        }

        /**
         * Writes are ignored; server values only come from the tile.
         */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }

    /**
     * Filled by the menu's data sync; indexes outside 0..8 read 0, and writes to them are dropped.
     */
    private static class ClientVisData implements ContainerData {

        private final int[] values = new int[DATA_COUNT];

        @Override
        public int get(int index) {
            if (index < 0 || index >= DATA_COUNT)
                return 0;
            return values[index];
        }

        @Override
        public void set(int index, int value) {
            if (index >= 0 && index < DATA_COUNT)
                values[index] = value;
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }

    /**
     * Passes a null tile, so the machine slots sit on a throwaway 31-slot container and the data
     * reads come from ClientVisData.
     */
    public ContainerArcaneAssembler(int id, Inventory inv) {
        this(id, inv, (TileArcaneAssembler) null);
    }

    public ContainerArcaneAssembler(int id, Inventory inv,
            TileArcaneAssembler tile) {
        super(ModMenuTypes.ARCANE_ASSEMBLER.get(), id);
        this.assembler = tile;

        if (inv.player.level().isClientSide) {
            this.visData = new ClientVisData();
        } else {
            this.visData = new TileVisData(tile);
        }
        // Registers all nine indexes for syncing.
        addDataSlots(this.visData);

        // Inventory indexes 9..35 become menu indexes 0..26; r=1, c=2 maps inventory 20 to
        // position (44, 165).
        for (int r = 0; r < 3; ++r)
            for (int c = 0; c < 9; ++c)
                this.addSlot(new Slot(inv, c + r * 9 + 9,
                        PLAYER_INV_X + c * 18, PLAYER_INV_Y + r * 18));

        // Hotbar inventory 0..8 becomes menu indexes 27..35.
        for (int c = 0; c < 9; ++c)
            this.addSlot(new Slot(inv, c, PLAYER_INV_X + c * 18, HOTBAR_Y));

        // A single handler backs every machine slot, so all of them read and write the same
        // container.
        ItemStackHandler machineHandler = wrapMachineInventory();

        // Handler slot 0 accepts only knowledge cores.
        this.addSlot(new SlotItemHandler(machineHandler, 0, KCORE_X, KCORE_Y) {

            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.KNOWLEDGE_CORE.get());
            }
        });

        // Handler indexes 1..21 in row-major order; r=2, c=6 gives 1 + 14 + 6 = 21.
        for (int r = 0; r < PATTERN_ROWS; ++r) {
            for (int c = 0; c < PATTERN_COLS; ++c) {
                int invIdx = 1 + r * PATTERN_COLS + c;
                this.addSlot(new ReadOnlySlot(machineHandler, invIdx,
                        PATTERN_X + c * 18, PATTERN_Y + r * 18));
            }
        }

        // Handler indexes 27..30 in a vertical column; only AE speed cards are accepted, and the
        // handler's slot limit of 1 keeps one per slot.
        for (int i = 0; i < UPGRADE_COUNT; ++i) {
            final int invIdx = 27 + i;
            this.addSlot(new SlotItemHandler(machineHandler, invIdx,
                    UPGRADE_X, UPGRADE_Y + i * 18) {

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return AEItems.SPEED_CARD.is(stack);
                }
            });
        }

        // Crafting target slot, kept off-screen
        this.addSlot(new ReadOnlySlot(machineHandler, 22, -2000,
                -2000));

        // Handler indexes 23..26; i = 0..3 maps to head, chest, legs and feet, and the same order
        // picks the empty-slot icon.
        for (int i = 0; i < ARMOR_COUNT; ++i) {
            final int armorIdx = i;
            final int invIdx = 23 + i;
            final EquipmentSlot eq = switch (i) {
                case 0 -> EquipmentSlot.HEAD;
                case 1 -> EquipmentSlot.CHEST;
                case 2 -> EquipmentSlot.LEGS;
                default -> EquipmentSlot.FEET;
            };
            final ResourceLocation armorIcon = switch (i) {
                case 0 -> InventoryMenu.EMPTY_ARMOR_SLOT_HELMET;
                case 1 -> InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE;
                case 2 -> InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS;
                default -> InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS;
            };
            this.addSlot(new SlotItemHandler(machineHandler, invIdx, ARMOR_X,
                    ARMOR_Y + i * 18) {

                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Vis-discount and warping gear fit any of the four slots regardless of their
                    // equipment slot. Other equipables fit only the matching one, so boots go only
                    // in i = 3.
                    if (stack.getItem() instanceof IVisDiscountGear)
                        return true;
                    if (stack.getItem() instanceof IWarpingGear)
                        return true;
                    if (stack
                            .getItem() instanceof net.minecraft.world.item.Equipable eqItem)
                        return eqItem.getEquipmentSlot() == eq;
                    return false;
                }

                @Override
                public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
                    // Shows the vanilla armor silhouette from the block atlas while the slot is
                    // empty.
                    return Pair.of(InventoryMenu.BLOCK_ATLAS, armorIcon);
                }

                @Override
                public void setChanged() {
                    super.setChanged();
                    if (ContainerArcaneAssembler.this.assembler != null)
                        ContainerArcaneAssembler.this.assembler
                                .onInventoryChanged(23 + armorIdx);
                }
            });
        }
    }

    /**
     * Used when the menu is opened over the network; the buffer is expected to start with the
     * block position.
     */
    public ContainerArcaneAssembler(int id, Inventory inv,
            RegistryFriendlyByteBuf buf) {
        this(id, inv, resolveTile(inv, buf));
    }

    /**
     * Gives null if no block entity is at the position; a block entity of another type makes the
     * cast throw ClassCastException.
     */
    private static TileArcaneAssembler resolveTile(Inventory inv,
            RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        return (TileArcaneAssembler) inv.player.level().getBlockEntity(pos);
    }

    /**
     * Adapter whose overridden methods go straight to the SimpleContainer, bypassing the parent's
     * own stack list, so every change shows up in the tile at once.
     */
    private ItemStackHandler wrapMachineInventory() {
        // The fallback size of 31 covers handler indexes 0..30 used by the slots above.
        final SimpleContainer inv = assembler != null
                ? assembler.getInternalInventory()
                : new SimpleContainer(31);
        return new ItemStackHandler(inv.getContainerSize()) {

            @Override
            public int getSlots() {
                return inv.getContainerSize();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return inv.getItem(slot);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                inv.setItem(slot, stack);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack,
                    boolean simulate) {
                // An empty stack has nothing to insert, so nothing is left over.
                if (stack.isEmpty())
                    return ItemStack.EMPTY;
                ItemStack cur = inv.getItem(slot);
                // An occupied slot rejects the whole stack, even for the same item, because each
                // slot holds one.
                if (!cur.isEmpty())
                    return stack;
                // Only one item is stored. Inserting 16 cards stores 1 and returns 15. A simulated
                // insert returns the same 15 without storing. This method does no item-type check.
                if (!simulate) {
                    ItemStack cp = stack.copy();
                    cp.setCount(1);
                    inv.setItem(slot, cp);
                }
                ItemStack leftover = stack.copy();
                leftover.shrink(1);
                return leftover;
            }

            @Override
            public ItemStack extractItem(int slot, int amount,
                    boolean simulate) {
                ItemStack cur = inv.getItem(slot);
                if (cur.isEmpty())
                    return ItemStack.EMPTY;
                // With the slot limit of 1 the count is normally 1; asking for 64 returns 1 and
                // empties the slot.
                int take = Math.min(amount, cur.getCount());
                ItemStack res = cur.copy();
                res.setCount(take);
                if (!simulate) {
                    ItemStack left = cur.copy();
                    left.shrink(take);
                    // Stores the EMPTY constant instead of a zero-count copy.
                    inv.setItem(slot, left.isEmpty() ? ItemStack.EMPTY : left);
                }
                return res;
            }

            @Override
            public int getSlotLimit(int slot) {
                // One item per slot; SlotItemHandler also uses this as the slot's maximum stack
                // size.
                return 1;
            }
        };
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem())
            return result;
        ItemStack stack = slot.getItem();
        // The copy is returned to mark success, while EMPTY tells the caller to stop repeating the
        // shift-click.
        result = stack.copy();

        if (index < PLAYER_END) {

            boolean merged = false;

            // Knowledge cores are tried first, and only in slot 36.
            if (stack.is(ModItems.KNOWLEDGE_CORE.get()))
                merged = moveItemStackTo(stack, KCORE_IDX, KCORE_IDX + 1,
                        false);

            if (!merged && (stack.getItem() instanceof IVisDiscountGear
                    || stack.getItem() instanceof IWarpingGear
                    || stack.getItem() instanceof ArmorItem
                    || stack.getItem() instanceof net.minecraft.world.item.Equipable)) {

                // Gives one item to the first empty armor slot that accepts it, head first, by
                // setting it directly. This way only a single item moves, whatever the stack size.
                for (int i = 0; i < ARMOR_COUNT && !merged; ++i) {
                    Slot armorSlot = this.slots
                            .get(ARMOR_START + i);
                    if (armorSlot.mayPlace(stack) && !armorSlot.hasItem()) {
                        ItemStack one = stack.copy();
                        one.setCount(1);
                        armorSlot.set(one);
                        stack.shrink(1);
                        merged = true;
                    }
                }
            }

            // moveItemStackTo respects mayPlace and the one-item limit, so a stack of 4 speed
            // cards fills all four upgrade slots.
            if (!merged && AEItems.SPEED_CARD.is(stack))
                merged = moveItemStackTo(stack, UPGRADE_START,
                        UPGRADE_END, false);

            if (!merged) {

                // Fallback: main inventory (menu 0..26) goes to the hotbar (27..35), and the
                // hotbar goes to the main inventory.
                if (index < 27)
                    merged = moveItemStackTo(stack, 27, PLAYER_END, false);
                else
                    merged = moveItemStackTo(stack, 0, 27, false);
            }

            // Nothing moved anywhere, so the click ends with no change. A partial move counts as
            // merged and leaves the rest in place.
            if (!merged)
                return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, PLAYER_END, true)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack clears its source slot; otherwise the shrunk remainder is marked
        // changed.
        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no tile, as on the client fallback, the menu never closes by this check; otherwise
        // the vanilla block-entity distance and presence check applies.
        if (this.assembler == null)
            return true;
        return Container.stillValidBlockEntity(this.assembler, player);
    }
}
