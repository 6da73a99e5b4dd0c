package unnamed;

/**
 * Node holding a reference to the object that owns its parameters.
 */
public class ParameterNode {

    /**
     * Object containing parameter
     */
    public CBusUnitInfo owner = null;

    /**
     * Default Constructor
     * 
     * @param _owner The object that contains the parameter.
     */
    public ParameterNode(CBusUnitInfo _owner) {
        super();
        // The owner may be null; getOwner returns it as given.
        owner = _owner;
    }

    /**
     * Index setter; does nothing.
     * 
     * @param _index Index of the parameter
     */
    private void setIndex(int _index) {
    }

    /**
     * Label setter; does nothing unless overridden.
     * 
     * @param _label Label of the parameter.
     */
    public void setLabel(String _label) {
    }

    /**
     * Indicates that this parameter is hidden.
     * 
     * @return false unless overridden.
     */
    public boolean isHidden() {
        // Always false unless overridden; the hidden field is never read.
        return false;
    }

    /**
     * Get the objects that owns this parameter.
     * 
     * @return the object that owns this parameter.
     */
    public final CBusUnitInfo getOwner() {
        return owner;
    }

    /**
     * The index of the parameter
     */
    private int index;

    /**
     * Indicates if parameter is hidden.
     */
    private boolean hidden;
}
