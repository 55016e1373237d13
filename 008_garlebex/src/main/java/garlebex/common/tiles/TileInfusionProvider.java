/*
 * Presents the network's essentia to Thaumcraft as an EssentiaSource that can only be drained.
 * Reads and takes go to the grid's essentia service, and only while the node is active. Every
 * input method is a no-op, so essentia flows only out of the network through this block.
 */
package garlebex.common.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.essentia.EssentiaSource;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.api.storage.IAspectStack;
import garlebex.common.integration.tc.TCReflection;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModItems;

/**
 * Infusion provider: an essentia source near an infusion matrix, drawing on the network's
 * essentia.
 */
public class TileInfusionProvider extends TileProviderBase implements EssentiaSource {

    public TileInfusionProvider(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INFUSION_PROVIDER.get(), pos, state, ModItems.INFUSION_PROVIDER_ITEM.get());
    }

    private long amountOf(Aspect aspect) {
        // Inactive, off-grid or null-aspect lookups all count as 0.
        IEssentiaGrid grid = this.isActive() ? this.getEssentiaGrid() : null;
        return grid == null || aspect == null ? 0 : grid.getEssentiaAmount(TCReflection.getAspectId(aspect));
    }

    @Override
    public AspectList getAspects() {
        // A fresh list is built on each call from the grid's current contents.
        AspectList list = new AspectList();
        IEssentiaGrid grid = this.isActive() ? this.getEssentiaGrid() : null;
        if (grid != null) {
            for (IAspectStack stack : grid.getEssentiaList()) {
                Aspect aspect = TCReflection.findAspectById(stack.aspectId());
                if (aspect != null && stack.amount() > 0) {
                    // Amounts above int range are capped. For example, 3,000,000,000 stored is
                    // reported as 2,147,483,647.
                    list.add(aspect, (int) Math.min(stack.amount(), Integer.MAX_VALUE));
                }
            }
        }
        return list;
    }

    /** The network's contents are not set from outside. */
    @Override
    public void setAspects(AspectList aspects) {
    }

    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        // Refusing every aspect keeps callers from trying to fill the provider.
        return false;
    }

    @Override
    public int addToContainer(Aspect aspect, int amount) {
        // Returning the whole amount as left over means nothing was stored.
        return amount;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        IEssentiaGrid grid = this.isActive() ? this.getEssentiaGrid() : null;
        if (grid == null || aspect == null) return false;
        // The simulated pass checks that the full amount is available, so a short supply returns
        // false without draining anything.
        if (grid.extractEssentia(TCReflection.getAspectId(aspect), amount, true) < amount) return false;
        // The real extraction counts only if it takes exactly the requested amount.
        return grid.extractEssentia(TCReflection.getAspectId(aspect), amount, false) == amount;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect aspect, int amount) {
        // A request for 0 or less is true even with nothing stored.
        return this.amountOf(aspect) >= amount;
    }

    @Override
    public int containerContains(Aspect aspect) {
        // Capped to int range as in getAspects.
        return (int) Math.min(this.amountOf(aspect), Integer.MAX_VALUE);
    }
}
