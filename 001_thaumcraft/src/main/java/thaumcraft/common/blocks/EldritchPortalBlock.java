/*
 * Passes entities through rather than stopping them, and hands the travel logic to
 * OuterLandsPortalTravel.tryTravel, which is called each time a server player is inside it.
 * Nothing is drawn from a block model, only through the EldritchPortalBlockEntity renderer. That
 * block entity ticks on both client and server.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.world.OuterLandsPortalTravel;

/**
 * A player stepping into the portal travels between the overworld and the Outer Lands.
 */
public final class EldritchPortalBlock extends Block implements EntityBlock {
    public EldritchPortalBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Skips the block model, so the portal is visible only through its block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With an empty collision shape, entities can move into the block space instead of
        // standing on it, which is what lets entityInside see them.
        return Shapes.empty();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only server players travel; mobs, items and the client copy are ignored. tryTravel is
        // called again on every tick the player stays inside, so whatever limits repeat trips
        // lives there.
        if (entity instanceof ServerPlayer player && level instanceof ServerLevel serverLevel) {
            OuterLandsPortalTravel.tryTravel(player, serverLevel, pos);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EldritchPortalBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no side check, so tick runs on both client and server whenever the type
        // matches.
        return type == TCBlockEntityTypes.ELDRITCH_PORTAL.get()
                ? (l, p, s, blockEntity) -> EldritchPortalBlockEntity.tick(l, p, s, (EldritchPortalBlockEntity) blockEntity)
                : null;
    }
}
