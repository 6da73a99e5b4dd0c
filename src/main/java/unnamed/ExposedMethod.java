package unnamed;

import com.brinono.cgate.sys.expose.AccessControlSecurityException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.StringTokenizer;

/**
 * An ExposedMethod records the name, security, description and implementation
 * of a method.
 */
public final class ExposedMethod {

    /**
     * The name of the method.
     */
    public String name;

    /**
     * Human readable method description
     */
    public String description;

    /**
     * Get the method description.
     * 
     * @return the human readable method description.
     */
    public final String getDescription () {
        return description;
    }

    /**
     * Access level needed to execute the method.
     */
    private AccessLevel accessLevel = new AccessLevel();

    /**
     * Callback object
     */
    private ParameterCallback callback;

    /**
     * Constructs an unnamed ExposedMethod with no access level.
     */
    public ExposedMethod () {
    }

    /**
     * Constructs an named ExposedMethod with no access level.
     * 
     * @param _name Method name
     * @param _description Human readable description
     */
    private ExposedMethod (String _name, String _description) {
        name = _name;
        description = _description;
    }

    /**
     * Sets the name of an ExposedMethod.
     * 
     * @param s The method name.
     */
    private void setName (String s) {
        name = s;
    }

    /**
     * Gets the name of the method.
     * 
     * @return String representing the method name.
     */
    public final String getName () {
        return name;
    }

    /**
     * Constructs an named ExposedMethod with an access level.
     * 
     * @param _name Method name
     * @param _description Human readable description
     * @param _aLevel Access level required to execute method
     * @param _callback Ref to callback object.
     */
    public ExposedMethod (String _name, String _description, int _aLevel,
            ParameterCallback _callback) {
        name = _name;
        description = _description;
        // The level is written straight into the AccessLevel field, with no range check.
        accessLevel.level = _aLevel;
        callback = _callback;
    }

    /**
     * Checks that access level of a logged in user is high enough.
     * 
     * @throws MethodSecurityException
     */
    private void checkAccess (int _allowableAccessLevel)
            throws MethodSecurityException {
        // An AccessLevel shortfall is turned into the method-level exception type.
        try {
            accessLevel.checkLevel(_allowableAccessLevel);
        } catch (AccessControlSecurityException ex) {
            throw new MethodSecurityException(
                    "Insufficient access level to run method");
        }
    }

    /**
     * Invokes the method without a response listener.
     * 
     * @param _at StringTokenizer of String after the command name.
     * @throws MethodException
     */
    private MethodResult invokeWithoutContext (final int _aLevel,
            final StringTokenizer _at)
            throws MethodException {
        // A null listener is passed straight through to the callback's execute.
        return invoke(_aLevel, _at, null);
    }

    /**
     * Invokes the method after first checking user access level.
     * 
     * @param _at StringTokenizer of String after the command name.
     * @throws MethodException
     */
    public final MethodResult invoke (
            int _allowableAccessLevel,
            final StringTokenizer _at,
            final ResponseListener _rl) throws MethodException {
        // With no callback the method is reported as not exposed, and the access check is skipped
        // entirely.
        if (callback != null) {
            try {
                // The same conversion as checkAccess, done inline; the caller's level must be at
                // least the method's level.
                accessLevel.checkLevel(_allowableAccessLevel);
            } catch (AccessControlSecurityException ex) {
                throw new MethodSecurityException(
                        "Insufficient access level to run method");
            }
            // The result is returned as the callback gives it, with no success check.
            return callback.execute(_at, _rl);
        }
        throw new MethodException("Method not exposed");
    }
}
