package hms.gui.explorer;

import hec.heclib.util.intContainer;
import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.BasinEditorPanel;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.BasinElementEditor;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ResultsPlotPanel;
import hms.gui.g.element.BasinTable;
import hms.gui.reservoir.control.GuideCurveEditor;
import hms.gui.reservoir.control.MaxElevationEditor;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Class used to manage components used for exploration of a model.
 */
public class ExplorerPanel extends JSplitPane
	implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener
{
	/**
	 * Tab titles are looked up once, when the class loads.
	 */
	private static final String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab");
	private static final String baseTabTitle = Messages.getText("ElementSubbasin_Base_Tab");

	Project project;
	private BasinModel3 basinModel;
	final JTabbedPane mainTabs;
	protected ProjectTree	projectTree;
	int viewMode;
	private final TreePopupMenus nodeListener = new TreePopupMenus(this);
	private java.util.Vector<FrequencyListener> monteCarloTabs;
	private java.util.Vector<ExplorerUpdateListener> frequencyTabs;
	private java.util.Vector<GageSeriesListener> bandedTabs;
	final JTabbedPane tabbedPane;
	private final intContainer lastSelection = new intContainer(0);
	BasinEditorPanel3 basinTreeModel;
	JScrollPane basinScroll2;
	private JScrollPane canopyScroll;
	private JScrollPane diversionScroll;
	private ElementOptionsPanel basinTreeView;
	BasinEditorPanel divertPanel;
	private JScrollPane diversionTabScroll;
	BasinTable basinTable;
	private JScrollPane dataTreeScroll;
	private ElementOptionsPanel depthAreaPanel;
	private MaxElevationEditor collectEditor;
	private JScrollPane collectEditorScrollPane;
	private GuideCurveEditor channelEditor;
	private JScrollPane addReleaseScroll;
	private BasinElementEditor canopyTabEditor;
	private JScrollPane depthAreaScrollPane2;
	private ResultsPlotPanel ensembleTable;
	
	private void addMonteCarloNode(String name)
	{
		if(null != project)
		{
			MonteCarloStore mcStore = project.getMonteCarloManager();
			if(null != mcStore)
			{
				// get the Monte Carlo model
				MonteCarloAnalysis mcAnalysis = mcStore.findComponent(name);
				if(null != mcAnalysis)
				{
					FrequencyListener listener = new FrequencyListener(mcAnalysis, this);
					// This relies on monteCarloTabs having been created by clearMonteCarloNodes.
					monteCarloTabs.add(listener);
				}
			}
		}
	}
	
	private void removeMonteCarloNode2(String name)
	{
		if(null != name && name.length() > 0)
		{
			if(null != monteCarloTabs && monteCarloTabs.size() > 0)
			{
				for(FrequencyListener fl : monteCarloTabs)
				{
					if(null != fl)
					{
						// Names match through the shared collator from DataUtil, not
						// String.equals, so which names count as equal follows that collator's
						// rules.
						if(0 == DataUtil.getCollator().compare(fl.getName(), name))
						{
							fl.dispose();
							// Removing from the vector inside the for-each is only safe because
							// the method returns at once; iterating further after the removal
							// would throw ConcurrentModificationException. Only the first listener
							// whose name matches is disposed.
							monteCarloTabs.remove(fl);
							return;
						}
					}
				}
			}
		}
	}
	
	final void clearMonteCarloNodes()
	{
		// Created lazily so the synchronized blocks below always have a non-null monitor. Other
		// methods that add Monte Carlo listeners rely on this vector already existing.
		if(null == monteCarloTabs)
		{
			monteCarloTabs = new Vector<FrequencyListener>();
		}
		Vector<FrequencyListener> tempVector;
		synchronized(monteCarloTabs)
		{
			// The list is copied under the lock and disposed outside it, so dispose callbacks
			// never run while this monitor is held. The live vector is emptied afterwards in a
			// second locked step.
			tempVector = new Vector<FrequencyListener>(monteCarloTabs);
		}
		
		for(FrequencyListener fl : tempVector)
		{
			fl.dispose();
		}
		synchronized(monteCarloTabs)
		{
			monteCarloTabs.clear();
		}
	}
	
