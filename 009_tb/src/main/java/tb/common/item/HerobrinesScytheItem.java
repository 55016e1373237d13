/*
 * Makes a tiered melee weapon whose hit starts a chain. hurtEnemy calls chainAttack on the server,
 * which strikes the target and then jumps to random nearby hostile mobs until none is left
 * unvisited or the scythe breaks. Its attack damage and movement speed bonuses come from attribute
 * modifiers set in the constructor. inventoryTick restores durability over time wherever the
 * scythe is carried, and getWarp reports a fixed three warp.
 */
package tb.common.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import thaumcraft.api.IRepairable;
import thaumcraft.api.IWarpingGear;

/**
 * The scythe of the white-eyed one. A hit jumps from its target to the next hostile mob nearby
 * until no unvisited one is left, each hit costing one durability; the scythe mends itself.
 */
public class HerobrinesScytheItem extends TieredItem implements IRepairable, IWarpingGear {
    private static final ResourceLocation DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("thaumicbases", "scythe_damage");
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("thaumicbases", "scythe_speed");
    /** How far the chain may jump from one victim to the next. */
    private static final double CHAIN_RANGE = 4.0D;

    public HerobrinesScytheItem(Tier tier, Item.Properties properties) {
        // Durability equals the tier's use count; in the main hand the scythe adds 14.5 attack
        // damage and multiplies total movement speed by 1.5, for example 0.1 becomes 0.15.
        super(tier, properties.durability(tier.getUses()).attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(DAMAGE_ID, 14.5D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(SPEED_ID, 0.5D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND)
                .build()));
    }

    @Override
    public int getWarp(ItemStack stack, Player player) {
        return 3;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The chain runs only for player attackers and only on the server.
        if (attacker instanceof Player player && !player.level().isClientSide) {
            chainAttack(player, target);
        }
        return true;
    }

    /**
     * Strikes the first target, then wanders to a random unvisited hostile within reach of the
     * last one, striking each once with the holder's attack damage.
     */
    public static List<LivingEntity> chainAttack(Player player, LivingEntity first) {
        List<LivingEntity> visited = new ArrayList<>();
        // The main-hand stack is taken to be the scythe, and its durability pays for each link.
        ItemStack stack = player.getMainHandItem();
        // Damage is read once from the player's attack attribute, which includes the scythe's 14.5
        // while it is held, and stays fixed for the whole chain.
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        LivingEntity current = first;
        // The loop ends when no target remains or when hurtAndBreak has broken the stack, which
        // leaves it empty.
        while (current != null && !stack.isEmpty()) {
            visited.add(current);
            // The first target is struck here as well, as the chain's first link.
            current.hurt(player.damageSources().playerAttack(player), damage);
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            List<LivingEntity> next = player.level().getEntitiesOfClass(LivingEntity.class,
                    new AABB(current.blockPosition()).inflate(CHAIN_RANGE),
                    entity -> entity instanceof Enemy && entity.isAlive() && !visited.contains(entity));
            // A random pick among the candidates, so the chain's path varies from swing to swing.
            current = next.isEmpty() ? null : next.get(player.getRandom().nextInt(next.size()));
        }
        return visited;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Every 20 ticks of the carrier's age, one point of damage is repaired, about one per
        // second, in any inventory slot.
        if (!level.isClientSide && stack.isDamaged() && entity.tickCount % 20 == 0) {
            stack.setDamageValue(stack.getDamageValue() - 1);
        }
    }
}
