package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.ModelMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Keeps the ordered element list, a name index using the shared name comparator, one ParameterType
 * per element and the listeners; list changes happen under the reentrant lock.
 */
public class ElementRegistry  {
  
  private static Logger logger = 
      Logger.getLogger(ElementRegistry.class.getName());
  private BasinModel2 owner;
  private List<ParameterType> wrappers;
  private List<BasinElement2> elements;
  private SortedMap<String,BasinElement2> elementsByName;
  private List<ElementListener> listeners;
  private AtomicInteger suspendCount;
  private boolean sortEnabled;
  private ReentrantLock lock;
  
  public ElementRegistry(BasinModel2 b) {
    this.owner = b;
    elements = new ArrayList<BasinElement2>();
    elementsByName = new TreeMap<String,BasinElement2>(DataUtil.getNameComparator());
    listeners = new ArrayList<ElementListener>();
    wrappers = new ArrayList<ParameterType>();
    suspendCount = new AtomicInteger(0);
    sortEnabled = true;
    lock = new ReentrantLock();
  }
  
  /**
   * Elements the new model cannot match are skipped, so the copy may hold fewer elements than the
   * source, in the same relative order.
   */
  public ElementRegistry(BasinModel2 nw, ElementRegistry calling) {
   
    this.owner = nw;
    elements = new ArrayList<BasinElement2>();
    elementsByName = new TreeMap<String,BasinElement2>(DataUtil.getNameComparator());
    listeners = new ArrayList<ElementListener>();
    wrappers = new ArrayList<ParameterType>();
    suspendCount = new AtomicInteger(0);
    sortEnabled = true;
    lock = new ReentrantLock();
    
    for (BasinElement2 element : calling.getElements()) {
      BasinElement2 copy = nw.findElement(element);
      if (copy == null) continue;
      elements.add(copy);
      wrappers.add(new ParameterType(copy, this));
      elementsByName.put(copy.getName(), copy);
      copy.setTrackingEnabled(true);
    }
  }
  
  public void dispose() {
    
    // Destroy listeners
    if (listeners != null && listeners.size() > 0) {
      synchronized(listeners) {
        // Listeners are detached from a copy because detach removes each one from the live list.
        List<ElementListener> iterator = new ArrayList<ElementListener>(listeners);
        for (ElementListener listener : iterator) {
          listener.detach();
        }
        listeners.clear();
        iterator = null;
      }
    }
    
    // Destroy parameter type wrappers
    if (wrappers != null && wrappers.size() > 0) {
      synchronized(wrappers) {
        // Wrappers are disposed from a copy so disposal can change the live list without breaking
        // the loop.
        List<ParameterType> iterator = new ArrayList<ParameterType>(wrappers);
        for (ParameterType ptype : iterator) {
          ptype.dispose();
        }
        wrappers.clear();
        iterator = null;
      }      
    }
    
    // Clear the name index
    elementsByName.clear();
    
    // Destroy children
    List<BasinElement2> iterator = new ArrayList<BasinElement2>(this.elements);
    for (BasinElement2 be : iterator) {
      be.dispose();
    }
    iterator = null;
    // After this the registry has no owner, so getName and anything using the owner will fail.
    owner = null;
    elements.clear();
  }
  
  public void addListener(ElementListener e) {
    synchronized(listeners) {
      listeners.add(e);
    }
  }
  
  public void removeListener(ElementListener e) {
    synchronized(listeners) {
      listeners.remove(e);
    }
  }

  @JsonIgnore
  public String getName() {
    return this.owner.name();
  }

  @JsonIgnore
  public List<BasinElement2> getActiveElements() {
    
    List<BasinElement2> result = new ArrayList<BasinElement2>();
    for (BasinElement2 be : getElements()) {
      if (be.isEnabled())
        result.add(be);
    }
    return result;
    
  }
  
