// Stand-in for Curios' CuriosApi: each living entity's curio inventory, made on first use; worn curio items tick with their wearer.
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    /** The slot types the mods' curio items are made for, with their slot counts. */
    private static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    static {
        SLOT_TYPES.put("head", 1);
        SLOT_TYPES.put("necklace", 1);
        SLOT_TYPES.put("body", 1);
        SLOT_TYPES.put("belt", 1);
        SLOT_TYPES.put("ring", 2);
        NeoForge.EVENT_BUS.addListener(CuriosApi::tickCurios);
    }

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (INVENTORIES) {
            return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new ICuriosItemHandler(e, SLOT_TYPES)));
        }
    }

    /** Shows the break of a worn curio to players nearby (nothing to show without clients). */
    public static void broadcastCurioBreakEvent(SlotContext context) {
    }

    private static void tickCurios(EntityTickEvent.Post event) {
        ICuriosItemHandler inventory;
        synchronized (INVENTORIES) {
            inventory = event.getEntity() instanceof LivingEntity living ? INVENTORIES.get(living) : null;
        }
        if (inventory != null) {
            // Each worn stack ticks as a carried one does (slot -1, not selected), then as a curio.
            for (SlotResult result : inventory.findCurios(stack -> true)) {
                result.stack().inventoryTick(event.getEntity().level(), event.getEntity(), -1, false);
                if (result.stack().getItem() instanceof ICurioItem curio) {
                    curio.curioTick(result.slotContext(), result.stack());
                }
            }
        }
    }
}
