/*
 * Holds an input entity's circuit text, switch position and snapshot for XML binding through
 * Castor. Every field starts null and is set only through its setter, and marshal, unmarshal,
 * validate and isValid link the object to XML.
 */
package com.brinono.cgate.tag.model;

import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class InputType extends TaggedCBusEntityType implements java.io.Serializable
{
    private java.lang.String _circuit;
    private SwitchPosition _switchPosition;
    private Snapshot _snapshot;

    public InputType()
    {
        super();
    }

    public java.lang.String getCircuit()
    {
        return this._circuit;
    }

    public Snapshot getSnapshot()
    {
        return this._snapshot;
    }

    public SwitchPosition getSwitchPosition()
    {
        return this._switchPosition;
    }

    @Override
    public boolean isValid()
    {
        // A ValidationException from validate becomes false; any other exception is not caught and
        // reaches the caller.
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

    public void setCircuit(java.lang.String circuit)
    {
        this._circuit = circuit;
    }

    public void setSnapshot(Snapshot snapshot)
    {
        this._snapshot = snapshot;
    }

    public void setSwitchPosition(SwitchPosition switchPosition)
    {
        this._switchPosition = switchPosition;
    }
    
    /**
     * Castor builds a new InputType from the XML read through the reader; unreadable XML raises
     * MarshalException.
     */
    public static InputType unmarshal(java.io.Reader reader) throws MarshalException, ValidationException
    {
        return (InputType) Unmarshaller.unmarshal(InputType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        // A new Castor Validator is made on each call and checks this object against the rules in
        // its class descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
