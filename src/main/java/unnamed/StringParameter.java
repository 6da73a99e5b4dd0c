package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

/**
 * Represents a string value.
 * 
 * @see Parameter
 */
public final class StringParameter extends Parameter {

    /**
     * Parameter value
     */
    public String value;

    /**
     * Interface for getting parameter value without security checks.
     * 
     * @return The unchecked parameter value.
     */
    private String getStoredValue() {
        return value;
    }

    /**
     * Constructs a StringParameter allowing assignment of an initial value.
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     * @param _call Callback object.
     * @param _value Initial value.
     */
    public StringParameter(
                final String _name,
                final String _description,
                final int _rlevel,
                final int _wlevel,
                ParameterCallback _call,
                String _value) {
        super(_name, _description, _rlevel, _wlevel, _call);
        // The initial value may be null, and getValue then returns null.
        value = _value;
    }

            /**
             * Sets the parameter value. Write access mode is checked.
             * 
             * @param _v Value to set
             * @param _accessLevel The level of access by the user requiring the action.
             * @throws ParameterException
             */
    @Override
    public final void setValue(final String _v, final int _accessLevel)
                throws ParameterException {
        // Any string, including empty, is accepted; only access is checked.
        checkWrite(_accessLevel);
        // The value is stored before the callback, so a callback failure leaves the new value in
        // place.
        value = _v;
        if (callback != null) {
            callback.onWrite();
            }
    }

    /**
     * Obtains the parameter value. Read access mode is checked.
     * 
     * @return String value
     * @throws ParameterException
     */
    @Override
    public final String getValue(int _accessLevel)
                throws ParameterOperationFailedException,
                ParameterSecurityException {
        // Here the access check runs before the read callback, as in BooleanParameter and
        // DateParameter.
        checkRead(_accessLevel);
                if (callback != null) {
                    callback.onRead();
                }
        return value;
    }
}
