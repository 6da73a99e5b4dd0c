package unnamed;

import com.brinono.cgate.sys.ObjectSignature;

import java.util.Vector;

/**
 * The scene service: its event source name and the SceneManager threads that
 * CGateManager.loadScenes starts, one per directory under scene-base.
 */
public final class SceneLoader
{
  public ObjectSignature signature = new ObjectSignature();
  /**
   * Starts empty; the manager threads are added from outside, by CGateManager.loadScenes.
   */
  public Vector<Thread> threads = new Vector<Thread>();

  public SceneLoader()
  {
    signature.assign("scenes", null, false);
  }
}
