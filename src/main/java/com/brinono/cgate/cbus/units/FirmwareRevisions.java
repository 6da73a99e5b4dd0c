package com.brinono.cgate.cbus.units;

import java.io.Serializable;

/**
 * Class FirmwareRevisions: Castor element class for &lt;FirmwareRevisions&gt;, the firmware
 * revisions of a Unit. All fields live in FirmwareRevisionsType.
 */
public class FirmwareRevisions extends FirmwareRevisionsType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public FirmwareRevisions() {
        // This class adds no state. The revision list and its methods come from
        // FirmwareRevisionsType.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled FirmwareRevisions
     */
    public static FirmwareRevisions unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This static method hides the parent's unmarshal. Castor is asked for this subclass, so
        // the cast holds.
        return (FirmwareRevisions) org.exolab.castor.xml.Unmarshaller.unmarshal(FirmwareRevisions.class, reader);
    }

}
