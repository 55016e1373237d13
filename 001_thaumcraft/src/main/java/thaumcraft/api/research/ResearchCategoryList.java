/*
 * Holds one research category: its items keyed by item key in insertion order, icon and background
 * locations, and a display bounding box that grows as items are added.
 */
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ResearchCategoryList {

    public Map<String, ResearchItem> research;
    public int minDisplayColumn;
    public int minDisplayRow;
    public int maxDisplayColumn;
    public int maxDisplayRow;
    public ResourceLocation icon;
    public ResourceLocation background;

    public ResearchCategoryList(ResourceLocation icon, ResourceLocation background) {
        this.research = (Map<String, ResearchItem>) new LinkedHashMap();
        this.icon = icon;
        this.background = background;
    }

    /**
     * A duplicate key leaves the map and bounds unchanged. The bounds start at 0, so a lone item
     * at (3, 5) gives min (0, 0) and max (3, 5).
     */
    boolean add(ResearchItem item) {
        if (this.research.containsKey(item.key)) {
            return false;
        } else {
            this.research.put(item.key, item);

            this.minDisplayColumn = Math.min(this.minDisplayColumn, item.displayColumn);
            this.minDisplayRow = Math.min(this.minDisplayRow, item.displayRow);
            this.maxDisplayColumn = Math.max(this.maxDisplayColumn, item.displayColumn);
            this.maxDisplayRow = Math.max(this.maxDisplayRow, item.displayRow);
            return true;
        }
    }
}
