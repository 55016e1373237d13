/*
 * Item that an AE2 network can link like a wireless terminal. Used on a Thaumcraft golem that has
 * no backpack yet, it equips one pointing at the linked position and is used up.
 */
package garlebex.common.items;

import appeng.api.features.IGridLinkableHandler;
import appeng.api.ids.AEComponents;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import garlebex.common.entities.BackpackSkins;
import garlebex.common.entities.GolemBackpackHandler;

/**
 * Golem wireless backpack: linked to an AE network like a wireless terminal, then used on a golem
 * to let it reach that network.
 */
public class ItemGolemWirelessBackpack extends Item {

    /**
     * Link hooks for AE2: the linked network is kept as a GlobalPos in AE2's wireless-link-target
     * component on the stack, and unlinking removes that component.
     */
    public static final IGridLinkableHandler LINKABLE_HANDLER = new IGridLinkableHandler() {
        @Override
        public boolean canLink(ItemStack stack) {
            return stack.getItem() instanceof ItemGolemWirelessBackpack;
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

    public ItemGolemWirelessBackpack(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
            InteractionHand hand) {
        // Any other entity, or a golem that already carries a backpack, passes the click on to
        // other handlers.
        if (!(target instanceof ThaumcraftGolemEntity golem) || GolemBackpackHandler.hasBackpack(golem)) {
            return InteractionResult.PASS;
        }
        if (!player.level().isClientSide()) {
            // Runs on the server only. An unlinked stack has no link component, so null is passed.
            // The skin is always Thaumium here.
            GolemBackpackHandler.equip(golem, stack.get(AEComponents.WIRELESS_LINK_TARGET), BackpackSkins.Thaumium);
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(player.level().isClientSide());
    }
}
