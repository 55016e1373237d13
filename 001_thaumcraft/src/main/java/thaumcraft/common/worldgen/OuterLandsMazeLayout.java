/*
 * Builds a seeded grid maze in which each cell is an int: the low four bits are exit flags (N, S,
 * E, W) and bits 8 to 15 hold a feature code. generate retries tryGenerate with successive seeds
 * until one succeeds. tryGenerate places the boss quadrants and the portal, blocks random squares,
 * and grows the maze from the portal with carve. It then opens extra portal exits, joins the boss
 * room through connectBoss and scatters features. Each attempt draws from one Random and
 * reshuffles one direction list in place, so the order of calls fixes the result for a seed.
 */
package thaumcraft.common.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Deterministic TC4 maze topology.
 * <p>
 * Reserves a 2x2 boss room in a random corner, marks the portal cell, scatters
 * temporary obstacles, carves the maze outward from the portal, links the boss
 * room to the maze, then adds loot features to dead ends and corridors.
 * Dimensions must be odd and at least 11.
 */
public final class OuterLandsMazeLayout {
    public static final int N = 1;
    public static final int S = 2;
    public static final int E = 4;
    public static final int W = 8;

    private OuterLandsMazeLayout() {}

    /**
     * Tries seed, seed + 1 and so on for up to 256 attempts. The returned Layout records the seed
     * that worked, which can differ from the argument.
     */
    public static Layout generate(int width, int height, long seed) {
        if (width < 11 || height < 11 || (width & 1) == 0 || (height & 1) == 0)
            throw new IllegalArgumentException("TC4 Outer Lands mazes require odd dimensions >= 11");
        for (int attempt = 0; attempt < 256; attempt++) {
            Layout layout = tryGenerate(width, height, seed + attempt);
            if (layout != null)
                return layout;
        }
        throw new IllegalStateException("Unable to generate a connected Outer Lands maze");
    }

