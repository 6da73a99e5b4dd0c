package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;CustomProperty&gt;: the name and value pair of a
 * CustomPropertiesType list. All fields live in SimplePropertyType.
 */
public class CustomProperty extends SimplePropertyType implements java.io.Serializable
{
    /**
     * Castor builds the element through this public no-argument constructor while unmarshalling,
     * so it has to stay.
     */
    public CustomProperty()
    {
        super();
    }

    /**
     * Reads one CustomProperty element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static CustomProperty unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor returning an instance of the class passed in.
        return (CustomProperty) Unmarshaller.unmarshal(CustomProperty.class, reader);
    }
}
