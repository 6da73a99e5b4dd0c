/*
 * Tracks one of four colour states, starting red, and reports the current colour name as a debug
 * string.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

public final class TrafficSignal implements Debuggable
{
	private static final int RED = 0;

	private static final int YELLOW = 1;

	private static final int GREEN = 2;

	private static final int BLACK = 3;

	/**
	 * Indexed by state, so the entry order must match the constants RED to BLACK, 0 to 3.
	 */
	private static final String[] colours =
	{ "red", "yellow", "green", "black" };

	/**
	 * Package-private; any value set from outside must stay in 0-3, or the colours lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int state = TrafficSignal.RED;

	public TrafficSignal()
	{
	}

	public void setRed()
	{
		state = TrafficSignal.RED;
	}

	private void setYellow()
	{
		state = TrafficSignal.YELLOW;
	}

	public void setGreen()
	{
		state = TrafficSignal.GREEN;
	}

	private void setBlack()
	{
		state = TrafficSignal.BLACK;
	}

	public boolean isRed()
	{
		return state == TrafficSignal.RED;
	}

	private boolean isYellow()
	{
		return state == TrafficSignal.YELLOW;
	}

	private boolean isGreen()
	{
		return state == TrafficSignal.GREEN;
	}

	public boolean isBlack()
	{
		return state == TrafficSignal.BLACK;
	}

	private String getColourName()
	{
		return TrafficSignal.colours[state];
	}

	@Override
	public DebugStrings getDebugStrings()
	{
		final DebugStrings debug = new DebugStrings();
		debug.add("Traffic Signal:" + TrafficSignal.colours[state]);
		return debug;
	}
}
