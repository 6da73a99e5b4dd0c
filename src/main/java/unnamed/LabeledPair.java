/*
 * Groups two arbitrary objects with a text label; only the label getter is public.
 */
package unnamed;

public final class LabeledPair
{
    Object first = null;
    Object second = null;
    String label = null;

    public LabeledPair(Object first, Object second, String label)
    {
        this.first = first;
        this.second = second;
        this.label = label;
    }

    final Object getSecond() { return second; }
    final Object getFirst()  { return first;  }
    public final String getLabel()  { return label;  }
}
