/*
 * Parses an integer that may carry a radix prefix: 0b for binary, 0x or $ for hexadecimal, and
 * otherwise the caller's radix.
 */
package unnamed;

public final class NumberParser2
{
    public static int parseNumber(String numberString, int defaultRadix, int defaultValue)
    {
        String string = numberString;
        if (string == null)
        {
            return defaultValue;
        }
        int radix = defaultRadix;

        // Lower-casing lets 0X and 0B match, so $1F becomes $1f and parses as 31 in radix 16.
        string = string.toLowerCase();

        int offset = 0;

        if (string.startsWith("0b"))
        {
            radix = 2;
            offset = 2;
        }
        else if (string.startsWith("0x"))
        {
            radix = 16;
            offset = 2;
        }
        else if (string.startsWith("$"))
        {
            radix  = 16;
            offset  = 1;
        }

        // Only null gives defaultValue; text such as 0x, which leaves an empty string, or 12z in
        // radix 10 throws NumberFormatException here.
        return Integer.parseInt(string.substring(offset, string.length()), radix);
    }

    /**
     * Removes every trailing '/', so a/b// becomes a/b and /// becomes empty; null stays null.
     */
    private static String stripTrailingSlashes(String pathString)
    {
        String result = null;

        // Strip off trailing '/' characters
        if (pathString != null)
        {
            result = new String(pathString);
            while (result.endsWith("/"))
            {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }
}
