package garlebex.common.container;

import appeng.api.config.AccessRestriction;
import appeng.api.config.FuzzyMode;
import appeng.api.config.Settings;
import appeng.api.config.StorageFilter;
import appeng.api.config.YesNo;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.util.IConfigManager;
import appeng.core.definitions.AEItems;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.util.ConfigInventory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import garlebex.common.parts.EssentiaStorageBusPart;

/**
 * Server container exposing the Essentia Storage Bus upgrade GUI configuration.
 */
public class ContainerEssentiaStorageBus extends UpgradeableMenu<EssentiaStorageBusPart> {
  private static final String ACTION_CLEAR = "clear";
  private static final String ACTION_PARTITION = "partition";

  @GuiSync(3)
  public AccessRestriction rwMode = AccessRestriction.READ_WRITE;
  @GuiSync(4)
  public StorageFilter storageFilter = StorageFilter.EXTRACTABLE_ONLY;
  @GuiSync(7)
  public YesNo filterOnExtract = YesNo.YES;
  @GuiSync(8)
  public Component connectedTo;

  /**
   * Server constructor that wires up client actions and caches host-provided descriptors.
   *
   * @param menuType menu type registered for the Essentia Storage Bus
   * @param id       menu id assigned by Minecraft
   * @param ip       player inventory
   * @param host     essentia storage bus part hosting the configuration
   */
  public ContainerEssentiaStorageBus(net.minecraft.world.inventory.MenuType<?> menuType, final int id, final Inventory ip, final EssentiaStorageBusPart host) {
    super((net.minecraft.world.inventory.MenuType) menuType, id, ip, host);
    this.registerClientAction(ACTION_CLEAR, this::clear);
    this.registerClientAction(ACTION_PARTITION, this::partition);
    // Resolved once here so the field is set before the first broadcast, then refreshed every
    // tick.
    this.connectedTo = getConnectedDescription(host);
  }

  /**
   * Generates expandable config slots for filter configuration.
   */
  @Override
  protected void setupConfig() {
    this.addExpandableConfigSlots(getHost().getConfig(), 2, 9, 5);
  }

  /**
   * Enables only as many filter rows as the installed capacity cards allow.
   *
   * @param idx zero based row index
   * @return {@code true} if the row should be rendered
   */
  @Override
  public boolean isSlotEnabled(final int idx) {
    // Row idx is shown only while more capacity cards are installed than idx, e.g. 2 cards enable
    // rows 0 and 1.
    final int upgrades = this.getUpgrades().getInstalledUpgrades(AEItems.CAPACITY_CARD);
    return upgrades > idx;
  }

  /**
   * Refreshes cached display metadata each tick so clients see up to date handler labels.
   */
  @Override
  public void broadcastChanges() {
    super.broadcastChanges();

    // Runs on both sides; on the client the reflective call goes through the part instance the
    // client holds.
    this.connectedTo = getConnectedDescription(this.getHost());
  }

  /**
   * Copies host config manager settings into local GUI state.
   */
  protected void loadSettingsFromHost(final IConfigManager cm) {
    // Settings are read without hasSetting checks, so the host config manager must register all
    // four.
    this.setFuzzyMode(cm.getSetting(Settings.FUZZY_MODE));
    this.setReadWriteMode(cm.getSetting(Settings.ACCESS));
    this.setStorageFilter(cm.getSetting(Settings.STORAGE_FILTER));
    this.setFilterOnExtract(cm.getSetting(Settings.FILTER_ON_EXTRACT));
  }

  /**
   * Clears the filter list (server-authoritative).
   */
  public void clear() {
    if (this.isClientSide()) {
      this.sendClientAction(ACTION_CLEAR);
      return;
    }
    this.getHost().getConfig().clear();
    // Broadcast right away so the emptied filter reaches the client without waiting for the next
    // tick.
    this.broadcastChanges();
  }

