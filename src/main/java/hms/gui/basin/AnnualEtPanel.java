package hms.gui.basin;

import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.PairedData;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.PercentPatternEt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Table Editor Panel for Evapotranspiration patterns (i.e., PercentPatternEt).
 */
public class AnnualEtPanel extends BasePanel implements Editor {

  private hms.model.met.MetModel metElement;   // The underlying element data model
  JLabel nameLabel;           // The element label
  ResultsTable table;         // The subbasin table
  private JScrollPane scrollPane;    // Container for the table
  private MetNameListener tableListener;  // listens to the met model
  private PatternValueListener updateListener;  // listens to the met model
  private PatternDataDelegate changeListener;  // listens to the project's paired data
  private Vector<MetValueListener> patterns;    // Listeners on each subbasin's Et pattern

  /**
   * Constructor that takes the met model as input.
   */
  public AnnualEtPanel(hms.model.met.MetModel metModel) {
    this.metElement = metModel;
    // Listeners are created before buildPanel, so events can arrive while the table is still null.
    this.tableListener = new MetNameListener(this, this.metElement);
    this.updateListener = new PatternValueListener(this, this, this.metElement);
    this.changeListener = new PatternDataDelegate(this, this, hms.model.data.ProjectDataRegistry.getPairedDataContainer());
    // Pattern listeners must exist before the panel is built and are torn down in dispose.
    this.loadPatterns();
    this.buildPanel();
  }

  /**
   * Subscribe to changes in the Et patterns
   */
  private void loadPatterns() {
    this.patterns = new Vector<MetValueListener>();
    for (hms.model.met.SubbasinMet isb : this.metElement.getSubbasins()) {
      // Assumes every subbasin uses a percent-pattern method; any other type fails the cast.
      PercentPatternEt gd = (PercentPatternEt) isb.getEvapotranspiration();
      MetValueListener gds = new MetValueListener(this, this, gd);
      this.patterns.add(gds);
    }
  }

  /**
   * Disposes the pattern listeners, iterating over a copy of the list.
   */
  private void clearPatterns() {
    // Iterates over a copy, since dispose callbacks could change the live list during the loop.
    Vector<MetValueListener> copy = new Vector<MetValueListener>();
    copy.addAll(this.patterns);
    for (MetValueListener ods : copy) {
      ods.dispose();
    }
    this.patterns.clear();
  }

  /**
   * Adds a new listener to the patterns list
   */
  void addPattern(PercentPatternEt pattern) {
    MetValueListener ods = new MetValueListener(this, this, pattern);
    this.patterns.add(ods);
  }

  /**
   * Removes the listener for the pattern's subbasin from the patterns list
   */
  void removePattern(PercentPatternEt pattern) {
    for (int i = 0; i < this.patterns.size(); i++) {
      MetValueListener ods = this.patterns.get(i);
      // Matches by subbasin name using the shared name comparator; only the first match is
      // removed.
      if (hms.model.data.DataUtil.getNameComparator().compare(ods.getPattern().getSubbasinName(), pattern.getSubbasinName()) ==
          0) {
        this.patterns.remove(ods);
        ods.dispose();
        ods = null;
        // Stops after one removal, so the index loop never skips an element after the shift.
        break;
      }
    }
  }

