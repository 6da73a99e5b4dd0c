/*
 * Extends the base network with clock synchronisation, which it hands to a SyncManager built in
 * the constructor and bound to this network. Thread start and unit changes reset that manager, and
 * thread stop cancels it. Opening the network, or state changes 1 and 2, re-run
 * updateClockSchedule, which registers or requeues the manager with ModuleRegistry or cancels it.
 * Configuration lookups and edits go to the network's own context first and fall back to the
 * project. startIdentify drives a NetworkClockFixer for the clock repair modes.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.config.ConfigValueNotDifferentException;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.CGateCalendar;

import java.util.Date;

public class GatewayNetwork extends CBusBaseNetwork implements Debuggable, ClockSyncTarget, Runnable
{
    /**
     * Created once in the constructor; every sync call and the schedule date pass through it.
     */
    private SyncManager clockController;
    private boolean pendingFlag;

    public GatewayNetwork(final Project project, final String s, final String s2, final String s3, final String s4) {
        super(project, s, s2, s3, s4);
        this.clockController = new SyncManager(this);
    }
    
    @Override
    public final void onThreadsStarted() {
        this.clockController.reset();
    }
    
    @Override
    public final void onThreadsStopped() {
        this.clockController.cancelSync();
    }
    
    @Override
    public final void clearConnected(final boolean isOpen) {
        // Only the sync request flag is cleared, whatever isOpen is.
        this.syncRequested = false;
    }
    
    @Override
    public final boolean startSync(final ResponseListener responseListener, final boolean b, final int n) {
        return this.clockController.runSync(responseListener, b, n);
    }
    
    @Override
    public final void onUnitsChanged() {
        this.clockController.reset();
    }
    
    @Override
    public final ResponseListener getSyncListener() {
        return this.clockController.worker.getSyncListener();
    }
    
    @Override
    public final long getLastSyncTime() {
        return this.clockController.getLastSyncTime();
    }
    
    @Override
    public final boolean syncUnits(final AccessToken accessToken, final ResponseListener listener, final boolean b) {
        // The unit check is delegated to the sync manager's worker.
        return this.clockController.requestSyncFor(accessToken, listener, b);
    }
    
    @Override
    public void clearReservedAddresses(final AccessToken accessToken) {
        // A new sender is built for each call, with the access token as its command and this
        // network as its target.
        final CommandSender sender;
        (sender = new CommandSender()).command = accessToken;
        sender.setNetwork(this);
        try {
            sender.send();
        }
        catch (CBusCommandException ex) {
            // send failures are ignored
        }
    }
    
    @Override
    public final boolean unravelAll(final ResponseListener listener) {
        return this.clockController.requestSync(listener);
    }
    
    public final int getIntervalMillis() {
        // syncTime is in seconds; 60 gives 60000. Large values overflow int.
        return this.syncTime * 1000;
    }
    
    public final String getSyncFreePeriods() {
        return this.getConfigValue("sync.sync-free.periods", "");
    }
    
    @Override
    public final int getMaxRetries() {
        return this.retries;
    }
    
    @Override
    public void refreshState() {
        super.refreshState();
    }
    
    @Override
    public final void openNetwork(final ResponseListener responseListener) throws CBusNetworkException {
        super.openNetwork(responseListener);
        // Clock scheduling is rechecked after every open.
        this.updateClockSchedule();
    }
    
    /**
     * Registers the clock synchronisation when it is enabled, otherwise
     * cancels it.
     */
    private void updateClockSchedule() {
        if (this.autoSync) {
            final SyncManager syncManager;
            // A next-sync date already in the past is reset through delayNextSync(0), and the
            // registry is notified before the syncer is queued.
            if ((syncManager = this.clockController).nextSync.getTime() < new CGateCalendar().getTimeInMillis()) {
                syncManager.delayNextSync(0);
                ModuleRegistry.getInstance().notifyChange();
            }
            // When requeueSyncer reports false the manager is registered afresh, so it ends up
            // with the registry either way.
            if (!ModuleRegistry.getInstance().requeueSyncer(syncManager)) {
                ModuleRegistry.getInstance().registerSyncer(syncManager);
            }
            return;
        }
        this.clockController.cancelSync();
    }
    
    @Override
    public final void onStateChanged(final int n) {
        // States 1 and 2 both recheck the schedule before the superclass sees the change; any
        // other state goes straight to the superclass.
        switch (n) {
            case 1: {
                this.updateClockSchedule();
                break;
            }
            case 2: {
                this.updateClockSchedule();
                break;
            }
        }
        super.onStateChanged(n);
    }
    
    @Override
    public final ConfigItem getConfigParameter(final String s) {
        // A parameter unknown to the context counts as absent, and a missing context skips
        // straight to the project. An obsolete parameter found on either side is returned as null,
        // the same as an unknown name.
        ConfigItem parameter = null;
        if (this.context != null) {
            try {
                parameter = this.context.getParameter(s);
            }
            catch (ConfigUnknownParameterException ex) {
                parameter = null;
            }
        }
        if (parameter == null) {
            parameter = this.project.getConfigParameter(s);
        }
        if (parameter == null || !parameter.isObsolete()) {
            return parameter;
        }
        return null;
    }
    
    @Override
    public final void setConfigValue(final String s, final String s2) throws ConfigUnknownParameterException, ConfigValueNotDifferentException {
        // The name must be known to ConfigStore even though nothing may be stored; with no context
        // the call returns without error and the value is not kept.
        if (!ConfigStore.instance.contains(s)) {
            throw new ConfigUnknownParameterException();
        }
        if (this.context != null) {
            ConfigItem parameter;
            try {
                parameter = this.context.getParameter(s);
            }
            catch (ConfigUnknownParameterException ex) {
                parameter = null;
            }
            // With no network override, the project value is compared first, so an equal value
            // throws before anything is added; otherwise the parameter returned by addParameter
            // receives the new value.
            if (parameter == null) {
                parameter = this.project.getConfigParameter(s);
                if (parameter.value.equals(s2)) {
                    throw new ConfigValueNotDifferentException();
                }
                parameter = this.context.addParameter(parameter);
            }
            else if (parameter.value.equals(s2)) {
                throw new ConfigValueNotDifferentException();
            }
            parameter.value = s2;
        }
    }
    
    @Override
    public final void removeConfigParameter(final String s) throws ConfigUnknownParameterException {
        if (!ConfigStore.instance.contains(s)) {
            throw new ConfigUnknownParameterException();
        }
        // Only the network's own override is removed, so later lookups fall back to the project; a
        // name absent from the context is not an error.
        if (this.context != null) {
            try {
                this.context.removeParameter(s);
            }
            catch (ConfigUnknownParameterException ex) {}
        }
    }
    
    @Override
    public final void onUnitLevelChange(final int n, final int n2) {
    }
    
    @Override
    public final void onUnitStateChange(final int n, final int n2) {
    }
    
    @Override
    public final DebugStrings getDebugStrings() {
        final DebugStrings debugStrings = new DebugStrings();
        debugStrings.add("Network: " + this.networkNumber);
        // Queue and helper lines are indented one level under the network line; the clock
        // manager's lines are added unindented.
        if (this.queues != null) {
            debugStrings.addAll(this.queues.getDebugStrings().indent(1));
        }
        if (this.helper != null) {
            debugStrings.addAll(this.helper.getDebugStrings().indent(1));
        }
        if (this.clockController != null) {
            debugStrings.addAll(this.clockController.getDebugStrings());
        }
        return debugStrings;
    }
    
    @Override
    public final Date getNextSyncDate() {
        // Returns the manager's Date object itself, not a copy.
        return this.clockController.nextSync;
    }
    
    @Override
    public final void setNextSyncDate(final Date time) {
        this.clockController.setNextSync(time);
    }
    
    @Override
    public final boolean startIdentify(final ResponseListener responseListener, final int n) throws CBusNetworkException {
        // A new fixer for each call, bound to this network and reporting to the given listener.
        final NetworkClockFixer fixer = new NetworkClockFixer(this, responseListener);
        // -1 lists the clocks of all units, -2 recovers the gateway clock, -3 enables the gateway's
        // own clock, other negatives return false, and 0 or more fixes the clocks with at most that
        // many disables.
        if (n == -1) {
            fixer.readUnitSummaries(true);
        }
        else if (n == -2) {
            fixer.fixGatewayClock(true);
        }
        else if (n == -3) {
            // Mode -3 takes the address from the near-side network's PCI address and logs it after
            // enabling.
            final int x = fixer.getNearSideNetwork().getPciAddress();
            fixer.setClockEnabled(x, true);
            fixer.log("Gateway clock at address " + x + " is now enabled.");
        }
        else {
            if (n < 0) {
                return false;
            }
            fixer.fixClocks(n);
        }
        return true;
    }
}
