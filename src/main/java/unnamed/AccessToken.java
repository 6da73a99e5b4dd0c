/*
 * Each token takes the next id from a static counter that starts at 1 and logs its formatted id
 * with the source text. It then adds itself to the contexts list of the registry returned by
 * CommandContextRegistry.getMethodDescriptions(), so every constructed token stays reachable from
 * there.
 */
package unnamed;

import com.brinono.cgate.sys.SysEvent;

public final class AccessToken
{
    private static int nextContextId = 1;
    public int contextId;
    public String text;
    public int useCount = 0;

    /**
     * Post-increment returns the current value, so the first token gets 1 and the second gets 2.
     */
    private static int allocateId()
    {
        return nextContextId++;
    }

    public AccessToken(String source)
    {
        int newId = allocateId();

        contextId = newId;
        text = source;
        SysEvent.log(SysEvent.defaultLevel, SysEvent.defaultCode, null,
                   "New Command Context: " + getFormattedId() + " = "
                   + source);
        CommandContextRegistry r = CommandContextRegistry.getMethodDescriptions();
        r.contexts.add(this);
    }

    public final int getId()
    {
        return contextId;
    }

    public final void setText(String label)
    {
        text = label;
    }

    public final String getText()
    {
        return text;
    }

    public final String getFormattedId()
    {
        // Zero-pads to at least three digits: id 7 gives cc007, while id 1234 gives cc1234
        // untrimmed.
        return "cc" + String.format("%03d", contextId);
    }

    public final int getUseCount()
    {
        return useCount;
    }

    public final void incrementUseCount()
    {
        ++useCount;
    }

}
