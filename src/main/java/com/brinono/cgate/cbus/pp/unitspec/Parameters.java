package com.brinono.cgate.cbus.pp.unitspec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The parameter list of a unit specification, the root element of a spec file and of the
 * parameter listings written to clients.
 */
public class Parameters implements Serializable, Iterable<Param> {

    private java.util.List<Param> _paramList;

    public Parameters() {
        super();
        // The list exists from construction, so getParamCount is 0 and getParam returns an empty
        // array until something is added.
        this._paramList = new ArrayList<Param>();
    }

    public void addParam(final Param vParam) {
        this._paramList.add(vParam);
    }

    public java.util.Enumeration<? extends Param> enumerateParam() {
        return java.util.Collections.enumeration(this._paramList);
    }

    public Param[] getParam() {
        // This returns a new array each call. Edits to it do not reach the list.
        return this._paramList.toArray(new Param[0]);
    }

    public void setParam(final Param[] vParamArray) {
        // This replaces the whole list. A null argument throws NullPointerException after the
        // clear.
        this._paramList.clear();
        for (Param p : vParamArray) {
            this._paramList.add(p);
        }
    }

    public int getParamCount() {
        return this._paramList.size();
    }

    @Override
    public Iterator<Param> iterator() {
        // The iterator runs over the live list. Its remove deletes from this Parameters.
        return this._paramList.iterator();
    }
}
