package com.brinono.cgate.cbus.dev;

import unnamed.ManagedObject;

/**
 * One input channel of a general input unit, holding its last raw value.
 */
public class GIUChannel extends ManagedObject {
    public final CBusGeneralInputUnit unit;
    public final int number;
    public int value;

    /**
     * Owner and number are fixed at construction; only value changes.
     */
    public GIUChannel(CBusGeneralInputUnit unit, int number) {
        this.unit = unit;
        this.number = number;
    }
}
