/*
 * Holds one wand or vis amulet and, on the server, refills it from aura node block entities found
 * in a cube around the pedestal. Every 5 ticks it moves one unit of vis from the first node with
 * enough of a wanted aspect. With a compound recharge focus directly above, it can also take a
 * non-primal aspect that reduces to a wanted primal. The node position and the aspect's color are
 * saved and synced to clients for display. Node positions are cached; the cache is cleared on load
 * or item change and rebuilt lazily, or every 100 ticks when a held item could not be charged.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.vis.TCVisHelper;

public class WandRechargePedestalBlockEntity
        extends BlockEntity
        implements WorldlyContainer, IAspectContainer {

    /**
     * Half-width of the scan cube: offsets run from -8 to 8 on each axis, so findNodes checks
     * 17*17*17 = 4913 positions.
     */
    private static final int SCAN_RANGE = 8;
    /**
     * Each drain step moves exactly this much vis, and getAspects reports stored vis in multiples
     * of it.
     */
    private static final int VIS_UNIT = 100;

    private static final int[] AUTOMATION_SLOTS = {0};

    private ItemStack stack = ItemStack.EMPTY;

    /**
     * Drives the 20-, 5- and 100-tick schedules in tickServer; it is saved, so the schedule phase
     * carries over a reload.
     */
    private int counter;
    /**
     * Set when a drain changes a wand's stored vis, so comparators are notified at the next
     * 20-tick boundary.
     */
    private boolean somethingChanged;
    /**
     * Whether the last 5-tick step moved vis; together with drainPos and drainColor it is sent to
     * clients.
     */
    private boolean draining;
    private BlockPos drainPos = BlockPos.ZERO;
    private int drainColor;

    /**
     * Null means not yet scanned and forces findNodes on the next tick; setItem and loadAdditional
     * reset it to null.
     */
    @Nullable
    private List<BlockPos> nodes;

    public WandRechargePedestalBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.WAND_RECHARGE_PEDESTAL.get(), pos, state);
    }

    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            WandRechargePedestalBlockEntity pedestal) {
        pedestal.tickServer();
    }

    // ---- Tick ----

    private void tickServer() {
        if (level == null) {
            return;
        }

        // findNodes always leaves the list non-null, so from here on nodes is never null during
        // this tick.
        if (nodes == null) {
            findNodes();
        }

        counter++;

        // Comparator updates, every 20 ticks.
        if (counter % 20 == 0 && somethingChanged && !stack.isEmpty() && nodes != null && !nodes.isEmpty()) {
            // Only fires when a wand's vis changed since the last notice; clearing the flag limits
            // neighbor updates to one per 20 ticks.
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            somethingChanged = false;
        }

        // Becomes true when an item is held but nothing could be drained, asking for a rescan at
        // the next 100-tick boundary.
        boolean recalc = false;
        if (counter % 5 == 0) {
            // The compound focus is checked fresh each step, so placing or removing it takes
            // effect within 5 ticks.
            DrainResult result = !stack.isEmpty() && nodes != null && !nodes.isEmpty()
                    ? chargeOneVis(level.getBlockState(worldPosition.above()).is(
                            TCBlocks.COMPOUND_RECHARGE_FOCUS.get()))
                    : null;

            // A sync goes out on every successful step, and once more when draining stops so
            // clients clear the effect.
            boolean wasDraining = draining;
            draining = result != null;
            if (result != null) {
                drainPos = result.nodePos();
                drainColor = result.aspect().color();
                // Only wands feed comparatorSignal, so amulet charging never sets the flag.
                somethingChanged |= stack.getItem() instanceof TCFunctionalItems.WandCastingItem;
                setChangedAndSync();
            } else {
                recalc = !stack.isEmpty();
                if (wasDraining) {
                    setChangedAndSync();
                }
            }
        }

        if (counter % 100 == 0 && (recalc || nodes == null || nodes.isEmpty())) {
            findNodes();
        }
    }

    /**
     * Picks the drain routine by item type, returning null for anything else. The source node must
     * hold minimum + 100 of an aspect. Example: a node with 150 vis can feed a wand that
     * isCheapWand reports as cheap (minimum 0, 150 >= 100), but not a normal wand or an amulet
     * (minimum 100, 150 < 200).
     */
    @Nullable
    private DrainResult chargeOneVis(boolean compoundFocus) {
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            int minimum = TCVisHelper.isCheapWand(stack, wand.variant()) ? 0 : VIS_UNIT;
            List<Aspect> wanted = TCVisHelper.wandAspectsWithRoom(stack, wand.variant());
            return drainIntoWand(wand, wanted, minimum, compoundFocus);
        }

        if (TCVisHelper.isVisAmulet(stack)) {
            List<Aspect> wanted = TCVisHelper.amuletAspectsWithRoom(stack);
            return drainIntoAmulet(wanted, VIS_UNIT, compoundFocus);
        }

        return null;
    }

    /**
     * Walks nodes in scan order, skipping positions that no longer hold an aura node and energized
     * nodes. For each node it tries the wanted aspects in list order, then compound aspects if
     * allowed. The first match adds 100 to the wand, takes 100 from the node and returns, so at
     * most one unit moves per call.
     */
    @Nullable
    private DrainResult drainIntoWand(
            TCFunctionalItems.WandCastingItem wand,
            List<Aspect> wanted,
            int minimum,
            boolean compoundFocus) {
        for (BlockPos nodePos : nodes) {
            if (!(level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node) || node.isEnergized()) {
                continue;
            }

            for (Aspect aspect : wanted) {
                if (node.getVis(aspect) >= minimum + VIS_UNIT) {
                    wand.addRealVis(stack, aspect, VIS_UNIT, true);
                    node.takeVis(aspect, VIS_UNIT, minimum);
                    return new DrainResult(nodePos, aspect);
                }
            }

            if (compoundFocus) {
                DrainResult result = drainCompound(node, nodePos, wanted, minimum,
                        aspect -> wand.addRealVis(stack, aspect, VIS_UNIT, true));
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Same search order and thresholds as drainIntoWand; only the call that stores vis into the
     * item differs.
     */
    @Nullable
    private DrainResult drainIntoAmulet(List<Aspect> wanted, int minimum, boolean compoundFocus) {
        for (BlockPos nodePos : nodes) {
            if (!(level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node) || node.isEnergized()) {
                continue;
            }

            for (Aspect aspect : wanted) {
                if (node.getVis(aspect) >= minimum + VIS_UNIT) {
                    TCVisHelper.addAmuletRealVis(stack, aspect, VIS_UNIT, true);
                    node.takeVis(aspect, VIS_UNIT, minimum);
                    return new DrainResult(nodePos, aspect);
                }
            }

            if (compoundFocus) {
                DrainResult result = drainCompound(node, nodePos, wanted, minimum,
                        aspect -> TCVisHelper.addAmuletRealVis(stack, aspect, VIS_UNIT, true));
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Skips null aspects, primal aspects and aspects below minimum + 100. A compound qualifies if
     * its primal reduction contains any wanted primal. The item then gains 100 of that primal
     * while the node loses 100 of the compound. The result carries the compound, so drainColor
     * shows the compound's color.
     */
    @Nullable
    private DrainResult drainCompound(
            AuraNodeBlockEntity node,
            BlockPos nodePos,
            List<Aspect> wanted,
            int minimum,
            VisReceiver receiver) {
        for (Aspect compound : node.getAspects().aspects()) {
            if (compound == null
                    || compound.isPrimal()
                    || node.getVis(compound) < minimum + VIS_UNIT) {
                continue;
            }

            List<Aspect> primals = TCVisHelper.reduceToPrimals(compound);
            for (Aspect primal : wanted) {
                if (primals.contains(primal)) {
                    receiver.add(primal);
                    node.takeVis(compound, VIS_UNIT, minimum);
                    return new DrainResult(nodePos, compound);
                }
            }
        }

        return null;
    }

    /**
     * The x, y, z loop order fixes the order in which nodes are tried when draining. hasChunkAt
     * skips positions in unloaded chunks.
     */
    private void findNodes() {
        nodes = new ArrayList<>();
        if (level == null) {
            return;
        }

        for (int x = -SCAN_RANGE; x <= SCAN_RANGE; x++) {
            for (int y = -SCAN_RANGE; y <= SCAN_RANGE; y++) {
                for (int z = -SCAN_RANGE; z <= SCAN_RANGE; z++) {
                    BlockPos pos = worldPosition.offset(x, y, z);
                    if (level.hasChunkAt(pos)
                            && level.getBlockEntity(pos) instanceof AuraNodeBlockEntity) {
                        nodes.add(pos.immutable());
                    }
                }
            }
        }
    }

    // ---- Container API ----

    public ItemStack heldStack() {
        return stack;
    }

    public boolean isDraining() {
        return draining;
    }

    public BlockPos drainPos() {
        return drainPos;
    }

    public int drainColor() {
        return drainColor;
    }

    public int counter() {
        return counter;
    }

    /**
     * Fill ratio is total stored primal vis over max vis times the number of primals, mapped to
     * 1..15 for wands. Example: 3000 stored of 15000 gives floor(0.2*14)+1 = 3; full gives 15;
     * empty gives 1. Non-wand items, or a capacity of 0, give 0.
     */
    public int comparatorSignal() {
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            int total = Aspect.primals().stream()
                    .mapToInt(aspect -> TCVisHelper.getStoredVis(stack, aspect))
                    .sum();
            int capacity = wand.getMaxVis(stack) * Aspect.primals().size();
            return capacity <= 0
                    ? 0
                    : Math.min(15, (int) Math.floor((double) total / capacity * 14.0) + 1);
        }

        return 0;
    }

    /**
     * Flag 3 both notifies neighbors and sends the block update to clients, which carries
     * getUpdateTag.
     */
    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? stack : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // The slot holds at most one item, so any positive amount removes the whole stack.
        if (slot != 0 || amount <= 0 || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack removed = stack;
        stack = ItemStack.EMPTY;
        draining = false;
        setChangedAndSync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }

        ItemStack old = stack;
        stack = ItemStack.EMPTY;
        draining = false;
        return old;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) {
            return;
        }

        // The count is capped at 1. Clearing nodes forces a fresh scan on the next server tick.
        this.stack = stack.copyWithCount(Math.min(1, stack.getCount()));
        nodes = null;
        draining = false;
        setChangedAndSync();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is the squared distance, i.e. within 8 blocks of the block center.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0
                && (stack.getItem() instanceof TCFunctionalItems.WandCastingItem
                        || TCVisHelper.isVisAmulet(stack));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return AUTOMATION_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Automation can only insert into an empty pedestal, and only items canPlaceItem accepts.
        return this.stack.isEmpty() && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Any side may extract slot 0, whatever the item's charge.
        return slot == 0;
    }

    // ---- IAspectContainer API ----

    @Override
    @Nullable
    public AspectList getAspects() {
        // Returns null for anything but a wand or amulet, including an empty slot. Integer
        // division reports whole units: 250 stored vis shows as 2, and under 100 is left out.
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem)
                && !TCVisHelper.isVisAmulet(stack)) {
            return null;
        }

        AspectList result = new AspectList();
        for (Aspect aspect : Aspect.ordered()) {
            int vis = TCVisHelper.getStoredVis(stack, aspect) / VIS_UNIT;
            if (vis > 0) {
                result.add(aspect, vis);
            }
        }

        return result;
    }

    @Override
    public void setAspects(AspectList aspects) {
        // Vis pedestals report stored vis through getAspects(); they do not accept arbitrary aspect lists.
    }

    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        return true;
    }

    @Override
    public int addToContainer(Aspect aspect, int amount) {
        return 0;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        return false;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect aspect, int amount) {
        return false;
    }

    @Override
    public int containerContains(Aspect aspect) {
        return 0;
    }

    /**
     * Unlike setItem, this keeps the cached node list.
     */
    public void clearContent() {
        stack = ItemStack.EMPTY;
        draining = false;
        setChangedAndSync();
    }

    // ---- NBT + clientbound ----

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Dropping the cached nodes makes the first server tick after loading rescan the area.
        super.loadAdditional(tag, registries);
        stack = InfusionStackCodec.load(tag.getCompound("Stack"), registries);
        counter = tag.getInt("Ticks");
        somethingChanged = tag.getBoolean("SomethingChanged");
        draining = tag.getBoolean("Draining");
        drainPos = new BlockPos(tag.getInt("DrainX"), tag.getInt("DrainY"), tag.getInt("DrainZ"));
        drainColor = tag.getInt("DrainColor");
        nodes = null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Stack", InfusionStackCodec.save(stack, registries));
        tag.putInt("Ticks", counter);
        tag.putBoolean("SomethingChanged", somethingChanged);
        tag.putBoolean("Draining", draining);
        tag.putInt("DrainX", drainPos.getX());
        tag.putInt("DrainY", drainPos.getY());
        tag.putInt("DrainZ", drainPos.getZ());
        tag.putInt("DrainColor", drainColor);
    }

    /**
     * Clients receive the full saved data: item, draining flag, drain position and color.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * For compound drains the aspect is the compound taken from the node, not the primal given to
     * the item.
     */
    private record DrainResult(BlockPos nodePos, Aspect aspect) {
    }

    /**
     * Lets drainCompound add a primal to either a wand or an amulet without knowing which one it
     * holds.
     */
    @FunctionalInterface
    private interface VisReceiver {
        void add(Aspect aspect);
    }
}
