package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Owner&gt;: the owner's company details in an InstallationDetail.
 * All fields live in CompanyDetailType.
 */
public class Owner extends CompanyDetailType implements java.io.Serializable
{
    /**
     * Castor creates an Owner through this public no-argument constructor while reading.
     */
    public Owner()
    {
        super();
    }

    /**
     * Reads one Owner element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Owner unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to Owner holds.
        return (Owner) Unmarshaller.unmarshal(Owner.class, reader);
    }
}
