package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.WardedProxyBlockEntity;

/**
 * Invisible indestructible stand-in for a warded block. Mirrors the original
 * block's shape, light, collision, and interaction behavior, but cannot be
 * broken, exploded, or pushed.
 */
public final class WardedProxyBlock extends Block implements EntityBlock {
    /**
     * Returned for every explosion, whatever its source.
     */
    public static final float EXPLOSION_RESISTANCE = 599.4F;

    public WardedProxyBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each proxy gets its own block entity, which holds the state it imitates.
        return new WardedProxyBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Single source of the imitated state for every delegating method; a missing block entity or
     * one of another type yields stone's default state, so such a proxy behaves like solid stone.
     */
    private static BlockState original(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof WardedProxyBlockEntity warded
                ? warded.originalState()
                : Blocks.STONE.defaultBlockState();
    }

    /**
     * Public access to the imitated state for other code, with the same stone fallback.
     */
    public static BlockState delegatedState(BlockGetter level, BlockPos pos) {
        return original(level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each shape query is answered by the stored state, so outline, collision, support,
        // interaction, occlusion and visual shapes all match the imitated block.
        return original(level, pos).getShape(level, pos, context);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return original(level, pos).getCollisionShape(level, pos, context);
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return original(level, pos).getBlockSupportShape(level, pos);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return original(level, pos).getInteractionShape(level, pos);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return original(level, pos).getOcclusionShape(level, pos);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return original(level, pos).getVisualShape(level, pos, context);
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // Light blocking follows the imitated block rather than the proxy's own properties.
        return original(level, pos).getLightBlock(level, pos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        original(level, pos).entityInside(level, pos, entity);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState ignored, Entity entity) {
        BlockState original = original(level, pos);
        // The stored state, not the proxy's, is passed on so the imitated block's logic sees its
        // own properties.
        original.getBlock().stepOn(level, pos, original, entity);
    }

    @Override
    public void fallOn(Level level, BlockState ignored, BlockPos pos, Entity entity, float fallDistance) {
        BlockState original = original(level, pos);
        original.getBlock().fallOn(level, original, pos, entity, fallDistance);
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        original(level, pos).attack(level, pos, player);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        BlockState original = original(level, pos);
        original.getBlock().animateTick(original, level, pos, random);
    }

    @Override
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        BlockState original = original(level, pos);
        // Climbing, friction and enchanting power all follow the imitated block.
        return original.getBlock().isLadder(original, level, pos, entity);
    }

    @Override
    public float getFriction(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        BlockState original = original(level, pos);
        return original.getBlock().getFriction(original, level, pos, entity);
    }

    @Override
    public float getEnchantPowerBonus(BlockState state, LevelReader level, BlockPos pos) {
        BlockState original = original(level, pos);
        return original.getBlock().getEnchantPowerBonus(original, level, pos);
    }

    // Indestructible / immovable.

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero progress per tick means mining never advances.
        return 0.0F;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons treat the block as immovable.
        return PushReaction.BLOCK;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Refuses destruction by any entity that asks through this hook.
        return false;
    }

    @Override
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return false;
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Deliberately do nothing — the warded block survives.
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Fixed resistance used regardless of the imitated block's own value.
        return EXPLOSION_RESISTANCE;
    }

    @Override
    public boolean hasDynamicLightEmission(BlockState state) {
        // Marks emission as position-dependent, so the engine asks getLightEmission with level and
        // position instead of using one value for the state.
        return true;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // Reads the light level saved in the block entity, or 0 without one.
        return level.getBlockEntity(pos) instanceof WardedProxyBlockEntity warded ? warded.originalLight() : 0;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        BlockState original = original(level, pos);
        // Pick-block yields the imitated block's item.
        return original.getBlock().getCloneItemStack(level, pos, original);
    }
}
