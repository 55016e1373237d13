// Stand-in for Minecraft's TreeGrower: which configured tree feature a sapling grows into (the single tree; no mega trees or flowers here).
package net.minecraft.world.level.block.grower;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TreeGrower {
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree,
            Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.tree = tree;
    }

    /** Replaces the sapling with its tree; the sapling is put back when the tree cannot be placed. */
    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        ConfiguredFeature<?, ?> feature = tree.map(key -> level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).get(key)).orElse(null);
        if (feature == null) {
            return false;
        }
        level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_NONE);
        if (feature.place(level, generator, random, pos)) {
            return true;
        }
        level.setBlock(pos, state, Block.UPDATE_NONE);
        return false;
    }
}
