package hms.gui.explorer;

import hec.heclib.util.intContainer;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.actions2.MainFrame;
import hms.gui.basin.AbstractBasinPanel;
import hms.gui.basin.AbstractElementEditor;
import hms.gui.basin.BaseElementPanel;
import hms.gui.basin.BasinDataPanelBase;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinEditorPanel;
import hms.gui.basin.BasinEditorPanel2;
import hms.gui.basin.BasinElementEditor;
import hms.gui.basin.BasinPanel3;
import hms.gui.basin.BasinRegionPanelBase;
import hms.gui.basin.BreachEditPanel;
import hms.gui.basin.CanopyEditor;
import hms.gui.basin.CanopyPanel;
import hms.gui.basin.CanopyTablePanel;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.DamTopEditor;
import hms.gui.basin.DataGraphPanel;
import hms.gui.basin.DivertEditorPanel;
import hms.gui.basin.EditorTab;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ElementReachPanel;
import hms.gui.basin.EnsembleAnalysisPanel;
import hms.gui.basin.EnsembleEntriesPanel;
import hms.gui.basin.EvaporationPanel;
import hms.gui.basin.ForecastAltPanel;
import hms.gui.basin.FrequencyAnalysisPanel;
import hms.gui.basin.FrequencyOrdinatePanel;
import hms.gui.basin.GageEditPanel;
import hms.gui.basin.GageReleasePanel;
import hms.gui.basin.GageTablePanel;
import hms.gui.basin.GageTimeWindowPanel;
import hms.gui.basin.GridDataPanel;
import hms.gui.basin.InflowPanel;
import hms.gui.basin.MetBasinsPanel;
import hms.gui.basin.MetEditPanel;
import hms.gui.basin.MetOptionsEditor;
import hms.gui.basin.OptimizationObjectivePanel;
import hms.gui.basin.OptimizationTrialPanel;
import hms.gui.basin.OptimizationTrialPanel2;
import hms.gui.basin.OutflowEditorPanel;
import hms.gui.basin.PairedDataPanel;
import hms.gui.basin.PairedDataPanel2;
import hms.gui.basin.PairedDataTablePanel;
import hms.gui.basin.ReleaseEditorPanel;
import hms.gui.basin.RunPanel;
import hms.gui.basin.RunPanel2;
import hms.gui.basin.SfcEditorPanel;
import hms.gui.basin.TreeView;
import hms.gui.basin.TwoDConnectionEditor;
import hms.gui.basin.UncertaintyAnalysisPanel;
import hms.gui.basin.UncertaintyParmPanel;
import hms.gui.basin.ValueMapperPanel;
import hms.gui.g.element.BasinTable;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataSource2;
import hms.model.data.grid.DataSetCollection;
import hms.model.met.MetProxy;
import hms.model.project.ProjectEntry;
import hms.geo.TaskManager;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * Vertical split panel: the project, compute and results trees in the upper tabs, component
 * editors in the lower tabs. It also acts as the mouse, tab-change and tree-selection listener for
 * all three trees.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener,
    MouseListener, ChangeListener, TreeSelectionListener {

  final static Logger logger = Logger.getLogger(ExplorerPanel.class.getName());

  /**
   * Titles are resolved through Messages once, when the class loads. Text changes made later do
   * not reach these constants.
   */
  private static final String discretizationTabTitle = Messages.getText("ElementSubbasin_Discretization_Tab");
  private static final String snowTabKey =  Messages.getText("ElementSubbasin_Snow_Tab");
  private static final String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab");
  private static final String surfaceTabTitle = Messages.getText("ElementSubbasin_Surface_Tab");
  private static final String lossTabTitle = Messages.getText("ElementSubbasin_Loss_Tab");
  private static final String tranTabTitle = Messages.getText("ElementSubbasin_Tran_Tab");
  private static final String channelNameKey =  Messages.getText("TKW_Channel_Name");
  private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");
  private static final String subcollectName = Messages.getText("TKW_Subcollect_Name");
  private static final String planeNameLabel =  Messages.getText("TKW_Plane_Name");
  private static final String baseTabTitle = Messages.getText("ElementSubbasin_Base_Tab");
  private static final String erosionTabTitle = Messages.getText("ElementSubbasin_Erosion_Tab");

  private final MainFrame explorerSettings;
  private final ProjectManager projectManager;


  Project project;
  private MetProxy metModel;
  private BasinModel3 basinModel;

  final JTabbedPane mainTabs;

  protected ProjectTree projectTree;

  final ComputeTree computeTree;
  final ExplorerTree resultsTree;

  int viewMode;
  private int selectedIndex = -1;

  /**
   * Atomic so that busy updates from any thread need no lock. The load depth uses a synchronized
   * block instead.
   */
  private final AtomicInteger busyCounter;
  private final TreePopupMenus popupMenus = new TreePopupMenus(this);
  private ProjectManagerListener basinEditor;
  private IndexChangeListener settingsListener;
  ProjectEventListener basinPanelBase;
  ExplorerElementListener depthAreaHandler;
  ProjectItemListener basinPanelMet;
  GageEventListener basinPanelReach;
  ExplorerRecordListener forecastHandler;
  ComputeRecordListener basinPanel;
  ExplorerChangeListener basinPanelSource;
  ExplorerLoggingListener ensembleHandler;
  private List<ExplorerListener> explorerListeners;
  ResultEventListener basinDataHandler;
  DataSetEventForwarder basinPanelCanopy;
  DataSetListener pairedDataHandler;
  DataCollectionForwarder basinPanelLoss;
  private Vector<ModelEventListener> metEntries;
  private Vector<MetEventListener> metModelEntries;
  private Vector<EnabledStateListener> forecastNodes;
  private Vector<ExplorerBasinListener> basinListeners;
  private Vector<ModelEventForwarder> frequencyNodes;
  private Vector<ExplorerBasinDataListener> basinDataListeners;
  private Vector<BasinElementListener> elementListeners;
  private final List<NamedElementListener> listenerNodes = new ArrayList<>();
  private Vector<FrequencyListener> frequencyListeners;
  private Vector<ExplorerUpdateListener> updateListeners;
  private Vector<GageSeriesListener> bandedTabs;
  ComputeSpecificationListener basinNodeHandler;

  protected boolean modelLoadFlag = false;

  TreeView treeView;
  private JScrollPane treeViewScroll;

  final JTabbedPane tabbedPane;

  /**
   * Nesting depth of loadProject calls. It is only read or written under its own monitor.
   */
  private final intContainer loadDepth = new intContainer(0);

  hms.gui.basin.BasinEditorPanel3 basinTreeModel;
  JScrollPane basinScroll2;
  private hms.gui.basin.editor.SedimentBasinPanel basinEditor2;
  private JScrollPane editorScrollPane;
  private CanopyTablePanel canopyTable;
  private JScrollPane junctionScroll;
  private ElementOptionsPanel junctionOptionsPanel;
  private JScrollPane treeScrollPane;
  private CanopyPanel canopyPanel;
  private JScrollPane gridScrollPane;
  private ElementOptionsPanel canopyOptionsPanel;
  private JScrollPane canopyScroll;
  BasinEditor metStationView;
  private JScrollPane subbasinScroll;
  private ElementOptionsPanel subbasinOptionsPanel;
  private JScrollPane diversionScroll2;
  private final List<EditorTab> basinListA = new ArrayList<>();
  private final List<EditorTab> basinListB = new ArrayList<>();
  private final List<EditorTab> basinListC = new ArrayList<>();
  private final List<EditorTab> basinListD = new ArrayList<>();
  private final List<EditorTab> basinListE = new ArrayList<>();
  private final List<EditorTab> ensembleItems = new ArrayList<>();
  private final List<EditorTab> additionalTabs = new ArrayList<>();
  BasinPanel3 erosionPanel;
  private JScrollPane erosionScroll;
  hms.gui.basin.DiversionPanel diversionPanel;
  private JScrollPane diversionScroll;
  private ElementOptionsPanel basinTreeView;
  private JScrollPane diversionOptionsScroll;
  DivertEditorPanel divertPanel;
  private JScrollPane diversionTabScroll;
  AbstractBasinPanel sedimentDivertPanel;
  private JScrollPane runScroll;
  CanopyEditor canopyEditor;
  private JScrollPane canopyScrollPane;
  InflowPanel inflowPanel;
  private JScrollPane inflowScroll;
  BaseElementPanel lossEditor;
  private JScrollPane lossScrollPane;
  private ElementOptionsPanel lossCellEditor;
  private JScrollPane basinScroll;
  BasinTable basinTable;
  private JScrollPane dataTreeScroll;
  private ElementOptionsPanel depthAreaPanel;
  private JScrollPane collectScrollPane;
  private hms.gui.reservoir.control.MaxElevationEditor collectEditor;
  private JScrollPane collectEditorScrollPane;
  private hms.gui.reservoir.control.GuideCurveEditor channelEditor;
  private JScrollPane channelScrollPane;
  private List<hms.gui.reservoir.control.rule.ReleaseRuleEditor> channelEditors;
  private List<JScrollPane> channelScrollPanes;
  private hms.gui.outflow.editors.ControlledOutflowRouteEditor chartPanel2;
  private JScrollPane conduitScroll;
  private OutflowEditorPanel spillwayEditor;
  private JScrollPane spillwayScroll;
  private hms.gui.editor.element.spillway.SpillwayEditor[] gateEditors;
  private JScrollPane[] gateScrolls;
  private DamTopEditor damTopEditor;
  private JScrollPane damTopScroll;
  private ReleaseEditorPanel baseEditor;
  private JScrollPane baseScrollPane;
  private BreachEditPanel damBreakEditor;
  private JScrollPane damBreakScroll;
  private GageReleasePanel addReleasePanel;
  private JScrollPane addReleaseScroll;
  private BasinElementEditor canopyTabEditor;
  private JScrollPane canopyTabScrollPane;
  private EvaporationPanel evaporationPanel;
  private JScrollPane evaporationScroll;
  AbstractElementEditor lossTabEditor;
  private JScrollPane lossTabScrollPane;
  ElementReachPanel reachPanel;
  private JScrollPane reachScrollPane;
  private ElementOptionsPanel frequencyPanel;
  private JScrollPane reachOptionsScroll;
  BasinEditorPanel2 resultTable;
  private JScrollPane depthScroll;
  BasinDataPanelBase channelLossPanel;
  private JScrollPane channelLossScroll;
  BasinRegionPanelBase chartPanel;
  private JScrollPane freqScroll;
  BasinEditorPanel basinTab;
  JScrollPane basinTabScroll;
  private GageEditPanel gageNnPanel;
  private JScrollPane gageNnScrollPane;
  private GageTimeWindowPanel controlView2;
  private JScrollPane diversionScrollPane;
  private GageTablePanel gageDataTable;
  private DataGraphPanel gageGraphPanel;
  private PairedDataPanel2 channelTab;
  private JScrollPane channelTabScroll;
  private PairedDataPanel dataPanel;
  private PairedDataTablePanel oblaviaEditor;
  private hms.gui.basin.grid.GridTabPanel bridgeEditor;
  private JScrollPane bridgeScrollPane;
  private ValueMapperPanel gridMappingPanel;
  private hms.gui.basin.OutletEditorPanel basinOutletEditor;
  private JScrollPane basinOutletScrollPane;
  private TwoDConnectionEditor elementTab;
  private JScrollPane elementTabScroll;
  private RunPanel elementInfoTab;
  private JScrollPane elementInfoScroll;
  private RunPanel2 elementStatsTab;
  private JScrollPane elementStatsScroll;
  private ComputeStatesPanel analysisPanel;
  private JScrollPane analysisScroll;
  MetEditPanel layerPanel;
  JScrollPane layerScroll;
  MetBasinsPanel layerTree;
  JScrollPane layerListScroll;
  private  MetOptionsEditor controlEditor;
  private JScrollPane controlScrollPane;
  final List<EditorTab> basePanels = new ArrayList<>();
  final Map<String, List<EditorTab>> tabsByName = new HashMap<>();
  private OptimizationTrialPanel optimizationView;
  private JScrollPane canopyMainScroll;
  private OptimizationTrialPanel2 canopySubTab;
  private JScrollPane canopySubScroll;
  private OptimizationObjectivePanel canopyExtraTab;
  private JScrollPane canopyExtraScroll;
  private GridDataPanel gridDataEditor;
  private JScrollPane gridDataScrollPane;
  private ForecastAltPanel forecastView;
  private JScrollPane forecastScrollPane1;
  private ComputeStatesPanel ensembleEditor;
  private JScrollPane ensembleScrollPane;
  private hms.gui.basin.DepthAreaView depthAreaView;
  private JScrollPane depthAreaScrollPane;
  private hms.gui.basin.DepthPointsPanel depthPointsView;
  private JScrollPane depthPointsScrollPane;
  private UncertaintyAnalysisPanel forecastEditor;
  private JScrollPane forecastScrollPane;
  private UncertaintyParmPanel depthAreaEditor;
  private JScrollPane depthAreaScrollPane2;
  private FrequencyAnalysisPanel frequencyView;
  private JScrollPane frequencyScrollPane;
  private FrequencyOrdinatePanel frequencyParamView;
  private JScrollPane frequencyParamScrollPane;
  private EnsembleAnalysisPanel ensembleView;
  private JScrollPane ensembleScrollPane2;
  private EnsembleEntriesPanel computeEditor;
  private JScrollPane computeScrollPane;
  private SfcEditorPanel ensembleTable;

  public ExplorerPanel(final ProjectManager projectManager, final MainFrame settings) {

    this.projectManager = projectManager;
    this.explorerSettings = settings;

    this.busyCounter = new AtomicInteger(0);

    // Tabs sit at the bottom of the upper half. Width is held between 200 and 600 pixels, and the
    // preferred 300 by 500 size sets the initial split.
    mainTabs = new JTabbedPane(JTabbedPane.BOTTOM);
    mainTabs.setMinimumSize(new Dimension(200, 250));
    mainTabs.setPreferredSize(new Dimension(300, 500));
    mainTabs.setMaximumSize(new Dimension(600, 2000));
    mainTabs.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    mainTabs.setName("watershed_explorer");

    // This panel listens to both tab panes, so stateChanged receives events from mainTabs and from
    // tabbedPane.
    mainTabs.addChangeListener(this);

    // Project Tree.

    projectTree = new ProjectTree(this);
    projectTree.addMouseListener(this);
    // Project and results trees allow several unconnected nodes to be selected; the compute tree
    // allows one.
    projectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    projectTree.setEditable(true);
    projectTree.addTreeSelectionListener(this);

    computeTree = new ComputeTree();
    computeTree.addMouseListener(this);
    computeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    computeTree.setEditable(true);
    computeTree.addTreeSelectionListener(this);

    resultsTree = new ExplorerTree();
    resultsTree.addMouseListener(this);
    resultsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    // The results tree is the only one of the three whose nodes cannot be edited in place.
    resultsTree.setEditable(false);
    resultsTree.addTreeSelectionListener(this);

    // Lower half of the split: the editor tabs for the selected component, with a smaller minimum
    // height of 150 than the tree tabs.
    tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    tabbedPane.setMinimumSize(new Dimension(200, 150));
    tabbedPane.setPreferredSize(new Dimension(300, 300));
    tabbedPane.setMaximumSize(new Dimension(600, 2000));
    tabbedPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    tabbedPane.setName("component_editor");
    tabbedPane.addChangeListener(this);

    // Only a project that is already open when the panel is built is loaded here. The
    // project-manager listener is created after this call.
    if (this.projectManager.project() != null) {
      loadProject(this.projectManager.project());
    }

    // These two listeners are created once in the constructor, not per load. closeProject releases
    // them along with the per-project ones.
    basinEditor = new ProjectManagerListener(this.projectManager, this);
    settingsListener = new IndexChangeListener(this.projectManager.programSettings(), this);

    setOrientation(JSplitPane.VERTICAL_SPLIT);
    setTopComponent(mainTabs);
    setBottomComponent(tabbedPane);

    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    setDividerSize(5);
    // A negative location tells JSplitPane to place the divider from the top component's preferred
    // size, here 300 by 500.
    setDividerLocation(-1);
  }

  JTabbedPane getComponentEditorTabs() {
    return tabbedPane;
  }

  /**
   * Counts open busy periods; each true call is expected to be matched by a false call later.
   * Unlike the load depth, this counter has no floor at zero.
   */
  public void updateBusyCount(boolean busy) {
    if (busy) {
      busyCounter.incrementAndGet();
    }
    else {
      busyCounter.decrementAndGet();
    }
  }

  /**
   * True only while more busy starts than ends have been counted.
   */
  private boolean isBusy() {
    return busyCounter.get() > 0;
  }

  /**
   * Queues the reset on the Swing event thread, so it runs after the events already pending there
   * rather than inside the current call.
   */
  void refreshLater() {
    SwingUtilities.invokeLater(new ResetExplorerTask(this));
  }

  /**
   * Defers the load to the Swing event thread. The project passed in is the one loaded, even if
   * the field changes before the task runs.
   */
  void scheduleProjectLoad(final Project project) {
    SwingUtilities.invokeLater(new ProjectLoadRunnable(this, project));
  }

  Project getProject() {
    return project;
  }

  ProjectTree getProjectTree() {
    return projectTree;
  }

  ComputeTree getComputeTree() {
    return computeTree;
  }

  ExplorerTree getResultsTree() {
    return resultsTree;
  }


  /**
   * Builds the three explorer trees, registers the per-project listeners and adds the three tabs
   * for newProject. A closed project is ignored and leaves the current state untouched. A failure
   * part way is logged, not thrown, so fields set before it stay set and the tabs may not be
   * added.
   */
  private void loadProject(final Project newProject) {

    if (newProject.isClosed()) {
      return;
    }

    // Marks a load in progress for isLoading. The matching decrement is in the finally block, so
    // an exception cannot leave the depth raised.
    adjustLoadDepth(true);

    try {
      this.project = newProject;

      computeTree.setProject(this.project);

      basinPanelBase = new ProjectEventListener(project, this);
      basinPanelMet = new ProjectItemListener(project.getRunManager(), this);
      depthAreaHandler = new ExplorerElementListener(project.getDepthAreaAnalysisManager(), this);
      basinPanelReach = new GageEventListener(project.getOptimizationManager(), this);
      forecastHandler = new ExplorerRecordListener(project.getForecastManager(), this);
      basinPanel = new ComputeRecordListener(project.getMonteCarloManager(), this);
      basinPanelSource = new ExplorerChangeListener(project.getFrequencyAnalysisManager(), this);
      ensembleHandler = new ExplorerLoggingListener(project.getEnsembleAnalysisManager(), this);
      basinNodeHandler = new ComputeSpecificationListener(this);

      final TaskManager taskManager = ProjectDataRegistry.getTaskManager();
      basinDataHandler = new ResultEventListener(taskManager, this);

      final DataSource2 dataSource = ProjectDataRegistry.getSeriesSource();
      basinPanelCanopy = new DataSetEventForwarder(dataSource);

      final PairedDataContainer2 pairedContainer = ProjectDataRegistry.getPairedContainer();
      pairedDataHandler = new DataSetListener(pairedContainer);

      final DataSetCollection gridCollection = ProjectDataRegistry.getGridCollection();
      basinPanelLoss = new DataCollectionForwarder(gridCollection);

      // Reuse the project list entry whose name matches the project, if there is one.

      ProjectEntry designation = null;
      ProjectEntry check0 = null;
      List<ProjectEntry> list = projectManager.projectList();
      Iterator<ProjectEntry> itr0 = list.iterator();
      while (itr0.hasNext()) {
        check0 = itr0.next();
        // Names are compared with the shared collator, not String.equals, so entries that the
        // collator treats as equal match.
        if (DataUtil.getCollator().equals(check0.getName(), project.name())) {
          designation = check0;
          break;
        }
        // Clears the candidate after a miss, so after the loop check0 is either the matched entry
        // or null.
        check0 = null;
      }

      ProjectEntry check;
      // A matching list entry supplies name, type and id; otherwise the entry is built from the
      // project's name, description and file name.
      if (designation != null) {
        check = new ProjectEntry(designation.getName(), designation.getType(), designation.getId());
      } else {
        check = new ProjectEntry(project.name(), project.description(), project.projectFileName());
      }

      // Each tree root gets its own NodeData, but all three wrap the same ProjectEntry instance,
      // check.
      NodeData data = new NodeData(NodeType.PROJECT, check);
      ProjectListTreeNode node = new ProjectListTreeNode(data);
      ProjectTreeModel model = new ProjectTreeModel(node);
      projectTree.setModel(model);
      ExplorerTreeCellRenderer r = new ExplorerTreeCellRenderer();
      projectTree.setCellRenderer(r);
      ProjectTreeCellEditor editor = new ProjectTreeCellEditor(projectTree, r);
      projectTree.setCellEditor(editor);
      populateNodes(node);
      JScrollPane scrollPane = new JScrollPane(projectTree);
      scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      data = new NodeData(NodeType.PROJECT, check);
      AnalysisTreeNode node4 = new AnalysisTreeNode(data);
      DepthTreeModel depthTreeModel = new DepthTreeModel(node4);
      computeTree.setModel(depthTreeModel);
      ComputeTreeCellRenderer r4 = new ComputeTreeCellRenderer();
      computeTree.setCellRenderer(r4);
      TreeNodeEditor treeEditor4 = new TreeNodeEditor(computeTree, r4);
      computeTree.setCellEditor(treeEditor4);
      addAnalysisNodes(node4);
      JScrollPane resultsScroll = new JScrollPane(computeTree);
      resultsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      data = new NodeData(NodeType.PROJECT, check);
      ExplorerNode node2 = new ExplorerNode(data);
      ExplorerTreeModel model2 = new ExplorerTreeModel(node2, project);
      resultsTree.setModel(model2);
      IconTreeCellRenderer r2 = new IconTreeCellRenderer(project);
      resultsTree.setCellRenderer(r2);
      IconTreeCellEditor treeEditor2 = new IconTreeCellEditor(resultsTree, r2);
      resultsTree.setCellEditor(treeEditor2);
      addAnalysisTreeItems(node2);
      JScrollPane depthScroll = new JScrollPane(resultsTree);
      depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      loadBasinEntries();

      loadMetProxies();

      loadOptimizationNodes();

      loadMonteCarloEntries();

      loadFrequencyNodes();

      loadProjectEntries();

      // Tabs are added only after all three trees and the entry lists are filled. Their order
      // fixes the indices: project 0, compute 1, results 2.
      mainTabs.add(Messages.getText("Project_Tab"), scrollPane);
      mainTabs.add(Messages.getText("Compute_Tab"), resultsScroll);
      mainTabs.add(Messages.getText("Results_Tab"), depthScroll);


    }
    catch (final Exception err) {
      logger.log(Level.SEVERE, err, err::getMessage);
    }
    finally {
      // Runs on both success and failure, keeping every increment paired with exactly one
      // decrement.
      adjustLoadDepth(false);
    }

    // Runs after the catch as well, so the project tab is shown even when the load failed.
    showProjectTab();
  }

  /**
   * Releases the listeners held for the loaded project.
   */
  public void closeProject() {

    // Every release below is null-checked and the field cleared afterwards. A second closeProject,
    // or one after a failed load, skips what is already gone.
    if (basinNodeHandler != null) {
      basinNodeHandler.release();
      basinNodeHandler = null;
    }

    clearProjectEntries();
    clearOptimizationNodes();
    clearMonteCarloNodes();
    clearFrequencyNodes();

    if (basinPanelMet != null) {
      basinPanelMet.release();
      basinPanelMet = null;
    }

    if (depthAreaHandler != null) {
      depthAreaHandler.release();
      depthAreaHandler = null;
    }

    if (basinPanelReach != null) {
      basinPanelReach.release();
      basinPanelReach = null;
    }

    if (forecastHandler != null) {
      forecastHandler.release();
      forecastHandler = null;
    }

    if (basinPanel != null) {
      basinPanel.release();
      basinPanel = null;
    }

    if (basinPanelSource != null) {
      basinPanelSource.release();
      basinPanelSource = null;
    }

    if (ensembleHandler != null) {
      ensembleHandler.release();
      ensembleHandler = null;
    }

    clearBasinEntries();
    clearMetEntries();

    if (basinEditor != null) {
      basinEditor.release();
      basinEditor = null;
    }

    if (settingsListener != null) {
      settingsListener.release();
      settingsListener = null;
    }

    if (basinPanelBase != null) {
      basinPanelBase.release();
      basinPanelBase = null;
    }

    if (basinDataHandler != null) {
      basinDataHandler.release();
      basinDataHandler = null;
    }

    if (basinPanelCanopy != null) {
      basinPanelCanopy.release();
      basinPanelCanopy = null;
    }

    if (pairedDataHandler != null) {
      pairedDataHandler.release();
      pairedDataHandler = null;
    }

    if (basinPanelLoss != null) {
      basinPanelLoss.release();
      basinPanelLoss = null;
    }

    // Runs last, after every listener above has been released.
    closeProject2();

  }

  // Counts nested loads; the count never drops below zero.
  public void adjustLoadDepth(boolean load) {
    // The int container is the lock for both this method and isLoading, so reads and updates of
    // the depth never interleave.
    synchronized (loadDepth) {
      if (load) {
        loadDepth.value++;
      }
      else {
        loadDepth.value--;
        // Clamps the depth at zero. Two increments followed by three decrements leave 0, not -1,
        // and the next increment reports loading again.
        if (loadDepth.value < 0) {
          loadDepth.value = 0;
        }
      }
    }
  }

  /**
   * Reports true while at least one adjustLoadDepth(true) has not yet been matched by a false.
   */
  private boolean isLoading() {
    boolean result = false;
    synchronized (loadDepth) {
      if (loadDepth.value > 0) {
        result = true;
      }
    }

    return result;
  }

}
