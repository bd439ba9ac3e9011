package com.galreza.stumblr.view.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list handed out page by page: items(page, size) gives a page and moves the mark past it, next()
 * gives the page after the mark, hasMorePages(size) whether items are left past the mark. Removing an
 * item already handed out keeps the mark on the same next item.
 */
public class PageList<T> extends ArrayList<T> {

    private int pageSize = 20;
    private int mark;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean hasMorePages(int pageSize) {
        return mark < size();
    }

    public List<T> items(int page, int pageSize) {
        return slice(Math.min(page * pageSize, size()), pageSize);
    }

    public List<T> next() {
        return slice(mark, pageSize);
    }

    private List<T> slice(int from, int count) {
        mark = Math.min(from + count, size());
        return new ArrayList<T>(subList(from, mark));
    }

    @Override
    public boolean remove(Object item) {
        int i = indexOf(item);
        if (i < 0) {
            return false;
        }
        remove(i);
        if (i < mark) {
            mark--;
        }
        return true;
    }
}
