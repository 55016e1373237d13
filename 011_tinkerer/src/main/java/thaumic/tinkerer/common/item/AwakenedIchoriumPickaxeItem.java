/*
 * A vanilla pickaxe that adds the shared sneak-right-click mode cycle and a mode tooltip line, and
 * reports Float.MAX_VALUE as its destroy speed on bedrock. Right-click and tooltip calls go to the
 * AwakenedIchoriumTool defaults, which keep the mode in the stack's custom model data; toolType
 * feeds the mode's translation key.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Awakened ichorium pickaxe. Layers {@link AwakenedIchoriumTool} on the vanilla
 *  {@link PickaxeItem} and reports maximum destroy speed for bedrock.
 */
public final class AwakenedIchoriumPickaxeItem
        extends PickaxeItem
        implements AwakenedIchoriumTool, UnbreakableIchoriumTool {

    public AwakenedIchoriumPickaxeItem(Tier tier, Properties props) {
        super(tier, props);
    }

    @Override
    public String toolType() {
        // Forms the mode key, e.g. mode 2 gives mode.thaumic_tinkerer.pickaxe.2.
        return "pickaxe";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        // Sneaking advances the mode with wrap, e.g. 2 becomes 0; otherwise the result is pass.
        return useMode(level, player, hand);
    }

    /** Bedrock gets {@link Float#MAX_VALUE}; every other block uses the normal pickaxe speed. */
    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.is(Blocks.BEDROCK) ? Float.MAX_VALUE : super.getDestroySpeed(stack, state);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        appendModeTooltip(stack, tooltip, flag);
    }
}
