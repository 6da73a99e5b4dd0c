/*
 * Schedules background synchronisation of registered networks and hands out on-demand sync
 * threads. A single loop thread, launched by start, first sleeps, then repeats the same cycle: it
 * removes dead demand and background threads, starts background threads for queued networks that
 * are due and have room, then waits until it is notified or times out. The registration queue, the
 * two thread vectors and the pool sizes are shared between that loop and callers of the register,
 * requeue, deregister and getSyncThread methods, which lock this object and call notifyChange to
 * wake the loop. Threads report state changes back through onStateChanged, which also wakes the
 * loop.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.sync.CBusNetworkSyncerRegistrationQueue;
import com.brinono.cgate.cbus.sync.CBusNetworkSyncerThreadVector;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Process-wide scheduler; the sole instance is created by start and reached through getInstance.
 */
public final class ModuleRegistry implements SignalListener, Debuggable, Runnable
{
    /**
     * Stays null until start runs, so getInstance returns null before then.
     */
    private static ModuleRegistry instance = null;

    /**
     * One entry per registered manager, in scheduling order; moving an entry to the tail after
     * each turn makes the loop cycle through networks round-robin.
     */
    private CBusNetworkSyncerRegistrationQueue registrationQueue;
    /**
     * Threads the loop started for queued networks; its size is capped by globalPoolSize.
     */
    private CBusNetworkSyncerThreadVector backgroundThreads;
    /**
     * Threads created by getSyncThread on request; the loop only removes dead ones and does not
     * start them.
     */
    private CBusNetworkSyncerThreadVector demandThreads;

    /**
     * Inclusive bounds enforced by setGlobalPoolSize.
     */
    private static int minPoolSize = 1;
    private static int maxPoolSize = 1000;

    /**
     * Most background threads allowed at once for networks sharing one root network, checked in
     * hasCapacityFor.
     */
    private static int defaultGatewayPoolSize = 3;
    private int gatewayPoolSize = defaultGatewayPoolSize;

    /**
     * Most background threads allowed at once in total, checked by the loop before each start.
     */
    private static int defaultGlobalPoolSize = 25;
    private int globalPoolSize = defaultGlobalPoolSize;

    private static int startupCount;
    /**
     * Milliseconds the loop sleeps before its first cycle.
     */
    private static int startupDelay = 2000;
    private static int retryCount;
    /**
     * Milliseconds the loop waits for a notify before running another cycle anyway.
     */
    private static int waitTimeout = 5000;

    /**
     * Replaces any existing instance and runs it on a new thread named "globalSyncTemplar" at
     * priority 3, inside the given group.
     */
    public static void start(ThreadGroup threadGroup)
    {
        instance = new ModuleRegistry();

        Thread executionThread = new Thread(threadGroup, instance, "globalSyncTemplar");
        executionThread.setPriority(3);
        executionThread.start();
    }

    public static ModuleRegistry getInstance()
    {
        return instance;
    }

    /**
     * Reads both pool sizes from configuration; a missing or non-numeric value makes parseInt
     * throw NumberFormatException (parseInt also rejects null), and the default (25 global, 3 per
     * gateway) is kept.
     */
    public ModuleRegistry()
    {
        registrationQueue = new CBusNetworkSyncerRegistrationQueue();
        backgroundThreads = new CBusNetworkSyncerThreadVector();
        demandThreads = new CBusNetworkSyncerThreadVector();

        String globalParam = "sync.global-pool-size";
        String gatewayParam = "sync.gateway-pool-size";

        try
        {
            globalPoolSize = Integer.parseInt(ConfigUtil.getConfigValue(globalParam, (String)null));
        }
        catch (NumberFormatException e)
        {
            globalPoolSize = defaultGlobalPoolSize;
        }

        try
        {
            gatewayPoolSize = Integer.parseInt(ConfigUtil.getConfigValue(gatewayParam, (String)null));
        }
        catch (NumberFormatException e)
        {
            gatewayPoolSize = defaultGatewayPoolSize;
        }
    }

