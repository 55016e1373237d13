/*
 * Defines two tool tiers that share enchantability 22, thaumium-ingot repair and diamond-level
 * block drops. They differ in durability (1800 versus 1200), mining speed and attack damage bonus.
 */
package com.jalmerio.forbiddenmagic.common.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

import thaumcraft.common.registry.TCItems;

public enum ForbiddenToolTiers implements Tier {
    ELEMENTAL(3 * 600, 10.0F, 5.0F, 22),
    THAUMIC(2 * 600, 8.0F, 4.0F, 22);

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantment;

    ForbiddenToolTiers(int uses, float speed, float damage, int enchantment) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantment = enchantment;
    }

    @Override public int getUses() { return uses; }
    @Override public float getSpeed() { return speed; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public int getEnchantmentValue() { return enchantment; }
    @Override public Ingredient getRepairIngredient() { return Ingredient.of(TCItems.THAUMIUM_INGOT.get()); }
    /**
     * The diamond tag marks the blocks these tools cannot harvest, so they mine at diamond level.
     */
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_DIAMOND_TOOL; }
}
