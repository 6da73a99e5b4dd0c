package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.CGateCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Schedules and runs synchronisation for a single network.
 * <p>
 * It uses a {@link NetworkSyncSource} worker to carry out the synchronisation and a {@link SyncThread} to run it.
 * It keeps the state of the current and previous sync and works out when the next sync is due.
 **/
public final class SyncManager implements SyncListener, Debuggable
{

    /**
     * Worker that carries out the sync; SyncThread calls its performSync directly, so it must be
     * set before any thread runs.
     */
    public NetworkSyncSource worker;
    private SyncRecord currentState;
    private SyncRecord previousState;
    /**
     * Shared Date object; setNextSync and delayNextSync change it in place, so callers holding
     * getNextSync see the update.
     */
    public Date nextSync;
    public GatewayNetwork project = null;

    public SyncManager(GatewayNetwork network)
    {
        nextSync = new Date();
        currentState = new SyncRecord();
        previousState = new SyncRecord();

        project = network;
        worker = new NetworkSync(network);
        // Registering as listener makes onSyncUpdate copy the worker's state and pick the next
        // sync time after each update.
        worker.addListener(this);
    }

    /**
     * Pulls an overdue next-sync time up to now before registering, so the registry never orders
     * this manager by a time already past.
     */
    public final boolean scheduleSync()
    {
        CGateCalendar now = new CGateCalendar();
        if (nextSync.getTime() < now.getTimeInMillis())
        {
            delayNextSync(0);
            ModuleRegistry.getInstance().notifyChange();
        }
        // Already registered counts as success, so calling this twice does not register a
        // duplicate.
        if (ModuleRegistry.getInstance().requeueSyncer(this))
        {
            return true;
        }

        if (ModuleRegistry.getInstance().registerSyncer(this))
        {
            return true;
        }
        return false;
    }

    /**
     * Removes this manager from the registry.
     * 
     * @return the registry's result, or true if there is no registry.
     */
    public final boolean cancelSync()
    {
        if (ModuleRegistry.getInstance() != null)
        {
            return ModuleRegistry.getInstance().deregisterSyncer(this, false);
        }

        return true;
    }

    /**
     * Starts the sync thread, waits until it has finished and reports whether the sync succeeded.
     * 
     * @return true if the sync result is a success, false if it failed or no thread was available.
     */
    public final boolean runSync(ResponseListener listener, boolean quick, int timeout)
    {
        // The registry hands out the thread; without one nothing is started and the sync counts as
        // failed.
        SyncThread busy = ModuleRegistry.getInstance().getSyncThread(this);
        if (busy == null)
        {
            return false;
        }
        beginSync(listener, quick, timeout);
        try
        {
            // A thread that was already started throws here; the exception is ignored and the loop
            // below still waits for it.
            busy.start();
        }
        catch (IllegalThreadStateException e)
        {

        }

        // Polls every 100 ms until the thread ends, so this call blocks for the whole sync;
        // interrupts do not end the wait.
        while (busy.isAlive())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {

            }
        }

