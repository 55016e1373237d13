/*
 * Redstone-emitting part that watches how much of one aspect the network holds; the aspect is set
 * in its single filter slot. A fixed ten-tick grid tick and every change of the reporting value
 * run updateState. updateState reads the amount from the grid's IEssentiaGrid service and compares
 * it with the reporting value under the REDSTONE_EMITTER setting. When the output flips, it
 * notifies the neighbours. The output is either full strength, strong and weak alike, or none. The
 * aspect, reporting value and setting are saved in the part's NBT, and using the part without an
 * item opens its menu.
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
import appeng.menu.MenuOpener;
import appeng.parts.AEBasePart;
import appeng.util.ConfigInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import garlebex.GarleBex;
import garlebex.api.grid.IEssentiaGrid;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.init.ModMenuTypes;

/**
 * Essentia level emitter: emits redstone by how the network's amount of the configured aspect
 * compares with the reporting value (at or above it by default, below it when set to low signal).
 */
public class EssentiaLevelEmitterPart extends AEBasePart
        implements IGridTickable, IUpgradeableObject, IConfigurableObject {
    /**
     * Model locations for the base and the status indicator in each state.
     */
    public static final ResourceLocation RL_BASE_OFF = GarleBex.id("part/essentia_level_emitter_base_off");
    public static final ResourceLocation RL_BASE_ON = GarleBex.id("part/essentia_level_emitter_base_on");
    public static final ResourceLocation RL_STATUS_OFF = GarleBex.id("part/essentia_level_emitter_status_off");
    public static final ResourceLocation RL_STATUS_ON = GarleBex.id("part/essentia_level_emitter_status_on");
    public static final ResourceLocation RL_STATUS_HAS_CHANNEL =
            GarleBex.id("part/essentia_level_emitter_status_has_channel");

    private final ConfigInventory config =
            ConfigInventory.configTypes(Set.of(AEssentiaKeyType.INSTANCE), 1, this::markForSave);
    /**
     * No upgrade slots; the empty inventory only satisfies IUpgradeableObject.
     */
    private final IUpgradeInventory upgrades = UpgradeInventories.empty();
    private final IConfigManager configManager = IConfigManager.create();
    /**
     * Threshold for the comparison; 0 until it is set or loaded.
     */
    private long reportingValue;
    /**
     * Last amount read by updateState. It is 0 when there is no aspect, no grid or no essentia
     * service.
     */
    private long currentLevel;
    /**
     * Current output, read by both power methods; it changes only inside updateState.
     */
    private boolean emitting;

    public EssentiaLevelEmitterPart(IPartItem<?> partItem) {
        super(partItem);
        this.configManager.registerSetting(Settings.REDSTONE_EMITTER, RedstoneMode.HIGH_SIGNAL);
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

    public long getReportingValue() {
        return this.reportingValue;
    }

    public void setReportingValue(long value) {
        this.reportingValue = value;
        // The output is re-evaluated at once instead of waiting for the next tick.
        this.updateState();
        this.markForSave();
    }

    public long getCurrentLevel() {
        return this.currentLevel;
    }

    public AEssentiaKey getConfiguredEssentiaKey() {
        return this.config.getKey(0) instanceof AEssentiaKey key ? key : null;
    }

    /** Re-reads the level and the output; true when the output changed. */
    public boolean updateState() {
        AEssentiaKey key = this.getConfiguredEssentiaKey();
        // An inactive part is treated as having no grid, so the level reads 0.
        IGrid grid = this.isActive() ? this.getMainNode().getGrid() : null;
        IEssentiaGrid essentia = grid == null ? null : grid.getService(IEssentiaGrid.class);
        this.currentLevel = key == null || essentia == null ? 0 : essentia.getEssentiaAmount(key.getId());
        // Equal counts as at or above. Example: with a value of 100 and a level of 100, the part
        // emits under HIGH_SIGNAL but not under LOW_SIGNAL. With a value of 0, a level of 0
        // already counts as at or above.
        boolean atOrAbove = this.currentLevel >= this.reportingValue;
        // The part never emits while inactive or with no aspect set, whatever the mode.
        boolean emit = this.isActive() && key != null
                && (this.configManager.getSetting(Settings.REDSTONE_EMITTER) == RedstoneMode.LOW_SIGNAL ? !atOrAbove : atOrAbove);
        // If nothing changed, the neighbours are not updated.
        if (emit == this.emitting) return false;
        this.emitting = emit;
        // getLevel can be null when the part is not in a world; the flag is still updated.
        if (this.getLevel() != null) {
            this.getLevel().updateNeighborsAt(this.getBlockEntity().getBlockPos(), this.getBlockEntity().getBlockState().getBlock());
        }
        return true;
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return MenuOpener.open(ModMenuTypes.ESSENTIA_LEVEL_EMITTER.get(), player, this);
    }

    @Override
    public int isProvidingStrongPower() {
        return this.emitting ? 15 : 0;
    }

    @Override
    public int isProvidingWeakPower() {
        return this.emitting ? 15 : 0;
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Fixed rate of one call every 10 ticks; returning SAME keeps it there.
        return new TickingRequest(10, 10, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        this.updateState();
        return TickRateModulation.SAME;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        this.configManager.readFromNBT(data);
        // Loading does not call updateState, so emitting keeps its value until the next tick or
        // reporting-value change.
        this.reportingValue = data.getLong("reportingValue");
        // An absent aspect id, or one that AEssentiaKey.of rejects, clears the slot.
        AEssentiaKey key = data.contains("aspect") ? AEssentiaKey.of(ResourceLocation.parse(data.getString("aspect"))) : null;
        this.config.setStack(0, key == null ? null : new appeng.api.stacks.GenericStack(key, 1));
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.configManager.writeToNBT(data);
        data.putLong("reportingValue", this.reportingValue);
        // The aspect is saved only when one is set, so an empty slot reads back empty.
        if (this.getConfiguredEssentiaKey() != null) {
            data.putString("aspect", this.getConfiguredEssentiaKey().getId().toString());
        }
    }
}
