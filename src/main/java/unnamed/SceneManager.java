package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The scenes of one directory under scene-base, registered as an object named after the
 * directory. Its thread loads one scene per file (the scene name is the file name without its
 * extension), then plays or records the queued scene actions one at a time.
 */
public final class SceneManager extends ManagedObject implements Runnable
{
  public Vector<Scene2> scenes = new Vector<Scene2>();
  private final LinkedList<SceneAction> queue = new LinkedList<SceneAction>();
  private final File sceneDir;

  public SceneManager(File sceneDir)
  {
    super();
    this.sceneDir = sceneDir;
    signature.assign(sceneDir.getName(), null, false);
    ObjectRegistry.register(sceneDir.getName(), this);
  }

  public void enqueue(SceneAction action)
  {
    synchronized (queue) {
      queue.addLast(action);
      queue.notify();
    }
  }

  public void run()
  {
    // listFiles gives null for an unreadable directory; the queue is still served then.
    File[] files = sceneDir.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isFile()) {
          String name = file.getName();
          int dot = name.lastIndexOf('.');
          // Only the last extension is dropped, and a leading dot keeps the whole name: "a.b.scn"
          // gives "a.b", ".scn" stays ".scn".
          Scene2 scene = new Scene2(this, dot > 0 ? name.substring(0, dot) : name);
          scene.loadScene(file);
          scenes.addElement(scene);
        }
      }
    }
    SysEvent.log(6, 773, signature, "Scenes loaded: " + scenes.size());
    while (true) {
      SceneAction next;
      synchronized (queue) {
        while (queue.isEmpty()) {
          try {
            // An interrupt ends the thread; any queued actions are then dropped.
            queue.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        next = queue.removeFirst();
      }
      // Run outside the lock, so enqueue never waits for a scene to finish.
      if (next.action == 1) {
        next.scene.play(next.source);
      } else if (next.action == 2) {
        next.scene.record(next.source);
      }
    }
  }
}
