/*
 * Single tool tier for astral gear: 65535 uses, mining speed 16, 14 bonus attack damage,
 * enchantability 40 and astral alloy for repair; it mines whatever a netherite tool can, since it
 * reuses netherite's incorrect-blocks tag.
 */
package thaumcraft.celestial.common.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import thaumcraft.celestial.common.registry.CelestialItems;

public enum CelestialTier implements Tier {
    INSTANCE;

    @Override public int getUses() { return 65535; }
    @Override public float getSpeed() { return 16F; }
    @Override public float getAttackDamageBonus() { return 14F; }
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_NETHERITE_TOOL; }
    @Override public int getEnchantmentValue() { return 40; }
    @Override public Ingredient getRepairIngredient() { return Ingredient.of(new ItemLike[]{CelestialItems.ASTRAL_ALLOY.get()}); }
}
