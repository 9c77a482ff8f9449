package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.BasinListModel;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.PrecipMethodComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.editor.Applicable;
import hms.gui.editor.ComponentProvider;
import hms.model.basin.BasinRef;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.gridded.DepthDistribution;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipMethodType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Editor components for the precipitation method and depth of a hypothetical storm.
 */
class DepthPanel implements Applicable, ComponentProvider, Disposable2 {

  /** An event handler for property changes. */
  private final PropertyChangeSupport _events = new PropertyChangeSupport(this);

  /** The model wrapper (hypothetical storm) for this GUI view. */
  private final HypotheticalStorm model;

  /** The label for the precip method component. */
  private FormLabel precipMethodL;

  /** Determines how the precip grid is setup. */
  private PrecipMethodComboBox precipMethodChooser;

  /** The label for the precip frequency grid component. */
  private FormLabel precipFreqGridL;

  /** User interface component. */
  private GridOptionsComboBox precipFreqGridC;

  /** User interface component. */
  private GridChooserButton precipFreqGridB;

  /** The label for the basin component. */
  private FormLabel basinL;

  /** User interface component. */
  private BasinListModel basinC;

  /** The label for the uniform depth component. */
  private FormLabel depthFieldL;

  /** User interface component. */
  private ValueField depthF;

  /**
   * Creates the depth panel for a hypothetical storm.
   *
   * @param model The storm model to link to the GUI.
   */
  private DepthPanel(HypotheticalStorm model) {
    // The model is assigned before initComponents, because each init method reads it.
    this.model = model;
    initComponents();
  }

  /**
   * Create a new depth panel for a hypothetical storm.
   *
   * @param model The storm model to link to the GUI.
   * @return The new depth panel.
   */
  static DepthPanel create(HypotheticalStorm model) {
    return new DepthPanel(model);
  }

  @Override
  public void refresh() {
    if (precipFreqGridC != null) precipFreqGridC.refresh();
    if (basinC != null) basinC.refresh();
  }

  /** Creates all user interface components. */
  private void initComponents() {
    initPrecipMethod();
    initPrecipFreqGrid();
    initComputationPoint();
    initDepth();
  }

  /** Creates the method chooser component. */
  private void initPrecipMethod() {
    precipMethodL = new FormLabel(Messages.getText("Hypothetical_Precip_Method_L"), true);
    precipMethodL.setToolTipText(Messages.getText("Hypothetical_Precip_Method_TT"));
    precipMethodChooser = PrecipMethodComboBox.create();
    refreshMethodChooser();
    // Added after the initial selection is made, so building the panel fires no refresh.
    precipMethodChooser.addActionListener(a -> fireRefresh());
  }

  /** Creates the precipitation frequency grid component. */
  private void initPrecipFreqGrid() {
    precipFreqGridL = new FormLabel(Messages.getText("Hypothetical_PrecipFreq_L"), true);
    precipFreqGridL.setToolTipText(Messages.getText("Hypothetical_PrecipFreq_TT"));
    precipFreqGridC = new GridOptionsComboBox(DataType.PRECIPITATION_FREQUENCY);
    precipFreqGridB = new GridChooserButton(precipFreqGridC);
    precipFreqGridB.setToolTipText(Messages.getText("Hypothetical_PrecipFreqChooser_TT"));
    refreshGridSelection();
  }

  /** Creates the computation point component. */
  private void initComputationPoint() {
    basinL = new FormLabel(Messages.getText("Hypothetical_ComputationPoint_L"), true);
    basinL.setToolTipText(Messages.getText("Hypothetical_ComputationPoint_TT"));
    basinC = BasinListModel.create(model.getBasins());
    refreshComputationPoint();
  }

  /** Creates the user interface components for the uniform depth. */
  private void initDepth() {
    // The depth parameter name is placed in parentheses, as in "Depth (name):". The label is built
    // once and is not rebuilt if the name changes.
    String name = Messages.getText("Hypothetical_Depth_L") + " ("
        + model.getDepthParam().getName() + "):";
    depthFieldL = new FormLabel(name, true);
    depthFieldL.setToolTipText(Messages.getText("Hypothetical_Depth_TT"));
    depthF = new ValueField(DataFormats.minimalBlock.getSize());
    refreshDepth();
  }

  /** Refresh all components to show the model's value. */
  void refreshAll() {
    refreshMethodChooser();
    refreshGridSelection();
    refreshComputationPoint();
    refreshDepth();
  }

  /**
   * Refresh the method chooser to match the model's value.
   */
  void refreshMethodChooser() {
    final PrecipMethodType defaultType = PrecipMethodType.POINT_DEPTH;
    // While the pattern method is finished, the chooser is disabled and shows POINT_DEPTH whatever
    // the model holds. A null model method also shows POINT_DEPTH.
    boolean enabled = !model.getPatternMethod().isFinished();
    PrecipMethodType selected;

    if (enabled) {
      selected = Optional.ofNullable(model.getPrecipMethod()).orElse(defaultType);
    } else {
      // select the default; the method chooser is disabled below
      selected = defaultType;
    }

    String name = selected.getDisplayName();
    precipMethodChooser.selectItem(name);
    precipMethodChooser.setEnabled(enabled);
  }

