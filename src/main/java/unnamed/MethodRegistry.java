package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Method registry. Used to register methods for invocation by name.
 */
public final class MethodRegistry
{

    /**
     * Hashtable that registers method names.
     */
    public Hashtable<String, ExposedMethod> methods =
            new Hashtable<String, ExposedMethod>();

    /**
     * Registers a method by its lower-cased name.
     * 
     * @param m The method to register
     */
    public final void register (final ExposedMethod m)
    {
        // Keys are lower-cased, and registering the same name again replaces the earlier method
        // without notice. A null name throws.
        methods.put(m.name.toLowerCase(), m);
    }

    /**
     * Searches for an exposed  method.
     * 
     * @param _name Name of the method
     * @return The found ExposedMethod, else null.
     */
    private ExposedMethod find (final String _name)
    {
        // The lookup is lower-cased, matching the keys used at registration.
        ExposedMethod method = methods.get(_name.toLowerCase());
        return method;
    }

    /**
     * Invokes an exposed method with the given parameters.
     * 
     * @param _name Name of method to execute
     * @param _aLevel Access level of the caller
     * @param _at Arguments of the method
     * @param _rl Response listener
     * @return the method result.
     * @throws MethodException Throws if the method could not be found.
     */
    public final MethodResult invoke (
            final String _name,
            final int _aLevel,
            final StringTokenizer _at,
            final ResponseListener _rl)
            throws MethodException
    {
        // Lower-cased lookup, as in find.
        ExposedMethod method = methods.get(_name.toLowerCase());
        if (method == null)
        {
            throw new MethodNotFoundException("Method " + _name
                    + " not found");
        }
        return method.invoke(_aLevel, _at, _rl);
    }

    /**
     * Return comma separated names of all methods.
     * 
     * @return  Comma separated names of all methods.
     */
    public final String getMethodNames ()
    {
        String m = "";
        Enumeration<ExposedMethod> it = methods.elements();
        while (it.hasMoreElements())
        {
            ExposedMethod method = (ExposedMethod) it.nextElement();
            // The original casing of the name is output, in Hashtable order, which is not sorted.
            m += method.name;
            // A comma is added only between entries; an empty registry gives an empty string.
            if (it.hasMoreElements())
            {
                m += ",";
            }
        }
        return m;
    }

    /**
     * Returns all method descriptions
     * 
     * @return An array of all method descriptions.
     */
    public final String[] getMethodDescriptions ()
    {
        // The array is sized before the loop, so changes made by another thread during the walk
        // can leave it short or throw.
        String[] m = new String[methods.size()];
        int x = 0;
        Enumeration<ExposedMethod> it = methods.elements();
        while (it.hasMoreElements())
        {
            ExposedMethod method = (ExposedMethod) it.nextElement();
            m[x] = method.name + " - " + method.description;
            x++;
        }
        return m;
    }
}
