/*
 * Holds an object, its parent, the Castor XML class descriptor of each, and the path to the
 * object, all package-private and set directly by callers.
 */
package unnamed;

import org.exolab.castor.xml.XMLClassDescriptor;

public final class PathResult {
        Object                object;
        Object                parent;
        XMLClassDescriptor    descriptor;
        XMLClassDescriptor    parentDescriptor;
        String                pathToObject;

        private CGateTagDatabase tagDatabase;

        public PathResult(CGateTagDatabase tagDatabase) {
        }

        /**
         * Object, parent and both descriptors print as class names or "null"; the path prints as
         * it is, or "null" when unset.
         */
        public final String toString() {
            
            return "object="           + (object           != null ? object.getClass().getName()           : "null")
                + " parent="           + (parent           != null ? parent.getClass().getName()           : "null")
                + " descriptor="       + (descriptor       != null ? descriptor.getClass().getName()       : "null")
                + " parentdescriptor=" + (parentDescriptor != null ? parentDescriptor.getClass().getName() : "null")
                + " pathToObject="             + pathToObject
                + " ";
            
        }
        
    }