    /**
     * Never returns; each pass reaps dead threads, starts due syncs, then blocks in waitForChange.
     */
    @Override
    public final void run()
    {
        try
        {
            // An interrupt during the startup delay is ignored and the loop begins early.
            Thread.sleep(startupDelay);
        }
        catch (InterruptedException ex)
        {
        }
        while (true)
        {
            synchronized (this)
            {
            // A dead demand thread is dropped and its manager moved to the queue tail, so that
            // network goes to the back of the background order.
            for (Iterator thread = demandThreads.iterator(); thread.hasNext();)
            {
                SyncThread thread1 = (SyncThread)thread.next();
                if (!thread1.isAlive())
                {
                    SysEvent.log("Templar found dead demand thread");
                    SyncManager manager = thread1.manager;
                    synchronized (this)
                    {
                        thread.remove();
                        registrationQueue.moveToTail(manager);
                    }
                }
            }
            }

            // For a dead background thread, the entry's thread is cleared so it can be started
            // again; a repeating entry goes to the tail, anything else leaves the queue.
            for (Iterator thread = backgroundThreads.iterator(); thread.hasNext();)
            {
                SyncThread thread1 = (SyncThread)thread.next();
                if (!thread1.isAlive())
                {
                    SysEvent.log("Templar found dead background thread");
                    synchronized (this)
                    {
                        SyncManager manager = thread1.manager;
                        thread.remove();
                        RegisteredNetwork registered = registrationQueue.findSyncer(manager);
                        if (registered != null)
                        {
                            registered.thread = null;
                            if (registered.repeat)
                                registrationQueue.moveToTail(manager);
                            else
                                registrationQueue.removeSyncer(manager);
                        }
                        else
                            SysEvent.log("Templar cannot find a queued syncer for the dead background thread");
                    }
                }
            }

            // Managers that stay queued but were not started this pass; they are moved to the tail
            // only after iteration, so the queue is not reordered under its live iterator.
            Vector vector = new Vector();
            synchronized (this)
            {
            // Stops as soon as the background count reaches globalPoolSize; for example, with 25
            // running and the default size, no thread is started and no entry is moved this pass.
            for (Iterator syncer = registrationQueue.iterator(); syncer.hasNext() && backgroundThreads.size() < globalPoolSize;)
            {
                RegisteredNetwork registered = (RegisteredNetwork)syncer.next();
                // Entries that already own a thread are skipped and keep their place.
                if ((registered != null) && (registered.thread == null))
                {
                    SyncManager manager = registered.manager;
                    boolean start = false;

                    // Starts only when the root network has room and the sync is due; capacity is
                    // checked first.
                    if ((hasCapacityFor(manager)) && (needsBackgroundSync(manager)))
                    {
                        start = true;
                    }

                    if (start)
                    {
                        SysEvent.log("Templar starting new background thread");
                        SyncThread thread1;
                        synchronized (this)
                        {
                            // Thread and repeat flag are set on the entry under the lock, so a
                            // later reap finds this entry and requeues it rather than dropping it.
                            thread1 = backgroundThreads.addSyncerThread(manager);
                            thread1.addListener(this);
                            registered.thread = thread1;
                            registered.repeat = true;
                        }
                        manager.worker.resume();
                        thread1.setPriority(Thread.NORM_PRIORITY - 1);
                        thread1.start();
                        // A just-started entry skips the requeue step and keeps its position.
                        continue;
                    }

                    synchronized (this)
                    {
                        // Repeating entries rotate to the tail; others are removed through the
                        // iterator, which is the one removal allowed during iteration.
                        if (registered.repeat)
                            vector.add(manager);
                        else {
                            syncer.remove();
                        }
                    }
                }
            }
            }

            for (Object obj : vector)
            {
                registrationQueue.moveToTail((SyncManager)obj);
            }

            waitForChange();
        }
    }

    /**
     * Due means: the manager is not in demandThreads, its interface state is "running", its state
     * name is not "sync", autoSync is on, and the clock is strictly past nextSync.
     */
    private boolean needsBackgroundSync(SyncManager syncer)
    {
        if (demandThreads.contains(syncer))
        {
            return false;
        }
        GatewayNetwork project = syncer.project;
        if (!project.interfaceState.equals("running"))
            return false;
        if (syncer.project.getStateName().equals("sync"))
            return false;
        if (!syncer.project.autoSync)
            return false;
        if (System.currentTimeMillis() > syncer.nextSync.getTime())
            return true;
        return false;
    }

