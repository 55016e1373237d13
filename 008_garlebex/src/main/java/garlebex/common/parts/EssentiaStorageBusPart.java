/*
 * Exposes the Thaumcraft container in front of the bus as AE2 network storage. The anonymous
 * MEStorage handler does the work. Each of its calls first resolves the faced container through
 * container() and the key's aspect through aspectOf(). It then applies the access, filter and
 * filter-on-extract settings registered in the constructor before touching the container.
 * addToWorld mounts the handler in the grid's storage service and removeFromWorld unmounts it, so
 * the network reaches the container only through that handler.
 */
package garlebex.common.parts;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.config.Settings;
import appeng.api.config.StorageFilter;
import appeng.api.config.YesNo;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.essentia.AspectContainer;
import thaumcraft.common.essentia.AspectTank;

import garlebex.GarleBex;
import garlebex.init.ModMenuTypes;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;

/**
 * Essentia storage bus: shows the Thaumcraft container it faces to the network as storage,
 * limited by its filter and access setting.
 */
public class EssentiaStorageBusPart extends EssentiaBusPartBase {
    /**
     * Resource ids built by GarleBex.id from part/ paths: a base one plus off, on and has-channel
     * variants.
     */
    public static final ResourceLocation RL_BASE = GarleBex.id("part/essentia_storage_bus_base");
    public static final ResourceLocation RL_OFF = GarleBex.id("part/essentia_storage_bus_off");
    public static final ResourceLocation RL_ON = GarleBex.id("part/essentia_storage_bus_on");
    public static final ResourceLocation RL_HAS_CHANNEL = GarleBex.id("part/essentia_storage_bus_has_channel");

