package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

/**
 * Castor element for one block of program memory read from a unit: the block type, the start
 * address and the block contents as text. The two numbers read 0 until set; hasType and
 * hasStart tell whether they were set.
 */
public class ProgramBlock extends DeepCopyableTagNode implements java.io.Serializable
{
    /**
     * The block contents in the text form the program-block data gives; not parsed here.
     */
    private java.lang.String _bytes;
    /**
     * Any int is stored; no range rule is kept here.
     */
    private int _type;
    /**
     * Tracks whether type was set; type reads 0 while unset, so hasType tells the cases apart.
     */
    private boolean _has_type;
    /**
     * Start address; any int, negative included, is stored unchanged.
     */
    private int _start;
    /**
     * Tracks whether start was set; start reads 0 while unset, so hasStart tells the cases apart.
     */
    private boolean _has_start;

    public ProgramBlock()
    {
        super();
    }

    /**
     * Clears only the "was set" marker; the stored value is kept.
     */
    public void deleteType()
    {
        // After this, getType still returns the old number, so readers must test hasType rather
        // than compare against 0.
        this._has_type = false;
    }

    public int getType()
    {
        // Reads 0 when never set; check hasType first.
        return this._type;
    }

    public boolean hasType()
    {
        return this._has_type;
    }

    public void setType(int type)
    {
        // Value and marker are set together; setting 0 still counts as set, which is why the
        // marker exists.
        this._type = type;
        this._has_type = true;
    }

    /**
     * Clears only the "was set" marker; the stored value is kept.
     */
    public void deleteStart()
    {
        // After this, getStart still returns the old address, so readers must test hasStart rather
        // than compare against 0.
        this._has_start = false;
    }

    public int getStart()
    {
        // Reads 0 when never set; check hasStart first.
        return this._start;
    }

    public boolean hasStart()
    {
        return this._has_start;
    }

    public void setStart(int start)
    {
        // Value and marker are set together; a start of 0 still counts as set.
        this._start = start;
        this._has_start = true;
    }

    public java.lang.String getBytes()
    {
        return this._bytes;
    }

    public void setBytes(java.lang.String bytes)
    {
        // Accepts null; the text is not checked against type or start.
        this._bytes = bytes;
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

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one ProgramBlock element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static ProgramBlock unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (ProgramBlock) Unmarshaller.unmarshal(ProgramBlock.class, reader);
    }

    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        // Validates against the ProgramBlock descriptor; isValid turns a failure into false.
        validator.validate(this);
    }
}
