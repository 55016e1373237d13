/*
 * Defines an ore-like stone block that records at placement whether it sits below Y 0 and drops a
 * random number of shard items, or the block itself when mined with Silk Touch. getDrops checks
 * Silk Touch first, then rolls a count through sampleShardCount using the tool's Fortune level. It
 * then keeps each shard with a chance that shrinks as the explosion radius grows.
 */
package thaumcraft.common.blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class InfusedStoneBlock extends DropExperienceBlock {
    /**
     * Chosen once by getStateForPlacement from the placed height; the default state carries false.
     */
    public static final BooleanProperty DEEPSLATE = BooleanProperty.create("deepslate");

    private final Supplier<? extends Item> shard;

    public InfusedStoneBlock(Supplier<? extends Item> shard, IntProvider experience, BlockBehaviour.Properties properties) {
        super(experience, properties);
        this.shard = shard;
        registerDefaultState(defaultBlockState().setValue(DEEPSLATE, false));
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Strictly below zero: a block placed at Y -5 gets true, one placed at Y 0 gets false.
        return defaultBlockState().setValue(DEEPSLATE, context.getClickedPos().getY() < 0);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DEEPSLATE);
    }

    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack tool = params.getParameter(LootContextParams.TOOL);
        HolderLookup.RegistryLookup<Enchantment> enchantments = params.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        if (EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.SILK_TOUCH), tool) > 0) {
            return List.of(new ItemStack(this));
        }
        int fortune = EnchantmentHelper.getItemEnchantmentLevel(
                enchantments.getOrThrow(Enchantments.FORTUNE), tool);
        int count = sampleShardCount(params.getLevel().getRandom(), fortune);
        Float explosionRadius = params.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
        // Each shard survives with chance 1/radius, so radius 4 keeps about a quarter. With no
        // explosion, or any radius at or below 1, the chance is at least 1 and every shard is kept
        // because nextFloat stays below 1.
        float survivalChance = explosionRadius == null ? 1f : 1f / explosionRadius;
        // Sized for the rolled count; the list may end shorter after the explosion rolls.
        List<ItemStack> drops = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (params.getLevel().getRandom().nextFloat() <= survivalChance) {
                drops.add(new ItemStack(shard.get()));
            }
        }
        return drops;
    }

    public static int sampleShardCount(RandomSource random, int fortune) {
        // nextInt(2 + fortune) yields 0 to 1 + fortune, so the count runs from 1 to 2 + fortune.
        // Fortune 0 gives 1 or 2, and Fortune 3 gives 1 to 5; a negative level is clamped to 0.
        return 1 + random.nextInt(2 + Math.max(0, fortune));
    }
}
