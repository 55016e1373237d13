package garlebex.common.container;

import appeng.api.config.Settings;
import appeng.api.stacks.AEKey;
import appeng.api.util.IConfigManager;
import appeng.api.util.KeyTypeSelection;
import appeng.api.util.KeyTypeSelectionHost;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.menu.interfaces.KeyTypeSelectionMenu;
import appeng.menu.slot.FakeSlot;

import net.minecraft.world.entity.player.Inventory;

import garlebex.common.parts.EssentiaExportBusPart;
import garlebex.init.ModMenuTypes;

/**
 * Server container for the Essentia Export Bus upgrade GUI.
 * Handles config slots and synchronizes the current stored energy value to the client.
 */
public class ContainerEssentiaExportBus extends UpgradeableMenu<EssentiaExportBusPart> implements KeyTypeSelectionMenu {
  /**
   * Re-read from the host on every server-side broadcast, so the client value is only as fresh as
   * the last tick the menu was open.
   */
  @GuiSync(50)
  public long storedEnergy;
  /**
   * Only replaced when the host's enabled set differs, so an unchanged selection is not sent
   * again.
   */
  @GuiSync(51)
  public KeyTypeSelectionMenu.SyncedKeyTypes exportKeyTypes = new KeyTypeSelectionMenu.SyncedKeyTypes();

  /**
   * Server constructor for the Essentia Export Bus container.
   * Registers the `clear` action and delegates base initialization to {@link UpgradeableMenu}.
   */
  public ContainerEssentiaExportBus(final int id, final Inventory ip, final EssentiaExportBusPart host) {
    // Registering "clear" lets the client-side call in clear() forward to this same handler on the
    // server.
    super(ModMenuTypes.ESSENTIA_EXPORT_BUS.get(), id, ip, host);
    this.registerClientAction("clear", this::clear);
  }

  /**
   * Adds fake config slots that mirror the bus's configuration inventory for GUI rendering.
   */
  @Override
  protected void setupConfig() {
    // The fixed count of 18 assumes the host config has at least that many slots.
    final var inv = this.getHost().getConfig().createMenuWrapper();
    for (int i = 0; i < 18; i++) {
      this.addSlot(new FakeSlot(inv, i), SlotSemantics.CONFIG);
    }
  }

  /**
   * All config slots are always enabled for this upgrade.
   */
  @Override
  public boolean isSlotEnabled(final int idx) {
    return true;
  }

  /**
   * Loads redstone control setting from the host into the container for syncing to the client.
   */
  @Override
  protected void loadSettingsFromHost(final IConfigManager cm) {
    if (cm.hasSetting(Settings.REDSTONE_CONTROLLED)) {
      this.setRedStoneMode(cm.getSetting(Settings.REDSTONE_CONTROLLED));
    }
  }

  /**
   * Syncs stored energy and any selection changes from the host to the client while the GUI is open.
   */
  @Override
  public void broadcastChanges() {
    super.broadcastChanges();

    if (!this.isServerSide()) {
      return;
    }

    // Only the server reads the host; the client relies on the synced field.
    this.storedEnergy = this.getHost().getStoredEnergy();
    if (this.getHost() instanceof final KeyTypeSelectionHost selectionHost) {
      final var enabled = selectionHost.getKeyTypeSelection().enabled();
      // The comparison is by content, so a host that returns a fresh but equal set each tick does
      // not trigger a resync.
      if (!this.exportKeyTypes.keyTypes().equals(enabled)) {
        this.exportKeyTypes = new KeyTypeSelectionMenu.SyncedKeyTypes(enabled);
      }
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

  /**
   * Returns the {@link AEKey} configured in the given filter slot, or {@code null} if empty.
   */
  public AEKey getConfiguredKey(final int slot) {
    return this.getHost().getConfig().getKey(slot);
  }

  /**
   * The cast assumes the host implements KeyTypeSelectionHost; any other host throws
   * ClassCastException here, unlike broadcastChanges, which checks first.
   */
  public KeyTypeSelection getServerKeyTypeSelection() {
    return ((KeyTypeSelectionHost) this.getHost()).getKeyTypeSelection();
  }

  public KeyTypeSelectionMenu.SyncedKeyTypes getClientKeyTypeSelection() {
    return this.exportKeyTypes;
  }
}
