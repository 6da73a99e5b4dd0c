package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Language&gt;: the language entry (ID and tag value) of a Languages
 * list. All fields live in LanguageType.
 */
public class Language extends LanguageType implements java.io.Serializable
{
    /**
     * Castor needs this public no-argument constructor to create the element while reading.
     */
    public Language()
    {
        super();
    }

    /**
     * Reads one Language element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Language unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor returning an instance of the class passed in.
        return (Language) Unmarshaller.unmarshal(Language.class, reader);
    }
}
