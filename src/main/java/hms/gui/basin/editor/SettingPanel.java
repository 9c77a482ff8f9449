package hms.gui.basin.editor;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.basin.sediment.ErosionMethodBase;
import hms.model.basin.sediment.RichardsonZakiSettling;

import java.beans.PropertyChangeSupport;

/**
 * Base class for settings panels.
 *
 * @see HinderedSettlingPanel
 * @see NullPanel
 */
public abstract class SettingPanel
    implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * Creates a panel for the given erosion method.
   *
   * @param method the method
   * @return a panel
   */
  public static SettingPanel create(ErosionMethodBase method) {
    // instanceof is false for null, so a null method falls through to the empty panel.
    if (method instanceof RichardsonZakiSettling) {
      return new HinderedSettlingPanel((RichardsonZakiSettling) method);
    }
    // Every method other than Richardson-Zaki settling gets a panel with no settings.
    return new NullPanel();
  }
}
