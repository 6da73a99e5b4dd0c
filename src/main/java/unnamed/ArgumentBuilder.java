package unnamed;

/**
 * Builds command arguments, both as key=value pairs and as
 * space-delimited values.
 */
public final class ArgumentBuilder
{

    /**
     * Create a new instance
     */

    public ArgumentBuilder()
    {
    }

    /**
     * Append a integer value in the form key=value
     */
    public final void appendInt(
        String formalName,
        int value
        )
    {
        appendPair( formalName, String.valueOf( value ) );

    }

    /**
     * Append a String value in the form key=value
     */
    public final void appendPair(
        String formalName,
        String value
        )
    {
        // Reference comparison with the "" literal. It holds for the initial field value, which is
        // the same interned literal.
        if (pairs != "")
        {
            pairs = pairs + " ";
        }
        // e.g. appendInt("a",1) then appendPair("b","x") gives pairs "a=1 b=x" and values "1 x".
        pairs = pairs + formalName + "=" + value;

        if (values != "")
        {
            values = values + " ";
        }
        values = values + value;
    }

    /**
     * Append a raw parameter to the pairs.
     */
    private void appendRaw(
        String rawValue
        )
    {
        pairs = pairs + rawValue;
    }

    /**
     * Return the parameters in pairs (key=value) format.
     */
    public final String getPairs()
    {
        return this.pairs;
    }

    /**
     * Return the values in space-delimited format
     */
    public final String getValues()
    {
        return this.values;
    }

    private String pairs = "";
    private String values = "";
}
