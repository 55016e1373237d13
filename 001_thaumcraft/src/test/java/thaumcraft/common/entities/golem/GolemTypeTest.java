/*
 * Checks that GolemType.byId maps saved ids 0 to 7 back to the entries of GolemApi.materials() in
 * list order, that ids outside that range (here -1 and 8) fall back to WOOD, and that exactly
 * STONE, IRON and THAUMIUM, in that order, count as heavy water types.
 */
package thaumcraft.common.entities.golem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import thaumcraft.api.golems.GolemApi;

class GolemTypeTest {
    @Test
    void savedIdsMapBackToTheApiMaterialsWithWoodForUnknownIds() {
        List<GolemType> materials = GolemApi.materials();
        assertEquals(8, materials.size());
        for (int id = 0; id < materials.size(); id++) {
            assertSame(materials.get(id), GolemType.byId(id));
        }
        assertSame(GolemType.WOOD, GolemType.byId(-1));
        // materials.size() is 8 here, so this probes the first id past the end of the list.
        assertSame(GolemType.WOOD, GolemType.byId(materials.size()));
        assertEquals(List.of(GolemType.STONE, GolemType.IRON, GolemType.THAUMIUM),
                materials.stream().filter(GolemType::isHeavyWaterType).toList());
    }
}
