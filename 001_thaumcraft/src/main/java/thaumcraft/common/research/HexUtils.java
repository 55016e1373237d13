package thaumcraft.common.research;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Axial hex-grid helpers for the research note puzzle. */
public final class HexUtils {
    /**
     * Neighbour offsets in axial (q, r) form, going round the hex; direction d and d + 3 are
     * opposite.
     */
    private static final int[][] DIRECTIONS = {{1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}, {0, 1}};

    private HexUtils() {
    }

    /** Every hex within radius steps of the centre, keyed by Hex.key(), ring by ring. */
    public static Map<String, Hex> generate(int radius) {
        LinkedHashMap<String, Hex> grid = new LinkedHashMap<>();
        Hex centre = new Hex(0, 0);
        grid.put(centre.key(), centre);
        for (int ring = 1; ring <= radius; ring++) {
            for (Hex hex : ring(ring)) grid.put(hex.key(), hex);
        }
        return grid;
    }

    /**
     * Count hexes spread evenly round the ring at radius, at most one per ring cell.
     */
    public static List<Hex> distributeRing(int radius, int count) {
        List<Hex> ring = ring(radius);
        int size = Math.min(count, ring.size());
        ArrayList<Hex> spread = new ArrayList<>(size);
        for (int i = 0; i < size; i++) spread.add(ring.get(i * ring.size() / size));
        return spread;
    }

    /** The 6 * radius hexes exactly radius steps from the centre. */
    private static List<Hex> ring(int radius) {
        ArrayList<Hex> ring = new ArrayList<>();
        if (radius < 1) return ring;
        Hex hex = new Hex(DIRECTIONS[4][0] * radius, DIRECTIONS[4][1] * radius);
        for (int side = 0; side < 6; side++) {
            for (int step = 0; step < radius; step++) {
                ring.add(hex);
                hex = hex.neighbour(side);
            }
        }
        return ring;
    }

    public record Hex(int q, int r) {
        public String key() {
            return q + ":" + r;
        }

        public Hex neighbour(int direction) {
            int[] offset = DIRECTIONS[Math.floorMod(direction, 6)];
            return new Hex(q + offset[0], r + offset[1]);
        }
    }
}
