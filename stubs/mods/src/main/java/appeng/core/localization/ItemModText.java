// Stand-in for AE2's ItemModText: messages shown by AE2's integrations, as translatable texts.
package appeng.core.localization;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum ItemModText {
    NO_ITEMS;

    public Component text() {
        return Component.translatable("gui.ae2." + name().toLowerCase(Locale.ROOT));
    }
}
