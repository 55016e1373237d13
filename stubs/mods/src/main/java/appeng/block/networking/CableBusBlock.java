// Stand-in for AE2's CableBusBlock: the block of a cable with parts on its sides (registered as ae2:cable_bus).
package appeng.block.networking;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import appeng.api.parts.IPart;
import appeng.blockentity.networking.CableBusBlockEntity;

public class CableBusBlock extends BaseEntityBlock {
    private static CableBusBlock instance;

    public CableBusBlock(Properties properties) {
        super(properties);
    }

    /** The registered cable bus block, registered on first use. */
    public static synchronized CableBusBlock get() {
        if (instance == null) {
            // This stub registers the block lazily on the first call, which Minecraft refuses once
            // its block registry is frozen, while AE2 registers the cable bus at startup with its
            // other blocks.
            instance = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("ae2", "cable_bus"),
                    new CableBusBlock(Properties.of().noOcclusion()));
        }
        return instance;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBusBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof CableBusBlockEntity bus) {
            IPart part = bus.getPart(hit.getDirection());
            if (part != null && part.onUseWithoutItem(player, hit.getLocation())) {
                return InteractionResult.sidedSuccess(level.isClientSide());
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof CableBusBlockEntity bus && bus.getPart(hit.getDirection()) instanceof IPart part
                && part.onUseItemOn(stack, player, hit.getLocation())) {
            return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CableBusBlockEntity bus) {
            for (Direction side : Direction.values()) {
                if (bus.getPart(side) instanceof IPart part) {
                    java.util.List<net.minecraft.world.item.ItemStack> drops = new java.util.ArrayList<>();
                    // This stub pops only each part's additional drops, not the part's own item,
                    // while AE2 also drops the part items and the cable when a cable bus is
                    // broken.
                    part.addAdditionalDrops(drops, false);
                    drops.forEach(drop -> popResource(level, pos, drop));
                }
                bus.removePart(side);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof CableBusBlockEntity bus
                && bus.getPart(direction.getOpposite()) instanceof IPart part ? part.isProvidingWeakPower() : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof CableBusBlockEntity bus
                && bus.getPart(direction.getOpposite()) instanceof IPart part ? part.isProvidingStrongPower() : 0;
    }
}
