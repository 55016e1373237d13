/*
 * Tool tier values for the mod's tools, one enum constant per material; each getter hands back the
 * value given to the constructor.
 */
package tb.common.item;

import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

import tb.common.registry.TBItems;

public enum TBToolTiers implements Tier {
    /** Diamond harvest level, repaired with thauminite ingots. */
    THAUMINITE(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 974, 7.0F, 2.8F, 15,
            () -> Ingredient.of(TBItems.THAUMINITE_INGOT.get()));

    /**
     * Blocks in this tag drop nothing when mined with this tier; thauminite reuses diamond's tag.
     */
    private final TagKey<Block> incorrectBlocksForDrops;
    /**
     * Total durability, 974 for thauminite.
     */
    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    /**
     * Higher values give better enchanting table offers.
     */
    private final int enchantmentValue;
    /**
     * Kept as a supplier so the ingot is looked up only when getRepairIngredient runs, not when
     * the enum constants are built; each call builds a new Ingredient.
     */
    private final Supplier<Ingredient> repairIngredient;

    TBToolTiers(TagKey<Block> incorrectBlocksForDrops, int uses, float speed,
            float attackDamageBonus, int enchantmentValue,
            Supplier<Ingredient> repairIngredient) {
        this.incorrectBlocksForDrops = incorrectBlocksForDrops;
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return attackDamageBonus;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return incorrectBlocksForDrops;
    }

    @Override
    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return repairIngredient.get();
    }
}
