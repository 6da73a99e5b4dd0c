/*
 * Holds one API entry's name, version and last-change text, and renders them either as the short
 * name=version form or, through toString, with the last change appended in quotes.
 */
package unnamed;

public final class ApiVersion
{
    String name = null;
    private String version = null;
    private String lastChange = null;

    public ApiVersion(String component, String version, String lastChange)
    {
        this.name = component;
        this.version = version;
        this.lastChange = lastChange;
    }

    @Override
    public final String toString()
    {
        return "" + name + "=" + version + " LastChange=\"" + lastChange + "\"";
    }
    
    /**
     * With name cgate and version 2.1, false gives cgate=2.1 and true gives cgate=2.1
     * LastChange="fix", the same text as toString.
     */
    public final String format(boolean includeLastChange)
    {
        String string = null;

        if (!includeLastChange)
        {
            string = name + "=" + version;
        }
        else
        {
            string = toString();
        }
        return string;
    }
}
