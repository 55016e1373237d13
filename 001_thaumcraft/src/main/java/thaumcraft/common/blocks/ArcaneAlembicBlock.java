/*
 * Keeps one aspect of essentia in its block entity and lets players move it with handheld items:
 * jar labels set a filter, glass phials take or add 8 units, and essentia jar items are filled
 * from it. Block state holds the horizontal facing and what sits directly below (an alembic, an
 * alchemical furnace, or neither), set at placement and recomputed whenever the block below
 * changes. Shift-clicking, with or without an item, first removes a label and empties the contents
 * only when no label is present. A label still in the alembic drops as an item when the block is
 * replaced by a different block.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public class ArcaneAlembicBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Support> SUPPORT = EnumProperty.create("support", Support.class);
    /**
     * Pixel-unit boxes: a 12x11x12 body centred on the floor plus a 6x4x6 neck from height 11 to
     * 15, used for both the outline and collision.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2.0D, 0.0D, 2.0D, 14.0D, 11.0D, 14.0D),
            Block.box(5.0D, 11.0D, 5.0D, 11.0D, 15.0D, 11.0D));

    public ArcaneAlembicBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SUPPORT, Support.NONE));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneAlembicBlockEntity(pos, state);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike the bore base, facing is the player's own horizontal direction, not its opposite;
        // support is taken from the block under the position being placed.
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(SUPPORT, supportAt(context.getLevel(), context.getClickedPos().below()));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the downward neighbour affects SUPPORT, so stacking an alembic on another makes the
        // upper one report ALEMBIC, and removing the lower one resets it to NONE.
        if (direction == Direction.DOWN) {
            return state.setValue(SUPPORT, supportAt(level, neighborPos));
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SUPPORT);
    }

    /**
     * Alembic is checked before furnace; anything else, air included, yields NONE.
     */
    private static Support supportAt(BlockGetter level, BlockPos below) {
        BlockState state = level.getBlockState(below);
        if (state.is(TCBlocks.ARCANE_ALEMBIC.get())) {
            return Support.ALEMBIC;
        }
        if (state.is(TCBlocks.ALCHEMICAL_FURNACE.get())) {
            return Support.FURNACE;
        }
        return Support.NONE;
    }

    /**
     * Serialized names are the values the "support" block state property uses.
     */
    public enum Support implements StringRepresentable {
        NONE("none"),
        FURNACE("furnace"),
        ALEMBIC("alembic");

        private final String serializedName;

        Support(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return this.serializedName;
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // Without the expected block entity the click falls through to default handling.
        if (!(level.getBlockEntity(pos) instanceof ArcaneAlembicBlockEntity alembic)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Sneaking takes precedence over every held item, labels and phials included.
        if (player.isShiftKeyDown()) {
            clearOrUnlabel(level, pos, alembic);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.is(TCItems.JAR_LABEL.get())) {
            Aspect labelAspect = labelAspect(stack);
            // A label is applied only if it names an aspect and no filter is set yet; it is
            // consumed, outside creative, only when setFilter reports success.
            if (labelAspect != null && alembic.getFilter() == null) {
                if (!level.isClientSide && alembic.setFilter(labelAspect)) {
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45F, 0.9F);
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // Labels that cannot be applied still report success, so the click is used up here.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Takes exactly 8 units of whatever aspect is held, and only when at least 8 are present.
        if (stack.is(TCItems.GLASS_PHIAL.get()) && alembic.getAspect() != null && alembic.getAmount() >= 8) {
            Aspect aspect = alembic.getAspect();
            if (!level.isClientSide && alembic.takeFromContainer(aspect, 8)) {
                JarBlock.consumeAndGive(player, stack, JarBlock.filledPhialStack(aspect));
                level.playSound(null, pos, SoundEvents.GENERIC_SWIM, SoundSource.BLOCKS, 0.25F, 1.0F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        Aspect phialAspect = JarBlock.filledPhialAspect(stack);
        if (phialAspect != null) {
            if (!level.isClientSide) {
                // addToContainer returns the part it could not store; if all 8 fit, the filled
                // phial is swapped for an empty one. If only part fits, the accepted part is taken
                // back so nothing moves: with 5 left over, 8 - 5 = 3 units are removed again and
                // the phial stays full. With 8 left over nothing was stored.
                int remaining = alembic.addToContainer(phialAspect, 8);
                if (remaining == 0) {
                    JarBlock.consumeAndGive(player, stack, new ItemStack(TCItems.GLASS_PHIAL.get()));
                    level.playSound(null, pos, SoundEvents.GENERIC_SWIM, SoundSource.BLOCKS, 0.25F, 1.0F);
                } else if (remaining < 8) {
                    alembic.takeFromContainer(phialAspect, 8 - remaining);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if ((stack.is(TCItems.JAR_OF_ESSENTIA.get()) || stack.is(TCItems.VOID_JAR_OF_ESSENTIA.get()))
                && alembic.getAspect() != null && alembic.getAmount() > 0) {
            if (!level.isClientSide && fillJarItemFromAlembic(player, stack, alembic)) {
                level.playSound(null, pos, tcSound("jar"), SoundSource.BLOCKS, 0.45F, 0.95F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // An empty-handed click without sneaking still reports success and does nothing else.
        if (level.getBlockEntity(pos) instanceof ArcaneAlembicBlockEntity alembic) {
            if (player.isShiftKeyDown()) {
                clearOrUnlabel(level, pos, alembic);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    private static void clearOrUnlabel(Level level, BlockPos pos, ArcaneAlembicBlockEntity alembic) {
        // State changes and drops happen on the server only; the client just returns.
        if (level.isClientSide) {
            return;
        }
        if (alembic.getFilter() != null) {
            Aspect filter = alembic.removeFilter();
            if (filter != null) {
                // The removed filter comes back as a label carrying the same aspect.
                Block.popResource(level, pos, labelStack(filter));
            }
            level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45F, 1.1F);
        } else {
            alembic.clearContents();
            level.playSound(null, pos, tcSound("alembicknock"), SoundSource.BLOCKS, 0.45F, 1.0F);
            level.playSound(null, pos, SoundEvents.GENERIC_SWIM, SoundSource.BLOCKS, 0.25F, 1.0F);
        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is supplied, so the block entity is never ticked through this block.
        return null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block is replaced by a different block, not on state-only changes
        // such as SUPPORT updates; the filter is read before super.onRemove, which removes the
        // block entity in that case.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof ArcaneAlembicBlockEntity alembic && alembic.getFilter() != null) {
            Block.popResource(level, pos, labelStack(alembic.getFilter()));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The "AspectFilter" key wins over "Aspect"; a stack without custom data reads as an empty tag
     * and gives null.
     */
    private static @Nullable Aspect labelAspect(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (data.contains("AspectFilter")) {
            return Aspect.get(data.getString("AspectFilter"));
        }
        if (data.contains("Aspect")) {
            return Aspect.get(data.getString("Aspect"));
        }
        return null;
    }

    private static ItemStack labelStack(Aspect aspect) {
        ItemStack label = new ItemStack(TCItems.JAR_LABEL.get());
        if (aspect != null) {
            // Written under "AspectFilter", the key labelAspect checks first, so a dropped label
            // can be applied again.
            CustomData.update(DataComponents.CUSTOM_DATA, label, tag -> tag.putString("AspectFilter", aspect.tag()));
        }
        return label;
    }

    private static boolean fillJarItemFromAlembic(Player player, ItemStack source, ArcaneAlembicBlockEntity alembic) {
        Aspect sourceAspect = alembic.getAspect();
        if (sourceAspect == null || alembic.getAmount() <= 0) {
            return false;
        }

        CompoundTag data = source.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        Aspect itemAspect = data.contains("Aspect") ? Aspect.get(data.getString("Aspect")) : null;
        Aspect filter = data.contains("AspectFilter") ? Aspect.get(data.getString("AspectFilter")) : null;
        // Refuses when the jar's stored aspect or its filter names a different aspect than the
        // alembic holds; unlabelled empty jars accept any aspect.
        if ((itemAspect != null && itemAspect != sourceAspect) || (filter != null && filter != sourceAspect)) {
            return false;
        }

        // The stored amount is clamped to 0..64 before computing free space.
        int current = Math.max(0, Math.min(64, data.getInt("Amount")));
        int capacity = 64 - current;
        boolean voidJar = source.is(TCItems.VOID_JAR_OF_ESSENTIA.get());
        if (capacity <= 0 && !voidJar) {
            return false;
        }

        // A void jar swallows everything; the stored amount stays capped at 64
        int amount = voidJar ? alembic.getAmount() : Math.min(capacity, alembic.getAmount());
        // Example: jar holds 50, alembic 20; capacity is 14, so 14 are taken, the jar ends at 64
        // and the alembic at 6. A void jar takes all 20 and still records min(64, 70) = 64.
        if (!alembic.takeFromContainer(sourceAspect, amount)) {
            return false;
        }

        // The filled result is always a single jar holding the new aspect, amount and any filter.
        ItemStack updated = source.copyWithCount(1);
        CustomData.update(DataComponents.CUSTOM_DATA, updated, tag -> {
            tag.putString("Aspect", sourceAspect.tag());
            tag.putInt("Amount", Math.min(64, current + amount));
            if (filter != null) {
                tag.putString("AspectFilter", filter.tag());
            }
        });

        // A lone jar is updated in place; from a larger stack one jar is split off, the stack
        // shrinks outside creative, and the filled jar goes to the inventory or is dropped if it
        // does not fit.
        if (source.getCount() == 1) {
            source.set(DataComponents.CUSTOM_DATA, updated.get(DataComponents.CUSTOM_DATA));
        } else {
            if (!player.getAbilities().instabuild) {
                source.shrink(1);
            }
            if (!player.getInventory().add(updated)) {
                player.drop(updated, false);
            }
        }
        return true;
    }

    /**
     * Builds a variable-range sound event in the "thaumcraft" namespace on each call.
     */
    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
