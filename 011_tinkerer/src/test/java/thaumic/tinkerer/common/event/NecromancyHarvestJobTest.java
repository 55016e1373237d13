/*
 * Checks that a kill with the cursed spirit blade in harvesting mode leaves soul aspect items in
 * place of the mob's usual drops. The test turns harvesting on with a sneaking use, spawns a
 * zombie two blocks from the player and strikes it until it dies. It then collects the item
 * entities near the body and maps each one through MobAspectItem.aspect. A zombie is expected to
 * give two flesh and one undead, in that order.
 */
package thaumic.tinkerer.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.item.CursedSpiritBladeItem;
import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.registry.TTItems;

class NecromancyHarvestJobTest {

    @Test
    void aHarvestingCursedBladeKillLeavesTheMobsSoulAspectsInsteadOfItsDrops() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        player.teleportTo(9850.5, 64, 0.5);
        TTLaunch.floor(level, player.blockPosition(), 3);
        ItemStack blade = new ItemStack(TTItems.CURSED_SPIRIT_BLADE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, blade);
        // A sneaking use switches harvesting on.
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, level, blade, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        // Releasing right after the use ends any use still in progress, so the blade is not held
        // in use when it strikes.
        player.releaseUsingItem();
        assertTrue(CursedSpiritBladeItem.isHarvesting(blade));
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(9852.5, 64, 0.5);
        level.addFreshEntity(zombie);

        // The player strikes it with the blade until it dies, a swing each half second.
        for (int swing = 0; swing < 10 && zombie.isAlive(); swing++) {
            player.attack(zombie);
            // Ten ticks between swings let the attack recharge. The loop stops as soon as the
            // zombie dies, or after ten swings.
            TTLaunch.launcher().tick(10);
        }

        // The dead zombie's box still marks where it fell, and inflating it by two blocks takes in
        // the items scattered from the body.
        List<Aspect> dropped = level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(2)).stream()
                .map(item -> MobAspectItem.aspect(item.getItem())).toList();
        assertEquals(List.of(Aspect.FLESH, Aspect.FLESH, Aspect.UNDEAD), dropped);
        // The same search discards the drops so that later tests do not pick them up or count
        // them.
        level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(2)).forEach(ItemEntity::discard);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