	private void loadFrequencyNodes()
	{
		if(null != project)
		{
			clearFrequencyNodes();
			if(null == frequencyTabs)
			{
				frequencyTabs = new Vector<ExplorerUpdateListener>();
			}
			else
			{
				if(frequencyTabs.size() > 0)
				{
					clearFrequencyNodes();
				}
			}
			FrequencyAnalysisManager manager = project.getFrequencyAnalysisManager();
			if(null != manager)
			{
				java.util.List dataModelList = manager.getAnalyses();
				if(null != dataModelList && dataModelList.size() > 0)
				{
					for(Object model : dataModelList)
					{
						// The raw list is cast element by element, so an entry of another type
						// throws ClassCastException. Null entries are skipped.
						FrequencyAnalysis analysis = (FrequencyAnalysis) model;
						if(null != analysis)
						{
							ExplorerUpdateListener listener = new ExplorerUpdateListener(analysis, this);
							frequencyTabs.add(listener);
						}
					}
				}
			}
		}
	}
	
	private void addFrequencyNode(String name)
	{
		if(null != project)
		{
			FrequencyAnalysisManager manager = project.getFrequencyAnalysisManager();
			if(null != manager)
			{
				FrequencyAnalysis eve = manager.findAnalysis(name);
				if(null != eve)
				{
					ExplorerUpdateListener listener = new ExplorerUpdateListener(eve, this);
					// This relies on frequencyTabs having been created by loadFrequencyNodes or
					// clearFrequencyNodes.
					frequencyTabs.add(listener);
				}
			}
		}
	}
	
	private void removeFrequencyNode2(String name)
	{
		if(null != name && name.length() > 0)
		{
			if(null != frequencyTabs && frequencyTabs.size() > 0)
			{
				for(ExplorerUpdateListener fl : frequencyTabs)
				{
					if(null != fl)
					{
						if(0 == DataUtil.getCollator().compare(fl.getName(), name))
						{
							fl.dispose();
							frequencyTabs.remove(fl);
							return;
						}
					}
				}
			}
		}
	}
	
	final void clearFrequencyNodes()
	{
		if(null == frequencyTabs)
		{
			frequencyTabs = new Vector<ExplorerUpdateListener>();
		}
		Vector<ExplorerUpdateListener> tempVector;
		synchronized(frequencyTabs)
		{
			tempVector = new Vector<ExplorerUpdateListener>(frequencyTabs);
		}
		
		for(ExplorerUpdateListener fl : tempVector)
		{
			fl.dispose();
		}
		synchronized(frequencyTabs)
		{
			frequencyTabs.clear();
		}
	}
	
	private void loadOptimizationNodes()
	{
		if(null != project)
		{
			if(null == bandedTabs)
			{
				bandedTabs = new Vector<GageSeriesListener>();
			}
			else
			{
				if(bandedTabs.size() > 0)
				{
					clearOptimizationNodes();
				}
			}
			OptimizationCollection manager = project.getOptimizationManager();
			if(null != manager)
			{
				java.util.List dataModelList = manager.getOptimizations();
				if(null != dataModelList && dataModelList.size() > 0)
				{
					for(Object model : dataModelList)
					{
						// Same cast rule as for frequency analyses: entries must be TrialProject
						// or null.
						TrialProject analysis = (TrialProject) model;
						if(null != analysis)
						{
							GageSeriesListener listener = new GageSeriesListener(analysis, this);
							bandedTabs.add(listener);
						}
					}
				}
			}
		}
	}
	
