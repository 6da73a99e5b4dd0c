package unnamed;

/*
 * Models a level ramp over time, so the current level can be worked out
 * on demand.
 */

public final class LevelRamp
{
	/** The level that will be reported while ramping */
	private int currentLevel;
	/** The target ramp level */
	public int targetLevel;
	/** The start time for this ramp */
	private long rampStartTime;
	/** The period of the ramp in ms */
	private long rampDuration;
	/** The start level for this ramp */
	private int rampStart;	
	/** The time in ms for one level step */
	private long rampStep;

	public LevelRamp()
	{
		rampStartTime = 0;
		rampStep = 0;
	}

	/**
	 * rampTime is in seconds for a full 0-255 sweep, and shorter jumps take proportionally less.
	 * E.g. 100 to 200 with rampTime 4 gives 4*1000*100/255 = 1568 ms, and a step of 1568/100 = 15
	 * ms per level.
	 */
	public final void setLevelWithRamp(int newLevel, int rampTime)
	{
		/* Can't ramp of rampTime zero */
		if (rampTime == 0)
		{
			currentLevel = newLevel;
			targetLevel = newLevel;
			rampStartTime = 0;
			rampDuration = 0;
			return;
		}

		/* If we're ramping, work out our position when the ramp terminates */
		updateLevel();

		/* If newLevel == current level, we're already at the correct level */
		if (newLevel == currentLevel)
		{
			rampStartTime = 0;
			rampDuration = 0;
			targetLevel = currentLevel;
			return;
		}
		/* Work out the ramp parameters */
		rampStart = currentLevel;
		// rampStart was taken after updateLevel, so a new ramp continues from the old ramp's
		// current position.
		rampStartTime = System.currentTimeMillis();
		int levelJump = newLevel - rampStart;
		rampDuration = rampTime * 1000 * Math.abs(levelJump) / 255;
		// The step carries the sign of levelJump, so a downward ramp moves down. E.g. 255 to 0 in
		// 2 s gives 2000 ms and a step of -7.
		rampStep = rampDuration / levelJump;

		targetLevel = newLevel;
	}

	/**
	 * Sets the reported level. The target is replaced only when no ramp is running, so a running
	 * ramp keeps its end point.
	 */
	public final void setCurrentLevel(int newLevel)
	{
		/* If ramping */
		if (isRamping())
		{
			currentLevel = newLevel;
		} else
		{
			currentLevel = newLevel;
			targetLevel = newLevel;
		}
	}

	/**
	 * Only the target moves. With no ramp running, the next getLevel snaps to it because the ramp
	 * window has already ended.
	 */
	public final void setTargetLevel(int newLevel)
	{
		/* Sets the target; getLevel() settles on it once no ramp is running */
		targetLevel = newLevel;
	}

	public final int getLevel()
	{
		updateLevel();
		return currentLevel;
	}

	/**
	 * Work out the correct current level and update the internal variable. Must
	 * be called before the model's internal current level state can be relied.
	 *
	 */
	private void updateLevel()
	{
		/* If we're already at our target level, don't bother to calculate */
		if (currentLevel == targetLevel)
		{
			return;
		}

		long currentTime = System.currentTimeMillis();

		// A start time in the future, e.g. after the clock moved back, holds the level unchanged.
		if (rampStartTime > currentTime)
		{
			/* If there's a ramp just about to occur, don't update the level */
			return;
		}

		/* If the current time is after the target ramp time, just snap to the
		 * target ramp level */
		if (currentTime >= rampStartTime + rampDuration)
		{
			currentLevel = targetLevel;
			return;
		}

		/* Work out the level we should be at */
		long rampOffset = currentTime - rampStartTime;
		// The level advances in proportion to elapsed time, e.g. 150 ms of a 1568 ms ramp
		// from 100 to 200 gives rampStart + 9.
		int levelJump = (int) (rampOffset * (targetLevel - rampStart) / rampDuration);
		currentLevel = rampStart + levelJump;
	}

	private boolean isRamping()
	{
		long time = System.currentTimeMillis();
		// Both ends are inclusive. With no ramp (start 0, duration 0) this is false for any
		// current clock.
		if (time >= rampStartTime && time <= (rampStartTime + rampDuration))
		{
			return true;
		}
		
		return false;
	}
}
