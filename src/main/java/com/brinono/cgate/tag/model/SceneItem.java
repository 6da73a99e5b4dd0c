package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;SceneItem&gt;: the single item of a Scene (address, level and ramp
 * time). All fields live in SceneItemType.
 */
public class SceneItem extends SceneItemType implements java.io.Serializable
{
    /**
     * Castor creates a SceneItem through this public no-argument constructor while reading.
     */
    public SceneItem()
    {
        super();
    }

    /**
     * Reads one SceneItem element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static SceneItem unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to SceneItem
        // holds.
        return (SceneItem) Unmarshaller.unmarshal(SceneItem.class, reader);
    }
}
