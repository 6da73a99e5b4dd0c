package com.brinono.cgate.cbus.units;

import java.io.Serializable;

/**
 * Class Revision: Castor element class for &lt;Revision&gt;, one entry of a FirmwareRevisions
 * list. All fields live in RevisionType.
 */
public class Revision extends RevisionType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public Revision() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Revision
     */
    public static Revision unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the result from Revision.class, so the cast is expected to hold. Parse and
        // schema failures come out as the two declared exceptions.
        return (Revision) org.exolab.castor.xml.Unmarshaller.unmarshal(Revision.class, reader);
    }

}
