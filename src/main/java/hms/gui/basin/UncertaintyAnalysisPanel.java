/*
 * Shows and edits the settings of a Monte Carlo uncertainty analysis as a thirteen-row form of
 * labels, editors and chooser buttons, and writes edits back to the analysis. The constructor
 * stores the project and analysis, registers a listener on each, and then builds the form.
 * Building fills each control from the analysis and records the loaded value, which needsSave
 * later checks through each control's isModified. apply copies every control into the analysis
 * while the analysis listener is detached. reload and the refresh methods read the analysis on the
 * calling thread and post each control update to the Swing event thread as a small task object.
 * dispose unregisters both listeners and drops the project and analysis, so methods that read
 * either must not be called after it.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.ChooserDialog;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.outputcontrols.OutputControlsDialog;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.OutputControlMode;
import hms.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Makes a Uncertainty Analysis Panel for use under either explorer or frame views.
 *
 * This is the GUI element for viewing and editing a MonteCarloAnalysis.  This panel
 * displays a MonteCarloAnalysis.
 */
public class UncertaintyAnalysisPanel extends BasePanel implements ActionListener
{
  /**
   * Project that supplies the basin and meteorologic name lists, the proxies used by the chooser
   * dialogs, and the Monte Carlo manager whose savePermitted decides whether the form is editable;
   * dispose sets it to null.
   */
  private Project project;
  /**
   * The analysis this form reads from and writes to; apply, reload and every refresh method
   * dereference it, so it must stay set until dispose clears it.
   */
  MonteCarloAnalysis analysis;
  JLabel nameLabel;
  ValueField descriptionField;
  JButton descriptionButton;
  protected ComboBox<String> outputControlCombo;
  protected JButton outputControlButton;
  /**
   * Basin names sorted with the shared collator, with the localized no-basin entry inserted at
   * index 0 by loadBasinList; apply turns that entry back into an empty basin name.
   */
  ComboBox<String> basinCombo;
  JButton basinButton;
  /**
   * Meteorologic names built the same way as the basin list, with the localized no-met entry at
   * index 0.
   */
  ComboBox<String> metCombo;
  JButton metButton;
  ValueField outputFileField;
  JButton outputFileButton;
  ValueField startDateField;
  ValueField startTimeField;
  ValueField endDateField;
  ValueField endTimeField;
  /**
   * Holds the eighteen interval labels in ascending order of length; selectInterval picks entries
   * by index and intervalToMinutes matches their text, so both depend on this exact order and
   * wording.
   */
  ComboBox<String> intervalCombo;
  ValueField realizationsField;
  ValueField seedField;
  /**
   * Listener on the project, created in the constructor and unregistered only by dispose.
   */
  private ProjectListener2 projectListener;
  /**
   * Listener on the analysis; apply removes it before writing and registers a fresh one when done,
   * and dispose removes it for good.
   */
  private AnalysisListener analysisListener;

  /**
   * Constructs a UncertaintyAnalysisPanel from a Project and MonteCarlo.
   *
   * @param analysisIn
   *            a MonteCarloAnalysis.
   * @param projectIn
   *            the Project corresponding to the analysis.
   */
  public UncertaintyAnalysisPanel(MonteCarloAnalysis analysisIn, Project projectIn) {
	// The project and analysis must be stored before buildLayout, which reads the analysis for
	// every initial value and the project for the name lists and the save permission.
	project = projectIn;
	projectListener = new ProjectListener2(this, project, this);
    analysis = analysisIn;
    analysisListener = new AnalysisListener(this, analysis, this);
    buildLayout();
  }

  /**
   * Checks to see if the user has made changes that can be saved.
   *
   * @param nodeType
   *            the type of explorer node.
   * @return true if this panel has modifications the user can save.
   */
  @Override
  public boolean needsSave(NodeType nodeType) {
	// Only the uncertainty analysis node type can report unsaved work. For that type the method
	// returns false only when all twelve edited controls report no modification, and true as soon
	// as any one of them does.
	if (nodeType.equals(NodeType.UNCERTAINTY_ANALYSIS)) {
		if (! descriptionField.isModified()
		&& ! outputFileField.isModified()
		&& ! basinCombo.isModified()
		&& ! metCombo.isModified()
		&& ! startDateField.isModified()
		&& ! startTimeField.isModified()
		&& ! endDateField.isModified()
		&& ! endTimeField.isModified()
		&& ! intervalCombo.isModified()
		&& ! realizationsField.isModified()
		&& ! seedField.isModified()
		&& ! outputControlCombo.isModified())
		return false;
		return true;
	}
	else
		return false;
  }

  /**
   * Disposes the UncertaintyAnalysisPanel.
   */
  @Override
  public void dispose()  {
	// Each reference is cleared after it is unregistered, so a second dispose call skips the
	// unregister step instead of repeating it.
	if (projectListener != null)  {
	  projectListener.unregister();
	  projectListener = null;
	}
	if (analysisListener != null)  {
	  analysisListener.unregister();
	  analysisListener = null;
	}
	// Dropping the model references means any later call that reads the analysis or project throws
	// a NullPointerException; disposed is the flag inherited from BasePanel.
	project = null;
	analysis = null;
	disposed = true;
  }

