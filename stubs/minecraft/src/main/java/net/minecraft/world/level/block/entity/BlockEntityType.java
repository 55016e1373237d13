// Stand-in for Minecraft's BlockEntityType: makes a kind of block entity for the blocks that carry it.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<FurnaceBlockEntity> FURNACE = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "furnace", Builder.of(FurnaceBlockEntity::new, net.minecraft.world.level.block.Blocks.FURNACE).build(null));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public static final BlockEntityType<ChestBlockEntity> CHEST = net.minecraft.core.Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "chest", new BlockEntityType<>(ChestBlockEntity::new,
                    Set.of(net.minecraft.world.level.block.Blocks.CHEST, net.minecraft.world.level.block.Blocks.TRAPPED_CHEST), null));

    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = net.minecraft.core.Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "mob_spawner",
            new BlockEntityType<>(SpawnerBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.SPAWNER), null));

    public static final BlockEntityType<TheEndPortalBlockEntity> END_PORTAL = net.minecraft.core.Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "end_portal",
            new BlockEntityType<>(TheEndPortalBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.END_PORTAL), null));

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory;
        // The data-fixer type is dropped here; Minecraft keeps it on the type.
        this.validBlocks = validBlocks;
    }

    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public Set<Block> getValidBlocks() {
        return validBlocks;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            // Set.of throws on a block given twice; Minecraft's builder copies the blocks into an
            // immutable set, which drops duplicates.
            return new Builder<>(factory, Set.of(validBlocks));
        }

        public BlockEntityType<T> build(com.mojang.datafixers.types.Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
