package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Parameter registry. Holds parameters by their lower-cased names.
 *
 */
public class ParameterRegistry {
    /**
     * Table of all registered parameters.
     */
    private Hashtable<String, Parameter> parameters;

    /**
     * Default Constructor.
     */
    public ParameterRegistry() {
        parameters = new Hashtable<String, Parameter>();
    }

    /**
     * Registers a parameter.
     * 
     * @param p The parameter to register.
     */
    public final void register(final Parameter p) {
        // Keys are lower-cased; a second parameter with the same name in any case replaces the
        // first.
        parameters.put(p.name.toLowerCase(), p);
    }

    /**
     * Unregisters a parameter.
     * 
     * @param _name Name of the parameter to unregister.
     */
    public final void unregister(final String _name) {
        // Removal lower-cases the name, like the get and set lookups below.
        parameters.remove(_name.toLowerCase());
    }

    /**
     * Searches for a registered parameter.
     * 
     * @param _name Name of the parameter
     * @return the found Parameter, else null.
     */
    private Parameter find(final String _name) {
        Parameter param = parameters.get(_name);
        return param;
    }

    /**
     * Calls get on a parameter.
     * 
     * @param _name Name of parameter
     * @param _accessLevel Access level of the user
     * @return String representing the parameter contents.
     * @throws ParameterException
     */
    public String getValue(
                final String _name,
                final int _accessLevel)
                throws ParameterException {
        // The lookup is lower-cased, matching the keys used at registration.
        Parameter param = parameters.get(_name.toLowerCase());
        // Find the parameter
        if (param == null) {
            // A missing name gives a not-found error before any access check.
            throw new ParameterNotFoundException("Parameter "
                        + _name + " not found");
            }
            
            // Test if u can read the parameter
            param.checkRead(_accessLevel);
            
            // Return the parameter value to the user
            return param.getValue(_accessLevel);
            }
            
            /**
             * Calls set on a parameter.
             * 
             * @param _name Name of parameter
             * @param _accessLevel Access level of the user
             * @param _newValue Value to set
             * @throws ParameterException
             */
    public void setValue(
                final String _name,
                final String _newValue,
                final int _accessLevel)
                throws ParameterException {
        // Lower-cased lookup, as in getValue.
        Parameter param = parameters.get(_name.toLowerCase());
        if (param == null) {
            throw new ParameterNotFoundException("Parameter "
                        + _name + " not found");
        }
        // This checks writes here and again inside setValue; both use the same level, so the
        // result is the same.
        param.checkWrite(_accessLevel);
        param.setValue(_newValue, _accessLevel);
    }

    /**
     * Returns a comma separated list of user level parameter names
     * 
     * @return String list of comma separated parameter names
     */
    public String getParameterNames() {
        String m = "";
        Enumeration<Parameter> it = parameters.elements();
        while (it.hasMoreElements()) {
            // Order follows the Hashtable, not the names; use getSortedNames for sorted output.
            Parameter method = it.nextElement();
            m += method.name;
            if (it.hasMoreElements()) {
                m += ",";
            }
        }
        return m;
    }

    /**
     * Returns a list of user level parameter names and their descriptions.
     * 
     * @return Array of "name - description" strings
     */
    public String[] getParameterDescriptions() {
        // The array is sized up front and filled in Hashtable order.
        String[] m = new String[parameters.size()];
        int x = 0;
        Enumeration<Parameter> it = parameters.elements();
        while (it.hasMoreElements()) {
            Parameter method = it.nextElement();
            m[x] = method.name + " - " + method.description;
            x++;
        }
        return m;
    }

    /**
     * Returns a sorted enumeration of parameter names of all parameters
     * registered on the parameter registry.
     * 
     * @return Sorted enumeration of parameter names
     */
    public Enumeration<String> getSortedNames() {
        // The TreeMap sorts the lower-cased keys, but the names returned keep their registered
        // casing.
        TreeMap<String, Parameter> tm = new TreeMap<String, Parameter>(parameters);
        Set<String> s = tm.keySet();
        Vector<String> keys = new Vector<String>();
        for (Iterator<String> i = s.iterator(); i.hasNext();) {
            String key = (String) i.next();
            // The get is on the live table, so an entry removed since the copy is skipped.
            Parameter p = parameters.get(key);
            if (p != null) {
                keys.add(p.name);
            }
        }
        return (keys.elements());
    }
}
