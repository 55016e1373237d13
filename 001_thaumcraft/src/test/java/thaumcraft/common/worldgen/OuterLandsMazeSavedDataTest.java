/*
 * Checks the saved data that maps portals to maze reservations. A reservation is created once and
 * returned again for the same portal and for a portal nearby. Its generation progress survives a
 * save and reload of the level's data storage, and only the stored instance may then be marked
 * complete. A surface altar may not be reserved where a maze reaches, but may be far away.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

class OuterLandsMazeSavedDataTest {
    private static final ResourceKey<Level> OUTER_LANDS =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands"));

    @Test
    void reservationsAreStableSharedNearbyAndSurviveASaveAndReload() {
        ServerLevel outer = new ServerLevel(null, OUTER_LANDS);
        OuterLandsMazeSavedData data = OuterLandsMazeSavedData.get(outer);
        BlockPos portal = new BlockPos(100, 70, 100);
        // The same 7L is passed in every call in this class.
        OuterLandsMazeReservation reservation = data.ensureReservation(7L, Level.OVERWORLD, portal);
        // Asking again for the same portal returns the very same object, not an equal copy.
        assertSame(reservation, data.ensureReservation(7L, Level.OVERWORLD, portal));
        // A second portal two chunks away lands inside the first maze and shares it.
        assertSame(reservation, data.ensureReservation(7L, Level.OVERWORLD, new BlockPos(132, 70, 100)));
        // For a portal at (100, 70, 100) the entrance lies at x and z 104, which is 6 * 16 + 8,
        // the middle of the chunk holding block 100, at the fixed height ENTRANCE_Y.
        assertEquals(new BlockPos(104, OuterLandsMazeReservation.ENTRANCE_Y, 104), reservation.entranceCenter());

        // requestGeneration succeeds and leaves the reservation in GENERATING, which the reloaded
        // copy shows.
        assertTrue(data.requestGeneration(reservation));
        // generationOrder lists cell indices in the order they are built; the first is marked by
        // hand here.
        int first = reservation.generationOrder()[0];
        assertTrue(data.markCellGenerated(reservation, first));
        // Marking a cell that is already generated returns false.
        assertFalse(data.markCellGenerated(reservation, first));

        // After saving, get returns a new instance read back from storage, not the cached one.
        outer.getDataStorage().save();
        OuterLandsMazeSavedData reloaded = OuterLandsMazeSavedData.get(outer);
        assertNotSame(data, reloaded);
        // The copy is found through the second portal, so that lookup survives the reload.
        OuterLandsMazeReservation copy = reloaded.findBySource(Level.OVERWORLD, new BlockPos(132, 70, 100)).orElseThrow();
        assertEquals(reservation.id(), copy.id());
        assertEquals(OuterLandsMazeReservation.GenerationState.GENERATING, copy.generationState());
        assertTrue(copy.isCellGenerated(first));
        assertArrayEquals(reservation.generationOrder(), copy.generationOrder());
        // Only the stored instance may advance; the old object from before the reload is refused.
        assertFalse(reloaded.markComplete(reservation));
        assertTrue(reloaded.markComplete(copy));
    }

    @Test
    void surfaceAltarMazeIsRefusedWhereAnActiveMazeReaches() {
        OuterLandsMazeSavedData data = new OuterLandsMazeSavedData();
        data.ensureReservation(7L, Level.OVERWORLD, new BlockPos(100, 70, 100));
        // (150, 70, 150) is about 50 blocks from the maze's portal and is refused; (5000, 70,
        // 5000) is far from every maze and gets a reservation.
        assertTrue(data.tryReserveSurfaceAltar(7L, Level.OVERWORLD, new BlockPos(150, 70, 150), 11, 11, 5L).isEmpty());
        assertTrue(data.tryReserveSurfaceAltar(7L, Level.OVERWORLD, new BlockPos(5000, 70, 5000), 11, 11, 5L).isPresent());
    }
}
