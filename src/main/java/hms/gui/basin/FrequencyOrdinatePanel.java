/*
 * Shows and edits the settings of one analysis point in a frequency analysis: the exceedance
 * probability entry, the meteorologic model, the basin model, the element, the time series type,
 * the start and end date and time, and the computation interval. buildLayout fills each choice
 * list from the project and applies most stored values at once. reload later re-applies every
 * stored value through tasks queued on the Swing event thread, and each task returns early once
 * dispose has set the disposed flag. The basin choice drives the element list, and the element
 * choice drives the time series list, through actionPerformed, so refilling a list upstream
 * changes what is offered downstream. needsSave asks each control whether it differs from the
 * original value recorded when it was selected, and apply writes the control values back into the
 * analysis point.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetProxy;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This panel handles the settings for a FrequencyOrdinate node in a FrequencyAnalysis.
 */
public class FrequencyOrdinatePanel extends BasePanel implements ActionListener {

  /**
   * Records null pointer exceptions caught while filling the met and basin lists or reading the
   * stored AEP; logging them keeps the panel usable.
   */
  Logger logger = Logger.getLogger(FrequencyOrdinatePanel.class.getName());
  /**
   * Supplies the met and basin name lists, the met proxies and the basin models used to list
   * elements and time series.
   */
  private final Project project;
  /**
   * Used during construction to build the presenter, find the analysis point and fill the name
   * label; dispose sets it to null.
   */
  private FrequencyAnalysis analysis;
  /**
   * The analysis point this panel edits. The select and update methods only read it; apply is the
   * one place that writes to it.
   */
  private final AnalysisPoint settings;
  private JLabel nameLabel;
  private ComboBox<String> aepCombo;
  private ComboBox<String> metCombo;
  private ComboBox<String> basinCombo;
  private ComboBox<String> elementCombo;
  private ComboBox<String> timeSeriesCombo;
  private ValueField startDateField;
  private ValueField startTimeField;
  private ValueField endDateField;
  private ValueField endTimeField;
  private ComboBox<String> intervalCombo;
  /**
   * Detached and set to null by dispose, so a second dispose call skips it.
   */
  private FrequencyOrdinatePresenter presenter;

  /***
   * Creates a new FrequencyOrdinatePanel that will show and modify the name and settings in the given analysis point for the node.
   *
   * @param project the project being worked on
   * @param analysis the FrequencyAnalysis that contains the node
   * @param name the name of the node on which to focus
   */
  public FrequencyOrdinatePanel(Project project, FrequencyAnalysis analysis, String name) {
    this.project = project;
    // Built with the project and this panel; the result is not kept in a field.
    new FrequencyOrdinateBinder(this.project, this);
    this.analysis = analysis;
    presenter = new FrequencyOrdinatePresenter(this.analysis, this);
    // The name must match an element of the analysis, because buildLayout dereferences these
    // settings on its first use.
    this.settings = analysis.findElementByName(name);
    // Runs after settings is assigned because every control reads its first value from the
    // analysis point.
    buildLayout();  // add the components to this panel
  }

  /**
   * Every call below queues its work with invokeLater, and the queue runs tasks in order: basin,
   * then element, then time series. So the element and time series steps see the lists that any
   * basin_change or element_change refill has already left in place.
   */
  @Override
  public void reload() {
    // set the values of the various controls
    selectAep(false);
    selectMet();
    selectBasin(false);
    // select the element
    selectElement(false);
    // select the time series
    selectTimeSeries(false);
    // set the start date and time
    updateStartFields();
    // set the end date and time
    updateEndFields();
    // set the computation interval
    selectInterval(false);
  }

