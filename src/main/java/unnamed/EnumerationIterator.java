/*
 * Adapts the owning EnumerationIterable's enumeration to Iterator by delegating to hasMoreElements
 * and nextElement. Removal is refused.
 */
package unnamed;

import java.util.Iterator;

final class EnumerationIterator<T> implements Iterator<T> {
    private EnumerationIterable<T> source;

    EnumerationIterator(EnumerationIterable<T> source) {
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        return this.source.enumeration.hasMoreElements();
    }

    @Override
    public final T next() {
        // Past the end, this fails however nextElement does; under the Enumeration contract that
        // is NoSuchElementException.
        return (T) source.enumeration.nextElement();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException(); // Not supported
    }
}
