package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Core of the arcane furnace. Items thrown into the furnace are held here until the output nozzle
 * smelts them one at a time; a smelted item sometimes comes with its smelting bonus (a nugget).
 * Items that cannot be smelted come out unchanged.
 */
public class ArcaneFurnaceBlockEntity extends BlockEntity implements Container {
    public static final int SIZE = 32;
    /** Chance that a smelted item also gives its registered smelting bonus. */
    public static final float BONUS_CHANCE = 0.5F;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public ArcaneFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_FURNACE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneFurnaceBlockEntity furnace) {
        // Items resting on the core are taken in; smelting is driven by the output nozzle.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(0.5))) {
            furnace.absorb(item);
        }
    }

    /** Takes as much of the item entity's stack as fits; the entity goes once it is empty. */
    public void absorb(ItemEntity entity) {
        ItemStack stack = entity.getItem();
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty()) {
                items.set(slot, stack.copy());
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        if (stack.isEmpty()) {
            entity.discard();
        }
        setChanged();
    }

    /**
     * Smelts one held item: the smelting result (or the item itself when it has no smelting
     * recipe), plus its bonus with {@link #BONUS_CHANCE}. Empty when nothing is held.
     */
    public List<ItemStack> smeltNext(ServerLevel level) {
        List<ItemStack> out = new ArrayList<>();
        for (int slot = 0; slot < SIZE; slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty()) {
                continue;
            }
            ItemStack input = held.split(1);
            setChanged();
            ItemStack result = smeltingResult(level, input);
            if (result.isEmpty()) {
                out.add(input);
                return out;
            }
            out.add(result);
            ItemStack bonus = ThaumcraftApi.getSmeltingBonus(input);
            if (!bonus.isEmpty() && level.random.nextFloat() < BONUS_CHANCE) {
                out.add(bonus.copy());
            }
            return out;
        }
        return out;
    }

    private static ItemStack smeltingResult(ServerLevel level, ItemStack input) {
        if (level.getServer() == null) {
            return ItemStack.EMPTY;
        }
        SingleRecipeInput recipeInput = new SingleRecipeInput(input);
        RecipeHolder<SmeltingRecipe> recipe = level.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, recipeInput, level).orElse(null);
        return recipe == null ? ItemStack.EMPTY : recipe.value().assemble(recipeInput, level.registryAccess()).copy();
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }
}
