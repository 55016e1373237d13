/*
 * Drives the osmotic enchanter screen: one slot for the item to enchant, one for the wand, then
 * the player inventory, with 270 synced integers carrying the block's state. Integers 0–255 hold
 * the chosen level per enchantment row, 256 the working flag, 257 onward current primal amounts,
 * 263 onward totals, and 269 the pillar flag. The server passes the block entity and its data; the
 * client resolves the block from the opening buffer and fills a blank data array through
 * addDataSlots. Menu button presses are forwarded to the block entity to start work or cycle a
 * row's selection.
 */
package thaumic.tinkerer.common.menu;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.common.blockentity.OsmoticEnchanterBlockEntity;
import thaumic.tinkerer.common.enchantment.OsmoticEnchantments;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * Stable menu layout:
 *
 *   0 item     1 wand
 *   2-28       player inventory
 *   29-37      hotbar
 */
public final class OsmoticEnchanterMenu extends AbstractContainerMenu {

    private static final int PLAYER_START = 2;
    /**
     * Player rows occupy menu slots 2–28 and the hotbar 29–37, so HOTBAR_END is the exclusive
     * upper bound 38.
     */
    private static final int PLAYER_END = PLAYER_START + 27;
    private static final int HOTBAR_END = PLAYER_END + 9;

    private final Container enchanter;
    private final ContainerData data;
    private final Player player;
    private final List<OsmoticEnchantments.Entry> entries;

    public OsmoticEnchanterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // On the client the data starts at zero and is filled by the server through the data slots
        // registered in the main constructor.
        this(id, inventory, resolve(inventory, buf), new SimpleContainerData(270));
    }

    public OsmoticEnchanterMenu(int id, Inventory inventory, Container enchanter, ContainerData data) {
        super(TTMenuTypes.OSMOTIC_ENCHANTER.get(), id);
        // Both checks fail fast if the supplied container or data is smaller than the fixed layout
        // indexes into.
        checkContainerSize(enchanter, 2);
        checkContainerDataCount(data, 270);

        this.enchanter = enchanter;
        this.data = data;
        this.player = inventory.player;
        this.entries = OsmoticEnchantments.entries(playerRegistry());
        // Paired with stopOpen in removed, so the block sees every open and close.
        enchanter.startOpen(inventory.player);

        addSlot(new Slot(enchanter, 0, 6, 6) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // While the block is working, the item slot accepts nothing and its item cannot be
                // taken out; otherwise only items with at least one supported enchantment are
                // accepted.
                return !dataWorking(data) && OsmoticEnchantments.supportsAny(stack, playerRegistry());
            }

            @Override
            public boolean mayPickup(Player pickupPlayer) {
                return !dataWorking(data);
            }
        });
        addSlot(new Slot(enchanter, 1, 6, 31) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return OsmoticEnchanterBlockEntity.validWand(stack);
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
        addDataSlots(data);
    }

    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Falls back to an empty two-slot container when there is no buffer or no enchanter at
        // that position, so the menu still opens but its buttons do nothing.
        if (buf != null && inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof OsmoticEnchanterBlockEntity enchanter) {
            return enchanter;
        }
        return new SimpleContainer(2);
    }

    private static boolean dataWorking(ContainerData data) {
        return data.get(256) != 0;
    }

    public List<OsmoticEnchantments.Entry> entries() {
        return entries;
    }

    public int selectedLevel(int row) {
        // Rows outside the entry list read as level 0 instead of indexing into unrelated data
        // values.
        return row >= 0 && row < entries().size() ? data.get(row) : 0;
    }

    public boolean working() {
        return data.get(256) != 0;
    }

    public boolean hasPillars() {
        return data.get(269) != 0;
    }

    public int current(Aspect aspect) {
        int index = OsmoticEnchantments.PRIMALS.indexOf(aspect);
        // An aspect missing from the primal list yields 0; a primal at list index 2 reads data
        // value 259 for the current amount and 265 for the total.
        return index < 0 ? 0 : data.get(257 + index);
    }

    public int total(Aspect aspect) {
        int index = OsmoticEnchantments.PRIMALS.indexOf(aspect);
        return index < 0 ? 0 : data.get(263 + index);
    }

    public boolean isApplicable(int row) {
        ItemStack stack = enchanter.getItem(0);
        // A row applies only when an item is present, the row exists and the player has unlocked
        // it.
        if (stack.isEmpty() || row < 0 || row >= entries().size() || !entries().get(row).unlocked(player)) return false;

        // Throws if the entry's key is missing from the enchantment registry.
        Holder<Enchantment> holder = playerRegistry().getHolderOrThrow(entries().get(row).key());
        if (!OsmoticEnchantments.canApply(entries().get(row), holder.value(), stack)) return false;

        for (Holder<Enchantment> existing : EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet()) {
            // Any enchantment already on the item that is the same one or incompatible with it
            // rules the row out.
            if (existing.equals(holder) || !Enchantment.areCompatible(holder, existing)) return false;
        }
        return true;
    }

    private Registry<Enchantment> playerRegistry() {
        return player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
    }

    @Override
    public boolean clickMenuButton(Player clicker, int buttonId) {
        if (!(enchanter instanceof OsmoticEnchanterBlockEntity block)) return false;
        // Button 0 starts enchanting; button n cycles row n - 1, so button 3 cycles row 2.
        return buttonId == 0 ? block.start(clicker) : block.cycleSelection(buttonId - 1, clicker);
    }

    @Override
    public boolean stillValid(Player player) {
        return enchanter.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = source.getItem();
        ItemStack copy = stack.copy();
        if (index < PLAYER_START) {
            // Enchanter slots empty into the whole player range.
            if (!moveItemStackTo(stack, PLAYER_START, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else if (slots.get(1).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 1, PLAYER_START, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slots.get(0).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            if (!moveItemStackTo(stack, PLAYER_END, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY);
        else source.setChanged();
        // Reporting no move when nothing was transferred ends the shift-click loop instead of
        // repeating it.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        source.onTake(player, stack);
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        enchanter.stopOpen(player);
    }
}
