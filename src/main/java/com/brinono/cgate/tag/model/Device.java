package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Device&gt;: the tagged bus device with its channel list. All
 * fields live in DeviceType.
 */
public class Device extends DeviceType implements java.io.Serializable
{
    /**
     * Castor needs this public no-argument constructor to create the element while reading.
     */
    public Device()
    {
        super();
    }

    /**
     * Reads one Device element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Device unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast holds because Castor is asked for exactly this class.
        return (Device) Unmarshaller.unmarshal(Device.class, reader);
    }
}
