package com.brinono.cgate.cbus.app;

/**
 * One group renumbering seen after a network learn: the group that was learnt and the group
 * number it now carries. An inactive difference conflicts with another one and is not applied.
 */
public final class LearnDifference {

    public int group;
    public int value;
    public boolean active;

    public LearnDifference(int group, int value, boolean active) {
        this.group = group;
        this.value = value;
        this.active = active;
    }

    /**
     * Only active differences are applied.
     */
    public final boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Prints as [group->value], for example [5->12]. The active flag is left out.
        return "[" + group + "->" + value + "]";
    }
}
