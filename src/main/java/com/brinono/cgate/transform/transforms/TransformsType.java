package com.brinono.cgate.transform.transforms;

import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

import unnamed.DeepCopyableTagNode;

/**
 * Class TransformsType.
 */
@SuppressWarnings("unused")
public class TransformsType extends DeepCopyableTagNode implements java.io.Serializable
{
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _transformList.
     */
    private java.util.List<Transform> _transformList;

    //----------------/
    //- Constructors -/
    //----------------/

    public TransformsType()
    {
        super();
        // Created here and never reassigned, so the collection methods never meet a null list.
        // Starting empty is valid, since the descriptor sets minOccurs 0.
        _transformList = new ArrayList<Transform>();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param vTransform
     */
    public void addTransform(final Transform vTransform)
    {
        // The descriptor's handler calls this once per Transform element while unmarshalling, so
        // document order becomes list order.
        _transformList.add(vTransform);
    }

    /**
     * @param index
     * @param vTransform
     */
    public void addTransform(final int index, final Transform vTransform)
    {
        // index may equal the size, which appends. Any index outside 0..size makes the list throw
        // IndexOutOfBoundsException.
        _transformList.add(index, vTransform);
    }

    /**
     * Method enumerateTransform.
     * 
     * @return an Enumeration over all
     *         com.brinono.cgate.transform.transforms.Transform
     *         elements
     */
    public java.util.Enumeration<? extends Transform> enumerateTransform()
    {
        // The enumeration reads the live list. Changing the list while enumerating can throw
        // ConcurrentModificationException.
        return Collections.enumeration(_transformList);
    }

    /**
     * Method getTransform.
     * 
     * @param index
     * @return the value of the
     *         com.brinono.cgate.transform.transforms.Transform
     *         at the given index
     * @throws IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *             the collection
     */
    public Transform getTransform(final int index)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index >= _transformList.size()))
        {
            // Example: with 3 items, index 3 reports the range [0..2]. With an empty list the
            // message reads [0..-1].
            throw new IndexOutOfBoundsException("getTransform: Index value '" + index + "' not in range [0.." + (_transformList.size() - 1) + "]");
        }

        return (Transform) _transformList.get(index);
    }

    /**
     * Method getTransform.Returns the contents of the collection
     * in an Array. A 0-length Array of the correct type is passed
     * into the API call, so the Array returned is of exactly the
     * correct length.
     * 
     * @return this collection as an Array
     */
    public Transform[] getTransform()
    {
        // A zero-length array makes toArray allocate one sized to the list. An empty list
        // therefore gives an empty array, never null. The descriptor reads the list through this
        // method when marshalling.
        Transform[] array = new Transform[0];
        return (Transform[]) this._transformList.toArray(array);
    }

    /**
     * Method getTransformCount.
     * 
     * @return the size of this collection
     */
    public int getTransformCount()
    {
        return _transformList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     *         schema
     */
    public boolean isValid()
    {
        try
        {
            // Any validation failure becomes false, without its detail.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * Method iterateTransform.
     * 
     * @return an Iterator over all
     *         com.brinono.cgate.transform.transforms.Transform
     *         elements
     */
    public java.util.Iterator<? extends Transform> iterateTransform()
    {
        // This iterator also walks the live list, so the same concurrent-change rule as
        // enumerateTransform applies.
        return _transformList.iterator();
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAllTransform.
     */
    public void removeAllTransform()
    {
        _transformList.clear();
    }

    /**
     * Method removeTransform.Remove the specified
     * com.brinono.cgate.transform.transforms.Transform element
     * from the internal collection
     * @param vTransform the com.brinono.cgate.transform.transforms.Transform 
     */
    public boolean removeTransform(final Transform vTransform)
    {
        // Removes only the first element found equal by equals(). Returns false if no element
        // matched.
        boolean removed = _transformList.remove(vTransform);
        return removed;
    }

    /**
     * Method removeTransformAt.Remove the specified
     * com.brinono.cgate.transform.transforms.Transform element
     * from the internal collection by index
     * 
     * @param index
     * @return the removed Transform
     */
    public Transform removeTransformAt(final int index)
    {
        // An invalid index throws IndexOutOfBoundsException from the list itself. Later elements
        // shift down by one.
        Object obj = _transformList.remove(index);
        return (Transform) obj;
    }

    /**
     * @param index
     * @param vTransform
     * @throws IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *             the collection
     */
    public void setTransform(final int index, final Transform vTransform)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index >= _transformList.size()))
        {
            throw new IndexOutOfBoundsException("setTransform: Index value '" + index + "' not in range [0.." + (_transformList.size() - 1) + "]");
        }

        // set only replaces an existing slot and never grows the list. Use addTransform to append.
        _transformList.set(index, vTransform);
    }

    /**
     * @param vTransformArray
     */
    public void setTransform(final Transform[] vTransformArray)
    {
        //-- copy array
        _transformList.clear();

        // The old contents are already cleared at this point, so a null array leaves the list
        // empty before the NullPointerException. Null entries are copied as they are.
        for (int i = 0; i < vTransformArray.length; i++)
        {
            _transformList.add(vTransformArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @return the unmarshaled
     *         com.brinono.cgate.transform.transforms.TransformsType
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public static com.brinono.cgate.transform.transforms.TransformsType unmarshal(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor finds TransformsTypeDescriptor to map the repeated Transform elements into the
        // list.
        return (com.brinono.cgate.transform.transforms.TransformsType) Unmarshaller.unmarshal(com.brinono.cgate.transform.transforms.TransformsType.class,
                                                                                              reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // An empty list passes, because the descriptor allows zero Transform elements.
        validator.validate(this);
    }
}
