/*
 * Armor item and static rules for fortress set protection and revealing helmets. A helmet with the
 * goggles flag acts as IGoggles and IRevealer, and the wearer checks look at the head slot first,
 * then Curios slots. fortressDefense sums the defence of fortress pieces in the head, chest and
 * leg slots. protectionMultiplier scales that sum, and protectionRatio divides it by a denominator
 * chosen by damage kind, capped at 1. maskProc and reduceWarpRoll are plain arithmetic on random
 * values supplied by callers.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import thaumcraft.api.IGoggles;
import thaumcraft.api.nodes.IRevealer;
import thaumcraft.common.registry.TCItems;

import top.theillusivec4.curios.api.CuriosApi;

public final class FortressArmorItem extends ArmorItem
        implements TCFunctionalItems.RunicChargeProvider, IGoggles, IRevealer {
    /**
     * Items from other mods tagged here count as fortress pieces in isFortressPiece.
     */
    public static final TagKey<Item> ADDON_FORTRESS_ARMOR = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "fortress_armor"));

    public FortressArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Only helmets get the extra tooltip lines.
        if (getType() != ArmorItem.Type.HELMET) return;
        if (FortressArmorData.hasGoggles(stack))
            tooltip.add(Component.translatable("item.thaumcraft.goggles_revealing").withStyle(ChatFormatting.DARK_PURPLE));
        int mask = FortressArmorData.mask(stack);
        // Only masks 0 to 2 have a tooltip key; other values show nothing.
        if (mask >= 0 && mask <= 2)
            tooltip.add(Component.translatable("item.thaumcraft.thaumium_fortress_helm.mask." + mask).withStyle(ChatFormatting.GOLD));
    }

    public static boolean isFortressPiece(ItemStack stack) {
        return stack.getItem() instanceof FortressArmorItem || stack.is(ADDON_FORTRESS_ARMOR);
    }

    public static boolean isRevealingHelmet(ItemStack stack) {
        // && binds tighter than ||, so the goggles check applies only to the fortress helm; the
        // other two items always qualify.
        return stack.is(TCItems.GOGGLES_REVEALING.get()) || stack.is(TCItems.VOID_ROBE_HOOD.get())
                || stack.is(TCItems.THAUMIUM_FORTRESS_HELM.get()) && FortressArmorData.hasGoggles(stack);
    }

    public static boolean showsIngamePopups(ItemStack stack, LivingEntity wearer) {
        return !stack.isEmpty() && stack.getItem() instanceof IGoggles ig && ig.showIngamePopups(stack, wearer);
    }

    public static boolean revealsNodes(ItemStack stack, LivingEntity wearer) {
        return !stack.isEmpty() && stack.getItem() instanceof IRevealer ir && ir.showNodes(stack, wearer);
    }

    public static boolean showsIngamePopups(LivingEntity wearer) {
        if (wearer == null) return false;
        if (showsIngamePopups(wearer.getItemBySlot(EquipmentSlot.HEAD), wearer)) return true;
        // An entity with no Curios inventory gives false.
        return CuriosApi.getCuriosInventory(wearer).map(inventory ->
                !inventory.findCurios(stack -> showsIngamePopups(stack, wearer)).isEmpty()).orElse(false);
    }

    public static boolean revealsNodes(LivingEntity wearer) {
        if (wearer == null) return false;
        if (revealsNodes(wearer.getItemBySlot(EquipmentSlot.HEAD), wearer)) return true;
        return CuriosApi.getCuriosInventory(wearer).map(inventory ->
                !inventory.findCurios(stack -> revealsNodes(stack, wearer)).isEmpty()).orElse(false);
    }

    /**
     * Unlike the one-argument overload, which checks fixed items, this asks the item itself
     * through its interfaces.
     */
    public static boolean isRevealingHelmet(ItemStack stack, LivingEntity wearer) {
        return showsIngamePopups(stack, wearer) || revealsNodes(stack, wearer);
    }

    @Override
    public int getRunicCharge(ItemStack stack) {
        // Fortress armor supplies no runic charge.
        return 0;
    }

    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
        return getType() == ArmorItem.Type.HELMET && FortressArmorData.hasGoggles(stack);
    }

    @Override
    public boolean showNodes(ItemStack stack, LivingEntity wearer) {
        // Node revealing follows the same helmet-with-goggles condition as popups.
        return showIngamePopups(stack, wearer);
    }

    public static int equippedMask(LivingEntity entity) {
        var helmet = entity.getItemBySlot(EquipmentSlot.HEAD);
        // The mask is read from any armor helmet, not only fortress ones; any other head item
        // gives -1.
        return helmet.getItem() instanceof ArmorItem armor && armor.getType() == ArmorItem.Type.HELMET ? FortressArmorData.mask(helmet) : -1;
    }

    public static float protectionMultiplier(Player player) {
        // The base is 0.875, each fortress piece adds 0.125, and each masked piece adds 0.05 more.
        // For example, three pieces with one masked give 0.875 + 0.375 + 0.05 = 1.3.
        float multiplier = 0.875F;
        for (var slot : java.util.List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS)) {
            var piece = player.getItemBySlot(slot);
            if (isFortressPiece(piece)) {
                multiplier += 0.125F;
                if (FortressArmorData.mask(piece) >= 0) multiplier += 0.05F;
            }
        }
        return multiplier;
    }

    public static int fortressDefense(Player player) {
        int defense = 0;
        for (var slot : java.util.List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS)) {
            var piece = player.getItemBySlot(slot);
            // A tagged item that is not an ArmorItem counts for the multiplier but adds no
            // defence.
            if (isFortressPiece(piece) && piece.getItem() instanceof ArmorItem armor) defense += armor.getDefense();
        }
        return defense;
    }

    public static float protectionRatio(Player player, boolean magic, boolean fireOrExplosion, boolean bypassesArmor) {
        int defense = fortressDefense(player);
        // There is no protection without fortress defence, or for armor-bypassing damage that is
        // neither magic nor fire or explosion.
        if (defense <= 0 || (bypassesArmor && !magic && !fireOrExplosion)) return 0.0F;
        // Example: defence 15 with three unmasked pieces (1.25) gives 18.75, so the ratio is 0.536
        // for magic, 0.9375 for fire or explosion and 0.75 otherwise.
        float denominator = magic ? 35.0F : fireOrExplosion ? 20.0F : 25.0F;
        return Math.min(1.0F, defense * protectionMultiplier(player) / denominator);
    }

    public static boolean maskProc(float damage, float randomUnit, float divisor) {
        // The chance scales with damage. For damage 5 and divisor 20, this passes when randomUnit
        // is below 0.25.
        return damage > 0.0F && randomUnit < damage / divisor;
    }

    public static int reduceWarpRoll(int roll, int randomFour) {
        // floorMod keeps the extra cut in 0 to 3 even for negative input, so the total cut is 2 to
        // 5. For example, roll 10 with randomFour 7 or -1 gives 5. The result can go below zero.
        return roll - 2 - Math.floorMod(randomFour, 4);
    }
}
