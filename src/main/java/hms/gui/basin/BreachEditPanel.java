/*
 * Swing form for the dam-breach settings of a reservoir's controlled-outflow route, whose breach
 * is either an overtop breach or a piping breach, each with its own set of rows. Controls are
 * built from the active breach, apply() writes their text back through the breach's string
 * setters, and reload() pushes model values to the fields through tasks queued with
 * SwingUtilities.invokeLater. The form is laid out by appending components three per row and
 * trimming the container back to fixed counts before re-adding rows, so add order and those counts
 * must stay in step. Choosing the other dam-break method replaces the route's breach and rebuilds
 * everything.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.CurveChooserDialog;
import hms.gui.ChooserDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.BreachBase;
import hms.model.basin.hydraulics.OvertopBreach;
import hms.model.basin.hydraulics.PipingBreach;
import hms.model.basin.hydraulics.ProgressionMethod;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.hydraulics.TriggerMethod;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.DateFormatter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The panel is its own ActionListener. The dam-break method box, trigger method box, progression
 * method box and curve chooser button each carry a distinct action command, and actionPerformed
 * dispatches on that string.
 */
public class BreachEditPanel extends ElementEditorBase implements ActionListener {
   /**
    * Route element taken from the reservoir. It owns the breach and is asked for a new one when
    * the dam-break method changes; dispose sets it to null.
    */
   protected ControlledOutflowRoute element;
   /**
    * At most one of overtopBreach and pipingBreach is non-null. The constructor sets only the one
    * matching the route's breach, and each switch method nulls the other before setting its own.
    * Nearly every method below branches on which of the two is set.
    */
   protected OvertopBreach overtopBreach = null;
   protected PipingBreach pipingBreach = null;

   /**
    * Bold label showing the reservoir name; it is display only and is not checked by needsSave.
    */
   protected JLabel nameValue;

   /**
    * Holds the two breach kinds by their localized names; its selection decides which build method
    * actionPerformed runs and which breach the route is given.
    */
   protected ComboBox<String> dambreakMethodBox;

   /**
    * Main or auxiliary direction of the breach; both breach kinds offer the same two localized
    * choices, sorted by the project comparator.
    */
   protected FormLabel directionLabel;
   protected ComboBox<String> directionBox;

   /**
    * Each ValueField below is created by the build method of the active breach, prefilled with the
    * model value's text when that value is set and left empty otherwise; its FormLabel shows the
    * message text followed by the value's units in parentheses.
    */
   protected ValueField bottomElevField;
   protected FormLabel bottomElevLabel;

   protected ValueField widthField;
   protected FormLabel widthLabel;

   protected ValueField rightSideField;
   protected FormLabel rightSideLabel;

   protected ValueField leftSideField;
   protected FormLabel leftSideLabel;

   protected ValueField topElevField;
   protected FormLabel topElevLabel;

   /**
    * Development time of the breach; shared by both breach kinds and placed as the last row before
    * the trigger method row.
    */
   protected ValueField timeField;
   protected FormLabel timeLabel;

   /**
    * Elevation, elevation with duration, or time; the selection decides which trigger rows
    * layoutTriggerFields adds and which trigger setters apply() calls.
    */
   protected ComboBox<String> triggerMethodBox;
   protected FormLabel triggerMethodLabel;

   /**
    * Trigger date and time are edited as two separate fields and joined with a comma and space
    * before parsing in apply().
    */
   protected ValueField triggerDateField;
   protected FormLabel triggerDateLabel;

   protected ValueField triggerTimeField;
   protected FormLabel triggerTimeLabel;

   /**
    * Trigger elevation is shown for both elevation methods, trigger duration only for elevation
    * with duration.
    */
   protected ValueField triggerElevField;
   protected FormLabel triggerElevLabel;

   protected ValueField triggerDurField;
   protected FormLabel triggerDurLabel;

   /**
    * Linear, sine or user-defined progression; only the user-defined choice adds the curve row
    * beneath it.
    */
   protected ComboBox<String> progressionMethodBox;
   protected FormLabel progressionMethodLabel;

   /**
    * Index 0 is always the none entry inserted by populateCurves; real curve names, sorted, start
    * at index 1.
    */
   protected ComboBox<String> curveBox;
   protected FormLabel curveLabel;
   /**
    * Opens a CurveChooserDialog over the entries of curveBox; it fills the third cell of the curve
    * row in place of an invisible pad.
    */
   protected JButton curveChooserButton;

   /**
    * The two piping-only fields are created only by buildPipingFields, so they stay null for a
    * panel that has only ever shown an overtop breach; needsSave guards them with null checks for
    * that reason.
    */
   protected ValueField pipeElevField;
   protected FormLabel pipeElevLabel;

   protected ValueField pipeCoefField;
   protected FormLabel pipeCoefLabel;

   /**
    * Created in the constructor and again at the end of apply(); released at the start of apply()
    * and in dispose().
    */
   private BreachDataListener dataListener;
   private PercentTableDataListener timeSeriesHelper;

   /**
    * Only the controller matching the active breach exists at a time and the other stays null,
    * which the try blocks that catch NullPointerException rely on.
    */
   private ControlPanelHydraulicsListener overtopController;
   private ControlPanelAuxHydraulicsListener pipingController;

   /**
    * The route's breach decides which breach field and controller are set; if it is neither kind,
    * both stay null and no breach-specific rows are laid out. initComponents runs last because it
    * reads those fields to choose the form to build.
    */
   public BreachEditPanel(BasinModel2 basinModel, Reservoir element) {
      super(element, basinModel);
      // The reservoir's route element must be a ControlledOutflowRoute; any other type makes this
      // cast throw ClassCastException.
      this.element = (ControlledOutflowRoute) element.getRouteElement();
      BreachBase breach = this.element.getBreach();
      if (breach instanceof OvertopBreach) {
         overtopBreach = (OvertopBreach) breach;
         overtopController = new ControlPanelHydraulicsListener(this, overtopBreach);
      } else if (breach instanceof PipingBreach) {
         pipingBreach = (PipingBreach) breach;
         pipingController = new ControlPanelAuxHydraulicsListener(this, pipingBreach);
      }
      // Built with this panel twice and the reservoir from the editor base; apply() recreates it
      // with the same arguments.
      dataListener = new BreachDataListener(this, this, reservoir);
      timeSeriesHelper = new PercentTableDataListener(this, ProjectDataRegistry.getPairedDataContainer());
      initComponents();
   }

   /**
    * Determines if the user has made any changes to the contents of the editor.
    *
    * @param type The node type to check for changes.
    * @return true if there are changes, false otherwise.
    */
   @Override
   public boolean needsSave(NodeType type) {
      // Only basin nodes are tracked; any other node type reports no unsaved changes. Controls
      // common to both breach kinds are checked directly because both build methods create them,
      // while the piping fields are null-checked because only buildPipingFields creates them. The
      // curve chooser button holds no value and is not checked.
      if (type.equals(NodeType.BASIN)) {
         return (dambreakMethodBox.isModified() || directionBox.isModified() || bottomElevField.isModified()
               || widthField.isModified() || timeField.isModified() || rightSideField.isModified()
               || curveBox.isModified() || progressionMethodBox.isModified() || leftSideField.isModified()
               || topElevField.isModified() || triggerDateField.isModified() || triggerTimeField.isModified()
               || triggerDurField.isModified() || triggerElevField.isModified() || triggerMethodBox.isModified()
               || (pipeCoefField != null && pipeCoefField.isModified())
               || (pipeElevField != null && pipeElevField.isModified()));
      } else
         return false;
   }

   /**
    * Releases resources used by the object.
    */
   @Override
   public void dispose() {
      // Base cleanup runs first, then each listener reference is released. Each try block swallows
      // the NullPointerException raised when that reference is already null, so dispose completes
      // whichever breach was active and even when an earlier dispose has cleared the references.
      super.dispose();
      try {
         dataListener.release();
         dataListener = null;
      } catch (NullPointerException x) {
      }
      try {
         timeSeriesHelper.refresh();
         timeSeriesHelper = null;
      } catch (NullPointerException x) {
      }
      try {
         overtopController.detach();
         overtopController = null;
      } catch (NullPointerException x) {
      }
      try {
         pipingController.detach();
         pipingController = null;
      } catch (NullPointerException x) {
      }
      // Drops the model references and sets the inherited disposed flag after the listeners are
      // gone.
      element = null;
      overtopBreach = null;
      pipingBreach = null;
      disposed = true;
   }

