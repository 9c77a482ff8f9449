/*
 * Edits one tailwater condition of a controlled-outflow route, either the main one or the
 * auxiliary one as chosen in the constructor. A control-type combo decides which value rows follow
 * it: a stage-flow rating table, a stage gage, or a fixed stage value. A TailwaterModelListener
 * copies model changes back into the widgets through the package-private refresh methods. A type
 * change fires a "Refresh" property change so the host rebuilds the layout from getComponents.
 * apply and reset write to the tailwater and clear the values of rows the chosen type does not
 * use.
 */
package hms.gui.reservoir;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.button.GageChooserButton;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.GageComboBox;
import hms.gui.choice.OutflowControlTypeCombo;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.OutflowControlType;
import hms.model.basin.reservoir.ReleaseObserver;
import hms.model.basin.reservoir.Tailwater;
import hms.model.basin.reservoir.TailwaterSide;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TailwaterEditor implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {
   private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
   private final ControlledOutflowRoute model;
   private final Tailwater tailwater;
   /**
    * Listener on the whole route, created before the widgets; its callbacks call the refresh
    * methods below.
    */
   private final ReleaseObserver presenter;

   private FormLabel typeLabel;
   private OutflowControlTypeCombo typeCombo;
   private FormLabel ratingCurveLabel;
   private PercentTableEditor ratingCurveTable;
   private PairedDataChooserButton ratingCurveButton;
   private FormLabel stageGageLabel;
   private GageComboBox stageGageCombo;
   private GageChooserButton stageGageButton;
   private FormLabel fixedStageLabel;
   private ValueField fixedStageField;

   public TailwaterEditor(ControlledOutflowRoute element, boolean main) {
      this.model = element;
      // The flag only selects which Tailwater object is edited; labels and the type combo later
      // take their side from tailwater.isMain().
      this.tailwater = main ? element.getTailwater() : element.getAuxTailwater();
      this.presenter = createPresenter();
      initComponents();
   }

   private ReleaseObserver createPresenter() {
      return new TailwaterModelListener(this, model);
   }

   @Override
   public void refresh() {
      presenter.detach();
   }

   private void initComponents() {
      initTypeRow();
      initRatingCurveRow();
      initStageGageRow();
      initFixedStageRow();
   }

   private void initTypeRow() {
      TailwaterSide side = currentTailwaterType();
      typeLabel = new FormLabel(side.getLabel());
      typeLabel.setToolTipText(side.getTooltip());
      typeCombo = new OutflowControlTypeCombo(side);
      refreshTypeOptions();
      // Changing the type only changes which rows are shown, so listeners are told to re-layout
      // and nothing is written to the model until apply.
      typeCombo.addActionListener(event -> fireRefresh());
   }

   private void initRatingCurveRow() {
      String label = Messages.getText("ElementReservoir_Tailwater_RatingCurve_L");
      String tooltip = Messages.getText("ElementReservoir_Tailwater_RatingCurve_TT");

      String auxLabel = Messages.getText("ElementReservoir_AuxTailwater_RatingCurve_L");
      String auxTooltip = Messages.getText("ElementReservoir_AuxTailwater_RatingCurve_TT");


      // The main and auxiliary tailwaters share one row layout but use different label and tooltip
      // texts; the next two rows make the same choice.
      var isMain = currentTailwaterType().equals(TailwaterSide.MAIN);

      ratingCurveLabel = new FormLabel(isMain ? label : auxLabel, true);
      ratingCurveLabel.setToolTipText(isMain ? tooltip : auxTooltip);
      ratingCurveTable = new PercentTableEditor(PairedDataType.STAGE_FLOW_TABLE);
      refreshRatingCurveTable();
      ratingCurveButton = new PairedDataChooserButton(ratingCurveTable);
   }

   private void initStageGageRow() {
      String label = Messages.getText("ElementReservoir_Tailwater_StageGage_L");
      String tooltip = Messages.getText("ElementReservoir_Tailwater_StageGage_TT");

      String auxLabel = Messages.getText("ElementReservoir_AuxTailwater_StageGage_L");
      String auxTooltip = Messages.getText("ElementReservoir_AuxTailwater_StageGage_TT");

      var isMain = currentTailwaterType().equals(TailwaterSide.MAIN);

      stageGageLabel = new FormLabel(isMain ? label : auxLabel, true);
      stageGageLabel.setToolTipText(isMain ? tooltip : auxTooltip);
      stageGageCombo = new GageComboBox(GageType.STAGE_GAGE);
      refreshStageGageTable();
      stageGageButton = new GageChooserButton(stageGageCombo);
   }

   private void initFixedStageRow() {
      String label = Messages.getText("ElementReservoir_Tailwater_FixedStage_L");
      String tooltip = Messages.getText("ElementReservoir_Tailwater_FixedStage_TT");

      String auxLabel = Messages.getText("ElementReservoir_AuxTailwater_FixedStage_L");
      String auxTooltip = Messages.getText("ElementReservoir_AuxTailwater_FixedStage_TT");

      var isMain = currentTailwaterType().equals(TailwaterSide.MAIN);

      fixedStageLabel = new FormLabel(isMain ? label : auxLabel, true);
      fixedStageLabel.setToolTipText(isMain ? tooltip : auxTooltip);
      fixedStageField = new ValueField(DataFormats.minimalBlock.getSize());
      refreshFixedStage();
   }

   // ############################################
   // Refresh Methods
   // ############################################
   final void refreshTypeOptions() {
      var condition = tailwater.getCondition();
      // The stored condition is translated through forSide into the item that this side's combo
      // offers.
      typeCombo.selectItem(condition.forSide(currentTailwaterType()));
   }

   final void refreshRatingCurveTable() {
      var name = tailwater.getTableName();
      ratingCurveTable.setValue(name);
   }

   final void refreshStageGageTable() {
      var gage = tailwater.getGageName();
      stageGageCombo.selectByName(gage);
   }

   final void refreshFixedStage() {
      var parameter = tailwater.getFixedStage();
      // The units text comes from the fixed-stage parameter itself, so the label follows whatever
      // units the model holds.
      fixedStageLabel.setUnits(parameter.getDescriptionText());
      fixedStageField.resetText(parameter.toString());
   }

   // ############################################
   // Organize GUI
   // ############################################
   @Override
   public Component[] getComponents() {
      // The type row is always first, followed by the value rows whose predicate the selected
      // control type satisfies, each three components wide.
      var list = new ArrayList<>(List.of(typeRow()));
      var type = typeCombo.selectedControlType();

      if (type.isDownstreamFlow()) list.addAll(List.of(ratingCurveRow()));
      if (type.isSpecifiedStage()) list.addAll(List.of(stageGageRow()));
      if (type.isFixedStage()) list.addAll(List.of(fixedStageRow()));

      return list.toArray(Component[]::new);
   }

   private Component[] typeRow() {
      return new Component[] { typeLabel, typeCombo, TableLayout.emptyCell() };
   }

   private Component[] ratingCurveRow() {
      return new Component[] { ratingCurveLabel, ratingCurveTable, ratingCurveButton };
   }

   private Component[] stageGageRow() {
      return new Component[] { stageGageLabel, stageGageCombo, stageGageButton };
   }

   private Component[] fixedStageRow() {
      return new Component[] { fixedStageLabel, fixedStageField, TableLayout.emptyCell() };
   }

   @Override
   public boolean isModified() {
      // Edits in value rows that the selected type hides are not counted; only the type combo and
      // the visible value editors matter.
      boolean modified = typeCombo.isModified();
      boolean valueModified = false;

      var type = typeCombo.selectedControlType();
      if (type.isDownstreamFlow()) valueModified = ratingCurveTable.isModified();
      if (type.isSpecifiedStage()) valueModified = stageGageCombo.isModified();
      if (type.isFixedStage()) valueModified = fixedStageField.isModified();

      return modified || valueModified;
   }

   private void fireRefresh() {
      changeSupport.firePropertyChange("Refresh", null, null);
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      changeSupport.addPropertyChangeListener(listener);
   }

   // The name the reservoir editor uses for addPropertyChangeListener.
   public void addRefreshListener(PropertyChangeListener listener) {
      addPropertyChangeListener(listener);
   }

   @Override
   public void apply() {
      var type = typeCombo.selectedControlType();
      // A missing table or gage selection becomes an empty string, so the setters below never
      // receive null from these two.
      var ratingCurve = Optional.ofNullable(ratingCurveTable.getValue()).orElse("");
      var stageGage = Optional.ofNullable(stageGageCombo.getSelectedValue()).orElse("");
      var fixedStage = fixedStageField.getText();

      /* set tail water type */
      applyTailwaterType(type);

      /* set rating curve table name */
      applyRatingCurveTable(type.isDownstreamFlow() ? ratingCurve : "");

      /* set stage gage name */
      applyStageGageTable(type.isSpecifiedStage() ? stageGage : "");

      /* set fixed stage */
      applyFixedStage(type.isFixedStage() ? fixedStage : "");
   }

   private void applyTailwaterType(OutflowControlType type) {
      tailwater.setCondition(type);
   }

   private void applyRatingCurveTable(String table) {
      tailwater.setTableName(table);
   }

   private void applyStageGageTable(String gage) {
      tailwater.setGageName(gage);
   }

   private void applyFixedStage(String value) {
      tailwater.setFixedStageValue(value);
   }

   private TailwaterSide currentTailwaterType() {
      // The side comes from the Tailwater object itself, so it agrees with the object picked in
      // the constructor.
      return tailwater.isMain() ? TailwaterSide.MAIN : TailwaterSide.AUXILIARY;
   }

   public void reset() {
      // Performs the same four writes as apply with the type set to NONE, clearing the table, gage
      // and fixed stage.
      applyTailwaterType(OutflowControlType.NONE);
      applyRatingCurveTable("");
      applyStageGageTable("");
      applyFixedStage("");
   }
}
