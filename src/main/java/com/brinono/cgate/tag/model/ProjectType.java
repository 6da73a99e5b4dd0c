/*
 * Holds a project's five ordered collections (location trees, networks, routes, scenes and
 * configs) as mutable lists, and converts the whole object to and from XML through Castor. Each
 * collection gets the same set of operations: append or insert, indexed get and set with a range
 * check, whole-array get and replace, count, removal by value or position, clear, and live
 * Enumeration or Iterator views. Callers build or edit the lists, may call validate or isValid,
 * and then marshal writes XML. The static unmarshal is the entry point that parses XML into a new
 * instance.
 */
package com.brinono.cgate.tag.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ProjectType extends com.brinono.cgate.tag.model.TaggedCBusEntityType implements java.io.Serializable
{
  /**
   * Each list starts as an empty ArrayList, and the methods here change only its contents, never
   * the list object, so these accessors never see null. Entries keep insertion order, and
   * duplicates and null elements are stored as given.
   */
  private java.util.List<LocationTree> _locationTreeList = new java.util.ArrayList<LocationTree>();
  private java.util.List<Network> _networkList = new java.util.ArrayList<Network>();
  private java.util.List<Route> _routeList = new java.util.ArrayList<Route>();
  private java.util.List<Scene> _sceneList = new java.util.ArrayList<Scene>();
  private java.util.List<Config> _configList = new java.util.ArrayList<Config>();

  public ProjectType()
  {
    super();
  }

  /**
   * Appends at the end, so the new entry's index equals the count before the call; no check for
   * duplicates or null is made.
   */
  public void addConfig(Config vConfig) throws IndexOutOfBoundsException
  {
    _configList.add(vConfig);
  }

  public void addConfig(int index, Config vConfig) throws IndexOutOfBoundsException
  {
    _configList.add(index, vConfig);
  }

  public void addLocationTree(LocationTree vLocationTree) throws IndexOutOfBoundsException
  {
    _locationTreeList.add(vLocationTree);
  }

  /**
   * Inserts at index and shifts later entries up by one. ArrayList accepts 0 through size, so with
   * two trees index 2 appends and index 3 throws IndexOutOfBoundsException.
   */
  public void addLocationTree(int index, LocationTree vLocationTree) throws IndexOutOfBoundsException
  {
    _locationTreeList.add(index, vLocationTree);
  }

  public void addNetwork(Network vNetwork) throws IndexOutOfBoundsException
  {
    _networkList.add(vNetwork);
  }

  public void addNetwork(int index, Network vNetwork) throws IndexOutOfBoundsException
  {
    _networkList.add(index, vNetwork);
  }

  public void addRoute(Route vRoute) throws IndexOutOfBoundsException
  {
    _routeList.add(vRoute);
  }

  public void addRoute(int index, Route vRoute) throws IndexOutOfBoundsException
  {
    _routeList.add(index, vRoute);
  }

  public void addScene(Scene vScene) throws IndexOutOfBoundsException
  {
    _sceneList.add(vScene);
  }

  public void addScene(int index, Scene vScene) throws IndexOutOfBoundsException
  {
    _sceneList.add(index, vScene);
  }

  /**
   * The Enumeration reads the live list rather than a snapshot, so adding or removing configs
   * before it is exhausted makes its next call fail with ConcurrentModificationException.
   */
  public java.util.Enumeration<? extends Config> enumerateConfig()
  {
    return java.util.Collections.enumeration(_configList);
  }

  public java.util.Enumeration<? extends LocationTree> enumerateLocationTree()
  {
    return java.util.Collections.enumeration(_locationTreeList);
  }

  public java.util.Enumeration<? extends Network> enumerateNetwork()
  {
    return java.util.Collections.enumeration(_networkList);
  }

  public java.util.Enumeration<? extends Route> enumerateRoute()
  {
    return java.util.Collections.enumeration(_routeList);
  }

  public java.util.Enumeration<? extends Scene> enumerateScene()
  {
    return java.util.Collections.enumeration(_sceneList);
  }

  /**
   * Checks the range itself so the exception names the method and the valid bounds. With three
   * configs, index 3 reports range [0..2]; on an empty list the message reads [0..-1].
   */
  public Config getConfig(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _configList.size())
    {
      throw new IndexOutOfBoundsException("getConfig: Index value '" + index + "' not in range [0.." + (_configList.size() - 1) + "]");
    }
    return (Config) _configList.get(index);
  }

  public Config[] getConfig()
  {
    Config[] array = new Config[0];
    return _configList.toArray(array);
  }

  public int getConfigCount()
  {
    return _configList.size();
  }

  public LocationTree getLocationTree(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _locationTreeList.size())
    {
      throw new IndexOutOfBoundsException("getLocationTree: Index value '" + index + "' not in range [0.." + (_locationTreeList.size() - 1) + "]");
    }
    return (LocationTree) _locationTreeList.get(index);
  }

  /**
   * Passing a zero-length array makes toArray allocate a new array of exactly the list's size and
   * element type. Callers may reorder or overwrite the result without touching the list, though
   * the elements themselves are shared.
   */
  public LocationTree[] getLocationTree()
  {
    LocationTree[] array = new LocationTree[0];
    return _locationTreeList.toArray(array);
  }

  public int getLocationTreeCount()
  {
    return _locationTreeList.size();
  }

  public Network getNetwork(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _networkList.size())
    {
      throw new IndexOutOfBoundsException("getNetwork: Index value '" + index + "' not in range [0.." + (_networkList.size() - 1) + "]");
    }
    return (Network) _networkList.get(index);
  }

  public Network[] getNetwork()
  {
    Network[] array = new Network[0];
    return _networkList.toArray(array);
  }

  public int getNetworkCount()
  {
    return _networkList.size();
  }

  public Route getRoute(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _routeList.size())
    {
      throw new IndexOutOfBoundsException("getRoute: Index value '" + index + "' not in range [0.." + (_routeList.size() - 1) + "]");
    }
    return (Route) _routeList.get(index);
  }

  public Route[] getRoute()
  {
    Route[] array = new Route[0];
    return _routeList.toArray(array);
  }

  public int getRouteCount()
  {
    return _routeList.size();
  }

  public Scene getScene(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _sceneList.size())
    {
      throw new IndexOutOfBoundsException("getScene: Index value '" + index + "' not in range [0.." + (_sceneList.size() - 1) + "]");
    }
    return (Scene) _sceneList.get(index);
  }

  public Scene[] getScene()
  {
    Scene[] array = new Scene[0];
    return _sceneList.toArray(array);
  }

  public int getSceneCount()
  {
    return _sceneList.size();
  }

  /**
   * Turns the ValidationException from validate into false, so callers learn only pass or fail and
   * lose the reason; call validate directly to see the message.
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
   * Returns the list's own iterator, so remove() on it deletes from this project, and any other
   * change to the list during iteration makes the iterator fail.
   */
  public java.util.Iterator<? extends Config> iterateConfig()
  {
    return _configList.iterator();
  }

  public java.util.Iterator<? extends LocationTree> iterateLocationTree()
  {
    return _locationTreeList.iterator();
  }

  public java.util.Iterator<? extends Network> iterateNetwork()
  {
    return _networkList.iterator();
  }

  public java.util.Iterator<? extends Route> iterateRoute()
  {
    return _routeList.iterator();
  }

  public java.util.Iterator<? extends Scene> iterateScene()
  {
    return _sceneList.iterator();
  }

  /**
   * Writes this object as XML to the writer through Castor; the declared ValidationException means
   * content that fails validation can make this call fail.
   */
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  /**
   * Same as the writer form, but emits SAX events to the handler so a caller can feed the XML into
   * another pipeline without text in between.
   */
  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  /**
   * Empties the list in place; any Enumeration or Iterator obtained earlier fails on its next use.
   */
  public void removeAllConfig()
  {
    _configList.clear();
  }

  public void removeAllLocationTree()
  {
    _locationTreeList.clear();
  }

  public void removeAllNetwork()
  {
    _networkList.clear();
  }

  public void removeAllRoute()
  {
    _routeList.clear();
  }

  public void removeAllScene()
  {
    _sceneList.clear();
  }

  /**
   * Removes only the first entry equal by equals, so a later duplicate stays. Returns false and
   * leaves the list unchanged when nothing matches.
   */
  public boolean removeConfig(Config vConfig)
  {
    boolean removed = _configList.remove(vConfig);
    return removed;
  }

  /**
   * Has no range check of its own, so ArrayList throws IndexOutOfBoundsException outside 0 through
   * size minus one. Later entries shift down: removing index 0 of three makes the old index 1 the
   * new 0.
   */
  public Config removeConfigAt(int index)
  {
    Object obj = _configList.remove(index);
    return (Config) obj;
  }

  public boolean removeLocationTree(LocationTree vLocationTree)
  {
    boolean removed = _locationTreeList.remove(vLocationTree);
    return removed;
  }

  public LocationTree removeLocationTreeAt(int index)
  {
    Object obj = _locationTreeList.remove(index);
    return (LocationTree) obj;
  }

  public boolean removeNetwork(Network vNetwork)
  {
    boolean removed = _networkList.remove(vNetwork);
    return removed;
  }

  public Network removeNetworkAt(int index)
  {
    Object obj = _networkList.remove(index);
    return (Network) obj;
  }

  public boolean removeRoute(Route vRoute)
  {
    boolean removed = _routeList.remove(vRoute);
    return removed;
  }

  public Route removeRouteAt(int index)
  {
    Object obj = _routeList.remove(index);
    return (Route) obj;
  }

  public boolean removeScene(Scene vScene)
  {
    boolean removed = _sceneList.remove(vScene);
    return removed;
  }

  public Scene removeSceneAt(int index)
  {
    Object obj = _sceneList.remove(index);
    return (Scene) obj;
  }

  /**
   * Replaces in place without changing the count. Unlike the indexed add, an index equal to size
   * is rejected, so this cannot be used to append.
   */
  public void setConfig(int index, Config vConfig) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _configList.size())
    {
      throw new IndexOutOfBoundsException("setConfig: Index value '" + index + "' not in range [0.." + (_configList.size() - 1) + "]");
    }
    _configList.set(index, vConfig);
  }

  /**
   * Replaces the whole list with the array's entries in array order, and the list keeps no link to
   * the array afterwards. The list is cleared before the array is read, so a null array leaves the
   * list empty when the NullPointerException is thrown.
   */
  public void setConfig(Config[] configArray)
  {
    _configList.clear();
    for (int i = 0; i < configArray.length; i++)
    {
      _configList.add(configArray[i]);
    }
  }

  public void setLocationTree(int index, LocationTree vLocationTree) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _locationTreeList.size())
    {
      throw new IndexOutOfBoundsException("setLocationTree: Index value '" + index + "' not in range [0.." + (_locationTreeList.size() - 1) + "]");
    }
    _locationTreeList.set(index, vLocationTree);
  }

  public void setLocationTree(LocationTree[] locationTreeArray)
  {
    _locationTreeList.clear();
    for (int i = 0; i < locationTreeArray.length; i++)
    {
      _locationTreeList.add(locationTreeArray[i]);
    }
  }

  public void setNetwork(int index, Network vNetwork) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _networkList.size())
    {
      throw new IndexOutOfBoundsException("setNetwork: Index value '" + index + "' not in range [0.." + (_networkList.size() - 1) + "]");
    }
    _networkList.set(index, vNetwork);
  }

  public void setNetwork(Network[] networkArray)
  {
    _networkList.clear();
    for (int i = 0; i < networkArray.length; i++)
    {
      _networkList.add(networkArray[i]);
    }
  }

  public void setRoute(int index, Route vRoute) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _routeList.size())
    {
      throw new IndexOutOfBoundsException("setRoute: Index value '" + index + "' not in range [0.." + (_routeList.size() - 1) + "]");
    }
    _routeList.set(index, vRoute);
  }

  public void setRoute(Route[] routeArray)
  {
    _routeList.clear();
    for (int i = 0; i < routeArray.length; i++)
    {
      _routeList.add(routeArray[i]);
    }
  }

  public void setScene(int index, Scene vScene) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= _sceneList.size())
    {
      throw new IndexOutOfBoundsException("setScene: Index value '" + index + "' not in range [0.." + (_sceneList.size() - 1) + "]");
    }
    _sceneList.set(index, vScene);
  }

  public void setScene(Scene[] sceneArray)
  {
    _sceneList.clear();
    for (int i = 0; i < sceneArray.length; i++)
    {
      _sceneList.add(sceneArray[i]);
    }
  }

  /**
   * Static entry point: Castor builds a new ProjectType from the XML text in the reader, and the
   * result is cast back because Unmarshaller returns Object.
   */
  public static com.brinono.cgate.tag.model.ProjectType unmarshal(java.io.Reader in) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (com.brinono.cgate.tag.model.ProjectType) Unmarshaller.unmarshal(com.brinono.cgate.tag.model.ProjectType.class, in);
  }

  /**
   * A new Castor Validator is made for each call to check this object; any failure surfaces as
   * ValidationException, which isValid turns into false.
   */
  @Override
  public void validate() throws org.exolab.castor.xml.ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }
}
