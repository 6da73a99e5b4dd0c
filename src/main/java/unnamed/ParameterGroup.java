package unnamed;

/**
 * Adds nothing to CopyableTreeBase and declares no members.
 */
public final class ParameterGroup extends CopyableTreeBase
{
}
