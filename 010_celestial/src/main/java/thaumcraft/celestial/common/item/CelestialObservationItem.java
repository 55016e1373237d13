/*
 * A consumable record of a celestial observation whose custom data holds Quality, Weather,
 * MoonPhase, Dimension and CelestialEvent values written elsewhere. The tooltip renders those
 * values when Quality is present. Using a record of quality 50 or more that names a known event
 * grants event-specific effects scaled by quality, starts a 200-tick cooldown and consumes one
 * item unless the player has instant build.
 */
package thaumcraft.celestial.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class CelestialObservationItem extends Item {
    private static final int MINIMUM_USABLE_QUALITY = 50;

    public CelestialObservationItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Reads from a copy of the custom data; a stack without it yields an empty tag and shows
        // no record lines.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("Quality")) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.celestial_record.quality",
                    tag.getInt("Quality")).withStyle(ChatFormatting.GOLD));
            // Weather and moon phase are appended to translation key prefixes, so each stored
            // value needs a matching language entry.
            tooltip.add(Component.translatable("tooltip.thaumcraft.celestial_record.conditions",
                    Component.translatable("gui.thaumcraft.celestial.weather." + tag.getString("Weather")),
                    Component.translatable("gui.thaumcraft.celestial.phase." + tag.getInt("MoonPhase")))
                            .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal(tag.getString("Dimension")).withStyle(ChatFormatting.DARK_PURPLE));
            String event = tag.getString("CelestialEvent");
            // Empty and NONE both mean no event and hide the line; the name is lowercased with the
            // root locale so the key does not change with the system language.
            if (!event.isEmpty() && !"NONE".equals(event)) {
                tooltip.add(Component.translatable("tooltip.thaumcraft.celestial_record.event",
                        Component.translatable("gui.thaumcraft.celestial.event." + event.toLowerCase(java.util.Locale.ROOT)))
                                .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing Quality reads as 0 and a missing event as an empty string, so an unwritten
        // record fails the check below.
        int quality = tag.getInt("Quality");
        String event = tag.getString("CelestialEvent");
        if (quality < MINIMUM_USABLE_QUALITY || event.isEmpty() || "NONE".equals(event)) {
            // The message is sent from the server only, so it is not shown twice.
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("message.thaumcraft.celestial_record.unusable"), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        if (!level.isClientSide()) {
            // Duration grows by 6 ticks per quality point: quality 50 gives 900 ticks and quality
            // 100 gives 1200.
            int duration = 600 + quality * 6;
            switch (event) {
                case "SOLAR_ECLIPSE" -> {
                    player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duration));
                    player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration / 2));
                }
                case "LUNAR_ECLIPSE" -> player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, duration * 2));
                case "METEOR_SHOWER" -> {
                    player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, duration, 1));
                    player.addEffect(new MobEffectInstance(MobEffects.LUCK, duration));
                }
                case "FORBIDDEN_STAR" -> {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1));
                    player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, duration / 3));
                }
                // An unrecognised event name fails on the server without starting a cooldown or
                // consuming the record.
                default -> {
                    return InteractionResultHolder.fail(stack);
                }
            }
            player.getCooldowns().addCooldown(this, 200);
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial_record.invoked",
                    Component.translatable("gui.thaumcraft.celestial.event." + event.toLowerCase(java.util.Locale.ROOT))), true);
            // Players with instant build keep the record.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
