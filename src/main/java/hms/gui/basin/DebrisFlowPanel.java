/*
 * Edits a subbasin's long-term debris-flow erosion settings: relief, burn date, burn area, flow
 * threshold, concentration exponent and a grade curve picked from the project's diameter-percent
 * paired data. The panel fills its fields from the model when built. Model observers then call the
 * refresh methods when values change, and a paired-data listener rebuilds the grade-curve list.
 * apply() writes the field texts back into the model, with the model observers detached during the
 * writes. Text and grade-curve updates are queued on the Swing event thread, and those queued
 * tasks return early once dispose() has set the disposed flag.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DebrisFlowPanel
  extends BasinPanel3
  implements java.awt.event.ActionListener
{
  /**
   * Shared with the observer and listener classes, which log the NullPointerException they catch
   * when a callback arrives after their panel reference was cleared.
   */
  static Logger LOGGER = Logger.getLogger(DebrisFlowPanel.class.getName());
  /**
   * Field initializers run after the superclass constructor, so basin is already set here; the
   * cast requires the subbasin's erosion to be this debris-flow type, otherwise construction fails
   * with ClassCastException.
   */
  private transient UsgsLongTermDebrisFlow debrisFlow = (UsgsLongTermDebrisFlow) this.basin.getErosion();
  public DebrisFlowPanel(Subbasin subbasin, BasinModel2 model) {
    super(subbasin, model);
    // Set in the constructor body, unlike the other listeners, which are built by field
    // initializers that run before this line.
    this.pairedDataListener = new PairedTablePanelListener(this, ProjectDataRegistry.getPairedDataContainer());
    buildUi();
  }
      
  /**
   * Only basin saves are affected; a change in any one of the six editable controls is enough to
   * require one.
   */
  @Override
  public boolean needsSave(NodeType type) {
    return (type.equals(NodeType.BASIN) &&
          (this.concExponentField.isModified()
           || this.reliefField.isModified()
           || this.burnDateField.isModified()
           || this.burnAreaField.isModified()
           || this.flowThresholdField.isModified()
           || this.gradeCurveCombo.isModified()));
  }
  
  /**
   * Each listener and observer is detached and dropped after the superclass cleanup. disposed is
   * set last so that event-thread tasks already queued by the refresh methods do nothing once they
   * run.
   */
  @Override
  public void dispose() {
    super.dispose();
    if (this.basinListener != null) {
      this.basinListener.detach();
      this.basinListener = null;
    }
    if (this.debrisObserver != null) {
      this.debrisObserver.detach();
      this.debrisObserver = null;
    }
    if (this.pairedDataListener != null) {
      // For this listener refresh() is the release call: it runs the superclass refresh and clears
      // the panel reference.
      this.pairedDataListener.refresh();
      this.pairedDataListener = null;
    }
    if (this.gradationObserver != null) {
      this.gradationObserver.detach();
      this.gradationObserver = null;
    }
    this.debrisFlow = null;
    this.disposed = true;
  }
  private JLabel elementNameLabel;
  private JLabel elementNameValueLabel;
  private FormLabel reliefLabel;
  private ValueField reliefField;
  private FormLabel burnDateLabel;
  private ValueField burnDateField;
  private FormLabel burnAreaLabel;
  private ValueField burnAreaField;
  private FormLabel flowThresholdLabel;
  private ValueField flowThresholdField;
  private FormLabel concExponentLabel;
  private ValueField concExponentField;
  private FormLabel gradeCurveLabel;
  private ComboBox<String> gradeCurveCombo;
  private JButton chooserButton;
  /**
   * Initializers run in textual order, so debrisFlow (declared earlier) is already assigned when
   * these observers are built from it.
   */
  private transient BasinPanelListener basinListener = new BasinPanelListener(this, this, this.basin);
  private transient DebrisPanelObserver debrisObserver = new DebrisPanelObserver(this, this.debrisFlow);
  private transient PairedTablePanelListener pairedDataListener;
  /**
   * Bound to the gradation curve object present at construction; apply() rebinds it to whatever
   * getGradationCurve() returns at that time.
   */
  private transient GradationPanelObserver gradationObserver = new GradationPanelObserver(this, this.debrisFlow.getGradationCurve());
  @Override
  public void buildUi()
  {
    super.buildUi();
    Font font = getFont();
    // Style value 1 is Font.BOLD, so both name labels share the panel font at bold weight.
    Font boldFont = new Font(font.getName(), 1, font.getSize());


    this.elementNameLabel = new JLabel(Messages.getText("Element_Name_L"));
    // 4 is SwingConstants.RIGHT, putting the text to the right of any icon.
    this.elementNameLabel.setHorizontalTextPosition(4);
    this.elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
    this.elementNameLabel.setFont(boldFont);
    
    this.elementNameValueLabel = new JLabel(this.basin.getName());
    // 10 is SwingConstants.LEADING, aligning the basin name to the leading edge.
    this.elementNameValueLabel.setHorizontalAlignment(10);
    this.elementNameValueLabel.setFont(boldFont);

    // Label text is the message plus the model value's units in parentheses, so units "X" give
    // "<label> (X)".
    String text2 = Messages.getText("EUSGS_Relief_L").concat(" (" + this.debrisFlow.getRelief().getUnits() + ")");
    this.reliefLabel = new FormLabel(text2, true);
    this.reliefLabel.setToolTipText(Messages.getText("EUSGS_Relief_TT"));
    // Each value field starts with the model value's text when it is defined and empty otherwise;
    // the matching refresh method applies the same rule on later changes.
    if (this.debrisFlow.getRelief().isDefined()) {
      this.reliefField = new ValueField(this.debrisFlow.getRelief().toString(),
          DataFormats.DateTextFilter.createFilter());
    }
    else {
      this.reliefField = new ValueField("", DataFormats.DateTextFilter.createFilter());
    }

    String text3 = Messages.getText("EUSGS_BurnDate_L");
    this.burnDateLabel = new FormLabel(text3, true);
    this.burnDateLabel.setToolTipText(Messages.getText("EUSGS_BurnDate_TT"));
    // Formatted with DataUtil.formatDate, the same formatting refreshBurnDate uses for updates.
    if (this.debrisFlow.getBurnDate().isDateDefined()) {
      this.burnDateField = new ValueField(DataUtil.formatDate(this.debrisFlow.getBurnDate()),
          DataFormats.DateTextFilter.createFilter());
    }
    else {
      this.burnDateField = new ValueField("", DataFormats.DateTextFilter.createFilter());
    }
    
    String text4 = Messages.getText("EUSGS_BurnArea_L").concat(" (" + this.debrisFlow.isErosionActive().getUnits() + ")");
    this.burnAreaLabel = new FormLabel(text4, true);
    this.burnAreaLabel.setToolTipText(Messages.getText("EUSGS_BurnArea_TT"));
    if (this.debrisFlow.isErosionActive().isDefined()) {
      this.burnAreaField = new ValueField(this.debrisFlow.isErosionActive().toString(),
    	  DataFormats.DateTextFilter.createFilter());
    }
    else {
      this.burnAreaField = new ValueField("", DataFormats.DateTextFilter.createFilter());
    }

    String text5 = Messages.getText("EUSGS_FlowThreshold_L").concat(" (" + this.debrisFlow.getFlowRateThreshold().getUnits() + ")");
    this.flowThresholdLabel = new FormLabel(text5, true);
    this.flowThresholdLabel.setToolTipText(Messages.getText("EUSGS_FlowThreshold_TT"));
    if (this.debrisFlow.getFlowRateThreshold().isDefined()) {
      this.flowThresholdField = new ValueField(this.debrisFlow.getFlowRateThreshold().toString(),
          DataFormats.DateTextFilter.createFilter());
    }
    else {
      this.flowThresholdField = new ValueField("", DataFormats.DateTextFilter.createFilter());
    }

    this.concExponentLabel = new FormLabel(Messages.getText("EUSGS_ConcExponent_L"), true);
    this.concExponentLabel.setToolTipText(Messages.getText("EUSGS_ConcExponent_TT"));
    if (this.debrisFlow.computeDefault().isDefined()) {
      this.concExponentField = new ValueField(this.debrisFlow.computeDefault().toString(),
          DataFormats.DateTextFilter.createFilter());
    }
    else {
      this.concExponentField = new ValueField("", DataFormats.DateTextFilter.createFilter());
    }

    this.gradeCurveLabel = new FormLabel(Messages.getText("EUSGS_GradeCurve_L"), false);
    this.gradeCurveLabel.setToolTipText(Messages.getText("EUSGS_GradeCurve_TT"));
    // Starts empty; populateGradeCurves replaces its model below.
    this.gradeCurveCombo = new ComboBox<String>(DataFormats.DateFormat.create());
    this.chooserButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
    // Size the chooser button as a square matching the combo box height
    int i = (int)this.gradeCurveCombo.getMaximumSize().getHeight();
    int j = (int)this.gradeCurveCombo.getMinimumSize().getHeight();
    int k = (int)this.gradeCurveCombo.getPreferredSize().getHeight();
    this.chooserButton.setMaximumSize(new Dimension(i, i));
    this.chooserButton.setMinimumSize(new Dimension(j, j));
    this.chooserButton.setPreferredSize(new Dimension(k, k));
    int m = (int)this.gradeCurveCombo.getSize().getHeight();
    this.chooserButton.setSize(m, m);
    this.chooserButton.setToolTipText(Messages.getText("EUSGS_GradeCurve_Button_TT"));
    // Order matters: the list must exist before a selection is attempted, because selectGradeCurve
    // falls back to the none entry when the saved name cannot be selected. populateGradeCurves
    // also calls setEditable, which needs every field and chooserButton built above.
    populateGradeCurves();
    selectGradeCurve(true);
    this.chooserButton.setActionCommand("grade_curve_browse");
    this.chooserButton.addActionListener(this);


    // Eight rows by two columns, one row per label/value pair added in layoutComponents.
    TableLayout layout = new TableLayout(8, 2);
    layout.setRowWeight(0, 0.75);
    layout.setRowWeight(1, 0.5);
    layout.setColumnAlignment(0, TableLayout.LABEL_ALIGN);
    layout.setColumnAlignment(1, TableLayout.VALUE_ALIGN);
    layout.setRowAlignment(0, TableLayout.CELL_FILL);
    layout.setRowAlignment(1, TableLayout.CELL_FILL);
    layout.setRowAlignment(2, TableLayout.CELL_FILL);
    layout.setRowAlignment(3, TableLayout.CELL_FILL);
    layout.setRowAlignment(4, TableLayout.CELL_FILL);
    layout.setRowAlignment(5, TableLayout.CELL_FILL);
    layout.setRowAlignment(6, TableLayout.CELL_FILL);
    layout.setRowAlignment(7, TableLayout.CELL_FILL);

    layout.setPadding(12, 4, 4, 4);
    layout.setHorizontalGap(2);
    layout.setVerticalGap(4);

    layout.setCellAlignment(0, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(1, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(2, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(3, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(4, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(5, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(6, 0, TableLayout.CELL_ANCHOR);
    layout.setCellAlignment(7, 0, TableLayout.CELL_ANCHOR);
    layout.setColumnCellAlignment(0, 0, TableLayout.CELL_ANCHOR);
    // Column weights of 0 and 1 send spare width to the value column, not the labels.
    layout.setColumnWeight(0, 0.0);
    layout.setColumnWeight(1, 1.0);
    setLayout(layout);
    layoutComponents(true);
    // Called with true, so the enabled states are applied at once on the calling thread, not
    // deferred.
    this.setEditable(true);
  }
  
  /**
   * With true, every component past the first seven is removed, then the pairs are added again, so
   * repeated calls do not stack duplicates. With false only revalidate and repaint run.
   */
  public void layoutComponents(boolean paramBoolean) {
    if (paramBoolean) {
      while (getComponentCount() > 7) {
        remove(7);
      }
      
      // Added as label then value for each row, in the row order of the eight-row layout.
      add(this.nameLabel);
      add(this.nameValueLabel);
      add(this.elementNameLabel);
      add(this.elementNameValueLabel);
      add(this.reliefLabel);
      add(this.reliefField);
      add(this.burnDateLabel);
      add(this.burnDateField);
      add(this.burnAreaLabel);
      add(this.burnAreaField);
      add(this.flowThresholdLabel);
      add(this.flowThresholdField);
      add(this.concExponentLabel);
      add(this.concExponentField);
      add(this.gradeCurveLabel);
      add(this.gradeCurveCombo);
    }
    revalidate();
    repaint();
  }
  
  /**
   * The argument picks immediate (true) or event-thread (false) application. The enabled state
   * itself depends only on save permission and the grade-curve list size.
   */
  public void setEditable(boolean paramBoolean)
  {
    // Read once on the calling thread; the deferred branch captures this value instead of
    // rereading it.
    boolean bool = this.element.savePermitted();
    if (paramBoolean) {
      if (bool) {
        this.reliefField.setEnabled(true);
        this.burnDateField.setEnabled(true);
        this.burnAreaField.setEnabled(true);
        this.flowThresholdField.setEnabled(true);
        this.concExponentField.setEnabled(true);
        // Index 0 is always the none entry, so a size below 2 means no curves exist. Size 1
        // disables the combo and its chooser button; one real curve (size 2) enables them.
        if (this.gradeCurveCombo.getModel().getSize() < 2) {
          this.gradeCurveCombo.setEnabled(false);
          this.chooserButton.setEnabled(false);
        }
        else {
          this.gradeCurveCombo.setEnabled(true);
          this.chooserButton.setEnabled(true);
        }

      }
      else
      {
        this.reliefField.setEnabled(false);
        this.burnDateField.setEnabled(false);
        this.burnAreaField.setEnabled(false);
        this.flowThresholdField.setEnabled(false);
        this.concExponentField.setEnabled(false);
        this.gradeCurveCombo.setEnabled(false);
        this.chooserButton.setEnabled(false);
      }
    }
    else {
      // Same rules as above, applied later on the event thread.
      SwingUtilities.invokeLater(() -> {
        if (bool) {
          this.reliefField.setEnabled(true);
          this.burnDateField.setEnabled(true);
          this.burnAreaField.setEnabled(true);
          this.flowThresholdField.setEnabled(true);
          this.concExponentField.setEnabled(true);
          if (this.gradeCurveCombo.getModel().getSize() < 2) {
            this.gradeCurveCombo.setEnabled(false);
            this.chooserButton.setEnabled(false);
          }
          else {
            this.gradeCurveCombo.setEnabled(true);
            this.chooserButton.setEnabled(true);
          }

        }
        else
        {
          this.reliefField.setEnabled(false);
          this.burnDateField.setEnabled(false);
          this.burnAreaField.setEnabled(false);
          this.flowThresholdField.setEnabled(false);
          this.concExponentField.setEnabled(false);
          this.gradeCurveCombo.setEnabled(false);
          this.chooserButton.setEnabled(false);
        }
      });
    }
  }
  
  @Override
  public void updateName(String paramString) {
    // The new name is captured now and applied on the event thread unless the panel was disposed
    // first.
    SwingUtilities.invokeLater(() -> {
      if (this.disposed) {
        return;
      }
      this.elementNameValueLabel.setText(paramString);
    });
  }
  
  /**
   * The value is read from the model on the calling thread, and only the text update is queued for
   * the event thread.
   */
  final void refreshRelief() {
    final String str;
    if (this.debrisFlow.getRelief().isDefined()) {
      str = this.debrisFlow.getRelief().toString();
    }
    else {
      str = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (this.disposed == true) {
        return;
      }
      this.reliefField.resetText(str);
    });
  }
  
  final void refreshBurnDate() {
    final String str;
    // The same defined-or-empty rule as the other fields, with the date formatted as in buildUi.
    if (this.debrisFlow.getBurnDate().isDefined()) {
      str = DataUtil.formatDate(this.debrisFlow.getBurnDate());
    }
    else {
      str = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (this.disposed == true) {
        return;
      }
      this.burnDateField.resetText(str);
    });
  }
  
  final void refreshBurnArea() {
    final String str;
    if (this.debrisFlow.isErosionActive().isDefined()) {
      str = this.debrisFlow.isErosionActive().toString();     
    }
    else {
      str = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (this.disposed == true) {
        return;
      }
      this.burnAreaField.resetText(str);      
    });
  }
  
  final void refreshFlowThreshold() {
    final String str;
    if (this.debrisFlow.getFlowRateThreshold().isDefined()) {
      str = this.debrisFlow.getFlowRateThreshold().toString();
    }
    else {
      str = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (this.disposed == true) {
        return;
      }
      this.flowThresholdField.resetText(str);
    });
  }

  final void refreshConcExponent() {
    final String str;
    if (this.debrisFlow.computeDefault().isDefined()) {
      str = this.debrisFlow.computeDefault().toString();
    }
    else {
      str = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (this.disposed == true) {
        return;
      }
      this.concExponentField.resetText(str);
    });
  }

  /**
   * The refresh calls and selectGradeCurve(false) each queue their updates, so the fields change
   * after this method returns; layoutComponents(false) only revalidates and repaints.
   */
  @Override
  public void reload() {
    refreshRelief();
    refreshBurnArea();
    refreshBurnDate();
    refreshFlowThreshold();
    refreshConcExponent();
    selectGradeCurve(false);
    layoutComponents(false);
  }
  
  /**
   * Rebuilds the grade-curve list on the event thread after paired data is added, removed or
   * renamed. The current selection and original value are carried across the rebuild.
   */
  protected void populateGradeCurvesLater() {
    SwingUtilities.invokeLater(() -> {
      if (this.disposed) {
        return;
      }
      // Both values are captured before setModel replaces the list.
      String str1 = (String)this.gradeCurveCombo.getSelectedItem();
      String str2 = this.gradeCurveCombo.getOriginalValue();
      java.util.List<hms.model.data.PairedData> localList = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
      java.util.List<String> localArrayList = new ArrayList<String>(localList.size());
      
      for (hms.model.data.PairedData gc : localList)
      {
        String str3 = gc.getPatternName();
        localArrayList.add(str3);
      }
      // Sorting happens before the none entry is inserted, so it stays at index 0 whatever the
      // collation order; actionPerformed relies on that position.
      localArrayList.sort(DataUtil.getCollator());
      localArrayList.add(0, Messages.getText("EUSGS_GradeCurve_None"));
      this.gradeCurveCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new Vector<String>(localArrayList)));
      // When the earlier selection cannot be selected in the new list, for example a removed
      // curve, the combo falls back to the none entry.
      if ((str1 != null) && (str1.length() > 0)) {
        this.gradeCurveCombo.setSelectedItem(str1);
        if (this.gradeCurveCombo.getSelectedItem() == null) {
          this.gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_GradeCurve_None"));
          this.gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_GradeCurve_None"));
        }
      }
      else {
        this.gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_GradeCurve_None"));
        this.gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_GradeCurve_None"));
      }
      // Applied after the fallback, so a non-empty original value captured before the rebuild
      // overrides the none value set above.
      if ((str2 != null) && (str2.length() > 0)) {
        this.gradeCurveCombo.setOriginalValue(str2);
      }
      // Same size rule as setEditable; index 0 is the none entry.
      if (this.gradeCurveCombo.getModel().getSize() < 2) {
        this.gradeCurveCombo.setEnabled(false);
        this.chooserButton.setEnabled(false);
      }
      else {
        this.gradeCurveCombo.setEnabled(true);
        this.chooserButton.setEnabled(true);
      }
    }); 
  }
  
  /**
   * Runs synchronously on the calling thread during buildUi. Listener callbacks use
   * populateGradeCurvesLater instead.
   */
  protected void populateGradeCurves() {
    try
    {
      java.util.List<hms.model.data.PairedData> localList = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
      java.util.List<String> localArrayList = new ArrayList<String>(localList.size());
      
      for (hms.model.data.PairedData gc : localList)
      {
        String str1 = gc.getPatternName();
        localArrayList.add(str1);
      }
      localArrayList.sort(DataUtil.getCollator());
      localArrayList.add(0, Messages.getText("EUSGS_GradeCurve_None"));
      this.gradeCurveCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new Vector<String>(localArrayList)));
      setEditable(true);
    }
    catch (NullPointerException e)
    {
      // On failure the combo keeps whatever model it had before this call.
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  /**
   * true selects the model's curve name at once (used during buildUi); false reads the name now
   * and applies it on the event thread. An empty or null name selects the none entry. A name the
   * combo cannot select, such as a curve missing from the list, falls back to none too. Selection
   * and original value are always set together.
   */
  protected void selectGradeCurve(boolean paramBoolean) {
    if (paramBoolean) {
      String str = this.debrisFlow.getGradationCurve().getCurveName();
      if ((str != null) && (str.length() > 0)) {
        this.gradeCurveCombo.setSelectedItem(str);
        this.gradeCurveCombo.setOriginalValue(str);
        if (this.gradeCurveCombo.getSelectedItem() == null) {
          this.gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_GradeCurve_None"));
          this.gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_GradeCurve_None"));
        }
      }
      else {
        this.gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_GradeCurve_None"));
        this.gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_GradeCurve_None"));
      }
    }
    else {
      String str = this.debrisFlow.getGradationCurve().getCurveName();
      SwingUtilities.invokeLater(() -> {
        if (this.disposed == true) {
          return;
        }
        if ((str != null) && (str.length() > 0)) {
          this.gradeCurveCombo.setSelectedItem(str);
          this.gradeCurveCombo.setOriginalValue(str);
          if (this.gradeCurveCombo.getSelectedItem() == null) {
            this.gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_GradeCurve_None"));
            this.gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_GradeCurve_None"));
          }

        }
        else
        {
          this.gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_GradeCurve_None"));
          this.gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_GradeCurve_None"));
        }
        
      });
    }
  }
  
  /**
   * The observers are detached during the writes and recreated afterwards, so change callbacks
   * from these writes do not reach the refresh methods and reset the fields while values are being
   * stored.
   */
  @Override
  public boolean apply() {
	if (this.debrisObserver != null) {
	  this.debrisObserver.detach();
	  this.debrisObserver = null;
	}	    
	if (this.gradationObserver != null) {
	  this.gradationObserver.detach();
	  this.gradationObserver = null;
	}
	boolean bool = true;
	    
	// Resets the burn-date text to the default label foreground before the values are stored.
	this.burnDateField.setForeground(new JLabel().getForeground());
	// Each setter takes the raw field text and returns a status. All five run even if an earlier
	// one reports a failure.
	int i = this.debrisFlow.setRelief(this.reliefField.getText());
	int j = this.debrisFlow.setBurnDate(this.burnDateField.getText());
	int k = this.debrisFlow.setTotalBurnArea(this.burnAreaField.getText());
	int m = this.debrisFlow.setFlowRateThreshold(this.flowThresholdField.getText());
	int n = this.debrisFlow.setConcentrationExponent(this.concExponentField.getText());
	
	// A null selection becomes the text "null" through String.valueOf, and that text is stored as
	// the curve name.
	String s = String.valueOf(this.gradeCurveCombo.getSelectedItem());
	// The none entry is stored as an empty curve name, which selectGradeCurve maps back to none.
	if (s.equals(Messages.getText("EUSGS_GradeCurve_None"))) {
	  this.debrisFlow.getGradationCurve().setCurveName("");
	}
	else {
	  this.debrisFlow.getGradationCurve().setCurveName(s);
	}
	// Recreated before the status check, so the observers are reattached on both the success and
	// the failure path.
	this.debrisObserver = new DebrisPanelObserver(this, this.debrisFlow);
	this.gradationObserver = new GradationPanelObserver(this, this.debrisFlow.getGradationCurve());
	// The OR is nonzero exactly when some status is nonzero; statuses 0,0,2,0,0 give 2, so apply
	// returns false, yet the curve name is already stored.
	if ((i | j | k | m | n) != 0) {
	  bool = false;
	  return false;
	}
	return bool;
  }
  
  /**
   * Builds a pattern-name to label map of the listed curves and opens the paired-data chooser
   * bound to the grade-curve combo.
   */
  @Override
  public void actionPerformed(ActionEvent paramActionEvent) {
	if (paramActionEvent.getActionCommand().compareTo("grade_curve_browse") == 0) {
	  // Keys are ordered by the same collator used to sort the combo list. A repeated pattern name
	  // keeps the last label put.
	  TreeMap<String, String> localTreeMap = new TreeMap<String, String>(DataUtil.getCollator());
	  // Index 0 holds the "none" entry
	  for (int i = 1; i < this.gradeCurveCombo.getModel().getSize(); i++) {
	    String str1 = this.gradeCurveCombo.getModel().getElementAt(i);
		// Names the registry cannot resolve as diameter-percent tables are left out of the map.
		DataObserver localDataObserver = ProjectDataRegistry.getTypedElement(str1, PairedDataType.DIAMETER_PERCENT_TABLE);
		if (localDataObserver != null) {
		  String str2 = localDataObserver.getPatternName();
		  String str3 = localDataObserver.getLabel();
		  localTreeMap.put(str2, str3);
		}
	  }
	  PairedDataDialog2 localPairedDataDialog2 = null;
	  // The dialog owner depends on where this panel is hosted
	  java.awt.Container container1 = getParent().getParent().getParent().getParent();
	  // Hosted in the explorer, the application frame owns the dialog.
	  if ((container1 instanceof ExplorerPanel)) {
	    localPairedDataDialog2 = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, this.gradeCurveCombo,
	          localTreeMap, PairedDataType.DIAMETER_PERCENT_TABLE);
	  }
	  else if ((container1 instanceof javax.swing.JPanel)) {
	    // Otherwise the owner is found three levels further up, and the cast requires a Frame at
	    // that level.
	    java.awt.Container container2 = container1.getParent().getParent().getParent();
		java.awt.Frame frame = (java.awt.Frame)container2;
		localPairedDataDialog2 = new PairedDataDialog2(frame, ChooserDialog.PD_TYPE, this.gradeCurveCombo,
		    localTreeMap, PairedDataType.DIAMETER_PERCENT_TABLE);
	  }
	  // If the fourth ancestor is neither kind of container, no dialog is shown.
	  if (localPairedDataDialog2 != null) {
		localPairedDataDialog2.show();
	  }
    }
  }
}
