/*
 * Base for registry objects: it holds a numeric connection state, a registry of named properties
 * and a registry of invokable methods, and it accepts or rejects the rest of an address during
 * resolution. Caller-supplied property and method names pass through AddressResolver.normalizeKey
 * (dashes removed, lowercased) before lookup, and the caller's access level goes to the registries
 * with each request. The State property is kept current by StateRefresher, which copies
 * getStateName into it on read. The static getContext helpers walk from a parameter, unit info or
 * listener through its response to the access context and return that context's trace.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.ParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class ManagedObject extends CopyableTreeBase
  {

     public ObjectSignature signature = new ObjectSignature();
     /**
      * Starts as UNKNOWN_STATE (0), and the value doubles as an index into stateNames.
      */
     public int state = UNKNOWN_STATE;

     /**
      * Codes 0..5 line up with the positions in stateNames, and MIN_STATE and MAX_STATE bound what
      * setState accepts. Adding a state means extending all three together.
      */
     private static int UNKNOWN_STATE = 0;
     private static int NEW_STATE = 1;
     private static int SYNC_STATE = 2;
     private static int OK_STATE = 3;
     private static int ERROR_STATE = 4;
     private static int DELETED_STATE = 5;

     private static int MIN_STATE = UNKNOWN_STATE;
     private static int MAX_STATE = DELETED_STATE;

     /**
      * Created on the first setState call, then used as this object's monitor for state changes.
      */
     public Object lock = null;

     public static String[] stateNames = { "unknown", "new", "sync", "ok",
                                          "error", "deleted" };

     // Properties
     public ParameterRegistry properties = new ParameterRegistry();
     IntParameter eventLevelProperty =
        new IntParameter("EventLevel",
                         "The level of displayed events for this object",
                         2,
                         3,
                         new StateSwapAction(this),
                         5, 0, 9);
     StringParameter stateProperty;

     // Methods
     public MethodRegistry methods;

     // Constructor

     public ManagedObject()
     {
        super();
        properties.register(eventLevelProperty);
        // StateRefresher.onRead assigns this field's value from getStateName, so the field must
        // exist before the property is read.
        stateProperty = new StringParameter("State",
                                            "The state of connection of this object",
                                            2,
                                            8,
                                            new StateRefresher(this),
                                            "unknown");
        properties.register(stateProperty);
        methods = new MethodRegistry();
        // Every managed object exposes "gc", registered before any subclass constructor body runs.
        methods.register(
           new ExposedMethod("gc",
                             "Perform a global garbage collection",
                             3,
                             new GcAction(this)));
     }

     /**
      * Returns true only when the state actually changes. A code outside 0..5, or the current
      * code, leaves the state untouched and returns false; for example, setState(3) on an object
      * already in state 3 returns false.
      */
     public boolean setState(int state)
     {
        if (lock == null)
          {
             lock = new Object();
          }
        synchronized (lock)
          {
             if (state < MIN_STATE || state > MAX_STATE)
               {
                  // Out of bounds
                  return false;
               }
             if (this.state == state)
               {
                  return false;
               }
             this.state = state;
             return true;
          }
     }

     public int getState()
     {
        return state;
     }

     public final String getStateName()
     {
        // Uses the numeric state as an index: 3 gives "ok" and 5 gives "deleted".
        return stateNames[getState()];
     }

     /**
      * Does nothing by default; subclasses may override it.
      */
     public void onTick()
     {
     }

     public boolean isState(int state)
     {
        if (getState() == state)
          {
             return true;
          }
        return false;
     }

     public final boolean isOk()
     {
        return (isState(OK_STATE));
     }

     public final ObjectSignature getSignature()
     {
        return signature;
     }

     /**
      * Adds this object to the matches when no address parts remain,
      * otherwise the address is rejected.
      */
     public void resolve(StringTokenizer hier,
                         boolean ignoreExtensions,
                         EntityList res,
                         boolean includeAll,
                         String methodName) throws AddressParseException
     {
        if (!(hier.hasMoreTokens()))
          {
             res.add(this);
          }
        else
          {
             throw new AddressSyntaxException();
          }
     }

     /**
      * Normalizes the name, looks it up in the method registry and passes the caller's access
      * level to ExposedMethod.invoke, so "G-C" is looked up as "gc". An unknown name throws
      * MethodNotFoundException that reports the normalized key.
      */
     public final MethodResult invokeMethod(String name,
                                                AccessContext access,
                                                StringTokenizer args,
                                                ResponseListener respTo)
        throws MethodException
     {
        if (methods == null)
          {
             throw new MethodNotFoundException("Method " + name
                                                  + " not found.");
          }
        String key = AddressResolver.normalizeKey(name);
        int level = access.accessLevel;
        ExposedMethod method = getMethodTable().methods.get(key);
        if (method == null)
          {
             throw new MethodNotFoundException("Method " + key
                                                  + " not found");
          }
        return method.invoke(level, args, respTo);
     }

     public final MethodResult invokeMethod(String name,
                                                AccessContext access,
                                                String args,
                                                ResponseListener respTo)
        throws MethodException
     {
        // Splits the argument string on whitespace, the default StringTokenizer delimiters.
        return invokeMethod(name, access, new StringTokenizer(args), respTo);
     }

     public final String getProperty(String name, AccessContext access)
        throws ParameterException
     {
        // Property keys are normalized the same way as method names, and the caller's access level
        // goes to the parameter registry with the request.
        return getPropertyTable().getValue(AddressResolver.normalizeKey(name), access.accessLevel);
     }

     public final void setProperty(String name,
                                   String value,
                                   AccessContext access)
        throws ParameterException
     {
        getPropertyTable().setValue(AddressResolver.normalizeKey(name), value, access.accessLevel);
     }

     public final String getPropertySummary()
     {
        // Returns the registry's getParameterNames result, whereas getPropertyNames below returns
        // the descriptions.
        return getPropertyTable().getParameterNames();
     }

     public final String[] getPropertyNames()
     {
        return getPropertyTable().getParameterDescriptions();
     }

     public final Enumeration<String> getPropertyKeys()
     {
        return getPropertyTable().getSortedNames();
     }

     /**
      * Joins method names with commas and no trailing separator, in the registry's enumeration
      * order; an object with no methods gives an empty string.
      */
     public final String getMethodNames()
     {
        String result = "";
        ExposedMethod current = null;
        for (final Enumeration e = getMethodTable().methods.elements();
             e.hasMoreElements(); )
          {
             current = (ExposedMethod) e.nextElement();
             result += current.name;
             if (e.hasMoreElements())
               {
                  result += ",";
               }
          }
        return result;
     }

     private String[] getMethodDescriptions()
     {
        // Each entry reads "name - description", in the same order as getMethodNames.
        String[] descs = new String[getMethodTable().methods.size()];
        int i = 0;
        ExposedMethod current = null;
        for (final Enumeration e = getMethodTable().methods.elements();
             e.hasMoreElements(); )
          {
             current = (ExposedMethod) e.nextElement();
             descs[i] = current.name + " - " + current.description;
             i++;
          }
        return descs;
     }

     /**
      * Walks from the parameter to its owner, then to the owner's response and its access context,
      * returning null at the first missing link and otherwise the context's trace.
      */
     public static AccessToken getContext(ParameterNode param)
     {
        if (param == null)
          {
             return null;
          }
        CBusUnitInfo livec = param.getOwner();
        if (livec == null)
          {
             return null;
          }
        Response res = livec.response;
        if (res == null)
          {
             return null;
          }
        AccessContext ctx = res.accessContext;
        if (ctx == null)
          {
             return null;
          }
        return ctx.getTrace();
     }

     /**
      * Same chain as above, starting from the unit info itself.
      */
     public static AccessToken getContext(CBusUnitInfo cgate)
     {
        if (cgate == null)
          {
             return null;
          }
        Response res = cgate.response;
        if (res == null)
          {
             return null;
          }
        AccessContext ctx = res.accessContext;
        if (ctx == null)
          {
             return null;
          }
        return ctx.getTrace();
     }

     /**
      * Same chain as above, starting from the listener's owner.
      */
     public static AccessToken getContext(ResponseListener listener)
     {
        if (listener == null)
          {
             return null;
          }
        CBusUnitInfo cgate = listener.getOwner();
        if (cgate == null)
          {
             return null;
          }
        Response res = cgate.response;
        if (res == null)
          {
             return null;
          }
        AccessContext ctx = res.accessContext;
        if (ctx == null)
          {
             return null;
          }
        return ctx.getTrace();
     }

     private ParameterRegistry getPropertyTable()
     {
        return properties;
     }

     private MethodRegistry getMethodTable()
     {
        return methods;
     }

  }
