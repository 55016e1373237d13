// Stand-in for Minecraft's Shapes: builds and compares block shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Inverted bounds give the empty shape in this stub, while Minecraft's box throws
        // IllegalArgumentException when a min is greater than its max.
        return x1 < x2 && y1 < y2 && z1 < z2 ? create(new AABB(x1, y1, z1, x2, y2, z2)) : EMPTY;
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        // The boxes are only concatenated, not merged as in Minecraft, so toAabbs of the result
        // may hold overlapping or duplicate boxes.
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return new VoxelShape(boxes);
    }

    /** Whether the shape fills the whole unit cube (sampled on a 1/16 grid). */
    public static boolean isFullBlock(VoxelShape shape) {
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    if (!covers(shape, (x + 0.5) / 16D, (y + 0.5) / 16D, (z + 0.5) / 16D)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Whether the shape covers the whole face of the unit cube on this side (sampled on a 1/16 grid). */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        double edge = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1D - 1.0E-4D : 1.0E-4D;
        for (int a = 0; a < 16; a++) {
            for (int b = 0; b < 16; b++) {
                double u = (a + 0.5) / 16D, v = (b + 0.5) / 16D;
                double x = face.getAxis() == Direction.Axis.X ? edge : u;
                double y = face.getAxis() == Direction.Axis.Y ? edge : face.getAxis() == Direction.Axis.X ? u : v;
                double z = face.getAxis() == Direction.Axis.Z ? edge : v;
                if (!covers(shape, x, y, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean covers(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.toAabbs()) {
            if (box.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }
}
