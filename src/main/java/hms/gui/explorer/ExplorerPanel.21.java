package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.util.EventBus;
import hms.task.AnalysisRemoveTask;
import hms.task.BasinElementSetValueTask;
import hms.task.BasinElementValidateTask;
import hms.task.CheckMonteCarloItem;
import hms.task.ClipboardCopyTask;
import hms.task.ClipboardPasteTask;
import hms.task.CopyFrequencyCurveTask;
import hms.task.CreateFrequencyCurveTask;
import hms.task.DeleteMeteorologyTask;
import hms.task.DeleteTask;
import hms.task.DepthAreaLookupTask;
import hms.task.ElementBatchDeleteTask;
import hms.task.EnsembleAnalysisJob;
import hms.task.ForecastBatchTask;
import hms.task.ForecastIndexTask;
import hms.task.FrequencyStatusTask;
import hms.task.GetMonteCarloCountTask;
import hms.task.GetOptimizationCountTask;
import hms.task.GetOptimizationValue;
import hms.task.MultiRunTask;
import hms.task.RemoveFrequencyItem;
import hms.task.RunRemoveTask;
import hms.task.ShowFrequencyDialogs;
import hms.task.ShowMonteCarloDialogs;
import hms.task.ShowOptimizationDialogs;
import hms.task.ShowRunDialogs;
import hms.task.ValidateMonteCarloTask;
import hms.task.ValidateOptimizationTask;
import hms.gui.CopyComponentDialog;
import hms.gui.base.GridDataController;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.blend.Forecast;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetProxy;
import hms.model.optimization.TrialProject;
import hms.model.project.RunProject;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.terrain.Selection;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

