/*
 * Checks the maze layout generator on its own. Generation is deterministic per size and seed, and
 * each feature number 1 to 6 occurs exactly once, with 1 at the portal cell. Every exit is matched
 * by its neighbour's opposite exit, and the boss room's feature cell lies against two edges. A
 * breadth-first walk over exits from the portal reaches every active cell except three. Even
 * widths and widths that are too small must throw.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.jupiter.api.Test;

class OuterLandsMazeLayoutTest {
    @Test
    void layoutLinksEveryCellBackToThePortalAroundOneCornerBossRoomAndOneChestRoom() {
        // Generating again with the same width 15, height 17 and seed 42 must give an equal grid;
        // deepEquals compares the nested rows.
        OuterLandsMazeLayout.Layout layout = OuterLandsMazeLayout.generate(15, 17, 42L);
        assertTrue(Arrays.deepEquals(layout.grid(), OuterLandsMazeLayout.generate(15, 17, 42L).grid()));
        assertEquals(1, layout.featureAt(layout.portalX(), layout.portalZ()));

        // Counts cells per feature number; feature 0 is left unchecked.
        int[] features = new int[256];
        int bossX = -1, bossZ = -1, active = 0;
        for (int z = 0; z < layout.height(); z++)
            for (int x = 0; x < layout.width(); x++) {
                features[layout.featureAt(x, z)]++;
                // Only one cell carries feature 2, so this records its position; it is the boss
                // room's corner cell checked below.
                if (layout.featureAt(x, z) == 2) { bossX = x; bossZ = z; }
                // A cell is active when its value is non-zero.
                if (layout.cell(x, z) != 0) active++;
                // Every exit is matched by the opposite exit of the neighbour it leads to.
                for (int direction : new int[] {OuterLandsMazeLayout.N, OuterLandsMazeLayout.S, OuterLandsMazeLayout.E, OuterLandsMazeLayout.W})
                    if ((layout.exitsAt(x, z) & direction) != 0)
                        assertTrue((layout.exitsAt(x + OuterLandsMazeLayout.dx(direction), z + OuterLandsMazeLayout.dz(direction))
                                & OuterLandsMazeLayout.opposite(direction)) != 0);
            }
        for (int feature = 1; feature <= 6; feature++) assertEquals(1, features[feature], "feature " + feature);
        // With width 15 and height 17, bossX must be 0 or 13 and bossZ 0 or 15, so the two-by-two
        // room sits in a corner of the grid.
        assertTrue((bossX == 0 || bossX == layout.width() - 2) && (bossZ == 0 || bossZ == layout.height() - 2));

        // Walking the exits from the portal reaches every cell that has exits or a feature.
        boolean[][] seen = new boolean[layout.height()][layout.width()];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] {layout.portalX(), layout.portalZ()});
        // Cells are marked when queued rather than when polled, so each is counted once in
        // reached.
        seen[layout.portalZ()][layout.portalX()] = true;
        int reached = 0;
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            reached++;
            for (int direction : new int[] {OuterLandsMazeLayout.N, OuterLandsMazeLayout.S, OuterLandsMazeLayout.E, OuterLandsMazeLayout.W}) {
                // The neighbour is indexed before any bounds check, so the walk depends on exits
                // never leading off the grid.
                int x = cell[0] + OuterLandsMazeLayout.dx(direction), z = cell[1] + OuterLandsMazeLayout.dz(direction);
                if ((layout.exitsAt(cell[0], cell[1]) & direction) != 0 && !seen[z][x]) {
                    seen[z][x] = true;
                    queue.add(new int[] {x, z});
                }
            }
        }
        // The boss room has one exit and no exits between its four cells, so its other three cells
        // are the only active ones the walk leaves out.
        assertEquals(active - 3, reached);
    }

    @Test
    void evenOrSmallDimensionsAreRejected() {
        // 12 is rejected for being even; 9 is odd but too small, while 15 and 17 above are
        // accepted.
        assertThrows(IllegalArgumentException.class, () -> OuterLandsMazeLayout.generate(12, 15, 1L));
        assertThrows(IllegalArgumentException.class, () -> OuterLandsMazeLayout.generate(9, 15, 1L));
    }
}
