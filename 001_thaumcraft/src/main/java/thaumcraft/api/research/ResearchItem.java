/*
 * Describes one research entry. Key, category, aspect cost, grid position, icon and complexity
 * come in through the constructors. Flags, parents and pages are set afterwards through chained
 * setters that each return this. registerResearchItem then hands the finished entry on, so it
 * belongs after every setter.
 */
package thaumcraft.api.research;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchIndex;

/**
 * A research entry an add-on adds to the Thaumonomicon. Build it with the setters, then
 * {@link #registerResearchItem()} files it under its category and in the research index.
 */
public class ResearchItem {
    public final String key;
    public final String category;
    public final AspectList tags;
    /**
     * Null until set. setParents and setParentsHidden store the caller's array itself.
     */
    public String[] parents;
    public String[] parentsHidden;
    public String[] siblings;
    public String[] derivedFrom;
    public final int displayColumn;
    public final int displayRow;
    /**
     * Only one icon source is filled: the ResourceLocation constructor leaves this EMPTY, and the
     * ItemStack one leaves icon_resource null.
     */
    public final ItemStack icon_item;
    public final ResourceLocation icon_resource;
    private int complexity;
    /**
     * Kept in insertion order with no duplicates.
     */
    private final List<String> flags = new ArrayList<>();
    private ResearchPage[] pages;
    private ItemStack[] itemTriggers;
    private String[] entityTriggers;
    private Aspect[] aspectTriggers;

    public ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity, ResourceLocation icon) {
        this(key, category, tags, col, row, complexity, icon, ItemStack.EMPTY);
    }

    public ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity, ItemStack icon) {
        this(key, category, tags, col, row, complexity, null, icon);
    }

    private ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity,
            ResourceLocation iconResource, ItemStack iconItem) {
        this.key = key;
        this.category = category;
        this.tags = tags;
        this.displayColumn = col;
        this.displayRow = row;
        // Clamped to 1..3, so 5 becomes 3 and 0 becomes 1.
        this.complexity = Math.max(1, Math.min(3, complexity));
        this.icon_resource = iconResource;
        this.icon_item = iconItem;
    }

    /** Files this entry under its category and hands it on to the research index. */
    public ResearchItem registerResearchItem() {
        // addResearch files the entry only if its category is already registered in
        // ResearchCategories, so the category must be registered first. Otherwise the entry is
        // quietly left out of the category lists, though it still goes to the index.
        ResearchCategories.addResearch(this);
        TCResearchIndex.registerApiResearch(this);
        return this;
    }

    private ResearchItem flag(String flag) {
        // Setting a flag twice leaves a single entry.
        if (!flags.contains(flag)) {
            flags.add(flag);
        }
        return this;
    }

    /** The flags set on this entry, named as in the bundled research index. */
    public List<String> flags() {
        // An unmodifiable copy, so callers cannot add or remove flags through it.
        return List.copyOf(flags);
    }

    public ResearchItem setConcealed() {
        return flag("concealed");
    }

    public ResearchItem setSecondary() {
        return flag("secondary");
    }

    public ResearchItem setRound() {
        return flag("round");
    }

    public ResearchItem setStub() {
        return flag("stub");
    }

    public ResearchItem setSpecial() {
        return flag("special");
    }

    public ResearchItem setHidden() {
        return flag("hidden");
    }

    public ResearchItem setAutoUnlock() {
        return flag("autoUnlock");
    }

    public boolean isAutoUnlock() {
        return flags.contains("autoUnlock");
    }

    public boolean isConcealed() {
        return flags.contains("concealed");
    }

    public boolean isSecondary() {
        return flags.contains("secondary");
    }

    public boolean isRound() {
        return flags.contains("round");
    }

    public boolean isStub() {
        return flags.contains("stub");
    }

    public boolean isSpecial() {
        return flags.contains("special");
    }

    public boolean isHidden() {
        return flags.contains("hidden");
    }

    public boolean isLost() {
        return flags.contains("lost");
    }

    public boolean isVirtual() {
        return flags.contains("virtual");
    }

    public ResearchItem setParents(String... parents) {
        this.parents = parents;
        return this;
    }

    public ResearchItem setParentsHidden(String... parentsHidden) {
        this.parentsHidden = parentsHidden;
        return this;
    }

    public ResearchItem setPages(ResearchPage... pages) {
        this.pages = pages;
        return this;
    }

    public ResearchPage[] getPages() {
        // The array given to setPages, or null if none was set.
        return pages;
    }

    public ResearchItem setComplexity(int complexity) {
        // Stored as given; only the constructor clamps, so setComplexity(7) keeps 7.
        this.complexity = complexity;
        return this;
    }

    public int getComplexity() {
        return complexity;
    }

    public ItemStack[] getItemTriggers() {
        return itemTriggers;
    }

    public String[] getEntityTriggers() {
        return entityTriggers;
    }

    public Aspect[] getAspectTriggers() {
        return aspectTriggers;
    }
}
