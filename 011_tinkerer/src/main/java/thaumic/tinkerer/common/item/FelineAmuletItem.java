/*
 * Necklace-only curio with no state of its own: each curio tick hands the wearer to
 * FelineAmuletRuntime, which changes the AI of mobs around them.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Stateless necklace curio whose tick is handled by {@link FelineAmuletRuntime}. */
public final class FelineAmuletItem extends Item implements ICurioItem {
    public FelineAmuletItem(Properties properties) {
        super(properties);
    }

    @Override
    public void curioTick(SlotContext context, ItemStack stack) {
        // The runtime returns early on the client, so this call has an effect only on the server.
        FelineAmuletRuntime.tickWearer(context.entity());
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        // Only a curio slot whose identifier is "necklace" accepts the amulet, both for equipping
        // and for equipping by use.
        return "necklace".equals(context.identifier());
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return canEquip(context, stack);
    }
}
