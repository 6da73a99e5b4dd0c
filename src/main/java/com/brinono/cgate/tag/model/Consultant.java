package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Consultant&gt;: the consultant's company details in an
 * InstallationDetail. All fields live in CompanyDetailType.
 */
public class Consultant extends CompanyDetailType implements java.io.Serializable
{
    public Consultant()
    {
        super();
    }

    /**
     * Reads one Consultant element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Consultant unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // Passing Consultant.class makes Castor create this subclass rather than a bare
        // CompanyDetailType, so the cast holds.
        return (Consultant) Unmarshaller.unmarshal(Consultant.class, reader);
    }
}