	private void addOptimizationNode(String name)
	{
		if(null != project)
		{
			OptimizationCollection optimizer = project.getOptimizationManager();
			if(null != optimizer)
			{
				TrialProject eve = optimizer.findByName(name);
				if(null != eve)
				{
					GageSeriesListener listener = new GageSeriesListener(eve, this);
					// This relies on bandedTabs having been created by loadOptimizationNodes or
					// clearOptimizationNodes.
					bandedTabs.add(listener);
				}
			}
		}
	}
	
	private void removeOptimizationNode(String name)
	{
		if(null != name && name.length() > 0)
		{
			if(null != bandedTabs && bandedTabs.size() > 0)
			{
				for(GageSeriesListener fl : bandedTabs)
				{
					if(null != fl)
					{
						if(0 == DataUtil.getCollator().compare(fl.getName(), name))
						{
							fl.dispose();
							bandedTabs.remove(fl);
							return;
						}
					}
				}
			}
		}
	}
	
	final void clearOptimizationNodes()
	{
		if(null == bandedTabs)
		{
			bandedTabs = new Vector<GageSeriesListener>();
		}
		Vector<GageSeriesListener> tempVector;
		synchronized(bandedTabs)
		{
			tempVector = new Vector<GageSeriesListener>(bandedTabs);
		}
		
		for(GageSeriesListener fl : tempVector)
		{
			fl.dispose();
		}
		synchronized(bandedTabs)
		{
			bandedTabs.clear();
		}
	}
	
	/**
	 * The context menu for any JTree.
	 * @param e the mouse event that triggered the menu
	 */
	private void showPopupMenu(MouseEvent e)
	{
		Point p = e.getPoint();
		JPopupMenu contextMenu = null;
		int selectedIndex = this.mainTabs.getSelectedIndex();
		TreePath clickPath;
		// The selected main tab decides which tree was clicked: 0 is the project tree, 1 the
		// compute tree, 2 the results tree. Any other index shows no menu.
		if(0 == selectedIndex)
		{
			// The nearest row is used, so a click below the last row still targets the last node.
			clickPath = getProjectTree().getClosestPathForLocation(p.x, p.y);
			ProjectListTreeNode namedNode = (ProjectListTreeNode) clickPath.getLastPathComponent();
			// A right-click on an unselected node moves the selection to it, so the menu acts on
			// that node. A click inside an existing selection keeps the whole selection.
			if(getProjectTree().isPathSelected(clickPath) == false)
			{
				getProjectTree().setSelectionPath(clickPath);
				setViewMode(0);
			}
			if(namedNode.isHydrologic())
			{
				setBasinStation(ProjectListTreeNode.getBasinName(namedNode));
			}
			else if(namedNode.isMeteorological())
			{
				// Meteorologic nodes have no default action here
			}
			else if(namedNode.isControl())
			{
				// Right-clicking a control node also opens that control in the project.
				String fileName = ((NodeData) namedNode.getUserObject()).getElement().getName();
				project.openControl(fileName);
			}
			contextMenu = nodeListener.buildMenuForType(namedNode, 0);
		}
		else if(1 == selectedIndex)
		{
			clickPath = getComputeTree().getClosestPathForLocation(p.x, p.y);
			AnalysisTreeNode namedNode = (AnalysisTreeNode) clickPath.getLastPathComponent();
			if(getComputeTree().isPathSelected(clickPath) == false)
			{
				getComputeTree().setSelectionPath(clickPath);
				setViewMode(1);
			}
			contextMenu = nodeListener.buildMenuForType(namedNode, 1);
		}
		else if(2 == selectedIndex)
		{

			// Determine which node was selected
			clickPath = getResultsTree().getClosestPathForLocation(p.x, p.y);
			ExplorerNode namedNode = (ExplorerNode) clickPath.getLastPathComponent();
			if(getResultsTree().isPathSelected(clickPath) == false)
			{
				getResultsTree().setSelectionPath(clickPath);
				setViewMode(2);
			}
			contextMenu = nodeListener.buildMenuForType(namedNode, 2);
		}
		if(null != contextMenu)
		{
			contextMenu.show(e.getComponent(), p.x, p.y);
		}
	}
	
