/*
 * Boots armor that clears the wearer's fall distance and grants short speed and jump effects on
 * each armor tick. Two static helpers set extra movement from the feet slot. updateFlightSpeed
 * hands the flight manager a target of 0.15, or 0.25 when a Voidwalker sash with its speed flag on
 * is in the player's curios. updateStepHeight raises step height to 1.0 while the player walks
 * forward.
 */
package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.registry.TMItems;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.FlightAbilityManager;

import top.theillusivec4.curios.api.CuriosApi;

public final class VoidwalkerBootsItem extends FortressArmorItem {
    /**
     * Key for this item's flight-speed entry in FlightAbilityManager.
     */
    private static final ResourceLocation SPEED_PROVIDER = ResourceLocation.fromNamespaceAndPath("taintedmagic", "voidwalker_boots_flight_speed");
    /**
     * Fixed modifier id, so each call can remove the previous modifier before adding a new one.
     */
    private static final ResourceLocation STEP_HEIGHT_MODIFIER = ResourceLocation.fromNamespaceAndPath("taintedmagic", "voidwalker_boots_step_height");
    public VoidwalkerBootsItem(Holder<ArmorMaterial> material, Properties properties) {
        super(material, ArmorItem.Type.BOOTS, 5, properties);
    }
    @Override
    protected void armorTick(ItemStack stack, Level level, Player player) {
        // Clearing fall distance on every tick keeps fall damage from building up while the boots
        // are worn.
        player.resetFallDistance();
        // Five-tick duration at amplifier 2 (level III), ambient, with no particles or icon.
        // Reapplying it each tick keeps it running, and it lapses soon after the boots come off.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 5, 2, true, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, 5, 2, true, false, false));
    }
    public static void updateFlightSpeed(Player player) {
        // Only server players are handled; calls on the client return without effect.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        boolean wearing = player.getItemBySlot(EquipmentSlot.FEET).is(TMItems.VOIDWALKER_BOOTS.get());
        // The boost needs both the boots and a sash whose speed flag is on. With no curios
        // inventory the Optional is empty and this is false.
        boolean sashBoost = wearing && CuriosApi.getCuriosInventory(player)
                .map(inventory -> !inventory.findCurios(stack -> stack.getItem() instanceof VoidwalkerSashItem
                        && VoidwalkerSashItem.speed(stack)).isEmpty())
                .orElse(false);
        float target = sashBoost ? 0.25F : 0.15F;
        FlightAbilityManager.updateFlightSpeed(serverPlayer, SPEED_PROVIDER, wearing, target);
    }
    public static void updateStepHeight(Player player) {
        var stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight == null) {
            return;
        }
        // Removing first stops the modifier stacking and lets getValue() below read the value
        // without it.
        stepHeight.removeModifier(STEP_HEIGHT_MODIFIER);
        // zza > 0 means forward input; sneaking or ability flight turns the boost off.
        boolean active = player.getItemBySlot(EquipmentSlot.FEET).is(TMItems.VOIDWALKER_BOOTS.get())
                && player.zza > 0.0F && !player.isShiftKeyDown() && !player.getAbilities().flying;
        if (active) {
            // The amount tops the total up to exactly 1.0; with base 0.6 it adds 0.4, and if other
            // sources already exceed 1.0 it is negative.
            stepHeight.addTransientModifier(new AttributeModifier(
                    STEP_HEIGHT_MODIFIER, 1.0D - stepHeight.getValue(), AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
