/*
 * A ticking bloom that, on the server, roughly every 20 ticks tries to revert one randomly chosen
 * nearby biome column away from the tainted land, eerie or magical forest biomes, and on the
 * client plays a roots sound on its first tick. tick advances both counters, purifyRandomColumn
 * picks the column, and restoreColumn does the biome change and reports whether it took effect.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public final class EtherealBloomBlockEntity extends BlockEntity {
    private int counter;
    private int growthCounter;

    public EtherealBloomBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ETHEREAL_BLOOM.get(), pos, state);
    }

    public int counter() {
        return this.counter;
    }

    public int growthCounter() {
        return this.growthCounter;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, EtherealBloomBlockEntity blockEntity) {
        // Zero means the counter has not been seeded yet; a random start of 0 to 99 puts separate
        // blooms on different purification ticks.
        if (blockEntity.counter == 0) {
            blockEntity.counter = level.random.nextInt(100);
        }

        ++blockEntity.counter;
        if (!level.isClientSide && blockEntity.counter % 20 == 0 && level instanceof ServerLevel serverLevel) {
            blockEntity.purifyRandomColumn(serverLevel, level.random);
        }

        // growthCounter is only 0 before the first increment, so each client instance plays the
        // sound once.
        if (level.isClientSide && blockEntity.growthCounter == 0) {
            level.playLocalSound(
                    pos.getX() + 0.5D,
                    pos.getY() + 0.5D,
                    pos.getZ() + 0.5D,
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "roots")),
                    SoundSource.BLOCKS,
                    1.0F,
                    0.6F,
                    false
            );
        }

        ++blockEntity.growthCounter;
    }

    public boolean purifyRandomColumn(ServerLevel level, net.minecraft.util.RandomSource random) {
        // Each offset is a difference of two values in 0 to 7, so it ranges from -7 to 7 and
        // clusters near 0; only corners are cut, for example dx 7 and dz 6 gives 85, which is over
        // 81 and skips this attempt.
        int dx = random.nextInt(8) - random.nextInt(8);
        int dz = random.nextInt(8) - random.nextInt(8);
        if (dx * dx + dz * dz > 81) {
            return false;
        }

        BlockPos target = this.worldPosition.offset(dx, 0, dz);
        return restoreColumn(level, target);
    }

    public static boolean restoreColumn(ServerLevel level, BlockPos target) {
        Holder<net.minecraft.world.level.biome.Biome> biome = level.getBiome(target);
        boolean taintedLand = biome.is(TCBiomes.TAINTED_LAND);
        if (!taintedLand && !biome.is(TCBiomes.EERIE) && !biome.is(TCBiomes.MAGICAL_FOREST)) {
            return false;
        }

        // Tainted land is forced to plains and counts as success only if the column now reads as
        // plains.
        if (taintedLand) {
            return ThaumcraftBiomeMutation.setColumn(level, target.getX(), target.getZ(), net.minecraft.world.level.biome.Biomes.PLAINS)
                    && level.getBiome(target).is(net.minecraft.world.level.biome.Biomes.PLAINS);
        }

        // The other two biomes are regenerated from world noise, and the attempt fails if the
        // noise yields the same biome again.
        return ThaumcraftBiomeMutation.restoreColumnFromNoise(level, target)
                && !level.getBiome(target).is(biome.unwrapKey().orElseThrow());
    }
}
