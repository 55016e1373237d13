/*
 * Checks how research entries rank in search. score takes an entry's key, name, description and
 * flattened page text plus a normalized query. Also checked are the jump threshold, PinyinSearch's
 * plain-character fallback and the text cleanup in ResearchSearchText.
 */
package thaumcraft.client.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import thaumcraft.client.gui.ThaumonomiconData;

class ResearchSearchMatchTest {
    @Test
    void queriesScoreByWhereTheyMatchAndOnlyBetterThanPageTextJumps() {
        // Scores fall with where the query is found: the whole squashed name gives 100, "crucib"
        // (which starts a word of the name and the key) 80, "ucib" inside the name 50, the
        // description 30, page text 10 and no match 0.
        assertEquals(100, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "thecrucible"));
        assertEquals(80, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "crucib"));
        assertEquals(50, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "ucib"));
        assertEquals(30, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "Boil Essentia out of items", "", "essentia"));
        assertEquals(10, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "throwitemsintothewater", "water"));
        assertEquals(0, ResearchSearchMatch.score("CRUCIBLE", "The Crucible", "", "", "golem"));
        assertTrue(ResearchSearchMatch.isJumpCandidate(30));
        // A page-text match scores 10 above, so PAGE_TEXT_SCORE is 10; a description match can
        // cause a jump while a page-text match does not.
        assertFalse(ResearchSearchMatch.isJumpCandidate(ResearchSearchMatch.PAGE_TEXT_SCORE));
    }

    @Test
    void chineseNamesGoThroughThePinyinMatcher() {
        // The matcher here has no pinyin tables, so a query matches the characters themselves.
        assertTrue(PinyinSearch.begins("炼金术", "炼金"));
        assertFalse(PinyinSearch.matches("炼金术", ""));
        assertEquals(80, ResearchSearchMatch.score("ALCHEMY", "炼金术", "", "", "炼金"));
        assertEquals(50, ResearchSearchMatch.score("ALCHEMY", "炼金术", "", "", "金术"));
        // A single CJK character is enough to jump, while a single Latin letter is not.
        assertTrue(ResearchSearchMatch.shouldJump("金") && !ResearchSearchMatch.shouldJump("a"));
    }

    @Test
    void pageTextIsSearchedWithoutMarkupOrUntranslatedPageKeys() {
        ThaumonomiconData.Entry entry = new ThaumonomiconData.Entry("CRUCIBLE", "ALCHEMY", 0, 0, 1, 0, List.of(), List.of(),
                List.of(), List.of(), List.of("Throw items into the <b>boiling</b> water", "tc.research_page.SEARCHTEST.2"),
                null, null, List.of(), List.of());
        String pageText = ResearchSearchText.pageText(entry);
        assertEquals("throwitemsintotheboilingwater", pageText);
        // Trimming, lowercasing and dropping spaces turn " Boiling Water " into "boilingwater",
        // which lies inside the page text.
        String query = ResearchSearchText.normalize(" Boiling Water ");
        assertEquals(ResearchSearchMatch.PAGE_TEXT_SCORE, ResearchSearchMatch.score(entry.key(), ResearchSearchText.name(entry),
                ResearchSearchText.description(entry), pageText, query));
        assertEquals("The \u00a7c\u00a7lCruc\u00a7rible", ResearchSearchText.highlight("The Crucible", "cruc"));
    }
}
