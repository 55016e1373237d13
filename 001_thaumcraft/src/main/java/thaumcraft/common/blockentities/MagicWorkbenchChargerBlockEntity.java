/*
 * Behaves as a vis relay, then spends its stored vis topping up wands in the arcane workbench
 * directly below it. Slot 10 is always charged, and slots 11-19 are charged too on an upgraded
 * workbench. Each aspect with room requests at most 5 vis per tick through consumeVis. The
 * workbench syncs once per tick, and only if any wand actually gained vis.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.vis.TCVisHelper;

public final class MagicWorkbenchChargerBlockEntity extends VisRelayBlockEntity {
    public MagicWorkbenchChargerBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.MAGIC_WORKBENCH_CHARGER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  MagicWorkbenchChargerBlockEntity charger) {
        VisRelayBlockEntity.serverTick(level, pos, state, charger);
        // Only a workbench directly below is charged.
        if (!(level.getBlockEntity(pos.below()) instanceof ArcaneWorkbenchBlockEntity workbench)) {
            return;
        }
        // Slot 10 holds the main wand; an upgraded workbench adds slots 11-19
        boolean changed = chargeSlot(workbench, 10, charger);
        if (workbench.isUpgraded()) {
            for (int slot = 11; slot < 20; slot++) {
                changed |= chargeSlot(workbench, slot, charger);
            }
        }
        if (changed) {
            workbench.setChangedAndSync();
        }
    }

    private static boolean chargeSlot(ArcaneWorkbenchBlockEntity workbench, int slot,
                                      MagicWorkbenchChargerBlockEntity charger) {
        ItemStack stack = workbench.getItem(slot);
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return false;
        }
        boolean changed = false;
        for (Aspect aspect : TCVisHelper.wandAspectsWithRoom(stack, wand.variant())) {
            // Requests are capped at 5 per aspect: with a max of 100 and 97 held, only 3 is
            // requested.
            int request = Math.min(5, wand.getMaxVis(stack) - wand.getVis(stack, aspect));
            if (request <= 0) {
                continue;
            }
            // Counts as a change only when the wand reports it added more than zero.
            if (wand.addRealVis(stack, aspect, charger.consumeVis(aspect, request), true) > 0) {
                changed = true;
            }
        }
        return changed;
    }
}
