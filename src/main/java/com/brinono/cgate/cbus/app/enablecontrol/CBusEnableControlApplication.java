/*
 * Keeps a fixed table of enable network variables, indexed by group address 0 to 255. Slots are
 * filled lazily: by resolveAddress when an object is created, by createVariable during a state
 * restore, or directly when matchResponse first sees an address. start, stop and pause set the
 * application state and copy it to each variable that exists. On the first call to isRunning, if
 * save-state is on, levels stored in files under tag/app/enable/ are sent again to the network.
 * The Groups and FreeGroup properties are worked out from the table each time they are read.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusUnitInfo;
import unnamed.EntityList;
import unnamed.HexUtil;
import unnamed.IntParameter;
import unnamed.ConfigUtil;
import unnamed.ParameterCallback;
import unnamed.StringParameter;
import unnamed.CommandSessionCursor;

/**
* Implements the enable control application.
*/
public class CBusEnableControlApplication extends LabelSupportingApplication
{
	/**
	 * Table capacity. Every loop and range check uses it, so the valid addresses are 0 to 255, and
	 * any parsed hex byte fits.
	 */
	int variableCount = 256;

	/**
	 * A null slot means no variable exists yet at that group address, and the slot index is the
	 * address.
	 */
	CBusEnableNetworkVariable[] variables
		= new CBusEnableNetworkVariable[variableCount];
	private int pendingCount;
	private int createdCount;
	private static TagDBDynamics tagDb;

	/** Save variable state if this setting is yes (default is no) */
	final boolean isSaveStateEnabled() {
		// Only a case-insensitive "yes" turns saving on. For example, "YES" gives true, while
		// "true" or a missing setting gives false.
		if (translate("save-state", "no").equalsIgnoreCase("yes")) {
			return true;
		}
		return false;
	}
	public static boolean isSaveStateConfigured() {
		// Uses the same "yes" rule, but reads the global key enable.save-state, so it can be
		// checked without an instance.
		if (ConfigUtil.getConfigValue("enable.save-state", "no").equalsIgnoreCase("yes")) {
			return true;
		}
		return false;
	}
	private static void configureTagDb(TagDBDynamics tagDb) { }

	public CBusEnableControlApplication(CBusBaseNetwork nw,
			int address, String type, String handler) {
		super(nw, address, type, handler);
		// groupsProperty is a field initializer, so it is already built when the constructor body
		// runs after super().
		properties.register(groupsProperty);
		freeGroupProperty = new IntParameter(
		        "FreeGroup", "The next free group address in this application",
		        2, 8,
		        new ParameterCallback() {
			@Override
			public final void onRead() {
				// On each read, the result is the lowest empty slot. For example, with slots 0 and
				// 1 filled, it is 2. If every slot is full, the value is left as it was.
				for (int i = 0; i < variableCount; i++) {
					if (variables[i] == null) {
						freeGroupProperty.value = i;
						return;
					}
				}
		    }
		}, 0, 0, variableCount);
		properties.register(freeGroupProperty);
	}
	/**
	Resolve a reference to a network variable, creating and initialising it
	if necessary.
	*/
	@Override
	public final void resolveAddress(String address, EntityList events, boolean forCreation, String handler)
	throws AddressSyntaxException {
		int i;
		// Wildcard case: when forCreation is set, every missing slot is created first and then all
		// slots are added. Otherwise only the slots that exist are added.
		if (address.equals("*")) {
			if (forCreation) {
				for (i = 0; i < variableCount; i++) {
					createVariable(i);
					if (variables[i] != null) {
						events.add(variables[i]);
					}
				}
				return;
			}
			for (i = 0; i < variableCount; i++) {
				if (variables[i] != null) {
					events.add(variables[i]);
				}
			}
			return;
		}
		try {
			// A NumberFormatException from parsing is turned into an AddressSyntaxException.
			i = AddressResolver.parseNumberInRange(address, 0, variableCount - 1);
		} catch (NumberFormatException e) {
			throw new AddressSyntaxException("Invalid enable network variable address");
		}
		// An existing variable is returned whether or not forCreation is set. A missing one is
		// created only for creation; otherwise nothing is added.
		if (variables[i] != null) {
			events.add(variables[i]);
		}
		else if (forCreation) {
			if (handler != null) {
				CBusEnableNetworkVariable nv = new CBusEnableNetworkVariable(i, this);
				variables[i] = nv;
				// The new variable copies the application state, so one created after start() is
				// already in state 3.
				nv.setState(getState());
				events.add(nv);
			}
			else {
				CBusEnableNetworkVariable nv = new CBusEnableNetworkVariable(i, this);
				variables[i] = nv;
				nv.setState(getState());
				events.add(nv);
			}
		}
	}

