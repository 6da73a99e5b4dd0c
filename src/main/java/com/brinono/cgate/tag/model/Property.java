package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Property&gt;: the name and value pair with an OID, used by Config,
 * Display and Interface. All fields live in PropertyType.
 */
public class Property extends PropertyType implements java.io.Serializable
{
    /**
     * Castor creates a Property through this public no-argument constructor while reading.
     */
    public Property()
    {
        super();
    }

    /**
     * Reads one Property element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Property unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to Property
        // holds.
        return (Property) Unmarshaller.unmarshal(Property.class, reader);
    }
}
