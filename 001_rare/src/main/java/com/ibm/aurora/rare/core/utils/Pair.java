/*
 * Holds two values of independent types; both references are final, so each is set once by the
 * constructor.
 */
package com.ibm.aurora.rare.core.utils;

public class Pair<A, B> {
    private final A mFirst;
    private final B mSecond;

    public Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }
}
