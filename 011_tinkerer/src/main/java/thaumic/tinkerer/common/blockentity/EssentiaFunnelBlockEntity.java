/*
 * Single-slot block entity whose only rule of its own is that slot 0 accepts jar block items.
 * Storage, saving and client sync all come from SingleSlotBlockEntity.
 */
package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.items.JarBlockItem;

import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Holds one essentia jar in slot 0, shown inside the funnel by its renderer.
 */
public final class EssentiaFunnelBlockEntity extends SingleSlotBlockEntity {

    public EssentiaFunnelBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.ESSENTIA_FUNNEL.get(), pos, state);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && stack.getItem() instanceof JarBlockItem;
    }
}
