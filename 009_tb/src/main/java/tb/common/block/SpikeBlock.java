/*
 * Defines a half-height spike block that needs a sturdy top face below it and hurts living
 * entities that walk into it, on the server only. Its Kind fixes the damage amount and, for void
 * spikes, the damage source. A hit that lands marks the state BLOODY. Using enchanted fabric on a
 * bloody spike clears the mark and gives back bloody fabric, and breaking the block always returns
 * the plain spike.
 */
package tb.common.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import tb.common.registry.TBItems;
import thaumcraft.common.registry.TCItems;

/**
 * Spikes hurt living things standing in them, unless powered or the victim wears Void Boots.
 * Hurting something makes the spike bloody; enchanted fabric cleans it.
 */
public class SpikeBlock extends Block {
    public static final BooleanProperty BLOODY = BooleanProperty.create("bloody");
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 8.0D, 16.0D);

    /**
     * Set per registered block, it picks the damage amount and the damage source used in
     * entityInside.
     */
    private final Kind kind;

    public SpikeBlock(Kind kind, BlockBehaviour.Properties properties) {
        // With no collision, entities can enter the block space, which is what makes entityInside
        // run.
        super(properties.noCollission().noOcclusion());
        this.kind = kind;
        this.registerDefaultState(this.stateDefinition.any().setValue(BLOODY, false));
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Checked on placement and, through updateShape, whenever the block below changes.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Only a change below can remove support, so every other direction falls through to the
        // default handling.
        return direction == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Any redstone signal reaching the block disarms it for as long as the signal lasts.
        if (level.isClientSide || !(entity instanceof LivingEntity living) || level.hasNeighborSignal(pos)
                || living.getItemBySlot(EquipmentSlot.FEET).is(TCItems.VOID_BOOTS.get())) {
            return;
        }
        DamageSource source = this.kind == Kind.VOID
                // Void spikes strike as a player so the kill counts as a player kill.
                ? level.damageSources().playerAttack(FakePlayerFactory.getMinecraft((ServerLevel) level))
                : level.damageSources().source(DamageTypes.CACTUS);
        // hurt returns false when the hit does not land, for example during invulnerability
        // frames, so only landed hits mark the spike. A spike that is already bloody is not
        // rewritten.
        if (living.hurt(source, this.kind.damage) && !state.getValue(BLOODY)) {
            level.setBlockAndUpdate(pos, state.setValue(BLOODY, true));
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // Any other item, or a clean spike, falls through to normal block use.
        if (!state.getValue(BLOODY) || !stack.is(TCItems.ENCHANTED_FABRIC.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success so the arm swings; the state, stack and inventory change
        // on the server.
        if (!level.isClientSide) {
            level.setBlockAndUpdate(pos, state.setValue(BLOODY, false));
            stack.shrink(1);
            ItemStack bloody = new ItemStack(TBItems.BLOODY_FABRIC.get());
            // A full inventory drops the bloody fabric at the player instead.
            if (!player.getInventory().add(bloody)) {
                player.drop(bloody, false);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // One spike of this block drops whatever the state, so the BLOODY mark is not kept.
        return List.of(new ItemStack(this));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BLOODY);
    }

    public enum Kind {
        /**
         * Damage is in half-heart points: iron and void deal 8, and thaumium deals 14. Void
         * differs only in its damage source.
         */
        IRON(8.0F),
        THAUMIUM(14.0F),
        VOID(8.0F);

        private final float damage;

        Kind(float damage) {
            this.damage = damage;
        }
    }
}
