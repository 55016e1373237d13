/*
 * Client-side input and rendering hooks on the game event bus. On each client tick, the level's
 * recipe manager is bound to the aspect registry, the wand-focus key's press and release edges
 * drive the radial focus HUD, and queued key clicks are turned into server payloads. Other
 * handlers intercept the drop key in creative tabs, shift-scroll for the elemental hoe and wands,
 * the field of view while hovering with the harness, and the block outline on aura nodes. The only
 * shared state is focusKeyDown, which holds last tick's key state and is cleared whenever there is
 * no player or level, or a screen is open.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.AuraNodeBlock;
import thaumcraft.common.items.FortressArmorItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.vis.TCVisHelper;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class TCClientEvents {
    /**
     * Last tick's wand-focus key state, compared with the current one so a press or release is
     * handled once per edge rather than on every tick the key is held.
     */
    private static boolean focusKeyDown;

    private TCClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            // This runs before the player check, so the binding is refreshed whenever a level
            // exists, even if no player is set yet.
            ItemAspectRegistry.bindRecipeManager(minecraft.level.getRecipeManager(), minecraft.level.registryAccess());
        }
        if (minecraft.player == null || minecraft.level == null) {
            focusKeyDown = false;
            WandFocusRadialHud.cancel();
            return;
        }
        // With a screen open, the radial HUD is cancelled and the key state is forgotten, so a key
        // still held when the screen closes counts as a fresh press.
        if (minecraft.screen != null) {
            focusKeyDown = false;
            WandFocusRadialHud.cancel();
            return;
        }
        final boolean focusDown = TCClientSetup.CHANGE_WAND_FOCUS.isDown();
        // A press edge opens the HUD or sends an action once; a release edge lets the HUD commit
        // whatever it was showing.
        if (focusDown && !focusKeyDown) {
            handleFocusKeyPressed(minecraft.player);
        } else if (!focusDown && focusKeyDown) {
            WandFocusRadialHud.release();
        }
        focusKeyDown = focusDown;

        // Each consumeClick returns one queued press, so two presses within a single tick send two
        // payloads.
        while (TCClientSetup.PREVIEW_VOID_RIFT.consumeClick()) {
            PacketDistributor.sendToServer(new TCNetwork.TriggerVoidRiftPayload());
        }

        while (TCClientSetup.TOGGLE_HOVER_HARNESS.consumeClick()) {
            // Clicks made without a hover harness in the chest slot are still consumed and simply
            // dropped.
            if (minecraft.player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof TCFunctionalItems.HoverHarnessItem) {
                PacketDistributor.sendToServer(new TCNetwork.ToggleHoverHarnessPayload());
            }
        }
        while (TCClientSetup.TOGGLE_WAND_AREA.consumeClick()) {
            PacketDistributor.sendToServer(new TCNetwork.ToggleWandAreaPayload());
        }
        while (TCClientSetup.TOGGLE_REVEALING_NIGHT_VISION.consumeClick()) {
            if (FortressArmorItem.showsIngamePopups(minecraft.player)) {
                PacketDistributor.sendToServer(new TCNetwork.ToggleRevealingNightVisionPayload());
            }
        }
    }

    /**
     * A non-scepter wand removes its focus when sneaking, and otherwise opens the radial HUD at
     * the current focus. A golem bell resets its markers instead. Any other item does nothing.
     */
    private static void handleFocusKeyPressed(final LocalPlayer player) {
        final ItemStack stack = heldWand(player);
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand && !TCVisHelper.isScepter(stack, wand.variant())) {
            // Either the player's sneak state or the raw sneak key binding counts, so the key is
            // honoured even before the sneak state reaches the player.
            if (player.isShiftKeyDown() || Minecraft.getInstance().options.keyShift.isDown()) {
                PacketDistributor.sendToServer(new TCNetwork.SelectWandFocusPayload("REMOVE"));
            } else {
                WandFocusRadialHud.begin(player, wand.getFocus(stack));
            }
        } else if (stack.is(TCItems.GOLEM_BELL.get())) {
            PacketDistributor.sendToServer(new TCNetwork.ResetGolemBellMarkersPayload());
        }
    }

    /**
     * Checks the main hand first: with a bell in the main hand and a wand in the off hand, the
     * bell wins. If neither hand holds one of these, the main-hand stack is returned, and the
     * caller's type checks then match nothing.
     */
    private static ItemStack heldWand(final LocalPlayer player) {
        final ItemStack mainHand = player.getMainHandItem();
        if (mainHand.getItem() instanceof TCFunctionalItems.WandCastingItem || mainHand.is(TCItems.GOLEM_BELL.get())) {
            return mainHand;
        }
        final ItemStack offHand = player.getOffhandItem();
        return offHand.getItem() instanceof TCFunctionalItems.WandCastingItem || offHand.is(TCItems.GOLEM_BELL.get()) ? offHand : mainHand;
    }

    /**
     * Runs at highest priority and cancels the key event once handled, so the screen's own drop
     * handling never sees the key.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCreativeInventoryDrop(final ScreenEvent.KeyPressed.Pre event) {
        // Only creative item tabs qualify; the survival-inventory tab inside the creative screen
        // is skipped.
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen) || screen.isInventoryOpen()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !player.getAbilities().instabuild) {
            return;
        }
        if (!minecraft.options.keyDrop.isActiveAndMatches(InputConstants.getKey(event.getKeyCode(), event.getScanCode()))) {
            return;
        }
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || !slot.hasItem()) {
            return;
        }
        ItemStack source = slot.getItem();
        // Holding Ctrl sends a full stack (64 for most items), otherwise a single item;
        // copyWithCount leaves the slot's stack untouched.
        final int count = Screen.hasControlDown() ? source.getMaxStackSize() : 1;
        PacketDistributor.sendToServer(new TCNetwork.CreativeInventoryDropPayload(source.copyWithCount(count)));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMouseScroll(final InputEvent.MouseScrollingEvent event) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null || !player.isShiftKeyDown()) {
            return;
        }
        // A hoe or wand in the main hand takes precedence; the off hand is checked only for a
        // wand, so an off-hand hoe is never used.
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof TCItemBehaviors.ElementalHoeItem) && !(stack.getItem() instanceof TCFunctionalItems.WandCastingItem)) {
            final ItemStack offHand = player.getOffhandItem();
            if (offHand.getItem() instanceof TCFunctionalItems.WandCastingItem) {
                stack = offHand;
            }
        }
        if (event.getScrollDeltaY() == 0.0D) {
            return;
        }
        // Scrolling up gives -1 and scrolling down gives +1; cancelling the event stops the hotbar
        // from scrolling as well.
        final int direction = event.getScrollDeltaY() > 0.0D ? -1 : 1;
        if (stack.getItem() instanceof TCItemBehaviors.ElementalHoeItem) {
            PacketDistributor.sendToServer(new TCNetwork.SelectElementalHoeCropPayload(direction));
            event.setCanceled(true);
        } else if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem) {
            PacketDistributor.sendToServer(new TCNetwork.CycleWandFocusPayload(direction));
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onComputeFov(final ComputeFovModifierEvent event) {
        final ItemStack chest = event.getPlayer().getItemBySlot(EquipmentSlot.CHEST);
        if (!(chest.getItem() instanceof TCFunctionalItems.HoverHarnessItem) || !TCFunctionalItems.HoverHarnessItem.isHovering(chest) || !event.getPlayer().getAbilities().flying) {
            return;
        }
        // Remove the flying FOV boost while hovering with the harness
        final float nonFlightModifier = event.getFovModifier() / 1.1F;
        // Dividing by 1.1 strips the flight factor, then the FOV effect slider re-blends toward 1.
        // For example, a modifier of 1.21 becomes 1.1, and with the slider at 0.5 the result is
        // 1.05.
        final float effectScale = Minecraft.getInstance().options.fovEffectScale().get().floatValue();
        event.setNewFovModifier(Mth.lerp(effectScale, 1.0F, nonFlightModifier));
    }

    @SubscribeEvent
    public static void onRenderBlockHighlight(final RenderHighlightEvent.Block event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null
                && minecraft.level.getBlockState(event.getTarget().getBlockPos()).getBlock() instanceof AuraNodeBlock) {
            event.setCanceled(true);
        }
    }
}
