// Stand-in for Botania's bindable flower with a mana buffer: the mana a generating or functional flower holds.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ManaFlowerBlockEntity extends SpecialFlowerBlockEntity {
    private int mana;

    protected ManaFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract int getMaxMana();

    public int getMana() {
        return mana;
    }

    /** Adds (or with a negative amount takes) mana, kept between 0 and the flower's maximum. */
    public void addMana(int amount) {
        mana = Math.max(0, Math.min(getMaxMana(), mana + amount));
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("mana", mana);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        mana = tag.getInt("mana");
    }
}
