/*
 * Spawns wisp particles at a nitor block's centre on the client only; it stores no state.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCParticles;

public final class NitorBlockEntity extends BlockEntity {
    public NitorBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.NITOR.get(), pos, state);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                  NitorBlockEntity nitor) {
        RandomSource random = level.random;
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 0.5D;
        double z = pos.getZ() + 0.5D;
        // A large wisp spawns on about one tick in five, drifting up to 0.2 sideways on x and z
        // with no vertical speed. A small one spawns on about one tick in seven, within 0.1.
        if (random.nextInt(5) == 0) {
            // The offsets are uniform: nextFloat 0.75 gives -0.2 + 0.3 = 0.1.
            double dx = -0.2D + random.nextFloat() * 0.4D;
            double dz = -0.2D + random.nextFloat() * 0.4D;
            level.addParticle((ParticleOptions) TCParticles.NITOR_WISP_LARGE.get(), x, y, z, dx, 0.0D, dz);
        }
        if (random.nextInt(7) == 0) {
            double dx = -0.1D + random.nextFloat() * 0.2D;
            double dz = -0.1D + random.nextFloat() * 0.2D;
            level.addParticle((ParticleOptions) TCParticles.NITOR_WISP_SMALL.get(), x, y, z, dx, 0.0D, dz);
        }
    }
}
