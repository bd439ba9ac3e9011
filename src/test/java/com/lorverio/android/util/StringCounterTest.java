/*
 * Checks StringCounter's matching with a shared word list. Each entry has an allowed count and a
 * whole-word flag. inspect counts hits in a text either inside words or by whole words, and
 * getOverage reports how far the counts run past what is allowed.
 */
package com.lorverio.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The adult filter of SearchTask: names are inspected inside words, titles by whole words. */
public class StringCounterTest {

    private static StringCounter counter() {
        StringCounter sc = new StringCounter();
        // The second argument is how many hits are allowed before an entry adds to the overage.
        // true marks an entry matched only as a whole word, even when inspecting inside words.
        sc.add("naked", 0, false);
        sc.add("ass", 0, false);
        sc.add("gay", 0, true);
        sc.add("kitten", 1, false);
        return sc;
    }

    private static int overage(StringCounter sc, String text, boolean inWords) {
        // Registers are reset first, so earlier inspections by the same counter do not add to the
        // result.
        sc.resetRegisters();
        return sc.inspect(text, inWords).getOverage();
    }

    @Test
    public void insideWordsExceptWholeWordEntries() {
        StringCounter sc = counter();
        assertEquals(1, overage(sc, "nakedart.tumblr.com", true));
        // The whole-word entry is not counted inside a longer word, but it is counted when a
        // hyphen ends it.
        assertEquals(0, overage(sc, "gaylord.tumblr.com", true));
        assertEquals(1, overage(sc, "gay-pride.tumblr.com", true));
    }

    @Test
    public void wholeWordsOnly() {
        StringCounter sc = counter();
        // In whole-word mode an entry found inside another word is not counted.
        assertEquals(0, overage(sc, "classic cars", false));
        assertEquals(1, overage(sc, "nice ass", false));
    }

    @Test
    public void allowedCountsAndRegisters() {
        StringCounter sc = counter();
        // kitten is allowed once. The first inspection gives 0. A second one without reset brings
        // the count to 2 and the overage to 1. Three in one text give 3 - 1 = 2.
        assertEquals(0, overage(sc, "kitten", false));
        // counts add up across inspections until reset
        assertEquals(1, sc.inspect("kitten", false).getOverage());
        assertEquals(2, overage(sc, "kitten kitten kitten", false));
    }
}