	/**
	 * The current basin model is released unless it equals the new one. Passing null always
	 * releases it.
	 */
	void releaseBasinModel(BasinModel3 newModel)
	{
		if(null != this.basinModel)
		{
			if(null == newModel)
			{
				this.basinModel.release();
				this.basinModel = null;
			}
			else
			{
				if(!this.basinModel.equals(newModel))
				{
					this.basinModel.release();
					this.basinModel = null;
				}
			}
		}
	}
	
	void selectBasinItems(java.util.List<String> list)
	{
		// The basin name is read on the calling thread. The selection itself is applied later on
		// the event thread.
		final BasinModel3 basinProxy = this.getBasinProxy2();
		String basinName = basinProxy.getNameSync();
		SwingUtilities.invokeLater(new SelectBasinItemsRunnable(this, list, basinName));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent tse)
	{
		if(tse.getSource().equals(getProjectTree()))
		{
			TreePath oldSelectionPath = tse.getOldLeadSelectionPath();
			TreePath selectionPath = tse.getNewLeadSelectionPath();
			if(null != oldSelectionPath && null != selectionPath)
			{
				if(selectionPath.equals(oldSelectionPath))
				{
					return;
				}
			}
			if(null != oldSelectionPath)
			{
				ProjectListTreeNode oldSelectedNode =
					(ProjectListTreeNode) oldSelectionPath.getLastPathComponent();
				if(null != oldSelectedNode && oldSelectedNode.isSelectable())
				{
					// A failure to close the old node's tabs is only reported. The selection
					// change still goes ahead.
					if(!this.canCloseTabs(false))
					{
						JOptionPane.showMessageDialog((Component)tse.getSource(),
							Messages.getText("MainFrame_SaveFailed"), this.project.name(),
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			if(null == selectionPath)
			{
				if(null != oldSelectionPath)
				{
					ProjectListTreeNode oldSelectedNode =
						(ProjectListTreeNode) oldSelectionPath.getLastPathComponent();
					if(null != oldSelectedNode)
					{
						if(oldSelectedNode.isHydraulic() && !isBusy())
						{
							// Deselecting everything after a hydraulic node clears the registry
							// selection, unless the panel is busy.
							ProjectDataRegistry.setSelectedItems((Collection) null, ExplorerPanel.class);
						}
					}
				}
				return;
			}
			setViewMode(0);
			// Only element nodes of a single basin may stay selected together
			DefaultTreeSelectionModel selectionModel =
				(DefaultTreeSelectionModel) getProjectTree().getSelectionModel();
			int nodeCount = selectionModel.getSelectionCount();
			boolean differentBasin = false;
			String basinName = "";
			TreePath[] selectedPaths = selectionModel.getSelectionPaths();
			// Every selected node must be a basin element, and all must belong to the same basin.
			// For example, a subbasin in basin A plus a reach in basin B, or a subbasin plus a
			// control node, stops the check and sets the mixed flag.
			node_loop : for(int inode = 0; inode < nodeCount; inode++)
			{
				ProjectListTreeNode current = 
					(ProjectListTreeNode) selectedPaths[inode].getLastPathComponent();
				NodeData currentData = (NodeData) current.getUserObject();
				NodeType typeData = currentData.getType();
				if(typeData.equals(NodeType.SUBBASIN) || typeData.equals(NodeType.REACH)
					|| typeData.equals(NodeType.RESERVOIR) || typeData.equals(NodeType.SINK)
					|| typeData.equals(NodeType.JUNCTION) || typeData.equals(NodeType.DIVERSION)
					|| typeData.equals(NodeType.SOURCE) || typeData.equals(NodeType.TWO_D_CONNECTION))
				{
					// An empty name means no element node has been seen yet, so the first one
					// fixes the basin.
					if(basinName.length() == 0)
					{
						basinName = ProjectTreeBuilder.getBasinName(current);
					}
					else
					{
						String newBasin = ProjectTreeBuilder.getBasinName(current);
						if(DataUtil.getCollator().compare(newBasin, basinName) != 0)
						{
							differentBasin = true;
							break node_loop;
						}
					}
				}
				else
				{
					// Can only view one node type at a time
					differentBasin = true;
					break node_loop;
				}
			}
			// A mixed selection collapses to the lead path alone, so the code below sees at most
			// one node of another kind.
			if(differentBasin)
			{
				final TreePath leadPath = selectionModel.getLeadSelectionPath();
				selectionModel.setSelectionPath(leadPath);
			}
			getProjectTree().setSelectionModel(selectionModel);
			final TreePath[] selectedPaths2 = selectionModel.getSelectionPaths();
			ArrayList<String> selectedNames = new ArrayList<>();
			String basinName2 = "";
			if(null != selectedPaths2)
			{
				for(TreePath path : selectedPaths2)
				{
					ProjectListTreeNode currentNode =
						(ProjectListTreeNode) path.getLastPathComponent();
					NodeData currentNodeData = (NodeData) currentNode.getUserObject();
					NodeType typeData = currentNodeData.getType();
					// The basin shown is taken from the first selected path only. The earlier
					// check has already ensured that any other element nodes belong to the same
					// basin.
					if(basinName2.length() == 0)
					{
						basinName2 = ProjectTreeBuilder.getBasinName(currentNode);
					}
					if(typeData.equals(NodeType.SUBBASIN) || typeData.equals(NodeType.REACH)
						|| typeData.equals(NodeType.RESERVOIR) || typeData.equals(NodeType.SINK)
						|| typeData.equals(NodeType.JUNCTION) || typeData.equals(NodeType.DIVERSION)
						|| typeData.equals(NodeType.SOURCE))
					{
						selectedNames.add(currentNodeData.getElement().getName());
					}
					// Get the basin element for the element nodes
					else
					{
						if(typeData.equals(NodeType.DISCRETIZATION)
							|| typeData.equals(NodeType.CANOPY)
							|| typeData.equals(NodeType.CANOPY_2)
							|| typeData.equals(NodeType.SNOW)
							|| typeData.equals(NodeType.SURFACE)
							|| typeData.equals(NodeType.SURFACE_2)
							|| typeData.equals(NodeType.LOSS_RATE)
							|| typeData.equals(NodeType.LOSS_RATE_2)
							|| typeData.equals(NodeType.TRANSFORM)
							|| typeData.equals(NodeType.KW_CHANNEL)
							|| typeData.equals(NodeType.KW_COLLECTOR)
							|| typeData.equals(NodeType.KW_SUB_COLLECTOR)
							|| typeData.equals(NodeType.KW_PLANE_1)
							|| typeData.equals(NodeType.KW_PLANE_2)
							|| typeData.equals(NodeType.BASEFLOW)
							|| typeData.equals(NodeType.EROSION) || typeData.equals(NodeType.ROUTE)
							|| typeData.equals(NodeType.CHANNELLOSS)
							|| typeData.equals(NodeType.CHANNELSEDIMENT)
							|| typeData.equals(NodeType.DIVERSION_FLOW)
							|| typeData.equals(NodeType.DIVERSION_SEDIMENT)
							|| typeData.equals(NodeType.SOURCE_FLOW)
							|| typeData.equals(NodeType.SOURCE_SEDIMENT)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_DAMBREAK)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_EVAPORATION)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_ADDRELEASE)
							|| typeData.equals(NodeType.RESERVOIR_SEDIMENT))
						{
							// Method nodes hang under their element, so the parent's name is the
							// element. If the parent is a TRANSFORM node, go one level higher. For
							// example, KW_PLANE_1 under TRANSFORM under a subbasin yields the
							// subbasin's name.
							ProjectListTreeNode elementNode = (ProjectListTreeNode)currentNode.getParent();
							NodeData elementData = (NodeData) elementNode.getUserObject();
							if(elementData.getType().equals(NodeType.TRANSFORM))
							{
								elementNode = (ProjectListTreeNode)elementNode.getParent();
								elementData = (NodeData) elementNode.getUserObject();
								selectedNames.add(elementData.getElement().getName());
							}
							else
							{
								selectedNames.add(elementData.getElement().getName());
							}
						}
						else if(typeData.equals(NodeType.RESERVOIR_STRUCT_ZONE)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_OUTLET)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_DAMTOP)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_PUMP))
						{
							// Zones, outlets, spillways, dam tops and pumps sit two levels below
							// their reservoir.
							ProjectListTreeNode reservoirNode =
								(ProjectListTreeNode)currentNode.getParent().getParent();
							NodeData elementData = (NodeData)reservoirNode.getUserObject();
							selectedNames.add(elementData.getElement().getName());
						}
						else if(typeData.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE)
							|| typeData.equals(NodeType.RESERVOIR_STRUCT_RULE))
						{
							// must navigate to the reservoir
							ProjectListTreeNode reservoirNode =
								(ProjectListTreeNode)currentNode.getParent().getParent().getParent();
							NodeData elementData = (NodeData)reservoirNode.getUserObject();
							selectedNames.add(elementData.getElement().getName());
						}
						else if(typeData.equals(NodeType.TWO_D_CONNECTION))
						{
							// Selecting 2D connection element nodes in basin tree.
							selectedNames.add(currentNode.getName());
						}
						else if(typeData.equals(NodeType.SNOW_ELEVATION_BAND))
						{
							ProjectListTreeNode parentNode = 
								(ProjectListTreeNode)currentNode.getParent().getParent();
							selectedNames.add(parentNode.getName());
						}
					}
				}
			}
			final ProjectListTreeNode selectedNode =
				(ProjectListTreeNode) selectionPath.getLastPathComponent();
			if(null == selectedNode)
			{
				return;
			}
			// Reselecting the node is queued on the event thread and is skipped while the project
			// is loading.
			if(!isLoading())
			{
				final TreePath oldPath = oldSelectionPath;
				SwingUtilities.invokeLater(new ReselectProjectNodeRunnable(
					this, oldPath, selectedNode));
			}
			if(null == selectionPath || isBusy())
			{
				return;
			}
			if(null != basinName2 && basinName2.length() > 0)
			{
				setBasinStation(basinName2);
			}
			if(selectedNames.size() > 0)
			{
				BasinModel3 basinProxy = this.getBasinProxy2();
				// The basin model is acquired for the lookup and released in finally, so it is
				// freed even if getLinksByName throws.
				BasinModel2 elements = basinProxy.acquireModel();
				try
				{
					ProjectDataRegistry.setSelectedItems(elements.getLinksByName(selectedNames), ExplorerPanel.class);
				}
				finally
				{
					basinProxy.release();
				}
			}
			else
			{
				ProjectDataRegistry.setSelectedItems((Collection) null, ExplorerPanel.class);
			}
		}
		else if(tse.getSource().equals(getComputeTree()))
		{
			TreePath oldSelectionPath = tse.getOldLeadSelectionPath();
			TreePath selectionPath = tse.getNewLeadSelectionPath();
			if(null != oldSelectionPath && null != selectionPath)
			{
				if(selectionPath.equals(oldSelectionPath))
				{
					return;
				}
			}
			if(null != oldSelectionPath)
			{
				AnalysisTreeNode oldSelectedNode = 
					(AnalysisTreeNode)oldSelectionPath.getLastPathComponent();
				if(null != oldSelectedNode)
				{
					if(oldSelectedNode.isAnalysisNode())
					{
						if(!this.canCloseTabs(false))
						{
							JOptionPane.showMessageDialog((Component)tse.getSource(),
								Messages.getText("MainFrame_SaveFailed"), this.project.name(),
								JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
			if(null == selectionPath)
			{
				return;
			}
			setViewMode(1);
			AnalysisTreeNode selectedNode = 
				(AnalysisTreeNode)getComputeTree().getLastSelectedPathComponent();
			if(null == selectedNode)
			{
				return;
			}
			final AnalysisTreeNode selNode = selectedNode;
			final TreePath selPath = oldSelectionPath;
			// If the entry node cannot be shown, the old path is restored later on the event
			// thread rather than from inside this selection listener.
			if(!showEntryNode(selPath, selNode))
			{
				SwingUtilities.invokeLater(new SetTreePathRunnable(this, selPath));
			}
		}
		else if(tse.getSource().equals(getResultsTree()))
		{
			TreePath selectionPath = tse.getNewLeadSelectionPath();
			TreePath oldSelectionPath = tse.getOldLeadSelectionPath();
			if(null != oldSelectionPath && null != selectionPath)
			{
				// The same lead path is ignored only when the plot already holds one object per
				// selected node. For example, with 3 nodes selected and 2 plotted, the selection
				// was extended and the view is rebuilt.
				if(selectionPath.equals(oldSelectionPath))
				{
					DefaultTreeSelectionModel selectionModel = 
						(DefaultTreeSelectionModel) getResultsTree().getSelectionModel();
					int nodeCount = selectionModel.getSelectionCount();
					int plotItems = 0;
					if(null != this.ensembleTable)
					{
						plotItems = this.ensembleTable.getPlotObjectCount();
					}
					if(plotItems == nodeCount)
					{
						return;
					}
				}
			}
			//processing old selection
			if(!canCloseTabs(false))
			{
				JOptionPane.showMessageDialog(
					(Component)tse.getSource(),
					Messages.getText("MainFrame_SaveFailed"), this.project.name(),
					JOptionPane.ERROR_MESSAGE);
			}
			if(tse.getNewLeadSelectionPath() == null)
			{
				return;
			}
			//processing new selection
			setViewMode(2);
			DefaultTreeSelectionModel selectionModel = 
				(DefaultTreeSelectionModel) getResultsTree().getSelectionModel();
			int nodeCount = selectionModel.getSelectionCount();
			boolean incompatibleType = false;
			TreePath[] selectedPaths = selectionModel.getSelectionPaths();
			node_loop : for(int inode = 0; inode < nodeCount; inode++)
			{
				ExplorerNode current = (ExplorerNode) selectedPaths[inode].getLastPathComponent();
				NodeData currentData = (NodeData) current.getUserObject();
				NodeType typeData = currentData.getType();
				// Only result nodes may be combined in one selection. Any other type collapses the
				// selection to the lead path.
				if(typeData.equals(NodeType.RUN_RESULT)
					|| typeData.equals(NodeType.OPTIMIZATION_RESULT)
					|| typeData.equals(NodeType.FORECAST_RESULT)
					|| typeData.equals(NodeType.DEPTH_AREA_RESULT)
					|| typeData.equals(NodeType.FREQUENCY_RESULT)
					|| typeData.equals(NodeType.ENSEMBLE_ANALYSIS))
				{
				}
				else
				{
					incompatibleType = true;
					break node_loop;
				}
			}
			if(incompatibleType)
			{
				TreePath leadPath = selectionModel.getLeadSelectionPath();
				this.getResultsTree().setSelectionPath(leadPath);
			}
			final TreePath[] selectedPaths2 = selectionModel.getSelectionPaths();
			if(null == selectedPaths2)
			{
				return;
			}
			// The wait cursor is set and the selection handled after this event finishes.
			// GlassPaneResetWorker is started right away to hide the glass pane again.
			SwingUtilities.invokeLater(()->
			{
				Hms.hmsFrame().getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Hms.hmsFrame().getGlassPane().setVisible(true);
				handleTreeSelection(selectedPaths2);
			});
			GlassPaneResetWorker worker = new GlassPaneResetWorker(this);
			worker.execute();
		}
	}

}
