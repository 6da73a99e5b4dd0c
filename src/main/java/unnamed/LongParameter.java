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
     * Construct LongParameter with the given value, read level, minimum and
     * maximum.
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     */
    public LongParameter (
            final String _name, final String _description,
            final int _rlevel, final int _wlevel,
            ParameterCallback _call, long _value,
            final long _minValue, final long _maxValue) {
        // The read and write levels come from the caller.
        super(_name, _description, _rlevel, _wlevel,
                _call);
        // The start value, minimum and maximum come from the caller.
        value = _value;
        minValue = _minValue;
        maxValue = _maxValue;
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
