/*
 * Describes an interface by type and address strings plus an ordered list of Property entries, and
 * binds it to XML through Castor. The two strings start null and are set directly. The property
 * list is created empty and edited by index or by value, with replacement by index checked against
 * the current size. marshal, unmarshal, validate and isValid connect the object to XML in the same
 * way as the sibling model classes.
 */
package com.brinono.cgate.tag.model;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class InterfaceType extends OIDType implements java.io.Serializable
{
    private java.lang.String _interfaceType;
    private java.lang.String _interfaceAddress;
    /**
     * Created once in the constructor and never replaced, so iterators and enumerations handed out
     * earlier keep reading the same list.
     */
    private java.util.List<Property> _propertyList;

    public InterfaceType()
    {
        super();
        _propertyList = new ArrayList<Property>();
    }

    public void addProperty(Property vProperty) throws IndexOutOfBoundsException
    {
        _propertyList.add(vProperty);
    }

    public void addProperty(int index, Property vProperty) throws IndexOutOfBoundsException
    {
        // Delegates to ArrayList.add, which accepts 0 through the current size; on an empty list
        // only index 0 works.
        _propertyList.add(index, vProperty);
    }

    public Enumeration<? extends Property> enumerateProperty()
    {
        return Collections.enumeration(_propertyList);
    }

    public java.lang.String getInterfaceAddress()
    {
        return this._interfaceAddress;
    }

    public java.lang.String getInterfaceType()
    {
        return this._interfaceType;
    }

    public Property getProperty(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _propertyList.size())
            return _propertyList.get(index);
        else
        {
            String errorMessage = "getProperty: Index value '" + index + "' not in range [0.." + (_propertyList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public Property[] getProperty()
    {
        Property[] array = new Property[0];
        return (Property[]) _propertyList.toArray(array);
    }

    public int getPropertyCount()
    {
        return _propertyList.size();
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

    public Iterator<? extends Property> iterateProperty()
    {
        // Returns the list's own iterator, so its remove call deletes from this object's
        // properties. Changes made through other methods during iteration may throw
        // ConcurrentModificationException.
        return _propertyList.iterator();
    }

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void removeAllProperty()
    {
        _propertyList.clear();
    }

    public boolean removeProperty(Property vProperty)
    {
        // Uses equals on Property to find the first match; returns false and changes nothing if
        // there is none.
        boolean removed = _propertyList.remove(vProperty);
        return removed;
    }

    public Property removePropertyAt(int index)
    {
        Object obj = _propertyList.remove(index);
        return (Property) obj;
    }

    public void setInterfaceAddress(java.lang.String interfaceAddress)
    {
        this._interfaceAddress = interfaceAddress;
    }

    public void setInterfaceType(java.lang.String interfaceType)
    {
        this._interfaceType = interfaceType;
    }

    public void setProperty(int index, Property vProperty) throws IndexOutOfBoundsException
    {
        // Replacement only: an index equal to the size is rejected here even though addProperty
        // would accept it. With three properties, index 3 throws with range [0..2].
        if(index >= 0 && index < _propertyList.size())
            _propertyList.set(index, vProperty);
        else
        {
            String errorMessage = "setProperty: Index value '" + index + "' not in range [0.." + (_propertyList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public void setProperty(Property[] vPropertyArray)
    {
        _propertyList.clear();
        // After the clear the list holds the array's elements in order; passing the same Property
        // twice stores it twice.
        for(int i = 0; i < vPropertyArray.length; i++)
        {
            _propertyList.add(vPropertyArray[i]);
        }
    }

    public static InterfaceType unmarshal(java.io.Reader reader) throws MarshalException, ValidationException
    {
        return (InterfaceType) Unmarshaller.unmarshal(InterfaceType.class, reader);
    }
    
    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
