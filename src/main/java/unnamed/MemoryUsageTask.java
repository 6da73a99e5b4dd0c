package unnamed;

import com.brinono.cgate.CGateManager;

/**
 * Shows the manager's value in kBytes, or "unknown" when it is empty.
 */
public final class MemoryUsageTask extends ParameterCallback {

	private CGateManager tr;

	public MemoryUsageTask(CGateManager tr) {
		super();
		this.tr = tr;
	}

	@Override
	public final void onRead() {
		String fileName = CGateManager.getEventFileName();
		// Reference comparison with the literal "", not content comparison.
		if (fileName != "") {
			tr.logFreeSpace.value = fileName + " kBytes";
		} else {
			tr.logFreeSpace.value = "unknown";
		}
	}
}
