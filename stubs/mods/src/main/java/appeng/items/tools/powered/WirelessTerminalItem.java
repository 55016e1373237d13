// Stand-in for AE2's WirelessTerminalItem: a handheld terminal linked to a grid, opening its menu on the linked grid.
package appeng.items.tools.powered;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import appeng.api.features.IGridLinkableHandler;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.menu.MenuOpener;

public class WirelessTerminalItem extends Item {
    public static final IGridLinkableHandler LINKABLE_HANDLER = new IGridLinkableHandler() {
        @Override
        public boolean canLink(ItemStack stack) {
            return stack.getItem() instanceof WirelessTerminalItem;
        }

        @Override
        public void link(ItemStack stack, GlobalPos pos) {
            stack.set(AEComponents.WIRELESS_LINK_TARGET, pos);
        }

        @Override
        public void unlink(ItemStack stack) {
            stack.remove(AEComponents.WIRELESS_LINK_TARGET);
        }
    };

    public WirelessTerminalItem(Item.Properties properties) {
        super(properties);
    }

    /** The menu the terminal opens. */
    public MenuType<?> getMenuType() {
        // Null in this stub, unlike AE2, where each terminal has a menu type. Here use therefore
        // never opens a menu.
        return null;
    }

    public GlobalPos getLinkedPosition(ItemStack stack) {
        return stack.get(AEComponents.WIRELESS_LINK_TARGET);
    }

    /** The grid node of the access point the terminal is linked to, or null. */
    public IGridNode getLinkedGridNode(Level level, ItemStack stack) {
        GlobalPos pos = getLinkedPosition(stack);
        if (pos == null || level.getServer() == null) {
            return null;
        }
        ServerLevel target = level.getServer().getLevel(pos.dimension());
        return target != null && target.getBlockEntity(pos.pos()) instanceof IInWorldGridNodeHost host
                ? host.getGridNode(null) : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        IGridNode node = level.isClientSide() ? null : getLinkedGridNode(level, stack);
        // Through an access point, the player must stand within its range.
        if (node != null && node.getOwner() instanceof appeng.blockentity.networking.WirelessAccessPointBlockEntity ap
                && (ap.getLevel() != level || !ap.getBlockPos().closerToCenterThan(player.position(),
                        appeng.blockentity.networking.WirelessAccessPointBlockEntity.RANGE))) {
            node = null;
        }
        if (node != null && getMenuType() != null) {
            MenuOpener.open(getMenuType(), player, new WirelessTerminalMenuHost(player, stack, node));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
