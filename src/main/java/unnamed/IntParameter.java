package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

/**
 * Represents an integer value.
 * 
 * @see Parameter
 */
public final class IntParameter extends Parameter {
    /**
     * Parameter value
     */
    public int value;

    /**
     * Minimum value
     */
    private int minValue = Integer.MIN_VALUE;

    /**
     * Maximum value
     */
    public int maxValue = Integer.MAX_VALUE;

    /**
     * Construct IntParameter with a value of 0. Read level is monitor (2),
     * write level is max (8); the given levels and value are not used.
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     * @param _call Callback object
     */
    public IntParameter (String _name, String _description, int _rlevel,
            int _wlevel, ParameterCallback _call, int _value) {
        // The given levels and value are ignored; read is 2, write is 8, and the range stays the
        // full int range.
        super(_name, _description, 2, 8, _call);
        // Whatever _value is passed, the starting value is always 0.
        value = 0;
    }

    /**
     * Construct IntParameter with given access levels, value, minimum and
     * maximum.
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     * @param _call Callback object
     */
    public IntParameter (String _name, String _description, int _rlevel,
            int _wlevel, ParameterCallback _call, int _value, int _minValue,
            int _maxValue) {
        super(_name, _description, _rlevel, _wlevel, _call);
        // The initial value is not checked against minValue and maxValue.
        value = _value;
        minValue = _minValue;
        maxValue = _maxValue;
    }

    /**
     * Construct an unnamed IntParameter.
     */
    public IntParameter () {
        super();
    }

    /**
     * Sets the parameter value, checking for security, range.
     * 
     * @param _v Value to set
     * @param _accessLevel Access level of user
     * @throws ParameterException
     */
    @Override
    public final void setValue (
            final String _v, final int _accessLevel)
            throws ParameterException {
        checkWrite(_accessLevel);
        try {
            // Text outside the int range also throws NumberFormatException, so it is reported as a
            // format error, not a range error.
            int t = Integer.parseInt(_v);
            if (t < minValue || t > maxValue) {
                // This exception is not a NumberFormatException, so it passes the catch below
                // unchanged.
                throw new ParameterOutOfRangeException(
                        "Integer value outside of valid range");
            }
            // On any failure the old value is kept and the callback is not called.
            value = t;
        } catch (NumberFormatException ex) {
            throw new ParameterFormatException(
                    "Can not parse String value to string");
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
    public final String getValue (final int _accessLevel)
            throws ParameterOperationFailedException,
            ParameterSecurityException {
        // Here the read callback runs before the access check, unlike the Boolean, String and Date
        // parameters, so it fires even when the read is refused.
        if (callback != null) {
            callback.onRead();
        }
        checkRead(_accessLevel);
        return Integer.toString(value);
    }
}
