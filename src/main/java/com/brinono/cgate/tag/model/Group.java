package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Group&gt;: the bus group address node with its Level list. All
 * fields live in GroupType.
 */
public class Group extends GroupType implements java.io.Serializable
{
    /**
     * Castor needs this public no-argument constructor to create the element while reading.
     */
    public Group()
    {
        super();
    }

    /**
     * Reads one Group element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Group unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast holds because Castor is asked for exactly this class.
        return (Group) Unmarshaller.unmarshal(Group.class, reader);
    }
}