	@Override
	public final boolean start() {
		// Variables created later by resolveAddress copy this state, but those made by
		// createVariable do not.
		setState(3);
		for (int i = 0; i < variableCount; i++) {
			if (variables[i] != null) {
				variables[i].setState(3);
			}
		}
		return true;
	}
	// saved state files are restored once, on the first call to isRunning()
	private boolean restorePending = true;
	@Override
	public final boolean isRunning() {
		if (restorePending) {
			// The flag is cleared first, so the scan runs at most once, even when saving is off or
			// the directory is missing. isRunning returns true on every path.
			restorePending = false;
			if (isSaveStateEnabled() == false) {
				return true;
			}

			File dir = new File("tag/app/enable/");
			if (dir.isDirectory() == false) {
				return true;
			}

			CBusBaseNetwork nw = this.network;
			// The file name prefix is built from the project, network and unit. For example,
			// project HOME, network 254 and unit 56 give "HOME-254-56-", and the file
			// "HOME-254-56-12" then restores variable 12.
			String nwMatch = nw.getProjectName() + "-" + nw.networkNumber +
			                 "-" + Integer.toString(this.unitAddress) + "-";

			String[] directoryList = dir.list();
			if (directoryList == null) {
				return true;
			}
			int matchlen = nwMatch.length();
			RandomAccessFile raf = null;
			int length;
			for (int i = 0; i < directoryList.length; i++) {
				String file = directoryList[i];
				if (file.startsWith(nwMatch)) {
					int pos = -1;
					try {
						// A name with a non-numeric suffix is skipped. An out-of-range index
						// passes here but is rejected later by createVariable.
						pos = Integer.parseInt(file.substring(matchlen));
						raf = null;
					} catch (Exception ex) {
						continue;
					}
					try {
						raf = new RandomAccessFile(new File(dir, file), "r");
						length = (int)raf.length();
					} catch (Exception ex) {
						if (raf != null) {
							try {
								raf.close();
							} catch (IOException ex1) { }
						}
						continue;
					}
					// Empty files and files over 50 bytes are closed and skipped.
					if (length == 0 || length > 50) {
						try {
							raf.close();
						} catch (IOException ex) { }
						continue;
					}
					byte[] b = new byte[length];
					try {
						// The finally block closes the file whether the read succeeds or fails,
						// and a failed read skips the file.
						raf.readFully(b);
					} catch (IOException ex) {
						continue;
					} finally {
						try {
							raf.close();
						} catch (IOException ex) { }
					}
					String state = new String(b);
					// restore the state by sending a network set command
					int level = -1;
					try {
						// The whole content must be an integer. "200" gives 200, but "200"
						// followed by a newline fails and the file is skipped.
						level = Integer.parseInt(state);
					} catch (NumberFormatException ex) {
						continue;
					}

					// createVariable returns true only for a new in-range slot, so a variable that
					// already exists is not restored. Setting state 3 first lets sendEnableSet
					// send without forcing.
					if (createVariable(pos)) {
						variables[pos].setState(3);

						logDebug("Restoring state for network variable=" + state);

						variables[pos].sendEnableSet(level, false, null);
					}
				}
			}
		}
		return true;
	}

