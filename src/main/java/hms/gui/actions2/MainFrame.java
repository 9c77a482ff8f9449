/*
 * Builds and runs the program's main window: the menu bar, the toolbars, the explorer on the left
 * and the map desktop with its message log on the right, plus the observers that keep the compute
 * list and menus in step with the open project. The constructor only stores the engine and aliases
 * fields. initializeComponents must run before initializeToolbar, because the toolbar code shows
 * or hides the animation toolbar that initializeComponents creates; initializeComponents also
 * reads the window geometry kept in the engine's fields, and shutdown writes it back. Item
 * enabling is done by updater tasks handed this frame; updateMenus queues its pass on the event
 * thread and drops it once this frame is no longer Hms.hmsFrame(). showProject,
 * onComputeSpecification and onBasinChanged each detach the observers they made before and attach
 * new ones for the new project, compute or basin.
 */
package hms.gui.actions2;

import hms.ErrorLevel;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.ClipboardActions;
import hms.gui.ResultWindowManager;
import hms.gui.actions.BackgroundsAction;
import hms.gui.actions.BreakPointsAction;
import hms.gui.actions.CalibrationTableAction;
import hms.gui.actions.CompPointsAction;
import hms.gui.actions.CreateGridCellFileAction;
import hms.gui.actions.CreateReconditionedTerrainAction;
import hms.gui.actions.EditNameAction;
import hms.gui.actions.ExportMetPrecipAccumAction;
import hms.gui.actions.ImportGriddedDataAction;
import hms.gui.actions.RunGraphAction;
import hms.gui.actions.RunSummaryTableAction;
import hms.gui.actions.RunTimeSeriesTableAction;
import hms.gui.actions.SlopeAspectAction;
import hms.gui.actions.SolarShadingAction;
import hms.gui.actions.BasinAction;
import hms.gui.actions.ControlSpecificationsAction;
import hms.gui.actions.CreateBasinAction;
import hms.gui.actions.CreateControlAction;
import hms.gui.actions.CreateGageAction;
import hms.gui.actions.CreateGridDataAction;
import hms.gui.actions.CreateMeteorologyAction;
import hms.gui.actions.CreatePairedDataAction;
import hms.gui.actions.CreateRunAction;
import hms.gui.actions.CreateTerrainAction;
import hms.gui.actions.CreateTrialAction;
import hms.gui.actions.CreateUncertaintyAnalysisAction;
import hms.gui.actions.CreateForecastAltAction;
import hms.gui.actions.CreateAnalysisAction;
import hms.gui.actions.CreateFrequencyAnalysisAction;
import hms.gui.actions.CreateEnsembleAnalysisAction;
import hms.gui.actions.EnsembleManagerAction;
import hms.gui.actions.ExportBasinAction;
import hms.gui.actions.ForecastAlternativeManagerAction;
import hms.gui.actions.FrequencyAnalysisManagerAction;
import hms.gui.actions.AnalysisManagerAction;
import hms.gui.actions.GageAction;
import hms.gui.actions.GlobalTableAction;
import hms.gui.actions.GridDataAction;
import hms.gui.actions.ImportBasinAction;
import hms.gui.actions.ImportControlAction;
import hms.gui.actions.ImportHdfAction;
import hms.gui.actions.ImportHec1Action;
import hms.gui.actions.ImportMetAction;
import hms.gui.actions.ImportRunAction;
import hms.gui.actions.MeteorologyAction;
import hms.gui.actions.MultipleComputeAction;
import hms.gui.actions.PairedDataAction;
import hms.gui.actions.RunManagerAction;
import hms.gui.actions.TerrainAction;
import hms.gui.actions.TrialManagerAction;
import hms.gui.actions.UncertaintyManagerAction;
import hms.gui.actions.ZoneConfigManagerAction;
import hms.gui.basin.TreeView;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.animation.AnimationToolbar;
import hms.map.BaseMapMouseAdapter;
import hms.map.ElementCreateMouseAdapter;
import hms.map.MapFrame;
import hms.map.MapMouseTool;
import hms.map.MapPanel;
import hms.map.PanMouseAdapter;
import hms.map.ZoomMouseAdapter;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinSchematicProperties;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.model.project.ProjectEntry;
import hms.model.project.RunObserver;
import hms.model.project.RunProject;

import java.awt.BorderLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * The main window: menu bar, main toolbar, the explorer on the left and, on the right, the desktop
 * of map frames above the message log. Made by Hms.launchInterface; WindowInitializer builds and
 * shows it on the event thread. The enabled state of the menu items and buttons is kept by the
 * updater tasks of this package, which name the fields below.
 */
public class MainFrame extends JFrame implements ClipboardOwner, InternalFrameListener {
    /**
     * Used only by shutdown, to log a failure of the event-thread close it waits for; nothing else
     * in this class logs.
     */
    private static final Logger logger = Logger.getLogger(MainFrame.class.getName());

    /**
     * A dialog, worker or journal the frame closes when it is torn down.
     */
    interface Part {
        void close();
    }

    /**
     * Supplies the open project, the recent-project list and the program settings, and holds the
     * window geometry (splitVertical, splitMessage, screenX/Y, screenWidth/Height,
     * screenMaximized). initializeComponents reads that geometry and shutdown writes it back, so a
     * restart reopens the window where it was left.
     */
    private final ProjectManager engine;
    /**
     * Kept exactly as given to the constructor; only getStartupProject reads it here.
     */
    private final String startupProject;
    /**
     * Created near the end of initializeComponents and detached and nulled by shutdown; the null
     * check there also covers a frame shut down before it was ever built.
     */
    private ProjectManagerListener projectListener;
    /**
     * Same life as projectListener: registered in initializeComponents, unregistered and nulled in
     * shutdown.
     */
    private DataListener dataListener;

    /**
     * The right-hand split pane (map desktop above, message log below). It stays null until
     * initializeComponents runs, which is why print, getActivePane, getMapPanel, clearBasinViews,
     * showProject and shutdown test it for null first.
     */
    ProjectSplitPane desktopManager;
    /**
     * Always the same object as desktopManager; both are assigned together in
     * initializeComponents.
     */
    ProjectSplitPane session;
    ExplorerPanel explorer;
    MapPanel mapPanel;
    JSplitPane mainSplitPane;
    AnimationToolbar animationToolbar;
    JToolBar toolbar;
    JToolBar fileToolbar;
    JToolBar mapToolbar;
    JToolBar elementsToolbar;
    /**
     * Told of each internal frame that becomes active, before the map tools and menus are updated
     * for it.
     */
    TwoDToolBar twoDToolbar;
    /**
     * Built in initializeToolbar only after all five toolbars exist, since it toggles their
     * visibility from the program settings; shutdown detaches it.
     */
    private ToggleListener toolbarSettingsListener;
    /**
     * Filled by MainToolbar.populateComputeList. Its selected label is the text that
     * nameComputeItems copies to the Run button's tooltip and to the Compute menu's first common
     * item. It is null until initializeToolbar runs, which refreshComputeList checks.
     */
    JComboBox<String> computeCombo;
    /** Follows the open project's runs in the compute choice. */
    private RunObserver runObserver;
    /** Follow the open project's trials, forecasts, depth-area and uncertainty analyses in the compute choice. */
    private hms.model.ComputeLink[] analysisObservers = {};
    /** Follows the analysis points of the current depth-area analysis. */
    private ManagerItemListener depthAreaPointsObserver;
    /** Follows the current compute: its menus once it computes. */
    private ProjectEventListener computeObserver;
    /**
     * The toolbar's Run button; getRunButton, getRunToolButton, getComputeButton and
     * getRecomputeButton all return this one button.
     */
    AbstractButton runToolButton;
    /**
     * Set in initializeToolbar to the same button as summaryToolButton, so getResultsButton and
     * getSummaryButton return one object.
     */
    AbstractButton resultsToolButton;
    AbstractButton graphToolButton;
    AbstractButton summaryToolButton;
    AbstractButton timeSeriesToolButton;
    /**
     * Taken from Hms.hmsDialogManager once, when the frame is constructed. clearProjectViews
     * closes all its windows and mapFrameClosed closes its map window.
     */
    final ResultWindowManager resultsManager = Hms.hmsDialogManager();
    /**
     * The last tool number passed to selectTool or setResultsZoom; it starts at 0, the pointer.
     */
    private int selectedTool = 0;

    /**
     * Chosen again each time the Edit menu opens. When it is null, Cut, Copy and Paste act on the
     * selected basin elements through the explorer instead of on a focused component.
     */
    ClipboardActions clipboardTarget;
    /**
     * The ensemble-analysis observer; showProject assigns it inside the analysisObservers array,
     * so it is also the last entry of that array.
     */
    ControllerListener controllerListener;
    ComputeSpecification computeContext;
    ComputeSpecification analysis;
    TreeView treeView;
    Timer timer;
    List<JMenuItem> trialParamItems = new ArrayList<>();
    /** The Compute menu's items of every compute, after the current compute's (null: a separator). */
    private final List<JMenuItem> computeMenuItems = new ArrayList<>();
    /** The current forecast's slider adjustments, beside its other editors. */
    private final JMenuItem forecastSliderAdjustItem = new JMenuItem();
    /** Selects the selected element with the elements upstream of it, ordered as its basin model orders them. */
    final JMenuItem selectUpstreamItem = new JMenuItem();
    /**
     * Rebuilt from the engine's recent-project list by refreshProjectsMenu and disabled when that
     * list is empty.
     */
    JMenu projectsMenu = new JMenu();

