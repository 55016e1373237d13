package thaumcraft.api.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchIndex;

/** The research categories add-ons registered, each with its entries. */
public final class ResearchCategories {
    private static final LinkedHashMap<String, ResearchCategoryList> CATEGORIES = new LinkedHashMap<>();
    /** Views of the bundled research add-ons looked up, kept so what an add-on links onto them stays. */
    private static final LinkedHashMap<String, ResearchItem> BUNDLED = new LinkedHashMap<>();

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
        return BUNDLED.computeIfAbsent(key, k -> TCResearchIndex.entry(k).map(ResearchCategories::bundledView).orElse(null));
    }

    /** An entry of the bundled research index seen as a research item (key, place, cost and links). */
    private static ResearchItem bundledView(TCResearchIndex.Entry entry) {
        AspectList tags = new AspectList();
        for (TCResearchIndex.ResearchAspect aspect : entry.safeAspects()) {
            Aspect known = Aspect.get(aspect.tag());
            if (known != null) tags.add(known, aspect.amount());
        }
        ItemStack icon = entry.item() == null || entry.item().isBlank() ? ItemStack.EMPTY
                : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.item())));
        ResearchItem item = new ResearchItem(entry.key(), entry.category(), tags, entry.col(), entry.row(),
                entry.complexity(), icon);
        item.parents = entry.safeParents().toArray(String[]::new);
        item.parentsHidden = entry.safeParentsHidden().toArray(String[]::new);
        item.siblings = entry.safeSiblings().toArray(String[]::new);
        return item;
    }

    static void addResearch(ResearchItem item) {
        ResearchCategoryList list = CATEGORIES.get(item.category);
        if (list != null) {
            list.add(item);
        }
    }
}
