// Stand-in for Jade's ProgressStyle: the colours of a progress bar.
package snownee.jade.api.ui;

public final class ProgressStyle {
    private int color;
    private int color2;

    public ProgressStyle color(int color, int color2) {
        this.color = color;
        this.color2 = color2;
        return this;
    }
}
