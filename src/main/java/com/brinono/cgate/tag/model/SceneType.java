/*
 * Models one scene: a display, a tag name and a description, plus three ordered lists of play
 * triggers, record triggers and scene items, with Castor handling conversion to and from XML. Each
 * list has the same operations: append or insert, checked indexed get and set, array get and
 * replace, count, removal by value or position, clear, and live Enumeration or Iterator views.
 * Callers edit the fields and lists, may check isValid or validate, and then marshal; unmarshal
 * builds a new scene from XML.
 */
package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class SceneType extends com.brinono.cgate.tag.model.OIDType implements java.io.Serializable
{
  /**
   * The scalar fields start null and take any value, with no check.
   */
  private Display _display;
  private String _tagName;
  private String _description;
  /**
   * The three lists start empty, and these methods change only their contents, so the lists are
   * never null here. Order is insertion order, and duplicates or null entries are allowed.
   */
  private java.util.List<PlayTrigger> _playTriggerList = new java.util.ArrayList<PlayTrigger>();
  private java.util.List<RecordTrigger> _recordTriggerList = new java.util.ArrayList<RecordTrigger>();
  private java.util.List<SceneItem> _sceneItemList = new java.util.ArrayList<SceneItem>();

  public SceneType()
  {
    super();
  }

  /**
   * Appends, so the new trigger's index equals the count before the call.
   */
  public void addPlayTrigger(PlayTrigger vPlayTrigger) throws IndexOutOfBoundsException
  {
    _playTriggerList.add(vPlayTrigger);
  }

  /**
   * Inserts and shifts later triggers up. The index may run from 0 through count, so on an empty
   * list only 0 is accepted.
   */
  public void addPlayTrigger(int index, PlayTrigger vPlayTrigger) throws IndexOutOfBoundsException
  {
    _playTriggerList.add(index, vPlayTrigger);
  }

  public void addRecordTrigger(RecordTrigger vRecordTrigger) throws IndexOutOfBoundsException
  {
    _recordTriggerList.add(vRecordTrigger);
  }

  public void addRecordTrigger(int index, RecordTrigger vRecordTrigger) throws IndexOutOfBoundsException
  {
    _recordTriggerList.add(index, vRecordTrigger);
  }

  public void addSceneItem(SceneItem vSceneItem) throws IndexOutOfBoundsException
  {
    _sceneItemList.add(vSceneItem);
  }

  public void addSceneItem(int index, SceneItem vSceneItem) throws IndexOutOfBoundsException
  {
    _sceneItemList.add(index, vSceneItem);
  }

  /**
   * Enumerates the live list, not a copy; changing the triggers before it finishes makes the next
   * call throw ConcurrentModificationException.
   */
  public java.util.Enumeration<? extends PlayTrigger> enumeratePlayTrigger()
  {
    return java.util.Collections.enumeration(_playTriggerList);
  }

  public java.util.Enumeration<? extends RecordTrigger> enumerateRecordTrigger()
  {
    return java.util.Collections.enumeration(_recordTriggerList);
  }

  public java.util.Enumeration<? extends SceneItem> enumerateSceneItem()
  {
    return java.util.Collections.enumeration(_sceneItemList);
  }

  public String getDescription()
  {
    return this._description;
  }

  public Display getDisplay()
  {
    return this._display;
  }

  /**
   * The range is checked here so the message names the method; with two triggers, index 2 reports
   * range [0..1].
   */
  public PlayTrigger getPlayTrigger(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _playTriggerList.size())
    {
      throw new IndexOutOfBoundsException("getPlayTrigger: Index value '" + index + "' not in range [0.." + (_playTriggerList.size() - 1) + "]");
    }
    return (PlayTrigger) _playTriggerList.get(index);
  }

  /**
   * The zero-length argument makes toArray allocate a new array sized to the list. Edits to that
   * array do not reach the scene, though the triggers inside it are shared.
   */
  public PlayTrigger[] getPlayTrigger()
  {
    PlayTrigger[] array = new PlayTrigger[0];
    return _playTriggerList.toArray(array);
  }

  public int getPlayTriggerCount()
  {
    return _playTriggerList.size();
  }

  public RecordTrigger getRecordTrigger(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _recordTriggerList.size())
    {
      throw new IndexOutOfBoundsException("getRecordTrigger: Index value '" + index + "' not in range [0.." + (_recordTriggerList.size() - 1) + "]");
    }
    return (RecordTrigger) _recordTriggerList.get(index);
  }

  public RecordTrigger[] getRecordTrigger()
  {
    RecordTrigger[] array = new RecordTrigger[0];
    return _recordTriggerList.toArray(array);
  }

  public int getRecordTriggerCount()
  {
    return _recordTriggerList.size();
  }

  public SceneItem getSceneItem(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _sceneItemList.size())
    {
      throw new IndexOutOfBoundsException("getSceneItem: Index value '" + index + "' not in range [0.." + (_sceneItemList.size() - 1) + "]");
    }
    return (SceneItem) _sceneItemList.get(index);
  }

  public SceneItem[] getSceneItem()
  {
    SceneItem[] array = new SceneItem[0];
    return _sceneItemList.toArray(array);
  }

  public int getSceneItemCount()
  {
    return _sceneItemList.size();
  }

  public String getTagName()
  {
    return this._tagName;
  }

  /**
   * Converts validate's exception into false, dropping the reason.
   */
  @Override
  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex)
    {
      return false;
    }
    return true;
  }

  /**
   * Returns the list's own iterator: its remove() deletes from the scene, and other changes during
   * iteration make it fail.
   */
  public java.util.Iterator<? extends PlayTrigger> iteratePlayTrigger()
  {
    return _playTriggerList.iterator();
  }

  public java.util.Iterator<? extends RecordTrigger> iterateRecordTrigger()
  {
    return _recordTriggerList.iterator();
  }

  public java.util.Iterator<? extends SceneItem> iterateSceneItem()
  {
    return _sceneItemList.iterator();
  }

  /**
   * Marshals this scene as XML to the writer; ValidationException is declared, so content Castor
   * rejects can stop the write.
   */
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  /**
   * Clears in place; enumerations or iterators obtained earlier fail on their next use.
   */
  public void removeAllPlayTrigger()
  {
    _playTriggerList.clear();
  }

  public void removeAllRecordTrigger()
  {
    _recordTriggerList.clear();
  }

  public void removeAllSceneItem()
  {
    _sceneItemList.clear();
  }

  /**
   * Removes the first trigger equal by equals and reports whether one was found; later duplicates
   * remain.
   */
  public boolean removePlayTrigger(PlayTrigger vPlayTrigger)
  {
    boolean removed = _playTriggerList.remove(vPlayTrigger);
    return removed;
  }

  /**
   * Has no range check of its own, so ArrayList throws IndexOutOfBoundsException outside 0 through
   * count minus one. Later triggers move down one place.
   */
  public PlayTrigger removePlayTriggerAt(int index)
  {
    Object obj = _playTriggerList.remove(index);
    return (PlayTrigger) obj;
  }

  public boolean removeRecordTrigger(RecordTrigger vRecordTrigger)
  {
    boolean removed = _recordTriggerList.remove(vRecordTrigger);
    return removed;
  }

  public RecordTrigger removeRecordTriggerAt(int index)
  {
    Object obj = _recordTriggerList.remove(index);
    return (RecordTrigger) obj;
  }

  public boolean removeSceneItem(SceneItem vSceneItem)
  {
    boolean removed = _sceneItemList.remove(vSceneItem);
    return removed;
  }

  public SceneItem removeSceneItemAt(int index)
  {
    Object obj = _sceneItemList.remove(index);
    return (SceneItem) obj;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  public void setDisplay(Display display)
  {
    this._display = display;
  }

  /**
   * Overwrites one position; an index equal to the count is rejected, so this never appends.
   */
  public void setPlayTrigger(int index, PlayTrigger vPlayTrigger) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _playTriggerList.size())
    {
      throw new IndexOutOfBoundsException("setPlayTrigger: Index value '" + index + "' not in range [0.." + (_playTriggerList.size() - 1) + "]");
    }
    _playTriggerList.set(index, vPlayTrigger);
  }

  /**
   * Clears first, then copies the array in order, and later changes to the array do not affect the
   * scene. A null array leaves the list empty when the NullPointerException is thrown.
   */
  public void setPlayTrigger(PlayTrigger[] playTriggerArray)
  {
    _playTriggerList.clear();
    for (int i = 0; i < playTriggerArray.length; i++)
    {
      _playTriggerList.add(playTriggerArray[i]);
    }
  }

  public void setRecordTrigger(int index, RecordTrigger vRecordTrigger) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _recordTriggerList.size())
    {
      throw new IndexOutOfBoundsException("setRecordTrigger: Index value '" + index + "' not in range [0.." + (_recordTriggerList.size() - 1) + "]");
    }
    _recordTriggerList.set(index, vRecordTrigger);
  }

  public void setRecordTrigger(RecordTrigger[] recordTriggerArray)
  {
    _recordTriggerList.clear();
    for (int i = 0; i < recordTriggerArray.length; i++)
    {
      _recordTriggerList.add(recordTriggerArray[i]);
    }
  }

  public void setSceneItem(int index, SceneItem vSceneItem) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _sceneItemList.size())
    {
      throw new IndexOutOfBoundsException("setSceneItem: Index value '" + index + "' not in range [0.." + (_sceneItemList.size() - 1) + "]");
    }
    _sceneItemList.set(index, vSceneItem);
  }

  public void setSceneItem(SceneItem[] sceneItemArray)
  {
    _sceneItemList.clear();
    for (int i = 0; i < sceneItemArray.length; i++)
    {
      _sceneItemList.add(sceneItemArray[i]);
    }
  }

  public void setTagName(String tagName)
  {
    this._tagName = tagName;
  }

  /**
   * Parses XML from the reader into a new SceneType, cast from the Object that Castor returns.
   */
  public static com.brinono.cgate.tag.model.SceneType unmarshal(java.io.Reader in) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (com.brinono.cgate.tag.model.SceneType) Unmarshaller.unmarshal(com.brinono.cgate.tag.model.SceneType.class, in);
  }

  /**
   * A new Validator checks this scene on each call; isValid depends on it.
   */
  @Override
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }
}
