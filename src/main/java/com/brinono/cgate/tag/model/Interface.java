package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Interface&gt;: the network interface definition (type, address and
 * a Property list). All fields live in InterfaceType.
 */
public class Interface extends InterfaceType implements java.io.Serializable
{
    /**
     * Castor creates the element through this public no-argument constructor, so it has to stay.
     */
    public Interface()
    {
        super();
    }

    /**
     * Reads one Interface element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Interface unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast holds because Castor is asked for exactly this class.
        return (Interface) Unmarshaller.unmarshal(Interface.class, reader);
    }
}
