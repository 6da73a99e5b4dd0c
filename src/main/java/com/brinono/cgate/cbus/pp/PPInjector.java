/*
 * Writes single parameters of one unit. Each write takes a temporary lock on the network, opens a
 * temporary programming session, loads the unit's memory, and saves it only when the value
 * differs. Both the session and the lock are released in finally blocks, session first.
 * setClockGenEnabled checks the unit catalog before writing. The static helpers strip surrounding
 * quotes and escapes from strings.
 */
package com.brinono.cgate.cbus.pp;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.core.CBusUnitSpecException;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;

import java.util.ArrayList;

import unnamed.AccessToken;
import unnamed.UnitCatalog;
import unnamed.LockEntry;
import unnamed.LockManager;
import unnamed.UnitMemory;
import unnamed.ProgramSessions;

public class PPInjector {
	private CBusBaseNetwork network;
	public CBusUnit unit;
	private AccessToken session;

	public PPInjector(CBusBaseNetwork network, CBusUnit unit, AccessToken session) {
		this.network = network;
		this.unit = unit;
		this.session = session;
	}

	public final void setClockGenEnabled(boolean flag) throws PPInjectorException {
		UnitCatalog catalog;
		try {
			catalog = CBusUnitSpecification.getCatalog();
		} catch (CBusUnitSpecException e) {
			catalog = null;
		}
		// A failed catalog load and an absent catalog are handled alike, as a missing catalog.
		if (catalog == null) {
			throw new PPInjectorException("No unit catalog available");
		}
		String type = unit.getUnitType();
		if (!catalog.clockUnitTypes.contains(type)) {
			throw new PPInjectorException("Unit type " + type + " does not support clock");
		}
		setParameter("ClockGenEnable", flag ? "1" : "0", false);
	}

	public boolean setParameter(String param, String value, boolean temporary) throws PPInjectorException {
		// takes a temporary lock and session on the unit and writes the parameter
		// only when it differs from the current value
		LockEntry lockElement;
		// A null lock stops the write before any session exists, so nothing needs releasing here.
		if ((lockElement = LockManager.acquireLock(network.networkNumber, network.getProjectName())) == null) {
			throw new PPInjectorException("Could not create temporary lock");
		}
		
		try {

			UnitMemory memory;
			if ((memory = ProgramSessions.createTemp(lockElement.name, network.getProjectName())) == null) {
				throw new PPInjectorException("Could not create temporary session");
			} else {

				boolean changed;
				try {
					// Example: project P, network "254" and unit address 12 give //P/254/p/12;
					// parseInt also turns "0254" into 254, and its NumberFormatException bypasses
					// the PPException catch.
					String unitPath = "//" + network.getProjectName() + "/" + Integer.parseInt(network.networkNumber) 
					+ "/p/" + String.valueOf(unit.getAddress());
					memory.load(network.getProjectName(), unitPath, false, null, null, null, null, session);
					String current = memory.getParam(param, null, null, session);
					// Returns false without saving when the value is unchanged, and true after a
					// save.
					if (!current.equals(value)) {
						memory.setParam(param, value, (ArrayList) null);
						memory.save(network.getProjectName(), unitPath, null, null, null, session);
					} else {
						changed = false;
						return changed;
					}
				} catch (PPException e) {
					throw new PPInjectorException("Failed to set parameter.");
				} finally {
					ProgramSessions.remove(memory.address);
				}

				return true;
			}

		} finally {
			LockManager.releaseLock(lockElement.name);
		}
	}

	public PPInjector() {}

	public static int lastQuoteIndex(String quoted) {
		// Stops before index 0, so the opening quote is never reported as the closing one; a lone
		// "abc gives -1.
		for (int i = quoted.length() - 1; i > 0; i--) {
			if (quoted.charAt(i) == '"') {
				return i;
			}
		}
		return -1;
	}

	public static String unquote(String quoted) {
		if (null != quoted) {
			quoted = new String(quoted).trim();
			int firstQuote = quoted.indexOf("\"");
			int lastQuote = lastQuoteIndex(quoted);
			if (firstQuote == 0) {
				// Example: "a\ b" x becomes a\ b x after removing the quotes, then a b x after
				// unescaping. Escapes are handled only when the string starts with a quote.
				quoted = lastQuote > 0 ? quoted.substring(1, lastQuote) + quoted.substring(lastQuote + 1, quoted.length()) : quoted.substring(1, quoted.length());
				quoted = quoted.replaceAll("\\\\ ", " ");
				quoted = quoted.replaceAll("\\\\\"", "\"");
				quoted = quoted.replaceAll("\\\\\\\\", "\\\\");
			}

			return quoted;
		} else {
			return null;
		}
	}

	/**
	 * An inner class, so constructing it needs a PPInjector instance; static methods here cannot
	 * create it directly.
	 */
	public class PPInjectorException extends Exception {
		private static final long serialVersionUID = 1L;

		public PPInjectorException(String message) {
			super(message);
		}
	}
}
