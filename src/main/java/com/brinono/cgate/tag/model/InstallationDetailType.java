/*
 * Holds descriptive details of an installation: free-text location, platform, host, operating
 * system and maintenance-contact strings, plus an ordered list of control-point strings. It also
 * holds optional architect, consultant, installer, note and owner objects. Scalar fields are plain
 * getter and setter pairs that start null. The control-point list is created empty and edited
 * through add, set and remove methods that check or delegate index bounds. Castor binds the whole
 * object to XML through marshal and unmarshal, and validate and isValid run its descriptor-based
 * check.
 */
package com.brinono.cgate.tag.model;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class InstallationDetailType extends OIDType implements java.io.Serializable
{
    private java.lang.String _systemLocation;
    private java.lang.String _hardwarePlatform;
    private java.lang.String _hostname;
    private java.lang.String _OSName;
    private java.lang.String _OSVersion;
    private java.lang.String _hardwareLocation;
    private java.lang.String _maintenanceEmail;

    /**
     * The only field the constructor initializes. Order is insertion order, and duplicate or null
     * strings are accepted because ArrayList allows both.
     */
    private java.util.List<String> _controlPointList;
    private Architect _architect;
    private Consultant _consultant;
    private Installer _installer;
    private Note _note;
    private Owner _owner;

    public InstallationDetailType()
    {
        super();
        _controlPointList = new ArrayList<String>();
    }

    public void addControlPoint(String vControlPoint) throws IndexOutOfBoundsException
    {
        _controlPointList.add(vControlPoint);
    }

    public void addControlPoint(int index, String vControlPoint) throws IndexOutOfBoundsException
    {
        // Inserting "x" at index 0 on ["a", "b"] gives ["x", "a", "b"]; an index above the size
        // throws IndexOutOfBoundsException from ArrayList.
        _controlPointList.add(index, vControlPoint);
    }

    public java.util.Enumeration<? extends String> enumerateControlPoint()
    {
        // The enumeration wraps an iterator over the live list, so it reflects the list rather
        // than a snapshot. Editing the list during enumeration may throw
        // ConcurrentModificationException.
        return Collections.enumeration(_controlPointList);
    }

    public Architect getArchitect()
    {
        return this._architect;
    }

    public Consultant getConsultant()
    {
        return this._consultant;
    }

    public String getControlPoint(int index) throws IndexOutOfBoundsException
    {
        // The bounds test is explicit so the message gives the range; with two entries, index 2
        // fails with range [0..1].
        if(index >= 0 && index < _controlPointList.size())
            return (String) _controlPointList.get(index);
        else
        {
            String errorMessage = "getControlPoint: Index value '" + index + "' not in range [0.." + (_controlPointList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public String[] getControlPoint()
    {
        String[] array = new String[0];
        // Returns a new array, so callers can modify it without touching the stored list.
        return (String[]) _controlPointList.toArray(array);
    }

    public int getControlPointCount()
    {
        return _controlPointList.size();
    }

    public java.lang.String getHardwareLocation()
    {
        return this._hardwareLocation;
    }

    public java.lang.String getHardwarePlatform()
    {
        return this._hardwarePlatform;
    }

    public java.lang.String getHostname()
    {
        return this._hostname;
    }

    public Installer getInstaller()
    {
        return this._installer;
    }

    public java.lang.String getMaintenanceEmail()
    {
        return this._maintenanceEmail;
    }

    public Note getNote()
    {
        return this._note;
    }

    public java.lang.String getOSName()
    {
        return this._OSName;
    }

    public java.lang.String getOSVersion()
    {
        return this._OSVersion;
    }

    public Owner getOwner()
    {
        return this._owner;
    }

    public java.lang.String getSystemLocation()
    {
        return this._systemLocation;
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

    public Iterator<? extends String> iterateControlPoint()
    {
        return _controlPointList.iterator();
    }

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void removeAllControlPoint()
    {
        _controlPointList.clear();
    }

    public boolean removeControlPoint(String vControlPoint)
    {
        // Matching uses String.equals, so any string with the same characters removes the first
        // such entry, not just the same instance. False means nothing matched and the list is
        // unchanged.
        boolean removed = _controlPointList.remove(vControlPoint);
        return removed;
    }

    public String removeControlPointAt(int index)
    {
        // ArrayList.remove(int) shifts later entries left, so removing index 0 from ["a", "b",
        // "c"] returns "a" and leaves ["b", "c"]. A bad index throws IndexOutOfBoundsException.
        Object obj = _controlPointList.remove(index);
        return (String) obj;
    }

    public void setArchitect(Architect architect)
    {
        this._architect = architect;
    }

    public void setConsultant(Consultant consultant)
    {
        this._consultant = consultant;
    }

    public void setControlPoint(int index, String vControlPoint) throws IndexOutOfBoundsException
    {
        // Replaces an existing entry only and never grows the list; to append, use
        // addControlPoint.
        if(index >= 0 && index < _controlPointList.size())
            _controlPointList.set(index, vControlPoint);
        else
        {
            String errorMessage = "setControlPoint: Index value '" + index + "' not in range [0.." + (_controlPointList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public void setControlPoint(String[] vControlPointArray)
    {
        // Clears before copying so the result is exactly the array's strings in order; an empty
        // array leaves the list empty.
        _controlPointList.clear();
        for(int i = 0; i < vControlPointArray.length; i++)
        {
            _controlPointList.add(vControlPointArray[i]);
        }
    }

    public void setHardwareLocation(java.lang.String hardwareLocation)
    {
        this._hardwareLocation = hardwareLocation;
    }

    public void setHardwarePlatform(java.lang.String hardwarePlatform)
    {
        this._hardwarePlatform = hardwarePlatform;
    }

    public void setHostname(java.lang.String hostname)
    {
        this._hostname = hostname;
    }

    public void setInstaller(Installer installer)
    {
        this._installer = installer;
    }

    public void setMaintenanceEmail(java.lang.String maintenanceEmail)
    {
        this._maintenanceEmail = maintenanceEmail;
    }

    public void setNote(Note note)
    {
        this._note = note;
    }

    public void setOSName(java.lang.String OSName)
    {
        this._OSName = OSName;
    }

    public void setOSVersion(java.lang.String OSVersion)
    {
        this._OSVersion = OSVersion;
    }

    public void setOwner(Owner owner)
    {
        this._owner = owner;
    }

    public void setSystemLocation(java.lang.String systemLocation)
    {
        this._systemLocation = systemLocation;
    }

    public static InstallationDetailType unmarshal(java.io.Reader reader) throws MarshalException, ValidationException
    {
        return (InstallationDetailType) Unmarshaller.unmarshal(InstallationDetailType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        // A fresh Castor Validator checks this object against its class descriptor on each call;
        // isValid relies on this method throwing ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
