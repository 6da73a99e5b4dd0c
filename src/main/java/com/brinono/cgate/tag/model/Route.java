package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Route&gt;: the route between two network addresses through a
 * provider. All fields live in RouteType.
 */
public class Route extends RouteType implements java.io.Serializable
{
    /**
     * Castor creates a Route through this public no-argument constructor while reading.
     */
    public Route()
    {
        super();
    }

    /**
     * Reads one Route element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Route unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to Route holds.
        return (Route) Unmarshaller.unmarshal(Route.class, reader);
    }
}
