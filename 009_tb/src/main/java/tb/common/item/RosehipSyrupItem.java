/*
 * Drinking the syrup, on the server, removes every effect not marked beneficial except vis
 * exhaustion, which instead drops one amplifier level and keeps its remaining time. Use starts at
 * once and lasts 32 ticks with the drink animation. When it ends, one syrup is spent and a glass
 * phial is given back, except for creative players, who keep the syrup and get no phial.
 */
package tb.common.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;

/**
 * Drinking the syrup removes harmful effects and weakens vis exhaustion by one level, leaving an
 * empty phial.
 */
public class RosehipSyrupItem extends Item {
    public RosehipSyrupItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            // The active effects are copied first because removeEffect changes the live collection
            // while the loop walks it.
            for (MobEffectInstance effect : new ArrayList<>(entity.getActiveEffects())) {
                if (effect.getEffect().equals(TCMobEffects.VIS_EXHAUSTION)) {
                    entity.removeEffect(effect.getEffect());
                    // Amplifier 2 comes back as 1 with the same remaining duration; amplifier 0 is
                    // simply removed.
                    if (effect.getAmplifier() > 0) {
                        entity.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier() - 1));
                    }
                } else if (!effect.getEffect().value().isBeneficial()) {
                    entity.removeEffect(effect.getEffect());
                }
            }
        }
        ItemStack phial = new ItemStack(TCItems.GLASS_PHIAL.get());
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return stack;
        }
        stack.shrink(1);
        // When the last syrup is used, the phial takes its place in the hand; otherwise it goes to
        // a player's inventory, or is dropped if that is full.
        if (stack.isEmpty()) {
            return phial;
        }
        if (entity instanceof Player player && !player.getInventory().add(phial)) {
            player.drop(phial, false);
        }
        return stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }
}
