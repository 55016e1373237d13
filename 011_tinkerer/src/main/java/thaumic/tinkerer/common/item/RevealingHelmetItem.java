/*
 * Helmet of the REVEALING armor material that always shows in-game popups and aura nodes to its
 * wearer. It also gives a fixed vis discount, which its tooltip displays. None of these answers
 * depend on the stack or the wearer.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import thaumcraft.api.IGoggles;
import thaumcraft.api.IRepairable;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.nodes.IRevealer;

public final class RevealingHelmetItem extends ArmorItem
        implements IRepairable, IRevealer, IGoggles, IVisDiscountGear {

    public RevealingHelmetItem(Properties properties) {
        // Material and slot are fixed here, so callers pass only the item properties.
        super(TTArmorMaterials.REVEALING, Type.HELMET, properties);
    }

    /// See aura nodes while the helmet is worn.
    @Override
    public boolean showNodes(ItemStack stack, LivingEntity wearer) { return true; }

    /**
     * Popups are shown regardless of the stack or the wearer.
     */
    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) { return true; }

    /**
     * A flat 5 for every aspect and player; the tooltip line below repeats 5, so both must change
     * together.
     */
    @Override
    public int getVisDiscount(ItemStack stack, Player player, Aspect aspect) { return 5; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.thaumcraft.vis_discount", 5)
                .withStyle(ChatFormatting.DARK_PURPLE));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
