/*
 * Multimap from string keys to lists of objects, with every method synchronized on the index. add3
 * keeps each object at most once per key. A key keeps its list, possibly empty, after removals.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class TagNameIndex {
    
    private HashMap<String, List<Object>> valuesByKey = new HashMap<String, List<Object>>();
    
    public final synchronized boolean add3(String key, Object o) {
        
        // A null key is rejected with false; otherwise the method returns true, even when o was
        // already listed and nothing changed.
        if (key == null)
            
            return false;
        
        List<Object> objects;
        
        if ((objects = valuesByKey.get(key)) == null) {
            
            objects = new ArrayList<Object>();
            objects.add(o);
            valuesByKey.put(key, objects);
            
        }
        
        else if (!objects.contains(o))
            
            objects.add(o);
        
        return true;
        
    }
    
    public final synchronized boolean remove(String key, Object o) {
        
        if (key == null || o == null)
            
            return false;
        
        List<Object> objects;
        
        // Every equal copy of o is removed, and the method returns true whenever the key exists,
        // even if o was absent. It leaves an empty list behind, so valuesFor then gives an empty
        // array rather than null.
        if ((objects = valuesByKey.get(key)) == null)
            
            return false;
        
        while (objects.remove(o));
        
        return true;
        
    }
    
    public final synchronized Object[] valuesFor(String key) {
        
        if (key == null)
            
            return null;
        
        List<Object> objects;
        
        if ((objects = valuesByKey.get(key)) == null)
            
            return null;
        
        // The result is a fresh array, so callers cannot alter the stored list through it.
        return objects.toArray();
        
    }
    
    public final synchronized void clear() {
        
        valuesByKey.clear();
        
    }
    
    /**
     * Returns all values whose key contains "tagPart", ignoring case; all
     * values when tagPart is null or empty.
     */
    public final synchronized ArrayList<Object> matching(String tagPart) {
        
        Iterator<String> iterator = valuesByKey.keySet().iterator();
        ArrayList<Object>        result = new ArrayList<Object>();
        
        while (iterator.hasNext()) {
            
            String next = iterator.next();
            
            // Keys are matched by substring, ignoring case: "kit" finds "Kitchen Light".
            if (tagPart != null && tagPart != "")
                if (!next.toLowerCase().contains(tagPart.toLowerCase()))
                    
                    continue;
            
            List<Object> objects = valuesByKey.get(next);
            for (int count = 0; count < objects.size(); )
                
                result.add(objects.get(count++));
            
        }
        
        return result;
        
    }
    
}
