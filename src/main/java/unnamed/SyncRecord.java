/*
 * Records one sync's state code, result code and start and end times in epoch milliseconds, and
 * renders them as two debug lines. A new record starts with state 0 (idle), result code0 (0) and
 * zero times. A time of zero or less prints as NA.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

import java.text.SimpleDateFormat;

/**
 * Sync state with its start and end time stamps and result.
 **/
public final class SyncRecord implements Debuggable
{
    /**
     * Sync states, used as index into stateNames.
     */
    private static int stateIdle = 0;
    private static int stateSyncing = 1;
    private static int stateSynced = 2;
    private static int stateFailed = 3;
    /**
     * Order must match the state constants, from index 0 "idle" to index 3 "failed".
     * getDebugStrings indexes this array with state, so a state outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] stateNames = { "idle", "syncing", "synced", "failed" };

    /**
     * SyncManager.runSync counts only result 1 as a successful sync.
     */
    public int result;
    private static int code0 = 0;
    private static int code1 = 1;
    private static int code2 = 2;
    private static int code3 = 3;
    private static int code4 = 4;
    private static int code5 = 5;
    private static int code6 = 6;
    private static int code7 = 7;
    private static int code8 = 8;
    private static int code9 = 9;
    private static int code10 = 10;

    public long startTime;
    public long endTime;
    public int state;

    public SyncRecord()
    {
        state = 0;
        result = code0;
    }

    /*
     * Debuggable Implementation
     */
    @Override
    public final DebugStrings getDebugStrings()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        DebugStrings strings = new DebugStrings();
        String outputString = "Started:";
        if (startTime > 0)
        {
            // The long is boxed as a Number, which SimpleDateFormat formats as epoch milliseconds
            // in local time. Only the time of day is kept, so a start at 14:05:09 gives
            // "Started:14:05:09".
            outputString = outputString + formatter.format(startTime);
        }
        else
        {
            outputString = outputString + "NA";
        }
        outputString = outputString + " Ended:";
        if (endTime > 0)
        {
            outputString = outputString + formatter.format(endTime);
        }
        else
        {
            outputString = outputString + "NA";
        }
        strings.add(outputString);
        // The state name goes on a separate second line after the times.
        strings.add("State:" + stateNames[state]);
        return strings;
    }
}