  /**
   * Builds an eleven-row, three-column form. Each row holds a label, a control, and then a filler
   * or a chooser button. The order of steps matters: list models are filled before stored values
   * are selected, and listeners are attached at points chosen so that the first selections do or
   * do not trigger the cascade refills.
   */
  public void buildLayout() {
    final Font normalFont = this.getFont();
    // Same face and size as the panel's own font, but bold; it is used only for the name row.
    final Font boldFont = new Font(normalFont.getName(), Font.BOLD, normalFont.getSize());

    JLabel nameLabelLabel = new JLabel(Messages.get("FrequencyAnalysis_Name_L"));
    nameLabelLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    nameLabelLabel.setFont(boldFont);
    nameLabelLabel.setToolTipText(Messages.get("FrequencyAnalysis_Name_TT"));

    // Shows the analysis name. updateNameLabel replaces it only while the text still matches the
    // old name.
    nameLabel = new JLabel(this.analysis.getName());
    nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameLabel.setFont(boldFont);

    JLabel aepLabel = new JLabel(Messages.get("FrequencyOrd_AEP_L"));
    aepLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    aepLabel.setToolTipText(Messages.get("FrequencyOrd_AEP_TT"));
    aepCombo = new ComboBox<>(DataFormats.dateFormat.create());
    // Fills the ten fixed entries first, because selectAep compares the stored value against the
    // selected item.
    updateAepChoices();
    if (this.settings.getAEP() != null) {
      selectAep(true);
    }

    JLabel metLabel = new JLabel(Messages.get("FrequencyOrd_Met_L"));
    metLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    metLabel.setToolTipText(Messages.get("FrequencyOrd_Met_TT"));
    metCombo = new ComboBox<>(DataFormats.dateFormat.create());
    updateMetChoices();
    // selectMet has no synchronous form, so even here the stored met model is selected only after
    // buildLayout returns and the event queue reaches that task.
    if (this.settings.getMetModelName() != null) {
      selectMet();
    }

    JButton metChooserButton = new JButton(IconStore.getIcon("DIALOG_MetChooser"));
    // shrink and expand the button to match the combo box
    int h = (int)metCombo.getMaximumSize().getHeight();
    int min = (int)metCombo.getMinimumSize().getHeight();
    int pref = (int)metCombo.getPreferredSize().getHeight();
    metChooserButton.setMaximumSize(new Dimension(h, h));
    metChooserButton.setMinimumSize(new Dimension(min, min));
    metChooserButton.setPreferredSize(new Dimension(pref, pref));
    h = (int)metCombo.getSize().getHeight();
    metChooserButton.setSize(h, h);
    metChooserButton.setToolTipText(Messages.get("FrequencyOrd_Met_Button_TT"));
    // actionPerformed matches these command strings exactly, so renaming one means changing the
    // matching branch too.
    metChooserButton.setActionCommand("met_button");
    metChooserButton.addActionListener(this);

    JLabel basinLabel = new JLabel(Messages.get("FrequencyOrd_Basin_L"));
    basinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    basinLabel.setToolTipText(Messages.get("FrequencyOrd_Basin_TT"));
    basinCombo = new ComboBox<>(DataFormats.dateFormat.create());
    updateBasinChoices();
    if (settings.getBasinModelName() != null) {
      selectBasin(true);
    }
    // The listener is attached only after the first basin selection, so that selection does not go
    // through actionPerformed; the explicit updateElementChoices call below fills the element list
    // instead.
    basinCombo.setActionCommand("basin_change");
    basinCombo.addActionListener(this);

    JButton basinChooserButton = new JButton(IconStore.getIcon("DIALOG_BasinChooser"));
    // shrink and expand the button to match the combo box
    h = (int)basinCombo.getMaximumSize().getHeight();
    min = (int)basinCombo.getMinimumSize().getHeight();
    pref = (int)basinCombo.getPreferredSize().getHeight();
    basinChooserButton.setMaximumSize(new Dimension(h, h));
    basinChooserButton.setMinimumSize(new Dimension(min, min));
    basinChooserButton.setPreferredSize(new Dimension(pref, pref));
    h = (int)basinCombo.getSize().getHeight();
    basinChooserButton.setSize(h, h);
    basinChooserButton.setToolTipText(Messages.get("FrequencyOrd_Basin_Button_TT"));
    basinChooserButton.setActionCommand("basin_button");
    basinChooserButton.addActionListener(this);

    JLabel elementLabel = new JLabel(Messages.get("FrequencyOrd_Element_L"));
    elementLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    elementLabel.setToolTipText(Messages.get("FrequencyOrd_Element_TT"));
    elementCombo = new ComboBox<>(DataFormats.dateFormat.create());
    // Reads the basin combo's current selection, so it must follow the basin fill and selection
    // above. With the none basin chosen, the list holds only the none element and is disabled.
    updateElementChoices();
    elementCombo.setActionCommand("element_change");
    elementCombo.addActionListener(this);
    // Created before the stored element is selected because elementCombo already has this panel as
    // its listener, and an element_change action refills this combo.
    timeSeriesCombo = new ComboBox<>(DataFormats.dateFormat.create());
    if (settings.getElementName() != null) {
      selectElement(true);
    }

    JLabel timeSeriesLabel = new JLabel(Messages.get("FrequencyOrd_TimeSeries_L"));
    timeSeriesLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    timeSeriesLabel.setToolTipText(Messages.get("FrequencyOrd_TimeSeries_TT"));

    // An explicit fill that makes the time series list match the current element even when no
    // element is stored. In that case the element is the none entry, so this combo gets only the
    // none time series entry and is disabled.
    updateTimeSeriesChoices();
    if (settings.getTimeSeriesType() != null) {
      selectTimeSeries(true);
    }

    // get start date
    HecTime start = settings.getStartTime();
    String startDateString = DataUtil.formatDate(start);
    String startTimeString = DataUtil.formatTime(start);
    FormLabel startDateLabel = new FormLabel(Messages.get("FrequencyOrd_Start_Date_L"), true);
    startDateLabel.setToolTipText(Messages.get("FrequencyOrd_Start_Date_TT"));
    if (start.isDefined() && startDateString.length() > 0) {
      startDateField = new ValueField(startDateString, DataFormats.dateTextFilter.create());
    } else {
      startDateField = new ValueField("", DataFormats.dateTextFilter.create());
    }
    FormLabel startTimeLabel = new FormLabel(Messages.get("FrequencyOrd_Start_Time_L"), true);
    startTimeLabel.setToolTipText(Messages.get("FrequencyOrd_Start_Time_TT"));
    if (start.isDefined() && startTimeString.length() > 0) {
      startTimeField = new ValueField(startTimeString, DataFormats.dateTextFilter.create());
    } else {
      startTimeField = new ValueField("", DataFormats.dateTextFilter.create());
    }

    // get end date
    HecTime end = settings.getEndTime();
    String endDateString = DataUtil.formatDate(end);
    String endTimeString = DataUtil.formatTime(end);
    FormLabel endDateLabel = new FormLabel(Messages.get("FrequencyOrd_End_Date_L"), true);
    endDateLabel.setToolTipText(Messages.get("FrequencyOrd_End_Date_TT"));
    if (end.isDefined() && endDateString.length() > 0) {
      endDateField = new ValueField(endDateString, DataFormats.dateTextFilter.create());
    } else {
      endDateField = new ValueField("", DataFormats.dateTextFilter.create());
    }
    FormLabel endTimeLabel = new FormLabel(Messages.get("FrequencyOrd_End_Time_L"), true);
    endTimeLabel.setToolTipText(Messages.get("FrequencyOrd_End_Time_TT"));
    if (end.isDefined() && endTimeString.length() > 0) {
      endTimeField = new ValueField(endTimeString, DataFormats.dateTextFilter.create());
    } else {
      endTimeField = new ValueField("", DataFormats.dateTextFilter.create());
    }

    FormLabel intervalLabel = new FormLabel(Messages.get("FrequencyOrd_Interval_L"), true);
    intervalLabel.setToolTipText(Messages.get("FrequencyOrd_Interval_TT"));
    // The order of these eighteen entries is the index map that selectInterval uses: index 0 is 1
    // minute, 7 is 15 minutes, 10 is 1 hour and 17 is 24 hours. Inserting or removing an entry
    // shifts every index after it.
    Vector<String> intervalList = new Vector<>();
    intervalList.add(Messages.get("FrequencyOrd_1min"));
    intervalList.add(Messages.get("FrequencyOrd_2min"));
    intervalList.add(Messages.get("FrequencyOrd_3min"));
    intervalList.add(Messages.get("FrequencyOrd_4min"));
    intervalList.add(Messages.get("FrequencyOrd_5min"));
    intervalList.add(Messages.get("FrequencyOrd_6min"));
    intervalList.add(Messages.get("FrequencyOrd_10min"));
    intervalList.add(Messages.get("FrequencyOrd_15min"));
    intervalList.add(Messages.get("FrequencyOrd_20min"));
    intervalList.add(Messages.get("FrequencyOrd_30min"));
    intervalList.add(Messages.get("FrequencyOrd_1hr"));
    intervalList.add(Messages.get("FrequencyOrd_2hr"));
    intervalList.add(Messages.get("FrequencyOrd_3hr"));
    intervalList.add(Messages.get("FrequencyOrd_4hr"));
    intervalList.add(Messages.get("FrequencyOrd_6hr"));
    intervalList.add(Messages.get("FrequencyOrd_8hr"));
    intervalList.add(Messages.get("FrequencyOrd_12hr"));
    intervalList.add(Messages.get("FrequencyOrd_24hr"));
    intervalCombo = new ComboBox<>(DataFormats.dateFormat.create());
    intervalCombo.setModel(new DefaultComboBoxModel<>(intervalList));
    // A stored interval of 0 means none is set, so the 15 minute entry at index 7 is chosen. It is
    // also recorded as the original value, so the untouched default is not reported as an edit.
    if (settings.getTimeInterval() != 0) {
      selectInterval(true);
    } else {
      intervalCombo.setSelectedIndex(7);
      intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_15min"));
    }

    // define the table layout
    final int rows = 11;
    final int columns = 3;
    TableLayout layout = new TableLayout(rows, columns);
    layout.setRowWeight(0, 0.75);
    layout.setRowWeight(1, 0.5);
    layout.setRowWeight(2, 1.0);
    layout.setRowAlignment(0, TableLayout.LEFT);
    layout.setRowAlignment(1, TableLayout.CENTER);
    layout.setRowAlignment(2, TableLayout.RIGHT);
    layout.setRowFill(0, TableLayout.FILL);
    layout.setRowFill(1, TableLayout.FILL);
    layout.setRowFill(2, TableLayout.FILL);
    layout.setRowFill(3, TableLayout.FILL);
    layout.setRowFill(4, TableLayout.FILL);
    layout.setRowFill(5, TableLayout.FILL);
    layout.setRowFill(6, TableLayout.FILL);
    layout.setRowFill(7, TableLayout.FILL);
    layout.setRowFill(8, TableLayout.FILL);
    layout.setRowFill(9, TableLayout.FILL);
    layout.setRowFill(10, TableLayout.FILL);

    layout.setPadding(12, 4, 4, 4);
    layout.setRowGap(2);
    layout.setColumnGap(4);
    layout.setCellFill(0, 0, TableLayout.DEFAULT);
    layout.setCellFill(1, 0, TableLayout.DEFAULT);
    layout.setCellFill(2, 0, TableLayout.DEFAULT);
    layout.setCellFill(3, 0, TableLayout.DEFAULT);
    layout.setCellFill(4, 0, TableLayout.DEFAULT);
    layout.setCellFill(5, 0, TableLayout.DEFAULT);
    layout.setCellFill(6, 0, TableLayout.DEFAULT);
    layout.setCellFill(7, 0, TableLayout.DEFAULT);
    layout.setCellFill(8, 0, TableLayout.DEFAULT);
    layout.setCellFill(9, 0, TableLayout.DEFAULT);
    layout.setCellFill(10, 0, TableLayout.DEFAULT);
    layout.setCellAlignment(0, 0, TableLayout.DEFAULT);

    // Only the middle column has weight, so the combo boxes and fields take any extra width while
    // labels and buttons keep their natural width.
    layout.setColumnWeight(0, 0.0);
    layout.setColumnWeight(1, 1.0);
    layout.setColumnWeight(2, 0.0);

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(layout);
    tablePanel.add(nameLabelLabel);
    tablePanel.add(nameLabel);
    tablePanel.add(createFiller());
    tablePanel.add(aepLabel);
    tablePanel.add(aepCombo);
    tablePanel.add(createFiller());
    tablePanel.add(metLabel);
    tablePanel.add(metCombo);
    tablePanel.add(metChooserButton);
    tablePanel.add(basinLabel);
    tablePanel.add(basinCombo);
    tablePanel.add(basinChooserButton);
    tablePanel.add(elementLabel);
    tablePanel.add(elementCombo);
    tablePanel.add(createFiller());
    tablePanel.add(timeSeriesLabel);
    tablePanel.add(timeSeriesCombo);
    tablePanel.add(createFiller());
    tablePanel.add(startDateLabel);
    tablePanel.add(startDateField);
    tablePanel.add(createFiller());
    tablePanel.add(startTimeLabel);
    tablePanel.add(startTimeField);
    tablePanel.add(createFiller());
    tablePanel.add(endDateLabel);
    tablePanel.add(endDateField);
    tablePanel.add(createFiller());
    tablePanel.add(endTimeLabel);
    tablePanel.add(endTimeField);
    tablePanel.add(createFiller());
    tablePanel.add(intervalLabel);
    tablePanel.add(intervalCombo);
    tablePanel.add(createFiller());

    setLayout(new BorderLayout());
    // BorderLayout gives the north component its preferred height, so the form keeps its height
    // while the panel grows vertically.
    add(tablePanel, BorderLayout.NORTH);
  }

