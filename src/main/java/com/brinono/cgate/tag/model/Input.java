package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Input&gt;: the tagged unit input. All fields live in InputType.
 */
public class Input extends InputType implements java.io.Serializable
{
    /**
     * Castor creates the element through this public no-argument constructor.
     */
    public Input()
    {
        super();
    }

    /**
     * Reads one Input element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Input unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor returning an instance of the class passed in.
        return (Input) Unmarshaller.unmarshal(Input.class, reader);
    }
}
