package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

/**
 * Class KeyMacrofunction: Castor element class for &lt;KeyMacrofunction&gt;, a named key macro
 * function made of Microfunction steps. All fields live in KeyMacrofunctionType.
 */
public class KeyMacrofunction extends KeyMacrofunctionType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public KeyMacrofunction() {
        // Castor creates the element through this no-argument constructor and then fills the
        // inherited fields.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled KeyMacrofunction
     */
    public static KeyMacrofunction unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller builds an instance of the class it is given, so the cast holds; bad XML
        // raises MarshalException.
        return (KeyMacrofunction) org.exolab.castor.xml.Unmarshaller.unmarshal(KeyMacrofunction.class, reader);
    }

}
