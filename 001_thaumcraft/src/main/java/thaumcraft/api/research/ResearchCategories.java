package thaumcraft.api.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.research.TCResearchIndex;

/** The research categories add-ons registered, each with its entries. */
public final class ResearchCategories {
    private static final LinkedHashMap<String, ResearchCategoryList> CATEGORIES = new LinkedHashMap<>();

    private ResearchCategories() {
    }

    /** Adds a category (the first registration of a key wins) and hands it on to the research index. */
    public static void registerCategory(String key, ResourceLocation icon, ResourceLocation background) {
        CATEGORIES.putIfAbsent(key, new ResearchCategoryList(icon, background));
        TCResearchIndex.registerApiCategory(key, icon, background);
    }

    public static ResearchCategoryList getResearchList(String key) {
        return CATEGORIES.get(key);
    }

    public static Map<String, ResearchCategoryList> categories() {
        return Collections.unmodifiableMap(CATEGORIES);
    }

    /** The registered entry with this key in any category, or null. */
    public static ResearchItem getResearch(String key) {
        for (ResearchCategoryList list : CATEGORIES.values()) {
            ResearchItem item = list.research.get(key);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    static void addResearch(ResearchItem item) {
        ResearchCategoryList list = CATEGORIES.get(item.category);
        if (list != null) {
            list.add(item);
        }
    }
}
