package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Awakened ichorium axe. Combines the chop speed of a normal axe with the
 *  mining speed of shears, and shift-cycles modes via {@link AwakenedIchoriumTool}.
 */
public final class AwakenedIchoriumAxeItem
        extends AxeItem
        implements AwakenedIchoriumTool, UnbreakableIchoriumTool {

    public AwakenedIchoriumAxeItem(Tier tier, Properties props) {
        super(tier, props);
    }

    /**
     * Used as the tool part of the mode lang key, "mode.thaumic_tinkerer.axe.<mode>".
     */
    @Override
    public String toolType() {
        return "axe";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        // Right-click goes to the shared mode cycle instead of the axe's normal use.
        return useMode(level, player, hand);
    }

    /** Take the faster of the normal axe speed and the shears speed. */
    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Takes the larger speed, so blocks that shears cut quickly also break quickly with this
        // axe, while wood keeps the normal axe speed.
        return Math.max(super.getDestroySpeed(stack, state),
                Items.SHEARS.getDestroySpeed(Items.SHEARS.getDefaultInstance(), state));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // Adds only the mode line to the tooltip.
        appendModeTooltip(stack, tooltip, flag);
    }
}
