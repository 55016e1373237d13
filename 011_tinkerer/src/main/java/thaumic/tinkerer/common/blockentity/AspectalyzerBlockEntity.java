package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;

import thaumic.tinkerer.common.menu.AspectalyzerMenu;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Holds one item whose aspects it reports, to its menu and to computers.
 */
public final class AspectalyzerBlockEntity extends SingleSlotBlockEntity implements MenuProvider {

    public AspectalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.ASPECTALYZER.get(), pos, state);
    }

    /**
     * The aspects of the held item; empty when the slot is empty or the item has none.
     */
    public AspectList aspects() {
        AspectList tags = isEmpty() ? null : ItemAspectRegistry.getObjectTags(getItem(0));
        return tags == null ? new AspectList() : tags;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.thaumic_tinkerer.aspectalyzer");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new AspectalyzerMenu(id, inventory, this);
    }
}