  /**
   * Releases all of the resources used by the FrequencyOrdinatePanel including the presenter.
   */
  @Override
  public void dispose() {
    // The disposed flag set below is checked by every queued task, so selections and field updates
    // queued before dispose do nothing once they run.
    if (presenter != null) {
      presenter.detach();
      presenter = null;
    }
    analysis = null;
    disposed = true;
  }

  /**
   * Returns true if the component has been edited by a user.
   *
   * @return true if the component has been edited by a user
   */
  @Override
  public boolean needsSave(NodeType type) {
    // Edits are reported only for the frequency ordinate node type; any other type returns false
    // even when controls have changed. The name label is not compared because the panel never
    // edits it.
    if (type.equals(NodeType.FREQUENCY_ORDINATE)) {
      return aepCombo.isModified() || metCombo.isModified() || basinCombo.isModified()
              || elementCombo.isModified() || timeSeriesCombo.isModified() || startDateField.isModified()
              || startTimeField.isModified() || endDateField.isModified() || endTimeField.isModified() || intervalCombo.isModified();
    } else {
      return false;
    }
  }

  /**
   * Updates the settings of the analysis point with the values set in this panel.
   */
  @Override
  public boolean apply() {
    // A null combo value becomes an empty string, so the analysis point receives text, never null,
    // for AEP, met, basin and element. A none entry is stored as its display text.
    String aepString = Optional.ofNullable(this.aepCombo.getValue()).orElse("");
    String metString = Optional.ofNullable(this.metCombo.getValue()).orElse("");
    String basinString = Optional.ofNullable(this.basinCombo.getValue()).orElse("");
    String elementString = Optional.ofNullable(this.elementCombo.getValue()).orElse("");
    // The displayed time series text is turned back into a series kind and then into a series
    // type, reversing the SeriesType.of display mapping used when the list was filled.
    SeriesType timeSerieType = SeriesType.fromKind(SeriesKind.fromDisplayString(this.timeSeriesCombo.getValue()));
    // The normalized date text and the time text are joined with a comma and a space, giving text
    // like "<date>, 12:00", which is parsed into one time value; the end time below is built the
    // same way.
    HecTime start = DataUtil.parseDateTime(FileUtil.normalizeDate(this.startDateField.getText()) + ", " + this.startTimeField.getText());
    HecTime end = DataUtil.parseDateTime(FileUtil.normalizeDate(this.endDateField.getText()) + ", " + this.endTimeField.getText());
    // Converts the selected label to minutes: for example, the one hour label gives 60. Text that
    // matches no label gives 0, which the select methods later show as 15 minutes.
    int interval = this.intervalToMinutes(String.valueOf(this.intervalCombo.getSelectedItem()));
    this.settings.setAEP(aepString);
    this.settings.setMetModelName(metString);
    this.settings.setBasinModelName(basinString);
    this.settings.setElementName(elementString);
    this.settings.setElementName(elementString);
    this.settings.setTimeSeriesType(timeSerieType);
    this.settings.setStartTime(start);
    this.settings.setEndTime(end);
    this.settings.setTimeInterval(interval);
    // No values are checked here; the method always reports success.
    return true;
  }

