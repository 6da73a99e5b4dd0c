package unnamed;

import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.PortInUseException;
import com.brinono.portpower.common.PortSupporterException;
import com.brinono.portpower.common.StreamFailureException;
import com.brinono.portpower.common.UnsupportedCommOperationException;

/**
 * A serial port library: lists, opens, configures and closes ports by name.
 */
public interface PortSupporter {
	boolean isSupported();

	/** True when the port list keeps itself up to date. */
	boolean isSimulated();

	/** Builds the port list again. */
	void resetDriverState();

	String[] getPortNames() throws PortSupporterException;

	boolean isPortOwned(String portName) throws PortSupporterException;

	/**
	 * Ends use of the library as a whole, not of one port.
	 */
	void shutdown();

	/**
	 * Later calls name the port. The settings calls throw NoOpenPortException until the port is
	 * opened.
	 */
	PortStreams openPort(String name, String appName)
			throws NoSuchPortException, StreamFailureException, PortInUseException, UnsupportedCommOperationException;

	void closePort(String portName);

	/**
	 * Call only after openPort for this name.
	 */
	void setPortParams(String portName, int mode, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException, NoOpenPortException;

	void setFlowControl(String portName, int flowControlMode)
			throws UnsupportedCommOperationException, NoOpenPortException;

	/**
	 * Like setPortParams, this needs the port to be open.
	 */
	void configureLines(String portName, boolean DTR, boolean RTS, boolean enableReceiveThreshold,
			boolean enableReceiveTimeout) throws NoOpenPortException;
}
