package unnamed;

/**
 * A request to a SceneManager: play (1) or record (2) a scene for the given source.
 */
public final class SceneAction
{
  public Scene2 scene;
  public int action;
  public CBusUnitInfo source;

  public SceneAction(Scene2 scene, int action, CBusUnitInfo source)
  {
    this.scene = scene;
    // 1 plays and 2 records; SceneManager drops any other value without running it.
    this.action = action;
    this.source = source;
  }
}
