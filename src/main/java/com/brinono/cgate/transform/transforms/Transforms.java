package com.brinono.cgate.transform.transforms;

import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor element class for &lt;Transforms&gt;: root of the transform catalogue, holding the
 * Transform list. All fields live in TransformsType.
 */
public class Transforms extends TransformsType implements java.io.Serializable
{
    /**
     * Castor creates the object through this no-argument constructor before it fills the fields.
     */
    public Transforms()
    {
        super();
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.brinono.cgate.transform.transforms.Transforms
     * @throws org.exolab.castor.xml.MarshalException
     *             if any SAXException is thrown during unmarshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if the result is an invalid instance according to the schema
     */
    public static com.brinono.cgate.transform.transforms.Transforms unmarshal(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor builds an instance of the class it is given, so this cast matches it.
        return (com.brinono.cgate.transform.transforms.Transforms) Unmarshaller.unmarshal(
                com.brinono.cgate.transform.transforms.Transforms.class, reader);
    }
}
