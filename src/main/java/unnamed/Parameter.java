package unnamed;

import com.brinono.cgate.sys.expose.AccessControlSecurityException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

/**
 * A parameter is a named, described value with separate read and write
 * access levels.
 */
public abstract class Parameter {

    /**
     * Parameter name
     */
    String name;

    /**
     * Human-readable description of what the parameter is used for.
     */
    String description;

    /**
     * Default constructor
     */
    public Parameter () {
        // Read and write levels default to none (0), so this constructor gives a parameter anyone
        // can read and write.
        super();
    }

    /**
     * Constructor
     */
    private Parameter (
            final String _name, final String _description,
            final ParameterCallback _call) {
        // This constructor leaves both access levels at none (0).
        super();
        name = _name;
        description = _description;
        callback = _call;
    }

    /**
     * Constructor
     * 
     * @param _name Name of parameter
     * @param _description Description of parameter
     * @param _rlevel Read access level for parameter
     * @param _wlevel Write access level for parameter
     * @param _call Callback interface
     */
    public Parameter (final String _name, final String _description,
            final int _rlevel, final int _wlevel, ParameterCallback _call) {
        super();
        name = _name;
        description = _description;
        // Levels are stored as given; a caller passes a check when its level is at least this one.
        readLevel = new AccessLevel(_rlevel);
        writeLevel = new AccessLevel(_wlevel);
        callback = _call;
    }

    private void setName (String name) {
        this.name = name;
    }

    public final String getName () {
        return name;
    }

    public final String getDescription () {
        return description;
    }

    /**
     * Defines the access level need to check the value.
     */
    private AccessLevel readLevel = new AccessLevel();

    /**
     * Defines the access level need to set the value
     */
    private AccessLevel writeLevel = new AccessLevel();

    /**
     * Reference to object callback
     */
    ParameterCallback callback;

    /**
     * Checks the given access level against the read access level.
     * 
     * @param _levelRequired Access level to check
     * @throws ParameterSecurityException
     */
    public final void checkRead (
            final int _levelRequired)
            throws ParameterSecurityException {
        try {
            // The parameter's read level is the requirement, and _levelRequired is in fact the
            // caller's level.
            readLevel.checkLevel(_levelRequired);
        } catch (AccessControlSecurityException ex) {
            throw new ParameterSecurityException(
                    "Insufficient access level for read");
        }
    }

    /**
     * Checks the write access level.
     * 
     * @param _levelRequired Access level to check
     * @throws ParameterSecurityException
     */
    public final void checkWrite (
            final int _levelRequired)
            throws ParameterSecurityException {
        try {
            // The parameter's write level is the requirement, and _levelRequired is the caller's
            // level.
            writeLevel.checkLevel(_levelRequired);
        } catch (AccessControlSecurityException ex) {
            throw new ParameterSecurityException(
                    "Insufficient access level for write");
        }
    }

    /**
     * Set the parameter value. To be overridden by a subclass.
     * 
     * @param _value The value to set.
     * @param _accessLevel Access level of user.
     * @throws ParameterException Thrown on error.
     */
    public void setValue (final String _value, final int _accessLevel)
            throws ParameterException {
        // Even the default implementation checks access first, so an unauthorised caller sees a
        // security error rather than "not implemented".
        checkWrite(_accessLevel);
        throw new ParameterException("set not implemented");
    }

    /**
     * Get the parameter value as a string. Default is to perform a security
     * check and fail. To be overridden by a subclass.
     * 
     * @param _accessLevel Required levels of access
     * @throws ParameterException Thrown on error.
     * @return String representing parameter value.
     */
    public String getValue (final int _accessLevel)
            throws ParameterException {
        // Same order as setValue: the access check comes before the not-implemented failure.
        checkRead(_accessLevel);
        throw new ParameterException("get not implemented");
    }
}
