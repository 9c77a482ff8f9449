package hms.gui.forecast;

import hms.Hms;
import hms.IconStore;
import hms.ParameterValue;
import hms.gui.BusyDialog;
import hms.gui.GraphOwner;
import hms.gui.dsspath.DescribedComboBox;
import hms.gui.dsspath.DescriptionProvider;
import hms.gui.results.DataDisplayInfo;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.CalibrationVariable;
import hms.model.basin.ComputationPoint;
import hms.model.basin.DataDisplayManager;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.RunProject;
import hms.task.RunCopyTask;
import hms.util.EventBus;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing the calibration variables of a computation point.
 */
public class ZoneConfigPanel
       extends BusyDialog
       implements DescriptionProvider, ActionListener
{
    /**
     * internal class references
     */
    BasinModel3 basin;
    BasinModel2 basinData;
    BasinElement2 element;
    Vector<GraphOwner> graphWindows;

    /**
     * listener for program setting changes
     */
    ToggleListenerAdapter settingsListener;

    /**
     * interface widgets
     */ 
    DescribedComboBox<String> pointSelector;
    JCheckBox computeOptionBox;
    JScrollPane scrollPane;
    JPanel pointPanel;
    JButton applyButton;
    JButton resetButton;
    JButton closeButton;
	
    /**
     * listeners for basin model tracking
     */
    BasinLifecycleListener2 basinListener;
    ComboBoxListener elementListener;
    BasinListenerAdapter tableListener;
    ComputeListenerAdapter eventListener;
    ProjectListenerAdapter engineListener;
	
    // tracked so that their listeners can be unregistered
    Vector<TextSetterListener> pointPanels;

    /**
     * Acquires the basin model and registers every tracking listener. The matching releases happen
     * when the dialog closes.
     */
    public ZoneConfigPanel(Frame owner, BasinModel3 basin, String pointName)
    {
	// standard window set up
	super (owner);	
	this.basin = basin;

	// set up the model data
	this.basinData = this.basin.acquireModel();
	// The element is looked up by name. It is replaced whenever a different point is selected.
	this.element = this.basinData.findElementByName(pointName);

	// established registrations for model tracking
	this.basinListener = new BasinLifecycleListener2(this, this, this.basin);
	this.elementListener = new ComboBoxListener(this, this, this.basinData);
	this.eventListener = new ComputeListenerAdapter(this, this);
	// The engine listener and the settings listener both watch the global engine, so they outlive
	// any single point selection.
	this.engineListener = new ProjectListenerAdapter(this, this, Hms.hmsEngine());
	this.settingsListener = new ToggleListenerAdapter(this, this, Hms.hmsEngine().programSettings());
	
	// set up graph dialog list
	this.graphWindows = new Vector<GraphOwner>();
	// These listeners are unregistered as a group whenever the point list is rebuilt.
	this.pointPanels = new Vector<TextSetterListener>();

	// enable listeners
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    public ZoneConfigPanel(Dialog owner, BasinModel3 basin, String pointName)
    {
	// standard window set up
	super (owner);	
	this.basin = basin;

	// set up the model data
	this.basinData = this.basin.acquireModel();
	this.element = this.basinData.findElementByName(pointName);

	// established registrations for model tracking
	this.basinListener = new BasinLifecycleListener2(this, this, this.basin);
	this.elementListener = new ComboBoxListener(this, this, this.basinData);
	this.eventListener = new ComputeListenerAdapter(this, this);
	this.engineListener = new ProjectListenerAdapter(this, this, Hms.hmsEngine());
	this.settingsListener = new ToggleListenerAdapter(this, this, Hms.hmsEngine().programSettings());

	// set up graph dialog list
	this.graphWindows = new Vector<GraphOwner>();
	this.pointPanels = new Vector<TextSetterListener>();

	// enable listeners
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }
    
    public ZoneConfigPanel(BasinModel3 basin, String pointName)
    {
	// standard window set up
	super ();	
	this.basin = basin;

	// set up the model data
	this.basinData = this.basin.acquireModel();
	this.element = this.basinData.findElementByName(pointName);

	// established registrations for model tracking
	this.basinListener = new BasinLifecycleListener2(this, this, this.basin);
	this.elementListener = new ComboBoxListener(this, this, this.basinData);
	this.eventListener = new ComputeListenerAdapter(this, this);
	this.engineListener = new ProjectListenerAdapter(this, this, Hms.hmsEngine());
	this.settingsListener = new ToggleListenerAdapter(this, this, Hms.hmsEngine().programSettings());

	// set up graph dialog list
	this.graphWindows = new Vector<GraphOwner>();
	this.pointPanels = new Vector<TextSetterListener>();

	// enable listeners
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	// Only this ownerless constructor sets an icon image.
	setIconImage(IconStore.getIcon("PROG_16").getImage());
    }

    // ========================================
    // UI initialization and deinitialization
    // ========================================

    public void scheduleClose()
    {
	// closes the dialog on the event thread
	SwingUtilities.invokeLater(new CloseDialogTask2(this));
    }

    /**
     * called asynchronously to refresh the compute point panel
     */
    final void scheduleRefresh()
    {
	SwingUtilities.invokeLater(new GateOpeningPanel(this));
    }

    /**
     * Schedules the dialog setup on the event thread.
     */
    public void showDialog()
    {
	// Dialog setup is posted to the event thread rather than run on the caller's thread.
	SwingUtilities.invokeLater(new GateOpeningListener(this, this));
    }

    /**
     * called asynchronously to refresh the active forecast panel
     */
    final void scheduleUpdate()
    {
	SwingUtilities.invokeLater(new ConduitPanel(this));
    }

    /**
     * called asynchronously to refresh the checkbox whenever program settings are changed
     */
    final void scheduleSettingsUpdate()
    {
	// The setting is read on the calling thread. The value captured here is applied to the
	// checkbox later on the event thread.
	boolean mValue = Hms.hmsEngine().programSettings().isComputeOption();
	SwingUtilities.invokeLater(new SetSelectedTask(this, mValue));
    }
	
    /**
     * Rebuilds the dialog for the named computation point and opens its graphs.
     */
    private void selectPoint(String point)
    {
	// A null or empty name is ignored. Re-selecting the current point is also ignored, because
	// names are compared with the data collator rather than String.equals.
	if ((point == null) || (point.length() < 1))
	{
	    // invalid selection--return
	    return;
	}

	// remove listeners
	if ((this.tableListener != null) &&
	    (DataUtil.getCollator().equals(point, this.tableListener.getPointName())))
	{
	    // current selection--do nothing!
	    return;
	}
	else if (this.tableListener != null)
	{
	    // Unregistered before a new listener is made, so events from the previous point no longer
	    // reach this dialog.
	    this.tableListener.unregister();
	    this.tableListener = null;
	}
	
	// remove the old graph dialogs
	for (GraphOwner graphOwner : this.graphWindows)
	{
	    // Graph windows belong to the previous point and are all closed before the new point's
	    // graphs open.
	    graphOwner.close();
	}
	this.graphWindows.clear();
	
		
	// remove old elements panels
	Component[] starters = this.pointPanel.getComponents();
	// Rows are detached before removeAll. Components that are not ElementRow are skipped through
	// the ClassCastException.
	for (int i = 0; i < starters.length; i++)
	{
	    try
	    {
		((ElementRow)starters[i]).detach();
	    }
	    catch (ClassCastException cce)
	    {
		continue;
	    }
	}
	this.pointPanel.removeAll();

	// set up the model data
	this.element = this.basinData.findElementByName(point);
	ComputationPoint pointData = this.element.getTracker();
	this.tableListener = new BasinListenerAdapter(this, this, pointData);

	// rebuild the main computation panel
	List<CalibrationVariable> parameters = pointData.getParameterSet(1);
	// The first pass builds the rows and records the widest label.
	ElementRow element;
	int maxLabelLength = 0;
	for (CalibrationVariable param : parameters)
	{
	    element = this.createPointPanel(param);
	    this.pointPanel.add(element);
	    if (maxLabelLength < element.measureLabelWidth())
	    {
		maxLabelLength = element.measureLabelWidth();
	    }
	}

	// The second pass gives every row the widest label width, so the input fields line up in one
	// column.
	Component[] starters2 = this.pointPanel.getComponents();
	for (int i = 0; i < starters2.length; i++)
	{
	    try
	    {
		((ElementRow)starters2[i]).setLabelWidth(maxLabelLength);
	    }
	    catch (ClassCastException cce)
	    {
		continue;
	    }
	}

	// Required after adding and removing children, or the panel keeps its old layout.
	this.pointPanel.revalidate();
	this.pointPanel.repaint();

	// add graphs to display
	Iterator<DataDisplayManager> graphs = pointData.getGraphs().iterator();
	DataDisplayManager graphsManager = null;
	// the graphs show the current run's results: with no current run there is nothing to graph
	if (!(ProjectDataRegistry.getComputeSpec() instanceof RunProject project))
	{
	    return;
	}
	String run = project.getName();
	int foreGraph = 1;
	boolean isForecast = (project.isUpToDate()) ? true : false;
	if (isForecast)
	{
	    int observedGraph = 0;
	}

	// determine where to put the graph
	Point graphPosition = this.getLocation();
	// shift right to allow seeing the dialog
	graphPosition.x = graphPosition.x + this.getWidth();

	// we keep a list of the graph windows so that we can close them
	hms.gui.results.GraphDialog graphWindow;
	// Counts only graphs actually shown. Empty graphs do not advance the cascade offset.
	int iterationCount = 0;
	while (graphs.hasNext())
	{
	    graphsManager = graphs.next();
	    List<DataDisplayInfo> elements = graphsManager.getDisplayInfos();
	    // A graph with no display infos opens no window.
	    if (elements.size() < 1)
	    {
		// nothing to show for this graph
		continue;
	    }
	    // replace type and run
	    List<DataDisplayInfo> graphDisplay = new ArrayList<DataDisplayInfo>(elements);
	    // The list is a new ArrayList, but it holds the same DataDisplayInfo objects. Setting the
	    // type and key here also changes the infos held by the manager.
	    for (DataDisplayInfo info : graphDisplay)
	    {
		info.setType(ComputeType.RUN);
		info.setPrimaryKey(run);
	    }
	    // shift down to avoid covering the previous graph
	    Point shifter = new Point(graphPosition);
	    // Each window is cascaded 30 pixels down and right. The third shown graph (count 2) opens
	    // at +60,+60 from the point just right of this dialog.
	    shifter.x = shifter.x + (30 * iterationCount);
	    shifter.y = shifter.y + (30 * iterationCount);
	    graphWindow = new hms.gui.results.GraphDialog();
	    graphWindow.initialize();
	    graphWindow.setLocation(shifter);
	    graphWindow.setDataInfo(graphDisplay);
	    // Kept so the next selection or close can shut it.
	    this.graphWindows.add(graphWindow);
	    graphWindow.display();
	    iterationCount = iterationCount + 1;
	}
	return;
    }

    /**
     * Constructs an Element Panel for the given calibration variable.
     */
    private ElementRow createPointPanel(CalibrationVariable param)
    {
	ElementRow panel = new ElementRow(this, param);
	panel.buildUi();
	return panel;
    }
    
    /**
     * Applies all values to the Basin Element Model.
     *
     * @return the number of changed values
     */
    public int applyChanges()
    {
	// The modified rows are counted in a separate pass before any row is written. That count is
	// the return value.
	Component[] elements = this.pointPanel.getComponents();
	int count = 0;
	for (Component component : elements)
	{
	    if (((ElementRow)component).isInputModified())
	    {
		count = count + 1;
	    }
	}

	for (int i = 0; i < elements.length; i++)
	{
	    if (elements[i] instanceof ElementRow)
	    {
		ElementRow panel = (ElementRow)elements[i];
		CalibrationVariable elementModel = panel.getVariable();
		// The default value is the template for parsing the typed text.
		ParameterValue modelValue = new ParameterValue(
		elementModel.getDefaultValue());	
		// A fresh id is taken for every row that is applied.
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		modelValue.parse(panel.getInputText(), separator); 
		elementModel.setMaximumValue(modelValue.getValue());

		// Called after the parsed value is stored in the variable.
		panel.updateValue(null);
	    }
	}
	return count;
    }
    
    /**
     * When a run is the current compute, submits a run copy task for the selected
     * point and waits for it to finish.
     */
    protected void computeIfNeeded()
    {
	Hms.hmsDialogManager().setBusy(true);
	Hms.hmsDialogManager().setComputing(true);
	try
	{
	    ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
	    // Only a RUN compute submits a copy task. For any other type, only the flags change.
	    if (spec.getType().equals(ComputeType.RUN))
	    {
		String run = spec.getName();
		String conduit = (String)this.pointSelector.getSelectedItem();
		// get() blocks the caller until the serial task has finished or failed.
		EventBus.submitSerial(new RunCopyTask(run, conduit, false)).get();
	    }
	}
	catch (InterruptedException ie)
	{
	    // Interruption and task failure both end quietly. The finally block still clears the
	    // computing flag.
	    return;
	}
	catch (ExecutionException ee)
	{
	    return;
	}
	finally
	{
	    // shut off the flag
	    Hms.hmsDialogManager().setComputing(false);
	}

	return;
    }

    /**
     * Schedules an update for the given calibration variable.
     *
     * @param element The calibration variable.
     * @param idx The index passed along with it.
     */
    final void scheduleGraphUpdate(CalibrationVariable element, int idx)
    {
	SwingUtilities.invokeLater(new ElementNameListener(this, element, idx));
    }

    /**
     * Schedules a removal update for the given calibration variable.
     *
     * @param element the calibration variable.
     * @param idx the index, not used.
     */
    final void scheduleSeriesRemoval(CalibrationVariable element, int idx)
    {
	// The index is not passed on to the removal task.
	SwingUtilities.invokeLater(new RefreshElementsTask(this, element));
    }

    /**
     * Old text listeners are unregistered first, so each point ends up with exactly one listener.
     */
    final Vector<String> refreshPointPanels()
    {
	// unlinks listeners
	for (int i = 0; i < this.pointPanels.size(); i++)
	{
	    this.pointPanels.get(i).unregister();
	}
	this.pointPanels.clear();

	List<ComputationPoint> pointModels = this.basinData.getComputationPoints();
	// The names come out in getComputationPoints order. getDescriptions uses the same order, so
	// names and descriptions match by index.
	Vector<String> pointList = new Vector<String>(pointModels.size());
	TextSetterListener tsListener;
	for(ComputationPoint point : pointModels)
	{
	    pointList.add(point.getElement().getName());
	    tsListener = new TextSetterListener(this, this.pointSelector, point.getElement());
	    this.pointPanels.add(tsListener);
	}
	return pointList;
    }

    /**
     * Provides the descriptions of the computation points.
     */
    @Override
    public Vector<String> getDescriptions()
    {
	List<ComputationPoint> pointModels = this.basinData.getComputationPoints();
	Vector<String> pointList = new Vector<String>(pointModels.size());
	for(ComputationPoint point : pointModels)
	{
	    pointList.add(point.getElement().getDescription());
	}
	return pointList;
    }

    /**
     * Sets the selected item of the point selector.
     */
    final void setSelectedPoint(String selection)
    {
	// set the item as appropriate
	this.pointSelector.setSelectedItem(selection);

	// correct bad selections
	if (this.pointSelector.getSelectedIndex() < 0)
	{
	    // Falls back to the first item when the selection is not in the list. This needs at least
	    // one item, or JComboBox throws IllegalArgumentException.
	    this.pointSelector.setSelectedIndex(0);
	}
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
	// On activation, this dialog and its visible owned windows are brought to the front together.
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
	    // The closing event is not passed to super. The close runs through scheduleClose instead.
	    scheduleClose();
	}
	else
	{
	    super.processWindowEvent(e);
	}
    }

    /**
     * Action map for button press events.
     */
    @Override
    public void actionPerformed(ActionEvent action)
    {
	// compareTo == 0 means an exact match of the action command.
	if (action.getActionCommand().compareTo("apply") == 0)
	{
	    applyChanges();
	}
	else if (action.getActionCommand().compareTo("reset") == 0)
	{
	    Component[] elements = this.pointPanel.getComponents();
	    for (int i = 0; i < elements.length; i++)
	    {
		((ElementRow)elements[i]).refreshFromValue();
	    }
	}
	else if (action.getActionCommand().compareTo("close") == 0)
	{
	    scheduleClose();
	}
	else if (action.getActionCommand().compareTo("select_point") == 0)
	{
	    selectPoint((String)this.pointSelector.getSelectedItem());
	}
	else if (action.getActionCommand().compareTo("compute_option") == 0)
	{
	    boolean selected = this.computeOptionBox.isSelected();
	    Hms.hmsEngine().programSettings().setComputeOption(selected);
	}
    }
}
