package unnamed;

/**
 * Outcome of moving a unit to a new address: the address it ended up at, or -1 on failure.
 */
public final class ReaddressResult {
	public int newAddress = -1;

	public ReaddressResult(int newAddress) {
		this.newAddress = newAddress;
	}

	/**
	 * Zero is a valid address; only a negative value means failure.
	 */
	public final boolean succeeded() {
		return newAddress >= 0;
	}
}
