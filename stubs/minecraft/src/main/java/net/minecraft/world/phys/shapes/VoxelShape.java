// Stand-in for Minecraft's VoxelShape: a block shape as a union of boxes (block-local coordinates).
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB bounds = boxes.get(0);
        for (AABB box : boxes) {
            bounds = bounds.minmax(box);
        }
        return bounds;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : axis.choose(bounds().minX, bounds().minY, bounds().minZ);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : axis.choose(bounds().maxX, bounds().maxY, bounds().maxZ);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    /**
     * Returns the same shape unchanged, while Minecraft's optimize rebuilds the shape with its
     * boxes merged.
     */
    public VoxelShape optimize() {
        return this;
    }

    /** The nearest hit of the segment from→to on this shape placed at {@code pos}, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB placed = box.move(pos);
            Optional<Vec3> hit = placed.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bestDistance) {
                bestDistance = hit.get().distanceToSqr(from);
                best = new BlockHitResult(hit.get(), face(placed, hit.get()), pos, placed.contains(from));
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 p) {
        double e = 1.0E-7D;
        if (Math.abs(p.x - box.minX) < e) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < e) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < e) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < e) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
