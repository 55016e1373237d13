/*
 * Defines five tool tiers as enum constants. Each carries the stats the game reads through the
 * Tier interface: durability, mining speed, bonus attack damage, enchantability, the block tag it
 * gets no drops from, and a repair ingredient. The getters return the constructor values
 * unchanged, except getRepairIngredient, which builds the ingredient on each call.
 */
package thaumcraft.common.items;

import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

import thaumcraft.common.registry.TCItems;

public enum TCTiers implements Tier {
    /**
     * With INCORRECT_FOR_DIAMOND_TOOL, blocks a diamond tool cannot harvest also drop nothing for
     * this tier, so THAUMIUM and ELEMENTAL harvest like diamond and the other three like
     * netherite.
     */
    THAUMIUM(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 400, 7.0F, 2.0F, 22,
            () -> Ingredient.of(TCItems.THAUMIUM_INGOT.get())),
    VOID(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 150, 8.0F, 3.0F, 10,
            () -> Ingredient.of(TCItems.PRIMAL_CHARM.get())),
    CRIMSON(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 200, 8.0F, 3.5F, 20,
            () -> Ingredient.of(TCItems.PRIMAL_CHARM.get())),
    ELEMENTAL(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1500, 10.0F, 3.0F, 18,
            () -> Ingredient.of(TCItems.THAUMIUM_INGOT.get())),
    PRIMAL(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 500, 8.0F, 4.0F, 20,
            () -> Ingredient.of(TCItems.PRIMAL_CHARM.get()));

    private final TagKey<Block> incorrectBlocksForDrops;
    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    private final int enchantmentValue;
    /**
     * Kept as a supplier so the TCItems entries are read only when a repair ingredient is
     * requested, not while the enum constants are built.
     */
    private final Supplier<Ingredient> repairIngredient;

    TCTiers(TagKey<Block> incorrectBlocksForDrops, int uses, float speed,
            float attackDamageBonus, int enchantmentValue,
            Supplier<Ingredient> repairIngredient) {
        this.incorrectBlocksForDrops = incorrectBlocksForDrops;
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    public float getAttackDamageBonus() {
        return attackDamageBonus;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return incorrectBlocksForDrops;
    }

    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    /**
     * Calls the supplier each time, so every call returns a newly built Ingredient.
     */
    public Ingredient getRepairIngredient() {
        return repairIngredient.get();
    }
}