  /**
   * Opens the chooser dialogs and refreshes the choice lists when the basin or element selection changes.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    String action = e.getActionCommand();
    // Each action command comes from one of the two chooser buttons or one of the two listened-to
    // combo boxes; any other command matches no branch and is ignored.
    if (action.compareTo("met_button") == 0) {
      // Met names map to descriptions in a TreeMap ordered by the name comparator, so the dialog
      // lists names in that order, and names that compare as equal collapse into one entry.
      TreeMap<String, String> list = new TreeMap<>(DataUtil.nameComparator());
      for (MetProxy proxy : this.project.getMetProxyList()) {
        list.put(proxy.getName(), proxy.getDescription());
      }
      ChooserDialog dialog = null;
      // Climbs four parents from this panel. If that ancestor is the explorer panel, the dialog is
      // owned by the main frame; otherwise the component two levels above it must be a Frame. In
      // any other nesting no dialog is shown, and a missing parent along the way throws.
      Component component = this.getParent().getParent().getParent().getParent();
      if (component instanceof ExplorerPanel) {
        dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.MET, this.metCombo, list);
      } else if (component.getParent().getParent() instanceof Frame) {
        Frame frame = (Frame)component.getParent().getParent();
        dialog = new ChooserDialog(frame, ChooserDialog.MET, this.metCombo, list);
      }
      if (dialog != null) {
        dialog.show();
      }
    } else if (action.compareTo("basin_button") == 0) {
      // Built like the met list, but from the basin models' synchronous name and description
      // getters.
      TreeMap<String, String> list = new TreeMap<>(DataUtil.nameComparator());
      for (BasinModel3 proxy : this.project.getBasinProxyList()) {
        list.put(proxy.getNameSync(), proxy.getDescriptionSync());
      }
      ChooserDialog dialog = null;
      Component component = this.getParent().getParent().getParent().getParent();
      if (component instanceof ExplorerPanel) {
        dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.BASIN, this.basinCombo, list);
      } else if (component.getParent().getParent() instanceof Frame) {
        Frame frame = (Frame)component.getParent().getParent();
        dialog = new ChooserDialog(frame, ChooserDialog.BASIN, this.basinCombo, list);
      }
      if (dialog != null) {
        dialog.show();
      }
    } else if (action.compareTo("basin_change") == 0) {
      // A new basin rebuilds the element list and selects its none entry, which can in turn refill
      // the time series list through element_change.
      updateElementChoices();
    } else if (action.compareTo("element_change") == 0) {
      updateTimeSeriesChoices();
    }
  }

  /**
   * Queued on the event thread. The label is replaced only if its text equals oldName under the
   * name comparator, so renaming any other item leaves it alone.
   */
  public void updateNameLabel(String oldName, String newName) {
    SwingUtilities.invokeLater(() -> {
      if (disposed) {
        return;
      }
      // if this label shows the old name
      if (DataUtil.nameComparator().compare(this.nameLabel.getText(), oldName) == 0) {
        this.nameLabel.setText(newName);   // set the new name
      }
    });
  }

  /**
   * Sets the combo box with the names of the elements in the selected basin.
   */
  private void updateElementChoices() {
    // Throws NullPointerException if the basin combo has no selection, so the basin list must be
    // filled and selected first.
    final String basinNameString = Objects.requireNonNull(this.basinCombo.getSelectedItem()).toString();
    List<String> list = new ArrayList<>();
    // check to see if element list is required
    if (basinNameString.equalsIgnoreCase(Messages.get("FrequencyOrd_NoBasin"))) {
      list.add(0, Messages.get("FrequencyOrd_NoElement"));
      // convert the list of names to a Vector
      Vector<String> vector = new Vector<>(list);
      elementCombo.setModel(new DefaultComboBoxModel<>(vector));
      elementCombo.setSelectedItem(Messages.get("FrequencyOrd_NoElement"));
      elementCombo.setEnabled(false);
    } else {
      // The selected name must name a basin model in the project. The model is acquired to read
      // its element names and released once the combo box is updated.
      BasinModel3 basinModel = this.project.getBasinProxy(basinNameString);
      // get the names of the elements of the current basin
      list = basinModel.acquireModel().getElementNames();
      // Names are sorted with the comparator used elsewhere in this panel, and then the none entry
      // is placed first, so index 0 is always the none entry.
      list.sort(DataUtil.nameComparator());
      list.add(0, Messages.get("FrequencyOrd_NoElement"));
      // convert the list of names to a Vector
      Vector<String> vector = new Vector<>(list);
      elementCombo.setModel(new DefaultComboBoxModel<>(vector));
      // Every refill resets the selection to the none entry; callers that want the stored element,
      // such as reload, must select it afterwards.
      elementCombo.setSelectedItem(Messages.get("FrequencyOrd_NoElement"));
      elementCombo.setEnabled(true);
      basinModel.release();
    }
  }

