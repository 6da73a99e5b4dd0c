package com.brinono.cgate.tag;

import com.brinono.cgate.sys.NameHashtable;

import unnamed.LabeledPair;

/**
 * Typed view over NameHashtable that keys a parent to one LabeledPair; a parent holds at most one
 * pair, so storing again replaces it.
 */
public class ParentChildHash extends NameHashtable {

    private static final long serialVersionUID = 7129833617205014546L;

    /**
     * Returns the LabeledPair stored for the given parent, or
     * <code>null</code> if none is stored.
     */
    public final LabeledPair findEntry(Object parent) {
        // The cast assumes every value was stored through storeEntry; a value of another type put
        // via the base class would fail here with ClassCastException.
        return (LabeledPair) super.get(parent);
    }

    /**
     * Associates the given LabeledPair with the given parent.
     *
     * @return The LabeledPair previously associated with the parent, if any.
     */
    public final LabeledPair storeEntry(Object parent, LabeledPair entryChildPair) {
        // Returns the replaced pair so the caller can tell an overwrite from a first store.
        return (LabeledPair) super.put(parent, entryChildPair);
    }

    /**
     * Removes the LabeledPair stored for the given parent.
     *
     * @return The LabeledPair previously associated with the parent, if any.
     */
    public final LabeledPair removeEntry(Object parent) {
        // Returns null when nothing was stored for the parent.
        return (LabeledPair) super.remove(parent);
    }
}
