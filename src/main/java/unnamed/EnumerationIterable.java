/*
 * Wraps an Enumeration so it can drive a for-each loop. Every iterator shares the one enumeration,
 * so its elements can be walked only once in total.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Utility class to make iterating an enumeration easier.
 */
public final class EnumerationIterable<T> implements Iterable<T> {
    final Enumeration<T> enumeration; 

    private EnumerationIterable(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public final Iterator<T> iterator() {
        return new EnumerationIterator<T>(this);
    }

    private static <T> Iterable<T> asIterable(Enumeration<T> enumeration) {
        return new EnumerationIterable<T>(enumeration);
    }
}
