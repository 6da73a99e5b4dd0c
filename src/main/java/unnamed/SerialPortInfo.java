/*
 * Carries one serial port's name and its status text, "inuse" or "available", for the port listing
 * code. The fields are package-private and set directly.
 */
package unnamed;

public final class SerialPortInfo {
	String name;
	String status;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = (name);
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = (status);
	}
}
