/*
 * Handles player and redstone interaction for an essentia jar whose contents, label filter and
 * facing live in a JarBlockEntity. Placement loads the item's stored data into the block entity,
 * and drops rebuild an item from it through createDropStack. useItemOn handles labels, then filled
 * phials, then empty phials in that order. useWithoutItem handles shift-clicks, and the comparator
 * output is derived from the fill ratio. State changes happen only on the server, while both sides
 * return matching sided results so the client shows the hand swing.
 */
package thaumcraft.common.blocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;

/**
 * Essentia jar: labelling, phial fill/empty, shift-click label or
 * contents removal, and analogue fill-level output.
 */
public class JarBlock extends Block implements EntityBlock {
    /**
     * The body is 10x12x10 pixels centred on the block, and a 6x2x6 lid sits on top; the combined
     * shape is used for both outline and collision.
     */
    private static final VoxelShape BODY = Block.box(3, 0, 3, 13, 12, 13);
    private static final VoxelShape LID = Block.box(5, 12, 5, 11, 14, 11);
    private static final VoxelShape SHAPE = Shapes.or(BODY, LID);

    public JarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JarBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof JarBlockEntity jar) {
            // Server only: restores the contents carried by the placed item stack, the counterpart
            // of the drop built in getDrops.
            jar.loadItemData(stack);
        }
    }

    @Override protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return SHAPE;
    }

    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof JarBlockEntity jar)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.is(TCItems.JAR_LABEL.get())) {
            // The jar's current aspect takes priority over the label's, so a blank label on a
            // filled jar still filters to its contents. A blank label on an empty jar finds no
            // aspect.
            Aspect labelAspect = labelAspect(stack);
            Aspect aspect = jar.getAspect() != null ? jar.getAspect() : labelAspect;
            // When there is no aspect or a filter already exists, the click is reported as handled
            // but nothing changes and the label is not used.
            if (aspect == null || jar.getFilter() != null) {
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // Facing and label use happen only if setFilter accepts the aspect; creative players
            // keep the label.
            if (!level.isClientSide && jar.setFilter(aspect)) {
                // Stores the face toward the player, which useWithoutItem later compares with the
                // clicked face to remove the label.
                jar.setFacing(facingFor(player));
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45f, 0.9f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Filled phials are checked before the empty-phial branch.
        Aspect filledPhialAspect = filledPhialAspect(stack);
        if (filledPhialAspect != null) {
            // A phial holds 8 essentia and is emptied only when all 8 fit, meaning nothing is left
            // over; a part that fitted is taken back out, as the phial stays full.
            if (!level.isClientSide) {
                // For example, if only 5 fit, remaining is 3 and those 5 are taken back out;
                // remaining 8 means nothing was added and nothing needs undoing.
                int remaining = jar.addToContainer(filledPhialAspect, 8);
                if (remaining == 0) {
                    consumeAndGive(player, stack, new ItemStack(TCItems.GLASS_PHIAL.get()));
                    level.playSound(null, pos, SoundEvents.GENERIC_SWIM, SoundSource.BLOCKS, 0.25f, 1f);
                } else if (remaining < 8) {
                    jar.takeFromContainer(filledPhialAspect, 8 - remaining);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // An empty phial is filled only from a jar that has an aspect and holds at least 8
        // essentia.
        if (stack.is(TCItems.GLASS_PHIAL.get()) && jar.getAspect() != null
                && jar.getAmount() >= 8) {
            Aspect aspect = jar.getAspect();
            // The phial is handed over only if takeFromContainer reports that the 8 were removed.
            if (!level.isClientSide && jar.takeFromContainer(aspect, 8)) {
                consumeAndGive(player, stack, filledPhialStack(aspect));
                level.playSound(null, pos, SoundEvents.GENERIC_SWIM, SoundSource.BLOCKS, 0.25f, 1f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof JarBlockEntity jar)) {
            return InteractionResult.PASS;
        }
        // Without shift, the click still reports success but changes nothing.
        if (!level.isClientSide && player.isShiftKeyDown()) {
            Direction clickedFace = hitResult.getDirection();
            // The label comes off only when the player clicks the horizontal face whose index
            // equals the stored facing. Any other face, such as the top, or a jar with no label,
            // empties the contents instead.
            Aspect removedFilter = jar.getFilter() != null && clickedFace.getAxis().isHorizontal()
                    && clickedFace.get3DDataValue() == jar.getFacing()
                    ? jar.removeFilter() : null;
            if (removedFilter != null) {
                // The dropped label carries the removed aspect, so applying it again restores the
                // same filter.
                popResource(level, pos, labelStack(removedFilter));
                level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45f, 1.1f);
            } else {
                jar.clearContents();
                level.playSound(null, pos, tcSound("jar"), SoundSource.BLOCKS, 0.45f, 0.8f);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // A ticker exists only on the server and only for the essentia jar type, and the cast
        // relies on that type check.
        return !level.isClientSide && type == TCBlockEntityTypes.ESSENTIA_JAR.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                JarBlockEntity.serverTick(tickLevel, tickPos, tickState, (JarBlockEntity) blockEntity)
                : null;
    }

    @Override protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof JarBlockEntity jar && jar.getAmount() > 0) {
            // A non-empty jar maps to 1 to 15: half full gives floor(7)+1 = 8 and full gives 15,
            // while an empty jar gives 0.
            return (int) Math.floor(jar.getAmount() / (double) jar.getMaxAmount() * 14.0) + 1;
        }
        return 0;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // When the loot context carries the jar's block entity, its single drop stack with
        // contents replaces the loot table's result.
        BlockEntity blockEntity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof JarBlockEntity jar) {
            return List.of(jar.createDropStack());
        }
        return super.getDrops(state, params);
    }

    @Override public boolean canDropFromExplosion(BlockState state, BlockGetter level,
            BlockPos pos, Explosion explosion) {
        // Returns true regardless of the explosion, so the jar drops its item whenever an
        // explosion destroys it.
        return true;
    }

    /** Facing index opposite to the direction the player looks. */
    protected static int facingFor(Player player) {
        // get3DDataValue gives 2 to 5 for horizontal directions: a player facing north yields
        // south, index 3.
        Direction direction = player.getDirection().getOpposite();
        return direction.get3DDataValue();
    }

    @Nullable
    protected static Aspect labelAspect(ItemStack stack) {
        // The AspectFilter key is read before Aspect, so a label carrying both resolves to its
        // filter.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("AspectFilter")) {
            return Aspect.get(tag.getString("AspectFilter"));
        }
        if (tag.contains("Aspect")) {
            return Aspect.get(tag.getString("Aspect"));
        }
        return null;
    }

    protected static ItemStack labelStack(Aspect aspect) {
        ItemStack label = new ItemStack(TCItems.JAR_LABEL.get());
        if (aspect != null) {
            CustomData.update(DataComponents.CUSTOM_DATA, label,
                    tag -> tag.putString("AspectFilter", aspect.tag()));
        }
        return label;
    }

    /** Reads the aspect from a per-aspect phial item id, or from the
     * generic phial's custom data. */
    @Nullable
    protected static Aspect filledPhialAspect(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items in the thaumcraft namespace count as phials.
        if (!key.getNamespace().equals("thaumcraft")) return null;
        String path = key.getPath();
        if (path.startsWith("phial_of_essentia_")) {
            // The aspect tag is the id suffix, so phial_of_essentia_X resolves through
            // Aspect.get("X").
            return Aspect.get(path.substring("phial_of_essentia_".length()));
        }
        if (path.equals("phial_of_essentia")) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (tag.contains("Aspect")) return Aspect.get(tag.getString("Aspect"));
        }
        return null;
    }

    protected static ItemStack filledPhialStack(Aspect aspect) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("thaumcraft",
                "phial_of_essentia_" + aspect.tag());
        // Falls back to the generic phial when no per-aspect item is registered, and tags it so
        // filledPhialAspect can read the aspect back.
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(TCItems.PHIAL_OF_ESSENTIA.get());
        ItemStack stack = new ItemStack(item);
        if (item == TCItems.PHIAL_OF_ESSENTIA.get()) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putString("Aspect", aspect.tag()));
        }
        return stack;
    }

    protected static void consumeAndGive(Player player, ItemStack source, ItemStack result) {
        // Creative players neither lose the source item nor receive the result.
        if (!player.getAbilities().instabuild) {
            source.shrink(1);
            // If the inventory cannot take the result, it is dropped at the player instead.
            if (!player.getInventory().add(result)) {
                player.drop(result, false);
            }
        }
    }

    private static SoundEvent tcSound(String name) {
        // Builds a variable-range sound event in the thaumcraft namespace from the given name.
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
