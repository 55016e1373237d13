/*
 * Import bus: each operation pulls up to transferAmount of one aspect from the facing block entity
 * through TCReflection. What passes the filter is stored in the network, paid for with network
 * power, and the rest is handed back to the block.
 */
package garlebex.common.parts;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartItem;
import appeng.api.storage.StorageHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

import garlebex.GarleBex;
import garlebex.init.ModMenuTypes;
import garlebex.api.storage.AspectStack;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;

/**
 * Essentia import bus: pulls essentia out of the Thaumcraft block it faces into the network.
 */
public class EssentiaImportBusPart extends EssentiaBusPartBase {
    public static final ResourceLocation RL_BASE = GarleBex.id("part/essentia_import_bus_base");
    public static final ResourceLocation RL_OFF = GarleBex.id("part/essentia_import_bus_off");
    public static final ResourceLocation RL_ON = GarleBex.id("part/essentia_import_bus_on");
    public static final ResourceLocation RL_HAS_CHANNEL = GarleBex.id("part/essentia_import_bus_has_channel");

    public EssentiaImportBusPart(IPartItem<?> partItem) {
        super(partItem, 18);
        this.registerRedstoneSetting();
    }

    @Override
    protected boolean doBusWork() {
        BlockEntity target = this.getFacingBlockEntity();
        IGrid grid = this.getMainNode().getGrid();
        if (target == null || grid == null) return false;
        // Essentia is taken out before the filter is checked; which aspect comes out is decided by
        // TCReflection.
        AspectStack taken = TCReflection.extractEssentia(target, this.transferAmount());
        if (taken == null || taken.isEmpty()) return false;
        AEssentiaKey key = AEssentiaKey.of(taken.aspectId());
        // An aspect id that AEssentiaKey.of rejects, or one that fails the filter, stores nothing,
        // so all of it goes back.
        long stored = key == null || !this.passesFilter(key) ? 0
                : StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(), key,
                        taken.amount(), IActionSource.ofMachine(this), Actionable.MODULATE);
        // Example: 8 taken and 5 accepted by the network, so 3 are returned to the block.
        if (stored < taken.amount()) {
            TCReflection.returnEssentia(target, new AspectStack(taken.aspectId(), taken.amount() - stored));
        }
        // Only a stored amount counts as work, so a block that holds only filtered-out aspects
        // makes the tick slow down.
        return stored > 0;
    }

    @Override
    protected MenuType<?> getMenuType() {
        return ModMenuTypes.ESSENTIA_IMPORT_BUS.get();
    }
}
