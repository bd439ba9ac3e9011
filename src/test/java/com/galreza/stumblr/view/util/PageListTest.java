package com.galreza.stumblr.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** As ViewSeed pages a seed's blogs: first page, then "more" until none are left. */
public class PageListTest {

    @Test
    public void pagesThroughAndRemovesShownItems() {
        PageList<Integer> list = new PageList<Integer>();
        for (int i = 0; i < 5; i++) {
            list.add(i);
        }
        // Five items at 2 a page: [0,1], [2,3], [4].
        list.setPageSize(2);
        assertEquals(Arrays.asList(0, 1), list.items(0, 2));
        assertTrue(list.hasMorePages(2));
        // removing a shown item does not skip an unshown one
        list.remove(Integer.valueOf(0));
        // next carries on after the last shown item. Starting at index 2 of what is left would
        // give [3, 4] once 0 is gone.
        assertEquals(Arrays.asList(2, 3), list.next());
        assertEquals(Arrays.asList(4), list.next());
        assertFalse(list.hasMorePages(2));
    }
}
