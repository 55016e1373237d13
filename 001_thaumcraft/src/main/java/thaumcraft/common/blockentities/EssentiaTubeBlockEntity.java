/*
 * Runs essentia tubes of every kind from one block entity, with the kind read from the block:
 * normal, valve, one-way, restrict, filter and buffer. On the server, non-buffer tubes rebuild
 * their suction from neighbours every second tick, start venting when a neighbour with nearly
 * equal suction wants a different aspect, and every fifth tick pull one unit from a weaker
 * neighbour through EssentiaTransfer.move. Buffer tubes instead count the bellows blowing at them
 * and fill an eight-unit AspectList whose suction depends on bellows and per-side choke modes. The
 * client tick only counts bellows and spawns vent particles. Visible changes go through
 * setChangedAndSync, which pushes the full saved tag to clients; saving writes each value under
 * two key names and loading accepts either.
 */
package thaumcraft.common.blockentities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.blocks.BellowsBlock;
import thaumcraft.common.blocks.EssentiaTubeBlock;
import thaumcraft.common.essentia.EssentiaTransfer;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.essentia.EssentiaTubeKind;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;

public class EssentiaTubeBlockEntity extends BlockEntity implements EssentiaTransport {
    /**
     * A non-buffer tube holds at most one unit, because addEssentia only accepts while
     * essentiaAmount is 0; this constant only feeds the status readout through capacity().
     */
    private static final int NORMAL_CAPACITY = 1;
    /**
     * Total units across all aspects that a buffer may hold, checked before each single-unit
     * insert.
     */
    private static final int BUFFER_CAPACITY = 8;
    /**
     * Used both as the NBT key for the filter aspect and as the key in a jar label's custom data
     * (see labelStack).
     */
    private static final String TAG_FILTER = "AspectFilter";

    /**
     * Indexed by Direction.get3DDataValue (0 to 5); every side starts open.
     */
    private final boolean[] openSides = new boolean[]{true, true, true, true, true, true};
    /**
     * Per-side choke mode 0, 1 or 2, cycled by cycleChoke and read only by bufferSuction: 1 drops
     * the bellows boost on that side, 2 reports zero suction there.
     */
    private final byte[] chokedSides = new byte[]{0, 0, 0, 0, 0, 0};
    private final AspectList bufferAspects = new AspectList();

    /**
     * Single-slot contents of a non-buffer tube; essentiaType is cleared whenever the amount
     * reaches 0.
     */
    private Aspect essentiaType;
    private int essentiaAmount;
    /**
     * Aspect and strength this tube advertises to neighbours, rebuilt from scratch by
     * calculateSuction; a null type means any aspect.
     */
    private Aspect suctionType;
    private int suction;
    private Aspect filter;
    /**
     * For valves this is the side that never connects; for one-way tubes it is the only side
     * suction is taken from, and the side essentia is never pulled from.
     */
    private Direction facing = Direction.NORTH;
    private boolean allowFlow = true;
    /**
     * Last redstone state seen, so that only power edges change allowFlow.
     */
    private boolean wasPowered;
    /**
     * Ticks of venting left; while positive the server skips suction and flow work, and the client
     * emits particles.
     */
    private int venting;
    private int ventColor = 0xAAAAAA;
    /**
     * Shared counter for the periodic work; the server seeds it randomly on its first tick so
     * neighbouring tubes don't all act on the same tick.
     */
    private int ticks;
    /**
     * Number of bellows blowing at a buffer; -1 means not yet counted and forces a count on the
     * first tick.
     */
    private int bellows = -1;

