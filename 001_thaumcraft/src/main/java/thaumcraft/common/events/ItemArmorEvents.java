/*
 * Runs Thaumcraft armor hooks for player ticks, jumps and damage. On each post-tick, players get a
 * traveller-boots update and a check that grants or withdraws a hidden, endless night vision. That
 * night vision applies while FortressArmorItem.showsIngamePopups holds and the player has not
 * switched it off. Two persistent-data flags record whether this code owns the current effect and
 * whether the player opted out, and a clone hook carries the opt-out across respawns. Magic damage
 * to a wearer of void robe pieces on head, chest or legs is cut first by the robe and then by the
 * rest of the armor, and those robe pieces take no durability loss from it.
 */
package thaumcraft.common.events;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.ArmorHurtEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import thaumcraft.common.items.FortressArmorItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCItemBehaviors;

@EventBusSubscriber(modid = "thaumcraft")
public final class ItemArmorEvents {
    /**
     * Set while the current night vision was granted here, so removal never strips an effect that
     * came from a potion or another source.
     */
    private static final String REVEALING_NIGHT_VISION = "thaumcraft.revealing_night_vision";
    /**
     * The player's opt-out; unlike the ownership flag, onPlayerClone carries it across death.
     */
    private static final String REVEALING_NIGHT_VISION_DISABLED = "thaumcraft.revealing_night_vision_disabled";

