package com.brinono.cgate.cbus.units;

import java.io.Serializable;

import unnamed.DeepCopyableTagNode;

/**
 * Class Calculator: the network load calculator limits of the unit catalogue (minimum and maximum
 * impedance, maximum supply current); each value records whether it was set.
 */
public class Calculator extends DeepCopyableTagNode implements Serializable{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _minImpedance;

    /**
     * Keeps track of whether primitive field minImpedance has been set already.
     */
    private boolean _has_minImpedance;

    /**
     * The int fields default to 0, so 0 is returned both for an unset value and for an explicit 0.
     * Use the has methods to tell them apart.
     */
    private int _maxImpedance;

    /**
     * Keeps track of whether primitive field maxImpedance has been set already.
     */
    private boolean _has_maxImpedance;

    /**
     * Like the impedance fields, this reads 0 while unset, so check hasMaxSupplyCurrent first.
     */
    private int _maxSupplyCurrent;

    /**
     * Keeps track of whether primitive field maxSupplyCurrent has been set already.
     */
    private boolean _has_maxSupplyCurrent;


      //----------------/
     //- Constructors -/
    //----------------/

    public Calculator() {
        // The constructor sets nothing, so every has flag starts false and every value starts at
        // 0.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxImpedance'.
     * 
     * @return the value of field 'MaxImpedance'.
     */
    public int getMaxImpedance(
    ) {
        // This returns 0 when the value was never set. Check hasMaxImpedance before trusting it.
        return this._maxImpedance;
    }

    /**
     * Returns the value of field 'maxSupplyCurrent'.
     * 
     * @return the value of field 'MaxSupplyCurrent'.
     */
    public int getMaxSupplyCurrent(
    ) {
        return this._maxSupplyCurrent;
    }

    /**
     * Returns the value of field 'minImpedance'.
     * 
     * @return the value of field 'MinImpedance'.
     */
    public int getMinImpedance(
    ) {
        return this._minImpedance;
    }

    /**
     * Method hasMaxImpedance.
     * 
     * @return true if at least one MaxImpedance has been added
     */
    public boolean hasMaxImpedance(
    ) {
        // The flag turns true on the first setMaxImpedance. This class has no way to clear it
        // again.
        return this._has_maxImpedance;
    }

    /**
     * Method hasMaxSupplyCurrent.
     * 
     * @return true if at least one MaxSupplyCurrent has been added
     */
    public boolean hasMaxSupplyCurrent(
    ) {
        return this._has_maxSupplyCurrent;
    }

    /**
     * Method hasMinImpedance.
     * 
     * @return true if at least one MinImpedance has been added
     */
    public boolean hasMinImpedance(
    ) {
        return this._has_minImpedance;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The ValidationException is swallowed, so its reason is lost. Call validate to see why
        // the limits fail.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'maxImpedance'.
     * 
     * @param maxImpedance the value of field 'maxImpedance'.
     */
    public void setMaxImpedance(
            final int maxImpedance) {
        this._maxImpedance = maxImpedance;
        // The flag is set even when the value is 0, so an explicit 0 counts as set, unlike the
        // default 0.
        this._has_maxImpedance = true;
    }

    /**
     * Sets the value of field 'maxSupplyCurrent'.
     * 
     * @param maxSupplyCurrent the value of field 'maxSupplyCurrent'.
     */
    public void setMaxSupplyCurrent(
            final int maxSupplyCurrent) {
        this._maxSupplyCurrent = maxSupplyCurrent;
        // Setting this flag marks the supply current as present for hasMaxSupplyCurrent, even for
        // a value of 0.
        this._has_maxSupplyCurrent = true;
    }

    /**
     * Sets the value of field 'minImpedance'.
     * 
     * @param minImpedance the value of field 'minImpedance'.
     */
    public void setMinImpedance(
            final int minImpedance) {
        this._minImpedance = minImpedance;
        // Setting this flag records that the minimum was given, so a 0 from the file differs from
        // an absent value.
        this._has_minImpedance = true;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Calculator
     */
    public static Calculator unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (Calculator) org.exolab.castor.xml.Unmarshaller.unmarshal(Calculator.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh validator is made on each call, so no state carries between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
