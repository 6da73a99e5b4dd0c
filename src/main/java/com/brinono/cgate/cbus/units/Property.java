package com.brinono.cgate.cbus.units;

import java.io.Serializable;

/**
 * Class Property: Castor element class for &lt;Property&gt;, one entry of a PropertiesType list.
 * All fields live in PropertyType.
 */
public class Property extends PropertyType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public Property() {
        // This class adds no state. The name and value live in PropertyType.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Property
     */
    public static Property unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This static method hides the parent's unmarshal. Castor is asked for this subclass, so
        // the cast holds.
        return (Property) org.exolab.castor.xml.Unmarshaller.unmarshal(Property.class, reader);
    }

}
