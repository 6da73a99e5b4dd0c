package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 *         This tag describes information details about a company.
 */
public class CompanyDetailType extends OIDType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _name;

    /**
     * All fields start null and stay null until set; nothing here fills in defaults.
     */
    private java.lang.String _company;

    private java.lang.String _address;

    private java.lang.String _city;

    private java.lang.String _state;

    private java.lang.String _postalCode;

    private java.lang.String _country;

    private java.lang.String _voicePhone;

    private java.lang.String _mobilePhone;

    private java.lang.String _faxPhone;

    private java.lang.String _email;

    private java.lang.String _webPage;

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAddress.
     * 
     * @return the value of field 'address'.
     */
    public java.lang.String getAddress() {
        // May be null when the address was never set.
        return this._address;
    }

    /**
     * Method getCity.
     * 
     * @return the value of field 'city'.
     */
    public java.lang.String getCity() {
        return this._city;
    }

    /**
     * Method getCompany.
     * 
     * @return the value of field 'company'.
     */
    public java.lang.String getCompany() {
        return this._company;
    }

    /**
     * Method getCountry.
     * 
     * @return the value of field 'country'.
     */
    public java.lang.String getCountry() {
        return this._country;
    }

    /**
     * Method getEmail.
     * 
     * @return the value of field 'email'.
     */
    public java.lang.String getEmail() {
        return this._email;
    }

    /**
     * Method getFaxPhone.
     * 
     * @return the value of field 'faxPhone'.
     */
    public java.lang.String getFaxPhone() {
        return this._faxPhone;
    }

    /**
     * Method getMobilePhone.
     * 
     * @return the value of field 'mobilePhone'.
     */
    public java.lang.String getMobilePhone() {
        return this._mobilePhone;
    }

    /**
     * Method getName.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName() {
        // May be null when the name was never set.
        return this._name;
    }

    /**
     * Method getPostalCode.
     * 
     * @return the value of field 'postalCode'.
     */
    public java.lang.String getPostalCode() {
        return this._postalCode;
    }

    /**
     * Method getState.
     * 
     * @return the value of field 'state'.
     */
    public java.lang.String getState() {
        return this._state;
    }

    /**
     * Method getVoicePhone.
     * 
     * @return the value of field 'voicePhone'.
     */
    public java.lang.String getVoicePhone() {
        return this._voicePhone;
    }

    /**
     * Method getWebPage.
     * 
     * @return the value of field 'webPage'.
     */
    public java.lang.String getWebPage() {
        return this._webPage;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns a validation failure into false; other exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Marshalling may throw ValidationException if the fields break the schema.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method setAddress.
     * 
     * @param address
     *            the value of field 'address'.
     */
    public void setAddress(final java.lang.String address) {
        // Null is stored as given; no trimming or checks are done.
        this._address = address;
    }

    /**
     * Method setCity.
     * 
     * @param city
     *            the value of field 'city'.
     */
    public void setCity(final java.lang.String city) {
        this._city = city;
    }

    /**
     * Method setCompany.
     * 
     * @param company
     *            the value of field 'company'.
     */
    public void setCompany(final java.lang.String company) {
        this._company = company;
    }

    /**
     * Method setCountry.
     * 
     * @param country
     *            the value of field 'country'.
     */
    public void setCountry(final java.lang.String country) {
        this._country = country;
    }

    /**
     * Method setEmail.
     * 
     * @param email
     *            the value of field 'email'.
     */
    public void setEmail(final java.lang.String email) {
        this._email = email;
    }

    /**
     * Method setFaxPhone.
     * 
     * @param faxPhone
     *            the value of field 'faxPhone'.
     */
    public void setFaxPhone(final java.lang.String faxPhone) {
        this._faxPhone = faxPhone;
    }

    /**
     * Method setMobilePhone.
     * 
     * @param mobilePhone
     *            the value of field 'mobilePhone'.
     */
    public void setMobilePhone(final java.lang.String mobilePhone) {
        this._mobilePhone = mobilePhone;
    }

    /**
     * Method setName.
     * 
     * @param name
     *            the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        // Null is stored as given; no trimming or checks are done.
        this._name = name;
    }

    /**
     * Method setPostalCode.
     * 
     * @param postalCode
     *            the value of field 'postalCode'.
     */
    public void setPostalCode(final java.lang.String postalCode) {
        this._postalCode = postalCode;
    }

    /**
     * Method setState.
     * 
     * @param state
     *            the value of field 'state'.
     */
    public void setState(final java.lang.String state) {
        this._state = state;
    }

    /**
     * Method setVoicePhone.
     * 
     * @param voicePhone
     *            the value of field 'voicePhone'.
     */
    public void setVoicePhone(final java.lang.String voicePhone) {
        this._voicePhone = voicePhone;
    }

    /**
     * Method setWebPage.
     * 
     * @param webPage
     *            the value of field 'webPage'.
     */
    public void setWebPage(final java.lang.String webPage) {
        // Stored as given; the value is not checked as a web address.
        this._webPage = webPage;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled object.
     */
    public static com.brinono.cgate.tag.model.CompanyDetailType unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML; fields missing from the XML stay null.
        return (com.brinono.cgate.tag.model.CompanyDetailType) Unmarshaller
                .unmarshal(
                        com.brinono.cgate.tag.model.CompanyDetailType.class,
                        reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call checks the fields against the schema rules.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
