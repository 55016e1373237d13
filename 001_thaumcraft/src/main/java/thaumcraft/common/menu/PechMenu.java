package thaumcraft.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.PechEntity;
import thaumcraft.common.loot.LegacyPechTradeRules;
import thaumcraft.common.registry.TCMenuTypes;

// Pech trade menu: one slot for the offered item and four reward slots above the 36 player slots. While
// it is open the pech stands still to trade; the trade button turns one valued item into rewards.
public final class PechMenu extends AbstractContainerMenu {
    public static final int BUTTON_TRADE = 0;
    private static final int INPUT_SLOT = 0;
    private static final int REWARD_SLOTS = 4;

    private final Container trade = new SimpleContainer(1 + REWARD_SLOTS);
    @Nullable
    private final PechEntity pech;

    public PechMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // The client finds the pech by the entity id the server sent with the open request.
        this(id, playerInventory, playerInventory.player.level().getEntity(buffer == null ? -1 : buffer.readVarInt()) instanceof PechEntity found ? found : null);
    }

    public PechMenu(int id, Inventory playerInventory, @Nullable PechEntity pech) {
        super(TCMenuTypes.PECH.get(), id);
        this.pech = pech;
        if (pech != null) {
            pech.setTrading(true);
        }
        addSlot(new Slot(trade, INPUT_SLOT, 36, 29) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return PechMenu.this.pech != null && PechMenu.this.pech.isValued(stack);
            }
        });
        for (int i = 0; i < REWARD_SLOTS; i++) {
            addSlot(new Slot(trade, 1 + i, 106 + (i % 2) * 18, 20 + (i / 2) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    @Nullable
    public PechEntity pech() {
        return pech;
    }

    /**
     * Trades one offered item once every reward slot is empty. Its value varies a little (one time
     * in five), then is paid out in rewards whose costs add up to it, at most four. A tamed pech may
     * lose interest after a rich trade: when a roll of 0 to 99 is at most half the value, it is
     * tamed no longer.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_TRADE || pech == null || !stillValid(player) || player.level().isClientSide()) {
            return false;
        }
        ItemStack offered = trade.getItem(INPUT_SLOT);
        int value = pech.getValue(offered);
        if (value <= 0) {
            return false;
        }
        for (int i = 1; i <= REWARD_SLOTS; i++) {
            if (!trade.getItem(i).isEmpty()) {
                return false;
            }
        }
        RandomSource random = pech.getRandom();
        offered.shrink(1);
        trade.setItem(INPUT_SLOT, offered.isEmpty() ? ItemStack.EMPTY : offered);
        value = LegacyPechTradeRules.applyVariance(value, random.nextInt(5), random.nextInt(3), random.nextBoolean());
        int remaining = value;
        for (int slot = 1; slot <= REWARD_SLOTS && remaining > 0; slot++) {
            int cost = LegacyPechTradeRules.costForRoll(remaining, random.nextInt(remaining));
            remaining -= cost;
            trade.setItem(slot, reward(cost, random));
        }
        if (LegacyPechTradeRules.shouldUntame(value, random.nextInt(100))) {
            pech.setTamed(false);
        }
        broadcastChanges();
        return true;
    }

    // Items the pech picked up come back one time in four; a full-price (5) reward is dungeon loot
    // half the time; otherwise the reward comes from the pech's own list for the cost.
    private ItemStack reward(int cost, RandomSource random) {
        if (pech.hasPackLoot() && random.nextInt(4) == 0) {
            return pech.takeRandomPackLoot();
        }
        if (cost >= 5 && random.nextBoolean()) {
            ItemStack dungeon = pech.randomDungeonTradeReward();
            if (!dungeon.isEmpty()) {
                return dungeon;
            }
        }
        return pech.randomTradeReward(cost);
    }

    @Override
    public boolean stillValid(Player player) {
        return pech != null && pech.isAlive() && pech.isTamed() && player.distanceToSqr(pech) <= 64.0D;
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
        int tradeSlots = 1 + REWARD_SLOTS;
        if (index < tradeSlots) {
            if (!moveItemStackTo(source, tradeSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (pech == null || !pech.isValued(source) || !moveItemStackTo(source, INPUT_SLOT, INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }
        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (source.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, source);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (pech != null) {
            pech.setTrading(false);
        }
        // The offered item and any rewards left in the menu go back to the player.
        for (int i = 0; i < trade.getContainerSize(); i++) {
            ItemStack stack = trade.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }
}
