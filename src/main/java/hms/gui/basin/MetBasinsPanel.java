package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.ComboBoxEditor;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The <code>MetBasinsPanel</code> contains the view of met editor
 * used to define the basins to which a specific met
 * model applies.
 * The "Use" property for the met model is updated
 * based on the data in the table.
 * The contents of the table is updated on project events.
 */
public class MetBasinsPanel extends BasePanel implements Editor {

	private hms.model.met.MetModel met;
	private hms.model.met.MetProxy proxy;
	private MetBasinsListener basinListener;
	  /**
	   * Met model event handler, updating the name label
	   * when the met model is renamed.
	   */
	  private MetNameListener metListener;
	  /**
	   * Name of the met.
	   */
	  protected JLabel nameValueLabel;
	  /**
	   * Table for defining use of the met with basins.
	   */
	  protected ResultsTable basinTable;

  
  /**
   * Creates a <code>MetBasinsPanel</code> with the specified
   * <code>MetProxy</code> instance.
   * @param met <code>MetProxy</code> instance.
   */
  public MetBasinsPanel(hms.model.met.MetProxy met) {
	// Acquires the proxy's model. Dispose gives it back to this proxy.
	this.proxy = met;
	this.met = met.acquire();
    // Both listeners register here, and dispose must detach both.
    metListener = new MetNameListener(this, this.met); 
    // This panel is passed as owner and target, so project events reload its table.
    basinListener = new MetBasinsListener(this, this, DataStore.getProject());
    // Layout reads met, so it must come after acquire.
    buildLayout ();
  }
  
  /**
   * Checks whether the table has changes that need saving.
   * @param set The node type being checked.
   * @return <TT>true</TT> if an edited model should be saved.
   */
  @Override
  public boolean needsSave(NodeType set) {
    
    // Only the met node type can report changes; for any other type this panel has nothing to
    // save. The result of initCellFlags is returned as is.
    if (set.equals(NodeType.MET)) {
      if (((CachedTableModel)basinTable.getModel()).isModified()) {
        return true;
      } else {

        return false;
      }
    }
    else {

      return false;
    }
  }
  
  /**
   * Frees resources.
   */
  @Override
  public void dispose() {
	  
	  // Each listener is detached once and then nulled, so a second dispose skips it.
	  if (metListener != null) {
		  metListener.detach();
		  metListener = null;
	  }

	  if (basinListener != null) {
		  // onProjectClosing is what detaches this listener from the project.
		  basinListener.onProjectClosing();
		  basinListener = null;
	  }
	  
	  // Now release the model...
	  try {
		  // The proxy acquired in the constructor is released (not the open project's of that
		  // name), only if a met with this name still exists in the project. A
		  // NullPointerException from a missing project, met or proxy means nothing is released;
		  // met is nulled either way.
		  if (DataStore.getProject().getMetNameList().contains(met.name())) {
			  proxy.release();
		  }
	  }
	  catch (NullPointerException npe) {
		  // nothing to release
	  }
	  finally {
		  // Always null local copy
		  met = null;
	  }
	  disposed = true;
  }

  /**
   * Returns the name of the associated met model.
   * @return name of the met model
   */
  public String getMetName() {
    // Valid only before dispose, since met is null afterwards.
    return met.name();
  }

  // Other name callers use for getMetName.
  public String getModelName() {
    return getMetName();
  }
  
  /**
   * Lays out GUI components.
   */
  public void buildLayout() {
    
    Font defaultFont = getFont();
    Font boldFont = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());

    JLabel nameTitleLabel = new JLabel(Messages.getText("Met_Name_L"));
    nameTitleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    nameTitleLabel.setToolTipText(Messages.getText("Met_Name_TT"));
    nameTitleLabel.setFont(boldFont);

    this.nameValueLabel = new JLabel(met.name());
    this.nameValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
    this.nameValueLabel.setFont(boldFont);

