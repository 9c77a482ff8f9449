/*
 * Edits one depth-area analysis in a Swing form and copies values between the form and its
 * DepthAreaAnalysis model. buildLayout reads the model into new widgets and records original
 * values for needsSave to compare against. apply writes every widget back to the model, while the
 * basin combo, the output-control combo and the custom-output dialog write to the model as soon as
 * they change. Methods taking an onSwingThread flag act at once when it is true; otherwise they
 * read the model on the calling thread and queue the widget change with
 * SwingUtilities.invokeLater, and reload uses only these queued forms. Edit rights come from the
 * project's Monte Carlo manager and gate each editable widget through updateEnabled.
 */
package hms.gui.basin;

import hms.gui.ChooserDialog;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.DataUtil;
import hms.model.project.OutputControlMode;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 *   Component for editing the Depth-Area analysis.
 *
 * @see DepthAreaAnalysis
 */
public class DepthAreaPanel extends BasePanel implements java.awt.event.ActionListener
{
  //Model objects.
    /**
     *   The project model object.
     */
    protected Project project;

  /**
   *   The depth-area analysis model object.
   */
  protected DepthAreaAnalysis settings;

  //Layout fields.
  /**
   *   Name of the analysis.
  */
  JLabel nameLabel;

  /**
   *   Description of the analysis.
  */
  ValueField descriptionField;

  /**
   *   Button to display description dialog.
  */
  javax.swing.JButton descriptionButton;

  /**
   *   Combo box for choosing which output should be saved;
   *   created in {@link #buildLayout()}.
   */
  protected ComboBox<String> outputControlCombo;

  /**
   *   Button for editing the custom output control subsets;
   *   created in {@link #buildLayout()}.
   */
  protected javax.swing.JButton customOutputButton;

  /**
   *   Combo box for selecting the basin model to use.
   */
  ComboBox<String> basinCombo;

  /**
   *   Button to display a dialog for selecting a basin model.
   */
  JButton basinButton;

  /**
   *   Combo box for selecting the precipitation met model to use.
   */
  ComboBox<String> metCombo;

  /**
   *   Button to display a dialog for selecting a precipitation met model.
   */
  JButton metButton;

  /**
   *   Output DSS file.
  */
  ValueField outputFileField;

  /**
   *   Button to display file dialog.
  */
  JButton outputFileButton;

  /**
   *   Start date of the simulation.
   */
  ValueField startDateField;

  /**
   *   Start time of the simulation.
   */
  ValueField startTimeField;

  /**
   *   End date of the simulation.
  */
  ValueField endDateField;

  /**
   *   End time of the simulation.
  */
  ValueField endTimeField;

  /**
   *   Time interval of the simulation.
  */
  ComboBox<String> intervalCombo;

  /**
   * Watches the project; created in the constructor with this panel, and detached and cleared by
   * dispose.
   */
  private DepthAreaProjectWatcher projectListener;
  /**
   * Watches the settings model; apply detaches it while storing values and then attaches a new one
   * on the same settings, and dispose detaches and clears it.
   */
  private DepthAreaSettingsListener settingsListener;


  /**
   *   Construct the panel for editing the settings.
   *
   *   @param settings The settings model object.
   *   @param project The project model object.
   */
  public DepthAreaPanel(DepthAreaAnalysis settings, Project project) {
    // project must be set before buildLayout, whose name loaders read the basin and met lists from
    // it and whose final updateEnabled call asks its Monte Carlo manager for edit permission.
    this.project = project;
    this.projectListener = new DepthAreaProjectWatcher(this, project, this);
    this.settings = settings;
    // The listener is built on this.settings, so settings is assigned first; both listeners exist
    // before any widget does.
    this.settingsListener = new DepthAreaSettingsListener(this, this.settings, this);
    // buildLayout reads both the model and the project to fill the widgets, so it runs last.
    buildLayout();
  }


  /**
   *   Override - to determine if settings for a specific node type have been modified.
   *
   *   @param nodeType Node type to check.
   *   @return True if the specified node type has been modifed since last "applied."
   */
  @Override
  public boolean needsSave(hms.NodeType nodeType) {
    // Only the DEPTH_AREA_ANALYSIS node type reports edits from this panel; every other type is
    // always reported as unmodified.
    if (nodeType.equals(hms.NodeType.DEPTH_AREA_ANALYSIS)) {
      // Ten widgets are checked, one per editable value; the name label and the buttons are left
      // out. The combos' original values are recorded by the select methods, and for the output
      // control also by apply.
      return (descriptionField.isModified() ||
        outputFileField.isModified() ||
        basinCombo.isModified() ||
        metCombo.isModified() ||
        startDateField.isModified() ||
        startTimeField.isModified() ||
        endDateField.isModified() ||
        endTimeField.isModified() ||
        intervalCombo.isModified() ||
        outputControlCombo.isModified());
    } else {
      return false;
    }
  }


  /**
   *   Override - detaches the listeners and sets all model references to null.
   */
  @Override
  public void dispose() {
    // Each listener is detached before its reference is dropped; the null checks make a second
    // dispose call do nothing for that listener.
    if (projectListener!=null) { projectListener.detach(); projectListener = null; }
    if (settingsListener!=null) { settingsListener.detach(); settingsListener = null; }
    // apply, reload and the select and update methods all read settings or project, so none of
    // them is to be called after this.
    project = null;
    settings = null;
    disposed = true;
  }


