// Stand-in for Minecraft's SoundManager: keeps the sounds asked for and ticks the tickable ones; nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: tickable sounds update, stopped and one-shot ones end. */
    public void tick() {
        playing.removeIf(sound -> {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                return tickable.isStopped();
            }
            return !sound.isLooping();
        });
    }
}
