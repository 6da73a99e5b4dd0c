/*
 * Tracks how far a sync has got. It keeps a stage code for the kind of operation, a pointer code
 * for the specific operation and a SyncRecord holding the sync state and result. A new instance
 * starts at stage 0 (idle) with pointer -6 (init). getDebugStrings renders two lines: the start
 * and end times, then the stage name with the labelled pointer. Stage codes index stageNames
 * directly, while pointerLabel matches pointer codes against the pointer constants.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

import java.text.SimpleDateFormat;

/**
 * Tracks the progress of the synchronisation by its stage and pointer, together with the sync state.
 **/
public final class SyncStage implements Debuggable
{
    /**
     * Stage is what kind of operation is being completed.
     */
    private static int stageIdle = 0;
    private static int stageInit = 1;
    private static int stageMmi = 2;
    private static int stageTvs = 3;
    private static int stagePci = 4;
    private static int stageBridge = 5;
    private static int stageUnits = 6;
    private static int stageApp = 7;
    /**
     * stageLast and stageEnd both equal stageApp (7), which is the highest valid index into
     * stageNames.
     */
    private static int stageLast = stageApp;
    private static int stageEnd = stageLast;
    /**
     * Order must match the stage constants, from index 0 "idle" to index 7 "app". A stage outside
     * 0 to 7 makes getDebugStrings and stageName throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] stageNames = { "idle", "init", "mmi", "tvs", "pci", "bridge", "units", "app" };

    /**
     * Pointer is what specific operation is being completed.
     */
    private static int pointerFinished = -99;
    /**
     * The named steps use negative codes from -6 to -1, with -99 for finished and 0 for zero.
     * pointerLabel attaches a name in parentheses to each of these.
     */
    private static int pointerInit = -6;
    private static int pointerWait = -5;
    private static int pointerAppMmi = -4;
    private static int pointerUnitMmi = -3;
    private static int pointerTypeVer = -2;
    private static int pointerBridge = -1;
    private static int pointerZero = 0;

    public long startTime;
    private long endTime;

    /**
     * Sync state of the operation.
     */
    public SyncRecord syncState;
    private int stage;
    private int pointer;
    private boolean stopRequested;
    private boolean waiting;
    private boolean aborted;
    private ResponseListener pendingRequest;
    private int retryCount;
    private int lastResult;

    public SyncStage()
    {
        // Each stage object owns its own SyncRecord, which starts in state 0 with result 0.
        syncState = new SyncRecord();
        stage = stageIdle; // Set to very first step
        pointer = pointerInit; // Set to the init pointer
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
            // SimpleDateFormat formats the boxed long as epoch milliseconds, keeping only
            // HH:mm:ss.
            outputString = outputString + formatter.format(startTime);
        }
        else
        {
            outputString = outputString + "NA";
        }

        outputString = outputString + " Ended:";
        if (0L > 0)
        {
            outputString = outputString + formatter.format(0L);
        }
        else
        {
            outputString = outputString + "NA";
        }
        strings.add(outputString);

        // The leading space and the " Pointer:" label keep this second line readable under the
        // times line.
        outputString = " Stage:" + stageNames[stage];
        outputString = outputString + " Pointer:";
        outputString = outputString + pointerLabel(pointer);
        strings.add(outputString);
        return strings;
    }

    private static String stageName(int e)
    {
        return stageNames[e];
    }

    /**
     * Returns the pointer as decimal text plus a parenthesised name when it equals one of the
     * pointer constants. For example, -5 gives "-5 (wait)" and -99 gives "-99 (finished)", while
     * an unmatched value such as 12 gives just "12".
     */
    private static String pointerLabel(int e)
    {
        int pointer = e;
        String outputString = Integer.toString(pointer);
        // The constants are all distinct, so at most one branch of this chain adds a label.
        if (pointer == pointerFinished)
        {
            outputString = outputString + " (finished)";
        }
        else
        {
            if (pointer == pointerInit)
            {
                outputString = outputString + " (init)";
            }
            else
            {
                if (pointer == pointerWait)
                {
                    outputString = outputString + " (wait)";
                }
                else
                {
                    if (pointer == pointerAppMmi)
                    {
                        outputString = outputString + " (appmmi)";
                    }
                    else
                    {
                        if (pointer == pointerUnitMmi)
                        {
                            outputString = outputString + " (unitmmi)";
                        }
                        else
                        {
                            if (pointer == pointerTypeVer)
                            {
                                outputString = outputString + " (typever)";
                            }
                            else
                            {
                                if (pointer == pointerBridge)
                                {
                                    outputString = outputString + " (bridge)";
                                }
                                else
                                {
                                    // Any other value, including positive pointers, is left as the
                                    // bare number.
                                    if (pointer == pointerZero)
                                    {
                                        outputString = outputString + " (zero)";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return outputString;
    }
}
