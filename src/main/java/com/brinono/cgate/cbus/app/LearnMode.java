package com.brinono.cgate.cbus.app;

import unnamed.CBusUnitInfo;

/**
 * Represents a C-Bus unit that can be learnt.
 */
public interface LearnMode {

    /** Must return <tt>true</tt> if the specified arguments refer to this object, <tt>false</tt> otherwise. */
    public abstract boolean matches(int group, int number, int value, CBusUnitInfo mit);
}
