/*
 * Holds a display name and active flag for one fixed SimulationResult owner, starting empty and
 * inactive; the setters are private.
 */
package hms.cache;

public class ElementState {
  final SimulationResult owner;
  String name;
  boolean active;

  ElementState(SimulationResult owner) {
    this.owner = owner;
    this.name = "";
    this.active = false;
  }

  public String getName() {
    return name;
  }

  private void setName(String name) {
    this.name = name;
  }

  public boolean isActive() {
    return active;
  }

  private void setActive(boolean active) {
    this.active = active;
  }

}
