// Stand-in for AE2's UpgradeableMenu: a menu on an upgradeable host with config slots and synced settings.
package appeng.menu.implementations;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.ItemLike;

import appeng.api.config.FuzzyMode;
import appeng.api.config.RedstoneMode;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.slot.FakeSlot;

public abstract class UpgradeableMenu<T extends IUpgradeableObject> extends AEBaseMenu {
    private final T host;
    @GuiSync(1)
    public RedstoneMode rsMode = RedstoneMode.IGNORE;
    @GuiSync(2)
    public FuzzyMode fzMode = FuzzyMode.IGNORE_ALL;

    public UpgradeableMenu(MenuType<?> menuType, int id, Inventory playerInventory, T host) {
        super(menuType, id, playerInventory, host);
        this.host = host;
        setupConfig();
    }

    public T getHost() {
        return host;
    }

    public IUpgradeInventory getUpgrades() {
        return host.getUpgrades();
    }

    public boolean hasUpgrade(ItemLike upgradeCard) {
        return getUpgrades().getInstalledUpgrades(upgradeCard) > 0;
    }

    protected void setupConfig() {
    }

    public boolean isSlotEnabled(int idx) {
        // Every slot row is enabled in this stub, whereas AE2 enables the optional rows according
        // to the number of installed capacity cards.
        return true;
    }

    protected void loadSettingsFromHost(IConfigManager cm) {
    }

    /** Config slots: rows always shown, then optional rows enabled by isSlotEnabled(row index). */
    protected void addExpandableConfigSlots(GenericStackInv config, int rows, int cols, int optionalRows) {
        var inv = config.createMenuWrapper();
        // Optional rows get plain config slots that are always active here, rather than AE2's
        // optional slots that isSlotEnabled turns on and off.
        for (int i = 0; i < (rows + optionalRows) * cols && i < inv.size(); i++) {
            addSlot(new FakeSlot(inv, i), SlotSemantics.CONFIG);
        }
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide() && host instanceof IConfigurableObject configurable) {
            loadSettingsFromHost(configurable.getConfigManager());
        }
        super.broadcastChanges();
    }

    public RedstoneMode getRedStoneMode() {
        return rsMode;
    }

    public void setRedStoneMode(RedstoneMode mode) {
        this.rsMode = mode;
    }

    public FuzzyMode getFuzzyMode() {
        return fzMode;
    }

    public void setFuzzyMode(FuzzyMode mode) {
        this.fzMode = mode;
    }
}
