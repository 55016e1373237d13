// Stand-in for NeoForge's RegisterCapabilitiesEvent: mods attach capability providers to blocks, block entity types and items.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C, B extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<B> type,
            ICapabilityProvider<? super B, C, T> provider) {
        capability.register(type, provider);
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            capability.register(block, provider);
        }
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            // A second provider for the same item replaces the first in this stub, where NeoForge
            // keeps every provider and asks them in order until one answers.
            capability.byItem.put(item.asItem(), provider);
        }
    }

    public boolean isBlockRegistered(BlockCapability<?, ?> capability, Block block) {
        return capability.byBlock.containsKey(block);
    }
}
