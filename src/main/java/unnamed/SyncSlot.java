package unnamed;

import java.util.Date;

/** This class represents a time slot that starts at a given date and lasts a given number of milliseconds.
 */
public final class SyncSlot {
    public Date start;
    public long durationMillis;

    /**
     * The int duration allows at most 2147483647 ms, about 24.8 days.
     */
    public SyncSlot(Date start, int durationMillis) {
        this.start = start;
        this.durationMillis = durationMillis;
    }

    /**
     *
     * @return The time in milliseconds at which this slot ends.
     */
    public final long getEndTime() {
        // For example, a start of 1000 ms with a duration of 500 ends at 1500. start must be
        // non-null.
        return start.getTime() + durationMillis;
    }

    /** Checks whether the passed-in UTC time is inside this reserved slot's time period.
     *
     * @param date The time to check.
     * @return True if the time is strictly between the start and the end, else false
     * if the passed-in time is outside the start/end interval on this reservation.
     */
    public final boolean contains(Date date) {
        // Both ends are excluded: a time equal to the start or the end returns false. A null date
        // or start also returns false.
        return date != null && start != null && date.getTime() > start.getTime() && date.getTime() < getEndTime();
    }

    @Override
    public final String toString() {
        return start.toString() + " - " + new Date(getEndTime()).toString();
    }
}
