/*
 * Checks the size of the scanned-aspects tooltip grid for ten aspects and for three.
 */
package thaumcraft.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

class ScannedAspectClientTooltipTest {
    /** The scanned-aspects tooltip lays its icons out eight to a row, 22 px wide and 18 px tall per cell. */
    @Test
    void gridWrapsAfterEightAspects() {
        AspectList ten = new AspectList();
        List<Aspect> ordered = Aspect.ordered();
        for (int i = 0; i < 10; i++) {
            ten.add(ordered.get(i), i + 1);
        }
        ScannedAspectClientTooltip wide = new ScannedAspectClientTooltip(new ScannedAspectTooltip(ten));
        // Ten aspects fill a full row of 8 and spill into a second row: 8 * 22 = 176 wide and 2 *
        // 18 = 36 tall.
        assertEquals(8 * 22, wide.getWidth(null));
        assertEquals(2 * 18, wide.getHeight());

        ScannedAspectClientTooltip small = new ScannedAspectClientTooltip(
                new ScannedAspectTooltip(new AspectList().add(Aspect.FIRE, 2).add(Aspect.WATER, 1).add(Aspect.AIR, 4)));
        // Three aspects make one partial row, so the width follows the count: 3 * 22 = 66 wide and
        // 18 tall.
        assertEquals(3 * 22, small.getWidth(null));
        assertEquals(18, small.getHeight());
    }
}
