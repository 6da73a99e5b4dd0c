package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Project&gt;: the project node holding the location trees, networks,
 * routes, scenes and configs. All fields live in ProjectType.
 */
public class Project extends ProjectType implements java.io.Serializable
{
    /**
     * Castor creates a Project through this public no-argument constructor while reading.
     */
    public Project()
    {
        super();
    }

    /**
     * Reads one Project element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Project unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to Project holds.
        return (Project) Unmarshaller.unmarshal(Project.class, reader);
    }
}
