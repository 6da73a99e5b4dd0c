package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;InstallationDetail&gt;: the installation details (site, host,
 * company contacts and note) of an Installation. All fields live in InstallationDetailType.
 */
public class InstallationDetail extends InstallationDetailType implements java.io.Serializable
{
    /**
     * Castor builds the element through this public no-argument constructor while unmarshalling,
     * so it has to stay.
     */
    public InstallationDetail()
    {
        super();
    }

    /**
     * Reads one InstallationDetail element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static InstallationDetail unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The cast holds because Castor is asked for exactly this class.
        return (InstallationDetail) Unmarshaller.unmarshal(InstallationDetail.class, reader);
    }
}
