package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

/**
 * Shared mode-cycle helpers for the awakened ichorium tools (sword, axe,
 * pickaxe, shovel). Each concrete item supplies its tool-type key and delegates
 * its use and tooltip handling to these helpers.
 *
 * <p>Mode encoding: stored in {@link DataComponents#CUSTOM_MODEL_DATA} as an
 * integer in 0..{@code MODE_COUNT - 1}.
 */
public interface AwakenedIchoriumTool {

    /** Number of operating modes every tool exposes (0 / 1 / 2). */
    int MODE_COUNT = 3;

    /** Lang-key part — "sword", "axe", "pickaxe", "shovel". */
    String toolType();

    /** Read current mode from the stack's CMD component, wrapped into 0..MODE_COUNT - 1. */
    static int mode(ItemStack stack) {
        CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // A missing component reads as mode 0. floorMod maps any stored value, negatives included,
        // into range. For example, -1 becomes 2 and 5 becomes 2.
        return data == null ? 0 : Math.floorMod(data.value(), MODE_COUNT);
    }

    /** Write the mode, wrapped into range. */
    static void setMode(ItemStack stack, int mode) {
        // This overwrites any other custom model data on the stack, so the model picks its variant
        // by mode.
        stack.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(Math.floorMod(mode, MODE_COUNT)));
    }

    /** Localised label for the current mode of {@code stack}. */
    default Component modeName(ItemStack stack) {
        // The lang file needs one key per tool and mode, 0 to MODE_COUNT - 1.
        return Component.translatable("mode.thaumic_tinkerer." + toolType() + "." + mode(stack));
    }

    /** Right-click handler shared by every awakened ichorium tool. Sneak-right-click
     *  cycles mode by +1 mod {@value #MODE_COUNT}, shows the new mode on the client and
     *  returns {@code InteractionResultHolder.sidedSuccess}; non-sneak right-click passes. */
    default InteractionResultHolder<ItemStack> useMode(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking the result is pass, which leaves the hand's other use behaviour in
        // play.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        // mode() is already in range, so plain % is enough here. Mode 2 wraps back to 0.
        int next = (mode(stack) + 1) % MODE_COUNT;
        setMode(stack, next);
        // The mode changes on both sides; only the client shows the HUD message.
        if (level.isClientSide) {
            ToolModeHudNotifier.show(modeName(stack));
        }
        // Reports success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Adds the current mode name as a tooltip line. */
    default void appendModeTooltip(ItemStack stack, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(modeName(stack));
    }
}
