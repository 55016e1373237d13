package garlebex.common.container;

import appeng.api.config.Settings;
import appeng.api.stacks.AEKey;
import appeng.api.util.IConfigManager;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.menu.slot.FakeSlot;

import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.parts.EssentiaLevelEmitterPart;

/**
 * Server container for the Essentia Level Emitter GUI.
 * <p>
 * Syncs the configured Aspect filter slot, the reporting value and the current level to the client.
 * The filter is added as a FakeSlot backed by the part's config inventory.
 */
public class ContainerEssentiaLevelEmitter extends UpgradeableMenu<EssentiaLevelEmitterPart> {

  /**
   * Must match the name registered in the constructor, or the client request reaches no handler.
   */
  private static final String ACTION_SET_REPORTING_VALUE = "setReportingValue";

  @GuiSync(10)
  public long reportingValue;
  /**
   * An empty string means no aspect is configured; getTrackedAspect relies on that to return null
   * without a lookup.
   */
  @GuiSync(11)
  public String trackedAspectId = "";
  @GuiSync(12)
  public long currentLevel;

  /**
   * Server constructor for the Essentia Level Emitter container.
   * Registers the `setReportingValue` action and delegates base initialization to {@link UpgradeableMenu}.
   */
  public ContainerEssentiaLevelEmitter(final net.minecraft.world.inventory.MenuType<?> menuType, final int id, final Inventory ip, final EssentiaLevelEmitterPart host) {
    super((net.minecraft.world.inventory.MenuType) menuType, id, ip, host);
    // Long.class declares the payload type, so the value reaches setReportingValue as a long on
    // the server.
    this.registerClientAction("setReportingValue", Long.class, this::setReportingValue);
  }

  /**
   * Adds a single fake config slot that mirrors the Emitter's configuration inventory for GUI rendering.
   */
  @Override
  protected void setupConfig() {
    final var inv = this.getHost().getConfig().createMenuWrapper();
    // Only slot 0 is exposed; getConfiguredKey reads that same index.
    this.addSlot(new FakeSlot(inv, 0), SlotSemantics.CONFIG);
  }

  /**
   * The single config slot is always enabled for this upgrade.
   */
  @Override
  public boolean isSlotEnabled(final int idx) {
    return true;
  }

  /**
   * Loads redstone emitter setting from the host into the container for syncing to the client.
   */
  @Override
  protected void loadSettingsFromHost(final IConfigManager cm) {
    if (cm.hasSetting(Settings.REDSTONE_EMITTER)) {
      this.setRedStoneMode(cm.getSetting(Settings.REDSTONE_EMITTER));
    }
  }

  /**
   * Syncs the reporting value, current network level, and configured Aspect filter key to the client each tick.
   */
  @Override
  public void broadcastChanges() {
    super.broadcastChanges();

    if (!this.isServerSide()) {
      return;
    }

    final var part = this.getHost();

    // Threshold and level are copied from the part each broadcast; the client never computes them.
    final long hostReporting = part.getReportingValue();
    if (this.reportingValue != hostReporting) {
      this.reportingValue = hostReporting;
    }

    final long hostCurrent = part.getCurrentLevel();
    if (this.currentLevel != hostCurrent) {
      this.currentLevel = hostCurrent;
    }

    final AEssentiaKey key = part.getConfiguredEssentiaKey();
    // The aspect tag (the key id's path) is sent as a string so the client can resolve the aspect without receiving the
    // key itself.
    final String aspectId = key != null ? key.getId().getPath() : "";
    if (!this.trackedAspectId.equals(aspectId)) {
      this.trackedAspectId = aspectId;
    }
  }

  /**
   * Returns the {@link AEKey} configured in the filter slot, or {@code null} if empty.
   */
  public AEKey getConfiguredKey() {
    return this.getHost().getConfig().getKey(0);
  }

  /**
   * Sets the threshold (reporting value) at which the emitter fires its redstone signal.
   * On the client the value is sent to the server.
   */
  public void setReportingValue(final long value) {
    if (this.isClientSide()) {
      this.sendClientAction(ACTION_SET_REPORTING_VALUE, value);
    } else {
      this.getHost().setReportingValue(value);
    }
  }

  /**
   * Returns the Aspect currently being tracked by this Emitter (based on the configured filter key).
   * Returns {@code null} if no Aspect is configured.
   * <p>
   * Resolves the Aspect from the synced string ID field.
   * The string is set server-side from the configured key's id,
   * delivered to the client via {@link GuiSync}, and resolved here via
   * {@link Aspect#getAspect(String)}.
   */
  public Aspect getTrackedAspect() {
    if (this.trackedAspectId.isEmpty()) {
      return null;
    }
    // The result depends on what Aspect.getAspect does with an id it does not recognise.
    return Aspect.getAspect(this.trackedAspectId);
  }
}