    /** The faced container as network storage. */
    private final MEStorage handler = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // container() is null while the part is inactive or faces no IAspectContainer, and
            // aspectOf() is null for keys that are not essentia, so either case inserts nothing.
            IAspectContainer container = container();
            Aspect aspect = aspectOf(what);
            if (container == null || aspect == null || !allows(AccessRestriction.WRITE)
                    || !passesFilter((AEssentiaKey) what) || !container.doesContainerAccept(aspect)) {
                return 0;
            }
            // The network offers a long but the Thaumcraft calls take an int, so offers above
            // Integer.MAX_VALUE are capped there.
            int offered = (int) Math.min(amount, Integer.MAX_VALUE);
            if (mode == Actionable.SIMULATE) {
                // A tank takes what fits (none beside another aspect, all in a void jar); a container
                // without one tells no room, so all of it is taken as fitting.
                if (!(container instanceof AspectContainer c)) return offered;
                AspectTank tank = c.aspectTank();
                // Example: a tank of capacity 250 holding 200 leaves room 50, so an offer of 100
                // simulates as 50; a void jar reports the full offer as room.
                int room = container instanceof JarBlockEntity jar && jar.isVoidJar() ? offered : tank.capacity() - tank.amount();
                return tank.isEmpty() || tank.aspect() == aspect ? Math.min(offered, room) : 0;
            }
            // addToContainer returns what it could not store, so an offer of 100 with 30 left over
            // counts as 70 inserted.
            int added = offered - container.addToContainer(aspect, offered);
            // Marking the faced block entity changed lets the new contents be saved with it.
            getFacingBlockEntity().setChanged();
            return added;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            IAspectContainer container = container();
            Aspect aspect = aspectOf(what);
            if (container == null || aspect == null || !allows(AccessRestriction.READ)) return 0;
            // With FILTER_ON_EXTRACT set to NO, any essentia the container holds can be pulled
            // out, whatever the filter says.
            if (getConfigManager().getSetting(Settings.FILTER_ON_EXTRACT) == YesNo.YES
                    && !passesFilter((AEssentiaKey) what)) {
                return 0;
            }
            // The take is the smaller of the request and the stored amount; a container whose
            // getAspects() is null counts as holding 0.
            int taken = (int) Math.min(amount, container.getAspects() == null ? 0 : container.getAspects().getAmount(aspect));
            // A simulation reports the possible take without changing the container, and the
            // result is never negative.
            if (taken <= 0 || mode == Actionable.SIMULATE) return Math.max(taken, 0);
            // If the container refuses the take, nothing is reported as extracted and the block is
            // not marked changed.
            if (!container.takeFromContainer(aspect, taken)) return 0;
            getFacingBlockEntity().setChanged();
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            IAspectContainer container = container();
            if (container == null || container.getAspects() == null) return;
            // Each aspect in the container becomes one key with its stored amount. Ids that
            // AEssentiaKey.of cannot map yield null and are skipped.
            for (Aspect aspect : container.getAspects().getAspects()) {
                AEssentiaKey key = AEssentiaKey.of(TCReflection.getAspectId(aspect));
                // A key is listed when the storage filter is NONE or the access setting includes
                // read.
                if (key != null && (getConfigManager().getSetting(Settings.STORAGE_FILTER) == StorageFilter.NONE
                        || allows(AccessRestriction.READ))) {
                    out.add(key, container.getAspects().getAmount(aspect));
                }
            }
        }

        @Override
        public Component getDescription() {
            return getConnectedToDescription();
        }
    };

    public EssentiaStorageBusPart(IPartItem<?> partItem) {
        // Passes 63 on to EssentiaBusPartBase.
        super(partItem, 63);
        // Registers the settings with their defaults: fuzzy mode ignore-all, read-write access,
        // extractable-only listing, and filtering on extract.
        this.getConfigManager().registerSetting(Settings.FUZZY_MODE, FuzzyMode.IGNORE_ALL);
        this.getConfigManager().registerSetting(Settings.ACCESS, AccessRestriction.READ_WRITE);
        this.getConfigManager().registerSetting(Settings.STORAGE_FILTER, StorageFilter.EXTRACTABLE_ONLY);
        this.getConfigManager().registerSetting(Settings.FILTER_ON_EXTRACT, YesNo.YES);
    }

    private IAspectContainer container() {
        // The pattern match both checks the type and casts, so callers get either a usable
        // container or null.
        return this.isActive() && this.getFacingBlockEntity() instanceof IAspectContainer c ? c : null;
    }

    private static Aspect aspectOf(AEKey what) {
        return what instanceof AEssentiaKey key ? TCReflection.findAspectById(key.getId()) : null;
    }

    private boolean allows(AccessRestriction needed) {
        AccessRestriction access = this.getConfigManager().getSetting(Settings.ACCESS);
        // READ_WRITE satisfies both checks. READ or WRITE satisfies only itself, so a WRITE-only
        // bus refuses extract and a READ-only bus refuses insert.
        return access == AccessRestriction.READ_WRITE || access == needed;
    }

    /** The storage the bus offers the network (found by name by its menu). */
    public MEStorage getInternalHandler() {
        return this.handler;
    }

    /** The name of the faced block, or a note that nothing is connected. */
    public Component getConnectedToDescription() {
        BlockEntity target = this.getFacingBlockEntity();
        // Unlike container(), this does not check isActive, so an offline bus still names the
        // container it faces.
        return target instanceof IAspectContainer ? target.getBlockState().getBlock().getName()
                : Component.translatable("garlebex.gui.storage_bus.not_connected");
    }

    @Override
    public void addToWorld() {
        super.addToWorld();
        IGrid grid = this.getMainNode().getGrid();
        // If the node has no grid yet, nothing is mounted at this point.
        if (grid != null) grid.getStorageService().mount(this.handler);
    }

    @Override
    public void removeFromWorld() {
        IGrid grid = this.getMainNode().getGrid();
        // Unmounting runs before super.removeFromWorld, so the grid is looked up while the base
        // class has not yet done its own removal.
        if (grid != null) grid.getStorageService().unmount(this.handler);
        super.removeFromWorld();
    }

    /** The storage bus works through its handler, not by ticking. */
    @Override
    protected boolean doBusWork() {
        return false;
    }

    @Override
    protected MenuType<?> getMenuType() {
        // The menu opened for this bus is the mod's essentia storage bus menu type.
        return ModMenuTypes.ESSENTIA_STORAGE_BUS.get();
    }
}
