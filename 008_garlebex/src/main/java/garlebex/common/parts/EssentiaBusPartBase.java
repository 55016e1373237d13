/*
 * Common base for the essentia bus parts. It owns an essentia-only filter inventory, five upgrade
 * slots and a settings manager, and registers itself as a grid-ticking service. On each grid tick,
 * if the part is active and redstone allows, it runs the subclass's doBusWork and asks for faster
 * or slower ticking based on the result. Subclasses set the filter size and pick the menu, and
 * call registerRedstoneSetting to opt into redstone control. Filter keys and upgrade cards are
 * saved by hand into the part's NBT.
 */
package garlebex.common.parts;

import java.util.Set;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPartItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.core.definitions.AEItems;
import appeng.menu.MenuOpener;
import appeng.parts.AEBasePart;
import appeng.util.ConfigInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;

/**
 * Shared base of the essentia buses: an aspect filter, upgrade cards, settings and a grid tick
 * that moves essentia between the network and the Thaumcraft block the bus faces.
 */
public abstract class EssentiaBusPartBase extends AEBasePart
        implements IGridTickable, IUpgradeableObject, IConfigurableObject {

    /** Aspect filter slots (the menus show 18 for the import/export buses, 63 for the storage bus). */
    protected final ConfigInventory config;
    /**
     * Five upgrade slots; any change marks the part for saving.
     */
    private final IUpgradeInventory upgrades;
    private final IConfigManager configManager = IConfigManager.create();

    protected EssentiaBusPartBase(IPartItem<?> partItem, int filterSlots) {
        super(partItem);
        // The filter accepts only essentia keys; changes mark the part for saving.
        this.config = ConfigInventory.configTypes(Set.of(AEssentiaKeyType.INSTANCE), filterSlots, this::markForSave);
        this.upgrades = UpgradeInventories.forMachine(partItem, 5, this::markForSave);
        // Without this service registration, AE2 never calls the ticking methods below.
        this.getMainNode().addService(IGridTickable.class, this);
    }

    public ConfigInventory getConfig() {
        return this.config;
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return this.upgrades;
    }

    @Override
    public IConfigManager getConfigManager() {
        return this.configManager;
    }

    /** Essentia moved per operation: 4, doubled by each speed card. */
    protected int transferAmount() {
        // The base of 4 is shifted left once per installed speed card: none gives 4, one gives 8,
        // two give 16.
        return 4 << this.upgrades.getInstalledUpgrades(AEItems.SPEED_CARD);
    }

    /** Whether the key passes the filter: an empty filter passes all, an inverter card turns it into a deny list. */
    protected boolean passesFilter(AEssentiaKey key) {
        // listed is set when the key sits in some slot; any is set when at least one slot holds a
        // key.
        boolean listed = false;
        boolean any = false;
        for (int i = 0; i < this.config.size(); i++) {
            if (this.config.getKey(i) != null) {
                any = true;
                listed |= key.equals(this.config.getKey(i));
            }
        }
        if (!any) return true;
        // Example: the filter holds aspect A. Key A gives true without an inverter card and false
        // with one; key B gives the opposite.
        return this.isUpgradedWith(AEItems.INVERTER_CARD) != listed;
    }

    /** Redstone control, when the bus has a redstone card: low or high signal enables it. */
    protected boolean redstoneAllows() {
        // With no redstone card, or when the subclass never registered the setting, the bus always
        // runs. The hasSetting check keeps the code from reading a setting that was never
        // registered.
        if (!this.isUpgradedWith(AEItems.REDSTONE_CARD) || !this.configManager.hasSetting(Settings.REDSTONE_CONTROLLED)) {
            return true;
        }
        boolean powered = this.getLevel().hasNeighborSignal(this.getBlockEntity().getBlockPos());
        return switch (this.configManager.getSetting(Settings.REDSTONE_CONTROLLED)) {
            case LOW_SIGNAL -> !powered;
            // The pulse mode is treated here as a plain requirement for a high signal.
            case HIGH_SIGNAL, SIGNAL_PULSE -> powered;
            // IGNORE falls through to always allowed.
            default -> true;
        };
    }

    protected IEssentiaGrid getEssentiaGrid() {
        IGrid grid = this.getMainNode().getGrid();
        // Null while the node has no grid.
        return grid == null ? null : grid.getService(IEssentiaGrid.class);
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Asks AE2 for a call every 5 to 40 ticks, starting awake.
        return new TickingRequest(5, 40, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        // Returns IDLE while inactive or blocked by redstone. Otherwise a successful move asks for
        // faster ticking and an empty one for slower, within the 5 to 40 range.
        if (!this.isActive() || !this.redstoneAllows()) return TickRateModulation.IDLE;
        return this.doBusWork() ? TickRateModulation.FASTER : TickRateModulation.SLOWER;
    }

    /** The menu a player opens on the bus. */
    protected abstract MenuType<?> getMenuType();

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return MenuOpener.open(this.getMenuType(), player, this);
    }

    /** One operation; true when something moved. */
    protected abstract boolean doBusWork();

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        this.configManager.readFromNBT(data);
        // Filter slots are stored by index as aspect ids. A slot with no entry, or with an id that
        // AEssentiaKey.of rejects, is cleared.
        CompoundTag filter = data.getCompound("config");
        for (int i = 0; i < this.config.size(); i++) {
            AEssentiaKey key = filter.contains("" + i) ? AEssentiaKey.of(ResourceLocation.parse(filter.getString("" + i))) : null;
            this.config.setStack(i, key == null ? null : new appeng.api.stacks.GenericStack(key, 1));
        }
        for (int i = 0; i < this.getUpgrades().size(); i++) {
            // Upgrade slots without a saved entry keep their current stack.
            if (data.contains("upgrade" + i)) {
                this.getUpgrades().setItemDirect(i, net.minecraft.world.item.ItemStack.parseOptional(registries, data.getCompound("upgrade" + i)));
            }
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.configManager.writeToNBT(data);
        CompoundTag filter = new CompoundTag();
        // Empty slots are left out, so reading them back clears those slots.
        for (int i = 0; i < this.config.size(); i++) {
            if (this.config.getKey(i) != null) {
                filter.putString("" + i, this.config.getKey(i).getId().toString());
            }
        }
        data.put("config", filter);
        for (int i = 0; i < this.getUpgrades().size(); i++) {
            if (!this.getUpgrades().getStackInSlot(i).isEmpty()) {
                data.put("upgrade" + i, this.getUpgrades().getStackInSlot(i).save(registries));
            }
        }
    }

    /** Redstone-controlled buses offer the redstone setting. */
    protected void registerRedstoneSetting() {
        // The default is IGNORE, so a bus with a redstone card still runs until the mode is
        // changed.
        this.configManager.registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE);
    }
}
