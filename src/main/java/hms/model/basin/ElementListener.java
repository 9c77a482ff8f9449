/*
 * Base listener that registers itself with an ElementRegistry when constructed and receives its
 * add, remove, reorder and move notifications through empty callbacks that subclasses may
 * override; detach unregisters it and clears the reference.
 */
package hms.model.basin;

import java.util.List;

public class ElementListener {
  
  ElementRegistry registry ;
  
  public ElementListener(ElementRegistry r) {
    this.registry = r;
    this.registry.addListener(this);
  }
  
  public void detach() {
    if (registry != null) {
      registry.removeListener(this);
      registry = null;
    }
  }
  
  public String getName() {
    return this.registry.getName();
  }

  public void onElementAdded(BasinElement2 n){};
  public void onElementRemoved(BasinElement2 n){};
  public void onReordered(){};
  public void onElementsMoved(int start, int stop, int target){};
  public void onNamesMoved(List<String> movedNames, String tofollow){};

}
