package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor element for one unit on a network: identity strings read from the device (type,
 * name, serial number, firmware and patch versions, catalogue number), its inputs and outputs,
 * the program blocks read from it and its parameter set (PP). All strings start null and all
 * lists start empty.
 */
public class Unit extends TaggedCBusEntityType implements java.io.Serializable
{
    private java.lang.String _unitType;
    private java.lang.String _unitName;
    private java.lang.String _serialNumber;
    private java.lang.String _firmwareVersion;
    /**
     * Second firmware version reported by units that carry two; null otherwise.
     */
    private java.lang.String _firmwareVersion2;
    private java.lang.String _patchVersion;
    private java.lang.String _catalogNumber;
    private java.util.List<Input> _inputList;
    private java.util.List<Output> _outputList;
    private java.util.List<ProgramBlock> _programBlockList;
    private java.util.List<PP> _PPList;

    public Unit()
    {
        super();

        // All four lists start empty, so the counts, arrays and iterators work before anything is
        // added.
        _inputList = new ArrayList<Input>();
        _outputList = new ArrayList<Output>();
        _programBlockList = new ArrayList<ProgramBlock>();
        _PPList = new ArrayList<PP>();
    }

    /**
     * The list is an ArrayList, so a null entry is stored like any other.
     */
    public void addInput(Input vInput) throws IndexOutOfBoundsException
    {
        _inputList.add(vInput);
    }

