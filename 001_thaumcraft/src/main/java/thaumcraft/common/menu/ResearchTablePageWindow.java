/*
 * Clamps a paged window over discovered aspects: each page moves the start by five, and the last
 * page is (count - 20) / 5, so 33 aspects give pages 0 to 2.
 */
package thaumcraft.common.menu;

public final class ResearchTablePageWindow {
    private ResearchTablePageWindow() {}

    public static int lastPage(int discoveredAspectCount) {
        return Math.max(0, (Math.max(0, discoveredAspectCount) - 20) / 5);
    }

    public static int startIndex(int page, int discoveredAspectCount) {
        return Math.min(Math.max(0, page), lastPage(discoveredAspectCount)) * 5;
    }
}
