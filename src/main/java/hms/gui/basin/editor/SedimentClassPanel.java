package hms.gui.basin.editor;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.basin.sediment.SdrPotential;
import hms.model.basin.sediment.SedimentTransport;

import java.beans.PropertyChangeSupport;

/**
 * Base class for sediment class panels.
 *
 * @see SedimentRatioPanel
 */
public abstract class SedimentClassPanel
    implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * Creates a panel for the given transport method.
   *
   * @param transport the method
   * @return a panel
   */
  public static SedimentClassPanel create(SedimentTransport transport) {
    // A null transport fails instanceof and gets the empty sub-panel.
    if (transport instanceof SdrPotential) {
      return new SedimentRatioPanel((SdrPotential) transport);
    }
    // Every transport other than SdrPotential has no grade ratio inputs.
    return new NullSubPanel();
  }
}
