/*
 * Checks combat effects on the launcher's player: a runic ring in the Curios ring slot lets shield
 * charge absorb damage, player kills drop aspect orbs, and worn chestpieces cut damage. Before
 * each hit, hitFor10 resets shield charge, the hurt cooldown and health, so losses from separate
 * hits can be compared. The armour test empties the chest slot and refills health in finally, so
 * the player is left the same whether or not an assertion fails.
 */
package thaumcraft.common.vis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCItems;
import top.theillusivec4.curios.api.CuriosApi;

class CombatJobsTest {
    @Test
    void aChargedRunicShieldTakesTheHitBeforeHealth() throws Exception {
        ServerPlayer player = TCLaunch.player();
        // Puts the runic ring into slot 0 of the player's Curios "ring" stacks.
        CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("ring").orElseThrow().getStacks()
                .setStackInSlot(0, new ItemStack(TCItems.RUNIC_RING.get()));
        RunicShieldManager.setChargeForTesting(player, RunicShieldManager.maxCharge(player));
        int charge = RunicShieldManager.charge(player);
        float health = player.getHealth();
        // Zeroing invulnerableTime clears the post-hit cooldown, which could otherwise reduce or
        // ignore the hit.
        player.invulnerableTime = 0;

        assertTrue(charge > 1);
        player.hurt(player.damageSources().generic(), 1.0F);
        // A 1-point hit takes exactly 1 charge and no health.
        assertEquals(health, player.getHealth());
        assertEquals(charge - 1, RunicShieldManager.charge(player));
    }

    @Test
    void killsByAPlayerDropAspectOrbs() throws Exception {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        AABB around = player.getBoundingBox().inflate(16);
        // Each primal drops with a 1 in 6 chance per kill, so a few kills are made.
        for (int kill = 0; kill < 30 && level.getEntitiesOfClass(AspectOrbEntity.class, around).isEmpty(); kill++) {
            Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
            zombie.setPos(player.getX() + 1, player.getY(), player.getZ());
            level.addFreshEntity(zombie);
            // Already wounded, it falls to the player's punch.
            zombie.setHealth(1.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.attack(zombie);
            assertTrue(zombie.isDeadOrDying());
        }
        // The loop ends at the first orb found within 16 blocks, or after 30 kills.
        assertTrue(!level.getEntitiesOfClass(AspectOrbEntity.class, around).isEmpty());
    }

    /** The health a fresh hit of 10 takes off the player, with the runic shield spent. */
    private static float hitFor10(ServerPlayer player, net.minecraft.world.damagesource.DamageSource source) {
        // With charge at 0, the whole 10 falls on armour and health. Health is refilled first, so
        // max minus current is this hit's loss alone.
        RunicShieldManager.setChargeForTesting(player, 0);
        player.invulnerableTime = 0;
        player.setHealth(player.getMaxHealth());
        player.hurt(source, 10.0F);
        return player.getMaxHealth() - player.getHealth();
    }

    @Test
    void wornThaumiumRobeVoidAndFortressChestpiecesTakeOffPartOfAHitAndTheVoidRobeSoftensMagic() throws Exception {
        ServerPlayer player = TCLaunch.player();
        var damage = player.damageSources();
        try {
            float bare = hitFor10(player, damage.generic());
            for (var chest : java.util.List.of(TCItems.THAUMIUM_CHESTPLATE, TCItems.THAUMATURGE_ROBE, TCItems.VOID_CHESTPLATE,
                    TCItems.THAUMIUM_FORTRESS_CHESTPLATE)) {
                player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chest.get()));
                // One tick lets the equipment change apply, after which the armour value equals
                // that chestpiece's defense.
                TCLaunch.launcher().tick(1);
                assertEquals(((ArmorItem) chest.get()).getDefense(), player.getArmorValue());
                // Every piece must bring the loss below the bare reading, and a failure message
                // names the item.
                assertTrue(hitFor10(player, damage.generic()) < bare, String.valueOf(chest.get()));
            }
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            TCLaunch.launcher().tick(1);
            float bareMagic = hitFor10(player, damage.magic());
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(TCItems.VOID_ROBE_CHESTPLATE.get()));
            TCLaunch.launcher().tick(1);
            // Vanilla armour does not reduce magic damage. The 8 percent cut checked here, 0.92 of
            // the bare magic loss within 0.01, therefore comes from the void robe itself.
            assertEquals(bareMagic * 0.92F, hitFor10(player, damage.magic()), 0.01F);
        } finally {
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            TCLaunch.launcher().tick(1);
            player.setHealth(player.getMaxHealth());
        }
    }
}
