// Stand-in for Minecraft's TicketType: why a chunk is kept loaded.
package net.minecraft.server.level;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;

/**
 * As a record this prints all three fields, where Minecraft's TicketType prints just its name.
 */
public record TicketType<T>(String name, Comparator<T> comparator, long timeout) {
    public static final TicketType<BlockPos> PORTAL = new TicketType<>("portal", Vec3i::compareTo, 300L);
    public static final TicketType<ChunkPos> PLAYER = new TicketType<>("player", Comparator.comparingLong(ChunkPos::toLong), 0L);
    public static final TicketType<ChunkPos> FORCED = new TicketType<>("forced", Comparator.comparingLong(ChunkPos::toLong), 0L);

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int timeout) {
        return new TicketType<>(name, comparator, timeout);
    }
}
