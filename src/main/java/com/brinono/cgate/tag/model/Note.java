package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element for the free-form note of an installation detail. It holds generic content, so
 * all fields live in ContentType.
 */
public class Note extends ContentType implements java.io.Serializable
{
    /**
     * Castor creates a Note through this public no-argument constructor while reading.
     */
    public Note()
    {
        super();
    }

    /**
     * Reads one Note element from the reader; binding or validation problems raise the declared
     * exceptions.
     */
    public static Note unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to Note holds.
        return (Note) Unmarshaller.unmarshal(Note.class, reader);
    }
}
