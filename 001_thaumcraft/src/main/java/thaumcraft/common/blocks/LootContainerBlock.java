package thaumcraft.common.blocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

import thaumcraft.api.internal.WeightedRandomLoot;
import thaumcraft.common.registry.TCItems;

/**
 * Urns and crates found in dungeons. They have no loot table: breaking one rolls loot here from
 * TIER (0 common, 1 uncommon, 2 rare). Urns hold more rolls than crates.
 */
public final class LootContainerBlock extends Block {
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 2);

    private final boolean urn;

    public LootContainerBlock(boolean urn, Properties properties) {
        super(properties);
        this.urn = urn;
        registerDefaultState(this.stateDefinition.any().setValue(TIER, 0));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        int tier = state.getValue(TIER);
        RandomSource random = params.getLevel().random;
        List<ItemStack> drops = new ArrayList<>();
        drops.add(new ItemStack(switch (tier) {
            case 2 -> TCItems.LOOT_BAG_RARE.get();
            case 1 -> TCItems.LOOT_BAG_UNCOMMON.get();
            default -> TCItems.LOOT_BAG_COMMON.get();
        }));
        int rolls = (urn ? 2 : 1) + tier;
        for (int i = 0; i < rolls; i++) {
            ItemStack stack = WeightedRandomLoot.draw(tier, random);
            if (!stack.isEmpty()) {
                drops.add(stack);
            }
        }
        return drops;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIER);
    }
}