  /**
   * Commit is enabled for met nodes when the table has changes.
   */
  @Override
  public boolean needsSave(hms.NodeType nodeType) {
    if (nodeType.equals(hms.NodeType.MET)) {
      // Only met nodes can commit, and only while the cached table holds unsaved changes.
      CachedTableModel model = (CachedTableModel) this.table.getModel();
      if (model.hasChanges()) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Clean-up handlers and wait for garbage collection.
   */
  @Override
  public void dispose() {
    if (this.tableListener != null) {
      this.tableListener.detach();
      this.tableListener = null;
    }
    if (this.updateListener != null) {
      this.updateListener.dispose();
      this.updateListener = null;
    }
    if (this.changeListener != null) {
      this.changeListener.dispose();
      this.changeListener = null;
    }

    // Pattern listeners are dropped before the model reference so none of them outlive the panel.
    this.clearPatterns();
    this.metElement = null;
    // Set last so queued tasks see it and skip updating a torn-down panel.
    this.disposed = true;
  }

  /**
   * Builds the components in this panel.
   */
  public void buildPanel() {
    Font font = getFont();
    Font fontBold = new Font(font.getName(), Font.BOLD, font.getSize());

    JLabel headLabel = new JLabel(hms.Messages.get("Met_Name_L"));
    headLabel.setHorizontalTextPosition(JLabel.RIGHT);
    headLabel.setToolTipText(hms.Messages.get("Met_Name_TT"));
    headLabel.setFont(fontBold);

    this.nameLabel = new JLabel(this.metElement.name());
    this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    this.nameLabel.setFont(fontBold);

    JPanel eventPanel = new JPanel();
    eventPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    eventPanel.add(headLabel);
    eventPanel.add(this.nameLabel);

    // Set up the Table Model
    CachedTableModel dtm = new CachedTableModel(this.buildTableData(), this.buildColumnNames());

    // Set up the Data table
    this.table = new ResultsTable(dtm);
    // Styling, sizing and editors need the table built with its three columns first.
    this.styleColumns(this.table);
    this.sizeColumns(this.table);
    setColumnEditors(this.table);

    this.scrollPane = new JScrollPane(this.table);
    this.scrollPane.setMinimumSize(new Dimension(120, 80));
    this.scrollPane.setPreferredSize(new Dimension(240, 120));
    this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    this.scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    // Build the output panel
    this.setLayout(new BorderLayout());
    this.add(eventPanel, BorderLayout.NORTH);
    this.add(this.scrollPane, BorderLayout.CENTER);
  }

  /**
   * Builds a row from each subbasin, with the subbasin name, Et, and selected Et pattern.
   */
  private Object[][] buildTableData() {
    List et = this.metElement.getSubbasins();
    // Sorts the model's own subbasin list in place, not a copy.
    Collections.sort(et, new hms.model.met.GageRecordComparator());

    Object rows[][] = null;
    // Three columns per row: subbasin name, rate text, pattern name.
    rows = new Object[et.size()][3];
    for (int i = 0; i < et.size(); i++) {
      PercentPatternEt ets = (PercentPatternEt) ((hms.model.met.SubbasinMet) et.get(i)).getEvapotranspiration();
      rows[i][0] = ets.getSubbasinName();

      // An invalid rate shows as an empty cell, not a placeholder.
      if (ets.getRate().isValid()) {
        rows[i][1] = ets.getRate().toString();
      }
      else {
        rows[i][1] = "";
      }
      // A null or empty pattern name shows the no-pattern label, which applyEdits maps back to an
      // empty name.
      if (ets.getPatternName() != null && ets.getPatternName().length() > 0) {
        rows[i][2] = ets.getPatternName();
      }
      else {
        rows[i][2] = hms.Messages.get("AnnualEt_PatternNoName");
      }
    }
    return rows;
  }

  /**
   * Builds out the column names, including units.
   */
  private String[] buildColumnNames() {
    String columnNames[] = null;
    columnNames = new String[3];
    columnNames[0] = hms.Messages.get("AnnualEt_Et_Subbasin");
    // Unit system 1 selects the US depth label; any other value uses the SI label.
    if (this.metElement.getUnitSystem() == 1) {
      columnNames[1] = hms.Messages.get("AnnualEt_Et_Rate") + " (" + hms.Messages.get("AnnualEt_Et_Depth_US") + ")";
    }
    else {
      columnNames[1] = hms.Messages.get("AnnualEt_Et_Rate") + " (" + hms.Messages.get("AnnualEt_Et_Depth_SI") + ")";
    }
    columnNames[2] = hms.Messages.get("AnnualEt_Et_Pattern");
    return columnNames;
  }

  /**
   * Styles the columns, renders the headers, and aligns the text.
   */
  private void styleColumns(hms.gui.table.editor.ResultsTable resultsTable) {
    // Subbasin name column
    TableColumn tc0 = resultsTable.getColumnModel().getColumn(0);
    hms.gui.table.editor.AlignedCellRenderer cr0 = new hms.gui.table.editor.AlignedCellRenderer();
    cr0.setHorizontalAlignment(SwingConstants.LEADING);
    // Name cells are locked; the text editor below is still set, but the column is made
    // non-editable.
    cr0.setEditableOnly(true);
    tc0.setCellRenderer(cr0);
    tc0.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());

    hms.gui.table.editor.AlignedTextField tf0 = new hms.gui.table.editor.AlignedTextField();
    ComponentCellEditor tfce0 = new ComponentCellEditor(tf0);
    tc0.setCellEditor(tfce0);

    // rate column
    TableColumn tc1 = resultsTable.getColumnModel().getColumn(1);
    hms.gui.table.editor.AlignedCellRenderer cr = new hms.gui.table.editor.AlignedCellRenderer();
    cr.setHorizontalAlignment(SwingConstants.TRAILING);
    tc1.setCellRenderer(cr);
    tc1.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());

    hms.gui.table.editor.AlignedTextField tf1 = new hms.gui.table.editor.AlignedTextField();
    ComponentCellEditor tfce1 = new ComponentCellEditor(tf1);
    tc1.setCellEditor(tfce1);


    // pattern column
    Vector<String> palette = AnnualEtPanel.patternChoices();
    TableColumn tc2 = resultsTable.getColumnModel().getColumn(2);
    AlignedCellRenderer cr2 = new hms.gui.table.editor.AlignedCellRenderer();
    cr2.setHorizontalAlignment(SwingConstants.TRAILING);
    tc2.setCellRenderer(cr2);
    tc2.setHeaderRenderer(new hms.gui.table.editor.HeaderRenderer());

    ComboBoxEditor cbe = new ComboBoxEditor();
    DefaultComboBoxModel dcb = new DefaultComboBoxModel(palette);
    cbe.setModel(dcb);
    ComponentCellEditor cce = new ComponentCellEditor(cbe);
    tc2.setCellEditor(cce);

  }

