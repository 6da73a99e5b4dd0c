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

/**
 * Castor element for one node of a location tree; it holds its child locations in order, so
 * locations nest to any depth. The child list starts empty and is never null.
 */
public class Location extends OIDType implements java.io.Serializable
{
    private java.util.List<Location> _locationList;

    public Location()
    {
        super();

        // Created here so that no list accessor ever meets a null list.
        _locationList = new ArrayList<Location>();
    }

    /**
     * Accepts null and duplicates, so the same node can sit in the list twice.
     */
    public void addLocation(Location vLocation) throws IndexOutOfBoundsException
    {
        _locationList.add(vLocation);
    }

    /**
     * An index equal to the count appends; any other index outside 0..count throws from the list.
     */
    public void addLocation(int index, Location vLocation) throws IndexOutOfBoundsException
    {
        _locationList.add(index, vLocation);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Location> enumerateLocation()
    {
        return Collections.enumeration(_locationList);
    }

    public Location getLocation(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _locationList.size())
            return _locationList.get(index);
        else
        {
            // With an empty list the message reads "[0..-1]", since the upper bound is the size
            // minus one.
            String errorMessage = "getLocation: Index value '" + index + "' not in range [0.." + (_locationList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Location[] getLocation()
    {
        Location[] array = new Location[0];
        // The empty array makes toArray allocate a new one of exactly the list's size.
        return (Location[]) _locationList.toArray(array);
    }

    public int getLocationCount()
    {
        return _locationList.size();
    }

    public Iterator<? extends Location> iterateLocation()
    {
        // The iterator is live, so its remove takes the child out of this node.
        return _locationList.iterator();
    }

    public void removeAllLocation()
    {
        _locationList.clear();
    }

    public boolean removeLocation(Location vLocation)
    {
        // Removes only the first entry equal to the argument and reports whether one was found.
        boolean removed = _locationList.remove(vLocation);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Location removeLocationAt(int index)
    {
        // An int argument selects List.remove(int), which removes by position and not by value.
        Object obj = _locationList.remove(index);
        return (Location) obj;
    }

    public void setLocation(int index, Location vLocation) throws IndexOutOfBoundsException
    {
        // Unlike addLocation(int, ...), this rejects an index equal to the count.
        if(index >= 0 && index < _locationList.size())
            _locationList.set(index, vLocation);
        else
        {
            String errorMessage = "setLocation: Index value '" + index + "' not in range [0.." + (_locationList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setLocation(Location[] vLocationArray)
    {
        _locationList.clear();
        for(int i = 0; i < vLocationArray.length; i++)
        {
            _locationList.add(vLocationArray[i]);
        }
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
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

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one Location element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Location unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (Location) Unmarshaller.unmarshal(Location.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        // A new Validator is created on each call, so no state is kept between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
