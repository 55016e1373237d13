// Stand-in for the EnderStorage mod: present, so mods' EnderStorage compatibility loads; it registers its ender chest,
// whose block entity is set to the all-white frequency.
package codechicken.enderstorage;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.common.Mod;

import codechicken.enderstorage.api.Frequency;
import codechicken.enderstorage.tile.TileEnderChest;
import codechicken.lib.colour.EnumColour;

@Mod("enderstorage")
public final class EnderStorage {
    private static Block enderChest;
    private static BlockEntityType<TileEnderChest> enderChestType;

    public EnderStorage() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("enderstorage", "ender_chest");
        enderChest = Registry.register(BuiltInRegistries.BLOCK, id, new EnderChestBlock(BlockBehaviour.Properties.of()));
        enderChestType = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, new BlockEntityType<>((pos, state) -> new TileEnderChest(
                enderChestType, pos, state, new Frequency(EnumColour.WHITE, EnumColour.WHITE, EnumColour.WHITE, Optional.empty(), Optional.empty())),
                Set.of(enderChest), null));
    }

    /**
     * Unlike EnderStorage's ender chest, this block has no use action, so it neither opens its
     * storage nor takes dyes to change its frequency.
     */
    private static final class EnderChestBlock extends Block implements EntityBlock {
        EnderChestBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return enderChestType.create(pos, state);
        }
    }
}
