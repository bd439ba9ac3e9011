/*
 * Checks the Strings helpers that name saved files and folders and format text for display. These
 * cover file names cut from URLs, folder names from titles, byte sizes and blank-text tests.
 */
package com.lorverio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringsTest {

    @Test
    public void fileNamesFromUrls() {
        String url = "http://pcdn.example/123/abc/4.jpg?sig=x";
        // Without the path flag only the last segment is kept and the query string is dropped.
        // With the flag, the path segments are joined by underscores. A name without an extension
        // gets the given one, as the avatar case shows, while null adds none.
        assertEquals("4.jpg", Strings.getFileName(url, ".jpg"));
        // the whole path keeps names apart that end alike
        assertEquals("123_abc_4.jpg", Strings.getFileName(url, true, ".jpg"));
        assertEquals("v2_blog_x.tumblr.com_avatar_128.jpg",
                Strings.getFileName("http://api.tumblr.com/v2/blog/x.tumblr.com/avatar/128", true, ".jpg"));
        assertEquals("128", Strings.getFileName("http://api.tumblr.com/avatar/128", null));
    }

    @Test
    public void folderNamesFromTitles() {
        // Runs of disallowed characters become one underscore, except at the ends, where they are
        // dropped. With true, spaces are allowed; with false they join the run. A name made only
        // of such characters becomes a lone underscore.
        assertEquals("Cats _ Dogs_ Daily", Strings.safeName(" Cats & Dogs: Daily ", true));
        assertEquals("Cats_Dogs_Daily", Strings.safeName("Cats & Dogs: Daily", false));
        assertEquals("Café", Strings.safeName("../Café/", true));
        assertEquals("_", Strings.safeName("***", true));
    }

    @Test
    public void sizesAndText() {
        // Sizes use 1024-byte units with one decimal: 1536 / 1024 = 1.5 KB and 1258291 / 1048576 ≈
        // 1.2 MB. Below 1024 the plain byte count is kept.
        assertEquals("512 B", Strings.getSizeString(512));
        assertEquals("1.5 KB", Strings.getSizeString(1536));
        assertEquals("1.2 MB", Strings.getSizeString(1258291));
        // join takes a from-inclusive, to-exclusive index range, here elements 1 and 2.
        assertEquals("b, c", Strings.join(new String[] { "a", "b", "c" }, 1, 3, ", "));
        // Blank text counts as null, and ifNull falls back to the second value for it.
        assertTrue(Strings.isNull("  "));
        assertEquals("name", Strings.ifNull(" ", "name"));
    }
}