    /**
     * Filled by parameterMenu with one edit item per baseflow method. Through the constructor's
     * aliasing it is also subbasinButton5, the same way the canopy, surface, loss, transform,
     * snowmelt and erosion menus are subbasinButton1 to subbasinButton7 and the routing, loss/gain
     * and sediment routing menus are reachButton1 to reachButton3.
     */
    JMenu baseflowMenu = new JMenu();
    JMenu canopyMenu = new JMenu();
    /**
     * Laid out again by rebuildComputeMenu whenever the menu opens or followComputeSpec runs, so
     * what it holds depends on the current compute at that moment.
     */
    JMenu computeMenu = new JMenu();
    /**
     * Titled in createMenuBar and then also reachable as depthAreaSaveItem, because a JMenu is
     * itself a JMenuItem.
     */
    JMenu depthAreaMenu = new JMenu();
    JMenu diversionMenu = new JMenu();
    JMenu erosionMenu = new JMenu();
    JMenu forecastEditMenu = new JMenu();
    JMenu forecastMenu = new JMenu();
    JMenu lossGainMenu = new JMenu();
    JMenu lossMenu = new JMenu();
    JMenu reservoirMenu = new JMenu();
    JMenu routingMenu = new JMenu();
    JMenu sedimentRoutingMenu = new JMenu();
    JMenu snowmeltMenu = new JMenu();
    JMenu surfaceMenu = new JMenu();
    JMenu transformMenu = new JMenu();
    JMenu waterQualityMenu = new JMenu();
    JMenu waterTemperatureMenu = new JMenu();
    JMenuItem attributesItem = new JMenuItem();
    JMenuItem basinBoundaryItem = new JMenuItem();
    JMenuItem basinComponentItem = new JMenuItem();
    JMenuItem basinModelItem = new JMenuItem();
    JMenuItem breakpointItem = new JMenuItem();
    JMenuItem buildUpWashOffItem = new JMenuItem();
    JMenuItem calculationPointsItem = new JMenuItem();
    /**
     * After the constructor runs this is the same item as computeNoneItem. createMenuBar gives it
     * its first text and a RunComputeAction, and nameComputeItems later overwrites that text with
     * the current compute's label.
     */
    JMenuItem computeItem = new JMenuItem();
    JMenuItem computeNoneItem = new JMenuItem();
    JMenuItem connectElementItem = new JMenuItem();
    JMenuItem constantItem = new JMenuItem();
    JMenuItem copyItem = new JMenuItem();
    JMenuItem cutItem = new JMenuItem();
    JMenuItem dataItem = new JMenuItem();
    JMenuItem deleteItem = new JMenuItem();
    JMenuItem depthAreaCopyItem = new JMenuItem();
    JMenuItem depthAreaDeleteItem = new JMenuItem();
    JMenuItem depthAreaExportItem = new JMenuItem();
    JMenuItem depthAreaRunItem = new JMenuItem();
    JMenuItem depthAreaSaveItem = new JMenuItem();
    JMenuItem diversionItem = new JMenuItem();
    JMenuItem editElementsItem = new JMenuItem();
    JMenuItem elementNameItem = new JMenuItem();
    JMenuItem erosionEditItem = new JMenuItem();
    JMenuItem erosionResultsItem = new JMenuItem();
    JMenuItem exportItem = new JMenuItem();
    JMenuItem exportResultsItem = new JMenuItem();
    JMenuItem fischerItem = new JMenuItem();
    JMenuItem flowResultsItem = new JMenuItem();
    JMenuItem forecastBaseflowItem = new JMenuItem();
    JMenuItem forecastEditItem = new JMenuItem();
    JMenuItem forecastEntriesItem = new JMenuItem();
    JMenuItem forecastExportItem = new JMenuItem();
    JMenuItem forecastPropertiesItem = new JMenuItem();
    JMenuItem forecastRouteItem = new JMenuItem();
    JMenuItem forecastRunItem = new JMenuItem();
    JMenuItem forecastSaveItem = new JMenuItem();
    JMenuItem graphItem = new JMenuItem();
    JMenuItem hydrographItem = new JMenuItem();
    JMenuItem junctionItem = new JMenuItem();
    JMenuItem kinematicWaveItem = new JMenuItem();
    JMenuItem laDebrisFlow2t5Item = new JMenuItem();
    JMenuItem laDebrisFlowItem = new JMenuItem();
    JMenuItem lagAndKItem = new JMenuItem();
    JMenuItem lagItem = new JMenuItem();
    JMenuItem linearReservoirItem = new JMenuItem();
    JMenuItem lookupItem = new JMenuItem();
    JMenuItem lossGainEditItem = new JMenuItem();
    /**
     * The Export submenu's Markov tables item, which opens the ExportMarkovTablesAction dialog.
     */
    JMenuItem markovItem = new JMenuItem();
    JMenuItem mergeElementsItem = new JMenuItem();
    JMenuItem modifiedPulsItem = new JMenuItem();
    JMenuItem monteCarloItem = new JMenuItem();
    JMenuItem msdpmItem = new JMenuItem();
    JMenuItem muskingumCungeItem = new JMenuItem();
    JMenuItem muskingumItem = new JMenuItem();
    JMenuItem musleItem = new JMenuItem();
    JMenuItem nameItem = new JMenuItem();
    JMenuItem newElementItem = new JMenuItem();
    JMenuItem newProjectItem = new JMenuItem();
    JMenuItem noSedimentMethodItem = new JMenuItem();
    JMenuItem normalDepthItem = new JMenuItem();
    JMenuItem openItem = new JMenuItem();
    JMenuItem openProjectItem = new JMenuItem();
    JMenuItem panItem = new JMenuItem();
    JMenuItem pasteItem = new JMenuItem();
    JMenuItem percolationItem = new JMenuItem();
    JMenuItem pointerItem = new JMenuItem();
    JMenuItem precipResultsItem = new JMenuItem();
    JMenuItem printItem = new JMenuItem();
    JMenuItem projectMenuItem = new JMenuItem();
    JMenuItem propertiesItem = new JMenuItem();
    JMenuItem recomputeItem = new JMenuItem();
    JMenuItem resultsItem = new JMenuItem();
    JMenuItem routingEditItem = new JMenuItem();
    JMenuItem runItem = new JMenuItem();
    JMenuItem saveAllMenuItem = new JMenuItem();
    JMenuItem saveAsItem = new JMenuItem();
    JMenuItem saveAsMenuItem = new JMenuItem();
    JMenuItem saveItem = new JMenuItem();
    JMenuItem saveMenuItem = new JMenuItem();
    JMenuItem saveProjectItem = new JMenuItem();
    JMenuItem sedimentMuskingumItem = new JMenuItem();
    JMenuItem sedimentResultsItem = new JMenuItem();
    JMenuItem sedimentRoutingEditItem = new JMenuItem();
    JMenuItem selectAllItem = new JMenuItem();
    JMenuItem singleElementItem = new JMenuItem();
    JMenuItem sinkItem = new JMenuItem();
    JMenuItem sourceItem = new JMenuItem();
    JMenuItem stageResultsItem = new JMenuItem();
    JMenuItem straddleStaggerItem = new JMenuItem();
    JMenuItem subbasinBoundaryItem = new JMenuItem();
    JMenuItem subbasinItem = new JMenuItem();
    JMenuItem subbasinLinksItem = new JMenuItem();
    JMenuItem subbasinResultsItem = new JMenuItem();
    JMenuItem swatItem = new JMenuItem();
    JMenuItem terrainItem = new JMenuItem();
    JMenuItem trialCopyItem = new JMenuItem();
    JMenuItem trialExportItem = new JMenuItem();
    JMenuItem trialItem = new JMenuItem();
    JMenuItem trialSaveItem = new JMenuItem();
    JMenuItem usgsEmergencyAssessmentItem = new JMenuItem();
    JMenuItem usgsLongTermItem = new JMenuItem();
    JMenuItem zoomInItem = new JMenuItem();
    JMenuItem zoomItem = new JMenuItem();
    JMenuItem zoomOutItem = new JMenuItem();
    /**
     * optimizationOnItem and optimizationOffItem are grouped as the View menu's pair of choices
     * for the basin map extent (fitted to the elements or set by hand). optimizationCheckItem
     * toggles the flow-direction arrows.
     */
    JCheckBoxMenuItem optimizationCheckItem = new JCheckBoxMenuItem();
    JCheckBoxMenuItem optimizationOffItem = new JCheckBoxMenuItem();
    JCheckBoxMenuItem optimizationOnItem = new JCheckBoxMenuItem();
    AbstractButton actionButton01 = new JButton();
    AbstractButton actionButton02 = new JButton();
    AbstractButton actionButton03 = new JButton();
    AbstractButton actionButton04 = new JButton();
    AbstractButton actionButton05 = new JButton();
    AbstractButton actionButton06 = new JButton();
    AbstractButton actionButton07 = new JButton();
    AbstractButton actionButton08 = new JButton();
    AbstractButton actionButton09 = new JButton();
    AbstractButton actionButton10 = new JButton();
    AbstractButton actionButton11 = new JButton();
    AbstractButton actionButton12 = new JButton();
    AbstractButton actionButton13 = new JButton();
    AbstractButton actionButton14 = new JButton();
    AbstractButton actionButton15 = new JButton();
    AbstractButton actionButton16 = new JButton();
    AbstractButton actionButton17 = new JButton();
    AbstractButton actionButton18 = new JButton();
    AbstractButton actionButton19 = new JButton();
    AbstractButton actionButton20 = new JButton();
    AbstractButton actionButton21 = new JButton();
    AbstractButton actionButton22 = new JButton();
    AbstractButton actionButton23 = new JButton();
    AbstractButton actionButton24 = new JButton();
    AbstractButton actionButton25 = new JButton();
    AbstractButton actionButton26 = new JButton();
    AbstractButton actionButton27 = new JButton();
    AbstractButton actionButton28 = new JButton();
    AbstractButton actionButton29 = new JButton();
    AbstractButton actionButton30 = new JButton();
    AbstractButton actionButton31 = new JButton();
    AbstractButton actionButton32 = new JButton();
    AbstractButton actionButton33 = new JButton();
    AbstractButton actionButton34 = new JButton();
    AbstractButton actionButton35 = new JButton();
    AbstractButton addButton = new JButton();
    AbstractButton auxiliaryButton = new JButton();
    AbstractButton auxiliaryOptionsButton = new JButton();
    AbstractButton baseflowBoundedRecessionButton = new JButton();
    AbstractButton baseflowLinearReservoirButton = new JButton();
    AbstractButton baseflowMonthlyConstantButton = new JButton();
    AbstractButton baseflowNlBoussinesqButton = new JButton();
    AbstractButton baseflowRecessionButton = new JButton();
    AbstractButton basinDynamicButton = new JButton();
    AbstractButton basinGriddedSimpleButton = new JButton();
    AbstractButton basinSimpleButton = new JButton();
    AbstractButton deleteButton = new JButton();
    AbstractButton depthAreaRunAllButton = new JButton();
    AbstractButton depthAreaRunBasinButton = new JButton();
    AbstractButton depthAreaRunSelectedButton = new JButton();
    AbstractButton editButton = new JButton();
    AbstractButton extraButton = new JButton();
    AbstractButton extraOptionsButton = new JButton();
    AbstractButton forecastRunAllButton = new JButton();
    AbstractButton forecastRunBasinButton = new JButton();
    AbstractButton forecastRunSelectedButton = new JButton();
    AbstractButton lossDeficitConstantButton = new JButton();
    AbstractButton lossExponentialButton = new JButton();
    AbstractButton lossGreenAmptButton = new JButton();
    AbstractButton lossGriddedDeficitConstantButton = new JButton();
    AbstractButton lossGriddedGreenAmptButton = new JButton();
    AbstractButton lossGriddedScsButton = new JButton();
    AbstractButton lossGriddedSoilMoistureButton = new JButton();
    AbstractButton lossInitialConstantButton = new JButton();
    AbstractButton lossLayeredGreenAmptButton = new JButton();
    AbstractButton lossLinearDeficitConstantButton = new JButton();
    AbstractButton lossScsButton = new JButton();
    AbstractButton lossSmithParlangeButton = new JButton();
    AbstractButton lossSoilMoistureButton = new JButton();
    AbstractButton moveButton = new JButton();
    AbstractButton nameButton = new JButton();
    /**
     * Replaced in createMenuBar by a Compute menu item built on CreateTrialAction, so the updater
     * tasks that name this field reach that item.
     */
    AbstractButton optimizeButton = new JButton();
    AbstractButton optimizeOptionsButton = new JButton();
    AbstractButton projectButton = new JButton();
    AbstractButton propertyButton = new JButton();
    AbstractButton reachButton1 = new JButton();
    AbstractButton reachButton2 = new JButton();
    AbstractButton reachButton3 = new JButton();
    AbstractButton resultButton = new JButton();
    AbstractButton runAllButton = new JButton();
    AbstractButton runBasinButton = new JButton();
    /**
     * Replaced in createMenuBar by the Compute menu's multiple-compute item.
     */
    AbstractButton runButton = new JButton();
    AbstractButton runSelectedButton = new JButton();
    AbstractButton saveAsButton = new JButton();
    AbstractButton saveBaseflowButton = new JButton();
    AbstractButton saveBasinButton = new JButton();
    /**
     * Replaced in initializeToolbar by the File toolbar's save button.
     */
    AbstractButton saveButton = new JButton();
    AbstractButton saveLossButton = new JButton();
    AbstractButton saveSubbasinButton = new JButton();
    AbstractButton saveTransformButton = new JButton();
    AbstractButton subbasinButton1 = new JButton();
    AbstractButton subbasinButton2 = new JButton();
    AbstractButton subbasinButton3 = new JButton();
    AbstractButton subbasinButton4 = new JButton();
    AbstractButton subbasinButton5 = new JButton();
    AbstractButton subbasinButton6 = new JButton();
    AbstractButton subbasinButton7 = new JButton();
    AbstractButton subbasinButton8 = new JButton();
    /**
     * Replaced in createMenuBar by the GIS menu's subbasin characteristics item.
     */
    AbstractButton subbasinComputeButton = new JButton();
    AbstractButton subbasinDynamicButton = new JButton();
    AbstractButton subbasinGriddedDynamicButton = new JButton();
    AbstractButton subbasinGriddedSimpleButton = new JButton();
    /**
     * Replaced in createMenuBar by a new JMenu that parameterMenu fills with the
     * evapotranspiration methods.
     */
    AbstractButton subbasinReachButton = new JButton();
    AbstractButton subbasinSimpleButton = new JButton();
    AbstractButton transformClarkButton = new JButton();
    AbstractButton transformKinematicWaveButton = new JButton();
    AbstractButton transformModClarkButton = new JButton();
    AbstractButton transformSGraphButton = new JButton();
    AbstractButton transformScsButton = new JButton();
    AbstractButton transformSnyderButton = new JButton();
    AbstractButton transformTabularButton = new JButton();
    AbstractButton transformTwoDDiffusionButton = new JButton();
    AbstractButton trialRunAllButton = new JButton();
    AbstractButton trialRunBasinButton = new JButton();
    AbstractButton trialRunSelectedButton = new JButton();
    AbstractButton unspecifiedButton = new JButton();
    AbstractButton viewButton = new JButton();
    Part calibrationDialog;
    Part chartDialog;
    Part compareDialog;
    Part computeDialog;
    Part depthAreaDialog;
    Part ensembleDialog;
    Part exportDialog;
    Part frequencyDialog;
    Part graphDialog;
    Part journal;
    Part mapDialog;
    Part printDialog;
    Part reportDialog;
    Part resultsDialog;
    Part summaryDialog;
    Part timeSeriesDialog;
    Part trialDialog;
    Part uncertaintyDialog;
    Part worker;

