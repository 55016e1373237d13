/*
 * Keeps one tank of up to 5000 mB of a single fluid and one slot of bath salts, and on the server
 * turns 1000 mB (plus one bath salt when mixing) into a fluid block above the spa once every 40
 * ticks. With mix on it needs water and bath salts and places purifying fluid. With mix off it
 * places the source block of whatever fluid is in the tank. Placement goes straight above unless
 * that spot already holds a full target block, in which case it spreads sideways into a 5x5 layer
 * next to existing target blocks. Every change to the tank or slot goes through sync so that
 * clients, which read the full save tag, see the new amount, mix flag and salt count.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.menu.SpaMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class SpaBlockEntity extends RandomizableContainerBlockEntity implements IFluidHandler, WorldlyContainer {
    public static final int SALT_SLOT = 0;
    public static final int CAPACITY = 5000;

    /**
     * Faces other than the top expose the salt slot, and the top exposes none.
     */
    private static final int[] SALT_SLOTS = {SALT_SLOT};
    private static final int[] NO_SLOTS = new int[0];

    /**
     * Always a one-slot list: setItems and loadAdditional both rebuild it at size 1.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * Holds FluidStack.EMPTY whenever the tank is empty, because drain swaps in that constant once
     * the amount reaches zero.
     */
    private FluidStack tankFluid = FluidStack.EMPTY;
    /**
     * Defaults to mixing, and a tag without a "mix" key also loads as true.
     */
    private boolean mix = true;
    /**
     * Compared before it is incremented, so the first tick acts, and after that ticks where the
     * old value is 40, 80 and so on.
     */
    private int counter;
    /**
     * Mirrors three values to the menu: index 0 is the tank amount, 1 is the mix flag as 1 or 0,
     * and 2 is the fluid's numeric registry id, or 0 when the tank is empty. Only index 1 can be
     * written back, so a menu can switch mixing but cannot change the tank.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> tankFluid.getAmount();
                case 1 -> mix ? 1 : 0;
                case 2 -> tankFluid.isEmpty() ? 0 : BuiltInRegistries.FLUID.getId(tankFluid.getFluid());
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 1) {
                mix = value != 0;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public SpaBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.SPA.get(), pos, state);
    }

    /**
     * The counter advances on every call, even while the block is powered, because counter++ runs
     * before the other checks. A redstone signal or too few ingredients skips this 40-tick cycle.
     * At most one block is placed per cycle.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SpaBlockEntity spa) {
        if (spa.counter++ % 40 != 0 || level.hasNeighborSignal(pos) || !spa.hasIngredients()) {
            return;
        }
        final BlockState target = spa.targetState();
        final BlockPos above = pos.above();
        // When the block above already holds a full target, the scan runs x from -2 to 2 and,
        // within each x, z from -2 to 2 at that same height, and the first valid spot wins. The
        // centre spot is the full block itself, so validLocation rejects it.
        if (isFullTarget(level.getBlockState(above), target)) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    final BlockPos place = above.offset(x, 0, z);
                    // Ingredients are consumed just before the block is set, and only after a
                    // valid spot is found, so a cycle with no room costs nothing.
                    if (spa.validLocation(level, place, target, true)) {
                        spa.consumeIngredients();
                        level.setBlock(place, target, Block.UPDATE_ALL);
                        return;
                    }
                }
            }
        } else if (spa.validLocation(level, above, target, false)) {
            spa.consumeIngredients();
            level.setBlock(above, target, Block.UPDATE_ALL);
        }
    }

    /**
     * Succeeds only if the whole 1000 mB fits. Otherwise nothing goes into the tank, and it
     * reports false.
     */
    public boolean fillFromBucket(boolean water) {
        final Fluid fluid = water ? Fluids.WATER : Fluids.LAVA;
        // The simulated fill comes first so the tank never takes a partial bucket. With 4500 mB of
        // water stored, the simulation returns 500 and nothing is added. A different fluid returns
        // 0.
        if (fill(new FluidStack(fluid, 1000), FluidAction.SIMULATE) != 1000) {
            return false;
        }
        return fill(new FluidStack(fluid, 1000), FluidAction.EXECUTE) == 1000;
    }

    /**
     * Needs a full 1000 mB. If the fluid yields no filled bucket, the tank is left unchanged and
     * the empty stack is returned.
     */
    public ItemStack drainToBucket() {
        if (tankFluid.getAmount() < 1000) {
            return ItemStack.EMPTY;
        }
        final ItemStack result = FluidUtil.getFilledBucket(tankFluid.copyWithAmount(1000));
        if (!result.isEmpty()) {
            drain(1000, FluidAction.EXECUTE);
        }
        return result;
    }

    /**
     * Adds exactly one bath salt and takes nothing from any player. It refuses when the slot holds
     * a different item or a full stack.
     */
    public boolean insertSalt() {
        final ItemStack stack = items.getFirst();
        if (!stack.isEmpty()
                && (!stack.is(TCItems.BATH_SALTS.get()) || stack.getCount() >= stack.getMaxStackSize())) {
            return false;
        }
        if (stack.isEmpty()) {
            items.set(SALT_SLOT, new ItemStack(TCItems.BATH_SALTS.get()));
        } else {
            stack.grow(1);
        }
        sync();
        return true;
    }

    public void toggleMix() {
        mix = !mix;
        sync();
    }

    public boolean mix() {
        return mix;
    }

    public int fluidAmount() {
        return tankFluid.getAmount();
    }

    public Fluid fluid() {
        return tankFluid.isEmpty() ? Fluids.EMPTY : tankFluid.getFluid();
    }

    /**
     * Hands out a copy so callers cannot change the stored tank contents.
     */
    public FluidStack fluidStack() {
        return tankFluid.copy();
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    /**
     * Message arguments, in order: the tank amount in mB, the translated mix state, and the salt
     * count.
     */
    public Component status() {
        return Component.translatable("message.thaumcraft.spa_status",
                tankFluid.getAmount(),
                Component.translatable(mix ? "text.spa.mix.true" : "text.spa.mix.false"),
                items.getFirst().getCount());
    }

    /**
     * Every placement needs at least 1000 mB. Mixing also needs water and at least one bath salt.
     * Without mixing, any fluid whose block form is not air will do.
     */
    private boolean hasIngredients() {
        if (tankFluid.getAmount() < 1000) {
            return false;
        }
        if (mix) {
            return tankFluid.is(Fluids.WATER) && items.getFirst().is(TCItems.BATH_SALTS.get());
        }
        return !targetState().isAir();
    }

    /**
     * Without mixing, this is the source block of the tank's fluid. A fluid with no placeable
     * block gives air, which hasIngredients rejects.
     */
    private BlockState targetState() {
        return mix ? TCBlocks.PURIFYING_FLUID.get().defaultBlockState() : tankFluid.getFluid().defaultFluidState().createLegacyBlock();
    }

    /**
     * Spots are refused when water is to be placed unmixed in an ultra-warm dimension, when the
     * block below lacks a sturdy top face, when the spot cannot be replaced, or when it already
     * holds a full target. For the spreading case, the spot must also touch a full target on one
     * of its six sides, so pools grow outward from existing blocks.
     */
    private boolean validLocation(Level level, BlockPos pos, BlockState target, boolean adjacent) {
        if (tankFluid.is(Fluids.WATER) && !mix && level.dimensionType().ultraWarm()) {
            return false;
        }
        final BlockState current = level.getBlockState(pos);
        final BlockPos below = pos.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                || !current.canBeReplaced()
                || isFullTarget(current, target)) {
            return false;
        }
        if (!adjacent) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (isFullTarget(level.getBlockState(pos.relative(direction)), target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A block counts as full when it matches the target block and either has no fluid state or its
     * fluid is a source. Flowing levels of the same fluid do not count.
     */
    private static boolean isFullTarget(BlockState state, BlockState target) {
        if (!state.is(target.getBlock())) {
            return false;
        }
        return state.getFluidState().isEmpty() || state.getFluidState().isSource();
    }

    /**
     * Takes one bath salt only when mixing, but always drains 1000 mB. A stack shrunk to nothing
     * is replaced with ItemStack.EMPTY.
     */
    private void consumeIngredients() {
        if (mix) {
            items.getFirst().shrink(1);
            if (items.getFirst().isEmpty()) {
                items.set(SALT_SLOT, ItemStack.EMPTY);
            }
        }
        drain(1000, FluidAction.EXECUTE);
    }

    /**
     * setChanged marks the entity for saving, and sendBlockUpdated makes the level send
     * getUpdatePacket to clients. The level is null until the entity is placed in a world, so only
     * the dirty mark happens then.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return tank == 0 ? tankFluid.copy() : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return tank == 0 ? CAPACITY : 0;
    }

    /**
     * Accepts any non-empty fluid. The check that the fluid matches what is already stored happens
     * in fill.
     */
    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return tank == 0 && !stack.isEmpty();
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !isFluidValid(0, resource)
                || (!tankFluid.isEmpty() && !FluidStack.isSameFluidSameComponents(tankFluid, resource))) {
            return 0;
        }
        final int accepted = Math.min(resource.getAmount(), CAPACITY - tankFluid.getAmount());
        if (action.execute() && accepted > 0) {
            if (tankFluid.isEmpty()) {
                // Stores a copy trimmed to the accepted amount, not the caller's stack.
                tankFluid = resource.copyWithAmount(accepted);
            } else {
                tankFluid.grow(accepted);
            }
            sync();
        }
        return accepted;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || tankFluid.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, tankFluid)) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (maxDrain <= 0 || tankFluid.isEmpty()) {
            return FluidStack.EMPTY;
        }
        final int amount = Math.min(maxDrain, tankFluid.getAmount());
        final FluidStack result = tankFluid.copyWithAmount(amount);
        if (action.execute()) {
            tankFluid.shrink(amount);
            if (tankFluid.isEmpty()) {
                tankFluid = FluidStack.EMPTY;
            }
            sync();
        }
        return result;
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.thaumcraft.spa");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = NonNullList.withSize(1, ItemStack.EMPTY);
        if (!items.isEmpty()) {
            this.items.set(SALT_SLOT, items.getFirst());
        }
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new SpaMenu(id, inventory, this);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == SALT_SLOT && stack.is(TCItems.BATH_SALTS.get());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? NO_SLOTS : SALT_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return side != Direction.UP && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.UP;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing "mix" key counts as true.
        mix = !tag.contains("mix") || tag.getBoolean("mix");
        if (tag.contains("TankFluid")) {
            // The current format is clamped to CAPACITY, so a stored 7000 mB loads as 5000 mB.
            tankFluid = FluidStack.parseOptional(registries, tag.getCompound("TankFluid"));
            if (tankFluid.getAmount() > CAPACITY) {
                tankFluid.setAmount(CAPACITY);
            }
        } else {
            // The older format stores booleans "lava" and "water" plus "FluidAmount". Lava wins if
            // both are set, and the amount is clamped to 0–5000. An amount of 0 or no fluid flag
            // loads as an empty tank.
            final Fluid legacyFluid = tag.getBoolean("lava") ? Fluids.LAVA
                    : tag.getBoolean("water") ? Fluids.WATER : Fluids.EMPTY;
            final int legacyAmount = Math.max(0, Math.min(CAPACITY, tag.getInt("FluidAmount")));
            tankFluid = legacyFluid != Fluids.EMPTY && legacyAmount != 0 ? new FluidStack(legacyFluid, legacyAmount) : FluidStack.EMPTY;
        }
        // The slot list is reset before loading, so a tag without item entries leaves the slot
        // empty instead of keeping the previous stack.
        items = NonNullList.withSize(1, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("mix", mix);
        // An empty tank writes no "TankFluid" key. On load it then takes the older-format branch,
        // where the missing keys also give an empty tank.
        if (!tankFluid.isEmpty()) {
            tag.put("TankFluid", tankFluid.save(registries));
        }
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
