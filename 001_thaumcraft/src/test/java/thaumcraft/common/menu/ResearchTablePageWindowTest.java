package thaumcraft.common.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResearchTablePageWindowTest {
    /** The research table's aspect palette shows 20 aspects and scrolls five at a time, never past the last full window. */
    @Test
    void paletteScrollsByRowsAndClampsToTheLastWindow() {
        assertEquals(0, ResearchTablePageWindow.lastPage(20));
        assertEquals(1, ResearchTablePageWindow.lastPage(25));
        assertEquals(2, ResearchTablePageWindow.lastPage(34));
        assertEquals(5, ResearchTablePageWindow.startIndex(1, 34));
        // Past the end and below zero both clamp.
        assertEquals(10, ResearchTablePageWindow.startIndex(9, 34));
        assertEquals(0, ResearchTablePageWindow.startIndex(-3, 34));
        assertEquals(0, ResearchTablePageWindow.startIndex(4, 12));
    }
}
