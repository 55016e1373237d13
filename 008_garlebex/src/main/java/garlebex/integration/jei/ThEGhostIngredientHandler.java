package garlebex.integration.jei;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.AEBaseScreen;
import appeng.core.network.serverbound.InventoryActionPacket;
import appeng.helpers.InventoryAction;
import appeng.menu.AEBaseMenu;
import appeng.menu.slot.FakeSlot;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;

/**
 * Generic JEI ghost-ingredient handler that supports both essentia and item
 * ingredients. Essentia is converted to a wrapped {@link AEssentiaKey} item
 * stack; items that already wrap a generic stack are used as they are. The
 * result is placed in the AE2 {@link FakeSlot} under the cursor and sent to the server's menu.
 *
 * <p>The handler treats every {@link FakeSlot} in the open screen as
 * a potential target; the player may drop the ingredient on any one of them.
 */
public class ThEGhostIngredientHandler implements IGhostIngredientHandler<Screen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(Screen screen, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();

        if (!(screen instanceof AEBaseScreen<?> aeScreen)) {
            return targets;
        }

        if (!(aeScreen.getMenu() instanceof AEBaseMenu menu)) {
            return targets;
        }

        // Unsupported ingredients get an empty target list, so JEI shows no drop zones at all.
        if (!canHandleIngredient(ingredient)) {
            return targets;
        }

        // Every fake slot in the menu becomes a target, whatever it is meant to hold.
        for (Slot slot : menu.slots) {
            if (slot instanceof FakeSlot fakeSlot) {
                targets.add(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        // Slot coordinates are relative to the GUI, so the screen's left and top
                        // offset is added; 16 by 16 is one slot's size.
                        return new Rect2i(aeScreen.getGuiLeft() + fakeSlot.x, aeScreen.getGuiTop() + fakeSlot.y, 16, 16);
                    }

                    @Override
                    public void accept(I ingredient) {
                        handleIngredientDrop(ingredient, fakeSlot);
                    }
                });
            }
        }

        return targets;
    }

    private <I> boolean canHandleIngredient(ITypedIngredient<I> ingredient) {
        if (ingredient.getIngredient() instanceof AspectIngredient) {
            return true;
        }
        if (ingredient.getIngredient() instanceof ItemStack stack) {
            // Only items that unwrap to a generic stack are accepted; plain items are refused.
            return GenericStack.unwrapItemStack(stack) != null;
        }
        return false;
    }

    private <I> void handleIngredientDrop(I ingredient, FakeSlot fakeSlot) {
        ItemStack targetStack = ItemStack.EMPTY;

        if (ingredient instanceof AspectIngredient ai && ai.aspect() != null) {
            ResourceLocation aspectId = TCReflection.getAspectId(ai.aspect());
            if (aspectId != null) {
                AEssentiaKey key = AEssentiaKey.of(aspectId);
                // The amount is zero because a fake slot holds only a filter or template, not a
                // real quantity.
                targetStack = GenericStack.wrapInItemStack(key, 0);
            }
        } else if (ingredient instanceof ItemStack stack) {
            if (GenericStack.unwrapItemStack(stack) != null) {
                targetStack = stack;
            }
        }

        // If the aspect has no id or the item no longer unwraps, the slot is left as it was rather
        // than cleared.
        if (!targetStack.isEmpty()) {
            fakeSlot.set(targetStack);
            PacketDistributor.sendToServer(new InventoryActionPacket(InventoryAction.SET_FILTER, fakeSlot.index, targetStack));
        }
    }

    @Override
    public void onComplete() {
    }
}
