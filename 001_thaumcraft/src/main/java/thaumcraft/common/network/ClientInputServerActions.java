/*
 * Carries out client-requested actions on the server: swapping the focus in a held wand, resetting
 * a golem bell, and cycling settings kept in an item's custom data. Focus lookup scans inventory
 * slots and curios pouches into a TreeMap keyed by each focus's sorting key, so choices come out
 * sorted and a later duplicate key replaces an earlier one. A swap first puts the wand's old focus
 * where the chosen one was, then installs the chosen one. Removal sends the old focus to a pouch,
 * the inventory or the ground.
 */
package thaumcraft.common.network;

import java.util.List;
import java.util.TreeMap;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.FocusPouchAccess;
import thaumcraft.common.items.GolemBellItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.vis.TCVisHelper;

import top.theillusivec4.curios.api.CuriosApi;

/** Server-side handling of focus swaps and misc-item toggles requested by the client. */
public final class ClientInputServerActions {
    /**
     * Compared against the sanitized key; it removes the current focus instead of selecting one.
     */
    public static final String REMOVE_FOCUS = "REMOVE";

    /**
     * Custom-data keys for the architect area's size on each axis and the active axis selector.
     */
    private static final String AREA_X = "areax";
    private static final String AREA_Y = "areay";
    private static final String AREA_Z = "areaz";
    private static final String AREA_DIMENSION = "aread";
    /**
     * Custom-data key for the elemental shovel's orientation, cycled through 0, 1 and 2.
     */
    private static final String SHOVEL_ORIENTATION = "or";

    private ClientInputServerActions() {
    }

    /**
     * Returns copies so callers can't alter the live stacks in the inventory or pouches.
     */
    public static List<FocusChoice> focusChoices(Player player) {
        TreeMap<String, FocusLocation> choices = collectFocusLocations(player);
        return choices.entrySet().stream().map(entry -> new FocusChoice(entry.getKey(),
                entry.getValue().stack().copy())).toList();
    }

    public static boolean changeWandFocus(ServerPlayer player, String requestedKey) {
        ItemStack wandStack = heldWand(player);
        // Scepters are refused, as are calls where neither hand holds a wand.
        if (!(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
                || TCVisHelper.isScepter(wandStack, wand.variant())) {
            return false;
        }
        String key = sanitizeFocusKey(requestedKey);
        // Copied before the wand changes, because this stack is written into the chosen focus's
        // old slot.
        ItemStack current = wand.getFocus(wandStack).copy();
        if (REMOVE_FOCUS.equals(key)) {
            if (current.isEmpty()) {
                return false;
            }
            ItemStack removed = wand.removeFocus(wandStack);
            giveFocusToPouchOrInventory(player, removed);
            player.getInventory().setChanged();
            playFocusClick(player, 0.9f);
            player.displayClientMessage(Component.translatable(
                    "message.thaumcraft.wand.focus_removed", removed.getHoverName()), true);
            return true;
        }

        TreeMap<String, FocusLocation> choices = collectFocusLocations(player);
        if (choices.isEmpty()) {
            return false;
        }
        // Uses the exact key when present; otherwise falls back to a unique prefix match.
        String selectedKey = resolveFocusKey(choices, key);
        if (selectedKey == null) {
            return false;
        }

        FocusLocation selected = choices.get(selectedKey);
        if (selected == null || !(selected.stack().getItem() instanceof TCFunctionalItems.FocusItem)) {
            return false;
        }
        // The old focus is placed first; if the pouch refuses it, the wand stays untouched. When
        // the wand had no focus, the empty copy clears that slot.
        if (!replaceFocusAt(player, selected, current)) {
            return false;
        }

        wand.setFocus(wandStack, selected.stack());
        player.getInventory().setChanged();
        playFocusClick(player, 1.0f);
        player.displayClientMessage(Component.translatable(
                "message.thaumcraft.wand.focus_changed", selected.stack().getHoverName()), true);
        return true;
    }

    /**
     * Prefers the main hand; with no wand in either hand it returns the main-hand stack, which the
     * caller's instanceof check then rejects.
     */
    private static ItemStack heldWand(ServerPlayer player) {
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.getItem() instanceof TCFunctionalItems.WandCastingItem) {
            return mainHand;
        }
        ItemStack offHand = player.getOffhandItem();
        return offHand.getItem() instanceof TCFunctionalItems.WandCastingItem ? offHand : mainHand;
    }

