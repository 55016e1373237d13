/*
 * Lets an ear block detect relayed notes and emit a pulse when it hears a match. On server load
 * each ear records its position in a per-level index. relay collects indexed ears and any ears
 * found in loaded chunks nearby, then calls hear on those within 64 blocks. An ear whose note and
 * instrument both match sets POWERED and starts a 10-tick countdown, which serverTick runs back
 * down to unpowered. The note cycles through 0 to 24 via changePitch, and the tone comes from the
 * block below. Note, tone and countdown are saved and sent to clients in full.
 */
package thaumcraft.common.blockentities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

import thaumcraft.common.blocks.ArcaneEarBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

public final class ArcaneEarBlockEntity extends BlockEntity {
    /**
     * Keyed weakly by level, with one set of ear positions per server level.
     */
    private static final Map<ServerLevel, Set<BlockPos>> EARS = new WeakHashMap<>();

    private int note;
    private NoteBlockInstrument tone = NoteBlockInstrument.HARP;
    /**
     * Ticks of output left; signal reports 15 while this is positive.
     */
    private int redstoneSignal;

    public ArcaneEarBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_EAR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // Stores an immutable copy so the key in the set cannot change.
            EARS.computeIfAbsent(server, ignored -> new HashSet<>()).add(worldPosition.immutable());
        }
        updateTone();
    }

    @Override
    public void setRemoved() {
        // Drops the position from the index when the entity is removed, if that level has an
        // index.
        if (level instanceof ServerLevel server && EARS.get(server) != null) {
            EARS.get(server).remove(worldPosition);
        }
        super.setRemoved();
    }

    public static void serverTick(final Level level, final BlockPos pos, final BlockState state, final ArcaneEarBlockEntity ear) {
        // Decrements only while positive and powers off on the tick it reaches zero, so a pulse
        // lasts 10 ticks.
        if (ear.redstoneSignal > 0 && --ear.redstoneSignal == 0) {
            ear.syncPowered(false);
        }
    }

    public void changePitch() {
        // Wraps through 25 notes, so 24 goes back to 0.
        note = (note + 1) % 25;
        setChanged();
        sync();
    }

    public void updateTone() {
        if (level != null) {
            // Any instrument other than the four kept ones becomes harp.
            tone = normalizeTc4Instrument(level.getBlockState(worldPosition.below()).instrument());
            setChanged();
        }
    }

    public void playOwnNote() {
        // Plays only on the server and only with air directly above.
        if (!(level instanceof ServerLevel server) || !level.getBlockState(worldPosition.above()).isAir()) {
            return;
        }
        final float pitch = NoteBlock.getPitchFromNote(note);
        level.playSeededSound(null, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, tone.getSoundEvent(), SoundSource.RECORDS, 3.0F, pitch, level.random.nextLong());
        server.sendParticles(ParticleTypes.NOTE, worldPosition.getX() + 0.5, worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5, 1, note / 24.0, 0.0, 0.0, 0.0);
    }

    public static void relay(final ServerLevel level, final BlockPos source, final int note, NoteBlockInstrument instrument) {
        // Normalised the same way as tone, so a match means equal normalised instruments.
        instrument = normalizeTc4Instrument(instrument);
        final HashSet<BlockPos> candidates = new HashSet<>();
        final Set<BlockPos> indexed = EARS.get(level);
        if (indexed != null) {
            candidates.addAll(indexed);
        }
        // Also scan loaded chunks within 64 blocks for ears missing from the index.
        final int minChunkX = source.getX() - 64 >> 4;
        // The shift applies after the addition, so a source at x=100 scans chunks 2 through 10.
        final int maxChunkX = source.getX() + 64 >> 4;
        final int minChunkZ = source.getZ() - 64 >> 4;
        final int maxChunkZ = source.getZ() + 64 >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
                // Unloaded chunks are skipped rather than loaded.
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                for (final BlockEntity entity : level.getChunk(chunkX, chunkZ).getBlockEntities().values()) {
                    if (entity instanceof ArcaneEarBlockEntity) {
                        candidates.add(entity.getBlockPos());
                    }
                }
            }
        }
        // The set removes duplicates; the squared check keeps ears within a 64-block sphere, and
        // the block entity lookup discards stale positions.
        for (final BlockPos earPos : candidates) {
            if (earPos.distSqr(source) <= 64.0 * 64.0 && level.getBlockEntity(earPos) instanceof final ArcaneEarBlockEntity ear) {
                ear.hear(note, instrument);
            }
        }
    }

    public static NoteBlockInstrument normalizeTc4Instrument(final NoteBlockInstrument instrument) {
        return switch (instrument) {
            // Keeps these four instruments and maps every other one to harp.
            case BASEDRUM, SNARE, HAT, BASS -> instrument;
            default -> NoteBlockInstrument.HARP;
        };
    }

    private void hear(final int heardNote, final NoteBlockInstrument instrument) {
        // Both the note and the instrument must match exactly.
        if (heardNote != note || instrument != tone) {
            return;
        }
        // Each match restarts the countdown, so repeated notes extend the pulse.
        redstoneSignal = 10;
        syncPowered(true);
    }

    private void syncPowered(final boolean powered) {
        setChanged();
        if (level == null) {
            return;
        }
        final BlockState state = getBlockState();
        // The block is rewritten only when POWERED actually changes, but neighbours are notified
        // either way.
        if (state.getValue(ArcaneEarBlock.POWERED) != powered) {
            level.setBlock(worldPosition, state.setValue(ArcaneEarBlock.POWERED, powered), 3);
        }
        level.updateNeighborsAt(worldPosition, state.getBlock());
        // Also notifies the neighbours of the block below, so blocks touching it re-read the
        // signal.
        level.updateNeighborsAt(worldPosition.below(), state.getBlock());
        sync();
    }

    private void sync() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public int note() {
        return note;
    }

    public NoteBlockInstrument tone() {
        return tone;
    }

    public int signal() {
        return redstoneSignal > 0 ? 15 : 0;
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamps the loaded note to 0..24.
        note = Math.max(0, Math.min(24, tag.getInt("note")));
        final int ordinal = tag.getInt("tone");
        // The tone is stored as an enum ordinal; an out-of-range value falls back to harp.
        tone = normalizeTc4Instrument(ordinal >= 0 && ordinal < NoteBlockInstrument.values().length
                ? NoteBlockInstrument.values()[ordinal]
                : NoteBlockInstrument.HARP);
        redstoneSignal = tag.getInt("signal");
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("note", note);
        tag.putInt("tone", tone.ordinal());
        tag.putInt("signal", redstoneSignal);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
