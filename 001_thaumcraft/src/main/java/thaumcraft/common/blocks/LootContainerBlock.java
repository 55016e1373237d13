package thaumcraft.common.blocks;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

import thaumcraft.common.registry.TCItems;

/**
 * Urns and crates found in dungeons. They have no loot table: breaking one drops the loot bag of
 * its TIER (0 common, 1 uncommon, 2 rare), whose own code rolls the loot of that tier.
 */
public final class LootContainerBlock extends Block {
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 2);

    public LootContainerBlock(boolean urn, Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(TIER, 0));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return List.of(new ItemStack(switch (state.getValue(TIER)) {
            case 2 -> TCItems.LOOT_BAG_RARE.get();
            case 1 -> TCItems.LOOT_BAG_UNCOMMON.get();
            default -> TCItems.LOOT_BAG_COMMON.get();
        }));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIER);
    }
}