  /**
   *   Construct the user interface design.
   */
  public void buildLayout() {
    // The bold font copies the panel's current font name and size; it is used for the name title
    // and the name itself.
    java.awt.Font font = getFont();
    Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

    JLabel nameTitleLabel = new JLabel(hms.Messages.getString("DepthArea_Name_L"));
    nameTitleLabel.setHorizontalTextPosition(JLabel.RIGHT);
    nameTitleLabel.setFont(boldFont);
    nameTitleLabel.setToolTipText(hms.Messages.getString("DepthArea_Name_TT"));

    // The analysis name is shown as plain text, not an editable field, so it takes no part in
    // needsSave.
    nameLabel = new JLabel(settings.getName());
    nameLabel.setHorizontalAlignment(JLabel.LEADING);
    nameLabel.setFont(boldFont);

    JLabel descTitleLabel = new JLabel(hms.Messages.getString("DepthArea_Desc_L"));
    descTitleLabel.setHorizontalTextPosition(JLabel.RIGHT);
    descTitleLabel.setToolTipText(hms.Messages.getString("DepthArea_Desc_TT"));

    // A null or empty description both give an empty field, so the field does not start with null
    // text.
    if (settings.getDescription()!=null && settings.getDescription().length()>0) {
      descriptionField = new ValueField(settings.getDescription(),
        hms.model.data.DataFormats.DESCRIPTION.getColumns());
    } else {
      descriptionField = new ValueField("",
        hms.model.data.DataFormats.DESCRIPTION.getColumns());
    }

    descriptionButton = new JButton(hms.IconStore.getIcon("DIALOG_OpenEditor"));
    // Each button beside a field is made square, with sides equal to the field's height: the
    // field's maximum, minimum and preferred heights give the button's matching sizes. For
    // example, a field whose preferred height is 22 gives a 22 by 22 preferred button size.
    int prefHeight = (int)descriptionField.getMaximumSize().getHeight();
    int prefWidth = (int)descriptionField.getMinimumSize().getHeight();
    int prefWidth2 = (int)descriptionField.getPreferredSize().getHeight();
    descriptionButton.setMaximumSize(new Dimension(prefHeight, prefHeight));
    descriptionButton.setMinimumSize(new Dimension(prefWidth, prefWidth));
    descriptionButton.setPreferredSize(new Dimension(prefWidth2, prefWidth2));
    prefWidth2 = (int)descriptionField.getSize().getHeight();
    descriptionButton.setSize(prefWidth2, prefWidth2);
    descriptionButton.setToolTipText(hms.Messages.getString("DepthArea_Desc_Button_TT"));
    // actionPerformed switches on this command to open the description dialog.
    descriptionButton.setActionCommand("description");
    descriptionButton.addActionListener(this);

    JLabel outputFileTitleLabel = new JLabel(hms.Messages.getString("DepthArea_Output_L"));
    outputFileTitleLabel.setHorizontalTextPosition(JLabel.RIGHT);
    outputFileTitleLabel.setToolTipText(hms.Messages.getString("DepthArea_Output_TT"));

    // Same null-or-empty rule as the description: the path field starts empty when the model has
    // no output file.
    if (settings.getOutputFile()!=null && settings.getOutputFile().length()>0) {
      outputFileField = new ValueField(settings.getOutputFile(),
        hms.model.data.DataFormats.PATH.getColumns());
    } else {
      outputFileField = new ValueField("",
        hms.model.data.DataFormats.PATH.getColumns());
    }

    outputFileButton = new JButton(hms.IconStore.getIcon("DIALOG_OpenFile"));
    prefWidth = (int)outputFileField.getMinimumSize().getHeight();
    prefHeight = (int)outputFileField.getMaximumSize().getHeight();
    prefWidth2 = (int)outputFileField.getPreferredSize().getHeight();
    outputFileButton.setMinimumSize(new Dimension(prefWidth, prefWidth));
    outputFileButton.setMaximumSize(new Dimension(prefHeight, prefHeight));
    outputFileButton.setPreferredSize(new Dimension(prefWidth2, prefWidth2));
    prefWidth2 = (int)outputFileField.getSize().getHeight();
    outputFileButton.setSize(prefWidth2, prefWidth2);
    outputFileButton.setToolTipText(hms.Messages.getString("DepthArea_Output_Button_TT"));
    // "DssFile" routes the click to the file chooser branch of actionPerformed.
    outputFileButton.setActionCommand("DssFile");
    outputFileButton.addActionListener(this);

    JLabel outputTitleLabel = new JLabel(hms.Messages.getString("Run_OutputControl_L"));
    outputTitleLabel.setHorizontalTextPosition(JLabel.RIGHT);
    outputTitleLabel.setToolTipText(hms.Messages.getString("Run_OutputControl_TT"));

    // The three modes are added in the order MINIMUM, ALL, SELECTED, so index 0, used when the
    // model has no mode, is MINIMUM.
    outputControlCombo = new ComboBox<String>(3);
    outputControlCombo.addItem(hms.model.project.OutputControlMode.MINIMUM.getDisplayName());
    outputControlCombo.addItem(hms.model.project.OutputControlMode.ALL.getDisplayName());
    outputControlCombo.addItem(hms.model.project.OutputControlMode.SELECTED.getDisplayName());
    // The selection is made before the item listener below is attached, so it neither writes back
    // into the settings nor reruns updateEnabled.
    selectOutputControl(true);
    // The initial value is taken from the selection just made, so a model with no mode starts
    // at index 0, as in selectOutputControl.
    outputControlCombo.setOriginalValue((String)outputControlCombo.getSelectedItem());

    customOutputButton =
      new javax.swing.JButton(hms.IconStore.getIcon("DIALOG_CustomOutputControl"));
    prefHeight = (int)outputControlCombo.getMaximumSize().getHeight();
    prefWidth = (int)outputControlCombo.getMinimumSize().getHeight();
    prefWidth2 = (int)outputControlCombo.getPreferredSize().getHeight();
    customOutputButton.setMaximumSize(new java.awt.Dimension(prefHeight,prefHeight));
    customOutputButton.setMinimumSize(new java.awt.Dimension(prefWidth,prefWidth));
    customOutputButton.setPreferredSize(new java.awt.Dimension(prefWidth2,prefWidth2));
    prefWidth2 = (int)outputControlCombo.getSize().getHeight();
    customOutputButton.setSize(prefWidth2, prefWidth2);
    customOutputButton.setToolTipText(hms.Messages.getString("Run_OutputControl_Button_TT"));
    // "customOutput" opens the output controls dialog on the settings; updateCustomButton enables
    // this button only while SELECTED is chosen.
    customOutputButton.setActionCommand("customOutput");
    customOutputButton.addActionListener(this);

    // A mode change reaches the model at once, not at apply. Swing sends one item event for the
    // deselected entry and one for the selected entry; both run this handler and both read the new
    // selection.
    outputControlCombo.addItemListener(event -> {
      // Do not allow modifications if the user does not
      // have permission
      updateEnabled(true);
      String selectedItem = (String)outputControlCombo.getSelectedItem();
      // The combo holds only the three display names added above, so the text read here is one of
      // those and fromDisplayName turns it back into its mode.
      settings.setOutputControl(OutputControlMode.fromDisplayName(selectedItem));
    });

    FormLabel basinLabel = new FormLabel(hms.Messages.getString("DepthArea_Basin_L"), true);
    basinLabel.setToolTipText(hms.Messages.getString("DepthArea_Basin_TT"));

    // Width comes from the NAME data format, the same as for the met and interval combos.
    basinCombo = new ComboBox<String>(
      hms.model.data.DataFormats.NAME.getColumns());
    // Names must be loaded before selectBasin, which selects by text or falls back to index 0, the
    // none entry that loadBasinNames puts first.
    loadBasinNames();
      selectBasin(true);
    // The basin chosen is stored at once, so the Depth Points tab offers its elements.
    basinCombo.setActionCommand("basin_change");
    // Attached after the initial selection, so building the panel does not store a basin into the
    // settings; later selections go through the basin_change branch of actionPerformed.
    basinCombo.addActionListener(this);

    basinButton = new JButton(hms.IconStore.getIcon("DIALOG_BasinChooser"));
    prefHeight = (int)basinCombo.getMaximumSize().getHeight();
    prefWidth = (int)basinCombo.getMinimumSize().getHeight();
    prefWidth2 = (int)basinCombo.getPreferredSize().getHeight();
    basinButton.setMaximumSize(new Dimension(prefHeight, prefHeight));
    basinButton.setMinimumSize(new Dimension(prefWidth, prefWidth));
    basinButton.setPreferredSize(new Dimension(prefWidth2, prefWidth2));
    prefWidth2 = (int)basinCombo.getSize().getHeight();
    basinButton.setSize(prefWidth2, prefWidth2);
    basinButton.setToolTipText(hms.Messages.getString("DepthArea_Basin_Button_TT"));
    // "basin" opens the chooser dialog listing the project's basin models with their descriptions.
    basinButton.setActionCommand("basin");
    basinButton.addActionListener(this);

    FormLabel metLabel = new FormLabel(hms.Messages.getString("DepthArea_Met_L"), true);
    metLabel.setToolTipText(hms.Messages.getString("DepthArea_Met_TT"));

    metCombo = new ComboBox<String>(
      hms.model.data.DataFormats.NAME.getColumns());
    // As with the basin combo, names load first and the saved met model is selected after. The met
    // combo gets no action listener, so its choice reaches the settings only through apply.
    loadMetNames();
      selectMet(true);

    metButton = new JButton(hms.IconStore.getIcon("DIALOG_MetChooser"));
    prefHeight = (int)metCombo.getMaximumSize().getHeight();
    prefWidth = (int)metCombo.getMinimumSize().getHeight();
    prefWidth2 = (int)metCombo.getPreferredSize().getHeight();
    metButton.setMaximumSize(new Dimension(prefHeight, prefHeight));
    metButton.setMinimumSize(new Dimension(prefWidth, prefWidth));
    metButton.setPreferredSize(new Dimension(prefWidth2, prefWidth2));
    prefWidth2 = (int)metCombo.getSize().getHeight();
    metButton.setSize(prefWidth2, prefWidth2);
    metButton.setToolTipText(hms.Messages.getString("DepthArea_Met_Button_TT"));
    // "met" opens the chooser with the project's met models.
    metButton.setActionCommand("met");
    metButton.addActionListener(this);

    hec.heclib.util.HecTime startTime = settings.getStartTime();
    String startDate = DataUtil.formatDate(startTime);
    String startTimeString = hms.model.data.DataUtil.formatTime(startTime);
    FormLabel startDateLabel = new FormLabel(hms.Messages.getString("DepthArea_Start_Date_L"),
      true);
    startDateLabel.setToolTipText(hms.Messages.getString("DepthArea_Start_Date_TT"));

    // An undefined start time gives an empty date field even if the formatter returns text; a
    // defined time whose formatted text is null or empty also gives an empty field.
    if (startTime.isDefined() && startDate!=null && startDate.length()>0) {
      startDateField = new ValueField(startDate,
        hms.model.data.DataFormats.DATE.getColumns());
    } else {
      startDateField = new ValueField("",
        hms.model.data.DataFormats.DATE.getColumns());
    }

    FormLabel startTimeLabel = new FormLabel(hms.Messages.getString("DepthArea_Start_Time_L"),
      true);
    startTimeLabel.setToolTipText(hms.Messages.getString("DepthArea_Start_Time_TT"));

    if (startTime.isDefined() && startTimeString!=null && startTimeString.length()>0) {
      // The time field takes its width from the DATE format, as do both end fields.
      startTimeField = new ValueField(startTimeString,
        hms.model.data.DataFormats.DATE.getColumns());
    } else {
      startTimeField = new ValueField("",
        hms.model.data.DataFormats.DATE.getColumns());
    }

    // The end fields follow the same undefined-or-empty rule as the start fields.
    hec.heclib.util.HecTime endTime = settings.getEndTime();
    String endDate = DataUtil.formatDate(endTime);
    String endTimeString = hms.model.data.DataUtil.formatTime(endTime);

    FormLabel endDateLabel = new FormLabel(hms.Messages.getString("DepthArea_End_Date_L"),
      true);
    endDateLabel.setToolTipText(hms.Messages.getString("DepthArea_End_Date_TT"));

    if (endTime.isDefined() && endDate!=null && endDate.length()>0) {
      endDateField = new ValueField(endDate,
        hms.model.data.DataFormats.DATE.getColumns());
    } else {
      endDateField = new ValueField("",
        hms.model.data.DataFormats.DATE.getColumns());
    }

    FormLabel endTimeLabel = new FormLabel(hms.Messages.getString("DepthArea_End_Time_L"), true);
    endTimeLabel.setToolTipText(hms.Messages.getString("DepthArea_End_Time_TT"));

    if (endTime.isDefined() && endTimeString!=null && endTimeString.length()>0) {
      endTimeField = new ValueField(endTimeString,
        hms.model.data.DataFormats.DATE.getColumns());
    } else {
      endTimeField = new ValueField("",
        hms.model.data.DataFormats.DATE.getColumns());
    }

    FormLabel intervalLabel = new FormLabel(hms.Messages.getString("DepthArea_Interval_L"), true);
    intervalLabel.setToolTipText(hms.Messages.getString("DepthArea_Interval_TT"));

    // Eighteen intervals from 1 minute to 24 hours. Their positions 0 to 17 are the indexes
    // selectInterval uses, and their texts are what intervalMinutes matches, so the three lists
    // must stay in the same order.
    Vector<String> intervalStrings = new Vector<String>();
    intervalStrings.add(hms.Messages.getString("DepthArea_1min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_2min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_3min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_4min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_5min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_6min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_10min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_15min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_20min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_30min"));
    intervalStrings.add(hms.Messages.getString("DepthArea_1hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_2hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_3hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_4hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_6hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_8hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_12hr"));
    intervalStrings.add(hms.Messages.getString("DepthArea_24hr"));

    intervalCombo = new ComboBox<String>(
      hms.model.data.DataFormats.NAME.getColumns());
    // The combo's model is replaced with these entries before selectInterval, which selects by
    // index into them.
    intervalCombo.setModel(new DefaultComboBoxModel<String>(intervalStrings));
    selectInterval(true);
    // "interval" reaches actionPerformed, but that branch does nothing; the chosen interval is
    // stored only by apply.
    intervalCombo.setActionCommand("interval");
    intervalCombo.addActionListener(this);

    //Layout ------
    TableLayout l = new TableLayout(11, 3);
    // Column 0 holds the labels, column 1 the editors, and column 2 the buttons or fillers; rows 0
    // to 10 match the eleven form lines added below.
    l.setColumnFraction(0, .75);
    l.setColumnFraction(1, .5);
    l.setColumnFraction(2, 1.0);
    l.setColumnAlignment(0, TableLayout.LEFT);
    l.setColumnAlignment(1, TableLayout.FILL);
    l.setColumnAlignment(2, TableLayout.CENTER);
    l.setRowAlignment(0, TableLayout.FULL);
    l.setRowAlignment(1, TableLayout.FULL);
    l.setRowAlignment(2, TableLayout.FULL);
    l.setRowAlignment(3, TableLayout.FULL);
    l.setRowAlignment(4, TableLayout.FULL);
    l.setRowAlignment(5, TableLayout.FULL);
    l.setRowAlignment(6, TableLayout.FULL);
    l.setRowAlignment(7, TableLayout.FULL);
    l.setRowAlignment(8, TableLayout.FULL);
    l.setRowAlignment(9, TableLayout.FULL);
    l.setRowAlignment(10, TableLayout.FULL);
    l.setMargins(12, 4, 4, 4);
    l.setHorizontalGap(2);
    l.setVerticalGap(4);

    l.setCellAlignment(0, 0, TableLayout.LEADING);
    l.setCellAlignment(1, 0, TableLayout.LEADING);
    l.setCellAlignment(2, 0, TableLayout.LEADING);
    l.setCellAlignment(3, 0, TableLayout.LEADING);
    l.setCellAlignment(4, 0, TableLayout.LEADING);
    l.setCellAlignment(5, 0, TableLayout.LEADING);
    l.setCellAlignment(6, 0, TableLayout.LEADING);
    l.setCellAlignment(7, 0, TableLayout.LEADING);
    l.setCellAlignment(8, 0, TableLayout.LEADING);
    l.setCellAlignment(9, 0, TableLayout.LEADING);
    l.setCellAlignment(10, 0, TableLayout.LEADING);

    l.setCellAnchor(0, 0, TableLayout.LEADING);
    l.setColumnWeight(0, 0d);
    l.setColumnWeight(1, 1.0d);
    l.setColumnWeight(2, 0d);

    setLayout(l);

    //Add components.
    add(nameTitleLabel);
    // Components are added three per form line, in the order label, editor, then button or filler,
    // which makes 33 in all for the 11 by 3 table.
    add(nameLabel);
    // A filler takes the button column on each line that has no button.
    add(createFiller());
    add(descTitleLabel);
    add(descriptionField);
    add(descriptionButton);
    add(outputFileTitleLabel);
    add(outputFileField);
    add(outputFileButton);
    add(outputTitleLabel);
    add(outputControlCombo);
    add(customOutputButton);

    add(basinLabel);
    add(basinCombo);
    add(basinButton);
    add(metLabel);
    add(metCombo);
    add(metButton);
    add(startDateLabel);
    add(startDateField);
    add(createFiller());
    add(startTimeLabel);
    add(startTimeField);
    add(createFiller());
    add(endDateLabel);
    add(endDateField);
    add(createFiller());
    add(endTimeLabel);
    add(endTimeField);
    add(createFiller());
    add(intervalLabel);
    add(intervalCombo);
    add(createFiller());
    // Runs last, once every widget exists, so the permission check reaches each of them.
    updateEnabled(true);
  } //end buildLayout()

