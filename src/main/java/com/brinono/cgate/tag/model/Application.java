package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Application&gt;: the bus application node of a network, with its
 * groups, devices and network variables. All fields live in ApplicationType.
 */
public class Application extends ApplicationType implements java.io.Serializable
{
    public Application()
    {
        super();
    }

    /**
     * Reads one Application element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Application unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // Castor builds an instance of the class passed, so this cast holds even though all fields
        // come from ApplicationType.
        return (Application) Unmarshaller.unmarshal(Application.class, reader);
    }
}
