package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

/**
 * Class Application: Castor element class for &lt;Application&gt;, one application entry of the
 * catalogue (name, address range, default address and the gateway class that implements it). All
 * fields live in ApplicationType.
 */
public class Application extends ApplicationType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public Application() {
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
     * @return the unmarshaled Application
     */
    public static Application unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller builds an instance of the class it is given, so the cast holds; bad XML
        // raises MarshalException.
        return (Application) org.exolab.castor.xml.Unmarshaller.unmarshal(Application.class, reader);
    }

}
