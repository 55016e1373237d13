/*
 * Runs a generator block that joins an AE2 grid as an in-world node. It buffers up to 64 units of
 * essentia, pulled from adjacent essentia transport tiles or from the grid's essentia service, and
 * burns one unit at a time to fill an internal energy store of at most 16000 AE. It then injects
 * that store into the grid's energy service. The grid ticker drives the whole cycle through
 * tickingRequest, in this order: push out energy, refill essentia, stop while full, advance the
 * current burn, start a new one. The node must be created on the server in onLoad and destroyed in
 * setRemoved. Burn, buffer and energy state round-trips through NBT.
 */
package garlebex.common.tiles;

import appeng.api.config.Actionable;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.util.AECableType;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.essentia.EssentiaTransport;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.api.storage.IAspectStack;
import garlebex.common.integration.tc.TCReflection;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModItems;

/**
 * Implementing IEssentiaTransport lets adjacent tubes push essentia in through addEssentia, while
 * the chamber also pulls on its own during grid ticks.
 */
public class TileEssentiaVibrationChamber extends ThETileBase
        implements IInWorldGridNodeHost, IGridTickable, IEssentiaTransport, EssentiaTransport {

    // --- Constants ---
    private static final int MAX_ESSENTIA = 64;

    private static final int BASE_BURN_TICKS = 800;
    private static final double BASE_AE_PER_TICK = 200.0;
    /**
     * Applied as the node's idle power draw each time NBT is loaded.
     */
    private static final int IDLE_POWER = 1;

    /**
     * Hard cap on storedEnergy: generation is clipped to the space left, and loading clamps any
     * larger saved value down to it.
     */
    public static final double MAX_ENERGY_STORAGE = 16000.0;
    /**
     * Scaled by ticksSinceLast, so a call after 10 ticks may inject up to 20000, which is more
     * than the whole store can hold.
     */
    public static final double MAX_OUTPUT_PER_TICK = 2000.0;

    /**
     * Minimum and maximum intervals, in game ticks, that AE may leave between tickingRequest
     * calls.
     */
    private static final int TICK_RATE_BURNING = 10;
    private static final int TICK_RATE_IDLE = 40;

    // --- AE2 Grid ---
    protected final IManagedGridNode mainNode;
    /**
     * onSaveChanges only marks the block dirty. onStateChanged copies the node's active flag into
     * the inherited isActive field, but only for power changes, and sends a block update for every
     * state change.
     */
    private final IGridNodeListener<TileEssentiaVibrationChamber> nodeListener = new IGridNodeListener<>() {
        @Override
        public void onSaveChanges(TileEssentiaVibrationChamber owner, IGridNode node) {
            owner.setChanged();
        }

        @Override
        public void onStateChanged(TileEssentiaVibrationChamber owner, IGridNode node, State state) {
            if (state == State.POWER) {
                owner.isActive = owner.mainNode.isActive();
            }
            owner.markForUpdate();
        }
    };

    // --- State ---
    private Direction attachmentSide = Direction.NORTH;
    /**
     * Counts down by ticksSinceLast, so it can go below zero when a tick overshoots. Any value of
     * zero or less means no burn is running.
     */
    private int burnTicksRemaining;
    /**
     * Length of the most recently started burn, kept as the denominator for getBurnProgress.
     */
    private int totalBurnTicks;
    private double aePerTick;
    /**
     * A single count for the whole buffer, not split by aspect. Its range is 0 to MAX_ESSENTIA.
     */
    private int storedEssentia;
    /**
     * Decides the rates of the next burn. Every input overwrites it, so a mixed buffer burns
     * entirely at the rate of the last aspect received.
     */
    private Aspect currentAspect;
    private double storedEnergy;

    // --- AE Network Monitor ---
    private IEssentiaGrid essentiaGrid;

    public TileEssentiaVibrationChamber(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ESSENTIA_VIBRATION_CHAMBER.get(), pos, state);

        // The node needs a channel, connects on all six sides, and registers this tile as its
        // IGridTickable, which is how tickingRequest gets called. "proxy" is the tag key under
        // which the node stores its own NBT.
        this.mainNode = GridHelper.createManagedNode(this, this.nodeListener)
                .setVisualRepresentation(ModItems.ESSENTIA_VIBRATION_CHAMBER_ITEM.get())
                .setInWorldNode(true)
                .setTagName("proxy")
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setExposedOnSides(EnumSet.allOf(Direction.class))
                .addService(IGridTickable.class, this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The node is created only on the logical server; client copies never create one.
        if (this.level != null && !this.level.isClientSide()) {
            this.mainNode.create(this.level, this.getBlockPos());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Destroying the node takes it off the grid when the block entity goes away.
        if (this.mainNode != null) {
            this.mainNode.destroy();
        }
    }

    // --- IInWorldGridNodeHost ---
    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        // The same node is returned whatever direction is asked.
        return this.mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    // --- IGridTickable ---
    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        return new TickingRequest(TICK_RATE_BURNING, TICK_RATE_IDLE, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLast) {
        // Nothing is done on the client or without a level, and the node is told it may tick
        // slowly.
        if (this.level == null || this.level.isClientSide()) {
            return TickRateModulation.IDLE;
        }

        IGrid grid = node.getGrid();
        if (grid == null)
            return TickRateModulation.IDLE;

        // May be null; energy output is then skipped, but generation below still fills the store.
        IEnergyService energy = grid.getService(IEnergyService.class);

        // 1. Try to output stored energy if we have any
        if (this.storedEnergy > 0 && energy != null) {
            // injectPower returns what the grid would not take. Example: store 16000,
            // ticksSinceLast 5 gives a cap of 10000; if 3000 is rejected, the store drops by 7000
            // to 9000.
            double outputAmount = Math.min(this.storedEnergy, MAX_OUTPUT_PER_TICK * ticksSinceLast);
            if (outputAmount > 0) {
                double rejected = energy.injectPower(outputAmount, Actionable.MODULATE);
                this.storedEnergy -= (outputAmount - rejected);
                if (this.storedEnergy < 0)
                    this.storedEnergy = 0;
                this.setChanged();
            }
        }

        // 2. Fill essentia buffer from neighboring tubes AND AE network
        if (this.storedEssentia < MAX_ESSENTIA) {
            // Neighbors are tried first, and the network only if room is still left. Each source
            // adds at most one unit per call.
            this.takeEssentiaFromNeighbors();

            // If still need essentia, try pulling from AE essentia cells
            if (this.storedEssentia < MAX_ESSENTIA) {
                this.pullEssentiaFromNetwork();
            }
        }

        // 3. If storage is full, stop generating
        if (this.storedEnergy >= MAX_ENERGY_STORAGE - 0.01) {
            // The 0.01 tolerance treats a double just under the cap as full. Returning here skips
            // the countdown, so an active burn pauses, no essentia is used, and the node reports
            // SAME while active or IDLE otherwise.
            if (this.isActive) {
                return TickRateModulation.SAME;
            }
            return TickRateModulation.IDLE;
        }

        // 4. If currently burning, generate energy and count down
        if (this.burnTicksRemaining > 0) {
            // Generate energy proportional to ticks to keep AE/t consistent
            double energyToGenerate = this.aePerTick * ticksSinceLast;
            // Example: aePerTick 200 and ticksSinceLast 10 make 2000, but with 15000 stored only
            // 1000 fits. The rest is dropped while the burn still loses the full 10 ticks.
            double spaceAvailable = MAX_ENERGY_STORAGE - this.storedEnergy;
            double actualGenerated = Math.min(energyToGenerate, spaceAvailable);

            if (actualGenerated > 0) {
                this.storedEnergy += actualGenerated;
                if (this.storedEnergy > MAX_ENERGY_STORAGE) {
                    this.storedEnergy = MAX_ENERGY_STORAGE;
                }
                this.setChanged();
            }

            // Time passes by the real interval, so the total output per unit of essentia stays the
            // same whatever tick rate AE picks.
            this.burnTicksRemaining -= ticksSinceLast;

            // If still burning, just return SAME, let it run smoothly
            if (this.burnTicksRemaining > 0) {
                return TickRateModulation.SAME;
            }
            // Burn finished
            this.isActive = false;
            this.setChanged();
        }

        // 5. If not burning and we have essentia, start a new burn instantly
        if (this.burnTicksRemaining <= 0 && this.storedEssentia > 0) {
            // The unit is taken from the buffer only after startBurning has set the timers. URGENT
            // asks AE to call again soon.
            if (this.startBurning()) {
                this.storedEssentia--;
                this.isActive = true;
                this.setChanged();
                return TickRateModulation.URGENT;
            }
        }

        return TickRateModulation.SAME;
    }

    // --- Essentia Input ---

    /**
     * Pull essentia from adjacent tube/tile entities.
     */
    private void takeEssentiaFromNeighbors() {
        // Sides are scanned in Direction order. Each neighbor is asked about its face pointing
        // back at this block, and the scan stops at the first neighbor that hands over at least
        // one unit, so at most one unit comes in per call.
        int space = MAX_ESSENTIA - this.storedEssentia;
        if (space <= 0)
            return;

        for (Direction side : Direction.values()) {
            BlockPos sourcePos = this.worldPosition.relative(side);
            BlockEntity sourceTile = this.level.getBlockEntity(sourcePos);
            if (!(sourceTile instanceof IEssentiaTransport source))
                continue;

            Direction sourceSide = side.getOpposite();
            boolean canOut = source.canOutputTo(sourceSide);
            Aspect srcType = source.getEssentiaType(sourceSide);
            source.getEssentiaAmount(sourceSide);
            if (!canOut || srcType == null)
                continue;
            if (space <= 0) {
                return;
            }
            // Always 1 here, because space is known to be positive.
            int want = Math.min(1, space);
            int taken = source.takeEssentia(srcType, want, sourceSide);
            if (taken > 0) {
                this.storedEssentia += taken;
                this.currentAspect = srcType;
                this.setChanged();
                return;
            }
        }
    }

    /**
     * Look up the essentia grid service of the AE network this node is on.
     */
    private boolean getEssentiaMonitor() {
        // The service is looked up again on every call rather than trusted from an earlier one, so
        // a change of grid is picked up. The method returns false if the node, the grid or the
        // service is missing.
        IGridNode node = this.mainNode.getNode();
        if (node == null)
            return false;

        IGrid grid = node.getGrid();
        if (grid == null)
            return false;

        this.essentiaGrid = grid.getService(IEssentiaGrid.class);
        return this.essentiaGrid != null;
    }

    /**
     * Pull essentia from the AE network via IEssentiaGrid.
     */
    private void pullEssentiaFromNetwork() {
        if (!this.getEssentiaMonitor())
            return;

        int space = MAX_ESSENTIA - this.storedEssentia;
        if (space <= 0)
            return;

        // Try to match the current aspect first
        if (this.currentAspect != null && this.isFuelAspect(this.currentAspect)) {
            // Keeps the buffer's aspect unchanged where possible. A hit here leaves currentAspect
            // as it is.
            ResourceLocation id = TCReflection.getAspectId(this.currentAspect);
            if (id != null && this.essentiaGrid.getEssentiaAmount(id) > 0) {
                long extracted = this.essentiaGrid.extractEssentia(id, 1, false);
                if (extracted > 0) {
                    this.storedEssentia += (int) extracted;
                    this.setChanged();
                    return;
                }
            }
        }

        // If no match or empty, find ANY fuel essentia
        List<IAspectStack> list = this.essentiaGrid.getEssentiaList();
        for (IAspectStack stack : list) {
            if (stack.amount() <= 0)
                continue;

            Aspect aspect = Aspect.getAspect(stack.aspectId().getPath());
            if (this.isFuelAspect(aspect)) {
                long extracted = this.essentiaGrid.extractEssentia(stack.aspectId(), 1, false);
                if (extracted > 0) {
                    this.storedEssentia += (int) extracted;
                    this.currentAspect = aspect;
                    this.setChanged();
                    return;
                }
            }
        }
    }

    /**
     * Start burning: set up the burn timer for the current aspect.
     * Burn duration and AE/t depend on the aspect.
     */
    private boolean startBurning() {
        // A buffer with no recorded aspect, for example one loaded from NBT without AspectTag, is
        // burned as FIRE and falls into whichever tier that aspect's tag selects.
        if (this.currentAspect == null) {
            this.currentAspect = Aspect.FIRE;
        }

        String tag = this.currentAspect.getTag();
        // Three tiers: primal for ENERGY or the tag potentia or energy, base for the tag ignis,
        // and compound for every other tag. Per unit they give 500×320, 400×200 and 400×100 AE.
        boolean isPrimal = this.currentAspect == Aspect.ENERGY || tag.equals("potentia") || tag.equals("energy");
        // Anything other than ignis or potentia
        boolean isCompound = !tag.equals("ignis") && !isPrimal;
        
        int burnTime;
        double aeTick;

        if (isPrimal) {
            burnTime = 500; 
            aeTick = 320.0; // ~160,000 AE per essentia
        } else if (isCompound) {
            burnTime = 400; 
            aeTick = 100.0; // ~40,000 AE per essentia
        } else {
            burnTime = 400; 
            aeTick = 200.0; // ~80,000 AE per essentia
        }

        this.burnTicksRemaining = burnTime;
        this.totalBurnTicks = burnTime;
        this.aePerTick = aeTick;

        // Never fails, so the caller always consumes a unit once it reaches this call.
        return true;
    }

    // --- IEssentiaTransport (machine-facing side) ---

    public boolean isConnectable(Direction side) {
        // Every side accepts tube connections and input.
        return true;
    }

    public boolean canInputFrom(Direction side) {
        return true;
    }

    @Override
    public boolean canOutputTo(Direction side) {
        return true;
    }

    public void setSuction(Aspect aspect, int amount) {
        // Not used
    }

    @Override
    public Aspect getSuctionType(Direction side) {
        // No preferred aspect is reported, so suction is not tied to any single aspect.
        return null;
    }

    @Override
    public int getSuctionAmount(Direction side) {
        // A fixed suction value reported on every side, whether or not the buffer is full.
        return 128;
    }

    /**
     * Any aspect can be added to the buffer; burn rates depend on the aspect.
     */
    private boolean isFuelAspect(Aspect aspect) {
        // Broadly accept all essentia aspects
        return aspect != null;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction side) {
        // This block does not output essentia to neighbors
        return 0;
    }

    /**
     * Returns how much was accepted. Example: with 60 stored, offering 10 adds 4 and returns 4;
     * with 64 stored it returns 0 and currentAspect is left unchanged.
     */
    @Override
    public int addEssentia(Aspect aspect, int amount, Direction side) {
        // Accept compatible essentia into buffer
        if (this.storedEssentia >= MAX_ESSENTIA) {
            return 0;
        }

        // Check if it's valid fuel
        if (!this.isFuelAspect(aspect)) {
            return 0;
        }

        int space = MAX_ESSENTIA - this.storedEssentia;
        int toAdd = Math.min(amount, space);
        this.storedEssentia += toAdd;
        this.currentAspect = aspect; // Always set the aspect to the most recently inserted valid fuel
        if (toAdd > 0) {
            this.setChanged();
        }
        return toAdd;
    }

    @Override
    public Aspect getEssentiaType(Direction side) {
        // Neighbors see no type while the buffer is empty, even though currentAspect is still kept
        // for the next fill.
        if (this.storedEssentia <= 0)
            return null;
        return this.currentAspect;
    }

    @Override
    public int getEssentiaAmount(Direction side) {
        return this.storedEssentia;
    }

    @Override
    public int getMinimumSuction() {
        return 1;
    }

    // --- EssentiaTransport ---

    public boolean renderExtendedTube() {
        return false;
    }

    public void setSuctionType(Aspect aspect) {
        // Not needed
    }

    // --- Getters for GUI ---

    public int getStoredEssentia() {
        return this.storedEssentia;
    }

    public int getMaxEssentia() {
        return MAX_ESSENTIA;
    }

    public double getAePerTick() {
        return this.aePerTick;
    }

    public int getBurnTicksRemaining() {
        return this.burnTicksRemaining;
    }

    public int getTotalBurnTicks() {
        return this.totalBurnTicks;
    }

    public float getBurnProgress() {
        // Guards against division by zero before any burn has ever started. Example: total 400
        // with 100 remaining gives 0.75.
        if (this.totalBurnTicks <= 0)
            return 0f;
        return 1.0f - ((float) this.burnTicksRemaining / this.totalBurnTicks);
    }

    public double getStoredEnergy() {
        return this.storedEnergy;
    }

    public double getMaxEnergyStorage() {
        return MAX_ENERGY_STORAGE;
    }

    public double getMaxOutputPerTick() {
        return MAX_OUTPUT_PER_TICK;
    }

    public float getEnergyFillProgress() {
        // The result lies between 0 and 1 because storedEnergy is capped at MAX_ENERGY_STORAGE.
        return (float) (this.storedEnergy / MAX_ENERGY_STORAGE);
    }


    public void markForUpdate() {
        if (this.level != null) {
            this.setChanged();
            // Flag 3 both notifies neighboring blocks and sends the change to clients. The old and
            // new states are the same because only the tile's data changed.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    // --- NBT ---

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        // Missing numeric keys read back as zero, so an old or empty tag loads as idle and empty.
        // Idle power is set after the node's own NBT has been read. Without AspectTag,
        // currentAspect keeps its current value.
        super.loadAdditional(tag, reg);

        if (tag.contains("AttachSide")) {
            this.attachmentSide = Direction.from3DDataValue(tag.getInt("AttachSide"));
        }

        this.mainNode.loadFromNBT(tag);
        this.mainNode.setIdlePowerUsage(IDLE_POWER);

        this.burnTicksRemaining = tag.getInt("BurnTicks");
        this.totalBurnTicks = tag.getInt("TotalBurnTicks");
        this.aePerTick = tag.getDouble("AEPerTick");
        this.storedEssentia = tag.getInt("StoredEssentia");
        this.storedEnergy = tag.getDouble("StoredEnergy");
        if (this.storedEnergy > MAX_ENERGY_STORAGE) {
            this.storedEnergy = MAX_ENERGY_STORAGE;
        }

        if (tag.contains("AspectTag")) {
            this.currentAspect = Aspect.getAspect(tag.getString("AspectTag"));
        }
    }

    /**
     * Uses the same keys that loadAdditional reads. The aspect is written as its tag string so
     * that Aspect.getAspect can look it up again on load.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);

        tag.putInt("AttachSide", this.attachmentSide.get3DDataValue());

        this.mainNode.saveToNBT(tag);

        tag.putInt("BurnTicks", this.burnTicksRemaining);
        tag.putInt("TotalBurnTicks", this.totalBurnTicks);
        tag.putDouble("AEPerTick", this.aePerTick);
        tag.putInt("StoredEssentia", this.storedEssentia);
        tag.putDouble("StoredEnergy", this.storedEnergy);

        if (this.currentAspect != null) {
            tag.putString("AspectTag", this.currentAspect.getTag());
        }
    }
}
