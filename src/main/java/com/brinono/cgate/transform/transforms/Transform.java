package com.brinono.cgate.transform.transforms;

import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor element class for &lt;Transform&gt;: one step of the project file upgrade chain: the XSLT
 * file that turns a project of FromVersion into ToVersion. All fields live in TransformType.
 */
public class Transform extends TransformType implements java.io.Serializable
{
    /**
     * Castor creates the object through this no-argument constructor before it fills the fields.
     */
    public Transform()
    {
        super();
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.brinono.cgate.transform.transforms.Transform
     * @throws org.exolab.castor.xml.MarshalException
     *             if any SAXException is thrown during unmarshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if the result is an invalid instance according to the schema
     */
    public static com.brinono.cgate.transform.transforms.Transform unmarshal(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor builds an instance of the class it is given, so this cast matches it.
        return (com.brinono.cgate.transform.transforms.Transform) Unmarshaller.unmarshal(
                com.brinono.cgate.transform.transforms.Transform.class, reader);
    }
}
