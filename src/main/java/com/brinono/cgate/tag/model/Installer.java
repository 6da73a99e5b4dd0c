package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Installer&gt;: the installer's company details in an
 * InstallationDetail. All fields live in CompanyDetailType.
 */
public class Installer extends CompanyDetailType implements java.io.Serializable
{
    /**
     * Castor needs this public no-argument constructor to create the element while reading.
     */
    public Installer()
    {
        super();
    }

    /**
     * Reads one Installer element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Installer unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor returning an instance of the class passed in.
        return (Installer) Unmarshaller.unmarshal(Installer.class, reader);
    }
}
