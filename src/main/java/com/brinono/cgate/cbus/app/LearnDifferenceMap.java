package com.brinono.cgate.cbus.app;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A collection of differences, i.e. modified group number/value pairs.
 */
public class LearnDifferenceMap {
    private Vector<LearnDifference> differences;
    
    public LearnDifferenceMap() {
        differences = new Vector<LearnDifference>();
    }

    /**
     * Record the difference contained in the specified group value and group number combination.
     * @param group the group number of the pair whose difference is to be recorded
     * @param value the value of the pair whose difference is to be recorded
     */
    public final void recordDifference(int group, int value) {
        // An entry matching only one of group or value is inconsistent and is deactivated. A new
        // record is then stored inactive, so a conflicting group never becomes active again. For
        // example, after (5,10), recording (5,20) or (7,10) deactivates (5,10) and adds the new
        // pair inactive.
        boolean found_a_difference = false;
        boolean found_a_similar_difference = false;

        int act;

        Enumeration e = this.differences.elements();
        while (e.hasMoreElements()) {
            LearnDifference d = (LearnDifference)e.nextElement();
            act = 0;

            boolean hg = d.group == group;
            boolean hv = d.value == value;

            if ((hg && !hv) || (!hg && hv)) {
                act = 1; // yes, we found an _inconsistent_ difference (some argument is the same, some other isn't)
                d.active = false;
            } else if (hg) {
                act = 2;
            }

            switch  (act) {
            case 1:
                found_a_difference = true;
                break;

            case 2:
                found_a_similar_difference = true;
                break;

            default:
                break;
            }
        }

        // An exact repeat with no conflicts adds nothing, so duplicates are not stored twice.
        if (found_a_difference) {
            this.differences.add(new LearnDifference(group, value, false));
        } else if (!found_a_similar_difference) {
            this.differences.add(new LearnDifference(group, value, true));
        }
    }

    /**
     * Returns the collection of active differences in this <tt>LearnDifferenceMap</tt>.
     * @return a Vector with the differences, or an empty Vector if no difference is recorded.
     */
    public final Vector<LearnDifference> getActiveDifferences() {
        // A new Vector is returned, so changes to it do not affect this map.
        Vector<LearnDifference> res = new Vector<LearnDifference>();
        LearnDifference currentObj;
        Enumeration e;

        e = differences.elements();
        while (e.hasMoreElements()) {
            currentObj = (LearnDifference)e.nextElement();
            if (currentObj.isActive()) {
                res.add(currentObj);
            }
        }
        return res;
    }

    /*
     * Describes this object
     */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        LearnDifference currentObj;
        Enumeration e;

        e = differences.elements();
        while (e.hasMoreElements()) {
            currentObj = (LearnDifference)e.nextElement();
            if (currentObj.isActive()) {
                // Active entries are joined with no separator between them.
                b.append(currentObj.toString());
            }
        }
        return b.toString();
    }

}
