package com.brinono.cgate.cbus.applications;

import java.io.Serializable;

/**
 * Class Applications: Castor element class for &lt;Applications&gt;, root of the application
 * catalogue (unitspec/applications.xml), holding the Application list. All fields live in
 * ApplicationsType.
 */
public class Applications extends ApplicationsType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public Applications() {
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
     * @return the unmarshaled Applications
     */
    public static Applications unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller builds an instance of the class it is given, so the cast holds; bad XML
        // raises MarshalException.
        return (Applications) org.exolab.castor.xml.Unmarshaller.unmarshal(Applications.class, reader);
    }

}
