/*
 * Drinkable potion that gives a timed effect chosen by its Kind. Use starts the drinking
 * animation, and finishUsingItem runs once the 32-tick drink completes. It then applies the effect
 * on the server, records the stats, uses up one potion and hands back a glass bottle.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.common.registry.TTMobEffects;

/** Aer/Ignis/Terra/Aqua Infused Potion: a timed elemental effect. */
public final class InfusedPotionItem extends Item {
    /**
     * 3600 ticks is three minutes at the standard 20 ticks per second.
     */
    public static final int EFFECT_DURATION_TICKS = 3600;
    public static final int DRINK_DURATION_TICKS = 32;
    private final Kind kind;

    public InfusedPotionItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starts drinking at once; the rest happens in finishUsingItem after DRINK_DURATION_TICKS.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return DRINK_DURATION_TICKS; }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity consumer) {
        if (consumer instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.CONSUME_ITEM.trigger(serverPlayer, stack);
        }
        if (!level.isClientSide) {
            // Effect is added on the server only; the client learns of it through normal entity
            // sync.
            consumer.addEffect(new MobEffectInstance(kind.effect(), EFFECT_DURATION_TICKS));
        }
        if (consumer instanceof Player player) {
            player.awardStat(Stats.ITEM_USED.get(this));
            // Only a player's stack is reduced here, so for a non-player consumer the stack keeps
            // its count.
            stack.consume(1, player);
        }
        // No bottle is given to a player with infinite materials. Otherwise, emptying the last
        // potion returns a glass bottle in its place, and a potion taken from a larger stack puts
        // the bottle in the inventory or drops it.
        if (!(consumer instanceof Player player) || !player.hasInfiniteMaterials()) {
            if (stack.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
            if (consumer instanceof Player player) {
                ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
                if (!player.getInventory().add(bottle)) player.drop(bottle, false);
            }
        }
        consumer.gameEvent(GameEvent.DRINK);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(kind.aspect().displayName());
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * Each Kind pairs a display aspect with a registered mob effect; the switch covers all four
     * constants.
     */
    public enum Kind {
        AER(Aspect.AIR), IGNIS(Aspect.FIRE), TERRA(Aspect.EARTH), AQUA(Aspect.WATER);

        private final Aspect aspect;
        Kind(Aspect aspect) { this.aspect = aspect; }
        public Aspect aspect() { return aspect; }
        public Holder<MobEffect> effect() {
            return switch (this) {
                case AER -> TTMobEffects.AER_INFUSED;
                case IGNIS -> TTMobEffects.IGNIS_INFUSED;
                case TERRA -> TTMobEffects.TERRA_INFUSED;
                case AQUA -> TTMobEffects.AQUA_INFUSED;
            };
        }
    }
}