  /**
   * Sets the correct item chosen in the element JComboBox
   */
  private void selectElement(boolean sync) {
    // The stored name is read now. The synchronous branch applies it at once; otherwise it is
    // applied in a task queued on the event thread.
    final String elementNameString = settings.getElementName();
    if (sync) {
      // if there is no basin, disable the element combo box
      String basinString = Objects.requireNonNull(basinCombo.getSelectedItem()).toString();
      // With the none basin chosen, the list holds only the none element, so the combo is disabled
      // and its selection and original value are left as they are.
      if (basinString.equalsIgnoreCase(Messages.get("FrequencyOrd_NoBasin"))) {
        elementCombo.setEnabled(false);
      } else {
        if (elementNameString != null && elementNameString.length() > 0) {
          String comboString = (String)elementCombo.getSelectedItem();
          // The item is selected only when it differs under the name comparator, so a match in
          // case alone leaves the current item in place.
          if (DataUtil.nameComparator().compare(comboString, elementNameString) != 0) {
            elementCombo.setSelectedItem(elementNameString);
          }
          elementCombo.setOriginalValue(elementNameString);
        } else {
          // With no stored element, the none entry at index 0 is chosen and recorded as the
          // original value, so this default does not count as an edit.
          elementCombo.setSelectedIndex(0);
          elementCombo.setOriginalValue(elementCombo.getSelectedItem());
        }
      }
    } else {
      SwingUtilities.invokeLater(() -> {
        if (disposed) {
          return;
        }
        // Unlike the synchronous branch, this task does not check the basin selection; with the
        // none basin the list holds only the none element anyway.
        if (elementNameString != null && elementNameString.length() > 0) {
          String comboString = (String)elementCombo.getSelectedItem();
          if (DataUtil.nameComparator().compare(comboString, elementNameString) != 0) {
            elementCombo.setSelectedItem(elementNameString);
          }
          elementCombo.setOriginalValue(elementNameString);
        } else {
          elementCombo.setSelectedIndex(0);
          elementCombo.setOriginalValue(elementCombo.getSelectedItem());
        }
      });
    }
  }

  /**
   * Sets the combo box with the names of the time series in the specified element.
   */
  private void updateTimeSeriesChoices() {
    // Throws NullPointerException if the element combo has no selection, so the element list must
    // be filled first.
    final String elementString = Objects.requireNonNull(this.elementCombo.getSelectedItem()).toString();
    List<String> list = new ArrayList<>();
    // check to see if time series list is required
    if (elementString.equalsIgnoreCase(Messages.get("FrequencyOrd_NoElement"))) {
      list.add(0, Messages.get("FrequencyOrd_NoTimeSeries"));
      // convert the list of names to a Vector
      Vector<String> vector = new Vector<>(list);
      timeSeriesCombo.setModel(new DefaultComboBoxModel<>(vector));
      timeSeriesCombo.setEnabled(false);
    } else {
      // Acquires the selected basin model to look up the element by name, and releases it after
      // the model is set. The element must exist in that basin.
      String basinString = Objects.requireNonNull(this.basinCombo.getSelectedItem()).toString();
      BasinModel3 model = this.project.getBasinProxy(basinString);
      // get the outflow and stage time series of the selected element
      list = model.acquireModel().getElementRegistry().getElement(elementString).collectTimeSeries().stream()
              .filter(series -> series.getType().equals(SeriesKind.OUTFLOW) || series.getType().equals(SeriesKind.STAGE))
              .map(series -> SeriesType.of(series.getType()).toString())
              .collect(Collectors.toList());
      // Only outflow and stage series are kept, and each is shown by its SeriesType text. For
      // example, an element with outflow, stage and one other series gives three entries: the none
      // entry followed by the two sorted names. Repeated kinds are not removed.
      list.sort(DataUtil.nameComparator());
      list.add(0, Messages.get("FrequencyOrd_NoTimeSeries"));
      // convert the list of names to a Vector
      Vector<String> vector = new Vector<>(list);
      timeSeriesCombo.setModel(new DefaultComboBoxModel<>(vector));
      timeSeriesCombo.setEnabled(true);
      model.release();
    }
  }

  /**
   * Selects the saved time series type in the time series JComboBox if it is available.
   */
  private void selectTimeSeries(boolean sync) {
    // the type of computation (outflow or stage) that this node will determine the frequency ordinates for
    final String tsTypeString = String.valueOf(this.settings.getTimeSeriesType());
    // get the list of available time series types for this node
    List<String> list = new ArrayList<>();
    // The current items are copied now; the deferred branch copies them again when it runs, so it
    // checks against the list the earlier queued selections left behind.
    int c = this.timeSeriesCombo.getItemCount();
    // String.valueOf turns a null stored type into the text "null", which normally matches no item
    // and so leads to the none entry being selected.
    for (int i = 0; i < c; i++) {
      list.add(this.timeSeriesCombo.getItemAt(i));
    }
    // When the stored type is listed, it is selected and recorded as the original value. Otherwise
    // the none entry is selected, but the original value is not changed.
    if (sync) {
      if (list.contains(tsTypeString)) {
        this.timeSeriesCombo.setSelectedItem(tsTypeString);
        timeSeriesCombo.setOriginalValue(tsTypeString);
      } else {
        this.timeSeriesCombo.setSelectedItem(Messages.get("FrequencyOrd_NoTimeSeries"));
      }
    } else {
      SwingUtilities.invokeLater(() -> {
        if (disposed) {
          return;
        }
        // The list is rebuilt from the combo box when the task runs, so any refill queued ahead of
        // it, such as an element_change refill, is already reflected.
        list.clear();
        for (int i = 0; i < timeSeriesCombo.getItemCount(); i++) {
          list.add(timeSeriesCombo.getItemAt(i));
        }
        if (list.contains(tsTypeString)) {
          timeSeriesCombo.setSelectedItem(tsTypeString);
          timeSeriesCombo.setOriginalValue(tsTypeString);
        } else {
          timeSeriesCombo.setSelectedItem(Messages.get("FrequencyOrd_NoTimeSeries"));
        }
      });
    }
  }