  /**
   * Partitions the filter list from current bus contents (server-authoritative).
   * <p>
   * Fills the enabled config slots with the keys currently available in the attached storage.
   * </p>
   */
  public void partition() {
    if (this.isClientSide()) {
      this.sendClientAction(ACTION_PARTITION);
      return;
    }

    final ConfigInventory inv = this.getHost().getConfig();

    // Starts empty so that, if every lookup below fails, the loop clears all slots instead of
    // throwing.
    Iterator<AEKey> it = Collections.emptyIterator();
    Object storage = null;
    try {
      // getInternalHandler is tried first; getStorage is tried only when that method does not
      // exist. Any other failure leaves storage null.
      storage = this.getHost().getClass().getMethod("getInternalHandler").invoke(this.getHost());
    } catch (final NoSuchMethodException ignored) {
      try {
        storage = this.getHost().getClass().getMethod("getStorage").invoke(this.getHost());
      } catch (final Throwable ignored2) {
      }
    } catch (final Throwable ignored) {
    }

    if (storage != null) {
      try {
        // Only a key counter is used (its keys); other return types leave the iterator empty.
        final Object availableStacks = storage.getClass().getMethod("getAvailableStacks").invoke(storage);
        if (availableStacks instanceof KeyCounter counter) {
          it = counter.keySet().iterator();
        }
      } catch (final Throwable ignored) {
      }
    }

    // Batching groups the per-slot writes until endBatch, and the finally block closes the batch
    // even if a write throws.
    inv.beginBatch();
    try {
      for (int x = 0; x < inv.size(); x++) {
        // Each slot takes the next key only while keys remain and the slot's computed row passes
        // isSlotEnabled; every other slot is cleared.
        if (it.hasNext() && this.isSlotEnabled((x / 9) - 2)) {
          // Amount 1 records only the key as a filter entry, not a quantity.
          inv.setStack(x, new GenericStack(it.next(), 1));
        } else {
          inv.setStack(x, null);
        }
      }
    } finally {
      inv.endBatch();
    }
    this.broadcastChanges();
  }

  /**
   * Indicates whether the fuzzy upgrade is installed.
   */
  public boolean supportsFuzzySearch() {
    return this.hasUpgrade(AEItems.FUZZY_CARD);
  }

  /**
   * Current read/write access policy.
   */
  public AccessRestriction getReadWriteMode() {
    return this.rwMode;
  }

  /**
   * Updates cached access policy from the host settings.
   */
  private void setReadWriteMode(final AccessRestriction v) {
    this.rwMode = v;
  }

  /**
   * Active storage filter mode.
   */
  public StorageFilter getStorageFilter() {
    return this.storageFilter;
  }

  /**
   * Updates cached storage filter from the host settings.
   */
  private void setStorageFilter(final StorageFilter v) {
    this.storageFilter = v;
  }

  /**
   * Current filter-on-extract setting.
   */
  public YesNo getFilterOnExtract() {
    return this.filterOnExtract;
  }

  /**
   * Updates cached filter-on-extract setting.
   */
  public void setFilterOnExtract(final YesNo v) {
    this.filterOnExtract = v;
  }

  /**
   * Text description of the attached storage/tile, if any.
   */
  public Component getConnectedTo() {
    return this.connectedTo;
  }

  /**
   * Current fuzzy matching mode.
   */
  public FuzzyMode getFuzzyMode() {
    return this.fzMode;
  }

  /**
   * Sentinel and per-class cache for the reflective lookup of the host's connected-to description.
   */
  private static final Method NO_METHOD;
  /**
   * ConcurrentHashMap rejects null values, so classes without the method map to NO_METHOD instead
   * of null.
   */
  private static final Map<Class<?>, Method> METHOD_CACHE;

  static {
    try {
      // Object.toString always exists, so this only serves as a unique marker and is never
      // invoked.
      NO_METHOD = Object.class.getMethod("toString");
    } catch (final NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
    METHOD_CACHE = new ConcurrentHashMap<>();
  }

  private static Component getConnectedDescription(final EssentiaStorageBusPart p) {
    // Looked up once per concrete part class; later calls reuse the cached Method.
    final Method m = METHOD_CACHE.computeIfAbsent(p.getClass(), c -> {
      try {
        return c.getMethod("getConnectedToDescription");
      } catch (NoSuchMethodException e) {
        return NO_METHOD;
      }
    });
    if (m == NO_METHOD) {
      return null;
    }
    try {
      // Any invocation failure, including a non-Component result, yields null, so connectedTo may
      // be null.
      return (Component) m.invoke(p);
    } catch (Throwable t) {
      return null;
    }
  }
}
