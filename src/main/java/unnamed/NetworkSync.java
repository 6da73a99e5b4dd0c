/*
 * Runs a step-by-step sync of one gateway network: PCI set-up, unit discovery, type and version
 * queries, bridge identification, one pass per unit address, and a final application check.
 * runSync holds the network's sync lock and repeats one step per pass; the int pointer picks the
 * step, and each step chooses the next pointer. failSync and abortSync end the loop by moving the
 * pointer to -98, and the application step moves it to -99. shouldContinue is called between and
 * inside steps, so pause(), a hidden listener or an unreachable network can hold or stop the sync.
 * Progress lines go to an attached ResponseListener and to a cache that is replayed on attach, and
 * finishSync reports the outcome to registered SyncListeners.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.sync.NetworkSyncFinishedEvent;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectTagUpdateException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.TagUpdateException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class NetworkSync
implements NetworkSyncSource, Debuggable {

   private static final int STAGE_BRIDGE = 5;
   private static final int STAGE_IDLE = 0;
   /**
    * Pointer codes that runSync dispatches on: -6, -3, -2 and -1 run in that order, values from 0
    * upward are unit addresses, -4 is the application step, and -99 and -98 end the loop as
    * finished or failed.
    */
   private static final int POINTER_INIT = -6;
   private static final int STAGE_INIT = 1;
   private static final int POINTER_APP_MMI = -4;
   private static final int POINTER_UNIT_MMI = -3;
   private static final int POINTER_TYPE_VERSION = -2;
   private static final int POINTER_BRIDGE = -1;
   private static final int POINTER_ZERO = 0;
   private static final int POINTER_FINISHED = -99;
   private static final int POINTER_FAILED = -98;
   private static final int STAGE_PCI = 4;
   private static final int STAGE_MMI = 2;
   private static final int STAGE_TVS = 3;
   private static final int STAGE_UNITS = 6;
   private static final int STAGE_APP = 7;
   /**
    * Indexed by the stage number, so setStage publishes the stage values 0 to 7 as these names in
    * order.
    */
   private static final String[] STAGE_NAMES = new String[] {
      "idle", "init", "mmi", "tvs", "pci", "bridge", "units", "app"};
   private GatewayNetwork network = null;
   /**
    * Counts the calls to runUnitDiscovery over this object's life; from the second discovery on,
    * that method clears the network's syncRequested flag.
    */
   private int discoveryCount = 0;
   /**
    * True until the first completed sync reaches applyInitialState, which clears it so that
    * start-up step runs once per object.
    */
   private boolean firstSync = true;
   /**
    * Running count of the addresses syncUnitsLoop visits, shown as n in 'unit n of m'; the bridge
    * step sets it back to 0.
    */
   private int unitProgress = 0;
   /**
    * Built lazily by getSyncLabel and passed with every network command the sync sends, so
    * haltSync can cancel those commands by this label.
    */
   private AccessToken syncLabel;
   private TrafficSignal control;
   private int pointer;
   /**
    * Current index into STAGE_NAMES; it is changed only through setStage, which also publishes it
    * to the network.
    */
   private int stage;
   private ResponseListener outputSink;
   private long startTime;
   private long endTime;
   private int sessionId;
   private boolean verbose;
   /**
    * Set by abortSync and failSync and cleared by resetSyncState; runSync reads it to choose the
    * finish code and to stop looping.
    */
   private boolean failed;
   /**
    * The same object is handed out by getSnapshot. It holds state 1 while a sync runs, and the
    * finish state and result only during the listener calls in finishSync.
    */
   private SyncRecord status;
   /**
    * Lines are added and replayed while this vector is locked, so a replay in attachListener never
    * interleaves with new lines.
    */
   private Vector<String> cachedLog;
   private Vector<SyncListener> listeners;
   /**
    * Per-address channel state for this sync: 1 after a unit is identified and 2 after
    * identification fails. The init step clears it, so every address starts over.
    */
   private ChannelRegistry unitStates;

   /**
    * Every sync object starts with the pointer at init (-6), the stage idle, no retry override,
    * and empty log, listener and channel caches.
    */
   public NetworkSync(GatewayNetwork gatewaynetwork)
   {
      control = new TrafficSignal();
      pointer = -6;
      stage = 0;
      sessionId = -1;
      verbose = false;
      failed = false;
      status = new SyncRecord();
      cachedLog = new Vector<>();
      listeners = new Vector<>();
      unitStates = new ChannelRegistry();
      network = gatewaynetwork;
      // The signal starts at state 2 (green), the same value resume() sets, so a sync runs until
      // pause() sets state 0 (red).
      control.state = 2;
   }

   @Override
   public final SyncStage getSnapshot()
   {
      // The snapshot holds a reference to the live status object, not a copy. Its state and result
      // therefore change as the sync runs and read 0 after finishSync.
      SyncStage syncstage = new SyncStage();
      syncstage.startTime = startTime;
      syncstage.syncState = status;
      return syncstage;
   }

   private AccessToken getSyncLabel()
   {
      if(syncLabel == null)
      {
         // Example: on network 254 the label reads 'Network 254 Sync'. The same object is reused
         // for every later command.
         syncLabel = new AccessToken((new StringBuilder()).append("Network ").append(network.getNetworkNumber()).append(" Sync").toString());
      }
      return syncLabel;
   }

   private boolean isFailureLimitReached()
   {
      return network.isFailureLimitReached();
   }

   /**
    * Returns how many failed units a sync may have before completeSync reports an error. Both
    * config values are parsed on each call.
    */
   private int getUnitErrorThreshold()
   {
      int j = 3;
      
      
      // NUMBER OF UNITS THAT CAN BE FAILED
      try
      {
         j = Integer.parseInt(network.getConfigValue("network.error.units-failed", "3"));
      }
      catch(NumberFormatException e)
      {
         // A malformed value is only logged, and j keeps its default of 3 rather than failing the
         // sync.
         SysEvent.log(3, 935, network.signature, "Syntax error: bad network.error.units-failed value in C-Gate config");
      }
      
      // HYSTERESIS SUBTRACTED FROM THE THRESHOLD WHILE STATUS 4 IS NOT SET
      int k = 0;
      try
      {
         k = Integer.parseInt(network.getConfigValue("network.error.units-failed-hysteresis", "0"));
      }
      catch(NumberFormatException numberformatexception1)
      {
         SysEvent.log(3, 935, network.signature, "Syntax error: bad network.error.units-failed-hysteresis value in C-Gate config");
      }
      // Example: with units-failed 5 and hysteresis 2, the threshold is 5 while the network is in
      // state 4 and 3 while it is not.
      int i = j;
      if(!network.isState(4))
         i -= k;
      return i;
   }

   /**
    * Logs the message to the listener, the cache and the system log, then puts the network into
    * state 4. Unlike failSync it leaves the pointer alone, so completeSync can flag a threshold
    * breach and still run its remaining finish steps.
    */
   private void reportError(String s) {
      logMessage(outputSink, s);
      SysEvent.log(3, 844, network.signature, s);
      network.changeState(4, s);
   }

   /**
    * Stops the sync without changing the network state. Pointer -98 makes isFinished true so
    * runSync's loop exits, and setStage(0) then publishes idle. The message is logged before the
    * cache is cleared, so an attached listener still sees it.
    */
   private void abortSync(String s)
   {
      logMessage(outputSink, s);
      SysEvent.log(3, 844, network.signature, s);
      failed = true;
      pointer = -98;
      setStage(0);
      cachedLog.clear();
   }

   /**
    * Ends the sync the same way as abortSync, but through reportError, so the network is also
    * moved to state 4 with the message.
    */
   private void failSync(String s)
   {
      reportError(s);
      failed = true;
      pointer = -98;
      setStage(0);
      cachedLog.clear();
   }

   private boolean isFailed()
   {
      return failed;
   }

   /**
    * Chooses the final network state. Example: with a threshold of 3 and state 4 not yet set, 4
    * failed units lead to reportError, while 3 lead to state 3. If state 4 was already set during
    * the sync, changeState(3) is called without counting.
    */
   private void completeSync()
   {
      int i = getUnitErrorThreshold();
      if(!network.isState(4))
      {
         int j = countFailedUnits();
         if(j > i)
            reportError((new StringBuilder()).append("Network sync exceeded unit error threshold of ").append(i).toString());
         else
            network.changeState(3, "Sync finished");
      } else
      {
         network.changeState(3, "Sync finished");
      }
      // The finish log line, the 'Network sync ok' event and applyInitialState all run in both
      // cases, including after a threshold breach.
      logMessage(outputSink, (new StringBuilder()).append("finished at ").append((new Date()).toString()).toString());
      SysEvent.log(6, 762, network.signature, "Network sync ok");
      applyInitialState();
      setStage(0);
   }

   @Override
   public final boolean resume() {
      control.state = 2;
      return true;
   }

   @Override
   public final boolean pause() {
      // State 0 is red; the next shouldContinue call then waits until resume() sets state 2.
      control.state = 0;
      return true;
   }

   /**
    * Returns false only after it has already ended the sync itself, so callers just return; the
    * argument is the abort message. A hidden listener is checked first and aborts before the
    * failure-limit test.
    */
   private boolean shouldContinue(String s)
   {
      if(outputSink != null && outputSink.isHidden())
      {
         abortSync(s);
         return false;
      }
      // Once the pointer has left init and discovery and is not yet at unit addresses, this check
      // fails the sync once the network has reached its failed-command limit.
      if(pointer != -6 && pointer != -3 && network.isFailureLimitReached() && !isUnitStage())
      {
         failSync("The network cannot be reached.");
         return false;
      }
      if(control.isRed())
      {
         logMessage(outputSink, "PAUSED");
         // Sleeps in 50 ms steps while the signal is red and ignores interrupts, so the calling
         // thread blocks until the signal leaves red.
         do
            try
            {
               Thread.sleep(50L);
            }
            catch(InterruptedException interruptedexception) { }
         while(control.isRed());
         if(!control.isBlack())
            logMessage(outputSink, "RESUMED");
      }
      // This check runs after the wait, so a black signal aborts whether or not the sync was
      // paused.
      if(control.isBlack())
      {
         logMessage(outputSink, "ABORTED");
         abortSync(s);
         return false;
      } else
      {
         return true;
      }
   }

   @Override
   public final boolean runSync()
   {
      // A non-null result from lock is treated as another operation holding the network. The sync
      // is aborted and finished with (0,5) before the try block, so unlock is never called for a
      // lock this call did not get.
      if(network.syncHolder.lock(network) != null)
      {
         abortSync("FAILED: another operation already in progress.");
         finishSync(0, 5);
         return false;
      }
      // Finish result used for a failed run: 9 by default, and 7 once a pass finds the interface
      // stopped.
      int failResult = 9;
      try
      {
         if(!network.interfaceState.equals(CBusBaseNetwork.stateRunning))
         {
            abortSync("FAILED: interface not running.");
            finishSync(0, 3);
            return false;
         }
         int i = 0;
         // sessionId holds the retry count the sync was asked for; negative means none. Otherwise
         // the network's retry count is swapped for this sync and the previous one is put back in
         // the finally block, even when a step throws.
         int retries = sessionId;
         if(retries >= 0)
            i = network.setRetries(retries);
         try
         {
            // Clears the failure flag, the cache and the pointer, so each call starts from the
            // init step at -6 with a fresh start time.
            resetSyncState();
            int j;
            do
            {
               // The interface is checked again on every pass. failSync sets the pointer to -98,
               // so the pointer update below is skipped and the loop ends.
               if(!network.interfaceState.equals(CBusBaseNetwork.stateRunning))
               {
                  failSync("The interface is not running.");
                  failResult = 7;
               } else
               {
                  if(!shouldContinue("Aborted at beginning of a sync stage."))
                     failResult = 9;
                  SysEvent.log(9, 999, network.signature, (new StringBuilder()).append("Traffic: ").append(network.helper.currentRate()).append(" mps, ").append(network.helper.metric.averageOver(3)).append(" mps 3s avg").toString());
                  // k is the next pointer the chosen branch sets. The init branch also clears
                  // unitStates, so every address is synced again.
                  int k = -6;
                  if(pointer == -6)
                  {
                     setStage(1);
                     logMessage(outputSink, (new StringBuilder()).append("started at ").append((new Date()).toString()).toString());
                     setStage(4);
                     unitStates.cache.clear();
                     k = -3;
                     // The result of syncPcis is not read; any failure inside it has already set
                     // the pointer to -98.
                     syncPcis();
                  } else
                  if(pointer == -3)
                  {
                     runUnitDiscovery();
                     k = -2;
                  } else
                  if(pointer == -2)
                  {
                     setStage(3);
                     queryTypeVersionsChecked();
                     k = -1;
                  } else
                  if(pointer == -1)
                  {
                     setStage(5);
                     syncBridgesChecked();
                     // Resets the counter so the unit stage numbers its units from 1.
                     unitProgress = 0;
                     k = 0;
                  } else
                  if(pointer == -4)
                  {
                     setStage(7);
                     boolean flag1 = false;
                     network.syncRequested = false;
                     // syncGroups fails the sync itself when an application cannot be brought
                     // back. Units are refreshed and completeSync runs only when it succeeds.
                     flag1 = syncGroups();
                     if(flag1)
                     {
                        if(!verbose && isPsyncEnabled() && network.isState(3))
                           notifyUnits();
                        completeSync();
                     }
                     k = -99;
                  } else
                  if(isUnitStage())
                  {
                     setStage(6);
                     // syncUnitsLoop handles at most one unit per pass and returns the address to
                     // resume from, or -4 once every address has been passed.
                     k = syncUnitsLoop(pointer);
                     shouldContinue("Aborted during unit sync stage.");
                  }
                  // After failSync or abortSync the pointer stays at -98, so isFinished ends the
                  // loop on this pass.
                  if(pointer != -98)
                  {
                     if(pointer != k)
                        pointer = k;
                     String s = describePointer(k);
                     SysEvent.log(9, 999, network.signature, (new StringBuilder()).append("SyncPointer=").append(s).toString());
                  }
               }
               // The loop runs again only if no stop was requested, the pointer is neither -99 nor
               // -98, and no failure was recorded.
               if(shouldContinue("Aborted at the end of a sync stage.") && !isFinished() && !failed)
                  j = 1;
               else
                  j = 0;
            } while(j != 0);
         }
         finally
         {
            if(retries >= 0)
               network.setRetries(i);
         }
      }
      finally
      {
         network.syncHolder.unlock(network);
      }
      // Both outcomes return true; only the finish code says whether the sync worked, with (2,1)
      // for success and (3,9), or (3,7) when the interface stopped, for failure.
      if(!failed)
      {
         finishSync(2, 1);
         return true;
      }
      // A stopped sync (abortSync) leaves the sync state as a finished one does.
      if(network.isState(2))
         network.changeState(3, "Sync stopped");
      finishSync(3, failResult);
      return true;
   }

   /**
    * Each progress line gets the 'Net Sync: ' prefix and goes to the listener's label, the system
    * log and the cache that attachListener replays.
    */
   private void logMessage(ResponseListener listener, String s)
   {
      s = (new StringBuilder()).append("Net Sync: ").append(s).toString();
      if(listener != null)
         listener.setLabel(s);
      SysEvent.log(7, 753, network.signature, s);
      synchronized(cachedLog)
      {
         cachedLog.add(s);
      }
   }

   @Override
   public final void reset()
   {
      outputSink = null;
      sessionId = -1;
      verbose = false;
      cachedLog.clear();
   }

   private boolean isVerbose()
   {
      return verbose;
   }

   private boolean isSilent()
   {
      return outputSink == null && !verbose;
   }

   /**
    * Replays the cached lines between start and end markers, so a listener that attaches mid-sync
    * sees the earlier output. i becomes sessionId, the retry count runSync applies, and flag
    * becomes verbose.
    */
   @Override
   public final void attachListener(ResponseListener listener, boolean flag, int i)
   {
      outputSink = listener;
      sessionId = i;
      verbose = flag;
      if(listener != null)
         synchronized(cachedLog)
         {
            if(cachedLog.size() > 0)
            {
               listener.setLabel("Start of cached output.");
               Enumeration<String> enumeration = cachedLog.elements();
               while(enumeration.hasMoreElements()) 
                  listener.setLabel(enumeration.nextElement());
               listener.setLabel("End of cached output.");
            }
         }
   }

   @Override
   public final void detachListener() {
      outputSink = null;
      sessionId = -1;
   }

   @Override
   public final ResponseListener getSyncListener() {
      return outputSink;
   }

   private boolean isFinished()
   {
      if(pointer == -99 || pointer == -98) return true;
      return false;
   }

   /**
    * Unit addresses are the only non-negative pointer values, so any pointer of 0 or more means
    * the per-unit step.
    */
   private boolean isUnitStage()
   {
      if(pointer >= 0) return true;
      return false;
   }

   private boolean isSyncActive()
   {
      if(stage != 0 && !isFinished()) return true;
      return false;
   }

   /**
    * Runs one step of the same pointer sequence as the loop body in runSync, using startSync and
    * syncUnits for the init and unit steps and setPointer to store and log the next pointer. When
    * the interface is down it fails, finishes with (3,7) itself and returns false; otherwise it
    * returns true.
    */
   private boolean runStage()
   {
      if(!network.interfaceState.equals(CBusBaseNetwork.stateRunning))
      {
         failSync("The interface is not running.");
         finishSync(3, 7);
         return false;
      }
      if(!shouldContinue("Aborted at beginning of a sync stage."))
         finishSync(3, 9);
      SysEvent.log(9, 999, network.signature, (new StringBuilder()).append("Traffic: ").append(network.helper.currentRate()).append(" mps, ").append(network.helper.metric.averageOver(3)).append(" mps 3s avg").toString());
      int k = -6;
      if(pointer == -6)
      {
         startSync();
         k = -3;
      } else
      if(pointer == -3)
      {
         runUnitDiscovery();
         k = -2;
      } else
      if(pointer == -2)
      {
         setStage(3);
         queryTypeVersionsChecked();
         k = -1;
      } else
      if(pointer == -1)
      {
         setStage(5);
         syncBridgesChecked();
         unitProgress = 0;
         k = 0;
      } else
      if(pointer == -4)
      {
         setStage(7);
         network.syncRequested = false;
         if(syncGroups())
         {
            if(!verbose && isPsyncEnabled() && network.isState(3))
               notifyUnits();
            completeSync();
         }
         k = -99;
      } else
      if(isUnitStage())
      {
         k = syncUnits();
      }
      if(pointer != -98)
         setPointer(k);
      return true;
   }

   /**
    * Init step: publishes the init and then the pci stage, logs the start time, and clears
    * unitStates before running syncPcis, whose result it returns.
    */
   private boolean startSync()
   {
      setStage(1);
      logMessage(outputSink, (new StringBuilder()).append("started at ").append((new Date()).toString()).toString());
      setStage(4);
      unitStates.cache.clear();
      return syncPcis();
   }

   private boolean syncPcis()
   {
      // Only the root network sets up a PCI here; every other network returns true at once.
      if(!network.isRoot())
         return true;
      logMessage(outputSink, "synchronising PCIs");
      boolean dbaseOnlyPci = false;
      try
      {
         network.detectPci(getSyncLabel());
      }
      catch(CBusNetworkException _ex)
      {
         failSync("Network Sync PCI reset failed.");
         return false;
      }
      int thisPci = network.getPciAddress();
      // -1 from getPciAddress means no address is known, and the sync ends.
      if(thisPci == -1)
      {
         failSync("Network Sync cannot determine PCI address.");
         return false;
      }
      CBusUnit unit = network.getUnit(thisPci);
      // A unit already known as PciLocal is initialised now, and dbaseOnlyPci records this so the
      // second initialisation below is skipped for it.
      if(unit instanceof PciLocal)
      {
         PciLocal pcilocal = (PciLocal)unit;
         try
         {
            pcilocal.initialisePci(getSyncLabel());
            dbaseOnlyPci = true;
         }
         catch(CBusNetworkException _ex)
         {
            failSync("Network Sync failed to initialize the known PCI.");
            return false;
         }
      } else
      {
         network.getOrCreateUnit(thisPci);
      }
      if(!shouldContinue("Network Sync aborted after initialising PCI."))
         return false;
      // Success marks the PCI's channel as 1, so syncUnitsLoop later only logs this address. A
      // failed identification here does not fail the sync.
      if(network.identifyUnitDefault(getSyncLabel(), thisPci))
      {
         Channel2 channel = unitStates.getOrCreate(thisPci);
         channel.state = 1;
         CBusUnit _unit = network.getUnit(thisPci);
         if(_unit == null)
         {
            failSync("Network Sync failed to access the PCI instance.");
            return false;
         }
         // Once status 3 is set, updateFromNetwork() and the second initialisation are skipped.
         if(!network.isState(3))
         {
            _unit.updateFromNetwork(getSyncLabel());
            // dbaseOnlyPci is false here only when the unit at the PCI address was not PciLocal
            // before identification, so it is initialised now.
            if((_unit instanceof PciLocal) && !dbaseOnlyPci)
            {
               PciLocal _pcilocal = (PciLocal)_unit;
               try
               {
                  _pcilocal.initialisePci(getSyncLabel());
               }
               catch(CBusNetworkException _ex)
               {
                  failSync("Network Sync failed to initialize an unknown PCI.");
                  return false;
               }
            }
            return true;
         } else
         {
            return true;
         }
      }
      if(!shouldContinue("Network Sync aborted after identifying PCI."))
         return false;
      else
      	return true;
   }


   private int countFailedUnits()
   {
      int count = 0;
      // A unit counts as failed if this sync marked its channel state 2, or else if the unit
      // object reports state 4. getOrCreate adds a channel for every address it checks.
      for(int address = 0; address < CBusBaseNetwork.maxUnits; address++)
      {
         boolean failed;
         {
            Channel2 channel;
            failed = (channel = unitStates.getOrCreate(address)).state == 2;
         }
         // Example: an address whose channel is 2 and whose unit is also in state 4 adds 1, not 2,
         // because of the else.
         if(failed)
            count++;
         else
         if(network.getUnit(address) != null && network.getUnit(address).isState(4))
            count++;
      }

      return count;
   }

   /**
    * Unit step: publishes stage 6 and runs one syncUnitsLoop call. The result of shouldContinue is
    * not needed, because a stop sets the pointer to -98 itself.
    */
   private int syncUnits()
   {
      setStage(6);
      int j = syncUnitsLoop(pointer);
      shouldContinue("Aborted during unit sync stage.");
      return j;
   }

   /**
    * Calls updateFromNetwork with the sync label on every address that has a unit object.
    */
   private void notifyUnits()
   {
      for(int i = 0; i < CBusBaseNetwork.maxUnits; i++)
         if(network.getUnit(i) != null)
            network.getUnit(i).updateFromNetwork(getSyncLabel());
   }

   /**
    * Uses extended identification when a listener is attached or verbose is set, and the default
    * level for a silent sync.
    */
   private int getSyncMode()
   {
      if(outputSink == null && !verbose)
         return CBusBaseNetwork.defaultSyncLevel;
      else
         return CBusBaseNetwork.extendedSyncLevel;
   }

   // Syncs the next unit from address i that has not been synced yet; returns the address to resume at, or -4 when done
   private synchronized int syncUnitsLoop(int i)
   {
      // Read once per call: 'yes' makes each newly identified unit update the project's tag
      // database.
      boolean flag = network.getConfigValue("unit-auto-update-db", "no").equalsIgnoreCase("yes");
      for(; i < CBusBaseNetwork.maxUnits; i++)
      {
         boolean notScanned;
         {
            CommandStatus status;
            // Addresses pass this test when their group status has a state and its flag is clear;
            // all others are skipped without being counted.
            notScanned = 
               (status = network.unitStates.groups[i]).hasState() && !status.flag;
         }
         if(!notScanned)
            continue;
         // unitProgress counts every passing address, including those handled earlier in this
         // sync, and m is the network's online unit count.
         unitProgress++;
         logMessage(outputSink, (new StringBuilder()).append("synchronizing unit ").append(Integer.toString(unitProgress)).append(" of ").append(Integer.toString(network.getOnlineUnitCount())).append(" at address ").append(Integer.toString(i)).toString());
         boolean unitNoState;
         {
            Channel2 channel;
            // Channel state 0 means the address has not been handled in this sync. Addresses
            // already set to 1 or 2 by the PCI or bridge steps are only logged.
            unitNoState = (channel = unitStates.getOrCreate(i)).state == 0;
         }
         if(unitNoState)
         {
            if(network.identifyUnitAtLevel(getSyncLabel(), i, getSyncMode()))
            {
               Channel2 channel1;
               (channel1 = unitStates.getOrCreate(i)).state = 1;
               CBusUnit cbusunit;
               if((cbusunit = network.getUnit(i)) != null && flag)
               {
                  logMessage(outputSink, (new StringBuilder()).append("updating database for unit ").append(Integer.toString(i)).toString());
                  // A tag database failure is logged and the sync goes on. The TagUpdateException
                  // is rewrapped so it reaches the same catch as a ProjectTagUpdateException.
                  try
                  {
                     Project project = network.getProject();
                     if(project.tagDatabase != null)
                     {
                        try
                        {
                           project.tagDatabase.syncUnit(network, cbusunit, null);
                        }
                        catch(TagUpdateException e)
                        {
                           throw new ProjectTagUpdateException(e.getMessage());
                        }
                     }
                  }
                  catch(ProjectTagUpdateException ex)
                  {
                     logMessage(outputSink, (new StringBuilder()).append("Database update for unit ").append(Integer.toString(i)).append(" failed (").append(ex.getMessage()).append(")").toString());
                  }
               }
               // When verbose is false, status 3 is not set and the unit exists, the unit's q()
               // updateFromNetwork method is called.
               if(!verbose && !network.isState(3) && cbusunit != null)
                  cbusunit.updateFromNetwork(getSyncLabel());
            } else
            {
               // Failure marks the channel as 2, which countFailedUnits counts against the
               // threshold.
               logMessage(outputSink, (new StringBuilder()).append("Sync failed for unit ").append(Integer.toString(i)).toString());
               Channel2 channel2;
               (channel2 = unitStates.getOrCreate(i)).state = 2;
            }
            logUnitInfo(i);
            // After one identification the loop stops and returns the next address, so runSync
            // checks for pause and abort between units. Example: from pointer 0, with passing
            // addresses 1 and 5 only, successive calls return 2, then 6, then -4.
            i++;
            break;
         }
         logUnitInfo(i);
      }

      int j;
      if(i >= CBusBaseNetwork.maxUnits) {
         j = -4;
      } else {
         j = i;
      }

      return j;
   }

   /**
    * Prefers the unit object's type, version and catalog. Without a unit object it falls back to
    * the group status texts with the catalog unknown, and any null becomes '[unknown]'.
    */
   private void logUnitInfo(int i)
   {
      CBusUnit cbusunit;
      String s;
      String s1;
      String s2;
      if((cbusunit = network.getUnit(i)) != null)
      {
         s = cbusunit.getUnitType();
         s1 = cbusunit.getFirmwareVersion();
         s2 = cbusunit.getCatalogNumber();
      } else
      {
         CommandStatus status;
         s = (status = network.unitStates.groups[i]).primaryText;
         s1 = (status = network.unitStates.groups[i]).secondaryText;
         s2 = "[unknown]";
      }
      if(s == null)
         s = "[unknown]";
      if(s1 == null)
         s1 = "[unknown]";
      if(s2 == null)
         s2 = "[unknown]";
      logMessage(outputSink, (new StringBuilder()).append("address ").append(Integer.toString(i)).append(" type ").append(s).append(" version ").append(s1).append(" catalog ").append(s2).toString());
   }

   private GatewayNetwork getNetwork()
   {
      return network;
   }

   private boolean isNetworkReady()
   {
      return network.connected;
   }

   private int getPointer()
   {
      return pointer;
   }

   /**
    * Stores the next pointer and logs it as text through describePointer.
    */
   private void setPointer(int k) {
      if(pointer != k)
         pointer = k;
      String s = describePointer(k);
      SysEvent.log(9, 999, network.signature, (new StringBuilder()).append("SyncPointer=").append(s).toString());
   }

   /**
    * Does nothing before the first step has run or after the sync has ended. Otherwise it cancels
    * the commands sent under the sync label, aborts, reports (3,10) and puts the pointer back to
    * -6. The failed flag set by abortSync still ends runSync's loop.
    */
   @Override
   public final void haltSync() {
      if(pointer != -6 && !isFinished())
      {
         network.cancelCommands(getSyncLabel());
         abortSync("The sync in progress has been halted.");
         finishSync(3, 10);
         pointer = -6;
      }
   }

   private void resetToDiscovery()
   {
      pointer = -3;
   }

   /**
    * An equal stage returns early, so the network's sync state strings are published only on a
    * change. isFinished is checked, so a finished or failed pointer reports idle even for a
    * non-zero stage.
    */
   private void setStage(int i)
   {
      if(stage == i) return;
      stage = i;
      if(stage != 0 && !isFinished())
         network.setSyncState("syncing");
      else
         network.setSyncState("idle");
      network.setSyncSubState(STAGE_NAMES[stage]);
   }

   @Override
   public final void onTick() {
   }

   /**
    * State 1 with result 0 marks a running sync for getSnapshot readers.
    */
   private void resetSyncState() {
      startTime = System.currentTimeMillis();
      status.state = 1;
      status.result = 0;
      failed = false;
      pointer = -6;
      cachedLog.clear();
   }

   /**
    * Listeners see this state and result only while onSyncUpdate runs; afterwards the status is
    * zeroed, the cache cleared and both times reset. Example: a successful runSync calls
    * finishSync(2,1), so listeners read 2 and 1, and a later snapshot reads 0 and 0.
    */
   private void finishSync(int state, int result)
   {
      status.state = state;
      status.result = result;
      new NetworkSyncFinishedEvent(this);
      for(SyncListener synclistener : listeners)
         synclistener.onSyncUpdate();
      logMessage(outputSink, (new StringBuilder()).append("Next Sync scheduled for ").append(network.getNextSyncDate().toString()).toString());
      cachedLog.clear();
      status.state = 0;
      status.result = 0;
      startTime = 0L;
      endTime = 0L;
   }

   @Override
   public final void addListener(SyncListener synclistener)
   {
      listeners.add(synclistener);
   }

   /**
    * Sends the same notification as finishSync without setting or clearing the status.
    */
   private void notifyFinished()
   {
      new NetworkSyncFinishedEvent(this);
      for(SyncListener synclistener : listeners)
         synclistener.onSyncUpdate();
   }

   @Override
   public final DebugStrings getDebugStrings()
   {
      DebugStrings out = new DebugStrings();
      out.add((new StringBuilder()).append("Sync for network ").append(network.getNetworkNumber()).append(":").toString());
      SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm:ss");
      out.add((new StringBuilder()).append("Started:").append(startTime <= 0L ? "NA" : simpledateformat.format(new Date(startTime))).append(" Ended:").append(0L <= 0L ? "NA" : simpledateformat.format(new Date(0L))).toString());
      out.add((new StringBuilder()).append(" Stage:").append(stageName(stage)).append(" Pointer:").append(describePointer(pointer)).toString());
      return out;
   }

   @Override
   public final void onStart()
   {
   }

   @Override
   public final void onStop()
   {
   }

   private static String stageName(int i)
   {
      return STAGE_NAMES[i];
   }

   /**
    * Example: -4 gives '-4 (appmmi)' and 12 gives '12'; unit addresses above 0 have no label.
    */
   private static String describePointer(int i)
   {
      String s = Integer.toString(i);
      if(i == -99)
         s = (new StringBuilder()).append(s).append(" (finished)").toString();
      else
      if(i == -98)
         s = (new StringBuilder()).append(s).append(" (failed)").toString();
      else
      if(i == -6)
         s = (new StringBuilder()).append(s).append(" (init)").toString();
      else
      if(i == -4)
         s = (new StringBuilder()).append(s).append(" (appmmi)").toString();
      else
      if(i == -3)
         s = (new StringBuilder()).append(s).append(" (unitmmi)").toString();
      else
      if(i == -2)
         s = (new StringBuilder()).append(s).append(" (typever)").toString();
      else
      if(i == -1)
         s = (new StringBuilder()).append(s).append(" (bridge)").toString();
      else
      if(i == 0)
         s = (new StringBuilder()).append(s).append(" (zero)").toString();
      return s;
   }

   /**
    * Type and version pass over every address whose group status has a state and a clear flag. It
    * returns false only when stopped before the loop; a stop inside the loop returns true, though
    * the pointer is then -98.
    */
   private boolean queryTypeVersionsChecked()
   {
      if(!shouldContinue("Network sync aborted before type version queries."))
         return false;
      for(int i = 0; i < CBusBaseNetwork.maxUnits; i++)
      {
         if(!shouldContinue("Network sync aborted during type version queries."))
            return true;
         String s = null;
         String s1 = null;
         String s2 = null;
         String s3 = "{unknown}";
         if(network.unitStates.groups[i].hasState() && !network.unitStates.groups[i].flag)
         {
            if(network.getUnit(i) != null)
            {
               s = network.getUnit(i).getUnitType();
               s1 = network.getUnit(i).getFirmwareVersion();
            }
            // On a successful level-zero identification, the group status texts, when present,
            // replace the type and version read before the query.
            if(network.identifyUnitLevelZero(getSyncLabel(), i) && network.getUnit(i) != null)
            {
               CBusUnit cbusunit = network.getUnit(i);
               CommandStatus commandstatus;
               if((commandstatus = network.unitStates.groups[i]) != null)
               {
                  s = commandstatus.primaryText;
                  s1 = commandstatus.secondaryText;
               } else
               if(cbusunit != null)
               {
                  s = cbusunit.getUnitType();
                  s1 = cbusunit.getFirmwareVersion();
               }
               if(cbusunit != null)
               {
                  s3 = cbusunit.getCatalogNumber();
                  // The serial prints as '{none}' when the unit has none, and the catalog stays
                  // '{unknown}' unless a unit object is found.
                  if((s2 = cbusunit.getSerial()) == null)
                     s2 = "{none}";
               }
               logMessage(outputSink, (new StringBuilder()).append("address=").append(Integer.toString(i)).append(" type=").append(s).append(" version=").append(s1).append(" serial=").append(s2).append(" catalog=").append(s3).toString());
            } else
            {
               logMessage(outputSink, (new StringBuilder()).append("address=").append(Integer.toString(i)).append(" error reading type and version").toString());
            }
         }
      }

      return true;
   }

   /**
    * Bridge step as a void method: it stops at the first NetworkHandler unit on a non-flagged
    * address, marks its channel 1 or 2, and resets unitProgress whether or not the sync was
    * stopped.
    */
   private void syncBridges()
   {
      setStage(5);
      if(shouldContinue("Network sync aborted before synchronising bridges."))
      {
         logMessage(outputSink, "synchronising bridges");
         for(int i = 0; i < CBusBaseNetwork.maxUnits; i++)
         {
            if(!shouldContinue("Network sync aborted while synchronising bridges."))
               break;
            if(network.unitStates.groups[i].flag)
               continue;
            CBusUnit cbusunit;
            if((cbusunit = network.getUnit(i)) != null && (cbusunit instanceof NetworkHandler))
            {
               if(network.identifyUnitDefault(getSyncLabel(), i))
               {
                  Channel2 channel1;
                  (channel1 = unitStates.getOrCreate(i)).state = 1;
                  cbusunit = network.getUnit(i);
                  if(!network.isState(3) && cbusunit != null)
                     cbusunit.updateFromNetwork(getSyncLabel());
               } else
               {
                  Channel2 channel2;
                  (channel2 = unitStates.getOrCreate(i)).state = 2;
               }
               break;
            }
         }

      }
      unitProgress = 0;
   }

   /**
    * Returns after the first bridge unit it finds, so only the lowest-addressed bridge is
    * identified here. True means that bridge was identified or none was found. False means a stop
    * or a failed identification, which marks the channel 2 and counts toward the threshold.
    */
   private boolean syncBridgesChecked()
   {
      if(!shouldContinue("Network sync aborted before synchronising bridges."))
         return false;
      logMessage(outputSink, "synchronising bridges");
      for(int i = 0; i < CBusBaseNetwork.maxUnits; i++)
      {
         if(!shouldContinue("Network sync aborted while synchronising bridges."))
            return false;
         if(network.unitStates.groups[i].flag)
            continue;
         CBusUnit cbusunit;
         if((cbusunit = network.getUnit(i)) != null && (cbusunit instanceof NetworkHandler))
         {
            if(network.identifyUnitDefault(getSyncLabel(), i))
            {
               Channel2 channel1;
               (channel1 = unitStates.getOrCreate(i)).state = 1;
               cbusunit = network.getUnit(i);
               if(!network.isState(3) && cbusunit != null)
                  cbusunit.updateFromNetwork(getSyncLabel());
               // the network behind the bridge: a phantom one is made when there is none
               if(network.getConfigValue("network.auto-phantom-bridge", "yes").equalsIgnoreCase("yes"))
               {
                  try
                  {
                     network.findBridgedNetwork(i, true);
                  }
                  catch(CBusNetworkException e)
                  {
                     // A failed bridged-network lookup is only logged; the bridge stays marked as
                     // identified.
                     logMessage(outputSink, "bridge at address " + i + ": " + e.getMessage());
                  }
               }
               return true;
            }
            Channel2 channel2;
            (channel2 = unitStates.getOrCreate(i)).state = 2;
            return false;
         }
      }
      return true;
   }

   /**
    * Same query pass as queryTypeVersionsChecked, but it publishes stage 3 itself and returns
    * nothing.
    */
   private void queryTypeVersions()
   {
      setStage(3);
      if(!shouldContinue("Network sync aborted before type version queries."))
         return;
      for(int i = 0; i < CBusBaseNetwork.maxUnits && shouldContinue("Network sync aborted during type version queries."); i++)
      {
         String s = null;
         String s1 = null;
         String s2 = null;
         String s3 = "{unknown}";
         if(!network.unitStates.groups[i].hasState() || network.unitStates.groups[i].flag)
            continue;
         if(network.getUnit(i) != null)
         {
            s = network.getUnit(i).getUnitType();
            s1 = network.getUnit(i).getFirmwareVersion();
         }
         if(network.identifyUnitLevelZero(getSyncLabel(), i) && network.getUnit(i) != null)
         {
            CommandStatus commandstatus1;
            CBusUnit cbusunit = network.getUnit(i);
            if((commandstatus1 = network.unitStates.groups[i]) != null)
            {
               s = commandstatus1.primaryText;
               s1 = commandstatus1.secondaryText;
            } else
            if(cbusunit != null)
            {
               s = cbusunit.getUnitType();
               s1 = cbusunit.getFirmwareVersion();
            }
            if(cbusunit != null)
            {
               s3 = cbusunit.getCatalogNumber();
               if((s2 = cbusunit.getSerial()) == null)
                  s2 = "{none}";
            }
            logMessage(outputSink, (new StringBuilder()).append("address=").append(Integer.toString(i)).append(" type=").append(s).append(" version=").append(s1).append(" serial=").append(s2).append(" catalog=").append(s3).toString());
            continue;
         }
         logMessage(outputSink, (new StringBuilder()).append("address=").append(Integer.toString(i)).append(" error reading type and version").toString());
      }

   }

   private void runUnitDiscovery()
   {
      setStage(2);
      // Moves the network to state 2 only when it has not reached state 3, so a network already in
      // state 3 keeps it during discovery.
      if(!network.isState(3))
         network.changeState(2, "MMI Sync");
      if(discoveryCount > 0)
         network.syncRequested = false;
      logMessage(outputSink, "starting network discovery");
      discoveryCount++;
      try
      {
         // Any CBusNetworkException from the scan fails the sync with a duplicate-detection
         // message after logging the cause.
         network.scanUnits(outputSink, null, true);
      }
      catch(CBusNetworkException cbusnetworkexception)
      {
         SysEvent.log(9, 999, network.signature, (new StringBuilder()).append("Error in Unit MMI: ").append(cbusnetworkexception.getMessage()).toString());
         failSync("Network sync duplicate detection failed.");
         return;
      }
      if(!shouldContinue("Network sync aborted after unit MMI."))
         return;
      // The active-group count is logged as the unit count and the on-group count as the unit
      // error count, each followed by its address list.
      int i = network.unitStates.countActiveGroups();
      int j = network.unitStates.countOnGroups();
      String s = network.unitStates.describeActiveGroups();
      String s1 = network.unitStates.describeOnGroups();
      if(!shouldContinue("Network sync aborted after unit MMI."))
      {
         return;
      } else
      {
         logMessage(outputSink, (new StringBuilder()).append("Unit count: ").append(Integer.toString(i)).toString());
         logMessage(outputSink, (new StringBuilder()).append("Unit error count: ").append(Integer.toString(j)).toString());
         logMessage(outputSink, (new StringBuilder()).append("Units at: ").append(s).toString());
         logMessage(outputSink, (new StringBuilder()).append("Unit errors at: ").append(s1).toString());
         network.updateOnlineUnitCount();
         network.onUnitsChanged();
         return;
      }
   }

   /**
    * Application step and finish in one void method: the group check of syncGroups, the unit
    * refresh, and the threshold choice of completeSync.
    */
   private void syncApplication()
   {
      setStage(7);
      boolean flag = true;
      network.syncRequested = false;
      for(int i = 0; i < CBusBaseNetwork.maxApplications; i++)
      {
         if(!shouldContinue("Network sync aborted during application sync."))
            return;
         if(network.getApplicationAt(i) == null)
            continue;
         if(network.getApplicationAt(i).isRunning())
            continue;
         SysEvent.log(3, 843, network.getApplicationAt(i).signature, "Group sync failed");
         network.clearReservedAddresses(getSyncLabel());
         if(!network.getApplicationAt(i).isRunning())
         {
            SysEvent.log(3, 843, network.getApplicationAt(i).signature, "Group sync failed");
            flag = false;
            break;
         }
      }

      if(!flag)
      {
         failSync("Network sync application sync failed.");
         return;
      }
      if(!verbose && isPsyncEnabled() && network.isState(3))
      {
         for(int j = 0; j < CBusBaseNetwork.maxUnits; j++)
            if(network.getUnit(j) != null)
               network.getUnit(j).updateFromNetwork(getSyncLabel());

      }
      int k = getUnitErrorThreshold();
      if(!network.isState(4))
      {
         int l = countFailedUnits();
         if(l > k)
            reportError((new StringBuilder()).append("Network sync exceeded unit error threshold of ").append(k).toString());
         else
            network.changeState(3, "Sync finished");
      } else
      {
         network.changeState(3, "Sync finished");
      }
      logMessage(outputSink, (new StringBuilder()).append("finished at ").append((new Date()).toString()).toString());
      SysEvent.log(6, 762, network.signature, "Network sync ok");
      applyInitialState();
      setStage(0);
   }

   /**
    * Reads the global config rather than the per-network one, with 'yes' as the default; any other
    * value turns the refresh off.
    */
   private static boolean isPsyncEnabled()
   {
      String s;
      return (s = ConfigUtil.getConfigValue("sync.app-stage.psync", "yes")).equalsIgnoreCase("yes");
   }

   /**
    * Missing and running application slots are skipped. For a slot that is not running, the
    * network's reserved addresses are cleared and the slot is checked again; if it is still not
    * running the sync fails and false is returned. If the second check passes, the loop moves on
    * to the next slot.
    */
   private boolean syncGroups()
   {
      boolean flag = true;
      for(int i = 0; i < CBusBaseNetwork.maxApplications; i++)
      {
         if(!shouldContinue("Network sync aborted during application sync."))
            return false;
         if(network.getApplicationAt(i) == null)
            continue;
         if(network.getApplicationAt(i).isRunning())
            continue;
         SysEvent.log(3, 843, network.getApplicationAt(i).signature, "Group sync failed");
         network.clearReservedAddresses(getSyncLabel());
         if(!network.getApplicationAt(i).isRunning())
         {
            SysEvent.log(3, 843, network.getApplicationAt(i).signature, "Group sync failed");
            flag = false;
            break;
         }
      }

      if(!flag)
      {
         failSync("Network sync application sync failed.");
         return false;
      } else
      {
         return true;
      }
   }

   /**
    * Runs once per object: firstSync is cleared before the addresses are fetched, so a null array
    * still uses up the one run. For each address it ensures an application and starts it if one is
    * then present.
    */
   private void applyInitialState()
   {
      if(!firstSync)
         return;
      firstSync = false;
      int i [];
      if((int [])(i = O.getEnabledAddresses())== null)
         return;
      for(int index = 0; index < i.length; index++)
      {
         network.ensureApplication(i[index]);
         if(network.getApplicationAt(i[index]) != null)
            network.getApplicationAt(i[index]).start();
      }

   }

   /**
    * Applies a unit map from NameValidator.queryUnits to addresses 0 to 255; a null map returns
    * false with nothing changed. With flag set, addresses in the map are identified and all others
    * removed. The group level is set from entries[i] in every case, so with flag false only the
    * levels change.
    */
   @Override
   public final synchronized boolean applyNetworkMap(AccessToken accesstoken, boolean flag)
   {
      NameValidator namevalidator = new NameValidator(network);
      UnitMap unitmap;
      if((unitmap = namevalidator.queryUnits(accesstoken)) == null)
         return false;
      for(int i = 0; i <= 255; i++)
      {
         if(flag)
            if(unitmap.hasUnit(i))
            {
               SysEvent.log(8, 731, network.signature, (new StringBuilder()).append("unit at ").append(Integer.toString(i)).toString());
               network.identifyUnitDefault(accesstoken, i);
            } else
            {
               network.removeUnit(i);
            }
         network.setGroupLevel(i, unitmap.entries[i]);
      }

      network.onUnitsChanged();
      return true;
   }

   /**
    * Returns false on a CBusNetworkException from unravelNetwork and true otherwise; the sync lock
    * and pointer are not used.
    */
   @Override
   public final boolean scanNetwork(ResponseListener listener)
   {
      try
      {
         network.unravelNetwork(listener, true);
         return true;
      }
      catch(CBusNetworkException cbusnetworkexception)
      {
         return false;
      }
   }

}
