/*
 * Stand-in for the portio EtherLite driver library, written from its caller
 * (CBusEtherliteNetwork); its ports carry bytes over TCP to loopback, so these settings have no
 * effect. See EtherLiteDriver.
 */
package portio;

public class SerialPortParams {

	public int inBaud;
	public int outBaud;
	public int charSize;
	public int inFlowControl;
	public int outFlowControl;
	/** Stop bits. */
	public double framing;
	public boolean loopback;
	public boolean carrierSense;
	public boolean receiveEnable;
	public boolean exceptionOnParityError;
	public boolean exceptionOnFramingError;
	public boolean exceptionOnOverrunError;
	public boolean exceptionOnBreak;
}