  /**
   * Establishes default widths for the columns
   */
  private void sizeColumns(ResultsTable resultsTable) {
    // force sort on subbasin name
    resultsTable.sortByColumn(0);

    // subbasin name column
    TableColumn tc0 = resultsTable.getColumnModel().getColumn(0);
    tc0.setMinWidth(40);
    tc0.setPreferredWidth(80);
    tc0.setMaxWidth(300);

    // rate column
    TableColumn tc1 = resultsTable.getColumnModel().getColumn(1);
    tc1.setMinWidth(40);
    tc1.setPreferredWidth(80);
    tc1.setMaxWidth(300);

    // pattern name column
    TableColumn tc2 = resultsTable.getColumnModel().getColumn(2);
    tc2.setMinWidth(40);
    tc2.setPreferredWidth(80);
    tc2.setMaxWidth(300);

    resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  }

  /**
   * Sets the column editor types depending on whether the met model is allowed to be saved.
   * <p>
   * Subbasin name is never allowed to be changed.
   */
  private void setColumnEditors(hms.gui.table.editor.ResultsTable resultsTable) {
    // Both branches lock the name column and table layout; only rate and pattern editing depend on
    // save permission.
    if (!this.metElement.savePermitted()) {
      resultsTable.setCellSelectionEnabled(true);
      CachedTableModel ctm = (CachedTableModel) this.table.getModel();
      ctm.setColumnEditable(false, 0);
      ctm.setColumnEditable(false, 1);
      ctm.setColumnEditable(false, 2);
      resultsTable.setAllowColumnMove(false);
      resultsTable.setAllowColumnResize(false);
      resultsTable.setAllowSorting(false);
    }
    else {
      resultsTable.setCellSelectionEnabled(true);
      CachedTableModel ctm = (CachedTableModel) this.table.getModel();
      ctm.setColumnEditable(false, 0);
      ctm.setColumnEditable(true, 1);
      ctm.setColumnEditable(true, 2);
      resultsTable.setAllowColumnMove(false);
      resultsTable.setAllowColumnResize(false);
      resultsTable.setAllowSorting(false);
    }
  }

