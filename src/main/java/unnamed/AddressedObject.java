/*
 * Holds an object together with a name; both are set in the constructor and read back through
 * getObject and getName.
 */
package unnamed;

public final class AddressedObject {
        
        Object  object = null;
        String  name = "";

        private CGateTagDatabase tagDatabase;

        public AddressedObject(CGateTagDatabase tagDatabase, Object object, String name) {

            this.object = object;
            this.name = name;

        }

        public final Object  getObject() {

            return object;

        }

        public final String getName() {

            return name;

        }
        
    }
