/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): a relation's list of business objects.
 */
package nl.quarara.jsql.impl;

import java.util.ArrayList;

public class ArrayListImpl extends ArrayList {

    private static final long serialVersionUID = 1L;

    private ArrayList base;

    /** Keeps the present contents as the base, e.g. when the list is cached. */
    public void fixate() {
        base = new ArrayList(this);
    }

    /** A copy of the fixated contents (of the present ones when never fixated). */
    public ArrayList getBaseCopy() {
        return new ArrayList(base == null ? this : base);
    }
}
