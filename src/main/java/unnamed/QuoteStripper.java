/*
 * Trims a string and, when it begins with a double quote, removes that quote and the one at the
 * index PPInjector.lastQuoteIndex reports. It then undoes backslash escapes of space, quote and
 * backslash.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPInjector;

public final class QuoteStripper
{
    /**
     * The scan stops before index 0, so a string whose only quote is its first character gives -1.
     */
    private static int findLastQuote(String string)
    {
        int result = -1;
        int index  = string.length() - 1;

        while (index > 0)
        {
            if (string.charAt(index) == '\"')
            {
                result = index;
                break;
            }
            index--;
        }

        return result;
    }

    public static String unquote(String string)
    {
        String result = null;

        if (string != null)
        {
            result = new String(string).trim();

            final int firstQuote = result.indexOf("\"");
            final int lastQuote  = PPInjector.lastQuoteIndex(result);

            // Input that does not begin with a quote comes back trimmed, with its escapes left as
            // written.
            if (firstQuote == 0)
            {
                if (lastQuote > 0)
                {
                    result = result.substring(1, lastQuote) + result.substring(lastQuote + 1, result.length());
                }
                else
                {
                    result = result.substring(1, result.length());
                }

                // The replacements run in this order: backslash-space becomes a space,
                // backslash-quote becomes a quote, then a double backslash becomes one.
                result = result.replaceAll("\\\\ ", " ");
                result = result.replaceAll("\\\\\"", "\"");
                result = result.replaceAll("\\\\\\\\", "\\\\");
            }
        }

        return result;
    }
}
