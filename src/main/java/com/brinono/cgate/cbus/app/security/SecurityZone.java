/*
 * Holds one zone's last reported state, its isolation flag and its name, and exposes all three as
 * readable properties. handleSalCommand is the inbound path: it decodes a bus message into a state
 * change, a flag or a name, then logs an event through logEvent and EventLog.logEvent. The
 * property callbacks copy the live fields when a property is read, so readers see whatever the
 * last message left. zoneName changes from "unknown" only when a name reply arrives.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.app.UnknownSALCommandException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.BooleanParameter;
import unnamed.BusNetVar;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.IntParameter;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

/**
 * This class implements the security zone specific elements of the C-Bus
 * Security application.
 */
public class SecurityZone extends BusNetVar {
  public SecurityZone(int address, CBusApplication parent) {
    super(address, parent);
    // stateProperty is built in a field initializer, so it already exists when the constructor
    // body registers it. The other two properties must be built here, before their register calls.
    properties.register(stateProperty);
    isolatedProperty = new BooleanParameter("ZoneIsolated",
                                            "The isolation state of this Zone",
                                            2,
                                            8, new ParameterCallback() {
      @Override
      public final void onRead() {
        isolatedProperty.value = isolated;
      }
    }, false);
    properties.register(isolatedProperty);
    nameProperty = new StringParameter("ZoneName",
                                       "The name of this zone",
                                       2,
                                       8, new ParameterCallback() {
      @Override
      public final void onRead() {
        nameProperty.value = zoneName;
      }
    }, "unknown");
    properties.register(nameProperty);
    state = STATE_NONE;
    signature.setNumber(address, parent, false);
  }

  private int getZoneState() { return state; }

  public final void clearIsolated() { isolated = false; }

  private void clearZoneState() {
    state = STATE_NONE;
    zoneName = "unknown";
  }

  private void resetZone() {
    state = STATE_NONE;
    zoneName = "unknown";
  }

  final void handleSalCommand(int app, int address, String extraData,
                              int sourceUnit, CBusUnitInfo unitInfo) throws
      SALParameterRangeException, UnknownSALCommandException {
    String ename = null, earg = null;
    boolean isRequest = false;
    // App 10 carries zone reports keyed by address. Address 138 only sets isolated and leaves
    // state alone, and 167 changes nothing but is logged with isRequest true.
    if (app == 10) {
      // zone state reports
      switch (address) {
        case 134:
          ename = "zone_unsealed";
          earg = "";
          state = STATE_UNSEALED;
          break;
        case 135:
          ename = "zone_sealed";
          earg = "";
          state = STATE_SEALED;
          break;
        case 136:
          ename = "zone_open";
          earg = "";
          state = STATE_OPEN;
          break;
        case 137:
          ename = "zone_short";
          earg = "";
          state = STATE_SHORT;
          break;
        case 138:
          ename = "zone_isolated";
          earg = "";
          isolated = true;
          break;
        case 167:
          isRequest = true;
          ename = "request_zone_name";
          earg = "";
          break;
        default:
          // An unknown address under app 10 leaves ename null, so nothing is logged; earg is set
          // empty so the length check below can still run.
          earg = "";
          break;
      }
    } else if (app == 173 && address == 141) {
      // zone name reply
      String name;
      // extract the name from the SAL data
      try {
        // Characters 6 to 27 of extraData (22 characters) hold the raw name. A short or null
        // extraData, or a failure in escapeString, is caught and rethrown as
        // SALParameterRangeException.
        name = CBusBaseApplication.escapeString(extraData.
                                            substring(6, 28));
      } catch (Exception iae) {
        throw new SALParameterRangeException("Bad zone name:" +
                                             iae.getMessage());
      }
      zoneName = name;
      ename = "zone_name";
      earg = name;
    } else {
      throw new UnknownSALCommandException("unknown command");
    }
    // earg gets a leading space only when it is non-empty. For example, a name reply "Front" from
    // sourceUnit 5 logs "zone_name Front sourceUnit=5", while zone_open logs "zone_open
    // sourceUnit=5". unitInfo.describe() is appended directly after that text.
    String eargText = earg;
    if (earg.length() > 0) {
      eargText = " " + earg;
    }
    if (ename != null) {
      String es = ename + eargText + " sourceUnit=" + Integer.toString(sourceUnit);
      if (unitInfo != null) {
        es = es + unitInfo.describe();
      }
      logEvent("" + es);
      EventLog.logEvent(isRequest, parent.getShortName(), ename, signature, earg, sourceUnit,
                        unitInfo);
    }
  }

  /**
   * Values outside MIN_STATE..MAX_STATE fall back to STATE_NONE. For example, 2 becomes
   * STATE_OPEN, but 4 or -5 become STATE_NONE (-1).
   */
  final void setZoneState(int newState) {
    if ( (newState >= MIN_STATE) && (newState <= MAX_STATE)) {
      state = newState;
    } else {
      state = STATE_NONE;
    }
  }

  /**
   * Logs an arm_not_ready event in the same format and to the same two logs as handleSalCommand,
   * with an empty argument; the zone state is not changed.
   */
  final void reportArmNotReady(int sourceUnit, CBusUnitInfo unitInfo) {
    String ename = "arm_not_ready",
           earg = "";
    String es = ename + earg + " sourceUnit=" + Integer.toString(sourceUnit);
    if (unitInfo != null) {
      es = es + unitInfo.describe();
    }
    logEvent("" + es);
    EventLog.logEvent(false, parent.getShortName(), ename, signature, earg, sourceUnit, unitInfo);

  }

  /**
   * The request is addressed by the parent application's unit address and this zone's index. A
   * send failure is reported and then rethrown as a MethodException.
   */
  public final void requestZoneName(CBusUnitInfo unitInfo) throws
      MethodException {
    CBusSecurityRequestZoneNameCommand cmdObject = new
        CBusSecurityRequestZoneNameCommand(unitInfo);
    cmdObject.bind(getContext(unitInfo), parent.getNetwork());
    cmdObject.requestZoneName(parent.getUnitAddress(), index);
    try {
      cmdObject.send();
    } catch (CBusCommandException cmdex) {
      cmdex.report();
      throw new MethodException(cmdex.getMessage());
    }
  }

  /**
   * State codes run from STATE_SEALED (0) to STATE_SHORT (3). STATE_NONE (-1) marks the state
   * before any report, or a value rejected by setZoneState.
   */
  private static int STATE_NONE = -1;
  private static int STATE_SEALED = 0;
  private static int STATE_UNSEALED = 1;
  private static int STATE_OPEN = 2;
  private static int STATE_SHORT = 3;
  private static int MIN_STATE = STATE_SEALED;
  private static int MAX_STATE = STATE_SHORT;

  int state = STATE_NONE;
  boolean isolated = false;
  String zoneName = "unknown";

  IntParameter stateProperty = new IntParameter("ZoneState",
      "The state of this Zone", 2,8, new ParameterCallback() {
      @Override
      public final void onRead() {
        stateProperty.value = state;
      }
      }, 0, 0, Integer.MAX_VALUE);
  BooleanParameter isolatedProperty;
  StringParameter nameProperty;
}
