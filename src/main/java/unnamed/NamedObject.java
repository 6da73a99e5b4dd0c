package unnamed;

/**
 * Base class for objects that have a name which is exposed
 * in the object model.
 */

public class NamedObject extends ConfigurableComponent
{

    /**
     * Leaves the name value and property unset.
     */
    NamedObject()
    {

    }

    /**
     * Construct a new object with a name, its index and its application.
     */
    NamedObject( int index, CBusApplication application )
    {
        /*
         * Initialize the name of the object so that there is not
         * a problem with nulls.
         */
        this.value = "";
        /* Expose a name to the object model */
        this.nameProperty = new StringParameter(
            "Name",
            "The name of this object"
            , 2
            , 3, new NameBinding( this ), "unknown"
            );
        // Registers the name with the object model. Reads and writes go through NameBinding.
        this.properties.register( nameProperty );
        this.index = index;
        this.parent = application;

    }

    /**
     * The CBusApplication for this object, set at the time
     * the object is constructed.
     */
    public CBusApplication parent;
    /**
     * The index number of the object in its context.
     */
    public int index;

    public final CBusApplication getMethodTable()
    {
        return this.parent;
    }

    public final int getIndex()
    {
        return this.index;
    }

    private String label;
    protected String value;
    StringParameter nameProperty;
}
