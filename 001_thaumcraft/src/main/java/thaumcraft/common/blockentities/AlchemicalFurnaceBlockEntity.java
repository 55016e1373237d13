/*
 * Burns fuel to break input items down into their registered aspects, holds those aspects as
 * pending vis, and pushes them one point at a time into arcane alembics stacked directly above.
 * serverTick drives the cycle: it counts down burn time, feeds alembics on a tick interval, lights
 * new fuel only when canSmelt passes, advances cookTime toward smeltTime, and flips the block's
 * LIT property. canSmelt both gates progress and recomputes smeltTime from the item's aspect total
 * and a cached bellows count. Slots, aspects and timers are shared by the tick, the container
 * methods and NBT, and changes reach clients through setChangedAndSync, which sends the full saved
 * tag. Subclasses can adjust the tick through beforeServerTick and tickCounterIncrement.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.AlchemicalFurnaceBlock;
import thaumcraft.common.blocks.BellowsBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;

public class AlchemicalFurnaceBlockEntity extends BlockEntity implements Container, WorldlyContainer {
    public static final int INPUT_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int MAX_VIS = 50;
    private static final int TRANSFER_INTERVAL = 40;
    private static final int MAX_ALEMBIC_DEPTH = 5;
    /**
     * Automation faces: the bottom reaches only the fuel slot, the sides only the input slot, and
     * the top no slot.
     */
    private static final int[] SLOTS_BOTTOM = { FUEL_SLOT };
    private static final int[] SLOTS_TOP = {};
    private static final int[] SLOTS_SIDES = { INPUT_SLOT };

    private ItemStack input = ItemStack.EMPTY;
    private ItemStack fuel = ItemStack.EMPTY;
    /**
     * Pending aspects waiting for alembics; vis is kept equal to their total, since smelting
     * recomputes it and each transfer takes one from both.
     */
    private AspectList aspects = new AspectList();
    private int vis;
    private int burnTime;
    /**
     * burnTime counts down each tick, while currentBurnTime keeps the full duration of the fuel
     * last lit and is exposed through dataAccess.
     */
    private int currentBurnTime;
    private int cookTime;
    /**
     * Overwritten by every canSmelt call that passes; 100 is only the value used before the first
     * recompute.
     */
    private int smeltTime = 100;
    private int ticks;
    /**
     * Cached count of bellows blowing at the furnace; -1 means not yet counted, so canSmelt counts
     * lazily once the level is available.
     */
    private int bellows = -1;
    /**
     * Set when alumentum is lit and kept until the next fuel is lit, halving the transfer
     * interval.
     */
    private boolean speedBoost;
    /**
     * Menu sync view with indexes 0 to 4; unknown indexes read 0 and ignore writes, and smeltTime
     * is clamped to at least 1 so cookTime >= smeltTime cannot complete on every tick.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> cookTime;
                case 1 -> burnTime;
                case 2 -> currentBurnTime;
                case 3 -> vis;
                case 4 -> smeltTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> cookTime = value;
                case 1 -> burnTime = value;
                case 2 -> currentBurnTime = value;
                case 3 -> vis = value;
                case 4 -> smeltTime = Math.max(1, value);
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public AlchemicalFurnaceBlockEntity(BlockPos pos, BlockState state) {
        this(TCBlockEntityTypes.ALCHEMICAL_FURNACE.get(), pos, state);
    }

    protected AlchemicalFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * wasBurning is captured before burnTime is decremented, so the LIT state is updated in the
     * tick the last fuel runs out and in the tick new fuel is lit.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AlchemicalFurnaceBlockEntity furnace) {
        boolean wasBurning = furnace.isBurning();
        boolean changed = false;
        furnace.beforeServerTick();
        int ticksBefore = furnace.ticks;
        // Clamping at zero stops a subclass increment from moving the counter backwards and
        // triggering a transfer by crossing an interval in reverse.
        furnace.ticks += Math.max(0, furnace.tickCounterIncrement());
        if (furnace.burnTime > 0) {
            furnace.burnTime--;
        }

        // Worked case: with step 1 and interval 40, ticks going 39 to 40 changes the quotient from
        // 0 to 1, so a transfer runs; with step 3, 39 to 42 crosses it the same way.
        int transferInterval = furnace.speedBoost ? 20 : TRANSFER_INTERVAL;
        // Alembics are fed only every 40 ticks, or every 20 while the last fuel burned was
        // alumentum, and only while vis is above zero, so an empty furnace never scans the column.
        // The counter may step by more than one, so a transfer is due whenever it passes an interval.
        if (furnace.ticks / transferInterval != ticksBefore / transferInterval && furnace.vis > 0) {
            changed |= furnace.transferToAlembics(level, pos);
        }

        // New fuel is lit only when the old fuel is spent and there is something smeltable that
        // fits, so fuel is not wasted on an empty or full furnace. speedBoost is read before
        // consumeFuel because consumeFuel may replace the stack with its remainder.
        if (furnace.burnTime <= 0 && furnace.canSmelt()) {
            int fuelTicks = fuelTicks(furnace.fuel);
            if (fuelTicks > 0) {
                furnace.burnTime = fuelTicks;
                furnace.currentBurnTime = fuelTicks;
                furnace.speedBoost = furnace.fuel.is(TCItems.ALUMENTUM.get());
                furnace.consumeFuel();
                changed = true;
            }
        }

        if (furnace.isBurning() && furnace.canSmelt()) {
            furnace.cookTime++;
            if (furnace.cookTime >= furnace.smeltTime) {
                furnace.cookTime = 0;
                furnace.smeltItem();
                changed = true;
            }
        } else if (furnace.cookTime != 0) {
            furnace.cookTime = 0;
            changed = true;
        }

        if (wasBurning != furnace.isBurning()) {
            level.setBlock(pos, state.setValue(AlchemicalFurnaceBlock.LIT, furnace.isBurning()), 3);
            changed = true;
        }
        if (changed) {
            furnace.setChangedAndSync();
        }
    }

    /**
     * Alumentum burns for 6400 ticks; anything else uses its vanilla smelting burn time. Empty or
     * non-fuel stacks give 0, which canPlaceItem also uses to reject them from the fuel slot.
     */
    public static int fuelTicks(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        if (stack.is(TCItems.ALUMENTUM.get())) {
            return 6400;
        }
        return stack.getBurnTime(RecipeType.SMELTING);
    }

    /**
     * Hook for subclasses: the amount added to the tick counter each server tick.
     */
    protected int tickCounterIncrement() {
        return 1;
    }

    /**
     * Hook for subclasses, run at the start of every server tick before timers change.
     */
    protected void beforeServerTick() {
    }

    public ItemStack inputStack() {
        return input;
    }

    public ItemStack fuelStack() {
        return fuel;
    }

    public int pendingVis() {
        return vis;
    }

    /**
     * A copy is returned so callers cannot change the furnace's pending aspects.
     */
    public AspectList pendingAspects() {
        return aspects.copy();
    }

    public boolean isBurning() {
        return burnTime > 0;
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    public int cookTime() {
        return cookTime;
    }

    public int burnTime() {
        return burnTime;
    }

    public int currentBurnTime() {
        return currentBurnTime;
    }

    public int smeltTime() {
        return smeltTime;
    }

    public Component status() {
        return Component.translatable(
                "status.thaumcraft.alchemical_furnace",
                vis,
                MAX_VIS,
                stackLabel(input),
                stackLabel(fuel),
                burnTime
        );
    }

    /**
     * Moves at most one item from the caller's stack; with simulate true it only reports whether
     * that would succeed. The caller is responsible for shrinking its own stack.
     */
    public boolean insertInput(ItemStack stack, boolean simulate) {
        if (!canPlaceItem(INPUT_SLOT, stack)) {
            return false;
        }
        // One item is added per call, and only onto an empty slot or a stack of the same item and
        // components below the container and item stack limits.
        if (!input.isEmpty() && (!ItemStack.isSameItemSameComponents(input, stack) || input.getCount() >= Math.min(getMaxStackSize(), input.getMaxStackSize()))) {
            return false;
        }
        if (!simulate) {
            if (input.isEmpty()) {
                input = stack.copyWithCount(1);
            } else {
                input.grow(1);
            }
            setChangedAndSync();
        }
        return true;
    }

    /**
     * Same one-item rule as insertInput, applied to the fuel slot and its fuel check.
     */
    public boolean insertFuel(ItemStack stack, boolean simulate) {
        if (!canPlaceItem(FUEL_SLOT, stack)) {
            return false;
        }
        if (!fuel.isEmpty() && (!ItemStack.isSameItemSameComponents(fuel, stack) || fuel.getCount() >= Math.min(getMaxStackSize(), fuel.getMaxStackSize()))) {
            return false;
        }
        if (!simulate) {
            if (fuel.isEmpty()) {
                fuel = stack.copyWithCount(1);
            } else {
                fuel.grow(1);
            }
            setChangedAndSync();
        }
        return true;
    }

    /**
     * Scans up to five blocks above and stops at the first non-alembic. The first pass gives each
     * matching alembic one point; the second gives one point to only the first empty alembic.
     * Example: furnace holds 3 Ignis and 2 Aqua, +1 holds some Ignis and is not full, +2 is empty:
     * +1 gets Ignis (2 left, Ignis excluded), then +2 gets Aqua from chooseAspect.
     */
    private boolean transferToAlembics(Level level, BlockPos pos) {
        boolean changed = false;
        AspectList excluded = new AspectList();
        // First top up every alembic in the stack that already holds an aspect the furnace has.
        for (int d = 1; d <= MAX_ALEMBIC_DEPTH && level.getBlockEntity(pos.above(d)) instanceof ArcaneAlembicBlockEntity alembic; d++) {
            Aspect aspect = alembic.getAspect();
            if (aspect != null && alembic.getAmount() < alembic.getMaxAmount() && aspects.amount(aspect) > 0) {
                aspects.remove(aspect, 1);
                vis -= 1;
                alembic.addToContainer(aspect, 1);
                excluded.add(aspect, 1);
                changed = true;
            }
        }

        for (int d = 1; d <= MAX_ALEMBIC_DEPTH && level.getBlockEntity(pos.above(d)) instanceof ArcaneAlembicBlockEntity alembic; d++) {
            if (alembic.getAmount() <= 0) {
                Aspect filter = alembic.getFilter();
                // If the alembic has a filter aspect set and the furnace contains that aspect,
                // push that aspect specifically. Otherwise fall back to a random
                // non-excluded aspect.
                Aspect aspect = (filter != null && aspects.amount(filter) > 0) ? filter : chooseAspect(level, excluded);
                if (aspect != null) {
                    aspects.remove(aspect, 1);
                    vis -= 1;
                    alembic.addToContainer(aspect, 1);
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Picks uniformly at random among aspects with a positive amount that were not topped up this
     * pass; returns null when none qualify.
     */
    @Nullable
    private Aspect chooseAspect(Level level, AspectList excluded) {
        List<Aspect> candidates = new ArrayList<>();
        for (Aspect aspect : aspects.aspects()) {
            if (aspects.amount(aspect) > 0 && excluded.amount(aspect) <= 0) {
                candidates.add(aspect);
            }
        }
        if (!candidates.isEmpty()) {
            return candidates.get(level.random.nextInt(candidates.size()));
        }
        return null;
    }

    /**
     * Fails when the input is empty, has no aspects, or its aspect total does not fit under
     * MAX_VIS. Example: 4 aspect points with vis 30 fits (4 <= 20); with 2 bellows smeltTime
     * becomes 4*10*(1-0.25) = 30, with none 40.
     */
    private boolean canSmelt() {
        if (input.isEmpty()) {
            return false;
        }
        AspectList objectTags = ItemAspectRegistry.getObjectTags(input);
        int amount = objectTags.totalAmount();
        if (amount <= 0 || amount > MAX_VIS - vis) {
            return false;
        }
        if (bellows < 0) {
            refreshBellows();
        }
        smeltTime = (int) (amount * 10 * (1F - 0.125F * bellows));
        return true;
    }

    /**
     * Rechecks canSmelt so a stale call cannot overfill; vis is recomputed from the aspect total,
     * not incremented.
     */
    private void smeltItem() {
        if (!canSmelt()) {
            return;
        }
        AspectList objectTags = ItemAspectRegistry.getObjectTags(input);
        aspects.add(objectTags);
        vis = aspects.totalAmount();
        input.shrink(1);
        if (input.getCount() <= 0) {
            input = ItemStack.EMPTY;
        }
    }

    /**
     * The remainder is fetched before shrinking, so a spent single fuel item such as a lava bucket
     * leaves its container item in the slot.
     */
    private void consumeFuel() {
        if (fuel.isEmpty()) {
            return;
        }
        ItemStack remainder = fuel.getCraftingRemainingItem();
        fuel.shrink(1);
        if (fuel.getCount() <= 0) {
            fuel = remainder;
        }
    }

    /**
     * Flag 3 sends the block update to clients, which then receive getUpdatePacket built from the
     * full saved tag.
     */
    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return input.isEmpty() && fuel.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == INPUT_SLOT ? input : slot == FUEL_SLOT ? fuel : ItemStack.EMPTY;
    }

    /**
     * split leaves the rest in the slot; the slot is set to EMPTY when nothing remains.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.split(amount);
        if (stack.getCount() <= 0) {
            setSlot(slot, ItemStack.EMPTY);
        }
        setChangedAndSync();
        return removed;
    }

    /**
     * Empties the slot without marking the block entity changed or notifying clients.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setSlot(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Stores a copy capped at the container stack limit, not the caller's instance.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        setSlot(slot, stack.copyWithCount(Math.min(stack.getCount(), getMaxStackSize())));
        setChangedAndSync();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is the squared distance, so the player must be within 8 blocks of the furnace centre.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64;
    }

    /**
     * Input accepts only items with aspect tags, fuel only items with positive fuel ticks, and any
     * other slot nothing.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == INPUT_SLOT) {
            return !ItemAspectRegistry.getObjectTags(stack).isEmpty();
        }
        return slot == FUEL_SLOT && fuelTicks(stack) > 0;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? SLOTS_BOTTOM : side == Direction.UP ? SLOTS_TOP : SLOTS_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return canPlaceItem(slot, stack);
    }

    /**
     * Through the bottom face the fuel slot yields only buckets, so unburnt fuel stays in; every
     * other slot and face allows extraction.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return direction != Direction.DOWN || slot != FUEL_SLOT || stack.is(Items.BUCKET);
    }

    @Override
    public void clearContent() {
        input = ItemStack.EMPTY;
        fuel = ItemStack.EMPTY;
        setChangedAndSync();
    }

    /**
     * Indexes other than the two slots are ignored.
     */
    private void setSlot(int slot, ItemStack stack) {
        if (slot == INPUT_SLOT) {
            input = stack;
        } else if (slot == FUEL_SLOT) {
            fuel = stack;
        }
    }

    /**
     * Shows the item name followed by its count, for example "Coal" with 3 becomes "Coalx3".
     */
    private static Component stackLabel(ItemStack stack) {
        return stack.isEmpty()
                ? Component.translatable("status.thaumcraft.empty")
                : stack.getHoverName().copy().append("x" + stack.getCount());
    }

    /**
     * Counts, over all six neighbours, bellows that report blowing at this furnace, so the result
     * is 0 to 6 and smeltTime never drops below a quarter of its base.
     */
    private int adjacentBellows() {
        if (level == null) {
            return 0;
        }
        int count = 0;
        for (Direction direction : Direction.values()) {
            var state = level.getBlockState(worldPosition.relative(direction));
            if (BellowsBlock.isBlowingAt(level, state, worldPosition.relative(direction), worldPosition)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Recounts immediately, replacing the cached value that canSmelt uses.
     */
    public void refreshBellows() {
        bellows = adjacentBellows();
    }

    /**
     * Reads either the Input/Fuel compounds or an Items list keyed by Slot byte. vis is derived
     * from the aspects rather than from the stored Vis, and bellows is reset to -1 so it is
     * recounted on the next canSmelt.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Input", Tag.TAG_COMPOUND) || tag.contains("Fuel", Tag.TAG_COMPOUND)) {
            input = TCBlockEntityStacks.load(tag.getCompound("Input"));
            fuel = TCBlockEntityStacks.load(tag.getCompound("Fuel"));
        } else {
            ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag entry = items.getCompound(i);
                ItemStack stack = TCBlockEntityStacks.load(entry);
                if (entry.getByte("Slot") == INPUT_SLOT) {
                    input = stack;
                } else if (entry.getByte("Slot") == FUEL_SLOT) {
                    fuel = stack;
                }
            }
        }
        // Prefer PendingAspects, falling back to the Aspects key.
        aspects = tag.contains("PendingAspects", Tag.TAG_LIST) ? AspectList.load(tag, "PendingAspects") : AspectList.load(tag, "Aspects");
        vis = aspects.totalAmount();
        burnTime = tag.getInt("BurnTime");
        // Without a stored CurrentBurnTime, fall back to the burn time of the current fuel.
        currentBurnTime = tag.contains("CurrentBurnTime") ? tag.getInt("CurrentBurnTime") : fuelTicks(fuel);
        cookTime = tag.getInt("CookTime");
        // Clamp SmeltTime to at least 1.
        smeltTime = tag.contains("SmeltTime") ? Math.max(1, tag.getInt("SmeltTime")) : 100;
        ticks = tag.getInt("Ticks");
        // Reads SpeedBoost when present, otherwise the lower-case key.
        speedBoost = tag.contains("SpeedBoost") ? tag.getBoolean("SpeedBoost") : tag.getBoolean("speedBoost");
        bellows = -1;
    }

    /**
     * Writes slots both as Input/Fuel compounds and as an Items list, so either read path in
     * loadAdditional finds them. BurnTime, Vis and CookTime are stored as shorts.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Input", TCBlockEntityStacks.save(input));
        tag.put("Fuel", TCBlockEntityStacks.save(fuel));
        // Aspects are written under both the PendingAspects and the Aspects key.
        aspects.save(tag, "PendingAspects");
        aspects.save(tag, "Aspects");
        tag.putShort("BurnTime", (short) burnTime);
        tag.putShort("Vis", (short) vis);
        tag.putInt("CurrentBurnTime", currentBurnTime);
        tag.putShort("CookTime", (short) cookTime);
        tag.putInt("SmeltTime", smeltTime);
        tag.putInt("Ticks", ticks);
        tag.putBoolean("SpeedBoost", speedBoost);
        tag.putBoolean("speedBoost", speedBoost);
        ListTag items = new ListTag();
        if (!input.isEmpty()) {
            CompoundTag entry = TCBlockEntityStacks.save(input);
            entry.putByte("Slot", (byte) INPUT_SLOT);
            items.add(entry);
        }
        if (!fuel.isEmpty()) {
            CompoundTag entry = TCBlockEntityStacks.save(fuel);
            entry.putByte("Slot", (byte) FUEL_SLOT);
            items.add(entry);
        }
        tag.put("Items", items);
    }

    /**
     * The client update tag is the full save data, so clients see the same slots, aspects and
     * timers as the server.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
