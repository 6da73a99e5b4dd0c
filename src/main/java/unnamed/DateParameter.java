package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A DateParameter is a parameter of type java.util.Date
 */
public final class DateParameter extends Parameter {

    /**
     * Format used for date input and output
     */
    private static String DATE_FORMAT = "yyyyMMdd-HHmmss";

    /**
     * Date value
     */
    public Date value = null;

    /**
     * Interface to get the date directly.
     */
    private Date getDate () {
        return value;
    }

    /**
     * Constructs a DateParameter with a default date of null. The given
     * access levels are not used; read level is monitor (2) and write level
     * is program (5).
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     * @param _call Callback object
     */
    public DateParameter (String _name, String _description, int _rlevel,
            int _wlevel, ParameterCallback _call) {
        // The given read and write levels are ignored; monitor (2) and program (5) are always
        // used.
        super(_name, _description, 2, 5, _call);
    }

    /**
     * Set the date value directly.
     */
    private void setDate (Date _v, int _accessLevel)
            throws ParameterException {
        checkWrite(_accessLevel);
        value = _v;
        if (callback != null) {
            callback.onWrite();
        }
    }

    /**
     * Sets the parameter value. Parameter should be in yyyyMMdd-HHmmss format.
     * 
     * @param _v Value to set
     * @param _accessLevel Access level of user
     * @throws ParameterException
     */
    @Override
    public final void setValue (String _v, int _accessLevel)
            throws ParameterException {
        // A new formatter is built on every call, so concurrent callers never share one.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date parsed;
        try {
            // Lenient parsing is on by default, so out-of-range fields roll over; for example,
            // month 13 becomes January of the next year.
            parsed = sdf.parse(_v);
        } catch (ParseException pe) {
            // A parse failure throws before the access check, so an unauthorised caller with bad
            // text sees a format error, not a security error.
            throw new ParameterException(pe.getMessage());
        }
        // The write check and the callback both happen in setDate, after parsing has succeeded.
        setDate(parsed, _accessLevel);
    }

    /**
     * Obtains the parameter value as String.
     * 
     * @return a yyyyMMdd-HHmmss formatted string, or an empty string if no
     *         date is set.
     */
    @Override
    public final String getValue (int _accessLevel)
            throws ParameterOperationFailedException,
            ParameterSecurityException {
        checkRead(_accessLevel);
        if (callback != null) {
            callback.onRead();
        }
        // An unset date reads as an empty string rather than throwing.
        if (value != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            return sdf.format(value);
        } else {
            return "";
        }
    }

}