    /**
     * The index may equal the count, which appends; a larger or negative index raises the list's
     * IndexOutOfBoundsException.
     */
    public void addInput(int index, Input vInput) throws IndexOutOfBoundsException
    {
        _inputList.add(index, vInput);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Input> enumerateInput()
    {
        return Collections.enumeration(_inputList);
    }

    public Input getInput(int index) throws IndexOutOfBoundsException
    {
        // The range is checked here so the message names the method and the valid range.
        if(index >= 0 && index < _inputList.size())
            return _inputList.get(index);
        else
        {
            // On an empty list the range reads "[0..-1]", since no index is valid.
            String errorMessage = "getInput: Index value '" + index + "' not in range [0.." + (_inputList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Input[] getInput()
    {
        // Passing a zero-length array lets toArray allocate one of the exact size and element
        // type.
        Input[] array = new Input[0];
        return (Input[]) _inputList.toArray(array);
    }

    public int getInputCount()
    {
        return _inputList.size();
    }

    public Iterator<? extends Input> iterateInput()
    {
        return _inputList.iterator();
    }

    public void removeAllInput()
    {
        _inputList.clear();
    }

    public boolean removeInput(Input vInput)
    {
        // Removes only the first entry equal to vInput; false when none is, and the list is
        // unchanged.
        boolean removed = _inputList.remove(vInput);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Input removeInputAt(int index)
    {
        Object obj = _inputList.remove(index);
        return (Input) obj;
    }

    public void setInput(int index, Input vInput) throws IndexOutOfBoundsException
    {
        // Only replaces an existing entry; to grow the list use addInput.
        if(index >= 0 && index < _inputList.size())
            _inputList.set(index, vInput);
        else
        {
            String errorMessage = "setInput: Index value '" + index + "' not in range [0.." + (_inputList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setInput(Input[] vInputArray)
    {
        // Clearing first means duplicates in the array are all kept, in array order.
        _inputList.clear();
        for(int i = 0; i < vInputArray.length; i++)
        {
            _inputList.add(vInputArray[i]);
        }
    }

    /**
     * The list is an ArrayList, so a null entry is stored like any other.
     */
    public void addOutput(Output vOutput) throws IndexOutOfBoundsException
    {
        _outputList.add(vOutput);
    }

    /**
     * The index may equal the count, which appends; anything larger or negative raises.
     */
    public void addOutput(int index, Output vOutput) throws IndexOutOfBoundsException
    {
        _outputList.add(index, vOutput);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Output> enumerateOutput()
    {
        return Collections.enumeration(_outputList);
    }

    public Output getOutput(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _outputList.size())
            return _outputList.get(index);
        else
        {
            String errorMessage = "getOutput: Index value '" + index + "' not in range [0.." + (_outputList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Output[] getOutput()
    {
        Output[] array = new Output[0];
        // A zero-length array lets toArray size the result itself.
        return (Output[]) _outputList.toArray(array);
    }

    public int getOutputCount()
    {
        return _outputList.size();
    }

    public Iterator<? extends Output> iterateOutput()
    {
        return _outputList.iterator();
    }

    public void removeAllOutput()
    {
        _outputList.clear();
    }

    public boolean removeOutput(Output vOutput)
    {
        // Removes only the first equal entry; false when none matches.
        boolean removed = _outputList.remove(vOutput);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Output removeOutputAt(int index)
    {
        Object obj = _outputList.remove(index);
        return (Output) obj;
    }

    public void setOutput(int index, Output vOutput) throws IndexOutOfBoundsException
    {
        // Only replaces an existing entry; it never appends.
        if(index >= 0 && index < _outputList.size())
            _outputList.set(index, vOutput);
        else
        {
            String errorMessage = "setOutput: Index value '" + index + "' not in range [0.." + (_outputList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setOutput(Output[] vOutputArray)
    {
        _outputList.clear();
        for(int i = 0; i < vOutputArray.length; i++)
        {
            _outputList.add(vOutputArray[i]);
        }
    }

    /**
     * The list is an ArrayList, so a null entry is stored like any other.
     */
    public void addProgramBlock(ProgramBlock vProgramBlock) throws IndexOutOfBoundsException
    {
        _programBlockList.add(vProgramBlock);
    }

    /**
     * The index may equal the count, which appends; anything larger or negative raises.
     */
    public void addProgramBlock(int index, ProgramBlock vProgramBlock) throws IndexOutOfBoundsException
    {
        _programBlockList.add(index, vProgramBlock);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends ProgramBlock> enumerateProgramBlock()
    {
        return Collections.enumeration(_programBlockList);
    }

    public ProgramBlock getProgramBlock(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _programBlockList.size())
            return _programBlockList.get(index);
        else
        {
            String errorMessage = "getProgramBlock: Index value '" + index + "' not in range [0.." + (_programBlockList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public ProgramBlock[] getProgramBlock()
    {
        ProgramBlock[] array = new ProgramBlock[0];
        // A zero-length array lets toArray size the result itself.
        return (ProgramBlock[]) _programBlockList.toArray(array);
    }

    public int getProgramBlockCount()
    {
        return _programBlockList.size();
    }

    public Iterator<? extends ProgramBlock> iterateProgramBlock()
    {
        return _programBlockList.iterator();
    }

    public void removeAllProgramBlock()
    {
        _programBlockList.clear();
    }

    public boolean removeProgramBlock(ProgramBlock vProgramBlock)
    {
        // Removes only the first equal entry; false when none matches.
        boolean removed = _programBlockList.remove(vProgramBlock);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public ProgramBlock removeProgramBlockAt(int index)
    {
        Object obj = _programBlockList.remove(index);
        return (ProgramBlock) obj;
    }

    public void setProgramBlock(int index, ProgramBlock vProgramBlock) throws IndexOutOfBoundsException
    {
        // Only replaces an existing entry; it never appends.
        if(index >= 0 && index < _programBlockList.size())
            _programBlockList.set(index, vProgramBlock);
        else
        {
            String errorMessage = "setProgramBlock: Index value '" + index + "' not in range [0.." + (_programBlockList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setProgramBlock(ProgramBlock[] vProgramBlockArray)
    {
        _programBlockList.clear();
        for(int i = 0; i < vProgramBlockArray.length; i++)
        {
            _programBlockList.add(vProgramBlockArray[i]);
        }
    }

    /**
     * The list is an ArrayList, so a null entry is stored like any other.
     */
    public void addPP(PP vPP) throws IndexOutOfBoundsException
    {
        _PPList.add(vPP);
    }

    /**
     * The index may equal the count, which appends; anything larger or negative raises.
     */
    public void addPP(int index, PP vPP) throws IndexOutOfBoundsException
    {
        _PPList.add(index, vPP);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends PP> enumeratePP()
    {
        return Collections.enumeration(_PPList);
    }

    public PP getPP(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _PPList.size())
            return _PPList.get(index);
        else
        {
            String errorMessage = "getPP: Index value '" + index + "' not in range [0.." + (_PPList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public PP[] getPP()
    {
        PP[] array = new PP[0];
        // A zero-length array lets toArray size the result itself.
        return (PP[]) _PPList.toArray(array);
    }

    public int getPPCount()
    {
        return _PPList.size();
    }

    public Iterator<? extends PP> iteratePP()
    {
        return _PPList.iterator();
    }

    public void removeAllPP()
    {
        _PPList.clear();
    }

    public boolean removePP(PP vPP)
    {
        // Removes only the first equal entry; false when none matches.
        boolean removed = _PPList.remove(vPP);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public PP removePPAt(int index)
    {
        Object obj = _PPList.remove(index);
        return (PP) obj;
    }

    public void setPP(int index, PP vPP) throws IndexOutOfBoundsException
    {
        // Only replaces an existing entry; it never appends.
        if(index >= 0 && index < _PPList.size())
            _PPList.set(index, vPP);
        else
        {
            String errorMessage = "setPP: Index value '" + index + "' not in range [0.." + (_PPList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setPP(PP[] vPPArray)
    {
        _PPList.clear();
        for(int i = 0; i < vPPArray.length; i++)
        {
            _PPList.add(vPPArray[i]);
        }
    }

    /**
     * The string fields have no default; each getter returns null until its setter is called.
     */
    public java.lang.String getUnitType()
    {
        return this._unitType;
    }

    public void setUnitType(java.lang.String unitType)
    {
        this._unitType = unitType;
    }

    public java.lang.String getUnitName()
    {
        return this._unitName;
    }

    public void setUnitName(java.lang.String unitName)
    {
        this._unitName = unitName;
    }

    public java.lang.String getSerialNumber()
    {
        return this._serialNumber;
    }

    public void setSerialNumber(java.lang.String serialNumber)
    {
        this._serialNumber = serialNumber;
    }

    public java.lang.String getFirmwareVersion()
    {
        return this._firmwareVersion;
    }

    public void setFirmwareVersion(java.lang.String firmwareVersion)
    {
        this._firmwareVersion = firmwareVersion;
    }

    public java.lang.String getFirmwareVersion2()
    {
        return this._firmwareVersion2;
    }

    public void setFirmwareVersion2(java.lang.String firmwareVersion2)
    {
        this._firmwareVersion2 = firmwareVersion2;
    }

    public java.lang.String getPatchVersion()
    {
        return this._patchVersion;
    }

    public void setPatchVersion(java.lang.String patchVersion)
    {
        this._patchVersion = patchVersion;
    }

    public java.lang.String getCatalogNumber()
    {
        return this._catalogNumber;
    }

    public void setCatalogNumber(java.lang.String catalogNumber)
    {
        this._catalogNumber = catalogNumber;
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
    @Override
    public boolean isValid()
    {
        try
        {
            // Any other exception from validation is not caught and reaches the caller.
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
        // Castor may validate the object before writing, hence the ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one Unit element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Unit unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (Unit) Unmarshaller.unmarshal(Unit.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        // Castor's Validator checks this object against its class descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
