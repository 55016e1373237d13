// Stand-in for AE2's SlotSemantics: the slot groups the menus here use.
package appeng.menu;

/**
 * Only the slot groups used here, a small subset of those AE2 defines.
 */
public final class SlotSemantics {
    public static final SlotSemantic CONFIG = new SlotSemantic("CONFIG", false);
    public static final SlotSemantic STORAGE = new SlotSemantic("STORAGE", false);
    public static final SlotSemantic UPGRADE = new SlotSemantic("UPGRADE", false);
    public static final SlotSemantic CRAFTING_GRID = new SlotSemantic("CRAFTING_GRID", false);
    public static final SlotSemantic CRAFTING_RESULT = new SlotSemantic("CRAFTING_RESULT", false);
    public static final SlotSemantic PLAYER_INVENTORY = new SlotSemantic("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = new SlotSemantic("PLAYER_HOTBAR", true);

    private SlotSemantics() {
    }
}
