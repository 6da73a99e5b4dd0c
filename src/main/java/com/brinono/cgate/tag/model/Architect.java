package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Architect&gt;: the architect's company details in an
 * InstallationDetail. All fields live in CompanyDetailType.
 */
public class Architect extends CompanyDetailType implements java.io.Serializable
{
    public Architect()
    {
        super();
    }

    /**
     * Reads one Architect element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Architect unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // Castor creates an Architect for the class passed, so this cast holds even though the
        // fields come from CompanyDetailType.
        return (Architect) Unmarshaller.unmarshal(Architect.class, reader);
    }
}
