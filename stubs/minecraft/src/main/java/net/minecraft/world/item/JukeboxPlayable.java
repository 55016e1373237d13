// Stand-in for Minecraft's JukeboxPlayable: the item component naming the jukebox song a disc plays.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
}