    private ItemArmorEvents() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Player player) {
            TCItemBehaviors.TravellerBootsItem.tickPlayer(player);
            tickRevealingNightVision(player);
        }
    }

    /**
     * Server-side reconciliation run every tick and again from toggleRevealingNightVision; it
     * adds, keeps or gives up the effect depending on whether the effect should show and whether
     * the existing one is ours.
     */
    public static void tickRevealingNightVision(Player player) {
        if (player.level().isClientSide) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        boolean owned = data.getBoolean(REVEALING_NIGHT_VISION);
        MobEffectInstance current = player.getEffect(MobEffects.NIGHT_VISION);
        boolean revealing = FortressArmorItem.showsIngamePopups(player)
                && !data.getBoolean(REVEALING_NIGHT_VISION_DISABLED);

        // Vision should be off: the effect is removed only when owned and still carrying our
        // signature, then ownership is always cleared.
        if (!revealing) {
            if (owned && isRevealingNightVision(current)) {
                player.removeEffect(MobEffects.NIGHT_VISION);
            }
            data.remove(REVEALING_NIGHT_VISION);
            return;
        }

        // Someone else's night vision, such as a potion's, is left untouched and not claimed.
        if (!owned && current != null) {
            return;
        }

        // Our effect was replaced by a different night vision, so ownership is dropped and the new
        // effect stays.
        if (owned && current != null && !isRevealingNightVision(current)) {
            data.remove(REVEALING_NIGHT_VISION);
            return;
        }

        // Reached when owned with the signature effect still present, or with no effect at all
        // (for example after it was cleared); only the second case needs a new instance.
        if (current == null) {
            // Duration -1 means infinite; amplifier 0, ambient, no particles and no icon together
            // form the signature that isRevealingNightVision checks.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, true, false, false));
        }
        data.putBoolean(REVEALING_NIGHT_VISION, true);
    }

    /**
     * Flips the opt-out and reports the new state in the action bar. Returns false with no change
     * on the client or when showsIngamePopups is false.
     */
    public static boolean toggleRevealingNightVision(Player player) {
        if (player.level().isClientSide || !FortressArmorItem.showsIngamePopups(player)) {
            return false;
        }

        CompoundTag data = player.getPersistentData();
        // True when the player had opted out, meaning this call turns the vision back on.
        boolean enabled = data.getBoolean(REVEALING_NIGHT_VISION_DISABLED);
        if (enabled) {
            data.remove(REVEALING_NIGHT_VISION_DISABLED);
            // Reapplies at once instead of waiting for the next tick.
            tickRevealingNightVision(player);
        } else {
            data.putBoolean(REVEALING_NIGHT_VISION_DISABLED, true);
            MobEffectInstance current = player.getEffect(MobEffects.NIGHT_VISION);
            if (data.getBoolean(REVEALING_NIGHT_VISION) && isRevealingNightVision(current)) {
                player.removeEffect(MobEffects.NIGHT_VISION);
            }
            data.remove(REVEALING_NIGHT_VISION);
        }

        player.displayClientMessage(Component.translatable(enabled
                ? "message.thaumcraft.revealing_night_vision.enabled"
                : "message.thaumcraft.revealing_night_vision.disabled"), true);
        return true;
    }

    /**
     * Copies only the opt-out; ownership starts unset on the new entity, so the next tick grants
     * the effect again if it is missing.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getOriginal().getPersistentData().getBoolean(REVEALING_NIGHT_VISION_DISABLED)) {
            event.getEntity().getPersistentData().putBoolean(REVEALING_NIGHT_VISION_DISABLED, true);
        }
    }

    /**
     * Matches every property of the effect built in tickRevealingNightVision; a finite, visible or
     * amplified effect fails the match and is treated as foreign.
     */
    private static boolean isRevealingNightVision(MobEffectInstance effect) {
        return effect != null
                && effect.getAmplifier() == 0
                && effect.isAmbient()
                && !effect.isVisible()
                && !effect.showIcon()
                && effect.isInfiniteDuration();
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity wearer = event.getEntity();
        if (wearer.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof TCItemBehaviors.TravellerBootsItem) {
            TCItemBehaviors.TravellerBootsItem.boostJump(wearer);
        }
    }

    /**
     * High priority; for magic damage while any robe piece is worn, it replaces the ARMOR
     * reduction stage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMagicDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }

        if (!event.getSource().is(Tags.DamageTypes.IS_MAGIC) || !hasVoidRobe(event.getEntity())) {
            return;
        }

        LivingEntity wearer = event.getEntity();
        // Robe protection applies first; the remaining damage is then reduced only by non-robe armor.
        event.addReductionModifier(
                DamageContainer.Reduction.ARMOR,
                (container, vanillaReduction) -> {
                    // The modifier returns how much damage armor removes, so each path returns
                    // incoming minus what remains; vanillaReduction is ignored.
                    float incoming = container.getNewDamage();
                    float afterRobe = TCFunctionalItems.VoidRobeArmorItem.applyMagicProtection(wearer, incoming, true);
                    // Armor-bypassing magic still gets the robe's protection, but no armor
                    // reduction.
                    if (event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
                        return incoming - afterRobe;
                    }

                    // The robe's own defense and toughness are summed so they can be taken out of
                    // the totals, which keeps robe pieces from counting a second time in the
                    // vanilla formula.
                    float robeArmor = 0.0F;
                    float robeToughness = 0.0F;
                    for (EquipmentSlot slot : robeSlots()) {
                        Item item = wearer.getItemBySlot(slot).getItem();
                        if (item instanceof TCFunctionalItems.VoidRobeArmorItem robe) {
                            robeArmor += robe.getDefense();
                            robeToughness += robe.getToughness();
                        }
                    }

                    float otherArmor = Math.max(0.0F, wearer.getArmorValue() - robeArmor);
                    float otherToughness = Math.max(0.0F,
                            (float) wearer.getAttributeValue(Attributes.ARMOR_TOUGHNESS) - robeToughness);
                    // Example: 10 incoming, the robe leaves 6, and there is no other armor or
                    // toughness; the formula returns 6 unchanged, so the modifier reports a
                    // reduction of 4.
                    float afterOtherArmor = CombatRules.getDamageAfterAbsorb(
                            wearer,
                            afterRobe,
                            event.getSource(),
                            otherArmor,
                            otherToughness);
                    return incoming - afterOtherArmor;
                });
    }

    /**
     * Cancels durability loss for robe pieces on magic hits; other worn armor still wears
     * normally.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMagicArmorHurt(ArmorHurtEvent event) {
        if (event.getEntity().level().isClientSide
                || !event.getDamageSource().is(Tags.DamageTypes.IS_MAGIC)) {
            return;
        }

        for (EquipmentSlot slot : robeSlots()) {
            if (event.getArmorItemStack(slot).getItem() instanceof TCFunctionalItems.VoidRobeArmorItem) {
                event.setNewDamage(slot, 0.0F);
            }
        }
    }

    private static boolean hasVoidRobe(LivingEntity wearer) {
        for (EquipmentSlot slot : robeSlots()) {
            if (wearer.getItemBySlot(slot).getItem() instanceof TCFunctionalItems.VoidRobeArmorItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Feet are not included, so boots never count as a robe piece; a new array is built on each
     * call.
     */
    private static EquipmentSlot[] robeSlots() {
        return new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS};
    }
}
