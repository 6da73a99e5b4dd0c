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
 * Castor element for a network variable of an application, with its ordered list of named
 * Level values. The list starts empty and is never null.
 */
public class NetVar extends TaggedCBusEntityType implements java.io.Serializable
{
    private java.util.List<Level> _levelList;

    public NetVar()
    {
        super();

        // Created here so that no list accessor ever meets a null list.
        _levelList = new ArrayList<Level>();
    }

    /**
     * Accepts null and duplicates; the list keeps levels in the order they were added.
     */
    public void addLevel(Level vLevel) throws IndexOutOfBoundsException
    {
        _levelList.add(vLevel);
    }

    /**
     * An index equal to the count appends; any other index outside 0..count throws from the list.
     */
    public void addLevel(int index, Level vLevel) throws IndexOutOfBoundsException
    {
        _levelList.add(index, vLevel);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Level> enumerateLevel()
    {
        return Collections.enumeration(_levelList);
    }

    public Level getLevel(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _levelList.size())
            return _levelList.get(index);
        else
        {
            // With no levels the message reads "[0..-1]", since the upper bound is the size minus
            // one.
            String errorMessage = "getLevel: Index value '" + index + "' not in range [0.." + (_levelList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Level[] getLevel()
    {
        Level[] array = new Level[0];
        // The empty array makes toArray allocate a new one of exactly the list's size.
        return (Level[]) _levelList.toArray(array);
    }

    public int getLevelCount()
    {
        return _levelList.size();
    }

    public Iterator<? extends Level> iterateLevel()
    {
        // The iterator is live, so its remove takes the level out of this variable.
        return _levelList.iterator();
    }

    public void removeAllLevel()
    {
        _levelList.clear();
    }

    public boolean removeLevel(Level vLevel)
    {
        // Removes only the first entry equal to the argument and reports whether one was found.
        boolean removed = _levelList.remove(vLevel);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Level removeLevelAt(int index)
    {
        // An int argument selects List.remove(int), which removes by position and not by value.
        Object obj = _levelList.remove(index);
        return (Level) obj;
    }

    public void setLevel(int index, Level vLevel) throws IndexOutOfBoundsException
    {
        // Unlike addLevel(int, ...), this rejects an index equal to the count.
        if(index >= 0 && index < _levelList.size())
            _levelList.set(index, vLevel);
        else
        {
            String errorMessage = "setLevel: Index value '" + index + "' not in range [0.." + (_levelList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setLevel(Level[] vLevelArray)
    {
        _levelList.clear();
        for(int i = 0; i < vLevelArray.length; i++)
        {
            _levelList.add(vLevelArray[i]);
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
     * Reads one NetVar element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static NetVar unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (NetVar) Unmarshaller.unmarshal(NetVar.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is created on each call, so no state is kept between validations.
        validator.validate(this);
    }
}
