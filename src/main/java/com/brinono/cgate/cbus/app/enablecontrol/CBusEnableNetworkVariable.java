package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.BusNetVar;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.ExposedMethod;
import unnamed.IntParameter;
import unnamed.MethodResult;
import unnamed.ParameterCallback;
import unnamed.ResponseListener;

/**
* Each instance of this class represents a unique enable network variable.
*/
public class CBusEnableNetworkVariable extends BusNetVar {
	private ExposedMethod enableSetMethod
			= new ExposedMethod("EnableSet", "Send an ENABLE SET command to the network", 3,
			new EnableSetMethodExposer());
	private ExposedMethod enableRemoveMethod;
	IntParameter levelProperty;

	public CBusEnableNetworkVariable(int addr, CBusApplication app) {
		super(addr, app);
		methods.register(enableSetMethod);
		enableRemoveMethod = new ExposedMethod("EnableRemove", "Remove all reference to this enable network variable", 3,
				new EnableRemoveMethodExposer());
		methods.register(enableRemoveMethod);
		levelProperty = new IntParameter("Level", "The current level of this network variable",
				2, 3,
				new LevelExposer(), 0, 0, 0xff);
		properties.register(levelProperty);
		// initialise the cbus network binding
		signature.setNumber(addr, app, false);
	}
	/**
	* Set the current value of this network variable.  Raise an event to
	* notify watches on this network variable.
	*/
	public final void setValue(int value, int mediaRoute, CBusUnitInfo srcUnit) {
		setLevel(value);
		setState(3);

		String eventName = "set";
		String args = Integer.toString(value);
		String msg = eventName + " value=" + Integer.toString(value) + " sourceUnit=" + Integer.toString(mediaRoute);
		if (srcUnit != null)
			msg += srcUnit.describe();
		logEvent(msg);

		EventLog.logEvent(true, parent.getShortName(), eventName,
				signature, args, mediaRoute, srcUnit);

		saveState(value);
	}
	/**
	* Send an ENABLE SET command with level.
	*/
	public final boolean sendEnableSet(int level, boolean forceCommand, CBusUnitInfo srcUnit) {
		// Sending requires state 3 unless the caller forces it; when nothing is sent, the level is
		// left unchanged.
		if (isState(3) || forceCommand) {
			CBusEnableSetCommand c = new CBusEnableSetCommand(srcUnit);
			CBusBaseNetwork nw = parent.getNetwork();
			c.bind(this.getContext(srcUnit), nw);
			c.configure(parent.getUnitAddress(), index, level);
			try {
				c.execute();
			} catch (CBusCommandException ex) {
				// If the command fails, the error goes to the application and the local level is
				// not updated.
				parent.handleEvent(ex.getMessage(), srcUnit);
				return false;
			}
		} else
			return false;

		// The local level is set only after execute returns without an exception.
		setLevel(level);
		return true;
	}
	/** Remove a state file if it exists */
	final boolean removeStateFile() {
		getStateFile(signature.getPath()).delete();
		return true;
	}
	/**
	 Save the state of the network variable in a file if the save state
	 configuration item is on.
	*/
	private void saveState(int level) {
		CBusEnableControlApplication app = (CBusEnableControlApplication)this.parent;
		if (app.isSaveStateEnabled() == true) {
			File file = getStateFile(signature.getPath());
			String state = Integer.toString(level);
			try {
				// The file is truncated before writing, so a shorter level such as "5" cannot
				// leave stale digits from an older "255".
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.setLength(0);
				raf.writeBytes(state);
				raf.close();
			} catch (IOException ex) {
				((CBusBaseApplication) this.parent).logWarning("Unable to write to enable nv file " + file.toString() + "(" + ex.getMessage() + ")");
			}
		}
	}

	/**
	 Get the state file for this network variable.
	 */
	public static File getStateFile(String signature) {
		// A path such as "//proj/254/10/5" becomes the file "proj-254-10-5" under tag/app/enable/,
		// which matches the prefix the restore code looks for.
		if (signature.startsWith("//")) {
			signature = signature.substring(2, signature.length());
		}
		String fileName = signature.replace('/', '-');
		File file = new File("tag/app/enable/", fileName);
		return file;
	}
	private int parseValue(StringTokenizer tokens) throws MethodParameterException {
		if (tokens.hasMoreTokens() == false)
			throw new MethodParameterException("Value missing");

		// try a numeric level first, then a tag from the project
		String valueString = tokens.nextToken();
		int value = 0;
		try {
			// Numeric parsing is tried first; if it fails, the token is looked up as a tag level
			// in the project.
			value = AddressResolver.parseLevel(valueString);
		} catch (NumberFormatException ex) {
			CBusBaseNetwork nw = parent.getNetwork();
			if (nw == null) {
				throw new MethodParameterException("Bad value");
			}
			Project p = nw.getProject();
			// When there is no project, an unparseable token is rejected as a bad value.
			if (p != null) {
				try {
					value = p.getTagLevel(valueString, this.signature.getShortPath());
				} catch (NumberFormatException ex2) {
					throw new MethodParameterException("Bad value");
				}
			} else {
				throw new MethodParameterException("Bad value");
			}
		}
		return value;
	}

	/*
	* Handler for the "EnableSet" method.
	*/
	class EnableSetMethodExposer extends ParameterCallback {
		@Override
		public final MethodResult execute(StringTokenizer args, ResponseListener rl)
				throws MethodParameterException
		{
			int value = parseValue(args);
			boolean forceCommand = AddressResolver.isForce(args);
			boolean ok = sendEnableSet(value, forceCommand, rl.getOwner());
			MethodResult mr = new MethodResult(ok);
			return mr;
		}
	}

	/*
	* Handler for the "EnableRemove" method.
	*/
	class EnableRemoveMethodExposer extends ParameterCallback {
		@Override
		public final MethodResult execute(StringTokenizer args, ResponseListener rl)
		{
			// Only the saved state file is deleted; the variable stays in the application's array.
			getStateFile(signature.getPath()).delete();
			MethodResult mr = new MethodResult(true);
			return mr;
		}
	}

	/*
	* Reads and writes the "Level" property.
	*/
	class LevelExposer extends ParameterCallback {
		@Override
		public final void onRead() {
			levelProperty.value = CBusEnableNetworkVariable.this.getLevel();
		}
		@Override
		public final void onWrite() {
			sendEnableSet(levelProperty.value, false, null);
		}
	}
}
