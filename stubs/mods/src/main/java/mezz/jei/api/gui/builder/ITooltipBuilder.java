// Stand-in for JEI's ITooltipBuilder: collects tooltip lines.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component line);
}
