/*
 * Checks three enchantments from the mod's data. A vampirism sword heals its wielder on a hit,
 * ascent boost boots raise a jump, and pounce leggings strengthen a hit made in mid-air. Each test
 * enchants a vanilla item through a holder looked up in the server's enchantment registry, equips
 * it, performs one action directly on the player and reads the result straight away, with no
 * ticking. Each test then clears the equipment it set, so later tests find bare slots.
 */
package thaumic.tinkerer.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTEnchantments;

class EnchantmentJobTest {

    @Test
    void aVampirismBladeHealsItsWielderByItsLevelOnEveryHit() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The enchantment comes from the mod's data, loaded with the server's registries.
        sword.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(TTEnchantments.VAMPIRISM), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // Health starts at 10, below the maximum, so the heal has room to show: level 2 should
        // bring it to exactly 12.
        player.setHealth(10.0F);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The zombie is one block away along x, within reach of the direct attack call.
        zombie.setPos(player.getX() + 1, player.getY(), player.getZ());
        level.addFreshEntity(zombie);

        player.attack(zombie);

        assertEquals(12.0F, player.getHealth());
        // The zombie is removed and the hand emptied, since both would otherwise stay in the level
        // and on the player for later tests.
        zombie.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void ascentBoostArmourDoublesAJumpAtLevelTwo() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(TTEnchantments.ASCENT_BOOST), 2);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        try {
            player.jumpFromGround();

            // Vanilla jump strength is 0.42, so doubling it at level 2 gives the 0.84 upward speed
            // read right after the jump.
            assertEquals(0.84, player.getDeltaMovement().y, 1.0E-6);
        } finally {
            player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            // The upward speed is zeroed so the jump does not carry into later tests.
            player.setDeltaMovement(Vec3.ZERO);
        }
    }

    @Test
    void pounceLeggingsMakeAnAirborneHitStronger() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        ItemStack leggings = new ItemStack(Items.IRON_LEGGINGS);
        leggings.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(TTEnchantments.POUNCE), 2);
        player.setItemSlot(EquipmentSlot.LEGS, leggings);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // High above the ground, so the block under the player's feet is air.
        player.teleportTo(9640.5, 150, 0.5);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The zombie is one block off at the same height, so it is also high in the air beside the
        // player.
        zombie.setPos(9641.5, 150, 0.5);
        level.addFreshEntity(zombie);
        try {
            player.attack(zombie);

            // Level 2 adds half again: the iron sword's 6 damage (a hand's 1 and the sword's 5) becomes 9.
            assertEquals(zombie.getMaxHealth() - 9.0F, zombie.getHealth(), 1.0E-4);
        } finally {
            zombie.discard();
            player.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // The player goes back to ground height at the same x and z, and a floor is laid under
            // him.
            player.teleportTo(9640.5, 64, 0.5);
            TTLaunch.floor(level, player.blockPosition(), 0);
        }
    }
}
