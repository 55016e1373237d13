package thaumcraft.client.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResearchSearchMatchTest {
    @Test
    void queriesScoreByWhereTheyMatchAndOnlyBetterThanPageTextJumps() {
        assertEquals(100, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "thecrucible"));
        assertEquals(80, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "crucib"));
        assertEquals(50, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "ucib"));
        assertEquals(30, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "Boil Essentia out of items", "", "essentia"));
        assertEquals(10, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "throwitemsintothewater", "water"));
        assertEquals(0, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "golem"));
        assertTrue(ResearchSearchMatch.isJumpCandidate(30));
        assertFalse(ResearchSearchMatch.isJumpCandidate(ResearchSearchMatch.PAGE_TEXT_SCORE));
    }

    @Test
    void chineseNamesGoThroughThePinyinMatcher() {
        // The matcher here has no pinyin tables, so a query matches the characters themselves.
        assertTrue(PinyinSearch.begins("炼金术", "炼金"));
        assertFalse(PinyinSearch.matches("炼金术", ""));
        assertEquals(80, ResearchSearchMatch.score("ALCHEMY", "炼金术", "", "", "炼金"));
        assertEquals(50, ResearchSearchMatch.score("ALCHEMY", "炼金术", "", "", "金术"));
        assertTrue(ResearchSearchMatch.shouldJump("金") && !ResearchSearchMatch.shouldJump("a"));
    }
}
