package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

/**
 * Represents a long value.
 * 
 * @see Parameter
 */
public final class LongParameter extends Parameter {

    /**
     * Parameter value
     */
    public long value;

    /**
     * Minimum value
     */
    private long minValue = Long.MIN_VALUE;

    /**
     * Maximum value
     */
    private long maxValue = Long.MAX_VALUE;

    /**
     * Construct LongParameter with value of zero and the given minimum. The
     * maximum is always Long.MAX_VALUE and the read level is monitor (2); the
     * given value, maximum and read level are not used.
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     */
    public LongParameter (
            final String _name, final String _description,
            final int _rlevel, final int _wlevel,
            ParameterCallback _call, long _value,
            final long _minValue, final long _maxValue) {
        // The read level is always 2 whatever _rlevel is given; only the write level comes from
        // the caller.
        super(_name, _description, 2, _wlevel,
                _call);
        // The given value and maximum are ignored; the start value is 0, the minimum is honoured,
        // and the maximum is Long.MAX_VALUE.
        value = 0;
        minValue = _minValue;
        maxValue = Long.MAX_VALUE;
    }

    /**
     * Sets the parameter value, checking for range.
     * 
     * @param _v Value to set
     * @param _accessLevel Access level of user
     * @throws ParameterException
     */
    @Override
    public final void setValue (final String _v, final int _accessLevel)
            throws ParameterException {
        checkWrite(_accessLevel);
        try {
            // Text beyond the long range is reported as a format error, not a range error.
            long t = Long.parseLong(_v);
            if (t < minValue || t > maxValue) {
                throw new ParameterOutOfRangeException(
                        "Long value outside of valid range");
            }
            // The value is changed only after both the parse and the range test pass.
            value = t;
        } catch (NumberFormatException ex) {
            throw new ParameterFormatException(
                    "Can not parse String value to long");
        }
        if (callback != null) {
            callback.onWrite();
        }
    }

    /**
     * Obtains the value as a string.
     * 
     * @return String value
     */
    @Override
    public final String getValue (int _accessLevel)
            throws ParameterOperationFailedException,
            ParameterSecurityException {
        // The callback fires before the read check, so it runs even for callers that are then
        // refused.
        if (callback != null) {
            callback.onRead();
        }
        checkRead(_accessLevel);
        return Long.toString(value);
    }
}
