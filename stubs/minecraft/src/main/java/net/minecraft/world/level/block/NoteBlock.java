// Stand-in for Minecraft's NoteBlock: the note-to-pitch rule of note blocks.
package net.minecraft.world.level.block;

public final class NoteBlock {
    private NoteBlock() {}

    /** Note 0..24 as a pitch factor; note 12 plays at 1.0, each 12 notes doubles it. */
    public static float getPitchFromNote(int note) {
        return (float) Math.pow(2.0, (note - 12) / 12.0);
    }
}
