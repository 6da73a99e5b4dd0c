/*
 * Models a tagged group entity for XML binding through Castor: two optional flags, area and
 * phantom, an optional snapshot and tags object, and an ordered list of Level entries. Each flag
 * is paired with a has-marker so a caller can tell a false that was never set from one set
 * explicitly. setArea and setPhantom raise the marker, and deleteArea and deletePhantom lower it.
 * The level list follows the same add, read, remove and replace pattern as the other list-bearing
 * model classes. marshal, unmarshal, validate and isValid link the object to XML.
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

public class GroupType extends TaggedCBusEntityType implements java.io.Serializable
{
    private boolean _area = false;
    /**
     * True only between a call to setArea and a later deleteArea; a fresh object reports false
     * here while _area holds its default false.
     */
    private boolean _has_area;

    private boolean _phantom = false;
    private boolean _has_phantom;

    private Snapshot _snapshot;
    /**
     * Created empty by the constructor; the snapshot and tags fields, by contrast, stay null until
     * their setters run.
     */
    private java.util.List<Level> _levelList;
    private TagsDLT _tagsDLT;

    public GroupType()
    {
        super();

        _levelList = new ArrayList<Level>();
    }

    public void addLevel(Level vLevel) throws IndexOutOfBoundsException
    {
        _levelList.add(vLevel);
    }

    public void addLevel(int index, Level vLevel) throws IndexOutOfBoundsException
    {
        // ArrayList.add shifts later levels right and accepts any index from 0 to the current
        // size. With two levels, index 2 appends and index 3 throws IndexOutOfBoundsException.
        _levelList.add(index, vLevel);
    }

    public void deleteArea()
    {
        // Only the marker is cleared and _area keeps its last value. After setArea(true) then
        // deleteArea, hasArea returns false while getArea and isArea still return true.
        this._has_area = false;
    }

    public void deletePhantom()
    {
        this._has_phantom = false;
    }

    public java.util.Enumeration<? extends Level> enumerateLevel()
    {
        return Collections.enumeration(_levelList);
    }

    public boolean getArea()
    {
        return this._area;
    }

    public Level getLevel(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _levelList.size())
            return _levelList.get(index);
        else
        {
            String errorMessage = "getLevel: Index value '" + index + "' not in range [0.." + (_levelList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public Level[] getLevel()
    {
        Level[] array = new Level[0];
        return (Level[]) _levelList.toArray(array);
    }

    public int getLevelCount()
    {
        return _levelList.size();
    }

    public boolean getPhantom()
    {
        return this._phantom;
    }

    public Snapshot getSnapshot()
    {
        return this._snapshot;
    }

    public TagsDLT getTagsDLT()
    {
        return this._tagsDLT;
    }

    public boolean hasArea()
    {
        return this._has_area;
    }

    public boolean hasPhantom()
    {
        return this._has_phantom;
    }

    public boolean isArea()
    {
        // Same value as getArea, under the is-prefixed boolean accessor name.
        return this._area;
    }

    public boolean isPhantom()
    {
        return this._phantom;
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

    public Iterator<? extends Level> iterateLevel()
    {
        return _levelList.iterator();
    }

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void removeAllLevel()
    {
        _levelList.clear();
    }

    public boolean removeLevel(Level vLevel)
    {
        boolean removed = _levelList.remove(vLevel);
        return removed;
    }

    public Level removeLevelAt(int index)
    {
        // ArrayList.remove(int) shifts later levels left and throws IndexOutOfBoundsException for
        // an index outside 0 to size minus one; the removed level is returned.
        Object obj = _levelList.remove(index);
        return (Level) obj;
    }

    public void setArea(boolean area)
    {
        this._area = area;
        this._has_area = true;
    }

    public void setLevel(int index, Level vLevel) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _levelList.size())
            _levelList.set(index, vLevel);
        else
        {
            String errorMessage = "setLevel: Index value '" + index + "' not in range [0.." + (_levelList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public void setLevel(Level[] vLevelArray)
    {
        _levelList.clear();
        for(int i = 0; i < vLevelArray.length; i++)
        {
            _levelList.add(vLevelArray[i]);
        }
    }

    public void setPhantom(boolean phantom)
    {
        this._phantom = phantom;
        this._has_phantom = true;
    }

    public void setSnapshot(Snapshot snapshot)
    {
        this._snapshot = snapshot;
    }

    public void setTagsDLT(TagsDLT tagsDLT)
    {
        this._tagsDLT = tagsDLT;
    }

    public static GroupType unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (GroupType) Unmarshaller.unmarshal(GroupType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
