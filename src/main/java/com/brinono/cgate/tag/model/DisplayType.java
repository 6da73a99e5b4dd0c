/*
 * Holds an ordered list of Property entries on top of the OID base and binds it to XML through
 * Castor. Callers build the list with the add and set methods and read it by index, iterator,
 * enumeration or array copy. They then write the object with marshal, or rebuild one from a reader
 * with unmarshal. validate runs Castor's descriptor-driven check over the whole object, and
 * isValid reports the same check as a boolean.
 */
package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class DisplayType extends OIDType implements java.io.Serializable
{
    /**
     * Created empty by the constructor and never replaced, so every accessor works on this one
     * list; order is insertion order and duplicates are kept.
     */
    private java.util.List<Property> _propertyList;

    public DisplayType()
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
        _propertyList.add(index, vProperty);
    }

    public java.util.Enumeration<? extends Property> enumerateProperty()
    {
        return Collections.enumeration(_propertyList);
    }
    
    public Property getProperty(int index) throws IndexOutOfBoundsException
    {
        // Bounds are checked here rather than left to the list so the exception names the valid
        // range. On an empty list the range reads [0..-1], and index 3 on a three-element list is
        // rejected.
        if(index >= 0 && index < _propertyList.size())
            return (Property) _propertyList.get(index);
        else
        {
            String errorMessage = "getProperty: Index value '" + index + "' not in range [0.." + (_propertyList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public Property[] getProperty()
    {
        // With a zero-length argument, toArray allocates a fresh array sized to the list. Changing
        // the returned array leaves the list alone, although the Property objects themselves are
        // shared.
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
        boolean removed = _propertyList.remove(vProperty);
        
        return removed;
    }
    
    public Property removePropertyAt(int index)
    {
        Object obj = _propertyList.remove(index);
        return (Property) obj;
    }
    
    public void setProperty(int index, Property vProperty) throws IndexOutOfBoundsException
    {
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
        // Clearing before copying makes the list end up holding exactly the array's elements in
        // array order rather than appending to the old contents.
        _propertyList.clear();
        for(int i = 0; i < vPropertyArray.length; i++)
        {
            _propertyList.add(vPropertyArray[i]);
        }
    }
    
    public static DisplayType unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (DisplayType) Unmarshaller.unmarshal(DisplayType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
