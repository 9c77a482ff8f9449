package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.editor.Applicable;
import hms.gui.editor.ComponentProvider;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.met.gridded.DepthDistribution;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpatialPattern;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A component used to display and modify the spatial pattern of hypothetical storms.
 */
public class SpatialPatternPanel implements Applicable, ComponentProvider, Disposable2 {

  /** An event handler for property changes. */
  private final PropertyChangeSupport _events = new PropertyChangeSupport(this);

  /** The model wrapper (hypothetical storm) for this GUI view. */
  private final HypotheticalStorm model;

  /** User interface component. */
  private FormLabel spatialPatternLabel;

  /** User interface component. */
  private SpatialPatternCombo spatialPatternCombo;

  /** User interface component. */
  private FormLabel gridLabel;

  /** User interface component. */
  private GridOptionsComboBox gridSelector;

  /** User interface component. */
  private GridChooserButton gridChooser;

  /**
   * Defines the spatial pattern for a hypothetical storm.
   *
   * @param model The storm model to link to the GUI. Can't be null.
   */
  private SpatialPatternPanel(HypotheticalStorm model) {
    // The model is assigned before initComponents, because the refresh methods read it.
    this.model = model;
    initComponents();
  }

  /**
   * Create a new spatial pattern panel for a hypothetical storm.
   *
   * @param model The storm model to link to the GUI. Can't be null.
   */
  static SpatialPatternPanel create(HypotheticalStorm model) {
    return new SpatialPatternPanel(model);
  }

  @Override
  public void refresh() {
    if (gridSelector != null) gridSelector.refresh();
  }

  /** Create all user interface components. */
  private void initComponents() {
    initSpatialPattern();
    initSpatialPatternGrid();
  }

  /** Create the spatial pattern component. */
  private void initSpatialPattern() {
    spatialPatternLabel = new FormLabel(Messages.getText("Hypothetical_SpatialPattern_L"), true);
    spatialPatternLabel.setToolTipText(Messages.getText("Hypothetical_SpatialPattern_TT"));
    spatialPatternCombo = SpatialPatternCombo.create();
    refreshSpatialPattern();
    // Added after the initial selection, so construction fires no refresh.
    spatialPatternCombo.addActionListener(a -> fireRefresh());
  }

  /** Create the spatial pattern grid component. */
  private void initSpatialPatternGrid() {
    gridLabel = new FormLabel(Messages.getText("Hypothetical_SpatialPatternGrid_L"), true);
    gridLabel.setToolTipText(Messages.getText("Hypothetical_SpatialPatternGrid_TT"));
    // Uses the same data type that saveSpatialPatternGrid passes to findGrid.
    gridSelector = new GridOptionsComboBox(HypotheticalStorm.defaultPrecipType);
    gridChooser = new GridChooserButton(gridSelector);
    gridChooser.setToolTipText(Messages.getText("Hypothetical_SpatialPatternGridChooser_TT"));
    refreshGrid();
  }

  /**
   * Returns an array of components used to display the pattern and grid.
   *
   * @return An array of components. Never null.
   */
  public Component[] getComponents() {
    List<Component> components = new ArrayList<>(List.of(getSpatialPatternComponents()));

    // The grid row appears only for PATTERN_GRID.
    if (spatialPatternCombo.getSelectedPattern() == SpatialPattern.PATTERN_GRID) {
      components.addAll(List.of(getGridComponents()));
    }
    return components.toArray(Component[]::new);
  }

  /** Creates the user interface components for a spatial pattern. */
  private Component[] getSpatialPatternComponents() {
    return new Component[] {spatialPatternLabel, spatialPatternCombo, TableLayout.filler()};
  }

  /** Creates the user interface components for the spatial pattern grid. */
  private Component[] getGridComponents() {
    return new Component[] {gridLabel, gridSelector, gridChooser};
  }

  @Override
  public boolean isModified() {
    // The grid selector counts even while its row is hidden.
    return spatialPatternCombo.isModified() || gridSelector.isModified();
  }

  /**
   * Refresh the spatial pattern chooser to match the selected spatial pattern.
   */
  void refreshSpatialPattern() {
    SpatialPattern spatialPattern = model.getSpatialPatternType();
    // The combo has no UNKNOWN entry, so UNKNOWN, which save stores for non-grid setups, is shown
    // as PRECIP_FREQUENCY_GRID.
    if (SpatialPattern.UNKNOWN == spatialPattern) {
      spatialPattern = SpatialPattern.PRECIP_FREQUENCY_GRID;
    }
    String selection = spatialPattern.getDisplayName();
    spatialPatternCombo.selectItem(selection);
  }

  /** Refresh the grid selector to match the selected grid. */
  void refreshGrid() {
    CropGrid grid = model.getSpatialPatternGrid();
    String selection = grid != null ? grid.getName() : ComboBox.NONE_LABEL;
    gridSelector.selectGrid(selection);
  }

  /** Saves the UI component edits to the model. */
  @Override
  public void save() {
    saveSpatialPattern(); // handles the case when grid depth isn't used
    saveSpatialPatternGrid(); // handles the case when grid depth isn't used
  }

  /** Saves edits to the spatial pattern component to the model. */
  private void saveSpatialPattern() {
    // The selected pattern is kept only for a precip frequency grid with variable depth; otherwise
    // UNKNOWN is stored.
    if (model.getPrecipMethod() == PrecipMethodType.PRECIP_FREQ_GRID
        && model.getDepthMode() == DepthDistribution.VARIABLE_DEPTH) {
      SpatialPattern pattern = spatialPatternCombo.getSelectedPattern();
      model.setSpatialPatternType(pattern);
    } else {
      model.setSpatialPatternType(SpatialPattern.UNKNOWN);
    }
  }

  /** Saves edits to the spatial pattern grid component to the model. */
  private void saveSpatialPatternGrid() {
    // Under the same condition, the grid is stored even when the pattern is not PATTERN_GRID.
    if (model.getPrecipMethod() == PrecipMethodType.PRECIP_FREQ_GRID
        && model.getDepthMode() == DepthDistribution.VARIABLE_DEPTH) {
      String name = gridSelector.getSelectedGrid();
      CropGrid grid = ProjectDataRegistry.getGridData().findGrid(name,
          HypotheticalStorm.defaultPrecipType);
      model.setSpatialPatternGrid(grid);
    } else {
      model.setSpatialPatternGrid((CropGrid) null);
    }
  }

  /** Notifies listeners that the panel needs to be refreshed. */
  private void fireRefresh() {
    // Both values are null, and PropertyChangeSupport delivers the event whenever either value is
    // null.
    _events.firePropertyChange("Refresh", null, null);
  }

  /**
   * Add a listener to this storm configuration panel.
   *
   * @param listener The new change listener.
   */
  public void addListener(PropertyChangeListener listener) {
    _events.addPropertyChangeListener(listener);
  }
}
