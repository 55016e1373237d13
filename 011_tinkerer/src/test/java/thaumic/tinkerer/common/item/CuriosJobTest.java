package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTItems;

class CuriosJobTest {

    @Test
    void aWornCleansingTalismanCuresAHarmfulEffectAndWearsDown() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack talisman = new ItemStack(TTItems.CLEANSING_TALISMAN.get());
        CleansingTalismanItem.setEnabled(talisman, true);
        var necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("necklace").orElseThrow().getStacks();
        necklace.setStackInSlot(0, talisman);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        try {
            TTLaunch.launcher().tick(20);

            assertFalse(player.hasEffect(MobEffects.POISON));
            assertEquals(1, necklace.getStackInSlot(0).getDamageValue());
        } finally {
            necklace.setStackInSlot(0, ItemStack.EMPTY);
        }
    }
}