    /**
     * Returns null in three cases: the first carve opens no passage, the boss room cannot be
     * linked, or no featureless dead end is left for the chest.
     */
    private static Layout tryGenerate(int width, int height, long seed) {
        Random rng = new Random(seed);
        int[][] cells = new int[height][width];
        int bossX, bossZ;
        // The boss block's top-left cell is at column 0 or width - 2 and row 0 or height - 2. The
        // block therefore always touches the outer ring that inside() keeps carving out of.
        switch (rng.nextInt(4)) {
            case 0 -> { bossX = 0; bossZ = 0; }
            case 1 -> { bossX = width - 2; bossZ = height - 2; }
            case 2 -> { bossX = width - 2; bossZ = 0; }
            default -> { bossX = 0; bossZ = height - 2; }
        }
        // Features 2 to 5 tag the four boss quadrants, which have no exits yet. Their nonzero
        // values stop carve from entering them.
        cells[bossZ][bossX] = 2 << 8;
        cells[bossZ][bossX + 1] = 3 << 8;
        cells[bossZ + 1][bossX] = 4 << 8;
        cells[bossZ + 1][bossX + 1] = 5 << 8;
        // For width 11 the portal is at column 6, one past the centre and inside the carvable
        // interior.
        int originX = 1 + width / 2;
        int originZ = 1 + height / 2;
        cells[originZ][originX] = 1 << 8;

        List<Pos> unreserved = new ArrayList<>();
        // For an 11 by 11 maze this gives 22 / 4 = 5 obstacle squares. Each 3x3 square drawn
        // shortens the loop by one.
        int roomCount = (width + height) / 4;
        for (int i = 0; i < roomCount; i++) {
            int size = 1 + rng.nextInt(3);
            if (size > 2)
                roomCount--;
            int roomX = rng.nextInt(width - size);
            int roomZ = rng.nextInt(height - size);
            for (int x = roomX; x < roomX + size; x++)
                for (int z = roomZ; z < roomZ + size; z++)
                    if (cells[z][x] == 0)
                        cells[z][x] = -1;
        }

        List<Integer> directions = new ArrayList<>(List.of(N, S, E, W));
        Collections.shuffle(directions, rng);
        int first = directions.getFirst();
        int startX = originX + dx(first);
        int startZ = originZ + dz(first);
        cells[originZ][originX] |= first;
        // The first step from the portal overrides any obstacle, so the portal always gets at
        // least this one exit.
        if (cells[startZ][startX] < 0)
            cells[startZ][startX] = 0;
        cells[startZ][startX] |= opposite(first);
        unreserved.add(new Pos(startX, startZ));
        if (!carve(cells, width, height, unreserved, directions, rng, false))
            return null;

        // Obstacles are released only after carving, which leaves their squares as unvisited
        // pockets that connectBoss may tunnel through.
        for (int z = 0; z < height; z++)
            for (int x = 0; x < width; x++)
                if (cells[z][x] < 0)
                    cells[z][x] = 0;

        Collections.shuffle(directions, rng);
        for (int direction : directions) {
            int adjacentX = originX + dx(direction);
            int adjacentZ = originZ + dz(direction);
            // A positive neighbour is a carved or featured cell. Each such side has an even chance
            // of an extra opening, which adds loops at the portal.
            if (inside(adjacentX, adjacentZ, width, height) && cells[adjacentZ][adjacentX] > 0 && rng.nextBoolean()) {
                cells[adjacentZ][adjacentX] |= opposite(direction);
                cells[originZ][originX] |= direction;
            }
        }
        if (!connectBoss(cells, width, height, bossX, bossZ, directions, rng))
            return null;
        // Feature 99 marks only the branch cut by connectBoss. Stripping it keeps the exits, so
        // that branch counts as plain corridor when loot is placed.
        for (int z = 0; z < height; z++)
            for (int x = 0; x < width; x++)
                if (feature(cells[z][x]) == 99)
                    cells[z][x] &= 0xff;

        List<Pos> deadEnds = new ArrayList<>();
        for (int z = 0; z < height; z++)
            for (int x = 0; x < width; x++) {
                int cell = cells[z][x];
                // A dead end has exactly one exit and no feature. This excludes the boss cells,
                // the portal and unvisited empty cells.
                if (Integer.bitCount(cell & 0xf) == 1 && feature(cell) == 0)
                    deadEnds.add(new Pos(x, z));
            }
        if (deadEnds.isEmpty())
            return null;
        Pos chest = deadEnds.remove(rng.nextInt(deadEnds.size()));
        cells[chest.z][chest.x] = withFeature(cells[chest.z][chest.x], 6);
        // The bound is re-read as the list shrinks. With 10 dead ends left, the loop runs for i =
        // 0, 1 and 2, then stops because 3 < 7 / 2 is false, placing three of features 7, 8 or 9.
        for (int i = 0; i < deadEnds.size() / 2 && !deadEnds.isEmpty(); i++) {
            Pos room = deadEnds.remove(rng.nextInt(deadEnds.size()));
            cells[room.z][room.x] = withFeature(cells[room.z][room.x], 7 + rng.nextInt(3));
        }
        for (int z = 0; z < height; z++)
            for (int x = 0; x < width; x++) {
                int cell = cells[z][x];
                if (feature(cell) == 0 && (cell & 0xf) != 0 && rng.nextInt(25) == 0) {
                    // The pick is weighted out of eight: 11 and 12 get two chances each, while 8,
                    // 10, 13 and 14 get one each.
                    int feature = switch (rng.nextInt(8)) {
                        case 0 -> 8;
                        case 1 -> 10;
                        case 2, 3 -> 11;
                        case 4, 5 -> 12;
                        case 6 -> 13;
                        default -> 14;
                    };
                    cells[z][x] = withFeature(cell, feature);
                }
            }
        return new Layout(width, height, seed, cells, originX, originZ);
    }

    /**
     * Growing-tree carving. Each step picks a stack entry through nextIndex and opens a passage
     * into the first empty interior neighbour in shuffled order, then pushes that neighbour. An
     * entry with no empty neighbour is removed. Only cells equal to 0 can be entered. When
     * temporary is set, both ends of each passage are tagged 99. Returns whether any passage was
     * opened.
     */
    private static boolean carve(int[][] cells, int width, int height, List<Pos> stack,
            List<Integer> directions, Random rng, boolean temporary) {
        boolean carved = false;
        while (!stack.isEmpty()) {
            int index = nextIndex(rng, stack.size());
            Pos pos = stack.get(index);
            Collections.shuffle(directions, rng);
            boolean advanced = false;
            for (int direction : directions) {
                int nextX = pos.x + dx(direction);
                int nextZ = pos.z + dz(direction);
                if (!inside(nextX, nextZ, width, height) || cells[nextZ][nextX] != 0)
                    continue;
                cells[pos.z][pos.x] |= direction;
                cells[nextZ][nextX] |= opposite(direction);
                if (temporary) {
                    cells[pos.z][pos.x] = withFeature(cells[pos.z][pos.x], 99);
                    cells[nextZ][nextX] = withFeature(cells[nextZ][nextX], 99);
                }
                stack.add(new Pos(nextX, nextZ));
                advanced = true;
                carved = true;
                break;
            }
            // The entry is removed by index because nextIndex may have chosen one from the middle
            // or the bottom of the stack.
            if (!advanced)
                stack.remove(index);
        }
        return carved;
    }

