package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * A parameter read a unit makes of itself on demand: {@link #read} sends the recall and waits,
 * then {@link #getValues} gives the bytes.
 */
public class CBusRequest extends ReadStatusCommand
{
    /** Without auto repeat a read that gets no reply is not sent again. */
    public final void setAutoRepeat(boolean repeat)
    {
        // true passes -1 and false passes 0; this method sets no other retry value.
        setRetryOverride(repeat ? -1 : 0);
    }

    /** Reads count parameters of the unit from parameter on. */
    public final void read(int unit, int parameter, int count) throws CBusCommandException
    {
        buildRead(unit, parameter, count);
        send();
    }
}