  /**
   * Sets the combo box with the names of the MET models in the project.
   */
  private void updateMetChoices() {
    // If the project or its name list produces a null pointer exception, it is logged and the
    // combo keeps its previous model.
    try {
      List<String> list = this.project.getMetNameList();
      list.sort(DataUtil.nameComparator());
      // The none met entry is placed at index 0 after sorting, which is the index that clearMet
      // and the fallbacks select.
      list.add(0, Messages.get("FrequencyOrd_NoMet"));
      // convert the list of names to a Vector
      Vector<String> vector = new Vector<>(list);
      metCombo.setModel(new DefaultComboBoxModel<>(vector));
    } catch (NullPointerException npe) {
      logger.log(Level.SEVERE, npe, npe::getMessage);
    }
  }

  /**
   * Updates all of the widgets after a MET name is edited in the project tree.
   */
  final void refreshMetChoices() {
    // Queued on the event thread. It remembers the current selection, refills the list and tries
    // to select the same name again. If no item ends up selected, it falls back to index 0, and in
    // both cases the result is recorded as the original value so the refresh is not seen as an
    // edit.
    SwingUtilities.invokeLater(() -> {
      if (disposed) {
        return;
      }
      String oldName = (String)metCombo.getSelectedItem();
      updateMetChoices();
      metCombo.setSelectedItem(oldName);
      if (metCombo.getSelectedItem() != null) {
        metCombo.setOriginalValue(oldName);
      } else {
        metCombo.setSelectedIndex(0);
        metCombo.setOriginalValue(metCombo.getSelectedItem());
      }
    });
  }

  /**
   * Selects the saved MET model.
   */
  private void selectMet() {
    // Always queued, with no synchronous form; the stored name is read now and applied when the
    // task runs. An empty or null name selects the none entry at index 0.
    final String metNameString = this.settings.getMetModelName();
    SwingUtilities.invokeLater(() -> {
      if (disposed) {
        return;
      }
      if (metNameString != null && metNameString.length() > 0) {
        metCombo.setSelectedItem(metNameString);
        metCombo.setOriginalValue(metNameString);
      } else {
        metCombo.setSelectedIndex(0);
        metCombo.setOriginalValue(metCombo.getSelectedItem());
      }
    });
  }

  /**
   * Selects the new name if the renamed MET model is selected.
   *
   * @param oldName the previous name of the MET model
   * @param newName the new name of the MET model
   */
  final void renameMet(final String oldName, final String newName) {
    // Acts only when the renamed model is the one currently selected. The new name is recorded as
    // the original value so a rename is not reported as an unsaved edit. The met combo has no
    // listener, so these steps trigger no cascade.
    if (Objects.equals(metCombo.getSelectedItem(), oldName)) {
      updateMetChoices();
      metCombo.setSelectedItem(newName);
      metCombo.setOriginalValue(newName);
    }
  }

  /**
   * Selects the first item if the named MET model is selected.
   *
   * @param name the name of the MET model
   */
  final void clearMet(final String name) {
    // Resets to the none entry only when the named model is selected, and records it as original
    // so the cleared state does not count as a user edit.
    if (Objects.equals(metCombo.getSelectedItem(), name)) {
      metCombo.setSelectedIndex(0);
      metCombo.setOriginalValue(metCombo.getSelectedItem());
    }
  }

  /**
   * Sets the combo box with the names of the basins in the project.
   */
  private void updateBasinChoices() {
    // Every caller either calls this before the basin listener is attached (buildLayout) or
    // removes the listener around it (renameBasin, refreshBasinChoices), so a refill never fires
    // basin_change.
    try {
      List<String> list = this.project.getBasinNameList();
      list.sort(DataUtil.nameComparator());
      list.add(0, Messages.get("FrequencyOrd_NoBasin"));
      // convert the list of names to a Vector
      Vector<String> vector = new Vector<>(list);
      basinCombo.setModel(new DefaultComboBoxModel<>(vector));
    } catch (NullPointerException npe) {
      logger.log(Level.SEVERE, npe, npe::getMessage);
    }
  }

  /**
   * Sets the combo box to the originally saved basin model
   */
  private void selectBasin(boolean sync) {
    // The synchronous branch runs from buildLayout before the basin listener is attached. The
    // queued branch runs from reload after the listener is attached, so its selection can trigger
    // basin_change and rebuild the element list.
    final String basinNameString = this.settings.getBasinModelName();
    if (sync) {
      if (basinNameString != null && basinNameString.length() > 0) {
        this.basinCombo.setSelectedItem(basinNameString);
        basinCombo.setOriginalValue(basinNameString);
      } else {
        this.basinCombo.setSelectedIndex(0);
        basinCombo.setOriginalValue(basinCombo.getSelectedItem());
      }
    } else {
      SwingUtilities.invokeLater(() -> {
        if (disposed) {
          return;
        }
        if (basinNameString != null && basinNameString.length() > 0) {
          this.basinCombo.setSelectedItem(basinNameString);
          basinCombo.setOriginalValue(basinNameString);
        } else {
          this.basinCombo.setSelectedIndex(0);
          basinCombo.setOriginalValue(basinCombo.getSelectedItem());
        }
      });
    }
  }

  /**
   * Selects the new name if the renamed basin model is selected.
   *
   * @param oldName the previous name of the basin model
   * @param newName the new name of the basin model
   */
  final void renameBasin(final String oldName, final String newName) {
    // The listener is removed around the refill and reselection so that renaming the selected
    // basin does not rebuild the element list and drop the chosen element.
    if (Objects.equals(this.basinCombo.getSelectedItem(), oldName)) {
      basinCombo.removeActionListener(this);
      updateBasinChoices();
      this.basinCombo.setSelectedItem(newName);
      basinCombo.addActionListener(this);
      basinCombo.setOriginalValue(newName);
    }
  }