    /**
     * Builds no components; initializeComponents and initializeToolbar do that later, in that
     * order.
     */
    public MainFrame(ProjectManager engine, String startupProject) {
        super();
        this.engine = engine;
        this.startupProject = startupProject;
        // One item stands under several names in the updater tasks.
        saveMenuItem = saveProjectItem;
        saveAsItem = saveAsMenuItem;
        computeItem = computeNoneItem;
        // The subbasin and reach method menus of the Parameters menu, which SubbasinReachButtonUpdater
        // enables by the element types in the basin or the selection
        subbasinButton1 = canopyMenu;
        // Each alias works only because JMenu extends AbstractButton; createMenuBar fills the
        // menus through their menu names, so the subbasinButton and reachButton names reach the
        // same filled menus.
        subbasinButton2 = surfaceMenu;
        subbasinButton3 = lossMenu;
        subbasinButton4 = transformMenu;
        subbasinButton5 = baseflowMenu;
        subbasinButton6 = snowmeltMenu;
        subbasinButton7 = erosionMenu;
        reachButton1 = routingMenu;
        reachButton2 = lossGainMenu;
        reachButton3 = sedimentRoutingMenu;
        // With DO_NOTHING_ON_CLOSE the frame neither hides nor disposes itself, so the close
        // button's only effect is the listener's call to exit, which saves and ends the process.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    /**
     * @return the task that builds and shows this window on the event thread
     */
    public Runnable initializer() {
        // Hands back the initializer as a plain Runnable for the caller to schedule; nothing is
        // built until it runs.
        return new WindowInitializer(this);
    }

    /**
     * Builds the menu bar, the explorer, the desktop with the message log, and the animation
     * toolbar.
     */
    void initializeComponents() {
        // The desktop and the explorer both get the engine and this frame. desktopManager must
        // exist before the split pane that holds it is built.
        desktopManager = new ProjectSplitPane(engine, this);
        session = desktopManager;
        explorer = new ExplorerPanel(engine, this);
        mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer, desktopManager);
        mainSplitPane.setOneTouchExpandable(true);
        // The divider starts at the saved splitVertical when that is positive, else at 300 pixels.
        // For example, a first start with splitVertical 0 gives 300, and shutdown stores the real
        // location for the next start.
        mainSplitPane.setDividerLocation(engine.splitVertical > 0 ? engine.splitVertical : 300);
        // the desktop (map frames) above takes the room the message log below does not keep
        desktopManager.setResizeWeight(1.0);
        // A non-positive splitMessage leaves the pane's own divider placement in force.
        if (engine.splitMessage > 0) {
            desktopManager.setDividerLocation(engine.splitMessage);
        }
        // Created here and not in initializeToolbar, yet setSpatialResultsToolbarVisible in
        // initializeToolbar uses it, so calling initializeToolbar first would fail on a null
        // toolbar.
        animationToolbar = new AnimationToolbar();

        // The animation toolbar sits under the split panes. initializeToolbar later adds the row
        // of toolbars at NORTH of the content pane, relying on the BorderLayout set here.
        final JPanel center = new JPanel(new BorderLayout());
        center.add(mainSplitPane, BorderLayout.CENTER);
        center.add(animationToolbar, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(center, BorderLayout.CENTER);

        // createMenuBar also creates or rebinds many fields (optimizeButton, runButton,
        // subbasinReachButton, subbasinComputeButton, depthAreaSaveItem) that the updater tasks
        // read, so it must run before any updateMenus pass.
        setJMenuBar(createMenuBar());

        // Saved bounds are used only when both the width and the height are positive. Otherwise
        // the window is 1200 by 800 and centred on the screen by setLocationRelativeTo(null).
        if (engine.screenWidth > 0 && engine.screenHeight > 0) {
            setBounds((int) engine.screenX, (int) engine.screenY, engine.screenWidth, engine.screenHeight);
        } else {
            setSize(new Dimension(1200, 800));
            setLocationRelativeTo(null);
        }
        // shutdown writes "maximized" or "normal"; the case-insensitive match re-maximizes only
        // for the first.
        if ("maximized".equalsIgnoreCase(engine.screenMaximized)) {
            setExtendedState(MAXIMIZED_BOTH);
        }

        // Both listeners are registered only after the menus, explorer and desktop exist; shutdown
        // detaches these same two.
        projectListener = new ProjectManagerListener(this, engine);
        dataListener = new DataListener(this);
        refreshProjectsMenu();
        // With a project already open in the engine, showProject wires its observers; with none,
        // only the title and menus are brought up to date.
        if (engine.project() != null) {
            showProject(engine.project());
        } else {
            updateTitle();
            updateMenus();
        }
    }

    /**
     * Builds the File, Map, Elements, Results and 2-D toolbars from the factories of MainToolbar.
     */
    void initializeToolbar() {
        // None of the five toolbars can be dragged off the window, since each is made
        // non-floatable.
        fileToolbar = new JToolBar();
        fileToolbar.setFloatable(false);
        fileToolbar.add(MainToolbar.newProjectButton());
        fileToolbar.add(MainToolbar.openProjectButton());
        // The save button is kept in saveButton so the save updaters reach the toolbar's button,
        // not the button the field was first given.
        saveButton = MainToolbar.saveProjectButton();
        fileToolbar.add(saveButton);
        fileToolbar.add(MainToolbar.printButton());
        mapToolbar = new JToolBar();
        mapToolbar.setFloatable(false);
        mapToolbar.add(MainToolbar.pointerToolButton());
        mapToolbar.add(MainToolbar.zoomToolButton());
        elementsToolbar = new JToolBar();
        elementsToolbar.setFloatable(false);
        elementsToolbar.add(MainToolbar.subbasinToolButton());
        elementsToolbar.add(MainToolbar.reachToolButton());
        elementsToolbar.add(MainToolbar.reservoirToolButton());
        elementsToolbar.add(MainToolbar.junctionToolButton());
        elementsToolbar.add(MainToolbar.diversionToolButton());
        elementsToolbar.add(MainToolbar.sourceToolButton());
        elementsToolbar.add(MainToolbar.sinkToolButton());
        elementsToolbar.add(MainToolbar.breakpointToolButton());
        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        // The zone configuration combo box is added without being kept in a field.
        toolbar.add(MainToolbar.zoneConfigComboBox());
        // From here on refreshComputeList can fill this combo; before it, refreshComputeList finds
        // it null and does nothing.
        computeCombo = MainToolbar.computeComboBox();
        toolbar.add(computeCombo);
        runToolButton = MainToolbar.runButton();
        toolbar.add(runToolButton);
        toolbar.addSeparator();
        // runAllButton and runSelectedButton are rebound to the global summary and calibration
        // summary buttons.
        runAllButton = MainToolbar.globalSummaryButton();
        toolbar.add(runAllButton);
        runSelectedButton = MainToolbar.calibrationSummaryButton();
        toolbar.add(runSelectedButton);
        graphToolButton = MainToolbar.graphButton();
        toolbar.add(graphToolButton);
        summaryToolButton = MainToolbar.summaryButton();
        toolbar.add(summaryToolButton);
        timeSeriesToolButton = MainToolbar.timeSeriesButton();
        toolbar.add(timeSeriesToolButton);
        // Makes the Results button the Summary button; both getters then return it.
        resultsToolButton = summaryToolButton;
        twoDToolbar = new TwoDToolBar();
        // A left-aligned FlowLayout with zero gaps puts the bars side by side; a hidden bar takes
        // no room.
        final JPanel toolbars = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        for (JToolBar bar : new JToolBar[] { fileToolbar, mapToolbar, elementsToolbar, toolbar, twoDToolbar }) {
            toolbars.add(bar);
        }
        // the program settings' display flags show or hide the toolbars, the spatial results' one included
        final hms.model.ProgramSettings settings = engine.programSettings();
        // Each toolbar starts shown or hidden by its display flag in the program settings. The
        // Results toolbar is reached through getToolbar and the spatial results flag drives the
        // animation toolbar.
        setFileToolbarVisible(settings.isDisplayToolbarFile());
        setElementsToolbarVisible(settings.isDisplayToolbarElements());
        getToolbar().setVisible(settings.isDisplayToolbarResults());
        setMapToolbarVisible(settings.isDisplayToolbarMap());
        setSpatialResultsToolbarVisible(settings.isDisplayToolbarSpatialResults());
        // Built after the bars exist, because it toggles the bars whenever the settings change.
        toolbarSettingsListener = new ToggleListener(this, settings);
        getContentPane().add(toolbars, BorderLayout.NORTH);
        // Queues a menu pass so the new toolbar buttons get their enabled state.
        updateMenus();
    }

    /** The Results toolbar: the compute choice, its Run button and the result buttons. */
    JToolBar getToolbar() {
        return toolbar;
    }

    /** Shows or hides the File toolbar. */
    void setFileToolbarVisible(boolean shown) {
        fileToolbar.setVisible(shown);
    }

    /** Shows or hides the Elements toolbar. */
    void setElementsToolbarVisible(boolean shown) {
        elementsToolbar.setVisible(shown);
    }

    /** Shows or hides the Map toolbar. */
    void setMapToolbarVisible(boolean shown) {
        mapToolbar.setVisible(shown);
    }

    /** Shows or hides the spatial results toolbar (the map animation). */
    void setSpatialResultsToolbarVisible(boolean shown) {
        animationToolbar.setVisible(shown);
    }

    /**
     * Builds ten menus in this order: File, Edit, View, Components, Parameters, GIS, Compute,
     * Results, Tools and Help. Many items are fields so the updater tasks can enable them; the
     * rest are anonymous items whose state nothing here changes.
     */
    private JMenuBar createMenuBar() {
        final JMenuBar bar = new JMenuBar();

        final JMenu file = menu("MainFrame_Menu_File");
        // item() sets the localized text and adds the listener to the item it is given, then
        // returns that item, so the field itself is what goes in the menu.
        file.add(item(newProjectItem, "MainFrame_Menu_New", new NewProjectAction()));
        file.add(item(openProjectItem, "MainFrame_Menu_Open", new OpenProjectAction()));
        file.add(item(saveProjectItem, "MainFrame_Menu_Save", new SaveProjectAction()));
        file.add(item(saveAsItem, "MainFrame_Menu_SaveAs", new SaveAsAction()));
        // setAction takes the item's text, icon and enabled state from SaveAction, so no message
        // key is needed here.
        saveAllMenuItem.setAction(new SaveAction());
        file.add(saveAllMenuItem);
        // Rename and Delete items are kept in no field, so no updater task reaches them.
        file.add(item(new JMenuItem(), "MainFrame_Menu_Rename", new RenameAction()));
        file.add(item(new JMenuItem(), "MainFrame_Menu_Delete", new DeleteAction()));
        file.addSeparator();
        final JMenu importMenu = menu("MainFrame_Menu_Import");
        importMenu.add(new JMenuItem(new ImportBasinAction()));
        importMenu.add(new JMenuItem(new ImportMetAction()));
        importMenu.add(new JMenuItem(new ImportControlAction()));
        importMenu.add(new JMenuItem(new ImportRunAction()));
        importMenu.add(new JMenuItem(new ImportHec1Action()));
        importMenu.add(new JMenuItem(new ImportHdfAction()));
        importMenu.add(new JMenuItem(new ImportGriddedDataAction()));
        file.add(importMenu);
        final JMenu exportMenu = menu("MainFrame_Menu_Export");
        exportMenu.add(new JMenuItem(new ExportBasinAction()));
        exportMenu.add(new JMenuItem(new ExportMetPrecipAccumAction()));
        exportMenu.add(item(markovItem, "MainFrame_Menu_MarkovTables", new hms.gui.actions.ExportMarkovTablesAction()));
        file.add(exportMenu);
        file.addSeparator();
        file.add(item(printItem, "MainFrame_Menu_Print", new PrintAction()));
        // ShowProjectPropertiesAction is handed this frame twice; the same action class also backs
        // propertiesItem in the Compute items.
        file.add(item(new JMenuItem(), "MainFrame_Menu_Properties", new ShowProjectPropertiesAction(this, this)));
        file.add(new JMenuItem(new ReferencesAction()));
        file.addSeparator();
        // The submenu is added before its text is set; refreshProjectsMenu fills it later from the
        // engine's recent list.
        file.add(projectsMenu);
        projectsMenu.setText(Messages.getText("MainFrame_Menu_RecentProjects"));
        file.addSeparator();
        // Exit in the File menu runs the same exit as the window's close button.
        file.add(item(new JMenuItem(), "MainFrame_Menu_Exit", e -> exit()));
        bar.add(file);

        final JMenu edit = menu("MainFrame_Menu_Edit");
        // Each item passes a command word to clipboardAction, which either acts on clipboardTarget
        // or forwards the word to the explorer.
        edit.add(item(cutItem, "MainFrame_Menu_Cut", e -> clipboardAction("cut")));
        edit.add(item(copyItem, "MainFrame_Menu_Copy", e -> clipboardAction("copy")));
        edit.add(item(pasteItem, "MainFrame_Menu_Paste", e -> clipboardAction("paste")));
        // the clipboard target is the focused component that offers ClipboardActions (a field, a table, a result
        // frame), taken when the menu opens; without one the items work on the selected elements
        edit.addMenuListener(new javax.swing.event.MenuListener() {
            @Override
            public void menuSelected(javax.swing.event.MenuEvent e) {
                // The permanent focus owner is asked for because opening a menu can take focus
                // only temporarily; the permanent owner is still the field or table the user was
                // in.
                final java.awt.Component focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                // The focused component is used when it implements ClipboardActions itself, else
                // its nearest ancestor that does. When neither exists the target is null and the
                // items act on the selected elements.
                clipboardTarget = focused instanceof ClipboardActions ? (ClipboardActions) focused
                        : (ClipboardActions) SwingUtilities.getAncestorOfClass(ClipboardActions.class, focused);
                // The Cut, Copy and Paste items are enabled for the target just chosen, before the
                // menu is shown.
                updateEditActions();
            }

            @Override
            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            @Override
            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        edit.addSeparator();
        // Enabled by updateMenuState only while at least one element is selected.
        edit.add(item(selectUpstreamItem, "MainFrame_Menu_SelectUpstream", new SelectSortedBasinListener(this)));
        bar.add(edit);

        final JMenu view = menu("MainFrame_Menu_View");
        view.add(new JMenuItem(new ZoomInAction()));
        view.add(new JMenuItem(new ZoomOutAction()));
        view.add(new JMenuItem(new ZoomToAllAction()));
        view.add(new JMenuItem(new ZoomToSelectionAction()));
        view.add(new JMenuItem(new BackgroundsAction()));
        view.addSeparator();
        // the basin map's extent, fitted to the elements or set by hand, and its flow-direction arrows
        final javax.swing.ButtonGroup extent = new javax.swing.ButtonGroup();
        extent.add(optimizationOnItem);
        extent.add(optimizationOffItem);
        view.add(item(optimizationOnItem, "MainFrame_Menu_ExtentElements", new SetOptimizationOnListener(this)));
        view.add(item(optimizationOffItem, "MainFrame_Menu_ExtentManual", new SetOptimizationOffListener(this)));
        // The check item's state is written into the open basin's schematic properties between
        // acquireModel and release, then the map is redrawn. With no open basin the click does
        // nothing and the flag is not stored.
        view.add(item(optimizationCheckItem, "MainFrame_Menu_FlowDirection", e -> {
            if (getOpenBasin() != null) {
                getOpenBasin().acquireModel().getSchematicProperties().setDrawFlowDirection(optimizationCheckItem.getState());
                getOpenBasin().release();
                refresh();
            }
        }));
        view.addSeparator();
        view.add(item(new JMenuItem(), "MainFrame_Menu_Refresh", new RefreshAction(this)));
        bar.add(view);

        final JMenu components = menu("MainFrame_Menu_Components");
        final JMenu create = menu("MainFrame_Menu_CreateComponent");
        // Components > Create gets one item per component kind; each item takes its text from its
        // action.
        for (Action a : new Action[] { new CreateBasinAction(), new CreateMeteorologyAction(),
                new CreateControlAction(), new CreateGageAction(), new CreatePairedDataAction(),
                new CreateGridDataAction(), new CreateTerrainAction() }) {
            create.add(new JMenuItem(a));
        }
        components.add(create);
        components.addSeparator();
        for (Action a : new Action[] { new BasinAction(), new MeteorologyAction(),
                new ControlSpecificationsAction(), new GageAction(), new PairedDataAction(),
                new GridDataAction(), new TerrainAction(), new ZoneConfigManagerAction(),
                new BreakPointsAction(), new CompPointsAction(), new EditNameAction() }) {
            components.add(new JMenuItem(a));
        }
        bar.add(components);

        // Parameters: one table editor per method, across the basin's (or met model's) elements; each menu
        // leaves out None, Unspecified, deprecated duplicates and the methods the table builders have no table for
        final JMenu parameters = menu("MainFrame_Menu_Parameters");
        // complementOf keeps every constant of the enum except those listed, in the enum's
        // declaration order. Here that is every CanopyMethod except NONE and UNSPECIFIED, each one
        // becoming one edit item.
        parameterMenu(parameters, canopyMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.canopy.CanopyMethod.NONE,
                hms.model.basin.canopy.CanopyMethod.UNSPECIFIED)));
        parameterMenu(parameters, surfaceMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.surface.SurfaceMethod.NONE,
                hms.model.basin.surface.SurfaceMethod.UNSPECIFIED)));
        parameterMenu(parameters, lossMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE,
                hms.model.basin.loss.LossMethod.UNSPECIFIED_LOSS_RATE)));
        parameterMenu(parameters, transformMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE,
                hms.model.basin.transform.TransformMethod.UNSPECIFIED_TRANSFORM)));
        parameterMenu(parameters, baseflowMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE,
                hms.model.basin.recession.BaseflowMethod.SMA_GROUNDWATER, hms.model.basin.recession.BaseflowMethod.UNSPECIFIED_BASEFLOW)));
        parameterMenu(parameters, snowmeltMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.snow.SnowMethod.NONE,
                hms.model.basin.snow.SnowMethod.UNDEFINED)));
        parameterMenu(parameters, routingMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.RouteMethod.ROUTE_NONE,
                hms.model.basin.RouteMethod.MUSK_CUNGE_8PT, hms.model.basin.RouteMethod.MUSK_CUNGE_STD,
                hms.model.basin.RouteMethod.SECTIONED_CONTINUITY, hms.model.basin.RouteMethod.UNSPECIFIED_ROUTE)));
        parameterMenu(parameters, lossGainMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.channelloss.BasinFlag.NONE,
                hms.model.basin.channelloss.BasinFlag.UNSPECIFIED)));
        parameterMenu(parameters, erosionMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.sediment.ErosionMethodType.NONE,
                hms.model.basin.sediment.ErosionMethodType.GRIDDED_RHEM, hms.model.basin.sediment.ErosionMethodType.RHEM,
                hms.model.basin.sediment.ErosionMethodType.TWO_D_RHEM, hms.model.basin.sediment.ErosionMethodType.TWO_D_ST,
                hms.model.basin.sediment.ErosionMethodType.UNSPECIFIED)));
        // The field gets a fresh JMenu before use, so the cast in the next call is to the menu
        // just made.
        subbasinReachButton = new JMenu();
        parameterMenu(parameters, (JMenu) subbasinReachButton, EnumSet.complementOf(EnumSet.of(hms.model.met.evap.EtType.NONE_EVAPOTRANS,
                hms.model.met.evap.EtType.GRIDDED_HAMON, hms.model.met.evap.EtType.GRIDDED_HARGREAVES,
                hms.model.met.evap.EtType.GRIDDED_PENMAN_MONTEITH, hms.model.met.evap.EtType.GRIDDED_PRIESTLEY_TAYLOR,
                hms.model.met.evap.EtType.SPECIFIED_ET, hms.model.met.evap.EtType.INTERPOLATED_ET)));
        // Sediment routing leaves out only UNSPECIFIED.
        parameterMenu(parameters, sedimentRoutingMenu, EnumSet.complementOf(EnumSet.of(hms.model.basin.sediment.SedimentMethod.UNSPECIFIED)));
        // Change-method dialogs: one method set on the selected elements (on all of them when none is selected)
        routingMenu.addSeparator();
        // Each change-methods item reads the open basin and the selected element names at the
        // moment it is clicked, not when the menu is built, so it always acts on the current
        // selection.
        routingMenu.add(item(routingEditItem, "Change_Methods_Title", e -> new hms.gui.RoutingMethodsDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).showDialog()));
        lossGainMenu.addSeparator();
        lossGainMenu.add(item(lossGainEditItem, "Change_Methods_Title", e -> new hms.gui.LossMethodsDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).showDialog()));
        sedimentRoutingMenu.addSeparator();
        // The sediment routing menu's change-methods item opens BaseflowMethodsDialog on the same
        // basin and selection.
        sedimentRoutingMenu.add(item(sedimentRoutingEditItem, "Change_Methods_Title", e -> new hms.gui.BaseflowMethodsDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).showDialog()));
        canopyMenu.addSeparator();
        canopyMenu.add(item(new JMenuItem(), "Change_Methods_Title", e -> new hms.gui.CanopyMethodDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).showDialog()));
        surfaceMenu.addSeparator();
        surfaceMenu.add(item(new JMenuItem(), "Change_Methods_Title", e -> new hms.gui.SurfaceMethodDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).openDialog()));
        transformMenu.addSeparator();
        transformMenu.add(item(new JMenuItem(), "Change_Methods_Title", e -> new hms.gui.TransformMethodDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).openDialog()));
        snowmeltMenu.addSeparator();
        snowmeltMenu.add(item(new JMenuItem(), "Change_Methods_Title", e -> new hms.gui.SnowMethodDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).openDialog()));
        erosionMenu.addSeparator();
        erosionMenu.add(item(erosionEditItem, "Change_Methods_Title", e -> new hms.gui.CanopyMethodBaseDialog(this,
                ProjectDataRegistry.getBasinRecord(), java.util.Arrays.asList(ProjectDataRegistry.getSelectedNames())).showDialog()));
        parameters.addSeparator();
        // The wizards and importers are built anew on each click; some open with showDialog,
        // others with initFields, showWizard or openWizard.
        parameters.add(item(new JMenuItem(), "A14TemporalPatternImporter_Title", e -> new hms.gui.TemporalPatternWizard().showDialog()));
        parameters.add(item(new JMenuItem(), "MaricopaGreenAmptWiz_Title", e -> new hms.gui.GreenAmptWizard().initFields()));
        parameters.add(item(new JMenuItem(), "MaricopaSGraphWiz_Title", e -> new hms.gui.SGraphWizard().initFields()));
        parameters.add(item(new JMenuItem(), "MaricopaClarkWiz_Title", e -> new hms.gui.MaricopaClarkWizard().initFields()));
        parameters.add(item(new JMenuItem(), "MaricopaMuskingumWiz_Title", e -> new hms.gui.MaricopaMuskingumWizard().showWizard()));
        parameters.add(item(new JMenuItem(), "MaricopaMuskCungeWiz_Title", e -> new hms.gui.MaricopaMuskCungeWizard().showWizard()));
        parameters.add(item(new JMenuItem(), "MaricopaNDepthWiz_Title", e -> new hms.gui.NormalDepthWizard().showWizard()));
        parameters.add(item(new JMenuItem(), "MaricopaKWaveWiz_Title", e -> new hms.gui.KWaveWizard().openWizard()));
        bar.add(parameters);

        final JMenu gis = menu("MainFrame_Menu_Gis");
        gis.add(new JMenuItem(new CoordinateSystemAction()));
        gis.add(new JMenuItem(new ProcessSinksAction()));
        gis.add(new JMenuItem(new ProcessDrainageAction()));
        gis.add(new JMenuItem(new IdStreamsAction()));
        gis.add(new JMenuItem(new DelineateElementsAction()));
        gis.add(new JMenuItem(new MergeElementsAction()));
        gis.add(new JMenuItem(new SplitAction()));
        gis.add(new JMenuItem(new ReverseAction()));
        gis.add(new JMenuItem(new ImportElementsAction()));
        gis.add(new JMenuItem(new ExportElementsAction()));
        gis.add(new JMenuItem(new GeoreferenceElementsAction()));
        gis.add(new JMenuItem(new ComputeGridCellsAction()));
        gis.add(new JMenuItem(new ComputeLatLonAction()));
        gis.add(new JMenuItem(new SlopeAspectAction()));
        gis.add(new JMenuItem(new SolarShadingAction()));
        gis.add(new JMenuItem(new CreateGridCellFileAction()));
        gis.add(new JMenuItem(new CreateReconditionedTerrainAction()));
        gis.addSeparator();
        // The subbasin characteristics item is kept as subbasinComputeButton, so an updater task
        // can enable it, and is cast back to JMenuItem to be added.
        subbasinComputeButton = item(new JMenuItem(), "GlobalSubbasinCharacteristicsTitle", e -> ComputeActions.openSubbasinCharacteristics());
        gis.add((JMenuItem) subbasinComputeButton);
        gis.add(item(new JMenuItem(), "GlobalReachCharacteristicsTitle", e -> ComputeActions.openReachCharacteristics()));
        bar.add(gis);

        // Only the text is set here; rebuildComputeMenu, called further down and each time the
        // menu opens, puts the items in.
        computeMenu.setText(Messages.getText("MainFrame_Menu_Compute"));
        // The items of the current compute, which ComputeToolbarRefresh lays out by its type
        item(runItem, "MainFrame_Menu_ComputeSelected", e -> computeToSelectedElement());
        item(recomputeItem, "MainFrame_Menu_Recompute", new RunComputeAction());
        // The depth-area Run item copies the Recompute text and gets its own RunComputeAction, so
        // both items compute the current compute.
        depthAreaRunItem.setText(recomputeItem.getText());
        depthAreaRunItem.addActionListener(new RunComputeAction());
        // setAction replaces each item's text and icon with those of its action; the item's field
        // name plays no part in what it does.
        openItem.setAction(new RunGraphAction());
        resultsItem.setAction(new RunSummaryTableAction());
        graphItem.setAction(new RunTimeSeriesTableAction());
        flowResultsItem.setAction(new hms.gui.actions.OptGraphAction());
        stageResultsItem.setAction(new hms.gui.actions.ObservedDataGraphAction());
        sedimentResultsItem.setAction(new hms.gui.actions.ObjFunctionGraphAction());
        erosionResultsItem.setAction(new hms.gui.actions.ObjFunctionSummaryAction());
        precipResultsItem.setAction(new hms.gui.actions.ConvergeStatGraphAction());
        trialCopyItem.setAction(new hms.gui.actions.OptSumTableAction());
        trialSaveItem.setAction(new hms.gui.actions.OptTimeSeriesTableAction());
        trialExportItem.setAction(new hms.gui.actions.OptSummaryAction());
        forecastEditItem.setAction(new hms.gui.actions.ForecastGraphAction());
        forecastSaveItem.setAction(new hms.gui.actions.ForecastSummaryTableAction());
        forecastExportItem.setAction(new hms.gui.actions.ForecastTimeSeriesTableAction());
        depthAreaMenu.setText(Messages.getText("RM_Daa_SelectPoint_L"));
        // depthAreaSaveItem becomes the depth-area point submenu, so anything that enables
        // depthAreaSaveItem enables that submenu.
        depthAreaSaveItem = depthAreaMenu;
        depthAreaCopyItem.setAction(new hms.gui.actions.DepthAreaGraphAction());
        depthAreaExportItem.setAction(new hms.gui.actions.DepthAreaSummaryTableAction());
        depthAreaDeleteItem.setAction(new hms.gui.actions.DepthAreaTimeSeriesTableAction());
        // Set up but not added here, for ComputeToolbarRefresh to place.
        item(propertiesItem, "MainFrame_Menu_Properties", new ShowProjectPropertiesAction(this, this));
        // then the items of every compute: compute the current one, add a parameter to the current
        // trial or uncertainty analysis, create and manage computes, the current forecast's editors
        item(computeItem, "CO_ComputeNone_L", new RunComputeAction());
        trialItem.setAction(new AddTrialParameterAction());
        monteCarloItem.setAction(new AddUncertaintyParameterAction());
        // The common list holds the compute item, the two add-parameter items, a separator,
        // fifteen create or manager items, another separator and six forecast editors: 26 entries
        // in all.
        computeMenuItems.add(computeItem);
        computeMenuItems.add(trialItem);
        computeMenuItems.add(monteCarloItem);
        // A null entry marks a separator, which rebuildComputeMenu turns into addSeparator.
        computeMenuItems.add(null);
        // creating a trial and the trial manager need a basin and a met model (UpdateOptimizeButtonsTask);
        // the multiple compute needs runs (RunButtonUpdater)
        optimizeButton = new JMenuItem(new CreateTrialAction());
        optimizeOptionsButton = new JMenuItem(new TrialManagerAction());
        runButton = new JMenuItem(new MultipleComputeAction());
        for (Object a : new Object[] { new CreateRunAction(), optimizeButton,
                new CreateForecastAltAction(), new CreateUncertaintyAnalysisAction(),
                new CreateAnalysisAction(), new CreateFrequencyAnalysisAction(),
                new CreateEnsembleAnalysisAction(), new RunManagerAction(), optimizeOptionsButton,
                new ForecastAlternativeManagerAction(), new UncertaintyManagerAction(),
                new AnalysisManagerAction(), new FrequencyAnalysisManagerAction(),
                new EnsembleManagerAction(), runButton }) {
            // Each Action gets a new JMenuItem; the three items already built are added as they
            // are. The cast holds because only Actions and those JMenuItems are in the array.
            computeMenuItems.add(a instanceof Action ? new JMenuItem((Action) a) : (JMenuItem) a);
        }
        // The editors of the current forecast alternative; ForecastButtonUpdater enables them
        computeMenuItems.add(null);
        forecastSliderAdjustItem.setAction(new hms.gui.actions.ForecastSliderAdjustAction());
        forecastPropertiesItem.setAction(new hms.gui.actions.ForecastSliderSettingsAction());
        forecastBaseflowItem.setAction(new hms.gui.actions.ForecastInitialBaseflowAction());
        forecastRouteItem.setAction(new hms.gui.actions.ForecastInitialReachesAction());
        forecastEntriesItem.setAction(new hms.gui.actions.ForecastReservoirsAction());
        forecastRunItem.setAction(new hms.gui.actions.ForecastBlendingAction());
        for (JMenuItem forecastItem : new JMenuItem[] { forecastSliderAdjustItem, forecastPropertiesItem,
                forecastBaseflowItem, forecastRouteItem, forecastEntriesItem, forecastRunItem }) {
            computeMenuItems.add(forecastItem);
        }
        // Lays out the menu once with no compute, so it already has items before it is first
        // opened.
        rebuildComputeMenu(null);
        // the menu shows the state of the current compute when it opens
        computeMenu.addMenuListener(new javax.swing.event.MenuListener() {
            @Override
            public void menuSelected(javax.swing.event.MenuEvent e) {
                // Opening the menu re-reads the current compute and lays the menu out for it.
                followComputeSpec();
            }

            @Override
            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            @Override
            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        bar.add(computeMenu);

        final JMenu results = menu("MainFrame_Menu_Results");
        // Several result items repeat actions that the Compute items also use, such as
        // RunGraphAction, with new instances here.
        results.add(item(new JMenuItem(), "MainFrame_Menu_GlobalSummary", new GlobalSummaryAction()));
        results.add(new JMenuItem(new GlobalTableAction()));
        results.add(item(new JMenuItem(), "MainFrame_Menu_Graph", new GraphAction()));
        results.add(item(new JMenuItem(), "MainFrame_Menu_Summary", new SummaryAction()));
        results.add(item(new JMenuItem(), "MainFrame_Menu_TimeSeries", new TimeSeriesAction()));
        results.addSeparator();
        results.add(new JMenuItem(new RunGraphAction()));
        results.add(new JMenuItem(new RunSummaryTableAction()));
        results.add(new JMenuItem(new RunTimeSeriesTableAction()));
        results.add(new JMenuItem(new CalibrationTableAction()));
        results.addSeparator();
        results.add(item(new JMenuItem(), "StandardReportDialog_Title", e -> new hms.gui.report.dialog.StandardReportDialog()));
        results.add(item(new JMenuItem(), "StatisticsReportDialog_Title", e -> new hms.gui.statisticsreport.StatisticsReportDialog()));
        // The element inventory opens only when a basin is open; otherwise the click does nothing.
        results.add(item(new JMenuItem(), "Global_Element_Inventory_Title", e -> {
            if (getOpenBasin() != null) {
                hms.gui.inventory.InventoryFrame.show(getOpenBasin(), null);
            }
        }));
        bar.add(results);

        final JMenu tools = menu("MainFrame_Menu_Tools");
        tools.add(item(new JMenuItem(), "MainFrame_Menu_ProgramSettings", new ShowProgramSettingsAction(this)));
        tools.add(item(new JMenuItem(), "MigrateToDss7Title", e -> hms.load.migrate.MigrateToDss7Dialog.openDialog()));
        bar.add(tools);

        final JMenu help = menu("MainFrame_Menu_Help");
        help.add(item(new JMenuItem(), "MainFrame_Menu_Terms", new ShowTermsAndConditionsAction(this)));
        bar.add(help);
        return bar;
    }

    /**
     * The menu is titled by the category of the first method in the set, so the set must not be
     * empty: iterator().next() on an empty set throws NoSuchElementException. The menu is added to
     * Parameters after it is filled.
     */
    private static void parameterMenu(JMenu parameters, JMenu menu, EnumSet<? extends hms.model.ModelMethod> methods) {
        menu.setText(methods.iterator().next().getCategory().getDisplayName());
        for (hms.model.ModelMethod method : methods) {
            // One ElementEditAction per method, titled by the method's display name.
            menu.add(new JMenuItem(new ElementEditAction(method.getDisplayName(), method)));
        }
        parameters.add(menu);
    }

    /**
     * Edit > Cut, Copy and Paste on the clipboard target; without a target, on the selected elements
     * through the explorer, as its popup's items do.
     */
    private void clipboardAction(String command) {
        // The system clipboard is shared with other programs; lostOwnership handles the case where
        // one of them replaces the contents.
        final Clipboard clipboard = getToolkit().getSystemClipboard();
        // Without a target the command is forwarded to the explorer as an action event; for
        // example, "copy" becomes the command "basin_element_copy".
        if (clipboardTarget == null) {
            explorer.actionPerformed(new java.awt.event.ActionEvent(explorer, java.awt.event.ActionEvent.ACTION_PERFORMED,
                    "basin_element_" + command));
        } else if (command.equals("cut")) {
            clipboardTarget.cutTo(clipboard);
        } else if (command.equals("copy")) {
            clipboardTarget.copyTo(clipboard);
        } else {
            // Any command other than cut or copy is treated as paste; this frame is passed as the
            // requestor of the clipboard contents.
            clipboardTarget.pasteFrom(clipboard.getContents(this));
        }
    }

    private static JMenu menu(String key) {
        return new JMenu(Messages.getText(key));
    }

    /**
     * Returns the item it was given, so call sites can either add it straight to a menu or only
     * configure it.
     */
    private static JMenuItem item(JMenuItem item, String key, ActionListener listener) {
        item.setText(Messages.getText(key));
        item.addActionListener(listener);
        return item;
    }

    String getStartupProject() {
        return startupProject;
    }

    /**
     * Opens the project in the given folder or of the given project file.
     */
    void openProject(String path) {
        // For a folder, the first ".hms" file that listFiles returns is opened; listFiles gives no
        // fixed order. With no such file, or when the folder cannot be listed, the folder itself
        // goes to the engine.
        File file = new File(path);
        if (file.isDirectory()) {
            final File[] projectFiles = file.listFiles((dir, name) -> name.endsWith(".hms"));
            if (projectFiles != null && projectFiles.length > 0) {
                file = projectFiles[0];
            }
        }
        // Opened with an empty option map.
        engine.openProject(file, new HashMap<>());
    }

    /**
     * Leaves the program: the interface first, then the engine, which saves the settings.
     */
    public void exit() {
        // The project is saved first (with true), then the interface is torn down, which reaches
        // shutdown, then the engine; System.exit(0) ends the process even if other non-daemon
        // threads remain.
        Hms.hmsDialogManager().saveProject(true);
        Hms.shutdownInterface();
        Hms.shutdownEngine();
        System.exit(0);
    }

    /**
     * Tears the window down; called by Hms.shutdownInterface.
     */
    public void shutdown() {
        // Each listener is detached and its field nulled, so a second shutdown skips it.
        if (toolbarSettingsListener != null) {
            toolbarSettingsListener.detach();
            toolbarSettingsListener = null;
        }
        if (projectListener != null) {
            projectListener.detach();
            projectListener = null;
        }
        if (dataListener != null) {
            dataListener.unregister();
            dataListener = null;
        }
        // Geometry is saved only if initializeComponents ran; desktopManager and mainSplitPane are
        // set together there, so both dividers can be read.
        if (desktopManager != null) {
            engine.splitVertical = mainSplitPane.getDividerLocation();
            engine.splitMessage = desktopManager.getDividerLocation();
            engine.screenX = getX();
            engine.screenY = getY();
            engine.screenWidth = getWidth();
            engine.screenHeight = getHeight();
            // Both maximize bits must be set. For example, an extended state of MAXIMIZED_HORIZ
            // alone masks to MAXIMIZED_HORIZ, not MAXIMIZED_BOTH, and is saved as "normal".
            engine.screenMaximized = (getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH ? "maximized" : "normal";
        }
        // The project views are closed by ProjectCloser, given false.
        final Runnable closer = new ProjectCloser(this, false);
        // On the event thread the closer runs directly, because SwingUtilities.invokeAndWait
        // throws an Error when called from the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            closer.run();
        } else {
            // the views close before the caller goes on to shut the engine (and its project) down
            try {
                SwingUtilities.invokeAndWait(closer);
            } catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
                // Interruption or a failure inside the closer is logged and shutdown returns
                // normally, so exit still goes on to stop the engine.
                logger.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    void clearBasinViews() {
        if (desktopManager != null) {
            // Closes the active map frame, passing true, when the desktop exists.
            desktopManager.closeActiveFrame(true);
        }
    }

    void clearProjectViews() {
        // Closes every result window first, then lets the explorer close its project.
        resultsManager.closeAll();
        if (explorer != null) {
            explorer.closeProject();
        }
    }

    ProjectSplitPane getProjectSession() {
        return desktopManager;
    }

    // ---- the open project

    public Project getProject() {
        return engine.project();
    }

    public Project getCurrentProject() {
        return getProject();
    }

    /** The basin model open in the desktop (the current basin), or null. */
    public hms.model.basin.BasinModel3 getOpenBasin() {
        // The basin comes from the project data registry, not from the desktop, so it is the
        // registry's current basin even when no map frame is showing.
        return ProjectDataRegistry.getBasinRecord();
    }

    Project getProjectInfo() {
        return getProject();
    }

    /**
     * Shows a newly opened project: desktop, log and explorer follow it, then title and menus.
     */
    void showProject(Project project) {
        // The desktop is told of the project first, then the observers are replaced, then the
        // title and menus follow.
        if (desktopManager != null) {
            desktopManager.setProject(project);
        }
        // The old run observer is detached before the new one is made, so the previous project's
        // run manager no longer reaches this frame.
        if (runObserver != null) {
            runObserver.detach();
        }
        // Every callback only queues work on the event thread. Added and deleted runs refill the
        // compute list, a copied or renamed run replaces its old label in the combo through
        // ComboReplaceTask, and a finished run re-lays out the Compute menu.
        runObserver = project == null ? null : new RunObserver(project.getRunManager()) {
            @Override
            public void runAdded(RunProject added) {
                SwingUtilities.invokeLater(MainFrame.this::refreshComputeList);
            }

            @Override
            public void runCopied(RunProject renamed, String oldName) {
                SwingUtilities.invokeLater(new ComboReplaceTask(MainFrame.this, oldName, renamed.getName()));
            }

            @Override
            public void runDeleted(String name) {
                SwingUtilities.invokeLater(MainFrame.this::refreshComputeList);
            }

            @Override
            public void runComputed(RunProject computed, boolean status) {
                SwingUtilities.invokeLater(MainFrame.this::followComputeSpec);
            }
        };
        // All analysis observers of the previous project are detached. The initial empty array
        // makes this a no-op on the first call, and a null project leaves an empty array for the
        // next one.
        for (hms.model.ComputeLink observer : analysisObservers) {
            observer.detach();
        }
        // One observer each for trials, forecasts, depth-area, uncertainty, frequency and ensemble
        // analyses, six in all.
        analysisObservers = project == null ? new hms.model.ComputeLink[0] : new hms.model.ComputeLink[] {
                new GridListener(this, project.getOptimizationManager()),
                new ReachListener(this, project.getForecastManager()),
                new ManagerListener(this, project.getDepthAreaAnalysisManager()),
                new StructureListener(this, project.getMonteCarloManager()),
                new SeriesListener(this, project.getFrequencyAnalysisManager()),
                controllerListener = new ControllerListener(this, project.getEnsembleAnalysisManager()) };
        // The list is refilled later on the event thread, after the new observers are in place.
        SwingUtilities.invokeLater(this::refreshComputeList);
        updateTitle();
        updateMenus();
    }

    /**
     * A map frame changed its title: the window title follows.
     */
    public void refreshFrame() {
        updateTitle();
    }

    void updateTitle() {
        // The title update is always queued, so callers on any thread may call updateTitle.
        SwingUtilities.invokeLater(new FrameTitleWithProjectUpdater(this));
    }

    void updateProjectState() {
        updateTitle();
        // The save controls are refreshed on the event thread after the queued title update.
        SwingUtilities.invokeLater(new SaveControlsRefresher(this));
    }

    void setTitleDirty(boolean dirty) {
        updateTitle();
    }

    /**
     * Lists the recent projects under File; choosing one opens it.
     */
    void refreshProjectsMenu() {
        projectsMenu.removeAll();
        // Each recent project becomes an item titled by its name and carrying its id.
        for (ProjectEntry entry : engine.recentProjectList()) {
            projectsMenu.add(new JMenuItem(new ShortDescriptionAction(entry.getName(), entry.getId())));
        }
        // An empty recent list leaves the submenu disabled, so it does not open as an empty menu.
        projectsMenu.setEnabled(projectsMenu.getItemCount() > 0);
    }

    // ---- parts of the window

    public ExplorerPanel getExplorer() {
        return explorer;
    }

    public ExplorerPanel getExplorerPanel() {
        return explorer;
    }

    /**
     * The component editor area: the explorer, whose lower pane holds the editor tabs.
     */
    public ExplorerPanel getEditorPanel() {
        return explorer;
    }

    public ProjectSplitPane getMainFrameContent() {
        return desktopManager;
    }

    public ProjectSplitPane getDesktopManager() {
        return desktopManager;
    }

    public MapFrame getActivePane() {
        // Null until initializeComponents has built the desktop, and null when no map frame is
        // active.
        return desktopManager == null ? null : desktopManager.getActiveFrame();
    }

    /**
     * The window a long basin job disables while it runs (CoordSystemDialog's reprojection); the
     * job's worker enables it again when done.
     */
    public java.awt.Component getFrameBusyDisabler() {
        // The whole frame is the component that gets disabled.
        return this;
    }

    public MapPanel getMapPanel() {
        return desktopManager == null ? null : desktopManager.getMapModel();
    }

    /**
     * The toolbar holding the loaded spatial results of the current compute; clearing it drops
     * them before the results file changes.
     */
    public AnimationToolbar getAnimationToolbar() {
        return animationToolbar;
    }

    public JSplitPane getMainSplitPane() {
        return desktopManager;
    }

    public JSplitPane getSplitPane() {
        return desktopManager;
    }

    public JSplitPane getTreeSplitPane() {
        return explorer;
    }

    public JFrame getFrame() {
        return this;
    }

    public JFrame getParentFrame() {
        return this;
    }

    public Container getContentPanel() {
        return getContentPane();
    }

    public ResultWindowManager getResultsManager() {
        return resultsManager;
    }

    public void setWindowVisible(boolean visible) {
        setVisible(visible);
    }

    JComboBox<String> getComputeCombo() {
        return computeCombo;
    }

    JComboBox<String> getComputeComboBox() {
        return computeCombo;
    }

    AbstractButton getRunButton() {
        return runToolButton;
    }

    AbstractButton getRunToolButton() {
        return runToolButton;
    }

    AbstractButton getComputeButton() {
        return runToolButton;
    }

    AbstractButton getRecomputeButton() {
        return runToolButton;
    }

    AbstractButton getResultsButton() {
        return resultsToolButton;
    }

    AbstractButton getGraphButton() {
        return graphToolButton;
    }

    AbstractButton getPlotButton() {
        return timeSeriesToolButton;
    }

    AbstractButton getSummaryButton() {
        return summaryToolButton;
    }

    AbstractButton getTimeSeriesButton() {
        return timeSeriesToolButton;
    }

    // ---- tools of the map

    /**
     * Selects a tool: 0 pointer, 1 pan, 2 zoom, 3 subbasin, 4 reach, 5 reservoir, 6 junction,
     * 7 diversion, 8 source, 9 sink, 10 break point.
     */
    public void selectTool(int tool) {
        // The tool number is stored even with no map panel; a new mouse adapter is built for the
        // panel on each call.
        selectedTool = tool;
        final MapPanel panel = getMapPanel();
        if (panel != null) {
            panel.setMouseTool(mouseTool(tool));
        }
    }

    public void selectBasinTool(int tool) {
        selectTool(tool);
    }

    public void selectMapTool(int tool) {
        selectTool(tool);
    }

    public void setMapZoom(int tool) {
        selectTool(tool);
    }

    /**
     * Only stores the number; the map's mouse tool is left as it is.
     */
    public void setResultsZoom(int tool) {
        selectedTool = tool;
    }

    public void resetTool() {
        selectTool(0);
    }

    int getSelectedTool() {
        return selectedTool;
    }

    /**
     * Tool numbers map to adapters. For example, 4 gives the reach adapter, and 5 gives an
     * element-create adapter for reservoirs that also receives 5. Any other number, 0 and negative
     * ones included, gives the plain MapMouseTool.
     */
    private static BaseMapMouseAdapter mouseTool(int tool) {
        switch (tool) {
            case 1:
                return new PanMouseAdapter();
            case 2:
                return new ZoomMouseAdapter();
            case 3:
                return new ElementCreateMouseAdapter(ElementType.SUBBASIN, tool);
            case 4:
                return new hms.map.ReachMouseAdapter();
            case 5:
                return new ElementCreateMouseAdapter(ElementType.RESERVOIR, tool);
            case 6:
                return new ElementCreateMouseAdapter(ElementType.JUNCTION, tool);
            case 7:
                return new ElementCreateMouseAdapter(ElementType.DIVERSION, tool);
            case 8:
                return new ElementCreateMouseAdapter(ElementType.SOURCE, tool);
            case 9:
                return new ElementCreateMouseAdapter(ElementType.SINK, tool);
            case 10:
                return new ElementCreateMouseAdapter(ElementType.BREAK_POINT, tool);
            default:
                return new MapMouseTool();
        }
    }

    /**
     * Prints the result graph or table selected on the desktop, else the map of the map frame.
     */
    public void print() {
        // The selected internal frame decides: a result frame goes to ShowResultsAction, a map
        // frame or no selection prints the map.
        final javax.swing.JInternalFrame selected = desktopManager == null ? null : desktopManager.getDesktop().getSelectedFrame();
        if (selected != null && !(selected instanceof MapFrame)) {
            // The action is run with a null event.
            new ShowResultsAction(this).actionPerformed(null);
            return;
        }
        final MapPanel panel = getMapPanel();
        if (panel != null) {
            panel.printMap();
        }
    }

    /**
     * Redraws the map frame and the explorer.
     */
    public void refresh() {
        // Redraws only the active map frame, then repaints the explorer.
        final MapFrame frame = getActivePane();
        if (frame != null) {
            frame.refresh();
        }
        if (explorer != null) {
            explorer.repaint();
        }
    }

    /**
     * Called by the desktop when its map frame closed: the map layers form, opened for that map's basin, closes too.
     */
    void mapFrameClosed(String basinName, boolean now) {
        // Whatever basin name and flag are passed, it closes the results manager's map window and
        // refreshes the menus.
        resultsManager.closeMapWindow();
        updateMenus();
    }

    // ---- the map and result frames of the desktop register the frame as their listener:
    // the menus and the edit items follow the frame that is active.

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
        // A newly opened frame refreshes the menus only; the edit items follow once the frame is
        // activated or closed.
        updateMenus();
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        updateMenus();
        updateEditActions();
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        // The 2-D toolbar is updated for the newly active frame first, then the map tools, the
        // menus and the edit items follow it.
        twoDToolbar.updateForFrame(e.getInternalFrame());
        updateMapTools();
        updateMenus();
        updateEditActions();
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        // Only the edit items change when a frame loses activation; the menus wait for the next
        // activation.
        updateEditActions();
    }

    // ---- enabled state of menus and buttons

    void updateMenus() {
        // A window already shut down (its project closing queues this) has no menus to update.
        SwingUtilities.invokeLater(() -> {
            if (Hms.hmsFrame() == this) {
                new MainMenuEnabler(this).run();
            }
        });
    }

    /**
     * With true, recomputes the project, basin and save items; with false, disables them.
     */
    void updateMenuState(boolean enabled) {
        // The updaters run in a fixed order; updateComputeItems comes last, after the basin, save,
        // trial and run updaters.
        if (enabled) {
            new BasinMenuUpdater(this).run();
            new BasinNameEnabler(this).run();
            new ResultsVisibilityUpdater(this).run();
            new ProjectControlsRefresher(this).run();
            new ProjectNameControlsRefresher(this).run();
            new UpdateSaveButtonsTask(this).run();
            new SaveControlsRefresher(this).run();
            new MarkovOptionEnabler(this).run();
            new UpdateOptimizeButtonsTask(this).run();
            new RunButtonUpdater(this).run();
            new SubbasinReachButtonUpdater(this).run();
            new SubbasinButtonUpdater(this).run();
            // Select upstream needs at least one selected element.
            selectUpstreamItem.setEnabled(ProjectDataRegistry.getSelectionCount() > 0);
            new UpdateOptimizationRadioTask(this).run();
            new UpdateOptimizationCheckTask(this).run();
            updateComputeItems();
        } else {
            // With false, one disabler replaces the whole sequence.
            new MenuDisabler(this).run();
        }
    }

    void updateEditActions() {
        new ClipboardActionsEnabler(this).run();
    }

    /**
     * Another program took the clipboard: the paste item follows its new contents.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        // Called on whatever thread the clipboard uses, so the edit items are updated later on the
        // event thread.
        SwingUtilities.invokeLater(this::updateEditActions);
    }

    void updateSelectionActions() {
        updateEditActions();
    }

    void disableEditItems() {
        new ClipboardActionsDisabler(this).run();
    }

    void updateToolbarActions() {
        updateMapTools();
        new ToolbarEnabler(this).run();
    }

    /** The map tools (the toolbar's toggle buttons: pointer, zoom and the element tools) work on the active map frame. */
    private void updateMapTools() {
        // Only toggle buttons on the map and elements toolbars are changed; other components there
        // keep their state.
        for (JToolBar bar : new JToolBar[] { mapToolbar, elementsToolbar }) {
            for (java.awt.Component tool : bar.getComponents()) {
                if (tool instanceof javax.swing.JToggleButton) {
                    // MainToolbar.isMapFrameActive is asked once per toggle button; with no active
                    // map frame every map tool is disabled.
                    tool.setEnabled(MainToolbar.isMapFrameActive());
                }
            }
        }
    }

    void updateToolbar() {
        // Runs the toolbar enabler, then the control-pair refresher.
        new ToolbarEnabler(this).run();
        new ControlPairRefresher(this).run();
    }

    void updateToolbarItems() {
        updateToolbar();
    }

    void updateMapItems() {
        new ToolbarEnabler(this).run();
    }

    void updateReportItems() {
        new ResultsVisibilityUpdater(this).run();
    }

    void updateErosionItems() {
        new ErosionMethodEnabler(this).run();
    }

    void updateRoutingItems() {
        new RoutingMethodEnabler(this).run();
    }

    void updateLossGainItems() {
        new LossMethodEnabler(this).run();
    }

    void updateSedimentItems() {
        new BaseflowMethodEnabler(this).run();
    }

    void updateBasinButtons() {
        new BasinButtonUpdater(this).run();
        new ModelTypeButtonUpdater(this).run();
    }

    void updateSubbasinButtons() {
        new LossMethodButtonUpdater(this).run();
        new RoutingButtonUpdater(this).run();
        new BaseflowButtonUpdater(this).run();
        new SubbasinButtonUpdater(this).run();
    }

    void updateSubbasinReachButtons() {
        new SubbasinReachButtonUpdater(this).run();
    }

    void updateSubbasinEditButtons() {
        new SubbasinReachButtonUpdater(this).run();
    }

    void updateReachButtons() {
        new SubbasinReachButtonUpdater(this).run();
    }

    void updateReservoirButtons() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateDiversionButtons() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateSourceButtons() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateJunctionButtons() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateOutletButtons() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateReservoirStatus() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateElementStatus() {
        new UnspecifiedButtonUpdater(this).run();
    }

    void updateElementControls() {
        updateBasinButtons();
        updateSubbasinButtons();
    }

    /**
     * The compute items of the menu and the toolbar's result buttons follow the open project's
     * runs, trials, analyses and forecasts.
     */
    void updateComputeItems() {
        // The forecast updater runs before the slider item copies the enabled state of
        // forecastPropertiesItem, so the slider item always matches the state that updater just
        // set.
        new RunButtonUpdater2(this).run();
        new TrialButtonUpdater(this).run();
        new MonteCarloButtonUpdater(this).run();
        new ForecastButtonUpdater(this).run();
        forecastSliderAdjustItem.setEnabled(forecastPropertiesItem.isEnabled());
        // The current compute is read from the registry at this moment and given to the compute
        // button updater.
        new ComputeButtonUpdater(this, ProjectDataRegistry.getComputeSpec()).run();
    }

    /** The points of the current depth-area analysis changed. */
    void updateComputeActions() {
        // The Compute menu is re-laid out later on the event thread.
        SwingUtilities.invokeLater(this::followComputeSpec);
    }

    /**
     * Lays the Compute menu out for the current compute: its own items first (ComputeToolbarRefresh),
     * then the items of every compute.
     */
    void rebuildComputeMenu(ComputeSpecification spec) {
        // The compute's own items are placed first, then the depth-area items, then a separator
        // and the common list. Adding an item that already sits in a menu moves it, so each
        // rebuild reuses the same item objects.
        new ComputeToolbarRefresh(this, spec).run();
        new DepthAreaMenuTask(this).run();
        computeMenu.addSeparator();
        for (JMenuItem item : computeMenuItems) {
            if (item == null) {
                computeMenu.addSeparator();
            } else {
                computeMenu.add(item);
            }
        }
    }

    /**
     * The current compute changed, or one computed: the Compute menu is laid out for it, its items
     * follow what it has computed (ToolbarEnableForSpec), and the Run button and Compute item are
     * enabled for it, or reset when there is none.
     */
    void followComputeSpec() {
        // The current compute is read once, and that same value drives the layout, the enabling
        // and the reset below.
        final ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        rebuildComputeMenu(spec);
        new ToolbarEnableForSpec(this, spec).run();
        // With no compute the Run button is reset. With one, the items are enabled, named after
        // the combo's selection and then brought up to date.
        if (spec == null) {
            new RunButtonResetter(this).run();
        } else {
            new MenuItemEnabler(this, true).run();
            new EnabledUpdater(this, true).run();
            nameComputeItems();
            updateComputeItems();
        }
    }

    /**
     * Computes the current run to the one selected element, as the map's element menu does.
     */
    private void computeToSelectedElement() {
        final ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        final String[] selected = ProjectDataRegistry.getSelectedNames();
        // Computes only when the current compute is a run and exactly one element is selected;
        // anything else does nothing.
        if (spec != null && spec.getType() == hms.model.project.ComputeType.RUN && selected != null && selected.length == 1) {
            // The dialog manager is prepared (with true) before the task that shows the run dialog
            // is submitted.
            Hms.hmsDialogManager().prepareCompute(true);
            hms.util.EventBus.submitCompute(new hms.task.ShowRunDialogTask(spec.getName(), selected[0]));
        }
    }

    void updateComputeState() {
        updateMenus();
    }

    void updateRunItems() {
        updateComputeItems();
    }

    void updateRunState() {
        updateComputeItems();
    }

    void refreshButtons() {
        updateToolbar();
    }

    void refreshTrialButtons() {
        new TrialButtonUpdater(this).run();
    }

    void refreshToolbar() {
        updateToolbar();
        updateComputeItems();
    }

    void refreshMenus() {
        updateMenus();
    }

    void refreshComputeState() {
        updateComputeItems();
    }

    void refreshComputeSettings() {
        updateComputeItems();
    }

    void refreshRunStates() {
        updateComputeItems();
    }

    void refreshRunMenu() {
        new ForecastMenuRebuilder(this).run();
    }

    /**
     * Refills the list of compute specifications of the toolbar.
     */
    void refreshComputeList() {
        // The list is refilled on the event thread: a compute chosen on another thread (a run's load
        // task) refilled it there while the event thread did too, and its selection then chose none.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::refreshComputeList);
            return;
        }
        // Does nothing before initializeToolbar has made the combo.
        if (computeCombo != null) {
            MainToolbar.populateComputeList(computeCombo);
            // The combo is enabled only while a project is open.
            computeCombo.setEnabled(getProject() != null);
            // the refilled list shows the current compute again
            final ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
            if (spec != null) {
                // The combo selection is set to the label that MainToolbar builds for the current
                // compute's type and name.
                switch (spec.getType()) {
                    case RUN: computeCombo.setSelectedItem(MainToolbar.runLabel(spec.getName())); break;
                    case TRIAL: computeCombo.setSelectedItem(MainToolbar.trialLabel(spec.getName())); break;
                    case DEPTH_AREA: computeCombo.setSelectedItem(MainToolbar.depthAreaLabel(spec.getName())); break;
                    case FORECAST:
                        // a forecast of one unnamed alternative is listed by its bare name, else with its alternative
                        final String alternative = ProjectDataRegistry.getBasinName();
                        // The bare forecast label is tried first, then the label with the
                        // alternative, or with the default text when the basin name is empty. If
                        // both labels name list entries, the second selection is the one that
                        // stays.
                        computeCombo.setSelectedItem(MainToolbar.forecastLabel(spec.getName(), ""));
                        computeCombo.setSelectedItem(MainToolbar.forecastLabel(spec.getName(), alternative.isEmpty()
                                ? Messages.getMessage("MainFrame_CurrentCompute_ForecastDefault") : alternative));
                        break;
                    case MONTE_CARLO: computeCombo.setSelectedItem(MainToolbar.uncertaintyLabel(spec.getName())); break;
                    case FREQUENCY_ANALYSIS: computeCombo.setSelectedItem(MainToolbar.frequencyLabel(spec.getName())); break;
                    case ENSEMBLE_ANALYSIS: computeCombo.setSelectedItem(MainToolbar.ensembleLabel(spec.getName())); break;
                    // Other compute types leave the combo's selection as refilled.
                    default: break;
                }
                // Renames the Run button and Compute item only when a compute exists, after its
                // label has been selected.
                nameComputeItems();
            }
        }
    }

    /** The Run button and the Compute menu's item name the current compute as the compute list shows it, renamed too. */
    private void nameComputeItems() {
        // The tooltip is the combo's selected label as text, and the Compute item then copies that
        // text.
        runToolButton.setToolTipText(String.valueOf(computeCombo.getSelectedItem()));
        computeNoneItem.setText(runToolButton.getToolTipText());
    }

    void refreshComputes() {
        refreshComputeList();
    }

    void refreshRuns() {
        refreshComputeList();
    }

    void refreshRunList() {
        refreshComputeList();
    }

    void refreshOptimizations() {
        // Always deferred, even when called on the event thread.
        SwingUtilities.invokeLater(this::refreshComputeList);
    }

    /**
     * The toolbar and compute items are updated, then the items are renamed only if a compute is
     * still current.
     */
    void onComboChanged() {
        refreshToolbar();
        if (ProjectDataRegistry.getComputeSpec() != null) { // the list refilled for a renamed run, its tab closed too
            nameComputeItems();
        }
    }

    void onComputeSpecification(ComputeBase spec) {
        // The depth-area points observer is replaced. A new one is made only when the new compute
        // is a DepthAreaAnalysis, otherwise the field becomes null.
        if (depthAreaPointsObserver != null) {
            depthAreaPointsObserver.detach();
        }
        depthAreaPointsObserver = spec instanceof hms.model.analysis.DepthAreaAnalysis
                ? new ManagerItemListener(this, (hms.model.analysis.DepthAreaAnalysis) spec) : null;
        if (computeObserver != null) {
            computeObserver.detach();
        }
        // Any compute, even a non-depth-area one, gets its own event listener; a null compute
        // leaves none.
        computeObserver = spec == null ? null : new ProjectEventListener(spec, this);
        // The list is refilled first, then the Compute menu is laid out later from the registry's
        // current compute.
        refreshComputeList();
        SwingUtilities.invokeLater(this::followComputeSpec);
    }

    /** Hears the terrain and coordinate system of the basin chosen, for its map. */
    private RunListener basinExtentListener;
    /** Hears the map settings of the basin chosen (its extent method). */
    private BasinListener basinViewListener;

    void onBasinChanged(BasinModel3 basin) {
        // Both basin listeners are detached together; they are always set together below, so one
        // null check covers both.
        if (basinExtentListener != null) {
            basinExtentListener.detach();
            basinExtentListener = null;
            basinViewListener.detach();
        }
        if (basin != null) {
            // Both listeners are built while the model is held, and the model is released right
            // after.
            final BasinModel2 model = basin.acquireModel();
            basinExtentListener = new RunListener(this, model.getSpatialProperties());
            basinViewListener = new BasinListener(this, model.getSchematicProperties());
            basin.release();
        }
        if (desktopManager != null) {
            // The desktop is told of the new basin, null included, before the menus refresh.
            desktopManager.showBasin(basin);
        }
        updateMenus();
    }

    void onMetChanged(MetProxy met) {
        // A new met model refreshes the explorer and then the menus.
        refreshExplorer();
        updateMenus();
    }

    void onTerrainChanged(Object event) {
        refreshExplorer();
    }

    // ---- the explorer and views follow the model

    void refreshExplorer() {
        if (explorer != null) {
            explorer.scheduleRefresh();
        }
    }

    void refreshViews() {
        refresh();
    }

    void refreshPanels() {
        refreshExplorer();
    }

    void refreshEditors() {
        refreshExplorer();
    }

    void refreshDisplay() {
        refresh();
    }

    void refreshLayout() {
        // validate lays the components out again before the repaint.
        validate();
        repaint();
    }

    void refreshBasins() {
        refreshExplorer();
    }

    void refreshMetModels() {
        refreshExplorer();
    }

    void refreshSeries() {
        refreshExplorer();
    }

    void refreshTables() {
        refreshExplorer();
    }

    void refreshTerrain() {
        refreshExplorer();
    }

    void refreshParameters() {
        refreshExplorer();
    }

    void refreshLinks() {
        refresh();
    }

    /** The map forgets what it took from the basin's terrain and layers (their extent too) and draws them anew. */
    void refreshBasinCaches() {
        // The map panel is reset later on the event thread, and only if a map is showing.
        SwingUtilities.invokeLater(() -> {
            final MapPanel panel = getMapPanel();
            if (panel != null) {
                panel.reset();
            }
        });
    }

    /** The selected elements changed: the map redraws, the menus follow the selection. */
    void refreshBasinElements() {
        // The map redraws and the menus refresh, so items that need a selection, such as Select
        // upstream, follow it.
        refresh();
        updateMenus();
    }

    /** The extent method of the basin chosen changed: Elements fits its view to the elements; the View menu shows it. */
    void refreshElementCount() {
        // Only extent method 1 recomputes the extent from the elements; release runs in the
        // finally block even if the computation throws. The menus refresh afterwards on the event
        // thread.
        final BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
        if (basin != null) {
            try {
                final BasinSchematicProperties view = basin.acquireModel().getSchematicProperties();
                if (view.getExtentMethod() == 1) {
                    view.computeExtent();
                }
            } finally {
                basin.release();
            }
        }
        SwingUtilities.invokeLater(this::updateMenus);
    }

    void refreshElementFlag() {
        refresh();
    }

    void refreshBasinControls() {
        updateBasinButtons();
        updateSubbasinButtons();
    }

    /**
     * Each analysis or component change refreshes the explorer and refills the compute list later.
     * Many add, remove and rename callbacks below funnel into this method and ignore the names
     * they are given.
     */
    void addAnalysisItem() {
        refreshExplorer();
        SwingUtilities.invokeLater(this::refreshComputeList);
    }

    void removeAnalysisItem() {
        addAnalysisItem();
    }

    void renameAnalysisItem(String oldName, String newName) {
        addAnalysisItem();
    }

    void addComponentItem() {
        addAnalysisItem();
    }

    void removeComponentItem() {
        addAnalysisItem();
    }

    void addParameterItem() {
        refreshExplorer();
    }

    void renameParameterItem() {
        refreshExplorer();
    }

    void addNamedData(String name) {
        refreshExplorer();
    }

    void removeRunItem() {
        addAnalysisItem();
    }

    void renameRunItem(String oldName, String newName) {
        addAnalysisItem();
    }

    void clearRunEntries() {
        addAnalysisItem();
    }

    void ensureDepthAreaFolder() {
        refreshExplorer();
    }

    void pruneDepthAreaFolder() {
        refreshExplorer();
    }

    void addDepthAreaNode(String name) {
        addAnalysisItem();
    }

    void removeDepthAreaNode(String name) {
        addAnalysisItem();
    }

    void renameDepthAreaNode(String oldName, String newName) {
        addAnalysisItem();
    }

    void updateDepthAreaNode(String name) {
        refreshExplorer();
    }

    void addEnsembleNodes() {
        addAnalysisItem();
    }

    void reloadEnsembleNodes() {
        addAnalysisItem();
    }

    void renameEnsembleNode(String oldName, String newName) {
        addAnalysisItem();
    }

    void removeAlternativeNode(String name) {
        addAnalysisItem();
    }

    void addAlternativeNode(String name) {
        addAnalysisItem();
    }

    void renameAlternativeNode(String oldName, String newName) {
        addAnalysisItem();
    }

    void updateAlternativeNode(String name) {
        refreshExplorer();
    }

    void renameOptimization(String oldName, String newName) {
        addAnalysisItem();
    }

    void renameComponentItem(String oldName, String newName) {
        addAnalysisItem();
    }

    /**
     * Called by the explorer once it closed the tabs of the project.
     */
    public void notifyProjectClosed() {
        // Title and menus are queued; the compute list is refilled only if this frame is still
        // Hms.hmsFrame() when the queued task runs.
        updateTitle();
        updateMenus();
        // with no project left, the compute list is emptied and disabled as at the start (not once the window shut down)
        SwingUtilities.invokeLater(() -> {
            if (Hms.hmsFrame() == this) {
                refreshComputeList();
            }
        });
    }

    void clearAlternativeDetails() {
        refreshExplorer();
    }

    void resetAlternatives() {
        addAnalysisItem();
    }

    void setViewMode(int mode) {
        if (explorer != null) {
            // The view mode is passed on only once the explorer exists.
            explorer.setViewMode(mode);
        }
    }
}
