/*
 * Holds one of three states, idle, pending or done, starting idle; callers move it forward with
 * setPending and setDone and test it with isIdle and isDone.
 */
package unnamed;

public final class Channel2
{
	int state;

	private static final int IDLE = 0;

	private static final int PENDING = 1;

	private static final int DONE = 2;

	public Channel2()
	{
		state = Channel2.IDLE;
	}

	private void clear()
	{
		state = Channel2.IDLE;
	}

	private void reset()
	{
		state = Channel2.IDLE;
	}

	public void setPending()
	{
		state = Channel2.PENDING;
	}

	public void setDone()
	{
		state = Channel2.DONE;
	}

	public boolean isIdle()
	{
		return state == Channel2.IDLE;
	}

	private boolean isPending()
	{
		return state == Channel2.PENDING;
	}

	public boolean isDone()
	{
		return state == Channel2.DONE;
	}
}
