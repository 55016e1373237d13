// Stand-in for Jade's IElementHelper: builds tooltip elements (a progress bar with its label).
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;

public interface IElementHelper {
    static IElementHelper get() {
        return new IElementHelper() {
        };
    }

    default ProgressStyle progressStyle() {
        return new ProgressStyle();
    }

    default IElement progress(float progress, Component text, ProgressStyle style, BoxStyle boxStyle, boolean canDecrease) {
        return new Progress(progress, text);
    }

    /** A progress bar: the filled fraction and its label. */
    record Progress(float progress, Component text) implements IElement {
    }
}
