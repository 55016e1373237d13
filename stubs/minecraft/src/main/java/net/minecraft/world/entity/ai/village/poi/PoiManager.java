// Stand-in for Minecraft's PoiManager: the points of interest of a level and how many of their tickets are taken.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class PoiManager {
    private final Map<BlockPos, Record> records = new LinkedHashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) {
        records.put(pos.immutable(), new Record(type));
    }

    public void remove(BlockPos pos) {
        records.remove(pos);
    }

    public boolean existsAtPosition(ResourceKey<PoiType> type, BlockPos pos) {
        Record record = records.get(pos);
        return record != null && record.type.is(type);
    }

    /** Takes a ticket of the nearest free matching point within the radius (a square around the centre). */
    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> position, BlockPos center, int radius) {
        Optional<BlockPos> found = records.entrySet().stream()
                .filter(entry -> entry.getValue().freeTickets > 0 && type.test(entry.getValue().type)
                        && Math.abs(entry.getKey().getX() - center.getX()) <= radius && Math.abs(entry.getKey().getY() - center.getY()) <= radius
                        && Math.abs(entry.getKey().getZ() - center.getZ()) <= radius
                        && position.test(entry.getValue().type, entry.getKey()))
                .min(Comparator.comparingDouble(entry -> entry.getKey().distSqr(center)))
                .map(Map.Entry::getKey);
        found.ifPresent(pos -> records.get(pos).freeTickets--);
        return found;
    }

    /** Gives back a ticket of the point at the position. */
    public boolean release(BlockPos pos) {
        Record record = records.get(pos);
        if (record == null || record.freeTickets >= record.type.value().maxTickets()) {
            return false;
        }
        record.freeTickets++;
        return true;
    }

    private static final class Record {
        private final Holder<PoiType> type;
        private int freeTickets;

        private Record(Holder<PoiType> type) {
            this.type = type;
            this.freeTickets = type.value().maxTickets();
        }
    }
}