  /**
   * Returns the list of available patterns in the current project
   */
  public static Vector<String> patternChoices() {
    Vector<String> choices = new Vector<String>();
    List<PairedData> pdc = hms.model.data.ProjectDataRegistry.listElements(hms.model.data.PairedDataType.PERCENT_PATTERN);
    Collections.sort(pdc, new hms.model.data.PairedDataComparator());

    // The no-pattern entry always comes first, before the sorted project patterns.
    choices.add(hms.Messages.get("AnnualEt_PatternNoName"));

    for (int i = 0; i < pdc.size(); i++) {
      choices.add(pdc.get(i).getPatternName());
    }

    return choices;
  }

  /**
   * Reloads the pattern choices in the Swing thread.
   */
  final void refreshPatternChoices() {
    // Choices are read on the calling thread, and only the combo box update is posted to the event
    // dispatch thread.
    Vector<String> choices = patternChoices();
    SwingUtilities.invokeLater(new PatternChoicesTask(this,choices));
  }

  /**
   * Sets the name text in the Swing thread.
   */
  private void setNameText(String name) {
    SwingUtilities.invokeLater(new LabelTextSetter(this, name));
  }

  /**
   * Updates a pattern row in the Swing thread.
   */
  final void updatePatternRow(String first, String second) {
    SwingUtilities.invokeLater(new TableValueUpdater(this, first, second));
  }

  /**
   * Shows the given text in the Swing thread.
   */
  @Override
  public void setText(String text) {
    SwingUtilities.invokeLater(new LabelTextSetter(this, text));
  }

  /**
   * Commits the table values to the model. Returns false if any rate was not applied.
   */
  @Override
  public boolean apply() {
    boolean success = false;
    int rowCount = this.table.getRowCount();
    // Editing is flagged on before the loop and nothing here turns it off again.
    this.table.setEditing(true);
    int status = 0;
    success = true;
    CachedTableModel ctm = ((CachedTableModel) this.table.getModel());

    // Now set the type in the pattern
    for (int row = 0; row < rowCount; row++) {
      String subName = (String) ctm.getValueAt(row, 0);
      // Looks the subbasin up by the name in column 0, so renamed or removed subbasins fail here.
      PercentPatternEt et = (PercentPatternEt) this.metElement.getSubbasin(subName).getEvapotranspiration();
      // A nonzero status marks a rejected rate, but the loop keeps going and still sets the
      // pattern.
      status = et.applyRate((String) ctm.getValueAt(row, 1));
      String thisPattern = (String) ctm.getValueAt(row,2);
      // The displayed no-pattern label is stored as an empty pattern name.
      if (thisPattern.compareTo(hms.Messages.get("AnnualEt_PatternNoName")) == 0) {
        et.setPatternName("");
      } else {
        et.setPatternName(thisPattern);
      }
      if (status != 0) {
        success = false;
      }
    }
    // True only if every row's rate applied with status 0; an empty table returns true.
    return success;
  }

  /**
   * Reloads the table from the sorted subbasins in the Swing thread.
   */
  @Override
  public void reload() {
    // put the subbasins in a sorting collection
    Vector<SubbasinMet> sorted = new Vector<SubbasinMet>(this.metElement.getSubbasins());
    Collections.sort(sorted, new hms.model.met.GageRecordComparator());

    // with everything sorted by name, map them into a Vector.
    Vector<SubbasinMet> copy = new Vector<SubbasinMet>(sorted);
    // The posted task gets its own copy, so later changes to the sorted list cannot affect it.
    SwingUtilities.invokeLater(new RefreshTableTask(this, copy));
  }

  /**
   * Inserts a pattern row into the table in the Swing thread.
   */
  final void insertPatternRow(String first, String second) {
    SwingUtilities.invokeLater(new SetValueRunnable(this, first, second));
  }

  /**
   * Replaces a row in the table in the Swing thread.
   */
  final void replacePatternRow(String first, String second) {
    SwingUtilities.invokeLater(new TableValueUpdater2(this, first, second));
  }
}
