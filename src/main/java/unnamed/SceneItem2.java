package unnamed;

/**
 * One "set" action of a scene: the group address, the mode (1 on, 2 off, 3 set to a level), the
 * level and ramp time for mode 3, and the group once resolved.
 */
public final class SceneItem2
{
  Scene2 scene;
  public String address;
  public int mode;
  public int level;
  public int rampRate;
  /**
   * Null until the address is resolved to a group; nothing here sets it.
   */
  public ApplicationGroup device;

  public SceneItem2(Scene2 scene)
  {
    this.scene = scene;
  }
}
