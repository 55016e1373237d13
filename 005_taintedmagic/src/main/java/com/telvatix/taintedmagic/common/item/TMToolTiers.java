package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.registry.TMItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

import thaumcraft.common.registry.TCItems;

/**
 * Tool tiers for the mod's gear: shadow metal tools and katana, the hollow dagger, and the primal
 * blade and thaumic disassembler.
 */
public enum TMToolTiers implements Tier {
    SHADOW(2000, 9.0F, 4.0F, 20),
    HOLLOW(250, 6.0F, 2.0F, 14),
    PRIMAL(4000, 10.0F, 5.0F, 25);

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantment;

    TMToolTiers(int uses, float speed, float damage, int enchantment) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantment = enchantment;
    }

    @Override public int getUses() { return uses; }
    @Override public float getSpeed() { return speed; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public int getEnchantmentValue() { return enchantment; }

    /** Shadow gear repairs with shadow metal, the dagger with iron, the primal tools with void metal. */
    @Override
    public Ingredient getRepairIngredient() {
        return switch (this) {
            case SHADOW -> Ingredient.of(TMItems.SHADOW_METAL_INGOT.get());
            case HOLLOW -> Ingredient.of(Items.IRON_INGOT);
            case PRIMAL -> Ingredient.of(TCItems.VOID_METAL_INGOT.get());
        };
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return this == HOLLOW ? BlockTags.INCORRECT_FOR_IRON_TOOL : BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
    }
}
