package unnamed;

/**
 * Connects the name property to the object's internal name value.
 */
final class NameBinding extends ParameterCallback
{
    NameBinding( NamedObject namedObject )
    {
        this.namedObject = namedObject;
    }

    @Override
    public final void onRead()
    {
        // Copies the internal value into the property before it is read.
        namedObject.nameProperty.value = namedObject.value;
    }

    @Override
    public final void onWrite()
    {
        // Stores a written property value back into the object.
        namedObject.value = namedObject.nameProperty.value;
    }

    private NamedObject namedObject;
}
