package hms.gui.forecast;

import hms.Messages;
import hms.gui.results.DataDisplayInfo;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinElement2;
import hms.model.basin.ComputationPoint;
import hms.model.basin.DataDisplayManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Dialog listing the time series shown in the result graphs of a computation point.
 */
public class GraphDialog
       extends JDialog
       implements ActionListener
{
    /**
     * internal class references
     */
    BasinModel3 basin;
    BasinModel2 basinData;
    BasinElement2 element;
    
    /**
     * interface widgets
     */ 
    ResultsTable graphTable;
    JComboBox<String> graphSelector;
	
    /**
     * listeners for basin model tracking
     */
    GraphBasinListener basinListener;
    GraphModelListener elementListener;
    GraphSeriesListener seriesListener;

    public GraphDialog(Dialog owner, BasinModel3 basin, String pointName)
    {
	// standard window set up
	super (owner);	
	this.basin = basin;

	// set up the model data
	this.basinData = this.basin.acquireModel();
	this.element = this.basinData.findElementByName(pointName);

	// established registrations for model tracking
	this.basinListener = new GraphBasinListener(this, this, this.basin);
	// Both listeners are released only by GraphDialogCloser.
	this.elementListener = new GraphModelListener(this, this, this.basinData);

	// enable listeners
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    // ========================================
    // UI initialization and deinitialization
    // ========================================

    /**
     * Posts a closing request to the event queue.
     */
    public void scheduleClose()
    {
	// Closing is posted to the event queue, so a listener can request it from any thread.
	SwingUtilities.invokeLater(new GraphDialogCloser(this));
    }

    /**
     * Posts a request to build and show the dialog to the event queue.
     */
    public void scheduleShow()
    {
	// This posts GraphDialogInitializer, which builds and shows the dialog.
	SwingUtilities.invokeLater(new GraphDialogInitializer(this, this));
	return;
    }

    /**
     * Replaces the table and buttons below the graph selector with those for
     * the currently selected graph.
     */
    protected void showResults(Component parent)
    {
	// Component 0 of the content pane is the outer panel from GraphDialogInitializer. Its own
	// first child is the selector row, which is kept.
	JPanel defPanel = (JPanel)getContentPane().getComponent(0);
	int componentCount = defPanel.getComponents().length;

	// throw away the old stuff
	if (componentCount > 1)
	{
	    for (int i = 1; i < componentCount; i++)
	    {
		// Index 1 is removed repeatedly because the later children shift down after each removal.
		// With five children, this runs four times.
		defPanel.remove(1);
	    }
	}
	// Detached before a new table is built, so only the current graph's manager refreshes the
	// table.
	if (this.seriesListener != null)
	{
	    this.seriesListener.detach();
	    this.seriesListener = null;
	}

	// build new data frame and swap
	int index = selectedGraphIndex();
	// Index 0 means the selection matched no graph name, so only the selector stays visible.
	if (index > 0)
	{
	    defPanel.add(Box.createVerticalStrut(10));
	    defPanel.add(createTablePane(parent, index));
	    defPanel.add(Box.createVerticalStrut(10));
	    defPanel.add(createButtonPanel((ActionListener)this));

	    // make sure we've got the latest info
	    defPanel.revalidate();
	    defPanel.repaint();
	}
    }

    /**
     * Indicates which graph the user has selected from the combo box.
     */
    private int selectedGraphIndex()
    {
	// Maps the five graph names to 1 through 5. Anything else gives 0.
	int index = 0;
	String selection = (String)this.graphSelector.getSelectedItem();
	if (selection.compareTo(
	    Messages.getText("CompPt_Results_ResultGraph1")) == 0)
	{
	    index = 1;
	}
	else if (selection.compareTo(
	    Messages.getText("CompPt_Results_ResultGraph2")) == 0)
	{
	    index = 2;
	}
	else if (selection.compareTo(
	    Messages.getText("CompPt_Results_ResultGraph3")) == 0)
	{
	    index = 3;
	}
	else if (selection.compareTo(
	    Messages.getText("CompPt_Results_ResultGraph4")) == 0)
	{
	    index = 4;
	}
	else if (selection.compareTo(
	    Messages.getText("CompPt_Results_ResultGraph5")) == 0)
	{
	    index = 5;
	}
	return index;
    }

    /**
     * Creates a panel which contains a select button, an unselect button, and a close button.
     * Also adds the dialog to the needed action listeners.
     */
    private JPanel createButtonPanel(ActionListener dialog)
    {
	JPanel panel = new JPanel();
	panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
	JButton selectButton = new JButton(
	    Messages.getText("CompPt_Results_SelectButton"));
	selectButton.setToolTipText(
	    Messages.getText("CompPt_Results_SelectButton_TT"));
	// These command strings must match the ones tested in actionPerformed.
	selectButton.setActionCommand("select_graph_time_series");
	selectButton.addActionListener(dialog);
	JButton unselectButton = new JButton(
	    Messages.getText("CompPt_Results_UnselectButton"));
	unselectButton.setToolTipText(
	    Messages.getText("CompPt_Results_UnselectButton_TT"));
	unselectButton.setActionCommand("unselect_graph_time_series");
	unselectButton.addActionListener(dialog);
	JButton closeButton = new JButton(
	    Messages.getText("CompPt_Results_CloseButton"));
	closeButton.setToolTipText(
	    Messages.getText("CompPt_Results_CloseButton_TT"));
	closeButton.setActionCommand("close");
	closeButton.addActionListener(dialog);

	panel.add(selectButton);
	panel.add(unselectButton);
	panel.add(closeButton);

	return panel;
    }

    /**
     * Allows updating the table view when it becomes apparent that the
     * data model has changed.
     */
    final void refreshTable()
    {
	// recompute our table size and values
	ComputationPoint point = this.element.getTracker();
	int index = selectedGraphIndex();
	// graph indices start at 1
	DataDisplayManager graphManager = point.getGraphs().get(index-1);
	List<DataDisplayInfo> elements = graphManager.getDisplayInfos();
	int newSize = elements.size();
	FlaggedTableModel model = (FlaggedTableModel)this.graphTable.getModel();

	// adjust the number of rows to the new size
	if (newSize > this.graphTable.getRowCount())
	{
	    // Rows are added or removed until the table matches the manager's size. Removal starts at
	    // the last row.
	    int iterations = newSize - this.graphTable.getRowCount();
	    for (int i = 0; i < iterations; i++)
	    {
		model.addRow(new Object[][]{{"", ""}});
	    }
	}
	else if (newSize < this.graphTable.getRowCount())
	{
	    int iterations = this.graphTable.getRowCount() - newSize;
	    for (int j = 0; j < iterations; j++)
	    {
		model.removeRow(model.getRowCount() - 1);
	    }
	}

	// restuff values
	int k = 0;
	// Every row is rewritten, since the rows kept may now hold different infos.
	for (DataDisplayInfo element : graphManager.getDisplayInfos())
	{
	    model.setValueAt(element.getSourceKey(), k, 0);
	    model.setValueAt(element.getBareName(), k, 1);
	    k = k + 1;
	}
    }

    /**
     * Helper method used to construct the table to display elements owned by the currently
     * selected result graph. Also links a listener to the graph's display manager.
     *
     * @return JComponent the scroll pane holding the table
     */
    private JComponent createTablePane(Component parent, int index)
    {
	// set up table column names
	String[] columnNames = new String[] {
	    Messages.getText("CompPt_Results_GraphElement"),
	    Messages.getText("CompPt_Results_GraphTimeSeries")
	};

	// retrieve the model data
	ComputationPoint point = this.element.getTracker();
	// graph indices start at 1
	DataDisplayManager manager = point.getGraphs().get(index-1);
	// This replaces the listener that showResults detached just before.
	this.seriesListener = new GraphSeriesListener(this, this, manager);

	// set up table data
	Object[][] data = new Object[manager.getDisplayInfos().size()][2];
	int k = 0;
	for (DataDisplayInfo element : manager.getDisplayInfos())
	{
	    data[k][0] = element.getSourceKey();
	    data[k][1] = element.getBareName();
	    k = k + 1;
	}

	// do table size and position
	FlaggedTableModel model = new FlaggedTableModel(data, columnNames);
	// Both columns are read-only.
	model.setColumnEditable(false, 0); // never editable
	model.setColumnEditable(false, 1);
	this.graphTable = new ResultsTable(model);
	TableColumn column = this.graphTable.getColumnModel().getColumn(0);
	column.setMinWidth(50);
	column.setMaxWidth(500);
	column.setPreferredWidth(125);
	column = this.graphTable.getColumnModel().getColumn(1);
	column.setMinWidth(100);
	column.setMaxWidth(1500);
	column.setPreferredWidth(275);
	// Only the series column absorbs resizing.
	this.graphTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	this.graphTable.setFont(getFont());
	this.graphTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	this.graphTable.setCellSelectionEnabled(false);
	this.graphTable.setRowSelectionAllowed(true);
	// Selecting row 0 on an empty table would throw IllegalArgumentException.
	if (data.length > 0)
	{
	    this.graphTable.addRowSelectionInterval(0, 0);
	}
	JScrollPane pane = new JScrollPane(this.graphTable);
	pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

	return pane;
    }

    // ====================
    // listener registrars
    // ====================

    /**
     * Captures main window events
     */
    @Override
    public void processWindowEvent(WindowEvent e)
    {
	if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
	{	    
	    this.toFront(); // keep THIS dialog moving up...
	    Window[] ownedWindows = this.getOwnedWindows();
	    if (ownedWindows.length > 0)
	    {
		// only want to put visible windows in front
		for (int i = 0; i < ownedWindows.length; i++)
		{
		    if (ownedWindows[i].isVisible())
		    {
			ownedWindows[i].toFront();
		    }
		}
	    }
	    super.processWindowEvent(e);
	}
	else if (e.getID() == WindowEvent.WINDOW_CLOSING)
	{
	    // Routed through scheduleClose so the listeners and the basin are released.
	    scheduleClose();
	}
	else
	{
	    super.processWindowEvent(e);
	}
    }

    /**
     * Action method to handle button press events, plus it handles list content changes.
     */
    @Override
    public void actionPerformed(ActionEvent action)
    {
	if (action.getActionCommand().equals("select_graph_time_series"))
	{
	    int index = selectedGraphIndex();
	    // Index 0 means no graph is selected, so nothing opens.
	    if (index > 0)
	    {
		DataSelectDialog container;
		// retrieve the model data
		ComputationPoint point = this.element.getTracker();
		// graph indices start at 1
		DataDisplayManager manager = point.getGraphs().get(index-1);
		if (manager != null)
		{
		    container = new DataSelectDialog(
			this, this.basin, this.element.getName(), manager);
		    // The selection dialog builds itself later on the event queue.
		    container.refreshLater();
		}
	    }
	}
	else if (action.getActionCommand().equals("unselect_graph_time_series"))
	{
	    // get selected rows and selected lines
	    ListSelectionModel rowSelector = this.graphTable.getSelectionModel();
	    TableModel rowModel = this.graphTable.getModel();
	    List<String> selectedPathParts = new ArrayList<String>(5);
	    List<String> selectedPlots = new ArrayList<String>(5);
	    // Selected keys are gathered before any removal. Each removal fires the series listener,
	    // which rewrites the table rows.
	    for (int i = 0; i < rowModel.getRowCount(); i++)
	    {
		if (rowSelector.isSelectedIndex(i))
		{
		    selectedPathParts.add((String)rowModel.getValueAt(i, 0));
		    selectedPlots.add((String)rowModel.getValueAt(i, 1));
		}
	    }

	    // delete the appropriate rows
	    int index = selectedGraphIndex();
	    if (index > 0)
	    {
		for (int i = 0; i < selectedPathParts.size(); i++)
		{
		    String pathPart = selectedPathParts.get(i);
		    String plot = selectedPlots.get(i);
		    // retrieve the model data
		    ComputationPoint point = this.element.getTracker();
		    // graph indices start at 1
		    DataDisplayManager manager = point.getGraphs().get(index-1);
		    if (manager != null)
		    {
			// the series listener refreshes the table after removal
			manager.removeDisplayInfos(pathPart, plot);
		    }
		}
	    }

	    // now it's time to remove any selection highlighting
	    rowSelector.clearSelection();
	    // The first row is reselected after the queued refreshes have run.
	    SwingUtilities.invokeLater(new SelectFirstRowTask(this));
	}
	else if (action.getActionCommand().equals("close"))
	{
	    scheduleClose();
	}
	else if (action.getActionCommand().equals("result"))
	{
	    // Rebuilds the table whenever the graph selector changes.
	    showResults(this.getParent());
	}
    }
}
