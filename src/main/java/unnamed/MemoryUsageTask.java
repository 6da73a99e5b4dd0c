package unnamed;

import com.brinono.cgate.CGateManager;

/**
 * Shows the manager's value in kBytes, or "unknown" when it is empty.
 */
public final class MemoryUsageTask extends ConfigTask {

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
			tr.memoryStatus.value = fileName + " kBytes";
		} else {
			tr.memoryStatus.value = "unknown";
		}
	}
}
