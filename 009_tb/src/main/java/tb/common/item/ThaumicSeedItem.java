/*
 * Places a crop block, resolved from a registry id, on top of a clicked block whose type matches
 * the seed's soil kind. useOn checks the soil, then that the top face was hit, that the space
 * above can be replaced, that the id names a real block and that the crop could survive there;
 * only when all pass does it set the block and use up a seed.
 */
package tb.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.block.SweedCropBlock;
import tb.common.registry.TBBlocks;

public final class ThaumicSeedItem extends Item {
    /**
     * Registry id of the crop block, looked up again on every use.
     */
    private final ResourceLocation cropId;
    private final Soil soil;

    public ThaumicSeedItem(ResourceLocation cropId, Soil soil, Properties properties) {
        super(properties);
        this.cropId = cropId;
        this.soil = soil;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos supportPos = context.getClickedPos();
        BlockState support = context.getLevel().getBlockState(supportPos);
        // Decides whether the clicked block is acceptable soil; CRYSTAL accepts any of the eight
        // crystal blocks.
        boolean valid = switch (soil) {
            case FARMLAND -> support.is(Blocks.FARMLAND);
            case GRASS -> support.is(Blocks.GRASS_BLOCK);
            case CRYSTAL -> support.is(TBBlocks.AIR_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.FIRE_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.WATER_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.EARTH_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.ORDER_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.ENTROPY_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.MIXED_CRYSTAL_BLOCK.get())
                || support.is(TBBlocks.TAINTED_CRYSTAL_BLOCK.get());
            case SWEED -> SweedCropBlock.isSweedSoil(support);
        };
        BlockPos cropPos = supportPos.above();
        // The block registry is defaulted, so an unregistered id comes back as air rather than
        // null.
        Block crop = BuiltInRegistries.BLOCK.get(cropId);
        // The air test rejects an unknown id; the checks short-circuit in order, so survival is
        // only tested for a real crop.
        if (valid
            && context.getClickedFace().equals(Direction.UP)
            && context.getLevel().getBlockState(cropPos).canBeReplaced()
            && crop != Blocks.AIR
            && crop.defaultBlockState().canSurvive(context.getLevel(), cropPos)) {
            context.getLevel().setBlock(cropPos, crop.defaultBlockState(), Block.UPDATE_ALL);
            // A use with no player still consumes a seed; only players with instabuild keep the
            // stack.
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
            // Success on the client side, consume on the server, so the hand swings once.
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // PASS lets other use handling run when any check fails.
        return InteractionResult.PASS;
    }

    public enum Soil {
        FARMLAND,
        GRASS,
        CRYSTAL,
        SWEED
    }
}