  /**
   * Builds the GUI layout for this frame.
   */
  public void buildLayout() {
    // The name row's title and value use a bold copy of the panel font at the same size.
    Font guiFont = getFont();
    Font guiBoldFont = new Font(guiFont.getName(), Font.BOLD, guiFont.getSize());

    JLabel nameTitle = new JLabel(Messages.getText("UncertaintyAnalysis_Name_L"));
    nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
    nameTitle.setFont(guiBoldFont);
    nameTitle.setToolTipText(Messages.getText("UncertaintyAnalysis_Name_TT"));

    nameLabel = new JLabel(analysis.getName());
    nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameLabel.setFont(guiBoldFont);

    // Invisible button that fills the third cell of the name row, keeping the add order at three
    // components per row.
    JButton hiddenButton = new JButton();
    hiddenButton.setVisible(false);

    JLabel descTitle = new JLabel(Messages.getText("UncertaintyAnalysis_Desc_L"));
    descTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
    descTitle.setToolTipText(Messages.getText("UncertaintyAnalysis_Desc_TT"));
    // A null or empty description shows as an empty field sized to the full block width.
    if (analysis.getDescription() != null && analysis.getDescription().length() > 0)
      descriptionField = new ValueField(analysis.getDescription(), DataFormats.fullBlock.getSize());
    else
      descriptionField = new ValueField("", DataFormats.fullBlock.getSize());
    descriptionButton =new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
    // The editor button is made square, with its side set to the field's maximum, minimum and
    // preferred heights, so it lines up with the field. The same sizing is repeated for the button
    // of every row below.
    int maximumHeight = (int) descriptionField.getMaximumSize().getHeight();
    int minimumHeight = (int) descriptionField.getMinimumSize().getHeight();
    int preferredHeight = (int) descriptionField.getPreferredSize().getHeight();
    descriptionButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
    descriptionButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
    descriptionButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
    int descLabelHeight = (int) descriptionField.getSize().getHeight();
    descriptionButton.setSize(descLabelHeight, descLabelHeight);
    descriptionButton.setToolTipText(Messages.getText("UncertaintyAnalysis_Desc_Button_TT"));
    descriptionButton.setActionCommand("description");
    descriptionButton.addActionListener(this);

    JLabel outputTitle = new JLabel(Messages.getText("UncertaintyAnalysis_Output_L"));
    outputTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
    outputTitle.setToolTipText(Messages.getText("UncertaintyAnalysis_Output_TT"));
    // A null or empty output file path shows as an empty field sized to the page block width.
    if (analysis.getOutputFile() != null
     && analysis.getOutputFile().length() > 0)
      outputFileField = new ValueField(analysis.getOutputFile(), DataFormats.pageBlock.getSize());
    else
      outputFileField = new ValueField("", DataFormats.pageBlock.getSize());
    outputFileButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
    minimumHeight = (int) outputFileField.getMinimumSize().getHeight();
    maximumHeight = (int) outputFileField.getMaximumSize().getHeight();
    preferredHeight = (int) outputFileField.getPreferredSize().getHeight();
    outputFileButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
    outputFileButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
    outputFileButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
    int outputLabelHeight = (int) outputFileField.getSize().getHeight();
    outputFileButton.setSize(outputLabelHeight, outputLabelHeight);
    outputFileButton.setToolTipText(Messages.getText("UncertaintyAnalysis_Output_Button_TT"));
    outputFileButton.setActionCommand("DssFile");
    outputFileButton.addActionListener(this);
    
    JLabel outputControlTitle = new JLabel(Messages.getText("UncertaintyAnalysis_OutputControl_L"));
    outputControlTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
    outputControlTitle.setToolTipText(Messages.getText("UncertaintyAnalysis_OutputControl_TT"));
    // The SELECTED mode's display name is added as an item before selectOutputControl chooses the
    // analysis's own mode. Whatever ends up selected is stored as the original value, which apply
    // and needsSave then compare against.
    outputControlCombo = new DisabledStringItem(this, 1);
    outputControlCombo.addItem(OutputControlMode.SELECTED.getDisplayName());
    selectOutputControl(true);
    outputControlCombo.setOriginalValue((String) outputControlCombo.getSelectedItem());
    outputControlButton = new JButton(IconStore.getIcon("DIALOG_CustomOutputControl"));
    maximumHeight = (int) outputControlCombo.getMaximumSize().getHeight();
    minimumHeight = (int) outputControlCombo.getMinimumSize().getHeight();
    preferredHeight = (int) outputControlCombo.getPreferredSize().getHeight();
    outputControlButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
    outputControlButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
    outputControlButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
    int outputControlHeight = (int) outputControlCombo.getSize().getHeight();
    outputControlButton.setSize(outputControlHeight, outputControlHeight);
    outputControlButton.setToolTipText(Messages.getText("Run_OutputControl_Button_TT"));
    outputControlButton.setActionCommand("customOutput");
    outputControlButton.addActionListener(this);

    // loadBasinList has to run before selectBasin so that the analysis's basin name can be found
    // among the combo's items.
    FormLabel basinLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_Basin_L"), true);
    basinLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Basin_TT"));
    basinCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
    loadBasinList();
    selectBasin(true);
    basinButton = new JButton(IconStore.getIcon("DIALOG_BasinChooser"));
    maximumHeight = (int) basinCombo.getMaximumSize().getHeight();
	minimumHeight = (int) basinCombo.getMinimumSize().getHeight();
	preferredHeight = (int) basinCombo.getPreferredSize().getHeight();
    basinButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
    basinButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
    basinButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
    int basinLabelHeight = (int) basinCombo.getSize().getHeight();
    basinButton.setSize(basinLabelHeight, basinLabelHeight);
    basinButton.setToolTipText(Messages.getText("UncertaintyAnalysis_Basin_Button_TT"));
    basinButton.setActionCommand("basin");
    basinButton.addActionListener(this);

    FormLabel metLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_Met_L"), true);
    metLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Met_TT"));
    // As with the basin row, the met list is loaded before the analysis's met name is selected.
    metCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
    loadMetList();
    selectMet(true);
    metButton = new JButton(IconStore.getIcon("DIALOG_MetChooser"));
    maximumHeight = (int) metCombo.getMaximumSize().getHeight();
	minimumHeight = (int) metCombo.getMinimumSize().getHeight();
	preferredHeight = (int) metCombo.getPreferredSize().getHeight();
    metButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
    metButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
    metButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
    int metLabelHeight = (int) metCombo.getSize().getHeight();
    metButton.setSize(metLabelHeight, metLabelHeight);
    metButton.setToolTipText(Messages.getText("UncertaintyAnalysis_Met_Button_TT"));
    metButton.setActionCommand("met");
    metButton.addActionListener(this);

    // The start instant is split into separate date and time text; an undefined time, or
    // formatting that yields null or empty text, leaves the field empty.
    HecTime aTime = analysis.getStartTime();
    String aDate = DataUtil.formatDate(aTime);
    String sTime = DataUtil.formatTime(aTime);
    FormLabel startDateLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_Start_Date_L"), true);
    startDateLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Start_Date_TT"));
    if (aTime.isDefined() && aDate != null && aDate.length() > 0)
      startDateField = new ValueField(aDate, DataFormats.minimalBlock.getSize());
    else
      startDateField = new ValueField("", DataFormats.minimalBlock.getSize());
    FormLabel startTimeLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_Start_Time_L"), true);
    startTimeLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Start_Time_TT"));
    if (aTime.isDefined() && sTime != null && sTime.length() > 0)
      startTimeField = new ValueField(sTime, DataFormats.minimalBlock.getSize());
    else
      startTimeField = new ValueField("", DataFormats.minimalBlock.getSize());

    // The end instant follows the same rule as the start: an undefined time gives two empty
    // fields.
    HecTime aEndTime = analysis.getEndTime();
    String aEndDate = DataUtil.formatDate(aEndTime);
    String sEndTime = DataUtil.formatTime(aEndTime);
    FormLabel endDateLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_End_Date_L"), true);
    endDateLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_End_Date_TT"));
    if (aEndTime.isDefined() && aEndDate != null && aEndDate.length() > 0) {
      endDateField = new ValueField(aEndDate, DataFormats.minimalBlock.getSize());
    }
    else
      endDateField = new ValueField("", DataFormats.minimalBlock.getSize());
    FormLabel endTimeLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_End_Time_L"), true);
    endTimeLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_End_Time_TT"));
    if (aEndTime.isDefined() && sEndTime != null && sEndTime.length() > 0) {
      endTimeField = new ValueField(sEndTime, DataFormats.minimalBlock.getSize());
    }
    else
      endTimeField = new ValueField("", DataFormats.minimalBlock.getSize());

    FormLabel intervalLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_Interval_L"), true);
    intervalLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Interval_TT"));
    // The position of each label here fixes the index selectInterval uses for its minute value, so
    // entries must not be reordered without changing both methods.
    Vector intervalList = new Vector();
    intervalList.add(Messages.getText("UncertaintyAnalysis_1min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_2min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_3min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_4min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_5min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_6min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_10min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_15min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_20min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_30min"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_1hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_2hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_3hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_4hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_6hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_8hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_12hr"));
    intervalList.add(Messages.getText("UncertaintyAnalysis_24hr"));
    // Setting the model replaces any items with this list. The action listener is attached only
    // after selectInterval has made the initial choice, so that choice raises no interval command.
    intervalCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
    intervalCombo.setModel(new DefaultComboBoxModel<String>(intervalList));
    selectInterval(true);
    intervalCombo.setActionCommand("interval");
    intervalCombo.addActionListener(this);

    // Realizations without a value show as empty text; otherwise the parameter value's own text is
    // shown.
    ParameterValue tempParameterValue = analysis.getRealizations();
    FormLabel realizationLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_Realizations_L"), true);
    realizationLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Realizations_TT"));
    if (tempParameterValue.hasValue())
      realizationsField = new ValueField(tempParameterValue.toString(), DataFormats.minimalBlock.getSize());
    else
      realizationsField = new ValueField("", DataFormats.minimalBlock.getSize());

    // The seed is always shown as its decimal text, and apply requires that text to parse back as
    // a long.
    Long tempSeed = analysis.getSeed();
    FormLabel seedLabel = new FormLabel(Messages.getText("UncertaintyAnalysis_SeedValue_L"), true);
    seedLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_SeedValue_TT"));
    seedField = new ValueField(Long.toString(tempSeed), DataFormats.minimalBlock.getSize());

    // Thirteen rows by three columns: label, field, button. Only the middle column has a nonzero
    // weight (1.0), so it alone takes extra width. Every label cell in column 0 is aligned as a
    // label.
    TableLayout layout = new TableLayout(13, 3);
    layout.setColumnFraction(0, 0.75);
    layout.setColumnFraction(1, 0.5);
    layout.setColumnFraction(2, 1.0);
    layout.setColumnMode(0, TableLayout.LABEL_COLUMN);
    layout.setColumnMode(1, TableLayout.FIELD_COLUMN);
    layout.setColumnMode(2, TableLayout.BUTTON_COLUMN);
    layout.setRowMode(0, TableLayout.STANDARD_ROW);
    layout.setRowMode(1, TableLayout.STANDARD_ROW);
    layout.setRowMode(2, TableLayout.STANDARD_ROW);
    layout.setRowMode(3, TableLayout.STANDARD_ROW);
    layout.setRowMode(4, TableLayout.STANDARD_ROW);
    layout.setRowMode(5, TableLayout.STANDARD_ROW);
    layout.setRowMode(6, TableLayout.STANDARD_ROW);
    layout.setRowMode(7, TableLayout.STANDARD_ROW);
    layout.setRowMode(8, TableLayout.STANDARD_ROW);
    layout.setRowMode(9, TableLayout.STANDARD_ROW);
    layout.setRowMode(10, TableLayout.STANDARD_ROW);
    layout.setRowMode(11, TableLayout.STANDARD_ROW);
    layout.setRowMode(12, TableLayout.STANDARD_ROW);
    layout.setInsets(12, 4, 4, 4);
    layout.setHorizontalGap(2);
    layout.setVerticalGap(4);
    layout.setCellHorizontalAlignment(0, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(1, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(2, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(3, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(4, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(5, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(6, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(7, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(8, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(9, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(10, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(11, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellHorizontalAlignment(12, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setCellVerticalAlignment(0, 0, TableLayout.LABEL_ALIGNMENT);
    layout.setColumnWeight(0, 0.0);
    layout.setColumnWeight(1, 1.0);
    layout.setColumnWeight(2, 0.0);

    // Components are added in row order, three per row, to fill all 39 cells. Rows without a
    // chooser get a createHiddenButton result in their third cell so later rows do not shift.
    setLayout(layout);
    add(nameTitle);
    add(nameLabel);
    add(hiddenButton);
    add(descTitle);
    add(descriptionField);
    add(descriptionButton);
    add(outputTitle);
    add(outputFileField);
    add(outputFileButton);
    add(outputControlTitle);
    add(outputControlCombo);
    add(outputControlButton);
    add(basinLabel);
    add(basinCombo);
    add(basinButton);
    add(metLabel);
    add(metCombo);
    add(metButton);
    add(startDateLabel);
    add(startDateField);
    add(createHiddenButton());
    add(startTimeLabel);
    add(startTimeField);
    add(createHiddenButton());
    add(endDateLabel);
    add(endDateField);
    add(createHiddenButton());
    add(endTimeLabel);
    add(endTimeField);
    add(createHiddenButton());
    add(intervalLabel);
    add(intervalCombo);
    add(createHiddenButton());
    add(realizationLabel);
    add(realizationsField);
    add(createHiddenButton());
    add(seedLabel);
    add(seedField);
    add(createHiddenButton());

    // Passing true switches the controls immediately on the current thread rather than through a
    // posted task.
    setControlsEnabled(true);
  }

  /**
   * Enables the custom output button only while the output control combo shows the SELECTED mode's
   * display name; any other selection, or none, disables it.
   */
  final void updateOutputControlButton()  {
    outputControlButton.setEnabled(OutputControlMode.SELECTED.getDisplayName().equals(outputControlCombo.getSelectedItem()));
  }

  /**
   * With true, selects the analysis's output control mode directly, falling back to the first
   * entry when the analysis has no mode. With false, posts a SelectOutputControlTask to the event
   * thread instead.
   */
  void selectOutputControl(boolean initialSelection)  {
    if (initialSelection)  {
      OutputControlMode mode = analysis.getOutputControlMode();
      if (mode != null)
        outputControlCombo.setSelectedItem (mode.getDisplayName());
      else
    	outputControlCombo.setSelectedIndex(0);
    }
    else  {
        SwingUtilities.invokeLater(new SelectOutputControlTask(this));
    }
  }

  /**
   * The flag chooses between immediate and deferred work, not between enabling and disabling. With
   * true, controls are switched now according to the Monte Carlo manager's savePermitted. With
   * false, savePermitted is read now and passed to a SetControlsEnabledTask posted on the event
   * thread.
   */
  protected void setControlsEnabled(boolean initialState)  {

    if (initialState) {
      if (project.getMonteCarloManager().savePermitted())  {
        try {
          descriptionField.setEnabled(true);
          descriptionButton.setEnabled(true);
          outputFileField.setEnabled(true);
          outputFileButton.setEnabled(true);
          // A model size of 1 means only the no-basin entry exists, so the basin combo and its
          // chooser stay disabled until at least one basin is listed. The met row below follows
          // the same rule.
          if (basinCombo.getModel().getSize() > 1)  {
            basinCombo.setEnabled(true);
            basinButton.setEnabled(true);
          }
          else  {
            basinCombo.setEnabled(false);
            basinButton.setEnabled(false);
          }
          if (metCombo.getModel().getSize() > 1) {
            metCombo.setEnabled(true);
            metButton.setEnabled(true);
          }
          else  {
            metCombo.setEnabled(false);
            metButton.setEnabled(false);
          }
          startDateField.setEnabled(true);
          startTimeField.setEnabled(true);
          endDateField.setEnabled(true);
          endTimeField.setEnabled(true);
          intervalCombo.setEnabled(true);
          realizationsField.setEnabled(true);
          seedField.setEnabled(true);
          outputControlCombo.setEnabled(true);
          // The output control button follows the combo selection instead of being enabled
          // outright.
          updateOutputControlButton();
        }
        catch (NullPointerException npe) {}
      }
      else {
        try {
          descriptionField.setEnabled(false);
          descriptionButton.setEnabled(false);
          outputFileField.setEnabled(false);
          outputFileButton.setEnabled(false);
          basinCombo.setEnabled(false);
          basinButton.setEnabled(false);
          metCombo.setEnabled(false);
          metButton.setEnabled(false);
          startDateField.setEnabled(false);
          startTimeField.setEnabled(false);
          endDateField.setEnabled(false);
          endTimeField.setEnabled(false);
          intervalCombo.setEnabled(false);
          realizationsField.setEnabled(false);
          seedField.setEnabled(false);
          outputControlCombo.setEnabled(false);
          outputControlButton.setEnabled(false);
        }
        catch (NullPointerException npe) {}
      }
    }
    else {
      final boolean tempSavePermitted = project.getMonteCarloManager().savePermitted();
      SwingUtilities.invokeLater(new SetControlsEnabledTask(this, tempSavePermitted));

    }
  }

  /**
   * Rebuilds the basin model from the project's basin names. The returned list is sorted in place
   * with the shared collator, and the localized no-basin entry is inserted at the front; for
   * example names C, A, B become none, A, B, C. A NullPointerException anywhere here leaves the
   * previous model in place.
   */
  final void loadBasinList()  {
    try {
      List basinList = project.getBasinNameList();
      Collections.sort(basinList, DataUtil.getCollator());
      String tempNoBasin = Messages.getText("UncertaintyAnalysis_Basin_None");
      basinList.add(0, tempNoBasin);
      Vector basinVector = new Vector(basinList);
      basinCombo.setModel( new DefaultComboBoxModel<String>(basinVector));
    }
    catch (NullPointerException npe) {}
  }

  /**
   * With true, selects the analysis's basin name, or the no-basin entry at index 0 when the name
   * is null or empty, and records the shown value as the original value. With false, reads the
   * name now and hands it to a SelectBasinTask posted on the event thread.
   */
  void selectBasin(boolean initialSelection)  {
    if (initialSelection)  {
      String tempBasin = analysis.getBasinName();
      if (tempBasin != null && tempBasin.length() > 0)  {
        basinCombo.setSelectedItem (tempBasin);
        basinCombo.setOriginalValue(tempBasin);
      }
      else  {
    	basinCombo.setSelectedIndex(0);
        basinCombo.setOriginalValue((String) basinCombo.getSelectedItem());
      }
    }
    else  {
      String tempBasin = analysis.getBasinName();
      SwingUtilities.invokeLater(new SelectBasinTask(this, tempBasin));
    }
  }
 
  /**
   * Posts a RefreshBasinTask to the event thread and changes nothing on the calling thread.
   */
  protected void refreshBasinSelection()  {
    SwingUtilities.invokeLater(new RefreshBasinTask(this));
  }

  /**
   * Same steps as loadBasinList for meteorologic names: a sorted copy goes into the combo with the
   * localized no-met entry first, and a NullPointerException keeps the old model.
   */
  final void loadMetList()  {
    try {
      List metList = project.getMetNameList();
      Collections.sort(metList, DataUtil.getCollator());
      String tempNoMet = Messages.getText("UncertaintyAnalysis_Met_None");
      metList.add(0, tempNoMet);
      Vector metVector = new Vector(metList);
      metCombo.setModel(new DefaultComboBoxModel<String>(metVector));
    }
    catch (NullPointerException npe) {}
  }

  /**
   * Mirrors selectBasin for the met combo: a null or empty met name selects index 0, and the false
   * path defers the selection to a SelectMetTask.
   */
  void selectMet(boolean initialSelection)  {
    if (initialSelection)  {
      String tempMet = analysis.getMetName();
      if (tempMet != null && tempMet.length() > 0)  {
        metCombo.setSelectedItem (tempMet);
        metCombo.setOriginalValue(tempMet);
      }
      else  {
    	metCombo.setSelectedIndex(0);
        metCombo.setOriginalValue( (String) metCombo.getSelectedItem());
      }
    }
    else  {
      String tempMet = analysis.getMetName();
      SwingUtilities.invokeLater(new SelectMetTask(this, tempMet));
    }
  }

  /**
   * Posts a RefreshMetTask to the event thread.
   */
  protected void refreshMetSelection()  {
    SwingUtilities.invokeLater(new RefreshMetTask(this));
  }

  /**
   * Copies every control into the analysis and returns true once it reaches the end. The analysis
   * listener is removed for the whole update and a new one is registered last, so none of the
   * setter calls below run while this panel's analysis listener is attached.
   */
  @Override
  public boolean apply()  {
    // The seed text must parse as a long. It is parsed before anything changes, so a
    // NumberFormatException leaves the listener and the analysis as they were.
    long tempSeedValue = Long.valueOf(seedField.getText()).longValue();
    if (analysisListener != null)  {
	  analysisListener.unregister();
	  analysisListener = null;
	}

	analysis.setDescription(descriptionField.getText());
    analysis.setOutputFile(outputFileField.getText());
    String selBasin = (String) basinCombo.getSelectedItem();
    // Choosing the localized no-basin entry stores an empty basin name; any other text is stored
    // as is.
    if (selBasin.compareTo(Messages.getText("UncertaintyAnalysis_Basin_None")) == 0)
      analysis.setBasinName("");
    else
      analysis.setBasinName(selBasin);
    String selMet = (String) metCombo.getSelectedItem();
    // The no-met entry likewise becomes an empty met name.
    if (selMet.compareTo(Messages.getText("UncertaintyAnalysis_Met_None")) == 0)
      analysis.setMetName("");
    else
      analysis.setMetName(selMet);
	// Spaces are stripped from the date text only; the date is then joined to the time text with a
	// comma and a space before parsing. A time typed as 12:00, for instance, makes the parsed
	// string end in ", 12:00".
	String workingDate = FileUtil.removeSpaces(startDateField.getText());
    HecTime tempHecTime = DataUtil.parseDateTime(workingDate + ", " + startTimeField.getText());
    analysis.setStartTime(tempHecTime);
    workingDate = FileUtil.removeSpaces(endDateField.getText());
    tempHecTime = DataUtil.parseDateTime(workingDate + ", " + endTimeField.getText());
    analysis.setEndTime(tempHecTime);
    // The interval label is converted to minutes; for example the 2hr label gives 120, and text
    // matching no label gives 0.
    String tempInterval = (String) intervalCombo.getSelectedItem();
    analysis.setInterval(intervalToMinutes(tempInterval));
    analysis.setRealizations(realizationsField.getText());
    // The seed was parsed at the start of apply.
    analysis.setSeed(tempSeedValue);
    // A changed mode marks the analysis's output control settings as modified before the new mode
    // is stored.
    if (outputControlCombo.isModified())  {
      analysis.getOutputControlSettings().setModified(true);
    }
    String tempMode = (String) outputControlCombo.getSelectedItem();
    analysis.setOutputControlMode(OutputControlMode.fromDisplayName(tempMode));
    // Only the output control combo gets a new original value here; the other controls keep the
    // original values they already had.
    outputControlCombo.setOriginalValue(tempMode);
    analysisListener = new AnalysisListener(this, analysis, this);
    return true;
  }

  /**
   * Refreshes the form from the analysis, almost entirely through deferred tasks. The description
   * is passed to setBasin and the output file to setMet, which post tasks that set the first and
   * second field values. A NullPointerException from either is ignored so the remaining refreshes
   * still run.
   */
  @Override
  public void reload()  {
    try {
      setBasin(analysis.getDescription());
    }
    catch (NullPointerException npe)  {}
    try {
      setMet(analysis.getOutputFile());
    }
    catch (NullPointerException npe)  {}

    // Each call reads the analysis on this thread and posts its control update to the event
    // thread. The enable state is recomputed from savePermitted last.
    selectBasin(false);
    selectMet(false);
    updateStartDate();
    updateEndDate();
    selectInterval(false);
    refreshRealizations();
    refreshSeed();
    setControlsEnabled(false);
  }

  /**
   * Formats the analysis start instant into date and time text now. An undefined instant, or null
   * or empty formatting, gives empty text. A SetStartDateTask then fills the two fields on the
   * event thread.
   */
  final void updateStartDate()  {
    HecTime tempHecTime = analysis.getStartTime();
    String tempDateString = DataUtil.formatDate(tempHecTime);
    String tempDate;
    if (tempHecTime.isDefined() && tempDateString != null && tempDateString.length() > 0)
      tempDate = tempDateString;
    else
      tempDate = "";
    String tempTimeString = DataUtil.formatTime(tempHecTime);
    String tempTime;
    if (tempHecTime.isDefined() && tempTimeString != null && tempTimeString.length() > 0)
      tempTime = tempTimeString;
    else
      tempTime = "";
    SwingUtilities.invokeLater(new SetStartDateTask(this, tempDate, tempTime));
  }

  /**
   * Same as updateStartDate for the end instant, posting a SetEndDateTask.
   */
  final void updateEndDate()  {
    HecTime tempHecTime = analysis.getEndTime();
    String tempDateString = DataUtil.formatDate(tempHecTime);
    String tempDate;
    if (tempHecTime.isDefined() && tempDateString != null && tempDateString.length() > 0)
      tempDate = tempDateString;
    else
      tempDate = "";
    String tempTimeString = DataUtil.formatTime(tempHecTime);
    String tempTime;
    if (tempHecTime.isDefined() && tempTimeString != null && tempTimeString.length() > 0)
      tempTime = tempTimeString;
    else
      tempTime = "";
    SwingUtilities.invokeLater(new SetEndDateTask(this, tempDate, tempTime));
  }

  /**
   * Update the description label.
   * 
   * @param descIn
   *              the description.
   */
  public void setDescription(String descIn)  {
    // Posts a SetLabelText task carrying the given text to the event thread.
    SwingUtilities.invokeLater(new SetLabelText(this, descIn));
  }

  /**
   * Update the first field.
   * 
   * @param basinIn
   *              the value to put in the first field.
   */
  public void setBasin (String basinIn)  {
    // Posts a SetFirstFieldValue task carrying the text; reload passes the analysis description
    // here.
    SwingUtilities.invokeLater(new SetFirstFieldValue(this, basinIn));
  }

  /**
   * Update the second field.
   * 
   * @param metIn
   *          the value to put in the second field.
   */
  public void setMet (String metIn)  {
    // Posts a SetSecondFieldValue task carrying the text; reload passes the analysis output file
    // here.
    SwingUtilities.invokeLater(new SetSecondFieldValue(this, metIn));
  }

  /**
   * Refreshes the realizations.
   */
  public void refreshRealizations()  {
    // An absent realization value is sent as empty text, and SetThirdFieldValue applies it on the
    // event thread.
    String tempRealizations;
    if (analysis.getRealizations().hasValue())
      tempRealizations = analysis.getRealizations().toString();
    else
      tempRealizations = "";
    SwingUtilities.invokeLater(new SetThirdFieldValue(this, tempRealizations));
  }
  
  /**
   * Refreshes the seed.
   */
  public void refreshSeed()  {
	// The seed's decimal text is applied on the event thread through SetFourthFieldValue.
	String tempSeed = Long.toString(analysis.getSeed());
	SwingUtilities.invokeLater(new SetFourthFieldValue(this, tempSeed));
  }
  
  /**
   * With true, selects the combo entry for the analysis interval in minutes and records its label
   * as the original value. With false, the same minute value is handed to a SelectIntervalTask on
   * the event thread. In both paths a stored value below 1 is treated as 15 minutes.
   */
  final void selectInterval(boolean initialSelection)  {
    if (initialSelection)  {
      int tempInterval = analysis.getInterval();
      if (tempInterval < 1)
        tempInterval = 15;
      // Each minute value maps to the position of its label in buildLayout's list. Values 1 to 6
      // take indices 0 to 5; 10, 15, 20 and 30 take 6 to 9; and 60 through 1440 take 10 to 17. For
      // example, 120 selects index 11, the 2hr label.
      int workingValue = tempInterval;
      if (workingValue == 1) {
        intervalCombo.setSelectedIndex(0);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_1min"));
      }
      else if (workingValue == 2) {
        intervalCombo.setSelectedIndex(1);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_2min"));
      }
      else if (workingValue == 3) {
        intervalCombo.setSelectedIndex(2);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_3min"));
      }
      else if (workingValue == 4) {
        intervalCombo.setSelectedIndex(3);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_4min"));
      }
      else if (workingValue == 5) {
        intervalCombo.setSelectedIndex(4);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_5min"));
      }
      else if (workingValue == 6) {
        intervalCombo.setSelectedIndex(5);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_6min"));
      }
      else if (workingValue == 10) {
        intervalCombo.setSelectedIndex(6);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_10min"));
      }
      else if (workingValue == 15) {
        intervalCombo.setSelectedIndex(7);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_15min"));
      }
      else if (workingValue == 20) {
        intervalCombo.setSelectedIndex(8);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_20min"));
      }
      else if (workingValue == 30) {
        intervalCombo.setSelectedIndex(9);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_30min"));
      }
      else if (workingValue == 60) {
        intervalCombo.setSelectedIndex(10);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_1hr"));
      }
      else if (workingValue == 120) {
        intervalCombo.setSelectedIndex(11);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_2hr"));
      }
      else if (workingValue == 180) {
        intervalCombo.setSelectedIndex(12);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_3hr"));
      }
      else if (workingValue == 240) {
        intervalCombo.setSelectedIndex(13);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_4hr"));
      }
      else if (workingValue == 360) {
        intervalCombo.setSelectedIndex(14);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_6hr"));
      }
      else if (workingValue == 480) {
        intervalCombo.setSelectedIndex(15);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_8hr"));
      }
      else if (workingValue == 720) {
        intervalCombo.setSelectedIndex(16);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_12hr"));
      }
      else if (workingValue == 1440) {
        intervalCombo.setSelectedIndex(17);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_24hr"));
      }
      // When no entry ends up selected, the 15 minute entry at index 7 is selected and recorded as
      // the original value.
      if (intervalCombo.getSelectedIndex() < 0)  {
        intervalCombo.setSelectedIndex(7);
        intervalCombo.setOriginalValue(Messages.getText("UncertaintyAnalysis_15min"));
      }
    }
    else  {
      int tempInterval = analysis.getInterval();
      if (tempInterval < 1)
        tempInterval = 15;
      SwingUtilities.invokeLater(new SelectIntervalTask(this, tempInterval));
    }
  }
  
  /**
   * Inverse of the mapping in selectInterval. It compares the text with each localized interval
   * label in turn and returns that label's length in minutes, such as 60 for the 1hr label, or 0
   * when no label matches.
   */
  private int intervalToMinutes(String interval)  {
    int returnValue = 0;
    if (interval.compareTo(Messages.getText("UncertaintyAnalysis_1min")) == 0)
      returnValue = 1;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_2min")) == 0)
      returnValue = 2;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_3min")) == 0)
      returnValue = 3;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_4min")) == 0)
      returnValue = 4;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_5min")) == 0)
      returnValue = 5;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_6min")) == 0)
      returnValue = 6;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_10min")) == 0)
      returnValue = 10;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_15min")) == 0)
      returnValue = 15;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_20min")) == 0)
      returnValue = 20;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_30min")) == 0)
      returnValue = 30;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_1hr")) == 0)
      returnValue = 60;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_2hr")) == 0)
      returnValue = 120;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_3hr")) == 0)
      returnValue = 180;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_4hr")) == 0)
      returnValue = 240;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_6hr")) == 0)
      returnValue = 360;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_8hr")) == 0)
      returnValue = 480;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_12hr")) == 0)
      returnValue = 720;
    else if (interval.compareTo(Messages.getText("UncertaintyAnalysis_24hr")) == 0)
      returnValue = 1440;
    return returnValue;
  }

  /**
   * Dispatches on the action command set on each button and on the interval combo. The
   * description, basin and met dialogs take their owner from the component four parent levels up.
   * When that component is an ExplorerPanel the owner is the main frame; otherwise it is the Frame
   * two further levels up, if there is one.
   */
  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getActionCommand().equals("description"))  {
      DescriptionDialog dd = null;
      Component tempComponent = getParent().getParent().getParent().getParent();
      if (tempComponent instanceof ExplorerPanel) {
        dd = new DescriptionDialog(Hms.hmsFrame(), descriptionField, nameLabel.getText(), Messages.getText("UncertaintyAnalysis_Desc"));
      }
      else if (tempComponent.getParent().getParent() instanceof Frame) {
        dd = new DescriptionDialog((Frame) tempComponent.getParent().getParent(), descriptionField, nameLabel.getText(), Messages.getText("UncertaintyAnalysis_Desc"));
      }
      // When neither owner case applies, dd is still null, and the resulting NullPointerException
      // is swallowed so no dialog appears.
      try {
        dd.buildDialog();
        dd.display(true);
      }
      catch (NullPointerException npe)  {}
    }
    else if (actionEvent.getActionCommand().equals("DssFile")) {
      // Offers only .dss files and starts in the stored working directory when that directory
      // exists. An approved choice saves its parent directory as the new working directory and
      // puts the full path in the output file field.
      JFileChooser chooser = new JFileChooser();
      ExtensionFileFilter sourceFilter = new ExtensionFileFilter();
      sourceFilter.addExtension("dss");
      sourceFilter.setDescription(Messages.getText("UncertaintyAnalysis_DssFileChooser_Files") + " (*.dss)");
      chooser.addChoosableFileFilter(sourceFilter);
      chooser.setFileFilter(sourceFilter);
      chooser.setDialogTitle(Messages.getText("UncertaintyAnalysis_DssFileChooser_Title"));
      String workingDir = DataUtil.getWorkingDir();
      File tempDirFile = new File(workingDir);
      if (tempDirFile.exists())
        chooser.setCurrentDirectory(tempDirFile);
      int result = chooser.showDialog(this, Messages.getText("UncertaintyAnalysis_DssFileChooser_Select"));
      if (result == JFileChooser.APPROVE_OPTION) {
        final File tempFile = chooser.getSelectedFile();
        DataStore.getSettings().setWorkingDir(tempFile.getParent());
        outputFileField.setText(tempFile.getPath());
      }
    }
    else if (actionEvent.getActionCommand().equals("basin"))  {
      // Maps each basin name to its description, ordered by the collator, for a chooser dialog
      // that is also given the basin combo.
      TreeMap basinMap = new TreeMap(DataUtil.getCollator());
      List basinList = project.getBasinProxyList();
      for (int i=0; i<basinList.size(); i++)  {
        BasinModel3 tempBasin = (BasinModel3) basinList.get(i);
        basinMap.put(tempBasin.getNameSync(), tempBasin.getDescriptionSync());
      }
      ChooserDialog cd = null;
      Component tempComponent = getParent().getParent().getParent().getParent();
      if (tempComponent instanceof ExplorerPanel) {
        cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.BASIN_TYPE, basinCombo, basinMap);
      }
      else if (tempComponent.getParent().getParent() instanceof Frame) {
        cd = new ChooserDialog((Frame) tempComponent.getParent().getParent(), ChooserDialog.BASIN_TYPE, basinCombo, basinMap);
      }
      // No chooser opens when no owner frame was found.
      if (cd != null)
        cd.show();
    }
    else if (actionEvent.getActionCommand().equals("met"))  {
      // Builds the same kind of name-to-description map from the met proxies for the met chooser.
      TreeMap metMap = new TreeMap(DataUtil.getCollator());
      List metList = project.getMetProxyList();
      for (int i=0; i<metList.size(); i++)  {
        MetProxy tempMet = (MetProxy) metList.get(i);
        metMap.put(tempMet.getName(), tempMet.getDescription());
      }
      ChooserDialog cd = null;
      Component tempComponent = getParent().getParent().getParent().getParent();
      if (tempComponent instanceof ExplorerPanel) {
        cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.MET_TYPE, metCombo, metMap);
      }
      else if (tempComponent.getParent().getParent() instanceof Frame) {
        cd = new ChooserDialog((Frame) tempComponent.getParent().getParent(), ChooserDialog.MET_TYPE, metCombo, metMap);
      }
      if (cd != null)
        cd.show();
    } 
    else if (actionEvent.getActionCommand().compareTo("interval") == 0) {
      // does nothing at this time
    }
    else if (actionEvent.getActionCommand().equals("customOutput"))  {
      // The output controls dialog always takes the main frame as its owner and is given the
      // analysis itself rather than a control of this form.
      OutputControlsDialog dialog = new OutputControlsDialog(Hms.hmsFrame(), analysis);
      dialog.show();
    }
  }
}
