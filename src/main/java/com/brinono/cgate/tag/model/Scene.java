package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Scene&gt;: the scene with its items and play/record triggers. All
 * fields live in SceneType.
 */
public class Scene extends SceneType implements java.io.Serializable
{
    /**
     * Castor creates a Scene through this public no-argument constructor while reading.
     */
    public Scene()
    {
        super();
    }

    /**
     * Reads one Scene element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Scene unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class passed in tells Castor which type to build, so the cast back to Scene holds.
        return (Scene) Unmarshaller.unmarshal(Scene.class, reader);
    }
}
