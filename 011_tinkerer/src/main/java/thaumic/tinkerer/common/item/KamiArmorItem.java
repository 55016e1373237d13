/*
 * Armor item whose power value decides its extra behaviour: NONE pieces are plain, and any other
 * power makes the piece awakened. An awakened piece can be switched off on its own with a sneaking
 * use, which stores a flag in the stack's custom data that isActive reads. A separate set-wide
 * switch lives in the player's persistent data, and toggleEquipped flips it only when a worn piece
 * is awakened. Every piece gives a vis discount, and only ABYSSAL_DEPTHS pieces act as goggles and
 * node revealers.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.api.IGoggles;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.nodes.IRevealer;

public final class KamiArmorItem extends ArmorItem implements IVisDiscountGear, IGoggles, IRevealer {

    /**
     * DISABLED is a per-stack flag in custom data; SET_ENABLED is a per-player flag in persistent
     * data.
     */
    private static final String DISABLED = "ttKamiArmorDisabled";
    private static final String SET_ENABLED = "ThaumicTinkererGemArmor";

    public enum Power { NONE, ABYSSAL_DEPTHS, STRATOSPHERE, BURNING_MANTLE, HORIZONTAL_SHIELD }

    private final Power power;

    public KamiArmorItem(
            Holder<ArmorMaterial> material,
            Type type,
            Power power,
            Properties properties
    ) {
        super(material, type, properties);
        this.power = power;
    }

    public Power power() {
        return power;
    }

    public boolean awakened() {
        return power != Power.NONE;
    }

    @Override
    public boolean isEnchantable(final ItemStack stack) {
        return true;
    }

    /**
     * False for any other item. A non-awakened piece is always active. An awakened one is active
     * unless its disabled flag is true, and a missing flag reads as false.
     */
    public static boolean isActive(ItemStack stack) {
        return stack.getItem() instanceof KamiArmorItem armor
                && (!armor.awakened() || !stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag().getBoolean(DISABLED));
    }

    /**
     * A player with no stored flag counts as active, so the set starts switched on.
     */
    public static boolean armorSetActive(Player player) {
        return !player.getPersistentData().contains(SET_ENABLED)
                || player.getPersistentData().getBoolean(SET_ENABLED);
    }

    public static void setArmorSetActive(Player player, boolean active) {
        player.getPersistentData().putBoolean(SET_ENABLED, active);
    }

    public static boolean hasAwakenedArmor(Player player) {
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.getItem() instanceof KamiArmorItem armor && armor.awakened()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without touching the flag when no worn piece is awakened; otherwise it flips
     * the set flag and returns true.
     */
    public static boolean toggleEquipped(Player player) {
        if (!hasAwakenedArmor(player)) return false;
        boolean enabled = !armorSetActive(player);
        setArmorSetActive(player, enabled);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (awakened() && player.isShiftKeyDown()) {
            // Storing the current active state as the disabled flag flips it: an active piece
            // becomes disabled, and a disabled one becomes active.
            boolean disabled = isActive(stack);
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(DISABLED, disabled));
            // The client shows the HUD message and the server plays the sound, so each side gives
            // one half of the feedback.
            if (level.isClientSide) {
                ToolModeHudNotifier.show(Component.translatable(disabled
                        ? "message.thaumic_tinkerer.kami_armor.disabled"
                        : "message.thaumic_tinkerer.kami_armor.enabled"));
            } else {
                level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 0.1F);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return super.use(level, player, hand);
    }

    @Override
    public int getVisDiscount(ItemStack stack, Player player, Aspect aspect) {
        // Boots give 3 and every other slot gives 4; the tooltip below repeats these numbers, so
        // both must change together.
        return getType() == Type.BOOTS ? 3 : 4;
    }

    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
        return power == Power.ABYSSAL_DEPTHS;
    }

    @Override
    public boolean showNodes(ItemStack stack, LivingEntity wearer) {
        // Node revealing follows the goggles rule, so only ABYSSAL_DEPTHS pieces reveal nodes.
        return showIngamePopups(stack, wearer);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tc.visdiscount").append(": "
                + (getType() == Type.BOOTS ? 3 : 4) + "%"));
        // The disabled line shows only for awakened pieces switched off per stack; the set-wide
        // switch is not shown here.
        if (awakened() && !isActive(stack)) {
            tooltip.add(Component.translatable("message.thaumic_tinkerer.kami_armor.disabled"));
        }
    }
}
