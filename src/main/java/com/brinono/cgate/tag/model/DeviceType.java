package com.brinono.cgate.tag.model;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 *         This tag describes a device on the C-Bus system.
 */
public class DeviceType extends TaggedCBusEntityType
        implements
            java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * This tag defines a channel for devices that have channels. It is part of
     * the DeviceType
     */
    private java.util.List<Channel> _channelList;

    // -----------/
    // - Methods -/
    // -----------/

    public DeviceType() {
        // The superclass state is set up first, then the channel list, so the list is never null.
        super();
        this._channelList = new ArrayList<Channel>();
    }

    /**
     * Method addChannel.
     * 
     * @param vChannel
     */
    public void addChannel(final Channel vChannel)
            throws IndexOutOfBoundsException {
        // Channels have no size cap, unlike groups in ApplicationType.
        this._channelList.add(vChannel);
    }

    /**
     * Method addChannel.
     * 
     * @param index
     * @param vChannel
     */
    public void addChannel(final int index, final Channel vChannel)
            throws IndexOutOfBoundsException {
        // Index must be in 0..size inclusive; later channels shift up by one.
        this._channelList.add(index, vChannel);
    }

    /**
     * Method enumerateChannel.
     * 
     * @return an Enumeration over all Channel elements
     */
    public java.util.Enumeration<? extends Channel> enumerateChannel() {
        return java.util.Collections.enumeration(this._channelList);
    }

    /**
     * Method getChannel.
     * 
     * @param index
     * @return the value of the Channel at the given index
     */
    public Channel getChannel(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._channelList.size()) {
            // Message shows the valid range; for an empty list it reads [0..-1].
            throw new IndexOutOfBoundsException("getChannel: Index value '"
                    + index + "' not in range [0.."
                    + (this._channelList.size() - 1) + "]");
        }

        return (Channel) _channelList.get(index);
    }

    /**
     * Method getChannel.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public Channel[] getChannel() {
        // Returns a typed copy each call; an empty list gives a zero-length array.
        Channel[] array = new Channel[0];
        return (Channel[]) this._channelList.toArray(array);
    }

    /**
     * Method getChannelCount.
     * 
     * @return the size of this collection
     */
    public int getChannelCount() {
        return this._channelList.size();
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
     * Method iterateChannel.
     * 
     * @return an Iterator over all Channel elements
     */
    public java.util.Iterator<? extends Channel> iterateChannel() {
        return this._channelList.iterator();
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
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
     * Method removeAllChannel.
     */
    public void removeAllChannel() {
        this._channelList.clear();
    }

    /**
     * Method removeChannel.
     * 
     * @param vChannel
     * @return true if the object was removed from the collection.
     */
    public boolean removeChannel(final Channel vChannel) {
        // Removes only the first equal channel; returns false when none matches.
        boolean removed = _channelList.remove(vChannel);
        return removed;
    }

    /**
     * Method removeChannelAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Channel removeChannelAt(final int index) {
        // Later channels shift down by one; a bad index throws from the list.
        java.lang.Object obj = this._channelList.remove(index);
        return (Channel) obj;
    }

    /**
     * Method setChannel.
     * 
     * @param index
     * @param vChannel
     */
    public void setChannel(final int index, final Channel vChannel)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._channelList.size()) {
            throw new IndexOutOfBoundsException("setChannel: Index value '"
                    + index + "' not in range [0.."
                    + (this._channelList.size() - 1) + "]");
        }

        this._channelList.set(index, vChannel);
    }

    /**
     * Method setChannel.
     * 
     * @param channelArray
     */
    public void setChannel(final Channel[] channelArray) {
        // -- copy array
        _channelList.clear();
        // A null array throws after the list is already cleared, leaving it empty.
        for (int i = 0; i < channelArray.length; i++) {
            this._channelList.add(channelArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled object.
     */
    public static com.brinono.cgate.tag.model.DeviceType unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML.
        return (com.brinono.cgate.tag.model.DeviceType) Unmarshaller
                .unmarshal(com.brinono.cgate.tag.model.DeviceType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
