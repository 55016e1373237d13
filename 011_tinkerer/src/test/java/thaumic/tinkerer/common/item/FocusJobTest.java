package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTItems;

class FocusJobTest {

    @Test
    void aWandWithTheUprisingFocusLaunchesThePlayerWhereHeLooksForAir() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        wandItem.setFocus(wand, new ItemStack(TTItems.FOCUS_UPRISING.get()));
        wandItem.storeVis(wand, Aspect.AIR, 5000);
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        player.setXRot(-90.0F);
        player.setDeltaMovement(Vec3.ZERO);
        try {
            assertTrue(wandItem.use(player.level(), player, InteractionHand.MAIN_HAND).getResult().consumesAction());

            assertEquals(2.0 / 3.0, player.getDeltaMovement().y, 1.0E-3);
            assertTrue(wandItem.getVis(wand, Aspect.AIR) < 5000);
        } finally {
            player.setXRot(0.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
