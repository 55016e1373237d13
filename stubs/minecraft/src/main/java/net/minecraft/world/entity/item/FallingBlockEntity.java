// Stand-in for Minecraft's FallingBlockEntity: carries a block state down under gravity and places it where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    protected static final EntityDataAccessor<BlockPos> DATA_START_POS = SynchedEntityData.defineId(FallingBlockEntity.class, EntityDataSerializers.BLOCK_POS);
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Lifts the block out of the level as a falling block at the same place. */
    public static FallingBlockEntity fall(net.minecraft.server.level.ServerLevel level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        // Keeps the state as given, while Minecraft clears a waterlogged property first.
        entity.blockState = state;
        entity.blocksBuilding = true;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.xo = entity.getX();
        entity.yo = entity.getY();
        entity.zo = entity.getZ();
        entity.setStartPos(entity.blockPosition());
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public void disableDrop() {
        dropItem = false;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setStartPos(BlockPos pos) {
        entityData.set(DATA_START_POS, pos);
    }

    public BlockPos getStartPos() {
        return entityData.get(DATA_START_POS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START_POS, BlockPos.ZERO);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide()) {
            BlockPos pos = blockPosition();
            // Lands as soon as the block below blocks motion, unlike Minecraft, which waits for
            // the entity to touch the ground and checks that the spot can take the block; the
            // block is always placed, never broken or dropped.
            if (level().getBlockState(pos.below()).blocksMotion()) {
                level().setBlock(pos, blockState, Block.UPDATE_ALL);
                discard();
            } else if (time > 600) {
                discard();
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = NbtUtils.readBlockState(net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("BlockState"));
        time = tag.getInt("Time");
        if (tag.contains("DropItem")) {
            dropItem = tag.getBoolean("DropItem");
        }
    }
}