  /**
   *    Update the enabled state of the custom output
   *    control button.  The button is only enabled when
   *    the combo box is set to SELECTED.  This method
   *    it only concerned with the enabled state of
   *    the custom button, not the concerns about
   *    whether or not the GUI should be enabled
   *    for editing.
   */
  final void updateCustomButton()
  {
    // Compares display text, so the button is enabled only when the combo shows SELECTED's display
    // name; a null selection gives false.
    customOutputButton.setEnabled(
      OutputControlMode.SELECTED.getDisplayName().equals(outputControlCombo.getSelectedItem())
    );
  }


  /**
   *   Select the output control mode from the model object.
   *
   *   @param onSwingThread True if on the GUI Swing thread.
   */
  void selectOutputControl(boolean onSwingThread) {
    if (onSwingThread) {
      // When the flag is true, the caller must be on the Swing thread, because the model is read
      // and the combo is set directly.
      OutputControlMode mode = settings.getOutputControl();

      if (mode != null) {
        outputControlCombo.setSelectedItem(mode.getDisplayName());
      } else {
        // With no mode in the model, index 0 (MINIMUM) is shown. This path does not record an
        // original value, unlike selectBasin and selectInterval.
        outputControlCombo.setSelectedIndex(0);
      }
    } else {
      // OutputControlReload is given only this panel, not a mode read here.
      SwingUtilities.invokeLater(new OutputControlReload(this));
    }
  }


