/*
 * Turns one unit of compound essentia into one unit of a component, using a one-slot input and a
 * one-slot output. On the server, serverTick pulls a unit from the transport below through
 * EssentiaTransfer.move into addEssentia, counts progress up to SPIN_TICKS, then replaces input
 * with output; a neighbour above empties output with takeEssentia. Each state change is saved and
 * sent to clients, where clientTick uses the synced input to spin the rotor for drawing.
 */
package thaumcraft.common.blockentities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.essentia.EssentiaTransfer;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Essentia centrifuge: sucks one unit of compound essentia in from below, spins it for
 * {@link #SPIN_TICKS} ticks and splits it into one unit of one of its two components, chosen at
 * random, which it offers on top. Primal essentia cannot be split and is never drawn in.
 */
public class EssentiaCentrifugeBlockEntity extends BlockEntity implements EssentiaTransport {
    public static final int SPIN_TICKS = 40;
    public static final int SUCTION = 64;

    /**
     * Unit waiting to be split; null means the bottom face is sucking for a new one.
     */
    @Nullable
    private Aspect input;
    /**
     * Split unit waiting on top; while it is set a new input can still arrive, but spinning
     * pauses.
     */
    @Nullable
    private Aspect output;
    private int progress;
    private float rotation;
    private float rotationSpeed;

    public EssentiaCentrifugeBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ESSENTIA_CENTRIFUGE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EssentiaCentrifugeBlockEntity centrifuge) {
        // After a split input is null again, so the next tick can already draw a fresh unit even
        // while the last output still waits.
        if (centrifuge.input == null) {
            centrifuge.drawFromBelow(level, pos);
            return;
        }
        // With an output waiting, progress holds where it is until something above takes it.
        if (centrifuge.output != null) {
            return;
        }
        // Progress counts up from 1; on the 40th counted tick with a free output the split
        // happens, so a unit takes 40 ticks of spinning.
        if (++centrifuge.progress >= SPIN_TICKS) {
            List<Aspect> components = centrifuge.input.components();
            // Each component has the same chance; with two components nextInt(2) picks index 0 or
            // 1.
            centrifuge.output = components.get(level.random.nextInt(components.size()));
            centrifuge.input = null;
            centrifuge.progress = 0;
            centrifuge.setChangedAndSync();
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, EssentiaCentrifugeBlockEntity centrifuge) {
        // Spins up while working and slows down when idle.
        float target = centrifuge.input != null ? 20.0F : 0.0F;
        // Speed moves 5% of the gap to the target each tick: from rest it goes 0, 1.0, 1.95 and so
        // on, and after input clears it decays toward zero the same way.
        centrifuge.rotationSpeed += (target - centrifuge.rotationSpeed) * 0.05F;
        // Kept below 360 so the angle never grows without bound.
        centrifuge.rotation = (centrifuge.rotation + centrifuge.rotationSpeed) % 360.0F;
    }

    private void drawFromBelow(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos.below()) instanceof IEssentiaTransport source)
                || !source.canOutputTo(Direction.UP)) {
            return;
        }
        Aspect aspect = source.getEssentiaType(Direction.UP);
        // Pulls only when the source offers a compound it actually holds, sucks less than 64
        // itself, and does not demand more than 64 suction to release it.
        if (aspect == null || aspect.isPrimal() || source.getEssentiaAmount(Direction.UP) <= 0
                || source.getSuctionAmount(Direction.UP) >= SUCTION || SUCTION < source.getMinimumSuction()) {
            return;
        }
        // One unit moves per call; the move ends in addEssentia, which fills input and resets
        // progress.
        EssentiaTransfer.move(source, Direction.UP, this, Direction.DOWN, aspect, 1);
    }

    /** Rotor angle in degrees for drawing, advanced by the part of a tick gone by. */
    public float rotation(float partialTick) {
        return rotation + rotationSpeed * partialTick;
    }

    @Nullable
    public Aspect input() {
        return input;
    }

    @Nullable
    public Aspect output() {
        return output;
    }

    @Override
    public boolean isConnectable(Direction face) {
        return face == Direction.UP || face == Direction.DOWN;
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return face == Direction.DOWN;
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return face == Direction.UP;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    @Override
    @Nullable
    public Aspect getSuctionType(Direction face) {
        return null;
    }

    @Override
    public int getSuctionAmount(Direction face) {
        // Only the bottom face sucks, and only while the input slot is empty.
        return face == Direction.DOWN && input == null ? SUCTION : 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // The caller must ask for exactly the stored aspect; any positive amount yields the single
        // unit.
        if (!canOutputTo(face) || aspect == null || amount <= 0 || aspect != output) {
            return 0;
        }
        output = null;
        setChangedAndSync();
        return 1;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        // A refused add changes nothing; an accepted one takes exactly one unit, whatever amount
        // was offered.
        if (simulateAddEssentia(aspect, amount, face) <= 0) {
            return 0;
        }
        input = aspect;
        progress = 0;
        setChangedAndSync();
        return 1;
    }

    @Override
    public int simulateAddEssentia(Aspect aspect, int amount, Direction face) {
        // Refuses primal aspects, which cannot be split, and anything arriving while input is
        // occupied.
        return canInputFrom(face) && aspect != null && !aspect.isPrimal() && amount > 0 && input == null ? 1 : 0;
    }

    @Override
    @Nullable
    public Aspect getEssentiaType(Direction face) {
        // A null face counts as the top, so queries with no side still see the output.
        return face == null || face == Direction.UP ? output : null;
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        // The output slot holds at most one unit, so the amount is only ever 0 or 1.
        return getEssentiaType(face) != null ? 1 : 0;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Absent keys leave the slot empty, which is how an empty slot is saved.
        input = tag.contains("Input") ? Aspect.get(tag.getString("Input")) : null;
        output = tag.contains("Output") ? Aspect.get(tag.getString("Output")) : null;
        progress = tag.getInt("Progress");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (input != null) {
            tag.putString("Input", input.tag());
        }
        if (output != null) {
            tag.putString("Output", output.tag());
        }
        tag.putInt("Progress", progress);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