  /**
   * Refresh the precipitation frequency grid chooser to match the model's value.
   */
  void refreshGridSelection() {
    String selection;
    if (model.getPrecipFreqGrid() != null) {
      selection = model.getPrecipFreqGrid().getName();
    } else {
      // A model without a grid shows the "none" entry.
      selection = ComboBox.NONE_LABEL;
    }
    precipFreqGridC.selectGrid(selection);
  }

  /** Refresh the computation basin to match the model's value. */
  void refreshComputationPoint() {
    BasinRef basin = model.getComputationPoint();
    basinC.selectBasin(basin);
  }

  /**
   * Refresh the uniform depth editor to match the uniform depth model value.
   */
  void refreshDepth() {
    String text = model.getDepthParam().toString();
    depthF.resetText(text);
  }

  /** The components for the depth distribution the storm is set to. */
  @Override
  public Component[] getComponents() {
    return getComponents(model.getDepthMode());
  }

  /**
   * Defines the user interface components for the uniform depth panel.
   *
   * @param spatial The type of spatial setup (uniform or variable)
   * @return An array of user interface components. Never null.
   */
  Component[] getComponents(DepthDistribution spatial) {
    // option to configure the depth method and distribution of data
    List<Component> components = new ArrayList<>(List.of(getPrecipMethodComponents()));

    // These use the chooser selection, not the model. Grid mode shows the grid and computation
    // point. Any other method shows the depth field only for uniform depth. Variable depth without
    // a grid shows the method chooser alone.
    if (getSelectedMethod() == PrecipMethodType.PRECIP_FREQ_GRID) {
      components.addAll(List.of(getPrecipFreqComponents()));
      components.addAll(List.of(getComputationPointComponents()));
    } else if (spatial == DepthDistribution.UNIFORM_DEPTH) {
      components.addAll(List.of(getDepthComponents()));
    }
    return components.toArray(Component[]::new);
  }

  /** Displays the user interface components for the precipitation method. */
  private Component[] getPrecipMethodComponents() {
    return new Component[] {precipMethodL, precipMethodChooser, TableLayout.filler()};
  }

  /** Displays the user interface components for the uniform depth. */
  private Component[] getDepthComponents() {
    return new Component[] {depthFieldL, depthF, TableLayout.filler()};
  }

  /** Displays the user interface components for the precipitation frequency grid. */
  private Component[] getPrecipFreqComponents() {
    return new Component[] {precipFreqGridL, precipFreqGridC, precipFreqGridB};
  }

  /** Displays the user interface components for the basin grid selection. */
  private Component[] getComputationPointComponents() {
    return new Component[] {basinL, basinC, TableLayout.filler()};
  }

  @Override
  public boolean isModified() {
    boolean modified = precipMethodChooser.isModified();
    // Only the fields visible for the selected method are checked; edits in hidden fields do not
    // count.
    if (getSelectedMethod().equals(PrecipMethodType.PRECIP_FREQ_GRID)) {
      return modified || isPrecipFreqModified();
    }

    return modified || isDepthModified();
  }

  /** Returns true if precipitation frequency UI components were changed. */
  private boolean isPrecipFreqModified() {
    return precipFreqGridC.isModified() || basinC.isModified();
  }

  /** Returns true if the depth UI component was changed. */
  private boolean isDepthModified() {
    return depthF.isModified();
  }

  /** Save all user interface components to the model. */
  @Override
  public void save() {
    // Runs first because the branch below reads the precip method just written to the model.
    saveMethod();
    if (model.getPrecipMethod() == PrecipMethodType.PRECIP_FREQ_GRID) {
      savePrecipFreqGrid();
    } else {
      saveUniformDepth();
    }
  }

  /** Save the method chooser to the model. */
  private void saveMethod() {
    PrecipMethodType selected = getSelectedMethod();
    model.setPrecipMethod(selected);
  }

  /** Save the precipitation frequency grid editor to the model. */
  private void savePrecipFreqGrid() {
    String name = precipFreqGridC.getSelectedGrid();
    CropGrid grid = ProjectDataRegistry.getGridData().findGrid(name,
        DataType.PRECIPITATION_FREQUENCY);
    model.setPrecipFreqGrid(grid);

    BasinRef basin = basinC.getSelectedBasin();
    model.setComputationPoint(basin);
    // Grid mode keeps no uniform depth text.
    model.setDepthText("");
  }

  /** Save the uniform depth to the model. */
  private void saveUniformDepth() {
    // Any non-grid method clears the grid and sets an empty computation point.
    model.setPrecipFreqGrid((CropGrid) null);
    model.setComputationPoint(BasinRef.empty());

    // Depth text is stored only for uniform depth and is cleared otherwise.
    if (model.getDepthMode() == DepthDistribution.UNIFORM_DEPTH) {
      String text = depthF.getText();
      model.setDepthText(text);
    } else {
      model.setDepthText("");
    }
  }

  /**
   * Returns the selected precip-method.
   *
   * @return The selected precip-method type.
   */
  PrecipMethodType getSelectedMethod() {
    return precipMethodChooser.selectedMethod();
  }

  /**
   * Add a listener to this storm configuration editor.
   *
   * @param l The change listener to add.
   */
  public void addListener(PropertyChangeListener l) {
    _events.addPropertyChangeListener(l);
  }

  /**
   * Refresh the storm config editor.
   */
  private void fireRefresh() {
    // The old value is null, so PropertyChangeSupport always delivers this event.
    _events.firePropertyChange("Refresh", null, this);
  }
}