    /**
     * Returns after a notify or after waitTimeout (5000 ms), whichever comes first, then pauses 50
     * ms more; interrupts are swallowed in both waits.
     */
    private void waitForChange()
    {
        synchronized (this)
        {
            try
            {
                wait(waitTimeout);
            }
            catch (InterruptedException ex)
            {
            }
        }
        try
        {
            Thread.sleep(50L);
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Wakes the loop if it is blocked in waitForChange; notify must be called while holding this
     * monitor, hence the block. If the loop is busy, the notify is lost, and the change is picked
     * up on the next pass or after the timeout.
     */
    public final void notifyChange()
    {
        SysEvent.log("Templar notifying of change");
        synchronized (this)
        {
            notify();
        }

        SysEvent.log("Templar notify of change over");
    }

    /**
     * Returns false for null and true when the manager is already queued, in which case nothing
     * changes and the loop is not woken; a new entry is added at the tail with repeat set so it
     * keeps rotating.
     */
    public final synchronized boolean registerSyncer(SyncManager manager)
    {
        if (manager == null)
        {
            return false;
        }

        RegisteredNetwork registered = registrationQueue.findSyncer(manager);
        if (registered != null)
        {
            return true;
        }

        registered = new RegisteredNetwork(manager);
        registered.repeat = true;
        registrationQueue.add(registered);

        SysEvent.log(9, 999, null, new StringBuilder().append("RegistrationQueue : added syncer for network ").append(manager.project.getNetworkNumber()).toString());

        SysEvent.log(new StringBuilder().append("Templar registered background syncer for network ").append(manager.project.getNetworkNumber()).toString());

        notifyChange();

        return true;
    }

    /**
     * Only a manager already in the queue is moved; unknown or null managers give false.
     */
    public final synchronized boolean requeueSyncer(SyncManager manager)
    {
        if (manager == null)
        {
            return false;
        }

        RegisteredNetwork registered = registrationQueue.findSyncer(manager);
        if (registered == null)
        {
            return false;
        }

        registrationQueue.moveToTail(manager);
        notifyChange();
        return true;
    }

    /**
     * Returns true only when an entry was found and removeSyncer reported removing it; only then
     * is the loop woken.
     */
    public final synchronized boolean deregisterSyncer(SyncManager manager, boolean join)
    {
        if (manager == null)
        {
            return false;
        }

        boolean removed = false;
        RegisteredNetwork registered = registrationQueue.findSyncer(manager);
        if (registered != null)
        {
            removed = registrationQueue.removeSyncer(manager);
        }

        if (removed)
        {
            SysEvent.log(new StringBuilder().append("Templar deregistered background syncer for network ").append(manager.project.getNetworkNumber()).toString());
            notifyChange();
        }

        return removed;
    }

    /**
     * An existing demand thread for the manager's project wins over a background one; if neither
     * exists, a new demand thread is created with this registry as listener and the loop is woken.
     * This method itself does not call start on the new thread.
     */
    public final synchronized SyncThread getSyncThread(SyncManager manager)
    {
        if (manager == null)
        {
            return null;
        }

        SyncThread thread = demandThreads.findThreadByAddress(manager.project);
        if (thread != null)
        {
            return thread;
        }

        thread = backgroundThreads.findThreadByAddress(manager.project);
        if (thread != null)
        {
            return thread;
        }
        else
        {
            thread = demandThreads.addSyncerThread(manager);
            thread.addListener(this);
            notifyChange();
            return thread;
        }
    }

    /**
     * Refuses when the project is missing, has no root network or throws while finding one, or
     * when this manager already owns a background thread.
     */
    private boolean hasCapacityFor(SyncManager manager)
    {
        if (manager.project == null)
        {
            return false;
        }

        CBusBaseNetwork forNet;
        try
        {
            forNet = manager.project.findRootNetwork();
        }
        catch (Exception e)
        {
            return false;
        }

        if (forNet == null)
        {
            return false;
        }

        // Root networks are compared by identity; for example, with gatewayPoolSize 3 and three
        // background threads already under the same root, the count reaches 3 and the fourth is
        // refused.
        int forNetBackgroundCount = 0;
        Iterator thread = backgroundThreads.iterator();
        while (thread.hasNext())
        {
            SyncThread thread1 = (SyncThread)thread.next();
            SyncManager syncer = thread1.manager;
            if (syncer != null)
            {
                if (syncer == manager)
                {
                    return false;
                }
                if (syncer.project != null)
                {
                    CBusBaseNetwork net = syncer.project.findRootNetwork();
                    if (net != null)
                    {
                        if (net == forNet)
                        {
                            forNetBackgroundCount++;
                        }
                    }
                }
            }
        }

        if (forNetBackgroundCount >= gatewayPoolSize)
        {
            SysEvent.log("Syncer local network already has too many networks syncing.");
            return false;
        }
        return true;
    }

    /**
     * Called by threads this registry listens to; wakes the loop so it can react at once.
     */
    @Override
    public final void onStateChanged()
    {
        notifyChange();
    }

    /**
     * Same pass as the background reaping in run: clears the entry's thread, then requeues a
     * repeating entry or drops it.
     */
    private void reapDeadBackgroundThreads()
    {
        for (Iterator thread = backgroundThreads.iterator(); thread.hasNext();)
        {
            SyncThread thread1 = (SyncThread)thread.next();
            if (!thread1.isAlive())
            {
                SysEvent.log("Templar found dead background thread");
                synchronized (this)
                {
                    SyncManager manager = thread1.manager;
                    thread.remove();
                    RegisteredNetwork registered = registrationQueue.findSyncer(manager);
                    if (registered != null)
                    {
                        registered.thread = null;
                        if (registered.repeat)
                            registrationQueue.moveToTail(manager);
                        else
                            registrationQueue.removeSyncer(manager);
                    }
                    else
                        SysEvent.log("Templar cannot find a queued syncer for the dead background thread");
                }
            }
        }
    }

    /**
     * Same start pass as in run: starts due syncs up to globalPoolSize and rotates unstarted
     * repeating entries to the tail after iterating.
     */
    private void startBackgroundThreads()
    {
        Vector vector = new Vector();
        for (Iterator syncer = registrationQueue.iterator(); syncer.hasNext() && backgroundThreads.size() < globalPoolSize;)
        {
            RegisteredNetwork registered = (RegisteredNetwork)syncer.next();
            if ((registered != null) && (registered.thread == null))
            {
                SyncManager manager = registered.manager;

                boolean start = false;

                if ((hasCapacityFor(manager)) && (needsBackgroundSync(manager)))
                {
                    start = true;
                }

                if (start)
                {
                    SysEvent.log("Templar starting new background thread");
                    SyncThread thread1;
                    synchronized (this)
                    {
                        thread1 = backgroundThreads.addSyncerThread(manager);
                        thread1.addListener(this);
                        registered.thread = thread1;
                        registered.repeat = true;
                    }
                    manager.worker.resume();
                    thread1.setPriority(Thread.NORM_PRIORITY - 1);
                    thread1.start();
                    continue;
                }

                synchronized (this)
                {
                    if (registered.repeat)
                        vector.add(manager);
                    else {
                        syncer.remove();
                    }
                }
            }
        }

        for (Object obj : vector)
        {
            registrationQueue.moveToTail((SyncManager)obj);
        }
    }

    /**
     * Drops dead demand threads and moves their managers to the queue tail.
     */
    private void reapDeadDemandThreads()
    {
        for (Iterator thread = demandThreads.iterator(); thread.hasNext();)
        {
            SyncThread thread1 = (SyncThread)thread.next();
            if (!thread1.isAlive())
            {
                SysEvent.log("Templar found dead demand thread");
                SyncManager manager = thread1.manager;
                synchronized (this)
                {
                    thread.remove();
                    registrationQueue.moveToTail(manager);
                }
            }
        }
    }

    /**
     * Values outside 1..1000, such as 0 or 1001, are ignored and the current size is kept.
     */
    private void setGlobalPoolSize(int size)
    {
        if ((size < minPoolSize) || (size > maxPoolSize))
            return;
        globalPoolSize = size;
    }

    /**
     * Collects the nextSync dates of queued entries that have no running thread, skipping null
     * entries and managers with no date.
     */
    private ArrayList<Date> getScheduledTimes()
    {
        ArrayList list = new ArrayList();

        for (Object obj : registrationQueue)
        {
            RegisteredNetwork rn = (RegisteredNetwork)obj;
            if (rn == null)
                continue;
            if (rn.thread != null)
                continue;
            SyncManager mgr = rn.manager;
            if (mgr.nextSync != null)
                list.add(mgr.nextSync);
        }
        return list;
    }

    /**
     * Lists the queue size and each entry indented by two, the pool limit, the background thread
     * count, and the demand thread count followed by each demand manager's own lines.
     */
    @Override
    public final DebugStrings getDebugStrings()
    {
        DebugStrings debugStrings = new DebugStrings();
        debugStrings.add("Sync Templar:");
        debugStrings.add(new StringBuilder().append("  Networks in background sync queue : ").append(registrationQueue.size()).toString());
        for (RegisteredNetwork net : registrationQueue)
        {
            debugStrings.addAll(net.getDebugStrings().indent(2));
        }
        debugStrings.add(new StringBuilder().append("  Maximum size of background sync pool : ").append(globalPoolSize).toString());

        debugStrings.add(new StringBuilder().append("  Current background syncs : ").append(backgroundThreads.size()).toString());

        debugStrings.add(new StringBuilder().append("  Current on-demand syncs : ").append(demandThreads.size()).toString());
        for (SyncThread thread : demandThreads)
        {
            debugStrings.addAll(thread.manager.getDebugStrings().indent(2));
        }
        return debugStrings;
    }
}
