package unnamed;

import com.brinono.cgate.debug.DebugStrings;

import java.util.Date;

/// <summary>
/// Basic metric counter, with "n" intervals as the measurement.
/// </summary>
public final class RollingMetric implements Debuggable {

    /**
     * Ring of per-interval counts. A bucket index is the epoch second modulo intervalCount times
     * intervalSeconds, so at 125 s the index is 5.
     */
    private int[] buckets;
    private int intervalCount = 0;
    private int intervalSeconds = 1;
    private int currentIndex = 0;
    private Date startTime = new Date();
    private Date lastUpdate = startTime;

    /**
     * Always 60 buckets, and intervalSeconds stays 1, which keeps every computed index inside the
     * array.
     */
    public RollingMetric(int intervalSeconds) {
        this.intervalCount = 60;
        buckets = new int[intervalCount];
    }

    /// <summary>
    /// Cycle this metric, setting any intervals skipped in the meantime to zero.
    /// </summary>
    private void tick() {
        // Zeroes skipped buckets through add(0) without counting anything.
        add(0);
    }

    /// <summary>
    /// Increment the current interval counter.
    /// </summary>
    public final void increment()
    {
        add(1);
    }

    /// <summary>
    /// Increment the current interval counter by some amount.
    /// </summary>
    /// <param name="amount"></param>
    public final void add(int amount) {
        // Add to the current interval, but cycle for missing metrics.
        Date now = new Date();

        // Calculate what index this update is supposed to be in, based on the current time.
        int index = (int)((now.getTime() / 1000) % (intervalCount * intervalSeconds));

        // Count how many intervals were skipped since the metric was last updated.
        long intervals = now.getTime() / (intervalSeconds * 1000) - lastUpdate.getTime() / (intervalSeconds * 1000);
        // Only gaps longer than one interval clear skipped buckets, and a gap over intervalCount
        // clears them all. Example: currentIndex 58 and the next add 4 s later at index 2, so the
        // wrap branch zeroes 59, 0 and 1.
        if (intervals > 1) {
            // Cycle - zero missing intervals up to this point in the metric.
            if (intervals > intervalCount) {
                // Clear all indexes.
                for (int i = 0; i < intervalCount; i++) {
                    buckets[i] = 0;
                }
            } else if (index > currentIndex) {
                // Clear the indexes we skipped, up to this point in the metric.
                for (int i = currentIndex + 1; i < index; i++) {
                    buckets[i] = 0;
                }
            } else {
                // Two loops - roll.
                for (int i = 0; i < index; i++) {
                    buckets[i] = 0;
                }
                for (int i = currentIndex + 1; i < intervalCount; i++) {
                    buckets[i] = 0;
                }
            }
        }

        // Zero the index we're about to update (or increment), if it is a new index.
        if (intervals >= 1) {
            // The target bucket is reset whenever a new interval is entered, including through
            // add(0).
            buckets[index] = 0;
        }

        // Add to this index.
        buckets[index] += amount;
        // Update the metric time.
        lastUpdate = now;
        // Update where we are in the metric.
        currentIndex = index;
    }

    private double average() {
        return averageOver(intervalCount);
    }

