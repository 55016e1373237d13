// Stand-in for Minecraft's SoundInstance: one playing sound; the stand-in plays nothing.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    default boolean isLooping() {
        return false;
    }
}