    // set up the met name	  
    JPanel bndryPanel = new JPanel();
    bndryPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    bndryPanel.add(nameTitleLabel);
    bndryPanel.add(nameValueLabel);
    
    CachedTableModel model = new CachedTableModel(loadTableRows(), getTableHeaders());
    basinTable = new ResultsTable(model);
    setupColumnRenderers (basinTable);
    setupColumnWidths (basinTable);
    setupSelection (basinTable);
    JScrollPane basinPane = new JScrollPane(basinTable);
    basinPane.setMinimumSize(new Dimension(80, 80));
    basinPane.setPreferredSize (new Dimension (160, 120));
    basinPane.setHorizontalScrollBarPolicy(
	JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    basinPane.setVerticalScrollBarPolicy(
	JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    basinPane.setBorder(
      BorderFactory.createEmptyBorder(2, 2, 2, 2));
    setLayout(new BorderLayout());
    add(basinPane, BorderLayout.CENTER);
    add (bndryPanel, BorderLayout.NORTH);
  }
  
  /**
   * Sets up the cell selection properties.
   * @param table Table to set up.
   */
  protected void setupSelection (ResultsTable table) {
    // In both branches the basin name column stays read-only and rows cannot be inserted, appended
    // or deleted, because rows mirror the project's basin list. Only a met that permits saving
    // makes the Use column editable.
    if (met.savePermitted()) {
      table.setCellSelectionEnabled(true);
      CachedTableModel model = (CachedTableModel)table.getModel();
      model.setColumnEditable (false, 0);
      model.setColumnEditable (true, 1);
      table.setInsertRowEnabled(false);
      table.setAppendRowEnabled(false);
      table.setDeleteRowEnabled(false);
    } else {
      table.setCellSelectionEnabled(true);
      CachedTableModel model = (CachedTableModel)table.getModel();
      model.setColumnEditable (false, 0);
      model.setColumnEditable (false, 1);
      table.setInsertRowEnabled(false);
      table.setAppendRowEnabled(false);
      table.setDeleteRowEnabled(false);
    }
  }
  
  /**
   * Sets up the column widths.
   * @param table Table to set up.
   */
  protected void setupColumnWidths(ResultsTable table) {
    table.applySortMode (0);
    TableColumnModel cols = table.getColumnModel();    
    TableColumn basinCol = cols.getColumn (0);
    // Both columns are bounded to 40 to 300 pixels with 80 preferred; auto-resize then shares any
    // extra width among all columns.
    basinCol.setMinWidth(40);
    basinCol.setPreferredWidth(80);
    basinCol.setMaxWidth (300);
    TableColumn useCol = cols.getColumn (1);
    useCol.setMinWidth(40);
    useCol.setPreferredWidth(80);
    useCol.setMaxWidth (300);
    // resize...
    table.setAutoResizeMode(ResultsTable.AUTO_RESIZE_ALL_COLUMNS);
  }
  
  /**
   * Sets up renderers and editors for the table columns.
   * @param table Table to set up.
   */
  protected void setupColumnRenderers(ResultsTable table) {
    TableColumnModel cols = table.getColumnModel();
    TableColumn basinCol = cols.getColumn (0);
    AlignedCellRenderer basinRenderer = new AlignedCellRenderer();
    basinRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    basinRenderer.setEditableOnly(true);
    basinCol.setCellRenderer(basinRenderer);
    HeaderRenderer basinHeader = new HeaderRenderer();
    basinCol.setHeaderRenderer(basinHeader);
    AlignedTextField textField = new AlignedTextField();
    basinCol.setCellEditor (new ComponentCellEditor(textField));
    
    TableColumn useCol = cols.getColumn (1);
    // These two texts are the only Use values. apply and loadTableRows compare against the same
    // messages, so all three must stay in sync.
    Vector modes = new Vector();
    modes.add(Messages.getText("MetBasins_IncludeYes"));
    modes.add(Messages.getText("MetBasins_IncludeNo"));
    AlignedCellRenderer useRenderer = new AlignedCellRenderer();
    useRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
    useCol.setCellRenderer(useRenderer);
    HeaderRenderer useHeader = new HeaderRenderer();
    useCol.setHeaderRenderer(useHeader);
    ComboBoxEditor useEditor = new ComboBoxEditor();
    useEditor.setModel(new DefaultComboBoxModel(modes));
    useCol.setCellEditor (new ComponentCellEditor(useEditor));
   }
  
  /**
   * Displays the name of the met.
   * Called by the MetNameListener.
   * @param str String.
   */
  @Override
  public void setText(String str) {
	  // Listener events may come off the event dispatch thread, so the label is set later on it.
	  SwingUtilities.invokeLater(
			  new MetTextTaskLabel(this, str));
  }
  
  /**
   * Updates the table from the project's basin list.
   * Called by the MetBasinsListener.
   */
  @Override
  public void reload() {

    // Resize the table to the current basin count first. Example: 5 table rows and 3 basins
    // removes 2 rows; 3 rows and 5 basins appends 2.
    int tableRows = basinTable.getRowCount();
    Object data[][] = loadTableRows();
    int dataRows = data.length;
    if (tableRows < dataRows) {
      basinTable.appendRows(dataRows - tableRows);
    }
    else if (tableRows > dataRows) {
      basinTable.removeRows(tableRows - dataRows);
    }
    CachedTableModel tmpModel = (CachedTableModel)basinTable.getModel();
    // Every row is overwritten, so unsaved edits in the Use column are lost on reload.
    for (int i = 0; i < data.length; i++) {
      tmpModel.setValueAt(data[i][0], i, 0);
      tmpModel.setValueAt(data[i][1], i, 1);
      // no edits pending...
      tmpModel.setCachedValue (data[i][0], i, 0);
      tmpModel.setCachedValue (data[i][1], i, 1);
    }
  }
  
  /**
   * Saves the basin use settings to the met model.
   * @return <TT>true</TT> always.
   */
  @Override
  public boolean apply() {
	  String basin;
	  int basins = basinTable.getRowCount();
	  // End any cell edit in progress before the values are read.
	  basinTable.stopEditing(true);
	  CachedTableModel model = (CachedTableModel)basinTable.getModel();
    for (int i = 0; i < basins; i++) {
      basin = (String)model.getValueAt(i, 0);
      // Only the exact "include yes" text marks a basin as used; any other value clears it. Every
      // row is written, used or not.
      if (((String)model.getValueAt(i, 1)).compareTo(Messages.getText("MetBasins_IncludeYes")) == 0) {
        met.setBasinUsed(basin, true);
      } else {
        met.setBasinUsed(basin, false);
      }
    }
    // No failure is reported.
    return true;
  }
  
  /**
   * Loads a 2D array of the project's basins and their use by the met.
   * @return 2D array with two columns
   */
  private Object[][] loadTableRows() {
	  List pnames = DataStore.getProject().getBasinNameList();
	  // Rows appear in collator order, not project order. An empty basin list gives a table with
	  // no rows.
	  Collections.sort(pnames, DataUtil.getCollator());
	  List basins = met.getBasinNames();
    Object data[][] = new Object[pnames.size()][2];
    String p;
    for (int i = 0; i < pnames.size(); i++) {
      p = (String)pnames.get(i);
      data[i][0] = p;
      // Membership is an exact name match against the met's own basin list.
      if (basins.contains(p)) {
        data[i][1] = Messages.getText("MetBasins_IncludeYes");
      } else {
        data[i][1] = Messages.getText("MetBasins_IncludeNo");
      }
    }
    return data;
  }
  
  /**
   * Returns an array of 2 column names for building the results table.
   * @return Array of column names.
   */
  private String[] getTableHeaders() {
    // Exactly two columns; the setup methods address columns 0 and 1 by index.
    String headers[] = new String[2];
    headers[0] = Messages.getText("MetBasins_BasinHeader");
    headers[1] = Messages.getText("MetBasins_IncludeHeader");
    return headers;
  }

}
