package unnamed;

/**
 * The owner a clock schedule and its unit table report clock status to. The schedule and the
 * table only hold it; no member of it is called.
 */
public interface ClockStatusOwner
{
}
