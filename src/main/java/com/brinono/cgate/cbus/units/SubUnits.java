package com.brinono.cgate.cbus.units;

import java.io.Serializable;

/**
 * Class SubUnits: Castor element class for &lt;SubUnits&gt;, the child units of a Unit. All fields
 * live in SubUnitsType.
 */
public class SubUnits extends SubUnitsType implements Serializable{


      //----------------/
     //- Constructors -/
    //----------------/

    public SubUnits() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled SubUnits
     */
    public static SubUnits unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as RevisionType.unmarshal, but bound to SubUnits.class, so the result is the
        // element class.
        return (SubUnits) org.exolab.castor.xml.Unmarshaller.unmarshal(SubUnits.class, reader);
    }

}
