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

/**
 * Network that drives clock synchronisation through a SyncManager created with it.
 */
public class GatewayNetwork extends CBusBaseNetwork implements Debuggable, ClockSyncTarget, Runnable
{
    private SyncManager clockController;
    private boolean pendingFlag;

    public GatewayNetwork(final Project project, final String s, final String s2, final String s3, final String s4) {
        super(project, s, s2, s3, s4);
        this.clockController = new SyncManager(this);
    }
    
    @Override
    public final void refreshClocks() {
        this.clockController.reset();
    }
    
    @Override
    public final void stopClocks() {
        this.clockController.cancelSync();
    }
    
    @Override
    public final void onStateChanged(final boolean isOpen) {
        // Any open or close cancels a pending sync request.
        this.pendingSync = false;
    }
    
    @Override
    public final boolean handleClockEvent(final ResponseListener responseListener, final boolean b, final int n) {
        return this.clockController.runSync(responseListener, b, n);
    }
    
    @Override
    public final void resyncClocks() {
        this.clockController.reset();
    }
    
    @Override
    public final long getTimeoutMillis() {
        return 1000L;
    }
    
    @Override
    protected final boolean acceptCommand(final AccessToken accessToken, final ResponseListener listener, final boolean b) {
        // Both command and listener checks are delegated to the sync manager's filter.
        return this.clockController.commandFilter.acceptsCommand(accessToken, b);
    }
    
    @Override
    public void sendCommand(final AccessToken accessToken) {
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
    public final boolean isAllowed(final ResponseListener listener) {
        return this.clockController.commandFilter.acceptsListener(listener);
    }
    
    public final int getIntervalMillis() {
        // syncInterval is in seconds; 60 gives 60000. Large values overflow int.
        return this.syncInterval * 1000;
    }
    
    public final String getSyncFreePeriods() {
        return this.getConfig("sync.sync-free.periods", "");
    }
    
    @Override
    public final int getMaxRetries() {
        return this.maxRetries;
    }
    
    @Override
    public final void reset() {
        super.reset();
    }
    
    @Override
    public final void addUnit(final ResponseListener responseListener) throws CBusNetworkException {
        super.addUnit(responseListener);
        // Clock scheduling is rechecked after every added unit.
        this.updateClockSchedule();
    }
    
    /**
     * Registers the clock synchronisation when it is enabled, otherwise
     * cancels it.
     */
    private void updateClockSchedule() {
        if (this.clockSyncEnabled) {
            final SyncManager syncManager;
            if ((syncManager = this.clockController).nextSync.getTime() < new CGateCalendar().getTimeInMillis()) {
                syncManager.delayNextSync(0);
                ModuleRegistry.getInstance().refresh();
            }
            // Registers only once, avoiding duplicate sync runs.
            if (!ModuleRegistry.getInstance().isRegistered(syncManager)) {
                ModuleRegistry.getInstance().register(syncManager);
            }
            return;
        }
        this.clockController.cancelSync();
    }
    
    @Override
    protected final void handleSignal(final int n) {
        // Signals 1 and 2 both reschedule clocks before the base class sees the signal.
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
        super.handleSignal(n);
    }
    
    @Override
    public final ConfigItem findParameter(final String s) {
        // Local parameters override project ones; hidden parameters are reported as not found.
        ConfigItem parameter = null;
        if (this.localParameters != null) {
            try {
                parameter = this.localParameters.findByName(s);
            }
            catch (ConfigUnknownParameterException ex) {
                parameter = null;
            }
        }
        if (parameter == null) {
            parameter = this.project.findParameter(s);
        }
        if (parameter == null || parameter.isVisible()) {
            return parameter;
        }
        return null;
    }
    
    @Override
    public final void setParameter(final String s, final String s2) throws ConfigUnknownParameterException, ConfigValueNotDifferentException {
        // Only names known to the global store may be set, even if the project knows them.
        if (ConfigStore.instance.parameters.find(s) == null) {
            throw new ConfigUnknownParameterException();
        }
        if (this.localParameters != null) {
            ConfigItem parameter;
            try {
                parameter = this.localParameters.findByName(s);
            }
            catch (ConfigUnknownParameterException ex) {
                parameter = null;
            }
            // The first local override is copied from the project parameter and then changed;
            // setting it to its current value throws instead.
            if (parameter == null) {
                parameter = this.project.findParameter(s);
                // Assumes the project has the parameter, as the global check above implies;
                // otherwise this throws.
                if (parameter.value.equals(s2)) {
                    throw new ConfigValueNotDifferentException();
                }
                parameter = this.localParameters.add(parameter);
            }
            else if (parameter.value.equals(s2)) {
                throw new ConfigValueNotDifferentException();
            }
            parameter.value = s2;
        }
    }
    
    @Override
    public final void removeParameter(final String s) throws ConfigUnknownParameterException {
        if (ConfigStore.instance.parameters.find(s) == null) {
            throw new ConfigUnknownParameterException();
        }
        // Removing a name never set locally is silently ignored, so it falls back to the project
        // value.
        if (this.localParameters != null) {
            try {
                this.localParameters.remove(s);
            }
            catch (ConfigUnknownParameterException ex) {}
        }
    }
    
    @Override
    protected final void onUnitEvent(final int n, final int n2) {
    }
    
    @Override
    protected final void onPollComplete(final int n, final int n2) {
    }
    
    @Override
    public final DebugStrings getDebugStrings() {
        final DebugStrings debugStrings = new DebugStrings();
        debugStrings.add("Network: " + this.networkName);
        if (this.connection != null) {
            debugStrings.addAll(this.connection.getDebugStrings().indent(1));
        }
        if (this.handler != null) {
            debugStrings.addAll(this.handler.getDebugStrings().indent(1));
        }
        if (this.clockController != null) {
            debugStrings.addAll(this.clockController.getDebugStrings());
        }
        return debugStrings;
    }
    
    @Override
    public final Date getClockTime() {
        return this.clockController.nextSync;
    }
    
    @Override
    public final void setClockTime(final Date time) {
        this.clockController.setNextSync(time);
    }
    
    @Override
    public final boolean applyClockAction(final ResponseListener responseListener, final int n) throws CBusNetworkException {
        final ClockFixer fixer = new ClockFixer(this, responseListener);
        // -1 fixes all units, -2 fixes extra clocks, -3 enables the gateway's own clock, other
        // negatives return false, and 0 or more fixes that one unit.
        if (n == -1) {
            fixer.fixAll(true);
        }
        else if (n == -2) {
            fixer.fixExtra(true);
        }
        else if (n == -3) {
            final int x = fixer.getInterface().getGatewayAddress();
            fixer.setClock(x, true);
            fixer.report("Gateway clock at address " + x + " is now enabled.");
        }
        else {
            if (n < 0) {
                return false;
            }
            fixer.fixUnit(n);
        }
        return true;
    }
}
