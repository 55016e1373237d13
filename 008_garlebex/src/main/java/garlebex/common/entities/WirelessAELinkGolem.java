package garlebex.common.entities;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import garlebex.api.grid.IEssentiaGrid;

/**
 * A golem's wireless reach into the AE network its backpack is linked to: items, fluids and
 * essentia, while the golem is within range of the linked access point.
 */
public class WirelessAELinkGolem {
    /** Blocks from the access point within which the golem reaches the network. */
    public static final double RANGE = 64.0;

    private final IGrid grid;

    public WirelessAELinkGolem(ThaumcraftGolemEntity golem, GlobalPos target) {
        IGridNode node = null;
        if (golem.level() instanceof ServerLevel level && level.dimension().equals(target.dimension())
                && golem.blockPosition().closerThan(target.pos(), RANGE)
                && level.getBlockEntity(target.pos()) instanceof IInWorldGridNodeHost host) {
            node = host.getGridNode(null);
        }
        this.grid = node != null && node.isActive() ? node.getGrid() : null;
    }

    public boolean isConnected() {
        return this.grid != null;
    }

    /** Items moved per operation. */
    public static int getMaxItemRate(ThaumcraftGolemEntity golem) {
        return 64;
    }

    /** Millibuckets moved per operation. */
    public static int getMaxFluidRate(ThaumcraftGolemEntity golem) {
        return 4000;
    }

    /** Essentia moved per operation. */
    public static int getMaxEssentiaRate(ThaumcraftGolemEntity golem) {
        return 64;
    }

    private IActionSource source() {
        return IActionSource.empty();
    }

    /** Stores up to max of the stack in the network, shrinking it by what was stored. */
    public void depositStack(ItemStack stack, int max) {
        AEItemKey key = AEItemKey.of(stack);
        if (!this.isConnected() || key == null) return;
        long stored = StorageHelper.poweredInsert(this.grid.getEnergyService(), this.grid.getStorageService().getInventory(),
                key, Math.min(max, stack.getCount()), this.source(), Actionable.MODULATE);
        stack.shrink((int) stored);
    }

    /** Takes up to max (and up to the request's count) of the requested item from the network. */
    public ItemStack extractStack(ItemStack request, int max) {
        AEItemKey key = AEItemKey.of(request);
        if (!this.isConnected() || key == null) return ItemStack.EMPTY;
        long got = StorageHelper.poweredExtraction(this.grid.getEnergyService(), this.grid.getStorageService().getInventory(),
                key, Math.min(max, request.getCount()), this.source(), Actionable.MODULATE);
        return got <= 0 ? ItemStack.EMPTY : key.toStack((int) got);
    }

    public FluidStack extractFluid(FluidStack request, int max) {
        AEFluidKey key = AEFluidKey.of(request);
        if (!this.isConnected() || key == null) return FluidStack.EMPTY;
        long got = StorageHelper.poweredExtraction(this.grid.getEnergyService(), this.grid.getStorageService().getInventory(),
                key, Math.min(max, request.getAmount()), this.source(), Actionable.MODULATE);
        return got <= 0 ? FluidStack.EMPTY : key.toStack((int) got);
    }

    /** Puts essentia into the network; returns the amount accepted. */
    public int depositEssentia(ResourceLocation aspectId, int amount) {
        IEssentiaGrid essentia = this.isConnected() ? this.grid.getService(IEssentiaGrid.class) : null;
        return essentia == null ? 0 : (int) essentia.injectEssentia(aspectId, amount, false);
    }

    /** Takes essentia from the network; returns the amount taken. */
    public int extractEssentia(ResourceLocation aspectId, int amount) {
        IEssentiaGrid essentia = this.isConnected() ? this.grid.getService(IEssentiaGrid.class) : null;
        return essentia == null ? 0 : (int) essentia.extractEssentia(aspectId, amount, false);
    }
}
