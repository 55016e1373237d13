/*
 * Pulls Air vis from nearby nodes and relays, spends it to thin out or remove flux goo and gas
 * blocks within 16 blocks, and turns the scrubbed flux into a small store of Magic essentia that
 * is offered on its facing side. serverTick drives everything in order: it converts charges into
 * essentia, refills power when it drops below 5, then calls checkFlux, which feeds shuffled nearby
 * positions to scrubAt. The power, charges and essentia fields link these steps to the
 * essentia-transport methods, and each change is saved and pushed to clients through sync.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.blocks.FluxScrubberBlock;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.vis.TCVisHelper;

public final class FluxScrubberBlockEntity extends BlockEntity implements EssentiaTransport {
    /**
     * Positions are gathered from a cube of side 2 * RANGE + 1 = 33, but scrubAt only accepts
     * those whose squared distance is below RANGE * RANGE = 256.
     */
    private static final int RANGE = 16;
    private int essentia;
    /**
     * Counts successful scrubs; serverTick spends them four at a time.
     */
    private int charges;
    /**
     * Stored Air vis. Each scrub costs 5 and refilling only happens below 5, so the value can
     * reach at most 4 + 10 = 14.
     */
    private int power;
    /**
     * Incremented on every server tick and saved, so it keeps counting across reloads; it is only
     * read through count().
     */
    private int count;
    private Direction facing = Direction.DOWN;
    /**
     * Positions still to test, in shuffled order. It is not saved, so a reload starts a new sweep.
     */
    private final ArrayList<BlockPos> checklist = new ArrayList<>();

    public FluxScrubberBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.FLUX_SCRUBBER.get(), pos, state);
        if (state.hasProperty(FluxScrubberBlock.FACING)) this.facing = state.getValue(FluxScrubberBlock.FACING);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FluxScrubberBlockEntity scrubber) {
        scrubber.count++;
        // Re-reading the facing from the block state each tick makes the essentia side follow the
        // block's rotation, whatever value was loaded.
        scrubber.facing = state.getValue(FluxScrubberBlock.FACING);
        if (scrubber.charges >= 4) {
            scrubber.charges -= 4;
            // Four charges give a one-in-four chance of a single essentia, and the store never
            // holds more than 4.
            if (level.random.nextInt(4) == 0) scrubber.essentia = Math.min(4, scrubber.essentia + 1);
            scrubber.sync();
        }
        if (scrubber.power < 5) {
            int drained = TCVisHelper.drainFromNearbyEnergizedNodes(level, pos, Aspect.AIR, 10);
            // Each fallback source is asked only for the shortfall: if energized nodes give 6,
            // relays are asked for 4.
            if (drained < 10) drained += TCVisHelper.drainFromNearbyRelays(level, pos, Aspect.AIR, 10 - drained, TCVisHelper.newVisited(pos));
            if (drained < 10) drained += TCVisHelper.drainFromNearbyNodes(level, pos, Aspect.AIR, 10 - drained, 0);
            if (drained > 0) {
                scrubber.power += drained;
                scrubber.sync();
            }
        }
        // This runs after the refill, so a tick that has just reached 5 power can scrub at once.
        if (scrubber.power >= 5) scrubber.checkFlux();
    }

    private void checkFlux() {
        if (level == null) return;
        // The list is rebuilt only once it is empty, with 33 * 33 * 33 = 35937 positions, so a
        // full sweep at 16 per tick takes about 2246 ticks.
        if (checklist.isEmpty()) {
            for (int x = -RANGE; x <= RANGE; x++) {
                for (int y = -RANGE; y <= RANGE; y++) {
                    for (int z = -RANGE; z <= RANGE; z++) {
                        checklist.add(worldPosition.offset(x, y, z));
                    }
                }
            }
            Collections.shuffle(checklist, new Random(level.random.nextLong()));
        }
        // Stops at the first successful scrub, so this path removes at most one flux step per
        // tick.
        for (int checked = 0; checked < 16 && !checklist.isEmpty(); checked++) {
            BlockPos target = checklist.removeFirst();
            if (scrubAt(target)) return;
        }
    }

    public boolean scrubAt(BlockPos target) {
        // Cube corners fail the distance test and still use up a check: offset (16, 0, 0) has
        // squared distance 256 and is rejected, while (15, 0, 0) at 225 passes.
        if (level == null || power < 5 || worldPosition.distSqr(target) >= RANGE * (double) RANGE) return false;
        BlockState state = level.getBlockState(target);
        if (!state.is(TCBlocks.FLUX_GOO.get()) && !state.is(TCBlocks.FLUX_GAS.get())) return false;
        power -= 5;
        int density = FluxBlock.density(state);
        // Denser flux loses one density step per scrub, so a block at density 2 takes three scrubs
        // before it is removed.
        if (density > 0) level.setBlock(target, FluxBlock.stateForDensity(state.getBlock(), density - 1), 3);
        else level.removeBlock(target, false);
        charges++;
        sync();
        if (level instanceof ServerLevel server) LegacyNetworkEffects.blockSparkle(server, target, 0xDD00FF);
        return true;
    }

    public int power() { return power; }
    public int charges() { return charges; }
    public int essentia() { return essentia; }
    public int count() { return count; }

    private void sync() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override public boolean isConnectable(Direction face) { return face == facing; }
    @Override public boolean canInputFrom(Direction face) { return false; }
    /**
     * Output is offered only on the facing side, and only while essentia is stored; input is
     * refused on every side.
     */
    @Override public boolean canOutputTo(Direction face) { return face == facing && essentia > 0; }
    @Override public void setSuction(Aspect aspect, int amount) { }
    @Override public Aspect getSuctionType(Direction face) { return null; }
    @Override public int getSuctionAmount(Direction face) { return 0; }
    @Override public Aspect getEssentiaType(Direction face) { return face == facing && essentia > 0 ? Aspect.MAGIC : null; }
    @Override public int getEssentiaAmount(Direction face) { return face == facing ? essentia : 0; }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // Only Magic essentia requested through the facing side is handed out, capped at what is
        // stored.
        if (face != facing || aspect != Aspect.MAGIC) return 0;
        int taken = Math.min(essentia, amount);
        essentia -= taken;
        if (taken > 0) sync();
        return taken;
    }

    @Override public int addEssentia(Aspect aspect, int amount, Direction face) { return 0; }
    @Override public int getMinimumSuction() { return 0; }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        facing = Direction.from3DDataValue(tag.getInt("facing"));
        charges = tag.getInt("charges");
        power = tag.getInt("power");
        essentia = tag.getInt("essentia");
        count = tag.getInt("count");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("facing", facing.get3DDataValue());
        tag.putInt("charges", charges);
        tag.putInt("power", power);
        tag.putInt("essentia", essentia);
        tag.putInt("count", count);
    }

    /**
     * The update tag holds the full saved state, so clients receive power, charges and essentia
     * along with each sync.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
