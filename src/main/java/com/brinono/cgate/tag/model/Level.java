package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Level&gt;: the tagged level value of a group or network variable.
 * All fields live in LevelTagType.
 */
public class Level extends LevelTagType implements java.io.Serializable
{
    /**
     * Castor needs this public no-argument constructor to create the element while reading.
     */
    public Level()
    {
        super();
    }

    /**
     * Reads one Level element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Level unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor returning an instance of the class passed in.
        return (Level) Unmarshaller.unmarshal(Level.class, reader);
    }
}
