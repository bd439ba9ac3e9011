/*
 * Shows Tuple items in a list. ArrayAdapter inflates or reuses the row and writes the tuple's
 * toString into firstTextId, then getView overwrites that view with the first value and fills a
 * second view with the second value.
 */
package com.lorverio.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Lists tuples in rows of rowLayout: the first value in firstTextId, the second in secondTextId. */
public class TupleAdapter<I, A, B> extends ArrayAdapter<Tuple<I, A, B>> {

    private final int firstTextId, secondTextId;

    public TupleAdapter(Context context, int rowLayout, int firstTextId, int secondTextId) {
        super(context, rowLayout, firstTextId);
        this.firstTextId = firstTextId;
        this.secondTextId = secondTextId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Tuple<I, A, B> tuple = getItem(position);
        setText(view, firstTextId, tuple.getFirst());
        setText(view, secondTextId, tuple.getSecond());
        return view;
    }

    /**
     * Both ids must name TextViews in the row; a null value shows as empty text rather than
     * "null".
     */
    private static void setText(View row, int id, Object value) {
        ((TextView) row.findViewById(id)).setText(value == null ? "" : value.toString());
    }
}
