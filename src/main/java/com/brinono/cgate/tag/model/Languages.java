package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Languages&gt;: the list of Language entries. All fields live in
 * LanguagesType.
 */
public class Languages extends LanguagesType implements java.io.Serializable
{
    /**
     * Castor creates the element through this public no-argument constructor.
     */
    public Languages()
    {
        super();
    }

    /**
     * Reads one Languages element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Languages unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast holds because Castor is asked for exactly this class.
        return (Languages) Unmarshaller.unmarshal(Languages.class, reader);
    }
}
