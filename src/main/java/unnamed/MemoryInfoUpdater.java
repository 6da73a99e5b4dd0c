package unnamed;

import com.brinono.cgate.CGateManager;

/**
 * Reports the free space at the project path as text.
*/

public final class MemoryInfoUpdater extends ParameterCallback
{
	private CGateManager manager;

	public MemoryInfoUpdater(CGateManager manager)
	{
		super();
		this.manager = manager;
	}

	/**
	 * Formats the free space in kBytes, or "unknown" when zero.
	 */
	@Override
	public final void onRead()
	{
		final long numBytes = NumberParser.getUsableSpace2(ProjectFileTools.firstProjectPath());
		// Integer division: under 1024 free bytes shows as unknown, the same as zero.
		String status = ((Long) (numBytes / 1024)).toString();
		if ((status == null) || (status.equals("0")))
		{
			status = "unknown";
		}
		else
		{
			status = status + " kBytes";
		}
		manager.projectFreeSpace.value = status;
	}
}
