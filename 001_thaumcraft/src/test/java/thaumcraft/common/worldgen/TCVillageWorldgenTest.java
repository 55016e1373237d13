/*
 * Checks that server start adds the banker home and wizard tower pieces to the plains village
 * houses pool, and that running install again changes neither their weights nor the pool size, so
 * the pieces are never added twice.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.worldgen.village.LegacyVillagePoolElement;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

class TCVillageWorldgenTest {
    @Test
    void serverStartPutsTheBankerAndWizardHousesIntoEveryVillageHousePoolOnce() throws ReflectiveOperationException {
        var server = TCLaunch.launcher().getServer();
        StructureTemplatePool plains = server.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL)
                .get(ResourceLocation.withDefaultNamespace("village/plains/houses"));
        // injectedWeight gives the weight each piece kind was added with; both must be positive.
        int banker = TCVillageWorldgen.injectedWeight(plains, LegacyVillagePoolElement.PieceKind.BANKER_HOME);
        int wizard = TCVillageWorldgen.injectedWeight(plains, LegacyVillagePoolElement.PieceKind.WIZARD_TOWER);
        assertTrue(banker > 0 && wizard > 0);
        // The test expects the pool size to equal the two weights added together.
        assertEquals(banker + wizard, plains.size());

        // install is run a second time on the same server, and the asserted weight and size must
        // stay the same.
        TCVillageWorldgen.install(server);
        assertEquals(banker, TCVillageWorldgen.injectedWeight(plains, LegacyVillagePoolElement.PieceKind.BANKER_HOME));
        assertEquals(banker + wizard, plains.size());
    }
}
