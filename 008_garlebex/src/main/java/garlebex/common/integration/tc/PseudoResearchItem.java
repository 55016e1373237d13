package garlebex.common.integration.tc;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;

/**
 * A stand-in node in this mod's tab for a Thaumcraft research of another tab: same icon, no
 * pages, completed together with the real research (the core derives PSEUDO_X from X).
 */
public final class PseudoResearchItem {

    private PseudoResearchItem() {
    }

    /**
     * Builds the node; throws IllegalArgumentException when realKey is no research of
     * realCategory.
     */
    public static ResearchItem newPseudo(String pseudoKey, String tab, String realKey, String realCategory,
            int col, int row) {
        ResearchItem real = ResearchCategories.getResearch(realKey);
        if (real == null || !realCategory.equals(real.category)) {
            throw new IllegalArgumentException("No research " + realCategory + "/" + realKey);
        }
        ResearchItem pseudo = real.icon_resource != null
                ? new ResearchItem(pseudoKey, tab, new AspectList(), col, row, 1, real.icon_resource)
                : new ResearchItem(pseudoKey, tab, new AspectList(), col, row, 1, real.icon_item);
        return pseudo.setStub();
    }
}
