/*
 * Keeps a static two-way map between lowercased names and managed objects. byName and byObject are
 * updated together so that each name maps to one object and each object to one name. Lookups
 * lowercase the requested name, which makes them case-insensitive, and lookupAll("*") wraps every
 * registered object in one list.
 */
package unnamed;

import java.util.Hashtable;

public final class ObjectRegistry
  {

     private static Hashtable byName = new Hashtable();
     private static Hashtable byObject = new Hashtable();

     public static void register(String name, ManagedObject obj)
     {
        name = name.toLowerCase();
        // Re-registering a name replaces the old object in byName and drops its reverse entry in
        // byObject.
        Object oldObj = byName.put(name, obj);
        if (oldObj != null && oldObj != obj)
          {
             byObject.remove(oldObj);
          }
        // Re-registering an object under a new name drops its old name: after register("A", x) and
        // register("B", x), only "b" maps to x.
        Object oldName = byObject.put(obj, name);
        if (oldName != null && !oldName.equals(name))
          {
             byName.remove(oldName);
          }
     }

     public static void unregister(ManagedObject obj)
     {
        // Unregistering an object that was never registered changes nothing; a registered one
        // loses both its entries.
        String name = (String) byObject.get(obj);
        byObject.remove(obj);
        if (name != null)
          {
             byName.remove(name);
          }
     }

     public static EntityList lookupAll(String name)
     {
        if (name == null)
          {
             return null;
          }
        if (name.equals("*"))
          {
             // The literal "*" wraps the whole name table instead of doing a single lookup.
             return new EntityList(byName);
          }
        else
          {
             // Because names are stored lowercased, "HOME" finds an object registered as "home".
             name = name.toLowerCase();
             return new EntityList((ManagedObject) byName.get(name));
          }
     }

     private static String nameOf(ManagedObject obj)
     {
        return (String) byObject.get(obj);
     }

     public static ManagedObject lookup(String name)
     {
        if (name == null)
          {
             return null;
          }
        name = name.toLowerCase();
        ManagedObject result = (ManagedObject) byName.get(name);
        return result;
     }

  }
