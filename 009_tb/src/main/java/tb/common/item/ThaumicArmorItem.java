/*
 * Armor piece that reports a fixed vis discount, set at construction, for any aspect and any
 * player. It also reports zero runic charge and shows the discount in its tooltip. Apart from the
 * discount and tooltip, it behaves as a plain `ArmorItem`.
 */
package tb.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import thaumcraft.api.IRepairable;
import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.aspects.Aspect;

public class ThaumicArmorItem extends ArmorItem implements IRepairable, IVisDiscountGear, IRunicArmor {
    private final int visDiscount;

    public ThaumicArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, int visDiscount,
            Item.Properties properties) {
        super(material, type, properties);
        this.visDiscount = visDiscount;
    }

    @Override
    public int getVisDiscount(ItemStack stack, Player player, Aspect aspect) {
        // The stack, player and aspect are all ignored, so every aspect gets the same discount.
        return visDiscount;
    }

    @Override
    public int getRunicCharge(ItemStack stack) {
        return 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The discount line is added before the superclass call, so it appears above any lines the
        // superclass adds.
        tooltip.add(Component.translatable("tooltip.thaumcraft.vis_discount", visDiscount)
                .withStyle(ChatFormatting.DARK_PURPLE));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
