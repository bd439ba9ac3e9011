package com.lorverio.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts watched words in texts. Each word has a number of occurrences allowed; the counts (registers)
 * add up over inspections until resetRegisters(), and getOverage() tells by how much they pass what is
 * allowed.
 */
public class StringCounter {

    private static class Word {
        final String word;
        final int allowed;
        final boolean wholeWord;
        int count;

        Word(String word, int allowed, boolean wholeWord) {
            this.word = word;
            this.allowed = allowed;
            this.wholeWord = wholeWord;
        }
    }

    private final List<Word> words = new ArrayList<Word>();

    /** Watches word, allowing it that many times; a wholeWord one never counts inside a longer word. */
    public void add(String word, int allowed, boolean wholeWord) {
        words.add(new Word(word, allowed, wholeWord));
    }

    /**
     * Counts the watched words in text. With inWords the words count also inside longer words (as in
     * blog names, which have no spaces), except those added as whole words; without, whole words only.
     */
    public StringCounter inspect(String text, boolean inWords) {
        for (Word w : words) {
            boolean whole = w.wholeWord || !inWords;
            for (int i = text.indexOf(w.word); i >= 0; i = text.indexOf(w.word, i + 1)) {
                int end = i + w.word.length();
                if (!whole || ((i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)))
                        && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end))))) {
                    w.count++;
                }
            }
        }
        return this;
    }

    /** How many occurrences pass what the words allow, over all words. */
    public int getOverage() {
        int overage = 0;
        for (Word w : words) {
            overage += Math.max(0, w.count - w.allowed);
        }
        return overage;
    }

    public void resetRegisters() {
        for (Word w : words) {
            w.count = 0;
        }
    }
}