   /**
    * @see ElementEditorBase#initComponents()
    */
   @Override
   public void initComponents() {
      // Builds the three fixed rows first: the header row, the name row and the dam-break method
      // row, nine components in all, which is the count layoutComponents trims back to.
      super.initComponents();

      // set properties of the editor's components and add the components to the
      // editor
      Font font = getFont(), boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
      JLabel nameLabel = new JLabel(Messages.get("Element_Name_L"));
      nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      nameLabel.setToolTipText(Messages.get("Element_Name_TT"));
      nameLabel.setFont(boldFont);

      nameValue = new JLabel(reservoir.getName());
      nameValue.setHorizontalAlignment(SwingConstants.LEADING);
      nameValue.setFont(boldFont);

      JLabel dambreakMethodLabel = new JLabel(Messages.get("ElementReservoir_DamBreak_Method_L"));
      dambreakMethodLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      dambreakMethodLabel.setToolTipText(Messages.get("ElementReservoir_DamBreak_Method_TT"));

      // Both names are sorted with the project comparator, so the order on screen follows that
      // comparator, not the order added.
      Vector<String> dambreakChoices = new Vector<String>();
      dambreakChoices.add(Messages.get("ROB_Name"));
      dambreakChoices.add(Messages.get("RPI_Name"));
      Collections.sort(dambreakChoices, DataUtil.comparator());
      dambreakMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
      dambreakMethodBox.setModel(new DefaultComboBoxModel<>(dambreakChoices));
      // Selection and original value come from the active breach before the listener is attached
      // below, so this initial choice never reaches actionPerformed. The matching build method
      // creates every breach control before layoutComponents needs them; with neither breach, no
      // breach controls exist.
      if (overtopBreach != null) {
         dambreakMethodBox.setSelectedItem(Messages.get("ROB_Name"));
         dambreakMethodBox.setOriginalValue(Messages.get("ROB_Name"));
         buildOvertopFields();
      } else if (pipingBreach != null) {
         dambreakMethodBox.setSelectedItem(Messages.get("RPI_Name"));
         dambreakMethodBox.setOriginalValue(Messages.get("RPI_Name"));
         buildPipingFields();
      }
      dambreakMethodBox.setActionCommand("dambreak_method");
      dambreakMethodBox.addActionListener(this);

      // The indices used below run over rows 0 to 16 and columns 0 to 2. Seventeen rows is the
      // most the piping form can fill: header, name and method rows, ten piping rows, two trigger
      // rows, the progression row and the curve row, 3 + 10 + 2 + 1 + 1 = 17.
      TableLayout layout = new TableLayout(17, 3);
      // Rows 0 to 2, the header, name and method rows, get their own weights and fills; every row
      // uses the default height.
      layout.setRowWeight(0, 0.75);
      layout.setRowWeight(1, 0.5);
      layout.setRowWeight(2, 1.0);
      layout.setRowFill(0, TableLayout.LABEL_FILL);
      layout.setRowFill(1, TableLayout.FIELD_FILL);
      layout.setRowFill(2, TableLayout.BUTTON_FILL);
      layout.setRowHeight(0, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(1, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(2, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(3, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(4, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(5, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(6, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(7, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(8, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(9, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(10, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(11, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(12, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(13, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(14, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(15, TableLayout.DEFAULT_HEIGHT);
      layout.setRowHeight(16, TableLayout.DEFAULT_HEIGHT);
      layout.setRowPadding(12, 4, 4, 4);
      layout.setRowGap(2);
      layout.setColumnGap(4);
      layout.setCellAnchor(0, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(1, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(2, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(3, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(4, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(5, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(6, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(7, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(8, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(9, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(10, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(11, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(12, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(13, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(14, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(15, 0, TableLayout.DEFAULT_CELL);
      layout.setCellAnchor(16, 0, TableLayout.DEFAULT_CELL);
      layout.setCellFill(0, 0, TableLayout.DEFAULT_CELL);
      // Only the middle column takes extra weight, so labels and the chooser button sit in columns
      // that take none.
      layout.setColumnWeight(0, 0.0);
      layout.setColumnWeight(1, 1.0);
      layout.setColumnWeight(2, 0.0);
      setLayout(layout);

      // headerLeft, headerCenter and headerRight are inherited fields and make up the first row of
      // three.
      add(headerLeft);
      add(headerCenter);
      add(headerRight);

      add(nameLabel);
      add(nameValue);
      // An invisible button pads each two-control row to three components, so every row adds
      // exactly three and the fixed counts used when trimming stay valid.
      JButton dummy;
      dummy = new JButton();
      dummy.setVisible(false);
      add(dummy);

      add(dambreakMethodLabel);
      add(dambreakMethodBox);
      dummy = new JButton();
      dummy.setVisible(false);
      add(dummy);

      // Appends the rows for the active breach after the nine fixed components and applies the
      // enabled state.
      layoutComponents(true);
   }

   /**
    * Creates every control for a piping breach from its current model values: the rows shared with
    * the overtop form plus the initial piping elevation and piping coefficient. For example, units
    * of ft give a label ending " (ft)". Nothing is added to the panel here; layoutComponents
    * places the controls.
    */
   private void buildPipingFields() {

      directionLabel = new FormLabel(Messages.get("ROB_Direction_L"), false);
      directionLabel.setToolTipText(Messages.get("ROB_Direction_TT"));
      directionBox = new ComboBox<>(DataFormats.DateFormat.create());
      // The model must be filled before selectPipingDirection, which picks one of its entries and
      // records it as the unmodified value.
      populatePipingDirections();
      selectPipingDirection();

      String bottomElevUnits = " (" + pipingBreach.copyBaseElevation().getUnits() + ")";
      String bottomElevStr = Messages.get("ROB_BElev_L").concat(bottomElevUnits);
      bottomElevLabel = new FormLabel(bottomElevStr, true);
      bottomElevLabel.setToolTipText(Messages.get("ROB_BElev_TT"));
      if (pipingBreach.copyBaseElevation().isSet()) {
         bottomElevField = new ValueField(pipingBreach.copyBaseElevation().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         bottomElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String widthUnits = " (" + pipingBreach.getBottomWidth().getUnits() + ")";
      String widthStr = Messages.get("ROB_BWidth_L").concat(widthUnits);
      widthLabel = new FormLabel(widthStr, true);
      widthLabel.setToolTipText(Messages.get("ROB_BWidth_TT"));
      if (pipingBreach.getBottomWidth().isSet()) {
         widthField = new ValueField(pipingBreach.getBottomWidth().toString(), DataFormats.DateTextFilter.create());
      } else {
         widthField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String rightSideUnits = " (" + pipingBreach.getRightSideSlope().getUnits() + ")";
      String rightSideStr = Messages.get("ROB_RightSide_L").concat(rightSideUnits);
      rightSideLabel = new FormLabel(rightSideStr, true);
      rightSideLabel.setToolTipText(Messages.get("ROB_RightSide_TT"));
      if (pipingBreach.getRightSideSlope().isSet()) {
         rightSideField = new ValueField(pipingBreach.getRightSideSlope().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         rightSideField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String leftSideUnits = " (" + pipingBreach.getLeftSideSlope().getUnits() + ")";
      String leftSideStr = Messages.get("ROB_LeftSide_L").concat(leftSideUnits);
      leftSideLabel = new FormLabel(leftSideStr, true);
      leftSideLabel.setToolTipText(Messages.get("ROB_LeftSide_TT"));
      if (pipingBreach.getLeftSideSlope().isSet()) {
         leftSideField = new ValueField(pipingBreach.getLeftSideSlope().toString(), DataFormats.DateTextFilter.create());
      } else {
         leftSideField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String topElevUnits = " (" + pipingBreach.getTopElevation().getUnits() + ")";
      String topElevStr = Messages.get("ROB_TopElev_L").concat(topElevUnits);
      topElevLabel = new FormLabel(topElevStr, true);
      topElevLabel.setToolTipText(Messages.get("ROB_TopElev_TT"));
      if (pipingBreach.getTopElevation().isSet()) {
         topElevField = new ValueField(pipingBreach.getTopElevation().toString(), DataFormats.DateTextFilter.create());
      } else {
         topElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String pipeElevUnits = " (" + pipingBreach.getInitialPipingElev().getUnits() + ")";
      String pipeElevStr = Messages.get("RPI_PipeElev_L").concat(pipeElevUnits);
      pipeElevLabel = new FormLabel(pipeElevStr, true);
      pipeElevLabel.setToolTipText(Messages.get("RPI_PipeElev_TT"));
      if (pipingBreach.getInitialPipingElev().isSet()) {
         pipeElevField = new ValueField(pipingBreach.getInitialPipingElev().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         pipeElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      // The piping coefficient label has no units suffix, unlike the other numeric rows.
      pipeCoefLabel = new FormLabel(Messages.get("RPI_PipeCoef_L"), true);
      pipeCoefLabel.setToolTipText(Messages.get("RPI_PipeCoef_TT"));
      if (pipingBreach.getPipingCoeff().isSet()) {
         pipeCoefField = new ValueField(pipingBreach.getPipingCoeff().toString(), DataFormats.DateTextFilter.create());
      } else {
         pipeCoefField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String timeUnits = " (" + pipingBreach.getDevelopmentTime().getUnits() + ")";
      String timeStr = Messages.get("ROB_Time_L").concat(timeUnits);
      timeLabel = new FormLabel(timeStr, true);
      timeLabel.setToolTipText(Messages.get("ROB_Time_TT"));
      if (pipingBreach.getDevelopmentTime().isSet()) {
         timeField = new ValueField(pipingBreach.getDevelopmentTime().toString(), DataFormats.DateTextFilter.create());
      } else {
         timeField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      triggerMethodLabel = new FormLabel(Messages.get("ROB_TriggerMethod_L"), false);
      triggerMethodLabel.setToolTipText(Messages.get("ROB_TriggerMethod_TT"));

      // The three localized names are sorted by the project comparator; refreshTriggerMethod, the
      // layout methods and apply() match the selection against these same message keys, so all of
      // them must use the same keys.
      Vector<String> triggerChoices = new Vector<String>();
      triggerChoices.add(Messages.get("ROB_TriggerMethod_Elev"));
      triggerChoices.add(Messages.get("ROB_TriggerMethod_ElevDur"));
      triggerChoices.add(Messages.get("ROB_TriggerMethod_Time"));
      Collections.sort(triggerChoices, DataUtil.comparator());
      // refreshTriggerMethod(true) selects the model's method before the listener is attached, so
      // building the form does not start a trigger-row relayout through actionPerformed.
      triggerMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
      triggerMethodBox.setModel(new DefaultComboBoxModel<>(triggerChoices));
      refreshTriggerMethod(true);
      triggerMethodBox.setActionCommand("ov_trigger_method");
      triggerMethodBox.addActionListener(this);

      String triggerElevUnits = " (" + pipingBreach.getTriggerElevation().getUnits() + ")";
      String triggerElevStr = Messages.get("ROB_TriggerElev_L").concat(triggerElevUnits);
      triggerElevLabel = new FormLabel(triggerElevStr, true);
      triggerElevLabel.setToolTipText(Messages.get("ROB_TriggerElev_TT"));
      if (pipingBreach.getTriggerElevation().isSet()) {
         triggerElevField = new ValueField(pipingBreach.getTriggerElevation().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         triggerElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String triggerDurUnits = " (" + pipingBreach.getTriggerDuration().getUnits() + ")";
      String triggerDurStr = Messages.get("ROB_TriggerDur_L").concat(triggerDurUnits);
      triggerDurLabel = new FormLabel(triggerDurStr, true);
      triggerDurLabel.setToolTipText(Messages.get("ROB_TriggerDur_TT"));
      if (pipingBreach.getTriggerDuration().isSet()) {
         triggerDurField = new ValueField(pipingBreach.getTriggerDuration().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         triggerDurField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      // A null trigger date-time leaves both the date and the time field empty; otherwise the
      // single value is split into a date string and a short time string.
      LocalDateTime triggerDateTime = pipingBreach.getTriggerDateTime();
      triggerDateLabel = new FormLabel(Messages.get("ROB_TriggerDate_L"), true);
      triggerDateLabel.setToolTipText(Messages.get("ROB_TriggerDate_TT"));
      triggerTimeLabel = new FormLabel(Messages.get("ROB_TriggerTime_L"), true);
      triggerTimeLabel.setToolTipText(Messages.get("ROB_TriggerTime_TT"));
      if (triggerDateTime != null) {
         String triggerDate = DateFormatter.formatDate(triggerDateTime);
         triggerDateField = new ValueField(triggerDate, DataFormats.DateTextFilter.create());
         String triggerTime = DateFormatter.formatShortTime(triggerDateTime);
         triggerTimeField = new ValueField(triggerTime, DataFormats.DateTextFilter.create());
      } else {
         triggerDateField = new ValueField("", DataFormats.DateTextFilter.create());
         triggerTimeField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      progressionMethodLabel = new FormLabel(Messages.get("ROB_ProgressionMethod_L"), false);
      progressionMethodLabel.setToolTipText(Messages.get("ROB_ProgressionMethod_TT"));

      // Same pattern as the trigger choices: three localized names sorted by the project
      // comparator and matched by message key elsewhere.
      Vector<String> progressionChoices = new Vector<String>();
      progressionChoices.add(Messages.get("ROB_ProgressionMethod_Linear"));
      progressionChoices.add(Messages.get("ROB_ProgressionMethod_Sine"));
      progressionChoices.add(Messages.get("ROB_ProgressionMethod_User"));
      Collections.sort(progressionChoices, DataUtil.comparator());
      progressionMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
      progressionMethodBox.setModel(new DefaultComboBoxModel<>(progressionChoices));
      // The model's progression method is selected before the listener is attached, for the same
      // reason as the trigger box.
      refreshProgressionMethod(true);
      progressionMethodBox.setActionCommand("ov_progression_method");
      progressionMethodBox.addActionListener(this);

      curveLabel = new FormLabel(Messages.get("ROB_ProgressionCurve_L"), true);
      curveLabel.setToolTipText(Messages.get("ROB_ProgressionCurve_TT"));
      curveBox = new ComboBox<>(DataFormats.DateFormat.create());
      curveChooserButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
      // The chooser button is made square, its side matching the curve box's maximum, minimum and
      // preferred heights in turn, so it lines up with the box in the curve row.
      int height, minimumHeight, maximumHeight, preferredHeight;
      maximumHeight = (int) (curveBox.getMaximumSize().getHeight());
      minimumHeight = (int) (curveBox.getMinimumSize().getHeight());
      preferredHeight = (int) (curveBox.getPreferredSize().getHeight());
      curveChooserButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
      curveChooserButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
      curveChooserButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
      height = (int) curveBox.getSize().getHeight();
      curveChooserButton.setSize(height, height);
      curveChooserButton.setToolTipText(Messages.get("ROB_ProcressionChooser_TT"));
      curveChooserButton.setActionCommand("ov_curve_chooser");
      curveChooserButton.addActionListener(this);

      // The curve list must exist before refreshCurveSelection, which selects the breach's curve
      // name among these entries or falls back to the none entry.
      populateCurves();
      refreshCurveSelection(true);
   }

   /**
    * Creates the overtop breach controls the same way buildPipingFields does, without the two
    * piping rows, reassigning the shared control fields so the new controls replace any built for
    * the previous breach.
    */
   private void buildOvertopFields() {

      directionLabel = new FormLabel(Messages.get("ROB_Direction_L"), false);
      directionLabel.setToolTipText(Messages.get("ROB_Direction_TT"));
      directionBox = new ComboBox<>(DataFormats.DateFormat.create());
      populateOvertopDirections();
      // Selection and original value of the direction box come from the overtop breach before
      // layout, so a freshly built form is not reported as modified.
      selectOvertopDirection();

      String bottomElevUnits = " (" + overtopBreach.copyBaseElevation().getUnits() + ")";
      String bottomElevStr = Messages.get("ROB_BElev_L").concat(bottomElevUnits);
      bottomElevLabel = new FormLabel(bottomElevStr, true);
      bottomElevLabel.setToolTipText(Messages.get("ROB_BElev_TT"));
      if (overtopBreach.copyBaseElevation().isSet()) {
         bottomElevField = new ValueField(overtopBreach.copyBaseElevation().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         bottomElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String widthUnits = " (" + overtopBreach.getBottomWidth().getUnits() + ")";
      String widthStr = Messages.get("ROB_BWidth_L").concat(widthUnits);
      widthLabel = new FormLabel(widthStr, true);
      widthLabel.setToolTipText(Messages.get("ROB_BWidth_TT"));
      if (overtopBreach.getBottomWidth().isSet()) {
         widthField = new ValueField(overtopBreach.getBottomWidth().toString(), DataFormats.DateTextFilter.create());
      } else {
         widthField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String rightSideUnits = " (" + overtopBreach.getRightSideSlope().getUnits() + ")";
      String rightSideStr = Messages.get("ROB_RightSide_L").concat(rightSideUnits);
      rightSideLabel = new FormLabel(rightSideStr, true);
      rightSideLabel.setToolTipText(Messages.get("ROB_RightSide_TT"));
      if (overtopBreach.getRightSideSlope().isSet()) {
         rightSideField = new ValueField(overtopBreach.getRightSideSlope().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         rightSideField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String leftSideUnits = " (" + overtopBreach.getLeftSideSlope().getUnits() + ")";
      String leftSideStr = Messages.get("ROB_LeftSide_L").concat(leftSideUnits);
      leftSideLabel = new FormLabel(leftSideStr, true);
      leftSideLabel.setToolTipText(Messages.get("ROB_LeftSide_TT"));
      if (overtopBreach.getLeftSideSlope().isSet()) {
         leftSideField = new ValueField(overtopBreach.getLeftSideSlope().toString(), DataFormats.DateTextFilter.create());
      } else {
         leftSideField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String topElevUnits = " (" + overtopBreach.getTopElevation().getUnits() + ")";
      String topElevStr = Messages.get("ROB_TopElev_L").concat(topElevUnits);
      topElevLabel = new FormLabel(topElevStr, true);
      topElevLabel.setToolTipText(Messages.get("ROB_TopElev_TT"));
      if (overtopBreach.getTopElevation().isSet()) {
         topElevField = new ValueField(overtopBreach.getTopElevation().toString(), DataFormats.DateTextFilter.create());
      } else {
         topElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String timeUnits = " (" + overtopBreach.getDevelopmentTime().getUnits() + ")";
      String timeStr = Messages.get("ROB_Time_L").concat(timeUnits);
      timeLabel = new FormLabel(timeStr, true);
      timeLabel.setToolTipText(Messages.get("ROB_Time_TT"));
      if (overtopBreach.getDevelopmentTime().isSet()) {
         timeField = new ValueField(overtopBreach.getDevelopmentTime().toString(), DataFormats.DateTextFilter.create());
      } else {
         timeField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      triggerMethodLabel = new FormLabel(Messages.get("ROB_TriggerMethod_L"), false);
      triggerMethodLabel.setToolTipText(Messages.get("ROB_TriggerMethod_TT"));

      Vector<String> triggerChoices = new Vector<String>();
      triggerChoices.add(Messages.get("ROB_TriggerMethod_Elev"));
      triggerChoices.add(Messages.get("ROB_TriggerMethod_ElevDur"));
      triggerChoices.add(Messages.get("ROB_TriggerMethod_Time"));
      Collections.sort(triggerChoices, DataUtil.comparator());
      triggerMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
      triggerMethodBox.setModel(new DefaultComboBoxModel<>(triggerChoices));
      // Trigger selection is set from the model before the listener is attached, as in the piping
      // form.
      refreshTriggerMethod(true);
      triggerMethodBox.setActionCommand("ov_trigger_method");
      triggerMethodBox.addActionListener(this);

      String triggerElevUnits = " (" + overtopBreach.getTriggerElevation().getUnits() + ")";
      String triggerElevStr = Messages.get("ROB_TriggerElev_L").concat(triggerElevUnits);
      triggerElevLabel = new FormLabel(triggerElevStr, true);
      triggerElevLabel.setToolTipText(Messages.get("ROB_TriggerElev_TT"));
      if (overtopBreach.getTriggerElevation().isSet()) {
         triggerElevField = new ValueField(overtopBreach.getTriggerElevation().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         triggerElevField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      String triggerDurUnits = " (" + overtopBreach.getTriggerDuration().getUnits() + ")";
      String triggerDurStr = Messages.get("ROB_TriggerDur_L").concat(triggerDurUnits);
      triggerDurLabel = new FormLabel(triggerDurStr, true);
      triggerDurLabel.setToolTipText(Messages.get("ROB_TriggerDur_TT"));
      if (overtopBreach.getTriggerDuration().isSet()) {
         triggerDurField = new ValueField(overtopBreach.getTriggerDuration().toString(),
               DataFormats.DateTextFilter.create());
      } else {
         triggerDurField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      // An unset trigger date-time leaves both fields empty; otherwise the value is split into
      // date and short time strings.
      LocalDateTime triggerDateTime = overtopBreach.getTriggerDateTime();
      triggerDateLabel = new FormLabel(Messages.get("ROB_TriggerDate_L"), true);
      triggerDateLabel.setToolTipText(Messages.get("ROB_TriggerDate_TT"));
      triggerTimeLabel = new FormLabel(Messages.get("ROB_TriggerTime_L"), true);
      triggerTimeLabel.setToolTipText(Messages.get("ROB_TriggerTime_TT"));
      if (triggerDateTime != null) {
         String triggerDate = DateFormatter.formatDate(triggerDateTime);
         triggerDateField = new ValueField(triggerDate, DataFormats.DateTextFilter.create());
         String triggerTime = DateFormatter.formatShortTime(triggerDateTime);
         triggerTimeField = new ValueField(triggerTime, DataFormats.DateTextFilter.create());
      } else {
         triggerDateField = new ValueField("", DataFormats.DateTextFilter.create());
         triggerTimeField = new ValueField("", DataFormats.DateTextFilter.create());
      }

      progressionMethodLabel = new FormLabel(Messages.get("ROB_ProgressionMethod_L"), false);
      progressionMethodLabel.setToolTipText(Messages.get("ROB_ProgressionMethod_TT"));

      Vector<String> progressionChoices = new Vector<String>();
      progressionChoices.add(Messages.get("ROB_ProgressionMethod_Linear"));
      progressionChoices.add(Messages.get("ROB_ProgressionMethod_Sine"));
      progressionChoices.add(Messages.get("ROB_ProgressionMethod_User"));
      Collections.sort(progressionChoices, DataUtil.comparator());
      progressionMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
      progressionMethodBox.setModel(new DefaultComboBoxModel<>(progressionChoices));
      refreshProgressionMethod(true);
      progressionMethodBox.setActionCommand("ov_progression_method");
      progressionMethodBox.addActionListener(this);

      curveLabel = new FormLabel(Messages.get("ROB_ProgressionCurve_L"), true);
      curveLabel.setToolTipText(Messages.get("ROB_ProgressionCurve_TT"));
      // Curve box and chooser button are built as in the piping form, with the button sized square
      // to the box's heights.
      curveBox = new ComboBox<>(DataFormats.DateFormat.create());
      curveChooserButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
      int height, minimumHeight, maximumHeight, preferredHeight;
      maximumHeight = (int) (curveBox.getMaximumSize().getHeight());
      minimumHeight = (int) (curveBox.getMinimumSize().getHeight());
      preferredHeight = (int) (curveBox.getPreferredSize().getHeight());
      curveChooserButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
      curveChooserButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
      curveChooserButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
      height = (int) curveBox.getSize().getHeight();
      curveChooserButton.setSize(height, height);
      curveChooserButton.setToolTipText(Messages.get("ROB_ProcressionChooser_TT"));
      curveChooserButton.setActionCommand("ov_curve_chooser");
      curveChooserButton.addActionListener(this);

      populateCurves();
      refreshCurveSelection(true);
   }

   //
   // Field Enabling
   // -------------------------------------------------------------------------

   public void setFieldsEnabled(boolean enable) {
      // enable=true applies the state at once: every control of the active breach is enabled when
      // the basin model permits saving and disabled when it does not. enable=false changes no
      // control here and instead queues a BreachFieldsEnabledTask carrying savePermitted through
      // invokeLater.
      boolean savePermitted = basinModel.savePermitted();
      if (enable) {
         if (savePermitted) {
            dambreakMethodBox.setEnabled(true);
            if (overtopBreach != null) {
               directionBox.setEnabled(true);
               topElevField.setEnabled(true);
               bottomElevField.setEnabled(true);
               widthField.setEnabled(true);
               rightSideField.setEnabled(true);
               leftSideField.setEnabled(true);
               timeField.setEnabled(true);
               triggerMethodBox.setEnabled(true);
               triggerElevField.setEnabled(true);
               triggerDurField.setEnabled(true);
               triggerDateField.setEnabled(true);
               triggerTimeField.setEnabled(true);
               progressionMethodBox.setEnabled(true);
               // The curve box and its chooser are enabled only when the model has at least two
               // entries, the none entry plus one real curve; for example a size of 1, meaning no
               // percent tables exist, disables both.
               if (curveBox.getModel().getSize() < 2) {
                  curveBox.setEnabled(false);
                  curveChooserButton.setEnabled(false);
               } else {
                  curveBox.setEnabled(true);
                  curveChooserButton.setEnabled(true);
               }
            }
            // Same as the overtop branch plus the two piping fields; since at most one breach is
            // set, at most one of these branches runs.
            if (pipingBreach != null) {
               directionBox.setEnabled(true);
               topElevField.setEnabled(true);
               bottomElevField.setEnabled(true);
               widthField.setEnabled(true);
               rightSideField.setEnabled(true);
               leftSideField.setEnabled(true);
               timeField.setEnabled(true);
               triggerMethodBox.setEnabled(true);
               triggerElevField.setEnabled(true);
               triggerDurField.setEnabled(true);
               triggerDateField.setEnabled(true);
               triggerTimeField.setEnabled(true);
               progressionMethodBox.setEnabled(true);
               if (curveBox.getModel().getSize() < 2) {
                  curveBox.setEnabled(false);
                  curveChooserButton.setEnabled(false);
               } else {
                  curveBox.setEnabled(true);
                  curveChooserButton.setEnabled(true);
               }
               pipeElevField.setEnabled(true);
               pipeCoefField.setEnabled(true);
            }
         } else {
            // Without save permission every control of the active breach is disabled, the curve
            // controls included, however many curves exist.
            dambreakMethodBox.setEnabled(false);
            if (overtopBreach != null) {
               directionBox.setEnabled(false);
               topElevField.setEnabled(false);
               bottomElevField.setEnabled(false);
               widthField.setEnabled(false);
               rightSideField.setEnabled(false);
               leftSideField.setEnabled(false);
               timeField.setEnabled(false);
               triggerMethodBox.setEnabled(false);
               triggerElevField.setEnabled(false);
               triggerDurField.setEnabled(false);
               triggerDateField.setEnabled(false);
               triggerTimeField.setEnabled(false);
               progressionMethodBox.setEnabled(false);
               curveBox.setEnabled(false);
               curveChooserButton.setEnabled(false);
            }
            if (pipingBreach != null) {
               directionBox.setEnabled(false);
               topElevField.setEnabled(false);
               bottomElevField.setEnabled(false);
               widthField.setEnabled(false);
               rightSideField.setEnabled(false);
               leftSideField.setEnabled(false);
               timeField.setEnabled(false);
               triggerMethodBox.setEnabled(false);
               triggerElevField.setEnabled(false);
               triggerDurField.setEnabled(false);
               triggerDateField.setEnabled(false);
               triggerTimeField.setEnabled(false);
               progressionMethodBox.setEnabled(false);
               curveBox.setEnabled(false);
               curveChooserButton.setEnabled(false);
               pipeElevField.setEnabled(false);
               pipeCoefField.setEnabled(false);
            }
         }
      } else {
         BreachFieldsEnabledTask setFieldsEnabledTask = new BreachFieldsEnabledTask(this, savePermitted);
         SwingUtilities.invokeLater(setFieldsEnabledTask);
      }
   }

   //
   // Layout
   // --------------------------------------------------------------------------

   void layoutComponents(boolean now) {
      // now=true rebuilds the breach rows immediately on the calling thread; now=false queues a
      // RebuildComponentsTask instead, which is the form reload() uses.
      if (now) {
         // remove any extra components
         int nComponents = getComponentCount();
         // Trims back to the nine fixed components. Each pass removes index 9, so later components
         // shift down and are removed in turn: with 36 components the loop runs 27 times and
         // leaves 9.
         if (nComponents > 9) {
            for (int i = nComponents; i > 9; --i)
               remove(9);
         }
         // Overtop adds eight rows of three, 24 components, bringing the count to 33, the value
         // layoutTriggerFields and layoutProgressionFields trim back to; adding or removing a row
         // here must change that number too.
         if (overtopBreach != null) {
            add(directionLabel);
            add(directionBox);
            JButton dummy;
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(topElevLabel);
            add(topElevField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(bottomElevLabel);
            add(bottomElevField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(widthLabel);
            add(widthField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(leftSideLabel);
            add(leftSideField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(rightSideLabel);
            add(rightSideField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(timeLabel);
            add(timeField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(triggerMethodLabel);
            add(triggerMethodBox);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            layoutTriggerFields(true);
         } else if (pipingBreach != null) {
            add(directionLabel);
            add(directionBox);
            JButton dummy;
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(topElevLabel);
            add(topElevField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(bottomElevLabel);
            add(bottomElevField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(widthLabel);
            add(widthField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(leftSideLabel);
            add(leftSideField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(rightSideLabel);
            add(rightSideField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(pipeElevLabel);
            add(pipeElevField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(pipeCoefLabel);
            add(pipeCoefField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(timeLabel);
            add(timeField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(triggerMethodLabel);
            add(triggerMethodBox);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            layoutTriggerFields(true);
         }
         // The save permission is applied to the freshly added controls, then the container is
         // revalidated and repainted because its children changed.
         setFieldsEnabled(true);
         invalidate();
         validate();
         repaint();
      } else {
         RebuildComponentsTask rct = new RebuildComponentsTask(this);
         SwingUtilities.invokeLater(rct);
      }
   }

   final void layoutTriggerFields(boolean now) {
      // now=true trims back to the end of the trigger method row (33 for overtop, 39 for piping),
      // adds the rows the selected trigger method needs and the progression method row, then hands
      // off to layoutProgressionFields. now=false reads the selected method now and queues a
      // RebuildTriggerFieldsTask with it.
      if (now) {
         // remove any extra components
         int nComponents = getComponentCount();
         if (overtopBreach != null && nComponents > 33) {
            for (int i = nComponents; i > 33; --i)
               remove(33);
         } else if (pipingBreach != null && nComponents > 39) {
            for (int i = nComponents; i > 39; --i)
               remove(39);
         }
         String triggerMethod = (String) triggerMethodBox.getSelectedItem();
         // Elevation needs one row, elevation with duration two, and time two rows for date and
         // time; a selection matching none of the three adds no trigger rows.
         if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Elev"))) {
            add(triggerElevLabel);
            add(triggerElevField);
            JButton dummy;
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_ElevDur"))) {
            add(triggerElevLabel);
            add(triggerElevField);
            JButton dummy;
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(triggerDurLabel);
            add(triggerDurField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Time"))) {
            add(triggerDateLabel);
            add(triggerDateField);
            JButton dummy;
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);

            add(triggerTimeLabel);
            add(triggerTimeField);
            dummy = new JButton();
            dummy.setVisible(false);
            add(dummy);
         }
         // The progression row always follows the trigger rows, so its index depends on the
         // trigger method; layoutProgressionFields recomputes that index from the same selection.
         add(progressionMethodLabel);
         add(progressionMethodBox);
         JButton dummy = new JButton();
         dummy.setVisible(false);
         add(dummy);
         layoutProgressionFields(true);
      } else {
         String triggerMethod = (String) triggerMethodBox.getSelectedItem();
         RebuildTriggerFieldsTask rtft = new RebuildTriggerFieldsTask(this, triggerMethod);
         SwingUtilities.invokeLater(rtft);
      }
   }

   /**
    * Keeps the first offset components and re-adds the curve row only for a user-defined
    * progression. The offset is the trigger-row end (33 or 39) plus the trigger rows and the
    * progression row: 6 for elevation, 9 for elevation with duration or time. For example a piping
    * breach with a time trigger gives 39 + 9 = 48, so every component from index 48 on is removed.
    */
   final void layoutProgressionFields(boolean now) {
      if (now) {
         String triggerMethod = (String) triggerMethodBox.getSelectedItem();
         int offset = 0;
         if (overtopBreach != null) {
            offset = 33;
         } else if (pipingBreach != null) {
            offset = 39;
         }
         if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Elev"))) {
            offset += 6;
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_ElevDur"))) {
            offset += 9;
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Time"))) {
            offset += 9;
         }

         // remove any extra components
         int nComponents = getComponentCount();
         if (nComponents > offset) {
            for (int i = nComponents; i > offset; --i)
               remove(offset);
         }

         // Only the user-defined progression shows the curve row; other methods leave the form
         // ending at the progression row.
         String progressionMethod = (String) progressionMethodBox.getSelectedItem();
         if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_User"))) {
            add(curveLabel);
            add(curveBox);
            add(curveChooserButton);
         }
      } else {
         // Deferred form; the queued task is given only this panel.
         RebuildProgressionFieldsTask rpft = new RebuildProgressionFieldsTask(this);
         SwingUtilities.invokeLater(rpft);
      }
   }

   /**
    * @see ElementEditorBase#hasPendingEdits()
    */
   @Override
   public boolean apply() {

      // Listeners for the breach are released before the model is written and created again at the
      // end with the same arguments as in the constructor, so none of this panel's listeners is
      // attached while the setters below run. The NullPointerException catches cover references
      // that are already null.
      try {
         dataListener.release();
         dataListener = null;
      } catch (NullPointerException x) {
      }
      try {
         overtopController.detach();
         overtopController = null;
      } catch (NullPointerException x) {
      }
      try {
         pipingController.detach();
         pipingController = null;
      } catch (NullPointerException x) {
      }

      // success starts true and turns false if any setter returns a nonzero code. Every setter is
      // still called after an earlier one fails, so valid fields are written even when others are
      // rejected.
      boolean success = true;
      if (overtopBreach != null) {

         // set direction
         String direction = (String) directionBox.getSelectedItem();
         // Direction is matched against the localized names with compareTo; a selection matching
         // neither leaves the auxiliary flag unchanged.
         if (direction.compareTo(Messages.get("ROB_DirectionMain")) == 0) {
            overtopBreach.setAuxiliary(false);
         } else if (direction.compareTo(Messages.get("ROB_DirectionAuxillary")) == 0) {
            overtopBreach.setAuxiliary(true);
         }

         // initialize error targets to default
         int triggerMErr = 0;
         // Codes for rows the chosen methods do not use stay zero, so hidden trigger fields and an
         // unused curve never count as errors.
         int triggerVErr = 0;
         int triggerDErr = 0;
         int progressionMErr = 0;
         int curveErr = 0;

         // set numerical quantities
         int bottomElevErr = overtopBreach.setBottomElevationFromString(bottomElevField.getText());
         // Each numeric setter takes the raw field text and parses it itself; a nonzero return
         // counts as a failure below.
         int widthErr = overtopBreach.setBottomWidthFromString(widthField.getText());
         int rightSideErr = overtopBreach.setRightSideSlopeFromString(rightSideField.getText());
         int leftSideErr = overtopBreach.setLeftSideSlopeFromString(leftSideField.getText());
         int topElevErr = overtopBreach.setTopElevationFromString(topElevField.getText());
         int timeErr = overtopBreach.setDevelopmentTimeFromString(timeField.getText());

         // set trigger method
         String triggerMethod = (String) triggerMethodBox.getSelectedItem();
         // Only the fields of the selected trigger method are written: elevation alone, elevation
         // and duration, or a date-time. The method is set through its enum name as a string.
         if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Elev"))) {
            triggerMErr = overtopBreach.setTriggerMethodFromString(TriggerMethod.ELEVATION.toString());
            triggerVErr = overtopBreach.setTriggerElevationFromString(triggerElevField.getText());
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_ElevDur"))) {
            triggerMErr = overtopBreach.setTriggerMethodFromString(TriggerMethod.ELEVATION_DURATION.toString());
            triggerVErr = overtopBreach.setTriggerElevationFromString(triggerElevField.getText());
            triggerDErr = overtopBreach.setTriggerDurationFromString(triggerDurField.getText());
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Time"))) {
            triggerMErr = overtopBreach.setTriggerMethodFromString(TriggerMethod.TIME.toString());
            String dateString = triggerDateField.getText();
            String timeString = triggerTimeField.getText();
            // The two fields are joined as "date, time" and parsed into one value, and
            // setTriggerDateTime's code becomes the value error for this method.
            triggerVErr = overtopBreach.setTriggerDateTime(DateFormatter.parseDateTime(dateString + ", " + timeString));
         }

         // set progression method
         String progressionMethod = (String) progressionMethodBox.getSelectedItem();
         if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_Linear"))) {
            progressionMErr = overtopBreach.setProgressionMethodFromString(ProgressionMethod.LINEAR.toString());
         } else if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_Sine"))) {
            progressionMErr = overtopBreach.setProgressionMethodFromString(ProgressionMethod.SINE.toString());
         } else if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_User"))) {
            progressionMErr = overtopBreach.setProgressionMethodFromString(ProgressionMethod.USER.toString());
            String curveName = (String) curveBox.getSelectedItem();
            // The none entry is stored as an empty curve name, which refreshCurveSelection maps
            // back to the none entry.
            if (curveName.equals(Messages.get("ROB_ProgressionCurve_None"))) {
               curveErr = overtopBreach.setCurveName("");
            } else {
               curveErr = overtopBreach.setCurveName(curveName);
            }
         }

         // Two checks split the shape and timing values from the method and curve values; either
         // one failing makes success false.
         if (bottomElevErr != 0 || widthErr != 0 || rightSideErr != 0 || leftSideErr != 0 || topElevErr != 0
               || timeErr != 0)
            success = false;

         if (triggerMErr != 0 || triggerVErr != 0 || triggerDErr != 0 || progressionMErr != 0 || curveErr != 0)
            success = false;

      } else if (pipingBreach != null) {

         // set direction
         String direction = (String) directionBox.getSelectedItem();
         if (direction.compareTo(Messages.get("ROB_DirectionMain")) == 0) {
            pipingBreach.setAuxiliary(false);
         } else if (direction.compareTo(Messages.get("ROB_DirectionAuxillary")) == 0) {
            pipingBreach.setAuxiliary(true);
         }

         // initialize error targets to default
         int triggerMErr = 0;
         int triggerVErr = 0;
         int triggerDErr = 0;
         int progressionMErr = 0;
         int curveErr = 0;

         // set numerical quantities
         int bottomElevErr = pipingBreach.setBottomElevationFromString(bottomElevField.getText());
         int widthErr = pipingBreach.setBottomWidthFromString(widthField.getText());
         int rightSideErr = pipingBreach.setRightSideSlopeFromString(rightSideField.getText());
         int leftSideErr = pipingBreach.setLeftSideSlopeFromString(leftSideField.getText());
         int topElevErr = pipingBreach.setTopElevationFromString(topElevField.getText());
         // The piping elevation and coefficient are written only for a piping breach, and their
         // codes join the second check below.
         int pipeElevErr = pipingBreach.setInitialPipingElevFromString(pipeElevField.getText());
         int pipeCoefErr = pipingBreach.setPipingCoeffFromString(pipeCoefField.getText());
         int timeErr = pipingBreach.setDevelopmentTimeFromString(timeField.getText());

         // set trigger method
         String triggerMethod = (String) triggerMethodBox.getSelectedItem();
         if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Elev"))) {
            triggerMErr = pipingBreach.setTriggerMethodFromString(TriggerMethod.ELEVATION.toString());
            triggerVErr = pipingBreach.setTriggerElevationFromString(triggerElevField.getText());
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_ElevDur"))) {
            triggerMErr = pipingBreach.setTriggerMethodFromString(TriggerMethod.ELEVATION_DURATION.toString());
            triggerVErr = pipingBreach.setTriggerElevationFromString(triggerElevField.getText());
            triggerDErr = pipingBreach.setTriggerDurationFromString(triggerDurField.getText());
         } else if (triggerMethod.equals(Messages.get("ROB_TriggerMethod_Time"))) {
            triggerMErr = pipingBreach.setTriggerMethodFromString(TriggerMethod.TIME.toString());
            String dateString = triggerDateField.getText();
            String timeString = triggerTimeField.getText();
            triggerVErr = pipingBreach.setTriggerDateTime(DateFormatter.parseDateTime(dateString + ", " + timeString));
         }

         // set progression method
         String progressionMethod = (String) progressionMethodBox.getSelectedItem();
         if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_Linear"))) {
            progressionMErr = pipingBreach.setProgressionMethodFromString(ProgressionMethod.LINEAR.toString());
         } else if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_Sine"))) {
            progressionMErr = pipingBreach.setProgressionMethodFromString(ProgressionMethod.SINE.toString());
         } else if (progressionMethod.equals(Messages.get("ROB_ProgressionMethod_User"))) {
            progressionMErr = pipingBreach.setProgressionMethodFromString(ProgressionMethod.USER.toString());
            String curveName = (String) curveBox.getSelectedItem();
            if (curveName.equals(Messages.get("ROB_ProgressionCurve_None"))) {
               curveErr = pipingBreach.setCurveName("");
            } else {
               curveErr = pipingBreach.setCurveName(curveName);
            }
         }

         // Same checks as for the overtop breach, with the two piping codes added to the second
         // one.
         if (bottomElevErr != 0 || widthErr != 0 || rightSideErr != 0 || leftSideErr != 0 || topElevErr != 0
               || timeErr != 0)
            success = false;

         if (triggerMErr != 0 || triggerVErr != 0 || triggerDErr != 0 || progressionMErr != 0 || curveErr != 0
               || pipeElevErr != 0 || pipeCoefErr != 0)
            success = false;
      }

      // Recreated whatever the outcome, so the panel listens to the model again even when apply()
      // returns false.
      dataListener = new BreachDataListener(this, this, reservoir);
      if (overtopBreach != null) {
         overtopController = new ControlPanelHydraulicsListener(this, overtopBreach);
      }
      if (pipingBreach != null) {
         pipingController = new ControlPanelAuxHydraulicsListener(this, pipingBreach);
      }

      return success;
   }

   //
   // Direction
   // --------------------------------------------------------------------------

   /**
    * Populates the Overtop breach direction drop-down menu.
    */
   private void populateOvertopDirections() {
      // Does nothing while directionBox has not been created; both names are sorted with the
      // project comparator, so display order follows it.
      if (directionBox != null) {
         Vector<String> directionChoices = new Vector<String>();
         directionChoices.add(Messages.get("ROB_DirectionAuxillary"));
         directionChoices.add(Messages.get("ROB_DirectionMain"));
         Collections.sort(directionChoices, DataUtil.comparator());
         directionBox.setModel(new DefaultComboBoxModel<>(directionChoices));
      }
   }

   /**
    * Select the Overtop breach direction drop-down menu.
    */
   private void selectOvertopDirection() {
      // Both selection and original value are set, so a freshly loaded direction does not count as
      // modified in needsSave.
      if (overtopBreach.isMainDirection()) {
         directionBox.setSelectedItem(Messages.get("ROB_DirectionMain"));
         directionBox.setOriginalValue(Messages.get("ROB_DirectionMain"));
      } else {
         directionBox.setSelectedItem(Messages.get("ROB_DirectionAuxillary"));
         directionBox.setOriginalValue(Messages.get("ROB_DirectionAuxillary"));
      }
   }

   /**
    * Refreshes the Overtop breach direction controls with data from the model.
    */
   final void refreshDirection() {
      // Reads the direction on the calling thread and queues a SetMainDirectionTask to apply it
      // later; requires an active overtop breach.
      boolean main = overtopBreach.isMainDirection();
      SetMainDirectionTask task = new SetMainDirectionTask(this, main);
      SwingUtilities.invokeLater(task);
   }

   /**
    * Populates the Piping breach direction drop-down menu.
    */
   private void populatePipingDirections() {
      if (directionBox != null) {
         Vector<String> directionChoices = new Vector<String>();
         directionChoices.add(Messages.get("ROB_DirectionAuxillary"));
         directionChoices.add(Messages.get("ROB_DirectionMain"));
         Collections.sort(directionChoices, DataUtil.comparator());
         directionBox.setModel(new DefaultComboBoxModel<>(directionChoices));
      }
   }

   /**
    * Select the Piping breach direction drop-down menu.
    */
   private void selectPipingDirection() {
      if (pipingBreach.isMainDirection()) {
         directionBox.setSelectedItem(Messages.get("ROB_DirectionMain"));
         directionBox.setOriginalValue(Messages.get("ROB_DirectionMain"));
      } else {
         directionBox.setSelectedItem(Messages.get("ROB_DirectionAuxillary"));
         directionBox.setOriginalValue(Messages.get("ROB_DirectionAuxillary"));
      }
   }

   /**
    * Refreshes the Piping breach direction controls with data from the model.
    */
   final void refreshPipingDirection() {
      // Reads the piping breach's direction now and queues a SetAuxDirectionTask to apply it
      // later; requires an active piping breach.
      boolean main = pipingBreach.isMainDirection();
      SetAuxDirectionTask task = new SetAuxDirectionTask(this, main);
      SwingUtilities.invokeLater(task);
   }

   //
   // Trigger/Progression Methods
   // --------------------------------------------------------------------------

   final void refreshTriggerMethod(boolean now) {
      // now=true maps the breach's trigger method to its localized entry and sets it as both
      // selection and original value; with no breach the method stays TriggerMethod.DEFAULT, and a
      // method that is none of the three leaves the box untouched. now=false reads the same method
      // now and queues a TriggerMethodUpdater with it.
      if (now) {
         TriggerMethod method = TriggerMethod.DEFAULT;
         if (overtopBreach != null) {
            method = overtopBreach.getTriggerMethod();
         } else if (pipingBreach != null) {
            method = pipingBreach.getTriggerMethod();
         }
         if (method.equals(TriggerMethod.ELEVATION)) {
            triggerMethodBox.setSelectedItem(Messages.get("ROB_TriggerMethod_Elev"));
            triggerMethodBox.setOriginalValue(Messages.get("ROB_TriggerMethod_Elev"));

         } else if (method.equals(TriggerMethod.ELEVATION_DURATION)) {
            triggerMethodBox.setSelectedItem(Messages.get("ROB_TriggerMethod_ElevDur"));
            triggerMethodBox.setOriginalValue(Messages.get("ROB_TriggerMethod_ElevDur"));

         } else if (method.equals(TriggerMethod.TIME)) {
            triggerMethodBox.setSelectedItem(Messages.get("ROB_TriggerMethod_Time"));
            triggerMethodBox.setOriginalValue(Messages.get("ROB_TriggerMethod_Time"));
         }
      } else {
         TriggerMethod method = TriggerMethod.DEFAULT;
         if (overtopBreach != null) {
            method = overtopBreach.getTriggerMethod();
         } else if (pipingBreach != null) {
            method = pipingBreach.getTriggerMethod();
         }
         TriggerMethodUpdater task = new TriggerMethodUpdater(this, method);
         SwingUtilities.invokeLater(task);
      }
   }

   final void refreshProgressionMethod(boolean now) {
      // Same scheme as refreshTriggerMethod for the progression method: the direct path sets
      // selection and original value, the deferred path reads the method now and queues a
      // ProgressionMethodUpdater.
      if (now) {
         ProgressionMethod method = ProgressionMethod.DEFAULT;
         if (overtopBreach != null) {
            method = overtopBreach.getProgressionMethod();
         } else if (pipingBreach != null) {
            method = pipingBreach.getProgressionMethod();
         }
         if (method.equals(ProgressionMethod.LINEAR)) {
            progressionMethodBox.setSelectedItem(Messages.get("ROB_ProgressionMethod_Linear"));
            progressionMethodBox.setOriginalValue(Messages.get("ROB_ProgressionMethod_Linear"));

         } else if (method.equals(ProgressionMethod.SINE)) {
            progressionMethodBox.setSelectedItem(Messages.get("ROB_ProgressionMethod_Sine"));
            progressionMethodBox.setOriginalValue(Messages.get("ROB_ProgressionMethod_Sine"));

         } else if (method.equals(ProgressionMethod.USER)) {
            progressionMethodBox.setSelectedItem(Messages.get("ROB_ProgressionMethod_User"));
            progressionMethodBox.setOriginalValue(Messages.get("ROB_ProgressionMethod_User"));
         }
      } else {
         ProgressionMethod method = ProgressionMethod.DEFAULT;
         if (overtopBreach != null) {
            method = overtopBreach.getProgressionMethod();
         } else if (pipingBreach != null) {
            method = pipingBreach.getProgressionMethod();
         }
         ProgressionMethodUpdater task = new ProgressionMethodUpdater(this, method);
         SwingUtilities.invokeLater(task);
      }
   }

   //
   // Curves
   // --------------------------------------------------------------------------

   protected void populateCurves() {
      // Lists the project's percent-table paired data, sorts their names with the project
      // comparator and inserts the none entry at index 0 afterwards, so none stays first whatever
      // the names. A NullPointerException during the lookup is swallowed, and curveBox then keeps
      // its previous model.
      try {
         List<PairedData> curves = ProjectDataRegistry.getPairedDataContainer().listElements(PairedDataType.PERCENT_TABLE);
         Vector<String> curveNames = new Vector<String>(curves.size());
         for (int i = 0; i < curves.size(); ++i)
            curveNames.add(((DataObserver) curves.get(i)).getName());
         Collections.sort(curveNames, DataUtil.comparator());
         curveNames.add(0, Messages.get("ROB_ProgressionCurve_None"));
         curveBox.setModel(new DefaultComboBoxModel<>(curveNames));
      } catch (NullPointerException x) {
      }
   }

   protected void refreshCurveSelection(boolean now) {
      // now=true selects the breach's curve name and records it as the original value. A null or
      // empty name selects the none entry, and if selecting the name leaves no item selected, the
      // none entry is used instead. now=false reads the name now and queues a
      // ProgressionCurveUpdater with it.
      if (now) {
         String currentCurveName = "";
         if (overtopBreach != null) {
            currentCurveName = overtopBreach.getCurveName();
         } else if (pipingBreach != null) {
            currentCurveName = pipingBreach.getCurveName();
         }
         if (currentCurveName != null && currentCurveName.length() > 0) {
            curveBox.setSelectedItem(currentCurveName);
            curveBox.setOriginalValue(currentCurveName);
            if (curveBox.getSelectedItem() == null) {
               curveBox.setSelectedItem(Messages.get("ROB_ProgressionCurve_None"));
               curveBox.setOriginalValue(Messages.get("ROB_ProgressionCurve_None"));
            }
         } else {
            curveBox.setSelectedItem(Messages.get("ROB_ProgressionCurve_None"));
            curveBox.setOriginalValue(Messages.get("ROB_ProgressionCurve_None"));
         }
      } else {
         String currentCurveName = "";
         if (overtopBreach != null) {
            currentCurveName = overtopBreach.getCurveName();
         } else if (pipingBreach != null) {
            currentCurveName = pipingBreach.getCurveName();
         }
         ProgressionCurveUpdater task = new ProgressionCurveUpdater(this, currentCurveName);
         SwingUtilities.invokeLater(task);
      }
   }

   //
   // Name
   // --------------------------------------------------------------------------

   protected void refreshElementName() {
      // Queues a RefreshElementNameTask; the task is given only this panel.
      RefreshElementNameTask task = new RefreshElementNameTask(this);
      SwingUtilities.invokeLater(task);
   }

   @Override
   public void setElementName(String value) {
      // Queues a BreachNameTask with the new name instead of changing the label on the calling
      // thread.
      BreachNameTask task = new BreachNameTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   @Override
   public void reload() {
      // The method box is synced first so it matches the route's breach type. The active breach's
      // values are then sent to the fields through queued tasks, and the layout rebuild is queued
      // after them, so it runs once they have run. A breach of neither kind gets only the sync.
      syncDambreakMethod();
      if (overtopBreach != null) {
         reloadOvertop();
         layoutComponents(false);
      } else if (pipingBreach != null) {
         reloadPiping();
         layoutComponents(false);
      }
   }

   private void reloadOvertop() {
      // Order follows the form from top to bottom; the trigger and progression selections are
      // refreshed before the curve selection.
      refreshDirection();
      refreshOvertopBottomElev();
      refreshOvertopWidth();
      refreshOvertopRightSide();
      refreshOvertopLeftSide();
      refreshOvertopTopElev();
      refreshOvertopTime();
      refreshTriggerMethod(false);
      refreshOvertopTriggerElev();
      refreshOvertopTriggerDur();
      refreshOvertopTriggerDateTime();
      refreshProgressionMethod(false);
      refreshCurveSelection(false);
   }

   private void reloadPiping() {
      // Same order as reloadOvertop, with the two piping-only values refreshed before the
      // development time.
      refreshPipingDirection();
      refreshPipingBottomElev();
      refreshPipingWidth();
      refreshPipingRightSide();
      refreshPipingLeftSide();
      refreshPipingTopElev();
      refreshPipingPipeElev();
      refreshPipingPipeCoef();
      refreshPipingTime();
      refreshTriggerMethod(false);
      refreshPipingTriggerElev();
      refreshPipingTriggerDur();
      refreshPipingTriggerDateTime();
      refreshProgressionMethod(false);
      refreshCurveSelection(false);
   }

   /**
    * Synchronizes the dambreak method drop-down menu item with the state of the
    * internal breach link.
    */
   private void syncDambreakMethod() {
      // The selection changes only when it differs from the breach's structure type, while the
      // original value is always reset, so after a reload the method box reports no modification.
      // Other structure types leave the box as it is.
      BreachBase breach = element.getBreach();
      String dambreakMethod = (String) dambreakMethodBox.getSelectedItem();
      if (breach.getStructureType().equals(StructureType.OVERTOP_BREACH)) {
         if (dambreakMethod.compareTo(Messages.get("ROB_Name")) != 0) {
            dambreakMethodBox.setSelectedItem(Messages.get("ROB_Name"));
         }
         dambreakMethodBox.setOriginalValue(Messages.get("ROB_Name"));
      } else if (breach.getStructureType().equals(StructureType.PIPING_BREACH)) {
         if (dambreakMethod.compareTo(Messages.get("RPI_Name")) != 0) {
            dambreakMethodBox.setSelectedItem(Messages.get("RPI_Name"));
         }
         dambreakMethodBox.setOriginalValue(Messages.get("RPI_Name"));
      }
   }

   /**
    * Each refresh in this group reads one model value on the calling thread, turns an unset value
    * into an empty string, and queues its own task to put the text in the field; overtop versions
    * require overtopBreach and piping versions pipingBreach.
    */
   final void refreshOvertopBottomElev() {
      String value = "";
      if (overtopBreach.copyBaseElevation().isSet()) {
         value = overtopBreach.copyBaseElevation().toString();
      }
      SetOvertopBottomElevTask task = new SetOvertopBottomElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingBottomElev() {
      String value = "";
      if (pipingBreach.copyBaseElevation().isSet()) {
         value = pipingBreach.copyBaseElevation().toString();
      }
      SetPipingBottomElevTask task = new SetPipingBottomElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   /**
    * Bottom width; an unset value blanks the field.
    */
   final void refreshOvertopWidth() {
      String value = "";
      if (overtopBreach.getBottomWidth().isSet()) {
         value = overtopBreach.getBottomWidth().toString();
      }
      SetOvertopWidthTask task = new SetOvertopWidthTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingWidth() {
      String value = "";
      if (pipingBreach.getBottomWidth().isSet()) {
         value = pipingBreach.getBottomWidth().toString();
      }
      SetPipingWidthTask task = new SetPipingWidthTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshOvertopRightSide() {
      String value = "";
      if (overtopBreach.getRightSideSlope().isSet()) {
         value = overtopBreach.getRightSideSlope().toString();
      }
      SetOvertopRightSideTask task = new SetOvertopRightSideTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingRightSide() {
      String value = "";
      if (pipingBreach.getRightSideSlope().isSet()) {
         value = pipingBreach.getRightSideSlope().toString();
      }
      SetPipingRightSideTask task = new SetPipingRightSideTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshOvertopLeftSide() {
      String value = "";
      if (overtopBreach.getLeftSideSlope().isSet()) {
         value = overtopBreach.getLeftSideSlope().toString();
      }
      SetOvertopLeftSideTask task = new SetOvertopLeftSideTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingLeftSide() {
      String value = "";
      if (pipingBreach.getLeftSideSlope().isSet()) {
         value = pipingBreach.getLeftSideSlope().toString();
      }
      SetPipingLeftSideTask task = new SetPipingLeftSideTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshOvertopTopElev() {
      String value = "";
      if (overtopBreach.getTopElevation().isSet()) {
         value = overtopBreach.getTopElevation().toString();
      }
      SetOvertopTopElevTask task = new SetOvertopTopElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingTopElev() {
      String value = "";
      if (pipingBreach.getTopElevation().isSet()) {
         value = pipingBreach.getTopElevation().toString();
      }
      SetPipingTopElevTask task = new SetPipingTopElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   /**
    * The queued task receives a plain string, so the model is read only here, before the task is
    * queued.
    */
   final void refreshOvertopTime() {
      String value = "";
      if (overtopBreach.getDevelopmentTime().isSet()) {
         value = overtopBreach.getDevelopmentTime().toString();
      }
      SetOvertopTimeTask task = new SetOvertopTimeTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingTime() {
      String value = "";
      if (pipingBreach.getDevelopmentTime().isSet()) {
         value = pipingBreach.getDevelopmentTime().toString();
      }
      SetPipingTimeTask task = new SetPipingTimeTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshOvertopTriggerElev() {
      String value = "";
      if (overtopBreach.getTriggerElevation().isSet()) {
         value = overtopBreach.getTriggerElevation().toString();
      }
      SetOvertopTriggerElevTask task = new SetOvertopTriggerElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingTriggerElev() {
      String value = "";
      if (pipingBreach.getTriggerElevation().isSet()) {
         value = pipingBreach.getTriggerElevation().toString();
      }
      SetPipingTriggerElevTask task = new SetPipingTriggerElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshOvertopTriggerDur() {
      String value = "";
      if (overtopBreach.getTriggerDuration().isSet()) {
         value = overtopBreach.getTriggerDuration().toString();
      }
      SetOvertopTriggerDurTask task = new SetOvertopTriggerDurTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   final void refreshPipingTriggerDur() {
      String value = "";
      if (pipingBreach.getTriggerDuration().isSet()) {
         value = pipingBreach.getTriggerDuration().toString();
      }
      SetPipingTriggerDurTask task = new SetPipingTriggerDurTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   private void refreshOvertopTriggerDateTime() {
      // An unset trigger date-time clears both fields; otherwise it is split into date and short
      // time strings with the same formatter calls the build methods use.
      LocalDateTime triggerDateTime = overtopBreach.getTriggerDateTime();
      String date = "", time = "";
      if (triggerDateTime != null) {
         date = DateFormatter.formatDate(triggerDateTime);
         time = DateFormatter.formatShortTime(triggerDateTime);
      }
      SetOvertopTriggerDateTimeTask task = new SetOvertopTriggerDateTimeTask(this, date, time);
      SwingUtilities.invokeLater(task);
   }

   private void refreshPipingTriggerDateTime() {
      LocalDateTime triggerDateTime = pipingBreach.getTriggerDateTime();
      String date = "", time = "";
      if (triggerDateTime != null) {
         date = DateFormatter.formatDate(triggerDateTime);
         time = DateFormatter.formatShortTime(triggerDateTime);
      }
      SetPipingTriggerDateTimeTask task = new SetPipingTriggerDateTimeTask(this, date, time);
      SwingUtilities.invokeLater(task);
   }

   /**
    * Piping-only value with no overtop counterpart; an unset value blanks the field.
    */
   final void refreshPipingPipeElev() {
      String value = "";
      if (pipingBreach.getInitialPipingElev().isSet()) {
         value = pipingBreach.getInitialPipingElev().toString();
      }
      SetPipingPipeElevTask task = new SetPipingPipeElevTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   /**
    * Piping coefficient; reloadPiping calls it just before the development time.
    */
   final void refreshPipingPipeCoef() {
      String value = "";
      if (pipingBreach.getPipingCoeff().isSet()) {
         value = pipingBreach.getPipingCoeff().toString();
      }
      SetPipingPipeCoefTask task = new SetPipingPipeCoefTask(this, value);
      SwingUtilities.invokeLater(task);
   }

   private void switchToOvertop() {
      // Both controllers are detached, the NullPointerException catches covering whichever is
      // absent, and the piping breach reference is dropped before the route is asked for an
      // overtop breach. The caller must then rebuild and lay out the fields, since the existing
      // controls were built from the old breach.
      try {
         pipingController.detach();
         pipingController = null;
      } catch (NullPointerException x) {
      }
      pipingBreach = null;
      try {
         overtopController.detach();
         overtopController = null;
      } catch (NullPointerException x) {
      }
      // setBreach returns the breach the route now holds, cast to the requested kind, and a fresh
      // controller is attached to it.
      overtopBreach = (OvertopBreach) element.setBreach(StructureType.OVERTOP_BREACH);
      overtopController = new ControlPanelHydraulicsListener(this, overtopBreach);
   }

   private void switchToPiping() {
      // Mirror of switchToOvertop: both controllers are detached, the overtop reference is
      // dropped, and the route is asked for a piping breach that gets its own controller.
      try {
         overtopController.detach();
         overtopController = null;
      } catch (NullPointerException x) {
      }
      overtopBreach = null;
      try {
         pipingController.detach();
         pipingController = null;
      } catch (NullPointerException x) {
      }
      pipingBreach = (PipingBreach) element.setBreach(StructureType.PIPING_BREACH);
      pipingController = new ControlPanelAuxHydraulicsListener(this, pipingBreach);
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Dispatches on the action command string set on each control when it was built.
      String action = event.getActionCommand();

      // Choosing a dam-break method replaces the route's breach, rebuilds every control from it
      // and lays out the form immediately; a selection matching neither name does nothing.
      if (action.compareTo("dambreak_method") == 0) {
         String dambreakMethod = (String) dambreakMethodBox.getSelectedItem();
         if (dambreakMethod.compareTo(Messages.get("ROB_Name")) == 0) {
            switchToOvertop();
            buildOvertopFields();
            layoutComponents(true);
         } else if (dambreakMethod.compareTo(Messages.get("RPI_Name")) == 0) {
            switchToPiping();
            buildPipingFields();
            layoutComponents(true);
         }
      } else if (action.compareTo("ov_trigger_method") == 0) {
         layoutTriggerFields(true);
         invalidate();
         validate();
      } else if (action.compareTo("ov_progression_method") == 0) {
         layoutProgressionFields(true);
         invalidate();
         validate();
      } else if (action.compareTo("ov_curve_chooser") == 0) {
         // Builds a name-to-description map for the chooser, sorted with the project comparator,
         // from every entry after index 0, which is the none entry; each name is looked up again
         // in the registry as a percent table.
         TreeMap curveMap = new TreeMap<>(DataUtil.comparator());
         for (int i = 1; i < curveBox.getModel().getSize(); ++i) {
            DataObserver dobs = ProjectDataRegistry.getTypedElement(curveBox.getModel().getElementAt(i),
                  PairedDataType.PERCENT_TABLE);
            curveMap.put(dobs.getName(), dobs.getDescription());
         }
         CurveChooserDialog chooser = null;
         // the editor sits four containers below either the explorer or a dialog panel
         Component parent = getParent().getParent().getParent().getParent();
         // In the explorer the chooser is owned by the application frame; inside a plain panel the
         // frame is taken three more levels up and cast to Frame. Any other parent leaves chooser
         // null and no dialog opens.
         if (parent instanceof ExplorerPanel) {
            chooser = new CurveChooserDialog(Hms.hmsFrame(), ChooserDialog.CURVE_CHOOSER, curveBox, curveMap,
                  PairedDataType.PERCENT_TABLE);

         } else if (parent instanceof JPanel) {
            Frame frame = (Frame) parent.getParent().getParent().getParent();
            chooser = new CurveChooserDialog(frame, ChooserDialog.CURVE_CHOOSER, curveBox, curveMap,
                  PairedDataType.PERCENT_TABLE);
         }
         if (chooser != null) {
            // The dialog works on curveBox itself, which was passed in with the map.
            chooser.showDialog();
         }
      }
   }

}
