package garlebex.common.container;

import appeng.api.config.Settings;
import appeng.api.stacks.AEKey;
import appeng.api.util.IConfigManager;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.menu.slot.FakeSlot;

import net.minecraft.world.entity.player.Inventory;

import garlebex.common.parts.EssentiaImportBusPart;
import garlebex.init.ModMenuTypes;

/**
 * Server container for the Essentia Import Bus upgrade GUI: its aspect filter slots and redstone
 * setting.
 */
public class ContainerEssentiaImportBus extends UpgradeableMenu<EssentiaImportBusPart> {

  public ContainerEssentiaImportBus(final int id, final Inventory ip, final EssentiaImportBusPart host) {
    super(ModMenuTypes.ESSENTIA_IMPORT_BUS.get(), id, ip, host);
    this.registerClientAction("clear", this::clear);
  }

  @Override
  protected void setupConfig() {
    final var inv = this.getHost().getConfig().createMenuWrapper();
    for (int i = 0; i < 18; i++) {
      this.addSlot(new FakeSlot(inv, i), SlotSemantics.CONFIG);
    }
  }

  @Override
  public boolean isSlotEnabled(final int idx) {
    return true;
  }

  @Override
  protected void loadSettingsFromHost(final IConfigManager cm) {
    if (cm.hasSetting(Settings.REDSTONE_CONTROLLED)) {
      this.setRedStoneMode(cm.getSetting(Settings.REDSTONE_CONTROLLED));
    }
  }

  /**
   * Clears all configured essentia filter slots; on the client the request is sent to the server.
   */
  public void clear() {
    if (this.isClientSide()) {
      this.sendClientAction("clear");
    } else {
      this.getHost().getConfig().clear();
    }
  }

  public AEKey getConfiguredKey(final int slot) {
    return this.getHost().getConfig().getKey(slot);
  }
}
