/*
 * After a player picks up an item entity, searches the player's Curios slots for black hole rings
 * that are enabled and whose stored item is the picked-up item, and calls balanceInventory on each
 * match. If the player has no Curios inventory, nothing happens.
 */
package thaumic.tinkerer.common.event;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import thaumic.tinkerer.common.item.BlackHoleRingItem;

import top.theillusivec4.curios.api.CuriosApi;

/** After a pickup, rebalances every enabled black hole ring that stores the picked-up item. */
@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class BlackHoleRingEvents {
    private BlackHoleRingEvents() {
    }

    @SubscribeEvent
    public static void afterPickup(ItemEntityPickupEvent.Post event) {
        Item pickedUp = event.getOriginalStack().getItem();
        CuriosApi.getCuriosInventory(event.getPlayer()).ifPresent(inventory ->
                inventory.findCurios(stack -> stack.getItem() instanceof BlackHoleRingItem
                                && BlackHoleRingItem.enabled(stack)
                                && BlackHoleRingItem.storedItem(stack) == pickedUp)
                        .forEach(result -> BlackHoleRingItem.balanceInventory(event.getPlayer(), result.stack())));
    }
}