    /// <summary>
    /// Get the average per interval over the last 'intervals' intervals.
    /// </summary>
    public final double averageOver(int intervals) {
        // Cycle, in case the metric hasn't been recently updated.
        add(0);
        // Subtract one to use the last-ticked interval.
        int index = currentIndex - 1;
        // Take the last update time one interval back, without changing lastUpdate.
        long steppedBack = lastUpdate.getTime() - (intervalSeconds * 1000);

        // Averages end at the bucket before currentIndex, the last completed interval. Index 0
        // wraps to 59.
        if (index < 0) {
            // Wrap to the end of the metric.
            index = intervalCount - 1;
        }
        // Get the number of intervals, whether or not the metric has recently been updated.
        long actualIntervals = ((steppedBack - startTime.getTime()) / (intervalSeconds * 1000)) + 1;
        // steppedBack is one interval before lastUpdate, so this is whole intervals since startTime
        // plus one. Three seconds after construction, a request for 60 divides by 3.
        if (actualIntervals < intervals)
        {
            // Use the actual number of intervals passed, which is less than the specified.
            intervals = (int)actualIntervals;
        }

        // A request for zero intervals returns 0 rather than dividing by zero.
        if (intervals == 0) {
            // No intervals registered.
            return 0;
        } else {
            int totalValue = 0;
            // Get the total value prior to cycling, and see how many indexes have been added to.
            if (intervals >= intervalCount) {
                // Add all indexes.
                for (int i = 0; i < intervalCount; i++) {
                    totalValue += buckets[i];
                }
            } else {
                // Sums the last intervals buckets ending at index. When they wrap, e.g. index 2
                // and intervals 5, it adds 58, 59, 0, 1 and 2.
                if (index >= intervals - 1) {
                    // Add the last n number of updated intervals.
                    for (int i = index - intervals + 1; i <= index; i++) {
                        totalValue += buckets[i];
                    }
                } else {
                    // Add the last partial and absolute number of updated intervals.
                    for (int i = (intervalCount + index - intervals + 1); i < intervalCount; i++) {
                        totalValue += buckets[i];
                    }
                    for (int i = 0; i <= index; i++) {
                        totalValue += buckets[i];
                    }
                }
            }
            // Average the metric.
            return (double) totalValue / (double) intervals;
        }
    }

    /**
     * Same calculation as averageOver, including the one-interval step back from lastUpdate.
     */
    private double averageWindow(int intervals, boolean aSnapshot) {
        // Cycle, in case the metric hasn't been recently updated.
        add(0);
        int index = currentIndex - 1;
        // Take the last update time one interval back, without changing lastUpdate.
        long steppedBack = lastUpdate.getTime() - (intervalSeconds * 1000);

        if (index < 0) {
            // Wrap to the end of the metric.
            index = intervalCount - 1;
        }
        // Get the number of intervals, whether or not the metric has recently been updated.
        long actualIntervals = 1 + ((steppedBack - startTime.getTime()) / (intervalSeconds * 1000));
        if (actualIntervals < intervals) {
            // Use the actual number of intervals passed.
            intervals = (int)actualIntervals;
        }

        if (intervals == 0) {
            // No intervals registered.
            return 0;
        } else {
            int totalValue = 0;
            // Get the total value prior to cycling, and see how many indexes have been added to.
            if (intervals >= intervalCount) {
                // Add all indexes.
                for (int i = 0; i < intervalCount; i++) {
                    totalValue += buckets[i];
                }
            } else {
                if (index >= intervals - 1) {
                    // Add the last n number of updated intervals.
                    for (int i = index - intervals + 1; i <= index; i++) {
                        totalValue += buckets[i];
                    }
                } else
                {
                    // Add the last partial and absolute number of updated intervals.
                    for (int i = (intervalCount + index - intervals + 1); i < intervalCount; i++) {
                        totalValue += buckets[i];
                    }
                    for (int i = 0; i <= index; i++) {
                        totalValue += buckets[i];
                    }
                }
            }
            // Average the metric.
            return (double) totalValue / (double) intervals;
        }
    }

    @Override
    public final DebugStrings getDebugStrings() {
        DebugStrings strings = new DebugStrings();
        // Buckets after currentIndex, the oldest, come first, flushed as a line at every index
        // divisible by 10. Buckets 0 through currentIndex then follow one per line.
        strings.add("Metric contains " + intervalCount + " intervals, indexed at position " + currentIndex + " as of " + lastUpdate.toString());
        String outputLine = "";
        for (int i = currentIndex + 1; i < intervalCount; i++) {
            outputLine += "i[" + i + "]=" + buckets[i] + " ";
            if (i % 10 == 0) {
                strings.add(outputLine);
                outputLine = "";
            }
        }
        if (outputLine != "") {
            strings.add(outputLine);
        }
        for (int i = 0; i < currentIndex + 1; i++) {
            strings.add("Interval " + i + " = " + buckets[i]);
        }
        return strings;
    }
}
