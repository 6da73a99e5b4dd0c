/*
 * Stand-in for the portio EtherLite driver library, written from its caller
 * (CBusEtherliteNetwork); its ports carry bytes over TCP to loopback. See EtherLiteDriver.
 */
package portio;

public class PortDriverInfo {

	/** Number of serial ports; ports are numbered from 0. */
	public int serialCount;

	PortDriverInfo(int serialCount) {
		this.serialCount = serialCount;
	}
}
