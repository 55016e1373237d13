package thaumcraft.common.essentia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.EssentiaMirrorBlockEntity;

/**
 * Finds the essentia sources (jars, mirrors) around a consumer and drains them one unit at a time.
 * The sources found for each consumer are remembered until it asks for a refresh.
 */
public final class EssentiaHandler {
    private static final Map<Consumer, List<BlockPos>> SOURCES = new HashMap<>();

    private record Consumer(Level level, BlockPos pos) {
    }

    private EssentiaHandler() {
    }

    public static boolean drainEssentia(BlockEntity consumer, Aspect aspect, @Nullable Direction direction, int range) {
        return drainEssentia(consumer, aspect, direction, range, false);
    }

    /**
     * Takes one unit of the aspect from the nearest source within {@code range} blocks of the consumer. With a
     * direction only the sources on that side of it count. Mirrors are skipped when {@code ignoreMirrors}, so a
     * mirror drawing for its partner never pulls through another mirror.
     *
     * @return whether a unit was taken
     */
    public static boolean drainEssentia(BlockEntity consumer, Aspect aspect, @Nullable Direction direction, int range,
            boolean ignoreMirrors) {
        Level level = consumer.getLevel();
        if (level == null || level.isClientSide || aspect == null) {
            return false;
        }
        Consumer key = new Consumer(level, consumer.getBlockPos());
        List<BlockPos> cached = SOURCES.get(key);
        if (cached != null && drainFrom(level, cached, consumer, aspect, ignoreMirrors)) {
            return true;
        }
        // Nothing cached could serve: look again, as sources may have been placed since.
        List<BlockPos> found = findSources(level, consumer.getBlockPos(), direction, range);
        SOURCES.put(key, found);
        return drainFrom(level, found, consumer, aspect, ignoreMirrors);
    }

    /** Forgets the sources remembered for this consumer, so the next drain looks again. */
    public static void refreshSources(BlockEntity consumer) {
        if (consumer.getLevel() != null) {
            SOURCES.remove(new Consumer(consumer.getLevel(), consumer.getBlockPos()));
        }
    }

    public static void clearCaches() {
        SOURCES.clear();
    }

    private static boolean drainFrom(Level level, List<BlockPos> sources, BlockEntity consumer, Aspect aspect,
            boolean ignoreMirrors) {
        for (BlockPos pos : sources) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity == consumer || !(blockEntity instanceof EssentiaSource source)) {
                continue;
            }
            if (ignoreMirrors && blockEntity instanceof EssentiaMirrorBlockEntity) {
                continue;
            }
            if (source.takeFromContainer(aspect, 1)) {
                return true;
            }
        }
        return false;
    }

    private static List<BlockPos> findSources(Level level, BlockPos centre, @Nullable Direction direction, int range) {
        List<BlockPos> found = new ArrayList<>();
        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    if (direction != null && x * direction.getStepX() + y * direction.getStepY()
                            + z * direction.getStepZ() <= 0) {
                        continue;
                    }
                    BlockPos pos = centre.offset(x, y, z);
                    if (level.getBlockEntity(pos) instanceof EssentiaSource) {
                        found.add(pos);
                    }
                }
            }
        }
        found.sort(Comparator.comparingDouble(pos -> pos.distSqr(centre)));
        return found;
    }
}
