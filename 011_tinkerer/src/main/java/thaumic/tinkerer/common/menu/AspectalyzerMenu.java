/*
 * Menu over the aspectalyzer's single slot, with no synced data values. The client instance finds
 * the analyzer from the opening buffer, or falls back to an empty one-slot container. aspects
 * reads slot 0 of whichever container backs the menu, so the client works from its own synced copy
 * of the item.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;

import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * Analyzer slot 0, then the player inventory. The screen reads the held item's aspects.
 */
public final class AspectalyzerMenu extends MachineMenu {

    public AspectalyzerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, clientContainer(inventory, buf));
    }

    public AspectalyzerMenu(int id, Inventory inventory, Container analyzer) {
        super(TTMenuTypes.ASPECTALYZER.get(), id, inventory, analyzer, new SimpleContainerData(0), 80, 34);
    }

    private static Container clientContainer(Inventory inventory, RegistryFriendlyByteBuf buf) {
        AspectalyzerBlockEntity analyzer = blockEntity(inventory, buf, AspectalyzerBlockEntity.class);
        return analyzer != null ? analyzer : new SimpleContainer(1);
    }

    public AspectList aspects() {
        ItemStack stack = machine.getItem(0);
        AspectList tags = stack.isEmpty() ? null : ItemAspectRegistry.getObjectTags(stack);
        // A null result from the registry becomes an empty list, so callers never receive null.
        return tags == null ? new AspectList() : tags;
    }
}
