// Stand-in for Minecraft's AbstractFurnaceBlockEntity: the furnace fuel table (burn ticks per item) and saved cooking progress.
package net.minecraft.world.level.block.entity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    private static Map<Item, Integer> fuel;

    protected int litTime;
    protected int cookingProgress;
    protected int cookingTotalTime = 200;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Burn ticks of the vanilla fuels the stand-in knows. */
    public static synchronized Map<Item, Integer> getFuel() {
        // Only these items burn in this stub; Minecraft's table also holds coal blocks, other
        // logs, wool, wooden tools and more.
        if (fuel == null) {
            Map<Item, Integer> map = new IdentityHashMap<>();
            map.put(Items.LAVA_BUCKET, 20000);
            map.put(Items.BLAZE_ROD, 2400);
            map.put(Items.COAL, 1600);
            map.put(Items.CHARCOAL, 1600);
            for (Item planks : new Item[] {Items.OAK_PLANKS, Items.SPRUCE_PLANKS, Items.BIRCH_PLANKS, Items.JUNGLE_PLANKS,
                    Items.ACACIA_PLANKS, Items.DARK_OAK_PLANKS, Items.MANGROVE_PLANKS, Items.CHERRY_PLANKS, Items.BAMBOO_PLANKS}) {
                map.put(planks, 300);
            }
            map.put(Items.OAK_LOG, 300);
            map.put(Items.BOOKSHELF, 300);
            map.put(Items.STICK, 100);
            map.put(Items.BOWL, 100);
            fuel = map;
        }
        return fuel;
    }

    public static boolean isFuel(ItemStack stack) {
        return getFuel().containsKey(stack.getItem());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only the timers are read here; Minecraft's furnace also loads its item slots and the
        // recipes used.
        litTime = tag.getShort("BurnTime");
        cookingProgress = tag.getShort("CookTime");
        cookingTotalTime = tag.getShort("CookTimeTotal");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
    }
}
