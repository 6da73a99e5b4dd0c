/*
 * Tracks one command's outcome: a state code, a five-slot history of codes with the newest at the
 * end, a boolean flag and two texts. pushHistory feeds the history. The has/is queries combine the
 * history with the state and flag, so whether a success is reported depends on what was pushed
 * last.
 */
package unnamed;

import java.util.Arrays;

/**
 * Holds a command's state, its recent history, a flag and two texts.
 */
public final class CommandStatus {
	private static int HISTORY_SIZE = 5;

	public boolean flag;

	int state;
	/**
	 * The array is sized from HISTORY_SIZE when each instance is created. pushHistory shifts
	 * entries toward index 0, so the last slot always holds the newest value.
	 */
	int[] history = new int[HISTORY_SIZE];

	public String primaryText;
	public String secondaryText;

	/**
	 * Creates a status and resets all of its values.
	 */
	public CommandStatus() {
		reset();
	}

	/**
	 * Resets this status object to its default settings.
	 */
	protected final void reset() {
		flag = false;
		state = 0;
		Arrays.fill(history, 0);
		primaryText = null;
		secondaryText = null;
	}

	// clears all history entries except the last
	protected final void clearHistory() {
		for (int q = 0; q < history.length - 1; ++q)
			history[q] = 0;
	}

	public final int getState() {
		return state;
	}

	protected final void setState(int value) {
		state = value;
	}

	/**
	 * Drops the oldest entry at index 0, so pushing 7 onto {1,2,3,4,5} gives {2,3,4,5,7}.
	 */
	protected final void pushHistory(int value) {
		for (int q = 0; q < history.length - 1; ++q)
			history[q] = history[q + 1];
		history[history.length - 1] = value;
	}

	public final boolean hasState() {
		if (state != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false whenever the newest entry is 0, even if a 3 sits earlier: {0,3,0,0,2} gives
	 * true, while {0,0,3,0,0} gives false.
	 */
	public final boolean hasSuccessInHistory() {
		if (history[history.length - 1] == 0) {
			return false;
		}
		for (int historyIndex = 0; historyIndex < history.length; ++historyIndex) {
			if (history[historyIndex] == 3) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasStateWithoutSuccess() {
		return !hasSuccessInHistory() && hasState();
	}

	public final boolean isSuccessNotFlagged() {
		return hasSuccessInHistory() && !flag;
	}

	public final boolean isSuccessFlagged() {
		return hasSuccessInHistory() && flag;
	}

	public final boolean isFlagged() {
		return flag;
	}

	public final boolean isFlagSet() {
		return flag;
	}

	protected final void setFlag(boolean value) {
		this.flag = value;
	}

	public final void setTexts(String primaryText, String secondaryText) {
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
	}

	public final String getPrimaryText() {
		return primaryText;
	}

	public final String getSecondaryText() {
		return secondaryText;
	}

}
