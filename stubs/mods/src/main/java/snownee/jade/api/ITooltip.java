// Stand-in for Jade's ITooltip: the tooltip's lines, each optionally tagged with an id.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.ui.IElement;

public interface ITooltip {
    void add(Component component);

    void add(IElement element);

    void add(int index, Component component, ResourceLocation tag);

    boolean replace(ResourceLocation tag, Component component);
}
