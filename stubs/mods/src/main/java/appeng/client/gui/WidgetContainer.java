// Stand-in for AE2's WidgetContainer: a screen's widgets by the id its style document places them under.
package appeng.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

public class WidgetContainer {
    private final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();

    public void add(String id, AbstractWidget widget) {
        if (widgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id " + id);
        }
    }

    public AbstractWidget get(String id) {
        return widgets.get(id);
    }
}
