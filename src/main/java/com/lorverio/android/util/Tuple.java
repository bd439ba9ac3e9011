package com.lorverio.android.util;

/** Two values under an id (e.g. a label and its value, id'd by the label's string resource). */
public class Tuple<I, A, B> {

    private final I id;
    private final A first;
    private final B second;

    public Tuple(I id, A first, B second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    public I getId() {
        return id;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