        finishSync();
        // Only result 1 counts as success; every other code, including the initial 0, returns
        // false.
        if (currentState.result != 1) // Succesful
        {
            return false;
        }
        return true;
    }

    /**
     * Stops the sync worker.
     */
    protected final void halt()
    {
        worker.haltSync();
    }

    private void beginSync(ResponseListener listener, boolean quick, int timeout)
    {
        worker.attachListener(listener, quick, timeout);
    }

    private void finishSync()
    {
        worker.detachListener();
    }

    public final boolean isBusy()
    {
        return worker.runSync();
    }

    public final boolean requestSync(ResponseListener requestListener)
    {
        return worker.scanNetwork(requestListener);
    }

    public final boolean requestSyncFor(AccessToken token, ResponseListener requestListener, boolean isDebug)
    {
        // The listener and the debug flag's partner are not passed on; only the token and isDebug
        // reach the worker.
        return worker.applyNetworkMap(token, isDebug);
    }

    public final GatewayNetwork getProject()
    {
        return project;
    }

    public final void reset()
    {
        worker.reset();
    }

    public final void onProgress(int total, int complete)
    {

    }

    public final void onResult(int result, int retries)
    {

    }

    public final void onStopped()
    {

    }

    /**
     * Set exact time that the next synchronisation will be attempted.
     * 
     * @param date
     */
    public final void setNextSync(Date date)
    {
        // A null date resets the time to now without rescheduling the registry.
        if (date != null)
        {
            nextSync.setTime(date.getTime());
            ModuleRegistry.getInstance().notifyChange();
        }
        else
        {
            nextSync = new Date();
        }
    }

    /**
     * Delay the next synchronisation attempting for a specified time.
     * 
     * @param delay
     */
    public final void delayNextSync(int delay)
    {
        CGateCalendar delayCal = new CGateCalendar();
        delayCal.add(CGateCalendar.MILLISECOND, delay);
        nextSync.setTime(delayCal.getTimeInMillis());
    }

    private void checkOverdue()
    {
        CGateCalendar now = new CGateCalendar();
        if (nextSync.getTime() < now.getTimeInMillis())
        {
            delayNextSync(0);
            ModuleRegistry.getInstance().notifyChange();
        }
    }

    /**
     * Sets the next time to sync depending on the current sync state.
     */
    private void scheduleNext()
    {
        // Picks the delay from the state just copied from the worker; only the synced state goes
        // through the full schedule calculation.
        switch (currentState.state)
        {
        case 0: // idle
            delayNextSync(10 * 60 * 1000); // Ten minutes delay
            break;

        case 1: // syncing
            // 6 * 60 * 60 * 1000 = 21,600,000 ms, which still fits in an int.
            delayNextSync(6 * 60 * 60 * 1000); // Six hour wait
            break;

        case 2: // synced
            updateSchedule();
            break;

        case 3: // failed
            delayNextSync(5 * 60 * 1000); // Five minutes delay if fail
            break;

        default:
            delayNextSync(5 * 60 * 1000); // Five minutes delay
            break;
        }
    }

    /**
     * Recalculates the next sync time, avoiding sync-free periods and the sync times of the other networks.
     */
    private void updateSchedule()
    {
        // An empty property gives no sync-free periods.
        ArrayList<WeekPeriod> scheduleList = SyncUtil.parseSchedules(project.getConfigValue("sync.sync-free.periods", ""));
        ArrayList<CGateCalendar> networkSyncList = collectNetworkDates();
        int padding = computePadding();
        CGateCalendar pNow = new CGateCalendar(); // Get the current time as a reference point
        // The delay is added to now before windows are skipped, so the result is never earlier
        // than now plus the sync delay.
        Date target = SyncUtil.computeNextSync(pNow, project.getIntervalMillis(), scheduleList, networkSyncList, padding);
        setNextSync(target);
    }

    private ArrayList<CGateCalendar> collectNetworkDates()
    {
        ArrayList<CGateCalendar> multipleNetworkDates;
        // Only last sync times above zero are used, so networks never synced do not block a
        // window.
        Vector<CBusBaseNetwork> networkList = project.getProject().getNetworks();
        multipleNetworkDates = new ArrayList<CGateCalendar>();
        for (CBusBaseNetwork network : networkList)
        {
            // Skip this network itself
            if (network == project)
            {
                continue;
            }
            Date lastTime = new Date(network.getLastSyncTime());
            if ((lastTime != null) && (lastTime.getTime() > 0))
            {
                multipleNetworkDates.add(new CGateCalendar(lastTime));
            }
        }
        return multipleNetworkDates;
    }

    private int computePadding()
    {
        Project prj = project.getProject();
        // Padding is on unless the property is set to something other than "yes", case ignored.
        boolean useSyncPadPalet = prj.getConfigValue("sync.padding.enabled", "yes").equalsIgnoreCase("yes");
        int padding = 0;
        if (!useSyncPadPalet)
        {
            return padding;
        }
        int ets = prj.getNetworks().size(); // Number of networks in the project
        if (ets == 0)
        {
            return padding;
        }

        // Sync time is configured in seconds
        int systemReportedOverhead = Integer.parseInt(prj.getConfigValue("sync-time", "3600"));
        systemReportedOverhead *= 1000; // For milliseconds
        double offset = Double.parseDouble(prj.getConfigValue("sync.padding.sync-time-factor", "0.75"));
        // The factor is held between 0.10 and 1.00.
        if (offset > 1.00)
        {
            offset = 1.00;
        }
        if (offset < 0.10)
        {
            offset = 0.10;
        }
        int rmin = Integer.parseInt(prj.getConfigValue("sync.padding.minimum", "5"));
        int defmin = rmin * 1000;
        int rmax = Integer.parseInt(prj.getConfigValue("sync.padding.maximum", "300"));
        int defmax = rmax * 1000;
        // Example with defaults and 4 networks: 3,600,000 * 0.75 / 4 = 675,000 ms, clamped to the
        // 300,000 ms maximum.
        padding = SyncUtil.clampPadding(systemReportedOverhead, offset, ets, defmin, defmax);
        return padding;
    }

    /*
     * Timed methods
     */
    public final boolean isSyncDue()
    {
        // Strictly later than the next-sync time; equal is not yet due.
        if (System.currentTimeMillis() > nextSync.getTime())
        {
            return true;
        }
        return false;
    }

    public final Date getNextSync()
    {
        return this.nextSync;
    }

    /** When the last sync ended (0: none yet). */
    public final long getLastSyncTime()
    {
        return currentState.endTime;
    }

    /*
     * SyncListener Implementation
     */
    @Override
    public final void onSyncUpdate()
    {
        // Update state
        previousState.state = currentState.state;
        // The previous record takes the current values before they are overwritten, keeping one
        // sync of history.
        previousState.result = currentState.result;
        previousState.startTime = currentState.startTime;
        previousState.endTime = currentState.endTime;
        currentState.state = worker.getSnapshot().syncState.state;
        currentState.result = worker.getSnapshot().syncState.result;
        currentState.startTime = worker.getSnapshot().startTime;
        // End time is the moment of the update, not a time reported by the worker.
        currentState.endTime = System.currentTimeMillis();
        scheduleNext();
    }

    /*
     * Debuggable Implementation
     */
    @Override
    public final DebugStrings getDebugStrings()
    {
        DebugStrings strings = new DebugStrings();
        CGateCalendar cal = new CGateCalendar();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
        strings.add("Current Time: " + formatter.format(cal.getTime()));
        strings.add("Next Sync due: " + formatter.format(nextSync));
        strings.add("Current Sync: ");
        // The worker's strings are shown as the current sync, the current record as the previous
        // one, and the older record last.
        strings.addAll(worker.getDebugStrings());
        strings.add("Previous Sync: ");
        strings.addAll(currentState.getDebugStrings());
        strings.add("Next Previous Sync: ");
        strings.addAll(previousState.getDebugStrings());
        return strings;
    }
}
