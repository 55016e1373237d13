/*
 * Export bus whose filter slots serve as the list of aspects to send out. On each operation,
 * doBusWork takes essentia from network storage, paying with network power, and pushes it into the
 * facing block entity through TCReflection. Whatever the block refuses goes back into storage. The
 * key-type selection allows only the essentia type.
 */
package garlebex.common.parts;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartItem;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.api.util.KeyTypeSelection;
import appeng.api.util.KeyTypeSelectionHost;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

import garlebex.GarleBex;
import garlebex.init.ModMenuTypes;
import garlebex.api.storage.AspectStack;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.common.integration.tc.TCReflection;

/**
 * Essentia export bus: pushes the filtered aspects from the network into the Thaumcraft block it
 * faces.
 */
public class EssentiaExportBusPart extends EssentiaBusPartBase implements KeyTypeSelectionHost {
    public static final ResourceLocation RL_BASE = GarleBex.id("part/essentia_export_bus_base");
    public static final ResourceLocation RL_OFF = GarleBex.id("part/essentia_export_bus_off");
    public static final ResourceLocation RL_ON = GarleBex.id("part/essentia_export_bus_on");
    public static final ResourceLocation RL_HAS_CHANNEL = GarleBex.id("part/essentia_export_bus_has_channel");

    /**
     * The selection is limited to the essentia key type; changes mark the part for saving.
     */
    private final KeyTypeSelection keyTypeSelection =
            new KeyTypeSelection(this::markForSave, type -> type == AEssentiaKeyType.INSTANCE);

    public EssentiaExportBusPart(IPartItem<?> partItem) {
        super(partItem, 18);
        this.registerRedstoneSetting();
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() {
        return this.keyTypeSelection;
    }

    /** The AE power the network holds, shown in the bus menu. */
    public long getStoredEnergy() {
        IGrid grid = this.getMainNode().getGrid();
        // Returns zero with no grid; the stored power is truncated to a whole number.
        return grid == null ? 0 : (long) grid.getEnergyService().getStoredPower();
    }

    @Override
    protected boolean doBusWork() {
        BlockEntity target = this.getFacingBlockEntity();
        IGrid grid = this.getMainNode().getGrid();
        // With no facing block entity or no grid, nothing moves and the tick slows down.
        if (target == null || grid == null) return false;
        MEStorage storage = grid.getStorageService().getInventory();
        IActionSource src = IActionSource.ofMachine(this);
        for (int i = 0; i < this.config.size(); i++) {
            // Empty and non-essentia slots are skipped. passesFilter is not used here, so an empty
            // filter exports nothing.
            if (!(this.config.getKey(i) instanceof AEssentiaKey key)) continue;
            // This is a real extraction (MODULATE) that draws network power, up to transferAmount
            // per slot.
            long got = StorageHelper.poweredExtraction(grid.getEnergyService(), storage, key, this.transferAmount(), src,
                    Actionable.MODULATE);
            if (got <= 0) continue;
            int placed = TCReflection.insertEssentia(target, new AspectStack(key.getId(), got));
            // Whatever the block did not take goes back into network storage. Example: 16 taken,
            // 10 placed, 6 reinserted.
            if (placed < got) {
                storage.insert(key, got - placed, Actionable.MODULATE, src);
            }
            // Stops at the first slot that placed anything, so one operation moves at most one
            // aspect.
            if (placed > 0) return true;
        }
        return false;
    }

    @Override
    protected MenuType<?> getMenuType() {
        return ModMenuTypes.ESSENTIA_EXPORT_BUS.get();
    }
}
