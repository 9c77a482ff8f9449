/*
 * Builds the reservoir storage-method form and writes its values back into the ReservoirEvent: a
 * store-type combo, up to four paired-data table rows, a primary-table combo, and an
 * initial-condition choice with its value. The constructor creates a ReservoirModelListener whose
 * callbacks call the package-private refresh methods to copy model changes into the widgets. The
 * store and initial-condition combos fire a "Refresh" property change so the host asks
 * getComponents again for the rows the current selection needs. The selected store type, read back
 * from its display name by selectedType, decides which rows are shown, which primary and initial
 * options are offered, and which values apply writes.
 */
package hms.gui.reservoir;

import hms.Messages;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirListener;
import hms.model.basin.reservoir.ReservoirTableType;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.TableType;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ReservoirEditor2 implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {
   /**
    * Source of the "Refresh" events that tell registered listeners to rebuild the form from
    * getComponents; it is fired when the store or initial-condition combo changes selection.
    */
   private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
   private final ReservoirEvent reservoir;
   /**
    * Model listener built before the widgets exist; its callbacks call the package-private refresh
    * methods below to copy reservoir changes into the matching widgets.
    */
   private final ReservoirListener presenter;
   private FormLabel storeLabel;
   private ComboBox<String> storeCombo;
   private FormLabel elevationAreaToggle;
   private PercentTableEditor elevationAreaTable;
   private PairedDataChooserButton elevationAreaButton;
   private FormLabel stageFlowToggle;
   private PercentTableEditor stageFlowTable;
   private PairedDataChooserButton stageFlowButton;
   private FormLabel elevationStorageToggle;
   private PercentTableEditor elevationStorageTable;
   private PairedDataChooserButton elevationStorageButton;
   private FormLabel storageOutflowToggle;
   private PercentTableEditor storageOutflowTable;
   private PairedDataChooserButton storageOutflowButton;
   private FormLabel primaryLabel;
   private ComboBox<String> primaryCombo;
   private FormLabel initLabel;
   private ComboBox<String> initCombo;
   private FormLabel initValueToggle;
   private ValueField initValueField;

   public ReservoirEditor2(ReservoirEvent reservoir) {
      this.reservoir = reservoir;
      presenter = createPresenter();
      initComponents();
   }

   private ReservoirListener createPresenter() {
      return new ReservoirModelListener(this, reservoir);
   }

   @Override
   public void refresh() {
      presenter.detach();
      // Only the four table editors re-read their state here; the store, primary and
      // initial-condition combos are refreshed by the listener callbacks instead.
      elevationAreaTable.refresh();
      stageFlowTable.refresh();
      elevationStorageTable.refresh();
      storageOutflowTable.refresh();
   }

   /**
    * Order matters: the primary and initial rows call selectedType(), which reads storeCombo, so
    * the store row must be built first. The initial-value row reads initCombo's selection to pick
    * its label, so it must come after the initial row.
    */
   private void initComponents() {
      initStoreRow();
      initStorageOutflowRow();
      initElevationStorageRow();
      initElevationAreaRow();
      initStageFlowRow();
      initPrimaryRow();
      initInitRow();
      initInitValueRow();
   }

   private void initStoreRow() {
      storeLabel = new FormLabel(Messages.getText("ElementReservoir_Store_L"));
      storeLabel.setToolTipText(Messages.getText("ElementReservoir_Store_TT"));
      storeCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      refreshStoreOptions();
      // A new store type changes which primary tables and initial variables are valid, so both
      // option lists are rebuilt before listeners are told to re-layout.
      storeCombo.addActionListener(event -> {
         refreshPrimaryOptions();
         refreshInitOptions();
         fireRefresh();
      });
   }

   private void initStorageOutflowRow() {
      storageOutflowToggle = new FormLabel(Messages.getText("ElementReservoir_SO_L"), true);
      storageOutflowToggle.setToolTipText(Messages.getText("ElementReservoir_SO_TT"));
      storageOutflowTable = new PercentTableEditor(PairedDataType.STORAGE_OUTFLOW_TABLE);
      refreshStorageOutflowTable();
      storageOutflowButton = new PairedDataChooserButton(storageOutflowTable);
      storageOutflowButton.setToolTipText(Messages.getText("ElementReservoir_SO_Button_TT"));
   }

   private void initElevationStorageRow() {
      elevationStorageToggle = new FormLabel(Messages.getText("ElementReservoir_ES_L"), true);
      elevationStorageToggle.setToolTipText(Messages.getText("ElementReservoir_ES_TT"));
      elevationStorageTable = new PercentTableEditor(PairedDataType.ELEVATION_STORAGE_TABLE);
      refreshElevationStorageTable();
      elevationStorageButton = new PairedDataChooserButton(elevationStorageTable);
      elevationStorageButton.setToolTipText(Messages.getText("ElementReservoir_ES_Button_TT"));
   }

   private void initElevationAreaRow() {
      elevationAreaToggle = new FormLabel(Messages.getText("ElementReservoir_EA_L"), true);
      elevationAreaToggle.setToolTipText(Messages.getText("ElementReservoir_EA_TT"));
      elevationAreaTable = new PercentTableEditor(PairedDataType.ELEVATION_AREA_TABLE);
      refreshElevationAreaTable();
      elevationAreaButton = new PairedDataChooserButton(elevationAreaTable);
      elevationAreaButton.setToolTipText(Messages.getText("ElementReservoir_EA_Button_TT"));
   }

   private void initStageFlowRow() {
      stageFlowToggle = new FormLabel(Messages.getText("ElementReservoir_EO_L"), true);
      stageFlowToggle.setToolTipText(Messages.getText("ElementReservoir_EO_TT"));
      stageFlowTable = new PercentTableEditor(PairedDataType.STAGE_FLOW_TABLE);
      refreshStageFlowTable();
      stageFlowButton = new PairedDataChooserButton(stageFlowTable);
      stageFlowButton.setToolTipText(Messages.getText("ElementReservoir_EO_Button_TT"));
   }

   private void initPrimaryRow() {
      primaryLabel = new FormLabel(Messages.getText("ElementReservoir_Primary_L"));
      primaryLabel.setToolTipText(Messages.getText("ElementReservoir_Primary_TT"));
      primaryCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      refreshPrimaryOptions();
   }

   private void initInitRow() {
      initLabel = new FormLabel(Messages.getText("ElementReservoir_Init_L"));
      initLabel.setToolTipText(Messages.getText("ElementReservoir_Init_TT"));
      initCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
      refreshInitOptions();
      // The value label and units depend on the chosen variable, and the value row is hidden for
      // outflow-equals-inflow, so both the label and the layout need updating.
      initCombo.addActionListener(event -> {
         updateInitValueLabel();
         fireRefresh();
      });
   }

   private void initInitValueRow() {
      // Empty text here; refreshInitValue fills in the label, units and tooltip through
      // updateInitValueLabel.
      initValueToggle = new FormLabel("", true);
      initValueField = new ValueField(DataFormats.minimalBlock.getSize());
      refreshInitValue();
   }

   // ############################################
   // Refresh Methods
   // ############################################
   final void refreshStoreOptions() {
      // Options and selection both use display names, and selectedType() maps the name back to a
      // TableType.
      // in the types' order: the route hands them as a set, without an order
      var names = reservoir.getAvailableTableTypes().stream().sorted().map(TableType::getDisplayName).collect(Collectors.toList());
      storeCombo.setItems(names);
      var name = reservoir.getTableType().getDisplayName();
      storeCombo.selectItem(name);
   }

   final void refreshStorageOutflowTable() {
      var name = reservoir.getStorageOutflowTableName();
      storageOutflowTable.setValue(name);
   }

   final void refreshElevationStorageTable() {
      var name = reservoir.getElevationStorageTableName();
      elevationStorageTable.setValue(name);
   }

   final void refreshElevationAreaTable() {
      var name = reservoir.getElevationAreaTableName();
      elevationAreaTable.setValue(name);
   }

   final void refreshStageFlowTable() {
      var name = reservoir.getStageFlowTableName();
      stageFlowTable.setValue(name);
   }

   /**
    * Options are the display keys of the selected store type's related table types. The selection
    * is the reservoir's stored primary PairedDataType mapped through
    * ReservoirTableType.fromPdType, which is the reverse of what applyPrimaryTable does.
    */
   final void refreshPrimaryOptions() {
      var names = selectedType().getRelatedDataTypes()
              .stream().map(ReservoirTableType::getDisplayKey)
              .collect(Collectors.toList());
      primaryCombo.setItems(names);
      var name = ReservoirTableType.fromPdType(reservoir.getPrimaryTable()).getDisplayKey();
      primaryCombo.selectItem(name);
   }

   /**
    * Options are the variables valid for both the selected store type and the reservoir's route
    * mode, sorted before being mapped to display names.
    */
   final void refreshInitOptions() {
      var names = ReservoirVariable.variablesFor(selectedType(), reservoir.getRouteMode())
              .stream().sorted().map(ReservoirVariable::getDisplayName)
              .collect(Collectors.toList());
      initCombo.setItems(names);
      var current = reservoir.getInitialVariable().getDisplayName();
      // When the reservoir's current variable is not offered for the selected type, for example
      // after switching to a store type that lacks it, outflow-equals-inflow is selected instead.
      var selected = names.contains(current) ? current : ReservoirVariable.OUTFLOW_EQUALS_INFLOW.getDisplayName();
      initCombo.selectItem(selected);
   }

   /**
    * The label is updated before the text, so the units shown match the variable currently
    * selected in initCombo.
    */
   final void refreshInitValue() {
      updateInitValueLabel();
      String value = reservoir.getInitialValue().toString();
      initValueField.resetText(value);
   }

   /**
    * Picks the value row's label, tooltip and units from the initial variable selected in
    * initCombo. For any variable other than storage, elevation or outflow, the method returns
    * early and the previous text stays; getComponents hides this row for outflow-equals-inflow.
    */
   private void updateInitValueLabel() {
      var variable = ReservoirVariable.fromDisplayName(initCombo.getSelectedValue());
      var unitSystem = reservoir.getUnitSystem();
      String toggleLabel;
      String toggleTooltip;
      String value;
      if (ReservoirVariable.STORAGE.equals(variable)) {
         toggleLabel = Messages.getText("ElementReservoir_InitS_Val_L");
         toggleTooltip = Messages.getText("ElementReservoir_InitS_Val_TT");
         // A unit system of 2 selects the SI default units, and any other value selects the
         // English ones; the same rule is used for elevation and outflow below.
         value = unitSystem == 2 ? UnitDimension.VOLUME_LARGE.getDefaultSiUnits() : UnitDimension.VOLUME_LARGE.getDefaultEnglishUnits();
      } else if (ReservoirVariable.ELEVATION.equals(variable)) {
         toggleLabel = Messages.getText("ElementReservoir_InitE_Val_L");
         toggleTooltip = Messages.getText("ElementReservoir_InitE_Val_TT");
         value = unitSystem == 2 ? UnitDimension.LENGTH_MEDIUM.getDefaultSiUnits() : UnitDimension.LENGTH_MEDIUM.getDefaultEnglishUnits();
      } else if (ReservoirVariable.OUTFLOW.equals(variable)) {
         toggleLabel = Messages.getText("ElementReservoir_InitQ_Val_L");
         toggleTooltip = Messages.getText("ElementReservoir_InitQ_Val_TT");
         value = unitSystem == 2 ? "M3/S" : "CFS";
      } else return;

      initValueToggle.setLabelText(toggleLabel);
      initValueToggle.setUnits(value);
      initValueToggle.setToolTipText(toggleTooltip);
   }

   // ############################################
   // Organize GUI
   // ############################################
   @Override
   public Component[] getComponents() {
      // Every row contributes exactly three components, so the flattened array lists them three at
      // a time in the order store, storage-outflow, elevation-storage, elevation-area, stage-flow,
      // primary, initial, initial value.
      var list = new ArrayList<>(List.of(storeRow()));
      var type = selectedType();

      // Example: ELEVATION_AREA_OUTFLOW passes usesElevationArea, usesStageFlow and
      // usesPrimaryOutflow, giving the store, elevation-area, stage-flow, primary and initial
      // rows. ELEVATION_STORAGE_AREA_OUTFLOW instead shows storage-outflow, elevation-storage,
      // elevation-area and primary, but no stage-flow row.
      if (usesStorageOutflow(type)) list.addAll(List.of(storageOutflowRow()));
      if (usesElevationStorage(type)) list.addAll(List.of(elevationStorageRow()));
      if (usesElevationArea(type)) list.addAll(List.of(elevationAreaRow()));
      if (usesStageFlow(type)) list.addAll(List.of(stageFlowRow()));
      if (usesPrimaryOutflow(type)) list.addAll(List.of(primaryRow()));
      list.addAll(List.of(initRow()));
      // When initCombo has no selection, isInitOutflowEqualsInflow returns false, so the value row
      // is shown.
      if (!isInitOutflowEqualsInflow()) list.addAll(List.of(initValueRow()));

      return list.toArray(Component[]::new);
   }

   /**
    * The empty cell fills the third column where a row has no chooser button.
    */
   private Component[] storeRow() {
      return new Component[] { storeLabel, storeCombo, TableLayout.emptyCell()};
   }

   private Component[] storageOutflowRow() {
      return new Component[] { storageOutflowToggle, storageOutflowTable, storageOutflowButton };
   }

   private Component[] elevationStorageRow() {
      return new Component[] { elevationStorageToggle, elevationStorageTable, elevationStorageButton };
   }

   private Component[] elevationAreaRow() {
      return new Component[] { elevationAreaToggle, elevationAreaTable, elevationAreaButton };
   }

   private Component[] stageFlowRow() {
      return new Component[] { stageFlowToggle, stageFlowTable, stageFlowButton };
   }

   private Component[] primaryRow() {
      return new Component[] { primaryLabel, primaryCombo, TableLayout.emptyCell()};
   }

   private Component[] initRow() {
      return new Component[] { initLabel, initCombo, TableLayout.emptyCell()};
   }

   private Component[] initValueRow() {
      return new Component[] { initValueToggle, initValueField, TableLayout.emptyCell()};
   }

   @Override
   public boolean isModified() {
      // All eight widgets are checked, including those in rows the current store type hides.
      boolean storeModified = storeCombo.isModified();
      boolean elevationAreaModified = elevationAreaTable.isModified();
      boolean stageFlowModified = stageFlowTable.isModified();
      boolean elevationStorageModified = elevationStorageTable.isModified();
      boolean storageOutflowModified = storageOutflowTable.isModified();
      boolean primaryModified = primaryCombo.isModified();
      boolean initModified = initCombo.isModified();
      boolean initValueModified = initValueField.isModified();

      return storeModified
              || elevationAreaModified
              || stageFlowModified
              || elevationStorageModified
              || storageOutflowModified
              || primaryModified
              || initModified
              || initValueModified;

   }

   /**
    * Writes the table type first and then only the tables the type uses, so tables of hidden rows
    * keep whatever the reservoir already held. The initial condition is always written.
    */
   @Override
   public void apply() {
      var type = selectedType();
      // Every widget value is captured before the first write, so a listener callback that
      // refreshes widgets during a write cannot change what gets applied.
      var storageOutflow = storageOutflowTable.getValue();
      var elevationStorage = elevationStorageTable.getValue();
      var elevationArea = elevationAreaTable.getValue();
      var stageFlow = stageFlowTable.getValue();
      var primary = primaryCombo.getSelectedValue();
      var initCondition = initCombo.getSelectedValue();
      var initValue = initValueField.getText();

      /* set table type */
      applyStorageType(type);

      /* set storage outflow table */
      if (usesStorageOutflow(type)) applyStorageOutflowTable(storageOutflow);

      /* set elevation storage table */
      if (usesElevationStorage(type)) applyElevationStorageTable(elevationStorage);

      /* set elevation area table */
      if (usesElevationArea(type)) applyElevationAreaTable(elevationArea);

      /* set elevation outflow/stage and flow table */
      if (usesStageFlow(type)) applyStageFlowTable(stageFlow);

      /* set primary table */
      if (usesPrimaryOutflow(type)) applyPrimaryTable(primary);

      /* set initial condition */
      applyInitCondition(initCondition, initValue);
   }

   private void applyStorageType(TableType type) {
      reservoir.setTableType(type);
   }

   /**
    * A table editor with nothing chosen returns null, and that is stored as an empty name; the
    * next three methods follow the same rule.
    */
   private void applyStorageOutflowTable(String table) {
      reservoir.setStorageOutflowTable(table == null ? "" : table);
   }

   private void applyElevationStorageTable(String table) {
      reservoir.setElevationStorageTable(table == null ? "" : table);
   }

   private void applyElevationAreaTable(String table) {
      reservoir.setElevationAreaTable(table == null ? "" : table);
   }

   private void applyStageFlowTable(String table) {
      reservoir.setStageFlowTable(table == null ? "" : table);
   }

   /**
    * Maps the combo's display key back to a ReservoirTableType and stores its PairedDataType,
    * which is the reverse of the mapping in refreshPrimaryOptions.
    */
   private void applyPrimaryTable(String displayKey) {
      var parameter = ReservoirTableType.fromDisplayKey(displayKey).getPdType();
      reservoir.setPrimaryTable(parameter);
   }

   /**
    * For outflow-equals-inflow, the typed value is replaced by an empty string before it is
    * stored, and the flag is set true; for any other variable, the flag is cleared.
    */
   private void applyInitCondition(String displayName, String value) {

      var variable = ReservoirVariable.fromDisplayName(displayName);
      boolean outflowEqualsInflow = variable.equals(ReservoirVariable.OUTFLOW_EQUALS_INFLOW);

      var initValue = outflowEqualsInflow ? "" : value;
      reservoir.setInitialValueFromString(variable, initValue);
      reservoir.setOutflowEqualsInflow(outflowEqualsInflow);
   }

   private void fireRefresh() {
      // PropertyChangeSupport fires when the old and new values are both null, so passing null for
      // both makes every call reach the listeners.
      changeSupport.firePropertyChange("Refresh", null, null);
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      changeSupport.addPropertyChangeListener(listener);
   }

   // The name the reservoir editor uses for addPropertyChangeListener.
   public void addRefreshListener(PropertyChangeListener listener) {
      addPropertyChangeListener(listener);
   }

   /**
    * Reverses the display-name mapping used in refreshStoreOptions; every option-list and layout
    * decision in this class goes through it.
    */
   private TableType selectedType() {
      return TableType.fromDisplayName(storeCombo.getSelectedValue());
   }

   private boolean isInitOutflowEqualsInflow() {
      // The comparison ignores case, and a null selection yields false.
      String selected = initCombo.getSelectedValue();
      return ReservoirVariable.OUTFLOW_EQUALS_INFLOW.getDisplayName().equalsIgnoreCase(selected);
   }

   /**
    * True for STORAGE_OUTFLOW, ELEVATION_STORAGE_OUTFLOW and ELEVATION_STORAGE_AREA_OUTFLOW;
    * getComponents and apply both use these predicates, so showing and writing stay in step.
    */
   private boolean usesStorageOutflow(TableType type) {
      boolean storageOutflow = TableType.STORAGE_OUTFLOW.equals(type);
      boolean elevationStorageOutflow = TableType.ELEVATION_STORAGE_OUTFLOW.equals(type);
      boolean elevationStorageAreaOutflow = TableType.ELEVATION_STORAGE_AREA_OUTFLOW.equals(type);

      return storageOutflow || elevationStorageOutflow || elevationStorageAreaOutflow;
   }

   /**
    * True for the four types whose names contain elevation-storage: ELEVATION_STORAGE,
    * ELEVATION_STORAGE_AREA, ELEVATION_STORAGE_OUTFLOW and ELEVATION_STORAGE_AREA_OUTFLOW.
    */
   private boolean usesElevationStorage(TableType type) {
      boolean elevationStorage = TableType.ELEVATION_STORAGE.equals(type);
      boolean elevationStorageArea = TableType.ELEVATION_STORAGE_AREA.equals(type);
      boolean elevationStorageOutflow = TableType.ELEVATION_STORAGE_OUTFLOW.equals(type);
      boolean elevationStorageAreaOutflow = TableType.ELEVATION_STORAGE_AREA_OUTFLOW.equals(type);

      return elevationStorage || elevationStorageArea || elevationStorageOutflow || elevationStorageAreaOutflow;
   }

   private boolean usesElevationArea(TableType type) {
      boolean elevationArea = TableType.ELEVATION_AREA.equals(type);
      boolean elevationStorageArea = TableType.ELEVATION_STORAGE_AREA.equals(type);
      boolean elevationStorageAreaOutflow = TableType.ELEVATION_STORAGE_AREA_OUTFLOW.equals(type);
      boolean elevationAreaOutflow = TableType.ELEVATION_AREA_OUTFLOW.equals(type);

      return elevationArea || elevationStorageArea || elevationStorageAreaOutflow || elevationAreaOutflow;
   }

   /**
    * Both types that pass here also pass usesElevationArea, so a primary row is shown only
    * alongside the elevation-area row.
    */
   private boolean usesPrimaryOutflow(TableType type) {
      boolean elevationStorageAreaOutflow = TableType.ELEVATION_STORAGE_AREA_OUTFLOW.equals(type);
      boolean elevationAreaOutflow = TableType.ELEVATION_AREA_OUTFLOW.equals(type);

      return elevationStorageAreaOutflow || elevationAreaOutflow;
   }

   /**
    * ELEVATION_AREA_OUTFLOW is the only type that uses the stage-flow table.
    */
   private boolean usesStageFlow(TableType type) {
      return TableType.ELEVATION_AREA_OUTFLOW.equals(type);
   }
}
