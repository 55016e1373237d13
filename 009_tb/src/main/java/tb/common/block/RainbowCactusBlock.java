/*
 * Defines a cactus that deals no contact damage and whose drops depend on its place in a stack. A
 * block with no rainbow cactus below it drops the cactus item, while any block resting on another
 * rainbow cactus drops between three and ten dyes. Each dye is picked at random from a fixed
 * table, and the pick-block item is the cactus item.
 */
package tb.common.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import tb.common.registry.TBBlocks;

public final class RainbowCactusBlock extends CactusBlock {

    /**
     * Sixteen entries, picked uniformly; GREEN_DYE appears five times, so each dye is green with
     * chance 5/16.
     */
    private static final Item[] ALLOWED_DYES = new Item[] {
            Items.RED_DYE, Items.GREEN_DYE, Items.PURPLE_DYE, Items.GREEN_DYE, Items.CYAN_DYE, Items.LIGHT_GRAY_DYE,
            Items.GREEN_DYE, Items.GRAY_DYE, Items.PINK_DYE, Items.LIME_DYE, Items.GREEN_DYE, Items.YELLOW_DYE,
            Items.LIGHT_BLUE_DYE, Items.MAGENTA_DYE, Items.ORANGE_DYE, Items.GREEN_DYE
    };

    public RainbowCactusBlock(final Properties properties) {
        super(properties);
    }

    @Override
    public void entityInside(final BlockState state, final Level level, final BlockPos pos, final Entity entity) {
        // No damage
    }

    @Override
    protected List<ItemStack> getDrops(final BlockState state, final LootParams.Builder params) {
        final var pos = BlockPos.containing(params.getParameter(LootContextParams.ORIGIN));
        // The check is against this exact block, so a rainbow cactus resting on sand or on an
        // ordinary cactus counts as the bottom.
        if (!params.getLevel().getBlockState(pos.below()).is(this)) {
            // The bottom of a stack drops as planted; blocks above it drop dyes
            return List.of(new ItemStack(TBBlocks.RAINBOW_CACTUS_ITEM.get()));
        }
        final var random = params.getLevel().random;
        final List<ItemStack> drops = new ArrayList<>();
        // 3 + nextInt(8) gives a count from 3 to 10; for example, nextInt returning 4 gives seven
        // dyes.
        for (int i = 0, c = 3 + random.nextInt(8); i < c; ++i) {
            drops.add(new ItemStack(ALLOWED_DYES[random.nextInt(ALLOWED_DYES.length)]));
        }
        return drops;
    }

    /**
     * Returns the cactus item so that pick-block matches what a bottom block drops.
     */
    @Override
    public ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state) {
        return new ItemStack(TBBlocks.RAINBOW_CACTUS_ITEM.get());
    }

}
