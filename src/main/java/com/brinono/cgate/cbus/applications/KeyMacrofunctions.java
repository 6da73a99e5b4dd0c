package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

/**
 * Class KeyMacrofunctions: Castor element class for &lt;KeyMacrofunctions&gt;, the
 * KeyMacrofunction list of an Application. All fields live in KeyMacrofunctionsType.
 */
public class KeyMacrofunctions extends KeyMacrofunctionsType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public KeyMacrofunctions() {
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
     * @return the unmarshaled KeyMacrofunctions
     */
    public static KeyMacrofunctions unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller builds an instance of the class it is given, so the cast holds; bad XML
        // raises MarshalException.
        return (KeyMacrofunctions) org.exolab.castor.xml.Unmarshaller.unmarshal(KeyMacrofunctions.class, reader);
    }

}
