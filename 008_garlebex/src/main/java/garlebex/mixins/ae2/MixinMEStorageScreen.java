package garlebex.mixins.ae2;

import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.me.common.RepoSlot;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.ThEEssentiaContainers;
import garlebex.common.network.EssentiaTerminalDepositC2SPacket;
import garlebex.common.network.EssentiaTerminalFillC2SPacket;

/**
 * Intercepts right-clicks involving essentia containers, taken from the cursor or else the main hand:
 * <ul>
 * <li>Shift + right-click on a player inventory slot holding an essentia container deposits it to the
 * network.</li>
 * <li>Right-click (with or without shift) with a filled container deposits its essentia.</li>
 * <li>Right-click with an empty container on an essentia row requests a fill from that row.</li>
 * </ul>
 * Other container clicks are swallowed; all remaining clicks fall through to AE2.
 */
@Mixin(targets = "appeng.client.gui.me.common.MEStorageScreen", remap = false)
public abstract class MixinMEStorageScreen {

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, remap = false)
    private void thE_onMouseClickedEssentia(double xCoord, double yCoord, int btn,
            CallbackInfoReturnable<Boolean> cir) {
        // Only right-clicks are handled; every other button goes straight to AE2.
        if (btn != 1) {
            return;
        }
        MEStorageScreen<?> self = (MEStorageScreen<?>) (Object) this;
        Slot hovered = self.getSlotUnderMouse();
        boolean shiftDown = AbstractContainerScreen.hasShiftDown();

        // Resolve the source stack — cursor takes priority, else fall back to main hand.
        ItemStack carried = self.getMenu().getCarried();
        // The cursor stack wins over the main hand, so a held container is used only when the
        // cursor is empty.
        ItemStack sourceStack = !carried.isEmpty() ? carried
                : self.getMenu().getPlayerInventory().player.getMainHandItem();

        boolean isContainer = isSourceContainer(sourceStack);
        boolean containerHasEssentia = isContainer && hasContainerEssentia(sourceStack);

        // Shift + right-click on an inventory slot holding an essentia container: deposit it.
        if (shiftDown && hovered != null && self.getMenu().isPlayerSideSlot(hovered)) {
            ItemStack slotStack = hovered.getItem();
            if (ThEEssentiaContainers.isEssentiaContainer(slotStack)) {
                PacketDistributor.sendToServer(
                        EssentiaTerminalDepositC2SPacket.fromSlot(
                                self.getMenu().containerId, hovered.getSlotIndex(), slotStack));
                cir.setReturnValue(true);
                return;
            }
            // Non-container inventory slots fall through to AE2 for normal item transfer.
            return;
        }

        // Non-shift inventory slot clicks pass through.
        if (!shiftDown && hovered != null && self.getMenu().isPlayerSideSlot(hovered)) {
            return;
        }

        // Shift + right-click with a container: deposit its essentia back to the network.
        if (shiftDown && isContainer) {
            if (containerHasEssentia) {
                // The source is cleared on the client before the packet is sent so the display
                // updates at once; the server result comes later.
                clearSource(self, sourceStack, carried);
                PacketDistributor.sendToServer(
                        EssentiaTerminalDepositC2SPacket.fromClientStack(
                                self.getMenu().containerId, sourceStack));
            }
            // Empty source → swallow shift+right-click silently (no-op).
            cir.setReturnValue(true);
            return;
        }

        // Right-click with a filled container: deposit its essentia back to the network.
        if (containerHasEssentia) {
            clearSource(self, sourceStack, carried);
            PacketDistributor.sendToServer(
                    EssentiaTerminalDepositC2SPacket.fromClientStack(self.getMenu().containerId, sourceStack));
            cir.setReturnValue(true);
            return;
        }

        // Source is an empty container: request a fill from the hovered essentia row.
        if (isContainer) {
            // Only a repo row holding an essentia key can be filled; item rows never trigger a
            // fill.
            if (hovered instanceof RepoSlot repoSlot) {
                GridInventoryEntry entry = repoSlot.getEntry();
                if (entry != null && entry.getWhat() instanceof AEssentiaKey aeKey) {
                    PacketDistributor.sendToServer(
                            EssentiaTerminalFillC2SPacket.create(
                                    self.getMenu().containerId, aeKey.getId(), sourceStack));
                    cir.setReturnValue(true);
                    return;
                }
            }
            // Click wasn't on an essentia row — swallow as a no-op instead of passing it to AE2.
            cir.setReturnValue(true);
            return;
        }

        // Unrelated click (no essentia-container interaction) — fall through to AE2.
    }

    /** Clear whichever slot the source item lives in. */
    private static void clearSource(MEStorageScreen<?> self, ItemStack source, ItemStack carried) {
        // The identity check makes sure the cursor is cleared only when the cursor really was the
        // source; otherwise the selected hotbar slot is cleared.
        if (!carried.isEmpty() && carried == source) {
            self.getMenu().setCarried(ItemStack.EMPTY);
        } else {
            // Main hand: clear the selected hotbar slot.
            self.getMenu().getPlayerInventory().player.getInventory()
                    .setItem(self.getMenu().getPlayerInventory().player.getInventory().selected, ItemStack.EMPTY);
        }
    }

    private static boolean isSourceContainer(ItemStack stack) {
        return ThEEssentiaContainers.isEssentiaContainer(stack);
    }

    private static boolean hasContainerEssentia(ItemStack stack) {
        return ThEEssentiaContainers.hasEssentia(stack);
    }
}
