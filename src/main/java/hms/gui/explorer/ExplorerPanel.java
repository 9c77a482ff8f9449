package hms.gui.explorer;

import hec.heclib.util.intContainer;
import hms.Messages;
import hms.NodeData;
import hms.gui.Refreshable;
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
import hms.gui.basin.CanopyPanel;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.DamTopEditor;
import hms.gui.basin.DataGraphPanel;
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
import hms.gui.basin.MetBasinsPanel;
import hms.gui.basin.MetEditPanel;
import hms.gui.basin.MetOptionsEditor;
import hms.gui.basin.OptimizationObjectivePanel;
import hms.gui.basin.OptimizationTrialPanel;
import hms.gui.basin.OptimizationTrialPanel2;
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
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import java.util.NoSuchElementException;
import javax.swing.tree.TreePath;
import hms.gui.basin.DepthAreaPanel;
import hms.gui.results.DataDisplayInfo;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.frequency.AnalysisPoint;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import java.util.Collections;
import hms.model.met.GageRecordComparator;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.met.evap.EtType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.IconStore;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.editor.SedimentBasinPanel;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaComparator;
import hms.model.analysis.DepthAreaManager;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastComparator;
import hms.model.blend.ForecastManager;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleComparator;
import hms.model.ensemble.EnsembleManager;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyComparator;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloComparator;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizationComparator;
import hms.model.optimization.TrialProject;
import hms.model.project.ProjectRunComparator;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.model.project.SimulationVariant;
import hms.model.project.VariantComparator;
import hms.gui.basin.BasePanel;
import hms.gui.basin.SinkPanel;
import hms.gui.editor.SpillwayStructureEditor;
import hms.gui.reservoir.control.GuideCurveEditor;
import hms.gui.reservoir.control.MaxElevationEditor;
import hms.gui.reservoir.control.rule.ReleaseRuleEditor;
import hms.gui.editor.element.spillway.SpillwayEditor;
import hms.gui.outflow.editors.ControlledOutflowRouteEditor;
import hms.model.basin.Reservoir;
import hms.model.basin.Sink;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.StorageZone;
import java.awt.Component;
import hms.gui.basin.BasinParametersPanel;
import hms.gui.basin.BasinSedimentPanel;
import hms.gui.basin.ChannelReachPanel;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.ElementParamsPanel;
import hms.gui.basin.EmuPanel;
import hms.gui.basin.LagAndKPanel;
import hms.gui.basin.ModifiedPulsPanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.ReachEditPanel;
import hms.gui.basin.StraddleStaggerPanel;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.gui.basin.BasinDataPanel;
import hms.gui.basin.BasinSoilPanel;
import hms.gui.basin.DcoPanel;
import hms.gui.basin.DiversionPanel2;
import hms.gui.basin.Fao56ShortwavePanel;
import hms.gui.basin.FlowGageChooserPanel;
import hms.gui.basin.FlowGagePanel;
import hms.gui.basin.HargreavesPanel;
import hms.gui.basin.HargreavesRadiationPanel;
import hms.gui.basin.HeadDischargePumpPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.MeteorologyPanel;
import hms.gui.basin.MetGagePanel3;
import hms.gui.basin.MetGridPanel;
import hms.gui.basin.NoDiversionPanel;
import hms.gui.basin.NoSedimentPanel;
import hms.gui.basin.ReadOnlyBasinDialog;
import hms.gui.basin.SedimentElementPanel;
import hms.gui.basin.SedimentElementPanelEfficiency;
import hms.gui.basin.SedimentPanel;
import hms.gui.basin.SfcPanel;
import hms.gui.basin.SourcePanel;
import hms.gui.g.meteorology.RadiationPanel;
import hms.model.basin.FlowMethod;
import hms.model.basin.JunctionElement;
import hms.model.basin.SourceBasin;
import hms.model.basin.Subbasin;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.SedimentHandler;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.flowmethod.BasinMethod;
import hms.gui.basin.AnnualEtPanel;
import hms.gui.basin.FrequencyPanel;
import hms.gui.basin.HamonEtPanel;
import hms.gui.basin.HargreavesEtPanel;
import hms.gui.basin.Hmr52Panel;
import hms.gui.basin.LapseMethodPanel;
import hms.gui.basin.MetEtGagesPanel;
import hms.gui.basin.MetStationPanel;
import hms.gui.basin.PenmanMonteithPanel;
import hms.gui.basin.PriestleyTaylorPanel;
import hms.gui.basin.SpecifiedAveragePanel;
import hms.gui.basin.StandardProjectPanel;
import hms.gui.basin.MetPanel;
import hms.gui.basin.SubbasinFrequencyPanel;
import hms.gui.basin.WeightedGagesPanel;
import hms.gui.g.meteorology.RadiationSettingsPanel;
import hms.gui.basin.BristowCampbellPanel;
import hms.gui.basin.GriddedBristowCampbellPanel;
import hms.gui.basin.HamonPanel;
import hms.gui.basin.InverseGagePanel;
import hms.gui.basin.InverseLatitudePanel;
import hms.gui.basin.InverseLongitudePanel;
import hms.gui.basin.MetElevationPanel;
import hms.gui.basin.MetGagePanel;
import hms.gui.basin.MetGagesPanel;
import hms.gui.basin.MonthlyEtPanel;
import hms.gui.basin.SatterlundPanel;
import hms.gui.basin.SubbasinNodePanel;
import hms.gui.basin.SunshineGagePanel;
import hms.gui.basin.WeightedGagesSelectionPanel;
import hms.gui.basin.WeightedGagesStormPanel;
import hms.gui.basin.WeightsPanel;
import hms.model.data.gage.DataEntry;
import hms.gui.basin.TerrainPanel;
import hms.gui.basin.grid.GridTabPanel;
import hms.geo.MathUtil;
import hms.geometry.MeshModel;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.PairedData;
import hms.model.data.grid.CropGrid;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.gridmapping.GridMappingType;
import hms.model.data.variant.TimeWindow;
import java.beans.PropertyChangeEvent;
import hms.gui.basin.BasinPanel2;
import hms.gui.basin.DiscretizationPanel;
import hms.gui.basin.OptimizationParameterPanel;
import hms.gui.basin.GridSettingsPanel;
import hms.gui.basin.UnstructuredDiscretizationPanel;
import hms.gui.canopy.CanopyComponentPanel;
import hms.gui.energybudget.BandedSnowPanel;
import hms.gui.energybudget.ProcessPanel;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowMethod;
import hms.model.project.Control;
import java.util.Optional;
import hms.gui.basin.BasinEditorBase;
import hms.gui.basin.BasinEditorBase2;
import hms.gui.basin.BasinElementPanel2;
import hms.gui.basin.BasinLossPanel;
import hms.gui.basin.BasinPanel;
import hms.gui.basin.BasinPanel5;
import hms.gui.basin.BasinPanel6;
import hms.gui.basin.BoussinesqPanel;
import hms.gui.basin.BuildupWashoffPanel;
import hms.gui.basin.DeficitConstantPanel;
import hms.gui.basin.DiffusionWavePanel;
import hms.gui.basin.ErosionInputPanel;
import hms.gui.basin.ErosionPanel;
import hms.gui.basin.ExponentialLossPanel;
import hms.gui.basin.FireLossPanel;
import hms.gui.basin.FireParamsPanel;
import hms.gui.basin.GradeCurvePanel;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicPlanePanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.RecessionPanel;
import hms.gui.basin.ResultsPlotPanel;
import hms.gui.basin.SGraphPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.SnyderPanel;
import hms.gui.basin.SoilMoisturePanel;
import hms.gui.basin.UnitHydroPanel;
import hms.gui.basin.TemperatureGagePanel;
import hms.gui.basin.TscPanel;
import hms.gui.basin.UsgsLongTermPanel;
import hms.gui.loss.editor.LossRateView;
import hms.gui.infiltration.SurfacePanel;
import hms.gui.timeconcentration.TransformPanel;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.data.SeriesType;
import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.ElementPanel;
import java.awt.Container;
import javax.swing.JTree;
import hms.Hms;
import hms.model.data.SeriesKind;
import hms.model.data.summary.StatisticType;
import java.util.Arrays;
import java.util.stream.Collectors;
import javax.swing.tree.DefaultMutableTreeNode;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.project.ComputeBase;
import java.text.Collator;
import java.util.Collection;
import java.util.Objects;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeSelectionModel;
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * Vertical split panel: the project, compute and results trees in the upper tabs, component
 * editors in the lower tabs. It also acts as the mouse, tab-change and tree-selection listener for
 * all three trees.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener,
    MouseListener, ChangeListener, TreeSelectionListener {

  final static Logger logger = Logger.getLogger(ExplorerPanel.class.getName());
  static final Logger LOGGER = logger;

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

  hms.gui.basin.BasinEditorPanel3 basinEditorPanel;
  JScrollPane basinEditorScroll;
  private hms.gui.basin.editor.SedimentBasinPanel sedimentBasinPanel;
  private JScrollPane sedimentScroll;
  private JunctionPanel canopyTable;
  private JScrollPane junctionScroll;
  private ElementOptionsPanel junctionOptionsPanel;
  private JScrollPane junctionOptionsScroll;
  private CanopyPanel canopyPanel;
  private JScrollPane sinkScroll;
  private ElementOptionsPanel sinkOptionsPanel;
  private JScrollPane sinkOptionsScroll;
  BasinEditor subbasinEditor;
  private JScrollPane subbasinScroll;
  private ElementOptionsPanel subbasinOptionsPanel;
  private JScrollPane diversionScroll2;
  private final List<hms.gui.basin.BasePanel> basinListA = new ArrayList<>();
  private final List<hms.gui.basin.BasePanel> basinListB = new ArrayList<>();
  private final List<hms.gui.basin.BasePanel> basinListC = new ArrayList<>();
  private final List<hms.gui.basin.BasePanel> basinListD = new ArrayList<>();
  private final List<hms.gui.basin.BasePanel> basinListE = new ArrayList<>();
  private final List<hms.gui.basin.BasePanel> ensembleItems = new ArrayList<>();
  private final List<hms.gui.basin.BasePanel> additionalTabs = new ArrayList<>();
  BasinPanel3 erosionPanel;
  private JScrollPane erosionScroll;
  hms.gui.basin.DiversionPanel diversionPanel;
  private JScrollPane diversionScroll;
  private ElementOptionsPanel diversionOptionsPanel;
  private JScrollPane diversionOptionsScroll;
  BasinEditorPanel divertPanel;
  private JScrollPane diversionTabScroll;
  AbstractBasinPanel sedimentDivertPanel;
  private JScrollPane runScroll;
  SourcePanel canopyEditor;
  private JScrollPane sourceScroll;
  SfcEditorPanel inflowPanel;
  private JScrollPane inflowScroll;
  BaseElementPanel lossEditor;
  private JScrollPane lossScrollPane;
  private ElementOptionsPanel sourceOptionsPanel;
  private JScrollPane basinScroll;
  BasinTable reservoirEditor;
  private JScrollPane reservoirScroll;
  private ElementOptionsPanel depthAreaPanel;
  private JScrollPane reservoirOptionsScroll;
  private hms.gui.reservoir.control.MaxElevationEditor storageZoneEditor;
  private JScrollPane storageZoneScroll;
  private hms.gui.reservoir.control.GuideCurveEditor guideCurveEditor;
  private JScrollPane guideCurveScroll;
  private List<hms.gui.reservoir.control.rule.ReleaseRuleEditor> releaseRuleEditors;
  private List<JScrollPane> releaseRuleScrolls;
  private hms.gui.outflow.editors.ControlledOutflowRouteEditor conduitEditor;
  private JScrollPane conduitScroll;
  private SpillwayStructureEditor spillwayEditor;
  private JScrollPane spillwayScroll;
  private hms.gui.editor.element.spillway.SpillwayEditor[] gateEditors;
  private JScrollPane[] gateScrolls;
  private DamTopEditor damTopEditor;
  private JScrollPane damTopScroll;
  private ReleaseEditorPanel pumpEditor;
  private JScrollPane pumpScroll;
  private BreachEditPanel damBreakEditor;
  private JScrollPane damBreakScroll;
  private GageReleasePanel addReleasePanel;
  private JScrollPane addReleaseScroll;
  private BasinElementEditor seepageEditor;
  private JScrollPane seepageScroll;
  private EvaporationPanel evaporationPanel;
  private JScrollPane evaporationScroll;
  AbstractElementEditor reservoirSedimentEditor;
  private JScrollPane reservoirSedimentScroll;
  ElementReachPanel reachPanel;
  private JScrollPane reachScrollPane;
  private ElementOptionsPanel reachOptionsPanel;
  private JScrollPane reachOptionsScroll;
  BasinEditorPanel2 routePanel;
  private JScrollPane routeScroll;
  BasinDataPanelBase channelLossPanel;
  private JScrollPane channelLossScroll;
  BasinRegionPanelBase reachSedimentPanel;
  private JScrollPane reachSedimentScroll;
  BasinEditorPanel basinTab;
  JScrollPane controlScroll;
  private GageEditPanel gageEditPanel;
  private JScrollPane gageScroll;
  private GageTimeWindowPanel timeWindowPanel;
  private JScrollPane timeWindowScroll;
  private GageTablePanel gageDataTable;
  private DataGraphPanel gageGraphPanel;
  private PairedDataPanel2 channelTab;
  private JScrollPane channelTabScroll;
  private PairedDataPanel dataPanel;
  private PairedDataTablePanel oblaviaEditor;
  private hms.gui.basin.grid.GridTabPanel gridTabPanel;
  private JScrollPane gridTabScroll;
  private ValueMapperPanel gridMappingPanel;
  private TerrainPanel basinOutletEditor;
  private JScrollPane terrainScroll;
  private TwoDConnectionEditor connectionEditor;
  private JScrollPane connectionScroll;
  private RunPanel elementInfoTab;
  private JScrollPane elementInfoScroll;
  private RunPanel2 elementStatsTab;
  private JScrollPane elementStatsScroll;
  private ComputeStatesPanel runStatesPanel;
  private JScrollPane analysisScroll;
  MetEditPanel layerPanel;
  JScrollPane layerScroll;
  MetBasinsPanel layerTree;
  JScrollPane layerListScroll;
  private  MetOptionsEditor controlEditor;
  private JScrollPane controlScrollPane;
  final List<hms.gui.basin.BasePanel> basePanels = new ArrayList<>();
  final Map<String, List<hms.gui.basin.BasePanel>> tabsByName = new HashMap<>();
  private OptimizationTrialPanel optimizationView;
  private JScrollPane trialScroll;
  private OptimizationTrialPanel2 searchMethodPanel;
  private JScrollPane searchMethodScroll;
  private OptimizationObjectivePanel objectivePanel;
  private JScrollPane objectiveScroll;
  private OptimizationParameterPanel gridDataEditor;
  private JScrollPane gridDataScrollPane;
  private ForecastAltPanel forecastView;
  private JScrollPane forecastScrollPane1;
  private ComputeStatesPanel forecastStatesPanel;
  private JScrollPane ensembleScrollPane;
  private DepthAreaPanel depthAreaView;
  private JScrollPane depthAreaScrollPane;
  private hms.gui.basin.DepthPointsPanel depthPointsView;
  private JScrollPane depthPointsScrollPane;
  private UncertaintyAnalysisPanel uncertaintyPanel;
  private JScrollPane forecastScrollPane;
  private UncertaintyParmPanel uncertaintyParamPanel;
  private JScrollPane depthAreaScrollPane2;
  private FrequencyAnalysisPanel frequencyView;
  private JScrollPane frequencyScrollPane;
  private FrequencyOrdinatePanel frequencyParamView;
  private JScrollPane frequencyParamScrollPane;
  private EnsembleAnalysisPanel ensembleView;
  private JScrollPane ensembleScrollPane2;
  private EnsembleEntriesPanel ensembleEntriesPanel;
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

  public void setBusy(boolean busy) {
    updateBusyCount(busy);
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

  /** Refreshes the editor tabs, as the tasks that remove a node ask; refreshLater resets the whole explorer. */
  public void refresh() {
    refreshTabs();
  }

  public JTabbedPane getTabs() {
    return tabbedPane;
  }

  public int getSelectedCount() {
    return projectTree.getSelectionCount();
  }

  /**
   * Defers the load to the Swing event thread. The project passed in is the one loaded, even if
   * the field changes before the task runs.
   */
  void scheduleProjectLoad(final Project project) {
    SwingUtilities.invokeLater(new ProjectLoadRunnable(this, project));
  }

  public Project getProject() {
    return project;
  }

  public ProjectTree getProjectTree() {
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
  void loadProject(final Project newProject) {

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
      JScrollPane resultsTreeScroll = new JScrollPane(resultsTree);
      resultsTreeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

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
      mainTabs.add(Messages.getText("Results_Tab"), resultsTreeScroll);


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
      basinNodeHandler.unregister();
      basinNodeHandler = null;
    }

    clearProjectEntries();
    clearOptimizationNodes();
    clearMonteCarloNodes();
    clearFrequencyNodes();

    if (basinPanelMet != null) {
      basinPanelMet.detach();
      basinPanelMet = null;
    }

    if (depthAreaHandler != null) {
      depthAreaHandler.detach();
      depthAreaHandler = null;
    }

    if (basinPanelReach != null) {
      basinPanelReach.detach();
      basinPanelReach = null;
    }

    if (forecastHandler != null) {
      forecastHandler.detach();
      forecastHandler = null;
    }

    if (basinPanel != null) {
      basinPanel.detach();
      basinPanel = null;
    }

    if (basinPanelSource != null) {
      basinPanelSource.detach();
      basinPanelSource = null;
    }

    if (ensembleHandler != null) {
      ensembleHandler.detach();
      ensembleHandler = null;
    }

    clearBasinEntries();
    clearMetEntries();

    if (basinEditor != null) {
      basinEditor.detach();
      basinEditor = null;
    }

    if (settingsListener != null) {
      settingsListener.detach();
      settingsListener = null;
    }

    if (basinPanelBase != null) {
      basinPanelBase.detach();
      basinPanelBase = null;
    }

    if (basinDataHandler != null) {
      basinDataHandler.detach();
      basinDataHandler = null;
    }

    if (basinPanelCanopy != null) {
      basinPanelCanopy.detach();
      basinPanelCanopy = null;
    }

    if (pairedDataHandler != null) {
      pairedDataHandler.detach();
      pairedDataHandler = null;
    }

    if (basinPanelLoss != null) {
      basinPanelLoss.detach();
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

	
	/**
	 * Method for populating project tree with node types that children are sorted by.
	 * @param rootNode The node to add the children to.
	 */
	private void populateNodes(ProjectListTreeNode rootNode)
	{
		// All inserts below go through this model rather than onto the nodes directly, so the same
		// model instance must be used for every category.
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
		
		// Add Basins, only if the basin name list is not empty.
		if ((getProject().getBasinNameList()).size() > 0)
		{
			// A fresh entry carries only the localized display name for the header; the node type,
			// not the entry, identifies the category.
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Basin"));	
			ProjectListTreeNode basins = new ProjectListTreeNode(new NodeData(NodeType.BASIN_MANAGER, entry));
			// Inserting at rootNode.getChildCount() always appends, so the order of the blocks in
			// this method is the order the categories appear under the root. For example, with
			// only basins and terrain present, basins land at index 0 and terrain at index 1.
			model.insertNodeInto(basins, rootNode, rootNode.getChildCount());
			// The header is inserted into the model before ProjectTreeBuilder fills it, so the
			// builder attaches its children under a node that already sits in the tree.
			ProjectTreeBuilder.addBasinNodes(getProjectTree(), basins);		    
		}
		
		// Add Met Models, only if the met model name list is not empty.
		if ((getProject().getMetNameList()).size() > 0)
		{
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Met"));	
			ProjectListTreeNode met = new ProjectListTreeNode(new NodeData(NodeType.MET_MANAGER, entry));
			model.insertNodeInto(met, rootNode, rootNode.getChildCount());
			ProjectTreeBuilder.addMetNodes(getProjectTree(), met);
		}
		// Add Control, only if the control list is not empty.
		if ((getProject().controlList()).size() > 0)
		{
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Control"));	
			// The header here is typed CONTROL_MANAGER even though the local is named met, and it
			// is filled by addControlNodes.
			ProjectListTreeNode met = new ProjectListTreeNode(new NodeData(NodeType.CONTROL_MANAGER, entry));
			model.insertNodeInto(met, rootNode, rootNode.getChildCount());
			ProjectTreeBuilder.addControlNodes(getProjectTree(), met);
		}
		
		 // Check if there are any time series data gages defined.		
    	if ((DataStore.getTimeSeriesData().getCount()) > 0) {	    		      
		  ProjectEntry projectEntry = new ProjectEntry();
		  projectEntry.setName(Messages.getText("PE1_TS"));   
		  ProjectListTreeNode tsRoot = new ProjectListTreeNode( new NodeData( NodeType.TIME_SERIES, projectEntry) );
        	model.insertNodeInto(tsRoot, rootNode, rootNode.getChildCount());
		  
		  ProjectListTreeNode node = null;
		  
		  DataSource2 ds = DataStore.getTimeSeriesData();

		  // Each call pairs one GageType with one NodeType and one label key. Keep the three in
		  // step when adding a type, and the order of the calls is the order of the subgroups
		  // under tsRoot.
		  ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.PRECIP_GAGE ), GageType.PRECIP_GAGE, 
				  	NodeType.TS_PRECIP_GAGE, Messages.getText("PE1_Precip"), getProjectTree(), tsRoot);
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.FLOW_GAGE ), GageType.FLOW_GAGE, 
        			NodeType.TS_DISCHARGE_GAGE, Messages.getText("PE1_Discharge"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.STAGE_GAGE ), GageType.STAGE_GAGE,
        			NodeType.TS_STAGE_GAGE, Messages.getText("PE1_Stage"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.TEMPERATURE_GAGE ), 
        			GageType.TEMPERATURE_GAGE, NodeType.TS_TEMPERATURE_GAGE, Messages.getText("PE1_Temp"), getProjectTree(), tsRoot  );
        	// RADIATION gage data is shown under the TS_SOLAR_GAGE node type; code that dispatches
        	// on node type must use that value, not one named after radiation.
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.RADIATION ), 
        			GageType.RADIATION, NodeType.TS_SOLAR_GAGE, Messages.getText("PE1_Radiation"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.WINDSPEED ), 
        			GageType.WINDSPEED, NodeType.TS_WINDSPEED_GAGE, Messages.getText("PE1_Wind"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.AIR_PRESSURE ), 
        			GageType.AIR_PRESSURE, NodeType.TS_AIR_PRESSURE_GAGE, Messages.getText("PE1_AirPressure"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.HUMIDITY ), 
        			GageType.HUMIDITY, NodeType.TS_HUMIDITY_GAGE, Messages.getText("PE1_Humidity"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.ALTITUDE ), 
        			GageType.ALTITUDE, NodeType.TS_ALTITUDE_GAGE, Messages.getText("PE1_Altitude"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.CROP_COEFFICIENT ), 
        			GageType.CROP_COEFFICIENT, NodeType.TS_CROP_GAGE, Messages.getText("PE1_Crop"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.SWE_GAGE ), 
        			GageType.SWE_GAGE, NodeType.TS_SWE_GAGE, Messages.getText("PE1_Swe"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.SEDIMENT_LOAD ), 
        			GageType.SEDIMENT_LOAD, NodeType.TS_SEDIMENT_GAGE, Messages.getText("PE1_Sediment"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.CONCENTRATION ), 
        			GageType.CONCENTRATION, NodeType.TS_CONCENTRATION_GAGE, Messages.getText("PE1_Concentration"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.PERCENT ), 
        			GageType.PERCENT, NodeType.TS_PERCENT_GAGE, Messages.getText("PE1_Percent"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes( ds.getSeriesFor( GageType.ET_GAGE ), 
        			GageType.ET_GAGE, NodeType.TS_ET_GAGE, Messages.getText("PE1_Evapotrans"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addGageNodes(ds.getSeriesFor(GageType.SUNSHINE_HOURS), 
        			GageType.SUNSHINE_HOURS, NodeType.TS_SUNSHINE_GAGE, Messages.getText("PE1_Sunshine"), getProjectTree(), tsRoot);
    	}  

		// Check if there are any paired data elements defined.
		if ((DataStore.getPairedData().getCount()) > 0) {	    		      
		  ProjectEntry projectEntry = new ProjectEntry();
		  projectEntry.setName(Messages.getText("PE1_PD"));  
		  ProjectListTreeNode tsRoot = new ProjectListTreeNode( new NodeData( NodeType.PAIRED_DATA, projectEntry) );
        	model.insertNodeInto(tsRoot, rootNode, rootNode.getChildCount());
		  
		  ProjectListTreeNode node = null;
		  
		  PairedDataContainer2 pc = DataStore.getPairedData();

		  // As with the gages, each PairedDataType is tied to its own NodeType and label key, and
		  // the call order fixes the subgroup order under the paired-data header.
		  ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.STORAGE_OUTFLOW_TABLE ), 
				  	PairedDataType.STORAGE_OUTFLOW_TABLE, NodeType.SD_FUNCTION, Messages.getText("PE1_StorDis"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ELEVATION_STORAGE_TABLE ), 
        			PairedDataType.ELEVATION_STORAGE_TABLE, NodeType.ES_FUNCTION, Messages.getText("PE1_ElevStor"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ELEVATION_AREA_TABLE ), 
        			PairedDataType.ELEVATION_AREA_TABLE, NodeType.EA_FUNCTION, Messages.getText("PE1_ElevArea"), getProjectTree(), tsRoot );
        	// STAGE_FLOW_TABLE entries are shown with the ED_FUNCTION node type and the
        	// PE1_ElevDis label.
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.STAGE_FLOW_TABLE ), 
        			PairedDataType.STAGE_FLOW_TABLE, NodeType.ED_FUNCTION, Messages.getText("PE1_ElevDis"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.UHG_TABLE ), 
        			PairedDataType.UHG_TABLE, NodeType.UH_CURVES, Messages.getText("PE1_Hydrographs"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.PERCENT_TABLE ), 
        			PairedDataType.PERCENT_TABLE, NodeType.SG_CURVES, Messages.getText("PE1_PercentGraph"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.DISTANCE_ELEVATION_TABLE ), 
        			PairedDataType.DISTANCE_ELEVATION_TABLE, NodeType.CROSS_SECTIONS, Messages.getText("PE1_Xsect"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.INFLOW_LAG_TABLE ), 
        			PairedDataType.INFLOW_LAG_TABLE, NodeType.INFLOW_LAG_FUNCTION, Messages.getText("PE1_InflowLag"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.OUTFLOW_K_TABLE ), 
        			PairedDataType.OUTFLOW_K_TABLE, NodeType.OUTFLOW_K_FUNCTION, Messages.getText("PE1_OutflowK"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.INFLOW_DIVERSION_TABLE ), 
        			PairedDataType.INFLOW_DIVERSION_TABLE, NodeType.ID_FUNCTION, Messages.getText("PE1_InfDiv"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ELEVATION_WIDTH_TABLE ), 
        			PairedDataType.ELEVATION_WIDTH_TABLE, NodeType.EW_FUNCTION, Messages.getText("PE1_ElevWidth"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ELEVATION_PERIMETER_TABLE ), 
        			PairedDataType.ELEVATION_PERIMETER_TABLE, NodeType.EWP_FUNCTION, Messages.getText("PE1_ElevPerimeter"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.DIAMETER_PERCENT_TABLE ), 
        			PairedDataType.DIAMETER_PERCENT_TABLE, NodeType.DP_FUNCTION, Messages.getText("PE1_DiamPercent"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.AREA_REDUCTION_FACTOR ), 
        			PairedDataType.AREA_REDUCTION_FACTOR, NodeType.AR_FUNCTION, Messages.getText("PE1_AreaReduce"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.DURATION_PRECIP ), 
        			PairedDataType.DURATION_PRECIP, NodeType.DURP_FUNCTION, Messages.getText("PE1_DurationPrecip"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ATI_MELTRATE ), 
        			PairedDataType.ATI_MELTRATE, NodeType.ATI_MELTRATE, Messages.getText("PE1_AtiMelt"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ATI_COLDRATE ), 
					PairedDataType.ATI_COLDRATE, NodeType.ATI_COLDRATE, 	Messages.getText("PE1_AtiCold"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.PERCENT_PATTERN ), 
					PairedDataType.PERCENT_PATTERN, NodeType.PERCENT_PATTERN, Messages.getText("PE1_PercentPattn"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.PARAMETER_VALUE_PATTERN ), 
					PairedDataType.PARAMETER_VALUE_PATTERN, NodeType.PARAMETER_VALUE_PATTERN, Messages.getText("PE1_ParameterPattn"),
					getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.STORAGE_PATTERN ), 
					PairedDataType.STORAGE_PATTERN, NodeType.STORAGE_PATTERN, Messages.getText("PE1_StoragePattern"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.ELEVATION_PATTERN ), 
					PairedDataType.ELEVATION_PATTERN, NodeType.ELEVATION_PATTERN, Messages.getText("PE1_ElevationPattern"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.DAILY_ELEVATION_PATTERN ), 
					PairedDataType.DAILY_ELEVATION_PATTERN, NodeType.DAILY_ELEVATION_PATTERN, Messages.getText("PE1_DailyElevationPattern"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.PROBABILITY_DISTRIBUTION ), 
					PairedDataType.PROBABILITY_DISTRIBUTION, NodeType.PROBABILITY_DISTRIBUTION, Messages.getText("PE1_Probability"), getProjectTree(), tsRoot );
			// PARAMETER_VALUE entries use the PARAMETER_VALUE_SAMPLE node type, not a node type of
			// the same name.
			ProjectTreeBuilder.addPairedDataNodes( pc.getDataOfType( PairedDataType.PARAMETER_VALUE ), 
					PairedDataType.PARAMETER_VALUE, NodeType.PARAMETER_VALUE_SAMPLE, Messages.getText("PE1_ParameterValue"), getProjectTree(), tsRoot );
    	}   	
		
		// Check if there are any grids.		
    	if ((DataStore.getGridData().getCount()) > 0) 
		{	    		      
		  ProjectEntry projectEntry = new ProjectEntry();
		  projectEntry.setName(Messages.getText("PE1_GRID"));
		  ProjectListTreeNode unsortedGridsRoot = new ProjectListTreeNode(
			  new NodeData(NodeType.GRID_DATA, projectEntry));
        	model.insertNodeInto( unsortedGridsRoot, rootNode, rootNode.getChildCount());
		  		
		  ProjectListTreeNode dataGridRoot = null;
		  
		  DataSetCollection grids = DataStore.getGridData();

		  // Each DataType maps to its own grid NodeType and label key, and the call order is the
		  // order of the grid subgroups under the header.
		  ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.PRECIPITATION),
				  DataType.PRECIPITATION, NodeType.PRECIP_GRIDSETS, Messages.getText("PE1_Grid_Precip"), 
				  getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.TEMPERATURE),
        			DataType.TEMPERATURE, NodeType.TEMP_GRIDSETS, Messages.getText("PE1_Grid_Temp"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.RADIATION),
        			DataType.RADIATION, NodeType.RADIATION_GRIDSETS, Messages.getText("PE1_Grid_Radiation"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.CROP_COEFFICIENT),
        			DataType.CROP_COEFFICIENT, NodeType.CROP_GRIDSETS, Messages.getText("PE1_Grid_Crops"),
        					getProjectTree(), unsortedGridsRoot);        	
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.STORAGE_CAPACITY),
        			DataType.STORAGE_CAPACITY, NodeType.SC_GRIDS, Messages.getText("PE1_Grid_StorageCapacity"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.PERCOLATION_RATE),
        			DataType.PERCOLATION_RATE, NodeType.PR_GRIDS, Messages.getText("PE1_Grid_PercRate"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.STORAGE_COEFFICIENT),
        			DataType.STORAGE_COEFFICIENT, NodeType.STORE_GRIDS, Messages.getText("PE1_Grid_StorageCoef"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.MOISTURE_DEFICIT),
        			DataType.MOISTURE_DEFICIT, NodeType.MOISTURE_DEFICIT_GRIDS, Messages.getText("PE1_Grid_MoistureDef"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.IMPERVIOUS_AREA),
        			DataType.IMPERVIOUS_AREA, NodeType.IMP_AREA_GRIDS, Messages.getText("PE1_Grid_Impervious"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.SCS_CURVE_NUMBER),
        			DataType.SCS_CURVE_NUMBER, NodeType.SCSCURVE_GRIDS, Messages.getText("PE1_Grid_ScsCurve"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.ELEVATION),
        			DataType.ELEVATION, NodeType.ELEV_GRIDS, Messages.getText("PE1_Grid_Elev"),
        					getProjectTree(), unsortedGridsRoot);				
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.COLD_CONTENT),
        			DataType.COLD_CONTENT, NodeType.COLDCONTENT_GRIDS, Messages.getText("PE1_Grid_Cold"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.COLD_CONTENT_ATI),
        			DataType.COLD_CONTENT_ATI, NodeType.COLDATI_GRIDS, Messages.getText("PE1_Grid_ColdAti"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.MELT_RATE_ATI),
        			DataType.MELT_RATE_ATI, NodeType.MELTATI_GRIDS, Messages.getText("PE1_Grid_MeltAti"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.LIQUID_WATER_CONTENT),
        			DataType.LIQUID_WATER_CONTENT, NodeType.LWE_GRIDS, Messages.getText("PE1_Grid_LiquidWater"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.SNOW_WATER_EQUIVALENT),
        			DataType.SNOW_WATER_EQUIVALENT, NodeType.SWE_GRIDS, Messages.getText("PE1_Grid_SnowWater"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.WATER_CONTENT),
        			DataType.WATER_CONTENT, NodeType.WATER_CONTENT_GRIDS, Messages.getText("PE1_Grid_WaterContent"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.WATER_POTENTIAL),
        			DataType.WATER_POTENTIAL, NodeType.WATER_POTENTIAL_GRIDS, Messages.getText("PE1_Grid_WaterPotential"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.AIR_PRESSURE),
        			DataType.AIR_PRESSURE, NodeType.AIR_PRESSURE_GRIDSETS, Messages.getText("PE1_Grid_AirPressure"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.HUMIDITY),
        			DataType.HUMIDITY, NodeType.HUMIDITY_GRIDSETS, Messages.getText("PE1_Grid_Humidity"), 
        					getProjectTree(), unsortedGridsRoot); 
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.WIND_SPEED),
        			DataType.WIND_SPEED, NodeType.WINDSPEED_GRIDSETS, Messages.getText("PE1_Grid_Windspeed"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.ENERGY),
        			DataType.ENERGY, NodeType.ENERGY_GRIDS, Messages.getText("PE1_Grid_Energy"), 
        					getProjectTree(), unsortedGridsRoot); 
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.ALBEDO),
        			DataType.ALBEDO, NodeType.ALBEDO_GRIDS, Messages.getText("PE1_Grid_Albedo"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.SNOW_DEPTH),
        			DataType.SNOW_DEPTH, NodeType.SNOW_DEPTH_GRIDS, Messages.getText("PE1_Grid_SnowDepth"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.FLOW_LENGTH),
        			DataType.FLOW_LENGTH, NodeType.FLOW_LENGTH_GRIDS, Messages.getText("PE1_Grid_FlowLength"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.SLOPE),
        			DataType.SLOPE, NodeType.SLOPE_GRIDS, Messages.getText("PE1_Grid_Slope"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.ASPECT),
        			DataType.ASPECT, NodeType.ASPECT_GRIDS, Messages.getText("PE1_Grid_Aspect"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.PRECIPITATION_FREQUENCY),
        	        DataType.PRECIPITATION_FREQUENCY, NodeType.PRECIPITATION_FREQUENCY_GRIDS, Messages.getText("PE1_Grid_PrecipFreq"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.PRECIPITATION_NORMAL),
        	        DataType.PRECIPITATION_NORMAL, NodeType.PRECIPITATION_NORMAL_GRIDS, Messages.getText("PE1_Grid_PrecipNorm"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.PRECIPITATION_STORM_DURATION),
        	        DataType.PRECIPITATION_STORM_DURATION, NodeType.PRECIPITATION_STORM_DURATION_GRIDS, Messages.getText("PE1_Grid_PrecipDuration"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.PRECIPITATION_STORM_TIME_TO_PEAK),
        	        DataType.PRECIPITATION_STORM_TIME_TO_PEAK, NodeType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS, Messages.getText("PE1_Grid_PrecipTimeToPeak"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addGridNodes(grids.getGridsOfType(DataType.ROUGHNESS),
                    DataType.ROUGHNESS, NodeType.ROUGHNESS_GRIDS, Messages.getText("PE1_Grid_Roughness"),
                            getProjectTree(), unsortedGridsRoot);
    	}  
    	
    	// Add Terrain. If the Terrain Count is empty, then don't add Terrain.
		if ((DataStore.getTaskManager().getTerrainCount()) > 0)
		{
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Terrain"));	
			ProjectListTreeNode met = new ProjectListTreeNode(new NodeData(NodeType.TERRAIN_MANAGER, entry));
			model.insertNodeInto(met, rootNode, rootNode.getChildCount());
			// The builder fills the terrain header only after that header has been inserted under
			// rootNode.
			ProjectTreeBuilder.addTerrainNodes(getProjectTree(), met);
		}
    	
    	// Each category block above adds a child only when its collection is nonempty. In an empty
    	// project the root therefore has no children, getFirstChild throws NoSuchElementException,
    	// and the empty catch leaves the tree unscrolled instead of failing the whole population.
    	try
    	{
    		// Scroll so that the first child node is visible.
    		ProjectListTreeNode defaultNode = (ProjectListTreeNode) rootNode.getFirstChild();
    		// The path from the root to the first header is made visible, so the first populated
    		// category shows at the top of the scroll pane.
    		getProjectTree().scrollPathToVisible(new TreePath(defaultNode.getPath()));
    	}
    	catch (NoSuchElementException e)
    	{}
	}
    private int pendingIndex = -1;
    private final TreePopupMenus nodeListener = new TreePopupMenus(this);
    ExplorerElementListener elementListener;
    ExplorerRecordListener recordListener;
    ExplorerLoggingListener loggingListener;
    private List<ExplorerProjectListener> editorList;
    SourcePanel canopyEditorCanopyEditorPanel;
    hms.gui.basin.ProcessType controlPanel;
    private JScrollPane accountingScroll;
    private OptimizationParameterPanel gridDataEditorGridDataEditor;
    private DepthAreaPanel depthAreaEditorPanel;

    /**
     * Tree changes are queued with invokeLater so they run on the event dispatch thread after the
     * current event. The tree is not yet updated when this returns, and the delegating methods
     * below follow the same pattern.
     */
    void addBasinNodeLater(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new AddBasinNodeTask2(basinName, elementName));
    }

    void removeSubbasinNodeLater(final String elementKey, final String elementName) {
        SwingUtilities.invokeLater(new RemoveSubbasinNodeTask(elementKey, elementName));
    }

    void moveNodesLater(final String elementKey, final int fromIndex, final int toIndex, final int newIndex) {
        SwingUtilities.invokeLater(new MoveNodesTask(elementKey, fromIndex, toIndex, newIndex));
    }

    void refreshBasinChildrenLater(final String key) {
        SwingUtilities.invokeLater(new RefreshBasinChildrenTask(key));
    }

    final void refreshSedimentNodesLater(final String elementKey) {
        SwingUtilities.invokeLater(new RefreshBasinSedimentNodesTask(elementKey));
    }

    final void removeSedimentChildrenLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveSedimentChildren(elementKey));
    }

    /**
     * Select the element represented by the given elementName.
     */
    public void selectNode(final String elementName, final boolean makeVisible) {
        // With makeVisible set, this acts only when viewMode is 0 and something is selected; in
        // any other view it does nothing. With makeVisible clear, the work is queued as a
        // SelectParentNodeTask instead.
        if (makeVisible) {
            if (viewMode == 0) {
                TreePath[] selectedNodes = getProjectTree().getSelectionPaths();
                if (selectedNodes != null && selectedNodes.length > 0) {
                    ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
                    final ProjectListTreeNode child = getProjectTree().findBasinChild(elementName);
                    // An element with no node in the project tree leaves the selection unchanged.
                    if (child == null) {
                        return;
                    }
                    TreePath tPath = new TreePath(model.getPathToRoot(child));

                    for (int j = 0; j < selectedNodes.length; ++j) {
                        // isDescendant is true when the selected path equals tPath or lies below
                        // it. The first match replaces the whole selection with the element's
                        // parent node, dropping any other selected paths.
                        if (tPath.isDescendant(selectedNodes[j])) {
                            final ProjectListTreeNode parent = (ProjectListTreeNode) child.getParent();
                            final TreePath tPath2 = new TreePath(model.getPathToRoot(parent));
                            getProjectTree().setSelectionPath(tPath2);
                            return;
                        }
                    }
                }
            }
        } else {
            SwingUtilities.invokeLater(new SelectParentNodeTask(this, elementName));
        }
    }

    void addMetSubbasinNodeLater(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new AddSubbasinTask(basinName, elementName));
    }

    void removeMetNodeLater(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new RemoveChildByNameTask(basinName, elementName));
    }

    void insertRunNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RunNodeInserter(elementKey));
    }

    /**
     * addOptimizationNode runs at once, while the matching tree task is queued to run later.
     */
    void addTrial(final String elementKey) {
        addOptimizationNode(elementKey);
        SwingUtilities.invokeLater(new TrialNodeUpdater(elementKey));
    }

    void appendTrialParamNodeLater(String model) {
        SwingUtilities.invokeLater(new TrialParamAppender(model));
    }

    void addForecastNodeLater(final String model) {
        SwingUtilities.invokeLater(new AddForecastNode(model));
    }

    void addDepthAreaNodeLater(final String model) {
        SwingUtilities.invokeLater(new AddDepthAreaNode(model));
    }

    void addUncertaintyAnalysis(final String elementName) {
        addMonteCarloNode(elementName);
        SwingUtilities.invokeLater(new AddUncertaintyAnalysisTask(elementName));
    }

    void addUncertaintyParamNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new AddUncertaintyParameterTask(elementKey));
    }

    void addFrequencyAnalysis(final String elementKey) {
        addFrequencyNode(elementKey);
        SwingUtilities.invokeLater(new AddFrequencyNode(elementKey));
    }

    void addFrequencyOrdinateNodeLater(final AnalysisPoint element) {
        SwingUtilities.invokeLater(new AddFrequencyOrdinateNode(element));
    }

    void addEnsembleNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new AddEnsembleNode(elementKey));
    }

    void removeRunNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveRunNodeTask(elementKey));
    }

    void removeTrial(final String elementKey) {
        removeOptimizationNode(elementKey);
        SwingUtilities.invokeLater(new RemoveTrialNodeTask(elementKey));
    }

    void removeLastTrialParamNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveLastChildTask(elementKey));
    }

    void removeForecastNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveForecastNodeTask(elementKey));
    }

    void removeDepthAreaNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveDepthAreaNodeTask(elementKey));
    }

    void removeUncertaintyAnalysis(final String elementKey) {
        removeMonteCarloNode2(elementKey);
        SwingUtilities.invokeLater(new RemoveNamedNodeTask(elementKey));
    }

    void removeLastUncertaintyParamNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveLastChildNode(elementKey));
    }

    void removeFrequencyAnalysis(final String elementKey) {
        removeFrequencyNode2(elementKey);
        SwingUtilities.invokeLater(new RemoveFrequencyNodeTask2(elementKey));
    }

    void removeFrequencyOrdinateNodeLater(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new RemoveFrequencyChildTask(basinName, elementName));
    }

    void removeEnsembleNodeLater(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveEnsembleNodeTask(elementKey));
    }

    void replaceRunNodeLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceRunNode(basinKey, elementKey));
    }

    void replaceTrialNodeLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new AddTrialWithParamsTask(basinKey, elementKey));
    }

    void refreshForecastNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ForecastNodeRefresher(basinKey, elementKey));
    }

    void refreshDepthAreaNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new DepthAreaNodeRefresher(basinKey, elementKey));
    }

    void replaceUncertaintyNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceUncertaintyNodesTask(basinKey, elementKey));
    }

    void refreshFrequencyNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new FrequencyNodeRefresher(basinKey, elementKey));
    }

    void refreshEnsembleNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new EnsembleNodeRefresher(basinKey, elementKey));
    }

    /**
     * The project entry is added at once, but its tree node is inserted later on the event
     * dispatch thread. Until that task runs, the entry exists without a node.
     */
    void runProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.RUN, elementKey);
        SwingUtilities.invokeLater(new RunsNodeInserter(elementKey));
    }

    void trialProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.TRIAL, elementKey);
        SwingUtilities.invokeLater(new OptimizationTrialInserter(elementKey));
    }

    void forecastProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.FORECAST, elementKey);
        SwingUtilities.invokeLater(new AddForecastAnalysisNode(elementKey));
    }

    void updateForecastNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new UpdateForecastNodes(basinKey, elementKey));
    }

    void depthAreaProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.DEPTH_AREA, elementKey);
        SwingUtilities.invokeLater(new AddDepthAreaAnalysisNode(elementKey));
    }

    void monteCarloProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.MONTE_CARLO, elementKey);
        SwingUtilities.invokeLater(new AddMonteCarloAnalysisTask(elementKey));
    }

    void frequencyProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.FREQUENCY_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new AddFrequencyAnalysisNode(elementKey));
    }

    void ensembleProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.ENSEMBLE_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new AddEnsembleAnalysisNode(elementKey));
    }

    /**
     * The project entry is removed at once, and the tree node is removed later on the event
     * dispatch thread.
     */
    void runProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.RUN, elementKey);
        SwingUtilities.invokeLater(new RemoveEnsembleRunNodeTask(elementKey));
    }

    void trialProjectNodeRefresh(String elementKey) {
        removeProjectEntry(ComputeType.TRIAL, elementKey);
        SwingUtilities.invokeLater(new RemoveEnsembleTrialTask(elementKey));
    }

    void forecastProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.FORECAST, elementKey);
        SwingUtilities.invokeLater(new RemoveForecastsV3Task(elementKey));
    }

    void depthAreaProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.DEPTH_AREA, elementKey);
        SwingUtilities.invokeLater(new RemoveDepthAreaV3NodeTask(elementKey));
    }

    void monteCarloProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.MONTE_CARLO, elementKey);
        SwingUtilities.invokeLater(new RemoveUncertaintyNode(elementKey));
    }

    void frequencyProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.FREQUENCY_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new RemoveFrequencyNodeTask(elementKey));
    }

    void ensembleProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.ENSEMBLE_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new RemoveEnsembleV3NodeTask(elementKey));
    }

    void replaceRunNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceRunNodesTask(basinKey, elementKey));
    }

    void addTrialNodeLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new AddTrialNodeTask(basinKey, elementKey));
    }

    void reloadForecastNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ForecastsReloader(basinKey, elementKey));
    }

    /**
     * Replaces the depth-area analysis node named basinKey1 with one named
     * basinKey2 and re-sorts the depth-area nodes of the results tree.
     */
    void rebuildDepthAreaNodes(final String basinKey1, final String basinKey2) {
        // The display refresher is queued with invokeLater, so when this method runs on the event
        // dispatch thread the refresher sees the tree only after the rebuild below has finished.
        SwingUtilities.invokeLater(new DepthAreaDisplayRefresher(basinKey1, basinKey2));
        final ExplorerTreeModel model = (ExplorerTreeModel) getResultsTree().getModel();
        ExplorerNode reference = null;
        boolean addResult = false;
        // The depth-area folder is looked up among the root's children by the localized
        // PE3_DepthArea text.
        final ExplorerNode depthAreaNode = getResultsTree().findRootChild(hms.Messages.getText("PE3_DepthArea"));
        boolean basinSelected = false;
        // The selection is read before any child is removed, because removing the selected node
        // from the model can clear the tree's selection.
        final TreePath tPath = getResultsTree().getSelectionPath();
        ExplorerNode selectedNode = null;
        if (tPath != null) {
            selectedNode = (ExplorerNode) tPath.getLastPathComponent();
        }

        // The count is taken once because each pass removes the current first child, so the loop
        // ends with depthAreaNode empty. For example, three children take three passes, and each
        // pass reads a fresh first child.
        final int resultsChildCount = depthAreaNode.getChildCount();
        final Vector vect = new Vector();
        for (int j = 0; j < resultsChildCount; ++j) {
            final ExplorerNode nextNode = (ExplorerNode) depthAreaNode.getFirstChild();
            model.removeNodeFromParent(nextNode);
            // Every child is detached, so this only records whether the selection was one of them.
            // That flag decides below whether the selection is put back on reference.
            if (selectedNode != null && nextNode.compareTo(selectedNode) == 0) {
                basinSelected = true;
            }
            final NodeData nd = (NodeData) nextNode.getUserObject();
            // Names are matched with the shared collator rather than String.equals, so its
            // comparison rules apply. A node already named basinKey2 is kept and becomes the node
            // to reveal, a node named basinKey1 is dropped, and every other node is kept
            // unchanged.
            if (DataUtil.getCollator().compare(nd.getElement().getName(), basinKey2) == 0) {
                vect.add(nextNode);
                reference = nextNode;
            } else if (DataUtil.getCollator().compare(nd.getElement().getName(), basinKey1) != 0) {
                vect.add(nextNode);
            } else {
                addResult = true;

            }
        }
        // A new depth-area node named basinKey2 takes the place of the dropped basinKey1 node. It
        // is built only when a basinKey1 node was found.
        if (addResult == true) {
            ProjectEntry pe = new ProjectEntry();
            pe.setName(basinKey2);
            DataDisplayInfo ddi = new DataDisplayInfo(ComputeType.DEPTH_AREA,
                    basinKey2, "", "", "", null);
            pe.setValue(ddi);
            NodeData nd = new NodeData(NodeType.DEPTH_AREA_ANALYSIS, pe);
            reference = new ExplorerNode(nd);
            vect.add(reference);
        }
        // Sorting first and then appending each node at the current end leaves the children in
        // NodeNameComparator order.
        Collections.sort(vect, new NodeNameComparator());
        for (int j = 0; j < vect.size(); ++j) {
            model.insertNodeInto((ExplorerNode) vect.elementAt(j), depthAreaNode, depthAreaNode.getChildCount());
        }

        final TreePath tPath2 = new TreePath(model.getPathToRoot(reference));
        // Selection moves to reference only when a detached node was selected and viewMode is 2.
        // Otherwise the node is only made visible, and the selection is left as it is.
        if (basinSelected
                && viewMode == 2) {
            getResultsTree().setSelectionPath(tPath2);
        } else {
            getResultsTree().makeVisible(tPath2);
        }
    }

    void replaceMonteCarloNodesLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceMonteCarloNodesTask(basinKey, elementKey));
    }

    void refreshFrequencyDisplayLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new FrequencyDisplayRefresher(basinKey, elementKey));
    }

    void refreshEnsembleDisplayLater(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new EnsembleDisplayRefresher(basinKey, elementKey));
    }

    void rebuildTrialParamNodesLater(final String basinKey, final int type) {
        SwingUtilities.invokeLater(new TrialParameterNodesTask(this, basinKey, type));
    }

    void removeRunNode(final String basinKey) {
        SwingUtilities.invokeLater(new RemoveRunNodeTask2(basinKey));
    }

    void removeTrialNode(final String model) {
        SwingUtilities.invokeLater(new RebuildTreeNodeByIdTask(model));
    }

    void showReservoirNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new RebuildTreeNodeByPairTask(basinKey, elementKey));
    }

    void removeForecastNode(final String basinName) {
        SwingUtilities.invokeLater(new RebuildTreeNodeTask(basinName));
    }

    void removeMonteCarloNode(final String basinKey) {
        SwingUtilities.invokeLater(new RemoveMonteCarloNodeTask(basinKey));
    }

    void removeFrequencyNode(String basinKey) {
        SwingUtilities.invokeLater(new RebuildTreeNodeByNameTask(basinKey));
    }

    void removeEnsembleNode(final String basinKey) {
        SwingUtilities.invokeLater(new RebuildTreeNodeChildrenTask(basinKey));
    }

    /**
     * Selects the first tab.
     */
    final void selectFirstTab() {
        mainTabs.setSelectedIndex(0);
    }

    /**
     * Selects the second tab.
     */
    private void selectSecondTab() {
        mainTabs.setSelectedIndex(1);
    }

    /**
     * Adds a project tree node under the parent for each element of the basin
     * model, or, if the parent already has children, brings them in line with
     * the basin's elements.
     *
     * @param parent Parent node for children of the basin.
     * @param basinData Basin data.
     */
    private void populateBasinNodes(final ProjectListTreeNode parent, final BasinModel3 basinData) {
        BasinModel2 basinModel2 = basinData.getBasinModel();
        int i;
        try {
            try {
                // A parent with no children makes getFirstChild throw NoSuchElementException. The
                // empty catch sends that case on to the full build below.
                if (parent.getFirstChild() != null) {
                    List elements;
                    elements = basinModel2.getElementsOfType(ElementType.UNSPECIFIED);
                    ArrayList nodeNames;
                    // Only elements that have no node yet get one, queued through showBasinTab.
                    // Nodes that already exist are left untouched.
                    for (i = 0; i < elements.size(); i++) {
                        BasinElement2 element = (BasinElement2) elements.get(i);
                        if (getProjectTree().findNestedChild(basinData.name(),
                                element.getName()) != null) {
                            continue;
                        }
                        addBasinNodeLater(basinData.name(), element.getName());
                    }
                    // Child names are read now, before the queued additions run, so the list holds
                    // only nodes already in the tree.
                    nodeNames = new ArrayList();
                    for (i = 0; i < parent.getChildCount(); i++) {
                        NodeData n = (NodeData) ((ProjectListTreeNode) parent.getChildAt(i))
                                .getUserObject();
                        nodeNames.add(n.getElement().getName());
                    }
                    if (nodeNames.size() > 0) {
                        for (i = 0; i < elements.size(); i++) {
                            BasinElement2 element = (BasinElement2) elements
                                    .get(i);
                            // After every element name is taken out, the names left belong to
                            // nodes whose element no longer exists, and each of those is queued
                            // for removal. remove(Object) drops only one match per element name.
                            nodeNames.remove(element.getName());
                        }
                    }
                    for (i = 0; i < nodeNames.size(); i++) {
                        String nodeName = (String) nodeNames.get(i);
                        removeSubbasinNodeLater(basinData.name(), nodeName);
                    }
                    // Returning here skips the expandPath at the end of the method, but the
                    // finally block still releases basinData.
                    return;
                }
            } catch (NoSuchElementException ex) {
            }
            List elements = basinModel2.getElementsOfType(ElementType.UNSPECIFIED);
            int elementCount = elements.size();
            ProjectListTreeNode childNode = null;
            ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
            for (i = 0; i < elementCount; ++i) {
                BasinElement2 element = (BasinElement2) elements.get(i);
                ProjectEntry pe = new ProjectEntry();
                pe.setName(element.getName());
                pe.setDescription(element.getDescription());
                if (element.getElementType().equals(ElementType.SUBBASIN)) {
                    NodeData nd = new NodeData(NodeType.SUBBASIN, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addElementNodes(getProjectTree(), childNode,
                            basinModel2, element);
                } else if (element.getElementType().equals(ElementType.REACH)) {
                    NodeData nd = new NodeData(NodeType.REACH, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addRouteNodes(getProjectTree(), childNode,
                            basinModel2, element);
                } else if (element.getElementType().equals(ElementType.RESERVOIR)) {
                    NodeData nd = new NodeData(NodeType.RESERVOIR, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addReservoirNodes(getProjectTree(), childNode,
                            basinModel2, element);
                } else if (element.getElementType().equals(ElementType.DIVERSION)) {
                    NodeData nd = new NodeData(NodeType.DIVERSION, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addDiversionNodes(getProjectTree(), childNode,
                            basinModel2, element);
                } else if (element.getElementType().equals(ElementType.JUNCTION)) {
                    // Junction nodes, like sink nodes below, get no child nodes of their own.
                    NodeData nd = new NodeData(NodeType.JUNCTION, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                } else if (element.getElementType().equals(ElementType.SOURCE)) {
                    NodeData nd = new NodeData(NodeType.SOURCE, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addSourceNodes(getProjectTree(), childNode,
                            basinModel2, element);
                } else if (element.getElementType().equals(ElementType.SINK)) {
                    NodeData nd = new NodeData(NodeType.SINK, pe);
                    nd.setObserved(element.isComputationPoint());
                    childNode = new ProjectListTreeNode(nd);
                }
                if (childNode != null) {
                    // Appending at the current child count keeps the nodes in the order the
                    // element table returns them.
                    model.insertNodeInto(childNode, parent, parent.getChildCount());
                }
                // The reset means an element type that matches none of the branches adds no node,
                // instead of inserting the previous element's node a second time.
                childNode = null;
            }
        } finally {
            // release() runs on every path out of the try, including the early return and any
            // exception.
            basinData.release();
        }
        ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
        TreePath tPath2 = new TreePath(model.getPathToRoot(parent));
        getProjectTree().expandPath(tPath2);

    }

  /**
   * Adds the met model's child nodes to the project tree.
   * If the met model node already has children, only its subbasin nodes are
   * brought in line with the model. The node is expanded when updatePanel is true.
   */
  void addMetNodes(ProjectListTreeNode metModelTreeNode,MetModel model,boolean updatePanel) {
    //check if met model has gages or subbasins to process
    try {
      // A met model node that already has children is only reconciled against the model's station
      // list and the method returns early, so the type nodes (shortwave, precipitation and so on)
      // are never rebuilt here. When getFirstChild throws NoSuchElementException, the catch lets
      // the method fall through and build every child node.
      if(metModelTreeNode.getFirstChild()!=null) { //subbasins already added to met model
        // Elements of listStations are cast to MetComponent here but to SubbasinMet further down,
        // so the list must hold objects that satisfy both casts.
        List subbasinNames = model.listStations();
        for(int i =0; i < subbasinNames.size(); i++) {
          MetComponent mc = (MetComponent) subbasinNames.get(i);
          // The lookup is keyed by model name and station name, and addMetSubbasinNodeLater is called only
          // for stations that have no matching nested node.
          if (getProjectTree().findMetNestedChild(model.name(), mc.getName()) == null) {
            addMetSubbasinNodeLater(model.name(), mc.getName());
          } //make sure no duplicates
        } //end for

        //collect the subbasin nodes currently in the tree
        ArrayList children = new ArrayList();
        // Only METEOROLOGY_SUBBASIN children are gathered. The method-type nodes sit under the
        // same parent and must not be compared with station names.
        for (int i = 0; i < metModelTreeNode.getChildCount(); i++) {
          ProjectListTreeNode reachNode = (ProjectListTreeNode)metModelTreeNode.getChildAt(i);
          NodeData data = (NodeData)reachNode.getUserObject();
          if (data.getType().equals(NodeType.METEOROLOGY_SUBBASIN))
            children.add(data.getElement().getName());
        }

        //get rid of valid ones
        if (children.size()>0) {
          // ArrayList.remove(Object) drops only the first equal name. Example: tree names [A, B,
          // C] and model stations [A, C] leave [B]. If the tree held A twice, one A would remain
          // and be treated as no longer in the model.
          for (int i = 0; i < subbasinNames.size(); i++) {
            children.remove(((MetComponent)subbasinNames.get(i)).getName());
          }
        }

        //the remaining ones are no longer in the model
        for (int i = 0; i < children.size(); i++) {
          String nodeName = (String)children.get(i);
          removeMetNodeLater(model.name(), nodeName);

        }
        // Returning here skips the type-node construction and the expand step, so updatePanel has
        // no effect on a node that already had children.
        return;
      }
    } catch (NoSuchElementException e) {
      //no children yet
    }
    ShortwaveType shortWaveType = model.getShortwaveType();
    LongwaveMethod longWaveType = model.getLongwaveType();
    PrecipMethodType precipitationType = model.getPrecipMethodType();
    AirTemperatureType airTempType = model.getTemperatureType();
    WindSpeedMethod windType = model.getWindType();
    PressureMethod pressureType = model.getPressureType();
    DewPointMethodType dewPointType = model.getDewPointType();
    EtType etType = model.getEvapType();

    // Every type getter must return non-null, because both switch and equals throw
    // NullPointerException on null. Enum values not listed leave the flag false, so no node is
    // added for them.
    boolean addShortwaveNode = false;
    switch(shortWaveType) {
      case BRISTOW_CAMPBELL :
      case FAO_56_SORTWAVE :
      case GRIDDED_BRISTOW_CAMPBELL :
      case HARGREAVES :
      case GAGE_SHORTWAVE :
      case GRID_SHORTWAVE :
      case GRIDDED_HARGREAVES:
      case REDUCED_SOLAR_CONSTANT:
      case INTERPOLATED_SHORTWAVE:
          addShortwaveNode = true;
        break;
    }

    boolean addLongwaveNode = false;
    switch(longWaveType) {
      case FAO_56_LONGWAVE :
      case GAGE_LONGWAVE :
      case GRID_LONGWAVE :
      case STEFAN_BOLTZMANN_LONGWAVE :
      case INTERPOLATED_LONGWAVE:
          addLongwaveNode = true;
        break;
    }

    boolean addPrecipNode = false;
    if(precipitationType.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.GRIDDED_PRECIP))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.METSIM_PRECIP))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.HYPOTHETICAL_STORM))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.SPECIFIED_AVERAGE))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.STANDARD_PROJECT))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.HMR_52))
      addPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.WEIGHTED_GAGES)) {
      // A WEIGHTED_GAGES type is assumed to come with a WeightedGagesMethod from getPrecipMethod;
      // any other object fails the cast. Without indexing there is no top-level precipitation
      // node, but the subbasin and gages nodes are still added.
      WeightedGagesMethod method = (WeightedGagesMethod) model.getPrecipMethod();
      if(method.isUseIndexing())
        addPrecipNode = true;
    }
    else if(precipitationType.equals(PrecipMethodType.INTERPOLATED))
      addPrecipNode = true;

    boolean addAirTempNode = false;
    if(airTempType.equals(AirTemperatureType.GAGE_TEMPERATURE))
      addAirTempNode = true;
    else if(airTempType.equals(AirTemperatureType.GRID_TEMPERATURE))
      addAirTempNode = true;
    else if(airTempType.equals(AirTemperatureType.METSIM_TEMPERATURE))
      addAirTempNode = true;
    else if(airTempType.equals(AirTemperatureType.INTERPOLATED_TEMPERATURE))
      addAirTempNode = true;

    boolean addWindspeedNode = false;
    if(windType.equals(WindSpeedMethod.GAGE_WIND))
      addWindspeedNode = true;
    else if(windType.equals(WindSpeedMethod.GRID_WIND))
      addWindspeedNode = true;
    else if(windType.equals(WindSpeedMethod.INTERPOLATED_WIND))
      addWindspeedNode = true;

    boolean addAtmosphericPressureNode = false;
    if(pressureType.equals(PressureMethod.GAGE_PRESSURE))
      addAtmosphericPressureNode = true;
    else if(pressureType.equals(PressureMethod.GRID_PRESSURE))
      addAtmosphericPressureNode = true;
    else if(pressureType.equals(PressureMethod.INTERPOLATED_PRESSURE))
      addAtmosphericPressureNode = true;
    else if(pressureType.equals(PressureMethod.BAROMETRIC_PRESSURE))
      addAtmosphericPressureNode = true;

    boolean addDewPointTempNode = false;
    if(dewPointType.equals(DewPointMethodType.GAGE_DEW_POINT))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.GRID_DEW_POINT))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.GAGE_HUMIDITY))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.GRID_HUMIDITY))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_DEW_POINT))
      addDewPointTempNode = true;
    else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_HUMIDITY))
      addDewPointTempNode = true;
    else if (dewPointType.equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY))
      addDewPointTempNode =true;

    boolean addETNode = false;
    if(etType.equals(EtType.GRIDDED_PRIESTLEY_TAYLOR))
      addETNode = true;
    else if(etType.equals(EtType.SPECIFIED_ET))
      addETNode = true;
    else if(etType.equals(EtType.GRIDDED_PENMAN_MONTEITH))
      addETNode = true;
    else if(etType.equals(EtType.GRIDDED_HARGREAVES))
      addETNode = true;
    else if(etType.equals(EtType.GRIDDED_HAMON))
      addETNode = true;
    else if(etType.equals(EtType.ANNUAL_EVAP))
      addETNode = true;
    else if(etType.equals(EtType.INTERPOLATED_ET))
      addETNode = true;

    // The subbasin flags overlap with the top-level ones but are not the same. BRISTOW_CAMPBELL,
    // FAO_56_SORTWAVE and GRIDDED_BRISTOW_CAMPBELL yield both a top-level and a per-subbasin
    // shortwave node, while SHAPIRO_SHORTWAVE yields only the per-subbasin one.
    boolean addShortwaveSubbasinNode = false;
    switch(shortWaveType) {
      case BRISTOW_CAMPBELL :
      case FAO_56_SORTWAVE :
      case SHAPIRO_SHORTWAVE :
      case GRIDDED_BRISTOW_CAMPBELL :
        addShortwaveSubbasinNode = true;
        break;
    }

    // FAO_56_LONGWAVE is the only longwave type that gives both node levels; SATTERLUND gives only
    // the per-subbasin node.
    boolean addLongwaveSubbasinNode = false;
    switch(longWaveType) {
      case FAO_56_LONGWAVE :
      case SATTERLUND :
        addLongwaveSubbasinNode = true;
        break;
    }

    // FREQ_HYPOTHETICAL and HYPOTHETICAL_STORM also set addPrecipNode, so they get a precipitation
    // node at both levels.
    boolean addPrecipSubbasinNode = false;
    if(precipitationType.equals(PrecipMethodType.INVERSE_DISTANCE))
      addPrecipSubbasinNode = true;
    else if(precipitationType.equals(PrecipMethodType.WEIGHTED_GAGES))
      addPrecipSubbasinNode = true;
    else if (precipitationType.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
      addPrecipSubbasinNode = true;
    else if (precipitationType.equals(PrecipMethodType.HYPOTHETICAL_STORM))
      addPrecipSubbasinNode = true;

    boolean addETSubbasinNode = false;
    if(etType.equals(EtType.MONTHLY_EVAP))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.PRIESTLEY_TAYLOR))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.PENMAN_MONTEITH))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.HARGREAVES))
      addETSubbasinNode = true;
    else if (etType.equals(EtType.HAMON))
      addETSubbasinNode = true;

    // The gages node is tied to the two gage-based precipitation types. Both also set
    // addPrecipSubbasinNode, so subbasin nodes built for this flag are never left without
    // children.
    boolean addGagesPrecipNode = false;
    if(precipitationType.equals(PrecipMethodType.INVERSE_DISTANCE))
      addGagesPrecipNode = true;
    else if(precipitationType.equals(PrecipMethodType.WEIGHTED_GAGES))
      addGagesPrecipNode = true;

    // Every insertion appends at getChildCount, so the child order is fixed by the order of the
    // blocks below: shortwave, longwave, precipitation, air temperature, wind speed, pressure, dew
    // point, evapotranspiration, gages, then subbasins. Reordering the blocks reorders the tree.
    Object childNode = null;
    ProjectTreeModel treeModel = (ProjectTreeModel)getProjectTree().getModel();

// SHORTWAVE NODE

    if(addShortwaveNode) {
      ProjectEntry de = new ProjectEntry();
      de.setName(shortWaveType.getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.SHORTWAVE, de));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// LONGWAVE NODE
    if(addLongwaveNode) {
      ProjectEntry de = new ProjectEntry();
      de.setName(longWaveType.getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.LONGWAVE, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// PRECIPITATION NODE
    if(addPrecipNode) {
      // Each precipitation type that sets addPrecipNode has its own name branch here. A type added
      // to the flag test without a branch here would get a node with no name set.
      ProjectEntry de = new ProjectEntry();
      if(precipitationType.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
        de.setName(Messages.getText("Frequency_Name"));
      else if(precipitationType.equals(PrecipMethodType.GRIDDED_PRECIP))
        de.setName(Messages.getText("Grid_Name"));
      else if(precipitationType.equals(PrecipMethodType.METSIM_PRECIP))
        de.setName(Messages.getText("MetSimPrecip_Name"));
      else if(precipitationType.equals(PrecipMethodType.HYPOTHETICAL_STORM))
        de.setName(Messages.getText("Hypothetical_Name"));
      else if(precipitationType.equals(PrecipMethodType.SPECIFIED_AVERAGE))
        de.setName(Messages.getText("Hyeto_Name"));
      else if(precipitationType.equals(PrecipMethodType.STANDARD_PROJECT))
        de.setName(Messages.getText("SPS_Name"));
      else if(precipitationType.equals(PrecipMethodType.HMR_52))
        de.setName(Messages.getText("HMR52_Name"));
      else if(precipitationType.equals(PrecipMethodType.WEIGHTED_GAGES))
        de.setName(Messages.getText("Gages_Name"));
      else if(precipitationType.equals(PrecipMethodType.INTERPOLATED))
        de.setName(Messages.getText("InterpolationPrecip_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// AIR TEMPERATURE NODE
    if(addAirTempNode) {
      ProjectEntry de = new ProjectEntry();
      if(airTempType.equals(AirTemperatureType.GAGE_TEMPERATURE))
        de.setName(Messages.getText("GageAirTemperature_Name"));
      else if(airTempType.equals(AirTemperatureType.GRID_TEMPERATURE))
        de.setName(Messages.getText("GridAirTemperature_Name"));
      else if(airTempType.equals(AirTemperatureType.METSIM_TEMPERATURE))
        de.setName(Messages.getText("MetSimAirTemperature_Name"));
      else if(airTempType.equals(AirTemperatureType.INTERPOLATED_TEMPERATURE))
        de.setName(Messages.getText("InterpolatedAirTemperature_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.AIR_TEMPERATURE, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// WINDSPEED NODE
    if(addWindspeedNode) {
      ProjectEntry de = new ProjectEntry();
      if(windType.equals(WindSpeedMethod.GAGE_WIND))
        de.setName(Messages.getText("GageWindSpeed_Name"));
      else if(windType.equals(WindSpeedMethod.GRID_WIND))
        de.setName(Messages.getText("GridWindSpeed_Name"));
      else if(windType.equals(WindSpeedMethod.INTERPOLATED_WIND))
        de.setName(Messages.getText("InterpolatedWindSpeed_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.WINDSPEED, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// ATMOSPHERIC PRESSURE NODE
    if(addAtmosphericPressureNode) {
      ProjectEntry de = new ProjectEntry();
      if(pressureType.equals(PressureMethod.GAGE_PRESSURE))
        de.setName(Messages.getText("GageAtmosphericPressure_Name"));
      else if(pressureType.equals(PressureMethod.GRID_PRESSURE))
        de.setName(Messages.getText("GridAtmosphericPressure_Name"));
      else if(pressureType.equals(PressureMethod.INTERPOLATED_PRESSURE))
        de.setName(Messages.getText("InterpolatedAtmosphericPressure_Name"));
      else if(pressureType.equals(PressureMethod.BAROMETRIC_PRESSURE))
        de.setName(Messages.getText("BarometricAtmosphericPressure_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.AIR_PRESSURE, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// DEW POINT TEMPERATURE NODE
    if(addDewPointTempNode) {
      ProjectEntry de = new ProjectEntry();
      if(dewPointType.equals(DewPointMethodType.GAGE_DEW_POINT))
        de.setName(Messages.getText("GageDewPoint_Name"));
      else if(dewPointType.equals(DewPointMethodType.GRID_DEW_POINT))
        de.setName(Messages.getText("GridDewPoint_Name"));
      else if(dewPointType.equals(DewPointMethodType.GAGE_HUMIDITY))
        de.setName(Messages.getText("GageHumidity_Name"));
      else if(dewPointType.equals(DewPointMethodType.GRID_HUMIDITY))
        de.setName(Messages.getText("GridHumidity_Name"));
      else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_DEW_POINT))
        de.setName(Messages.getText("InterpolatedDewPoint_Name"));
      else if(dewPointType.equals(DewPointMethodType.INTERPOLATED_HUMIDITY))
        de.setName(Messages.getText("InterpolatedHumidity_Name"));
      else if (dewPointType.equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY))
        de.setName(Messages.getText("PrecipitationIndexHumidity_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.DEW_POINT_TEMPERATURE, de));
      treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                         metModelTreeNode.getChildCount());
    }

// EVAPOTRANSPIRATION NODE
    if(addETNode) {

      ProjectEntry de = new ProjectEntry();
      if(etType.equals(EtType.GRIDDED_PRIESTLEY_TAYLOR))
        de.setName(Messages.getText("GridPriestTaylorET_Name"));
      else if(etType.equals(EtType.SPECIFIED_ET))
        de.setName(Messages.getText("SpecifiedET_Name"));
      else if(etType.equals(EtType.GRIDDED_PENMAN_MONTEITH))
        de.setName(Messages.getText("GridPenmanMonteithET_Name"));
      else if(etType.equals(EtType.INTERPOLATED_ET))
        de.setName(Messages.getText("InterpolatedEt_Name"));
      else if(etType.equals(EtType.GRIDDED_HAMON))
        de.setName(Messages.getText("GridHamonET_Name"));
      else if(etType.equals(EtType.GRIDDED_HARGREAVES))
        de.setName(Messages.getText("GridHargreavesET_Name"));
      else if(etType.equals(EtType.ANNUAL_EVAP))
        de.setName(Messages.getText("AnnualEt_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.EVAPOTRANSPIRATION, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// Gages-Precipitation Node
    if(addGagesPrecipNode) {
      ProjectEntry de = new ProjectEntry();
      de.setName(Messages.getText("PE1_Met_GagesPrecip"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.MET_PRECIP_GAGE, de));

      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                           metModelTreeNode.getChildCount());
    }

// Subbasin nodes
    if(addGagesPrecipNode || addShortwaveSubbasinNode || addLongwaveSubbasinNode || addPrecipSubbasinNode ||
       addETSubbasinNode) {
      List subbasins = model.listStations();
      SubbasinMet currentStation = null;
      // A null or empty station list adds no subbasin nodes, even when the flags ask for them.
      if(subbasins != null && subbasins.size() > 0) {
        // This sorts the list returned by listStations in place with GageRecordComparator, so
        // subbasin nodes appear in comparator order rather than in model order.
        Collections.sort(subbasins, new GageRecordComparator());
        for(int i = 0; i < subbasins.size(); i++) {
          currentStation = (SubbasinMet)subbasins.get(i);
          //add the subbasin to the tree
          String station = new String(currentStation.getName());
          ProjectEntry entry = new ProjectEntry();
          entry.setName(station);
          childNode = new ProjectListTreeNode(new NodeData(NodeType.METEOROLOGY_SUBBASIN, entry));
          if(childNode != null) {
            treeModel.insertNodeInto((ProjectListTreeNode)childNode, metModelTreeNode,
                               metModelTreeNode.getChildCount());
            // The subbasin node is inserted into the model before its children are added, so the
            // children are inserted under a node that the tree model already contains.
            addMetSubbasinNodes((ProjectListTreeNode)childNode, currentStation, model, addShortwaveSubbasinNode,
                                addLongwaveSubbasinNode, addPrecipSubbasinNode,
                                addETSubbasinNode);
          }
        }
      }
    }

    // The path is built from the root so that expandPath can reach a met model node nested
    // anywhere in the tree.
    if(updatePanel == true) {
     TreePath path = new TreePath(treeModel.getPathToRoot(metModelTreeNode));
     getProjectTree().expandPath(path);
    }
  } //end addMetNodes

  /**
   * Adds the per-subbasin method nodes under one subbasin node in the fixed order shortwave,
   * longwave, precipitation, evapotranspiration. Display names are read from the model again
   * rather than passed in, so they reflect the model's types at the time of the call. The gage
   * parameter is not read here.
   */
  private void addMetSubbasinNodes(ProjectListTreeNode metSubbasinNode,
                                   SubbasinMet gage,
                                   MetModel model,
                                   boolean addShortwaveSubbasinNode,
                                   boolean addLongwaveSubbasinNode,
                                   boolean addPrecipSubbasinNode,
                                   boolean addETSubbasinNode) {


    Object childNode = null;
    ProjectTreeModel treeModel = (ProjectTreeModel)getProjectTree().getModel();

    if(addShortwaveSubbasinNode) {
      ProjectEntry se = new ProjectEntry();
      se.setName(model.getShortwaveType().getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.SHORTWAVE_SUBBASIN, se));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
    if(addLongwaveSubbasinNode) {
      ProjectEntry le = new ProjectEntry();
      le.setName(model.getLongwaveType().getDisplayName());
      childNode = new ProjectListTreeNode(new NodeData(NodeType.LONGWAVE_SUBBASIN, le));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
    if(addPrecipSubbasinNode) {
      ProjectEntry pe = new ProjectEntry();
      // This is a separate if, not part of the chain below. For INVERSE_DISTANCE none of the
      // following tests match, so the inverse name set here is kept.
      if(model.getPrecipMethodType().equals(PrecipMethodType.INVERSE_DISTANCE))
        pe.setName(Messages.getText("Inverse_Name"));
      if(model.getPrecipMethodType().equals(PrecipMethodType.WEIGHTED_GAGES))
        pe.setName(Messages.getText("Gages_Name"));
      else if((model.getPrecipMethodType().equals(PrecipMethodType.FREQ_HYPOTHETICAL)))
        pe.setName(Messages.getText("Frequency_Name"));
      else if((model.getPrecipMethodType().equals(PrecipMethodType.HYPOTHETICAL_STORM)))
        pe.setName(Messages.getText("Hypothetical_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION_SUBBASIN, pe));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
    if(addETSubbasinNode) {
      ProjectEntry ee = new ProjectEntry();
      // Only the five types that set addETSubbasinNode have names here, which matches the flag
      // test in addMetNodes.
      if(model.getEvapType().equals(EtType.MONTHLY_EVAP))
        ee.setName(Messages.getText("MonthlyET_Name"));
      else if(model.getEvapType().equals(EtType.PRIESTLEY_TAYLOR))
        ee.setName(Messages.getText("PriestTaylorET_Name"));
      else if(model.getEvapType().equals(EtType.PENMAN_MONTEITH))
        ee.setName(Messages.getText("PenmanMonteithET_Name"));
      else if(model.getEvapType().equals(EtType.HARGREAVES))
        ee.setName(Messages.getText("HargreavesET_Name"));
      else if(model.getEvapType().equals(EtType.HAMON))
        ee.setName(Messages.getText("HamonET_Name"));
      childNode = new ProjectListTreeNode(new NodeData(NodeType.EVAPOTRANS_SUBBASIN, ee));
      if(childNode != null)
        treeModel.insertNodeInto((ProjectListTreeNode)childNode, metSubbasinNode,
                           metSubbasinNode.getChildCount());
    }
  }
    private MetProxy metProxy;
    DataSetListener sourcePanel;
    DataCollectionForwarder depotPanel;
    TreeView branchPanel;
    private JScrollPane projectScroll;
    BasinEditorPanel3 staccatoPanel;
    private ElementOptionsPanel skyPanel;
    private JScrollPane attaccaTabScroll;
    private UncertaintyParmPanel tempoPanel;
    private JScrollPane tempoScroll;

    /**
     * Adds the run, trial, forecast, depth-area, uncertainty, frequency and
     * ensemble group nodes, with their entries, to a compute tree node.
     */
    private void addAnalysisNodes(AnalysisTreeNode computeNode) {
        DepthTreeModel computeTreeModel = (DepthTreeModel) getComputeTree().getModel();

        // A group node is added only when its manager exists and holds at least one entry, so
        // empty groups never appear. Groups are appended in the order of this method: runs,
        // trials, forecasts, depth-area, uncertainty, frequency, ensemble.
        RunManager runManager = project.getRunManager();
        if ((runManager != null) && (runManager.getRuns().size() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Run")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            // The sort works on a new list, so the manager's own collection keeps its order.
            // Appending at getChildCount() makes the tree follow the sorted order.
            List runs = new ArrayList<>(runManager.getRuns());
            Collections.sort(runs, new ProjectRunComparator());
            int count = runs.size();
            for (int index = 0; index < count; ++index) {
                RunProject run = (RunProject) runs.get(index);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(run.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.RUN, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        OptimizationCollection optimizationManager = project.getOptimizationManager();
        if ((optimizationManager != null) && (optimizationManager.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Trial")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            for (TrialProject trial : optimizationManager.getSortedOptimizations()) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(trial.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.OPTIMIZATION_TRIAL, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        ForecastManager forecastManager = project.getForecastManager();
        if ((forecastManager != null) && (forecastManager.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Forecast")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            List forecasts = new ArrayList<>(forecastManager.getAlternatives());
            Collections.sort(forecasts, new ForecastComparator());
            int count = forecasts.size();
            for (int index = 0; index < count; ++index) {
                Forecast forecast = (Forecast) forecasts.get(index);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(forecast.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.FORECAST_ALTERNATIVE, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        DepthAreaManager depthAreaManager = project.getDepthAreaAnalysisManager();
        if ((depthAreaManager != null) && (depthAreaManager.getCount() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_DepthArea")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            List analyses = new ArrayList<>(depthAreaManager.listAnalyses());
            Collections.sort(analyses, new DepthAreaComparator());
            int count = analyses.size();
            for (int index = 0; index < count; ++index) {
                DepthAreaAnalysis analysis = (DepthAreaAnalysis) analyses.get(index);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(analysis.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.DEPTH_AREA_ANALYSIS, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        MonteCarloStore monteCarloManager = project.getMonteCarloManager();
        if (monteCarloManager != null && monteCarloManager.getComponentCount() > 0) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Uncertainty")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            List analyses = new ArrayList<>(monteCarloManager.getComponents());
            Collections.sort(analyses, new MonteCarloComparator());
            int count = analyses.size();
            for (int index = 0; index < count; ++index) {
                MonteCarloAnalysis analysis = (MonteCarloAnalysis) analyses.get(index);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(analysis.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.UNCERTAINTY_ANALYSIS, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        FrequencyAnalysisManager frequencyManager = project.getFrequencyAnalysisManager();
        if ((frequencyManager != null) && (frequencyManager.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Frequency")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            List analyses = new ArrayList<>(frequencyManager.getAnalyses());
            analyses.sort(new FrequencyComparator());
            for (FrequencyAnalysis analysis : (List<FrequencyAnalysis>) analyses) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(analysis.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.FREQUENCY_ANALYSIS, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        EnsembleManager ensembleManager = project.getEnsembleAnalysisManager();
        if ((ensembleManager != null) && (ensembleManager.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Ensemble")); //$NON-NLS-1$
            AnalysisTreeNode groupNode = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            computeTreeModel.insertNodeInto(groupNode, computeNode, computeNode.getChildCount());
            List ensembles = new ArrayList<>(ensembleManager.getEnsembles());
            ensembles.sort(new EnsembleComparator());
            for (EnsembleAnalysis ensemble : (List<EnsembleAnalysis>) ensembles) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(ensemble.getName());
                computeTreeModel.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.ENSEMBLE_ANALYSIS, nsData)), groupNode, groupNode.getChildCount());
            }
        }

        // The scroll targets the first group only when at least one group was added. With no
        // analyses, getFirstChild is never reached.
        if (computeNode.getChildCount() > 0) {
            AnalysisTreeNode firstGroup = (AnalysisTreeNode) computeNode.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(firstGroup.getPath()));
        }
    }

    /**
     * Adds parameter nodes to an optimization trial node.
     */
    private void addTrialParameterNodes(AnalysisTreeNode parentNode) {
        // Nodes are filled only once. A node that already has children is left as is, so repeated
        // expansion does not add duplicate parameter nodes.
        if (parentNode.getChildCount() > 0) {
            return;
        }

        DepthTreeModel computeTreeModel =
                (DepthTreeModel) getComputeTree().getModel();

        NodeData nodeData =
                (NodeData) parentNode.getUserObject();
        String trialName =
                nodeData.getElement().getName();
        TrialProject trial =
                project.getOptimizationManager().findByName(trialName);

        List parameters =
                null;
        parameters = trial.getOptimizationVariables();

        if (parameters != null && parameters.size() > 0) {

            //create data parameter nodes
            ProjectEntry entry;
            StringBuilder label;
            AnalysisTreeNode childNode;
            // Parameters are numbered from 1, and the same 1-based number is stored as the entry
            // value. Three variables give the labels "<TrialParam> 1", "<TrialParam> 2" and
            // "<TrialParam> 3" with values 1, 2 and 3.
            for (int index = 1; index <= parameters.size(); index++) {
                entry = new ProjectEntry();
                label = new StringBuilder(
                        Messages.getText("PE2_TrialParam")); //$NON-NLS-1$
                label.append(" ");
                label.append(Integer.toString(index));
                entry.setName(label.toString());
                entry.setValue(Integer.valueOf(index));

                childNode = new AnalysisTreeNode(new NodeData(
                        NodeType.TRIAL_PARAMETER, entry));
                if (childNode != null) {
                    computeTreeModel.insertNodeInto(childNode, parentNode,
                            parentNode.getChildCount());
                }
            }
        }

        //  scroll to the first node
        try {
            // When no parameter nodes were added, getFirstChild throws NoSuchElementException. The
            // catch then skips the scroll and leaves the node empty.
            AnalysisTreeNode childNode = (AnalysisTreeNode) parentNode.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(childNode.getPath()));
        } catch (NoSuchElementException noChild) {

        }
    }

    /**
     * Adds parameter nodes to an uncertainty analysis node.
     */
    private void addUncertaintyParameterNodes(AnalysisTreeNode parentNode) {
        // Nodes are filled only once. A node that already has children is left as is, so repeated
        // expansion does not add duplicate parameter nodes.
        if (parentNode.getChildCount() > 0) {
            return;
        }

        DepthTreeModel computeTreeModel =
                (DepthTreeModel) getComputeTree().getModel();

        NodeData nodeData =
                (NodeData) parentNode.getUserObject();
        String analysisName =
                nodeData.getElement().getName();
        MonteCarloAnalysis analysis =
                project.getMonteCarloManager().findComponent(analysisName);

        List parameters =
                null;
        parameters = analysis.getParameterList();

        if (parameters != null && parameters.size() > 0) {

            //create data parameter nodes
            ProjectEntry entry;
            AnalysisTreeNode childNode;
            // The loop index is 0-based and the label adds 1, so two parameters give
            // "<UncertaintyParam> 1" and "<UncertaintyParam> 2". Unlike trial parameters, no value
            // is stored on the entry.
            for (int index = 0; index < parameters.size(); index++) {
                entry = new ProjectEntry();
                entry.setName(Messages.getText("PE2_UncertaintyParam") //$NON-NLS-1$
                        + " " + Integer.toString(index + 1));

                childNode = new AnalysisTreeNode(new NodeData(
                        NodeType.UNCERTAINTY_PARAMETER, entry));
                if (childNode != null) {
                    computeTreeModel.insertNodeInto(childNode, parentNode,
                            parentNode.getChildCount());
                }
            }
        }

        //  scroll to the first node
        try {
            // When no parameter nodes were added, getFirstChild throws NoSuchElementException. The
            // catch then skips the scroll.
            AnalysisTreeNode childNode = (AnalysisTreeNode) parentNode.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(childNode.getPath()));
        } catch (NoSuchElementException noChild) {

        }
    }


    /**
     * Adds ordinate nodes to a frequency analysis node.
     */
    private void addFrequencyOrdinateNodes(AnalysisTreeNode parentNode) {
        // Nodes are filled only once. A node that already has children is left as is, so repeated
        // expansion does not add duplicate ordinate nodes.
        if (parentNode.getChildCount() > 0) {
            return;
        }

        DepthTreeModel computeTreeModel =
                (DepthTreeModel) getComputeTree().getModel();

        NodeData nodeData =
                (NodeData) parentNode.getUserObject();
        String analysisName =
                nodeData.getElement().getName();
        List ordinates =
                project.getFrequencyAnalysisManager().findAnalysis(analysisName).getElements();

        if (ordinates != null && ordinates.size() > 0) {

            //create data parameter nodes
            ProjectEntry entry;
            AnalysisTreeNode childNode;
            for (int index = 0; index < ordinates.size(); index++) {
                entry = new ProjectEntry();
                // Every element of the analysis is cast to AnalysisPoint, so any other element
                // type fails here with ClassCastException.
                entry.setName(((AnalysisPoint) ordinates.get(index))
                        .getOrdinateName());

                childNode = new AnalysisTreeNode(new NodeData(
                        NodeType.FREQUENCY_ORDINATE, entry));
                computeTreeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
            }
        }

        // The child count is checked first so that getFirstChild is never called on a node with no
        // ordinates.
        if (parentNode.getChildCount() > 0) {
            AnalysisTreeNode childNode = (AnalysisTreeNode) parentNode.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(childNode.getPath()));
        }
    }

    /**
     * Adds the run, trial, forecast, depth-area, uncertainty, frequency and
     * ensemble group nodes, with their result entries, to a results tree node.
     */
    private void addAnalysisTreeItems(ExplorerNode resultsNode) {
        DataDisplayInfo displayInfo;
        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) getResultsTree().getModel();

        // The groups and their order match addAnalysisNodes. Here, though, each entry also carries
        // a DataDisplayInfo that holds its compute type and name, with empty strings for the
        // remaining fields.
        RunManager runManager = project.getRunManager();
        if ((runManager != null) && (runManager.getRuns().size() > 0)) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_Runs")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List runs = new ArrayList<>(runManager.getRuns());
            Collections.sort(runs, new ProjectRunComparator());
            int runCount = runs.size();
            for (int index = 0; index < runCount; ++index) {
                RunProject run = (RunProject) runs.get(index);
                ProjectEntry runEntry = new ProjectEntry();
                runEntry.setName(run.getName());
                displayInfo = new DataDisplayInfo(ComputeType.RUN,
                        run.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                runEntry.setValue(displayInfo);
                ExplorerNode runNode =
                        new ExplorerNode(new NodeData(NodeType.RUN, runEntry));
                resultsTreeModel.insertNodeInto(runNode, groupNode, groupNode.getChildCount());
                // refreshHasData is called only after the node has been inserted under its group.
                runNode.refreshHasData();
            }
        }

        OptimizationCollection optimizationManager =
                project.getOptimizationManager();
        if (optimizationManager != null && optimizationManager.count() > 0) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_Trial")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List trials = optimizationManager.getSortedOptimizations();
            Collections.sort(trials, new OptimizationComparator());
            int trialCount = trials.size();
            for (int index = 0; index < trialCount; ++index) {
                TrialProject trial = (TrialProject) trials.get(index);
                ProjectEntry trialEntry = new ProjectEntry();
                trialEntry.setName(trial.getName());
                displayInfo = new DataDisplayInfo(ComputeType.TRIAL,
                        trial.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                trialEntry.setValue(displayInfo);
                ExplorerNode trialNode = new ExplorerNode(
                        new NodeData(NodeType.OPTIMIZATION_TRIAL, trialEntry));
                resultsTreeModel.insertNodeInto(trialNode, groupNode, groupNode.getChildCount());
                trialNode.refreshHasData();
            }
        }

        ForecastManager forecastManager = project.getForecastManager();
        if (forecastManager != null && forecastManager.count() > 0) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_Forecasts")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List forecasts = new ArrayList<>(forecastManager.getAlternatives());
            Collections.sort(forecasts, new ForecastComparator());
            for (Forecast forecast : (List<Forecast>) forecasts) {
                List computes = forecast.getComputes();
                Collections.sort(computes, new VariantComparator());
                ProjectEntry container = new ProjectEntry();
                // The forecast node's label depends on its computes. With no computes, or a single
                // compute whose variant name is empty, it is just the forecast name. Otherwise the
                // default label is appended in parentheses. For example, variants "" and "A" give
                // "F (default)" and "F (A)". Variants "A" and "B" give "F (default)", "F (A)" and
                // "F (B)", so the default node is present even when no empty variant exists.
                if (computes.size() == 0) {
                    container.setName(forecast.getName());
                } else if (computes.size() == 1
                        && ((SimulationVariant) computes.get(0)).getSimulationVariant().length() == 0) {
                    container.setName(forecast.getName());
                } else {
                    StringBuilder label = new StringBuilder();
                    label.append(forecast.getName());
                    label.append(" (");
                    label.append(Messages.getText("MainFrame_CurrentCompute_ForecastDefault")); //$NON-NLS-1$
                    label.append(")");
                    container.setName(label.toString());
                }
                displayInfo = new DataDisplayInfo(ComputeType.FORECAST, forecast.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                container.setValue(displayInfo);
                ExplorerNode forecastNode = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, container));
                resultsTreeModel.insertNodeInto(forecastNode, groupNode, groupNode.getChildCount());
                forecastNode.refreshHasData();
                // Each named variant becomes its own node beside the forecast node in the same
                // group, not a child of it. Computes with an empty variant name are skipped here,
                // because the forecast node above already stands for them.
                for (SimulationVariant variant : (List<SimulationVariant>) computes) {
                    if (variant.getSimulationVariant().length() == 0) {
                        continue;
                    }
                    ProjectEntry variantEntry = new ProjectEntry();
                    StringBuilder variantLabel = new StringBuilder();
                    variantLabel.append(forecast.getName());
                    variantLabel.append(" (");
                    variantLabel.append(variant.getSimulationVariant());
                    variantLabel.append(")");
                    variantEntry.setName(variantLabel.toString());
                    // Only variant nodes carry the variant name in their display info. The
                    // forecast node above passes an empty variant, so both kinds of node point at
                    // the same forecast but at different computes.
                    displayInfo = new DataDisplayInfo(ComputeType.FORECAST, forecast.getName(), variant.getSimulationVariant(), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
                    variantEntry.setValue(displayInfo);
                    ExplorerNode variantNode = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, variantEntry));
                    resultsTreeModel.insertNodeInto(variantNode, groupNode, groupNode.getChildCount());
                    variantNode.refreshHasData();
                }
            }
        }

        DepthAreaManager depthAreaManager = project.getDepthAreaAnalysisManager();
        if (depthAreaManager != null && depthAreaManager.getCount() > 0) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_DepthArea")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List analyses = new ArrayList<>(depthAreaManager.listAnalyses());
            Collections.sort(analyses, new DepthAreaComparator());
            int analysisCount = analyses.size();
            for (int index = 0; index < analysisCount; ++index) {
                DepthAreaAnalysis analysis = (DepthAreaAnalysis) analyses.get(index);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(analysis.getName());
                displayInfo = new DataDisplayInfo(ComputeType.DEPTH_AREA, analysis.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nsData.setValue(displayInfo);
                ExplorerNode analysisNode = new ExplorerNode(new NodeData(NodeType.DEPTH_AREA_ANALYSIS, nsData));
                resultsTreeModel.insertNodeInto(analysisNode, groupNode, groupNode.getChildCount());
                analysisNode.refreshHasData();
            }
        }

        MonteCarloStore monteCarloManager = project.getMonteCarloManager();
        if (monteCarloManager != null && monteCarloManager.getComponentCount() > 0) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_Uncertainty")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List analyses = new ArrayList<>(monteCarloManager.getComponents());
            Collections.sort(analyses, new MonteCarloComparator());
            int analysisCount = analyses.size();
            for (int index = 0; index < analysisCount; ++index) {
                MonteCarloAnalysis analysis = (MonteCarloAnalysis) analyses.get(index);
                ProjectEntry analysisEntry = new ProjectEntry();
                analysisEntry.setName(analysis.getName());
                displayInfo = new DataDisplayInfo(ComputeType.MONTE_CARLO, analysis.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                analysisEntry.setValue(displayInfo);
                ExplorerNode analysisNode = new ExplorerNode(new NodeData(NodeType.UNCERTAINTY_ANALYSIS, analysisEntry));
                resultsTreeModel.insertNodeInto(analysisNode, groupNode, groupNode.getChildCount());
                analysisNode.refreshHasData();
            }
        }

        FrequencyAnalysisManager frequencyManager = project.getFrequencyAnalysisManager();
        if (frequencyManager != null && frequencyManager.count() > 0) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_Frequency")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List analyses = new ArrayList<>(frequencyManager.getAnalyses());
            analyses.sort(new FrequencyComparator());
            int analysisCount = analyses.size();
            for (int index = 0; index < analysisCount; ++index) {
                FrequencyAnalysis analysis = (FrequencyAnalysis) analyses.get(index);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(analysis.getName());
                displayInfo = new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS, analysis.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nsData.setValue(displayInfo);
                ExplorerNode analysisNode = new ExplorerNode(new NodeData(NodeType.FREQUENCY_ANALYSIS, nsData));
                resultsTreeModel.insertNodeInto(analysisNode, groupNode, groupNode.getChildCount());
                analysisNode.refreshHasData();
            }
        }

        EnsembleManager ensembleManager = project.getEnsembleAnalysisManager();
        if (ensembleManager != null && ensembleManager.count() > 0) {
            ProjectEntry groupEntry = new ProjectEntry();
            groupEntry.setName(Messages.getText("PE3_Ensemble")); //$NON-NLS-1$
            ExplorerNode groupNode = new ExplorerNode(new NodeData(NodeType.UNDEFINED, groupEntry));
            resultsTreeModel.insertNodeInto(groupNode, resultsNode, resultsNode.getChildCount());
            List ensembles = new ArrayList<>(ensembleManager.getEnsembles());
            ensembles.sort(new EnsembleComparator());
            for (EnsembleAnalysis analysis : (List<EnsembleAnalysis>) ensembles) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(analysis.getName());
                displayInfo = new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS, analysis.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nsData.setValue(displayInfo);
                ExplorerNode analysisNode = new ExplorerNode(new NodeData(NodeType.ENSEMBLE_ANALYSIS, nsData));
                resultsTreeModel.insertNodeInto(analysisNode, groupNode, groupNode.getChildCount());
                analysisNode.refreshHasData();
            }
        }

        // The scroll targets the first group only when at least one group was added.
        if (resultsNode.getChildCount() > 0) {
            ExplorerNode firstGroup = (ExplorerNode) resultsNode.getFirstChild();
            getResultsTree().scrollPathToVisible(new TreePath(firstGroup.getPath()));
        }
    }

    /**
     * Shows the project tab, unless it is already displayed.
     */
    private void showProjectTab() {
        //check if tab already displayed
        if (tabbedPane.indexOfComponent(projectScroll) != -1) {
            // An existing project tab is kept, so its tree view is not rebuilt.
            return;
        }

        //close all
        closeProject2();
        branchPanel = new TreeView(project);
        projectScroll = new JScrollPane(branchPanel);
        projectScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Project_NN"), null, projectScroll, null); //$NON-NLS-1$

        //select the new tab
        tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(projectScroll));
    }

    /**
     * Selects the basin named by the node and opens its editor tab. Returns false when no basin
     * model is found for that name. In that case the tabs are left unchanged.
     */
    private boolean showBasinTab(ProjectListTreeNode basinNode) {
        setBasinStation(((NodeData) basinNode.getUserObject()).getElement()
                .getName());
        if (getBasinProxy2() == null) {
            return false;
        }

        // Basin nodes are populated before any tab is closed or opened.
        populateBasinNodes(basinNode, getBasinProxy2());

        //check if editor is already displayed
        if (tabbedPane.indexOfComponent(basinEditorScroll) == -1) {
            //no editor displayed
            closeProject2();

        } else {
            // If a basin editor is already showing, tabs are removed through removeTabsMatching
            // instead of closing everything.
            removeTabsMatching("");
        }

        // The basin model is fetched again after the tabs are changed, and this same instance is
        // handed to both the editor and the sediment tab.
        final BasinModel3 basinModel = getBasinProxy2();

        basinEditorPanel = new BasinEditorPanel3(basinModel);
        basinEditorScroll = new JScrollPane(basinEditorPanel);
        basinEditorScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Basin_Model_NN"), IconStore.getIcon("EX_Basin"), basinEditorScroll, null); //$NON-NLS-1$ //$NON-NLS-2$

        // The sediment tab is added before the basin tab is selected. Selection therefore ends on
        // the basin editor even when a sediment tab appears.
        addSedimentTab(basinModel);

        //select the new tab
        tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(basinEditorScroll));
        return true;
    }

    /**
     * Adds the sediment editor tab only when sediment routing is enabled on the basin model.
     */
    private void addSedimentTab(BasinModel3 basin) {
        BasinModel2 model = basin.acquireModel();

        try {
            if (model.isSedimentRoutingEnabled()) {
                sedimentBasinPanel = new SedimentBasinPanel(model);
                sedimentScroll = new JScrollPane(sedimentBasinPanel);
                sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                // The sediment tab is inserted at the index countHeadTabs() returns rather than
                // appended. This keeps it ahead of any tabs added later. It only appears when
                // sediment routing is enabled.
                tabbedPane.insertTab(Messages.getText("BasinSed_NN"), null, sedimentScroll, null, countHeadTabs()); //$NON-NLS-1$
            }

        } finally {
            // The model from acquireModel is released in finally, so release runs even when the
            // panel or tab construction throws. Any new use of the model must stay inside this try
            // block.
            basin.release();
        }
    }

    private SinkPanel sinkPanel;

    private final List<BasePanel> basePanelsList = new ArrayList<BasePanel>();
    private SpillwayStructureEditor spillwayStructureEditor;

    private boolean showSink(ProjectListTreeNode node)
    {

        // Find the parent node. The parent will be the model this sink is in...
        setBasinStation(((NodeData)((ProjectListTreeNode)node.getParent()).getUserObject()).getElement().getName());

        // get model but exit here if no model...
        if (getBasinProxy2() == null)
        { return false; }
        BasinModel2 basinModel = getBasinProxy2().acquireModel();
        try
        {

            // ...find the sink...
            Sink sink = (Sink)basinModel.findElementByName(((NodeData)node.getUserObject()).getElement().getName());
            int index;

            // Now work in our own tabbed pane...
            // ...close the project if necessary
            if (tabbedPane.indexOfComponent(sinkScroll) == -1)
            {
                closeProject2();
            } else
            {
                // remove the only element we want to replace...
                removeSinkTabs("");

            }

            // show the editor for the component
            sinkPanel = new SinkPanel(sink, basinModel);

            // Add tab and select it...
            sinkScroll = new JScrollPane(sinkPanel);
            sinkScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementSink_Tab"), IconStore.getIcon("EX_Sink"), sinkScroll, null);
            sinkOptionsPanel = new ElementOptionsPanel(sink, basinModel);
            sinkOptionsScroll = new JScrollPane(sinkOptionsPanel);
            sinkOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, sinkOptionsScroll, null);
            // Tabs are found by component rather than by a fixed number, because optional tabs
            // shift the positions.
            index = tabbedPane.indexOfComponent(sinkScroll);
            tabbedPane.setSelectedIndex(index);

        }
        // finally release the model
        finally
        {
            // Every acquireModel must be paired with release. Doing it in finally keeps the pair
            // intact when building an editor throws.
            getBasinProxy2().release();
        }

        return true;

    }

    private boolean showReservoir(ProjectListTreeNode node)
    {

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        setBasinStation(((NodeData)((ProjectListTreeNode) node.getParent()).getUserObject()).getElement().getName());

        // get model but exit here if no model...
        if (getBasinProxy2() == null)
        {
            return false;
        }
        // The proxy is kept in a local variable so release() goes to the same proxy the model was
        // acquired from, even if the basin station changes inside the try.
        final BasinModel3 bp3 = getBasinProxy2();
        BasinModel2 basinModel = bp3.acquireModel();

        try
        {
            // ...find the reservoir...
            Reservoir reservoir = (Reservoir)basinModel.findElementByName(((NodeData)node.getUserObject()).getElement().getName());
            int index;

            // Now work in our own tabbed pane...
            // ...close the project if necessary
            if (tabbedPane.indexOfComponent(reservoirScroll) == -1)
            {
                closeProject2();
            } else
            {
                // remove the tabs we want to replace...
                removeReservoirTabs("");
            }

            // show the editor for the component

            reservoirEditor = new BasinTable(reservoir, basinModel);
            reservoirScroll = new JScrollPane(reservoirEditor);
            reservoirScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementReservoir_Tab"), IconStore.getIcon("EX_Reservoir"), reservoirScroll, null);
            // The extra tab is only added when the reservoir has its spillway enabled. Position -1
            // is passed through unchanged.
            if (reservoir.isSedimentEnabled())
            {
                addReservoirSedimentTab(reservoir, basinModel, -1);
            }
            depthAreaPanel = new ElementOptionsPanel(reservoir, basinModel);
            reservoirOptionsScroll = new JScrollPane(depthAreaPanel);
            reservoirOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, reservoirOptionsScroll, null);
            index = tabbedPane.indexOfComponent(reservoirScroll);
            tabbedPane.setSelectedIndex(index);

        }
        // finally release the model
        finally
        {
            bp3.release();
        }

        return true;

    }

    private boolean showStorage(ProjectListTreeNode node)
    {
        // first show reservoir
        ProjectListTreeNode reservoirNode = node.findAncestorOfType(NodeType.RESERVOIR);
        // showReservoir rebuilds the base tabs and releases the model before returning. The model
        // is then acquired again here for the storage-specific tabs.
        if (reservoirNode == null || !showReservoir(reservoirNode))
            return false;

        // now open model and find reservoir
        final BasinModel3 bp3 = getBasinProxy2();
        if (bp3 == null)
            return false;
        BasinModel2 model = bp3.acquireModel();

        try
        {
            Reservoir reservoir = findReservoir(model, reservoirNode);
            // Returning from inside the try still runs the finally block, so the model is released
            // on this path too.
            if (reservoir == null || !(reservoir.getRouteElement() instanceof RuleBasedRelease))
                return false;

            RuleBasedRelease rrb = (RuleBasedRelease)reservoir.getRouteElement();

            String storageName = node.getName();
            int ruleSetIndex = ProjectTreeBuilder.parseIndex(storageName);
            // The storage node's name carries the rule-set index. List.get throws
            // IndexOutOfBoundsException if that index is past the end of the rule list.
            StorageZone rules = (StorageZone)rrb.getRules().get(ruleSetIndex);

            addStorageTab(model, reservoir, rules, storageName);
            addObjectiveTab(model, reservoir, rules);
            addRuleTabs(model, reservoir, rules);

            selectTab(storageZoneScroll);
        }
        // finally release the model
        finally
        {
            bp3.release();
        }

        return true;
    }

    private void addStorageTab(BasinModel2 model, Reservoir reservoir, StorageZone rules, String storageName)
    {
        storageZoneEditor = new MaxElevationEditor(reservoir, model, rules);
        storageZoneScroll = wrapInScroll(storageZoneEditor);
        // Position 1 puts the storage tab directly after the reservoir tab, which showReservoir
        // has just placed first.
        tabbedPane.insertTab(storageName, null, storageZoneScroll, null, 1);

    }
    private void addObjectiveTab(BasinModel2 model, Reservoir reservoir, StorageZone rules)
    {
        guideCurveEditor = new GuideCurveEditor(reservoir, model, rules);
        guideCurveScroll = wrapInScroll(guideCurveEditor);
        String objectiveName = Messages.getText("RRB_StorageObjective");
        tabbedPane.insertTab(objectiveName, null, guideCurveScroll, null, 2);

    }

    private void addRuleTabs(BasinModel2 model, Reservoir reservoir, StorageZone rules)
    {
        // Both lists are rebuilt on every call so that position i matches rule i of this zone.
        // showRule relies on that to pick the tab for a rule index.
        releaseRuleEditors = new ArrayList<ReleaseRuleEditor>();
        releaseRuleScrolls = new ArrayList<JScrollPane>();
        List<ReleaseRule> ruleList = rules.getZones();
        for (int i = 0; i < ruleList.size(); i++)
        {
            ReleaseRuleEditor editor = new ReleaseRuleEditor(reservoir, model, ruleList.get(i));
            JScrollPane sp2 = wrapInScroll(editor);
            releaseRuleEditors.add(editor);
            releaseRuleScrolls.add(sp2);
            String ruleName = ProjectTreeBuilder.numberedName(Messages.getText("RRB_Rule_L"), i);
            // Rule tabs start at position 3, after the reservoir, storage and objective tabs at 0,
            // 1 and 2. With three rules the rule tabs land at 3, 4 and 5 in list order.
            tabbedPane.insertTab(ruleName, null, sp2, null, 3 + i); // after the
                                                                    // reservoir,
                                                                    // storage and
                                                                    // objective
                                                                    // tabs
        }
    }

    private void selectTab(JScrollPane scrollPane)
    {
        int i = tabbedPane.indexOfComponent(scrollPane);
        // If the pane is not in the tabbed pane (for example, its tab was never added), the first
        // tab is selected rather than passing -1.
        tabbedPane.setSelectedIndex(i > -1 ? i : 0);
    }

    /**
     * Every editor tab uses a one-pixel empty border around its scroll pane.
     */
    private JScrollPane wrapInScroll(Component component)
    {
        JScrollPane sp2 = new JScrollPane(component);
        sp2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return sp2;
    }

    private boolean showObjective(ProjectListTreeNode node)
    {
        // The objective tab is built as part of the storage view. This node's parent is the
        // storage node, which is rebuilt before the objective tab is selected.
        boolean showStorage = showStorage((ProjectListTreeNode)node.getParent());
        if (showStorage)
        {
            selectTab(guideCurveScroll);
        }
        return showStorage;
    }

    private boolean showRule(ProjectListTreeNode node)
    {
        boolean showStorage = showStorage((ProjectListTreeNode)node.getParent());
        // The index is parsed before showStorage's result is checked. An unparseable name
        // therefore fails even when the storage view cannot be shown.
        int ruleIdx = ProjectTreeBuilder.parseIndex(node.getName());
        if (showStorage)
        {
            // ruleIdx is parsed from the node name and used directly as a list index. It must lie
            // within the zone's rule count, or get throws IndexOutOfBoundsException.
            selectTab(releaseRuleScrolls.get(ruleIdx));
        }
        return showStorage;
    }

    private Reservoir findReservoir(BasinModel2 model, ProjectListTreeNode node)
    {
        BasinElement2 element = model.findElementByName(node.getName());
        // A name that matches a non-reservoir element, or nothing, gives null, so the caller
        // returns false.
        return element instanceof Reservoir ?(Reservoir)element : null;
    }

    private boolean showOutlet(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node.getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the outlet information
                String outletName = ((NodeData)node.getUserObject()).getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(outletName.substring(Messages.getText("ElementReservoir_Outlet").length() + 1, outletName.length()));
                // Position 1 places the conduit tab just after the reservoir tab.
                addConduitTab(reservoir, basinModel, index, 1);
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_OUTLET))
                {
                    // When the selected node is not the outlet structure itself, the reservoir tab
                    // is selected instead.
                    index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    // The conduit tab is only added when the route element's tracker is set.
                    // Otherwise conduitScroll may still hold a pane that is not in the tabbed
                    // pane, which is why a -1 index is checked before selecting.
                    index = tabbedPane.indexOfComponent(conduitScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addConduitTab(Reservoir reservoir, BasinModel2 basinModel, int index, int position)
    {
        // The conduit editor is only added when the route element's tracker is set.
        if (reservoir.getRouteElement().isStructureRoute())
        {
            conduitEditor = new ControlledOutflowRouteEditor(reservoir, basinModel, index);
            conduitScroll = new JScrollPane(conduitEditor);
            conduitScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_Conduit_Tab") + " " + index;
            tabbedPane.insertTab(title, null, conduitScroll, null, position);
        }
    }

    private boolean showSpillway(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node
            .getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the spillway information
                String spillwayName = ((NodeData)node.getUserObject())
                    .getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(spillwayName.substring(
                    Messages.getText("ElementReservoir_Spillway").length() + 1,
                    spillwayName.length()));
                addSpillwayTab(reservoir, basinModel, index, 1);
                if (!((NodeData)node.getUserObject()).getType().equals(
                    NodeType.RESERVOIR_STRUCT_SPILLWAY))
                {
                    index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    index = tabbedPane.indexOfComponent(spillwayScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private boolean showGate(ProjectListTreeNode node)
    {
        // first show spillway view
        ProjectListTreeNode node1 = (ProjectListTreeNode)node.getParent();
        // A false result from showSpillway leaves the tabs as that call left them, and no gate is
        // selected.
        boolean loadedGoodSpillway = showSpillway(node1);

        // if no error, goto gate tab
        if (loadedGoodSpillway)
        {
            // the 1-based gate number follows the label and one separator character
            String tabName = ((NodeData)node.getUserObject()).getElement().getName();
            String spillwayName = Messages.getText("RXS_Gates_Tab");
            // The gate number in the name is 1-based and the gateScrolls array is 0-based, so one
            // is subtracted. For example, a label of N characters followed by " 3" reads
            // substring(N + 1) = "3", which selects gateScrolls[2]. A number larger than the gate
            // count of the spillway just shown throws ArrayIndexOutOfBoundsException.
            int gate = Integer.parseInt(tabName.substring(spillwayName.length() + 1)) - 1;
            // gateScrolls is whatever addSpillwayTab built during the showSpillway call above. A
            // gate node therefore only resolves when its parent spillway was the one just loaded.
            int index = tabbedPane.indexOfComponent(gateScrolls[gate]);
            tabbedPane.setSelectedIndex(index);
        }

        // done
        return loadedGoodSpillway;
    }

    private void addSpillwayTab(Reservoir reservoir, BasinModel2 basinModel, int index, int position)
    {
        if (reservoir.getRouteElement().isStructureRoute())
        {
            spillwayStructureEditor = new SpillwayStructureEditor(basinModel, reservoir, index);
            spillwayScroll = new JScrollPane(spillwayStructureEditor);
            spillwayScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_Spillway_Tab") + " " + Integer.toString(index);
            tabbedPane.insertTab(title, null, spillwayScroll, null, position);
            // A spillway with no gates adds no gate tabs and leaves gateEditors and gateScrolls as they were.
            int numGates = ((ControlledOutflowRoute)reservoir.getRouteElement()).getSpillway(index).getGateCount();
            if (numGates > 0)
            {
                gateEditors = new SpillwayEditor[numGates];
                gateScrolls = new JScrollPane[numGates];
                for (int i = 0; i < numGates; i++)
                {
                    // Gate editors receive 1-based gate numbers, matching the tab titles.
                    gateEditors[i] = new SpillwayEditor(reservoir, basinModel, index, i + 1);
                    gateScrolls[i] = new JScrollPane(gateEditors[i]);
                    gateScrolls[i].setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                    title = Messages.getText("RXS_Gates_Tab") + " " + Integer.toString(i + 1);
                    // Gates follow the spillway tab in order. With position 1 and two gates, the
                    // spillway tab is at 1 and gate tabs are at 2 and 3.
                    tabbedPane.insertTab(title, null, gateScrolls[i], null, position + i + 1);
                }
            }
        }
    }

    private boolean showDamTop(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node.getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the dam top information
                String outletName = ((NodeData)node.getUserObject()).getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(outletName.substring(Messages.getText("ElementReservoir_DamTop").length() + 1, outletName.length()));
                addDamTopTab(reservoir, basinModel, index, 1);
                // Any node other than the dam top structure itself falls back to the reservoir
                // tab.
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_DAMTOP))
                {
                    index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    index = tabbedPane.indexOfComponent(damTopScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addDamTopTab(Reservoir reservoir, BasinModel2 basinModel, int index, int position)
    {
        if (reservoir.getRouteElement().isStructureRoute())
        {
            damTopEditor = new DamTopEditor(basinModel, reservoir, index);
            damTopScroll = new JScrollPane(damTopEditor);
            damTopScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_DamTop_Tab") + " " + Integer.toString(index);
            tabbedPane.insertTab(title, null, damTopScroll, null, position);
        }
    }

    private boolean showPump(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node
            .getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the pump information
                String outletName = ((NodeData)node.getUserObject()).getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(outletName.substring(Messages.getText("ElementReservoir_Pump").length() + 1, outletName.length()));
                addPumpTab(reservoir, basinModel, index, 1);
                // Any node other than the pump structure itself falls back to the reservoir tab;
                // the pump's own tab is pumpScroll.
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_PUMP))
                {
                    index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    index = tabbedPane.indexOfComponent(pumpScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addPumpTab(Reservoir reservoir, BasinModel2 basinModel, int index, int position)
    {
        if (reservoir.getRouteElement().isStructureRoute())
        {
            pumpEditor = new ReleaseEditorPanel(basinModel, reservoir, index);
            pumpScroll = new JScrollPane(pumpEditor);
            pumpScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_Pump_Tab") + " " + Integer.toString(index);
            tabbedPane.insertTab(title, null, pumpScroll, null, position);
        }
    }

    private boolean showDamBreak(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)node.getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the dam break information
                addDamBreakTab(reservoir, basinModel, 1);
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_DAMBREAK))
                {
                    int index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    int index = tabbedPane.indexOfComponent(damBreakScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

   private void addDamBreakTab(Reservoir reservoir, BasinModel2 basinModel, int position)
    {
        // The break editor is only offered when the route element tracks and is regulated.
        // Otherwise no tab is added and the fallback checks below find no index.
        if (reservoir.getRouteElement().isStructureRoute() && ((ControlledOutflowRoute)reservoir.getRouteElement()).hasBreach())
        {
            damBreakEditor = new BreachEditPanel(basinModel, reservoir);
            damBreakScroll = new JScrollPane(damBreakEditor);
            damBreakScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(Messages.getText("ElementReservoir_DamBreak_Tab"), null, damBreakScroll, null, position);
        }
    }

    private boolean showSeepage(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)node.getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the seepage information
                addSeepageTab(reservoir, basinModel, 1);
                // Only the seepage structure node selects the seepage tab. Other nodes select the
                // reservoir tab.
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE))
                {
                    int index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    int index = tabbedPane.indexOfComponent(seepageScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addSeepageTab(Reservoir reservoir, BasinModel2 basinModel, int position)
    {
        // The seepage tab requires both tracking and a seepage on the outflow structures.
        if (reservoir.getRouteElement().isStructureRoute() && (((ControlledOutflowRoute)reservoir.getRouteElement()).hasSeepage()))
        {
            seepageEditor = new BasinElementEditor(basinModel, reservoir);
            seepageScroll = new JScrollPane(seepageEditor);
            seepageScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(Messages.getText("ElementReservoir_DamSeepage_Tab"), null, seepageScroll, null, position);
        }
    }

    private boolean showEvaporation(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)node.getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();

            try
            {
                Reservoir reservoir = (Reservoir)basinModel.findElementByName(key);

                // Now display the evaporation information
                addEvaporationTab(reservoir, basinModel, 1);
                // Only the evaporation structure node selects evaporationScroll. Other nodes
                // select the reservoir tab.
                if (!((NodeData)node.getUserObject()).getType().equals(
                    NodeType.RESERVOIR_STRUCT_EVAPORATION))
                {
                    int index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    int index = tabbedPane.indexOfComponent(evaporationScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    /**
     * Resolved once, when the class loads.
     */
    private static final String COLLECT_NAME = Messages.getText("TKW_Collect_Name");

    private final List<hms.gui.basin.BasePanel> basinListDList = new ArrayList<hms.gui.basin.BasePanel>();

    /**
     * Adds the evaporation tab only for structure-method routing with monthly evaporation.
     * Otherwise the tab set is left unchanged.
     */
    private void addEvaporationTab(hms.model.basin.Reservoir model, hms.model.basin.BasinModel2 basinModel, int insertPoint) {
        // The && short-circuits, so the cast to BasinElement2 only happens once isStructureMethod
        // has returned true.
        if (model.getRouteElement().isStructureMethod() && (((hms.model.basin.reservoir.ControlledOutflowRoute) (model.getRouteElement()))).isMonthlyEvaporation()) {
            evaporationPanel = new EvaporationPanel(basinModel, model);
            evaporationScroll = new JScrollPane(evaporationPanel);
            evaporationScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(Messages.getText("ElementReservoir_Evaporation_Tab"), null, evaporationScroll, null, insertPoint);
        }
    }

    private boolean showReservoirRelease(ProjectListTreeNode selectedNode) {
        String reservoirName = new String();
        ProjectListTreeNode parentNode = (ProjectListTreeNode) selectedNode.getParent();
        NodeData parentData = (NodeData) parentNode.getUserObject();

        if (parentData.getType().equals(NodeType.RESERVOIR)) {
            reservoirName = parentData.getElement().getName();
            // showReservoir builds the reservoir page first. The release tab is then inserted into
            // that page's tabs.
            if (!showReservoir((ProjectListTreeNode) selectedNode.getParent())) {
                return false;
            }
            // Moves up from the reservoir node to its basin node, whose name selects the basin
            // station.
            parentNode = (ProjectListTreeNode) parentNode.getParent();
            parentData = (NodeData) parentNode.getUserObject();
            setBasinStation(parentData.getElement().getName());
            // Without a basin proxy for the station, nothing more is shown and the caller is told
            // the node was not handled.
            if (getBasinProxy2() == null) {
                return false;
            }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();            
            try {
                int index;
                // Inserting at 1 places the release tab directly after the first tab of the
                // reservoir page.
                addAddReleaseTab((hms.model.basin.Reservoir) basinModel.findElementByName(reservoirName), basinModel, 1);
                if (((NodeData) selectedNode.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_ADDRELEASE)) {
                    index = tabbedPane.indexOfComponent(addReleaseScroll);
                    if (index > -1) {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else {
                    index = tabbedPane.indexOfComponent(reservoirScroll);
                    if (index > -1) {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            } finally {
                getBasinProxy2().release();
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the release tab only for structure-method routing that has a release. Otherwise
     * addReleaseScroll keeps its previous reference.
     */
    private void addAddReleaseTab(hms.model.basin.Reservoir model, hms.model.basin.BasinModel2 basinModel, int insertPoint) {
        // Same guard as in addEvaporationTab: the cast runs only for structure-method routing.
        if (model.getRouteElement().isStructureMethod()
                && ((hms.model.basin.reservoir.ControlledOutflowRoute) model.getRouteElement()).hasRelease()) {
            addReleasePanel = new GageReleasePanel(basinModel, model);
            addReleaseScroll = new JScrollPane(addReleasePanel);
            addReleaseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(
                    Messages.getText("ElementReservoir_AddRelease_Tab"),
                    null,
                    addReleaseScroll,
                    null,
                    insertPoint);
        }
    }

    /**
     * Unlike showReservoirRelease, no sediment tab is built here. This method only selects among
     * the tabs that showReservoir produced.
     */
    private boolean showReservoirSediment(ProjectListTreeNode selectedNode) {

        ProjectListTreeNode parentNode = (ProjectListTreeNode) selectedNode.getParent();
        // Only nodes directly under a reservoir node are handled here. Others return false so the
        // caller can try something else.
        if (!((NodeData) parentNode.getUserObject()).getType().equals(NodeType.RESERVOIR)) {
            return false;
        }
        if (!showReservoir((ProjectListTreeNode) selectedNode.getParent())) {
            return false;
        }
        parentNode = (ProjectListTreeNode) parentNode.getParent();
        setBasinStation(((NodeData)parentNode.getUserObject()).getElement().getName());
        if (getBasinProxy2() == null) {
            return false;
        }
        int index;
        // A RESERVOIR_SEDIMENT node selects the sediment tab. Any other child node selects the
        // data tree tab.
        if (((NodeData) selectedNode.getUserObject()).getType().equals(NodeType.RESERVOIR_SEDIMENT)) {
            index = tabbedPane.indexOfComponent(reservoirSedimentScroll);
        } else {
            index = tabbedPane.indexOfComponent(reservoirScroll);
        }
        if (index > -1) {
            tabbedPane.setSelectedIndex(index);
        }
        return true;
    }

    /**
     * A negative insertPoint appends the tab. Methods not listed here leave reservoirSedimentEditor and
     * reservoirSedimentScroll unchanged.
     */
    private void addReservoirSedimentTab(hms.model.basin.Reservoir model, BasinModel2 basinModel, int insertPoint) {

        hms.model.basin.reservoir.SedimentMethod method = model.getSedimentTrap().getMethod();
        if (method.equals(hms.model.basin.reservoir.SedimentMethod.SPECIFIED_RELEASE)) {
            reservoirSedimentEditor = new hms.gui.basin.SedGradePanel(model, basinModel);
            reservoirSedimentScroll = new JScrollPane(reservoirSedimentEditor);
            reservoirSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Here only a negative insertPoint appends. Zero inserts, so a call with 0 puts the
            // sediment tab first, unlike addRouteTab and addChannelLossTab, where 0 appends.
            if (insertPoint < 0) {
                tabbedPane.addTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, reservoirSedimentScroll, null);
            } else {
                tabbedPane.insertTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, reservoirSedimentScroll, null, insertPoint);
            }
        } else if (method.equals(hms.model.basin.reservoir.SedimentMethod.PASS_THROUGH)) {
            reservoirSedimentEditor = new hms.gui.basin.PassThroughPanel(model, basinModel);
            // No tab is added for this method, so reservoirSedimentScroll points at a pane outside the
            // tab set and showReservoirSediment gets index -1 from it, leaving the current
            // selection as it is.
            reservoirSedimentScroll = new JScrollPane(reservoirSedimentEditor);
        } else if (method.equals(hms.model.basin.reservoir.SedimentMethod.ZERO)) {
            // ZERO gets the same editor as PASS_THROUGH and, like it, no tab.
            reservoirSedimentEditor = new hms.gui.basin.PassThroughPanel(model, basinModel);
            reservoirSedimentScroll = new JScrollPane(reservoirSedimentEditor);
        } else if (method.equals(hms.model.basin.reservoir.SedimentMethod.BRUNE_VARIABLE_TRAP)) {
            reservoirSedimentEditor = new hms.gui.basin.BasinEditPanel(model, basinModel);
            reservoirSedimentScroll = new JScrollPane(reservoirSedimentEditor);
            reservoirSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint < 0) {
                tabbedPane.addTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, reservoirSedimentScroll, null);
            } else {
                tabbedPane.insertTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, reservoirSedimentScroll, null, insertPoint);
            }
        } else if (method.equals(hms.model.basin.reservoir.SedimentMethod.CHEN_VARIABLE_TRAP)) {
            reservoirSedimentEditor = new hms.gui.basin.ReservoirPanel(model, basinModel);
            reservoirSedimentScroll = new JScrollPane(reservoirSedimentEditor);
            reservoirSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint < 0) {
                tabbedPane.addTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, reservoirSedimentScroll, null);
            } else {
                tabbedPane.insertTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, reservoirSedimentScroll, null, insertPoint);
            }
        }
    }

    /**
     * Returns false only when the parent basin has no proxy. Otherwise the reach page replaces the
     * current tabs and its first tab is selected.
     */
    private boolean showReach(ProjectListTreeNode currentNode) {
        ProjectListTreeNode parentNode = (ProjectListTreeNode) currentNode.getParent();
        setBasinStation(((NodeData)parentNode.getUserObject()).getElement().getName());
        if (getBasinProxy2() == null) {
            return false;
        }
        BasinModel2 basinModel = getBasinProxy2().acquireModel();        
        try {
            BasinModel reach = (BasinModel) basinModel.findElementByName(((NodeData) currentNode.getUserObject()).getElement().getName());

            // The tab set is cleared in one of two ways, depending on whether a reach page is
            // already among the tabs.
            if (tabbedPane.indexOfComponent(reachScrollPane) == -1) {
                closeProject2();
            } else {
                removePairedDataTabs();
            }

            reachPanel = new hms.gui.basin.ElementReachPanel(reach, basinModel);
            reachScrollPane = new JScrollPane(reachPanel);
            reachScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementReach_Tab"), IconStore.getIcon("EX_Reach"), reachScrollPane, null);

            // Every tab is appended with -1, so the order of these calls is the left-to-right tab
            // order: reach, route, channel loss, sediment, options.
            addRouteTab(reach, basinModel, -1);
            addChannelLossTab(reach, basinModel, -1);

            addReachSedimentTab(reach, basinModel, -1);

            reachOptionsPanel = new ElementOptionsPanel(reach, basinModel);
            reachOptionsScroll = new JScrollPane(reachOptionsPanel);
            reachOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, reachOptionsScroll, null);

            int index = tabbedPane.indexOfComponent(reachScrollPane);
            // The reach tab was appended just above, so the index is never -1 here.
            tabbedPane.setSelectedIndex(index);
        } finally {
            getBasinProxy2().release();
        }
        return true;
    }

    /**
     * The whole reach page is rebuilt from the parent node before the route tab is selected. If
     * the route method added no tab, the reach tab stays selected.
     */
    private boolean showReachRoute(ProjectListTreeNode selectedNode) {
        boolean showReach =
                showReach((ProjectListTreeNode) selectedNode.getParent());
        if (showReach) {
            int index = tabbedPane.indexOfComponent(routeScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showReach;
    }

    /**
     * Builds the route panel for the element's routing method and sets routePanel. Methods not
     * listed leave every field unchanged.
     */
    private void addRouteTab(BasinModel model, BasinModel2 basinModel, int insertPoint) {
        RouteMethod method = model.getRouteMethod();

        if (method.equals(RouteMethod.ROUTE_NONE)) {
            // With no routing, the panel is built but no tab is added and routeScroll keeps
            // whatever it referred to before, so showReachRoute selects nothing new.
            routePanel = new hms.gui.basin.RouteNonePanel(model, basinModel);
        } else if (method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
            routePanel = new hms.gui.basin.KinematicWavePanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Only a positive insertPoint inserts. Zero or a negative value appends, so a call
            // with 0 puts the route tab last, not first.
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HKW_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HKW_Name"));
            }
        } else if (method.equals(RouteMethod.LAG)) {
            routePanel = new hms.gui.basin.LagPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HLG_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HLG_Name"));
            }
        } else if (method.equals(RouteMethod.LAG_AND_K)) {
            routePanel = new LagAndKPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HLK_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HLK_Name"));
            }
        } else if (method.equals(RouteMethod.MODIFIED_PULS)) {
            routePanel = new ModifiedPulsPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HMP_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HMP_Name"));
            }
        } else if (method.equals(RouteMethod.MUSKINGUM)) {
            routePanel = new MuskingumPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HMU_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HMU_Name"));
            }
        } else if (method.equals(RouteMethod.MUSKINGUM_CUNGE)) {
            routePanel = new ReachEditPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HMC_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HMC_Name"));
            }
        } else if (method.equals(RouteMethod.NORMAL_DEPTH)) {
            routePanel = new ChannelReachPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HND_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HND_Name"));
            }
        } else if (method.equals(RouteMethod.STRADDLE_STAGGER)) {
            routePanel = new StraddleStaggerPanel(model, basinModel);
            routeScroll = new JScrollPane(routePanel);
            routeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HSS_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, routeScroll,
                        Messages.getText("HSS_Name"));
            }
        }
    }

    /**
     * Rebuilds the parent reach page, then selects its channel loss tab if the loss method created
     * one.
     */
    private boolean showReachChannelLoss(ProjectListTreeNode selectedNode) {
        boolean showReach =
                showReach((ProjectListTreeNode) selectedNode.getParent());
        if (showReach) {
            int index = tabbedPane.indexOfComponent(channelLossScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showReach;
    }

    /**
     * Builds the channel loss panel for the element's loss method. Methods not listed leave the
     * fields unchanged.
     */
    private void addChannelLossTab(BasinModel model, BasinModel2 basinModel, int insertPoint) {
        BasinFlag method = model.getChannelLossMethod();

        if (method.equals(BasinFlag.NONE)) {
            // With no loss method, no tab is added and channelLossScroll keeps its previous
            // reference.
            channelLossPanel = new hms.gui.basin.NoLossPanel(model, basinModel);
        } else if (method.equals(BasinFlag.CONSTANT)) {
            channelLossPanel = new hms.gui.basin.ConstantLossPanel(model, basinModel);
            channelLossScroll = new JScrollPane(channelLossPanel);
            channelLossScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HCC_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HCC_Name"));
            }
        } else if (method.equals(BasinFlag.PERCOLATION)) {
            channelLossPanel = new hms.gui.basin.BasinElementPanel3(model, basinModel);
            channelLossScroll = new JScrollPane(channelLossPanel);
            channelLossScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HPL_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HPL_Name"));
            }
        }
    }

    /**
     * Rebuilds the parent reach page, then selects its sediment tab if the sediment method created
     * one.
     */
    private boolean showReachSediment(ProjectListTreeNode selectedNode) {
        boolean showReach =
                showReach((ProjectListTreeNode) selectedNode.getParent());
        if (showReach) {
            int index = tabbedPane.indexOfComponent(reachSedimentScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showReach;
    }

    /**
     * Builds the sediment panel for the reach's sediment routing method. The tooltip names the
     * method.
     */
    private void addReachSedimentTab(BasinModel model, BasinModel2 basinModel, int insertPoint) {

        hms.model.basin.sediment.SedimentMethod method =
                hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
        // Any null along the sediment, routing chain lands in the catch below. A reach with no
        // sediment data then gets no sediment tab.
        try {
            method = model.getSediment().getRouting().getMethod();
        } catch (NullPointerException ex) {
            // a reach without sediment data counts as unspecified
            method = hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
        }
        if (method.equals(hms.model.basin.sediment.SedimentMethod.UNSPECIFIED)) {
            // For an unspecified method, no tab is added and reachSedimentScroll keeps its previous
            // reference.
            reachSedimentPanel = new hms.gui.basin.NoSedimentPanel(model, basinModel);
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.FISCHER)) {
            reachSedimentPanel = new hms.gui.basin.DepositionPanel(model, basinModel);
            reachSedimentScroll = new JScrollPane(reachSedimentPanel);
            reachSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HFD_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HFD_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.LINEAR_RESERVOIR)) {
            reachSedimentPanel = new ElementParamsPanel(model, basinModel);
            reachSedimentScroll = new JScrollPane(reachSedimentPanel);
            reachSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HLR_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HLR_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.MUSKINGUM)) {
            reachSedimentPanel = new EmuPanel(model, basinModel);
            reachSedimentScroll = new JScrollPane(reachSedimentPanel);
            reachSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HMR_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HMR_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.SWAT)) {
            reachSedimentPanel = new BasinSedimentPanel(model, basinModel);
            reachSedimentScroll = new JScrollPane(reachSedimentPanel);
            reachSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HVR_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HVR_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.NONE)) {
            reachSedimentPanel = new BasinParametersPanel(model, basinModel);
            reachSedimentScroll = new JScrollPane(reachSedimentPanel);
            reachSedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HUE_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, reachSedimentScroll,
                        Messages.getText("HUE_Name"));
            }
        }
    }

    /**
     * Builds the diversion page the same way showReach builds a reach page, but with no sediment
     * tab: diversion, route, channel loss, options.
     */
    private boolean showDiversion(ProjectListTreeNode currentNode) {

        ProjectListTreeNode parentNode = (ProjectListTreeNode) currentNode.getParent();
        setBasinStation(((NodeData)parentNode.getUserObject()).getElement().getName());
        if (getBasinProxy2() == null) {
            return false;
        }
        BasinModel2 basinModel = getBasinProxy2().acquireModel();        
        try {
            Diversion diversion =
                    (Diversion) basinModel
                    .findElementByName(
                    ((NodeData) currentNode.getUserObject()).getElement().getName());

            // Same clearing rule as in showReach, keyed on whether a diversion page is already
            // showing.
            if (tabbedPane.indexOfComponent(diversionScroll) == -1) {
                closeProject2();
            } else {
                removeDiversionTabs("");
            }

            diversionPanel = new DiversionPanel(diversion, basinModel);
            diversionScroll = new JScrollPane(diversionPanel);
            diversionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementDiversion_Tab"), IconStore.getIcon("EX_Diversion"), diversionScroll, null);

            // A Diversion is passed where a BasinModel is expected, so both share the route and
            // channel loss tab builders.
            addDivertTab(diversion, basinModel, -1);

            addDivertSedimentTab(diversion, basinModel, -1);

            diversionOptionsPanel = new ElementOptionsPanel(diversion, basinModel);
            diversionOptionsScroll = new JScrollPane(diversionOptionsPanel);
            diversionOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, diversionOptionsScroll, null);

            // The diversion tab was appended above, so the index here is never -1.
            int index = tabbedPane.indexOfComponent(diversionScroll);
            tabbedPane.setSelectedIndex(index);
        } finally {
            getBasinProxy2().release();
        }
        return true;
    }

    /**
     * Rebuilds the parent diversion page, then selects the tab held in diversionTabScroll if it is
     * among the tabs.
     */
    private boolean showDiversionOptions(ProjectListTreeNode selectedNode) {
        boolean showDiversion = showDiversion((ProjectListTreeNode) selectedNode.getParent());
        if (showDiversion) {
            int index = tabbedPane.indexOfComponent(diversionTabScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showDiversion;
    }
    ExplorerElementListener basinPanelRunConfig;
private JunctionPanel junctionPanel;
BasinEditorPanel divertEditorPanel;
SourcePanel sourceEditorPanel;
SfcEditorPanel inflowEditorPanel;
    
    /**
     * Radiation editor panels built by showMetRadiation are appended here. No method shown here
     * removes entries from this list.
     */
    final List<hms.gui.basin.BasePanel> allItems = new ArrayList<hms.gui.basin.BasePanel>();
    
    /**
     * Builds the Diversion tab that matches the diverter type. An index above 0 inserts the tab at
     * that position, and 0 or -1 appends it. For NONE the panel is created but no tab is added, so
     * diversionTabScroll keeps its earlier value. A type not listed here leaves divertEditorPanel
     * unchanged.
     */
    private void addDivertTab(Diversion diversion, 
    		BasinModel2 w, int index) {
    	DiversionCapEvent capType = diversion.getDiverterType();
    	if(capType.equals(DiversionCapEvent.NONE)) {
    		divertEditorPanel = new NoDiversionPanel(diversion, w);
    	} else if(capType.equals(DiversionCapEvent.CONSTANT)) {
    		divertEditorPanel = new DcoPanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertEditorPanel); 
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DCO_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DCO_Name"));
    		}
    	} else if(capType.equals(DiversionCapEvent.INFLOW_DIVERSION)) {
    		divertEditorPanel = new DiversionPanel2(diversion, w);
    		diversionTabScroll = new JScrollPane(divertEditorPanel);  
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
    					null, diversionTabScroll, hms.Messages.getText("DIF_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
    					null, diversionTabScroll, hms.Messages.getText("DIF_Name"));
    		}	
    	} else if(capType.equals(DiversionCapEvent.LATERAL_WEIR)) {
    		divertEditorPanel = new BasinDataPanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertEditorPanel);
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DLW_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DLW_Name"));
    		}
    	} else if(capType.equals(DiversionCapEvent.PUMP)) {
    		divertEditorPanel = new HeadDischargePumpPanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertEditorPanel);
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DPU_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
        				null, diversionTabScroll, hms.Messages.getText("DPU_Name"));

    		}		
    	} else if(capType.equals(DiversionCapEvent.SPECIFIED)) {
    		divertEditorPanel = new FlowGagePanel(diversion, w);
    		diversionTabScroll = new JScrollPane(divertEditorPanel);
    		diversionTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		if(index > 0) {
    			this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
    					null, diversionTabScroll, hms.Messages.getText("DSQ_Name"), index);
    		} else {
    			this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Divert_Tab"), 
            			null, diversionTabScroll, hms.Messages.getText("DSQ_Name"));
    		}    		
    	}   	    	
    }
    
    /**
     * The node's parent is the diversion node. After that view is rebuilt, the sediment tab is
     * selected only if runScroll is currently in the pane.
     */
    private boolean selectDivertSediment(ProjectListTreeNode node) {
        boolean result = showDiversion((ProjectListTreeNode) node.getParent());
        
        if(result) {
        	int k = this.tabbedPane.indexOfComponent(runScroll);
        	// indexOfComponent returns -1 for a scroll pane that is no longer in the pane, so a
        	// runScroll left from an earlier element is never selected.
        	if(k > -1) {
        		this.tabbedPane.setSelectedIndex(k);
        	}
        }
        return result;
	}
	
	/**
	 * A null handler, UNSPECIFIED and ZERO all get a NoSedimentPanel without a tab. In those cases
	 * runScroll is not reassigned. The index rule is the same as in addDivertTab.
	 */
	private void addDivertSedimentTab(Diversion diversion, 
			BasinModel2 w, int index) {  
		SedimentHandler sediment = diversion.getSediment();	
		if(sediment == null || 
				sediment.getMethodType().equals(SedimentMethod.UNSPECIFIED) ||
					sediment.getMethodType().equals(SedimentMethod.ZERO)) {
			sedimentDivertPanel = new hms.gui.basin.NoSedimentDivertPanel(diversion, w);
		} else if(sediment.getMethodType().equals(SedimentMethod.EFFICIENCY)) {
			sedimentDivertPanel = new SedimentElementPanelEfficiency(diversion, w);
			runScroll = new JScrollPane(sedimentDivertPanel);
			runScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DPE_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DPE_Name"));
			}		
		} else if(sediment.getMethodType().equals(SedimentMethod.SPECIFIED_LOAD)) {
			sedimentDivertPanel = new SedimentPanel(diversion, w);	
			runScroll = new JScrollPane(sedimentDivertPanel);
			runScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DSD_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementDiversion_Sediment_Tab"), 
						null, runScroll, hms.Messages.getText("DSD_Name"));	
			} 
		}		
	}
    
    /**
     * The parent node's element name is the basin name. It has to be set before getBasinProxy2 can
     * return the right proxy.
     */
    private boolean showJunction(ProjectListTreeNode node1) {
    	String curBasinName = ((NodeData) 
    			((ProjectListTreeNode) node1.getParent()).getUserObject()).getElement().getName();
		    setBasinStation(curBasinName);
		    if(getBasinProxy2() == null) {
		    	return false;
		    }
		// Every acquireModel is paired with the release in finally. That release calls
		// getBasinProxy2 again, so the proxy must not change in between.
		BasinModel2 m = getBasinProxy2().acquireModel();
		try {
			// The cast throws ClassCastException if the named element is not a junction.
			JunctionElement je = (JunctionElement)
					m.findElementByName(
				 ((NodeData) node1.getUserObject()).getElement().getName());
			// If the junction tab is not showing, closeProject2 runs. Otherwise only
			// removeJunctionTabs runs before the tabs are rebuilt.
			if(this.tabbedPane.indexOfComponent(junctionScroll) == -1) {
				this.closeProject2();
			} else {
				this.removeJunctionTabs("");
			}
			junctionPanel = new JunctionPanel(je, m);
			junctionScroll = new JScrollPane(junctionPanel);
			junctionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementJunction_Tab"), 
					IconStore.getIcon("EX_Junction"), junctionScroll, null);
			this.junctionOptionsPanel = new ElementOptionsPanel(je, m);
			this.junctionOptionsScroll = new JScrollPane(this.junctionOptionsPanel);
			this.junctionOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementOptions_Tab"), null, junctionOptionsScroll, null);
			// The Junction tab is selected, not the Options tab that was added last.
			int k = this.tabbedPane.indexOfComponent(junctionScroll);
			this.tabbedPane.setSelectedIndex(k);
		} finally {
			getBasinProxy2().release();
		}
		return true;
	}
    
    /**
     * This follows the same proxy, teardown and release pattern as showJunction, for a source
     * element.
     */
    private boolean showSource(ProjectListTreeNode node1) {
    	String curBasinName = ((NodeData) 
    			((ProjectListTreeNode) node1.getParent()).getUserObject()).getElement().getName();
		    setBasinStation(curBasinName);
		    if(getBasinProxy2() == null) {
		    	return false;
		    }
		BasinModel2 m = this.getBasinProxy2().acquireModel();
		try {
			SourceBasin je = (SourceBasin)
					m.findElementByName(
				 ((NodeData) node1.getUserObject()).getElement().getName());
			if(this.tabbedPane.indexOfComponent(sourceScroll) == -1) {
				this.closeProject2();
			} else {
				this.removeSourceTabs("");
			}
			sourceEditorPanel = new SourcePanel(je, m);
			sourceScroll = new JScrollPane(sourceEditorPanel);
			sourceScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Tab"), 
					IconStore.getIcon("EX_Source"), this.sourceScroll, null);
			
			// Passing -1 appends, so the tab order is Source, Inflow, Sediment, Options. Inflow
			// and Sediment may add no tab.
			addSourceInflowTab(je, m, -1);
			addSourceSedimentTab(je, m, -1);
			
			this.sourceOptionsPanel = new ElementOptionsPanel(je, m);
			this.basinScroll = new JScrollPane(this.sourceOptionsPanel);
			this.basinScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementOptions_Tab"), 
					null, this.basinScroll, null);
			int k = this.tabbedPane.indexOfComponent(sourceScroll);
			this.tabbedPane.setSelectedIndex(k);
		} finally {
			getBasinProxy2().release();
		}
		
		return true;
	}
    
    /**
     * The node's parent is the source node. The Inflow tab is selected only if inflowScroll is in
     * the pane. A zero-flow source has no Inflow tab, so the Source tab stays selected.
     */
    private boolean selectSourceInflow(ProjectListTreeNode node) {
        boolean result = showSource((ProjectListTreeNode) node.getParent());
        
        if(result) {
        	int k = this.tabbedPane.indexOfComponent(this.inflowScroll);
        	if(k > -1) {
        		this.tabbedPane.setSelectedIndex(k);
        	}
        }
        return result;
	}
	
	/**
	 * ZERO_FLOW gets a read-only panel and no tab, and inflowScroll keeps its earlier value. An
	 * index above 0 inserts the tab, anything else appends it.
	 */
	private void addSourceInflowTab(SourceBasin je, 
			BasinModel2 w, int index) {  
		FlowMethod flowMethod = je.getFlowMethodType();
		if(flowMethod.equals(FlowMethod.ZERO_FLOW) ) {
			this.inflowEditorPanel = new hms.gui.basin.ReadOnlyBasinPanel(je, w);
		} else if(flowMethod.equals(FlowMethod.GAGE_FLOW)) {
			this.inflowEditorPanel = new FlowGageChooserPanel(je, w);
			this.inflowScroll = new JScrollPane(inflowEditorPanel);	
			this.inflowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
						null, this.inflowScroll, hms.Messages.getText("SFG_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
					 null, this.inflowScroll, hms.Messages.getText("SFG_Name"));
			}		
		} else if(flowMethod.equals(FlowMethod.CONSTANT_FLOW)) {
			this.inflowEditorPanel = new SfcPanel(je, w);
			this.inflowScroll = new JScrollPane(inflowEditorPanel);	
			this.inflowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
						null, this.inflowScroll, hms.Messages.getText("SFC_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Inflow_Tab"), 
					 null, this.inflowScroll, hms.Messages.getText("SFC_Name"));
			}		
		}	
	}
	
	/**
	 * The Sediment tab is selected only if lossScrollPane is in the pane.
	 */
	private boolean selectSourceSediment(ProjectListTreeNode node) {
        boolean result = showSource((ProjectListTreeNode) node.getParent());
        
        if(result) {
        	int k = this.tabbedPane.indexOfComponent(this.lossScrollPane);
        	if(k > -1) {
        		this.tabbedPane.setSelectedIndex(k);
        	}
        }
        return result;
	}
	
	private void addSourceSedimentTab(SourceBasin je, 
			BasinModel2 w, int index) {  
		// When the sediment method is null, getMethodType throws NullPointerException. The catch
		// leaves sedType at ZERO, so that source gets the read-only panel and no tab.
		BasinMethod sedimentMethod = je.getSedimentMethod();
		hms.model.basin.SedimentMethod sedType = hms.model.basin.SedimentMethod.ZERO;
		try {
			sedType = sedimentMethod.getMethodType();
		} catch (NullPointerException e) {
			;
		}
		// ZERO gets a panel but no tab, and lossScrollPane keeps its earlier value.
		if(sedType.equals(hms.model.basin.SedimentMethod.ZERO)) {
			this.lossEditor = new ReadOnlyBasinDialog(je, w);
		} else if(sedType.equals(hms.model.basin.SedimentMethod.ANNUAL_LOAD)) {
			this.lossEditor = new BasinSoilPanel(je, w);
			this.lossScrollPane = new JScrollPane(lossEditor);				
			this.lossScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
						null, this.lossScrollPane, hms.Messages.getText("SSA_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
					 null, this.lossScrollPane, hms.Messages.getText("SSA_Name"));
			}	
		} else if(sedType.equals(hms.model.basin.SedimentMethod.GAGE_SEDIMENT)) {
			this.lossEditor = new SedimentElementPanel(je, w);
			this.lossScrollPane = new JScrollPane(lossEditor);	
			this.lossScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if(index > 0) {
				this.tabbedPane.insertTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
						null, this.lossScrollPane, hms.Messages.getText("SSG_Name"), index);
			} else {
				this.tabbedPane.addTab(hms.Messages.getText("ElementSource_Sediment_Tab"), 
					 null, this.lossScrollPane, hms.Messages.getText("SSG_Name"));
			}		
		}	
	}
    
    /**
     * node1 may be the subbasin node or any node below it. The basin comes from the nearest BASIN
     * ancestor and the element from the nearest SUBBASIN ancestor.
     */
    private boolean showSubbasin(ProjectListTreeNode node1) {
	    ProjectListTreeNode basin = node1.findAncestorOfType(NodeType.BASIN);
	    setBasinStation(basin.getName());
	    if(getBasinProxy2() == null) {
	    	return false;
	    }
		BasinModel2 m = getBasinProxy2().acquireModel();
		try {
			ProjectListTreeNode cur = node1;
			if(!node1.getType().equals(NodeType.SUBBASIN)) {
				cur = node1.findAncestorOfType(NodeType.SUBBASIN);
			}
			// The cast throws ClassCastException if the named element is not a subbasin.
			Subbasin curWaterShed = (Subbasin) m.findElementByName(cur.getName());
			// The teardown depends on whether the Subbasin tab is already showing: it is
			// removeSubbasinTabs if so, otherwise closeProject2.
			if(this.tabbedPane.indexOfComponent(subbasinScroll) == -1) {
				this.closeProject2();
			} else {
				this.removeSubbasinTabs("");
			}
			this.subbasinEditor = new hms.gui.basin.BasinEditor(curWaterShed, m);
			subbasinScroll = new JScrollPane(subbasinEditor);
			subbasinScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementSubbasin_Tab"), 
					IconStore.getIcon("EX_Subbasin"), subbasinScroll, null);
			// The tabs are added in this sequence, each with -1, and that is the order the user
			// sees. Options always comes last.
			addDiscretizationTab	(curWaterShed, m, -1);
			addCanopyTabs(curWaterShed, m, -1);
			addSnowTab(curWaterShed, m, -1);
			addSurfaceTabs(curWaterShed, m, -1);
			addLossTabs(curWaterShed, m, -1);
			addTranTabs(curWaterShed, m, -1);
			addBaseTabs(curWaterShed, m, -1);
			addErosionTab(curWaterShed, m, -1);
			subbasinOptionsPanel = new ElementOptionsPanel(
					curWaterShed, m);
			diversionScroll2 = new JScrollPane(this.subbasinOptionsPanel); 
			diversionScroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			this.tabbedPane.addTab(hms.Messages.getText("ElementOptions_Tab"), null, diversionScroll2, null);
			int k = this.tabbedPane.indexOfComponent(this.subbasinScroll);
			this.tabbedPane.setSelectedIndex(k);
		} finally {
			getBasinProxy2().release();
		}
		return true;		
	}
    
    /**
     * Here the node is the met model node itself, unlike showMetRadiation, which takes its parent.
     */
    private boolean showMet(ProjectListTreeNode node) {
    	ProjectListTreeNode nodeR = node;
    	setMetStation(((NodeData) nodeR.getUserObject()).getElement().getName());
    	// Unlike updateMetBasinsTab, this method does not check the proxy for null before acquire.
    	final MetProxy metProxy = this.getMetModel();
    	MetModel metModel = metProxy.acquire();
    	try {
    		this.addMetNodes(nodeR, metModel, true);
    		if (this.tabbedPane.indexOfComponent(layerScroll) == -1) {
    			this.closeProject2();
    		} else {		
    			this.removeMetModelTabs("");
    		}
    		this.layerPanel = new MetEditPanel(metProxy);
    		this.layerScroll = new JScrollPane(layerPanel);
    		this.layerScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		this.tabbedPane.addTab(hms.Messages.getText("Met_Model_NN"), IconStore.getIcon("EX_Meteorology"), layerScroll, null);
    		// The MetBasins tab exists only while the model has a tertiary series.
    		// updateMetBasinsTab keeps that rule in step after edits.
    		if(metModel.hasSubbasinMethod()) {
    			this.layerTree = new MetBasinsPanel(metProxy);
    			this.layerListScroll = new JScrollPane(this.layerTree);
    			this.layerListScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("MetBasins_NN"), null, layerListScroll, null);
    		}
    		if(metModel.usesGageBasedPrecip()) {
    			this.addMetOptionsTab(metProxy);
    		}
    		int k = this.tabbedPane.indexOfComponent(this.layerScroll);
			this.tabbedPane.setSelectedIndex(k);
    	} finally {
    		metModel = null;
    		metProxy.release();
    	}
		return true;
	}
    
    private void addMetOptionsTab(MetProxy metProxy) {
    	controlEditor = new MetOptionsEditor(metProxy);
    	controlScrollPane = new JScrollPane(controlEditor);
    	controlScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    	this.tabbedPane.addTab(hms.Messages.getText("MetOptions_NN"), null, controlScrollPane, null);
	}
    
    /**
     * Adds or removes the MetBasins tab to match hasSubbasinMethod, without rebuilding the other
     * tabs. With no met proxy, while the met model's tab is not shown, or off the event thread (a
     * method set by other than the met model's tab, which shows the tab anew when next shown), it
     * does nothing.
     */
    void updateMetBasinsTab() {
    	final MetProxy metProxy = this.getMetModel();
    	if(metProxy == null || !SwingUtilities.isEventDispatchThread() || this.tabbedPane.indexOfComponent(this.layerScroll) < 0) {
    		return;
    	}
    	MetModel metModel = metProxy.acquire();
    	try {
    		// The tab is found by its localized title, so this must use the same message key as
    		// showMet.
    		int k = this.tabbedPane.indexOfTab(hms.Messages.getText("MetBasins_NN"));
    		if(k < 0 && metModel.hasSubbasinMethod()) {
    			layerTree = new MetBasinsPanel(metProxy);
    			this.layerListScroll = new JScrollPane(this.layerTree);
    			this.layerListScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			// Index 1 places the tab directly after the first tab.
    			this.tabbedPane.insertTab(hms.Messages.getText("MetBasins_NN"), null, layerListScroll, null, 1);
    		} else if(k > 0 && !metModel.hasSubbasinMethod()) {
    			this.tabbedPane.remove(k);
    		}
    	} finally {
    		metModel = null;
    		metProxy.release();
    	}
    }

    /**
     * node1 is a child of the met model node, and the model is named after that parent. This
     * method removes no tabs itself. It appends one tab for the current shortwave type and selects
     * it.
     */
    private boolean showMetRadiation(ProjectListTreeNode node1) {
    	ProjectListTreeNode nodeR = (ProjectListTreeNode) node1.getParent();
    	setMetStation(((NodeData) nodeR.getUserObject()).getElement().getName());
    	final MetProxy metProxy = this.getMetModel();
    	MetModel metModel = metProxy.acquire();
    	try {
    		this.addMetNodes(nodeR, metModel, false);
    		// Each shortwave type has its own panel and title. GRID_SHORTWAVE and
    		// REDUCED_SOLAR_CONSTANT share RadiationPanel but use different titles. A type not
    		// listed adds no tab.
    		if(metModel.getShortwaveType().equals(
    				ShortwaveType.GAGE_SHORTWAVE)) {
    			MetGagePanel3 metPanel = new MetGagePanel3(
    					metModel, ShortwaveType.GAGE_SHORTWAVE);
    			allItems.add(metPanel);
    			JScrollPane layerScroll = new JScrollPane(metPanel);	
    	    	layerScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    	    	this.tabbedPane.addTab(hms.Messages.getText("SpecShortwave_Tab_L"), null, layerScroll, null);
    	    	this.tabbedPane.setSelectedComponent(layerScroll);
    		} else if(metModel.getShortwaveType().equals(
    				ShortwaveType.GRID_SHORTWAVE)) {
    			RadiationPanel metPanel3 = new RadiationPanel(metModel);
    			allItems.add(metPanel3);
    			JScrollPane layerScroll3 = new JScrollPane(metPanel3);
    			layerScroll3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("GridShortwave_GridTab_L"), null, layerScroll3, null);
    			this.tabbedPane.setSelectedComponent(layerScroll3);
    		} else if(metModel.getShortwaveType().equals(
    				ShortwaveType.GRIDDED_BRISTOW_CAMPBELL)) {
    			MetGridPanel metPanel4 = new MetGridPanel(metModel);
    			allItems.add(metPanel4);
    			JScrollPane layerScroll4 = new JScrollPane(metPanel4);
    			layerScroll4.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("GridBrisCamp_SubTab_L"), null, layerScroll4, null);
    			this.tabbedPane.setSelectedComponent(layerScroll4);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.FAO_56_SORTWAVE)) {
				Fao56ShortwavePanel metPanel5 = new Fao56ShortwavePanel(metModel);
				allItems.add(metPanel5);
    			JScrollPane layerScroll5 = new JScrollPane(metPanel5);
    			layerScroll5.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("Fao56Short_Tab_L"), null, 
    					layerScroll5, null);
    			this.tabbedPane.setSelectedComponent(layerScroll5);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.HARGREAVES)) {
				HargreavesPanel metPanel6 = new HargreavesPanel(metModel);
				allItems.add(metPanel6);
    			JScrollPane layerScroll6 = new JScrollPane(metPanel6);
    			layerScroll6.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("Hargreaves_Tab_L"), null, 
    					layerScroll6, null);
    			this.tabbedPane.setSelectedComponent(layerScroll6);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.GRIDDED_HARGREAVES)) {
				HargreavesRadiationPanel metPanel7 = new HargreavesRadiationPanel(metModel);
				allItems.add(metPanel7);
    			JScrollPane layerScroll7 = new JScrollPane(metPanel7);
    			layerScroll7.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("GridHargreaves_Tab_L"), null, 
    					layerScroll7, null);
    			this.tabbedPane.setSelectedComponent(layerScroll7);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.INTERPOLATED_SHORTWAVE)) {
				MeteorologyPanel metPanel8 = new MeteorologyPanel(
						metModel, ShortwaveType.INTERPOLATED_SHORTWAVE);
				allItems.add(metPanel8);
    			JScrollPane layerScroll8 = new JScrollPane(metPanel8);
    			layerScroll8.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(hms.Messages.getText("InterpolatedShortwave_Name"), null, layerScroll8, null);
    			this.tabbedPane.setSelectedComponent(layerScroll8);
			} else if(metModel.getShortwaveType().equals(
					ShortwaveType.REDUCED_SOLAR_CONSTANT)) {
    			RadiationPanel metPanel3 = new RadiationPanel(metModel);
    			allItems.add(metPanel3);
    			JScrollPane layerScroll3 = new JScrollPane(metPanel3);
    			layerScroll3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    			this.tabbedPane.addTab(
    					hms.Messages.getText("ReducedSolarConstantShortwave_Name"), null, layerScroll3, null);
    			this.tabbedPane.setSelectedComponent(layerScroll3);
			}
    	} catch(Exception e) {
    		logger.log(Level.SEVERE, e, e::getMessage);
    	} finally {
    		// The proxy is released on every path, including after a logged exception.
    		metProxy.release();
    		metModel = null;
    	}
    	return true;		
	}
  Refreshable baEditor;


  private JScrollPane scroll_canopy;
  private JScrollPane scroll_inflow;

  /**
   * Opens the longwave editor for the station that owns the selected node. It assumes the node's
   * parent is a ProjectListTreeNode whose user object is NodeData; otherwise the cast throws.
   */
  private boolean addLongwaveEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    // The station is set before getMetModel is called, and this order is the same in every
    // add*Editor method.
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    // acquire is called before the try, so a failure inside acquire skips release. Once it
    // succeeds, the finally block always releases, even if building a panel throws.
    MetModel metM = metProxy.acquire();

    try {
      // Met nodes are added under the station (parent) node, not under the selected node.
      addMetNodes(parent, metM, false);
      // If the longwave type matches none of these branches, no tab is added and the method still
      // returns true. A null type throws a NullPointerException here, but the model is still
      // released.
      if (metM.getLongwaveType().equals(LongwaveMethod.GAGE_LONGWAVE)) {
        MetGagePanel3 input = new MetGagePanel3(metM, LongwaveMethod.GAGE_LONGWAVE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("SpecLongwave_Tab_L"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.GRID_LONGWAVE)) {

        // GRID_LONGWAVE and STEFAN_BOLTZMANN_LONGWAVE share RadiationSettingsPanel and differ only
        // in the tab label.
        RadiationSettingsPanel input = new RadiationSettingsPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridLongwave_GridTab_L"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.FAO_56_LONGWAVE)) {
        MetStationPanel input = new MetStationPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Fao56Long_Tab_L"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.INTERPOLATED_LONGWAVE)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, LongwaveMethod.INTERPOLATED_LONGWAVE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedLongwave_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getLongwaveType().equals(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE)) {
        RadiationSettingsPanel input = new RadiationSettingsPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("StefanBoltzmannLongwave_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    // Returns true on every path that completes, whether or not a tab was added.
    return true;
  }

  /**
   * Opens the precipitation editor tab, plus a subbasin tab for the standard project method.
   */
  private boolean addPrecipitationEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();
    try {

      addMetNodes(parent, metM, false);
      // Throws IllegalArgumentException for methods createPrecipitationEditor does not handle. In
      // that case nothing is added to allItems, and the model is still released in the finally
      // block.
      hms.gui.basin.BasePanel panel = createPrecipitationEditor(metM);
      allItems.add(panel);

      PrecipMethodType smt = metM.getPrecipMethodType();
      addEditorTab(smt.getDisplayName(), panel);
      // Standard project gets a second tab. Because addEditorTab selects each tab it adds, the
      // subbasin tab ends up selected rather than the main one.
      if (smt.equals(PrecipMethodType.STANDARD_PROJECT)) {
        MetPanel input = new MetPanel(metM);
        allItems.add(input);
        addEditorTab(Messages.getText("SPS_SubbasinsTab_L"), input);
      }

    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Wraps the panel in a scroll pane with a 1-pixel empty border, adds it as a tab and selects it.
   * The last call therefore decides which tab is shown.
   */
  private void addEditorTab(String name, hms.gui.basin.BasePanel panel) {
    JScrollPane scroll = new JScrollPane(panel);
    scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    tabbedPane.addTab(name, null, scroll, null);
    tabbedPane.setSelectedComponent(scroll);
  }

  /**
   * Maps the model's precipitation method to its editor panel. Methods without a case here cause
   * an IllegalArgumentException, and a null method throws a NullPointerException at the switch.
   */
  private hms.gui.basin.BasePanel createPrecipitationEditor(MetModel metM) {
    PrecipMethodType smt = metM.getPrecipMethodType();
    hms.gui.basin.BasePanel panel;
    switch (smt) {
      // These three methods fall through to the same gridded PrecipitationPanel.
      case GRIDDED_PRECIP:
      case METSIM_PRECIP:
      case HYPOTHETICAL_STORM:
        panel = new hms.gui.g.meteorology.PrecipitationPanel(metM);
        break;
      case FREQ_HYPOTHETICAL:
        panel = new FrequencyPanel(metM);
        break;
      case SPECIFIED_AVERAGE:
        panel = new SpecifiedAveragePanel(metM);
        break;
      case STANDARD_PROJECT:
        panel = new StandardProjectPanel(metM);
        break;
      case WEIGHTED_GAGES:
        panel = new WeightedGagesPanel(metM);
        break;
      case HMR_52:
        panel = new Hmr52Panel(metM);
        break;
      case INTERPOLATED:
        panel = new MeteorologyPanel(metM, smt);
        break;
      // Any method added to PrecipMethodType needs a case here, or opening its editor throws.
      default:
        throw new IllegalArgumentException("Could not create editor panel for precipitation method " + smt.getDisplayName());
    }
    return panel;
  }

  /**
   * Builds the per-subbasin precipitation panel for the subbasin given by name. Only hypothetical
   * storm and frequency hypothetical are supported; any other method throws
   * IllegalArgumentException.
   */
  private hms.gui.basin.BasePanel createSubbasinEditor(MetModel metM, String name) {
    PrecipMethodType smt = metM.getPrecipMethodType();
    hms.gui.basin.BasePanel panel;
    switch (smt) {
      case HYPOTHETICAL_STORM:
        panel = new hms.gui.g.meteorology.SubbasinPrecipitationPanel(metM, name);
        break;
      case FREQ_HYPOTHETICAL:
        panel = new SubbasinFrequencyPanel(metM, name);
        break;
      default:
        throw new IllegalArgumentException("Could not create subbasin editor panel for precipitation method " + smt.getDisplayName());
    }
    return panel;
  }

  /**
   * Opens the air temperature editor for the station that owns the selected node. It follows the
   * same acquire, add met nodes, add tab, release sequence as the longwave editor.
   */
  private boolean addTemperatureEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);
      // An unmatched temperature type adds no tab, and the method still returns true.
      if (metM.getTemperatureType().equals(AirTemperatureType.GAGE_TEMPERATURE)) {
        LapseMethodPanel input = new LapseMethodPanel(metM, AirTemperatureType.GAGE_TEMPERATURE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getTemperatureType().equals(AirTemperatureType.GRID_TEMPERATURE)) {

        // GRID_TEMPERATURE and METSIM_TEMPERATURE both use ParameterPanel and differ only in the
        // tab label.
        hms.gui.g.meteorology.ParameterPanel input = new hms.gui.g.meteorology.ParameterPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getTemperatureType().equals(AirTemperatureType.METSIM_TEMPERATURE)) {

        hms.gui.g.meteorology.ParameterPanel input = new hms.gui.g.meteorology.ParameterPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("MetSimAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getTemperatureType().equals(AirTemperatureType.INTERPOLATED_TEMPERATURE)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, AirTemperatureType.INTERPOLATED_TEMPERATURE);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedAirTemperature_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the wind speed editor for the station that owns the selected node. Gage, grid and
   * interpolated wind are handled; any other type adds no tab.
   */
  private boolean addWindEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);

      if (metM.getWindType().equals(WindSpeedMethod.GAGE_WIND)) {
        MetGagePanel3 input = new MetGagePanel3(metM, WindSpeedMethod.GAGE_WIND);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageWindSpeed_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getWindType().equals(WindSpeedMethod.GRID_WIND)) {

        hms.gui.g.meteorology.MetStationDelegate input = new hms.gui.g.meteorology.MetStationDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridWindSpeed_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getWindType().equals(WindSpeedMethod.INTERPOLATED_WIND)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, WindSpeedMethod.INTERPOLATED_WIND);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedWindSpeed_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the atmospheric pressure editor for the station that owns the selected node. Gage, grid,
   * interpolated and barometric pressure are handled; any other type adds no tab.
   */
  private boolean addPressureEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {

      addMetNodes(parent, metM, false);

      if (metM.getPressureType().equals(PressureMethod.GAGE_PRESSURE)) {
        MetGagePanel3 input = new MetGagePanel3(metM, PressureMethod.GAGE_PRESSURE);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getPressureType().equals(PressureMethod.GRID_PRESSURE)) {
        hms.gui.g.meteorology.MetRecordDelegate input = new hms.gui.g.meteorology.MetRecordDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getPressureType().equals(PressureMethod.INTERPOLATED_PRESSURE)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, PressureMethod.INTERPOLATED_PRESSURE);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getPressureType().equals(PressureMethod.BAROMETRIC_PRESSURE)) {
        hms.gui.g.meteorology.LapseRatePanel input = new hms.gui.g.meteorology.LapseRatePanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("BarometricAtmosphericPressure_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }

    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the dew point or humidity editor for the station that owns the selected node. Dew point
   * and humidity variants are both selected through getDewPointType.
   */
  private boolean addHumidityEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);

      if (metM.getDewPointType().equals(DewPointMethodType.GAGE_DEW_POINT)) {
        // Gage dew point and gage humidity both use MetGagePanel3, told apart only by the type
        // passed in.
        MetGagePanel3 input = new MetGagePanel3(metM, DewPointMethodType.GAGE_DEW_POINT);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageDewPoint_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.GRID_DEW_POINT)) {
        // GRID_DEW_POINT, GRID_HUMIDITY and PRECIPTATION_INDEX_HUMIDITY all use MetDataDelegate;
        // only the tab label differs.
        hms.gui.g.meteorology.MetDataDelegate input = new hms.gui.g.meteorology.MetDataDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridDewPoint_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.GAGE_HUMIDITY)) {
        MetGagePanel3 input = new MetGagePanel3(metM, DewPointMethodType.GAGE_HUMIDITY);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GageHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.GRID_HUMIDITY)) {
        hms.gui.g.meteorology.MetDataDelegate input = new hms.gui.g.meteorology.MetDataDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.INTERPOLATED_DEW_POINT)) {
        // The two interpolated variants both use MeteorologyPanel, keyed by the type passed to its
        // constructor.
        MeteorologyPanel input = new MeteorologyPanel(metM, DewPointMethodType.INTERPOLATED_DEW_POINT);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedDewPoint_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.INTERPOLATED_HUMIDITY)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, DewPointMethodType.INTERPOLATED_HUMIDITY);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getDewPointType().equals(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY)) {
        hms.gui.g.meteorology.MetDataDelegate input = new hms.gui.g.meteorology.MetDataDelegate(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("PrecipitationIndexHumidity_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);

      }
    } finally {
      metProxy.release();
    }
    return true;
  }

  /**
   * Opens the evapotranspiration editor for the station that owns the selected node. Each EtType
   * below has its own panel class. A type not listed adds no tab, and the method still returns
   * true.
   */
  private boolean addEvapotranspirationEditor(ProjectListTreeNode node) {
    ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
    String station = ((NodeData) parent.getUserObject()).getElement().getName();
    setMetStation(station);
    MetProxy metProxy = getMetModel();
    MetModel metM = metProxy.acquire();

    try {
      addMetNodes(parent, metM, false);

      // getEvapType is read again in each condition, so the first branch whose type matches
      // decides the panel.
      if (metM.getEvapType().equals(EtType.GRIDDED_PRIESTLEY_TAYLOR)) {
        PriestleyTaylorPanel input = new PriestleyTaylorPanel(metM);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridPriestTaylorET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.SPECIFIED_ET)) {

        MetEtGagesPanel input = new MetEtGagesPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("SpecifiedEt_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);

      } else if (metM.getEvapType().equals(EtType.GRIDDED_PENMAN_MONTEITH)) {
        PenmanMonteithPanel input = new PenmanMonteithPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridPenmanMonteithET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);

      } else if (metM.getEvapType().equals(EtType.GRIDDED_HAMON)) {
        HamonEtPanel input = new HamonEtPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridHamonET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.GRIDDED_HARGREAVES)) {
        HargreavesEtPanel input = new HargreavesEtPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GridHargreavesET_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.ANNUAL_EVAP)) {
        AnnualEtPanel input = new AnnualEtPanel(metM);
        allItems.add(input);

        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("AnnualEt_Et_Tab"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      } else if (metM.getEvapType().equals(EtType.INTERPOLATED_ET)) {
        MeteorologyPanel input = new MeteorologyPanel(metM, EtType.INTERPOLATED_ET);
        allItems.add(input);
        JScrollPane scroll = new JScrollPane(input);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("InterpolatedEt_Name"), null, scroll, null);
        tabbedPane.setSelectedComponent(scroll);
      }
    } finally {
      metProxy.release();
    }
    return true;
  }

   DataSetListener dataSetListener;
   /**
    * Keyed by the met model proxy's name, not the subbasin. One list collects every per-subbasin
    * panel opened for that model, across all tab kinds. Reopening a node appends again, so the
    * same subbasin can appear more than once.
    */
   final Map<String, List<hms.gui.basin.BasePanel>> itemsByName = new HashMap<>();

   // Adds the shortwave radiation tab for the selected node of a met model
   private boolean addShortwaveTab(ProjectListTreeNode node)
   {
      // Gather the node's grandfamily members
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      // The selected node itself is never read. Its parent names the subbasin element, and its
      // grandparent names the met model.
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      // The station is set before getMetModel(), which takes no name and is called straight after.
      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      // Every acquire is paired with the release in the finally block. The model is released even
      // when a panel constructor or removeMetNodeLater throws.
      MetModel model = proxy.acquire();
      try
      {
         // The met nodes under the model's tree node are added before the station lookup. This
         // happens whether or not a tab is opened.
         addMetNodes(parentParent, model, false);

         // Null when the model has no met entry for this element. The else branch then falls back
         // to removeMetNodeLater.
         SubbasinMet metItem = model.getStation(nodeName);
         // If the model has this element add a tab
         if (metItem != null)
         {
            // Get the shortwave value and sub tab
            ShortwaveType type = model.getShortwaveType();
            // getShortwaveType() must not be null here, since equals is called on it. A type with
            // no branch below adds no tab, yet the method still returns true.
            if (type.equals(ShortwaveType.BRISTOW_CAMPBELL))
            {
               BristowCampbellPanel bcPanel = new BristowCampbellPanel(model, nodeName);
               // computeIfAbsent creates the list on the first panel for this model and appends on
               // later calls.
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(bcPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane bc = new JScrollPane(bcPanel);
               // A 1-pixel empty border replaces the default scroll pane border. Every editor tab
               // in this class uses the same border.
               bc.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("BrisCamp_SubTab_L"), null, bc, null);
               // Unlike the evapotranspiration tabs, shortwave tabs are brought to the front.
               this.tabbedPane.setSelectedComponent(bc);
            } else if (type.equals(ShortwaveType.GRIDDED_BRISTOW_CAMPBELL))
            {
               GriddedBristowCampbellPanel gridBCPanel = new GriddedBristowCampbellPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(gridBCPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane gridbc = new JScrollPane(gridBCPanel);
               gridbc.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("GridBrisCamp_SubTab_L"), null, gridbc, null);
               this.tabbedPane.setSelectedComponent(gridbc);
            } else if (type.equals(ShortwaveType.SHAPIRO_SHORTWAVE))
            {
               MetGagePanel metPanel = new MetGagePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(metPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane met = new JScrollPane(metPanel);
               met.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("ThreeLayerCloud_SubTab_L"), null, met, null);
               this.tabbedPane.setSelectedComponent(met);
            } else if (type.equals(ShortwaveType.FAO_56_SORTWAVE))
            {
               SunshineGagePanel sunshinePanel = new SunshineGagePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(sunshinePanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane sunshine = new JScrollPane(sunshinePanel);
               sunshine.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Fao56Short_SubTab_L"), null, sunshine, null);
               this.tabbedPane.setSelectedComponent(sunshine);
            }
         } else
         {
            removeMetNodeLater(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }

      // Always true, including when no tab was added or the reservoir fallback ran.
      return true;
   }

   // Adds the longwave radiation tab for the selected node of a met model
   private boolean addLongwaveTab(ProjectListTreeNode node)
   {
      // Gather the node's grandfamily members
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         addMetNodes(parentParent, model, false);

         SubbasinMet station = model.getStation(nodeName);
         // If the model has this element add a tab
         if (station != null)
         {
            // Get the longwave value and sub tab
            LongwaveMethod longwave = model.getLongwaveType();
            // getLongwaveType() must not be null, since equals is called on it. Any other longwave
            // method adds no tab.
            if (longwave.equals(LongwaveMethod.SATTERLUND))
            {
               // Satterlund takes the SubbasinMet entry itself, while the FAO-56 panel below takes
               // the element name.
               SatterlundPanel completePanel = new SatterlundPanel(model, station);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(completePanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane satterlund = new JScrollPane(completePanel);
               satterlund.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("SatterlundLongwave_Tab_L"), null, satterlund, null);
               this.tabbedPane.setSelectedComponent(satterlund);
            } else if (longwave.equals(LongwaveMethod.FAO_56_LONGWAVE))
            {
               MetElevationPanel elevationPanel = new MetElevationPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(elevationPanel);
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               final JScrollPane met = new JScrollPane(elevationPanel);
               met.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Fao56Long_SubTab_L"), null, met, null);
               this.tabbedPane.setSelectedComponent(met);
            }
         } else
         {
            removeMetNodeLater(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }

      // Always true, whichever branch ran.
      return true;
   }

   // Adds the precipitation interpolation tabs for the selected node of a met model
   private boolean addInterpolationTab(ProjectListTreeNode node)
   {
      // Gather the node's grandfamily members
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         addMetNodes(parentParent, model, false);

         SubbasinMet msi = model.getStation(nodeName);
         // If the model has this element add a tab
         if (msi != null)
         {
            //add the precipitation interpolation tabs
            PrecipMethodType precipType = model.getPrecipMethodType();
            // Inverse distance opens three tabs: node, latitude and longitude. All three go into
            // itemsByName under the same model name.
            if (precipType.equals(PrecipMethodType.INVERSE_DISTANCE))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               SubbasinNodePanel nodePanel = new SubbasinNodePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(nodePanel);
               final JScrollPane interp = new JScrollPane(nodePanel);
               interp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Inverse_NodeTab_L"), null, interp, null);

               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               InverseLatitudePanel latPanel = new InverseLatitudePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(latPanel);
               final JScrollPane latitude = new JScrollPane(latPanel);
               latitude.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Inverse_LatTab_L"), null, latitude, null);

               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               InverseLongitudePanel lonPanel = new InverseLongitudePanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(lonPanel);
               final JScrollPane longitude = new JScrollPane(lonPanel);
               longitude.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Inverse_LonTab_L"), null, longitude, null);

               // The node tab is selected only after all three are added, so it is the one shown
               // rather than the last added.
               this.tabbedPane.setSelectedComponent(interp);
            } else if (precipType.equals(PrecipMethodType.WEIGHTED_GAGES))
            {
               WeightedGagesSelectionPanel gagesPanel = new WeightedGagesSelectionPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(gagesPanel);
               final JScrollPane gages = new JScrollPane(gagesPanel);
               gages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Gages_SelectionTab_L"), null, gages, null);

               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               WeightsPanel weightsPanel = new WeightsPanel(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(weightsPanel);
               final JScrollPane local = new JScrollPane(weightsPanel);
               local.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Gages_WeightsTab_L"), null, local, null);
               // Show the gage selection tab
               this.tabbedPane.setSelectedComponent(gages);
            } else if (precipType == PrecipMethodType.HYPOTHETICAL_STORM
                    || precipType == PrecipMethodType.FREQ_HYPOTHETICAL)
            {
               hms.gui.basin.BasePanel bp = createSubbasinEditor(model, nodeName);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(bp);
               addEditorTab(precipType.getDisplayName(), bp);
            }
         } else
         {
            removeMetNodeLater(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }

      // Always true. Precip methods with no branch here add no tab.
      return true;
   }

   // Adds the evapotranspiration tab for the selected node of a met model
   private boolean addEvapotranspirationTab(ProjectListTreeNode node)
   {
      // Same tree layout as the other met tabs: parent is the subbasin, grandparent is the met
      // model.
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      NodeData nd = (NodeData)parent.getUserObject();
      String nodeName = nd.getElement().getName();

      ProjectListTreeNode parentParent = (ProjectListTreeNode)parent.getParent();
      nd = (NodeData)parentParent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         addMetNodes(parentParent, model, false);

         SubbasinMet station = model.getStation(nodeName);
         // If the model has this element add a tab
         if (station != null)
         {
            //add the evapotranspiration tab
            EtType evapType = model.getEvapType();
            // None of the evapotranspiration tabs is selected after being added, so whichever tab
            // was showing stays in front. An evap type with no branch adds nothing.
            if (evapType.equals(EtType.MONTHLY_EVAP))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               MonthlyEtPanel monthlyPanel = new MonthlyEtPanel(model, station);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(monthlyPanel);
               final JScrollPane monthly = new JScrollPane(monthlyPanel);
               monthly.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("MonthlyEt_Tab"), null, monthly, null);
            } else if (evapType.equals(EtType.PRIESTLEY_TAYLOR))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               PriestleyTaylorPanel priestlyPanel = new PriestleyTaylorPanel(model, station);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(priestlyPanel);
               final JScrollPane priestly = new JScrollPane(priestlyPanel);
               priestly.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("PriestTaylorET_Tab"), null, priestly, null);
            } else if (evapType.equals(EtType.PENMAN_MONTEITH))
            {
               // Change the panel being viewed in the tabbed pane... need to create a JScrollPane
               PenmanMonteithPanel penmanPanel = new PenmanMonteithPanel(model, station);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(penmanPanel);
               final JScrollPane penman = new JScrollPane(penmanPanel);
               penman.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("PenmanMonteithET_Tab"), null, penman, null);
            } else if (evapType.equals(EtType.HARGREAVES))
            {
               HargreavesPanel hargreavesPanel = new HargreavesPanel(model, station);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(hargreavesPanel);
               final JScrollPane hargreaves = new JScrollPane(hargreavesPanel);
               hargreaves.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("HargreavesET_Tab"), null, hargreaves, null);
            } else if (evapType.equals(EtType.HAMON))
            {
               HamonPanel hamonPanel = new HamonPanel(model, station);
               itemsByName.computeIfAbsent(proxy.getName(), v -> new ArrayList<>()).add(hamonPanel);
               final JScrollPane hamon = new JScrollPane(hamonPanel);
               hamon.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("HamonET_Tab"), null, hamon, null);
            }
         } else
         {
            removeMetNodeLater(name, nodeName);
         }
      }finally
      {
         proxy.release();
      }
      // Always true, including when no tab was added.
      return true;
   }

   // Adds the gage tabs of the precipitation interpolation method of a met model
   private boolean addInterpolationGageTabs(ProjectListTreeNode node)
   {
      // get the parent node
      ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
      // Here the parent names the met model directly, one level higher than in the per-subbasin
      // tab methods.
      NodeData nd = (NodeData)parent.getUserObject();
      String name = nd.getElement().getName();

      setMetStation(name); // Set this as the met station being worked on

      MetProxy proxy = getMetModel();
      MetModel model = proxy.acquire();
      try
      {
         // Called with the parent because that is the model's node in this layout.
         addMetNodes(parent, model, false);

         // These panels cover the whole model, not one subbasin, so they go into allItems instead
         // of itemsByName. Other precip methods add no tab.
         if (model.getPrecipMethodType().equals(PrecipMethodType.INVERSE_DISTANCE))
         {
            InverseGagePanel gagePanel = new InverseGagePanel(model);
            allItems.add(gagePanel);
            final JScrollPane gages = new JScrollPane(gagePanel);
            gages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            this.tabbedPane.addTab(hms.Messages.getText("Inverse_GageTab_L"), null, gages, null);
            this.tabbedPane.setSelectedComponent(gages);
         } else if (model.getPrecipMethodType().equals(PrecipMethodType.WEIGHTED_GAGES))
         {
            // The cast holds only while getPrecipMethod() returns a WeightedGagesMethod whenever
            // the type is WEIGHTED_GAGES.
            WeightedGagesMethod stormMethod = (WeightedGagesMethod)model.getPrecipMethod();

            WeightedGagesStormPanel stormPanel = new WeightedGagesStormPanel(model);
            allItems.add(stormPanel);
            final JScrollPane storm = new JScrollPane(stormPanel);
            storm.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            this.tabbedPane.addTab(hms.Messages.getText("Gages_TotalStorm_Tab_L"), null, storm, null);
            this.tabbedPane.setSelectedComponent(storm);

            // check if the gages can be overrode or that they can use a meteorology run indexer
            if (stormMethod.isAllowDepthOverride() || stormMethod.isUseIndexing())
            {
               MetGagesPanel gagePanel = new MetGagesPanel(model);
               allItems.add(gagePanel);
               final JScrollPane gages = new JScrollPane(gagePanel);
               gages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
               this.tabbedPane.addTab(hms.Messages.getText("Gages_Gage_Tab_L"), null, gages, null);
               this.tabbedPane.setSelectedComponent(gages);
            }
         }

      }finally
      {
         proxy.release();
      }

      return true;
   }

   // Shows the editor tab for the selected gage, looked up by the gage type of its parent node
   private void showGageEditor(ProjectListTreeNode treeItem)
   {
      // The selected node names the gage. Its parent's name is a localized category label that
      // picks the GageType.
      String selectedNodeID = ((NodeData)treeItem.getUserObject()).getElement().getName();
      ProjectListTreeNode parentNode = (ProjectListTreeNode)treeItem.getParent();
      NodeData nd = (NodeData)parentNode.getUserObject();
      String gageType = nd.getElement().getName();

      DataEntry gageData = null;

      // Labels are matched by exact string comparison against message texts, so a category label
      // that differs from these texts matches nothing.
      if (gageType.compareTo(hms.Messages.getText("PE1_Temp")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.TEMPERATURE_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Discharge")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.FLOW_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Precip")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.PRECIP_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Radiation")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.RADIATION);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Crop")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.CROP_COEFFICIENT);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Stage")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.STAGE_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Swe")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.SWE_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Wind")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.WINDSPEED);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_AirPressure")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.AIR_PRESSURE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Humidity")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.HUMIDITY);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Sediment")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.SEDIMENT_LOAD);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Concentration")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.CONCENTRATION);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Altitude")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.ALTITUDE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Percent")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.PERCENT);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Evapotrans")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.ET_GAGE);
      } else if (gageType.compareTo(hms.Messages.getText("PE1_Sunshine")) == 0)
      {
         gageData = ProjectDataRegistry.getGageData().getTypedElement(selectedNodeID, GageType.SUNSHINE_HOURS);
      } else
      {
         // An unrecognized category returns before any tab is closed or added, so the current tabs
         // stay as they were.
         return;
      }

      // See if the gage editor panel is already displayed
      int ord = this.tabbedPane.indexOfComponent(gageScroll);

      // -1 also covers the first call, when no gage editor has been created yet. In that case all
      // project tabs are closed.
      if (ord == -1)
      {
         closeProject2();
      } else
      {
         // When the gage editor is already among the tabs, only removeGageTab is called instead of
         // closing all project tabs.
         removeGageTab();
      }

      // Create a viewer for the data
      gageEditPanel = new GageEditPanel(gageData, ProjectDataRegistry.getGageData());
      // Create a scroll panel for the pane
      gageScroll = new JScrollPane(this.gageEditPanel);
      ((JScrollPane)this.gageScroll).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      // Add a tab for the gage
      this.tabbedPane.addTab(hms.Messages.getText("Gage_NN"), IconStore.getIcon("EX_Gage"), this.gageScroll, null);
      // Make that item visible
      ord = this.tabbedPane.indexOfComponent(this.gageScroll);
      // The index is looked up again after addTab, which appends at the end, and then that tab is
      // selected.
      this.tabbedPane.setSelectedIndex(ord);
   }

    private int currentIndex = -1;





    /**
     * These fields are set by showTerrainNode. The presence of terrainScroll in tabbedPane
     * decides how the previous tabs are cleared.
     */
    private TerrainPanel terrainPanel;

    /**
     * Shows the window, table and graph tabs for one gage time window. The node's element data must
     * be a TimeWindow. The parent node names the gage, and the grandparent's label names the gage
     * type.
     */
    private void showGageNode(ProjectListTreeNode node) {
        TimeWindow timeWindow = (TimeWindow) ((NodeData) node.getUserObject()).getElement().getData();
        String string = "";
        DataEntry dataEntry = null;
        ProjectListTreeNode parentTreeNode = (ProjectListTreeNode) node.getParent();
        string = ((NodeData) parentTreeNode.getUserObject()).getElement().getName();
        String string2 = ((NodeData) ((ProjectListTreeNode) parentTreeNode.getParent()).getUserObject()).getElement().getName();
        DataSource2 dataSource = DataStore.getGageData();
        // The type is matched by exact, case-sensitive equality with the localized label text, so
        // a label that matches none of these leaves dataEntry null when it reaches the panels.
        if (string2.compareTo(Messages.getText("PE1_Temp")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.TEMPERATURE_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Discharge")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.FLOW_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Precip")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.PRECIP_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Radiation")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.RADIATION);
        } else if (string2.compareTo(Messages.getText("PE1_Crop")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.CROP_COEFFICIENT);
        } else if (string2.compareTo(Messages.getText("PE1_Stage")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.STAGE_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Swe")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.SWE_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Wind")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.WINDSPEED);
        } else if (string2.compareTo(Messages.getText("PE1_AirPressure")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.AIR_PRESSURE);
        } else if (string2.compareTo(Messages.getText("PE1_Humidity")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.HUMIDITY);
        } else if (string2.compareTo(Messages.getText("PE1_Sediment")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.SEDIMENT_LOAD);
        } else if (string2.compareTo(Messages.getText("PE1_Concentration")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.CONCENTRATION);
        } else if (string2.compareTo(Messages.getText("PE1_Altitude")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.ALTITUDE);
        } else if (string2.compareTo(Messages.getText("PE1_Percent")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.PERCENT);
        } else if (string2.compareTo(Messages.getText("PE1_Evapotrans")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.ET_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Sunshine")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.SUNSHINE_HOURS);
        }
        // closeProject2Placeholder runs only when gage tabs are already present, while
        // clearParentTabs runs in both cases.
        if (tabbedPane.indexOfComponent(timeWindowScroll) >= 0)
            closeProject2();
        removeTimeWindowTabs();

        // All three panels share the same entry, window and source. Their addTab order sets the
        // tab order.
        this.timeWindowPanel = new GageTimeWindowPanel(dataSource, dataEntry, timeWindow);
        this.timeWindowScroll = new JScrollPane(this.timeWindowPanel);
        this.timeWindowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GTW_Name"), null, this.timeWindowScroll, null);
        this.gageDataTable = new GageTablePanel(dataEntry, timeWindow, dataSource);
        tabbedPane.addTab(Messages.getText("GageTable_TableTab"), null, this.gageDataTable, null);
        this.gageGraphPanel = new DataGraphPanel(dataEntry, timeWindow, dataSource);
        tabbedPane.addTab(Messages.getText("GageTable_GraphTab"), null, this.gageGraphPanel, null);
        // The window tab is looked up by component because other tabs may come before it.
        int n = tabbedPane.indexOfComponent(this.timeWindowScroll);
        tabbedPane.setSelectedIndex(n);
    }

    /**
     * Shows the three paired-data tabs for the selected table. The table type comes from the
     * parent node's localized label. An unknown label returns before any tab is touched.
     */
    private void showPairedDataNode(ProjectListTreeNode node) {
        String name = ((NodeData) node.getUserObject()).getElement().getName();
        PairedDataContainer2 pdc = DataStore.getPairedDataContainer();
        NodeData parent_data = (NodeData) ((ProjectListTreeNode) node.getParent()).getUserObject();
        PairedData key = null;
        String nodeName = parent_data.getElement().getName();

        if (nodeName.compareTo(Messages.getText("PE1_StorDis")) == 0)
            key = pdc.findData(name, PairedDataType.STORAGE_OUTFLOW_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevStor")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_STORAGE_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevArea")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_AREA_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevDis")) == 0)
            key = pdc.findData(name, PairedDataType.STAGE_FLOW_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_Hydrographs")) == 0)
            key = pdc.findData(name, PairedDataType.UHG_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_PercentGraph")) == 0)
            key = pdc.findData(name, PairedDataType.PERCENT_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_Xsect")) == 0)
            key = pdc.findData(name, PairedDataType.DISTANCE_ELEVATION_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_InflowLag")) == 0)
            key = pdc.findData(name, PairedDataType.INFLOW_LAG_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_OutflowK")) == 0)
            key = pdc.findData(name, PairedDataType.OUTFLOW_K_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_InfDiv")) == 0)
            key = pdc.findData(name, PairedDataType.INFLOW_DIVERSION_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevWidth")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_WIDTH_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevPerimeter")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_PERIMETER_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_DiamPercent")) == 0)
            key = pdc.findData(name, PairedDataType.DIAMETER_PERCENT_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_AreaReduce")) == 0)
            key = pdc.findData(name, PairedDataType.AREA_REDUCTION_FACTOR);
        else if (nodeName.compareTo(Messages.getText("PE1_DurationPrecip")) == 0)
            key = pdc.findData(name, PairedDataType.DURATION_PRECIP);
        else if (nodeName.compareTo(Messages.getText("PE1_AtiMelt")) == 0)
            key = pdc.findData(name, PairedDataType.ATI_MELTRATE);
        else if (nodeName.compareTo(Messages.getText("PE1_AtiCold")) == 0)
            key = pdc.findData(name, PairedDataType.ATI_COLDRATE);
        else if (nodeName.compareTo(Messages.getText("PE1_PercentPattn")) == 0)
            key = pdc.findData(name, PairedDataType.PERCENT_PATTERN);

        else if (nodeName.compareTo(Messages.getText("PE1_ParameterPattn")) == 0)
            key = pdc.findData(name, PairedDataType.PARAMETER_VALUE_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_ParameterPattn")) == 0)
            key = pdc.findData(name, PairedDataType.PARAMETER_VALUE_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_StoragePattern")) == 0)
            key = pdc.findData(name, PairedDataType.STORAGE_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevationPattern")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_DailyElevationPattern")) == 0)
            key = pdc.findData(name, PairedDataType.DAILY_ELEVATION_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_Probability")) == 0)
            key = pdc.findData(name, PairedDataType.PROBABILITY_DISTRIBUTION);
        else if (nodeName.compareTo(Messages.getText("PE1_ParameterValue")) == 0)
            key = pdc.findData(name, PairedDataType.PARAMETER_VALUE);
        else
            return;
        // If no paired-data tab is showing, closeProject2 runs. If one is already showing, only
        // removePairedDataTabs is called.
        if (tabbedPane.indexOfComponent(channelTabScroll) == -1) {
            closeProject2();
        } else
            removePairedDataTabs();
        // All three panels edit the same key within the same container.
        this.channelTab =
                new PairedDataPanel2(key, pdc);
        this.channelTabScroll = new JScrollPane(this.channelTab);
        this.channelTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("PD_NN"), IconStore.getIcon("EX_PairedData"), this.channelTabScroll, null);
        this.dataPanel = new PairedDataPanel(key, pdc);
        tabbedPane.addTab(Messages.getText("PDTE_TableTab"), null, this.dataPanel, null);
        this.oblaviaEditor = new PairedDataTablePanel(key, pdc);
        tabbedPane.addTab(Messages.getText("PDTE_GraphTab"), null, this.oblaviaEditor, null);
        int n = tabbedPane.indexOfComponent(this.channelTabScroll);
        tabbedPane.setSelectedIndex(n);
    }

    
    /**
     * Shows the grid tab, and a mapping tab if one applies, for the selected grid. The grid type
     * comes from the parent node's localized label. An unknown label returns without changing any
     * tab.
     */
    private void showGridNode(ProjectListTreeNode node)
    {
        String name = ((NodeData) node.getUserObject()).getElement().getName();
        NodeData parent_data = (NodeData) ((ProjectListTreeNode) node.getParent()).getUserObject();
        CropGrid crop_grid = null;
        String nodeName = parent_data.getElement().getName();

        if (nodeName.compareTo(Messages.getText("PE1_Grid_Precip")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Temp")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.TEMPERATURE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Radiation")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.RADIATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Crops")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.CROP_COEFFICIENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_StorageCapacity")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.STORAGE_CAPACITY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PercRate")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PERCOLATION_RATE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_StorageCoef")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.STORAGE_COEFFICIENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_MoistureDef")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.MOISTURE_DEFICIT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Impervious")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.IMPERVIOUS_AREA);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_ScsCurve")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SCS_CURVE_NUMBER);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Elev")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ELEVATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Cold")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.COLD_CONTENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_ColdAti")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.COLD_CONTENT_ATI);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_MeltAti")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.MELT_RATE_ATI);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_LiquidWater")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.LIQUID_WATER_CONTENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_SnowWater")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SNOW_WATER_EQUIVALENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_WaterContent")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.WATER_CONTENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_WaterPotential")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.WATER_POTENTIAL);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_AirPressure")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.AIR_PRESSURE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Windspeed")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.WIND_SPEED);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Humidity")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.HUMIDITY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Energy")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ENERGY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Albedo")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ALBEDO);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_SnowDepth")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SNOW_DEPTH);
        
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_FlowLength")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.FLOW_LENGTH);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Slope")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SLOPE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Aspect")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ASPECT);
        
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipFreq")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_FREQUENCY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipNorm")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_NORMAL);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipDuration")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_STORM_DURATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipTimeToPeak")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Roughness")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ROUGHNESS);
        else
            return;
        
        // If no grid tab is showing, closeProject2 runs. If one is already showing, only
        // removeTerrainTab is called.
        if (tabbedPane.indexOfComponent(gridTabScroll) == -1)
            closeProject2();
        else
            removeTerrainTab();
        addGridTab(crop_grid);
        int n = tabbedPane.indexOfComponent(this.gridTabScroll);
        tabbedPane.setSelectedIndex(n);
    }
    
    /**
     * Adds the grid tab and then the mapping tab for crop_grid. It also registers a listener that
     * rebuilds the mapping tab whenever the grid panel reports a new mapping.
     */
    private void addGridTab(CropGrid crop_grid)
    {
        this.gridTabPanel = new GridTabPanel(crop_grid);
        this.gridTabScroll = new JScrollPane(gridTabPanel);
        this.gridTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Grid_NN"), IconStore.getIcon("EX_GridData"), this.gridTabScroll, null);
        
        // add mapping tab
        addGridMappingTab(crop_grid);
        
        // Only "MappingTab" events whose new value is a CropGrid rebuild the tab. The instanceof
        // test also rejects a null value.
        this.gridTabPanel.addMappingListener((PropertyChangeEvent e) -> {
            if( e.getPropertyName().equals("MappingTab") && e.getNewValue() instanceof CropGrid)
            {
                CropGrid cg = (CropGrid) e.getNewValue();
                this.addGridMappingTab(cg);
            }
        });
    }
    
    /**
     * Any earlier mapping tab is removed first, so a grid whose mapping has become NONE ends up
     * with no mapping tab.
     */
    private void addGridMappingTab(CropGrid cropGrid) {
        removeTabByTitle(Messages.getText("Grid_Mapping_Tab"));
        GridMapping gridMapping = cropGrid.getGridMapping();
        if( gridMapping == null || GridMappingType.NONE.equals( gridMapping.getMode() ) ) {
            // grid hat kein mapping also wird kein tab erstellt
        } else {
            // grid hat ein mapping also wird ein ValueMapperPanel erstellt
            gridMappingPanel = new ValueMapperPanel(gridMapping, cropGrid.getWindow());
            // The mapping tab is appended at the end, after the grid tab.
            tabbedPane.addTab(Messages.getText("Grid_Mapping_Tab"), gridMappingPanel);
        }
    }
    
    /**
     * Titles are compared with equals, so a match must be exact. The pane is revalidated and
     * repainted after each removal so the change shows at once.
     */
    private void removeTabByTitle(String tabTitle) {
        for(int i=0; i < tabbedPane.getTabCount(); i++) {
            if (tabbedPane.getTitleAt(i).equals(tabTitle)) {
                tabbedPane.remove(i);
                tabbedPane.revalidate();
                tabbedPane.repaint();
            }
        }
    }
    
    /**
     * Shows the terrain model whose name is the node's element name. The model is then made
     * current in DataStore.
     */
    private void showTerrainNode(ProjectListTreeNode node) {
        String name = ((NodeData) node.getUserObject()).getElement().getName();
        MathUtil terrainModel = DataStore.getTaskManager().getTerrainModel(name);

        // If no terrain tab is showing, closeProject2 runs. If one is already showing, only
        // removeGridTabs is called.
        if (tabbedPane.indexOfComponent(terrainScroll) == -1) {
            closeProject2();
        } else {
            removeGridTabs();
        }

        this.terrainPanel =
                new TerrainPanel(terrainModel);
        this.terrainScroll = new JScrollPane(this.terrainPanel);
        this.terrainScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Terrain_Model_NN"),
                IconStore.getIcon("EX_Terrain"),
                this.terrainScroll, null);
        int n = tabbedPane.indexOfComponent(this.terrainScroll);
        tabbedPane.setSelectedIndex(n);

        // The model is registered as current only after its tab has been added and selected. It is
        // tagged with this panel's class.
        DataStore.setSelectionState(terrainModel, this.getClass());
    }

    /**
     * Opens the editor for the 2D connection whose name is the node's toString text, not its
     * element name.
     */
    private void showTwoDConnectionNode(ProjectListTreeNode node) {
        NodeData data = (NodeData) node.getUserObject();
        String name = data.toString();
        // the subbasin node sits three levels above the connection node
        ProjectListTreeNode twoD = (ProjectListTreeNode) node.getParent().getParent().getParent();

        // The element found under the subbasin node's name is cast to Subbasin, so that node must
        // name a subbasin in the acquired model.
        NodeData parent_data = (NodeData) twoD.getUserObject();
        BasinModel2 bm = getBasinProxy2().acquireModel();
        String nodeName = parent_data.getElement().getName();
        Subbasin subbasin = (Subbasin) bm.findElementByName(nodeName);
        // -1 appends the tab at the end, because addTwoDConnectionTab inserts only for positions
        // above 0.
        addTwoDConnectionTab(name, subbasin, bm, -1);
        // Only nodes of type TWO_D_CONNECTION select the tab. An index of -1 means the scroll pane
        // is not in the pane.
        if (data.getType().equals(NodeType.TWO_D_CONNECTION)) {
            int tab_index = tabbedPane.indexOfComponent(this.connectionScroll);
            if (tab_index > -1)
                tabbedPane.setSelectedIndex(tab_index);
        }
    }

    /**
     * Adds an editor tab for the mesh boundary connection named name. Nothing is added unless the
     * subbasin uses a 2D diffusion wave transform with a mesh and a boundary with that name
     * exists.
     */
    private void addTwoDConnectionTab(String name, Subbasin subbasin, BasinModel2 bm, int insertPosition) {
        // The subbasin is updated before its transform method is read.
        subbasin.update();
        TransformMethod tm = subbasin.getTransformMethod();
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(tm)) {
            // The cast relies on 2D diffusion wave subbasins carrying a BasinParameters transform.
            MeshModel mesh = ((BasinParameters) subbasin.getTransform()).getMesh();
            if (mesh != null) {
                for (TwoDConnection connection : mesh.getBoundaryList()) {
                    // Names are compared ignoring case. The loop stops at the first match, so a
                    // later boundary with the same name never gets a tab.
                    if (connection.getName().equalsIgnoreCase(name)) {
                        this.connectionEditor = new TwoDConnectionEditor(mesh, connection, bm);
                        this.connectionScroll = new JScrollPane(this.connectionEditor);
                        this.connectionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                        // A position of 0 or below appends the tab. A position of 1 puts it
                        // second, after the first tab.
                        if (insertPosition > 0) {
                            tabbedPane.insertTab(connection.getName(), null, this.connectionScroll, null, insertPosition);
                        } else {
                            tabbedPane.addTab(connection.getName(), null, this.connectionScroll, null);
                        }
                        break;
                    }
                }
            }
        }
    }

    ExplorerElementListener elementHandler;

    ExplorerRecordListener recordEditor;


    /**
     * Panels built for the current subbasin: A holds discretization panels, B canopy panels, and C
     * snow and banded snow panels.
     */
    private final List<hms.gui.basin.BasePanel> basinListAList = new ArrayList<>();

    private final List<hms.gui.basin.BasePanel> basinListBList = new ArrayList<>();

    private final List<hms.gui.basin.BasePanel> basinListCList = new ArrayList<>();

    private OptimizationParameterPanel trialParameterPanel;

    /**
     * Loads a control definition window if a control item is selected in the Explorer.
     *
     * @param node Node that is selected.
     * @return <code>true</code> if a control item is selected; <code>false</code> otherwise.
     */
    private boolean openControlTab(final ProjectListTreeNode node) {
    	
    	final String name = ((NodeData) node.getUserObject()).getElement().getName();
    	// saveControl runs before the lookup and before the early return, so it runs even when the
    	// selected name does not resolve to a matching control.
    	project.saveControl();
    	final  Control model = project.openControl(name);
        // The opened control must carry the selected name under the collator's comparison. On null
        // or a mismatch, false is returned before any tab is closed or added.
        if (model == null || !DataUtil.getCollator().equals(model.name(),name)) {
           
            return false;
        }
        // indexOfComponent gives -1 when this field is null or holds a pane no longer in the
        // tabbed pane. In that case, such as the first control selection or one after another kind
        // of item, closeProject2 runs. When a control tab is showing, only that tab is closed
        // before rebuilding.
        if (tabbedPane.indexOfComponent(controlScroll) == -1) {
            closeProject2();
        } else {
            closeControlTab("");
        }

        controlPanel = new hms.gui.basin.ProcessType(model);
        controlScroll = new JScrollPane(controlPanel);
        controlScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Control_NN"), IconStore.getIcon("EX_ControlSpecifications"), controlScroll, null);
        // Selection goes by component rather than by a fixed index, since addTab appends after any
        // tabs still present.
        int indexOfComponent = tabbedPane.indexOfComponent(controlScroll);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a run definition window if a run item is selected in the Explorer.
     *
     * @param analysisNode the run that is selected.
     * @return <code>true</code> the run item was selected; <code>false</code> otherwise.
     */
    private boolean openRunTabs(AnalysisTreeNode analysisNode, String runName) {

        // Same test as for controls: when the run info pane is present, removeRunTabs clears
        // the run tabs; otherwise closeProject2 runs.
        if (tabbedPane.indexOfComponent(elementInfoScroll) == -1) {
            closeProject2();
        } else {
            removeRunTabs();
        }

        RunProject run = project.getRunManager().findRun(runName);
        // The run is registered with DataStore under this class before any of the three run panels
        // is built from it.
        DataStore.setComputeSpec(run, ExplorerPanel.class);
        elementInfoTab = new RunPanel(run, project);
        elementInfoScroll = new JScrollPane(elementInfoTab);
        elementInfoScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Run_NN"), IconStore.getIcon("EX_Run"), elementInfoScroll, null);

        elementStatsTab = new RunPanel2(run, project);
        elementStatsScroll = new JScrollPane(elementStatsTab);
        elementStatsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Run_Ratio_TabName"), null, elementStatsScroll, null);

        this.runStatesPanel = new ComputeStatesPanel(project, run);
        this.analysisScroll = new JScrollPane(this.runStatesPanel);
        this.analysisScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Run_States_TabName"), null, this.analysisScroll, null);

        // Of the three run tabs, the first (run info) is the one selected.
        int indexOfComponent = tabbedPane.indexOfComponent(elementInfoScroll);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a forecast definition window if a forecast item is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the forecast item was selected; <code>false</code> otherwise.
     */
    private boolean openForecastTabs(AnalysisTreeNode analysisNode, String forecastName) {

        // The forecast main pane decides between removeForecastTabs and closeProject2, as with the
        // other item kinds.
        if (tabbedPane.indexOfComponent(forecastScrollPane1) == -1) {
            closeProject2();
        } else {
            removeForecastTabs();
        }

        hms.model.blend.Forecast forecast = project.getForecastManager().findAlternative(forecastName);
        DataStore.setComputeSpec(forecast, ExplorerPanel.class);
        DataStore.setBasinName("", ExplorerPanel.class);

        forecastView = new ForecastAltPanel(forecast, project);
        forecastScrollPane1 = new JScrollPane(forecastView);
        forecastScrollPane1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("ForecastAlt_NN"), IconStore.getIcon("EX_ForecastAlternative"), forecastScrollPane1, null);

        this.forecastStatesPanel = new ComputeStatesPanel(project, forecast);
        this.ensembleScrollPane = new JScrollPane(this.forecastStatesPanel);
        this.ensembleScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("ForecastAlt_States"), null, this.ensembleScrollPane, null);

        return true;
    }

    /**
     * Loads a depth-area analysis definition window if a depth-area item is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the depth-area item was selected; <code>false</code> otherwise.
     */
    private boolean openDepthAreaTabs(AnalysisTreeNode analysisNode, String daName) {

        // The depth-area main pane decides between removeDepthAreaTabs and closeProject2.
        if (tabbedPane.indexOfComponent(depthAreaScrollPane) == -1) {
            closeProject2();
        } else {
            removeDepthAreaTabs();
        }

        // The second argument to findAnalysis is passed as true only for depth-area lookups.
        DepthAreaAnalysis depthAreaAnalysis = project.getDepthAreaAnalysisManager().findAnalysis(daName, true);
        DataStore.setComputeSpec(depthAreaAnalysis, ExplorerPanel.class);

        this.depthAreaEditorPanel = new hms.gui.basin.DepthAreaPanel(depthAreaAnalysis, project);
        depthAreaScrollPane = new JScrollPane(this.depthAreaEditorPanel);
        depthAreaScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("DepthArea_NN"), IconStore.getIcon("EX_Analysis"), depthAreaScrollPane, null);

        this.depthPointsView = new hms.gui.basin.DepthPointsPanel(depthAreaAnalysis, project);
        depthPointsScrollPane = new JScrollPane(this.depthPointsView);
        depthPointsScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("DepthPoints_Tab"), null, depthPointsScrollPane, null);

        int indexOfComponent = tabbedPane.indexOfComponent(depthAreaScrollPane);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a monte carlo analysis definition window if an monte carlo analysis item
     * is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the monte carlo analysis item was selected; <code>false</code> otherwise.
     */
    private boolean openMonteCarloTabs(AnalysisTreeNode analysisNode, String monteCarloName) {

        // The Monte Carlo pane decides between removeFrequencyAnalysisTabs and closeProject2.
        if (tabbedPane.indexOfComponent(forecastScrollPane) == -1) {
            closeProject2();
        } else {
            removeFrequencyAnalysisTabs();
        }

        MonteCarloAnalysis monteCarloAnalysis = project.getMonteCarloManager().findAnalysis(monteCarloName);
        DataStore.setComputeSpec(monteCarloAnalysis, ExplorerPanel.class);

        // Parameter child nodes are added to the tree before the analysis panel is built.
        addUncertaintyParameterNodes(analysisNode);

        this.uncertaintyPanel = new UncertaintyAnalysisPanel(monteCarloAnalysis, project);
        forecastScrollPane = new JScrollPane(this.uncertaintyPanel);
        forecastScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("UncertaintyAnalysis_NN"), IconStore.getIcon("EX_UncertaintyAnalysis"), forecastScrollPane, null);

        return true;
    }

    /**
     * Loads a Monte Carlo analysis uncertainty parameter definition window
     * if an uncertainty parameter item of an analysis is selected in the Explorer.
     *
     * @param analysisNode that is an uncertainty parameter of an analysis item that is
     * 						selected.
     * @return <code>true</code> the uncertainty parameter item was selected;
     *				<code>false</code> otherwise.
     */
    private boolean selectUncertaintyParamNode(AnalysisTreeNode analysisNode) {

        AnalysisTreeNode parentNode = (AnalysisTreeNode) analysisNode.getParent();
        String monteCarloName = ((NodeData) parentNode.getUserObject()).getElement().getName();
        // The parent analysis tabs are rebuilt first so the parameter tab is appended after them.
        // This also calls addUncertaintyParameterNodes on the parent each time a parameter node is
        // selected.
        openMonteCarloTabs(parentNode, monteCarloName);

        MonteCarloAnalysis uncertaintyAnalysis = null;
        uncertaintyAnalysis = project.getMonteCarloManager().findAnalysis(monteCarloName);

        // A missing analysis returns false after the parent tabs have already been rebuilt.
        if (uncertaintyAnalysis == null) {
            return false;
        }

        String paramName = ((NodeData) analysisNode.getUserObject()).getElement().getName();
        // The node name is read as the uncertainty-parameter label, one space, then a number. The
        // substring skips the label length plus one for that space. With a 9-character label and a
        // name of that label plus " 3", parsing starts at offset 10 and yields 3. A shorter name
        // makes substring throw, and a non-numeric tail makes parseInt throw.
        int paramIndex = Integer.parseInt(paramName.substring(Messages.getText("PE2_UncertaintyParam").length() + 1, paramName.length()));
        // The panel takes a zero-based position, so the one-based number from the name is reduced
        // by one; a node numbered 3 opens entry 2.
        this.uncertaintyParamPanel = new UncertaintyParmPanel(uncertaintyAnalysis, paramIndex - 1);
        depthAreaScrollPane2 = new JScrollPane(this.uncertaintyParamPanel);
        depthAreaScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The title is rebuilt from the label and the parsed number, not copied from the node
        // name. A suffix of "07" parses to 7 and gives a title ending in "7".
        String paramTitle = Messages.getText("PE2_UncertaintyParam").concat(" " + Integer.toString(paramIndex));
        tabbedPane.addTab(paramTitle, null, depthAreaScrollPane2, null);

        int indexOfComponent = tabbedPane.indexOfComponent(depthAreaScrollPane2);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a frequency analysis definition window if a frequency analysis item
     * is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the frequency analysis item was selected; <code>false</code> otherwise.
     */
    private boolean openFrequencyTabs(AnalysisTreeNode analysisNode, String frequencyName) {

        // The frequency pane decides between removeEnsembleTabs and closeProject2.
        if (tabbedPane.indexOfComponent(frequencyScrollPane) == -1) {
            closeProject2();
        } else {
            removeEnsembleTabs();
        }

        FrequencyAnalysis frequencyAnalysis = project.getFrequencyAnalysisManager().findAnalysis(frequencyName);
        DataStore.setComputeSpec(frequencyAnalysis, ExplorerPanel.class);

        // Ordinate child nodes are added to the tree before the frequency panel is built.
        addFrequencyOrdinateNodes(analysisNode);

        this.frequencyView = new FrequencyAnalysisPanel(frequencyAnalysis, project);
        frequencyScrollPane = new JScrollPane(this.frequencyView);
        frequencyScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("FrequencyAnalysis_NN"), IconStore.getIcon("EX_FrequencyAnalysis"), frequencyScrollPane, null);

        return true;
    }

    /**
     * Loads a frequency analysis  parameter definition window
     * if an frequency ordinate parameter item of an analysis is selected in the Explorer.
     *
     * @param analysisNode that is a frequency ordinate parameter of an analysis item that is
     * 						selected.
     * @return <code>true</code> the frequency ordinate parameter item was selected;
     *				<code>false</code> otherwise.
     */
    private boolean selectFrequencyParamNode(AnalysisTreeNode analysisNode) {

        AnalysisTreeNode parentNode = (AnalysisTreeNode) analysisNode.getParent();
        String frequencyName = ((NodeData) parentNode.getUserObject()).getElement().getName();
        // Same order as for uncertainty parameters: the parent frequency tabs come first, then the
        // ordinate tab is appended after them.
        openFrequencyTabs(parentNode, frequencyName);

        FrequencyAnalysis frequencyAnalysis = null;
        frequencyAnalysis = project.getFrequencyAnalysisManager().findAnalysis(frequencyName);

        if (frequencyAnalysis == null) {
            return false;
        }

        String paramName = ((NodeData) analysisNode.getUserObject()).getElement().getName();
        // The node name serves both as the ordinate key given to the panel and as the tab title.
        frequencyParamView = new FrequencyOrdinatePanel(project, frequencyAnalysis, paramName);
        frequencyParamScrollPane = new JScrollPane(this.frequencyParamView);
        frequencyParamScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(paramName, null, frequencyParamScrollPane, null);

        int indexOfComponent = tabbedPane.indexOfComponent(frequencyParamScrollPane);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a ensemble analysis definition window if a ensemble analysis item
     * is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the ensemble analysis item was selected; <code>false</code> otherwise.
     */
    private boolean openEnsembleTabs(AnalysisTreeNode analysisNode, String ensembleName) {

        // The ensemble pane decides between removeUncertaintyTabs and closeProject2.
        if (tabbedPane.indexOfComponent(ensembleScrollPane2) == -1) {
            closeProject2();
        } else {
            removeUncertaintyTabs();
        }

        EnsembleAnalysis ensembleAnalysis = project.getEnsembleAnalysisManager().findAnalysis(ensembleName);
        DataStore.setComputeSpec(ensembleAnalysis, ExplorerPanel.class);

        this.ensembleView = new EnsembleAnalysisPanel(ensembleAnalysis, project);
        ensembleScrollPane2 = new JScrollPane(this.ensembleView);
        ensembleScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("EnsembleAnalysis_NN"), IconStore.getIcon("EX_EnsembleAnalysis"), ensembleScrollPane2, null);

        this.ensembleEntriesPanel = new EnsembleEntriesPanel(ensembleAnalysis);
        computeScrollPane = new JScrollPane(this.ensembleEntriesPanel);
        computeScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("EnsembleAnalysis_TracesTab"), null, computeScrollPane, null);

        // Of the two ensemble tabs, the analysis tab is selected, not the traces tab.
        int indexOfComponent = tabbedPane.indexOfComponent(ensembleScrollPane2);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a optimization trial definition window if a trial item is selected in the Explorer.
     *
     * @param analysisNode A trial node that is selected
     * @return <code>true</code> a trial item was selected; <code>false</code> otherwise.
     */
    private boolean openOptimizationTabs(AnalysisTreeNode analysisNode, String trialName) {
        // The trial main pane decides between removeTrialTabs and closeProject2.
        if (tabbedPane.indexOfComponent(trialScroll) == -1) {
            closeProject2();
        } else {
            removeTrialTabs();
        }

        TrialProject trialProject = project.getOptimizationManager().findByName(trialName);
        DataStore.setComputeSpec(trialProject, ExplorerPanel.class);
        // Trial parameter nodes are added to the tree before the three trial panels are built.
        addTrialParameterNodes(analysisNode);

        this.optimizationView = new OptimizationTrialPanel(project, trialProject);
        trialScroll = new JScrollPane(this.optimizationView);
        trialScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationTrial_NN"), IconStore.getIcon("EX_Optimize"), trialScroll, null);

        this.searchMethodPanel = new OptimizationTrialPanel2(project, trialProject);
        searchMethodScroll = new JScrollPane(this.searchMethodPanel);
        searchMethodScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationSearch_NN"), null, searchMethodScroll, null);

        this.objectivePanel = new OptimizationObjectivePanel(project, trialProject);
        objectiveScroll = new JScrollPane(this.objectivePanel);
        objectiveScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationObjective_NN"), null, objectiveScroll, null);

        int indexOfComponent = tabbedPane.indexOfComponent(trialScroll);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a optimization trial parameter definition window
     * if an optimization trial parameter item of an optimization item is selected in the Explorer.
     *
     * @param analysisNode that is an optimization parameter of an optimization item that is selected.
     * @return <code>true</code> the optimized parameter item was selected; <code>false</code> otherwise.
     */
    private boolean selectOptimizationParamNode(AnalysisTreeNode analysisNode) {

        // The direct parent of the selected node; its name locates the trial.
        AnalysisTreeNode parentNode = (AnalysisTreeNode) analysisNode.getParent();
        String optimizationName = ((NodeData) parentNode.getUserObject()).getElement().getName();

        // Unlike openOptimizationTabs, this path rebuilds only the trial tab, without the search
        // and objective tabs, and does not add the parameter child nodes again.
        if (tabbedPane.indexOfComponent(trialScroll) == -1) {
            closeProject2();
        } else {
            removeTrialTabs();
        }

        TrialProject optimizationAnalysis = null;
        optimizationAnalysis = project.getOptimizationManager().findByName(optimizationName);

        if (optimizationAnalysis == null) {
            return false;
        }
        // Registration comes after the null check, so an unknown trial name returns false without
        // registering, after the tab cleanup above has already run.
        DataStore.setComputeSpec(optimizationAnalysis, ExplorerPanel.class);

        NodeData nodeData = (NodeData) analysisNode.getUserObject();
        // The element index is cast to Integer, so an element whose index is of another type
        // throws ClassCastException.
        Integer paramIndex = (Integer) nodeData.getElement().getValue();

        this.optimizationView = new OptimizationTrialPanel(project, optimizationAnalysis);
        trialScroll = new JScrollPane(this.optimizationView);
        trialScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationTrial_NN"), IconStore.getIcon("EX_Optimize"), trialScroll, null);

        List optimizationParams = optimizationAnalysis.getOptimizationVariables();

        // paramIndex is unboxed here, so a null index on the node throws. The parameter tab is
        // added only when the index does not exceed the number of optimization variables. On
        // false, the trial tab built above stays in the pane.
        if (paramIndex <= optimizationParams.size()) {
            this.trialParameterPanel = new OptimizationParameterPanel(project, optimizationAnalysis, paramIndex);
            gridDataScrollPane = new JScrollPane(this.trialParameterPanel);
            gridDataScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String optParamTitle = Messages.getText("OptimizationParam_NN").concat(" " + paramIndex.toString());
            tabbedPane.addTab(optParamTitle, null, gridDataScrollPane, null);

            int indexOfComponent = tabbedPane.indexOfComponent(gridDataScrollPane);
            tabbedPane.setSelectedIndex(indexOfComponent);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Loads a collection of tabs for to defining subbasin discretization
     * if the "Discretization" node in the Explorer is selected.
     *
     * @param node the discretization node that is selected.
     * @return <code>true</code> if a discretization node is selected; <code>false</code> otherwise.
     */
    private boolean selectDiscretizationTab(ProjectListTreeNode node) {
        // showSubbasin builds the subbasin tabs. The discretization tab is selected only if that
        // succeeded and the tab exists; otherwise the selection made by showSubbasin stays.
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            NodeData nodeData = (NodeData) node.getUserObject();
            NodeType type = nodeData.getType();

            if (type.equals(NodeType.DISCRETIZATION)) {
                int index = tabbedPane.indexOfTab(discretizationTabTitle);
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        }
        return returnValue;
    }

    /**
     * Adds a tab to the Explorer to display information about a subbasin
     * discretization data model.
     *
     * @param subbasin data model of the subbasin that is selected.
     * @param basinModel data model in which the subbasin resides.
     * @param index position in the tabbed pane where the tab is added.
     */
    private void addDiscretizationTab(Subbasin subbasin, BasinModel2 basinModel, int index) {
        DiscretizationType typeID = subbasin.getDataSource().getType();
        BasinPanel2 discretizationPanel;
        String discretizationName;

        // Any other discretization type adds no tab, so selectDiscretizationTab finds no tab with
        // this title and leaves the selection unchanged.
        switch (typeID) {
            case STRUCTURED:
                discretizationPanel = new GridSettingsPanel(subbasin, basinModel);
                discretizationName = hms.Messages.getText("discretization_structured_name");
                break;
            case UNSTRUCTURED:
                discretizationPanel = new UnstructuredDiscretizationPanel(subbasin, basinModel);
                discretizationName = hms.Messages.getText("discretization_unstructured_name");
                break;
            case FILE_SPECIFIED:
                discretizationPanel = new DiscretizationPanel(subbasin, basinModel);
                discretizationName = hms.Messages.getText("discretization_from_file_name");
                break;
            default:
                return;
        }
        
        // basinListAList keeps the discretization panels; the scroll pane wrapping each one is not
        // kept.
        basinListAList.add(discretizationPanel);
        JScrollPane discretizationPanelScrollPane = new JScrollPane(discretizationPanel);
        discretizationPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        // Only a positive index inserts. Zero or a negative index appends, so this tab is never
        // placed first.
        if (index > 0) {
            tabbedPane.insertTab(discretizationTabTitle, null, discretizationPanelScrollPane,
                discretizationName, index);
        } else {
            tabbedPane.addTab(discretizationTabTitle, null, discretizationPanelScrollPane,
                discretizationName);
        }
    }
    /**
     * Loads a collection of tabs for to defining the snow method and 
     * its parameters if the "Snow" node in the Explorer is selected.
     *
     * @param node the snow node that is selected.
     * @return <code>true</code> if a snow node is selected; <code>false</code> otherwise.
     */
    private boolean selectSnowTab(ProjectListTreeNode node) {
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            // The snow tab may be missing when the method is NONE, in which case the selection
            // from showSubbasin stays.
            int index = tabbedPane.indexOfTab(snowTabKey);
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            
        }
        return returnValue;
    }

    /**
     * Adds a snow element process panel and tab to the Explorer according to subbasin snow method.
     *
     * @param subbasin data model of the subbasin that is selected.
     * @param basinModel data model in which the subbasin resides.
     * @param index position in the tabbed pane where the tab is added.
     */
    private void addSnowTab(Subbasin subbasin, BasinModel2 basinModel, int index) {
        // A null subbasin or a null snow state is treated as SnowMethod.NONE, and NONE adds no
        // tab.
        final ElementState elementState = Optional.ofNullable(subbasin).map(Subbasin::getElementState).orElse(null);
        final SnowMethod snowMethod = (SnowMethod) Optional.ofNullable(elementState).map(ElementState::getElementType).orElse(SnowMethod.NONE);
        if (snowMethod.equals(SnowMethod.NONE)) {
            return;
        }
        ProcessPanel snowPanel = new ProcessPanel(subbasin, basinModel);
        basinListCList.add(snowPanel);
        JScrollPane snowPanelScrollPane = new JScrollPane(snowPanel);
        snowPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The method-specific label becomes the tooltip. The tab title is always snowTabKey, so
        // selectSnowTab can find it.
        String snowTabLabel = SnowMethod.getSnowTabLabel(snowMethod);
        if (index > 0) {
            tabbedPane.insertTab(snowTabKey, null, snowPanelScrollPane,
                snowTabLabel, index);
        } else {
            tabbedPane.addTab(snowTabKey, null, snowPanelScrollPane,
                snowTabLabel);
        }
    }
    /**
    * Adds a banded snow tab to Explorer
    * 
    */
    private boolean addBandedTab(ProjectListTreeNode node) {
        String bandName = node.getName();
        String subbasinName = node.findAncestorOfType(NodeType.SUBBASIN).getName();
        String basinName = node.findAncestorOfType(NodeType.BASIN).getName();
        BasinModel3 proxy = DataStore.getProject().getBasinProxy(basinName);
        // The model acquired from the proxy is released in finally, so the proxy is released even
        // when finding the subbasin or building the panel throws.
        BasinModel2 model = proxy.acquireModel();
        try {
            // findElement's result is cast to Subbasin, so an element of another type under that
            // name throws ClassCastException.
            addBandedSnowTab(model, (Subbasin) model.findElementByName(subbasinName), bandName);
        } finally {
            proxy.release();
        }       
        // Returns true whenever no exception was thrown.
        return true;
    }
    
    /**
     * Builds the energy-budget panel for one named band of a subbasin and appends it as a tab.
     */
    private void addBandedSnowTab(BasinModel2 model, Subbasin subbasin, String bandName) {
        BandedSnowPanel snowPanel = new BandedSnowPanel(subbasin, model,bandName);
        String snowTabLabel = Messages.getText("BandedEnergyBudgetSnow_Band_L");
        basinListCList.add(snowPanel);
        JScrollPane snowPanelScrollPane = new JScrollPane(snowPanel);
        snowPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Band tabs are always appended, with no tooltip, and all share one title, so indexOfTab
        // with that title finds only the first of them.
        tabbedPane.addTab(snowTabLabel, null, snowPanelScrollPane,null);
    }

    /**
     * Loads a collection of tabs for to defining subbasin canopy method
     * if the "Canopy" node in the Explorer is selected.
     *
     * @param node the Canopy or Canopy_2 node that is selected.
     * @return <code>true</code> if a canopy node is selected; <code>false</code> otherwise.
     */
    private boolean selectCanopyTab(ProjectListTreeNode node) {
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            NodeData nodeData = (NodeData) node.getUserObject();
            NodeType type = nodeData.getType();

            // If the Canopy (1) node is selected.
            if (type.equals(NodeType.CANOPY)) {
                int index = tabbedPane.indexOfTab(canopyTabTitle);
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

                // Both lookups run, and a " 1" tab overrides the plain one. addCanopyTabs adds "
                // 1" only under kinematic wave, so at most one of them matches. With a title "C",
                // kinematic wave gives "C 1" and "C 2"; other transforms give just "C".
                index = tabbedPane.indexOfTab(canopyTabTitle + " 1");
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

            // Else the Canopy_2 node is selected.
            } else if (type.equals(NodeType.CANOPY_2)) {
                int index = tabbedPane.indexOfTab(canopyTabTitle + " 2");
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        }
        return returnValue;
    }

    /**
     * Adds the canopy tabs of a subbasin to the Explorer according to the
     * subbasin canopy method.
     * <p>
     * If the subbasin TransformMethod is KW, two canopy tabs are added to the
     * tab group of the Explorer.
     *
     * @param subbasin data model of the subbasin that is selected.
     * @param basinModel data model in which the subbasin resides.
     * @param index position in the tabbed pane where the tab is added.
     */
    private void addCanopyTabs(Subbasin subbasin, BasinModel2 basinModel, int index) {
        CanopyMethod canopyTypeID = subbasin.getCanopyMethod();
        hms.gui.basin.BasePanel canopy1;
        String canopyName;

        switch (canopyTypeID) {
            case SIMPLE:
                canopy1 = new CanopyComponentPanel(subbasin, basinModel,1);
                canopyName = hms.Messages.getText("CSM_Name");
                break;
            case GRIDDED_SIMPLE:
                canopy1 = new CanopyComponentPanel(subbasin, basinModel, 1);
                canopyName = hms.Messages.getText("CSG_Name");
                break;
            case DYNAMIC:
                canopy1 = new CanopyPanel(subbasin, 1, basinModel);
                canopyName = hms.Messages.getText("CDY_Name");
                break;
            default:
                return;
        }
        basinListBList.add(canopy1);

        TransformMethod transformTypeID = subbasin.getTransformMethod();
        String canopyTabName;

        // Kinematic wave splits the canopy into tabs numbered 1 and 2; every other transform gets
        // one tab with the plain title.
        if (transformTypeID.equals(TransformMethod.KINEMATIC_WAVE)) {
            canopyTabName = canopyTabTitle + " 1";
        } else {
            canopyTabName = canopyTabTitle;
        }

        JScrollPane canopyPanelScrollPane = new JScrollPane(canopy1);
        canopyPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        if (index > 0) {
            tabbedPane.insertTab(canopyTabName, null, canopyPanelScrollPane, canopyName, index);
        } else {
            tabbedPane.addTab(canopyTabName, null, canopyPanelScrollPane, canopyName);
        }

        if (transformTypeID.equals(TransformMethod.KINEMATIC_WAVE)) {
            hms.gui.basin.BasePanel canopy2;

            // GRIDDED_SIMPLE falls to default here. Under kinematic wave it therefore keeps only
            // the first tab, titled with " 1", and no second panel is built.
            switch (canopyTypeID) {
                case SIMPLE:
                    canopy2 = new CanopyComponentPanel(subbasin, basinModel, 2);
                    break;
                case DYNAMIC:
                    canopy2 = new CanopyPanel(subbasin, 2, basinModel);
                    break;
                default:
                    return;
            }

            canopyTabName = canopyTabTitle + " 2";
            JScrollPane canopyPanelScrollPane2 = new JScrollPane(canopy2);
            canopyPanelScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            if (index > 0) {
                // Index plus one puts the second tab directly after the first. The append branch
                // also places it after the first, since the first was appended just before.
                tabbedPane.insertTab(canopyTabName, null, canopyPanelScrollPane2, canopyName, index + 1);
            } else {
                tabbedPane.addTab(canopyTabName, null, canopyPanelScrollPane2, canopyName);
            }
            // The second panel joins basinListBList only after its tab is placed. Both canopy tabs
            // share the first tab's canopyName as tooltip.
            basinListBList.add(canopy2);
        }
    }

    /**
     * Loads a collection of panels for to defining subbasin surface loss method
     * if the "Surface" node in the Explorer is selected.
     *
     * @param node the Subbasin Surface node that is selected.
     * @return <code>true</code> if a surface node is selected; <code>false</code> otherwise.
     */
    private boolean selectSurfaceTab(ProjectListTreeNode node) {
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            NodeData nodeData = (NodeData) node.getUserObject();
            NodeType type = nodeData.getType();

            // If the Surface (1) node is selected.
            if (type.equals(NodeType.SURFACE)) {
                // Same two-step lookup as for canopy: plain title, then " 1", with a " 1" match
                // winning.
                int index = tabbedPane.indexOfTab(surfaceTabTitle);
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

                index = tabbedPane.indexOfTab(surfaceTabTitle + " 1");
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

            // Else select the Surface 2 tab.
            } else {
                int index = tabbedPane.indexOfTab(surfaceTabTitle + " 2");
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        }
        return returnValue;
    }
    private JScrollPane aTabScroll;
    private final intContainer lastSelection = new intContainer(0);
    private final List<hms.gui.basin.BasePanel> basinListEList = new ArrayList<>();
    private final List<hms.gui.basin.BasePanel> ensembleItemsList = new ArrayList<>();
    /**
     * This is the single results tab shared by both showRunResult overloads. It is null until the
     * first result is shown.
     */
    private ResultsPlotPanel ensembleTableResultsPlotPanel;

    private void addSurfaceTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        JScrollPane surfaceScroll;
        SurfacePanel surfacePanel;
        // A subbasin whose surface method is NONE gets no surface tab and adds nothing to
        // basinListDList.
        SurfaceMethod sm = subbasin.getSurfaceMethod();
        if (SurfaceMethod.NONE.equals(sm)) {
            return;
        }
        // Kinematic wave subbasins get a second surface tab for the second plane
        boolean bl = TransformMethod.KINEMATIC_WAVE.equals(subbasin.getTransformMethod());
        int position = tabIndex;
        // A tabIndex of 0 or less means append. The other add methods follow the same rule, so
        // none of them can place a tab at index 0.
        if (tabIndex <= 0) {
            position = tabbedPane.getTabCount();
        }
        String tooltip = SurfaceMethod.getDescription(sm);
        surfacePanel = new SurfacePanel(subbasin, basinModel, 1);
        surfaceScroll = new JScrollPane(surfacePanel);
        surfaceScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        String title = surfaceTabTitle;
        if (bl) {
            title += " 1";
        }

        tabbedPane.insertTab(title, null, surfaceScroll, tooltip, position);
        this.basinListDList.add(surfacePanel);
        if (bl) {
            surfacePanel = new SurfacePanel(subbasin, basinModel, 2);
            surfaceScroll = new JScrollPane(surfacePanel);
            surfaceScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            title = surfaceTabTitle + " 2";
            // Inserting at the same position as the first tab puts plane 2 before plane 1. With
            // tabIndex 0 and four existing tabs, "Surface 1" goes in at 4, then "Surface 2" takes
            // index 4 and pushes "Surface 1" to 5.
            tabbedPane.insertTab(title, null, surfaceScroll, tooltip, position);
            this.basinListDList.add(surfacePanel);
        }
    }

    private boolean selectLossTab(ProjectListTreeNode treeNode) {
        boolean bl;
        // The tree node's parent is passed to showSubbasin. A tab is selected only when that call
        // returns true, and that same result is returned.
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            NodeData data2 = (NodeData) treeNode.getUserObject();
            NodeType type = data2.getType();
            if (type.equals(NodeType.LOSS_RATE)) {
                int tab = tabbedPane.indexOfTab(lossTabTitle);
                if (tab > -1) {
                    tabbedPane.setSelectedIndex(tab);
                }
                // A kinematic wave subbasin titles its first loss tab with " 1", so the plain
                // lookup above finds nothing and this one picks the tab. Only one of the two
                // spellings ever exists.
                tab = tabbedPane.indexOfTab(lossTabTitle + " 1");
                if (tab > -1) {
                    tabbedPane.setSelectedIndex(tab);
                }
            } else if (type.equals(NodeType.LOSS_RATE_2)) {
                int tab = tabbedPane.indexOfTab(lossTabTitle + " 2");
                if (tab > -1) {
                    tabbedPane.setSelectedIndex(tab);
                }
            }
        }
        return bl;
    }

    private void addLossTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        String title2;
        String title;
        LossMethod lossMethod = subbasin.getLossMethod();
        hms.gui.basin.BasePanel lossPanel;
        switch (lossMethod) {
            case SCS_LOSS: {
                lossPanel = new ScsLossPanel(subbasin, 1, basinModel);
                title = Messages.getText("LSC_Name");
                break;
            }
            case INITIAL_CONSTANT: {
                lossPanel = new BasinElementPanel2(subbasin, 1, basinModel);
                title = Messages.getText("LIC_Name");
                break;
            }
            case DEFICIT_CONSTANT: {
                lossPanel = new DeficitConstantPanel(subbasin, 1, basinModel);
                title = Messages.getText("LDC_Name");
                break;
            }
            case GREEN_AMPT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LAM_Name");
                break;
            }
            case GRIDDED_SCS_LOSS: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LGS_Name");
                break;
            }
            case GRIDDED_SOIL_MOISTURE_ACCOUNT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LGM_Name");
                break;
            }
            case GRIDDED_GREEN_AMPT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LAA_Name");
                break;
            }
            case GRIDDED_DEFICIT_CONSTANT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LGD_Name");
                break;
            }
            case EXPONENTIAL: {
                lossPanel = new ExponentialLossPanel(subbasin, 1, basinModel);
                title = Messages.getText("LEX_Name");
                break;
            }
            case LINEAR_DEFICIT_CONSTANT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LLinearDC_Name");
                break;
            }
            case SMITH_PARLANGE: {
                lossPanel = new TemperatureGagePanel(subbasin, 1, basinModel);
                title = Messages.getText("SPG_Name");
                break;
            }
            case LAYERED_GREEN_AMPT: {
                lossPanel = new BasinPanel5(subbasin, 1, basinModel);
                title = Messages.getText("LGR_Name");
                break;
            }
            case SOIL_MOISTURE_ACCOUNT: {
                lossPanel = new SoilMoisturePanel(subbasin, 1, basinModel);
                title = Messages.getText("LSM_Name");
                break;
            }
            default: {
                return;
            }
        }

        // The panel is kept before its tab is added. Methods that fall to the default above add
        // neither a panel nor a tab.
        this.basinListEList.add(lossPanel);
        TransformMethod transformMethod = subbasin.getTransformMethod();
        String tabTitle = lossTabTitle;
        // On kinematic wave subbasins the loss tab is numbered to pair with the plane 2 loss tab
        // added below. selectLossTab looks up both spellings.
        if (transformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            tabTitle += " 1";
        }

        JScrollPane scrollPane = new JScrollPane(lossPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        if (tabIndex > 0) {
            tabbedPane.insertTab(tabTitle, null, scrollPane, title, tabIndex);
        } else {
            tabbedPane.addTab(tabTitle, null, scrollPane, title);
        }
        if (transformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            switch (lossMethod) {
                case SCS_LOSS: {
                    lossPanel = new ScsLossPanel(subbasin, 2, basinModel);
                    break;
                }
                case INITIAL_CONSTANT: {
                    lossPanel = new BasinElementPanel2(subbasin, 2, basinModel);
                    break;
                }
                case DEFICIT_CONSTANT: {
                    lossPanel = new DeficitConstantPanel(subbasin, 2, basinModel);
                    break;
                }
                case GREEN_AMPT: {
                    lossPanel = new LossRateView(subbasin, basinModel, 2);
                    break;
                }
                case EXPONENTIAL: {
                    lossPanel = new ExponentialLossPanel(subbasin, 2, basinModel);
                    break;
                }
                case LINEAR_DEFICIT_CONSTANT: {
                    lossPanel = new LossRateView(subbasin, basinModel, 2);
                    break;
                }
                case SMITH_PARLANGE: {
                    lossPanel = new TemperatureGagePanel(subbasin, 2, basinModel);
                    break;
                }
                case LAYERED_GREEN_AMPT: {
                    lossPanel = new BasinPanel5(subbasin, 2, basinModel);
                    break;
                }
                case SOIL_MOISTURE_ACCOUNT: {
                    lossPanel = new SoilMoisturePanel(subbasin, 2, basinModel);
                    break;
                }
                // Only these methods have a plane 2 panel. A gridded loss method on a kinematic
                // wave subbasin returns here, so it gets the " 1" tab with no " 2" tab beside it,
                // and only one panel is added to basinListEList.
                default: {
                    return;
                }
            }
            // The tooltip reuses the method name from the first switch. Inserting at tabIndex + 1
            // keeps " 2" directly after " 1"; with tabIndex 2 they land at 2 and 3.
            title2 = lossTabTitle + " 2";
            scrollPane = new JScrollPane(lossPanel);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(title2, null, scrollPane, title, tabIndex + 1);
            } else {
                tabbedPane.addTab(title2, null, scrollPane, title);
            }
            this.basinListEList.add(lossPanel);
        }
    }

    private boolean selectChannelTab(ProjectListTreeNode treeNode) {
        boolean bl;
        // Same pattern as selectLossTab: nothing is selected unless showSubbasin returns true for
        // the parent node.
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            NodeData data2 = (NodeData) treeNode.getUserObject();
            NodeType type = data2.getType();
            switch (type) {
                case KW_CHANNEL: {
                    // indexOfTab results are passed on unchecked in these cases. A missing title
                    // yields -1, which JTabbedPane takes as clearing the selection.
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(channelNameKey));
                    break;
                }
                case KW_COLLECTOR: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(tkwCollectNameKey));
                    break;
                }
                case KW_SUB_COLLECTOR: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(subcollectName));
                    break;
                }
                case KW_PLANE_1: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(planeNameLabel + " 1"));
                    break;
                }
                case KW_PLANE_2: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(planeNameLabel + " 2"));
                    break;
                }
                default: {
                    // Kinematic wave subbasins have no tab titled tranTabTitle, so the channel tab
                    // stands in for them.
                    if (tabbedPane.indexOfTab(tranTabTitle) != -1) {
                        tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(tranTabTitle));
                        break;
                    } else {
                        tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(channelNameKey));
                    }
                }
            }
        }
        return bl;
    }

    private void addTranTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        JScrollPane scrollPane;
        // boolList and tabTitles are parallel: entry i of tabTitles titles the panel at entry i of
        // boolList. Every case must add to both in the same order.
        List<hms.gui.basin.BasePanel> boolList = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        TransformMethod tranValue = subbasin.getTransformMethod();
        String title = null;
        switch (tranValue) {
            case CLARK: {
                boolList.add(new TransformPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TCL_Name");
                break;
            }
            case MOD_CLARK: {
                boolList.add(new TransformPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TMO_Name");
                break;
            }
            case SCS_TRANSFORM: {
                boolList.add(new TscPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TSC_Name");
                break;
            }
            case S_GRAPH_TRANSFORM: {
                boolList.add(new SGraphPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TSG_Name");
                break;
            }
            case SNYDER: {
                boolList.add(new SnyderPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TSN_Name");
                break;
            }
            case TABULAR_TRANSFORM: {
                boolList.add(new UnitHydroPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TUH_Name");
                break;
            }
            case KINEMATIC_WAVE: {
                boolList.add(new KinematicChannelPanel(subbasin, 3, basinModel));
                boolList.add(new BasinEditorBase2(subbasin, 2, basinModel));
                boolList.add(new BasinEditorBase2(subbasin, 1, basinModel));
                boolList.add(new KinematicPlanePanel(subbasin, 1, basinModel));
                boolList.add(new KinematicPlanePanel(subbasin, 2, basinModel));
                tabTitles.add(channelNameKey);
                tabTitles.add(tkwCollectNameKey);
                tabTitles.add(subcollectName);
                tabTitles.add(planeNameLabel + " 1");
                tabTitles.add(planeNameLabel + " 2");
                title = Messages.getText("TKW_Channel_Name");
                break;
            }
            case TWO_D_DIFFUSION_WAVE: {
                boolList.add(new DiffusionWavePanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TDW_Name");
                break;
            }
            // Transform methods not listed above add no tab and nothing to ensembleItemsList.
            default: {
                return;
            }
        }
        this.ensembleItemsList.addAll(boolList);
        for (int i = 0; i < boolList.size(); ++i) {
            scrollPane = new JScrollPane((Component) boolList.get(i));
            scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                // Tabs go in at tabIndex, tabIndex + 1 and so on, keeping list order. With
                // tabIndex 3, a kinematic wave subbasin gets the channel tab at 3 through the
                // plane 2 tab at 7, all sharing one tooltip.
                tabbedPane.insertTab(tabTitles.get(i), null, scrollPane, title, tabIndex + i);
                continue;
            }
            tabbedPane.addTab(tabTitles.get(i), null, scrollPane, title);
        }
    }

    /**
     * The baseflow tab has one fixed title, so a plain title lookup is enough here.
     */
    private boolean selectBaseTab(ProjectListTreeNode treeNode) {
        boolean bl;
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            int tab = tabbedPane.indexOfTab(baseTabTitle);
            if (tab > -1) {
                tabbedPane.setSelectedIndex(tab);
            }
        }
        return bl;
    }

    private void addBaseTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        JScrollPane scrollPane;
        BasinEditorBase recessionPanel = null;

        BaseflowMethod baseValue = subbasin.getBaseflowMethod();
        String title = null;
        switch (baseValue) {
            case RECESSION: {
                recessionPanel = new RecessionPanel(subbasin, basinModel);
                title = Messages.getText("BRE_Name");
                break;
            }
            case BOUNDED_RECESSION: {
                recessionPanel = new BasinPanel(subbasin, basinModel);
                title = Messages.getText("BBO_Name");
                break;
            }
            case NL_BOUSSINESQ: {
                recessionPanel = new BoussinesqPanel(subbasin, basinModel);
                title = Messages.getText("BLB_Name");
                break;
            }
            // Both linear reservoir variants are edited with the same panel and share one tooltip.
            case LINEAR_RESERVOIR:
            case MESH_LINEAR_RESERVOIR_INTERFLOW: {
                recessionPanel = new LinearReservoirPanel(subbasin, basinModel);
                title = Messages.getText("BLR_Name");
                break;
            }
            case MONTHLY_CONSTANT: {
                recessionPanel = new BasinPanel6(subbasin, basinModel);
                title = Messages.getText("BCM_Name");
                break;
            }
            // Baseflow methods not listed above add no tab and nothing to basePanelsList.
            default: {
                return;
            }
        }
        this.basePanelsList.add(recessionPanel);
        scrollPane = new JScrollPane(recessionPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        if (tabIndex > 0) {
            tabbedPane.insertTab(baseTabTitle, null, scrollPane, title, tabIndex);
        } else {
            tabbedPane.addTab(baseTabTitle, null, scrollPane, title);
        }
    }

    private boolean selectErosionTab(ProjectListTreeNode treeNode) {
        boolean bl;
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            // The erosion tab is found by component rather than by title. erosionScroll is the
            // pane from the last addErosionTab call that added a tab.
            int tab = tabbedPane.indexOfComponent(erosionScroll);
            if (tab > -1) {
                tabbedPane.setSelectedIndex(tab);
            }
        }
        return bl;
    }

    final void addErosionTab(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        // Nothing is added unless erosion is enabled on the basin model. An erosion method not
        // listed below adds no tab and leaves erosionPanel and erosionScroll as they were.
        if (!basinModel.isErosionEnabled()) {
            return;
        }
        ErosionMethodType value = subbasin.getErosionMethod();
        // Each branch replaces erosionPanel and erosionScroll, and the tooltip carries the method
        // name under the shared erosion tab title.
        if (value.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
            this.erosionPanel = new BuildupWashoffPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EBW_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EBW_Name"));
            }
        } else if (value.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
            this.erosionPanel = new FireLossPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA_Name"));
            }
        } else if (value.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
            this.erosionPanel = new BasinLossPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA2T5_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA2T5_Name"));
            }
        } else if (value.equals(ErosionMethodType.MSDPM)) {
            this.erosionPanel = new FireParamsPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMSDPM_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMSDPM_Name"));
            }
        } else if (value.equals(ErosionMethodType.USGS_LONG_TERM)) {
            this.erosionPanel = new UsgsLongTermPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_LT_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_LT_Name"));
            }
        } else if (value.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
            this.erosionPanel = new GradeCurvePanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_EA_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_EA_Name"));
            }
        } else if (value.equals(ErosionMethodType.MUSLE)) {
            this.erosionPanel = new ErosionInputPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMU_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMU_Name"));
            }
        } else if (value.equals(ErosionMethodType.TWO_D_ST)) {
            this.erosionPanel = new ErosionPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ETST_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ETST_Name"));
            }
        }
    }

    private void showRunResult(ComputeType computeType, String title, String part, String element, String series, SeriesType type) {
        // One results tab is reused. A new panel is made only when ensembleTableResultsPlotPanel is not among the
        // tabs, either because none was made yet or because its tab was removed. A new one is
        // appended after all other tabs.
        if (tabbedPane.indexOfComponent(ensembleTableResultsPlotPanel) == -1) {
            ensembleTableResultsPlotPanel = new ResultsPlotPanel();
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, series, type);
            ensembleTableResultsPlotPanel.setDisplayInfo(calcPointInfo);
            tabbedPane.add(Messages.getText("RunResult_Tab"), ensembleTableResultsPlotPanel);
        } else {
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, series, type);
            ensembleTableResultsPlotPanel.setDisplayInfo(calcPointInfo);
        }
        // The display is updated and the tab selected on both paths, whether the panel is new or
        // reused.
        ensembleTableResultsPlotPanel.updateDisplay();
        int tab = tabbedPane.indexOfComponent(ensembleTableResultsPlotPanel);
        tabbedPane.setSelectedIndex(tab);
    }

    private void showRunResult(ComputeType computeType, String title, String part, String element, String coll, String dState, SeriesType type) {
        if (tabbedPane.indexOfComponent(ensembleTableResultsPlotPanel) == -1) {
            ensembleTableResultsPlotPanel = new ResultsPlotPanel();
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, coll, type);
            // This overload differs from the one above only in setting the data state. coll is
            // passed in the position where the other overload passes the series.
            calcPointInfo.setDataState(dState);
            ensembleTableResultsPlotPanel.setDisplayInfo(calcPointInfo);
            tabbedPane.add(Messages.getText("RunResult_Tab"), ensembleTableResultsPlotPanel);
        } else {
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, coll, type);
            calcPointInfo.setDataState(dState);
            ensembleTableResultsPlotPanel.setDisplayInfo(calcPointInfo);
        }
        ensembleTableResultsPlotPanel.updateDisplay();
        int tab = tabbedPane.indexOfComponent(ensembleTableResultsPlotPanel);
        tabbedPane.setSelectedIndex(tab);
    }

    void refreshTabs() {
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; ++i) {
            hms.gui.basin.BasePanel ePanel = null;
            Object component = tabbedPane.getComponentAt(i);
            if (component instanceof JScrollPane) {
                // A scroll pane tab is expected to hold a hms.gui.basin.BasePanel as its view. The cast is
                // unchecked, so any other view throws ClassCastException, which is not caught
                // here.
                Component comp = ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
                ePanel = (hms.gui.basin.BasePanel) comp;
            } else if (component instanceof hms.gui.basin.BasePanel) {
                ePanel = (hms.gui.basin.BasePanel) component;
            }
            // Tabs without an editor panel are skipped
            try {
                ePanel.reload();
            } catch (NullPointerException nullPointerException) {
            }
        }
    }
    TreeView treeViewPanel;

    private JunctionPanel canopyTableCanopyTable;

    private SpillwayStructureEditor spillwayEditorSpillwayPanel;

    public boolean checkAndClose() {
        // Every tab is applied even after one fails. The tabs are refreshed whether or not closing
        // succeeded.
        boolean closed = canCloseTabs(false);
        refreshTabs();
        return closed;
    }

    /**
     * Applies the edits of every open editor tab, going on after a tab that refuses.
     */
    public boolean applyEdits() {
        return canCloseTabs(false);
    }

    boolean canCloseTabs(boolean stopOnFailure) {
        // While a load is in progress, nothing is applied and closing is reported as allowed.
        if (isLoading()) {
            return true;
        }
        boolean result = true;
        // The load depth stays raised for the whole apply pass. The finally block lowers it on
        // every exit, including the early return on failure and the exception path.
        adjustLoadDepth(true);
        try {
            // Any edit still open in either tree is ended before the panels apply, so it is not
            // lost.
            getProjectTree().stopEditing();
            getComputeTree().stopEditing();
            int tabCount = tabbedPane.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Component componentAt = tabbedPane.getComponentAt(i);

                // a tab holds either the panel itself or a scroll pane wrapping it
                hms.gui.basin.BasePanel panel = null;
                if (componentAt instanceof JScrollPane) {
                    // The viewport's first child is the wrapped view. A scroll pane whose view is
                    // not a hms.gui.basin.BasePanel throws ClassCastException here, which the outer catch turns
                    // into a false result.
                    panel = (hms.gui.basin.BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
                } else if (componentAt instanceof hms.gui.basin.BasePanel) {
                    panel = (hms.gui.basin.BasePanel) componentAt;
                }
                // A tab whose component is neither a scroll pane nor a hms.gui.basin.BasePanel leaves panel
                // null. The NullPointerException from apply is then only logged as a warning, and
                // the remaining tabs are still applied.
                try
                {
                    result = panel.apply();
                    // With stopOnFailure set, the first panel that refuses to apply ends the pass,
                    // and later tabs are not applied.
                    if (stopOnFailure && !result)
                        return result;
                }
                catch (NullPointerException ex)
                {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return false;
        } finally {
            adjustLoadDepth(false);
        }
        return result;
    }

    public void closeProject2() {
        // A close request that arrives during a load is ignored.
        if (isLoading()) {
            return;
        }

        adjustLoadDepth(true);
        try {
            // The owner is notified only after every tab has been removed.
            removeProjectTabs();
            removeAllTabs();
            removeOutflowTab();
            // -1 means no index is pending.
            pendingIndex = -1;
            explorerSettings.notifyProjectClosed();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            adjustLoadDepth(false);
        }
    }

    private void removeProjectTabs() {

        // An empty name makes each removal close its tabs whatever model they belong to.
        removeTabsMatching("");
        removeMetModelTabs("");
        closeControlTab("");
        removeGageTab();
        removePairedDataTabs();

        removeGridTabs();
        removeTerrainTab();

        // The project tab (showProjectTab's) is disposed only if it is open, and its fields are then
        // cleared so a later project starts without one.
        int index = tabbedPane.indexOfComponent(projectScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            branchPanel.dispose();
            branchPanel = null;
            projectScroll = null;
        }
    }

    // An empty name closes the tabs regardless of the model they belong to.
    private void removeTabsMatching(String basin_name) {
        // Tab removal touches Swing components, so it runs only on the event dispatch thread. From
        // any other thread it is queued and runs later, so the tabs are still open when this call
        // returns.
        if (SwingUtilities.isEventDispatchThread()) {
            // The depth is raised here as well, because this method can also be called outside
            // closeProject2.
            adjustLoadDepth(true);
            try {
                removeSubbasinTabs(basin_name);
                removeJunctionTabs(basin_name);
                removeSinkTabs(basin_name);
                removeSourceTabs(basin_name);
                removeReachPanelTabs(basin_name);
                removeDiversionTabs(basin_name);
                removeReservoirTabs(basin_name);

                removeSedimentTab(basin_name);

                int index = tabbedPane.indexOfComponent(basinEditorScroll);
                if (index != -1
                        && (basin_name.isEmpty()
                        || DataUtil.nameComparator().equals(basinEditorPanel.getModelName(), basin_name))) {
                    tabbedPane.removeTabAt(index);
                    basinEditorPanel.dispose();
                    basinEditorPanel = null;
                    basinEditorScroll = null;
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            } finally {
                adjustLoadDepth(false);
            }
        } else {
            SwingUtilities.invokeLater(new CloseProjectTask(this, basin_name));
        }
    }

    /**
     * This returns the tab's position before removal, or -1 if the editor tab is not open. The tab
     * is closed only when the name is empty or matches the editor's basin name.
     */
    final int removeSedimentTab(String basin_name) {
        int index;

        index = tabbedPane.indexOfComponent(sedimentScroll);
        if (index != -1
                && (basin_name.isEmpty()
                || DataUtil.nameComparator().equals(sedimentBasinPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sedimentBasinPanel.dispose();
            sedimentBasinPanel = null;
            sedimentScroll = null;
        }
        return index;
    }

    final int removeSubbasinTabs(String basin_name) {
        int index;

        // The returned index belongs to the last pane checked, and it is returned whether or not
        // the name matched. It is -1 only when that pane is not in the tabs.
        index = tabbedPane.indexOfComponent(subbasinScroll);
        // Each scroll pane field is set and cleared together with its panel field. An index of -1
        // therefore means the panel field is never read, so it may be null.
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(subbasinEditor.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            subbasinEditor.dispose();
            subbasinEditor = null;
            subbasinScroll = null;
        }

        index = tabbedPane.indexOfComponent(diversionScroll2);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(subbasinOptionsPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            subbasinOptionsPanel.dispose();
            subbasinOptionsPanel = null;
            diversionScroll2 = null;
        }

        // These list-held tabs are removed whatever name is passed, not only those of the matching
        // model.
        removeTabs(basinListAList);

        removeElementTabNamed(basin_name);

        removeTabs(basinListCList);
        removeTabs(basinListBList);
        removeTabs(basinListDList);
        removeTabs(basinListEList);

        removeTabs(ensembleItemsList);
        removeTabs(basePanelsList);

        removeErosionTab(basin_name);
        return index;
    }

    final int removeErosionTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(erosionScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(erosionPanel.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            erosionPanel.dispose();
            erosionPanel = null;
            erosionScroll = null;
        }
        return index;
    }

    final int removeJunctionTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(junctionScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(junctionPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            junctionPanel.dispose();
            junctionPanel = null;
            junctionScroll = null;
        }

        index = tabbedPane.indexOfComponent(junctionOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(junctionOptionsPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            junctionOptionsPanel.dispose();
            junctionOptionsPanel = null;
            junctionOptionsScroll = null;
        }
        return index;
    }

    final int removeSinkTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(sinkScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(sinkPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sinkPanel.dispose();
            sinkPanel = null;
            sinkScroll = null;
        }

        index = tabbedPane.indexOfComponent(sinkOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(sinkOptionsPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sinkOptionsPanel.dispose();
            sinkOptionsPanel = null;
            sinkOptionsScroll = null;
        }
        return index;
    }

    final int removeSourceTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(sourceScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(sourceEditorPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sourceEditorPanel.dispose();
            sourceEditorPanel = null;
            sourceScroll = null;
        }

        index = tabbedPane.indexOfComponent(basinScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(sourceOptionsPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sourceOptionsPanel.dispose();
            sourceOptionsPanel = null;
            basinScroll = null;
        }

        removeInflowTab(basin_name);
        removeLossTab(basin_name);
        return index;
    }

    final int removeInflowTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(inflowScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(inflowEditorPanel.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            inflowEditorPanel.dispose();
            inflowEditorPanel = null;
            inflowScroll = null;
        }
        return index;
    }

    final int removeLossTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(lossScrollPane);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(lossEditor.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            lossEditor.dispose();
            lossEditor = null;
            lossScrollPane = null;
        }
        return index;
    }

    final int removeReachPanelTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(reachScrollPane);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(reachPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            reachPanel.dispose();
            reachPanel = null;
            reachScrollPane = null;
        }

        index = tabbedPane.indexOfComponent(reachOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(reachOptionsPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            reachOptionsPanel.dispose();
            reachOptionsPanel = null;
            reachOptionsScroll = null;
        }

        removeRouteTab(basin_name);
        removeChannelLossTab(basin_name);
        removeReachSedimentTab(basin_name);
        return index;
    }

    final int removeRouteTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(routeScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(routePanel.getSourceName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            routePanel.dispose();
            routePanel = null;
            routeScroll = null;
        }
        return index;
    }

    final int removeChannelLossTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(channelLossScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(channelLossPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            channelLossPanel.dispose();
            channelLossPanel = null;
            channelLossScroll = null;
        }
        return index;
    }

    final int removeReachSedimentTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(reachSedimentScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(reachSedimentPanel.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            reachSedimentPanel.dispose();
            reachSedimentPanel = null;
            reachSedimentScroll = null;
        }
        return index;
    }

    final int removeDiversionTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(diversionScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(diversionPanel.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            diversionPanel.dispose();
            diversionPanel = null;
            diversionScroll = null;
        }

        index = tabbedPane.indexOfComponent(diversionOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(diversionOptionsPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            diversionOptionsPanel.dispose();
            diversionOptionsPanel = null;
            diversionOptionsScroll = null;
        }

        removeDivertTab(basin_name);
        removeSedimentDivertTab(basin_name);
        return index;
    }

    final int removeDivertTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(diversionTabScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(divertEditorPanel.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            divertEditorPanel.dispose();
            divertEditorPanel = null;
            diversionTabScroll = null;
        }
        return index;
    }

    final int removeSedimentDivertTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(runScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(sedimentDivertPanel.getContainerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sedimentDivertPanel.dispose();
            sedimentDivertPanel = null;
            runScroll = null;
        }
        return index;
    }

    final int removeReservoirTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(reservoirScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(reservoirEditor.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            reservoirEditor.dispose();
            reservoirEditor = null;
            reservoirScroll = null;
        }

        index = tabbedPane.indexOfComponent(reservoirOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(depthAreaPanel.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            depthAreaPanel.dispose();
            depthAreaPanel = null;
            reservoirOptionsScroll = null;
        }
        removeMaxElevationTab(basin_name);
        // The chart tab and the release rule list tabs are closed whatever name is passed.
        removeGuideCurveTab();
        removeRuleTabs();
        removeConduitTab(basin_name);
        removeSpillwayTab(basin_name);
        removeDamTopTab(basin_name);
        removePumpTab(basin_name);
        removeBreachTab(basin_name);
        removeGageReleaseTab(basin_name);
        removeSeepageTab(basin_name);
        removeEvaporationTab(basin_name);
        removeReservoirSedimentTab(basin_name);
        return index;
    }

    private int removeMaxElevationTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(storageZoneScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(storageZoneEditor.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            // Edits are applied after the tab leaves the pane but before the editor is disposed,
            // so they are kept.
            storageZoneEditor.apply();
            storageZoneEditor.dispose();
            storageZoneEditor = null;
            storageZoneScroll = null;
        }
        return index;
    }

    private void removeGuideCurveTab() {
        int index = tabbedPane.indexOfComponent(guideCurveScroll);
        // Both fields are checked as well as the index, so a half-cleared pair is left alone.
        if (index == -1 || guideCurveEditor == null || guideCurveScroll == null)
            return;
        tabbedPane.removeTabAt(index);
        guideCurveEditor.apply();
        guideCurveEditor.dispose();
        guideCurveEditor = null;
        guideCurveScroll = null;
    }

    private void removeRuleTabs() {
        // releaseRuleEditors and releaseRuleScrolls are filled in parallel and stay null until first
        // used.
        if (releaseRuleScrolls == null || releaseRuleEditors == null)
            return;
        for (JScrollPane guideCurveScroll : releaseRuleScrolls) {
            int index = tabbedPane.indexOfComponent(guideCurveScroll);
            // A pane whose tab is already gone is skipped, but its editor is still applied and
            // disposed below.
            if (index == -1)
                continue;
            tabbedPane.removeTabAt(index);
        }
        // All editors are applied before any is disposed.
        releaseRuleEditors.forEach(ReleaseRuleEditor::apply);
        releaseRuleEditors.forEach(ReleaseRuleEditor::dispose);
        // The lists are emptied rather than set to null, so later additions can reuse them.
        releaseRuleScrolls.clear();
        releaseRuleEditors.clear();
    }

    private int removeConduitTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(conduitScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(conduitEditor.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            conduitEditor.dispose();
            conduitEditor = null;
            conduitScroll = null;
        }
        return index;
    }

    private int removeSpillwayTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(spillwayScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(spillwayStructureEditor.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            spillwayStructureEditor.dispose();
            spillwayStructureEditor = null;
            spillwayScroll = null;
        }
        removeGateTabs(basin_name);
        return index;
    }

    // The gate arrays are null while no gate tabs are open.
    private int removeGateTabs(String basin_name) {
        try {
            // The gate tabs are handled as one group and matched by the first editor's basin name.
            // While no gate tabs are open the arrays are null, and the resulting
            // NullPointerException yields -1.
            int index = tabbedPane.indexOfComponent(gateScrolls[0]);
            if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(gateEditors[0].getBasinName(), basin_name))) {
                // gateEditors and gateScrolls are parallel arrays of the same length, so the
                // length of one bounds loops over both.
                int length = gateScrolls.length;
                for (int idx = length - 1; idx >= 0; idx--) {
                    // Each index is looked up again just before removal, because every removal
                    // shifts the positions of the tabs after it.
                    index = tabbedPane.indexOfComponent(gateScrolls[idx]);
                    tabbedPane.removeTabAt(index);
                }
                // Editors are disposed only after all of their tabs are gone.
                for (int idx = 0; idx < length; idx++) {
                    gateEditors[idx].dispose();
                }
                gateEditors = null;
                gateScrolls = null;
            }
            return index;
        } catch (NullPointerException nullPointerException) {
            return -1;
        }
    }

    private int removeDamTopTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(damTopScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(damTopEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            damTopEditor.dispose();
            damTopEditor = null;
            damTopScroll = null;
        }
        return index;
    }

    private int removePumpTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(pumpScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(pumpEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            pumpEditor.dispose();
            pumpEditor = null;
            pumpScroll = null;
        }
        return index;
    }

    private int removeBreachTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(damBreakScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(damBreakEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            damBreakEditor.dispose();
            damBreakEditor = null;
            damBreakScroll = null;
        }
        return index;
    }

    private int removeGageReleaseTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(addReleaseScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(addReleasePanel.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            addReleasePanel.dispose();
            addReleasePanel = null;
            addReleaseScroll = null;
        }
        return index;
    }

    private int removeSeepageTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(seepageScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(seepageEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            seepageEditor.dispose();
            seepageEditor = null;
            seepageScroll = null;
        }
        return index;
    }

    private int removeEvaporationTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(evaporationScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(evaporationPanel.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            evaporationPanel.dispose();
            evaporationPanel = null;
            evaporationScroll = null;
        }
        return index;
    }

    final int removeReservoirSedimentTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(reservoirSedimentScroll);
        if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(reservoirSedimentEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            reservoirSedimentEditor.dispose();
            reservoirSedimentEditor = null;
            reservoirSedimentScroll = null;
        }
        return index;
    }

    /**
     * Like removeTabsMatching, this runs only on the event dispatch thread and otherwise queues
     * itself.
     */
    void removeMetModelTabs(String basin_name) {
        if (SwingUtilities.isEventDispatchThread()) {
            adjustLoadDepth(true);
            try {
                int index;

                index = tabbedPane.indexOfComponent(layerScroll);
                if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(layerPanel.getModelName(), basin_name))) {
                    tabbedPane.removeTabAt(index);
                    layerPanel.dispose();
                    layerPanel = null;
                    layerScroll = null;
                }

                index = tabbedPane.indexOfComponent(layerListScroll);
                if (index != -1 && (basin_name.isEmpty() || DataUtil.nameComparator().equals(layerTree.getModelName(), basin_name))) {
                    tabbedPane.removeTabAt(index);
                    layerTree.dispose();
                    layerTree = null;
                    layerListScroll = null;
                }

                refreshMetTab(basin_name, true);

                // Tabs from allItems and from every named group are removed whatever name is
                // passed. Only the named groups are then dropped from the map.
                removeTabs(allItems);
                for (List<hms.gui.basin.BasePanel> list : itemsByName.values()) {
                    removeTabs(list);
                }
                // Cleared only after each group's tabs have been removed, since the groups are
                // read through this map.
                itemsByName.clear();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            } finally {
                adjustLoadDepth(false);
            }
        } else {
            SwingUtilities.invokeLater(new RemoveTreeTabsTask(this, basin_name));
        }
    }





    Refreshable refreshEditor;


    BasinLossPanel basinPanelLossBasinLossPanel;

    /**
     * Disposes the given panels, removes their scroll panes from the tabbed pane
     * and clears the list.
     *
     * @param list list of hms.gui.basin.BasePanel components
     */
    private void removeTabs(final List<hms.gui.basin.BasePanel> list) {
        // Every panel is disposed and its scroll pane removed from the tabbed pane. A panel with
        // no JScrollPane ancestor is disposed, but no tab is removed for it.
        list.forEach(panel -> {
            // Each panel has its own try, so one failed dispose is logged and the rest of the list
            // is still processed.
            try {
                panel.dispose();
                // The ancestor lookup runs after dispose, so dispose must leave the panel inside
                // its scroll pane. If it doesn't, the lookup returns null and the tab stays in the
                // tabbed pane.
                final Container scroll = SwingUtilities.getAncestorOfClass(JScrollPane.class, panel);
                tabbedPane.remove(scroll);
            } catch (Exception e) {
                // Only the message is logged, at WARNING level; the stack trace is not recorded.
                logger.warning(e::getMessage);
            }
        });
        // The list is cleared even when some removals failed, so it never keeps disposed panels
        // for the next rebuild.
        list.clear();
    }

    void removeTabsForKey(final String key) {
        // An unknown key gives the shared empty list, which has nothing to dispose or clear, so
        // the call is a no-op.
        removeTabs(itemsByName.getOrDefault(key, Collections.emptyList()));
    }

    /**
     * Closes the basin tab if it shows the basin of the specified name,
     * or any basin if the name is empty.
     */
    void closeControlTab(final String name) {

        // Tabs are only touched on the event dispatch thread. Calls from other threads are
        // re-posted through invokeLater and return at once.
        if (SwingUtilities.isEventDispatchThread()) {
            // The load depth is raised here and lowered in the finally block, so it stays balanced
            // even when closing throws.
            adjustLoadDepth(true);

            try {
                // see if the basin is already open
                int index = tabbedPane.indexOfComponent(controlScroll);

                // this means the tab is open
                if ((index != -1) &&
                        (name.isEmpty() || DataUtil.getCollator().equals(controlPanel.getBasinName(), name))) {
                    // close the tab
                    tabbedPane.removeTabAt(index);
                    controlPanel.dispose();

                    // Nulling both fields makes the next indexOfComponent lookup find no tab, so
                    // repeated calls do nothing.
                    controlPanel = null;
                    controlScroll = null;
                }
            } catch (Exception e) {
                // Failures are logged with their stack trace and not rethrown, so the finally
                // block still lowers the load depth.
                logger.log(Level.SEVERE, e, e::getMessage);

            } finally {
                adjustLoadDepth(false);
            }
        } else {
            // The same name is passed on unchanged. It must not be null if a basin tab might be
            // open.
            SwingUtilities.invokeLater(new RemoveTabTask(this, name));
        }
    }

    /**
     * Closing the met tab also closes the outlet tabs, whether or not the met tab itself was open.
     */
    private void removeGageTab() {
        int index = tabbedPane.indexOfComponent(gageScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            gageEditPanel.dispose();
            gageEditPanel = null;
            gageScroll = null;
        }

        removeTimeWindowTabs();
    }

    private void removeTimeWindowTabs() {
        int index = tabbedPane.indexOfComponent(timeWindowScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            timeWindowPanel.dispose();
            timeWindowPanel = null;
            timeWindowScroll = null;
        }

        // The gage table and graph are added to the tabbed pane directly, so they are looked up by
        // the panel itself rather than through a scroll pane.
        int tableIndex = tabbedPane.indexOfComponent(gageDataTable);
        if (tableIndex != -1) {
            tabbedPane.removeTabAt(tableIndex);
            gageDataTable.dispose();
            gageDataTable = null;
        }

        int graphIndex = tabbedPane.indexOfComponent(gageGraphPanel);
        if (graphIndex != -1) {
            tabbedPane.removeTabAt(graphIndex);
            gageGraphPanel.dispose();
            gageGraphPanel = null;
        }
    }

    private void removePairedDataTabs() {
        int index = tabbedPane.indexOfComponent(channelTabScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            channelTab.dispose();
            channelTab = null;
            channelTabScroll = null;
        }

        int index0 = tabbedPane.indexOfComponent(dataPanel);
        if (index0 != -1) {
            tabbedPane.removeTabAt(index0);
            dataPanel.dispose();
            dataPanel = null;
        }

        int index1 = tabbedPane.indexOfComponent(oblaviaEditor);
        if (index1 != -1) {
            tabbedPane.removeTabAt(index1);
            oblaviaEditor.dispose();
            oblaviaEditor = null;
        }
    }

    private void removeGridTabs() {
        int index = tabbedPane.indexOfComponent(gridTabScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            // The bridge editor is closed with release, not dispose.
            gridTabPanel.release();
            gridTabPanel = null;
            gridTabScroll = null;
        }

        int index1 = tabbedPane.indexOfComponent(gridMappingPanel);
        if (index1 != -1) {
            tabbedPane.removeTabAt(index1);

            gridMappingPanel.dispose();
            gridMappingPanel = null;
        }
    }

    private void removeTerrainTab() {
        int index = tabbedPane.indexOfComponent(terrainScroll);
        if (index != -1) {
            // The cast selects the MathUtil overload of setMapping. The mapping is cleared only
            // when the grid tab was actually open.
            ProjectDataRegistry.setSelectionState((MathUtil) null, getClass());
            tabbedPane.removeTabAt(index);
            terrainPanel.dispose();
            terrainPanel = null;
            terrainScroll = null;
        }
    }

    /**
     * Returns the tab's index from before any removal, or -1 if the tab is not open. The index is
     * returned even when the name does not match and the tab is kept.
     */
    private int removeElementTabNamed(final String name) {
        int index = tabbedPane.indexOfComponent(connectionScroll);
        // An empty name matches any basin. This uses plain String.equals, unlike the collator
        // comparison in closeControlTab.
        if ((index != -1) &&
                (name.isEmpty() || connectionEditor.getBasinModel().name().equals(name))) {
            tabbedPane.removeTabAt(index);
            connectionEditor.dispose();
            connectionEditor = null;
            connectionScroll = null;
        }
        return index;
    }

    /**
     * Removes all the element tabs.
     */
    private void removeAllTabs() {
        // Each group is removed independently; a group whose tabs are not open is skipped.
        removeRunTabs();
        removeTrialTabs();
        removeDepthAreaTabs();
        removeForecastTabs();
        removeUncertaintyTabs();
        removeFrequencyAnalysisTabs();
        removeEnsembleTabs();
    }

    private void removeRunTabs() {
        int index = tabbedPane.indexOfComponent(elementInfoScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            elementInfoTab.dispose();
            elementInfoTab = null;
            elementInfoScroll = null;
        }

        int scrollIndex = tabbedPane.indexOfComponent(elementStatsScroll);
        if (scrollIndex != -1) {
            tabbedPane.removeTabAt(scrollIndex);
            elementStatsTab.dispose();
            elementStatsTab = null;
            elementStatsScroll = null;
        }

        int scroll2Index = tabbedPane.indexOfComponent(analysisScroll);
        if (scroll2Index != -1) {
            tabbedPane.removeTabAt(scroll2Index);
            runStatesPanel.dispose();
            runStatesPanel = null;
            analysisScroll = null;
        }
    }

    private void removeForecastTabs() {
        int index = tabbedPane.indexOfComponent(forecastScrollPane1);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            forecastView.dispose();
            forecastView = null;
            forecastScrollPane1 = null;
        }

        int ensembleIndex = tabbedPane.indexOfComponent(ensembleScrollPane);
        if (ensembleIndex != -1) {
            tabbedPane.removeTabAt(ensembleIndex);
            forecastStatesPanel.dispose();
            forecastStatesPanel = null;
            ensembleScrollPane = null;
        }
    }

    private void removeUncertaintyTabs() {
        int index = tabbedPane.indexOfComponent(forecastScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            uncertaintyPanel.dispose();
            uncertaintyPanel = null;
            forecastScrollPane = null;
        }

        int index2 = tabbedPane.indexOfComponent(depthAreaScrollPane2);
        if (index2 != -1) {
            tabbedPane.removeTabAt(index2);
            uncertaintyParamPanel.dispose();
            uncertaintyParamPanel = null;
            depthAreaScrollPane2 = null;
        }
    }

    private void removeFrequencyAnalysisTabs() {
        int index = tabbedPane.indexOfComponent(frequencyScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            // The frequency view is closed with release, not dispose.
            frequencyView.release();
            frequencyView = null;
            frequencyScrollPane = null;
        }

        int index2 = tabbedPane.indexOfComponent(frequencyParamScrollPane);
        if (index2 != -1) {
            tabbedPane.removeTabAt(index2);
            frequencyParamView.dispose();
            frequencyParamView = null;
            frequencyParamScrollPane = null;
        }
    }

    private void removeEnsembleTabs() {
        int index = tabbedPane.indexOfComponent(ensembleScrollPane2);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            ensembleView.dispose();
            ensembleView = null;
            ensembleScrollPane2 = null;
        }

        int computeIndex = tabbedPane.indexOfComponent(computeScrollPane);
        if (computeIndex != -1) {
            tabbedPane.removeTabAt(computeIndex);
            ensembleEntriesPanel.dispose();
            ensembleEntriesPanel = null;
            computeScrollPane = null;
        }
    }

    private void removeTrialTabs() {
        int index = tabbedPane.indexOfComponent(trialScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            optimizationView.dispose();
            optimizationView = null;
            trialScroll = null;
        }

        int index2 = tabbedPane.indexOfComponent(searchMethodScroll);
        if (index2 != -1) {
            tabbedPane.removeTabAt(index2);
            searchMethodPanel.dispose();
            searchMethodPanel = null;
            searchMethodScroll = null;
        }

        int index3 = tabbedPane.indexOfComponent(objectiveScroll);
        if (index3 != -1) {
            tabbedPane.removeTabAt(index3);
            objectivePanel.dispose();
            objectivePanel = null;
            objectiveScroll = null;
        }

        int index4 = tabbedPane.indexOfComponent(gridDataScrollPane);
        if (index4 != -1) {
            tabbedPane.removeTabAt(index4);
            trialParameterPanel.dispose();
            trialParameterPanel = null;
            gridDataScrollPane = null;
        }
    }

    private void removeDepthAreaTabs() {
        int index = tabbedPane.indexOfComponent(depthAreaScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            depthAreaEditorPanel.dispose();
            depthAreaEditorPanel = null;
            depthAreaScrollPane = null;
        }

        int snowIndex = tabbedPane.indexOfComponent(depthPointsScrollPane);
        if (snowIndex != -1) {
            tabbedPane.removeTabAt(snowIndex);
            depthPointsView.dispose();
            depthPointsView = null;
            depthPointsScrollPane = null;
        }
    }

    private void removeOutflowTab() {
        // The table is its own tab component. Only its reference is dropped; it is not disposed.
        int index = tabbedPane.indexOfComponent(ensembleTableResultsPlotPanel);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            ensembleTableResultsPlotPanel = null;
        }
    }

    /**
     * Shows the given meteorologic model later on the event dispatch thread.
     */
    void showMetStation(final MetModel model) {
        // The model is shown on a later pass of the event queue, not before this method returns.
        SwingUtilities.invokeLater(new ShowMetStationTask(this, model));
    }

    /**
     * Shows the named model later on the event dispatch thread.
     */
    void showWatershed(final String modelName) {
        // The model is shown on a later pass of the event queue, not before this method returns.
        SwingUtilities.invokeLater(new ProjectNameUpdateTask(this, modelName));
    }

    /**
     * Refreshes the discretization editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    public void refreshDiscretizationTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            // The model acquired here is released in the finally block below on every path after
            // acquisition.
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                // The named element must be a Subbasin. Any other type throws ClassCastException
                // here, outside the inner catch, and only the finally release runs.
                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                // The editor is rebuilt if its tab is open or if the met station view shows this
                // same subbasin.
                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(discretizationTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((subbasinEditor != null) &&
                            subbasinEditor.getElement().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                // Without a tree node nothing is refreshed, not even the editor tabs, because the
                // rebuild sits inside this check.
                if ( node != null ) {
                    // The load depth is raised for the whole rebuild and lowered in the finally
                    // block, even if the rebuild throws.
                    adjustLoadDepth(true);
                    try {

                        if (showEditor) {
                            // The old tabs are removed first, so the index looked up next reflects
                            // the tab positions after removal.
                            removeTabs(basinListAList);

                            index = indexOfEditorTab(BasinPanel2.class);
                            addDiscretizationTab(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        // The expanded state is handed to selectSubbasinTab so the node can be
                        // reopened after its children are rebuilt.
                        boolean expanded = getProjectTree().isExpanded(path);

                        // The count is read once before the loop because removing a child shrinks
                        // the node. Always taking the first child avoids skipping children as the
                        // indices shift.
                        for (int nn = 0; nn < count; nn++) {
                            ProjectListTreeNode child = (ProjectListTreeNode) node.getFirstChild();
                            treeModel.removeNodeFromParent(child);
                        }

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        // This runs only when the rebuild above did not throw; a failure skips
                        // straight to the log.
                        selectSubbasinTab(node, expanded);

                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    // The tree is repainted even when the rebuild failed, because the exception
                    // was already caught and logged.
                    getProjectTree().repaint();
                }
            } finally {
                // The release is paired with acquireModel above. It runs even when the cast or the
                // lookups throw.
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the snow editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    public void refreshSnowTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(snowTabKey);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((subbasinEditor != null) &&
                            subbasinEditor.getElement().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if ( node != null ) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // The snow panels live in basinListCList; they are disposed before new
                            // ones are added at the ProcessPanel index.
                            removeTabs(basinListCList);
                            index = indexOfEditorTab(ProcessPanel.class);
                            addSnowTab(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        // The count is read once before the loop because removing a child shrinks
                        // the node. Always taking the first child avoids skipping children as the
                        // indices shift.
                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the canopy editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    public void refreshCanopyTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(canopyTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((subbasinEditor != null) &&
                            subbasinEditor.getElement().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // Remove Tabs
                            removeTabs(basinListBList);

                            // The canopy panels live in basinListBList. The insertion index is looked
                            // up after they are removed.
                            index = indexOfEditorTab(CanopyComponentPanel.class);
                            addCanopyTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the surface editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    public void refreshSurfaceTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(surfaceTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((subbasinEditor != null) &&
                            subbasinEditor.getElement().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // The surface panels live in basinListDList. The insertion index is looked
                            // up after they are removed.
                            removeTabs(basinListDList);
                            index = indexOfEditorTab(SurfacePanel.class);
                            addSurfaceTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the loss editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    public void refreshLossTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {

            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(lossTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((subbasinEditor != null) &&
                            subbasinEditor.getElement().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // The loss panels live in basinListEList. The insertion index is looked up
                            // after they are removed.
                            removeTabs(basinListEList);
                            index = indexOfEditorTab(ElementPanel.class);
                            addLossTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }


    /**
     * Refreshes the route tab and the tree nodes of a reach whose routing method changed, as
     * refreshLossTab does for a subbasin's loss method.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the reach
     */
    public void refreshRouteTab(final String watershedName, final String elementName) {
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {
                final BasinModel reach = (BasinModel) basinModel.findElementByName(elementName);
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);
                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        // the new method's tab takes the old one's place, after the reach tab
                        int index = tabbedPane.indexOfComponent(reachScrollPane);
                        if (index != -1 && reachPanel.getElement() == reach) {
                            int routeIndex = tabbedPane.indexOfComponent(routeScroll);
                            if (routeIndex != -1) {
                                tabbedPane.removeTabAt(routeIndex);
                                routePanel.dispose();
                            }
                            addRouteTab(reach, basinModel, index + 1);
                        }
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
                        boolean expanded = getProjectTree().isExpanded(new TreePath(treeModel.getPathToRoot(node)));
                        while (node.getChildCount() > 0)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());
                        ProjectTreeBuilder.addRouteNodes(getProjectTree(), node, basinModel, reach);
                        selectReachTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }
                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the transform and loss editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    public void refreshTranTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(tranTabTitle);
                // A subbasin editor may carry either the transform title or the channel title, so
                // both count as an open editor.
                if (index == -1)
                    index = tabbedPane.indexOfTab(channelNameKey);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((subbasinEditor != null) &&
                            subbasinEditor.getElement().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // Remove Tabs
                            removeTabs(ensembleItemsList);

                            // Add Editor Tab
                            index = indexOfEditorTab(BasinElementPanel.class);
                            addTranTabs(subbasin, basinModel, index);

                            // Each loss panel has apply called on it before it is disposed. The
                            // new transform tabs are already in place by this point.
                            basinListEList.forEach(hms.gui.basin.BasePanel::apply);

                            // Remove loss editor tabs
                            removeTabs(basinListEList);

                            // Re-add loss editor tabs
                            index = indexOfEditorTab(ElementPanel.class);
                            // The loss tab position is looked up again because adding the
                            // transform tabs may have moved it.
                            addLossTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    public void reloadBasinNode(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        // The work is deferred to the event thread, so this method may be called from any thread.
        // The tree changes happen later, not before it returns.
        SwingUtilities.invokeLater(() -> {
            boolean isSelectedBasin = false;
            hms.model.basin.BasinModel3 basinProxy = getProject().getBasinProxy(basinName);
            // Every acquireModel here is paired with release in the finally block, even when the
            // element node is not found.
            hms.model.basin.BasinModel2 bm2 = basinProxy.acquireModel();
            try {
                hms.model.basin.Subbasin subbasin =
                        (hms.model.basin.Subbasin) bm2.findElementByName(elementName);

                // indexOfTab returns -1 when the tab is absent. Either an open base tab or an
                // editor already showing this subbasin means the editor tabs must be rebuilt.
                int indList = tabbedPane.indexOfTab(baseTabTitle);
                if (indList != -1) {
                    isSelectedBasin = true;
                } else if (subbasinEditor != null && subbasinEditor.getElement().equals(subbasin)) {
                    isSelectedBasin = true;
                }

                ProjectListTreeNode eltNode = getProjectTree().findNestedChild(basinName, elementName);

                if (eltNode != null) {
                    // The load depth is raised around the rebuild and lowered in finally, so an
                    // exception cannot leave it raised.
                    this.adjustLoadDepth(true);
                    try {
                        if (isSelectedBasin) {
                            removeTabs(basePanelsList);
                            this.addBaseTabs(subbasin, bm2, indexOfEditorTab(BasinEditorBase.class));
                            removeErosionTab("");
                            this.addErosionTab(subbasin, bm2, indexOfEditorTab(BasinPanel3.class));
                        }
                        int childCount = eltNode.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
                        // Expansion is read before the children are removed, because the removal
                        // collapses the path. It is passed on as showChild0 so the rebuilt first
                        // child can be made visible again.
                        boolean isExpanded = getProjectTree().isExpanded(new TreePath(treeModel.getPathToRoot(eltNode)));

                        // childCount was read before this loop, so it does not shrink as nodes go.
                        // Each pass removes whatever is now the first child, so three children
                        // mean three removals at index 0 and an empty node at the end.
                        for (int i = 0; i < childCount; i++) {
                            treeModel.removeNodeFromParent(
                                    (ProjectListTreeNode) eltNode.getFirstChild());
                        }
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), eltNode, bm2, subbasin);

                        //attempt at selecting the proper node
                        selectSubbasinTab(eltNode, isExpanded);
                    } catch (Exception ex) {
                        // Failures while rebuilding are logged and not rethrown. The repaint below
                        // still runs.
                        logger.log(Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        this.adjustLoadDepth(false);
                    }
                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    void scheduleNodeReload(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        // Null names are ignored. Otherwise the reload is queued on the event thread.
        SwingUtilities.invokeLater(new DataCategory(this, basinName, elementName));
    }

    /**
     * Recursive snapshot of a node and all its descendants, holding each node's name, whether it
     * had children and whether it was expanded.
     */
    private ExpansionState buildExpansionState(ProjectListTreeNode eltNode) {
        String elementName = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
        boolean hasChildren = false;
        int childCount = eltNode.getChildCount();
        if (childCount > 0) {
            hasChildren = true;
        }

        boolean isExpanded = false;
        TreePath path = new TreePath(eltNode.getPath());
        if (getProjectTree().isExpanded(path)) {
            isExpanded = true;
        }

        ExpansionState expState = new ExpansionState(elementName, hasChildren, isExpanded);
        if (hasChildren) {
            for (int i = 0; i < eltNode.getChildCount(); i++) {
                ExpansionState child = buildExpansionState((ProjectListTreeNode) eltNode.getChildAt(i));
                expState.addChild(child);
            }
        }
        return expState;
    }

    private void applyExpansionState(ProjectListTreeNode eltNode,
            ExpansionState expState) {
        String elementName = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
        // Names are compared with the project collator, not String.equals. A mismatch stops the
        // walk for this whole subtree.
        if (!DataUtil.getCollator().equals(elementName, expState.getName())) {
            return;
        }
        if (!expState.isSelectable()) {
            return;
        }
        // Only a parent that already passed the checks above is expanded here.
        getProjectTree().expandPath(new TreePath(eltNode.getPath()));

        // Children are matched by name, not by position, so reordered children still get their
        // saved state. Children with no saved entry are left untouched.
        if (eltNode.getChildCount() > 0 && expState.hasChildren()) {
            for (int i = 0; i < eltNode.getChildCount(); i++) {
                ProjectListTreeNode child = (ProjectListTreeNode) eltNode.getChildAt(i);
                String childName = ((hms.NodeData) child.getUserObject()).getElement().getName();
                ExpansionState exploreState = expState.findChild(childName);
                if (exploreState != null) {
                    applyExpansionState(child, exploreState);
                }
            }
        }
    }

    void scheduleMetUpdate(String fileName, String recordName) {
        if (fileName == null) {
            return;
        }
        if (recordName == null) {
            return;
        }
        // The task receives both names twice, in mirrored order.
        SwingUtilities.invokeLater(new ScheduleMetUpdateTask(this, fileName, recordName, recordName, fileName));
    }

    void scheduleSubbasinUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleSubbasinUpdateTask(this, basinName, elementName));
    }

    public void scheduleReachUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleReachUpdateTask(this, basinName, elementName));
    }

    public void scheduleDiversionUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleDiversionUpdateTask(this, basinName, elementName));
    }

    void setBasinEditable(String element, boolean showDiscretization) {
        // Unlike its siblings, this method does not check for null before queuing.
        SwingUtilities.invokeLater(new SetBasinEditableTask(this, element, showDiscretization));
    }

    void scheduleReservoirUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleReservoirUpdateTask(this, basinName, elementName));
    }

    public void scheduleSourceUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleSourceUpdateTask(this, basinName, elementName));
    }

    /**
     * After a diversion's nodes are rebuilt for its new method: the divert tab of the diversion
     * shown follows the method in the old tab's place, and the tree keeps the tab's node.
     */
    void refreshDivertTab(ProjectListTreeNode node, boolean expanded) {
        int index = tabbedPane.indexOfComponent(diversionScroll);
        if (index != -1 && DataUtil.nameComparator().equals(diversionPanel.getElement().getName(), node.getName())) {
            removeDivertTab("");
            addDivertTab((Diversion) diversionPanel.getElement(), diversionPanel.getBasin(), index + 1);
        }
        selectDiversionTab(node, expanded);
    }

    /** As refreshDivertTab, for the inflow tab of a source whose flow method changed. */
    void refreshInflowTab(ProjectListTreeNode node, boolean expanded) {
        int index = tabbedPane.indexOfComponent(sourceScroll);
        if (index != -1 && DataUtil.nameComparator().equals(sourceEditorPanel.getElement().getName(), node.getName())) {
            removeInflowTab("");
            addSourceInflowTab((SourceBasin) sourceEditorPanel.getElement(), sourceEditorPanel.getBasin(), index + 1);
        }
        selectSourceTab(node, expanded);
    }

    /** As refreshDivertTab, for the loss/gain and sediment tabs of a reach whose loss or sediment method changed. */
    void refreshReachSedimentTab(ProjectListTreeNode node, boolean expanded) {
        if (tabbedPane.indexOfComponent(reachScrollPane) != -1 && DataUtil.nameComparator().equals(reachPanel.getElement().getName(), node.getName())) {
            removeReachSedimentTab("");
            removeChannelLossTab("");
            addChannelLossTab((BasinModel) reachPanel.getElement(), reachPanel.getBasin(), tabbedPane.indexOfComponent(reachOptionsScroll));
            addReachSedimentTab((BasinModel) reachPanel.getElement(), reachPanel.getBasin(), tabbedPane.indexOfComponent(reachOptionsScroll));
        }
        selectReachTab(node, expanded);
    }

    /** As refreshDivertTab, for the sediment tab of a reservoir whose sediment method changed. */
    void refreshReservoirSedimentTab(ProjectListTreeNode node, boolean expanded) {
        int index = tabbedPane.indexOfComponent(reservoirScroll);
        if (index != -1 && DataUtil.nameComparator().equals(reservoirEditor.getElement().getName(), node.getName())) {
            removeReservoirSedimentTab("");
            addReservoirSedimentTab((Reservoir) reservoirEditor.getElement(), reservoirEditor.getBasin(), index + 1);
        }
        selectReservoirTab(node, expanded);
    }

    void scheduleElementUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleElementUpdateTask(this, basinName, elementName));
    }

    void scheduleCanopyUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleCanopyUpdateTask(this, basinName, elementName));
    }

    void scheduleSedimentUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new RoutingInput(this, basinName, elementName));
    }

    // ---- basin model events handed on by ModelEventForwarder (basin name, element name)

    /** An element left the basin: its node goes from the basin node. */
    void basinElementRemoved(String basinName, String elementName) {
        elementRemoved(basinName, elementName);
    }

    void elementRemoved(String basinName, String elementName) {
        if (basinName == null || elementName == null) {
            return;
        }
        removeSubbasinNodeLater(basinName, elementName);
    }

    /** A reservoir left the basin: its listener is dropped. */
    void reservoirRemoved(String basinName, String elementName) {
        removeReservoirLink(basinName, elementName);
    }

    void reservoirElementRemoved(String basinName, String elementName) {
        removeReservoirLink(basinName, elementName);
    }

    /** Selects the element's node in the project tree and scrolls it into view. */
    void elementSelected(String basinName, String elementName) {
        if (basinName == null || elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            ProjectListTreeNode node = getProjectTree().findNestedChild(basinName, elementName);
            if (node != null) {
                ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
                TreePath path = new TreePath(treeModel.getPathToRoot(node));
                getProjectTree().setSelectionPath(path);
                getProjectTree().scrollPathToVisible(path);
            }
        });
    }

    /** Redraws the element's node (its name, check box and icon). */
    void elementChanged(String basinName, String elementName) {
        if (basinName == null || elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            ProjectListTreeNode node = getProjectTree().findNestedChild(basinName, elementName);
            if (node != null) {
                ((ProjectTreeModel) getProjectTree().getModel()).nodeChanged(node);
            }
        });
    }

    void itemAdded(String basinName, String elementName) {
        if (basinName == null || elementName == null) {
            return;
        }
        addBasinNodeLater(basinName, elementName);
    }

    void itemRemoved(String basinName, String elementName) {
        elementRemoved(basinName, elementName);
    }

    /** The element nodes are put back in the basin's element order. */
    void itemMoved(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        refreshBasinChildrenLater(basinName);
    }

    /**
     * The node under the old name has no element any more: the basin's nodes are refreshed (which
     * drops it) and the node is added again under the element's new name.
     */
    void itemRenamed(String basinName, String elementName) {
        if (basinName == null || elementName == null) {
            return;
        }
        refreshBasinChildrenLater(basinName);
        addBasinNodeLater(basinName, elementName);
    }

    /** The element's child nodes are rebuilt from the element. */
    void itemCleared(String basinName, String elementName) {
        scheduleElementUpdate(basinName, elementName);
    }

    void itemReset(String basinName, String elementName) {
        scheduleElementUpdate(basinName, elementName);
    }

    void itemLoaded(String basinName, String elementName) {
        scheduleElementUpdate(basinName, elementName);
    }

    void itemSaved(String basinName, String elementName) {
        elementChanged(basinName, elementName);
    }

    void itemImported(String basinName, String elementName) {
        scheduleElementUpdate(basinName, elementName);
    }

    void itemExported(String basinName, String elementName) {
        elementChanged(basinName, elementName);
    }

    void itemClosed(String basinName, String elementName) {
        elementChanged(basinName, elementName);
    }

    void itemStarted(String basinName, String elementName) {
        elementChanged(basinName, elementName);
    }

    void itemStopped(String basinName, String elementName) {
        elementChanged(basinName, elementName);
    }

    /** The basin model's busy state counts toward the explorer's busy state. */
    void busyChanged(String basinName, boolean busy) {
        setBusy(busy);
    }

    /** Redraws the node of that name, if the tree still holds one, and the project tree. */
    void refreshNode(String name) {
        ProjectListTreeNode node = getProjectTree().findNodeByName(name);
        if (node != null) {
            ((ProjectTreeModel) getProjectTree().getModel()).nodeChanged(node);
        }
        getProjectTree().repaint();
    }

    public void selectMetNode(String metName) {
        // The tab switches even when no run node matches. In that case the selection is left
        // unchanged.
        selectSecondTab();
        AnalysisTreeNode root = getComputeTree().findRunNode(metName);
        if (root != null) {
            DepthTreeModel at_model = (DepthTreeModel) getComputeTree().getModel();
            TreePath path = new TreePath(at_model.getPathToRoot(root));
            getComputeTree().setSelectionPath(path);
        }
    }

    public void selectUncertaintyNode(String uncertaintyName) {
        // The tab switches even when no uncertainty node matches. In that case the selection is
        // left unchanged.
        selectSecondTab();
        AnalysisTreeNode root =
                getComputeTree().findUncertaintyNode(uncertaintyName);
        if (root != null) {
            DepthTreeModel at_model =
                    (DepthTreeModel) getComputeTree().getModel();
            TreePath un_path =
                    new TreePath(at_model.getPathToRoot(root));
            getComputeTree().setSelectionPath(un_path);
        }
    }

    public void selectBasinNode(String basinName) {
        // The first tab is selected even when no basin node matches.
        selectFirstTab();
        ProjectListTreeNode root =
                getProjectTree().findBasinChild(basinName);
        if (root != null) {
            ProjectTreeModel pt_model = (ProjectTreeModel) getProjectTree().getModel();
            TreePath path = new TreePath(pt_model.getPathToRoot(root));
            getProjectTree().setSelectionPath(path);
        }
    }

    public void selectBasinRecord(String recordName) {
        selectFirstTab();
        ProjectListTreeNode root = getProjectTree().findMetChild(recordName);
        if (root != null) {
            ProjectTreeModel pt_model = (ProjectTreeModel) getProjectTree().getModel();
            TreePath path = new TreePath(pt_model.getPathToRoot(root));
            getProjectTree().setSelectionPath(path);
        }
    }

    private String selectedBasinName() {
        ProjectListTreeNode node;

        // Returns null when nothing is selected in the project tree.
        TreePath current = getProjectTree().getSelectionPath();
        node = null;
        if (current != null) {
            node =
                    (ProjectListTreeNode) current.getLastPathComponent();
        }
        String basinName = null;
        if (node != null) {
            basinName = ((hms.NodeData) node.getUserObject()).getElement().getName();
        }
        return basinName;
    }

    private ProjectListTreeNode selectedBasinNode() {
        // Requires a current selection, because getSelectionPath returns null when nothing is
        // selected.
        return (ProjectListTreeNode) getProjectTree().getSelectionPath().getLastPathComponent();
    }

    private String selectedMetName() {
// Returns the currently selected record name.
        AnalysisTreeNode node;

        // Returns null when nothing is selected in the compute tree.
        TreePath current = getComputeTree().getSelectionPath();
        node = null;
        if (current != null) {
            node =
                    (AnalysisTreeNode) current.getLastPathComponent();
        }
        String metName = null;
        if (node != null) {
            metName = ((hms.NodeData) node.getUserObject()).getElement().getName();
        }
        return metName;
    }

    private void selectReachTab(ProjectListTreeNode eltNode, boolean showChild0) {
        // getSelectedIndex is -1 when there are no tabs, so nothing is selected.
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // Route maps to child 0 and channel loss to child 1. Any other tab selects the element
        // node.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementReach_Route_Tab")) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(hms.Messages.getText("ElementReach_ChannelLoss_Tab")) == 0) {
            subIndex = 1;
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (int i = 0; i < selectedNodes.length; i++) {
                    if (selectedNodes[i].equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectDiversionTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // Divert maps to child 0 and sediment to child 1. Any other tab selects the element node.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementDiversion_Divert_Tab")) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(hms.Messages.getText("ElementDiversion_Sediment_Tab")) == 0) {
            subIndex = 1;
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectSourceTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // Inflow maps to child 0 and sediment to child 1. Any other tab selects the element node.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementSource_Inflow_Tab")) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(hms.Messages.getText("ElementSource_Sediment_Tab")) == 0) {
            subIndex = 1;
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectReservoirTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // The sediment child has no fixed position, so it is found by node type. If no child has
        // that type, subIndex stays -1 and the element node is used.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementReservoir_Sediment_Tab")) == 0) {
            for (int i = 0; i < eltNode.getChildCount(); i++) {
                if ((((hms.NodeData) ((ProjectListTreeNode) eltNode.getChildAt(i)).getUserObject()).getType()).equals(hms.NodeType.RESERVOIR_SEDIMENT)) {
                    subIndex = i;
                    break;
                }
            }
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {

            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    void selectSubbasinTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

// Map the selected tab title to a child index of the subbasin node
        if (selectedTitle.compareTo(discretizationTabTitle) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(canopyTabTitle) == 0) {
            subIndex = 1;
        } else if (selectedTitle.compareTo(canopyTabTitle + " 1") == 0) {
            subIndex = 1;
        } else if (selectedTitle.compareTo(canopyTabTitle + " 2") == 0) {
            subIndex = 2;
        } else if (selectedTitle.compareTo(surfaceTabTitle) == 0) {
            subIndex = 2;
        } else if (selectedTitle.compareTo(surfaceTabTitle + " 1") == 0) {
            subIndex = 3;
        } else if (selectedTitle.compareTo(surfaceTabTitle + " 2") == 0) {
            subIndex = 4;
        } else if (selectedTitle.compareTo(lossTabTitle) == 0) {
            subIndex = 3;
        } else if (selectedTitle.compareTo(lossTabTitle + " 1") == 0) {
            subIndex = 5;
        } else if (selectedTitle.compareTo(lossTabTitle + " 2") == 0) {
            subIndex = 6;
        } else if (selectedTitle.compareTo(tranTabTitle) == 0) {
            subIndex = 4;
        } else if (selectedTitle.compareTo(baseTabTitle) == 0) {
            // The base node is the last child, unless the next tab is the erosion tab, whose node
            // is then last. With eight children, base maps to 7, or to 6 when erosion follows it.
            subIndex = eltNode.getChildCount() - 1;
            int nextSelected;
            nextSelected = selected + 1;
            String nextTitle = tabbedPane.getTitleAt(nextSelected);
            if (nextTitle.compareTo(erosionTabTitle) == 0) {
                subIndex = eltNode.getChildCount() - 2;
            }
        } else if (selectedTitle.compareTo(erosionTabTitle) == 0) {
            subIndex = eltNode.getChildCount() - 1;
        }

        // This check runs after the mapping above and wins over any subIndex it set. Unlike the
        // other branches it replaces the selection instead of adding to it.
        if (selectedTitle.compareTo(channelNameKey) == 0) {
// select TKW or subcollect 
            ProjectListTreeNode topNode = (ProjectListTreeNode) eltNode.getChildAt(4);
            // indexOf returns 0 when "3" is the first character, so only a "3" further into the
            // name switches to child 7.
            if (((hms.NodeData) topNode.getUserObject()).getElement().getName().indexOf("3") > 0) {
                topNode = (ProjectListTreeNode) eltNode.getChildAt(7);
            }
            ProjectListTreeNode firstNode;

            try {
                firstNode = (ProjectListTreeNode) topNode.getFirstChild();
                ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
                TreePath path = new TreePath(treeModel.getPathToRoot(firstNode));

                if (viewMode == 0) {
                    getProjectTree().setSelectionPath(path);
                }
                getProjectTree().scrollPathToVisible(path);
            } catch (NoSuchElementException nse) {
            }
        } else if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            // The element's path is added to the existing selection only when the registry lists
            // this element, compared without regard to case. Otherwise the path is only scrolled
            // into view.
            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            // With no matching tab, the element node itself is the target. Its first child is
            // revealed only when showChild0 is set. getChildAt(0) requires at least one child.
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    int getViewMode() {
        return viewMode;
    }

    private void setMetStation(String metName) {
        // This only returns early when no model is held and the name is empty. If a model is
        // already held, the code goes on to fetch a new proxy even for an empty name.
        if ((metModel == null) && (metName == null || metName.length() < 1)) {
            return;
        }
        if (metModel != null) {
            // The previous proxy is released before the new one is acquired, so at most one met
            // model is held here.
            metModel.release();
        }
        metModel = getProject().getMetProxy(metName);
        metModel.acquire();
        ProjectDataRegistry.setMetRecord(metModel);
    }

    final void setBasinStation(String basinName) {
        if (basinModel != null) {
            // Asking for the basin already held, compared by collator, while the registry still
            // shows it, does nothing and keeps the current acquisition.
            if (DataUtil.getCollator().equals(basinModel.getNameSync(), basinName) && ProjectDataRegistry.getBasinRecord() == basinModel) {
                return;
            }
        }
        if ((basinModel == null) && (basinName == null || basinName.length() < 1)) {
            return;
        }
        if (basinModel != null) {
            basinModel.release();
        }
        basinModel = getProject().getBasinProxy(basinName);
        // This acquireModel is balanced by the release above the next time the basin changes. The
        // registry is told of the new basin with this class as the source.
        basinModel.acquireModel();
        ProjectDataRegistry.setBasinRecord(basinModel, ExplorerPanel.class);
    }

    hms.model.basin.BasinModel3 getBasinProxy2() {
        return basinModel;
    }

    private hms.model.met.MetProxy getMetModel() {
        return metModel;
    }

    // 0: project tree, 1: compute tree, 2: results tree
    public JTree getTree(int mode) {
        // Any mode other than 0, 1 or 2 returns null.
        JTree tree = null;
        if (mode == 0) {
            tree = getProjectTree();
        } else if (mode == 1) {
            tree = getComputeTree();
        } else if (mode == 2) {
            tree = getResultsTree();
        }
        return tree;
    }

	private Vector<ExplorerBasinListener> basinTabs;
	private Vector<ExplorerBasinDataListener> basinDataTabs;
	private Vector<BasinElementListener> elementTabs;
	private Vector<FrequencyListener> frequencyTabs;
	private Vector<ExplorerUpdateListener> updateTabs;

	private JScrollPane tabScroll;

	private JunctionPanel canopyTableEditorTable;


	/**
	 * Rebuilds the editor tabs for a project-tree node. Returns false if the node is outside this
	 * project, if its editor reports failure, or if an exception is thrown. Node types with no
	 * branch below still clear the old tabs and return true.
	 */
	boolean showProjectNode(TreePath path, ProjectListTreeNode projectNode) {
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
				showGageEditor(projectNode);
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
	 * 0 or 1, depending on whether basinEditorScroll exists.
	 */
	private int countHeadTabs() {

		int countTabs = 0;
		if (basinEditorScroll != null) {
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
		if (routeScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countReachLossTabs() {

		int countTabs = 0;
		if (reachScrollPane != null) {
			countTabs++;
		}
		if (routeScroll != null) {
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
		if (sourceScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countRouteExtraTabs() {

		int countTabs = 0;
		if (sourceScroll != null) {
			countTabs++;
		}
		if (inflowScroll != null) {
			countTabs++;
		}

		return countTabs;
	}

	final int countPrecipTabs() {

		int countTabs = 0;
		if (reservoirScroll != null) {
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
	private void showTimeSeriesDisplayDialog(ExplorerNode analysisNode) {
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
			sType.setState(hms.model.data.StatisticType.fromDisplayName(units));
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


   /**
    * Opens whatever the selected project-tree nodes stand for. Several paths are each shown as a
    * run result, while a single path is dispatched on its node type. Failures are logged and shown
    * as an editor error rather than thrown.
    */
   private void handleTreeSelection(TreePath[] treePaths)
   {
      // Selections are ignored entirely while isLoading() reports true.
      if (isLoading())
         return;
      // A single selected path outside the project is enough to ignore the whole selection, before
      // anything is closed or raised.
      for (int j = 0; j < treePaths.length; j++)
         if (!ProjectTreeBuilder.isUnderProject((ExplorerNode) treePaths[j].getLastPathComponent()))
            return;

      // This runs for every accepted selection, including ones that later match no branch or fail.
      closeProject2();
      // The depth is raised before the try and lowered in the finally block. Every exit, including
      // an exception from a handler, leaves it as it was found.
      adjustLoadDepth(true);
      try
      {
         // Every path is treated as a result leaf here. Its element data must be a SeriesType and
         // its ancestors must follow the layout walked below; otherwise a cast or a null parent
         // throws, and the catch block reports it. Paths are shown one after another in array
         // order.
         if (treePaths.length > 1) // multiple selection
         {
            for (int i = 0; i < treePaths.length; i++)
            {
               TreePath path = treePaths[i];
               // These are declared per path, so each iteration starts with empty keys and the RUN
               // default.
               ComputeType type = ComputeType.RUN;
               String forecast = "";
               String depthArea = "";
               String elementKey;
               String parentNodeString;
               String testName = "";

               ExplorerNode selectedNode = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) selectedNode.getUserObject()).getElement().getData();

               ExplorerNode parentNode = (ExplorerNode) selectedNode.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();

               // skip over a sediment or 2D connection result folder
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  // Only one folder level is skipped, so the element node must sit directly above
                  // the folder.
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               // This is the element name, passed to the show methods after the compute keys.
               parentNodeString = parentNodeData.getElement().getName();

               ExplorerNode grandparentNode;
               NodeData grandparentNodeData;
               // For a 2D connection, the test node is two levels above the connection and the
               // grandparent used below is three levels above it. Otherwise the grandparent is
               // simply the node above the element.
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  grandparentNode = (ExplorerNode) parentNode.getParent().getParent().getParent();
                  grandparentNodeData = (NodeData) grandparentNode.getUserObject();
                  testName = ((NodeData) ((ExplorerNode) parentNode.getParent().getParent()).getUserObject()).getElement().getName();
               }
               else
               {
                  grandparentNode = (ExplorerNode) parentNode.getParent();
                  grandparentNodeData = (NodeData) grandparentNode.getUserObject();
               }
               // From here on parentNode is reassigned to the compute node, so the predicates
               // below read that node rather than the element. Every branch of this chain must
               // leave parentNode pointing there.
               if (grandparentNodeData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
               {
                  // The analysis point's own name becomes the depth-area key, and the compute node
                  // is the point's parent.
                  depthArea = grandparentNodeData.getElement().getName();
                  parentNode = (ExplorerNode) grandparentNode.getParent();
                  elementKey = ((NodeData) parentNode.getUserObject()).getElement().getName();
               }
               else if (grandparentNodeData.getType().equals(NodeType.FREQUENCY_ORDINATE))
               {
                  // An ordinate carries all three keys in its DataDisplayInfo. The compute node is
                  // two levels above the ordinate, not directly above it.
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) grandparentNode.getUserObject()).getElement().getData();
                  elementKey = ddi.getPrimaryKey();
                  depthArea = ddi.getDepthAreaKey();
                  forecast = ddi.getForecastKey();
                  parentNode = (ExplorerNode) grandparentNode.getParent().getParent();
               }
               else if (grandparentNodeData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
               {
                  // A forecast alternative is itself the compute node. The depth-area key stays
                  // empty.
                  parentNode = grandparentNode;
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) parentNode.getUserObject()).getElement().getData();
                  elementKey = ddi.getPrimaryKey();
                  forecast = ddi.getForecastKey();
               }
               else
               {
                  // Any other grandparent is taken as the compute node, and its name becomes the
                  // element key.
                  parentNode = grandparentNode;
                  elementKey = ((NodeData) parentNode.getUserObject()).getElement().getName();
               }

               // The first matching predicate wins. A node that matches none keeps the RUN default
               // set at the top of the loop.
               if (parentNode.isRun())
                  type = ComputeType.RUN;
               else if (parentNode.isOptimizationTrial())
                  type = ComputeType.TRIAL;
               else if (parentNode.isForecastAlternative())
                  type = ComputeType.FORECAST;
               else if (parentNode.isDepthAreaAnalysis())
                  type = ComputeType.DEPTH_AREA;
               else if (parentNode.isFrequencyAnalysis())
                  type = ComputeType.FREQUENCY_ANALYSIS;
               else if (parentNode.isEnsembleAnalysis())
                  type = ComputeType.ENSEMBLE_ANALYSIS;
               // parentNodeData was last set before the grandparent lookup and still describes the
               // element node, not the compute node now held in parentNode. So this test chooses
               // the connection variant from the element's type.
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
                  showRunResult(type, elementKey, forecast, depthArea, testName, parentNodeString, seriesType);

               else
                  showRunResult(type, elementKey, forecast, depthArea, parentNodeString, seriesType);
            }
         }
         else  // single selection
         {
            // An empty path array reaches treePaths[0] here. The index exception is caught below
            // and reported through showComponentEditorError like any other failure.
            TreePath path = treePaths[0];
            ExplorerNode component = (ExplorerNode) path.getLastPathComponent();
            NodeData userObject = (NodeData) component.getUserObject();
            NodeType nodeType = userObject.getType();

            // Result leaves open only when getHasData() is true. A node that fails that check
            // matches no later branch, so the selection then does nothing beyond the closeProject2
            // call above.
            if (nodeType.equals(NodeType.PROJECT))
               showProjectTab();
            else if (nodeType.equals(NodeType.RUN))
               ProjectTreeBuilder.addRunNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.OPTIMIZATION_TRIAL))
               ProjectTreeBuilder.addOptimizationNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.DEPTH_AREA_ANALYSIS))
               ProjectTreeBuilder.addDepthAreaNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.FORECAST_ALTERNATIVE))
               ProjectTreeBuilder.addForecastNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.UNCERTAINTY_ANALYSIS))
               ProjectTreeBuilder.addUncertaintyNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.SUMMARY_UNCERTAINTY_VARIABLE) && component.getHasData())
               showParameterDialog(component);
            else if (nodeType.equals(NodeType.SUMMARY_UNCERTAINTY_STATISTIC) && component.getHasData())
               showDataDisplayDialog(component);
            else if (nodeType.equals(NodeType.SUMMARY_UNCERTAINTY_TIMESERIES) && component.getHasData())
               showTimeSeriesDisplayDialog(component);
            else if (nodeType.equals(NodeType.FREQUENCY_ANALYSIS))
               ProjectTreeBuilder.addFrequencyNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.FREQUENCY_ORDINATE))
               ProjectTreeBuilder.addFrequencyNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.FREQUENCY_CURVE_GRAPH))
            {
               // This node opens without a getHasData() check, unlike the curve table below.
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showFrequencyCurveGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.FREQUENCY_CURVE_TABLE) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showFrequencyCurveTable(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.ENSEMBLE_ANALYSIS))
               ProjectTreeBuilder.addEnsembleNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.SUMMARY_ENSEMBLE_TIMESERIES) && component.getHasData())
               showDisplayInfoDialog(component);
            else if (nodeType.equals(NodeType.SUMMARY_ENSEMBLE_STATISTIC) && component.getHasData())
               showDataMetaDialog(component);

            else if (nodeType.equals(NodeType.SUBBASIN))
            {
               // The immediate parent's type picks the builder, and a parent of any other type
               // adds nothing. The same dispatch is repeated for every element type below, so a
               // new compute type has to be added to all seven blocks.
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);

            }
            else if (nodeType.equals(NodeType.REACH))
            {
               // This is the same parent dispatch as for subbasins.
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.JUNCTION))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.RESERVOIR))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.SOURCE))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.DIVERSION))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.SINK))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.GRAPH_OPTIMIZED_OBS_DATA) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showOptimizedObservedGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.GRAPH_OBJECTIVE_FUNCTION) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showObjectiveFunctionGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.GRAPH_CONVERGENCE_STATISTIC) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showConvergenceGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.GRAPH_OPTIMIZED_PARAMETER) && component.getHasData())
            {
               // The element name comes from the parent node and the index from this node's data,
               // which must be an Integer. A null value fails on unboxing and is reported by the
               // catch block.
               String element = ((NodeData) ((ExplorerNode) component.getParent()).getUserObject()).getElement().getName();
               Integer index = (Integer) userObject.getElement().getData();
               Hms.hmsDialogManager().showOptimizedParameterGraph(element, index.intValue());
            }
            else if (nodeType.equals(NodeType.SUMMARY_OBJECTIVE_FUNCTION) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showObjectiveFunctionSummary(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_OPTIMIZED_PARAMETERS) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showOptimizedParametersSummary(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_RUN_GLOBAL) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showGlobalSummary(ddi.getPrimaryKey(), ddi.getType());
            }
            else if (nodeType.equals(NodeType.SUMMARY_FAC_GLOBAL) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               // Unlike the run summary, this view also receives the depth-area and forecast keys.
               Hms.hmsDialogManager().showAnalysisGlobalSummary(ddi.getPrimaryKey(), ddi.getType(), ddi.getDepthAreaKey(), ddi.getForecastKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_RUN_CALIBRATION) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().openForecastResults(ddi.getPrimaryKey(), ddi.getType());
            }
            else if (nodeType.equals(NodeType.SUMMARY_DA_PEAK_FLOW) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showPeakFlowSummary(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_RUN) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               // The dialog takes a list of element keys. Opened from a single node, the list
               // always holds just that node's source key.
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_FOR) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_OPT) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_DAA) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_FAC) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_RUN) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              // Snow graphs are told apart only by the node's display text. The node's toString
              // must equal this message text exactly; any difference opens the plain element graph
              // instead.
              String stringToCompare = Messages.getText("PE3_RunElementSnowGraph");

              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_FOR) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              String stringToCompare = Messages.getText("PE3_ForElementSnowGraph");
              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_OPT) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              String stringToCompare = Messages.getText("PE3_OptElementSnowGraph");
              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_DAA) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              String stringToCompare = Messages.getText("PE3_DaaElementSnowGraph");
              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_FAC) && component.getHasData())
            {
               // This result type has no snow-graph variant, so it always opens the plain element
               // graph.
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_RUN) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_FOR) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_OPT) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_DAA) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_FAC) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.RUN_RESULT))
            {
               // This is the same node as component. The folder skip and ancestor walk below
               // mirror the multi-selection path for a RUN compute.
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               // This is the name of the element that owns the result, after any folder skip.
               String key = parentNodeData.getElement().getName();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  // This uses the same layout as the multi-selection path: the test name is two
                  // levels above the connection and the first key three levels above it.
                  ExplorerNode resultNode = parentNode;
                  String testName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent().getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.RUN, elementName, "", "", testName, key, seriesType);
               }
               else
               {
                  // The first key is the name of the node directly above the element.
                  String elementName = ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.RUN, elementName, "", "", key, seriesType);
               }
            }
            else if (nodeType.equals(NodeType.FREQUENCY_RESULT))
            {
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();
               // Here the keys come from the element node's own data, which must be a
               // DataDisplayInfo, not from an ordinate above it.
               DataDisplayInfo ddi = (DataDisplayInfo) parentNodeData.getElement().getData();
               String analysisPoint = ddi.getPrimaryKey();
               String frequencyAnalysis = ddi.getForecastKey();
               // These are passed in the same positions as in the multi-selection path: primary
               // key, then forecast key, then depth-area key.
               String forecast = ddi.getDepthAreaKey();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                 String testName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                 showRunResult(ComputeType.FREQUENCY_ANALYSIS, analysisPoint, frequencyAnalysis, forecast, testName, key, seriesType);
               }
               else
                  showRunResult(ComputeType.FREQUENCY_ANALYSIS, analysisPoint, frequencyAnalysis, forecast, key, seriesType);
            }
            else if (nodeType.equals(NodeType.FORECAST_RESULT))
            {
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  // In the connection case, the name two levels up fills the test-name slot and
                  // the keys come from the node three levels up.
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) ((ExplorerNode) resultNode.getParent().getParent().getParent()).getUserObject()).getElement().getData();
                  String source = ddi.getPrimaryKey();
                  String target = ddi.getForecastKey();
                  showRunResult(ComputeType.FORECAST, source, target, "", elementName, key, seriesType);
               }
               else
               {
                  // The keys come from the node directly above the element. The depth-area slot
                  // stays empty.
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getData();
                  String source = ddi.getPrimaryKey();
                  String target = ddi.getForecastKey();
                  showRunResult(ComputeType.FORECAST, source, target, "", key, seriesType);
               }
            }
            else if (nodeType.equals(NodeType.OPTIMIZATION_RESULT))
            {
               // This is the same walk as for run results, with TRIAL as the compute type.
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();

               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                  String testName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent().getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.TRIAL, elementName, "", "", testName, key, seriesType);
               }
               else
               {
                  String elementName = ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.TRIAL, elementName, "", "", key, seriesType);
               }
            }
            else if (nodeType.equals(NodeType.DEPTH_AREA_RESULT))
            {
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  // resultNode now points three levels above the connection, and its name fills
                  // the depth-area slot. Its parent's name, four levels above the connection,
                  // becomes the first key, and the name two levels up fills the test-name slot.
                  resultNode = (ExplorerNode) resultNode.getParent().getParent().getParent();
                  String testName = ((NodeData) resultNode.getUserObject()).getElement().getName();
                  String forecast = ((NodeData) ((ExplorerNode) resultNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.DEPTH_AREA, forecast, "", testName, elementName, key, seriesType);
               }
               else
               {
                  // This steps up to the node above the element. Its name fills the depth-area
                  // slot and its parent's name becomes the first key, matching the depth-area
                  // point case of the multi-selection path.
                  parentNode = (ExplorerNode) parentNode.getParent();
                  String elementName = ((NodeData) parentNode.getUserObject()).getElement().getName();
                  String forecast = ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.DEPTH_AREA, forecast, "", elementName, key, seriesType);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any mismatch between the tree shape and the casts above, a missing ancestor or a
         // failing handler ends here. The message supplier is only evaluated if the record is
         // logged.
         logger.log(Level.SEVERE, e, e::getMessage);

         showComponentEditorError();
      }
      finally
      {
         // This runs on every exit from the try, balancing the raise made before it.
         adjustLoadDepth(false);
      }
   }


    private Vector<ExplorerBasinListener> basinProxyEntries;

    private Vector<ExplorerBasinDataListener> basinDataEntries;

    private Vector<BasinElementListener> reservoirEntries;

    private Vector<FrequencyListener> monteCarloEntries;

    private Vector<ExplorerUpdateListener> updateEntries;

    private JScrollPane primaryScroll;

    BasinTable basinTableElement2;

    /**
     * When c is true the control tab is closed without looking at the met model. When c is false
     * it stays open if the model's precipitation method is inverse distance, weighted gages or
     * specified average, and is closed for any other method. Either way, nothing happens when the
     * tab is not currently shown.
     */
    void refreshMetTab(String s, boolean c) {
        if (c) {
            int i = tabbedPane.indexOfComponent(controlScrollPane);

            if (i == -1) {
                return;
            }

            // An empty name closes the tab whatever model it shows. Otherwise the tab closes only
            // when the open editor belongs to the named model, compared with the project collator
            // rather than String.equals.
            if (s.isEmpty() || DataUtil.getCollator().equals(controlEditor.getModelName(), s)) {
                tabbedPane.removeTabAt(i);
                controlEditor.dispose();
                controlEditor = null;
                controlScrollPane = null;
            }
        } else {
            boolean d = true;
            MetProxy proxy = getProject().getMetProxy(s);
            // Every acquire is paired with a release in the finally block, so the proxy is
            // released even when reading the precipitation method throws.
            MetModel model = proxy.acquire();
            try {
                hms.model.met.gridded.PrecipMethodType type = model.getPrecipMethodType();
                if (type.equals(hms.model.met.gridded.PrecipMethodType.INVERSE_DISTANCE)
                    || type.equals(hms.model.met.gridded.PrecipMethodType.WEIGHTED_GAGES)
                    || type.equals(hms.model.met.gridded.PrecipMethodType.SPECIFIED_AVERAGE)) {
                    d = false;
                }
            } finally {
                model = null;
                proxy.release();
            }

            if (d) {
                int i = tabbedPane.indexOfComponent(controlScrollPane);

                if (i == -1) {
                    return;
                }

                // Same name test as the c branch above. An empty name closes the tab regardless of
                // which model it shows.
                if (s.isEmpty() || DataUtil.getCollator().equals(controlEditor.getModelName(), s)) {
                    tabbedPane.removeTabAt(i);
                    controlEditor.dispose();
                    controlEditor = null;
                    controlScrollPane = null;
                }
            }
        }
    }

    /**
     * Queued on the Swing event thread, so the tab removal runs after the current event finishes
     * rather than inside the caller.
     */
    void invokeMetRemoval(String s) {
        SwingUtilities.invokeLater(new MetRemovalTask(this, s));
    }

    /**
     * Creates the met listener lists and adds an entry for each met model
     * in the project.
     */
    private void loadMetProxies() {
        if (metEntries == null) {
            metEntries = new Vector(10);
        }

        if (metModelEntries == null) {
            metModelEntries = new Vector(10);
        }

        if (forecastNodes == null) {
            forecastNodes = new Vector(10);
        }

        List<String> nameList = getProject().getMetNameList();
        String node;
        for (int i = 0; i < nameList.size(); i++) {
            node = nameList.get(i);
            addMetEntry(node);
        }
    }
    
    /**
     * Adds one listener per met proxy name; a name already listed, by collator match, makes this a
     * no-op. The list is copied under its lock and scanned unlocked, so getProxyName is never
     * called while the monitor is held.
     */
    void addMetEntry(String name) {
        Vector<ModelEventListener> metList;
        synchronized(metEntries){
            metList = new Vector(metEntries);
        }

        ModelEventListener entry;

        for (Iterator<ModelEventListener> it = metList.iterator(); it.hasNext();) {
            entry = it.next();
            String node = entry.getProxyName();
            if (DataUtil.getCollator().equals(node, name)) {
                return;
            }
        }

        MetProxy proxy = getProject().getMetProxy(name);
        // A name with no proxy in the project gets no entry.
        if (proxy == null) {
            return;
        }
        entry = new ModelEventListener(proxy, this);
        synchronized(metEntries) {
            metEntries.add(entry);
        }

        // If the met model is loaded, add its model entry as well.
        if (proxy.isInUse()) {
            MetModel met = proxy.acquire();
            addMetModelEntry(met);
            proxy.release();
        }
    }

    /**
     * Keyed by met.name(). A model already listed is skipped, and then no weighted gages entry is
     * added either.
     */
    void addMetModelEntry(MetModel met) {
        Vector<MetEventListener> metList;
        synchronized(metModelEntries){
            metList = new Vector(metModelEntries);
        }
        MetEventListener entry;

        for (Iterator<MetEventListener> it = metList.iterator(); it.hasNext();) {
            entry = it.next();
            String node = entry.getName();
            if (DataUtil.getCollator().equals(node, met.name())) {
                return;
            }
        }

        entry = new MetEventListener(met, this);
        synchronized(metModelEntries) {
            metModelEntries.add(entry);
        }

        // Add the weighted gages listener.
        if (met.getPrecipMethodType().equals(hms.model.met.gridded.PrecipMethodType.WEIGHTED_GAGES)) {
            addWeightedGagesEntry(met);
        }
    }
    
    /**
     * At most one listener per model name. Models using any other precipitation method get none.
     */
    void addWeightedGagesEntry(MetModel met) {
        EnabledStateListener node;
        for (Iterator<EnabledStateListener> it = forecastNodes.iterator(); it.hasNext();) {
            node = it.next();
            String name = node.getComponentName();
            if (DataUtil.getCollator().equals(name, met.name())) {
                return;
            }
        }

        if (met.getPrecipMethodType().equals(hms.model.met.gridded.PrecipMethodType.WEIGHTED_GAGES)) {
            // The cast relies on the WEIGHTED_GAGES check just above.
            WeightedGagesMethod method = (WeightedGagesMethod) met.getPrecipMethod();

            EnabledStateListener m_n;
            m_n = new EnabledStateListener(method, this);
            forecastNodes.add(m_n);
            
        }
    }

    /**
     * Removes at most the first listener whose proxy name matches. The model entry and weighted
     * gages entry for the same name are removed next, even when no proxy entry matched.
     */
    void removeMetEntry(String name) {
        if (metEntries != null && metEntries.size() > 0) {
            Vector<ModelEventListener> metList;
            synchronized(metEntries){
                metList = new Vector(metEntries);
            }
            ModelEventListener entry = null;
            String node;

            for (Iterator<ModelEventListener> it = metList.iterator(); it.hasNext();) {
                entry = it.next();
                node = entry.getProxyName();
                if (DataUtil.getCollator().equals(node, name)) {
                    // Breaking here keeps the match in entry. Every non-matching pass resets it to
                    // null, so entry is null after the loop when nothing matched.
                    break;
                } else {
                    entry = null;
                }
            }

            if (entry != null) {
                synchronized(metEntries) {
                    metEntries.remove(entry);
                }

                // Disposed after it has left the shared list and outside the lock.
                entry.detach();
            }
        }

        removeMetModelEntry(name);
    }

    /**
     * Same pattern as removeMetEntry, keyed by model name, and it always continues into the
     * weighted gages list.
     */
    void removeMetModelEntry(String name) {
        if (metModelEntries != null && metModelEntries.size() > 0) {
            Vector<MetEventListener> metList;
            synchronized(metModelEntries){
                metList = new Vector(metModelEntries);
            }
            MetEventListener entry = null;
            String node;

            for (Iterator<MetEventListener> it = metList.iterator(); it.hasNext();) {
                entry = it.next();
                node = entry.getName();
                if (DataUtil.getCollator().equals(node, name)) {
                    break;
                } else {
                    entry = null;
                }
            }

            if (entry != null) {
                synchronized(metModelEntries) {
                    metModelEntries.remove(entry);
                }
                entry.detach();
            }
        }

        removeWeightedGagesEntry(name);
    }
    
    void removeWeightedGagesEntry(String name) {
        if (forecastNodes != null && forecastNodes.size() > 0) {
            EnabledStateListener m_n = null;
            for (Iterator<EnabledStateListener> it = forecastNodes.iterator(); it.hasNext();) {
                m_n = it.next();
                String node = m_n.getComponentName();
                if (DataUtil.getCollator().equals(node, name)) {
                    break;
                } else {
                    m_n = null;
                }
            }
            
            if (m_n != null) {
                forecastNodes.remove(m_n);
                m_n.dispose();
            }
        }
    }

    /**
     * Each list may still be null if the met listeners were never loaded. Entries are disposed
     * from a snapshot and the shared list is cleared afterwards, so dispose callbacks never run
     * under the list's monitor.
     */
    final void clearMetEntries() {
        if (metEntries != null) {
            Vector<ModelEventListener> metList;
            synchronized(metEntries){
                metList = new Vector(metEntries);
            }
            for (Iterator<ModelEventListener> it = metList.iterator(); it.hasNext();) {
                ModelEventListener entry = it.next();
                entry.detach();
            }

            synchronized(metEntries) {
                metEntries.clear();
            }
        }

        if (metModelEntries != null) {
            Vector<MetEventListener> metList;
            synchronized(metModelEntries){
                metList = new Vector(metModelEntries);
            }
            for (Iterator<MetEventListener> it = metList.iterator(); it.hasNext();) {
                MetEventListener entry = it.next();
                entry.detach();
            }

            synchronized(metModelEntries) {
                metModelEntries.clear();
            }
        }

        if (forecastNodes != null) {
            Vector<EnabledStateListener> m_ns;
            synchronized(forecastNodes){
                m_ns = new Vector(forecastNodes);
            }
            for (Iterator<EnabledStateListener> it = m_ns.iterator(); it.hasNext();) {
                EnabledStateListener m_n = it.next();
                m_n.dispose();
            }

            synchronized(forecastNodes) {
                forecastNodes.clear();
            }

            forecastNodes.clear();
        }
    }

    /**
     * The three basin lists are created on first use and then filled with one entry per basin
     * proxy. Names with no proxy are skipped.
     */
    private void loadBasinEntries() {
        if (basinProxyEntries == null) {
            basinProxyEntries = new Vector(10);
        }

        if (frequencyNodes == null) {
            frequencyNodes = new Vector(10);
        }

        if (basinDataEntries == null) {
            basinDataEntries = new Vector(10);
        }

        List<String> nameList = getProject().getBasinNameList();
        for (Iterator<String> it = nameList.iterator(); it.hasNext();) {
            String name = it.next();
            BasinModel3 proxy = getProject().getBasinProxy(name);
            if (proxy == null) {
                continue;
            }

            addBasinEntry(proxy);
        }
    }

    /**
     * One listener per basin proxy, keyed by getNameSync() with collator comparison. An open basin
     * also gets its model-level entries straight away.
     */
    void addBasinEntry(BasinModel3 proxy) {
        if (proxy == null) {
            return;
        }

        Vector<ExplorerBasinListener> vector;
        synchronized(basinProxyEntries){
             vector = new Vector(basinProxyEntries);
        }
        for (Iterator<ExplorerBasinListener> it = vector.iterator(); it.hasNext();) {
            ExplorerBasinListener entry = it.next();
            String name2 = entry.getBasinName();
            if (DataUtil.getCollator().equals(name2, proxy.getNameSync())) {
                return;
            }
        }

        synchronized(basinProxyEntries) {
            ExplorerBasinListener entry = new ExplorerBasinListener(proxy, this);
            basinProxyEntries.add(entry);
        }
        

        if (proxy.isOpen()) {
            BasinModel2 model = proxy.acquireModel();
            addSubbasinEntry(model);
            proxy.release();
        }
    }
    
    /**
     * One forwarder per basin model name. The element, reservoir and outlet entries are added only
     * when the forwarder is new, which keeps those lists from doubling up when this is called
     * again for the same model.
     */
    void addSubbasinEntry(BasinModel2 model) {
        if (model == null) {
            return;
        }

        Vector<ModelEventForwarder> vector;
        synchronized(frequencyNodes) {
            vector = new Vector(frequencyNodes);
        }
        for (Iterator<ModelEventForwarder> it = vector.iterator(); it.hasNext();) {
            ModelEventForwarder entry = it.next();
            String name2 = entry.getName();
            if (DataUtil.getCollator().equals(name2, model.name())) {
                return;
            }
        }

        synchronized(frequencyNodes) {
            ModelEventForwarder entry = new ModelEventForwarder(model, this);
            frequencyNodes.add(entry);           
        }

        addBasinElementEntry(model);
        addReservoirEntries(model);
        addOutletEntries(model);
    }

    private void addBasinElementEntry(BasinModel2 model) {
        if (model == null) {
            return;
        }

        Vector<ExplorerBasinDataListener> vector;
        synchronized(basinDataEntries){
            vector = new Vector(basinDataEntries);
        }
        for (Iterator<ExplorerBasinDataListener> it = vector.iterator(); it.hasNext();) {
            ExplorerBasinDataListener entry = it.next();
            String name2 = entry.getName();
            if (DataUtil.getCollator().equals(name2, model.name())) {
                return;
            }
        }

        synchronized(basinDataEntries){
            // A single listener watches the model's whole element collection.
            ExplorerBasinDataListener entry = new ExplorerBasinDataListener(model.getElementRegistry(), this);
            basinDataEntries.add(entry);
        }
    }

    /**
     * Every element returned for the RESERVOIR type is cast to Reservoir. This method has no
     * duplicate check of its own and relies on addSubbasinEntry running it once per model.
     */
    private void addReservoirEntries(BasinModel2 model) {
        if (model == null) {
            return;
        }

        List list = model.getElementsOfType(ElementType.RESERVOIR);
        BasinElement2 element;
        Reservoir reservoir;

        if (reservoirEntries == null) {
            reservoirEntries = new Vector();
        }

        synchronized(reservoirEntries) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                element = (BasinElement2) it.next();
                reservoir = (Reservoir) element;

                BasinElementListener m_n;
                m_n = new BasinElementListener(this, reservoir);
                reservoirEntries.add(m_n);
            }
        }
    }
    
    /**
     * Only subbasins whose conditional specification is enabled get a listener. Enabling one later
     * goes through addOutletLink.
     */
    private void addOutletEntries(BasinModel2 model) {
        if (model == null) {
            return;
        }

        for (Subbasin b : model.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
            if (b.isElevationBanded()) {
                synchronized(listenerNodes) {
                    NamedElementListener m_n = new NamedElementListener(b.getSnow());    
                    listenerNodes.add(m_n);              
                }
            }
        }
    }

    /**
     * A no-op unless the basin proxy exists and is open. The named element must be a Reservoir for
     * the cast to hold.
     */
    void addReservoirLink(String model, String name) {
        if (model == null || name == null) {
            return;
        }

        BasinModel3 proxy = getProject().getBasinProxy(model);
        if (proxy != null && proxy.isOpen()) {
            BasinModel2 m = proxy.acquireModel();
            Reservoir reservoir = (Reservoir) m.getElement(name);

            if (reservoirEntries == null) {
                reservoirEntries = new Vector();
            }

            synchronized(reservoirEntries) {
                BasinElementListener m_n;
                m_n = new BasinElementListener(this, reservoir);
                reservoirEntries.add(m_n);
            }

            proxy.release();
        }
    }

    /**
     * The model is released in finally, so a failed cast or lookup still releases the proxy. Only
     * an enabled conditional specification gets a listener.
     */
    void addOutletLink(String basin, String sub) {
        if (basin == null || sub == null) {
            return;
        }

        BasinModel3 proxy = getProject().getBasinProxy(basin);
        if (proxy != null && proxy.isOpen()) {
            BasinModel2 model = proxy.acquireModel();
            try {
                Subbasin subbasin = (Subbasin) model.getElement(sub);
                if (subbasin.isElevationBanded()) {

                    synchronized(listenerNodes){
                        NamedElementListener m_n = new NamedElementListener(subbasin.getSnow());
                        listenerNodes.add(m_n);
                    }
                    

                }
            } finally {
                proxy.release();
            }
        }
    }

    /**
     * Removes the proxy listener, then cascades through the model, element, reservoir and outlet
     * entries for the same basin name, even when no proxy listener matched.
     */
    void removeBasinEntry(String name) {

        if (basinProxyEntries != null && basinProxyEntries.size() > 0) {
            Vector<ExplorerBasinListener> vector;
            synchronized(basinProxyEntries){
                vector = new Vector(basinProxyEntries);
            }
            ExplorerBasinListener entry = null;
            String node;

            for (Iterator<ExplorerBasinListener> it = vector.iterator(); it.hasNext();) {
                entry = it.next();
                node = entry.getBasinName();
                if (DataUtil.getCollator().equals(node, name)) {
                    break;
                } else {
                    entry = null;
                }
            }

            if (entry != null) {
                synchronized(basinProxyEntries) {
                    basinProxyEntries.remove(entry);
                }
                entry.unregister();
            }
        }

        removeSubbasinEntry(name);
    }

    void removeSubbasinEntry(String name) {
        if (frequencyNodes != null && frequencyNodes.size() > 0) {
            Vector<ModelEventForwarder> vector2;
            synchronized(frequencyNodes){
                vector2 = new Vector(frequencyNodes);
            }
            ModelEventForwarder entry2 = null;
            String node2;
            for (Iterator<ModelEventForwarder> it = vector2.iterator(); it.hasNext();) {
                entry2 = it.next();
                node2 = entry2.getName();
                if (DataUtil.getCollator().equals(node2, name)) {
                    break;
                } else {
                    entry2 = null;
                }
            }
            if (entry2 != null) {
                synchronized(frequencyNodes) {
                    frequencyNodes.remove(entry2);
                }
                entry2.dispose();
            }
        }

        removeBasinElementEntry(name);
    }

    /**
     * Only the first matching entry is removed. The break straight after remove ends the for-each
     * before it can touch the modified list again.
     */
    private void removeBasinElementEntry(String name) {
        if (basinDataEntries != null && basinDataEntries.size() > 0) {
            synchronized(basinDataEntries){
                for (ExplorerBasinDataListener entry2: basinDataEntries) {
                    String node2 = entry2.getName();
                    if (DataUtil.getCollator().equals(node2, name)) {
                        basinDataEntries.remove(entry2);
                        entry2.detach();
                        break;
                    }
                }
            }
        }

        removeReservoirEntries(name);
        removeOutletEntries(name);
    }
    
    /**
     * Both names must be non-empty. It matches the basin name first and then the element name,
     * both by collator, and removes only the first listener found.
     */
    void removeReservoirLink(String model, String name) {
        if (model == null || name == null) {
            return;
        }

        if (model.length() < 1 || name.length() < 1) {
            return;
        }

        if (reservoirEntries == null) {
            return;
        }

        synchronized(reservoirEntries) {
            ArrayList<BasinElementListener> list = new ArrayList<>(reservoirEntries);

            BasinElementListener m_n;
            String node;

            for (Iterator<BasinElementListener> it = list.iterator(); it.hasNext();) {
                m_n = it.next();
                node = m_n.getBasinName();
                if (DataUtil.getCollator().equals(node, model)) {
                    node = m_n.getElementName();

                    if (DataUtil.getCollator().equals(node, name)) {
                        m_n.detach();
                        reservoirEntries.remove(m_n);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Names are compared with Objects.equals here, so they must match exactly. The other removals
     * use the collator.
     */
    void removeOutletLink(String model, String name) {
        if (model == null || name == null) {
            return;
        }

        if (model.isEmpty() || name.isEmpty()) {
            return;
        }

        synchronized(listenerNodes) {
            ArrayList<NamedElementListener> list = new ArrayList<>(listenerNodes);

            for (NamedElementListener m_n: list) {
                if (Objects.equals(m_n.getBasinName(), model)) {
                    if (Objects.equals(m_n.getKey(), name)) {
                        m_n.detach();
                        listenerNodes.remove(m_n);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes every reservoir listener of the basin. It iterates a copy, so removing from the live
     * vector inside the loop is allowed.
     */
    private void removeReservoirEntries(String name) {
        if (name == null) {
            return;
        }

        if (reservoirEntries == null) {
            return;
        }

        synchronized(reservoirEntries) {
            ArrayList<BasinElementListener> list = new ArrayList<>(reservoirEntries);

            BasinElementListener m_n;
            String node;

            for (Iterator<BasinElementListener> it = list.iterator(); it.hasNext();) {
                m_n = it.next();
                node = m_n.getBasinName();

                if (DataUtil.getCollator().equals(node, name)) {
                    m_n.detach();
                    reservoirEntries.remove(m_n);
                }
            }
        }
    }
    
    /**
     * Removes every outlet listener of the basin, iterating a copy for the same reason.
     */
    private void removeOutletEntries(String name) {
        if (name == null) {
            return;
        }

        synchronized(listenerNodes) {
            ArrayList<NamedElementListener> list = new ArrayList<>(listenerNodes);

            for (NamedElementListener m_n: list) {
                if (DataUtil.getCollator().equals(m_n.getBasinName(), name)) {
                    m_n.detach();
                    listenerNodes.remove(m_n);
                }
            }
        }
    }

    /**
     * Each list is disposed from a snapshot, then cleared under its own lock.
     */
    final void clearBasinEntries() {
        if (basinProxyEntries != null) {
            Vector<ExplorerBasinListener> basinList;
            synchronized(basinProxyEntries){
                basinList = new Vector( basinProxyEntries);
            }
            for (Iterator<ExplorerBasinListener> it = basinList.iterator(); it.hasNext();) {
                ExplorerBasinListener entry = it.next();
                entry.unregister();
            }

            synchronized(basinProxyEntries) {
                basinProxyEntries.clear();
            }
        }

        if (frequencyNodes != null) {
            Vector<ModelEventForwarder> m_Ts;
            synchronized(frequencyNodes){
                m_Ts = new Vector( frequencyNodes);
            }
            
            for (ModelEventForwarder entry2: m_Ts) {
                entry2.dispose();
            }

            synchronized(frequencyNodes) {
                frequencyNodes.clear();
            }
        }

        if (basinDataEntries != null) {
            Vector<ExplorerBasinDataListener> dataList;
            synchronized(basinDataEntries){
                dataList = new Vector( basinDataEntries);
            }
            for (ExplorerBasinDataListener entry3: dataList) {
                entry3.detach();
            }
            synchronized(basinDataEntries) {
                basinDataEntries.clear();
            }
        }

        if (reservoirEntries != null) {
            Vector<BasinElementListener> m_Ns;
            synchronized(reservoirEntries){
                m_Ns = new Vector(reservoirEntries);
            }

            for (Iterator<BasinElementListener> it = m_Ns.iterator(); it.hasNext();) {
                BasinElementListener m_n = it.next();
                m_n.detach();
            }
            synchronized(reservoirEntries) {
                reservoirEntries.clear();
            }
        }

        // Each outlet listener is detached before the list is emptied.
        listenerNodes.forEach(EnergyBudgetHelper::detach);
        listenerNodes.clear();
    }

    /**
     * Adds an entry for each run and analysis in the project.
     */
    private void loadProjectEntries() {
        // One entry per run, depth-area analysis, trial, forecast, Monte Carlo, frequency and
        // ensemble analysis. addProjectEntry ignores names it already holds.
        RunProject proxy;
        for (Iterator it = project.getRunManager().getRuns().iterator(); it.hasNext();) {
            proxy = (RunProject) it.next();
            addProjectEntry(ComputeType.RUN, proxy.getName());
        }

        DepthAreaAnalysis analysis2;
        for (Iterator it2 = project.getDepthAreaAnalysisManager().getAnalyses().iterator(); it2.hasNext();) {
            analysis2 = (DepthAreaAnalysis) it2.next();
            addProjectEntry(ComputeType.DEPTH_AREA, analysis2.getName());
        }

        TrialProject proxy2;
        for (Iterator it3 = project.getOptimizationManager().getOptimizations().iterator(); it3.hasNext();) {
            proxy2 = (TrialProject) it3.next();
            addProjectEntry(ComputeType.TRIAL, proxy2.getName());
        }

        Forecast forecast;
        for (Iterator<Forecast> fc_it = project.getForecastManager().getAlternatives().iterator(); fc_it.hasNext();) {
            forecast = fc_it.next();
            addProjectEntry(ComputeType.FORECAST, forecast.getName());
        }

        MonteCarloAnalysis monteCarloAnalysis;
        for (Iterator<MonteCarloAnalysis> mc_it = project.getMonteCarloManager().getComponents().iterator(); mc_it.hasNext();) {
            monteCarloAnalysis = mc_it.next();
            addProjectEntry(ComputeType.MONTE_CARLO, monteCarloAnalysis.getName());
        }

        FrequencyAnalysis freqAnalysis;
        for (Iterator<FrequencyAnalysis> mf_it = project.getFrequencyAnalysisManager().getAnalyses().iterator(); mf_it.hasNext();) {
            freqAnalysis = mf_it.next();
            addProjectEntry(ComputeType.FREQUENCY_ANALYSIS, freqAnalysis.getName());
        }

        EnsembleAnalysis ensembleAnalysis;
        for (Iterator<EnsembleAnalysis> en_it = project.getEnsembleAnalysisManager().getEnsembles().iterator(); en_it.hasNext();) {
            ensembleAnalysis = en_it.next();
            addProjectEntry(ComputeType.ENSEMBLE_ANALYSIS, ensembleAnalysis.getName());
        }
    }

    /**
     * The duplicate key is compute type plus collator-matched name, so the same name may appear
     * under two types. A type with no branch below, or a lookup that returns null, adds nothing.
     */
    private void addProjectEntry(ComputeType type, String name) {

        if (editorList == null) {
            editorList = new Vector(30);
        }

        Iterator<ExplorerProjectListener> it = editorList.iterator();
        ExplorerProjectListener entry;
        Collator dc = DataUtil.getCollator();
        while (it.hasNext()) {
            entry = it.next();
            if (entry.getComputeSpec().equals(type)) {
                if (dc.equals(entry.getComputeName(), name)) {
                    return;
                }
            }
        }

        ComputeBase obj = null;

        if (type.equals(ComputeType.RUN)) {
            obj = project.getRunManager().getRun(name);
        } else if (type.equals(ComputeType.DEPTH_AREA)) {
            obj = project.getDepthAreaAnalysisManager().getAnalysis(name, false);
        } else if (type.equals(ComputeType.TRIAL)) {
            obj = project.getOptimizationManager().findByName(name);
        } else if (type.equals(ComputeType.FORECAST)) {
            obj = project.getForecastManager().getForecast(name);
        } else if (type.equals(ComputeType.MONTE_CARLO)) {
            obj = project.getMonteCarloManager().getAnalysis(name);
        } else if (type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
            obj = project.getFrequencyAnalysisManager().getAnalysis(name);
        } else if (type.equals(ComputeType.ENSEMBLE_ANALYSIS)) {
            obj = project.getEnsembleAnalysisManager().findEnsemble(name);
        }

        if (obj != null) {
            entry = new ExplorerProjectListener(obj, this);
            editorList.add(entry);
        }
    }

    private void removeProjectEntry(ComputeType type, String name) {
        // Throws if no entry was ever added, because editorList is created lazily in
        // addProjectEntry. Only the first match is disposed and removed.
        ArrayList<ExplorerProjectListener> list = new ArrayList<>(editorList);
        ExplorerProjectListener l;
        for (Iterator<ExplorerProjectListener> it = list.iterator(); it.hasNext();) {
            l = it.next();
            if (l.getComputeSpec().equals(type)) {
                if (DataUtil.getCollator().equals(l.getComputeName(), name)) {
                    l.detach();
                    editorList.remove(l);
                    return;
                }
            }
        }
    }

    /**
     * Disposed from a snapshot, then cleared under the list's lock.
     */
    final void clearProjectEntries() {
        if (editorList != null) {
            Vector<ExplorerProjectListener> number_tabs;
            synchronized(editorList){
                number_tabs = new Vector( editorList);
            }
            for (ExplorerProjectListener change_tab: number_tabs) {
                change_tab.detach();
            }
            synchronized(editorList) {
                editorList.clear();
            }
        }
    }

    void queueNodeSelection(String name) {
        SwingUtilities.invokeLater(new ClearControlSelection(name));
    }

    /**
     * Sets the active tree and clears the selection in the other trees.
     */
    public void setViewMode(int mode) {
        viewMode = mode;

        if (viewMode == 0) {
            getComputeTree().clearSelection();
            getResultsTree().clearSelection();
        } else if (viewMode == 1) {
            getProjectTree().clearSelection();
            if (!isBusy()) {
                // Casting null to Collection picks that overload of setSelectedItems. The shared
                // selection is cleared only when the panel is not busy.
                ProjectDataRegistry.setSelectedItems((Collection) null, ExplorerPanel.class);
            }
            getResultsTree().clearSelection();
        } else if (viewMode == 2) {
            getProjectTree().clearSelection();
            if (!isBusy()) {

                ProjectDataRegistry.setSelectedItems((Collection) null, ExplorerPanel.class);
            }
            getComputeTree().clearSelection();
        }
    }

    public void scheduleRefresh() {
        SwingUtilities.invokeLater(new RefreshTask());
    }

    /**
     * These deferred handlers all run on the event thread after the current event, so tree
     * selection never changes during the notification that triggered it.
     */
    void deferStateChange(String name) {
        SwingUtilities.invokeLater(new SelectReachNode(name));
    }

    void deferRenameEvent(String name) {
        SwingUtilities.invokeLater(new SelectOrRevealNode(name));
    }

    void deferRemoveEvent(String name) {
        SwingUtilities.invokeLater(new SelectSinkNodeAction(name));
    }

    void deferInsertEvent(String name) {
        SwingUtilities.invokeLater(new SelectUncertaintyNodeAction(name));
    }

    void deferUpdateEvent(String name) {
        SwingUtilities.invokeLater(new SelectNamedNode(name));
    }

    void deferClearEvent(String name) {
        SwingUtilities.invokeLater(new SelectEnsembleNodeAction(name));
    }

    void deferReloadEvent(String name) {
        SwingUtilities.invokeLater(new SelectDepthAreaNodeAction(name));
    }

    /**
     * Builds the Monte Carlo listener list from the project's analyses.
     */
    private void loadMonteCarloEntries() {
        if (project != null) {

            clearMonteCarloNodes();

            if (monteCarloEntries == null) {
                monteCarloEntries = new Vector();
            } else {
                if (monteCarloEntries.size() > 0) {
                    clearMonteCarloNodes();
                }
            }

            // The entries are rebuilt from the manager's current analyses on every call.
            MonteCarloStore sim = project.getMonteCarloManager();
            if (sim == null) {
                return;
            }

            List list = sim.getAnalyses();
            if (list == null || list.size() <= 0) {
                return;
            }

            MonteCarloAnalysis mcs;
            for (Iterator it = list.iterator(); it.hasNext();) {
                mcs = (MonteCarloAnalysis) it.next();
                if (mcs != null) {
                    
                    FrequencyListener m_Tv;
                    m_Tv = new FrequencyListener(mcs, this);
                    monteCarloEntries.add(m_Tv);
                }
            }
        }
    }
	private java.util.Vector<FrequencyListener> monteCarloTabs;
	private java.util.Vector<ExplorerUpdateListener> frequencyTabsVector;
	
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
						if(0 == DataUtil.getCollator().compare(fl.getComputeName(), name))
						{
							fl.detach();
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
			fl.detach();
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
			if(null == frequencyTabsVector)
			{
				frequencyTabsVector = new Vector<ExplorerUpdateListener>();
			}
			else
			{
				if(frequencyTabsVector.size() > 0)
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
							frequencyTabsVector.add(listener);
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
				FrequencyAnalysis analysis = manager.findAnalysis(name);
				if(null != analysis)
				{
					ExplorerUpdateListener listener = new ExplorerUpdateListener(analysis, this);
					// This relies on frequencyTabsVector having been created by loadFrequencyNodes or
					// clearFrequencyNodes.
					frequencyTabsVector.add(listener);
				}
			}
		}
	}
	
	private void removeFrequencyNode2(String name)
	{
		if(null != name && name.length() > 0)
		{
			if(null != frequencyTabsVector && frequencyTabsVector.size() > 0)
			{
				for(ExplorerUpdateListener fl : frequencyTabsVector)
				{
					if(null != fl)
					{
						if(0 == DataUtil.getCollator().compare(fl.getComputeName(), name))
						{
							fl.detach();
							frequencyTabsVector.remove(fl);
							return;
						}
					}
				}
			}
		}
	}
	
	final void clearFrequencyNodes()
	{
		if(null == frequencyTabsVector)
		{
			frequencyTabsVector = new Vector<ExplorerUpdateListener>();
		}
		Vector<ExplorerUpdateListener> tempVector;
		synchronized(frequencyTabsVector)
		{
			tempVector = new Vector<ExplorerUpdateListener>(frequencyTabsVector);
		}
		
		for(ExplorerUpdateListener fl : tempVector)
		{
			fl.detach();
		}
		synchronized(frequencyTabsVector)
		{
			frequencyTabsVector.clear();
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
				TrialProject trial = optimizer.findByName(name);
				if(null != trial)
				{
					GageSeriesListener listener = new GageSeriesListener(trial, this);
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
						if(0 == DataUtil.getCollator().compare(fl.getComputeName(), name))
						{
							fl.detach();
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
			fl.detach();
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
				canCloseTabs(false);
				closeProject2();
				this.basinModel.release();
				this.basinModel = null;
			}
			else
			{
				if(!this.basinModel.equals(newModel))
				{
					canCloseTabs(false);
					closeProject2();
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
			// With no old selection (it was emptied), the tabs left open are applied too.
			ProjectListTreeNode oldNode = null == oldSelectionPath ? null
				: (ProjectListTreeNode) oldSelectionPath.getLastPathComponent();
			if(null == oldNode || oldNode.isSelectable())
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
					if(null != this.ensembleTableResultsPlotPanel)
					{
						plotItems = this.ensembleTableResultsPlotPanel.getPlotObjectCount();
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

	ExplorerLoggingListener azEditorExplorerLoggingListener;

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
			Hms.hmsDialogManager().prepareCompute( false );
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
			Hms.hmsDialogManager().prepareCompute( false );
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
			Hms.hmsDialogManager().prepareCompute( false );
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
			Hms.hmsDialogManager().prepareCompute( false );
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
			Hms.hmsDialogManager().prepareCompute( false );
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
			Hms.hmsDialogManager().prepareCompute( false );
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
			Hms.hmsDialogManager().prepareCompute( false );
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
				basin.getElementRegistry().moveRange( offset, offset + selectedLen, offset - 1 );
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
				basin.getElementRegistry().moveRangeAfter( offset, offset + selectedLen, offset + selectedLen + 1 );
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
			// element names found above, once the band listener follows the subbasin's current
			// snow method (made banded, or replaced, after the basin was loaded).
			removeOutletLink(basinName, elementName);
			addOutletLink(basinName, elementName);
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
			MathUtil sel = ProjectDataRegistry.getSelection( tname );
			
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

			TrialProject tp = project.getOptimizationManager().findByName( opname );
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

			EnsembleAnalysis ea = project.getEnsembleAnalysisManager().findEnsemble( ensbName );
			new CopyComponentDialog(explorerSettings, ea).buildUi();
		}		
	} 
    private JunctionPanel canopyTableComponentTable;
    
    @Override
    public void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {

    }

    @Override
    public void mouseEntered(final MouseEvent e) {

    }

    @Override
    public void mouseExited(final MouseEvent e) {

    }
    
    private void showPopupIfTriggered(final MouseEvent e) {
        if(e.isPopupTrigger()) {        
            showPopupMenu(e);
        }
    }
    
    @Override
    public void stateChanged(final ChangeEvent e) {
        // A selection-model event carries no tab pane, so only its selected index is used to
        // switch the view.
        if(e.getSource() instanceof SingleSelectionModel) {
        	setViewMode(((SingleSelectionModel)e.getSource()).getSelectedIndex());
        }
        else if(e.getSource() instanceof JTabbedPane) {
            JTabbedPane src = (JTabbedPane) e.getSource();
            // notify the editor of the previously selected tab before the selection moves on
            if(src.getName().compareTo("component_editor") == 0 && !isLoading() && pendingIndex >= 0) {
	            Component c = src.getComponentAt(pendingIndex);
	            // Every view component of the previous tab is checked, not just the first, and
	            // each hms.gui.basin.BasePanel gets d(), e() and then apply(), so the next tab shows its changes.
	            if (c instanceof JScrollPane) {
	            	JScrollPane jsp = (JScrollPane) c;
	            	int count = jsp.getViewport().getComponentCount();
	            	Component [] comps = jsp.getViewport().getComponents();
	            	for (int i = 0; i < count; i++) {
		            	Component comp = comps[i];
		            	if(comp instanceof hms.gui.basin.BasePanel) {
		            		((hms.gui.basin.BasePanel) comp).d();
		            		((hms.gui.basin.BasePanel) comp).e();
		            		((hms.gui.basin.BasePanel) comp).apply();
		            	}
	            		
	            	}
	            }
	            else if(c instanceof hms.gui.basin.BasePanel) {
            		((hms.gui.basin.BasePanel) c).d();
            		((hms.gui.basin.BasePanel) c).e();
            		((hms.gui.basin.BasePanel) c).apply();
            	}            	
            }
        	
            // This is updated only after the previous tab is handled, so the next change sees this
            // tab as the previous one.
            if(src.getName().compareTo("component_editor") == 0) {
            	pendingIndex = src.getSelectedIndex();
            }
            
            else if(src.getName().compareTo("watershed_explorer") == 0) {
            	// Tabs are closed only for a user's real selection, not while loading or when the
            	// index is -1 because nothing is selected.
            	if (!isLoading() && src.getSelectedIndex() >= 0) {
        			canCloseTabs(true);  
            		closeProject2();  
                } 
                // The view mode is set even while loading, so the display follows the selected
                // tab.
                setViewMode(src.getSelectedIndex());   
        	}
        }
    }
    
    
    private List<Class<?>> getEditorClasses() {
        final List<Class<?>> result = new ArrayList<Class<?>>();
        result.add(BasinEditor.class);
        result.add(BasinPanel2.class);
        result.add(CanopyComponentPanel.class);
        result.add(ProcessPanel.class);
        result.add(SurfacePanel.class);
        result.add(ElementPanel.class);
        result.add(BasinElementPanel.class);
        result.add(BasinEditorBase.class);
        result.add(BasinPanel3.class);
        return result;
    }
    
    private int countTabsOfType(final Class<?> editor) {
        //search through all JScrollPanes and try to find out which are
        //instances of the parameter class
        int result = 0;
        for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
            final Component comp = this.tabbedPane.getComponentAt(i);
            // isInstance(null) is false, so tabs that hold no hms.gui.basin.BasePanel are never counted, while
            // subclasses of the given class are.
            if (editor.isInstance(getEditorOf(comp))) {
                result++;
            }
        }
        return result;
    }
    
    private hms.gui.basin.BasePanel getEditorOf(final Component comp) {
        if (!(comp instanceof JScrollPane)) {
            return null;
        }
        final JScrollPane scrollPane = (JScrollPane) comp;
        // Only the first view component is checked, and Container.getComponent(0) throws on an
        // empty viewport.
        final Component editorComp = scrollPane.getViewport().getComponent(0);
        if (editorComp instanceof hms.gui.basin.BasePanel) {
            return (hms.gui.basin.BasePanel) editorComp;
        }
        else {
            return null;
        }
    }
    
    private void showComponentEditorError() {
        ErrorProcessor.notifyError(Messages.getText("ComponentEditorErrorMessage"), ErrorLevel.ERROR, ErrorDestination.POPUP);
    }
}
