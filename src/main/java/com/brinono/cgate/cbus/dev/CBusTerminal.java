package com.brinono.cgate.cbus.dev;

import unnamed.ManagedObject;

/**
 * One output channel of a unit: its current level, status and power use.
 */
public class CBusTerminal extends ManagedObject {
    /** The unit this channel belongs to. */
    public final Object unit;
    /** Channel number on the unit, from 0. */
    public final int number;
    /** Level 0 to 255. */
    public int level;
    /** Channel status code. */
    public int status;
    /** Power drawn through this channel. */
    public long powerUsage;

    /**
     * unit is typed Object; both CBus2Unit and CBusOutputUnit pass themselves.
     */
    public CBusTerminal(Object unit, int number) {
        this.unit = unit;
        this.number = number;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Sets the level when the change is for the given group (any group for this channel). */
    public void updateLevel(int group, int level) {
        // The level is set whatever group is given.
        this.level = level;
    }
}
