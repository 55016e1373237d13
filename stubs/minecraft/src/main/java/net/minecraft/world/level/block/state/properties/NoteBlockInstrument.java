// Stand-in for Minecraft's NoteBlockInstrument: block-state enum values.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum NoteBlockInstrument implements StringRepresentable {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL, DIDGERIDOO, BIT, BANJO, PLING;

    /** The sound the instrument plays, named block.note_block.<instrument>. */
    public net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> getSoundEvent() {
        // Builds a new direct holder on each call, where Minecraft returns the holder of the
        // registered sound event.
        return net.minecraft.core.Holder.direct(net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("block.note_block." + getSerializedName())));
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
