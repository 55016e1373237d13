/*
 * Carries a taint block state as a falling entity spawned by `fall` at the centre of a launch
 * position, remembering a separate source position. On its first server tick it checks that the
 * source block still equals the carried state: it removes that block if so and discards itself if
 * not. Every tick applies gravity, drag and movement. On the server it times out while airborne;
 * once it is grounded or over dense flux goo, it may place the carried block and then always
 * discards itself. `sourcePos` and `sourceValidated` are saved so a reloaded entity does not check
 * its source again.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;

/** Falling taint block. The source block is removed only once the entity is ticking on the server. */
public final class FallingTaintEntity extends FallingBlockEntity {
    /**
     * Stays at the origin until the constructor or a load sets it from the Old keys.
     */
    private BlockPos sourcePos = BlockPos.ZERO;
    /**
     * Ensures the source block is checked and removed at most once.
     */
    private boolean sourceValidated;

    public FallingTaintEntity(EntityType<? extends FallingTaintEntity> type, Level level) {
        super(type, level);
    }

    public FallingTaintEntity(Level level, double x, double y, double z, BlockState state, BlockPos source) {
        this(TCEntityTypes.FALLING_TAINT.get(), level);
        // The block state is set by feeding a tag with only BlockState through
        // `readAdditionalSaveData`. That also runs this class's override, which sets `sourcePos`
        // to (0,0,0); the assignment below overwrites it.
        CompoundTag init = new CompoundTag();
        init.put("BlockState", NbtUtils.writeBlockState(state));
        readAdditionalSaveData(init);
        blocksBuilding = true; setPos(x, y, z); setDeltaMovement(Vec3.ZERO);
        xo = x; yo = y; zo = z; setStartPos(source); sourcePos = source.immutable();
        dropItem = false;
    }

    public static FallingTaintEntity fall(Level level, BlockPos source, BlockPos launch, BlockState state) {
        // Adding 0.5 to each coordinate centres the entity in the launch block.
        FallingTaintEntity entity = new FallingTaintEntity(level, launch.getX() + 0.5D, launch.getY() + 0.5D, launch.getZ() + 0.5D, state, source);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public void tick() {
        BlockState carried = getBlockState();
        // An empty carried state would place nothing, so the entity is dropped at once.
        if (carried.isAir()) { discard(); return; }

        if (!level().isClientSide && !sourceValidated) {
            // If the source no longer holds the same state, for example because it was already
            // broken, the entity vanishes without removing or placing anything.
            if (!level().getBlockState(sourcePos).equals(carried)) { discard(); return; }
            level().removeBlock(sourcePos, false);
            sourceValidated = true;
        }

        ++time;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());

        if (!level().isClientSide) {
            BlockPos pos = blockPosition();
            BlockState below = level().getBlockState(pos.below());
            // Flux goo with density 4 or more counts as a landing surface, even while the entity
            // is not on the ground.
            boolean deepGoo = below.is(TCBlocks.FLUX_GOO.get()) && FluxBlock.density(below) >= 4;
            if (!onGround() && !deepGoo) {
                // Airborne timeout: after 100 ticks when outside the build height range, and after
                // 600 ticks in any case.
                if ((time > 100 && (pos.getY() <= level().getMinBuildHeight() || pos.getY() > level().getMaxBuildHeight())) || time > 600) { discard(); }
            } else {
                BlockState existing = level().getBlockState(pos);
                if (existing.is(Blocks.PISTON) || existing.is(Blocks.STICKY_PISTON) || existing.is(Blocks.MOVING_PISTON) || existing.is(Blocks.PISTON_HEAD)) {
                    // Inside any piston block, the entity bounces instead of landing. A vertical
                    // speed of -0.4 becomes 0.2 and horizontal speed is cut to 70%.
                    setDeltaMovement(getDeltaMovement().multiply(0.7D, -0.5D, 0.7D)); return;
                }
                boolean replaceable = existing.is(TCBlocks.TAINT_FIBRES.get()) || existing.is(TCBlocks.FLUX_GOO.get()) ||
                        existing.canBeReplaced(new DirectionalPlaceContext(level(), pos, Direction.DOWN, ItemStack.EMPTY, Direction.UP));
                // The block is placed only where the spot can be replaced and the block below
                // cannot be fallen into; in every other case the entity is discarded without
                // placing.
                if (replaceable && !canFallBelow(level(), pos.below())) {
                    level().setBlock(pos, carried, Block.UPDATE_ALL);
                    level().playSound(null, pos, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "gore")),
                            SoundSource.BLOCKS, 0.5F, 0.8F);
                }
                discard();
            }
        }
        // Drag of 0.98 runs on both sides every tick, after the landing logic.
        setDeltaMovement(getDeltaMovement().scale(0.98D));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("OldX", sourcePos.getX()); tag.putInt("OldY", sourcePos.getY()); tag.putInt("OldZ", sourcePos.getZ());
        tag.putBoolean("SourceValidated", sourceValidated);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        sourcePos = new BlockPos(tag.getInt("OldX"), tag.getInt("OldY"), tag.getInt("OldZ"));
        // A nonzero `time`, read by the base class, also marks the source as validated, so an
        // entity that had already ticked is not checked again after reload.
        sourceValidated = tag.getBoolean("SourceValidated") || time > 0;
        setStartPos(sourcePos);
    }

    public static boolean canFallBelow(Level level, BlockPos pos) {
        // Any log in the 3×3×3 cube around the position stops further falling.
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getBlockState(near).is(BlockTags.LOGS)) return false;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return true;
        if (state.is(TCBlocks.FLUX_GOO.get()) && FluxBlock.density(state) >= 4) return false;
        if (state.is(TCBlocks.TAINT_FIBRES.get()) || state.is(Blocks.FIRE)) return true;
        // Otherwise the entity can fall into any replaceable block or any block holding a fluid.
        return state.canBeReplaced() || !state.getFluidState().isEmpty();
    }

    public int fallTime() { return time; }
}
