/*
 * Turns the stack under the mouse on an AE2 screen into a clickable JEI aspect ingredient, so JEI
 * lookups work on essentia entries. The screen reports the stack and its bounds. unwrapEssentiaKey
 * then pulls out an essentia key, either stored directly or inside an AE2 wrapped-generic-stack
 * item. The key's path is looked up as a Thaumcraft aspect, and the ingredient is built over the
 * stack's on-screen area. Any failed step returns an empty Optional, leaving the click to other
 * handlers.
 */
package garlebex.integration.jei;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.StackWithBounds;
import appeng.core.definitions.AEItems;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;

import garlebex.common.integration.appeng.AEssentiaKey;

/**
 * JEI {@link IGuiContainerHandler} that maps clicked regions of an AE essentia
 * terminal screen back to {@link AspectIngredient}s.
 *
 * <p>Essentia may appear either directly as an {@link AEssentiaKey} or wrapped
 * inside an {@link AEItems#WRAPPED_GENERIC_STACK} carrier item; both forms are
 * unwrapped here.
 */
public class ThEEssentiaGuiHandler implements IGuiContainerHandler<AEBaseScreen<?>> {

    @Override
    public Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(
            IClickableIngredientFactory factory, AEBaseScreen<?> screen, double mouseX, double mouseY) {
        StackWithBounds stackWithBounds = screen.getStackUnderMouse(mouseX, mouseY);
        if (stackWithBounds == null) {
            return Optional.empty();
        }

        // The stack itself may be null; unwrapEssentiaKey turns that into a null key rather than
        // throwing.
        AEssentiaKey key = unwrapEssentiaKey(stackWithBounds.stack());
        if (key == null) {
            return Optional.empty();
        }

        // Only the path of the key's id is used and the namespace is dropped, so two ids that
        // differ only in namespace resolve to the same aspect.
        Aspect aspect = thaumcraft.api.aspects.Aspect.getAspect(key.getId().getPath());
        if (aspect == null) {
            return Optional.empty();
        }

        // The clickable area is the stack's own bounds, so JEI ties the ingredient to exactly that
        // cell on the screen.
        return factory.createBuilder(AspectIngredientType.INSTANCE, new AspectIngredient(aspect))
                .buildWithArea(stackWithBounds.bounds());
    }

    @Override
    public List<Rect2i> getGuiExtraAreas(AEBaseScreen<?> screen) {
        // No extra screen regions are reserved for JEI to avoid.
        return List.of();
    }

    /**
     * Returns null rather than throwing in three cases: a null stack, a key that is neither
     * essentia nor an item, or a wrapper item holding something other than essentia. The caller
     * treats null as no ingredient.
     */
    private static AEssentiaKey unwrapEssentiaKey(GenericStack stack) {
        if (stack == null) {
            return null;
        }

        AEKey what = stack.what();
        if (what instanceof AEssentiaKey essentiaKey) {
            return essentiaKey;
        }

        if (what instanceof AEItemKey itemKey) {
            ItemStack itemStack = itemKey.toStack();
            // The carrier check runs first, so unwrapItemStack is only called on wrapper items;
            // every other item key falls through to null.
            if (AEItems.WRAPPED_GENERIC_STACK.is(itemStack)) {
                GenericStack unwrapped = GenericStack.unwrapItemStack(itemStack);
                if (unwrapped != null && unwrapped.what() instanceof AEssentiaKey wrappedKey) {
                    return wrappedKey;
                }
            }
        }

        return null;
    }
}
