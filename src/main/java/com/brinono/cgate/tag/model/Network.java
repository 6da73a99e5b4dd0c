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
 * Castor element for one bus network in a project: the network number, the interface the
 * gateway reaches it through, the supported languages, and ordered lists of applications,
 * units and per-network config blocks. Lists start empty and are never null; the single
 * fields start null. The address is the decimal network address as a string.
 */
public class Network extends TaggedCBusEntityType implements java.io.Serializable
{
    /**
     * Kept as text exactly as given (the database writes "0xff"); never parsed here.
     */
    private java.lang.String _networkNumber;
    /**
     * Starts null and stays null until it is set, so getInterface can return null.
     */
    private Interface _interface;
    /**
     * Also starts null. Only the three lists below are created in the constructor.
     */
    private Languages _languages;
    private java.util.List<Application> _applicationList;
    private java.util.List<Unit> _unitList;
    private java.util.List<Config> _configList;

    public Network()
    {
        super();

        // The lists are created here so that their accessors never meet null. The single fields
        // are left null.
        _applicationList = new ArrayList<Application>();
        _unitList = new ArrayList<Unit>();
        _configList = new ArrayList<Config>();
    }

    /**
     * Accepts null and duplicates; the list keeps applications in the order they were added.
     */
    public void addApplication(Application vApplication) throws IndexOutOfBoundsException
    {
        _applicationList.add(vApplication);
    }