  /**
   * Selects the first item if the named basin model is selected.
   *
   * @param name the name of the basin model
   */
  final void clearBasin(final String name) {
    // The listener stays attached here, so selecting index 0 can trigger basin_change, which
    // leaves the element list with only the disabled none entry.
    if (Objects.equals(this.basinCombo.getSelectedItem(), name)) {
      this.basinCombo.setSelectedIndex(0);
      basinCombo.setOriginalValue(this.basinCombo.getSelectedItem());
    }
  }

  private void updateAepChoices() {
    // set the combo box to the list of available frequency ordinates
    List<String> list = new ArrayList<>();
    // Ten fixed entries with the none entry first; index 0 is the default that selectAep uses when
    // no AEP is stored.
    list.add(Messages.get("FrequencyOrd_AEP_None"));
    list.add(Messages.get("FrequencyOrd_AEP_0.5"));
    list.add(Messages.get("FrequencyOrd_AEP_0.2"));
    list.add(Messages.get("FrequencyOrd_AEP_0.1"));
    list.add(Messages.get("FrequencyOrd_AEP_0.04"));
    list.add(Messages.get("FrequencyOrd_AEP_0.02"));
    list.add(Messages.get("FrequencyOrd_AEP_0.01"));
    list.add(Messages.get("FrequencyOrd_AEP_0.005"));
    list.add(Messages.get("FrequencyOrd_AEP_0.002"));
    list.add(Messages.get("FrequencyOrd_AEP_0.001"));
    // convert the list of names to a Vector
    Vector<String> vector = new Vector<>(list);
    aepCombo.setModel(new DefaultComboBoxModel<>(vector));
  }

  /**
   * sets the active AEP in the combo box.
   */
  private void selectAep(boolean sync) {
    String aepString = null;
    try {
      // A null pointer exception while reading the stored AEP is logged, and aepString stays null,
      // so the none entry at index 0 is selected.
      aepString = this.settings.getAEP();
    } catch (NullPointerException npe) {
      logger.log(Level.SEVERE, npe, npe::getMessage);
    }
    // pass the value through a single-element list
    if (aepString != null && aepString.length() > 0) {
      List<String> list = new ArrayList<>();
      list.add(aepString);
      aepString = list.get(0);
    }
    // Copied into a variable that is never reassigned, because aepString itself is reassigned
    // above and so cannot be captured by the lambda below.
    String selection = aepString;
    if (sync) {
      if (selection != null && selection.length() > 0) {
        String comboString = (String)this.aepCombo.getSelectedItem();
        // The item is selected only when it differs under the name comparator, but the stored text
        // is always recorded as the original value.
        if (DataUtil.nameComparator().compare(comboString, selection) != 0) {
          this.aepCombo.setSelectedItem(selection);
        }
        aepCombo.setOriginalValue(selection);
      } else {
        this.aepCombo.setSelectedIndex(0);
        aepCombo.setOriginalValue(aepCombo.getSelectedItem());
      }
    } else {
      SwingUtilities.invokeLater(() -> {
        if (disposed) {
          return;
        }
        if (selection != null && selection.length() > 0) {
          String comboString = (String)aepCombo.getSelectedItem();
          if (DataUtil.nameComparator().compare(comboString, selection) != 0) {
            aepCombo.setSelectedItem(selection);
          }
          aepCombo.setOriginalValue(selection);
        } else {
          aepCombo.setSelectedIndex(0);
          aepCombo.setOriginalValue(aepCombo.getSelectedItem());
        }
      });
    }
  }

  /**
   * Updates all of the widgets after a basin name is edited in the project tree.
   */
  final void refreshBasinChoices() {
    // Queued on the event thread. The listener is removed only while the list is refilled and the
    // old name reselected, so the element list survives. It is attached again before the fallback,
    // so selecting index 0 there can trigger basin_change.
    SwingUtilities.invokeLater(() -> {
      if (disposed) {
        return;
      }
      String oldName = (String)basinCombo.getSelectedItem();
      basinCombo.removeActionListener(this);
      updateBasinChoices();
      basinCombo.setSelectedItem(oldName);
      basinCombo.addActionListener(this);
      if (basinCombo.getSelectedItem() != null) {
        basinCombo.setOriginalValue(oldName);
      } else {
        basinCombo.setSelectedIndex(0);
        basinCombo.setOriginalValue(basinCombo.getSelectedItem());
      }
    });
  }

