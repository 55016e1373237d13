// Stand-in for NeoForge's NoteBlockEvent: a note block is about to play a note.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class NoteBlockEvent extends BlockEvent {
    private int noteId;

    protected NoteBlockEvent(Level level, BlockPos pos, BlockState state, int note) {
        super(level, pos, state);
        this.noteId = note;
    }

    /** The note, 0 to 24. */
    public int getVanillaNoteId() {
        return noteId;
    }

    /**
     * Takes a raw id and stores it unchecked; NeoForge's setNote takes a Note and an Octave
     * instead.
     */
    public void setNote(int noteId) {
        this.noteId = noteId;
    }

    public static class Play extends NoteBlockEvent implements ICancellableEvent {
        private NoteBlockInstrument instrument;

        public Play(Level level, BlockPos pos, BlockState state, int note, NoteBlockInstrument instrument) {
            super(level, pos, state, note);
            this.instrument = instrument;
        }

        public NoteBlockInstrument getInstrument() {
            return instrument;
        }

        public void setInstrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
        }
    }
}
