/*
 * Shows a non-modal dialog that lists name and description pairs from a map in a two-column,
 * read-only, single-selection table. The selection type only picks the first column's header text.
 * createTablePane builds the table, and createMainPanel wraps it and stores it in the table field,
 * which chooseSelected later reads. Select and Cancel buttons are wired to AcceptSelectionAction
 * and CancelSelectionAction. chooseSelected passes the chosen row's key to a SelectionApplier on
 * the event thread, and showDialog likewise defers to a ChooserTitleUpdater. The many int
 * constants are aliases that collapse onto nine type codes, 0 through 8.
 */
package hms.gui;

import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import hms.Messages;

/**
 * Dialog to choose one entry from a table of names and descriptions.
 */

public class ChooserDialog extends JDialog  {
  /**
   * Expected to be one of the codes 0 to 8; createTablePane compares it against them to choose the
   * header.
   */
  protected int selectionType;
  protected ComboBox<String> items;
  protected ResultsTable table;
  /**
   * Keys fill column 0 and values fill column 1. The map's iteration order becomes the row order.
   */
  protected Map<String,String> entries;

  /**
   * These are mutable statics, so each alias below copies its value once at class initialisation
   * and would not follow a later reassignment.
   */
  public static int BASIN_TYPE=0;
  public static int MET_TYPE=1;
  public static int CONTROL_TYPE=2;
  public static int RUN_TYPE=3;
  public static int GAGE_TYPE=4;
  public static int PD_TYPE=5;
  public static int GRID_TYPE=6;
  public static int ELEMENT_TYPE=7;
  public static int TERRAIN_TYPE=8;

  // Other names callers use for the types above.
  public static int BASIN=BASIN_TYPE;
  public static int MET=MET_TYPE;
  public static int CONTROL=CONTROL_TYPE;
  public static int RUN=RUN_TYPE;
  public static int GAGE=GAGE_TYPE;
  public static int PD=PD_TYPE;
  public static int GRID=GRID_TYPE;
  public static int ELEMENT=ELEMENT_TYPE;
  public static int TERRAIN=TERRAIN_TYPE;
  public static int ELEMENTS=ELEMENT_TYPE;
  public static int GAGE_SELECTION=GAGE_TYPE;
  public static int GAGE_CHOOSER=GAGE_TYPE;
  public static int TYPE_GAGE=GAGE_TYPE;
  public static int TEMPERATURE_GAGE=GAGE_TYPE;
  public static int SUNSHINE_GAGES=GAGE_TYPE;
  public static int GRID_SELECTION=GRID_TYPE;
  public static int GRID_CHOOSER=GRID_TYPE;
  public static int PAIRED_DATA=PD_TYPE;
  public static int PAIRED_DATA_MODE=PD_TYPE;
  public static int PAIRED_DATA_CHOOSER=PD_TYPE;
  public static int TYPE_PAIRED_DATA=PD_TYPE;
  public static int CURVE_CHOOSER=PD_TYPE;
  public static int CHOOSER_MODE=PD_TYPE;
  public static int SELECT_MODE=PD_TYPE;
  public static int SINGLE_SELECTION=PD_TYPE;
  public static int SELECT=PD_TYPE;

  /**
   * creates a new ChooserDialog
   * @param owner the owner frame
   */
  public ChooserDialog(Frame owner, int type, ComboBox<String> combo, Map<String,String> data) {
    // Passing false makes the dialog non-modal, so the caller keeps running while it is open.
    super(owner, false);
    this.selectionType=type;
    items=combo;
    entries=data;
  }

	public void showDialog() {
		// Construction and display are queued on the Swing event thread rather than done on the
		// calling thread. This dialog is passed as both constructor arguments.
		SwingUtilities.invokeLater(new ChooserTitleUpdater(this,this));
	}

	// Other names callers use for showDialog.
	public void display() {
		showDialog();
	}

	public void open() {
		showDialog();
	}

	protected JPanel createMainPanel(ChooserDialog dlg) {
    JScrollPane tablePane = this.createTablePane(dlg);
    // Recovers the table from the scroll pane: component 0 is expected to be the viewport, and its
    // component 0 the table. The result is stored in the field that chooseSelected reads, so this
    // method must run before a selection is applied.
    table = (ResultsTable)((JViewport)tablePane.getComponent(0)).getComponent(0);
	  JPanel panel = new JPanel();
	  panel.setLayout(new BorderLayout());
	  panel.add(tablePane,BorderLayout.CENTER);
	  panel.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
	  return panel;
	}

