package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

/**
 * Class Microfunction: Castor element class for &lt;Microfunction&gt;, one step (name and
 * function) of a KeyMacrofunction. All fields live in KeyMicrofunctionType.
 */
public class Microfunction extends KeyMicrofunctionType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public Microfunction() {
        // Castor creates the element through this no-argument constructor; Name and Function stay
        // null until set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Microfunction
     */
    public static Microfunction unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller builds a Microfunction, so the cast holds; bad XML raises
        // MarshalException or ValidationException.
        return (Microfunction) org.exolab.castor.xml.Unmarshaller.unmarshal(Microfunction.class, reader);
    }

}
