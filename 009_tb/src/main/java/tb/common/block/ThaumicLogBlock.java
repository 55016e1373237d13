/*
 * Implements log pillars with the same kind rules as the leaves: ender logs cannot be destroyed by
 * the dragon, and nether logs never burn or spread fire yet keep fire above them burning. Any
 * other kind falls through to the superclass for each of these checks.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Behaviour owner for thaumic special logs.
 */
public final class ThaumicLogBlock extends RotatedPillarBlock {
    private final Kind kind;

    public ThaumicLogBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Only the ender kind refuses the dragon; every other case defers to the superclass.
        return (this.kind != Kind.ENDER || !(entity instanceof EnderDragon)) && super.canEntityDestroy(state, level, pos, entity);
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Nether logs report zero flammability and zero fire spread speed.
        return this.kind == Kind.NETHER ? 0 : super.getFlammability(state, level, pos, direction);
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return this.kind == Kind.NETHER ? 0 : super.getFireSpreadSpeed(state, level, pos, direction);
    }

    @Override
    public boolean isFireSource(BlockState state, LevelReader level, BlockPos pos, Direction direction) {
        return this.kind == Kind.NETHER || super.isFireSource(state, level, pos, direction);
    }

    /**
     * A separate enum from ThaumicLeavesBlock.Kind with the same constants, so a kind value cannot
     * be passed between the two classes directly.
     */
    public enum Kind {
        GOLDEN_OAK,
        PEACEFUL,
        NETHER,
        ENDER
    }
}
