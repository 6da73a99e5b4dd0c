package com.brinono.cgate.tag.model;

import java.util.ArrayList;

import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor base type of the bus entities that have an address and a tag: the address (a decimal
 * string that callers parse), the tag name, a free-text description, an optional Display and an
 * ordered list of location references. Everything starts null or empty.
 */
public abstract class TaggedCBusEntityType extends OIDType implements java.io.Serializable
{
    private java.lang.String _address;
    private java.lang.String _tagName;
    private java.lang.String _description;
    private Display _display;
    private java.util.List<LocationReference> _locationReferenceList;

    public TaggedCBusEntityType()
    {
        super();
        // The list is created here so it is never null; the count and array getters rely on that.
        _locationReferenceList = new ArrayList<LocationReference>();
    }

    public void addLocationReference(LocationReference vLocationReference) throws IndexOutOfBoundsException
    {
        // Appends in order; null and duplicate references are accepted as they are.
        _locationReferenceList.add(vLocationReference);
    }

    public java.lang.String getAddress()
    {
        return this._address;
    }

    public java.lang.String getDescription()
    {
        return this._description;
    }

    public Display getDisplay()
    {
        return this._display;
    }

    public LocationReference getLocationReference(int index) throws IndexOutOfBoundsException
    {
        // Explicit check so the message names the method; on an empty list the range reads
        // [0..-1].
        if(index >= 0 && index < _locationReferenceList.size())
            return _locationReferenceList.get(index);
        else
        {
            String errorMessage = "getLocationReference: Index value '" + index + "' not in range [0.." + (_locationReferenceList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null.
     */
    public LocationReference[] getLocationReference()
    {
        LocationReference[] array = new LocationReference[0];
        // With a zero-length array, toArray allocates one of the right size; an empty list gives
        // an empty array.
        return (LocationReference[]) _locationReferenceList.toArray(array);
    }

    public int getLocationReferenceCount()
    {
        return _locationReferenceList.size();
    }

    public java.lang.String getTagName()
    {
        return this._tagName;
    }

    @Override
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }

        return true;
    }

    /**
     * Stores the address as given; it is not parsed or range-checked here.
     */
    public void setAddress(java.lang.String address)
    {
        this._address = address;
    }

    public void setDescription(java.lang.String description)
    {
        this._description = description;
    }

    public void setDisplay(Display display)
    {
        // Passing null removes the display.
        this._display = display;
    }

    public void setTagName(java.lang.String tagName)
    {
        // No format or uniqueness check; the tag name is stored as given.
        this._tagName = tagName;
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates the full runtime type, so subclasses get their own descriptor checks.
        validator.validate(this);
    }
}