// Explorer panel holding the project tree and the compute tree. The action command
// handler runs the compute, delete, copy, rename and element-editing commands
// for the basin, met, control, terrain, run, forecast, optimization, depth-area,
// uncertainty, frequency and ensemble entries.
public class ExplorerPanel extends JSplitPane implements
    ActionListener, MouseListener, ChangeListener, TreeSelectionListener
{
	private static final String tranTabTitle = hms.Messages.getText("ElementSubbasin_Tran_Tab");
	private static final String tkwCollectNameKey = hms.Messages.getText("TKW_Collect_Name"); //$NON-NLS-1$

	private final hms.gui.actions2.MainFrame explorerSettings;
	private final ProjectManager projectManager;
	Project project;
	protected ProjectTree projectTree;
	// 0 = project tree view, 1 = compute tree view
	int viewMode;

	ExplorerLoggingListener azEditor;

	private List<ExplorerProjectListener> editorList;

	ResultEventListener basinDataHandler;
	DataCollectionForwarder basinPanelLoss;

	private JScrollPane treeScrollPane;
	private JScrollPane canopyScroll;

	/**
	 * Dispatches on the exact action command string. Commands with no matching branch are ignored.
	 * Compute commands read the compute tree's lead selection, and element commands read the
	 * project tree's selection. Edits and deletes go through EventBus.submitSerial, while compute
	 * commands use submitPooled.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// canCloseTabs(false) runs before the refresh so that pending edits in open panels are
		// committed first. Its return value is not checked.
		if (command.compareTo("save_component") == 0) { //$NON-NLS-1$
			// Give the panel a chance to process any missed changes (fire lost
			// focus events)
			canCloseTabs(false);
			refreshTabs();
		}
		else if (command.compareTo("revert_component") == 0) { //$NON-NLS-1$
			// Tell the panel's on this component to reload current data
			refreshTabs();
		}
		else if (command.compareTo("close_component") == 0) { //$NON-NLS-1$
			// Save any changes and then close the component

			// Give the panel a chance to process any missed changes (fire lost
			// focus events)
			canCloseTabs(false);
			// Pending edits are committed by canCloseTabs before the component is closed. The
			// nosave branch below closes without that step.
			closeProject2();
		}
		else if (command.compareTo("close_component_nosave") == 0) { //$NON-NLS-1$
			// Close this component, without saving changes
			closeProject2();
		}
		else if (command.compareTo("compute_run") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.RUN ) )
				return;

			List<String> modelNames = new ArrayList<String>();
			modelNames.add( data.getElement().getName() );
			boolean skipSave = false;

			// Holding Ctrl when the command fires sets the flag handed to the task. Each compute
			// kind passes it through its own setter: setKeepOpen, setFlag or setVerbose.
			if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				skipSave = true;
			}

			ShowRunDialogs rundf = new ShowRunDialogs( modelNames );
			rundf.setKeepOpen( skipSave );
			EventBus.submitPooled( rundf );
		}
		else if (command.compareTo("compute_optimization") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.OPTIMIZATION_TRIAL ) )
				return;

			List<String> modelNames = new ArrayList<String>();
			modelNames.add( data.getElement().getName() );
			boolean skipSave = false;

			if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				skipSave = true;
			}

			ShowOptimizationDialogs optdf = new ShowOptimizationDialogs( modelNames );
			optdf.setKeepOpen( skipSave );
			EventBus.submitPooled( optdf );
		}
		else if (command.compareTo("compute_forecast_alt") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.FORECAST_ALTERNATIVE ) )
				return;

			String forecastName = data.getElement().getName();
			// The forecast alternative is paired with the basin name currently held in the
			// registry, not with a basin read from the tree.
			String basinName = ProjectDataRegistry.getBasinName();
			Map<String, String> forecastMap = new HashMap<String,String>();
			forecastMap.put( forecastName, basinName );
			boolean skipSave = false;

			if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				skipSave = true;
			}

			ForecastBatchTask ftr = new ForecastBatchTask( forecastMap );
			ftr.setFlag( skipSave );
			EventBus.submitPooled( ftr );
		}
		else if (command.compareTo("compute_depth_area") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.DEPTH_AREA_ANALYSIS ) )
				return;

			List<String> modelNames = new ArrayList<String>();
			modelNames.add( data.getElement().getName() );
			boolean skipSave = false;

			if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				skipSave = true;
			}

			MultiRunTask mrt = new MultiRunTask( modelNames );
			mrt.setVerbose( skipSave );
			EventBus.submitPooled( mrt );
		}
		else if (command.compareTo("compute_uncertainty_analysis") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.UNCERTAINTY_ANALYSIS ) )
				return;

			List<String> modelNames = new ArrayList<String>();
			modelNames.add( data.getElement().getName() );

			EventBus.submitPooled( new ShowMonteCarloDialogs( modelNames ) );
		}
		else if (command.compareTo("compute_frequency_analysis") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.FREQUENCY_ANALYSIS ) )
				return;

			List<String> modelNames = new ArrayList<String>();
			modelNames.add( data.getElement().getName() );

			EventBus.submitPooled( new ShowFrequencyDialogs( modelNames ) );
		}
		else if (command.compareTo("compute_ensemble_analysis") == 0) { //$NON-NLS-1$
			// Get selected model row details
			Hms.hmsDialogManager().setComputeMode( true );
			AnalysisTreeNode mtn = (AnalysisTreeNode)getComputeTree().getLeadSelectionPath().getLastPathComponent();
			NodeData data = (NodeData)mtn.getUserObject();
			if( !data.getType().equals( hms.NodeType.ENSEMBLE_ANALYSIS ) )
				return;

			List<String> modelNames = new ArrayList<String>();
			modelNames.add( data.getElement().getName() );

			EventBus.submitPooled( new EnsembleAnalysisJob( modelNames ) );
		}
		else if (command.compareTo("basin_delete") == 0) { //$NON-NLS-1$
			String bname = selectedBasinName();
			if (projectManager.programSettings().isConfirmDeleteEnabled()) {
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE1_DeleteMessage_Basin"),
						bname), project.name(),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					BasinModel3 basinProxy = ProjectDataRegistry.getBasinRecord();
					// The name match uses the project collator, not String.equals. The registry is
					// cleared before the delete is queued, so the open basin record never points
					// at a basin being deleted.
					if( basinProxy != null && DataUtil.getCollator().equals(basinProxy.getNameSync(), bname) ) {
						// ok, we're deleting the currently open basin, clear it out
						ProjectDataRegistry.setBasinRecord( (BasinModel3) null, GridDataController.class );
					}

					EventBus.submitSerial(new DeleteTask(hms.NodeType.BASIN, bname));
				}
			} else {
				// This is the same clear-then-delete order as the confirmed branch, run without a
				// prompt.
				BasinModel3 basinProxy = ProjectDataRegistry.getBasinRecord();
				if( basinProxy != null && DataUtil.getCollator().equals(basinProxy.getNameSync(), bname) ) {
					// ok, we're deleting the currently open basin, clear it out
					ProjectDataRegistry.setBasinRecord( (BasinModel3) null, GridDataController.class );
				}

				EventBus.submitSerial(new DeleteTask(hms.NodeType.BASIN, bname));
			}
		}
		else if (command.compareTo("basin_copy") == 0) { //$NON-NLS-1$
			// Open panels commit their edits before the copy dialog reads the basin. The selected
			// basin name is set before getBasinProxy2 is read.
			canCloseTabs(false);
			String basinName = selectedBasinName();
			setBasinStation( basinName );

			BasinModel3 basinProxy = getBasinProxy2();
			new CopyComponentDialog(explorerSettings, basinProxy).buildUi();
		}
		else if (command.compareTo("basin_rename") == 0) { //$NON-NLS-1$
			TreePath tp = getProjectTree().getSelectionPath();
			if (tp != null) {
				getProjectTree().startEditingAtPath(tp);
			}
		}
		else if (command.compareTo("basin_element_move_up") == 0) { //$NON-NLS-1$
			DefaultTreeSelectionModel selModel = (DefaultTreeSelectionModel) (getProjectTree().getSelectionModel());
			int selStart = selModel.getMinSelectionRow();
			int selEnd = selModel.getMaxSelectionRow();
			// selectedLen is max row minus min row, so it is one less than the number of selected
			// rows. Rows 5 to 7 give 2. The move below treats offset..offset+selectedLen as one
			// block. The rows between min and max are counted as selected whether or not they are.
			int selectedLen = selEnd - selStart;


			ProjectListTreeNode node = (ProjectListTreeNode) getProjectTree().getPathForRow(selStart).getLastPathComponent();
			node = (ProjectListTreeNode) node.getParent();
			ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
			// offset is the index of the first selected element within its parent, not its tree
			// row. The element list is indexed the same way. For example, rows 5..7 with the first
			// element at child index 3 give moveUp(3, 5, 2), placing the block at index 2.
			int offset = treeModel.getIndexOfChild(node, getProjectTree().getPathForRow(selStart).getLastPathComponent());

			//swap with the item above
			BasinModel3 basinProxy = getBasinProxy2();
			// The model is acquired from the proxy and must be released even if the move throws.
			// The finally block guarantees this and drops the local reference first.
			BasinModel2 basin = basinProxy.acquireModel();
			try {
				basin.getElements().moveUp( offset, offset + selectedLen, offset - 1 );
			}
			finally {
				basin = null;
				basinProxy.release();
			}
		}
		else if (command.compareTo("basin_element_move_dn") == 0) { //$NON-NLS-1$
			DefaultTreeSelectionModel selModel = (DefaultTreeSelectionModel) (getProjectTree().getSelectionModel());
			int selStart = selModel.getMinSelectionRow();
			int selEnd = selModel.getMaxSelectionRow();
			int selectedLen = selEnd - selStart;

			ProjectListTreeNode node = (ProjectListTreeNode) getProjectTree().getPathForRow(selStart).getLastPathComponent();
			node = (ProjectListTreeNode) node.getParent();
			ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
			// For moving down, the target is the index just past the block. With offset 3 and
			// selectedLen 2, this calls moveDown(3, 5, 6).
			int offset = treeModel.getIndexOfChild(node, getProjectTree().getPathForRow(selStart).getLastPathComponent());

			//swap with the item below
			BasinModel3 basinProxy = getBasinProxy2();
			BasinModel2 basin = basinProxy.acquireModel();
			try {
				basin.getElements().moveDown( offset, offset + selectedLen, offset + selectedLen + 1 );
			}
			finally {
				basin = null;
				basinProxy.release();
			}
		}
		else if (command.compareTo("basin_element_cut") == 0) { //$NON-NLS-1$
			java.util.List list = Arrays.asList(getProjectTree().getSelectionPaths());
			int count = list.size();
			Vector<BasinElement2> belems = new Vector<BasinElement2>();
			Project ownerProject = project;
			BasinModel3 basinProxy = getBasinProxy2();
			BasinModel2 basin = basinProxy.acquireModel();
			try {
				// acquireModel may yield null. In that case nothing is copied or cut, but the
				// finally block still releases the proxy.
				if(basin != null)
				{
					for (int i = 0; i < count; i++) {
						ProjectListTreeNode node = (ProjectListTreeNode) ((TreePath) (list.get(i))).getLastPathComponent();
						NodeData data = (NodeData) node.getUserObject();

						BasinElement2 tempElement = basin.getElement(data.getElement().getName());
						// Selected nodes whose names no longer resolve to an element in the open
						// basin are dropped silently. If none resolve, the check below skips both
						// the prompt and the tasks.
						if(tempElement != null)
							belems.add(tempElement);
					}

					if( belems.size() > 0 ) {
						if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
							// This prompt uses Yes/No, while the other delete prompts use
							// OK/Cancel. Only YES_OPTION proceeds.
							if (JOptionPane.showConfirmDialog(this, Messages.getText("PE1_CutMessage_Element"), basin.name(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
								// The copy is queued before the delete. Because both use
								// submitSerial in this order, the clipboard is filled from the
								// elements before they are removed.
								ClipboardCopyTask cct = new ClipboardCopyTask( basin, belems );
								cct.setProject( ownerProject );
								EventBus.submitSerial(cct);
								ElementBatchDeleteTask edt2 = new ElementBatchDeleteTask();
								for( int i=0; i < belems.size(); ++i ) {
									edt2.addName( belems.get( i ).getName() );
								}
								EventBus.submitSerial(edt2);
							}
						}
						else {
							ClipboardCopyTask cct = new ClipboardCopyTask( basin, belems );
							cct.setProject( ownerProject );
							EventBus.submitSerial(cct);
							ElementBatchDeleteTask edt2 = new ElementBatchDeleteTask();
							for( int i=0; i < belems.size(); ++i ) {
								edt2.addName( belems.get( i ).getName() );
							}
							EventBus.submitSerial(edt2);
						}
					}
				}
			}
			finally {
				basin = null;
				basinProxy.release();
			}
		}
		else if (command.compareTo("basin_element_copy") == 0) { //$NON-NLS-1$
			java.util.List list = Arrays.asList(getProjectTree().getSelectionPaths());
			int count = list.size();
			Vector<BasinElement2> belems = new Vector<BasinElement2>();
			Project ownerProject = project;
			BasinModel3 basinProxy = getBasinProxy2();
			BasinModel2 basin = basinProxy.acquireModel();
			try {
				if(basin != null)
				{
					for (int i = 0; i < count; i++) {
						ProjectListTreeNode node = (ProjectListTreeNode) ((TreePath) (list.get(i))).getLastPathComponent();
						NodeData data = (NodeData) node.getUserObject();

						BasinElement2 tempElement = basin.getElement(data.getElement().getName());
						if(tempElement != null)
							belems.add(tempElement);
					}

					if( belems.size() > 0 ) {
						ClipboardCopyTask cct = new ClipboardCopyTask( basin, belems );
						cct.setProject( ownerProject );
						EventBus.submitSerial(cct);
					}
				}
			}
			finally {
				basin = null;
				basinProxy.release();
			}
		}
		else if (command.compareTo("basin_element_paste") == 0) { //$NON-NLS-1$
			BasinModel3 basinProxy = getBasinProxy2();
			BasinModel2 basin = basinProxy.acquireModel();
			try {
				// Pasted elements are submitted with coordinates 0.0, 0.0. The model reference
				// passed here is released when the try block exits, right after submission.
				ClipboardPasteTask cpt = new ClipboardPasteTask( basin, 0.0,  0.0 );
				cpt.setProject( project );
				EventBus.submitSerial(cpt);
			}
			finally {
				basin = null;
				basinProxy.release();
			}
		}
		else if (command.compareTo("basin_element_delete") == 0) { //$NON-NLS-1$
			// Get String of the selected basin
			String bname = selectedBasinName();
			ProjectListTreeNode mtn;
			TreePath[] selections = getProjectTree().getSelectionPaths();
			Vector<String> basinNameList = new Vector<String>();
			mtn = null;
			// When the loop ends, mtn holds the last selected node. The confirmed branch below
			// reselects that node's parent.
			for (int i = 0; i < selections.length; i++) {
				mtn = (ProjectListTreeNode) (selections[i]
				                                        .getLastPathComponent());
				// Collect the names of the selected elements
				NodeData data = (NodeData) mtn.getUserObject();
				basinNameList.add( data.getElement().getName() );
			}
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				String msg = "";
				// With several names, the generic message is used and no name is shown. With one,
				// the prompt shows bname from selectedBasinName rather than the collected element
				// name.
				if (basinNameList.size() > 1) {
					msg = Messages.getText("PE1_DeleteMessage_Elements");
				} else {
					msg = MessageFormat.format(Messages.getText("PE1_DeleteMessage_Element"), bname);
				}
				if (JOptionPane.showConfirmDialog(this, msg, project.name(),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION
					&& viewMode == 0) {

					ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
					ProjectListTreeNode parentNode = (ProjectListTreeNode) mtn.getParent();
					TreePath parentPath = new TreePath(ptm.getPathToRoot(parentNode));
					// The selection moves to the parent before the delete is queued, so the tree
					// is not left selecting nodes that are about to be removed.
					getProjectTree().setSelectionPath(parentPath);
					ElementBatchDeleteTask edt2 = new ElementBatchDeleteTask();
					edt2.addNames( basinNameList );
					EventBus.submitSerial(edt2);
				}
			} else {
				ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
				// Without confirmation, the parent comes from the lead selection path instead of
				// the last selected node. For a selection spread over different parents, the two
				// branches can reselect different nodes.
				ProjectListTreeNode parentNode = (ProjectListTreeNode) ((ProjectListTreeNode) getProjectTree().getSelectionPath().getLastPathComponent()).getParent();
				TreePath parentPath = new TreePath(ptm.getPathToRoot(parentNode));
				getProjectTree().setSelectionPath(parentPath);
				ElementBatchDeleteTask edt2 = new ElementBatchDeleteTask();
				edt2.addNames( basinNameList );
				EventBus.submitSerial(edt2);
			}
		}
		else if (command.compareTo("basin_element_rename") == 0) { //$NON-NLS-1$
			TreePath tp = getProjectTree().getSelectionPath();
			if (tp != null) {
				getProjectTree().startEditingAtPath(tp);
			}
		}
		else if (command.compareTo("met_delete") == 0) { //$NON-NLS-1$
			// Get the name of the selected met
			String mname = selectedBasinName();
			if(  projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE1_DeleteMessage_Met"), mname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if project view, then set selection to "meteorology"
					if(viewMode == 0) {
						// In project view, the selection moves to the meteorology category before
						// the delete is queued.
						ProjectListTreeNode metStation = getProjectTree().findRootChild(Messages.getText("PE1_Met"));
						ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(metStation));
						getProjectTree().setSelectionPath(nodes);
					}

					MetProxy met = ProjectDataRegistry.getMetRecord();
					// Unlike the basin check, the met name match is an exact, case-sensitive
					// String.equals.
					if( met != null && met.getName().equals(mname) ) {
						// ok, we're deleting the currently open met, clear it out
						ProjectDataRegistry.setMetRecord( (MetProxy) null );
					}

					DeleteTask dt = new DeleteTask( hms.NodeType.MET, mname );
					EventBus.submitSerial( dt );
				}
			} else {
				// if project view, then set selection to "meteorology"
				if(viewMode == 0) {
					ProjectListTreeNode metStation = getProjectTree().findRootChild(Messages.getText("PE1_Met"));
					ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(metStation));
					getProjectTree().setSelectionPath(nodes);
				}

				MetProxy met = ProjectDataRegistry.getMetRecord();
				if( met != null && met.getName().equals(mname) ) {
					// ok, we're deleting the currently open met, clear it out
					ProjectDataRegistry.setMetRecord( (MetProxy) null );
				}

				DeleteTask dt = new DeleteTask( hms.NodeType.MET, mname );
				EventBus.submitSerial( dt );
			}
		}
		else if (command.compareTo("met_copy") == 0) { //$NON-NLS-1$
			canCloseTabs(false);

			String mname = selectedBasinName();

			MetProxy mp = getProject().getMetProxy(mname);
			new CopyComponentDialog(explorerSettings, mp).buildUi();
		}
		else if (command.compareTo("met_rename") == 0) { //$NON-NLS-1$
			TreePath tp = getProjectTree().getSelectionPath();
			if (tp != null) {
				getProjectTree().startEditingAtPath(tp);
			}
		}
		else if (command.compareTo("snow_band_add") == 0) { //$NON-NLS-1$
			ProjectListTreeNode treeNode = selectedBasinNode();
			NodeData nd = (NodeData) treeNode.getUserObject();
			// If a snow band is selected, step up to its parent first. The next getParent then
			// always lands on the subbasin element, whose parent is the basin.
			treeNode = ! nd.getType().equals(hms.NodeType.SNOW_ELEVATION_BAND) ? treeNode : (ProjectListTreeNode) treeNode.getParent();
			treeNode = (ProjectListTreeNode) treeNode.getParent();
			nd = (NodeData) treeNode.getUserObject();

			// find the top most item
			ProjectListTreeNode parentNode2 = (ProjectListTreeNode) treeNode.getParent();

			String elementName = nd.getElement().getName();
			String basinName = ((NodeData) parentNode2.getUserObject()).getElement().getName();

			// The snow band add command submits BasinElementValidateTask with the basin and
			// element names found above.
			EventBus.submitSerial(new BasinElementValidateTask(basinName, elementName));
		}
		else if (command.compareTo("snow_band_delete") == 0) { //$NON-NLS-1$
			ProjectListTreeNode treeNode = selectedBasinNode();
			// The node's last child is the band that gets removed. With no bands, the command does
			// nothing and shows no prompt.
			int childCount = treeNode.getChildCount();

			if (childCount == 0) {
				return;
			}

			ProjectListTreeNode childNode = (ProjectListTreeNode) treeNode
			.getChildAt(childCount - 1);
			String bandElementName = childNode.getName();

			// The tree layout assumed here is basin > element > band holder > band. parentNode is
			// the element, and its parent is the basin.
			ProjectListTreeNode parentNode = (ProjectListTreeNode) treeNode.getParent();
			String parentName = ((NodeData)parentNode.getUserObject()).getElement().getName();

			// find the top most item
			ProjectListTreeNode topNode = (ProjectListTreeNode) parentNode.getParent();
			String basinName = ((NodeData) topNode.getUserObject()).getElement().getName();

			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE1_DeleteMessage_SnowBand"), bandElementName),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// Removal of the band is submitted as BasinElementSetValueTask with the basin,
					// element and band names.
					EventBus.submitSerial(new BasinElementSetValueTask(basinName, parentName, bandElementName));
				}
			} else {
				EventBus.submitSerial(new BasinElementSetValueTask(basinName, parentName, bandElementName));
			}
		}
		else if (command.compareTo("control_delete") == 0) { //$NON-NLS-1$
			// Get the name of the selected control
			String cname = selectedBasinName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE1_DeleteMessage_Control"), cname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {


					// if project view, then set selection to "control"
					if(viewMode == 0) {
						ProjectListTreeNode controlStation = getProjectTree().findRootChild(Messages.getText("PE1_Control"));
						ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(controlStation));
						getProjectTree().setSelectionPath(nodes);
					}

					EventBus.submitSerial(new DeleteTask(hms.NodeType.CONTROL, cname));
				}
			} else {
				// if project view, then set selection to "control"
				if(viewMode == 0) {
					ProjectListTreeNode controlStation = getProjectTree().findRootChild(Messages.getText("PE1_Control"));
					ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(controlStation));
					getProjectTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new DeleteTask(hms.NodeType.CONTROL, cname));
			}
		}
		else if (command.compareTo("control_copy") == 0) { //$NON-NLS-1$
			canCloseTabs(false);
			// The open control is saved before the selected one is opened. openControl then makes
			// project.control() return the control that the copy dialog receives.
			project.saveControl();
			String cname = selectedBasinName();

			project.openControl( cname );
			new CopyComponentDialog(explorerSettings, project.control()).buildUi();
		}
		else if (command.compareTo("control_rename") == 0) { //$NON-NLS-1$
			TreePath tp = getProjectTree().getSelectionPath();
			if (tp != null) {
				getProjectTree().startEditingAtPath(tp);
			}
		}		
		else if (command.compareTo("terrain_copy") == 0) { //$NON-NLS-1$
			canCloseTabs(false);
			
			String tname = selectedBasinName();
			Selection sel = ProjectDataRegistry.getSelection( tname );
			
			new CopyComponentDialog(explorerSettings, sel).buildUi();
		}
		else if (command.compareTo("terrain_rename") == 0) { //$NON-NLS-1$
			TreePath tp = getProjectTree().getSelectionPath();
			if (tp != null) {
				getProjectTree().startEditingAtPath(tp);
			}
		}			
		else if (command.compareTo("terrain_delete") == 0) { //$NON-NLS-1$
			ProjectListTreeNode treeNode;
			// The terrain name is taken from the selected node's element, not from
			// selectedBasinName as in the other project-tree deletes.
			treeNode = (ProjectListTreeNode) (getProjectTree().getSelectionPath().getLastPathComponent());
			NodeData data = (NodeData) treeNode.getUserObject();
			String tname = data.getElement().getName();
			// selectedIndex starts at 0, which equals JOptionPane.OK_OPTION. With confirmation
			// disabled, the delete below therefore proceeds without a dialog.
			int selectedIndex = 0;
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				selectedIndex = JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE1_DeleteMessage_Terrain"), tname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			}
			if (selectedIndex == JOptionPane.OK_OPTION) {
				// if project view, then set selection to Terrain
				if(viewMode == 0) {
					ProjectListTreeNode tStation = getProjectTree().findRootChild(Messages.getText("PE1_Terrain"));
					ProjectTreeModel ptm = (ProjectTreeModel) getProjectTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
					getProjectTree().setSelectionPath(nodes);
				}
				
				EventBus.submitSerial(new DeleteTask(hms.NodeType.TERRAIN, tname));
			}
		}
		else if (command.compareTo("run_delete") == 0) { //$NON-NLS-1$
			// Get the name of the selected run
			String mname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_Run"), mname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if compute view, then set selection to "run"
					if(viewMode == 1) {
						// Moving the selection to the category node happens only in compute view.
						// In project view the selection is left as it is.
						AnalysisTreeNode runStation = getComputeTree().findRootChild(Messages.getText("PE2_Run"));
						DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(runStation));
						getComputeTree().setSelectionPath(nodes);
					}

					// Runs are deleted through RunRemoveTask rather than DeleteTask. The name
					// comes from selectedMetName.
					EventBus.submitSerial(new RunRemoveTask(mname));
				}
			} else {
				// if compute view, then set selection to "run"
				if(viewMode == 1) {
					AnalysisTreeNode runStation = getComputeTree().findRootChild(Messages.getText("PE2_Run"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(runStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new RunRemoveTask(mname));
			}
		}
		else if (command.compareTo("run_copy") == 0) { //$NON-NLS-1$
			canCloseTabs(false);
			String mname = selectedMetName();

			RunProject rp = project.getRunManager().getRun(mname );
			new CopyComponentDialog(explorerSettings, rp).buildUi();
		}
		else if (command.compareTo("computable_rename") == 0) { //$NON-NLS-1$
			TreePath tp = getComputeTree().getSelectionPath();
			if (tp != null) {
				getComputeTree().startEditingAtPath(tp);
			}
		}
		else if (command.compareTo("forecast_alt_delete") == 0) { //$NON-NLS-1$
			// Get the name of the selected forecast alternative
			String fname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_ForecastAlt"), fname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
					// Cancelling returns from the whole handler, which also skips the
					// auto-forecast meteorology prompt below.
					return;
				}

				// if compute view, then set selection to "forecast"
				if(viewMode == 1) {
					AnalysisTreeNode fStation = getComputeTree().findRootChild(Messages.getText("PE2_Forecast"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(fStation));
					getComputeTree().setSelectionPath(nodes);
				}

				// The forecast alternative delete is submitted as ForecastIndexTask with the
				// alternative's name.
				EventBus.submitSerial(new ForecastIndexTask(fname));
			} else {
				// if compute view, then set selection to "forecast"
				if(viewMode == 1) {
					AnalysisTreeNode fStation = getComputeTree().findRootChild(Messages.getText("PE2_Forecast"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(fStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new ForecastIndexTask(fname));
			}

			// ask user about the met if this is an auto forecast
			Pattern p = Pattern.compile( "\\d{2}\\w{3}\\d{4}_\\d{4}" ); //$NON-NLS-1$
			Matcher m1 = p.matcher(fname);

			if( m1.matches() ) {
				if( JOptionPane.showConfirmDialog(this,
					"<html><body><p style='width: 200px;'>" + MessageFormat.format(Messages.getText("PE2_DeleteMessage_AutoForecastAlt"), fname) + "</p></body></html>",
					Messages.getText("PE2_Popup_ForecastAlt_Delete"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {

					EventBus.submitSerial(new DeleteMeteorologyTask( fname ) );
				}
			}
		}
		else if (command.compareTo("forecast_alt_copy") == 0) { //$NON-NLS-1$
			canCloseTabs(false);
			String fname = selectedMetName();


			Forecast fa = project.getForecastManager().getForecast( fname );
			new CopyComponentDialog(explorerSettings, fa).buildUi();
		}
		else if( command.compareTo("forecast_alt_baseflow") == 0) {
			// Get the forecast alternative.
			String fname = selectedMetName();

			Forecast fa = project.getForecastManager().getForecast( fname );
			Hms.hmsDialogManager().showBaseflowDialog( (Window) explorerSettings, fa );
		}
		else if (command.compareTo("forecast_alt_configure_parameters") == 0) { //$NON-NLS-1$
			// Get the forecast alternative.
			String fname = selectedMetName();

			Forecast fa = project.getForecastManager().getForecast( fname );
			Hms.hmsDialogManager().showConfigureParametersDialog( explorerSettings, fa );
		}
		else if (command.compareTo("forecast_alt_parameter_settings") == 0) {
			String fname = selectedMetName();
			Forecast fa = project.getForecastManager().getForecast( fname );
			Hms.hmsDialogManager().showParameterSettingsDialog( explorerSettings, fa );
		}
		else if( command.compareTo( "forecast_alt_reservoirs" ) == 0 )
		{
			// Get the forecast alternative.
			String fname = selectedMetName();

			Forecast fa = project.getForecastManager().getForecast( fname );
			Hms.hmsDialogManager().showReservoirsDialog( explorerSettings, fa );
		}
		else if( command.compareTo( "forecast_alt_reaches" ) == 0 )
		{
			// Get the forecast alternative.
			String fname = selectedMetName();

			Forecast fa = project.getForecastManager().getForecast( fname );
			Hms.hmsDialogManager().showReachesDialog( explorerSettings, fa );
		}
		else if( command.compareTo( "forecast_alt_blending" ) == 0 )
		{
			// Get the forecast alternative.
			String fname = selectedMetName();

			Forecast fa = project.getForecastManager().getForecast( fname );
			Hms.hmsDialogManager().showBlendingDialog( (Window) explorerSettings, fa );
		}
		else if( command.compareTo( "optimization_delete" ) == 0 )
		{
			// Get the name of the selected trial.
			String opname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_OptTrial"), opname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if compute view, then set selection to "trial"
					if(viewMode == 1) {
						AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Trial"));
						DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
						getComputeTree().setSelectionPath(nodes);
					}

					// The trial delete is submitted as GetOptimizationCountTask with the trial
					// name.
					EventBus.submitSerial(new GetOptimizationCountTask( opname ));
				}
			} else {
				// if compute view, then set selection to "trial"
				if(viewMode == 1) {
					AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Trial"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new GetOptimizationCountTask( opname ));
			}
		}
		else if( command.compareTo( "optimization_copy" ) == 0 )
		{
			canCloseTabs(false);
			String opname = selectedMetName();

			TrialProject tp = project.getOptimizationManager().getTrial( opname );
			new CopyComponentDialog(explorerSettings, tp).buildUi();
		}
		else if( command.compareTo( "optimization_add_parameter" ) == 0 )
		{
			// Get the trial parameter.
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			AnalysisTreeNode atn = null;
			NodeData data = ( NodeData) mtn.getUserObject();

			String trialName = null;

			// A selected parameter node resolves to its parent trial. Otherwise the selected node
			// is taken as the trial itself. A null or empty name submits nothing.
			if( data.getType().equals( hms.NodeType.TRIAL_PARAMETER ) )
			{
				atn = ( AnalysisTreeNode )( mtn.getParent() );
				data = ( NodeData) atn.getUserObject();
				trialName = data.getElement().getName();
			}
			else
			{
				trialName = data.getElement().getName();
			}

			if( trialName != null && trialName.length() > 0 )
			{
				EventBus.submitSerial(new ValidateOptimizationTask( trialName ));
			}
		}
		else if( command.compareTo( "optimization_remove_parameter" ) == 0 )
		{
			// Get the trial parameter.
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			AnalysisTreeNode atn = null;
			NodeData data = (NodeData) mtn.getUserObject();

			// Get the optimization.
			atn = ( AnalysisTreeNode )( mtn.getParent() );
			data = ( NodeData) atn.getUserObject();
			String trialName = data.getElement().getName();

			data = (NodeData) mtn.getUserObject();
			String trialParameter = data.getElement().getName();

			Number number;
			// The parameter node name is the localized "PE2_TrialParam" label, one separator
			// character, then a 1-based number. The substring starts just past that separator, and
			// the parsed number is turned into a 0-based index for the task. For example, with a
			// 9-character label, the name is the label, a space, then "12". The substring starts
			// at 10, giving "12", and index 11 is sent. A suffix that is not all digits throws
			// NumberFormatException. A name shorter than the label plus one character throws
			// StringIndexOutOfBoundsException.
			String tmp = trialParameter.substring( Messages.getText("PE2_TrialParam").length() + 1, trialParameter.length() );
			number = Integer.parseInt( tmp );

			EventBus.submitSerial(new GetOptimizationValue( trialName, number.intValue() - 1 ));
		}
		else if( command.compareTo( "depth_area_copy" ) == 0 )
		{
			canCloseTabs(false);
			String opname = selectedMetName();

			// The false argument is passed through to getAnalysis unchanged.
			DepthAreaAnalysis daa = project.getDepthAreaAnalysisManager().getAnalysis( opname, false );
			new CopyComponentDialog(explorerSettings, daa).buildUi();
		}
		else if( command.compareTo("depth_area_delete") == 0 )
		{
			// Get the name of the selected depth area analysis.
			String opname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_DepthArea"), opname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if compute view, then set selection to "depth area"
					if(viewMode == 1) {
						AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_DepthArea"));
						DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
						getComputeTree().setSelectionPath(nodes);
					}

					// The depth-area delete is submitted as DepthAreaLookupTask with the analysis
					// name.
					EventBus.submitSerial(new DepthAreaLookupTask( opname ));
				}
			} else {
				// if compute view, then set selection to "depth area"
				if(viewMode == 1) {
					AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_DepthArea"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new DepthAreaLookupTask( opname ));
			}
		}
		else if( command.compareTo("uncertainty_analysis_delete") == 0 )
		{
			// Get the name of the selected uncertainty analysis.
			String uaname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_Uncertainty"), uaname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if compute view, then set selection to "uncertainty analysis"
					if(viewMode == 1) {
						AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Uncertainty"));
						DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
						getComputeTree().setSelectionPath(nodes);
					}

					// The uncertainty analysis delete is submitted as GetMonteCarloCountTask with
					// the analysis name.
					EventBus.submitSerial(new GetMonteCarloCountTask( uaname ));
				}
			} else {
				// if compute view, then set selection to "uncertainty analysis"
				if(viewMode == 1) {
					AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Uncertainty"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new GetMonteCarloCountTask( uaname ));
			}
		}
		else if( command.compareTo( "uncertainty_analysis_copy" ) == 0 )
		{
			canCloseTabs(false);
			String uncertName = selectedMetName();

			MonteCarloAnalysis mca = project.getMonteCarloManager().getAnalysis( uncertName );
			new CopyComponentDialog(explorerSettings, mca).buildUi();
		}
		else if( command.compareTo( "uncertainty_add_parameter" ) == 0 )
		{
			// Get the uncertainty parameter.
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			AnalysisTreeNode atn = null;
			NodeData data = ( NodeData) mtn.getUserObject();

			String uaName = null;

			// Same resolution as for trials: a parameter node resolves to its parent analysis. An
			// empty name submits nothing.
			if( data.getType().equals( hms.NodeType.UNCERTAINTY_PARAMETER ) )
			{
				atn = ( AnalysisTreeNode )( mtn.getParent() );
				data = ( NodeData) atn.getUserObject();
				uaName = data.getElement().getName();
			}
			else
			{
				uaName = data.getElement().getName();
			}

			if( uaName != null && uaName.length() > 0 )
			{
				EventBus.submitSerial(new ValidateMonteCarloTask( uaName ));
			}
		}
		else if( command.compareTo( "uncertainty_remove_parameter") == 0 )
		{
			// Get the uncertainty parameter.
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			AnalysisTreeNode atn = null;
			NodeData data = (NodeData) mtn.getUserObject();

			// Get the uncertainty analysis.
			atn = ( AnalysisTreeNode )( mtn.getParent() );
			data = ( NodeData) atn.getUserObject();
			String uncertName = data.getElement().getName();

			data = (NodeData) mtn.getUserObject();
			String uncertParam = data.getElement().getName();

			Number number;
			// The same naming rule applies to uncertainty parameter nodes: the
			// "PE2_UncertaintyParam" label, one separator character, then a 1-based number. For
			// example, with a 9-character label and a name ending in " 3", the substring is "3"
			// and CheckMonteCarloItem gets index 2. Any other suffix makes Integer.parseInt throw
			// before a task is submitted.
			String tmp = uncertParam.substring( Messages.getText("PE2_UncertaintyParam").length() + 1, uncertParam.length() );
			number = Integer.parseInt( tmp );

			EventBus.submitSerial(new CheckMonteCarloItem( uncertName, number.intValue() - 1 ));
		}
		else if( command.compareTo("frequency_analysis_delete") == 0 )
		{
			// Get the name of the selected frequency analysis.
			String faname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_Frequency"), faname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if compute view, then set selection to "frequency analysis"
					if(viewMode == 1) {
						AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Frequency"));
						DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
						getComputeTree().setSelectionPath(nodes);
					}

					// The frequency analysis delete is submitted as FrequencyStatusTask with the
					// analysis name.
					EventBus.submitSerial(new FrequencyStatusTask( faname ));
				}
			} else {
				// if compute view, then set selection to "frequency analysis"
				if(viewMode == 1) {
					AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Frequency"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new FrequencyStatusTask( faname ));
			}
		}
		else if( command.compareTo( "frequency_analysis_copy" ) == 0 )
		{
			canCloseTabs(false);
			String frequencyName = selectedMetName();

			FrequencyAnalysis fa = project.getFrequencyAnalysisManager().getAnalysis( frequencyName );
			new CopyComponentDialog(explorerSettings, fa).buildUi();
		}
		else if( command.compareTo( "frequency_add_ordinate" ) == 0 )
		{
			// Get the frequency ordinate.
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			AnalysisTreeNode atn = null;
			NodeData data = ( NodeData) mtn.getUserObject();

			String faName = null;

			// A selected ordinate node resolves to its parent frequency analysis. Otherwise the
			// selected node is the analysis. An empty name submits nothing.
			if( data.getType().equals( hms.NodeType.FREQUENCY_ORDINATE ) )
			{
				atn = ( AnalysisTreeNode )( mtn.getParent() );
				data = ( NodeData) atn.getUserObject();
				faName = data.getElement().getName();
			}
			else
			{
				faName = data.getElement().getName();
			}

			if( faName != null && faName.length() > 0 )
			{
				EventBus.submitSerial(new CreateFrequencyCurveTask(faName));
			}
		}
		else if( command.compareTo( "frequency_copy_ordinate" ) == 0 )
		{
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			// An ordinate node's parent is its frequency analysis, so the parent supplies the
			// analysis name and the node supplies the ordinate name.
			AnalysisTreeNode atn = (AnalysisTreeNode) mtn.getParent();
			NodeData data = ( NodeData ) atn.getUserObject();

			// Get the frequency name
			String frequencyName = data.getElement().getName();

			data = ( NodeData ) mtn.getUserObject();
			String ordinateName = data.getElement().getName();

			EventBus.submitSerial(new CopyFrequencyCurveTask( frequencyName, ordinateName ));
		}
		else if( command.compareTo( "frequency_remove_ordinate" ) == 0 )
		{
			AnalysisTreeNode mtn = ( AnalysisTreeNode )(getComputeTree().getSelectionPath().getLastPathComponent());
			// The parent-child layout is the same as for copy: the parent is the analysis and the
			// selected node is the ordinate to remove.
			AnalysisTreeNode atn = (AnalysisTreeNode) mtn.getParent();
			NodeData data = ( NodeData ) atn.getUserObject();

			// get the frequency name
			String frequencyName = data.getElement().getName();

			data = ( NodeData ) mtn.getUserObject();
			String ordinateName = data.getElement().getName();

			EventBus.submitSerial(new RemoveFrequencyItem( frequencyName, ordinateName ));
		}
		else if( command.compareTo("ensemble_analysis_delete") == 0 )
		{
			// Get the name of the selected ensemble analysis.
			String eaname = selectedMetName();
			if( projectManager.programSettings().isConfirmDeleteEnabled() ) {
				// Prompt to confirm delete
				if (JOptionPane.showConfirmDialog(this,
					MessageFormat.format(Messages.getText("PE2_DeleteMessage_Ensemble"), eaname),
					project.name(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

					// if compute view, then set selection to "ensemble analysis"
					if(viewMode == 1) {
						AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Ensemble"));
						DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
						TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
						getComputeTree().setSelectionPath(nodes);
					}

					// The ensemble analysis delete is submitted as AnalysisRemoveTask with the
					// analysis name.
					EventBus.submitSerial(new AnalysisRemoveTask( eaname ));
				}
			} else {
				// if compute view, then set selection to "ensemble analysis"
				if(viewMode == 1) {
					AnalysisTreeNode tStation = getComputeTree().findRootChild(Messages.getText("PE2_Ensemble"));
					DepthTreeModel ptm = (DepthTreeModel) getComputeTree().getModel();
					TreePath nodes = new TreePath(ptm.getPathToRoot(tStation));
					getComputeTree().setSelectionPath(nodes);
				}

				EventBus.submitSerial(new AnalysisRemoveTask( eaname ));
			}
		}
		else if( command.compareTo( "ensemble_analysis_copy" ) == 0 )
		{
			canCloseTabs(false);
			String ensbName = selectedMetName();

			EnsembleAnalysis ea = project.getEnsembleAnalysisManager().getAnalysis( ensbName );
			new CopyComponentDialog(explorerSettings, ea).buildUi();
		}		
	}
}
