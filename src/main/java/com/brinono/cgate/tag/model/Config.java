package com.brinono.cgate.tag.model;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor element class for &lt;Config&gt;: the configuration block of one application, held as a
 * Property list. All fields live in ConfigType.
 */
public class Config extends ConfigType implements java.io.Serializable
{
    public Config()
    {
        super();
    }

    /**
     * Reads one Config element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Config unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // The class argument makes Castor create a Config, so the cast cannot fail; its properties
        // are filled from ConfigType.
        return (Config) Unmarshaller.unmarshal(Config.class, reader);
    }
}