	@Override
	public final void stop() {
		// Same propagation as start, using state 4.
		setState(4);
		for (int i = 0; i < variableCount; i++) {
			if (variables[i] != null) {
				variables[i].setState(4);
			}
		}
	}
	@Override
	public final void pause() {
		// Same propagation as start, using state 2.
		setState(2);
		for (int i = 0; i < variableCount; i++) {
			if (variables[i] != null) {
				variables[i].setState(2);
			}
		}
	}
	private BusNetVar getOrCreateVariable(int pos) {
		if (variables[pos] == null) {
			CBusBaseNetwork nw = this.network;
			// The creation is logged only when the network reports new objects. createdCount rises
			// only if the slot was really filled.
			if (nw.reportNewObjects == true)
				SysEvent.log(3, 830,
					this.signature, "new enable net variable: address=" + Integer.toString(pos) + " not defined for this application.");
			createVariable(pos);
			if (variables[pos] != null) {
				this.createdCount++;
			}
		}
		return variables[pos] != null ? variables[pos] : null;
	}
	@Override
	public final BusNetVar getNetVar(int pos) {
		// Returns null both for an address outside 0 to 255 and for a slot that has not been
		// created.
		if (pos >= 0 && pos < variableCount) {
			return variables[pos];
		}
		return null;
	}
	private CBusEnableNetworkVariable getVariable(int pos) {
		if (pos >= 0 && pos < variableCount) {
			return variables[pos];
		}
		return null;
	}
	@Override
	public final int getPriority() {
		return 0;
	}
	/**
	 * Synchronized so that check-and-create happens as one step for concurrent callers on this
	 * instance. It returns true only when it made a new variable.
	 */
	private synchronized boolean createVariable(int addr) {
		if (addr >= 0 && addr < variableCount) {
			if (variables[addr] != null) {
				return false;
			}
			variables[addr] = new CBusEnableNetworkVariable(addr, this);
			return true;
		}
		return false;
	}
	@Override
	public final void onTick() {
		SysEvent.log(3, 0x2bd, this.signature, "state=" + this.getStateName());
		// Each tick is passed on to every variable that exists.
		for (int i = 0; i < variableCount; i++) {
			if (variables[i] != null) {
				variables[i].onTick();
			}
		}
	}
	/**
	 * Returns the indices of created variables in ascending order, separated by commas. For
	 * example, slots 0, 5 and 17 give "0,5,17", and an empty table gives "".
	 */
	public final String getVariableList() {
		String list = "";
		for (int i = 0; i < variableCount; i++) {
			if (variables[i] != null) {
				list += Integer.toString(i) + ",";
			}
		}
		// trim the trailing comma
		if (list.length() > 1) {
			list = list.substring(0, list.length() - 1);
		}
		return list;
	}
	private final void incrementCreatedCount() {
		this.createdCount++;
	}
	/**
	Parse a response comprising one or more SAL packets relating to the
	enable network variables in this application.
	*/
	@Override
	public final boolean matchResponse(String sal, int mediaRoute, CBusUnitInfo[] units) {
		// The SAL text is read as hex pairs, and each record starts with a command byte and then
		// an address byte. For example, "790C" means command 0x79 for variable 12.
		int pos = 0;
		int len = sal.length(); // salLength
		CommandSessionCursor us = new CommandSessionCursor(units);

		// The loop ends when fewer than 4 characters remain, so 1 to 3 leftover characters are
		// ignored and the result is still true.
		while (pos <= len - 4) {
			int command = 0;
			int address = 0;
			try {
				command = HexUtil.parseHexByte(sal.substring(pos, pos + 2));
				address = HexUtil.parseHexByte(sal.substring(pos + 2, pos + 4));
			} catch (NumberFormatException ex) {
				SysEvent.log(4, 824, signature,
					"bad SAL response: " + sal);
				return false;
			}
			// Commands 0xA0 to 0xBF are label records, and parseSalLabel gives the next position.
			// A negative result aborts with false. Each record takes the next entry from the unit
			// cursor.
			if ((command & 0xe0) == 0xa0) {
				int newPos = parseSalLabel(sal, command, pos, mediaRoute, us.next());
				if (newPos >= 0) {
					pos = newPos;
				}
				else {
					return false;
				}
				continue;
			}
			int level = 0;
			// 0x01 sets level 0 and 0x79 sets level 255, and each of these records is 4 characters
			// long.
			if (command == 0x01) {
				level = 0;
				pos += 4;
			}
			else if (command == 0x79) {
				level = 0xff;
				pos += 4;
			}
			else if ((command & 0x17) == 0x2) {
				// the level follows the address
				try {
					level = HexUtil.parseHexByte(sal.substring(pos + 4, pos + 6));
					pos += 6;
				} catch (StringIndexOutOfBoundsException ex) {
					SysEvent.log(4, 824, signature, "unknown response: " + sal);
					return false;
				} catch (NumberFormatException ex) {
					SysEvent.log(4, 824, signature, "unknown response: " + sal);
					return false;
				}
			}
			else {
				SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
				return false;
			}
			CBusEnableNetworkVariable nv = getVariable(address);
			if (nv == null) {
				// An unknown address gets a phantom variable written straight into the table,
				// without createVariable.
				variables[address] = new CBusEnableNetworkVariable(address, this);
				nv = getVariable(address);
				if (nv == null) {
					continue;
				}
				logDebug("automatic phantom group created at address "
					+ Integer.toString(address));
			}
			
			// setValue records the level, sets state 3, logs the event and saves the state file
			// when saving is on.
			nv.setValue(level, mediaRoute, us.next());
		}
		return true;
	}