  /**
   *   For enabling widgets according to user permissions.
   *
   *   @param onSwingThread True if on the Swing GUI thread.
   */
  protected void updateEnabled(boolean onSwingThread) {
    if (onSwingThread) {
      // With permission, each editable widget is enabled, subject to the checks below; without it,
      // every widget and button is disabled.
      boolean editPermission = project.getMonteCarloManager().savePermitted();

      if (editPermission) {
        // A NullPointerException from a widget ends the rest of this branch without any error
        // being reported.
        try {
          descriptionField.setEnabled(true);
          descriptionButton.setEnabled(true);
          outputFileField.setEnabled(true);
          outputFileButton.setEnabled(true);
          // A size of 1 means the list holds only the none entry that loadBasinNames puts first,
          // so with no basin models the combo and its chooser button stay disabled. Two or more
          // entries mean there is a real basin to pick.
          if (basinCombo.getModel().getSize()>1) {
            basinCombo.setEnabled(true);
            basinButton.setEnabled(true);
          } else {
            basinCombo.setEnabled(false);
            basinButton.setEnabled(false);
          }
          // Same rule for met models: the none entry alone disables both the combo and its button.
          if (metCombo.getModel().getSize()>1) {
            metCombo.setEnabled(true);
            metButton.setEnabled(true);
          } else {
            metCombo.setEnabled(false);
            metButton.setEnabled(false);
          }
          startDateField.setEnabled(true);
          startTimeField.setEnabled(true);
          endDateField.setEnabled(true);
          endTimeField.setEnabled(true);
          intervalCombo.setEnabled(true);

          outputControlCombo.setEnabled(true);
          // Even with permission, the custom button's state depends on the selected mode rather
          // than being switched on outright.
          updateCustomButton();
        } catch(NullPointerException e) {}
      } else {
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
          outputControlCombo.setEnabled(false);
          customOutputButton.setEnabled(false);
        } catch(NullPointerException e) {}
      }
    } else {
      // The permission is read on the calling thread, and only the widget changes are queued on
      // the Swing thread through EnableUpdater.
      boolean editPermission = project.getMonteCarloManager().savePermitted();
      SwingUtilities.invokeLater(new EnableUpdater(this, editPermission));
    }
  } //end updateEnabled()


  /**
   *   Load the basin model names from the project model object.
   */
  final void loadBasinNames() {
    // If reading or sorting the project's list throws a NullPointerException, it is swallowed and
    // the combo keeps its previous model.
    try {
      List<String> basinNameList = project.getBasinNameList();
      // The names are sorted first, then the none entry is inserted at index 0, so it is first
      // whatever it would sort as. For example, basins B and A give the entries none, A, B when
      // the comparator puts A before B.
      Collections.sort(basinNameList, DataUtil.getNameComparator());
      basinNameList.add(0, hms.Messages.getString("DepthArea_Basin_None"));
      Vector<String> basinNameVector = new Vector<String>(basinNameList);
      // A new DefaultComboBoxModel starts with its first entry, the none entry, selected, so the
      // previous choice is lost until selectBasin runs.
      basinCombo.setModel(new DefaultComboBoxModel<String>(basinNameVector));
    } catch(NullPointerException e) {}
  } //end loadBasinNames()


  /**
   *   Select the target basin model.
   *
   *   @param onSwingThread True if on the GUI Swing thread.
   */
  void selectBasin(boolean onSwingThread) {
    if (onSwingThread) {
      // A non-empty name is selected by its text and also becomes the original value, so needsSave
      // reports no basin change right after a load.
      String s = settings.getBasinName();
      if (s!=null && s.length()>0) {
        // Once buildLayout has attached the action listener, a selection made here fires
        // basin_change, which writes the selected basin back into the settings.
        basinCombo.setSelectedItem(s);
        basinCombo.setOriginalValue(s);
      } else {
        // With no basin in the model, index 0, the none entry, is selected and its text is
        // recorded as the original value.
        basinCombo.setSelectedIndex(0);
        basinCombo.setOriginalValue((String)basinCombo.getSelectedItem());
      }
    } else {
      String s1 = settings.getBasinName();
      // The name is read now, on the calling thread, and passed to BasinSelector for the Swing
      // thread.
      SwingUtilities.invokeLater(new BasinSelector(this, s1));
    }
  }


  /**
   *   Schedule a refresh of the panel on the Swing thread.
   */
  protected void refresh() {
    // This only queues the work; DepthAreaBasinRefresher runs later on the Swing thread, after any
    // work queued before it.
    SwingUtilities.invokeLater(new DepthAreaBasinRefresher(this));
  }


  /**
   *   Load the precipitation met model names from the project model object.
   */
  final void loadMetNames() {
    try {
      List<String> metNameList = project.getMetNameList();
      Collections.sort(metNameList, DataUtil.getNameComparator());
      // Same as the basin list: sorted first, then the none entry placed at index 0, which
      // selectMet's fallback and apply both rely on.
      metNameList.add(0, hms.Messages.getString("DepthArea_Met_None"));
      Vector<String> metNameVector = new Vector<String>(metNameList);
      metCombo.setModel(new DefaultComboBoxModel<String>(metNameVector));
    } catch(NullPointerException e) {}
  } //end loadMetNames()


  /**
   *   Select the target precipitation met model.
   *
   *   @param onSwingThread True if on the GUI Swing thread.
   */
  final void selectMet(boolean onSwingThread) {
    if (onSwingThread) {
      // Same rule as selectBasin. Because the met combo has no action listener, selecting here
      // never writes to the settings.
      String s = settings.getMetName();
      if (s!=null && s.length()>0) {
        metCombo.setSelectedItem(s);
        metCombo.setOriginalValue(s);
      } else {
        metCombo.setSelectedIndex(0);
        metCombo.setOriginalValue((String)metCombo.getSelectedItem());
      }
    } else {
      String s2 = settings.getMetName();
      // The met name is read here and passed to MetSelector for the Swing thread.
      SwingUtilities.invokeLater(new MetSelector(this, s2));
    }
  }


  /**
   *   Helper method to schedule a refresh on the Swing thread.
   */
  protected void refreshDescription() {
    // Like refresh, this only queues DescriptionRefresher, which is given just this panel.
    SwingUtilities.invokeLater(new DescriptionRefresher(this));
  }


  /**
   *   Reimplemented - to store the properties in the objects.
   *
   *   @return <code>true</code> if successful.
   */
  @Override
  public boolean apply() {
    // Remove the settings listener while the changes are stored.
    if (settingsListener!=null) { settingsListener.detach(); settingsListener = null; }

    // Description and output path are copied as typed, with no checks. A path picked in the file
    // chooser reaches the model only at this point.
    settings.setDescription(descriptionField.getText());
    settings.setOutputFile(outputFileField.getText());

      String s1 = (String)basinCombo.getSelectedItem();
      // The none entry is stored as an empty basin name, which selectBasin treats as no basin, so
      // saving and reloading returns the combo to the none entry.
      if (s1.compareTo(hms.Messages.getString("DepthArea_Basin_None"))==0) {
        settings.setBasin("");
      } else {
        settings.setBasin(s1);
      }

      String s2 = (String)metCombo.getSelectedItem();
      // Same round trip for the met model: none becomes an empty name, and an empty name reloads
      // as index 0.
      if (s2.compareTo(hms.Messages.getString("DepthArea_Met_None"))==0) {
        settings.setMetModelName("");
      } else {
        settings.setMetModelName(s2);
      }

      // normalizeDate runs on the date text only; the result is joined with the time text,
      // separated by a comma and a space, and parsed as one value.
      s1 = hms.util.FileUtil.normalizeDate(startDateField.getText());
      settings.setStartTime(hms.model.data.DataUtil.parseDateTime(s1 + ", "
        + startTimeField.getText()));
      s1 = hms.util.FileUtil.normalizeDate(endDateField.getText());
      settings.setEndTime(hms.model.data.DataUtil.parseDateTime(s1 + ", "
        + endTimeField.getText()));
      // A selection that matches no entry text gives 0 from intervalMinutes, which selectInterval
      // later treats as 15 minutes.
      int i = intervalMinutes((String)intervalCombo.getSelectedItem());
      settings.setTimeInterval(i);

      // The parameters are marked modified only when the mode differs from its original value.
      // This check must come before setOriginalValue below, because once that resets the value the
      // change would no longer show.
      if(outputControlCombo.isModified()) {
        settings.getParameters().setModified(true);
      }

      String selectedControl = (String)outputControlCombo.getSelectedItem();
      OutputControlMode oc = OutputControlMode.fromDisplayName(selectedControl);
      settings.setOutputControl(oc);
      // The chosen mode becomes the new original value, so needsSave stops reporting it; the other
      // widgets' original values are not reset here.
      outputControlCombo.setOriginalValue(selectedControl);


      // Reregister the panel to listen to settings model changes.
    settingsListener = new DepthAreaSettingsListener(this, settings, this);

    // apply has no return path other than true.
    return true;
  } //end apply()


  /**
   *   Reimplemented - to load the properties from the objects.
   */
  @Override
  public void reload() {
    // The description and output file setters only queue work; each try block covers a
    // NullPointerException raised while reading the model on this thread.
    try {
      setDescription(settings.getDescription());
    } catch(NullPointerException e) {}

    try {
      setOutputFile(settings.getOutputFile());
    } catch(NullPointerException e) {}

    // Every step uses its queued form, so reload can be called from any thread. The queued updates
    // run on the Swing thread in the order queued, basin first and permissions last.
    selectBasin(false);
    selectMet(false);
    updateStartDisplay();
    updateEndDisplay();
    selectInterval(false);
    // Queued after the basin and met selections, so the size checks in updateEnabled see the lists
    // already in the combos; those lists are not reloaded here.
    updateEnabled(false);
  } //end loadSettings()

  /**
   *   Update the start date and time from the project model object.
   */
  final void updateStartDisplay() {
    // Both strings default to empty, so an undefined start time clears the date and time fields.
    String s = "";
    String s1 = "";
    // The model is read and formatted on the calling thread; only the two finished strings are
    // passed to StartDisplayUpdater.
    hec.heclib.util.HecTime hectime = settings.getStartTime();
    String s2 = DataUtil.formatDate(hectime);
    if (hectime.isDefined() && s2!=null && s2.length()>0) {
      s = s2;
    }
    s2 = hms.model.data.DataUtil.formatTime(hectime);
    if (hectime.isDefined() && s2!=null && s2.length()>0) {
      s1 = s2;
    }
    final String s3 = s;
    final String s4 = s1;
    SwingUtilities.invokeLater(new StartDisplayUpdater(this, s3, s4));
  } //end updateStartDisplay()


  /**
   *   Update the end date and time from the project model object.
   */
  final void updateEndDisplay() {
    // Same as updateStartDisplay for the end time; the strings go to EndDisplayUpdater.
    String s = "";
    String s1 = "";
    hec.heclib.util.HecTime hectime = settings.getEndTime();
    String s2 = DataUtil.formatDate(hectime);
    if (hectime.isDefined() && s2!=null && s2.length()>0) {
      s = s2;
    }
    s2 = hms.model.data.DataUtil.formatTime(hectime);
    if (hectime.isDefined() && s2!=null && s2.length()>0) {
      s1 = s2;
    }
    final String s3 = s;
    final String s4 = s1;
    SwingUtilities.invokeLater(new EndDisplayUpdater(this, s3, s4));
  } //end updateEndDisplay()


  /**
   *   Update the display with a new value on the Swing thread.
   *
   *   @param s Not used.
   *   @param value Value to display.
   */
  public void updateDisplay(final String s, final String value) {
    // Only value is passed on; DisplayUpdater is given the panel and that value.
    SwingUtilities.invokeLater(new DisplayUpdater(this, value));
  }


  /*
   *   Update the displayed description on the Swing thread.
   *
   *   @param description Description.
   */
  public void setDescription(final String description) {
    // Always queued, even when called on the Swing thread, so the field changes only after the
    // current event has finished.
    SwingUtilities.invokeLater(new DescriptionUpdater(this, description));
  }


  /**
   *   Update the output file name from the model object.
   *
   *   @param fileName Name of the output (DSS) file.
   */
  public void setOutputFile(final String fileName) {
    // Queued like setDescription; a later apply writes whatever the field then holds.
    SwingUtilities.invokeLater(new OutputFileUpdater(this, fileName));
  }


  /**
   *   Select the delta-T interval to use.
   *
   *   @param onSwingThread True if on the GUI Swing thread.
   */
  final void selectInterval(boolean onSwingThread) {
    if (onSwingThread) {
      // Intervals below 1, such as the 0 that apply stores for an unmatched entry, become 15
      // minutes.
      int j = settings.getTimeInterval();
      if (j<1) { j = 15; }
      // Each supported minute count selects its position in the list built in buildLayout and
      // records that entry's text as the original value. For example, 60 selects index 10, the 1
      // hour entry.
      if(j==1) {
        intervalCombo.setSelectedIndex(0);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_1min"));
      } else if(j==2) {
        intervalCombo.setSelectedIndex(1);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_2min"));
      } else if(j==3) {
        intervalCombo.setSelectedIndex(2);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_3min"));
      } else if(j==4) {
        intervalCombo.setSelectedIndex(3);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_4min"));
      } else if(j==5) {
        intervalCombo.setSelectedIndex(4);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_5min"));
      } else if(j==6) {
        intervalCombo.setSelectedIndex(5);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_6min"));
      } else if(j==10) {
        intervalCombo.setSelectedIndex(6);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_10min"));
      } else if(j==15) {
        intervalCombo.setSelectedIndex(7);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_15min"));
      } else if(j==20) {
        intervalCombo.setSelectedIndex(8);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_20min"));
      } else if(j==30) {
        intervalCombo.setSelectedIndex(9);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_30min"));
      } else if(j==60) {
        intervalCombo.setSelectedIndex(10);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_1hr"));
      } else if(j==120) {
        intervalCombo.setSelectedIndex(11);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_2hr"));
      } else if(j==180) {
        intervalCombo.setSelectedIndex(12);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_3hr"));
      } else if(j==240) {
        intervalCombo.setSelectedIndex(13);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_4hr"));
      } else if(j==360) {
        intervalCombo.setSelectedIndex(14);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_6hr"));
      } else if(j==480) {
        intervalCombo.setSelectedIndex(15);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_8hr"));
      } else if(j==720) {
        intervalCombo.setSelectedIndex(16);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_12hr"));
      } else if(j==1440) {
        intervalCombo.setSelectedIndex(17);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_24hr"));
      }
      // The fallback to index 7 runs only when nothing is selected. A count with no entry, such as
      // 45, matches no branch and leaves the currently selected entry and its original value in
      // place.
      if (intervalCombo.getSelectedIndex()<0) {
        intervalCombo.setSelectedIndex(7);
        intervalCombo.setOriginalValue(hms.Messages.getString("DepthArea_15min"));
      }
    } else {
      int i = settings.getTimeInterval();
      if (i<1) { i = 15; }
      // The same below-1 rule is applied before the count is passed on, so IntervalUpdater
      // receives at least 1.
      SwingUtilities.invokeLater(new IntervalUpdater(this, i));
    }
  } //end selectInterval()


  /**
   *   Get the time interval in minutes.
   *
   *   @param s Name of the interval to convert.
   *   @return Interval in minutes, or 0 if the name is not recognized.
   */
  private int intervalMinutes(String s) {
    // This is the inverse of selectInterval: each entry text maps back to its minutes, so for
    // example the 2 hour entry gives 120; any other text leaves 0.
    int i = 0;
    // Texts are matched against the same message lookups used to fill the combo, so the two must
    // stay in step.
    if(s.compareTo(hms.Messages.getString("DepthArea_1min"))==0) {
      i = 1;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_2min"))==0) {
      i = 2;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_3min"))==0) {
      i = 3;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_4min"))==0) {
      i = 4;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_5min"))==0) {
      i = 5;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_6min"))==0) {
      i = 6;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_10min"))==0) {
      i = 10;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_15min"))==0) {
      i = 15;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_20min"))==0) {
      i = 20;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_30min"))==0) {
      i = 30;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_1hr"))==0) {
      i = 60;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_2hr"))==0) {
      i = 120;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_3hr"))==0) {
      i = 180;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_4hr"))==0) {
      i = 240;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_6hr"))==0) {
      i = 360;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_8hr"))==0) {
      i = 480;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_12hr"))==0) {
      i = 720;
    } else if(s.compareTo(hms.Messages.getString("DepthArea_24hr"))==0) {
      i = 1440;
    }
    return i;
  }


  /**
   *   Listen for button click events.
   *
   *   @param event Event.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent event) {
    // The branch is chosen by the action command each widget was given in buildLayout.
    if (event.getActionCommand().equals("description")) {
      DescriptionDialog descriptionDialog = null;

      // The panel's fourth ancestor decides the dialog owner; inside an ExplorerPanel, the main
      // application frame is used.
      java.awt.Component cp = getParent().getParent().getParent().getParent();
      if (cp instanceof hms.gui.explorer.ExplorerPanel) {
        descriptionDialog = new DescriptionDialog(hms.Hms.hmsFrame(),
          descriptionField, nameLabel.getText(),
          hms.Messages.getString("DepthArea_Desc"));
      } else {
        java.awt.Frame f = null;
        // Otherwise the container two levels above that ancestor must be a Frame; if it is not,
        // descriptionDialog stays null.
        java.awt.Container p = cp.getParent().getParent();
        if (p instanceof java.awt.Frame) {
          f = (java.awt.Frame)p;
          descriptionDialog = new DescriptionDialog(f,
            descriptionField, nameLabel.getText(), hms.Messages.getString("DepthArea_Desc"));
        }
      }
      try
      {
        // With a null dialog, prepare raises a NullPointerException, which is caught below, so no
        // dialog appears. The dialog is handed descriptionField itself.
        descriptionDialog.prepare();
        descriptionDialog.display(true);
      } catch(NullPointerException e) { }
    } else if (event.getActionCommand().equals("DssFile")) {
      javax.swing.JFileChooser dssFileChooser = new javax.swing.JFileChooser();
      ExtensionFileFilter theFileFilter = new ExtensionFileFilter();
      // The filter is both registered and made current, so only .dss files are listed at first;
      // its description ends with "(*.dss)".
      theFileFilter.addExtension("dss");
      theFileFilter.setDescription(hms.Messages.getString("DepthArea_DssFileChooser_Files")
        + " (*.dss)");
      dssFileChooser.addChoosableFileFilter(theFileFilter);
      dssFileChooser.setFileFilter(theFileFilter);
      dssFileChooser.setDialogTitle(hms.Messages.getString("DepthArea_DssFileChooser_Title"));

      // Current directory option
      String aUString = hms.model.data.DataUtil.getPreferredDirectory();

      java.io.File thePFile = new java.io.File(aUString);
      // The chooser opens in the preferred directory only when that directory exists; otherwise it
      // keeps its default starting directory.
      if(thePFile.exists()) {
        dssFileChooser.setCurrentDirectory(thePFile);
      }
      // End current directory option

      int rVal = dssFileChooser.showDialog(this, hms.Messages.getString("DepthArea_DssFileChooser_Select"));
      // On approval, the file's parent becomes the new preferred directory and the full path goes
      // into the field; cancelling changes neither. The model changes only on apply.
      if(rVal == javax.swing.JFileChooser.APPROVE_OPTION) {
        java.io.File thePFile2 = dssFileChooser.getSelectedFile();
        hms.model.data.ProjectDataRegistry.getSettings().setPreferredDirectory(thePFile2.getParent());
        outputFileField.setText(thePFile2.getPath());
      }
    } else if(event.getActionCommand().equals("basin")) {
      // The map goes from basin name to description, ordered by the name comparator. Names that
      // the comparator treats as equal collapse into one entry holding the last description.
      java.util.TreeMap<String,String> treeMap =
        new java.util.TreeMap<String,String>(hms.model.data.DataUtil.getNameComparator());
      java.util.List<hms.model.basin.BasinModel3> l =
        project.getBasinProxyList();
      for(int i = 0; i < l.size(); i++) {
        hms.model.basin.BasinModel3 theBasin = l.get(i);
        treeMap.put(theBasin.getNameSync(), theBasin.getDescriptionSync());
      }

      ChooserDialog chooserDialog = null;
      // Same owner lookup as the description dialog; when no owner frame is found, the chooser is
      // not shown.
      java.awt.Component cp = getParent().getParent().getParent().getParent();
      if (cp instanceof hms.gui.explorer.ExplorerPanel) {
        chooserDialog = new ChooserDialog(
          hms.Hms.hmsFrame(), ChooserDialog.BASIN, basinCombo, treeMap);
      } else {
        java.awt.Frame f = null;
        java.awt.Container p = cp.getParent().getParent();
        if (p instanceof java.awt.Frame) {
          f = (java.awt.Frame)p;
          chooserDialog = new ChooserDialog(
            f, ChooserDialog.BASIN, basinCombo, treeMap);
        }
      }
      if (chooserDialog!=null) {
        chooserDialog.display();
      }
    } else if(event.getActionCommand().equals("met")) {
      // Built the same way as the basin map, from the project's met proxies.
      java.util.TreeMap<String,String> treeMap =
        new java.util.TreeMap<String,String>(hms.model.data.DataUtil.getNameComparator());
      java.util.List<hms.model.met.MetProxy> l =
        project.getMetProxyList();
      for(int i = 0; i < l.size(); i++) {
        hms.model.met.MetProxy metProxy = l.get(i);
        treeMap.put(metProxy.getName(), metProxy.getDescription());
      }

      ChooserDialog chooserDialog = null;
      java.awt.Component cp = getParent().getParent().getParent().getParent();
      if (cp instanceof hms.gui.explorer.ExplorerPanel) {
        chooserDialog = new ChooserDialog(
          hms.Hms.hmsFrame(), ChooserDialog.MET, metCombo, treeMap);
      } else {
        java.awt.Frame f = null;
        java.awt.Container p = cp.getParent().getParent();
        if (p instanceof java.awt.Frame) {
          f = (java.awt.Frame)p;
          chooserDialog = new ChooserDialog(
            f, ChooserDialog.MET, metCombo, treeMap);
        }
      }
      if (chooserDialog!=null) {
        chooserDialog.display();
      }
    } else if (event.getActionCommand().equals("basin_change")) {
      // Writes the basin to the model at once, storing the none entry as an empty name, as apply
      // does.
      String s1 = (String)basinCombo.getSelectedItem();
      settings.setBasin(s1.compareTo(hms.Messages.getString("DepthArea_Basin_None"))==0 ? "" : s1);
    } else if (event.getActionCommand().compareTo("interval")==0) {
    } else if (event.getActionCommand().equals("customOutput")) {
      // The dialog is given the settings object directly, so its edits do not pass through apply
      // or needsSave.
      new hms.gui.results.outputcontrols.OutputControlsDialog(hms.Hms.hmsFrame(), settings).display();
    }
  }
} //end DepthAreaPanel
