// Stand-in for Jade's BoxStyle: the frame drawn around an element (drawing does nothing).
package snownee.jade.api.ui;

public final class BoxStyle {
    private static final BoxStyle NESTED = new BoxStyle();

    public static BoxStyle getNestedBox() {
        return NESTED;
    }
}
