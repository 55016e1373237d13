/*
 * A vanilla sword whose combat is unchanged; right-click and the tooltip go to the
 * AwakenedIchoriumTool defaults, which cycle a three-valued mode stored in the stack's custom
 * model data and show its name.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Awakened ichorium sword. Combat logic lives on vanilla {@link SwordItem};
 *  this class only adds the mode cycle from {@link AwakenedIchoriumTool}.
 */
public final class AwakenedIchoriumSwordItem
        extends SwordItem
        implements AwakenedIchoriumTool, UnbreakableIchoriumTool {

    public AwakenedIchoriumSwordItem(Tier tier, Properties props) {
        super(tier, props);
    }

    @Override
    public String toolType() {
        // Selects the sword set of mode labels, mode.thaumic_tinkerer.sword.0 to .2.
        return "sword";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        // Sneak-use cycles 0, 1, 2, 0 and shows the new mode on the client; plain use returns
        // pass.
        return useMode(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        appendModeTooltip(stack, tooltip, flag);
    }
}
