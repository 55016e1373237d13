// Stand-in for AE2's AEBaseMenu: a menu on a host object with named client actions and slot groups.
package appeng.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

public abstract class AEBaseMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Object host;
    private final Map<String, Consumer<Object>> clientActions = new HashMap<>();
    private final Map<SlotSemantic, List<Slot>> semanticSlots = new HashMap<>();

    public AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.host = host;
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public Object getTarget() {
        return host;
    }

    public boolean isClientSide() {
        return getPlayer().level().isClientSide();
    }

    public boolean isServerSide() {
        return !isClientSide();
    }

    public IActionSource getActionSource() {
        return IActionSource.ofPlayer(getPlayer(), host instanceof IActionHost actionHost ? actionHost : null);
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        semanticSlots.computeIfAbsent(semantic, s -> new ArrayList<>()).add(slot);
        return addSlot(slot);
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        return semanticSlots.getOrDefault(semantic, List.of());
    }

    public boolean isPlayerSideSlot(Slot slot) {
        return slot.container == playerInventory;
    }

    protected void registerClientAction(String name, Runnable action) {
        clientActions.put(name, arg -> action.run());
    }

    protected <T> void registerClientAction(String name, Class<T> argType, Consumer<T> action) {
        clientActions.put(name, arg -> action.accept(argType.cast(arg)));
    }

    /** Delivers the named action to the menu's server side (here: this menu). */
    protected void sendClientAction(String name) {
        sendClientAction(name, null);
    }

    protected void sendClientAction(String name, Object arg) {
        Consumer<Object> action = clientActions.get(name);
        if (action == null) {
            throw new IllegalArgumentException("Unknown client action " + name);
        }
        action.accept(arg);
    }

    /** A player's click sent as AE2's inventory action: on a crafting terminal's output slot, it crafts. */
    public void doAction(net.minecraft.server.level.ServerPlayer player, appeng.helpers.InventoryAction action, int slot, long id) {
        if (slot >= 0 && slot < slots.size() && getSlot(slot) instanceof appeng.menu.slot.CraftingTermSlot output) {
            output.doClick(action, player);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid in this stub, whereas AE2 closes the menu once its host is no longer valid.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing in this stub, whereas AE2 transfers the clicked stack between
        // the menu's slot groups.
        return ItemStack.EMPTY;
    }
}