    public static boolean resetGolemBellMarkers(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // Falls back to the off hand only when the main hand isn't a bell.
        if (!stack.is(TCItems.GOLEM_BELL.get())) {
            stack = player.getOffhandItem();
        }
        return stack.is(TCItems.GOLEM_BELL.get()) && GolemBellItem.resetMarkers(stack, player);
    }

    public static boolean toggleMiscItem(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // Only the main hand is checked here, unlike focus changes.
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            return toggleArchitectArea(player, stack, wand);
        }
        if (stack.getItem() instanceof TCItemBehaviors.ElementalShovelItem) {
            // Cycles 0 → 1 → 2 → 0; a missing key reads as 0, so the first toggle stores 1.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putByte(
                    SHOVEL_ORIENTATION, (byte) Math.floorMod(tag.getByte(SHOVEL_ORIENTATION) + 1, 3)));
            return true;
        }
        return false;
    }

    /**
     * A stack without custom data reads as the empty tag and reports 0.
     */
    public static byte elementalShovelOrientation(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getByte(SHOVEL_ORIENTATION);
    }

    private static boolean toggleArchitectArea(Player player, ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
        ItemStack focusStack = wand.getFocus(wandStack);
        // Only warding or trade foci with at least one architect level have an area to size.
        if (!(focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus) ||
                FocusUpgrade.level(focusStack, FocusUpgrade.ARCHITECT) <= 0 ||
                focus.effect() != TCFunctionalItems.FocusEffect.WARDING && focus.effect() != TCFunctionalItems.FocusEffect.TRADE) {
            return false;
        }

        // Each axis grows by one per enlarge level, or two for trade; trade with enlarge 2 gives 3
        // + 2 × 2 = 7.
        int maximum = 3 + FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE) *
                (focus.effect() == TCFunctionalItems.FocusEffect.TRADE ? 2 : 1);
        CompoundTag data = wandStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int dimension = data.contains(AREA_DIMENSION) ? data.getInt(AREA_DIMENSION) : 0;
        // Stored sizes are clamped to the current maximum, so losing enlarge levels shrinks them;
        // a missing axis defaults to the maximum.
        int x = data.contains(AREA_X) ? MthClamp.area(data.getInt(AREA_X), maximum) : maximum;
        int y = data.contains(AREA_Y) ? MthClamp.area(data.getInt(AREA_Y), maximum) : maximum;
        int z = data.contains(AREA_Z) ? MthClamp.area(data.getInt(AREA_Z), maximum) : maximum;

        if (player.isShiftKeyDown()) {
            // Trade wraps after 2, so sneaking never reaches selector 3, the Y-only setting.
            int maximumDimension = focus.effect() == TCFunctionalItems.FocusEffect.TRADE ? 2 : 3;
            dimension = dimension + 1 > maximumDimension ? 0 : dimension + 1;
        } else {
            // Selector 0 grows all three axes together; 1, 2 and 3 grow only X, Z or Y.
            if (dimension == 0 || dimension == 1) {
                x = wrapArea(x, maximum);
            }
            if (dimension == 0 || dimension == 2) {
                z = wrapArea(z, maximum);
            }
            if (dimension == 0 || dimension == 3) {
                y = wrapArea(y, maximum);
            }
        }

        // Effectively final copies for use inside the lambda.
        int newX = x;
        int newY = y;
        int newZ = z;
        int newDimension = dimension;
        CustomData.update(DataComponents.CUSTOM_DATA, wandStack, tag -> {
            tag.putInt(AREA_X, newX);
            tag.putInt(AREA_Y, newY);
            tag.putInt(AREA_Z, newZ);
            tag.putInt(AREA_DIMENSION, newDimension);
        });
        return true;
    }

    /**
     * Counts up and wraps past the maximum to 0; with maximum 3, the value 3 becomes 0.
     */
    private static int wrapArea(int value, int maximum) {
        return value + 1 > maximum ? 0 : value + 1;
    }

    private static TreeMap<String, FocusLocation> collectFocusLocations(Player player) {
        TreeMap<String, FocusLocation> choices = new TreeMap<>();
        // Loose foci get pouchSlot -1; pouch entries record their index inside the pouch.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() instanceof TCFunctionalItems.FocusItem) {
                choices.put(focusKey(stack), new FocusLocation(stack, ItemStack.EMPTY, slot, -1));
            } else if (FocusPouchAccess.isFocusPouch(stack)) {
                addPouchLocations(choices, stack, slot);
            }
        }
        // Curios pouches get inventorySlot -2 and carry their own stack, since there is no
        // inventory slot to reread.
        CuriosApi.getCuriosInventory(player).ifPresent(inventory ->
                inventory.findCurios(FocusPouchAccess::isFocusPouch).forEach(result ->
                        addPouchLocations(choices, result.stack(), -2)));
        return choices;
    }

    private static void addPouchLocations(TreeMap<String, FocusLocation> choices, ItemStack pouch, int inventorySlot) {
        NonNullList<ItemStack> contents = FocusPouchAccess.contents(pouch);
        for (int pouchSlot = 0; pouchSlot < contents.size(); pouchSlot++) {
            ItemStack focus = contents.get(pouchSlot);
            if (focus.getItem() instanceof TCFunctionalItems.FocusItem) {
                choices.put(focusKey(focus), new FocusLocation(focus, pouch, inventorySlot, pouchSlot));
            }
        }
    }

    private static String focusKey(ItemStack stack) {
        return stack.getItem() instanceof TCFunctionalItems.FocusItem focus
                ? focus.focusSortingKey(stack) : "";
    }

    /**
     * An item prefix counts only when exactly one choice has it. For example "a#x" against "a#y"
     * and "b#z" selects "a#y", but a second "a#…" choice gives null. A key with no '#', or one
     * that starts with '#', never falls back.
     */
    private static String resolveFocusKey(TreeMap<String, FocusLocation> choices, String requestedKey) {
        if (choices.containsKey(requestedKey)) {
            return requestedKey;
        }
        int separator = requestedKey.indexOf('#');
        if (separator <= 0) {
            return null;
        }
        // The prefix keeps the '#', so "ab#…" can't match a request for "a#…".
        String itemPrefix = requestedKey.substring(0, separator + 1);
        String match = null;
        for (String candidate : choices.keySet()) {
            if (!candidate.startsWith(itemPrefix)) {
                continue;
            }
            if (match != null) {
                return null;
            }
            match = candidate;
        }
        return match;
    }

    /**
     * Null becomes empty, which no existing choice key is expected to match. Whitespace is
     * stripped and the result cut to 128 characters.
     */
    private static String sanitizeFocusKey(String key) {
        if (key == null) {
            return "";
        }
        String stripped = key.strip();
        return stripped.length() <= ClientHudInputContract.FOCUS_KEY_MAX_LENGTH
                ? stripped : stripped.substring(0, ClientHudInputContract.FOCUS_KEY_MAX_LENGTH);
    }

    /**
     * Loose foci are overwritten in place with a copy; for pouch entries, the boolean from
     * FocusPouchAccess.replace decides whether the swap goes ahead.
     */
    private static boolean replaceFocusAt(Player player, FocusLocation location, ItemStack replacement) {
        if (location.pouchSlot() < 0) {
            player.getInventory().setItem(location.inventorySlot(), replacement.copy());
            return true;
        }
        ItemStack pouch = location.pouch().isEmpty()
                ? player.getInventory().getItem(location.inventorySlot()) : location.pouch();
        return FocusPouchAccess.replace(pouch, location.pouchSlot(), replacement);
    }

    /**
     * Tries inventory pouches in slot order, then curios pouches, then free inventory space, and
     * drops the focus into the world if all of them refuse.
     */
    private static void giveFocusToPouchOrInventory(Player player, ItemStack focus) {
        if (focus.isEmpty()) {
            return;
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack pouch = player.getInventory().getItem(slot);
            if (FocusPouchAccess.isFocusPouch(pouch) && FocusPouchAccess.insert(pouch, focus)) {
                player.getInventory().setChanged();
                return;
            }
        }
        boolean inserted = CuriosApi.getCuriosInventory(player).map(inventory ->
                inventory.findCurios(FocusPouchAccess::isFocusPouch).stream()
                        .anyMatch(result -> FocusPouchAccess.insert(result.stack(), focus))).orElse(false);
        if (!inserted && !player.getInventory().add(focus)) {
            player.drop(focus, false);
        }
    }

    /**
     * A null player makes the sound play for everyone nearby, including this player.
     */
    private static void playFocusClick(Player player, float pitch) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS, 0.35f, pitch);
    }

    public record FocusChoice(String key, ItemStack stack) {
    }

    /**
     * A loose focus has an EMPTY pouch and pouchSlot -1; a curios pouch entry has inventorySlot
     * -2.
     */
    private record FocusLocation(ItemStack stack, ItemStack pouch, int inventorySlot, int pouchSlot) {
    }

    private static final class MthClamp {
        /**
         * Keeps a stored size within 0 to maximum inclusive.
         */
        private static int area(int value, int maximum) {
            return Math.max(0, Math.min(maximum, value));
        }
    }
}