    /**
     * An index equal to the count appends; any other index outside 0..count throws from the list.
     */
    public void addApplication(int index, Application vApplication) throws IndexOutOfBoundsException
    {
        _applicationList.add(index, vApplication);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Application> enumerateApplication()
    {
        return Collections.enumeration(_applicationList);
    }

    public Application getApplication(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _applicationList.size())
            return _applicationList.get(index);
        else
        {
            // With no applications the message reads "[0..-1]", since the upper bound is the size
            // minus one.
            String errorMessage = "getApplication: Index value '" + index + "' not in range [0.." + (_applicationList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Application[] getApplication()
    {
        Application[] array = new Application[0];
        // The empty array makes toArray allocate a new one of exactly the list's size.
        return (Application[]) _applicationList.toArray(array);
    }

    public int getApplicationCount()
    {
        return _applicationList.size();
    }

    public Iterator<? extends Application> iterateApplication()
    {
        // The iterator is live, so its remove takes the application out of this network.
        return _applicationList.iterator();
    }

    public void removeAllApplication()
    {
        _applicationList.clear();
    }

    public boolean removeApplication(Application vApplication)
    {
        // Removes only the first entry equal to the argument and reports whether one was found.
        boolean removed = _applicationList.remove(vApplication);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Application removeApplicationAt(int index)
    {
        // An int argument selects List.remove(int), which removes by position and not by value.
        Object obj = _applicationList.remove(index);
        return (Application) obj;
    }

    public void setApplication(int index, Application vApplication) throws IndexOutOfBoundsException
    {
        // Unlike addApplication(int, ...), this rejects an index equal to the count.
        if(index >= 0 && index < _applicationList.size())
            _applicationList.set(index, vApplication);
        else
        {
            String errorMessage = "setApplication: Index value '" + index + "' not in range [0.." + (_applicationList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setApplication(Application[] vApplicationArray)
    {
        _applicationList.clear();
        for(int i = 0; i < vApplicationArray.length; i++)
        {
            _applicationList.add(vApplicationArray[i]);
        }
    }

    public void addUnit(Unit vUnit) throws IndexOutOfBoundsException
    {
        // The unit list follows the same rules as the application list: null and duplicates are
        // kept, in order.
        _unitList.add(vUnit);
    }

    public void addUnit(int index, Unit vUnit) throws IndexOutOfBoundsException
    {
        _unitList.add(index, vUnit);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Unit> enumerateUnit()
    {
        return Collections.enumeration(_unitList);
    }

    public Unit getUnit(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _unitList.size())
            return _unitList.get(index);
        else
        {
            String errorMessage = "getUnit: Index value '" + index + "' not in range [0.." + (_unitList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Unit[] getUnit()
    {
        Unit[] array = new Unit[0];
        return (Unit[]) _unitList.toArray(array);
    }

    public int getUnitCount()
    {
        return _unitList.size();
    }

    public Iterator<? extends Unit> iterateUnit()
    {
        return _unitList.iterator();
    }

    public void removeAllUnit()
    {
        _unitList.clear();
    }

    public boolean removeUnit(Unit vUnit)
    {
        boolean removed = _unitList.remove(vUnit);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Unit removeUnitAt(int index)
    {
        // An int argument selects the positional List.remove(int), as in removeApplicationAt.
        Object obj = _unitList.remove(index);
        return (Unit) obj;
    }

    public void setUnit(int index, Unit vUnit) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _unitList.size())
            _unitList.set(index, vUnit);
        else
        {
            String errorMessage = "setUnit: Index value '" + index + "' not in range [0.." + (_unitList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setUnit(Unit[] vUnitArray)
    {
        _unitList.clear();
        for(int i = 0; i < vUnitArray.length; i++)
        {
            _unitList.add(vUnitArray[i]);
        }
    }

    public void addConfig(Config vConfig) throws IndexOutOfBoundsException
    {
        // Config entries follow the same list rules; nothing here ties them to a unit or an
        // application.
        _configList.add(vConfig);
    }

    public void addConfig(int index, Config vConfig) throws IndexOutOfBoundsException
    {
        _configList.add(index, vConfig);
    }

    /**
     * Enumerates the live list; changing the list while enumerating can make the enumeration fail.
     */
    public java.util.Enumeration<? extends Config> enumerateConfig()
    {
        return Collections.enumeration(_configList);
    }

    public Config getConfig(int index) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _configList.size())
            return _configList.get(index);
        else
        {
            String errorMessage = "getConfig: Index value '" + index + "' not in range [0.." + (_configList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Returns a new array each call, never null; changing it does not change this node.
     */
    public Config[] getConfig()
    {
        Config[] array = new Config[0];
        return (Config[]) _configList.toArray(array);
    }

    public int getConfigCount()
    {
        return _configList.size();
    }

    public Iterator<? extends Config> iterateConfig()
    {
        return _configList.iterator();
    }

    public void removeAllConfig()
    {
        _configList.clear();
    }

    public boolean removeConfig(Config vConfig)
    {
        boolean removed = _configList.remove(vConfig);
        return removed;
    }

    /**
     * No range check of its own; a bad index raises the list's standard exception.
     */
    public Config removeConfigAt(int index)
    {
        Object obj = _configList.remove(index);
        return (Config) obj;
    }

    public void setConfig(int index, Config vConfig) throws IndexOutOfBoundsException
    {
        if(index >= 0 && index < _configList.size())
            _configList.set(index, vConfig);
        else
        {
            String errorMessage = "setConfig: Index value '" + index + "' not in range [0.." + (_configList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    /**
     * Replaces the whole list; the old entries are dropped first, so a null array leaves the list
     * empty and then throws.
     */
    public void setConfig(Config[] vConfigArray)
    {
        _configList.clear();
        for(int i = 0; i < vConfigArray.length; i++)
        {
            _configList.add(vConfigArray[i]);
        }
    }

    public java.lang.String getNetworkNumber()
    {
        return this._networkNumber;
    }

    public void setNetworkNumber(java.lang.String networkNumber)
    {
        // Stored without parsing or checks; passing null clears the number.
        this._networkNumber = networkNumber;
    }

    public Interface getInterface()
    {
        return this._interface;
    }

    public void setInterface(Interface vInterface)
    {
        // The caller's object is kept, not copied, so later changes made to it show through here.
        this._interface = vInterface;
    }

    public Languages getLanguages()
    {
        return this._languages;
    }

    public void setLanguages(Languages languages)
    {
        // The reference is kept as given; passing null clears it.
        this._languages = languages;
    }

    /**
     * Runs validate and returns false only for a ValidationException.
     */
    @Override
    public boolean isValid()
    {
        try
        {
            // Exceptions other than ValidationException pass through to the caller.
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
        // ValidationException is declared because Castor can validate the object before writing
        // it.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Reads one Network element from the reader; binding or validation problems raise the
     * declared exceptions.
     */
    public static Network unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (Network) Unmarshaller.unmarshal(Network.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        // A new Validator is created on each call, so no state is kept between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
