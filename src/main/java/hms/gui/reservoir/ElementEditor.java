/*
 * Picks and supports the editor for a reservoir's route. createEditor checks the element's route
 * type and builds the matching subclass, or an editor with no components for any other route.
 * Every editor owns a PropertyChangeSupport. Through it, fireRefresh notifies the listeners
 * registered with addRefreshListener. Composite editors re-fire their nested editors' refresh
 * events through their own support.
 */
package hms.gui.reservoir;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.PulReservoirRoute;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class for editors of a Reservoir element's route.
 */
public abstract class ElementEditor implements ComponentProvider, MetPanelSection,
    Disposable, Disposable2 {

  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  void fireRefresh() {
    // Old and new values are both null, and PropertyChangeSupport suppresses an event only when
    // the two are equal and non-null, so every call reaches all registered listeners.
    changeSupport.firePropertyChange("Refresh", null, null);
  }

  public void addRefreshListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Returns an Editor for editing the specified Reservoir.
   *
   * @param element a reservoir element.
   */
  public static ElementEditor createEditor(Reservoir element) {
    ReservoirEvent routeElement = element.getRouteElement();
    // The tests run in order, and the RuleBasedRelease test comes before the
    // ControlledOutflowRoute test, so a route that is an instance of both gets the zoned editor.
    // The zoned and controlled editors receive the whole element, not just the route, because they
    // also edit its auxiliary connection.
    if (routeElement instanceof PulReservoirRoute) {
      return new SimpleReservoirEditor((PulReservoirRoute) routeElement);
    } else if (routeElement instanceof SpecifiedOutflowRoute) {
      return new GageReleaseEditor((SpecifiedOutflowRoute) routeElement);
    } else if (routeElement instanceof RuleBasedRelease) {
      return new ZonedReservoirEditor(element);
    } else if (routeElement instanceof ControlledOutflowRoute) {
      return new ReservoirEditor(element);
    } else {
      // Any other route type, including a null route (instanceof is false for null), gets an
      // editor with no components that never reports a change.
      return emptyEditor();
    }
  }

  private static ElementEditor emptyEditor() {
    return new EmptyElementEditor();
  }
}
