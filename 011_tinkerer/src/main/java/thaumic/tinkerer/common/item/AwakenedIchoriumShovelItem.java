/*
 * A vanilla shovel whose digging is unchanged; only right-click and the tooltip are rerouted to
 * the AwakenedIchoriumTool defaults, which cycle and show a mode kept in the stack's custom model
 * data.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Awakened ichorium shovel. Digging behaviour is inherited from
 *  {@link ShovelItem}; this class only adds the mode cycle from
 *  {@link AwakenedIchoriumTool}.
 */
public final class AwakenedIchoriumShovelItem
        extends ShovelItem
        implements AwakenedIchoriumTool, UnbreakableIchoriumTool {

    public AwakenedIchoriumShovelItem(Tier tier, Properties props) {
        super(tier, props);
    }

    @Override
    public String toolType() {
        // Used in mode translation keys, e.g. mode.thaumic_tinkerer.shovel.1 for mode 1.
        return "shovel";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        // Without sneaking this returns pass; with sneaking the mode goes up by one, 2 wrapping to
        // 0.
        return useMode(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // Adds one line holding the current mode name, whatever the tooltip flag.
        appendModeTooltip(stack, tooltip, flag);
    }
}
