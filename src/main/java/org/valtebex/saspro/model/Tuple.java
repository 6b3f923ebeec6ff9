/*
 * Pairs two values of any types, fixed at construction and read back through the two getters.
 */
package org.valtebex.saspro.model;

public class Tuple<A, B> {
    A firstObject;
    B secondObject;

    public Tuple(A firstObject, B secondObject) {
        this.firstObject = firstObject;
        this.secondObject = secondObject;
    }

    public A getFirstObject() {
        return firstObject;
    }

    public B getSecondObject() {
        return secondObject;
    }
}
