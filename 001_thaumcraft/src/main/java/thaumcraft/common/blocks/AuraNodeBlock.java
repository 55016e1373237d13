/*
 * Defines the aura node block. Unless one of two embedded flags is set, the block is invisible,
 * selectable only through a small centre box, and has no collision; with either flag it renders
 * and collides as a full block. The node's data lives in an AuraNodeBlockEntity that ticks only on
 * the server. Using a wand on the node hands it to TCVisHelper for tapping. A player breaking the
 * node removes it from AuraNodeWorldData and drops wisp essence for its larger aspects.
 * Explosions, entities, fluids and block placement cannot remove or replace it.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.vis.TCVisHelper;
import thaumcraft.common.world.AuraNodeWorldData;

public class AuraNodeBlock extends Block implements EntityBlock
{
    /**
     * Either flag makes the node embedded. Both default to false, and isEmbedded treats them the
     * same.
     */
    public static final BooleanProperty EMBEDDED_IN_SILVERWOOD = BooleanProperty.create("embedded_in_silverwood");
    public static final BooleanProperty EMBEDDED_IN_GREATWOOD = BooleanProperty.create("embedded_in_greatwood");
    /**
     * An 8x8x8 pixel box centred in the block, used as the outline of a free-floating node.
     */
    private static final VoxelShape SHAPE = Block.box(4.0D, 4.0D, 4.0D, 12.0D, 12.0D, 12.0D);
    public static final float EXPLOSION_RESISTANCE = 3_600_000.0F;

    public AuraNodeBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(EMBEDDED_IN_SILVERWOOD, false).setValue(EMBEDDED_IN_GREATWOOD, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(EMBEDDED_IN_SILVERWOOD, EMBEDDED_IN_GREATWOOD);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new AuraNodeBlockEntity(pos, state);
    }

    /**
     * Free-floating nodes draw no block model; embedded ones use the block's model.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state)
    {
        return isEmbedded(state) ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        // Embedded nodes outline as a full cube; free nodes use the small centre box.
        return isEmbedded(state) ? Shapes.block() : SHAPE;
    }

    /**
     * Non-embedded nodes have no collision or support shape, so entities pass through them and
     * nothing can rest on them.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return isEmbedded(state) ? Shapes.block() : Shapes.empty();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos)
    {
        return isEmbedded(state) ? Shapes.block() : Shapes.empty();
    }

    public static boolean isEmbedded(BlockState state)
    {
        return state.getValue(EMBEDDED_IN_SILVERWOOD) || state.getValue(EMBEDDED_IN_GREATWOOD);
    }

    /**
     * Neither fluids nor placed blocks may overwrite the node, whether or not it is embedded.
     */
    @Override
    protected boolean canBeReplaced(BlockState state, Fluid fluid)
    {
        return false;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context)
    {
        return false;
    }

    /**
     * Always reports an empty fluid state, so the block never holds water.
     */
    @Override
    protected FluidState getFluidState(BlockState state)
    {
        return Fluids.EMPTY.defaultFluidState();
    }

    /**
     * Middle-click picks the item that matches the node. A greatwood heart is checked first, then
     * the node type. Any other type, or a missing node entity, gives the plain aura node item.
     */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state)
    {
        if (level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node)
        {
            if (node.isGreatwoodHeart()) return new ItemStack(TCItems.GREATWOOD_HEART_AURA_NODE.get());
            return switch (node.getNodeType())
            {
                case UNSTABLE -> new ItemStack(TCItems.UNSTABLE_AURA_NODE.get());
                case DARK -> new ItemStack(TCItems.DARK_AURA_NODE.get());
                case TAINTED -> new ItemStack(TCItems.TAINTED_AURA_NODE.get());
                case HUNGRY -> new ItemStack(TCItems.HUNGRY_AURA_NODE.get());
                case PURE -> new ItemStack(TCItems.PURE_AURA_NODE.get());
                default -> new ItemStack(TCItems.AURA_NODE.get());
            };
        }
        return new ItemStack(TCItems.AURA_NODE.get());
    }

    /**
     * Wand use records the node as the stack's tapping target and starts item use on both sides.
     * Only the server reads the tap rate and preserve setting from TCVisHelper and moves vis into
     * the wand. Other items fall through to the default block interaction.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult)
    {
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
        {
            TCVisHelper.setTappingTarget(stack, level, pos);
            player.startUsingItem(hand);
            if (!level.isClientSide
                    && level instanceof ServerLevel serverLevel
                    && level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node)
            {
                int rate = TCVisHelper.tapRate(player, stack, wand.variant());
                boolean preserve = TCVisHelper.shouldPreserveNode(player, stack, wand.variant());
                TCVisHelper.tapNodeIntoWand(serverLevel, player, stack, wand.variant(), node, rate, preserve);
                level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.25F, 1.45F);
            }
            // sidedSuccess marks the click as handled on both sides, so no further interaction
            // runs for this hand.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * No ticker is given on the client or for any other block entity type; the cast relies on that
     * type check.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
    {
        return level.isClientSide || type != TCBlockEntityTypes.AURA_NODE.get()
                ? null
                : (tickLevel, tickPos, tickState, blockEntity) -> AuraNodeBlockEntity.serverTick(tickLevel, tickPos, tickState, (AuraNodeBlockEntity) blockEntity);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random)
    {
    }

    /**
     * Together with canDropFromExplosion, the empty onBlockExploded and the resistance value, this
     * keeps mobs and explosions from removing the node or dropping it as an item.
     */
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity)
    {
        return false;
    }

    @Override
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion)
    {
        return false;
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion)
    {
        // No normal explosion handling for aura nodes.
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion)
    {
        return EXPLOSION_RESISTANCE;
    }

    /**
     * Server-side cleanup runs before super, while the block entity and its aspects can still be
     * read.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player)
    {
        if (!level.isClientSide
                && level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node)
        {
            handleNodeBreak(level, pos, node);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void handleNodeBreak(Level level, BlockPos pos, AuraNodeBlockEntity node)
    {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Breaking an aura node removes it from the world data and releases aspect-bearing wisps.
        AuraNodeWorldData.get(serverLevel).forgetNode(pos);
        dropWispEssenceLike1710(level, pos, node.getAspects());

        // The sound and the burst packet both reach everyone near the node centre, the packet
        // within 32 blocks. A null excluded player means no one is skipped.
        level.playSound(null, pos, tcSound("craftfail"), SoundSource.BLOCKS, 1.0F, 1.0F);
        PacketDistributor.sendToPlayersNear(
                serverLevel,
                null,
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                32.0D,
                new TCNetwork.NodeBurstPayload(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
        );
    }

    /**
     * Resolves to the id thaumcraft:name as a variable-range event.
     */
    private static SoundEvent tcSound(String name)
    {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    /**
     * Each aspect's amount is divided by 100 to get whole vis. Aspects under 5 vis drop nothing;
     * the others drop amountVis/10 + 1 essences. Example: 2350 gives 23 vis and three drops, while
     * 499 gives 4 vis and none.
     */
    private static void dropWispEssenceLike1710(Level level, BlockPos pos, AspectList aspects)
    {
        for (Aspect aspect : aspects.aspects())
        {
            // Integer division rounds down, so 599 counts as 5 vis and still drops one essence.
            int amountVis = aspects.amount(aspect) / 100;
            if (amountVis < 5) continue;

            for (int i = 0; i <= amountVis / 10; i++)
            {
                popResource(level, pos, createWispEssenceDrop(aspect));
            }
        }
    }

    /**
     * Each drop stores a list of the one aspect at amount 2 under the Aspects key in its custom
     * data, however much the node held.
     */
    private static ItemStack createWispEssenceDrop(Aspect aspect)
    {
        ItemStack stack = new ItemStack(TCItems.WISP_ESSENCE.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                new AspectList().add(aspect, 2).save(tag, "Aspects"));
        return stack;
    }
}
