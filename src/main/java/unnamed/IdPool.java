/*
 * Keeps a lazily created, class-wide pool of reusable integer ids. acquire removes and returns the
 * oldest pooled id, or 0 when the pool is empty. release adds an id unless it is already present.
 * Both methods are synchronized on the class.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Vector;

public final class IdPool
  {

     private static Vector ids = null;
     private static int maxSize = 50;

     private static synchronized void release(int id)
     {
        ensurePool();
        // Before adding, the oldest ids are discarded until the pool is at most maxSize.
        while (ids.size() > maxSize)
          {
             acquire();
          }
        Integer ni = new Integer(id);
        if (ids.indexOf(ni) < 0)
          {
             ids.addElement(ni);
          }
     }

     public static synchronized int acquire()
     {
        ensurePool();
        try
          {
             Integer ni = (Integer) ids.firstElement();
             ids.removeElement(ni);
             return ni.intValue();
          }
        catch (NoSuchElementException e)
          {
             return 0;
          }
     }

     private static void ensurePool()
     {
        if (ids == null)
          {
             ids = new Vector();
          }
     }

  }
