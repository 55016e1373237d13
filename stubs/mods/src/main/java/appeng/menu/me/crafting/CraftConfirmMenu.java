// Stand-in for AE2's CraftConfirmMenu: shows the planned crafting jobs; the player's Start submits them to the grid.
package appeng.menu.me.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionHost;
import appeng.helpers.ICraftingGridMenu;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;

public class CraftConfirmMenu extends AEBaseMenu {
    public static final MenuType<CraftConfirmMenu> TYPE = MenuTypeBuilder.create(CraftConfirmMenu::new, IActionHost.class)
            .build("craftconfirm");

    private final List<ICraftingPlan> plans = new ArrayList<>();
    private ICraftingSubmitResult submitResult;

    public CraftConfirmMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id, playerInventory, host);
    }

    private static ICraftingService craftingOf(IActionHost host) {
        IGridNode node = host == null ? null : host.getActionableNode();
        return node == null || node.getGrid() == null ? null : node.getGrid().getService(ICraftingService.class);
    }

    /** Opens the confirmation on the host's grid with a plan for each listed key that a pattern makes. */
    public static void openWithCraftingList(IActionHost host, ServerPlayer player, Object locator,
            List<ICraftingGridMenu.AutoCraftEntry> toCraft) {
        ICraftingService crafting = craftingOf(host);
        if (crafting == null || !MenuOpener.open(TYPE, player, host) || !(player.containerMenu instanceof CraftConfirmMenu menu)) {
            return;
        }
        for (ICraftingGridMenu.AutoCraftEntry entry : toCraft) {
            ICraftingPlan plan = crafting.beginCraftingCalculation(entry.what(), entry.amount());
            if (plan != null) {
                menu.plans.add(plan);
            }
        }
    }

    public List<ICraftingPlan> getPlans() {
        return plans;
    }

    /** The player's Start: each planned job is submitted, as the player's; a refused one stays planned, its refusal shown. */
    public void startJob() {
        ICraftingService crafting = craftingOf((IActionHost) getTarget());
        if (crafting != null) {
            plans.removeIf(plan -> (submitResult = crafting.submitJob(plan, null, null, false, getActionSource())).successful());
        }
    }

    /** The outcome of the last job Start submitted, which the screen shows; null before any. */
    public ICraftingSubmitResult getSubmitResult() {
        return submitResult;
    }
}
