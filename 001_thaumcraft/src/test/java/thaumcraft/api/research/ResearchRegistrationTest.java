/*
 * Checks that research registered by an addon through the public API shows up in TCResearchIndex.
 * The index must list the new category, and the entry must keep its category, the round flag set
 * by setRound, and its page keys in order.
 */
package thaumcraft.api.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchIndex;

class ResearchRegistrationTest {
    @Test
    void addonResearchShowsUpInTheIndexUnderItsCategory() {
        ResourceLocation icon = ResourceLocation.fromNamespaceAndPath("testaddon", "textures/icon.png");
        ResearchCategories.registerCategory("TESTADDON", icon, icon);
        // registerResearchItem at the end of the chain adds the item, so getResearch returns this
        // same instance.
        ResearchItem item = new ResearchItem("TESTADDON_ROOT", "TESTADDON", new AspectList().add(Aspect.MAGIC, 3),
                1, 2, 2, icon).setRound().setPages(new ResearchPage("testaddon.research.root")).registerResearchItem();

        assertSame(item, ResearchCategories.getResearch("TESTADDON_ROOT"));
        assertTrue(TCResearchIndex.categories().stream().anyMatch(category -> category.key().equals("TESTADDON")));
        TCResearchIndex.Entry entry = TCResearchIndex.entry("TESTADDON_ROOT").orElseThrow();
        assertEquals("TESTADDON", entry.category());
        assertTrue(entry.flags().contains("round"));
        assertEquals(List.of("testaddon.research.root"), entry.pages());
    }
}
