// Stand-in for ExtendedAE Plus's client input: its key, over the JEI ingredient under the mouse in an AE2 screen, takes
// that ingredient as a generic stack and shows it on the action bar.
package com.extendedae_plus.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.AEBaseScreen;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

public final class InputEvents {
    public static final KeyMapping PICK = new KeyMapping("key.extendedae_plus.pick", GLFW.GLFW_KEY_Y, "key.categories.extendedae_plus");
    /** The running JEI, handed over by ExtendedAE Plus's JEI plug-in. */
    static IJeiRuntime jeiRuntime;

    private InputEvents() {
    }

    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof AEBaseScreen<?> screen) || jeiRuntime == null
                || !PICK.matches(event.getKeyCode(), event.getScanCode())) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        double mouseX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        jeiRuntime.getScreenHelper().getClickableIngredientUnderMouse(screen, mouseX, mouseY).findFirst()
                .map(IClickableIngredient::getTypedIngredient).map(InputEvents::toGenericStack).ifPresent(stack -> {
                    minecraft.gui.setOverlayMessage(Component.empty().append(stack.what().getDisplayName()).append(" x" + stack.amount()), false);
                    event.setCanceled(true);
                });
    }

    /** The JEI typed ingredient as a generic stack: an item stack's own, anything else none. */
    public static GenericStack toGenericStack(Object typed) {
        return typed instanceof ITypedIngredient<?> ingredient && ingredient.getIngredient() instanceof ItemStack stack
                ? GenericStack.fromItemStack(stack) : null;
    }
}
