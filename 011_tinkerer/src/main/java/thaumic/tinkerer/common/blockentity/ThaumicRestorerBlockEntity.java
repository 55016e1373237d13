package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Holds one damageable item and mends it a point at a time until it is whole.
 */
public final class ThaumicRestorerBlockEntity extends SingleSlotBlockEntity {
    /**
     * One point of durability comes back every this many ticks.
     */
    static final int REPAIR_INTERVAL = 10;

    private int animationTicks;

    public ThaumicRestorerBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.THAUMIC_RESTORER.get(), pos, state);
    }

    /**
     * Runs on both sides: the tick count drives the animation, the repair happens on the server.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ThaumicRestorerBlockEntity restorer) {
        restorer.animationTicks++;
        if (level.isClientSide || !restorer.isRepairing() || restorer.animationTicks % REPAIR_INTERVAL != 0) {
            return;
        }
        ItemStack stack = restorer.getItem(0);
        stack.setDamageValue(stack.getDamageValue() - 1);
        restorer.setChangedAndSync();
    }

    public int animationTicks() {
        return animationTicks;
    }

    public boolean isRepairing() {
        ItemStack stack = getItem(0);
        return stack.isDamageableItem() && stack.isDamaged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && stack.isDamageableItem();
    }
}
