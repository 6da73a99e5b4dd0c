/*
 * Inspects and repairs clock generation on a network's units. fixClocks takes the network's sync
 * lock, tries to enable the gateway clock, reads a summary from every active unit, asks
 * ClockFixPlanner for an action per unit and applies the actions in a fixed order. Summaries come
 * from a parameter query whose reply bytes are decoded bit by bit, and clock changes go through a
 * PPInjector writing ClockGenEnable. The root network reached by walking parent bridges and the
 * access token used for every command are both created once and cached. Progress goes to the
 * optional listener and the system event log.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnitSpecException;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cbus.core.fix.ClockFixData;
import com.brinono.cgate.cbus.core.fix.ClockFixData.ClockAction;
import com.brinono.cgate.cbus.pp.PPInjector;
import com.brinono.cgate.cbus.pp.PPInjector.PPInjectorException;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;

public class NetworkClockFixer {

    private CBusBaseNetwork network;
    /**
     * Root network cached by getNearSideNetwork; stays null until a walk to the root succeeds.
     */
    private CBusBaseNetwork localNetwork = null;
    private AccessToken fixer;
    private ResponseListener listener;
    private long lastFixTime;

    public NetworkClockFixer(CBusBaseNetwork network, ResponseListener listener) {
        this.network = network;
        this.listener = listener;
    }

    /**
     * Created once on first use and reused, so every summary query and clock change of this fixer
     * runs under the same access token, named with the network number.
     */
    private AccessToken getFixer() {
        if (fixer == null)
            fixer = new AccessToken("Network " + network.networkNumber + " Fixer");
        return fixer;
    }

    /**
     * Sends the message to the listener, when set, as a label followed by finishResponse, and
     * always to the system event log with the same codes logSysEvent uses.
     */
    public synchronized void log(String message) {
        if (listener != null) {
            listener.setLabel(message);
            listener.finishResponse();
        }
        SysEvent.log(7, 753, network.signature, message);
    }

    /**
     * Event log only, for progress notes that stay out of the listener.
     */
    private synchronized void logSysEvent(String message) {
        SysEvent.log(7, 753, network.signature, message);
    }

    //------------------------------------------------------------------------------------------------------------------

    public final ArrayList<IntParser> readUnitSummaries(boolean verbose) throws CBusNetworkException {
        // Units must sync before any query; when syncUnits reports failure the whole read throws
        // rather than returning an empty list.
        boolean online = network.syncUnits(getFixer(), null, false);
        if (!online) {
            throw new CBusNetworkException("MMI failed.");
        }
        // Read the summary for each unit.
        ArrayList<IntParser> summaries = new ArrayList<IntParser>();
        // A unit that does not answer is logged and left out, so the result may hold fewer entries
        // than the active list.
        for (Integer address : network.unitStates.listActiveGroups()) {
            IntParser summary = readUnitSummary(address);
            if (summary != null) {
                summaries.add(summary);
                if (verbose) {
                    log(ClockSchedule.describe(summary));
                }
            } else {
                log("Failed to obtain output unit summary from address " + address + ".");
            }
        }
        return summaries;
    }

    //------------------------------------------------------------------------------------------------------------------

    public final void fixClocks(int maxDisables) throws CBusNetworkException {
        // Take the network lock; a non-null result means another operation already holds it.
        if (network.syncHolder.lock(network) == null) {
            // Lock acquired: the finally block releases it on every exit, including exceptions
            // from fixGatewayClock or readUnitSummaries, which propagate to the caller.
            // fixGatewayClock throws when no near-side network is found, so the lookup below sees
            // the cached root.
            try {
                // Try to enable the gateway clock.
                fixGatewayClock(false);
                // Get the current clock states.
                int pciAddress = getNearSideNetwork().getPciAddress();
                ArrayList<IntParser> summaries = readUnitSummaries(false);
                // maxDisables caps how many units the planner lets keep or gain a clock; the
                // remaining enabled clocks are turned off.
                ArrayList<ClockFixData> dataList = ClockFixPlanner.planClockFixes(summaries, pciAddress, maxDisables);

                // Report on everything that will NOT be changed.
                for (ClockFixData data : dataList) {
                    // Only kept units with an enabled clock are reported; units marked DO_NOTHING
                    // because their clocks were already off stay silent. A unit whose clock is
                    // also active is reported as the master.
                    if (data.action == ClockAction.DO_NOTHING) {
                        if (data.unit.clocksEnabled > 0) {
                            if (data.action == ClockAction.DO_NOTHING && data.unit.clocksActive > 0) {
                                log("Keeping the master clock at address " + data.unit.address + " enabled.");
                            } else {
                                log("Keeping the clock at address " + data.unit.address + " enabled.");
                            }
                        }
                    }
                }

                // Enable the chosen clocks first.
                for (ClockFixData data : dataList) {
                    // Changes run in four passes: the first enable, the other enables, plain
                    // disables, then active master clocks last. A failure on one unit is logged
                    // and the pass continues with the next unit.
                    if (data.action == ClockAction.ENABLE_FIRST_CLOCK) {
                        // Try to enable the clock.
                        try {
                            setClockEnabled(data.unit.address, true);
                            log("First clock at address " + data.unit.address + " is now enabled.");
                        } catch (CBusNetworkException ex) {
                            log("First clock at address " + data.unit.address + " could NOT be enabled: " + ex.getMessage());
                        }
                    }
                }
                for (ClockFixData data : dataList) {
                    if (data.action == ClockAction.ENABLE_CLOCK) {
                        // Try to enable the clock.
                        try {
                            setClockEnabled(data.unit.address, true);
                            log("Clock at address " + data.unit.address + " is now enabled.");
                        } catch (CBusNetworkException ex) {
                            log("Clock at address " + data.unit.address + " could NOT be enabled: " + ex.getMessage());
                        }
                    }
                }
                for (ClockFixData data : dataList) {
                    if (data.action == ClockAction.DISABLE_CLOCK) {
                        // Try to disable the clock portion of this unit.
                        try {
                            setClockEnabled(data.unit.address, false);
                            log("Clock at address " + data.unit.address + " is now disabled.");
                        } catch (CBusNetworkException ex) {
                            log("Clock at address " + data.unit.address + " could NOT be disabled: " + ex.getMessage());
                        }
                    }
                }
                for (ClockFixData data : dataList) {
                    if (data.action == ClockAction.DISABLE_LAST_CLOCK) {
                        // Try to disable the clock portion of this unit.
                        try {
                            setClockEnabled(data.unit.address, false);
                            log("Master clock at address " + data.unit.address + " is now disabled.");
                        } catch (CBusNetworkException ex) {
                            log("Master clock at address " + data.unit.address + " could NOT be disabled: " + ex.getMessage());
                        }
                    }
                }
            } finally {
                // Now we are finished, so release the lock.
                network.syncHolder.unlock(network);
            }
        } else {
            // Another operation holds the network lock, so the failure is both logged to the
            // listener and thrown.
            log("FAILED - Operation already in progress.");
            throw new CBusNetworkException("Operation already in progress.");
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public final IntParser fixGatewayClock(boolean verbose) throws CBusNetworkException {
        // Reads the gateway unit's summary and enables its clock only when none of its output
        // units has one enabled. The returned summary is the one read before any change, so after
        // an enable it still shows clocksEnabled 0; null means the unit did not answer, and a
        // failed enable throws.
        CBusBaseNetwork nearSide = getNearSideNetwork();
        if (nearSide == null) {
            throw new CBusNetworkException("Could not locate the local network.");
        }
        int address = nearSide.getPciAddress();
        IntParser summary = readUnitSummary(address);
        if (summary != null) {
            if (verbose) {
                log(ClockSchedule.describe(summary));
            }
            if (summary.clocksEnabled == 0) {
                // Try to enable the clock, using our own address.
                logSysEvent("Fix: setting clock...");
                setClockEnabled(address, true);
                log("Gateway clock at address " + address + " is now enabled.");
            }
            return summary;
        } else {
            return null;
        }
    }

    public final void enableGatewayClock() throws CBusNetworkException {
        // Unlike fixGatewayClock, enables the clock without reading the unit's state first.
        int address = getNearSideNetwork().getPciAddress();
        setClockEnabled(address, true);
        log("Gateway clock at address " + address + " is now enabled.");
    }

    public CBusBaseNetwork getNearSideNetwork() {
        // The result is cached once found; a failed walk returns null without caching, so the next
        // call walks again.
        if (localNetwork == null) {
            if (network.isRoot())
                localNetwork = network;
            else {
                // Navigate "up" from the current network until we arrive at the root.
                CBusBaseNetwork currentNetwork = network;
                // Climbs through findParentBridge until isRoot; if any level has no parent bridge
                // the walk gives up.
                while (!currentNetwork.isRoot()) {
                    logSysEvent("Fix: finding near-side network for " + currentNetwork.networkNumber + ".");
                    CBusBaseNetwork bridge = currentNetwork.findParentBridge();
                    if (bridge != null) {
                        currentNetwork = bridge;
                        logSysEvent("Fix: traversing near-side network: " + currentNetwork.networkNumber);
                    } else {
                        logSysEvent("Fix: WARNING - Could not locate the local network!");
                        return null;
                    }
                }
                localNetwork = currentNetwork;
            }
        }
        return localNetwork;
    }

    //------------------------------------------------------------------------------------------------------------------

    // Query the unit at the given address and count its output units and clock/burden settings.
    private IntParser readUnitSummary(int address) {
        // The query goes out on this fixer's network under its token; a command exception or an
        // incomplete reply yields null rather than a partial summary.
        UnitParameterCommand command = new UnitParameterCommand();
        command.context = getFixer();
        command.setNetwork(network);
        command.buildCommand(address, 0x10);
        command.setCustomTimeout(2000);
        try {
            command.send();
        } catch (CBusCommandException ex) {
            // No response.
            return null;
        }

        if (!command.isComplete()) {
            return null;
        }

        IntParser summary = new IntParser(address);
        String[] bytes = command.getLines();
        // Each reply line with at least one byte counts as one output unit. Bits of the first
        // byte: 1 active, 2 enabled, 128 burden. A byte of 131 (128+2+1) counts all three.
        for (String b : bytes) {
            // Lines that parse to null or to no bytes are skipped. Example: two lines whose first
            // bytes are 3 and 0 give outputUnits 2, clocksActive 1, clocksEnabled 1,
            // burdensEnabled 0.
            int[] data = command.parseResponseBytes(b);
            if (data != null && data.length > 0) {
                summary.outputUnits++;
                int cyncSettings = data[0];
                if ((cyncSettings & 1) == 1) {
                    summary.clocksActive++;
                }
                if ((cyncSettings & 2) == 2) {
                    summary.clocksEnabled++;
                }
                if ((cyncSettings & 128) == 128) {
                    summary.burdensEnabled++;
                }
            }
        }
        return summary;
    }

    public boolean setClockEnabled(int address, boolean enabled) throws CBusNetworkException {
        // A catalog that cannot be loaded and a unit type missing from its clock list both end as
        // a CBusNetworkException prefixed "Set clock failed: ". The method returns true on success
        // and never false, so failure shows only as an exception.
        PPInjector injector = new PPInjector(network, network.getOrCreateUnit(address), getFixer());
        try {
            UnitCatalog catalog = null;
            try {
                catalog = CBusUnitSpecification.getCatalog();
            } catch (CBusUnitSpecException ignored) {
            }
            if (catalog == null) {
                throw injector.new PPInjectorException("No unit catalog available");
            }
            // The unit type must appear in catalog.clockUnitTypes before ClockGenEnable is written
            // as "1" or "0".
            String unitType = injector.unit.getUnitType();
            if (!catalog.clockUnitTypes.contains(unitType)) {
                throw injector.new PPInjectorException("Unit type " + unitType + " does not support clock");
            }
            injector.setParameter("ClockGenEnable", enabled ? "1" : "0", false);
            return true;
        } catch (PPInjectorException ex) {
            throw new CBusNetworkException("Set clock failed: " + ex.getMessage());
        }
    }

    /**
     * Leaves network and listener unset; methods that reach the network need the two-argument
     * constructor.
     */
    public NetworkClockFixer() {
    }

}
