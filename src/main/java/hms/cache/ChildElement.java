/*
 * Ties a child to an owning SimulationResult; detach removes it from the owner once.
 */
package hms.cache;

public class ChildElement {

  protected SimulationResult owner;

  public ChildElement() {

  }

  public void detach() {
    if (owner != null) {
      owner.removeChild(this);
      owner = null;
    }
  }

  public void onDetach() {
  }
}
