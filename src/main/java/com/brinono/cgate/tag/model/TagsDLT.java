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

import unnamed.DeepCopyableTagNode;

/**
 * Castor container for the display-label tags of a group or level: an ordered list of
 * TagDLT entries. It has no OID of its own; the entries do. The list starts empty and is never
 * null.
 */
public class TagsDLT extends DeepCopyableTagNode implements java.io.Serializable
{
    private java.util.List<TagDLT> _tagDLTList;

    public TagsDLT()
    {
        super();

        // The list is created here so it is never null; every accessor relies on that.
        _tagDLTList = new ArrayList<TagDLT>();
    }

    public void addTagDLT(TagDLT vTagDLT) throws IndexOutOfBoundsException
    {
        _tagDLTList.add(vTagDLT);
    }

    public void addTagDLT(int index, TagDLT vTagDLT) throws IndexOutOfBoundsException
    {
        // Inserts and shifts later entries right; an index equal to the count appends, and
        // anything outside 0..count raises the list's IndexOutOfBoundsException.
        _tagDLTList.add(index, vTagDLT);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends TagDLT> enumerateTagDLT()
    {
        return Collections.enumeration(_tagDLTList);
    }

    public TagDLT getTagDLT(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _tagDLTList.size())
            return _tagDLTList.get(index);
        else
        {
            // Example: index 3 on a two-entry list gives "not in range [0..1]"; an empty list
            // gives [0..-1].
            String errorMessage = "getTagDLT: Index value '" + index + "' not in range [0.." + (_tagDLTList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public TagDLT[] getTagDLT()
    {
        TagDLT[] array = new TagDLT[0];
        return (TagDLT[]) _tagDLTList.toArray(array);
    }

    public int getTagDLTCount()
    {
        return _tagDLTList.size();
    }

    public Iterator<? extends TagDLT> iterateTagDLT()
    {
        // A live iterator; its remove changes this node, and changing the list by other means
        // during iteration makes it fail.
        return _tagDLTList.iterator();
    }

    public void removeAllTagDLT()
    {
        // Clears in place; arrays already returned by getTagDLT keep their entries.
        _tagDLTList.clear();
    }

    public boolean removeTagDLT(TagDLT vTagDLT)
    {
        // Removes only the first entry equal to the argument; returns false when none matched.
        boolean removed = _tagDLTList.remove(vTagDLT);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public TagDLT removeTagDLTAt(int index)
    {
        // Later entries shift down one place.
        Object obj = _tagDLTList.remove(index);
        return (TagDLT) obj;
    }

    public void setTagDLT(int index, TagDLT vTagDLT) throws IndexOutOfBoundsException
    {
        // Unlike addTagDLT(int, TagDLT), set cannot append; the index must be below the count.
        if(index >= 0 && index < _tagDLTList.size())
            _tagDLTList.set(index, vTagDLT);
        else
        {
            String errorMessage = "setTagDLT: Index value '" + index + "' not in range [0.." + (_tagDLTList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setTagDLT(TagDLT[] vTagDLTArray)
    {
        _tagDLTList.clear();
        // Copies in array order; null elements are added as they are.
        for(int i = 0; i < vTagDLTArray.length; i++)
        {
            _tagDLTList.add(vTagDLTArray[i]);
        }
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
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
     * Reads one TagsDLT element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static TagsDLT unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (TagsDLT) Unmarshaller.unmarshal(TagsDLT.class, reader);
    }

    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates against the TagsDLT descriptor; isValid turns a failure into false.
        validator.validate(this);
    }
}