    /**
     * The first pass links any boss quadrant that borders a carved, featureless cell. Otherwise it
     * carves a 99-tagged branch from an empty neighbour until the branch meets such a cell.
     * Returns false if neither pass finds a route.
     */
    private static boolean connectBoss(int[][] cells, int width, int height, int bossX, int bossZ,
            List<Integer> directions, Random rng) {
        Collections.shuffle(directions, rng);
        for (int x = 0; x < 2; x++)
            for (int z = 0; z < 2; z++)
                for (int direction : directions) {
                    int nextX = bossX + x + dx(direction);
                    int nextZ = bossZ + z + dz(direction);
                    if (inside(nextX, nextZ, width, height) && cells[nextZ][nextX] > 0 && feature(cells[nextZ][nextX]) == 0) {
                        cells[nextZ][nextX] |= opposite(direction);
                        cells[bossZ + z][bossX + x] |= direction;
                        return true;
                    }
                }

        List<Integer> entranceDirections = new ArrayList<>(List.of(N, S, E, W));
        Collections.shuffle(entranceDirections, rng);
        for (int x = 0; x < 2; x++)
            for (int z = 0; z < 2; z++)
                for (int entranceDirection : entranceDirections) {
                    int entranceX = bossX + x + dx(entranceDirection);
                    int entranceZ = bossZ + z + dz(entranceDirection);
                    if (!inside(entranceX, entranceZ, width, height) || cells[entranceZ][entranceX] != 0)
                        continue;
                    List<Pos> stack = new ArrayList<>();
                    stack.add(new Pos(entranceX, entranceZ));
                    while (!stack.isEmpty()) {
                        int index = nextIndex(rng, stack.size());
                        Pos pos = stack.get(index);
                        Collections.shuffle(directions, rng);
                        boolean advanced = false;
                        for (int direction : directions) {
                            int nextX = pos.x + dx(direction);
                            int nextZ = pos.z + dz(direction);
                            if (!inside(nextX, nextZ, width, height))
                                continue;
                            // A nonzero cell ends the branch only if it is a featureless corridor.
                            // The portal, boss cells and the branch's own 99 cells are skipped as
                            // walls.
                            if (cells[nextZ][nextX] != 0) {
                                if (feature(cells[nextZ][nextX]) == 0) {
                                    cells[pos.z][pos.x] |= direction;
                                    cells[nextZ][nextX] |= opposite(direction);
                                    // The boss quadrant gains its exit only once the branch
                                    // reaches the maze, so a branch that dies out leaves the boss
                                    // closed.
                                    cells[entranceZ][entranceX] |= opposite(entranceDirection);
                                    cells[bossZ + z][bossX + x] |= entranceDirection;
                                    return true;
                                }
                                continue;
                            }
                            cells[pos.z][pos.x] = withFeature(cells[pos.z][pos.x] | direction, 99);
                            cells[nextZ][nextX] = withFeature(cells[nextZ][nextX] | opposite(direction), 99);
                            stack.add(new Pos(nextX, nextZ));
                            advanced = true;
                            break;
                        }
                        if (!advanced)
                            stack.remove(index);
                    }
                }
        return false;
    }

    /**
     * Returns the newest entry when the draw is at most 0.45, a random entry when it is at most
     * 0.9, and the oldest entry otherwise.
     */
    private static int nextIndex(Random rng, int size) {
        float choice = rng.nextFloat();
        if (choice <= 0.45F)
            return size - 1;
        return choice <= 0.9F ? rng.nextInt(size) : 0;
    }

    private static boolean inside(int x, int z, int width, int height) {
        // Excludes the outermost ring of cells, so passages never run along the border.
        return x > 0 && x < width - 1 && z > 0 && z < height - 1;
    }

    private static int withFeature(int cell, int feature) {
        return (cell & 0xff) | (feature << 8);
    }
    public static int feature(int cell) { return (cell >>> 8) & 0xff; }
    public static int opposite(int direction) {
        return direction == N ? S : direction == S ? N : direction == E ? W : E;
    }
    public static int dx(int direction) {
        return direction == E ? 1 : direction == W ? -1 : 0;
    }

    public static int dz(int direction) {
        return direction == S ? 1 : direction == N ? -1 : 0;
    }


    private record Pos(int x, int z) {}

    public record Layout(int width, int height, long seed, int[][] grid, int portalX, int portalZ) {
        public int cell(int x, int z) { return grid[z][x]; }
        public int featureAt(int x, int z) { return feature(cell(x, z)); }
        public int exitsAt(int x, int z) { return cell(x, z) & 15; }
    }
}
