package hms.gui.explorer;

import hec.heclib.util.intContainer;
import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.EditorTable;
import hms.gui.basin.TreeView;
import hms.gui.results.DataDisplayInfo;
import hms.model.Project;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesState;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticType;
import hms.model.met.MetProxy;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Explorer split pane that turns a project or analysis tree selection into the matching set of
 * editor tabs. It also serves as the listener for actions, mouse, tab changes and tree selection.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener,
TreeSelectionListener {

	final static Logger logger = Logger.getLogger(ExplorerPanel.class.getName());

	/**
	 * Static final, so these titles are looked up once when the class is initialized.
	 */
	private static final String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab");
	private static final String tranTabTitle = Messages.getText("ElementSubbasin_Tran_Tab");
	private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");
	private static final String subcollectName = Messages.getText("TKW_Subcollect_Name");
	private static final String baseTabTitle = Messages.getText("ElementSubbasin_Base_Tab");

	Project project;
	private MetProxy metModel;
	final JTabbedPane mainTabs;
	protected ProjectTree projectTree;
	final ComputeTree computeTree;
	int viewMode;
	/**
	 * -1 means no pending index.
	 */
	private int pendingIndex = -1;

	private final TreePopupMenus nodeListener = new TreePopupMenus(this);
	private ComponentListener2 basinEditor;
		ProjectEventListener basinPanelBase;

	ExplorerElementListener elementListener;

		ProjectItemListener basinPanelMet;


		GageEventListener basinPanelReach;

			ExplorerRecordListener recordListener;

				ComputeRecordListener basinPanel;

	ExplorerChangeListener basinPanelSource;

					ExplorerLoggingListener loggingListener;
		private List<ExplorerProjectListener> editorList;

	ResultEventListener basinDataHandler;

		DataSetEventForwarder basinPanelCanopy;

							DataSetListener dataSetListener;

								DataCollectionForwarder basinPanelLoss;

	private Vector<ExplorerBasinListener> basinTabs;
	private Vector<ExplorerBasinDataListener> basinDataTabs;
	private Vector<BasinElementListener> elementTabs;
	private Vector<FrequencyListener> frequencyTabs;
	private Vector<ExplorerUpdateListener> updateTabs;
	private Vector<GageSeriesListener> bandedTabs;
		ComputeSpecificationListener basinNodeHandler;

		TreeView treeView;

	private JScrollPane tabScroll;

	final JTabbedPane tabbedPane;

	private final intContainer lastSelection = new intContainer(0);

	BasinEditorPanel3 basinTreeModel;
	JScrollPane basinScroll2;

	private JScrollPane editorScrollPane;

	private EditorTable canopyTable;

	private JScrollPane canopyScroll;

	private JScrollPane diversionScroll;
	private JScrollPane diversionTabScroll;
	private JScrollPane canopyScrollPane;
	private JScrollPane inflowScroll;
	private JScrollPane dataTreeScroll;

	private JScrollPane reachScrollPane;
	private JScrollPane depthScroll;
	private JScrollPane channelLossScroll;



	private JScrollPane depthAreaScrollPane2;


	/**
	 * Rebuilds the editor tabs for a project-tree node. Returns false if the node is outside this
	 * project, if its editor reports failure, or if an exception is thrown. Node types with no
	 * branch below still clear the old tabs and return true.
	 */
	private boolean showProjectNode(TreePath path, ProjectListTreeNode projectNode) {
		if (!ProjectTreeBuilder.isUnderProject((DefaultMutableTreeNode)projectNode)) {
			//new "project" selection not in this project
			return false;
		}

		int tabIndex = -1;
		// Rule nodes never restore the previous tab index.
		boolean equals = NodeType.RESERVOIR_STRUCT_RULE.equals(projectNode.getType());
		// This runs before the try, so a failed cast or a null user object here reaches the caller
		// instead of showing the editor error.
		if (path != null && !equals) {
			// is this the same structure that we are attempting to recreate?
			//convert both paths to node types
			List<ProjectListTreeNode> oldPath = Arrays.stream(path.getPath()).map(ProjectListTreeNode.class::cast).collect(Collectors.toList());
			List<NodeType> oldTypes = oldPath.stream().map(treeNode -> (NodeData) treeNode.getUserObject())
				.map(NodeData::getType)
				.collect(Collectors.toList());
			List<ProjectListTreeNode> newPath = Arrays.stream(projectNode.getPath()).map(ProjectListTreeNode.class::cast).collect(Collectors.toList());
			List<NodeType> newTypes = newPath.stream().map(treeNode -> (NodeData) treeNode.getUserObject())
				.map(NodeData::getType)
				.collect(Collectors.toList());
			// Paths match when the node type at every depth matches. Moving between two subbasins
			// of the same basin therefore keeps the open tab, while moving from a subbasin to a
			// reach does not.
			if (oldTypes.equals(newTypes)) {
				// Read the selection now, because closeProject2 below removes the current tabs.
				tabIndex = tabbedPane.getSelectedIndex();
			}
		}


		closeProject2();
		adjustLoadDepth(true);
		// Stays true for branches that return nothing (gage, time window, grid, paired data,
		// terrain, 2D connection) and for unmatched types.
		boolean result = true;
		try {
			NodeData userObject = (NodeData)projectNode.getUserObject();
			if (userObject.getType().equals(NodeType.PROJECT)) {
				showProjectTab();
			} else if (userObject.getType().equals(NodeType.BASIN)) {
				result = showBasinTab(projectNode);
			} else if (userObject.getType().equals(NodeType.JUNCTION)) {
				result = showJunction(projectNode);
			} else if (userObject.getType().equals(NodeType.SINK)) {
				result = showSink(projectNode);
			} else if (userObject.getType().equals(NodeType.SUBBASIN)) {
				result = showSubbasin(projectNode);
			} else if (userObject.getType().equals(NodeType.DIVERSION)) {
				result = showDiversion(projectNode);
			} else if (userObject.getType().equals(NodeType.REACH)) {
				result = showReach(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR)) {
				result = showReservoir(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_DAMBREAK)) {
				result = showDamBreak(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE)) {
				result = showSeepage(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_ADDRELEASE)) {
				result = showReservoirRelease(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE)) {
				result = showSeepage(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_DAMTOP)) {
					result = showDamTop(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_PUMP)) {
				result = showPump(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_ZONE)) {
				result = showStorage(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_STORAGE_OBJECTIVE)) {
				result = showObjective(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_RULE)) {
				result = showRule(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_OUTLET)) {
				result = showOutlet(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_SPILLWAY)) {
				result = showSpillway(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE)) {
				result = showGate(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_STRUCT_EVAPORATION)) {
				result = showEvaporation(projectNode);
			} else if (userObject.getType().equals(NodeType.RESERVOIR_SEDIMENT)) {
				result = showReservoirSediment(projectNode);
			} else if (userObject.getType().equals(NodeType.SOURCE)) {
				result = showSource(projectNode);
			} else if (userObject.getType().equals(NodeType.DISCRETIZATION)) {
				result = selectDiscretizationTab(projectNode);
			} else if (userObject.getType().equals(NodeType.SNOW)) {
				result = selectSnowTab(projectNode);
			} else if (userObject.getType().equals(NodeType.SNOW_ELEVATION_BAND)) {
				result = addBandedTab(projectNode);
			} else if (userObject.getType().equals(NodeType.CANOPY) || userObject.getType().equals(NodeType.CANOPY_2)) {
				result = selectCanopyTab(projectNode);
			} else if (userObject.getType().equals(NodeType.SURFACE) || userObject.getType().equals(NodeType.SURFACE_2)) {
				result = selectSurfaceTab(projectNode);
			} else if (userObject.getType().equals(NodeType.LOSS_RATE) || userObject.getType().equals(NodeType.LOSS_RATE_2)) {
				result = selectLossTab(projectNode);
			} else if (userObject.getType().equals(NodeType.TRANSFORM) || userObject.getType().equals(NodeType.KW_CHANNEL)
				|| userObject.getType().equals(NodeType.KW_COLLECTOR) || userObject.getType().equals(NodeType.KW_SUB_COLLECTOR)
				|| userObject.getType().equals(NodeType.KW_PLANE_1) || userObject.getType().equals(NodeType.KW_PLANE_2)) {
				result = selectChannelTab(projectNode);
			} else if (userObject.getType().equals(NodeType.BASEFLOW)) {
				result = selectBaseTab(projectNode);
			} else if (userObject.getType().equals(NodeType.EROSION)) {
				result = selectErosionTab(projectNode);
			} else if (userObject.getType().equals(NodeType.ROUTE)) {
				result = showReachRoute(projectNode);
			} else if (userObject.getType().equals(NodeType.CHANNELLOSS)) {
				result = showReachChannelLoss(projectNode);
			} else if (userObject.getType().equals(NodeType.CHANNELSEDIMENT)) {
				result = showReachSediment(projectNode);
			} else if (userObject.getType().equals(NodeType.DIVERSION_FLOW)) {
				result = showDiversionOptions(projectNode);
			} else if (userObject.getType().equals(NodeType.DIVERSION_SEDIMENT)) {
				result = selectDivertSediment(projectNode);
			} else if (userObject.getType().equals(NodeType.SOURCE_FLOW)) {
				result = selectSourceInflow(projectNode);
			} else if (userObject.getType().equals(NodeType.SOURCE_SEDIMENT)) {
				result = selectSourceSediment(projectNode);
			} else if (userObject.getType().equals(NodeType.CONTROL)) {
				result = openControlTab(projectNode);
			} else if (userObject.getType().equals(NodeType.GAGE)) {
				showGageTabs(projectNode);
			} else if (userObject.getType().equals(NodeType.TIME_WINDOW)) {
				showGageNode(projectNode);
			} else if (userObject.getType().equals(NodeType.GRID)) {
				showGridNode(projectNode);
			} else if (userObject.getType().equals(NodeType.PAIRED_DATA_TABLE)) {
				showPairedDataNode(projectNode);
			} else if (userObject.getType().equals(NodeType.TERRAIN)) {
				showTerrainNode(projectNode);
			} else if (userObject.getType().equals(NodeType.TWO_D_CONNECTION)) {
				showTwoDConnectionNode(projectNode);
			} else if (userObject.getType().equals(NodeType.MET)) {
				result = showMet(projectNode);
			} else if (userObject.getType().equals(NodeType.SHORTWAVE)) {
				result = showMetRadiation(projectNode);
			} else if (userObject.getType().equals(NodeType.LONGWAVE)) {
				result = addLongwaveEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.PRECIPITATION)) {
				result = addPrecipitationEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.AIR_TEMPERATURE)) {
				result = addTemperatureEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.WINDSPEED)) {
				result = addWindEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.AIR_PRESSURE)) {
				result = addPressureEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.DEW_POINT_TEMPERATURE)) {
				result = addHumidityEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.EVAPOTRANSPIRATION)) {
				result = addEvapotranspirationEditor(projectNode);
			} else if (userObject.getType().equals(NodeType.SHORTWAVE_SUBBASIN)) {
				result = addShortwaveTab(projectNode);
			} else if (userObject.getType().equals(NodeType.LONGWAVE_SUBBASIN)) {
				result = addLongwaveTab(projectNode);
			} else if (userObject.getType().equals(NodeType.PRECIPITATION_SUBBASIN)) {
				result = addInterpolationTab(projectNode);
			} else if (userObject.getType().equals(NodeType.EVAPOTRANS_SUBBASIN)) {
				result = addEvapotranspirationTab(projectNode);
			} else if (userObject.getType().equals(NodeType.MET_PRECIP_GAGE)) {
				result = addInterpolationGageTabs(projectNode);
			}

			// The new node may build fewer tabs than the old one, so an index that is out of range
			// is dropped.
			if (tabIndex >= 0 && tabIndex <  tabbedPane.getTabCount()) {
				tabbedPane.setSelectedIndex(tabIndex);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e, e::getMessage);
			showComponentEditorError();
			return false;
		} finally {
			// Always undoes the increment above, including on early return or exception.
			adjustLoadDepth(false);
		}

		return result;
	}

	/**
	 * 0 or 1, depending on whether basinScroll2 exists.
	 */
	private int countHeadTabs() {

		int countTabs = 0;
		if (basinScroll2 != null) {
			countTabs++;
		}

		return countTabs;
	}



	/**
	 * get tab index of specified editor class
	 *
	 * @param editClass class
	 * @return index
	 */
	private int indexOfEditorTab(Class<?> editClass) {
		// Tab order follows the order of getEditorClasses. An unknown class is logged and treated
		// as the first one, so its offset is 0.
		int indexOf = getEditorClasses().indexOf(editClass);
		if (indexOf < 0) {
			logger.warning("Editor Class not found in tab order");
			indexOf = 0;
		}
		// The offset is the total tab count of every editor class listed before this one. With the
		// order [A, B, C], where A has 1 tab and B has 2, C starts at index 3.
		return getEditorClasses().subList(0, indexOf).stream()
			.mapToInt(this::countTabsOfType)
			.sum();
	}

	/**
	 * get index of "base" of basin tabs
	 * @param subbasin basin
	 * @return tab index offset
	 */
	int getBasinTabOffset(Subbasin subbasin) {
		// Kinematic wave subbasins start at 7. All other transform methods start at 4.
		int offset = 4;

		if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
			offset += 3;
		}
		return offset;
	}

	/**
	 * The count* methods treat a non-null scroll pane as a built tab, so every pane must be set to
	 * null when its tab is removed. Each "Loss" or "Extra" variant adds panes on top of its base
	 * count. For example, countReachLossTabs ranges from 0 to 3.
	 */
	final int countCanopyTabs() {

		int countTabs = 0;
		if (reachScrollPane != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countCanopyLossTabs() {

		int countTabs = 0;
		if (reachScrollPane != null) {
			countTabs++;
		}
		if (depthScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countReachLossTabs() {

		int countTabs = 0;
		if (reachScrollPane != null) {
			countTabs++;
		}
		if (depthScroll != null) {
			countTabs++;
		}
		if (channelLossScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countSurfaceTabs() {

		int countTabs = 0;
		if (diversionScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countSurfaceLossTabs() {

		int countTabs = 0;
		if (diversionScroll != null) {
			countTabs++;
		}
		if (diversionTabScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countRouteTabs() {

		int countTabs = 0;
		if (canopyScrollPane != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countRouteExtraTabs() {

		int countTabs = 0;
		if (canopyScrollPane != null) {
			countTabs++;
		}
		if (inflowScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countPrecipTabs() {

		int countTabs = 0;
		if (dataTreeScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	/**
	 * Analysis-tree counterpart of showProjectNode. It returns false without changing anything
	 * while a load is in progress or when the node is outside this project.
	 */
	private boolean showEntryNode(TreePath path, AnalysisTreeNode analysisNode) {
		if (isLoading()) {
			return false;
		}
		if (!ProjectTreeBuilder.isUnderProject(analysisNode)) {
			//new "project" selection is not in this project
			return false;
		}

		NodeType oldType = null;
		int oldOpenTabCount = 0;
		int tabIndex = -1;
		// Used as a flag: 1 when the same node is selected again.
		int samePathSelection = 0;
		if (path != null) {
			oldType = ((NodeData)((AnalysisTreeNode)path.getLastPathComponent()).getUserObject()).getType();
			oldOpenTabCount = tabbedPane.getTabCount();
			tabIndex = tabbedPane.getSelectedIndex();
			//samePathSelection if new selection same path as old selection
			if (path.equals(new TreePath(analysisNode.getPath()))) {
				samePathSelection = 1;
			}
		}
		closeProject2();
		adjustLoadDepth(true);
		boolean result = true;
		try {
			NodeData userObject = (NodeData)analysisNode.getUserObject();
			if (userObject.getType().equals(NodeType.PROJECT)) {
				showProjectTab();
			} else if (userObject.getType().equals(NodeType.RUN)) {
				result = openRunTabs(analysisNode, userObject.toString());
			} else if (userObject.getType().equals(NodeType.OPTIMIZATION_TRIAL)) {
				result = openOptimizationTabs(analysisNode, userObject.toString());
			} else if (userObject.getType().equals(NodeType.TRIAL_PARAMETER)) {
				result = selectOptimizationParamNode(analysisNode);
			} else if (userObject.getType().equals(NodeType.DEPTH_AREA_ANALYSIS)) {
				result = openDepthAreaTabs(analysisNode, userObject.toString());
			} else if (userObject.getType().equals(NodeType.FORECAST_ALTERNATIVE)) {
				result = openForecastTabs(analysisNode, userObject.toString());
			} else if (userObject.getType().equals(NodeType.UNCERTAINTY_ANALYSIS)) {
				result = openMonteCarloTabs(analysisNode, userObject.toString());
			} else if (userObject.getType().equals(NodeType.UNCERTAINTY_PARAMETER)) {
				result = selectUncertaintyParamNode(analysisNode);
			} else if (userObject.getType().equals(NodeType.FREQUENCY_ANALYSIS)) {
				result = openFrequencyTabs(analysisNode, userObject.toString());
			}   else if (userObject.getType().equals(NodeType.FREQUENCY_ORDINATE)) {
				result = selectFrequencyParamNode(analysisNode);
			}else if (userObject.getType().equals(NodeType.ENSEMBLE_ANALYSIS)) {
				result = openEnsembleTabs(analysisNode, userObject.toString());
			}
			//preserve index
			if (samePathSelection == 0 && oldType != null && oldType.equals(userObject.getType())
				&& oldOpenTabCount == tabbedPane.getTabCount()) {
				tabbedPane.setSelectedIndex(tabIndex);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e, e::getMessage);
			showComponentEditorError();
			return false;
		} finally {
			adjustLoadDepth(false);
		}

		return result;
	}

	/**
	 * show parameter dialog for simulation set
	 *
	 * @param analysisNode set node
	 */
	private void showParameterDialog(ExplorerNode analysisNode) {
		// Assumes the element data is a DataDisplayInfo. A different type throws
		// ClassCastException.
		NodeData userObject = (NodeData)analysisNode.getUserObject();
		//extract the parameter number
		int varianceParam = Integer
			.parseInt(userObject.getElement().getName()
				.substring(Messages.getText("PE3_UncertaintyParam").length()).trim());
		DataDisplayInfo dataInfo = (DataDisplayInfo)userObject.getElement().getData();
		Hms.hmsDialogManager().showUncertaintyParameterDialog(dataInfo.getPrimaryKey(), varianceParam);
	}

	/**
	 * show statistics dialog for simulation set
	 *
	 * @param analysisNode set node
	 */
	private void showDataDisplayDialog(ExplorerNode analysisNode) {
		NodeData userObject = (NodeData)analysisNode.getUserObject();
		// The element name must match a StatisticType display name. The dialog receives the enum's
		// own display name, not the raw node text.
		StatisticType displayName = StatisticType.fromDisplayName(userObject.getElement().getName());
		DataDisplayInfo dataInfo = (DataDisplayInfo)userObject.getElement().getData();
		Hms.hmsDialogManager().showDataDisplayDialog(dataInfo.getPrimaryKey(), dataInfo.getSourceKey(), displayName.getDisplayName());
	}

	/**
	 * show details dialog for simulation set
	 *
	 * @param analysisNode set node
	 */
	private void showAtomDataDialog(ExplorerNode analysisNode) {
		NodeData userObject = (NodeData)analysisNode.getUserObject();
		String name = userObject.getElement().getName();
		String displayName = "";
		String units = "";
		// Splits a name such as "Outflow (CFS)" into "Outflow" and "CFS".
		int ch = name.indexOf("(");
		if (ch >= 0) {
			// ch - 1 drops exactly one character before "(", which is expected to be a space. A
			// name that starts with "(" throws, and so does one without a closing ")".
			displayName = name.substring(0, ch - 1);
			units = name.substring(ch + 1, name.indexOf(")"));
		} else {
			displayName = name;
		}

		SeriesType sType = SeriesType
			.create(SeriesKind.fromDisplayString(displayName));
		// Without units, the state created by SeriesType.create is left unchanged.
		if (units.length() > 0) {
			sType.setState(SeriesState.fromDisplayName(units));
		}
		DataDisplayInfo dataInfo = (DataDisplayInfo)userObject.getElement().getData();
		Hms.hmsDialogManager().showDataDisplayDialog(dataInfo.getPrimaryKey(), dataInfo.getSourceKey(), sType);
	}

	/**
	 * show details dialog for simulation set
	 *
	 * @param analysisNode set node
	 */
	private void showDataMetaDialog(ExplorerNode analysisNode) {
		NodeData userObject = (NodeData)analysisNode.getUserObject();
		// Same name rule as showDataDisplayDialog, but this opens the details dialog.
		StatisticType displayName = StatisticType.fromDisplayName(userObject.getElement().getName());
		DataDisplayInfo dataInfo = (DataDisplayInfo)userObject.getElement().getData();
		Hms.hmsDialogManager().showDataDetailsDialog(dataInfo.getPrimaryKey(), dataInfo.getSourceKey(), displayName.getDisplayName());
	}

	/**
	 * show details dialog for simulation set
	 *
	 * @param analysisNode set node
	 */
	private void showDisplayInfoDialog(ExplorerNode analysisNode) {
		NodeData userObject = (NodeData)analysisNode.getUserObject();
		DataDisplayInfo dataInfo = (DataDisplayInfo)userObject.getElement().getData();
		// Uses the data type stored on DataDisplayInfo rather than parsing the node name.
		Hms.hmsDialogManager().showDataDetailsDialog(dataInfo.getPrimaryKey(), dataInfo.getSourceKey(), dataInfo.getDataType());
	}

}