    /**
     * Takes the initial facing from the block state when the block has a FACING property;
     * otherwise it stays NORTH.
     */
    public EssentiaTubeBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ESSENTIA_TUBE.get(), pos, state);
        if (state.hasProperty(EssentiaTubeBlock.FACING)) {
            facing = state.getValue(EssentiaTubeBlock.FACING);
        }
    }

    /**
     * Factory that picks the subclass for filter and buffer blocks and this class for every other
     * kind or for a non-tube block.
     */
    public static EssentiaTubeBlockEntity create(BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof EssentiaTubeBlock tube) {
            return switch (tube.kind()) {
                case FILTER -> new EssentiaFilterTubeBlockEntity(pos, state);
                case BUFFER -> new EssentiaBufferBlockEntity(pos, state);
                default -> new EssentiaTubeBlockEntity(pos, state);
            };
        }
        return new EssentiaTubeBlockEntity(pos, state);
    }

    /**
     * Buffers only recount bellows (at first and then every 20 ticks) and try to fill every 5
     * ticks, then return before any single-slot tube logic runs.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EssentiaTubeBlockEntity tube) {
        if (tube.kind() == EssentiaTubeKind.BUFFER) {
            tube.ticks++;
            if (tube.bellows < 0 || tube.ticks % 20 == 0) {
                tube.bellows = tube.adjacentBellows();
            }
            if (tube.ticks % 5 == 0 && tube.bufferAspects.totalAmount() < BUFFER_CAPACITY) {
                tube.fillBuffer();
            }
            return;
        }

        if (tube.kind() == EssentiaTubeKind.VALVE && tube.ticks % 5 == 0) {
            boolean powered = level.hasNeighborSignal(pos);
            boolean changed = false;
            // Power acts only on edges: a rise closes the valve and a fall opens it, so a manual
            // toggleValve choice holds while the signal stays steady. Example: wasPowered false,
            // powered true, allowFlow true gives allowFlow false and a squeak.
            if (tube.wasPowered && !powered && !tube.allowFlow) {
                tube.allowFlow = true;
                changed = true;
            }
            if (!tube.wasPowered && powered && tube.allowFlow) {
                tube.allowFlow = false;
                changed = true;
            }
            tube.wasPowered = powered;
            if (changed) {
                level.playSound(null, pos, tcSound("squeek"), SoundSource.BLOCKS, 0.7F, 0.95F + level.random.nextFloat() * 0.2F);
                tube.setChangedAndSync();
            }
        }

        // Venting counts down every tick, even though the work below is skipped while it lasts.
        if (tube.venting > 0) {
            tube.venting--;
        }

        // Seeds the counter with 0 to 9 on the first tick; a seed of 0 just moves to 1 on the
        // increment below.
        if (tube.ticks == 0) {
            tube.ticks = level.random.nextInt(10);
        }

        // While venting, the tube neither recomputes suction nor moves essentia, so a tube caught
        // between two aspects pauses for the vent period.
        if (tube.venting <= 0) {
            tube.ticks++;
            if (tube.ticks % 2 == 0) {
                tube.calculateSuction();
                tube.checkVenting();
                // Drops a stale type whose amount reached 0 by a path that didn't clear it.
                if (tube.essentiaType != null && tube.essentiaAmount == 0) {
                    tube.essentiaType = null;
                }
            }

            // Only pulls when something downstream is drawing on it.
            if (tube.ticks % 5 == 0 && tube.suction > 0) {
                tube.equalizeWithNeighbours();
            }
        }
    }

    /**
     * Clients keep their own copy of venting from the synced tag and count it down locally; a
     * buffer only tracks bellows here.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, EssentiaTubeBlockEntity tube) {
        if (tube.kind() == EssentiaTubeKind.BUFFER) {
            tube.ticks++;
            if (tube.bellows < 0 || tube.ticks % 20 == 0) {
                tube.bellows = tube.adjacentBellows();
            }
            return;
        }

        tube.ticks++;
        if (tube.venting <= 0) {
            return;
        }

        tube.venting--;
        // Half the venting ticks emit a particle.
        if (level.random.nextInt(2) != 0) {
            return;
        }

        // A stored colour of 0 falls back to grey. Each channel becomes a fraction, e.g. 0xAAAAAA
        // gives 170/255 ≈ 0.667 for red, green and blue, passed as the particle's three trailing
        // arguments; the position is jittered by up to ±0.04 blocks around the centre.
        int color = tube.ventColor == 0 ? 0xAAAAAA : tube.ventColor;
        double red = ((color >> 16) & 255) / 255.0;
        double green = ((color >> 8) & 255) / 255.0;
        double blue = (color & 255) / 255.0;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.08;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.08;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.08;
        level.addParticle(TCParticles.VENT.get(), x, y, z, red, green, blue);
    }

    /**
     * Builds the player-facing readout. Buffers report their contents, total, capacity and suction
     * with a null face, which ignores chokes. Other tubes report the held aspect and amount, the
     * suction aspect and strength, the filter and any remaining venting ticks.
     */
    public net.minecraft.network.chat.Component status() {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return statusComponent("status.thaumcraft.essentia_buffer",
                    bufferSummary(),
                    bufferAspects.totalAmount(),
                    BUFFER_CAPACITY,
                    getSuctionAmount(null));
        }

        net.minecraft.network.chat.Component aspectName = essentiaType == null
                ? net.minecraft.network.chat.Component.translatable("status.thaumcraft.empty")
                : essentiaType.displayName();
        net.minecraft.network.chat.Component suctionName = suctionType == null
                ? net.minecraft.network.chat.Component.translatable("status.thaumcraft.none")
                : suctionType.displayName();
        net.minecraft.network.chat.Component filterName = filter == null
                ? net.minecraft.network.chat.Component.translatable("status.thaumcraft.none")
                : filter.displayName();
        net.minecraft.network.chat.Component venting = this.venting > 0
                ? net.minecraft.network.chat.Component.translatable("status.thaumcraft.essentia_tube.venting", this.venting)
                : net.minecraft.network.chat.Component.empty();
        return statusComponent("status.thaumcraft.essentia_tube",
                aspectName,
                essentiaAmount,
                capacity(),
                suctionName,
                suction,
                filterName,
                venting);
    }

    private static net.minecraft.network.chat.Component statusComponent(String key, Object... args) {
        return net.minecraft.network.chat.Component.translatable(key, args);
    }

    /**
     * Read from the current block on every call rather than stored, so it follows the block state;
     * a non-tube block counts as NORMAL.
     */
    public EssentiaTubeKind kind() {
        if (getBlockState().getBlock() instanceof EssentiaTubeBlock tubeBlock) {
            return tubeBlock.kind();
        }
        return EssentiaTubeKind.NORMAL;
    }

    @Nullable
    public Aspect getFilter() {
        return filter;
    }

    /**
     * Only filter tubes accept a filter, and only while none is set, so an existing filter must be
     * removed first; returns whether it was applied.
     */
    public boolean setFilter(Aspect aspect) {
        if (kind() != EssentiaTubeKind.FILTER || aspect == null || this.filter != null) {
            return false;
        }
        this.filter = aspect;
        setChangedAndSync();
        return true;
    }

    @Nullable
    public Aspect removeFilter() {
        if (kind() != EssentiaTubeKind.FILTER) {
            return null;
        }
        Aspect old = this.filter;
        if (old == null) {
            return null;
        }
        this.filter = null;
        setChangedAndSync();
        return old;
    }

    /**
     * Manual switch; the redstone logic in serverTick only flips allowFlow on a power edge, so
     * this choice lasts until the next edge.
     */
    public void toggleValve() {
        if (kind() != EssentiaTubeKind.VALVE) {
            return;
        }
        allowFlow = !allowFlow;
        setChangedAndSync();
    }

    public void setFacing(Direction direction) {
        if (direction == null) {
            return;
        }
        facing = direction;
        setChangedAndSync();
    }

    public Direction getFacing() {
        return facing;
    }

    /**
     * Same rule as flowOpen: every non-valve kind always reports flow allowed.
     */
    public boolean isValveFlowAllowed() {
        return kind() != EssentiaTubeKind.VALVE || allowFlow;
    }

    public boolean isSideOpen(Direction direction) {
        return direction != null && openSides[direction.get3DDataValue()];
    }

    public byte getChoke(Direction direction) {
        return direction == null ? 0 : chokedSides[direction.get3DDataValue()];
    }

    /**
     * Returns the side's new state, true meaning open.
     */
    public boolean toggleOpenSide(Direction direction) {
        if (direction == null) {
            return false;
        }
        int index = direction.get3DDataValue();
        openSides[index] = !openSides[index];
        setChangedAndSync();
        return openSides[index];
    }

    public void setOpenSide(Direction direction, boolean open) {
        if (direction == null) {
            return;
        }
        openSides[direction.get3DDataValue()] = open;
        setChangedAndSync();
    }

    /**
     * Cycles the side's mode 0 → 1 → 2 → 0, only on buffers; other kinds and a null side return 0
     * and change nothing.
     */
    public byte cycleChoke(Direction direction) {
        if (direction == null || kind() != EssentiaTubeKind.BUFFER) {
            return 0;
        }
        int index = direction.get3DDataValue();
        chokedSides[index]++;
        if (chokedSides[index] > 2) {
            chokedSides[index] = 0;
        }
        setChangedAndSync();
        return chokedSides[index];
    }

    @Override
    public boolean isConnectable(Direction face) {
        return face != null && openSides[face.get3DDataValue()]
                && (kind() != EssentiaTubeKind.VALVE || face != facing);
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return isConnectable(face);
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return isConnectable(face);
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
        if (kind() == EssentiaTubeKind.BUFFER || !flowOpen()) {
            return;
        }
        suctionType = aspect;
        suction = amount;
    }

    @Override
    public Aspect getSuctionType(Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return null;
        }
        return suctionType;
    }

    @Override
    public int getSuctionAmount(Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return bufferSuction(face);
        }
        return suction;
    }

    @Override
    public Aspect getEssentiaType(Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return randomBufferAspect();
        }
        return essentiaType;
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return bufferAspects.totalAmount();
        }
        return essentiaAmount;
    }

    public int storedEssentiaAmount() {
        return kind() == EssentiaTubeKind.BUFFER ? bufferAspects.totalAmount() : essentiaAmount;
    }

    /**
     * Returns a copy for callers that must not change the buffer.
     */
    public AspectList bufferedAspects() {
        return bufferAspects.copy();
    }

    /**
     * Live list for subclasses; changes made through it are neither marked dirty nor synced.
     */
    protected AspectList internalBufferAspects() {
        return bufferAspects;
    }

    /**
     * Accepts exactly one unit, ignoring sides. Unlike addEssentia, it returns the amount not
     * accepted: 0 on success, otherwise the requested amount unchanged.
     */
    protected int addToBufferContainer(Aspect aspect, int amount) {
        if (aspect == null || amount != 1 || bufferAspects.totalAmount() >= BUFFER_CAPACITY) {
            return amount;
        }
        bufferAspects.add(aspect, 1);
        setChangedAndSync();
        return 0;
    }

    /**
     * All or nothing: removes the full amount only if that much of the aspect is held.
     */
    protected boolean takeFromBufferContainer(Aspect aspect, int amount) {
        if (aspect == null || amount <= 0 || bufferAspects.amount(aspect) < amount) {
            return false;
        }
        bufferAspects.remove(aspect, amount);
        setChangedAndSync();
        return true;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return takeFromBuffer(aspect, amount, face);
        }
        if (!canOutputTo(face) || aspect == null || aspect != essentiaType || essentiaAmount <= 0 || amount <= 0) {
            return 0;
        }
        essentiaAmount--;
        if (essentiaAmount <= 0) {
            essentiaType = null;
        }
        setChangedAndSync();
        return 1;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return addToBuffer(aspect, amount, face);
        }
        if (!canInputFrom(face) || essentiaAmount != 0 || amount <= 0) {
            return 0;
        }
        essentiaType = aspect;
        essentiaAmount++;
        setChangedAndSync();
        return 1;
    }

    @Override
    public int simulateAddEssentia(Aspect aspect, int amount, Direction face) {
        if (!canInputFrom(face) || aspect == null || amount <= 0) {
            return 0;
        }
        if (kind() == EssentiaTubeKind.BUFFER) {
            return amount == 1 && bufferAspects.totalAmount() < BUFFER_CAPACITY ? 1 : 0;
        }
        return essentiaAmount == 0 ? 1 : 0;
    }

    @Override
    public int simulateTakeEssentia(Aspect aspect, int amount, Direction face) {
        if (kind() == EssentiaTubeKind.BUFFER) {
            return bufferExtractableAmount(aspect, amount, face);
        }
        return EssentiaTransport.super.simulateTakeEssentia(aspect, amount, face);
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    /**
     * Takes the strongest eligible neighbour and advertises one less (half for restrict tubes);
     * e.g. a neighbour at 64 gives 63, or 32 when restricted. For a normal tube a later side only
     * wins if its value minus one beats the current suction, so a second side at 64 after a first
     * at 64 changes nothing. Sides are skipped when a one-way tube isn't facing them, when a
     * filter tube's neighbour wants another aspect, or when the tube holds essentia the neighbour
     * doesn't want. An untyped neighbour of a filter tube makes the filter aspect the suction
     * type.
     */
    private void calculateSuction() {
        suction = 0;
        suctionType = null;

        boolean directional = kind() == EssentiaTubeKind.ONEWAY;
        boolean restrict = kind() == EssentiaTubeKind.RESTRICT;
        Aspect forcedFilter = kind() == EssentiaTubeKind.FILTER ? filter : null;
        for (Direction direction : Direction.values()) {
            if (directional && facing != direction) {
                continue;
            }
            if (!isConnectable(direction)) {
                continue;
            }

            IEssentiaTransport target = transportAt(direction);
            if (target == null || !target.isConnectable(direction.getOpposite())) {
                continue;
            }

            Aspect targetSuctionType = target.getSuctionType(direction.getOpposite());
            if (forcedFilter != null && targetSuctionType != null && targetSuctionType != forcedFilter) {
                continue;
            }
            if (essentiaAmount > 0 && targetSuctionType != null && targetSuctionType != essentiaType) {
                continue;
            }

            int targetSuction = target.getSuctionAmount(direction.getOpposite());
            if (targetSuction <= 0 || targetSuction <= suction + 1) {
                continue;
            }

            Aspect resolved = targetSuctionType == null ? forcedFilter : targetSuctionType;
            setSuction(resolved, restrict ? targetSuction / 2 : targetSuction - 1);
        }
    }

    /**
     * Vents when a connected neighbour's suction equals this tube's or is one lower but asks for a
     * different type (untyped against typed counts as different). Example: own 10 for one aspect,
     * neighbour 9 for another, so it vents for 40 ticks in the colour of its own suction type.
     * Only the first matching side is handled.
     */
    private void checkVenting() {
        if (suction <= 0 || kind() == EssentiaTubeKind.BUFFER) {
            return;
        }

        for (Direction direction : Direction.values()) {
            if (!isConnectable(direction)) {
                continue;
            }
            IEssentiaTransport target = transportAt(direction);
            if (target == null || !target.isConnectable(direction.getOpposite())) {
                continue;
            }

            int targetSuction = target.getSuctionAmount(direction.getOpposite());
            Aspect targetType = target.getSuctionType(direction.getOpposite());
            if ((targetSuction == suction || targetSuction == suction - 1) && suctionType != targetType) {
                venting = 40;
                ventColor = suctionType == null ? 0xAAAAAA : suctionType.color();
                level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.1F,
                        0.95F + level.random.nextFloat() * 0.15F);
                setChangedAndSync();
                return;
            }
        }
    }

    /**
     * Only an empty tube pulls, one unit per call, from the first side whose source has lower
     * suction than this tube, matches or lacks a type, and whose minimum suction is met. One-way
     * tubes never pull from their facing side. The aspect is this tube's suction type, else the
     * source's type on that face, else its type for a null face.
     */
    private void equalizeWithNeighbours() {
        if (essentiaAmount > 0) {
            return;
        }

        boolean directional = kind() == EssentiaTubeKind.ONEWAY;
        for (Direction direction : Direction.values()) {
            if (directional && facing == direction) {
                continue;
            }
            if (!isConnectable(direction)) {
                continue;
            }

            IEssentiaTransport source = connectableTransportAt(direction);
            if (source == null || !source.canOutputTo(direction.getOpposite())) {
                continue;
            }
            if (source.getSuctionAmount(direction.getOpposite()) >= getSuctionAmount(null)) {
                continue;
            }
            if (suctionType != null
                    && suctionType != source.getEssentiaType(direction.getOpposite())
                    && source.getEssentiaType(direction.getOpposite()) != null) {
                continue;
            }
            if (getSuctionAmount(null) < source.getMinimumSuction()) {
                continue;
            }

            Aspect aspect = suctionType;
            if (aspect == null) {
                aspect = source.getEssentiaType(direction.getOpposite());
                if (aspect == null) {
                    aspect = source.getEssentiaType(null);
                }
            }
            int moved = EssentiaTransfer.move(source, direction.getOpposite(), this, direction, aspect, 1);
            if (moved > 0) {
                if (level != null && level.random.nextInt(100) == 0) {
                    level.playSound(null, worldPosition, tcSound("creak"), SoundSource.BLOCKS, 0.5F,
                            1.25F + level.random.nextFloat() * 0.2F);
                }
                // Stops after the first successful move, so each call moves at most one unit.
                return;
            }
        }
    }

    /**
     * Pulls at most one unit per call from the first neighbour that holds essentia and has lower
     * suction than this side's buffer suction. It returns after that neighbour even if the move
     * yields nothing. A side choked to 2 reports 0 and so never qualifies.
     */
    private void fillBuffer() {
        if (level == null || bufferAspects.totalAmount() >= BUFFER_CAPACITY) {
            return;
        }

        for (Direction direction : Direction.values()) {
            IEssentiaTransport source = connectableTransportAt(direction);
            if (source == null || source.getEssentiaAmount(direction.getOpposite()) <= 0) {
                continue;
            }
            int sourceSuction = source.getSuctionAmount(direction.getOpposite());
            int ownSuction = getSuctionAmount(direction);
            if (sourceSuction >= ownSuction || ownSuction < source.getMinimumSuction()) {
                continue;
            }

            Aspect aspect = source.getEssentiaType(direction.getOpposite());
            if (aspect == null) {
                aspect = source.getEssentiaType(null);
            }
            if (aspect != null) {
                EssentiaTransfer.move(source, direction.getOpposite(), this, direction, aspect, 1);
            }
            return;
        }
    }

    /**
     * Returns the amount accepted (1 or 0), unlike addToBufferContainer, which returns the
     * remainder.
     */
    private int addToBuffer(Aspect aspect, int amount, Direction face) {
        if (!canInputFrom(face) || aspect == null || amount != 1 || bufferAspects.totalAmount() >= BUFFER_CAPACITY) {
            return 0;
        }
        int accepted = 1;
        bufferAspects.add(aspect, accepted);
        setChangedAndSync();
        return accepted;
    }

    private int takeFromBuffer(Aspect aspect, int amount, Direction face) {
        int extracted = bufferExtractableAmount(aspect, amount, face);
        if (extracted <= 0) {
            return 0;
        }

        bufferAspects.remove(aspect, extracted);
        setChangedAndSync();
        return extracted;
    }

    /**
     * Unlike single-slot tubes, a buffer may hand out several units at once, up to what it holds
     * of that aspect.
     */
    private int bufferExtractableAmount(Aspect aspect, int amount, Direction face) {
        if (!canOutputTo(face) || aspect == null || amount <= 0 || bufferAspects.amount(aspect) <= 0) {
            return 0;
        }

        // If another open side has a stronger route for that aspect, keep it in the buffer to flow there.
        if (hasStrongerBufferOutput(face, aspect)) {
            return 0;
        }

        return Math.min(amount, bufferAspects.amount(aspect));
    }

    /**
     * True when another output side leads to a neighbour, wanting this aspect or any, whose
     * suction beats both the requester's and the buffer's own suction on that side. Example:
     * requester 10, other neighbour 40 and buffer side 32 (one bellows), so the essentia is held
     * back; with two bellows (64) it is not. The locals suction and suctionType shadow the fields
     * of the same name.
     */
    private boolean hasStrongerBufferOutput(Direction face, Aspect aspect) {
        if (level == null || face == null) {
            return false;
        }

        int requesterSuction = neighbourSuction(face);
        for (Direction direction : Direction.values()) {
            if (direction == face || !canOutputTo(direction)) {
                continue;
            }
            IEssentiaTransport target = connectableTransportAt(direction);
            if (target == null) {
                continue;
            }

            int suction = target.getSuctionAmount(direction.getOpposite());
            Aspect suctionType = target.getSuctionType(direction.getOpposite());
            if (suctionType != null && suctionType != aspect) {
                continue;
            }
            if (requesterSuction < suction && getSuctionAmount(direction) < suction) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when nothing connectable is on that side.
     */
    private int neighbourSuction(Direction face) {
        IEssentiaTransport target = connectableTransportAt(face);
        return target == null ? 0 : target.getSuctionAmount(face.getOpposite());
    }

    /**
     * Choke 2 gives 0. With bellows and a side not choked to 1, suction is bellows × 32 (two
     * bellows give 64); otherwise it is 1. A null face skips the choke checks.
     */
    private int bufferSuction(@Nullable Direction face) {
        if (face != null && chokedSides[face.get3DDataValue()] == 2) {
            return 0;
        }
        return bellows > 0 && (face == null || chokedSides[face.get3DDataValue()] != 1)
                ? bellows * 32
                : 1;
    }

    @Nullable
    private Aspect randomBufferAspect() {
        if (bufferAspects.aspects().isEmpty()) {
            return null;
        }
        if (level == null) {
            // Without a level there is no random source, so the first held aspect is used.
            return bufferAspects.aspects().get(0);
        }
        return bufferAspects.aspects().get(level.random.nextInt(bufferAspects.aspects().size()));
    }

    /**
     * Lists held aspects in tag order as name followed by "x" and the amount, separated by ", ";
     * an empty buffer shows the translated empty text.
     */
    private net.minecraft.network.chat.Component bufferSummary() {
        if (bufferAspects.isEmpty()) {
            return net.minecraft.network.chat.Component.translatable("status.thaumcraft.empty");
        }

        net.minecraft.network.chat.MutableComponent out = net.minecraft.network.chat.Component.empty();
        boolean first = true;
        for (Aspect aspect : bufferAspects.sortedByTag()) {
            if (!first) {
                out.append(", ");
            }
            out.append(aspect.displayName()).append("x" + bufferAspects.amount(aspect));
            first = false;
        }
        return out;
    }

    /**
     * Counts neighbours that BellowsBlock.isBlowingAt reports as blowing at this tube, so the
     * result is 0 to 6.
     */
    private int adjacentBellows() {
        if (level == null) {
            return 0;
        }

        int count = 0;
        for (Direction direction : Direction.values()) {
            BlockPos bellowsPos = worldPosition.relative(direction);
            BlockState state = level.getBlockState(bellowsPos);
            if (BellowsBlock.isBlowingAt(level, state, bellowsPos, worldPosition)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Any neighbouring block entity implementing IEssentiaTransport, whether or not it accepts a
     * connection.
     */
    @Nullable
    private IEssentiaTransport transportAt(Direction direction) {
        if (level == null) {
            return null;
        }
        BlockEntity target = level.getBlockEntity(worldPosition.relative(direction));
        return target instanceof IEssentiaTransport transport ? transport : null;
    }

    /**
     * Also requires the neighbour to accept a connection on the face pointing back at this tube.
     */
    @Nullable
    private IEssentiaTransport connectableTransportAt(Direction direction) {
        IEssentiaTransport transport = transportAt(direction);
        return transport != null && transport.isConnectable(direction.getOpposite()) ? transport : null;
    }

    /**
     * Used only by the status readout.
     */
    private int capacity() {
        return kind() == EssentiaTubeKind.BUFFER ? BUFFER_CAPACITY : NORMAL_CAPACITY;
    }

    private boolean flowOpen() {
        return kind() != EssentiaTubeKind.VALVE || allowFlow;
    }

    /**
     * Flag 3 both notifies neighbours and sends the change to clients, which then receive the tag
     * from getUpdateTag.
     */
    protected void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        essentiaType = Aspect.get(tag.getString(tag.contains("Aspect") ? "Aspect" : "type"));
        String amountKey = tag.contains("Amount") ? "Amount" : "amount";
        essentiaAmount = tag.getInt(amountKey);
        // Empties the final buffer list in place before refilling it from the tag.
        clear(bufferAspects);
        AspectList loadedBuffer = AspectList.load(tag, tag.contains("BufferAspects") ? "BufferAspects" : "Aspects");
        for (Aspect aspect : loadedBuffer.aspects()) {
            bufferAspects.add(aspect, loadedBuffer.amount(aspect));
        }
        // A buffer with an empty buffer list but single-slot essentia has that essentia moved into
        // the list and the slot cleared.
        if (bufferAspects.isEmpty() && kind() == EssentiaTubeKind.BUFFER && essentiaType != null && essentiaAmount > 0) {
            bufferAspects.add(essentiaType, essentiaAmount);
            essentiaType = null;
            essentiaAmount = 0;
        }

        suctionType = Aspect.get(tag.getString(tag.contains("SuctionAspect") ? "SuctionAspect" : "stype"));
        suction = tag.getInt(tag.contains("Suction") ? "Suction" : "samount");
        // The filter is only written when set, so a missing key means no filter.
        this.filter = tag.contains(TAG_FILTER) ? Aspect.get(tag.getString(TAG_FILTER)) : null;

        // Facing is kept as built from the block state unless a key is present.
        if (tag.contains("Facing") || tag.contains("side")) {
            facing = Direction.from3DDataValue(tag.getInt(tag.contains("Facing") ? "Facing" : "side"));
        }
        allowFlow = tag.contains("AllowFlow") ? tag.getBoolean("AllowFlow") : tag.getBoolean("flow");
        wasPowered = tag.contains("WasPowered") ? tag.getBoolean("WasPowered") : tag.getBoolean("hadpower");
        // Negative venting values are clamped to 0.
        venting = Math.max(0, tag.getInt("Venting"));
        ventColor = tag.contains("VentColor") ? tag.getInt("VentColor") : 0xAAAAAA;
        ticks = tag.getInt("Ticks");

        // Side flags are applied only when exactly six are stored; otherwise the current ones are
        // kept.
        byte[] sides = tag.getByteArray(tag.contains("OpenSides") ? "OpenSides" : "open");
        if (sides.length == 6) {
            for (int i = 0; i < sides.length; i++) {
                openSides[i] = sides[i] == 1;
            }
        }
        // Chokes copy the first six bytes when at least six are present; otherwise every side is
        // reset to 0.
        byte[] chokes = tag.getByteArray(tag.contains("ChokedSides") ? "ChokedSides" : "choke");
        if (chokes.length >= 6) {
            for (int i = 0; i < chokedSides.length; i++) {
                chokedSides[i] = chokes[i];
            }
        } else {
            Arrays.fill(chokedSides, (byte) 0);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (essentiaType != null) {
            tag.putString("Aspect", essentiaType.tag());
            tag.putString("type", essentiaType.tag());
        }
        tag.putInt("Amount", essentiaAmount);
        tag.putInt("amount", essentiaAmount);
        bufferAspects.save(tag, "BufferAspects");
        bufferAspects.save(tag, "Aspects");

        if (suctionType != null) {
            tag.putString("SuctionAspect", suctionType.tag());
            tag.putString("stype", suctionType.tag());
        }
        tag.putInt("Suction", suction);
        tag.putInt("samount", suction);

        if (this.filter != null) {
            tag.putString(TAG_FILTER, this.filter.tag());
        }
        tag.putInt("Facing", facing.get3DDataValue());
        tag.putInt("side", facing.get3DDataValue());
        tag.putBoolean("AllowFlow", allowFlow);
        tag.putBoolean("flow", allowFlow);
        tag.putBoolean("WasPowered", wasPowered);
        tag.putBoolean("hadpower", wasPowered);
        tag.putInt("Venting", venting);
        tag.putInt("VentColor", ventColor);
        tag.putInt("Ticks", ticks);

        byte[] sides = new byte[6];
        for (int i = 0; i < sides.length; i++) {
            sides[i] = (byte) (openSides[i] ? 1 : 0);
        }
        tag.putByteArray("OpenSides", sides);
        tag.putByteArray("open", sides);
        tag.putByteArray("ChokedSides", chokedSides);
        tag.putByteArray("choke", chokedSides);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Builds a jar label item; a non-null aspect is stored under TAG_FILTER in its custom data,
     * and null gives a blank label.
     */
    public static ItemStack labelStack(Aspect aspect) {
        ItemStack label = new ItemStack(TCItems.JAR_LABEL.get());
        if (aspect != null) {
            net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, label, tag -> tag.putString(TAG_FILTER, aspect.tag()));
        }
        return label;
    }

    /**
     * Creates a variable-range sound event in the thaumcraft namespace on every call instead of
     * looking up a registered one.
     */
    private static net.minecraft.sounds.SoundEvent tcSound(String name) {
        return net.minecraft.sounds.SoundEvent.createVariableRangeEvent(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    /**
     * Removes every aspect the list reports, leaving the same instance empty.
     */
    private static void clear(AspectList aspects) {
        for (Aspect aspect : aspects.aspects()) {
            aspects.remove(aspect);
        }
    }
}