	@Override
	public final int getCount() {
		// Reports the table capacity of 256, not the number of variables created.
		return variableCount;
	}

	/** Restore saved network variable levels from the state files. */
	private void restoreSavedState() {
		// Runs the same state-file scan as isRunning, but without the once-only guard, so every
		// call scans again.
		if (isSaveStateEnabled()) {
			File dir = new File("tag/app/enable/");
			if (dir.isDirectory() == false) {
				return;
			}

			CBusBaseNetwork nw = this.network;
			String nwMatch = nw.getProjectName() + "-" + nw.networkNumber +
			                 "-" + Integer.toString(this.unitAddress) + "-";

			String[] directoryList = dir.list();
			if (directoryList == null) {
				return;
			}
			int matchlen = nwMatch.length();
			RandomAccessFile raf = null;
			int length;
			for (int i = 0; i < directoryList.length; i++) {
				String file = directoryList[i];
				if (file.startsWith(nwMatch)) {
					int pos = -1;
					try {
						pos = Integer.parseInt(file.substring(matchlen));
						raf = null;
					} catch (Exception ex) {
						continue;
					}
					try {
						raf = new RandomAccessFile(new File(dir, file), "r");
						length = (int)raf.length();
					} catch (Exception ex) {
						if (raf != null) {
							try {
								raf.close();
							} catch (IOException ex1) { }
						}
						continue;
					}
					if (length == 0 || length > 50) {
						try {
							raf.close();
						} catch (IOException ex) { }
						continue;
					}
					byte[] b = new byte[length];
					try {
						raf.readFully(b);
					} catch (IOException ex) {
						continue;
					} finally {
						try {
							raf.close();
						} catch (IOException ex) { }
					}
					String state = new String(b);
					int level = -1;
					try {
						level = Integer.parseInt(state);
					} catch (NumberFormatException ex) {
						continue;
					}

					if (createVariable(pos)) {
						variables[pos].setState(3);

						logDebug("Restoring state for network variable=" + state);

						variables[pos].sendEnableSet(level, false, null);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilt on each read, in the same comma-separated format as getVariableList. The callback
	 * only runs after construction, so the groupsProperty it refers to is already set.
	 */
	StringParameter groupsProperty = new StringParameter("Groups",
			"List of groups in this application",
			2, 8,
			new ParameterCallback() {
				@Override
				public final void onRead() {
					String value = "";
					for (int i = 0; i < variableCount; i++) {
						if (variables[i] != null) {
							value += Integer.toString(i) + ",";
						}
					}
					// trim the trailing comma
					if (value.length() > 1) {
						value = value.substring(0, value.length() - 1);
					}
					groupsProperty.value = value;
				}
			}, "");
	/**
	 * Assigned in the constructor, because its callback reads the variables table.
	 */
	IntParameter freeGroupProperty;
}
