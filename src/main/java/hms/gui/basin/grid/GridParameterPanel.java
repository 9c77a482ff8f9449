package hms.gui.basin.grid;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.ComponentLinker;
import hms.gui.DescriptionDialog;
import hms.gui.basin.Applicable;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.g.entry.EntryTab;
import hms.gui.choice.IndexedTypeBox;
import hms.gui.choice.UnitComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.VariableUnits;
import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.gridmapping.GridMappingType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.swing.JButton;

/**
 * Basic subpanel for editing a gridded parameter's name, description, and units.
 * </p>
 * Modification tracking and notification:
 * <ul>
 * <li>{@link #isModified()} returns {@code true} if this panel is out of date with the grid.</li>
 * <li>{@link #apply()} applies changes made on this panel and notifies the grid.</li>
 * <li>{@link #addPropertyChangeListener(PropertyChangeListener)} registers a new listener to
 * receive notifications about changes to this panel.</li>
 * </ul>
 *
 * @see GridTabPanel
 * @see EntryTab
 */
public class GridParameterPanel implements //@formatter:off
    ComponentProvider, //
    Applicable,        //
    Disposable,        //
    Disposable2 {      //@formatter:on

  /** Support class for tracking and notifying listeners about any modifications. */
  final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /** Model whose units this panel edits. */
  final CropGrid model;
  /** Model listener that monitors data set name changes. */
  private final DataListener nameModelListener;
  /** Model listener that monitors name, description, unit and grid mapping changes. */
  private final CropGridListener unitsListener;

  /** Label displayed next to the {@link #nameField}. */
  private FormLabel nameLabel;
  /** Field with the current parameter name. */
  private FormLabel nameField;

  /** Label displayed next to the {@link #descriptionField}. */
  private FormLabel descriptionLabel;
  /** Field with the current parameter description. */
  private ValueField descriptionField;
  /** Button that opens the description editor dialog. */
  private JButton editorButton;

  /** Default subpanel for editing a grid's data entry type. */
  private final EntryTab entryPanel;

  /** Label displayed next to the {@link #unitsField}. */
  private FormLabel unitsLabel;
  /** Dropdown list with the parameter measurement units to choose from. */
  private UnitComboBox unitsField;

  /** Label displayed next to the {@link #scaleField}. */
  private FormLabel scaleLabel;
  /** Field with the current scale factor. */
  private ValueField scaleField;

  /** Label displayed next to the {@link #mappingField}. */
  private FormLabel mappingLabel;
  /** Wrapper around a dropdown list of {@link GridMappingType}s. */
  private IndexedTypeBox mappingField;

  /** Default subpanel for editing a grid's coordinates. */
  private final CoordinatePanel coordinatePanel;

  /**
   * Create a grid tab panel for editing the given grid's properties.
   *
   * @param model Grid with editable parameters.
   */
  GridParameterPanel(final CropGrid model) {
    this.model = model;
    // Tracks the grid by the name it has now; a later rename is matched against this key.
    this.nameModelListener = this.createNameListener(ProjectDataRegistry.getGridData(), model.getName());
    this.unitsListener = this.createUnitsListener(model);

    this.entryPanel = new EntryTab(this.model);
    // A type change on the entry tab changes which rows exist, so it is passed up as a refresh.
    this.entryPanel.addPropertyChangeListener((event) -> this.fireRefresh());

    this.coordinatePanel = new CoordinatePanel(this.model);

    this.initialize();
  }

  @Override
  public void dispose() {
    this.nameModelListener.detach();
    this.unitsListener.dispose();
    // The entry panel registers its own model listener, but this method does not dispose of it.
    this.coordinatePanel.dispose();
  }

  /**
   * Create a model listener that responds to changes made to a grid's name.
   *
   * @param modelRegistry Registry of grids being edited in the project.
   * @param key           Data set name that denotes the grid being viewed or edited.
   */
  private DataListener createNameListener(final DataSetCollection modelRegistry, final String key) {
    return new NameModelListener(this, modelRegistry, key);
  }

  /**
   * Create a model listener that responds to changes made to a grid's name, description,
   * units or grid mapping.
   *
   * @param model Grid that is being edited in the project.
   */
  private CropGridListener createUnitsListener(final CropGrid model) {
    return new UnitsListener(this, model);
  }

  /**
   * Establish the layout for and setup each component in the grid panel.
   */
  private void initialize() {
    this.initName();
    this.initDescription();
    this.initUnits();
    this.initScale();
    this.initMapping();
  }

  /**
   * Establish the layout for and setup each component in the grid's name group.
   */
  private void initName() {
    this.nameLabel = new FormLabel(Messages.get("Grid_Name_L"));
    this.nameLabel.setToolTipText(Messages.get("Grid_Name_TT"));
    this.nameLabel.setBold(true);

    this.nameField = new FormLabel(this.model.getName());
    this.nameField.setBold(true);

    this.refreshName();
  }

  /**
   * Establish the layout for and setup each component in the grid's desriptor group.
   */
  private void initDescription() {
    this.descriptionLabel = new FormLabel(Messages.get("Grid_Desc_L"));
    this.descriptionLabel.setToolTipText(Messages.get("Grid_Desc_TT"));

    this.descriptionField = new ValueField(DataFormats.DESCRIPTION.columns());

    this.editorButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
    this.editorButton.setToolTipText(Messages.get("Grid_Desc_Button_TT"));
    ComponentLinker.link(this.editorButton, this.descriptionField);
    this.editorButton.addActionListener((event) -> this.openDescriptionEditor());

    this.refreshDescription();
  }

  /**
   * Establish the layout for and setup each component in the unit group.
   */
  private void initUnits() {
    this.unitsLabel = new FormLabel(Messages.get("Grid_Units_L"), true);
    this.unitsLabel.setToolTipText(Messages.get("Grid_Units_None"));

    this.unitsField = new UnitComboBox(this.model.getDataType());

    this.refreshUnits();
  }

  /**
   * Establish the layout for and setup each component in the scale factor group.
   */
  private void initScale() {
    this.scaleLabel = new FormLabel(Messages.get("Grid_Units_Scale_Factor_L"), true);
    this.scaleLabel.setToolTipText(Messages.get("Grid_Units_Scale_Factor_TT"));

    // Starts at "1" until refreshScale sets it from the grid's unit.
    this.scaleField = new ValueField("1", 9);

    this.refreshScale();
  }

  /**
   * Establish the layout for and setup each component in the grid mapping group.
   */
  private void initMapping() {
    this.mappingLabel = new FormLabel(Messages.get("Grid_Mapping_L"));
    this.mappingLabel.setToolTipText(Messages.get("Grid_Mapping_TT"));

    this.mappingField = new IndexedTypeBox();
    this.refreshMapping();
    // Added after refreshMapping, so the initial selection is not written back to the model. A
    // later selection is applied at once instead of waiting for apply().
    this.mappingField.addActionListener((event) -> this.applyMapping());
  }

  /**
   * Refresh the name label with the grid's current name.
   */
  private void refreshName() {
    final String name = this.model.getName();
    this.nameField.setLabelText(name);
  }

  /**
   * Refresh the description field with the grid's current description.
   */
  private void refreshDescription() {
    final String description = this.model.getDescription();
    this.descriptionField.setInitialText(description);
  }

  /**
   * Refresh the units field with the grid's current units.
   */
  final void refreshUnits() {
    final VariableUnits variableUnits = VariableUnits.forType(this.model.getDataType());
    final Unit<?> unit = this.model.getUnit();
    // A grid with no unit leaves the list on its default selection.
    if (unit == null)
      return;
    final Unit<?> matchingUnit = variableUnits.findMatchingUnit(unit);
    this.unitsField.select(matchingUnit);
  }

  /**
   * Refresh the scale field with the grid's current scale.
   */
  final void refreshScale() {
    final VariableUnits variableUnits = VariableUnits.forType(this.model.getDataType());
    if (this.model.getUnit() == null)
      return;
    // The shown factor is the unit's conversion factor. For example, a unit scaled by 1000 would
    // show 1000.0.
    final double factor = variableUnits.conversionFactor(this.model.getUnit());
    this.scaleField.setInitialText(String.valueOf(factor));
  }

  /**
   * Refresh the mapping field with the grid's current grid mapping.
   */
  final void refreshMapping() {
    final GridMappingType type = this.model.getGridMapping().getMode();
    this.mappingField.setSelectedType(type);
  }

  /**
   * Update the name field to reflect whenever it changes.
   *
   * @param name New name for the grid.
   */
  final void setName(final String name) {
    this.nameField.setLabelText(name);
  }

  /**
   * Update the description field to reflect any programmatic changes.
   *
   * @param description New description for the grid.
   */
  public void setDescription(final String description) {
    this.descriptionField.setInitialText(description);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Component[] getComponents() {
    final List<Component> list = new ArrayList<>();
    list.addAll(this.nameComponents());
    list.addAll(this.descriptionComponents());
    list.addAll(List.of(this.entryPanel.getComponents()));
    // Units and scale are shown only for raster entry types. Each call adds complete three-column
    // rows.
    if (this.entryPanel.getEntryType().isRasterFormat())
      list.addAll(this.unitsComponents());

    final boolean raster = this.entryPanel.getEntryType().isRasterFormat();
    final DataType dataType = this.model.getDataType();
    if (dataType.hasScaleFactor() && raster)
      list.addAll(this.scaleComponents());
    if (dataType.hasCoordinates())
      list.addAll(List.of(this.coordinatePanel.getComponents()));
    if (dataType.hasGridMapping())
      list.addAll(this.mappingComponents());

    return list.toArray(Component[]::new);
  }

  private List<Component> nameComponents() {
    return List.of(this.nameLabel, this.nameField, TableLayout.filler());
  }

  private List<Component> descriptionComponents() {
    return List.of(this.descriptionLabel, this.descriptionField, this.editorButton);
  }

  private List<Component> unitsComponents() {
    return List.of(this.unitsLabel, this.unitsField, TableLayout.filler());
  }

  private List<Component> scaleComponents() {
    return List.of(this.scaleLabel, this.scaleField, TableLayout.filler());
  }

  private List<Component> mappingComponents() {
    return List.of(this.mappingLabel, this.mappingField, TableLayout.filler());
  }

  /**
   * Determine whether the description, data entry, units, scale, or mapping has been
   * modified. Though not an editor, the name field need not be considered.
   *
   * @return Whether this tab has been modified.
   */
  @Override
  public boolean isModified() {
    final boolean raster = this.entryPanel.getEntryType().isRasterFormat();
    final DataType dataType = this.model.getDataType();
    // Each field counts only when its row is shown, so edits in hidden rows are ignored.
    return this.descriptionField.isModified()
        || this.entryPanel.isModified()
        || (raster && this.unitsField.isModified())
        || (dataType.hasScaleFactor() && this.scaleField.isModified())
        || (dataType.hasGridMapping() && this.mappingField.isModified());
  }

  /**
   * Persist this panel's description, data entry, scaled units, and coordinates.
   */
  @Override
  public void apply() {
    final String description = this.descriptionField.getText();
    this.entryPanel.apply();
    final Unit<?> unit = this.unitsField.selectedUnit();
    final String scaleText = this.scaleField.getText();
    // A scale of "2" divides the selected unit by 2; empty text divides by 1. Text that is not a
    // number throws NumberFormatException here, after the entry panel has already been applied.
    final Unit<?> scaledUnit = unit
        .divide(scaleText == null || scaleText.isEmpty() ? 1 : Double.parseDouble(scaleText));

    this.model.setDescription(description);
    this.model.setUnit(scaledUnit);
    this.coordinatePanel.apply();
  }

  private void applyMapping() {
    // Grids without a mapping row never get a mapping change, even if the box fires.
    if (!this.model.getDataType().hasGridMapping())
      return;

    final GridMappingType type = this.mappingField.getSelectedType();
    final GridMapping mapping = GridMapping.forType(this.model.getDataSource(), type);
    this.model.setGridMapping(mapping);
  }

  /**
   * Open a text editor window that allows the user to edit the parameter's
   * description.
   */
  private void openDescriptionEditor() {
    final DescriptionDialog dialog = new DescriptionDialog(Hms
        .hmsFrame(), this.descriptionField, this.nameField.getLabelText(), Messages.get("Grid_Desc"));
    dialog.initialize();
    dialog.display(true);
  }

  /** Register interest in receiving notifications about any changes to this model. */
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }

  /** Notify listeners that the data layout needs to be refreshed. */
  void fireRefresh() {
    this.changeSupport.firePropertyChange("Refresh", null, null);
  }

}
