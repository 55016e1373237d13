/*
 * One constructor flag switches these planks between plain vanilla behaviour and the ender
 * variant. Each override checks the flag first and otherwise returns what Block would.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Planks of the thaumic trees. Ender planks resist the dragon, never burn and keep a fire lit.
 */
public class ThaumicPlanksBlock extends Block {
    private final boolean ender;

    public ThaumicPlanksBlock(BlockBehaviour.Properties properties, boolean ender) {
        super(properties);
        this.ender = ender;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Only the dragon is refused, and only by ender planks; every other entity gets the
        // default answer.
        return (!this.ender || !(entity instanceof EnderDragon)) && super.canEntityDestroy(state, level, pos, entity);
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Zero flammability and zero spread speed together keep fire from catching on ender planks
        // or spreading from them.
        return this.ender ? 0 : super.getFlammability(state, level, pos, direction);
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return this.ender ? 0 : super.getFireSpreadSpeed(state, level, pos, direction);
    }

    @Override
    public boolean isFireSource(BlockState state, LevelReader level, BlockPos pos, Direction direction) {
        // Because ender planks count as a fire source, fire resting on top of them is not put out
        // by age, as on netherrack.
        return this.ender || super.isFireSource(state, level, pos, direction);
    }
}
