/*
 * Holds a boolean behind the inherited read and write level checks. Writes accept "yes" or "true"
 * and "no" or "false" in any letter case, and reads always report "yes" or "no". The callback, if
 * set, is notified only after a permitted, successful write or a permitted read.
 */
package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

/**
 * Represents a boolean value (true or false)
 */
public final class BooleanParameter extends Parameter {
    /**
     * Parameter value
     */
    public boolean value;

    /**
     * Constructor
     */
    public BooleanParameter (String _name, String _description,
            int _rlevel, int _wlevel, ParameterCallback _call, boolean _value) {
        super(_name, _description, _rlevel, _wlevel, _call);
        value = _value;
    }

    /**
     * Set parameter value
     */
    @Override
    public final void setValue (
            final String _v, final int _accessLevel)
            throws ParameterException {
        // Access is checked before parsing, so a caller without write rights gets a security
        // exception even for text that would not parse.
        checkWrite(_accessLevel);
        if (_v.equalsIgnoreCase("yes") || (_v.equalsIgnoreCase("true"))) {
            value = true;
        } else if (_v.equalsIgnoreCase("no")
                || (_v.equalsIgnoreCase("false"))) {
            value = false;
        } else {
            // Any other text, such as "1" or "on", leaves value unchanged and the callback is not
            // called.
            throw new ParameterOutOfRangeException(
                    "Boolean value does not parse to true or false");
        }
        if (callback != null) {
            callback.onWrite();
        }
    }

    /**
     * Obtain the parameter value as a string. Returns yes or no.
     */
    @Override
    public final String getValue (
            int _accessLevel)
            throws ParameterOperationFailedException,
            ParameterSecurityException {
        // The read check comes before onRead, so a refused read never reaches the callback.
        checkRead(_accessLevel);
        if (callback != null) {
            callback.onRead();
        }
        if (value) {
            return "yes";
        } else {
            return "no";
        }
    }
}
