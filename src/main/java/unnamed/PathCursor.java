/*
 * Holds an object, its parent, two path strings and a field filter name and value, all
 * package-private and set directly by callers.
 */
package unnamed;

public final class PathCursor {

        Object      object;
        Object      parent;
        String      pathToObject;
        String      pathRemaining;
        
        String fieldFilterName          = null;
        String fieldFilterValue         = null;

        private CGateTagDatabase tagDatabase;

        public PathCursor(CGateTagDatabase tagDatabase) {
        }
        
        /**
         * Prints only class names for object and parent, and "null" for unset fields; the label
         * pathRemainingAfterObject shows the pathRemaining field.
         */
        public final String toString() {
            
            return "object="          + (object          != null ? object.getClass().getName()          : "null")
                + " parent="          + (parent          != null ? parent.getClass().getName()          : "null")
                + " pathToObject="             + pathToObject
                + " pathRemainingAfterObject=" + pathRemaining        
                + " fieldFilterName="          + fieldFilterName
                + " fieldFilterValue="         + fieldFilterValue
                + " ";
            
        }
        
    }