  /**
   * Selects the proper interval in the interval combo box
   */
  final void selectInterval(boolean sync) {
    if (sync) {
      // Stored minutes map to combo indices through the order built in buildLayout; for example,
      // 60 selects index 10 and 1440 selects index 17. Values below 1, including 0, become 15 and
      // select index 7.
      int value = this.settings.getTimeInterval();
      // use a default interval if the value is less than one
      if (value < 1) {
        value = 15;
      }
      // get the current value
      final int i = value;
      // select the interval currently used by the node
      if (i == 1) {
        this.intervalCombo.setSelectedIndex(0);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_1min"));
      } else if (i == 2) {
        this.intervalCombo.setSelectedIndex(1);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_2min"));
      } else if (i == 3) {
        this.intervalCombo.setSelectedIndex(2);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_3min"));
      } else if (i == 4) {
        this.intervalCombo.setSelectedIndex(3);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_4min"));
      } else if (i == 5) {
        this.intervalCombo.setSelectedIndex(4);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_5min"));
      } else if (i == 6) {
        this.intervalCombo.setSelectedIndex(5);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_6min"));
      } else if (i == 10) {
        this.intervalCombo.setSelectedIndex(6);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_10min"));
      } else if (i == 15) {
        this.intervalCombo.setSelectedIndex(7);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_15min"));
      } else if (i == 20) {
        this.intervalCombo.setSelectedIndex(8);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_20min"));
      } else if (i == 30) {
        this.intervalCombo.setSelectedIndex(9);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_30min"));
      } else if (i == 60) {
        this.intervalCombo.setSelectedIndex(10);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_1hr"));
      } else if (i == 120) {
        this.intervalCombo.setSelectedIndex(11);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_2hr"));
      } else if (i == 180) {
        this.intervalCombo.setSelectedIndex(12);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_3hr"));
      } else if (i == 240) {
        this.intervalCombo.setSelectedIndex(13);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_4hr"));
      } else if (i == 360) {
        this.intervalCombo.setSelectedIndex(14);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_6hr"));
      } else if (i == 480) {
        this.intervalCombo.setSelectedIndex(15);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_8hr"));
      } else if (i == 720) {
        this.intervalCombo.setSelectedIndex(16);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_12hr"));
      } else if (i == 1440) {
        this.intervalCombo.setSelectedIndex(17);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_24hr"));
      }
      // if no interval currently exists, select 15min
      if (this.intervalCombo.getSelectedIndex() < 0) {
        this.intervalCombo.setSelectedIndex(7);
        this.intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_15min"));
      }
    } else {
      // The stored interval is read and clamped now; the matching index is applied later on the
      // event thread, following the same mapping as the synchronous branch.
      int value = this.settings.getTimeInterval();
      // use a default interval if the value is less than one
      if (value < 1) {
        value = 15;
      }
      // get the current value
      final int interval = value;
      // select the interval currently used by the node
      SwingUtilities.invokeLater(() -> {
        if (disposed) {
          return;
        }
        if (interval == 1) {
          intervalCombo.setSelectedIndex(0);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_1min"));
        } else if (interval == 2) {
          intervalCombo.setSelectedIndex(1);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_2min"));
        } else if (interval == 3) {
          intervalCombo.setSelectedIndex(2);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_3min"));
        } else if (interval == 4) {
          intervalCombo.setSelectedIndex(3);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_4min"));
        } else if (interval == 5) {
          intervalCombo.setSelectedIndex(4);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_5min"));
        } else if (interval == 6) {
          intervalCombo.setSelectedIndex(5);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_6min"));
        } else if (interval == 10) {
          intervalCombo.setSelectedIndex(6);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_10min"));
        } else if (interval == 15) {
          intervalCombo.setSelectedIndex(7);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_15min"));
        } else if (interval == 20) {
          intervalCombo.setSelectedIndex(8);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_20min"));
        } else if (interval == 30) {
          intervalCombo.setSelectedIndex(9);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_30min"));
        } else if (interval == 60) {
          intervalCombo.setSelectedIndex(10);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_1hr"));
        } else if (interval == 120) {
          intervalCombo.setSelectedIndex(11);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_2hr"));
        } else if (interval == 180) {
          intervalCombo.setSelectedIndex(12);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_3hr"));
        } else if (interval == 240) {
          intervalCombo.setSelectedIndex(13);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_4hr"));
        } else if (interval == 360) {
          intervalCombo.setSelectedIndex(14);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_6hr"));
        } else if (interval == 480) {
          intervalCombo.setSelectedIndex(15);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_8hr"));
        } else if (interval == 720) {
          intervalCombo.setSelectedIndex(16);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_12hr"));
        } else if (interval == 1440) {
          intervalCombo.setSelectedIndex(17);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_24hr"));
        }
        // if no interval currently exists, select 15min
        if (intervalCombo.getSelectedIndex() < 0) {
          intervalCombo.setSelectedIndex(7);
          intervalCombo.setOriginalValue(Messages.get("FrequencyOrd_15min"));
        }
      });
    }
  }

  /**
   * Identifies the time interval specified in the supplied combo box selection.
   *
   * @return the time interval in minutes
   */
  private int intervalToMinutes(final String interval) {
    // convert the selected interval to minutes
    int intervalMinutes = 0;
    // Matches the text exactly against each interval label and returns its minutes; for example,
    // the two hour label gives 120. Text that matches no label returns 0.
    if (interval.compareTo(Messages.get("FrequencyOrd_1min")) == 0) {
      intervalMinutes = 1;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_2min")) == 0) {
      intervalMinutes = 2;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_3min")) == 0) {
      intervalMinutes = 3;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_4min")) == 0) {
      intervalMinutes = 4;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_5min")) == 0) {
      intervalMinutes = 5;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_6min")) == 0) {
      intervalMinutes = 6;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_10min")) == 0) {
      intervalMinutes = 10;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_15min")) == 0) {
      intervalMinutes = 15;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_20min")) == 0) {
      intervalMinutes = 20;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_30min")) == 0) {
      intervalMinutes = 30;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_1hr")) == 0) {
      intervalMinutes = 60;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_2hr")) == 0) {
      intervalMinutes = 120;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_3hr")) == 0) {
      intervalMinutes = 180;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_4hr")) == 0) {
      intervalMinutes = 240;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_6hr")) == 0) {
      intervalMinutes = 360;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_8hr")) == 0) {
      intervalMinutes = 480;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_12hr")) == 0) {
      intervalMinutes = 720;
    } else if (interval.compareTo(Messages.get("FrequencyOrd_24hr")) == 0) {
      intervalMinutes = 1440;
    }
    return intervalMinutes;
  }

  /**
   * Updates the start date and time fields.
   */
  final void updateStartFields() {
    // get the start date
    HecTime start = this.settings.getStartTime();
    // The text is computed now from the stored start time and applied later on the event thread.
    // An undefined time or empty formatted text gives an empty field.
    String date = DataUtil.formatDate(start);
    final String startDateText = !start.isDefined() || date.length() <= 0 ? "" : date;
    // get the start time
    String time = DataUtil.formatTime(start);
    final String startTimeText = !start.isDefined() || time.length() <= 0 ? "" : time;
    // update the GUI
    SwingUtilities.invokeLater(() -> {
      if (disposed) {
        return;
      }
      startDateField.updateValue(startDateText);
      startTimeField.updateValue(startTimeText);
    });
  }

  /**
   * Updates the end date and time fields.
   */
  final void updateEndFields() {
    // get the end date
    HecTime end = this.settings.getEndTime();
    String date = DataUtil.formatDate(end);
    // Same rule as the start fields: an undefined end time or empty formatted text gives an empty
    // field.
    String endDateText = !end.isDefined() || date.length() <= 0 ? "" : date;
    String time = DataUtil.formatTime(end);
    String endTimeText = !end.isDefined() || time.length() <= 0 ? "" : time;
    // update the GUI
    SwingUtilities.invokeLater(() -> {
      if (disposed) {
        return;
      }
      endDateField.updateValue(endDateText);
      endTimeField.updateValue(endTimeText);
    });
  }

}
