/*
 * Holds the process-wide choice of serial port library. Construction registers two supporter
 * classes under the ids javaxcomm and serialio. It then selects one by the configured id, looking
 * first among embedded libraries and then among plugins when plugins are enabled. The result goes
 * in supporter, which listPorts and the debug output read. listPorts throws PortPluginException
 * when no library was selected.
 */
package unnamed;

import com.brinono.cgate.cbus.net.CBusSerialNetwork;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.portpower.common.PortPluginException;
import com.brinono.portpower.common.PortSupporterException;
import com.brinono.portpower.plugin.javaxcomm.PortSupporterJavaxComm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PortLibraryManager implements Debuggable {
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static PortLibraryManager instance = null;
	private static String serialIoName = "serialio";
	private static String javaxCommName = "javaxcomm";
	private static String rxTxName = "rxtx";
	/**
	 * Used when the serial.plugin-id setting is absent, fails to parse, or is empty.
	 */
	private static String defaultPluginId = javaxCommName;
	/**
	 * Stays null when registration throws or when the configured id matches no library.
	 */
	public PortSupporter supporter = null;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized PortLibraryManager getInstance() {
		if (instance == null) {
			instance = new PortLibraryManager();
		}
		return instance;
	}

	/**
	 * A PortPluginException from registering or selecting is logged and swallowed, so construction
	 * never throws it and supporter stays null.
	 */
	public PortLibraryManager() {
		try {
			PortSupporterRegistry registry = PortSupporterRegistry.getInstance();
			Class supporterClass = PortSupporterJavaxComm.class;
			registry.register(supporterClass, javaxCommName);
			registry = PortSupporterRegistry.getInstance();
			supporterClass = SerialIoPortSupporter.class;
			registry.register(supporterClass, serialIoName);
			selectSupporter();
		}
		catch (PortPluginException portPluginException) {
			SysEvent.log(9, 999, null, new StringBuilder().append("FAILURE creating port library: ").append(portPluginException.getMessage()).toString());
		}
	}

	public final void selectSupporter() throws PortPluginException {
		String string;
		try {
			string = ConfigUtil.getConfigValue("serial.plugin-id", defaultPluginId);
		}
		catch (NumberFormatException numberFormatException) {
			// A NumberFormatException while reading the setting falls back to the default id.
			string = defaultPluginId;
		}
		if ("".equals(string)) {
			string = defaultPluginId;
		}
		// embedded libraries first, then plugins when they are enabled
		PortSupporterRegistry registry = PortSupporterRegistry.getInstance();
		PortSupporter found = registry.embedded.get(string);
		// An embedded library wins over a plugin with the same id; plugins are searched only when
		// enabled.
		if (found == null && registry.pluginsEnabled) {
			found = registry.plugins.get(string);
		}
		// A failed lookup stores null, so calling this again with an unknown id replaces any
		// earlier choice, and it is only logged.
		supporter = found;
		if (supporter == null) {
			SysEvent.log(9, 999, null, new StringBuilder().append("Supporter not found : ").append(string).toString());
		}
	}

	@Override
	public final DebugStrings getDebugStrings() {
		DebugStrings strings = new DebugStrings();
		try {
			PortSupporterRegistry registry;
			// Each embedded library is listed by its class name.
			Iterator iterator = (registry = PortSupporterRegistry.getInstance()).embedded.iterator();
			while (iterator.hasNext()) {
				PortSupporter library = (PortSupporter) iterator.next();
				strings.add(new StringBuilder().append("[PortPowerCoach] embedded library : ").append(library.getClass().getName()).toString());
			}
			if ((registry = PortSupporterRegistry.getInstance()).pluginsEnabled) {
				strings.add("[PortPowerCoach] plugin libraries are enabled");
				registry = PortSupporterRegistry.getInstance();
				// Plugins were checked as enabled just above, so the conditional here always
				// yields the plugin list.
				for (iterator = (registry.pluginsEnabled ? registry.plugins : null).iterator(); iterator.hasNext(); ) {
					PortSupporter library = (PortSupporter) iterator.next();
					strings.add(new StringBuilder().append("[PortPowerCoach] plugin library : ").append(library.getClass().getName()).toString());
				}
			} else {
				strings.add("[PortPowerCoach] plugin libraries are not enabled");
			}
		}
		catch (PortPluginException portPluginException) {
			// A listing failure is logged, and the selected-library line is still added below.
			SysEvent.log(9, 999, null, new StringBuilder().append("FAILURE listing plugins: ").append(portPluginException.getMessage()).toString());
		}
		String string = supporter != null ? supporter.getClass().getName() : "<none>";
		strings.add(new StringBuilder().append("[PortPowerCoach] selected library : ").append(string).toString());
		return strings;
	}

	public final PortSupporter getSupporter() {
		return supporter;
	}

	public static List<SerialPortInfo> listPorts() throws PortPluginException, PortSupporterException {
		List<SerialPortInfo> serialPorts = new ArrayList<>();
		CBusSerialNetwork.updateClockSchedule();
		PortLibraryManager libraryLibraryManager;
		// With no selected library, the call throws instead of returning an empty list.
		if ((libraryLibraryManager = PortLibraryManager.getInstance()).supporter != null) {
			String[] serialPortNames;
			// A null name array gives an empty list; each name otherwise becomes a SerialPortInfo
			// marked "inuse" when isPortOwned is true, else "available".
			if ((serialPortNames = (libraryLibraryManager = PortLibraryManager.getInstance()).supporter.getPortNames()) != null) {
				String[] serialPortName = serialPortNames;
				for (String string : serialPortName) {
					SerialPortInfo serialPortInfo = new SerialPortInfo();
					serialPortInfo.name = (string);
					serialPortInfo.status = (libraryLibraryManager = PortLibraryManager.getInstance()).supporter.isPortOwned(string) ? "inuse" : "available";
					serialPorts.add(serialPortInfo);
				}
			}
		} else {
			throw new PortPluginException("No active port library!  This is a SERIOUS problem.  Please report this to technical support.");
		}
		return serialPorts;
	}
}
