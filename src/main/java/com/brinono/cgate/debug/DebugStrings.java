package com.brinono.cgate.debug;

import java.util.ArrayList;

/**
 * A special strings list for use in debug command output.
 */
public class DebugStrings extends ArrayList<String>
{
    private static final long serialVersionUID = 7192493797266001751L;

    // Indent this strings list by one level (two spaces).
    public final DebugStrings indentOne()
    {return indent(1);}

    // Indent this strings list by count*2 spaces.
    public final DebugStrings indent(final int count)
    {
        // New strings list to return.
        final DebugStrings as = new DebugStrings();

        // Each string is copied into a new list, so the original list is never changed.
        for(String s: this)
        {
            // A count of zero or less adds no spaces; a count of 2 turns "x" into "    x".
            for(int i = 0; i < count; i++)
                s = "  " + s;

            as.add(s);
        }

        return as;
    }
}
