package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Display&gt;: the display settings of a tagged entity, held as a
 * Property list. All fields live in DisplayType.
 */
public class Display extends DisplayType implements java.io.Serializable
{
    /**
     * Castor creates the element through this public no-argument constructor, so it has to stay.
     */
    public Display()
    {
        super();
    }

    /**
     * Reads one Display element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Display unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor returning an instance of the class passed in.
        return (Display) Unmarshaller.unmarshal(Display.class, reader);
    }
}
