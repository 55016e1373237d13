/*
 * After the relay block's canSurvive runs, a false result is changed to true when the block behind
 * the relay is an AE2 cable bus. The block behind is the neighbour opposite the relay's FACING
 * direction; true results are left as they are.
 */
package garlebex.mixins.tc;

import appeng.block.networking.CableBusBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Allows the vis_relay block to be placed against AE2 cable bus blocks.
 */
@Mixin(targets = "thaumcraft.common.blocks.VisRelayBlock", remap = false)
public abstract class MixinVisRelayBlock {
    /**
     * Shadowed so the mixin can read the relay's facing property from the state.
     */
    @Shadow
    public static DirectionProperty FACING;

    @Inject(method = "canSurvive", at = @At("RETURN"), cancellable = true, remap = false)
    private void thE_allowCableSupport(BlockState state, LevelReader level,
            BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Only failing results are examined, so supports that already work need no extra block
        // lookup.
        if (cir.getReturnValue()) return;

        // Check if the block behind is a cable bus
        Direction facing = state.getValue(FACING);
        // Example: with FACING equal to UP, the opposite is DOWN, so support is the block directly
        // below pos.
        BlockPos support = pos.relative(facing.getOpposite());
        Block supportBlock = level.getBlockState(support).getBlock();
        // The instanceof test also accepts subclasses of CableBusBlock.
        if (supportBlock instanceof CableBusBlock) {
            cir.setReturnValue(true);
        }
    }
}
