package com.brinono.cgate.tag.model;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * This tag describes an application, the application is made up of groups,
 * devices and netvars.
 */
public class ApplicationType extends TaggedCBusEntityType implements
        java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * This tag describes a group in the C-Bus system. It is a part of the
     * ApplicationType entity.
     */
    private java.util.List<Group> _groupList;

    /**
     * This tag describes a NetVar value on the C-Bus system.
     */
    private java.util.List<NetVar> _netVarList;

    /**
     * This tag is used to associate actual C-Bus devices on the system.
     */
    private java.util.List<Device> _deviceList;

    // -----------/
    // - Methods -/
    // -----------/

    public ApplicationType() {
        // The three lists are created eagerly so no accessor needs a null check; they are only
        // ever cleared, never replaced.
        this._groupList = new ArrayList<Group>();
        this._netVarList = new ArrayList<NetVar>();
        this._deviceList = new ArrayList<Device>();
    }

    /**
     * Method addDevice.
     *
     * @param vDevice
     */
    public void addDevice(Device vDevice) throws IndexOutOfBoundsException {
        // Devices have no size cap, unlike groups.
        this._deviceList.add(vDevice);
    }

    /**
     * Method addDevice.
     *
     * @param index
     * @param vDevice
     */
    public void addDevice(int index, Device vDevice)
            throws IndexOutOfBoundsException {
        // Index must be in 0..size inclusive; inserting shifts later devices up by one.
        this._deviceList.add(index, vDevice);
    }

    /**
     * Method addGroup.
     *
     * @param vGroup
     */
    public void addGroup(Group vGroup) throws IndexOutOfBoundsException {

        // Caps the group list at 256 entries; the check runs before the add, so a full list stays
        // unchanged when the exception is thrown.
        if (_groupList.size() >= 256) {
            throw new IndexOutOfBoundsException(
                    "addGroup has a maximum of 256");
        }
        this._groupList.add(vGroup);
    }

    /**
     * Method addGroup.
     *
     * @param index
     * @param vGroup
     */
    public void addGroup(int index, Group vGroup)
            throws IndexOutOfBoundsException {

        // Same 256 cap as the appending form; an out-of-range index is still reported by the list
        // itself after this check passes.
        if (_groupList.size() >= 256) {
            throw new IndexOutOfBoundsException(
                    "addGroup has a maximum of 256");
        }
        this._groupList.add(index, vGroup);
    }

    /**
     * Method addNetVar.
     *
     * @param vNetVar
     */
    public void addNetVar(NetVar vNetVar) throws IndexOutOfBoundsException {
        // NetVars have no size cap, unlike groups.
        this._netVarList.add(vNetVar);
    }

    /**
     * Method addNetVar.
     *
     * @param index
     * @param vNetVar
     */
    public void addNetVar(int index, NetVar vNetVar)
            throws IndexOutOfBoundsException {
        this._netVarList.add(index, vNetVar);
    }

    /**
     * Method enumerateDevice.
     *
     * @return an Enumeration over all Device elements
     */
    public java.util.Enumeration<? extends Device> enumerateDevice() {
        // The enumeration reads the live list, so changing the list while enumerating gives
        // undefined results.
        return java.util.Collections.enumeration(this._deviceList);
    }

    /**
     * Method enumerateGroup.
     *
     * @return an Enumeration over all Group elements
     */
    public java.util.Enumeration<? extends Group> enumerateGroup() {
        return java.util.Collections.enumeration(this._groupList);
    }

    /**
     * Method enumerateNetVar.
     *
     * @return an Enumeration over all NetVar elements
     */
    public java.util.Enumeration<? extends NetVar> enumerateNetVar() {
        return java.util.Collections.enumeration(this._netVarList);
    }

    /**
     * Method getDevice.
     *
     * @param index
     * @return the value of the Device at the given index
     */
    public Device getDevice(int index) throws IndexOutOfBoundsException {

        // check bounds for index
        if (index < 0 || index >= this._deviceList.size()) {
            // Message shows the valid range; for an empty list it reads [0..-1].
            throw new IndexOutOfBoundsException("getDevice: Index value '"
                    + index + "' not in range [0.."
                    + (this._deviceList.size() - 1) + "]");
        }

        return (Device) _deviceList.get(index);
    }

    /**
     * Method getDevice.Returns the contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public Device[] getDevice() {
        // A zero-length array makes toArray allocate a correctly typed array of exactly the list
        // size; the result is a copy, so changing it does not touch the list.
        Device[] array = new Device[0];
        return (Device[]) this._deviceList.toArray(array);
    }

    /**
     * Method getDeviceCount.
     *
     * @return the size of this collection
     */
    public int getDeviceCount() {
        return this._deviceList.size();
    }

    /**
     * Method getGroup.
     *
     * @param index
     * @return the value of the Group at the given index
     */
    public Group getGroup(int index) throws IndexOutOfBoundsException {

        // check bounds for index
        if (index < 0 || index >= this._groupList.size()) {
            throw new IndexOutOfBoundsException("getGroup: Index value '"
                    + index + "' not in range [0.."
                    + (this._groupList.size() - 1) + "]");
        }

        return (Group) _groupList.get(index);
    }

    /**
     * Method getGroup.Returns the contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public Group[] getGroup() {
        // Returns a new array each call; an empty list gives a zero-length array, never null.
        Group[] array = new Group[0];
        return (Group[]) this._groupList.toArray(array);
    }

    /**
     * Method getGroupCount.
     *
     * @return the size of this collection
     */
    public int getGroupCount() {
        return this._groupList.size();
    }

    /**
     * Method getNetVar.
     *
     * @param index
     * @return the value of the NetVar at the given index
     */
    public NetVar getNetVar(int index) throws IndexOutOfBoundsException {

        // check bounds for index
        if (index < 0 || index >= this._netVarList.size()) {
            throw new IndexOutOfBoundsException("getNetVar: Index value '"
                    + index + "' not in range [0.."
                    + (this._netVarList.size() - 1) + "]");
        }

        return (NetVar) _netVarList.get(index);
    }

    /**
     * Method getNetVar.Returns the contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public NetVar[] getNetVar() {
        // Returns a new array each call; an empty list gives a zero-length array, never null.
        NetVar[] array = new NetVar[0];
        return (NetVar[]) this._netVarList.toArray(array);
    }

    /**
     * Method getNetVarCount.
     *
     * @return the size of this collection
     */
    public int getNetVarCount() {
        return this._netVarList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns a validation failure into false; only ValidationException is caught, other
        // exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterate.
     *
     * @return an Iterator over all Device elements
     */
    public java.util.Iterator<? extends Device> iterateDevice() {
        // The iterator is live; its remove changes this object's device list.
        return this._deviceList.iterator();
    }

    /**
     * Method iterate.
     *
     * @return an Iterator over all Group elements
     */
    public java.util.Iterator<? extends Group> iterateGroup() {
        return this._groupList.iterator();
    }

    /**
     * Method iterate.
     *
     * @return an Iterator over all NetVar elements
     */
    public java.util.Iterator<? extends NetVar> iterateNetVar() {
        return this._netVarList.iterator();
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML and may throw ValidationException when the object
        // breaks the schema.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAllDevice.
     */
    public void removeAllDevice() {
        this._deviceList.clear();
    }

    /**
     * Method removeAllGroup.
     */
    public void removeAllGroup() {
        this._groupList.clear();
    }

    /**
     * Method removeAllNetVar.
     */
    public void removeAllNetVar() {
        this._netVarList.clear();
    }

    /**
     * Method removeDevice.
     *
     * @param vDevice
     * @return true if the object was removed from the collection.
     */
    public boolean removeDevice(Device vDevice) {
        // Removes only the first equal device and returns false when none matches.
        boolean removed = _deviceList.remove(vDevice);
        return removed;
    }

    /**
     * Method removeDeviceAt.
     *
     * @param index
     * @return the element removed from the collection
     */
    public Device removeDeviceAt(int index) {
        // Later devices shift down by one; a bad index throws from the list.
        Object obj = this._deviceList.remove(index);
        return (Device) obj;
    }

    /**
     * Method removeGroup.
     *
     * @param vGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeGroup(Group vGroup) {
        boolean removed = _groupList.remove(vGroup);
        return removed;
    }

    /**
     * Method removeGroupAt.
     *
     * @param index
     * @return the element removed from the collection
     */
    public Group removeGroupAt(int index) {
        // Later groups shift down by one; a bad index throws from the list.
        Object obj = this._groupList.remove(index);
        return (Group) obj;
    }

    /**
     * Method removeNetVar.
     *
     * @param vNetVar
     * @return true if the object was removed from the collection.
     */
    public boolean removeNetVar(NetVar vNetVar) {
        boolean removed = _netVarList.remove(vNetVar);
        return removed;
    }

    /**
     * Method removeNetVarAt.
     *
     * @param index
     * @return the element removed from the collection
     */
    public NetVar removeNetVarAt(int index) {
        Object obj = this._netVarList.remove(index);
        return (NetVar) obj;
    }

    /**
     * Method setDevice.
     *
     * @param index
     * @param vDevice
     */
    public void setDevice(int index, Device vDevice)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._deviceList.size()) {
            // Replacing keeps the list size, so set is only allowed on an existing index.
            throw new IndexOutOfBoundsException("setDevice: Index value '"
                    + index + "' not in range [0.."
                    + (this._deviceList.size() - 1) + "]");
        }

        this._deviceList.set(index, vDevice);
    }

    /**
     * Method setDevice.
     *
     * @param deviceArray
     */
    public void setDevice(Device[] deviceArray) {
        // -- copy array
        _deviceList.clear();
        // A null array throws after the list is already cleared, leaving it empty.
        for (int i = 0; i < deviceArray.length; i++) {
            this._deviceList.add(deviceArray[i]);
        }
    }

    /**
     * Method setGroup.
     *
     * @param index
     * @param vGroup
     */
    public void setGroup(int index, Group vGroup)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._groupList.size()) {
            throw new IndexOutOfBoundsException("setGroup: Index value '"
                    + index + "' not in range [0.."
                    + (this._groupList.size() - 1) + "]");
        }

        // Replacing keeps the size, so the 256 group cap cannot be exceeded here.
        this._groupList.set(index, vGroup);
    }

    /**
     * Method setGroup.
     *
     * @param groupArray
     */
    public void setGroup(Group[] groupArray) {
        // -- copy array
        _groupList.clear();
        // This bulk replace skips the 256 cap that addGroup enforces, so a longer array is
        // accepted; a null array throws after the list is already cleared.
        for (int i = 0; i < groupArray.length; i++) {
            this._groupList.add(groupArray[i]);
        }
    }

    /**
     * Method setNetVar.
     *
     * @param index
     * @param vNetVar
     */
    public void setNetVar(int index, NetVar vNetVar)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._netVarList.size()) {
            throw new IndexOutOfBoundsException("setNetVar: Index value '"
                    + index + "' not in range [0.."
                    + (this._netVarList.size() - 1) + "]");
        }

        this._netVarList.set(index, vNetVar);
    }

    /**
     * Method setNetVar.
     *
     * @param netVarArray
     */
    public void setNetVar(NetVar[] netVarArray) {
        // -- copy array
        _netVarList.clear();
        // A null array throws after the list is already cleared, leaving it empty.
        for (int i = 0; i < netVarArray.length; i++) {
            this._netVarList.add(netVarArray[i]);
        }
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled object.
     */
    public static com.brinono.cgate.tag.model.ApplicationType unmarshal(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML; the cast holds because the target class is
        // given explicitly.
        return (com.brinono.cgate.tag.model.ApplicationType) Unmarshaller
                .unmarshal(com.brinono.cgate.tag.model.ApplicationType.class,
                        reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is made per call, so no validator state is shared between objects.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
