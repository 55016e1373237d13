/*
 * Tests the hex-grid research note: which cells accept or clear an aspect, and that a chain of
 * related aspects linking the two target cells completes it. A fixed random seed makes the
 * generated grid repeatable. Two helpers build a solution: a breadth-first search finds a route
 * through blank cells, and a memoised depth-first search picks aspects to fill it.
 */
package thaumcraft.common.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.util.RandomSource;

import thaumcraft.api.aspects.Aspect;

class ResearchNoteDataTest {
    private static ResearchNoteData note() {
        // BASICTHAUMATURGY: complexity 1 (a radius 2 grid), targets aer and ignis.
        return ResearchNoteData.create(TCResearchIndex.entry("BASICTHAUMATURGY").orElseThrow(), RandomSource.create(7));
    }

    private static List<ResearchNoteData.HexEntry> targets(ResearchNoteData note) {
        // Target cells carry entry type 1, and blank cells carry type 0.
        return note.entries().values().stream().filter(entry -> entry.type() == 1).toList();
    }

    @Test
    void placingOnlyFillsBlankCellsAndClearsOnlyPlacedOnes() {
        ResearchNoteData note = note();
        assertEquals(2, targets(note).size());
        HexUtils.Hex target = targets(note).getFirst().hex();
        assertFalse(note.place(target, Aspect.LIGHT));
        assertFalse(note.place(target, null));

        HexUtils.Hex blank = note.entries().values().stream().filter(entry -> entry.type() == 0).findFirst().orElseThrow().hex();
        // place returns true only when it fills a blank cell or clears a placed one. Clearing an
        // empty cell or overwriting a filled one returns false.
        assertFalse(note.place(blank, null));
        assertTrue(note.place(blank, Aspect.LIGHT));
        assertFalse(note.place(blank, Aspect.MOTION));
        assertTrue(note.place(blank, null));
        assertEquals(0, note.entry(blank).type());
        assertFalse(note.checkComplete());
    }

    @Test
    void aChainOfRelatedAspectsBetweenTheTargetsCompletesTheNote() {
        ResearchNoteData note = note();
        ResearchNoteData.HexEntry from = targets(note).get(0);
        ResearchNoteData.HexEntry to = targets(note).get(1);
        List<HexUtils.Hex> path = shortestPath(note, from.hex(), to.hex());
        // The path holds both targets at its ends, so path.size() - 2 cells lie between them to be
        // filled.
        List<Aspect> chain = chain(from.aspect(), to.aspect(), path.size() - 2, new HashMap<>());
        assertNotNull(chain);
        for (int i = 0; i < chain.size(); i++) {
            assertTrue(note.place(path.get(i + 1), chain.get(i)));
        }

        assertTrue(note.checkComplete());
        // Completion drops every cell off the connecting path and locks the note.
        assertEquals(path.size(), note.entries().size());
        // Once complete, the note refuses even to clear a cell that was placed.
        assertFalse(note.place(path.get(1), null));
    }

    /** Breadth-first over the cells the grid has (holes are missing). */
    private static List<HexUtils.Hex> shortestPath(ResearchNoteData note, HexUtils.Hex start, HexUtils.Hex goal) {
        // Maps each visited cell's key to the cell it was reached from. The start maps to itself,
        // which also marks it visited.
        Map<String, HexUtils.Hex> previous = new HashMap<>();
        ArrayDeque<HexUtils.Hex> queue = new ArrayDeque<>(List.of(start));
        previous.put(start.key(), start);
        // Breadth-first order means the goal is first reached along a route with the fewest cells,
        // so the loop stops there.
        while (!queue.isEmpty() && !previous.containsKey(goal.key())) {
            HexUtils.Hex current = queue.removeFirst();
            for (int direction = 0; direction < 6; direction++) {
                HexUtils.Hex next = current.neighbour(direction);
                ResearchNoteData.HexEntry entry = note.entry(next);
                // Only blank cells and the goal are entered, so the route skips holes and target
                // cells. putIfAbsent both tests and marks a cell visited in one step.
                if (entry != null && (entry.type() == 0 || next.equals(goal)) && previous.putIfAbsent(next.key(), current) == null) {
                    queue.addLast(next);
                }
            }
        }
        List<HexUtils.Hex> path = new ArrayList<>();
        // Walks predecessors back from the goal, prepending each, so the list runs from start to
        // goal.
        for (HexUtils.Hex hex = goal; !hex.equals(start); hex = previous.get(hex.key())) {
            path.addFirst(hex);
        }
        path.addFirst(start);
        return path;
    }

    /** Aspects for the cells between two aspects, each related to the one before; null when there is none. */
    private static List<Aspect> chain(Aspect from, Aspect to, int cells, Map<String, List<Aspect>> memo) {
        // The key leaves out the target aspect because it stays the same through one top-level
        // search.
        String key = from.getTag() + "/" + cells;
        if (memo.containsKey(key)) {
            return memo.get(key);
        }
        List<Aspect> found = null;
        // With no cells left, success needs the last aspect to be directly related to the target,
        // which yields an empty list; otherwise the result is null.
        if (cells == 0) {
            found = ResearchNoteData.related(from, to) ? List.of() : null;
        } else {
            for (Aspect next : Aspect.all()) {
                // Tries each aspect related to the current one and keeps the first whose remainder
                // reaches the target. Dead ends are memoised as null, so a failed aspect and count
                // is not searched again.
                List<Aspect> rest = ResearchNoteData.related(from, next) ? chain(next, to, cells - 1, memo) : null;
                if (rest != null) {
                    found = new ArrayList<>(rest);
                    found.addFirst(next);
                    break;
                }
            }
        }
        memo.put(key, found);
        return found;
    }
}
