/*
 * Supplies an invisible, untargetable block that acts as a wall only for living non-player
 * entities. It does so only while a base block from the warding_aura_bases tag sits one or two
 * blocks below and that base has no redstone signal. It also carries a
 * WardingStoneFenceBlockEntity that is ticked only on the server.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.WardingStoneFenceBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Invisible collision field one or two blocks above a warding base block.
 * Blocks living non-player entities and lets players pass.
 * Disabled while the base receives redstone power.
 */
public final class WardingAuraBlock extends Block implements EntityBlock {
    /**
     * Block tag that decides which blocks count as bases in basePos.
     */
    public static final TagKey<Block> WARDING_AURA_BASES = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "warding_aura_bases"));

    public WardingAuraBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty outline means players cannot target or select the block.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only entity contexts for living non-players can get a solid box; players, non-living
        // entities and queries without an entity always get an empty shape.
        if (context instanceof EntityCollisionContext entityContext
                && entityContext.getEntity() instanceof LivingEntity && !(entityContext.getEntity() instanceof Player)) {
            BlockPos base = basePos(level, pos);
            // The redstone check needs a full Level, so queries through a plain BlockGetter stay
            // passable, as does any position whose base is powered.
            if (base != null && level instanceof Level realLevel && !realLevel.hasNeighborSignal(base)) {
                return Shapes.block();
            }
        }
        return Shapes.empty();
    }

    @Nullable
    private static BlockPos basePos(BlockGetter level, BlockPos pos) {
        // A base directly below is taken before one two blocks down.
        if (level.getBlockState(pos.below()).is(WARDING_AURA_BASES)) {
            return pos.below();
        }
        // Second layer: the base sits two blocks down.
        if (level.getBlockState(pos.below(2)).is(WARDING_AURA_BASES)) {
            return pos.below(2);
        }
        return null;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WardingStoneFenceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is attached only on the server and only for the registered fence block entity
        // type; otherwise null is returned and the block entity is not ticked.
        return !level.isClientSide && type == TCBlockEntityTypes.WARDING_STONE_FENCE.get()
                ? (l, p, s, blockEntity) -> WardingStoneFenceBlockEntity.serverTick(l, p, s, (WardingStoneFenceBlockEntity) blockEntity)
                : null;
    }
}
