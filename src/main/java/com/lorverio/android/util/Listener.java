package com.lorverio.android.util;

/** Hears of a job T: its start, each value V it yields, and its end. */
public interface Listener<T, V> {

    void started(T source);

    void update(T source, V value);

    void completed(T source);
}