  public Collection<BasinElement2> getConnectedElements(String calling, 
      boolean includeSelf) {
    
    // Results come back in component order, not in the order they were collected.
    Set<BasinElement2> connected = 
        new TreeSet<BasinElement2>(new ComponentOrderComparator(owner));

    lock.lock();
    try {
      BasinElement2 be = getElement(calling);
      // An unknown or inactive element gives an empty set rather than null.
      if (be == null) 
      return connected; 
      if (!be.isEnabled()) 
        return connected;
      if (includeSelf)
        connected.add(be);
      be.collectLinked(connected, true, true);
      return connected;  
      
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Reads the name index without taking the lock.
   */
  public BasinElement2 getElement(String name) {
    return elementsByName.get(name);
  }

  /** The element type findElement(String) looks among; UNSPECIFIED looks among all elements. */
  private volatile ElementType lookupType = ElementType.UNSPECIFIED;

  /** Scopes later findElement(String) lookups to elements of the given type. */
  public void setElementType(ElementType type) {
    lookupType = (type == null) ? ElementType.UNSPECIFIED : type;
  }

  /** The element of the name within the type set by setElementType, or null. */
  public BasinElement2 findElement(String name) {
    BasinElement2 element = getElement(name);
    if (element == null || lookupType == ElementType.UNSPECIFIED || element.getElementType() == lookupType) {
      return element;
    }
    return null;
  }

  /**
   * Returns a copy, so callers may iterate while the registry changes but will not see later
   * edits.
   */
  public List<BasinElement2> getElements(){
    
    lock.lock();
    try {
      return new ArrayList<BasinElement2>(this.elements);
    } finally {
      lock.unlock();
    }
    
  }

  @JsonIgnore
  public int getElementCount(){
    
    lock.lock();
    try {
      return this.elements.size();
    } finally {
      lock.unlock();
    }
  }

  @JsonIgnore
  public List<String> getElementNames() {
    lock.lock();
    try {
      return new ArrayList<String>(elementsByName.keySet());
    } finally {
      lock.unlock();
    }
  }
  
  public List<BasinElement2> getSubbasinsByOutlet(
      BaseflowMethod m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.SUBBASIN))
        if (((Subbasin)bn).getBaseflowMethod().equals(m))
          found.add(bn);
    }
    return found;
  }
  
  public List<BasinElement2> getSubbasinsByDiscretization(
      DiscretizationType m) {
    return getElements().stream()
        .filter(e -> e.getElementType().equals(ElementType.SUBBASIN))
        .map(e -> (Subbasin)e)
        .filter(s -> s.getDiscretization().getType().equals(m))
        .collect(Collectors.toList());
  }
  
  public List<BasinElement2> getSubbasinsByCover(
      CanopyMethod m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.SUBBASIN))
        if (((Subbasin)bn).getCanopyMethod().equals(m))
          found.add(bn);
    }
    return found;
  }
  
  public List<BasinElement2> getSubbasinsByTopology(
      SnowMethod m){
    return getElements().stream()
        .filter(e -> e.getElementType().equals(ElementType.SUBBASIN))
        .map(e -> (Subbasin)e)
        .filter(s -> s.getSnowMethod().equals(m))
        .collect(Collectors.toList());
  }

  public List<BasinElement2> getReachesByHydrology(BasinFlag m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.REACH))
      if (((BasinModel)bn).getLossType().equals(m))
        found.add(bn);
    }
    return found;
  }

  public List<BasinElement2> getElementsByType(ElementType et){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 be : getElements()) {
      // UNSPECIFIED matches every element.
      if (et.equals(ElementType.UNSPECIFIED))
        found.add(be);
      else if (be.getElementType().equals(et))
        found.add(be);
    }
        
    return found;
  }

  public List<BasinElement2> getSubbasinsByProperty(SurfaceMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.SUBBASIN))
        if (((Subbasin)bn).getSurfaceMethod().equals(m))
          found.add(bn);
    }
    return found;
  }
  
  public List<BasinElement2> getReachesBySeries(SedimentMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.REACH)) {
        BasinModel b = (BasinModel)bn;
        // A reach with no routing or series is logged and left out instead of ending the search.
        try {
          if (b.getSedimentType().equals(m))
            found.add(bn);
        } catch (NullPointerException ex) {
          logger.log(Level.WARNING,ex,ex::getMessage);
        }
      }
    }
    return found;
  }
  
  public List<BasinElement2> getSubbasinsByModel(ModelMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.SUBBASIN))
        if (((Subbasin)bn).getLossMethod().equals(m))
          found.add(bn);
    }
    return found;
  }

  public List<BasinElement2> getReachesByTarget(RouteMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.REACH))
        if (((BasinModel)bn).getRouteMethod().equals(m))
          found.add(bn);
    }
    return found;
  }
  
  public List<BasinElement2> getSubbasinsByMethod(TransformMethod m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.SUBBASIN))
        if (((Subbasin)bn).getTransformMethod().equals(m))
          found.add(bn);
    }
    return found;
  }
  
  public List<BasinElement2> getSubbasinsByMode(ErosionMethodType m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    for (BasinElement2 bn : getElements()) {
      if (bn.getElementType().equals(ElementType.SUBBASIN))
        if (((Subbasin)bn).getErosionMethod().equals(m))
          found.add(bn);
    }
    return found;
  }
  
  /**
   * Intersects the given names with the set of names associated with 
   * basin elements of the given type.  When type is unspecified, all
   * named elements are returned.
   */
  public List<BasinElement2> selectElementsByType(List<String> names, ElementType et){
    // A null name list gives an empty result; unknown names are skipped.
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 be = getElement(name);
        if (be != null) {
          if (et.equals(ElementType.UNSPECIFIED))
            found.add(be);
          else if (be.getElementType().equals(et))
            found.add(be);
        }
      }
      return found;
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Gets the elements with the given names.
   * @param names the given names
   * @return a list of the elements found
   */
  public List<BasinElement2> selectElementsByNames(List<String> names){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 be = getElement(name);
        if (be != null)
          found.add(be);
      }
      return found;
    } finally {
      lock.unlock();
    }
  }
  
  public List<BasinElement2> selectReachesByHydrology(List<String> names, BasinFlag m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.REACH)) && 
            (((BasinModel)bn).getLossType().equals(m)))
            found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }
  }
  
  public List<BasinElement2> selectReachesBySeries(List<String> names, SedimentMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if (bn.getElementType().equals(ElementType.REACH)) {
          BasinModel b = (BasinModel)bn;
          // Unlike getReachesBySeries, a reach missing routing or series throws here.
          if (b.getSedimentType().equals(m))
            found.add(bn);
        } 
      }
      return found;
    } finally {
      lock.unlock();
    }
  }
  
  public List<BasinElement2> selectSubbasinsByModel(List<String> names, ModelMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.SUBBASIN)) && (((Subbasin)bn).getLossMethod().equals(m)))
          found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }
  }

  public List<BasinElement2> selectSubbasinsByMode(List<String> names, ErosionMethodType m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.SUBBASIN)) && (((Subbasin)bn).getErosionMethod().equals(m)))
            found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }
  }

  public List<BasinElement2> selectSubbasinsByOutlet(
      List<String> names, BaseflowMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.SUBBASIN)) && (((Subbasin)bn).getBaseflowMethod().equals(m)))
            found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }
  }

  public List<BasinElement2> selectSubbasinsByProperty(List<String> names, SurfaceMethod m){
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.SUBBASIN)) && (((Subbasin)bn).getSurfaceMethod().equals(m)))
            found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }
  }

  public List<BasinElement2> selectSubbasinsByCover(List<String> names, CanopyMethod m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.SUBBASIN)) && (((Subbasin)bn).getCanopyMethod().equals(m)))
            found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }    
  }

  public List<BasinElement2> selectSubbasinsByMethod(List<String> names, TransformMethod m) {
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    if (names == null) return found;
    lock.lock();
    try {
      for (String name : names) {
        BasinElement2 bn = getElement(name);
        if (bn == null) continue;
        if ((bn.getElementType().equals(ElementType.SUBBASIN)) && (((Subbasin)bn).getTransformMethod().equals(m)))
            found.add(bn);
      }
      return found;
    } finally {
      lock.unlock();
    }    
  }
  
  public int getIndex(BasinElement2 be) {
    
    this.lock.lock();
    try {
      return this.elements.indexOf(be);
    } finally {
      this.lock.unlock();
    }
    
  }

  /**
   * Notifications and placement are suspended while any caller has a suspend without its matching
   * resume.
   */
  private boolean isNotSuspended(){
    if (suspendCount.get() == 0)
      return true;
    else
      return false;
  }
  
  /**
   * Decrements the number of active sources suspending notifications
   */
  public void resumeNotifications(){
    // Calls must pair with suspendNotifications; an extra resume makes the count negative and the
    // registry then stays suspended.
    suspendCount.decrementAndGet();
  }
  
  /**
   * Increments the number of active sources suspending notifications
   */
  public void suspendNotifications(){
    suspendCount.incrementAndGet();
  }

  /**
   * Moves the element with the given name to follow the element with the
   * given tofollow name.
   */
  public void moveAfter(String name, String tofollow) {
    
    // Verify that the names are different to start with
    if (DataUtil.getNameMatcher().equals(name, tofollow)) return;
    
    lock.lock();
    try {
      BasinElement2 be = getElement(name);
      if (be == null) return;
      // The old index is taken before removal so the move notice reports where the element was.
      int currentIndex = getIndex(be);
      BasinElement2 beAfter = getElement(tofollow);
      if (beAfter == null) return;
      elements.remove(be);
      // The index is read after removal; for example moving index 1 after index 4 removes it, the
      // target moves to index 3, and the element goes in at 4.
      int targetIndex = getIndex(beAfter) + 1;
      // Insert directly after the element to follow
      elements.add(targetIndex, be);
      notifyMoved(currentIndex, currentIndex, targetIndex);
      // Listeners are told which element now follows the moved one,
      // or an empty name when it is last
      List<String> oneElement = new ArrayList<String>();
      oneElement.add(name);
      String notifyTarget = "";
      // An empty name is sent when the moved element is now last.
      if (targetIndex + 1 < elements.size())
        notifyTarget = elements.get(targetIndex + 1).getName();
      notifyNamesMoved(oneElement, notifyTarget);

    } finally {
      lock.unlock();
    }    
  }
  
  /**
   * Moves the component with the given name to directly precede the 
   * component with the given name.
   */
  public void moveBefore(String name, String beforeThis) {
    
    // Verify that the names are different to start with
    if (DataUtil.getNameMatcher().equals(name, beforeThis)) return;
    
    lock.lock();
    try {
      BasinElement2 be = getElement(name);
      if (be == null) return;
      int currentIndex = getIndex(be);
      BasinElement2 beTarget = getElement(beforeThis);
      if (beTarget == null) return;
      elements.remove(be);
      // Taken after removal so the element lands directly before the target whichever side it came
      // from.
      int targetIndex = getIndex(beTarget);
      // Insert directly before the target element
      elements.add(targetIndex, be);
      notifyMoved(currentIndex, currentIndex, targetIndex);
      List<String> oneElement = new ArrayList<String>();
      oneElement.add(name);
      notifyNamesMoved(oneElement, beforeThis);
    } finally {
      lock.unlock();
    }        
  }

  /**
   * Moves the block of components from start and ending with end
   * to the target location.
   */
  public void moveRange(int start, int end, int target){
    lock.lock();
    try {
      if (target < 0) return;
      // A target past the end moves the block to the end, and this is checked before start and end
      // are validated.
      if (target >= elements.size()) {
        removeRange(start,end);
        return;
      }
      if (start < 0) return;
      if (end >= elements.size()) return;
      if (end < start) return;
      // No change if target occurs within the range
      if ((target < start || end < target)) {
        List<BasinElement2> block = new ArrayList<BasinElement2>(
            elements.subList(start, end + 1));
        insertBlock(block, target);
      }
    } finally {
      lock.unlock();
    }    
  }
  
  /**
   * Moves the block of components from start and ending with end
   * to a location immediately after the target index.
   */
  public void moveRangeAfter(int start, int end, int target){
    lock.lock();
    try {
      // Reentrant lock, so the nested lock in moveRange does not block.
      this.moveRange(start, end, target + 1);      
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Moves the block of components from start and ending with end
   * to the end of the registry.
   */
  public void removeRange(int start, int end){
    
    // Checked before the lock; the count can change before the lock is taken.
    if ((start < 0) || (end >= this.getElementCount()) 
        || (end < start)) return;
    
    lock.lock();
    try {
      List<BasinElement2> block = new ArrayList<BasinElement2>();
      block.addAll(elements.subList(start, end + 1));
      appendBlock(block);
    } finally {
      lock.unlock();
    }
    
  }
  
  /**
   * Sorts the components into an order consistent with their 
   * hierarchical position within the model network.
   */
  public void sortHierarchically() {
    
    // Skipped entirely while notifications are suspended.
    if (!isNotSuspended()) return;
    lock.lock();
    
    try {
      
      // Each element is placed after the upstream elements it reports
      Set<BasinElement2> ordered = new LinkedHashSet<BasinElement2>();
      // Elements are visited in Z order and each one's upstream elements go in just before it;
      // an element already placed keeps its first place.
      List<BasinElement2> unordered = new ArrayList<BasinElement2>(this.elements);
      Collections.sort(unordered,new ComponentZComparator());
      for (BasinElement2 be: unordered) {
        ordered.addAll(be.getOrderedElements(false));
        ordered.add(be);
      }
      this.elements = new ArrayList<BasinElement2>(ordered);
      notifyReordered();      
    } finally {
      lock.unlock();
    }
  }
  
  void setSortEnabled(boolean enabled) {
    this.sortEnabled = enabled;
  }
  
  /**
   * Adds a new component to the registry.
   */
  void addElement(BasinElement2 n){
    lock.lock();
    try {
      // The count before adding shows whether this is the first element, which registers the
      // UNSPECIFIED type with the owner.
      int oldGroupCount = elements.size();
      elements.add(n);
      ParameterType ptype = new ParameterType(n, this);
      wrappers.add(ptype);
      if (oldGroupCount == 0) {
        owner.getTypeTracker().addType(ElementType.UNSPECIFIED);
      }
      elementsByName.put(n.getName(), n);
    } finally {
      lock.unlock();
      // Listeners are told after the lock is released, so they may call back into the registry.
      notifyAdded(n);  
    }
  }
  
  /**
   * Removes the content component from the registry
   * @param n the element to be removed
   */
  void removeElement(BasinElement2 n){
    lock.lock();
    try{
      elements.remove(n);
      Iterator<ParameterType> iterator = wrappers.iterator();
      while(iterator.hasNext()){
        ParameterType place = iterator.next();
        if (place.getElement().equals(n)){
          iterator.remove();
          place.dispose();
          // Only the first wrapper for the element is removed.
          break;
        }
      }
      // When the last element leaves, the UNSPECIFIED type is removed, balancing addElement.
      if (elements.size() == 0) {
        owner.getTypeTracker().removeType(ElementType.UNSPECIFIED);
      }
      elementsByName.remove(n.getName());
    } finally{
      lock.unlock();
      notifyRemoved(n);      
    }
  }
  
  /**
   * Must be called after a rename, or lookups by the new name miss the element.
   */
  void reindexElement(String oldName, BasinElement2 cl) {
    lock.lock();
    try {
      elementsByName.remove(oldName);
      elementsByName.put(cl.getName(), cl);
    } finally {
      lock.unlock();
    }
  }
  
  private void normalizeOrder() {

    // This method potentially moves any or all elements in sibling groups.
    List<BasinElement2> others = new ArrayList<BasinElement2>(getElements());
    if (others.size() > 1) {
      Collections.sort(others, new ComponentZComparator());
      // Each element, in Z order, is moved ahead of the first remaining element that sits earlier
      // in the list, then dropped from the work list.
      Iterator<BasinElement2> it = others.iterator();
      while (it.hasNext()) {
        BasinElement2 current = it.next();
        int primaryIndex = this.getIndex(current);
        for (BasinElement2 other : others) {
          if (other == current) continue;
          if (primaryIndex > this.getIndex(other)) {
            exchangeOrder(current, other);
            break;
          }
        }
        it.remove();
      }
    }
    
  }
  
  final void placeElement(BasinElement2 calling) {
    
    if (!this.isNotSuspended()) return;
    
    lock.lock();
    try {
    BasinElement2 parent = calling.getOwner();
    boolean updated = false;
    if (parent != null) {
      // An element with an owner is placed before its owner and then
      // reordered among its siblings.
      this.placeBefore(calling,parent);
      updated = true;
      rebalance(calling, false);
      // After the hierarchy-based ordering is performed, any inversion
      // in local order is also addressed
      this.normalizeOrder();
    } else {
      // Objects without an owner are positioned according to their 
      // z order - a higher z order places the component earlier
      // in the list.
      double zIndex = calling.getSortValue();
      // A zero or negative Z order always sends the element to the end.
      if (zIndex > 0) {
        // Exclude the calling component from the computation
        List<BasinElement2> others = new ArrayList<BasinElement2>(this.getElements());
        others.remove(calling);
        for (BasinElement2 other : others) {
          if (zIndex > other.getSortValue()) {
            // Place before the first element with a lower z order
            this.exchangeOrder(calling,other);
            // Return without rebalancing
            return;
          }
        } 
        
        // If the position hasn't been found the calling goes at the end
        this.appendToEnd(calling);
        updated = true;
      } else {
        this.appendToEnd(calling);
        updated = true;
      } 
    }
    } finally {
      lock.unlock();
    }
    
  }

  /**
   * Note that this method, invoked through placeElement, is recursive 
   * and self-contained - it avoids calling this.getElements which only
   * returns a copy of the list and does not reflect any uncommitted changes.
   * The list that must be managed here is the containing list itself.
   * This routine reorders the siblings of the primary component by
   * their z order and then rebalances the owner in turn.
   * @return true if any component was moved
   */
  private boolean rebalance(BasinElement2 primary, boolean revise) {
    
    boolean updated = false;
    if (!this.isNotSuspended()) return false;
    
    BasinElement2 owner = primary.getOwner();
    if (owner != null) {
      
      // Siblings are the other upstream elements feeding the owner through connected inflow links.
      List<BasinElement2> siblings = getSiblings(primary);
      double primaryOrder = primary.getSortValue();
      for (BasinElement2 sibling : siblings) {

        // Indices are read from the live list each pass because earlier exchanges move elements.
        int primaryIndex = elements.indexOf(primary);
        int siblingIndex = elements.indexOf(sibling);
        double order = sibling.getSortValue();
        if ((primaryOrder > order) && 
            (primaryIndex > siblingIndex)){
          // The primary has the higher z order - move it before the sibling
          this.exchangeOrder(primary, sibling);
          updated = true;
        } else if ((primaryOrder < order) && 
            (primaryIndex < siblingIndex)) {
          // The sibling has the higher z order - move it before the primary
          this.exchangeOrder(sibling, primary);
          updated = true;
        }
          
      }
      
      // Perform rebalance on the owner component once the components are arranged here      
      if (this.rebalance(owner, true))
        updated = true;
    }  
    
    return updated;
  }
  
  private List<BasinElement2> getSiblings(BasinElement2 main){
    
    List<BasinElement2> found = new ArrayList<BasinElement2>();
    BasinElement2 parent = main.getOwner();
    if (parent != null) {
      for (BasinElementType bet : parent.getInflowLinks()) {
        if (bet.isUnconnected()) continue;
        BasinElement2 sibling = bet.getUpstream().getElement();
        if (main.equals(sibling)) continue;
        found.add(sibling);
      }        
    }
    return found;
  }

  /**
   * Moves the given block of components to the target location.
   */
  private void insertBlock(List<BasinElement2> block, int target){
    
    /*
     * The supplied components are assumed to be a block in the registry
     * between the given indices.
     */    
    int firstIndex = getIndex(block.get(0));
    int lastIndex = getIndex(block.get(block.size()-1));

    // Determine the downstream element prior to any changes
    BasinElement2 reference = elements.get(target);

    // Remove the original block from the registry
    elements.removeAll(block);
    
    // Relink the owner when the last element is linked to the reference
    BasinElement2 n = block.get(block.size()-1);
    if (n.isLinkedTo(reference.getName()))
      n.getOwner().reorderLinks(n, reference);
    
    // Insert the block in its new position
    int insertTarget = elements.indexOf(reference);
    // A reference that was inside the block is gone, so the block goes to the end.
    if (insertTarget < 0)
      elements.addAll(elements.size(), block);
    else 
      elements.addAll(insertTarget, block);
    // Reports the old span and the new start of the block.
    notifyMoved(firstIndex, lastIndex, getIndex(block.get(0)));
    
    // Notify listeners about the order change
    notifyNamesMoved(getNames(block),reference.getName());
    
  }
  
  /**
   * Moves the given block of components to the end of the registry.
   */
  private void appendBlock(List<BasinElement2> block){
    
    /*
     * The supplied components are assumed to be a block in the registry
     * between the given indices.
     */    
    int firstIndex = getIndex(block.get(0));
    int lastIndex = getIndex(block.get(block.size()-1));
    
    // Remove the original block from the registry
    elements.removeAll(block);
    
    // Insert the block at the end of the current registry
    elements.addAll(block);
    notifyMoved(firstIndex, lastIndex, getIndex(block.get(0)));
    
    // Notify listeners about the order change
    notifyNamesMoved(getNames(block),"");
    
  }
  
  private void placeBefore(BasinElement2 calling, BasinElement2 beforeThis) {
    
    // Register the new position of this block
    int endingIndex = elements.indexOf(beforeThis);
    
    // Collect any downstream elements that also need to move
    Set<BasinElement2> collection = 
        new TreeSet<BasinElement2>(new ComponentOrderComparator(owner));
    collection.add(calling);
    calling.collectLinked(collection,false,true);
    // Relink the owner when the calling element is linked to the target
    if (calling.isLinkedTo(beforeThis.getName()))
      calling.getOwner().reorderLinks(calling, beforeThis);
    
    List<BasinElement2> block = 
        new ArrayList<BasinElement2>(collection.size());
    block.addAll(collection);
    
    // Move the block 
    this.insertBlock(block, endingIndex);
    
  }
  
  private void exchangeOrder(BasinElement2 moving, BasinElement2 before) {

    // Any associated items that also need to move.
    Set<BasinElement2> collection = 
        new TreeSet<BasinElement2>(new ComponentOrderComparator(owner));
    
    // Determine the position of the target
    collection.add(before);
    before.collectLinked(collection, false, true);
    int endingIndex = elements.indexOf(before);
    // Only the target's index is kept; the set is reused for the moving block.
    collection.clear();
    
    // Collect any downstream elements that also need to move
    collection.add(moving);
    moving.collectLinked(collection,false,true);
    // Relink the owner when the moving element is linked to the target
    if (moving.isLinkedTo(before.getName()))
      moving.getOwner().reorderLinks(moving, before);
    
    List<BasinElement2> block = new ArrayList<BasinElement2>(collection.size());
    block.addAll(collection);
    
    // Move the block 
    this.insertBlock(block, endingIndex);

  }
  
  private void appendToEnd(BasinElement2 calling) {
    
    // Collect any downstream elements that also need to move
    Set<BasinElement2> collection = 
        new TreeSet<BasinElement2>(new ComponentOrderComparator(owner));
    collection.add(calling);
    // The third argument here is false, unlike placeBefore and exchangeOrder.
    calling.collectLinked(collection,false,false);
        
    List<BasinElement2> block = new ArrayList<BasinElement2>(collection.size());
    block.addAll(collection);
    
    // Move the block 
    this.appendBlock(block);
    
  }
  
  private List<String> getNames(List<BasinElement2> block) {
    List<String> names = new ArrayList<String>();
    this.lock.lock();
    try {
      for (BasinElement2 n : block)
        names.add(n.getName());      
      return names;
    } finally {
      this.lock.unlock();
    }
  }

  
  private void notifyAdded(BasinElement2 added) {
    
    // Any notification turns sorting back on.
    this.setSortEnabled(true);
    List<ElementListener> snapshot = null;
    // Listeners are copied under the list's monitor and called outside it, so a listener may add
    // or remove listeners while being notified.
    synchronized(listeners) {
      snapshot = new ArrayList<ElementListener>(listeners);
    }
    
    snapshot.stream().filter(ElementListener.class::isInstance).
        map(ElementListener.class::cast).
        forEach((record) -> {
          record.onElementAdded(added);
        });
    
  }
  
  private void notifyRemoved(BasinElement2 removed) {
    
    this.setSortEnabled(true);
    List<ElementListener> snapshot = null;
    synchronized(listeners) {
      snapshot = new ArrayList<ElementListener>(listeners);
    }
    
    snapshot.stream().filter(ElementListener.class::isInstance).
        map(ElementListener.class::cast).
        forEach((record) -> {
          record.onElementRemoved(removed);
        });
  }
  
  private void notifyReordered() {
    
    this.setSortEnabled(true);
    List<ElementListener> snapshot = null;
    synchronized(listeners) {
      snapshot = new ArrayList<ElementListener>(listeners);
    }
    
    snapshot.stream().filter(ElementListener.class::isInstance).
        map(ElementListener.class::cast).
        forEach((record) -> {
          record.onReordered();
        });
    
  }
  
  private void notifyMoved(int start, int stop, int target) {
    
    this.setSortEnabled(true);
    List<ElementListener> snapshot = null;
    synchronized(listeners) {
      snapshot = new ArrayList<ElementListener>(listeners);
    }
    
    snapshot.stream().filter(ElementListener.class::isInstance).
        map(ElementListener.class::cast).
        forEach((record) -> {
          record.onElementsMoved(start, stop, target);
        });
    
  }
  
  private void notifyNamesMoved(List<String> names, String beforeThis) {
    
    this.setSortEnabled(true);
    List<ElementListener> snapshot = null;
    synchronized(listeners) {
      snapshot = new ArrayList<ElementListener>(listeners);
    }
    
    snapshot.stream().filter(ElementListener.class::isInstance).
        map(ElementListener.class::cast).
        forEach((record) -> {
          record.onNamesMoved(names,beforeThis);
        });
    
  }

}
