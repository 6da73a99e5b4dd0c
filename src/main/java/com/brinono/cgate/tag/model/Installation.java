/*
 * Holds an installation record with a database version string, a version string, a modification
 * date, a project and an installation detail, bound to XML through Castor. New instances start
 * with the database version "1"; every other field stays null until its setter runs.
 */
package com.brinono.cgate.tag.model;

import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Installation extends OIDType implements java.io.Serializable
{
    /**
     * The field initializer and the constructor's setDBVersion call both yield "1"; a later
     * setDBVersion may replace it with any string, null included.
     */
    private java.lang.String _DBVersion = "1";
    private java.lang.String _version;
    private java.util.Date _modified;
    private Project _project;
    private InstallationDetail _installationDetail;

    public Installation()
    {
        super();
        setDBVersion("1");
    }

    public java.lang.String getDBVersion()
    {
        return this._DBVersion;
    }

    public InstallationDetail getInstallationDetail()
    {
        return this._installationDetail;
    }

    public java.util.Date getModified()
    {
        return this._modified;
    }

    public Project getProject()
    {
        return this._project;
    }

    public java.lang.String getVersion()
    {
        return this._version;
    }

    @Override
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

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        // Castor's static marshal writes this object as XML to the writer. It raises
        // MarshalException on a write failure and ValidationException when the object does not
        // validate.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setDBVersion(java.lang.String DBVersion)
    {
        this._DBVersion = DBVersion;
    }

    public void setInstallationDetail(InstallationDetail installationDetail)
    {
        this._installationDetail = installationDetail;
    }

    public void setModified(java.util.Date modified)
    {
        // Stores the caller's Date object itself, so later changes to that Date show through
        // getModified.
        this._modified = modified;
    }

    public void setProject(Project project)
    {
        this._project = project;
    }

    public void setVersion(java.lang.String version)
    {
        this._version = version;
    }

    public static Installation unmarshal(java.io.Reader reader) throws MarshalException, ValidationException
    {
        return (Installation) Unmarshaller.unmarshal(Installation.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
