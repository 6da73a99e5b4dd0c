package unnamed;

/**
 * Reads the level bytes a unit keeps among its parameters (for example its group levels); the
 * same recall as {@link ReadStatusCommand}.
 */
public class ReadLevelCommand extends ReadStatusCommand
{
}