	protected JButton createSelectButton() {
		JButton selectButton = new JButton(Messages.getText("MChooser_Select"));
		selectButton.setAlignmentX(1.0f);
		selectButton.setAlignmentY(0.5f);
		selectButton.setToolTipText(Messages.getText("MChooser_Select_TT"));
		selectButton.addActionListener(new AcceptSelectionAction(this));
		return selectButton;
	}

	protected JButton createCancelButton() {
		JButton cancelButton = new JButton(Messages.getText("MChooser_Cancel"));
		cancelButton.setAlignmentX(0.0f);
		cancelButton.setAlignmentY(0.5f);
		cancelButton.setToolTipText(Messages.getText("MChooser_Cancel_TT"));
		cancelButton.addActionListener(new CancelSelectionAction(this));
		return cancelButton;
	}

	protected JPanel createButtonPanel() {
		JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.TRAILING));
    // The negative top inset pulls the button row 4 pixels up toward the table, and the right
    // inset lines it up with the table border.
    buttons.setBorder(BorderFactory.createEmptyBorder(-4, 0, 8, 7));
    buttons.add(this.createSelectButton());
    buttons.add(this.createCancelButton());
    return buttons;
  }

	protected JScrollPane createTablePane(ChooserDialog dlg) {
		FlaggedTableModel model = null;
    String[] head = new String[2];
    // A selectionType outside 0 to 8 matches no branch, which leaves head[0] null and the first
    // column without a header.
    if(selectionType==BASIN_TYPE) head[0] = Messages.getText("MChooser_Basin");
    else if(selectionType==MET_TYPE) head[0] = Messages.getText("MChooser_Met");
    else if(selectionType==CONTROL_TYPE) head[0] = Messages.getText("MChooser_Control");
    else if(selectionType==RUN_TYPE) head[0] = Messages.getText("MChooser_Run");
    else if(selectionType==GAGE_TYPE) head[0] = Messages.getText("MChooser_Gage");
    else if(selectionType==PD_TYPE) head[0] = Messages.getText("MChooser_PD");
    else if(selectionType==GRID_TYPE) head[0] = Messages.getText("MChooser_Grid");
    else if(selectionType==ELEMENT_TYPE) head[0] = Messages.getText("MChooser_Element");
    else if(selectionType==TERRAIN_TYPE) head[0] = Messages.getText("MChooser_Terrain");
    head[1] = Messages.getText("MChooser_Desc");
    // The array is sized to the map. For example, a map of three entries gives a 3x2 array filled
    // row by row in iteration order.
    String[][] data = new String[entries.size()][2];
    int i =0;
    for(Map.Entry<String,String> e:entries.entrySet()){
      data[i][0]=e.getKey();
      data[i][1]=e.getValue();
      i++;
    }
    model = new FlaggedTableModel(data, head);
    // Both columns are locked, so the table works as a picker only.
    model.setColumnEditable(false,0);
    model.setColumnEditable(false,1);

    //create table
    ResultsTable table = new ResultsTable(model);
    //set size of first column
    TableColumn firstColumn = table.getColumnModel().getColumn(0);
    firstColumn.setMinWidth(50);
    firstColumn.setMaxWidth(250);
    firstColumn.setPreferredWidth(125);
    //set size of second column
    TableColumn secondColumn = table.getColumnModel().getColumn(1);
    secondColumn.setMinWidth(100);
    secondColumn.setMaxWidth(800);
    secondColumn.setPreferredWidth(275);

    // With auto-resize off and the horizontal scrollbar always shown, the preferred widths of 125
    // + 275 = 400 pixels are kept rather than squeezed to fit the viewport.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setFont(getFont());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setCellSelectionEnabled(false);
    table.setRowSelectionAllowed(true);
    // Preselects the first row, so Select works without a click first.
    table.addRowSelectionInterval(0,0);
    table.setTypeToSearch(true);

    JScrollPane scroller = new JScrollPane(table);
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	  return scroller;
  }

  public void close(){
    setVisible(false);
    dispose();
  }

	protected void chooseSelected(){
    int row = table.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, and then nothing is applied.
    if(row < 0) return;
    // Column 0 holds the map key, and that key is what gets applied.
    String selected = (String)table.getModel().getValueAt(row,0);
		SwingUtilities.invokeLater(new SelectionApplier(this,selected));
  }

	protected void cancel() {
    close();
	}

	@Override
	public Font getFont() {
		// A fresh label's font is the look-and-feel's default label font. The table uses this font
		// through the getFont call in createTablePane.
		return new JLabel().getFont();
	}

}
