package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

/**
 * The paving stone of warding keeps warding aura blocks in the two blocks above it (they hold off
 * mobs, not players) and pushes airborne non-player mobs back. A redstone signal stops the pushing
 * and opens the aura.
 */
public final class WardingStoneBlockEntity extends BlockEntity {
    private int count;

    public WardingStoneBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.WARDING_STONE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WardingStoneBlockEntity stone) {
        // A zero count starts at a random 0..99, so stones placed together don't pulse in step.
        if (stone.count == 0) {
            stone.count = level.random.nextInt(100);
        }
        if (stone.count % 5 == 0 && !level.hasNeighborSignal(pos)) {
            AABB above = new AABB(pos.getX(), pos.getY() - 1, pos.getZ(), pos.getX() + 1, pos.getY() + 3, pos.getZ() + 1).inflate(0.1D);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, above)) {
                if (!entity.onGround() && !(entity instanceof Player)) {
                    // Pushed 0.2 back against its facing and slightly down.
                    float radians = (entity.getYRot() + 180.0F) * Mth.DEG_TO_RAD;
                    entity.push(-Mth.sin(radians) * 0.2F, -0.1D, Mth.cos(radians) * 0.2F);
                    entity.hurtMarked = true;
                }
            }
        }
        if (++stone.count % 100 == 0) {
            project(level, pos.above());
            project(level, pos.above(2));
        }
    }

    private static void project(Level level, BlockPos pos) {
        BlockState existing = level.getBlockState(pos);
        if (!existing.is(TCBlocks.WARDING_AURA.get()) && existing.canBeReplaced()) {
            level.setBlock(pos, TCBlocks.WARDING_AURA.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
