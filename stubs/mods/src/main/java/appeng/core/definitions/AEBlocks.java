// Stand-in for AE2's AEBlocks: the AE2 blocks a player builds a network from (drive, creative energy cell, wireless
// access point), each with its block item and block entity type, registered under the ae2 namespace.
package appeng.core.definitions;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import appeng.block.AEBaseEntityBlock;
import appeng.block.networking.WirelessAccessPointBlock;
import appeng.block.storage.DriveBlock;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;

/**
 * Registers each block, with a plain block item under the same ae2 id, while the class loads; the
 * creative energy cell is a bare AEBaseEntityBlock here, not AE2's own energy cell block class.
 */
public final class AEBlocks {
    public static final Block DRIVE = block("drive", new DriveBlock(BlockBehaviour.Properties.of()));
    public static final Block CREATIVE_ENERGY_CELL = block("creative_energy_cell",
            new AEBaseEntityBlock(BlockBehaviour.Properties.of(), () -> AEBlocks.CREATIVE_ENERGY_CELL_BE));
    public static final Block WIRELESS_ACCESS_POINT = block("wireless_access_point",
            new WirelessAccessPointBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final BlockEntityType<DriveBlockEntity> DRIVE_BE = type("drive", DriveBlockEntity::new, DRIVE);
    public static final BlockEntityType<CreativeEnergyCellBlockEntity> CREATIVE_ENERGY_CELL_BE =
            type("creative_energy_cell", CreativeEnergyCellBlockEntity::new, CREATIVE_ENERGY_CELL);
    public static final BlockEntityType<WirelessAccessPointBlockEntity> WIRELESS_ACCESS_POINT_BE =
            type("wireless_access_point", WirelessAccessPointBlockEntity::new, WIRELESS_ACCESS_POINT);

    private AEBlocks() {
    }

    private static Block block(String name, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ae2", name);
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static <T extends BlockEntity> BlockEntityType<T> type(String name, BlockEntityType.BlockEntitySupplier<T> factory, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", name),
                new BlockEntityType<>(factory, Set.of(block), null));
    }
}
