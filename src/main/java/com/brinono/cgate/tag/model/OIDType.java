package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

/**
 * Castor base type of every tag database node that carries an OID, the unique object id the tag
 * database indexes nodes by. The OID starts null; the database fills in a generated one when it
 * indexes a node whose OID is missing or too short.
 */
public abstract class OIDType extends DeepCopyableTagNode implements java.io.Serializable
{
    /**
     * Null until set or filled in by the database; no length or format rule is kept here.
     */
    private java.lang.String _OID;

    public OIDType()
    {
        super();
    }

    public java.lang.String getOID()
    {
        return this._OID;
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }

        return true;
    }

    public void setOID(java.lang.String OID)
    {
        // Stores the value as given, null included; nothing here generates or checks an OID.
        this._OID = OID;
    }

    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Checks this node against its Castor descriptor; isValid reports a failure here as false.
        validator.validate(this);
    }
}
