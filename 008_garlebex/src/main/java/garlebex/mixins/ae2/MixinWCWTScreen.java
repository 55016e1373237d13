/*
 * Intercepts right-clicks in a terminal screen before the screen's own handling and turns clicks
 * made with essentia containers into deposit or fill packets sent to the server. The source
 * container is the cursor-carried stack if there is one, otherwise the main-hand item. Deposits
 * empty that source on the client first, then send it. Shift+right-click on a player-side slot
 * deposits that slot's container; other clicks on player-side slots, and every non-right click,
 * fall through to the original handler.
 */
package garlebex.mixins.ae2;

import appeng.client.gui.me.common.RepoSlot;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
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
 * Handles right-clicks with essentia containers in the WCWT screen by sending
 * essentia deposit and fill packets to the server.
 */
@Mixin(targets = "com.lhy.wcwt.client.WirelessComprehensiveWorkTerminalScreen", remap = false)
public abstract class MixinWCWTScreen {
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, remap = false)
    private void thE_onMouseClickedEssentia(double xCoord, double yCoord, int btn, CallbackInfoReturnable<Boolean> cir) {
        // Button 1 is the right mouse button. Any other button returns without touching the
        // callback, so the original handler runs.
        if (btn != 1)
            return;

        // The double cast through Object lets the mixin call the target screen's inherited
        // AbstractContainerScreen methods.
        var self = (AbstractContainerScreen<?>) (Object) this;
        MEStorageMenu menu = (MEStorageMenu) self.getMenu();
        Slot hovered = self.getSlotUnderMouse();
        boolean shiftDown = AbstractContainerScreen.hasShiftDown();

        ItemStack carried = menu.getCarried();
        // The carried stack takes priority, so a container on the cursor is used even when the
        // hand holds another one.
        ItemStack sourceStack = !carried.isEmpty() ? carried
                : menu.getPlayerInventory().player.getMainHandItem();
        boolean isContainer = isSourceContainer(sourceStack);
        boolean containerHasEssentia = isContainer && hasContainerEssentia(sourceStack);

        // Shift+right-click on player-side slot → deposit slot contents
        if (shiftDown && hovered != null && menu.isPlayerSideSlot(hovered)) {
            ItemStack slotStack = hovered.getItem();
            if (ThEEssentiaContainers.isEssentiaContainer(slotStack)) {
                // The packet names the slot by menu container id and slot index, so the server
                // reads the item from the slot itself; setting true consumes the click.
                PacketDistributor.sendToServer(EssentiaTerminalDepositC2SPacket.fromSlot(menu.containerId, hovered.getSlotIndex(), slotStack),
                        new CustomPacketPayload[0]);
                cir.setReturnValue(true);
                return;
            }
            // Non-container shift+right-click → let vanilla handle
            return;
        }

        // Plain right-click on player-side slot → let vanilla handle
        if (!shiftDown && hovered != null && menu.isPlayerSideSlot(hovered))
            return;

        // With shift held and a container as source, the click is consumed even when the container
        // is empty, so it never reaches the default handler.
        if (shiftDown && isContainer) {
            if (containerHasEssentia) {
                // The client copy is emptied before sending; sourceStack still refers to the
                // original stack object, which is what the packet is built from.
                clearSource(menu, sourceStack, carried);
                PacketDistributor.sendToServer(EssentiaTerminalDepositC2SPacket.fromClientStack(menu.containerId, sourceStack), new CustomPacketPayload[0]);
            }
            cir.setReturnValue(true);
            return;
        }

        // Without shift, a container holding essentia is deposited the same way as in the shift
        // branch.
        if (containerHasEssentia) {
            clearSource(menu, sourceStack, carried);
            PacketDistributor.sendToServer(EssentiaTerminalDepositC2SPacket.fromClientStack(menu.containerId, sourceStack), new CustomPacketPayload[0]);
            cir.setReturnValue(true);
            return;
        }

        // An empty container over a repository slot whose entry key is an AEssentiaKey requests a
        // fill of that aspect id. The source stack is sent along as the container to fill.
        if (isContainer) {
            if ((Object) hovered instanceof RepoSlot) {
                RepoSlot repoSlot = (RepoSlot) (Object) hovered;
                GridInventoryEntry entry = repoSlot.getEntry();
                if (entry != null && entry.getWhat() instanceof AEssentiaKey) {
                    AEssentiaKey key = (AEssentiaKey) entry.getWhat();
                    PacketDistributor.sendToServer(
                            EssentiaTerminalFillC2SPacket.create(menu.containerId, key.getId(), sourceStack),
                            new CustomPacketPayload[0]);
                    cir.setReturnValue(true);
                    return;
                }
            }
            // Any other click with an empty container, such as no slot or a non-essentia entry, is
            // still consumed, so nothing is picked up or placed.
            cir.setReturnValue(true);
        }
    }

    /**
     * Identity comparison checks that the carried stack is the exact object chosen as source;
     * otherwise the source came from the main hand. Example: empty cursor and a jar in hand leads
     * to the else branch, which empties the hotbar slot at index selected.
     */
    private static void clearSource(MEStorageMenu menu, ItemStack source, ItemStack carried) {
        if (!carried.isEmpty() && carried == source) {
            menu.setCarried(ItemStack.EMPTY);
        } else {
            menu.getPlayerInventory().player.getInventory().setItem(menu.getPlayerInventory().player.getInventory().selected, ItemStack.EMPTY);
        }
    }

    private static boolean isSourceContainer(ItemStack stack) {
        return ThEEssentiaContainers.isEssentiaContainer(stack);
    }

    private static boolean hasContainerEssentia(ItemStack stack) {
        return ThEEssentiaContainers.hasEssentia(stack);
    }

}
