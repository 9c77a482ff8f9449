package hms.gui.basin.grid;

import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ColumnCount;
import hms.model.data.grid.CropGrid;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * User interface for editing basic grid parameters.
 * </p>
 * Modification tracking and notification:
 * <ul>
 * <li>{@link #apply()} applies changes made on this panel and notifies the grid.</li>
 * </ul>
 *
 * @see GridParameterPanel
 */
public class GridTabPanel extends BasePanel {

  /** Support class for tracking and notifying listeners about any modifications. */
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /** UI with grid properties, units, and data entry information. */
  private final GridParameterPanel parameterPanel;

  /**
   * Create a grid tab panel for editing multiple fields of the given grid.
   *
   * @param model Imputed variable data set that is to be edited.
   */
  public GridTabPanel(final CropGrid model) {
    this.parameterPanel = new GridParameterPanel(model);
    this.parameterPanel.addPropertyChangeListener((event) -> {
      // Only two event names are handled: "Refresh" rebuilds the layout, and "MappingTab" is
      // passed on to this panel's own listeners.
      if (event.getPropertyName().equals("Refresh"))
        this.reload();
      if (event.getPropertyName().equals("MappingTab"))
        this.changeSupport.firePropertyChange(event);
    });

    this.initLayout();
    // The first fill of the panel; after this, refreshContent runs only when a "Refresh" event
    // arrives.
    this.reload();
  }

  /**
   * Returns {@code true} for any type other than a grid, and for a grid only while the
   * parameter panel has unapplied modifications.
   *
   * @param type Name of the type of data set being edited.
   * @return Whether this tab should be available.
   */
  @Override
  public boolean needsSave(final NodeType type) {
    // For a grid node, this tab is available only while it has unapplied changes.
    return !type.equals(NodeType.GRID) || this.parameterPanel.isModified();
  }

  /**
   * Update the panel's components to reflect any modifications made to the grid being
   * edited.
   */
  @Override
  public void reload() {
    // Rebuilding everything keeps the order of rows right when rows appear or disappear.
    this.removeAll();
    this.addComponents(this.parameterPanel.getComponents());
    this.revalidate();
    this.repaint();
  }

  /**
   * Add components and line segments to the grid panel.
   *
   * @param components Components and segments to place onto the panel.
   */
  private void addComponents(final Component... components) {
    for (final Component component : components) {
      this.add(component);
    }
  }

  /**
   * Set up the arrangement of columns and cells on the grid panel.
   */
  public void initLayout() {
    // Three columns match the label, field and button (or filler) rows that the subpanels return.
    this.setLayout(TableLayout.withColumns(ColumnCount.THREE));
  }

  /**
   * Persist the fields of the parameter panel.
   *
   * @return Always {@code true}.
   * @see BasePanel
   */
  @Override
  public boolean apply() {
    this.parameterPanel.apply();
    return true;
  }

  /**
   * Dispose of the model listeners held by the parameter panel.
   */
  @Override
  public void dispose() {
    this.parameterPanel.dispose();
  }

  /**
   * Register interest in receiving grid mapping change notifications from this panel.
   */
  public void addChangeListener(final PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }

  // Other name callers use for addChangeListener.
  public void addMappingListener(final PropertyChangeListener listener) {
    addChangeListener(listener);
  }


  // The explorer releases the panel by this name.
  public void release() {
    dispose();
  }
}
