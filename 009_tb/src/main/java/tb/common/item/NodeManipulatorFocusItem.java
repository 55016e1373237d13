/*
 * Defines a single-stacking focus item, each tagged with one of ten manipulation kinds, and each
 * kind carries a beam colour and a lowercase id.
 */
package tb.common.item;

import java.util.Locale;

import net.minecraft.world.item.Item;

public final class NodeManipulatorFocusItem extends Item {
    public enum Kind {
        BRIGHTNESS(0xFFFFFF),
        DESTRUCTION(0x4E4756),
        EFFICIENCY(0xD2D200),
        HUNGER(0xAF7C23),
        INSTABILITY(0x0B4D42),
        PURITY(0xCCC8F7),
        SINISTER(0x643C5B),
        SPEED(0xEAEAEA),
        STABILITY(0xD0E0F8),
        TAINT(0x713496);

        private final int beamColor;

        Kind(int beamColor) {
            this.beamColor = beamColor;
        }

        public int beamColor() {
            return beamColor;
        }

        /**
         * For example, SINISTER gives "sinister". Locale.ROOT keeps the result independent of the
         * default locale.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Kind kind;

    public NodeManipulatorFocusItem(Kind kind, Properties properties) {
        // Forcing a stack size of 1 overrides any size set in the properties passed in.
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }
}
