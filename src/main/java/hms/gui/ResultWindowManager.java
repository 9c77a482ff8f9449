/*
 * Keeps track of the application's tool windows, editors and result windows so that each one opens
 * once, comes forward when it is asked for again, can be shown or hidden with the rest, and can be
 * flushed or closed before a save. Each single-instance window sits in its own field, guarded by
 * its own ReentrantLock. Most show methods call setVisible on that field and build the window in
 * the NullPointerException handler when it is null, either directly or through a task queued with
 * SwingUtilities.invokeLater. Result windows live in lists that focus methods search before an
 * open method builds a new window.
 */
package hms.gui;

import hms.Hms;
import hms.util.EventBus;
import hms.task.ProjectSaveTask;
import hms.gui.actions2.MainFrame;
import hms.gui.basin2.BasinDialog;
import hms.gui.evapotranspiration.EtDialog;
import hms.gui.reach.CharacteristicsDialog;
import hms.gui.base.BasinManagerDialog;
import hms.gui.forecast.ForecastPanelBase;
import hms.gui.forecast.ForecastParamDialog;
import hms.map.MapPanel;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import rma.swing.WindowUtilities;
import hms.gui.base.ControlManagerDialog;
import hms.gui.base.GageListDialog;
import hms.gui.base.GridDataController;
import hms.gui.base.GridDataDialog;
import hms.gui.base.PairedDataManager;
import hms.gui.base.ProjectListDialog;
import hms.gui.base.RunListDialog;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.forecast.ForecastChartDialog;
import hms.gui.forecast.ForecastCombinedDialog;
import hms.gui.forecast.JunctionDialog;
import hms.gui.forecast.PipeDialog;
import hms.gui.forecast.PumpDialog;
import hms.gui.forecast.ValveDialog;
import hms.gui.forecast.ZoneConfigDialog;
import hms.gui.forecast.ZoneConfigPanel;
import hms.model.ModelMethod;
import hms.model.blend.Forecast;
import hms.model.project.RunProject;
import java.awt.Dialog;
import java.awt.Frame;
import hms.gui.base.ForecastManagerWindow;
import hms.gui.base.ZonePanelDialog;
import hms.gui.forecast.ParamSettingsDialog;
import hms.gui.forecast.UnselectParametersDialog2;
import hms.map.BasinDataPanel;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;
import javax.swing.JFrame;
import hms.gui.basin2.PercolationChannelLossPanel;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import java.util.Arrays;
import java.util.HashSet;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin2.rename.RenameElementDialog;
import hms.gui.results.BaseResultFrame;
import hms.gui.results.CalibrationSummaryFrame;
import hms.gui.results.CalibrationSummaryFrame2;
import hms.gui.results.ElementSummaryDialog;
import hms.gui.results.ElementSummaryFrame;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.GlobalSummaryInternalFrame;
import hms.gui.results.JunctionSummaryFrame;
import hms.gui.results.ReachGraphBase;
import hms.gui.results.ReachSummaryDialog;
import hms.gui.results.ReachSummaryFrame;
import hms.gui.results.ResultSummaryFrame;
import hms.gui.results.SnowGraphWindow;
import hms.gui.results.SnowGraphWindowAlt;
import hms.gui.results.SummaryDialog;
import hms.gui.results.SummaryFrame;
import hms.gui.results.SummaryFrame2;
import hms.gui.results.SummaryFrame3;
import hms.gui.results.SummaryFrame4;
import hms.gui.results.SummaryFrame5;
import hms.gui.results.SummaryInternalFrame;
import hms.gui.results.SummaryPanelWindow;
import hms.gui.results.SummaryWindow;
import hms.gui.results.SummaryWindow2;
import hms.gui.results.TimeSeriesFrame;
import hms.gui.results.TimeSeriesInternalFrame;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import java.util.Objects;
import java.util.stream.Collectors;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.DivGraphFrame;
import hms.gui.results.DivTimeSeriesDialog;
import hms.gui.results.ForecastResultPanel;
import hms.gui.results.FrequencyCurveFrame;
import hms.gui.results.FrequencyResultWindow;
import hms.gui.results.GraphDialog;
import hms.gui.results.GraphInternalFrame2;
import hms.gui.results.JunctionGraphWindow;
import hms.gui.results.JunctionTimeSeriesFrame;
import hms.gui.results.ReachGraphWindow;
import hms.gui.results.ReachTimeSeriesDialog;
import hms.gui.results.ReachTimeSeriesFrame;
import hms.gui.results.ReachTimeSeriesFrame2;
import hms.gui.results.ResultGraphFrame;
import hms.gui.results.ResultsFrame;
import hms.gui.results.ResultsOpener;
import hms.gui.results.SinkGraphFrame;
import hms.gui.results.SinkGraphFrameAlt;
import hms.gui.results.SourceGraphFrame;
import hms.gui.results.SubGraphWindow;
import hms.gui.results.SummaryTableFrame3;
import hms.gui.results.SummaryTableFrame4;
import hms.gui.results.SummaryTableInternalFrame;
import hms.gui.results.TimeSeriesDialog;
import hms.gui.results.TimeSeriesDialog2;
import hms.gui.results.TimeSeriesDialog3;
import hms.gui.results.TimeSeriesFrame2;
import hms.gui.results.TimeSeriesFrame3;
import hms.gui.results.TimeSeriesFrame4;
import hms.gui.results.TimeSeriesFrame5;
import hms.gui.results.TimeSeriesFrameAlt;
import hms.gui.results.TimeSeriesTableDialog;
import hms.gui.results.TimeSeriesTableFrame;
import hms.gui.results.TimeSeriesWindow;
import java.awt.Rectangle;
import javax.swing.JInternalFrame;
import hms.gui.results.GraphInternalFrame;
import hms.gui.results.GraphResultsDialog;
import hms.gui.results.IndexedResultsGraph;
import hms.gui.results.ObjectiveFunctionFrame;
import hms.gui.results.ObjectiveFunctionPanel;
import hms.gui.results.OptParamSummaryFrame;
import hms.gui.results.OptParamSummaryFrameInternal;
import hms.gui.results.OptResultGraphFrame;
import hms.gui.results.OptimizationResultFrame;
import hms.gui.results.ResultsFrame2;
import hms.gui.results.SummaryTableFrame;
import hms.gui.results.SummaryTableFrame2;
import hms.gui.results.SummaryTableFrame5;
import hms.gui.results.UncertStatSampleFrame;
import hms.gui.results.UncertaintyGraphFrame;
import hms.gui.results.UncertaintyGraphInternalFrame;
import hms.gui.results.UncertaintyGraphInternalFrame2;
import hms.gui.results.UncertaintyGraphWindow;
import hms.model.data.SeriesType;
import hms.model.optimization.TrialProject;
import java.text.Collator;
import hms.gui.results.DepthAreaSummaryFrame;
import hms.gui.results.FrequencySummaryFrame;
import hms.gui.results.MonteCarloSummaryFrame;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.summary.StatisticType;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.montecarlo.Element2;
import hms.gui.results.EnsembleGraphDialog;
import hms.gui.results.EnsembleGraphFrame;
import hms.gui.results.EnsembleTableFrame;
import hms.gui.results.EnsembleTableInternalFrame;
import hms.model.ensemble.AnalysisPoint;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * One instance holds every window reference. A method that works on one window takes only that
 * window's lock, so opening one tool does not wait on another. All the locks are reentrant, so a
 * search method called from inside an open method on the same thread takes the lock again without
 * blocking.
 */
public class ResultWindowManager {

    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

    /**
     * The dialog that showBasinWindow builds on first use. It is guarded by basinLock rather than
     * by a lock named after the field; showBasinWindow, clearBasinWindow and closeBasinWindow all
     * take that lock.
     */
    private SpecialSelectDialog specialSelectDialog = null;

    /**
     * Guards specialSelectDialog. Because the lock is reentrant, a callback on the same thread
     * into clearBasinWindow while closeBasinWindow holds it would not deadlock.
     */
    private final ReentrantLock basinLock = new ReentrantLock();

    /**
     * The basin data window that showMapWindow builds. It is guarded by mapLock. closeMapWindow
     * nulls the field in a finally block whether or not the window existed.
     */
    private hms.map.BasinDataPanel map = null;

    private final ReentrantLock mapLock = new ReentrantLock();

    /**
     * The zone configuration window. It is built later by a queued ShowMainPanelTask and is
     * guarded by modelLock in the open, clear and close methods.
     */
    hms.gui.forecast.ZoneConfigDialog zoneConfigDialog = null;

    private final ReentrantLock modelLock = new ReentrantLock();

    /**
     * The summary window. It is built later by a queued ShowSummaryTask and is guarded by
     * summaryLock.
     */
    hms.gui.forecast.ForecastSummaryWindow summaryWindow = null;

    private final ReentrantLock summaryLock = new ReentrantLock();

    /**
     * The panel that showCompPointDialog builds. All of its methods lock compPointDialogLock,
     * which is declared further down.
     */
    private hms.gui.forecast.ZoneConfigPanel compPointDialog = null;

    private final ReentrantLock zoneConfigLock = new ReentrantLock();

    /**
     * Built on the event thread by ProjectWindowOpener and reset by forgetBreakPointsManager. It
     * is guarded by breakPointsManagerLock.
     */
    BasinManagerDialog breakPointsManager = null;

    private final ReentrantLock breakPointsManagerLock = new ReentrantLock();

    /**
     * A GisFeatureWizard built by showGeoreferenceWizard with a mode argument of 0. The import
     * wizard two fields down is a separate GisFeatureWizard built with 1, so the two never share
     * an instance.
     */
    private GisFeatureWizard georeferenceWizard = null;

    private final ReentrantLock georeferenceWizardLock = new ReentrantLock();

    /**
     * The mesh wizard. showTwoDMeshWizard builds it only when a basin model is passed in; closeAll
     * and closeTwoDMeshWizard null it.
     */
    private CreateTwoDMeshWizard twoDMeshWizard = null;

    private final ReentrantLock twoDMeshWizardLock = new ReentrantLock();

    private GisFeatureWizard gisImportWizard = null;

    private final ReentrantLock gisImportWizardLock = new ReentrantLock();

    private GisExportWizard gisExportWizard = null;

    private final ReentrantLock gisExportWizardLock = new ReentrantLock();

    private TerrainDataWizard terrainDataWizard = null;

    private final ReentrantLock terrainDataWizardLock = new ReentrantLock();

    private HdfImportWizard hdfImportWizard = null;

    private final ReentrantLock hdfImportWizardLock = new ReentrantLock();

    private GridCellWizard gridCellFileWizard = null;

    private final ReentrantLock gridCellFileWizardLock = new ReentrantLock();

    private TerrainReconditionerWizard terrainReconditionerWizard = null;

    private final ReentrantLock terrainReconditionerWizardLock = new ReentrantLock();

    private CoordSystemDialog coordSystemDialog = null;

    private final ReentrantLock coordSystemDialogLock = new ReentrantLock();

    hms.gui.base.GridDataController basinManager = null;

    private final ReentrantLock basinManagerLock = new ReentrantLock();

    hms.gui.base.ProjectListDialog metManager = null;

    private final ReentrantLock metManagerLock = new ReentrantLock();

    hms.gui.base.ControlManagerDialog controlManagerDialog = null;

    private final ReentrantLock controlManagerDialogLock = new ReentrantLock();

    hms.gui.base.GageListDialog gageListDialog = null;

    private final ReentrantLock gageListDialogLock = new ReentrantLock();

    hms.gui.base.PairedDataManager pairedDataManager = null;

    private final ReentrantLock pairedDataManagerLock = new ReentrantLock();

    hms.gui.base.GridDataDialog gridDataDialog = null;

    private final ReentrantLock gridDataDialogLock = new ReentrantLock();

    hms.gui.base.GridDataHandler terrainManager = null;

    private final ReentrantLock terrainManagerLock = new ReentrantLock();

    hms.gui.base.RunListDialog runListDialog = null;

    private final ReentrantLock runListDialogLock = new ReentrantLock();

    private ProjectView createRunWizard = null;

    private final ReentrantLock createRunWizardLock = new ReentrantLock();

    private ProjectPropertiesWindow runEditorWindow = null;

    private final ReentrantLock runEditorWindowLock = new ReentrantLock();

    hms.gui.base.ZonePanelDialog settingsPanel = null;

    private final ReentrantLock settingsPanelLock = new ReentrantLock();

    private FlowChartDialog toolWindow = null;

    private final ReentrantLock toolWindowLock = new ReentrantLock();

    private MapMenu trialEditor = null;

    private final ReentrantLock trialEditorLock = new ReentrantLock();

    hms.gui.base.ForecastManagerWindow forecastManagerWindow = null;

    private final ReentrantLock forecastManagerWindowLock = new ReentrantLock();

    private ForecastWizard forecastWizard = null;

    private final ReentrantLock forecastWizardLock = new ReentrantLock();

    private ForecastEditorFrame forecastEditor = null;

    private final ReentrantLock forecastEditorLock = new ReentrantLock();

    private NodeMenu depthAreaEditor = null;

    private final ReentrantLock depthAreaEditorLock = new ReentrantLock();

    private FeaturePopup uncertaintyEditor = null;

    private final ReentrantLock uncertaintyEditorLock = new ReentrantLock();

    private hms.gui.forecast.PumpDialog pumpDialog = null;

    private final ReentrantLock pumpDialogLock = new ReentrantLock();

    /**
     * The open forecast parameter dialogs, at most one per ModelMethod because showChildDialog
     * checks isChildDialogOpen first. The list is guarded by childLock and pruned through
     * removeChildDialog.
     */
    private final Vector<hms.gui.forecast.ForecastParamDialog> childWindows = new Vector<>();

    private final ReentrantLock childLock = new ReentrantLock();

    /**
     * The open ForecastPanelBase windows. They are found by parameter key through
     * focusExistingWindow(ModelMethod) and guarded by openSecondaryDialogsLock.
     */
    private final Vector<hms.gui.forecast.ForecastPanelBase> openSecondaryDialogs = new Vector<>();

    private final ReentrantLock openSecondaryDialogsLock = new ReentrantLock();

    private hms.gui.forecast.ForecastCombinedDialog combinedDialog = null;

    private final ReentrantLock combinedDialogLock = new ReentrantLock();

    private hms.gui.forecast.ForecastChartDialog chartDialog = null;

    private final ReentrantLock chartDialogLock = new ReentrantLock();

    private hms.gui.forecast.ParamSettingsDialog paramSettingsDialog = null;

    private final ReentrantLock paramSettingsDialogLock = new ReentrantLock();

    private hms.gui.forecast.UnselectParametersDialog2 unselectParametersDialog = null;

    private final ReentrantLock unselectParametersDialogLock = new ReentrantLock();

    hms.gui.base.ElementResultViewer barView = null;

    private final ReentrantLock elementResultViewerLock = new ReentrantLock();

    private CurveProperties lineStylesWindow = null;

    private final ReentrantLock lineStylesLock = new ReentrantLock();

    private hms.gui.forecast.PipeDialog pipeDialog = null;

    private final ReentrantLock pipeDialogLock = new ReentrantLock();

    private hms.gui.forecast.ValveDialog valveDialog = null;

    private final ReentrantLock valveDialogLock = new ReentrantLock();

    private hms.gui.forecast.JunctionDialog junctionDialog = null;

    private final ReentrantLock junctionDialogLock = new ReentrantLock();

    hms.gui.base.GraphOptionsDialog boundaryPanel = null;

    private final ReentrantLock boundaryPanelLock = new ReentrantLock();

    private ElementBalloonDialog balloonWindow = null;

    private final ReentrantLock balloonLock = new ReentrantLock();

    hms.gui.base.FrequencyAnalysisDialog frequencyDialog = null;

    private final ReentrantLock frequencyDialogLock = new ReentrantLock();

    private FrequencyAnalysisWizard frequencyWizard = null;

    private final ReentrantLock frequencyWizardLock = new ReentrantLock();

    private FrequencyEditorDialog frequencyEditor = null;

    private final ReentrantLock frequencyEditorLock = new ReentrantLock();

    hms.gui.base.EnsembleAnalysisDialog ensembleDialog = null;

    private final ReentrantLock ensembleDialogLock = new ReentrantLock();

    private EnsembleAnalysisWizard ensembleWizard = null;

    private final ReentrantLock ensembleWizardLock = new ReentrantLock();

    private EnsembleEditorFrame ensembleEditor = null;

    private final ReentrantLock ensembleEditorLock = new ReentrantLock();

    private TextEntryDialog historyDialog = null;

    private final ReentrantLock historyDialogLock = new ReentrantLock();

    private ErrorDialog errorWindow = null;

    private final ReentrantLock errorLock = new ReentrantLock();

    private ReachTableEoawDialog reachTableDialog = null;

    private final ReentrantLock reachTableLock = new ReentrantLock();

    private HmsProgramSettings featureHistoryPanel = null;

    private final ReentrantLock featureHistoryLock = new ReentrantLock();

    /**
     * Created once, in the constructor, from this manager and the engine returned by
     * Hms.hmsEngine().
     */
    private ProgressWindow progressWindow;

    /**
     * The basin table dialogs built by the openWindow overloads. focusExistingWindow and
     * focusOpenEditor search it, and closeBasinDialogs and unregisterWindow change it, all while
     * holding basinDialogsLock.
     */
    private final Vector<hms.gui.basin2.BasinDialog> basinDialogs = new Vector<>();

    private final ReentrantLock basinDialogsLock = new ReentrantLock();

    /**
     * The element editors opened by openMapView, matched by basin name and element name. The list
     * is guarded by basinViewsLock; hideMapViews hides the editors but keeps them listed.
     */
    private final Vector<ElementEditor> basinViews = new Vector<>();

    private final ReentrantLock basinViewsLock = new ReentrantLock();

    /**
     * The result windows built by the open and create methods below. Every addition in this class
     * happens while windowLock is held, and the result focus methods search the list under that
     * same lock.
     */
    private final Vector<hms.gui.DialogClient> resultWindows = new Vector<>();

    private final ReentrantLock windowLock = new ReentrantLock();

    /**
     * A synchronized list. saveProject calls refresh on each entry before anything else is saved.
     */
    private final List<EtDialog> etDialogs = Collections.synchronizedList(new ArrayList<>());

    /**
     * A synchronized list. removeListener(CharacteristicsDialog) removes entries from it.
     */
    private final List<CharacteristicsDialog> characteristicsDialogs = Collections.synchronizedList(new ArrayList<>());

    /**
     * A synchronized list. saveProject calls applyChanges on each entry during its flush pass.
     */
    private final List<hms.gui.basin.table.ElementEditorFrame> elementEditors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Filled by addRefreshListener and emptied by removeListener(DataSourceDialog). saveProject
     * calls saveAll on each entry. Collections.synchronizedList makes each add and remove atomic,
     * and its forEach holds the list's own lock for the whole pass.
     */
    private final List<hms.gui.datasource.DataSourceDialog> dataSourceDialogs = Collections.synchronizedList(new ArrayList<>());

    public ResultWindowManager() {
        // Only the progress window is built eagerly. Every other window is created lazily by its
        // show or open method.
        progressWindow = new ProgressWindow(this, Hms.hmsEngine());
    }

    final Project getProject() {
        // The project is read fresh from the registry on each call and not cached, so a project
        // opened or closed elsewhere takes effect at once.
        return hms.model.data.ProjectDataRegistry.getProject();
    }

    final boolean hasProject() {
        // hasProject treats a null result from getProject as no open project. Most show methods
        // use it to decide whether to build a missing window.
        boolean found = false;
        if (getProject() != null) {
            found = true;
        }
        return found;
    }

    protected boolean isFrameVisible() {
        // Reports whether the main frame exists and is showing. When Hms.hmsFrame() returns null,
        // the call to isVisible throws NullPointerException, which is caught and leaves the answer
        // false. This lets the check run before the frame is built or when running without it.
        boolean found = false;
        try {
            if (Hms.hmsFrame().isVisible()) {
                found = true;
            }
        } catch (NullPointerException ex) {
        }

        return found;
    }

    protected boolean isToolbarProjectOpen() {
        // Uses the same null-tolerant pattern as isFrameVisible, applied to
        // MainToolbar.hasOpenProject. showMapWindow relies on it to decide whether a map window
        // may be built.
        boolean found = false;
        try {
            if (hms.gui.actions2.MainToolbar.hasOpenProject()) {
                found = true;
            }
        } catch (NullPointerException ex) {
        }

        return found;
    }

    private JDesktopPane getDesktopPane() {
        // Returns null whenever the main frame is not visible. Callers that build internal frames
        // test for null and then open nothing; arrangeWindows calls it only after isFrameVisible
        // has returned true.
        if (!isFrameVisible()) {
            return null;
        }
        return Hms.hmsFrame().getDesktopManager().getDesktopPane();
    }

    /**
     * Flushes pending edits from every open editor into the model, then optionally saves. The
     * order matters. Table panels, ET dialogs, element editors and data source dialogs go first,
     * followed by releaseResources, the main editor panel, the comp point panel, closeAllDialogs
     * and releaseWindows, so the save task sees current values. The return value is the save
     * task's Integer, or 0 when save is false, no project is open, or the wait fails.
     */
    public int saveProject(boolean save) {
        hms.gui.basin2.BaseTablePanel.applyAllChanges();
        etDialogs.forEach(EtDialog::refresh);
        elementEditors.forEach(hms.gui.basin.table.ElementEditorFrame::applyChanges);
        dataSourceDialogs.forEach(hms.gui.datasource.DataSourceDialog::saveAll);
        // releaseResources asks the open editors to save or apply their edits. It does not close
        // any window.
        releaseResources();
        // The main frame or its editor panel may be null, for example before the frame exists. The
        // NullPointerException is swallowed so that saving still goes ahead.
        try {
            Hms.hmsFrame().getEditorPanel().applyEdits();
        } catch (NullPointerException npe) {
        }
        applyCompPointDialogChanges();
        // closeAllDialogs applies edits in the active forecast parameter dialogs and in the pipe,
        // valve and pump dialogs, and leaves them open. releaseWindows then does the same for the
        // text entry, error and reach table dialogs.
        closeAllDialogs();
        releaseWindows();
        int result = 0;
        // Every flush step above runs even when save is false. Callers can use saveProject(false)
        // to push edits into the model without writing the project.
        if (save) {
            Project project = hms.model.data.ProjectDataRegistry.getProject();
            if (project != null) {
                // The save runs as a ProjectSaveTask submitted through EventBus.submitSerial. get
                // blocks this thread until the task completes, so the return value reflects the
                // finished save.
                Future future = EventBus.submitSerial(new ProjectSaveTask(project));
                try {
                    result = (Integer) future.get();
                } catch (InterruptedException | ExecutionException ex) {
                    // The interrupt flag is set again so that callers further up can see the
                    // interruption. An ExecutionException is only logged. In both cases result
                    // stays 0.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    logger.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }
        return result;
    }

    /**
     * Shows or hides every window this manager holds, starting with the main frame. Each
     * single-window field is null until its window is opened, so each call sits in its own try
     * block that swallows NullPointerException, and one missing window does not stop the rest. The
     * list-held windows are looped over directly, without taking their locks.
     */
    public void setAllVisible(boolean visible) {

        try {
            // The main frame is handled first, so with visible false it is hidden before its
            // dialogs; with visible true it appears before them.
            Hms.hmsFrame().setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            specialSelectDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            map.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            zoneConfigDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            summaryWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            compPointDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            breakPointsManager.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            georeferenceWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gisImportWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gisExportWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gridCellFileWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            terrainReconditionerWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            terrainDataWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            basinManager.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            metManager.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            controlManagerDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gageListDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            pairedDataManager.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gridDataDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            terrainManager.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            runListDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            createRunWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            runEditorWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            settingsPanel.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            toolWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            trialEditor.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            forecastManagerWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            forecastWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            forecastEditor.setVisible(visible);
        } catch (NullPointerException npe) {
        }

        try {
            pumpDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        // The lists need no null guard because they are final and start empty; an empty list just
        // skips its loop.
        for (ForecastParamDialog forecast : childWindows) {
            forecast.setVisible(visible);
        }

        try {
            pipeDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            valveDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            junctionDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        for (ForecastPanelBase panel : openSecondaryDialogs) {
            panel.setVisible(visible);
        }

        try {
            combinedDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            chartDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            paramSettingsDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            unselectParametersDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            barView.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            lineStylesWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            depthAreaEditor.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            boundaryPanel.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            balloonWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            uncertaintyEditor.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            frequencyDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            frequencyWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            frequencyEditor.setVisible(visible);
        } catch (NullPointerException npe) {
        }

        try {
            ensembleDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            ensembleWizard.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            ensembleEditor.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            historyDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            errorWindow.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            reachTableDialog.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            featureHistoryPanel.setVisible(visible);
        } catch (NullPointerException npe) {
        }
        // The basin table dialogs and the element editors are handled last, after all the
        // single-instance windows.
        for (BasinDialog dialog : basinDialogs) {
            dialog.setVisible(visible);
        }
        for (ElementEditor view : basinViews) {
            view.setVisible(visible);
        }

    }

    /**
     * Closes or disposes almost every tool window and editor, so that each is rebuilt from current
     * project state the next time it is shown. Each single-window close or dispose method called
     * here nulls its field in a finally block, so a window that was never opened, or was already
     * closed, is passed over without error.
     */
    public void refreshAll() {
        // Each close call takes only its own window's lock and releases it before the next call,
        // so no two of these locks are held together during the pass.
        closeBasinManager();
        closeMapWindow();
        closeBasinWindow();
        closeCompPointDialog();
        closeControlManagerDialog();
        // Element editors are only hidden here. They stay in basinViews, and openMapView can bring
        // them back.
        hideMapViews();
        closeCoordSystemDialog();
        closeTerrainManager();
        closeTerrainDataWizard();
        closeGageListDialog();
        closeBasinDialogs();
        closeGridDataDialog();
        closeMetManager();
        closePairedDataManager();
        closeSummaryWindow();
        closeResultWindows();

        closeRunListDialog();
        closeCreateRunWizard();
        closeZonePanel();

        disposeFlowChartWindow();
        disposeResultViewer();
        disposeCurvePropertiesWindow();
        disposeForecastManagerWindow();
        disposeForecastWizard();

        closeZoneConfigDialog();
        disposeGraphOptionsWindow();
        disposeBalloonWindow();
        disposeFrequencyAnalysisWindow();
        disposeFrequencyWizard();
        disposeEnsembleAnalysisWindow();
        disposeEnsembleWizard();
        closeRunEditorWindow();
        closeTrialEditor();
        closeDepthAreaEditor();
        // openCoreViews, called in the middle of this sequence, closes the forecast editing
        // dialogs.
        openCoreViews();
        closeUncertaintyEditor();
        closeEnsembleEditorFrame();
        closeReachTableDialog();
        closeTextEntryDialog();
        closeErrorDialog();
        closeToolsDialog();
    }

    /**
     * Closes the forecast editing dialogs: pump, pipe, combined, the per-method parameter dialogs,
     * the editor, parameter settings, unselect parameters, chart, the secondary panels, valve and
     * junction. refreshAll is the only caller shown.
     */
    private void openCoreViews() {
        closePumpDialog();
        closePipeDialog();
        closeForecastCombinedDialog();
        closeChildDialogs();
        closeForecastEditor();
        closeParamSettingsDialog();
        closeUnselectParametersDialog();
        closeChartDialog();
        closeSecondaryDialogs();
        closeValveDialog();
        closeJunctionDialog();
    }

    /**
     * A shorter close pass than refreshAll. It covers the basin, map, zone configuration and
     * summary windows, the comp point panel, the basin dialogs, the GIS, grid cell and terrain
     * data wizards, the coordinate system dialog and the mesh wizard. Element editors are hidden
     * rather than closed.
     */
    public void closeAll() {
        closeBasinWindow();
        closeMapWindow();
        closeZoneConfigDialog();
        closeSummaryWindow();
        closeCompPointDialog();
        closeBasinDialogs();
        // As in refreshAll, element editors are hidden and stay listed in basinViews.
        hideMapViews();
        closeGeoreferenceWizard();
        closeGisImportWizard();
        closeGisExportWizard();
        closeGridCellFileWizard();
        closeTerrainDataWizard();
        closeCoordSystemDialog();
        closeTwoDMeshWizard();
    }

    /**
     * Called from saveProject. Every open element editor applies its tabs, and each open
     * single-instance editor saves or applies its edits. A null editor field throws
     * NullPointerException inside its own try block and is skipped, so each step is independent of
     * the others.
     */
    private void releaseResources() {
        for (int i = 0; i < basinViews.size(); i++) {
            basinViews.get(i).applyTabs();
        }
        // The forecast, run, trial, depth-area and uncertainty editors use saveEdits, while the
        // frequency and ensemble editors below use applyEdits and applyChanges.
        try {
            forecastEditor.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            runEditorWindow.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            trialEditor.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            depthAreaEditor.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            uncertaintyEditor.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            frequencyEditor.applyEdits();
        } catch (NullPointerException npe) {
        }

        // This step tests for null first, so its handler only sees a NullPointerException thrown
        // inside applyChanges itself, and that one is logged rather than ignored.
        try {
            if (ensembleEditor != null) {
                ensembleEditor.applyChanges();
            }
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Returns the element editor for one basin element, reusing an open one or building a new one.
     * A null or empty name returns null. The basin comes from getBasinProxy and is released once
     * the element turns out to be missing, or after the editor has been found or built. Names are
     * compared with DataUtil's collator, not with String.equals.
     */
    public ElementEditor openMapView(String basinName, String elementName, Point pt) {
        ElementEditor mapView = null;
        // The name checks run before any lookup or lock, so invalid input costs nothing.
        if (basinName == null || basinName.length() < 1) {
            return null;
        }

        if (elementName == null || elementName.length() < 1) {
            return null;
        }

        BasinModel3 basin = null;
        try {
            basin = getProject().getBasinProxy(basinName);
            if (basin == null) {
                return null;
            }

            // A missing element releases the proxy before returning null, so the basin is not left
            // held.
            Object obj = basin.getElements().getElement(elementName);
            if (obj == null) {
                basin.release();
                return null;
            }
        } catch (NullPointerException npe) {
        }

        // The lock covers both the search and the creation, so two threads asking for the same
        // element cannot both miss the search and build two editors.
        basinViewsLock.lock();
        try {
            // isMapViewOpen also brings the match to front, and the loop below then finds the same
            // editor to return. Because basinViewsLock is reentrant, the nested call takes it
            // again without blocking.
            if (isMapViewOpen(basinName, elementName)) {
                for (int i = 0; i < basinViews.size(); i++) {
                    try {
                        ElementEditor mv = basinViews.get(i);
                        if (DataUtil.getCollator().equals(mv.getBasinName(), basinName) && DataUtil.getCollator().equals(mv.getElementName(), elementName)) {
                            mapView = mv;
                            break;
                        }
                    } catch (ClassCastException cce) {
                    }
                }
            } else {
                mapView = new ElementEditor(basin, elementName, pt);
                // The editor is registered while the lock is still held and before buildTabs runs,
                // so another thread asking for this element waits and then finds it.
                basinViews.add(mapView);
                mapView.buildTabs();
                WindowUtilities.toFront(mapView);
            }
            // The proxy is released in both branches, after the editor has been found or built.
            basin.release();
            return mapView;
        } finally {
            basinViewsLock.unlock();
        }
    }

    /**
     * Searches basinViews for collator-equal basin and element names. As a side effect it brings
     * the first match to front. An empty list gives false without a search.
     */
    public boolean isMapViewOpen(String basinName, String elementName) {
        boolean found = false;
        basinViewsLock.lock();
        try {
            // ClassCastException is caught for each entry, so an entry that is not an
            // ElementEditor does not end the search.
            if (basinViews.size() > 0) {
                for (int i = 0; i < basinViews.size(); i++) {
                    try {
                        ElementEditor mv = basinViews.get(i);
                        if (DataUtil.getCollator().equals(mv.getBasinName(), basinName) && DataUtil.getCollator().equals(mv.getElementName(), elementName)) {
                            found = true;
                            WindowUtilities.toFront(mv);
                            break;
                        }
                    } catch (ClassCastException cce) {
                    }
                }
            }
            return found;
        } finally {
            basinViewsLock.unlock();
        }
    }

    /**
     * Drops an editor from basinViews under its lock. After this, openMapView builds a fresh
     * editor for that element instead of finding this one.
     */
    public void removeMapView(ElementEditor mv) {
        basinViewsLock.lock();
        try {
            basinViews.remove(mv);
        } finally {
            basinViewsLock.unlock();
        }
    }

    /**
     * Hides every element editor but keeps them listed, so openMapView still finds and reuses
     * them.
     */
    public void hideMapViews() {
        basinViewsLock.lock();
        try {
            if (basinViews.size() > 0) {
                // The loop runs over a copy, so a setVisible(false) that leads to removeMapView on
                // this thread does not shift the indices being walked.
                Vector mvs = new Vector(basinViews);
                for (int i = 0; i < mvs.size(); i++) {
                    try {
                        ((ElementEditor) mvs.get(i)).setVisible(false);
                    } catch (ClassCastException cce) {
                    }
                }
            }
        } finally {
            basinViewsLock.unlock();
        }
    }

    /**
     * Shows the SpecialSelectDialog, building it on first use with the main frame and the given
     * basin. The basin is only read when the dialog is built, so a later call with another basin
     * brings back the existing dialog unchanged.
     */
    public void showBasinWindow(final hms.model.basin.BasinModel3 basin) {
        basinLock.lock();
        try {
            // A null field throws right here, before toFront, which sends control to the creation
            // code in the handler.
            specialSelectDialog.setVisible(true);
            WindowUtilities.toFront(specialSelectDialog);
        } catch (NullPointerException npe) {
            // No dialog yet: create it on first use
            final MainFrame frame = Hms.hmsFrame();
            // initFields prepares the new dialog while basinLock is still held, so a concurrent
            // call waits and then finds it.
            specialSelectDialog = new SpecialSelectDialog(frame, basin);
            specialSelectDialog.initFields();
            WindowUtilities.toFront(specialSelectDialog);
        } finally {
            basinLock.unlock();
        }
    }

    /**
     * Forgets the dialog without closing it, so the next showBasinWindow builds a new one.
     */
    public void clearBasinWindow() {
        basinLock.lock();
        try {
            specialSelectDialog = null;
        } finally {
            basinLock.unlock();
        }
    }

    /**
     * Asks the dialog to close, then forgets it in finally whether it existed or not. A
     * NullPointerException thrown inside closeDialog is swallowed as well.
     */
    public void closeBasinWindow() {
        basinLock.lock();
        try {
            specialSelectDialog.closeDialog();
        } catch (NullPointerException npe) {
        } finally {
            specialSelectDialog = null;
            basinLock.unlock();
        }
    }

    /**
     * Shows the basin data window, building it only when the toolbar reports an open project. The
     * new window takes the basin currently held by the main frame's map panel, and scheduleRefresh
     * is called on it before it is brought to front.
     */
    public void showMapWindow() {
        mapLock.lock();
        try {
            map.setVisible(true);
            WindowUtilities.toFront(map);
        } catch (NullPointerException npe) {
            // Without an open project no window is built, and the field stays null until a later
            // call succeeds.
            if (!isToolbarProjectOpen()) {
                return;
            }
            final MainFrame frame = Hms.hmsFrame();
            final MapPanel panel = frame.getMapPanel();
            map = new hms.map.BasinDataPanel(frame, panel.getBasin());
            map.scheduleRefresh();
            WindowUtilities.toFront(map);
        } finally {
            mapLock.unlock();
        }
    }

    /**
     * Forgets the window without closing it, so the next showMapWindow builds a new one.
     */
    public void clearMapWindow() {
        mapLock.lock();
        try {
            map = null;
        } finally {
            mapLock.unlock();
        }
    }

    public void closeMapWindow() {
        mapLock.lock();
        try {
            // The field is nulled in finally whether closeLater ran or the window was null, so the
            // next show always starts from scratch.
            map.closeLater();
        } catch (NullPointerException npe) {
        } finally {
            map = null;
            mapLock.unlock();
        }
    }

    /**
     * When no panel exists, creation is deferred with invokeLater, so zoneConfigDialog is still null when
     * this returns. A second call before that task runs queues another task.
     */
    public void openZoneConfigDialog(final Window parent, final hms.model.basin.BasinModel3 basin) {
        modelLock.lock();
        try {
            zoneConfigDialog.setVisible(true);
            WindowUtilities.toFront(zoneConfigDialog);
        } catch (NullPointerException npe) {
            SwingUtilities.invokeLater(new ShowMainPanelTask(this, basin, parent));
        } finally {
            modelLock.unlock();
        }
    }

    /**
     * Forgets the panel without closing it, so the next openZoneConfigDialog queues a new
     * ShowMainPanelTask.
     */
    public void clearZoneConfigDialog() {
        modelLock.lock();
        try {
            zoneConfigDialog = null;
        } finally {
            modelLock.unlock();
        }
    }

    /**
     * zoneConfigDialog is cleared in finally even when no panel exists.
     */
    public void closeZoneConfigDialog() {
        modelLock.lock();
        try {
            zoneConfigDialog.closeWindow();
        } catch (NullPointerException npe) {
        } finally {
            zoneConfigDialog = null;
            modelLock.unlock();
        }
    }

    /**
     * Same deferred creation as openZoneConfigDialog. summaryWindow stays null until the queued task
     * has run.
     */
    public void showSummaryWindow(final Window parent, final hms.model.basin.BasinModel3 basin) {
        summaryLock.lock();
        try {
            summaryWindow.setVisible(true);
            WindowUtilities.toFront(summaryWindow);
        } catch (NullPointerException npe) {
            SwingUtilities.invokeLater(new ShowSummaryTask(this, basin, parent));
        } finally {
            summaryLock.unlock();
        }
    }

    /**
     * Forgets the summary window without closing it, so the next showSummaryWindow queues a new
     * ShowSummaryTask.
     */
    public void clearSummaryWindow() {
        summaryLock.lock();
        try {
            summaryWindow = null;
        } finally {
            summaryLock.unlock();
        }
    }

    /**
     * Closes the summary window if one is held. The field is then nulled in finally either way.
     */
    public void closeSummaryWindow() {
        summaryLock.lock();
        try {
            summaryWindow.closeWindow();
        } catch (NullPointerException npe) {
        } finally {
            summaryWindow = null;
            summaryLock.unlock();
        }
    }

  /**
   * Guards compPointDialog in showCompPointDialog, applyCompPointDialogChanges,
   * forgetCompPointDialog and closeCompPointDialog.
   */
  private final ReentrantLock compPointDialogLock = new ReentrantLock();
  /**
   * The wizard that showTerrainDataWizard builds and that its forget and close methods null, under
   * terrainDataWizardLock.
   */
  private TerrainDataWizard terrainDataWindow;
  private GridCellWizard gridCellWizard;
  private final ReentrantLock gridCellWizardLock = new ReentrantLock();
  /**
   * Built by showForecastCombinedDialog and guarded by forecastCombinedDialogLock.
   */
  private ForecastCombinedDialog forecastCombinedDialog;
  private final ReentrantLock forecastCombinedDialogLock = new ReentrantLock();
  private FrequencyEditorDialog frequencyEditorDialog;

  // The dialog is shown if it exists; a null dialog throws and is created in the catch block.
  public void showCompPointDialog(Window parent, BasinModel3 model, String id) {
    compPointDialogLock.lock();
    try {
      compPointDialog.setVisible(true);
      WindowUtilities.toFront(compPointDialog);
    }
    catch (NullPointerException e) {
      // Without a model, or with a null or empty id, nothing is built and the field stays null.
      // The return still runs the finally that unlocks.
      if (model == null || id == null || id.length() < 1) {
        return;
      }
      // The parent's type picks the constructor. A Frame or a Dialog becomes the owner, while null
      // or any other Window builds an unowned panel.
      if (parent == null) {
        compPointDialog = new ZoneConfigPanel(model, id);
      }
      else if (parent instanceof Frame) {
        compPointDialog = new ZoneConfigPanel((Frame) parent, model, id);
      }
      else if (parent instanceof Dialog) {
        compPointDialog = new ZoneConfigPanel((Dialog) parent, model, id);
      }
      else {
        compPointDialog = new ZoneConfigPanel(model, id);
      }
      // showDialog prepares and shows the new panel while the lock is held.
      compPointDialog.showDialog();
      WindowUtilities.toFront(compPointDialog);
    }
    finally {
      compPointDialogLock.unlock();
    }
  }

  /**
   * Called from saveProject, so that edits in an open comp point panel reach the model before the
   * save. The panel stays open.
   */
  private void applyCompPointDialogChanges() {
    compPointDialogLock.lock();
    try {
      // This applies changes but leaves compPointDialog set, unlike closeCompPointDialog. A null panel
      // makes it a no-op.
      compPointDialog.applyChanges();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      compPointDialogLock.unlock();
    }
  }

  /**
   * Forgets the panel without closing it, under the same lock as the other comp point methods. The
   * next show builds a new panel.
   */
  public void forgetCompPointDialog() {
    compPointDialogLock.lock();
    try {
      compPointDialog = null;
    }
    finally {
      compPointDialogLock.unlock();
    }
  }

  /**
   * Closes the comp point panel. refreshAll and closeAll both call it.
   */
  public void closeCompPointDialog() {
    compPointDialogLock.lock();
    try {
      compPointDialog.scheduleClose();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      // The finally block clears the field on every path: after a normal close, after the early
      // return for a null dialog, and after a NullPointerException thrown inside scheduleClose
      // itself. The next showCompPointDialog call therefore always builds a new dialog.
      compPointDialog = null;
      compPointDialogLock.unlock();
    }
  }


  /**
   * Shows the manager window. When there is none and a project is open, it queues
   * ProjectWindowOpener on the event thread, giving it this manager and the parent.
   */
  public void showBreakPointsManager(Window parent) {
    breakPointsManagerLock.lock();
    try {
      breakPointsManager.setVisible(true);
      WindowUtilities.toFront(breakPointsManager);
    }
    catch (NullPointerException e) {
      // With no project nothing is queued, so the call does nothing at all.
      if (!hasProject()) {
        return;
      }
      // The window is built later on the event thread, after this lock has been released, so
      // breakPointsManager is not assigned here. A second call made before the queued task runs still
      // finds it null and queues another opener.
      SwingUtilities.invokeLater(new ProjectWindowOpener(this, parent));
    }
    finally {
      breakPointsManagerLock.unlock();
    }
  }

  /**
   * Forgets the manager without closing it, so the next show queues a new opener.
   */
  public void forgetBreakPointsManager() {
    breakPointsManagerLock.lock();
    try {
      breakPointsManager = null;
    }
    finally {
      breakPointsManagerLock.unlock();
    }
  }


  /**
   * Shows the mesh wizard, building it from the given model when none is held. The model is only
   * read when building, so an existing wizard is reused even if another model is passed.
   */
  public void showTwoDMeshWizard(Window parent, BasinModel3 model) {
    twoDMeshWizardLock.lock();
    try {
      twoDMeshWizard.setVisible(true);
      WindowUtilities.toFront(twoDMeshWizard);
    }
    catch (NullPointerException e) {
      // A null model with no wizard held leaves the field null and opens nothing.
      if (model == null) {
        return;
      }
      if (parent == null) {
        twoDMeshWizard = new CreateTwoDMeshWizard(model);
      }
      else if (parent instanceof Frame) {
        twoDMeshWizard = new CreateTwoDMeshWizard((Frame) parent, model);
      }
      else if (parent instanceof Dialog) {
        twoDMeshWizard = new CreateTwoDMeshWizard((Dialog) parent, model);
      }
      else {
        twoDMeshWizard = new CreateTwoDMeshWizard(model);
      }
      // initComponents prepares the new wizard while twoDMeshWizardLock is held, so a concurrent
      // call waits and then reuses it.
      twoDMeshWizard.initComponents();
      WindowUtilities.toFront(twoDMeshWizard);
    }
    finally {
      twoDMeshWizardLock.unlock();
    }
  }

  /**
   * Forgets the wizard without closing it. The next show builds a new one.
   */
  public void forgetTwoDMeshWizard() {
    twoDMeshWizardLock.lock();
    try {
      twoDMeshWizard = null;
    }
    finally {
      twoDMeshWizardLock.unlock();
    }
  }

  /**
   * closeAll calls this. The field is nulled in finally even when closeWindow is never reached.
   */
  public void closeTwoDMeshWizard() {
    twoDMeshWizardLock.lock();
    try {
      twoDMeshWizard.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      twoDMeshWizard = null;
      twoDMeshWizardLock.unlock();
    }
  }


  /**
   * Builds a GisFeatureWizard with a mode argument of 1 when none is held and a model is given.
   * showGeoreferenceWizard builds a separate instance with 0.
   */
  public void showGisImportWizard(Window parent, BasinModel3 model) {
    gisImportWizardLock.lock();
    try {
      gisImportWizard.setVisible(true);
      WindowUtilities.toFront(gisImportWizard);
    }
    catch (NullPointerException e) {
      if (model == null) {
        return;
      }
      if (parent == null) {
        // An unowned wizard is built for a null parent, and also for any Window that is neither a
        // Frame nor a Dialog.
        gisImportWizard = new GisFeatureWizard(model, 1);
      }
      else if (parent instanceof Frame) {
        gisImportWizard = new GisFeatureWizard((Frame) parent, model, 1);
      }
      else if (parent instanceof Dialog) {
        gisImportWizard = new GisFeatureWizard((Dialog) parent, model, 1);
      }
      else {
        gisImportWizard = new GisFeatureWizard(model, 1);
      }
      gisImportWizard.showDialog();
      WindowUtilities.toFront(gisImportWizard);
    }
    finally {
      gisImportWizardLock.unlock();
    }
  }

  /**
   * Forgets the import wizard without closing it.
   */
  public void forgetGisImportWizard() {
    gisImportWizardLock.lock();
    try {
      gisImportWizard = null;
    }
    finally {
      gisImportWizardLock.unlock();
    }
  }

  /**
   * closeAll calls this. The field is cleared whether closeWindow ran or not.
   */
  public void closeGisImportWizard() {
    gisImportWizardLock.lock();
    try {
      gisImportWizard.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      gisImportWizard = null;
      gisImportWizardLock.unlock();
    }
  }


  /**
   * Has no model or project check: any call with no wizard held builds one, owned by the parent
   * only when that parent is a Frame or a Dialog.
   */
  public void showGisExportWizard(Window parent) {
    gisExportWizardLock.lock();
    try {
      gisExportWizard.setVisible(true);
      WindowUtilities.toFront(gisExportWizard);
    }
    catch (NullPointerException e) {
      if (parent == null) {
        gisExportWizard = new GisExportWizard();
      }
      else if (parent instanceof Frame) {
        gisExportWizard = new GisExportWizard((Frame) parent);
      }
      else if (parent instanceof Dialog) {
        gisExportWizard = new GisExportWizard((Dialog) parent);
      }
      else {
        gisExportWizard = new GisExportWizard();
      }
      // initFields prepares the new wizard before it is brought to front.
      gisExportWizard.initFields();
      WindowUtilities.toFront(gisExportWizard);
    }
    finally {
      gisExportWizardLock.unlock();
    }
  }

  public void forgetGisExportWizard() {
    gisExportWizardLock.lock();
    try {
      gisExportWizard = null;
    }
    finally {
      gisExportWizardLock.unlock();
    }
  }

  /**
   * Uses closeWizard, where the other wizards here use closeWindow. The field is cleared in
   * finally as usual.
   */
  public void closeGisExportWizard() {
    gisExportWizardLock.lock();
    try {
      gisExportWizard.closeWizard();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      gisExportWizard = null;
      gisExportWizardLock.unlock();
    }
  }


  /**
   * Builds its wizard into terrainDataWindow under terrainDataWizardLock, with no project check.
   */
  public void showTerrainDataWizard(Window parent) {
    terrainDataWizardLock.lock();
    try {
      terrainDataWindow.setVisible(true);
      WindowUtilities.toFront(terrainDataWindow);
    }
    catch (NullPointerException e) {
      // The owner dispatch works as in the other wizards: Frame, Dialog, or unowned.
      if (parent == null) {
        terrainDataWindow = new TerrainDataWizard();
      }
      else if (parent instanceof Frame) {
        terrainDataWindow = new TerrainDataWizard((Frame) parent);
      }
      else if (parent instanceof Dialog) {
        terrainDataWindow = new TerrainDataWizard((Dialog) parent);
      }
      else {
        terrainDataWindow = new TerrainDataWizard();
      }
      terrainDataWindow.initFields();
      WindowUtilities.toFront(terrainDataWindow);
    }
    finally {
      terrainDataWizardLock.unlock();
    }
  }

  /**
   * Forgets the terrain data wizard without closing it.
   */
  public void forgetTerrainDataWizard() {
    terrainDataWizardLock.lock();
    try {
      terrainDataWindow = null;
    }
    finally {
      terrainDataWizardLock.unlock();
    }
  }

  /**
   * refreshAll and closeAll both call this. The field is nulled whether or not a wizard was held.
   */
  public void closeTerrainDataWizard() {
    terrainDataWizardLock.lock();
    try {
      terrainDataWindow.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      terrainDataWindow = null;
      terrainDataWizardLock.unlock();
    }
  }


  /**
   * Same pattern as showGisImportWizard, with a mode argument of 0. A null model with no wizard
   * held leaves the field null.
   */
  public void showGeoreferenceWizard(Window parent, BasinModel3 model) {
    georeferenceWizardLock.lock();
    try {
      georeferenceWizard.setVisible(true);
      WindowUtilities.toFront(georeferenceWizard);
    }
    catch (NullPointerException e) {
      if (model == null) {
        return;
      }
      if (parent == null) {
        georeferenceWizard = new GisFeatureWizard(model, 0);
      }
      else if (parent instanceof Frame) {
        georeferenceWizard = new GisFeatureWizard((Frame) parent, model, 0);
      }
      else if (parent instanceof Dialog) {
        georeferenceWizard = new GisFeatureWizard((Dialog) parent, model, 0);
      }
      else {
        georeferenceWizard = new GisFeatureWizard(model, 0);
      }
      georeferenceWizard.showDialog();
      WindowUtilities.toFront(georeferenceWizard);
    }
    finally {
      georeferenceWizardLock.unlock();
    }
  }

  /**
   * Forgets the georeference wizard without closing it.
   */
  public void forgetGeoreferenceWizard() {
    georeferenceWizardLock.lock();
    try {
      georeferenceWizard = null;
    }
    finally {
      georeferenceWizardLock.unlock();
    }
  }

  /**
   * closeAll calls this. The field is cleared in finally on every path.
   */
  public void closeGeoreferenceWizard() {
    georeferenceWizardLock.lock();
    try {
      georeferenceWizard.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      georeferenceWizard = null;
      georeferenceWizardLock.unlock();
    }
  }


  /**
   * Returns the shown dialog so the caller can work with it, or null when no dialog exists and the
   * model is null. A return inside the try block still runs the finally, so the lock is released
   * on every path.
   */
  public CoordSystemDialog showCoordSystemDialog(Window parent, BasinModel3 model) {
    coordSystemDialogLock.lock();
    try {
      coordSystemDialog.setVisible(true);
      WindowUtilities.toFront(coordSystemDialog);
      // The existing dialog is returned as is, even if a different model was passed.
      return coordSystemDialog;
    }
    catch (NullPointerException e) {
      // Returning null tells the caller that nothing was shown.
      if (model == null) {
        return null;
      }
      if (parent == null) {
        coordSystemDialog = new CoordSystemDialog(model);
      }
      else if (parent instanceof Frame) {
        coordSystemDialog = new CoordSystemDialog((Frame) parent, model);
      }
      else if (parent instanceof Dialog) {
        coordSystemDialog = new CoordSystemDialog((Dialog) parent, model);
      }
      else {
        coordSystemDialog = new CoordSystemDialog(model);
      }
      coordSystemDialog.initFields();
      WindowUtilities.toFront(coordSystemDialog);
      return coordSystemDialog;
    }
    finally {
      coordSystemDialogLock.unlock();
    }
  }

  /**
   * Forgets the dialog without closing it.
   */
  public void forgetCoordSystemDialog() {
    coordSystemDialogLock.lock();
    try {
      coordSystemDialog = null;
    }
    finally {
      coordSystemDialogLock.unlock();
    }
  }

  /**
   * refreshAll and closeAll both call this. The field is cleared in finally.
   */
  public void closeCoordSystemDialog() {
    coordSystemDialogLock.lock();
    try {
      coordSystemDialog.closeDialog();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      coordSystemDialog = null;
      coordSystemDialogLock.unlock();
    }
  }


  /**
   * Shows the pump dialog, building it when none is held and a project is open. The project comes
   * from getProject at build time, and the forecast is only read then, so a later call with
   * another forecast shows the existing dialog.
   */
  public void showPumpDialog(Window parent, Forecast forecast) {
    pumpDialogLock.lock();
    try {
      pumpDialog.setVisible(true);
      WindowUtilities.toFront(pumpDialog);
    }
    catch (NullPointerException e) {
      // With no open project the call returns silently and leaves the field null.
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        // An unowned dialog is built for a null parent and for any parent that is neither a Frame
        // nor a Dialog.
        pumpDialog = new PumpDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        pumpDialog = new PumpDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        pumpDialog = new PumpDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        pumpDialog = new PumpDialog(getProject(), forecast);
      }
      pumpDialog.display();
      WindowUtilities.toFront(pumpDialog);
    }
    finally {
      pumpDialogLock.unlock();
    }
  }

  /**
   * Forgets the pump dialog without closing it.
   */
  public void forgetPumpDialog() {
    pumpDialogLock.lock();
    try {
      pumpDialog = null;
    }
    finally {
      pumpDialogLock.unlock();
    }
  }

  /**
   * Called from openCoreViews. It passes false to closeDialog, and the field is cleared in finally
   * either way.
   */
  public void closePumpDialog() {
    pumpDialogLock.lock();
    try {
      pumpDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      pumpDialog = null;
      pumpDialogLock.unlock();
    }
  }

  /**
   * Same shape as showPumpDialog, for the pipe dialog under pipeDialogLock.
   */
  public void showPipeDialog(Window parent, Forecast forecast) {
    pipeDialogLock.lock();
    try {
      pipeDialog.setVisible(true);
      WindowUtilities.toFront(pipeDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        pipeDialog = new PipeDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        pipeDialog = new PipeDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        pipeDialog = new PipeDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        pipeDialog = new PipeDialog(getProject(), forecast);
      }
      pipeDialog.display();
      WindowUtilities.toFront(pipeDialog);
    }
    finally {
      pipeDialogLock.unlock();
    }
  }

  public void forgetPipeDialog() {
    pipeDialogLock.lock();
    try {
      pipeDialog = null;
    }
    finally {
      pipeDialogLock.unlock();
    }
  }

  /**
   * Closes the pipe dialog. closeAllDialogs, by contrast, only applies its edits.
   */
  public void closePipeDialog() {
    pipeDialogLock.lock();
    try {
      pipeDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      pipeDialog = null;
      pipeDialogLock.unlock();
    }
  }

  /**
   * Same shape as showPumpDialog, for the valve dialog under valveDialogLock.
   */
  public void showValveDialog(Window parent, Forecast forecast) {
    valveDialogLock.lock();
    try {
      valveDialog.setVisible(true);
      WindowUtilities.toFront(valveDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        valveDialog = new ValveDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        valveDialog = new ValveDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        valveDialog = new ValveDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        valveDialog = new ValveDialog(getProject(), forecast);
      }
      valveDialog.display();
      WindowUtilities.toFront(valveDialog);
    }
    finally {
      valveDialogLock.unlock();
    }
  }

  public void forgetValveDialog() {
    valveDialogLock.lock();
    try {
      valveDialog = null;
    }
    finally {
      valveDialogLock.unlock();
    }
  }

  /**
   * Closes the valve dialog and clears the field.
   */
  public void closeValveDialog() {
    valveDialogLock.lock();
    try {
      valveDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      valveDialog = null;
      valveDialogLock.unlock();
    }
  }

  /**
   * Same shape as showPumpDialog, for the junction dialog under junctionDialogLock.
   */
  public void showJunctionDialog(Window parent, Forecast forecast) {
    junctionDialogLock.lock();
    try {
      junctionDialog.setVisible(true);
      WindowUtilities.toFront(junctionDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        junctionDialog = new JunctionDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        junctionDialog = new JunctionDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        junctionDialog = new JunctionDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        junctionDialog = new JunctionDialog(getProject(), forecast);
      }
      junctionDialog.display();
      WindowUtilities.toFront(junctionDialog);
    }
    finally {
      junctionDialogLock.unlock();
    }
  }

  public void forgetJunctionDialog() {
    junctionDialogLock.lock();
    try {
      junctionDialog = null;
    }
    finally {
      junctionDialogLock.unlock();
    }
  }

  /**
   * Closes the junction dialog and clears the field.
   */
  public void closeJunctionDialog() {
    junctionDialogLock.lock();
    try {
      junctionDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      junctionDialog = null;
      junctionDialogLock.unlock();
    }
  }

  /**
   * Builds a MapMenu for the trial at the given location when none is held and a project is open.
   * Otherwise it shows the held menu, whichever trial it was built for.
   */
  public void showTrialEditor(TrialProject element, Point location) {
    trialEditorLock.lock();
    try {
      trialEditor.setVisible(true);
      WindowUtilities.toFront(trialEditor);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      // location only matters here, when the menu is first built.
      trialEditor = new MapMenu(element, location);
      trialEditor.display();
      WindowUtilities.toFront(trialEditor);
    }
    finally {
      trialEditorLock.unlock();
    }
  }

  /**
   * Forgets the trial editor without closing it.
   */
  public void forgetTrialEditor() {
    trialEditorLock.lock();
    try {
      trialEditor = null;
    }
    finally {
      trialEditorLock.unlock();
    }
  }

  /**
   * refreshAll calls this. The field is cleared whether or not closeDialog ran.
   */
  public void closeTrialEditor() {
    trialEditorLock.lock();
    try {
      trialEditor.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      trialEditor = null;
      trialEditorLock.unlock();
    }
  }

  /**
   * Builds a NodeMenu for the depth-area analysis when none is held and a project is open. An
   * existing one is shown regardless of which node is passed.
   */
  public void showDepthAreaEditor(DepthAreaAnalysis node, Point location) {
    depthAreaEditorLock.lock();
    try {
      depthAreaEditor.setVisible(true);
      WindowUtilities.toFront(depthAreaEditor);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      depthAreaEditor = new NodeMenu(node, location);
      depthAreaEditor.display();
      WindowUtilities.toFront(depthAreaEditor);
    }
    finally {
      depthAreaEditorLock.unlock();
    }
  }

  /**
   * Forgets the depth-area editor without closing it.
   */
  public void forgetDepthAreaEditor() {
    depthAreaEditorLock.lock();
    try {
      depthAreaEditor = null;
    }
    finally {
      depthAreaEditorLock.unlock();
    }
  }

  /**
   * refreshAll calls this. The field is cleared in finally.
   */
  public void closeDepthAreaEditor() {
    depthAreaEditorLock.lock();
    try {
      depthAreaEditor.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      depthAreaEditor = null;
      depthAreaEditorLock.unlock();
    }
  }

  /**
   * Shows the properties window for run p. Runs are compared by reference, so an equal but
   * distinct RunProject object counts as another run and replaces the window.
   */
  public void showRunEditorWindow(RunProject p, Point location) {
    runEditorWindowLock.lock();
    try {
      if (runEditorWindow != null && runEditorWindow.run != p) {
        // The window held is another run's: it closes (and is forgotten) so p's is built below.
        runEditorWindow.closeDialog(true);
      }
      runEditorWindow.setVisible(true);
      WindowUtilities.toFront(runEditorWindow);
    }
    catch (NullPointerException e) {
      // The replacement path reaches this handler only once the held window has been cleared, so
      // no new window is built while the old one is still registered.
      if (!hasProject()) {
        return;
      }
      // hasProject gates creation even though p is passed in separately.
      runEditorWindow = new ProjectPropertiesWindow(p, location);
      runEditorWindow.display();
      WindowUtilities.toFront(runEditorWindow);
    }
    finally {
      runEditorWindowLock.unlock();
    }
  }

  /**
   * Forgets the run editor without closing it.
   */
  public void forgetRunEditorWindow() {
    runEditorWindowLock.lock();
    try {
      runEditorWindow = null;
    }
    finally {
      runEditorWindowLock.unlock();
    }
  }

  /**
   * Passes false to closeDialog, unlike the replacement path in showRunEditorWindow, which passes
   * true.
   */
  public void closeRunEditorWindow() {
    runEditorWindowLock.lock();
    try {
      runEditorWindow.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      runEditorWindow = null;
      runEditorWindowLock.unlock();
    }
  }


  /**
   * Holds its dialog in forecastCombinedDialog under forecastCombinedDialogLock. Like the pump
   * dialog, it is tied to the forecast given when it was built.
   */
  public void showForecastCombinedDialog(Window parent, Forecast forecast) {
    forecastCombinedDialogLock.lock();
    try {
      forecastCombinedDialog.setVisible(true);
      WindowUtilities.toFront(forecastCombinedDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        forecastCombinedDialog = new ForecastCombinedDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        forecastCombinedDialog = new ForecastCombinedDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        forecastCombinedDialog = new ForecastCombinedDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        forecastCombinedDialog = new ForecastCombinedDialog(getProject(), forecast);
      }
      forecastCombinedDialog.display();
      WindowUtilities.toFront(forecastCombinedDialog);
    }
    finally {
      forecastCombinedDialogLock.unlock();
    }
  }

  public void forgetForecastCombinedDialog() {
    forecastCombinedDialogLock.lock();
    try {
      forecastCombinedDialog = null;
    }
    finally {
      forecastCombinedDialogLock.unlock();
    }
  }

  /**
   * openCoreViews calls this. The field is cleared in finally.
   */
  public void closeForecastCombinedDialog() {
    forecastCombinedDialogLock.lock();
    try {
      forecastCombinedDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      forecastCombinedDialog = null;
      forecastCombinedDialogLock.unlock();
    }
  }

  /**
   * Shows the chart dialog, which is built from the forecast alone. The project check only decides
   * whether to build.
   */
  public void showChartDialog(Window parent, Forecast forecast) {
    chartDialogLock.lock();
    try {
      chartDialog.setVisible(true);
      WindowUtilities.toFront(chartDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        // No project object is passed, unlike the pump, pipe, valve and junction dialogs.
        chartDialog = new ForecastChartDialog(forecast);
      }
      else if (parent instanceof Frame) {
        chartDialog = new ForecastChartDialog((Frame) parent, forecast);
      }
      else if (parent instanceof Dialog) {
        chartDialog = new ForecastChartDialog((Dialog) parent, forecast);
      }
      else {
        chartDialog = new ForecastChartDialog(forecast);
      }
      chartDialog.display();
      WindowUtilities.toFront(chartDialog);
    }
    finally {
      chartDialogLock.unlock();
    }
  }

  public void forgetChartDialog() {
    chartDialogLock.lock();
    try {
      chartDialog = null;
    }
    finally {
      chartDialogLock.unlock();
    }
  }

  /**
   * Uses close() where its siblings use closeDialog(false). The field is cleared in finally either
   * way.
   */
  public void closeChartDialog() {
    chartDialogLock.lock();
    try {
      chartDialog.close();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      chartDialog = null;
      chartDialogLock.unlock();
    }
  }

  /**
   * Drops one parameter dialog from childWindows, so isChildDialogOpen stops finding it and
   * showChildDialog builds a new one for that method.
   */
  public void removeChildDialog(ForecastParamDialog dialog) {
    childLock.lock();
    try {
      childWindows.remove(dialog);
    }
    finally {
      childLock.unlock();
    }
  }

  /**
   * Closes every parameter dialog. refreshAll reaches it through openCoreViews.
   */
  public void closeChildDialogs() {
    childLock.lock();
    try {
      if (childWindows.size() > 0) {
        // The copy lets closeDialog lead to removeChildDialog on this thread, which takes the
        // reentrant childLock again and shrinks childWindows without disturbing the loop.
        Vector<ForecastParamDialog> oldList = new Vector<ForecastParamDialog>(childWindows);
        for (int i = 0; i < oldList.size(); i++) {
          try {
            ForecastParamDialog box = (ForecastParamDialog) oldList
                .get(i);
            box.closeDialog(false);
          }
          catch (ClassCastException e) {
          }
        }
      }
    }
    finally {
      childLock.unlock();
    }
  }

  /**
   * Opens one ForecastParamDialog per ModelMethod. The check and the add happen under a single
   * hold of childLock, so two callers cannot both add a dialog for the same method.
   */
  public void showChildDialog(Forecast forecast, ModelMethod me) {
    childLock.lock();
    try {
      if (!hasProject()) {
        return;
      }
      // isChildDialogOpen takes the reentrant lock again and, when it finds a match, brings that
      // dialog to front instead of building one.
      if (!isChildDialogOpen(me)) {
        ForecastParamDialog dialog = new ForecastParamDialog(getProject(), forecast, me);
        childWindows.add(dialog);
        dialog.initUi();
        WindowUtilities.toFront(dialog);
      }
    }
    finally {
      childLock.unlock();
    }
  }

  /**
   * Matches dialogs with getForecastSpec().equals(me) and brings the first match to front. It
   * searches a copy of childWindows and returns false when the list is empty.
   */
  public boolean isChildDialogOpen(ModelMethod me) {
    boolean ret = false;
    childLock.lock();
    try {
      if (childWindows.size() > 0) {
        Vector<ForecastParamDialog> oldList = new Vector<ForecastParamDialog>(childWindows);
        for (ForecastParamDialog dialog : oldList) {
          if (dialog.getForecastSpec().equals(me)) {
            WindowUtilities.toFront(dialog);
            ret = true;
            break;
          }
        }
      }
    }
    finally {
      childLock.unlock();
    }
    return ret;
  }

  /**
   * Drops one secondary panel, so focusExistingWindow stops finding it.
   */
  public void removeSecondaryDialog(ForecastPanelBase dialog) {
    openSecondaryDialogsLock.lock();
    try {
      openSecondaryDialogs.remove(dialog);
    }
    finally {
      openSecondaryDialogsLock.unlock();
    }
  }

  /**
   * Closes every secondary panel, iterating over a copy so that removals during a close do not
   * disturb the loop.
   */
  public void closeSecondaryDialogs() {
    openSecondaryDialogsLock.lock();
    try {
      if (openSecondaryDialogs.size() > 0) {
        Vector<ForecastPanelBase> oldList = new Vector<ForecastPanelBase>(openSecondaryDialogs);
        for (int i = 0; i < oldList.size(); i++) {
          try {
            ForecastPanelBase box = (ForecastPanelBase) oldList
                .get(i);
            box.close();
          }
          catch (ClassCastException e) {
          }
        }
      }
    }
    finally {
      openSecondaryDialogsLock.unlock();
    }
  }

  /**
   * Opens one ForecastPanelBase per parameter key when a project is open.
   */
  public void showSecondaryDialog(Window parent, Forecast forecast,
                                  ModelMethod me) {
    openSecondaryDialogsLock.lock();
    try {
      if (!hasProject()) {
        return;
      }
      // focusExistingWindow takes the same reentrant lock again and brings a matching panel to
      // front.
      if (!focusExistingWindow(me)) {
        ForecastPanelBase dialog = null;
        // Only a Frame or a Dialog parent produces a panel. A null parent or any other Window
        // leaves dialog null, and nothing opens, with no error.
        if (parent instanceof Frame) {
          dialog = new ForecastPanelBase((Frame) parent, forecast, me);
        }
        else if (parent instanceof Dialog) {
          dialog = new ForecastPanelBase((Dialog) parent, forecast, me);
        }
        if (dialog != null) {
          openSecondaryDialogs.add(dialog);
          dialog.initLater();
          WindowUtilities.toFront(dialog);
        }
      }
    }
    finally {
      openSecondaryDialogsLock.unlock();
    }
  }

    private final ReentrantLock mainPanelLock = new ReentrantLock();

    /**
     * The zone panel dialog, built by ZonePanelDialogOpener, which showZonePanel queues. It is
     * guarded by zonePanelLock.
     */
    ZonePanelDialog zonePanel;
    private final ReentrantLock zonePanelLock = new ReentrantLock();

    private FlowChartDialog flowDialog;
    private final ReentrantLock flowDialogLock = new ReentrantLock();

    private CurveProperties lineStyles;

    ElementBalloonDialog noteDialog;

    private final ReentrantLock noteDialogLock = new ReentrantLock();

    /**
     * The popup that showUncertaintyEditor builds, guarded by uncertaintyEditorLock.
     */
    private FeaturePopup featurePopupFeaturePopup;

    private final ReentrantLock dockLock = new ReentrantLock();
    /**
     * Built by showTextEntryDialog. releaseWindows calls apply on it before a save.
     */
    private TextEntryDialog textEntryDialog;

    private final ReentrantLock textEntryDialogLock = new ReentrantLock();
    /**
     * Built by showErrorDialog under errorLock. releaseWindows applies it during a save.
     */
    private ErrorDialog errorWindowErrorDialog;
    /**
     * Built by showReachTableDialog under reachTableDialogLock. releaseWindows applies it during a
     * save.
     */
    private ReachTableEoawDialog reachTableDialogReachTableEoawDialog;

    private final ReentrantLock reachTableDialogLock = new ReentrantLock();
    /**
     * Built by showToolsDialog under toolsDialogLock.
     */
    private HmsProgramSettings toolsDialog;

    private final ReentrantLock toolsDialogLock = new ReentrantLock();

    private ProgressWindow windowController;

    /**
     * Brings to front the first secondary panel whose parameter key equals key, and reports
     * whether one was found. It searches a copy of the list and returns false on an empty list.
     */
    public boolean focusExistingWindow(ModelMethod key) {
        boolean rv = false;

        openSecondaryDialogsLock.lock();
        try {
            if (openSecondaryDialogs.size() > 0) {
                Vector<ForecastPanelBase> iwVector = new Vector<>(openSecondaryDialogs);

                for (ForecastPanelBase window : iwVector) {
                    if (window.getParamKey().equals(key)) {
                        WindowUtilities.toFront(window);
                        rv = true;
                        break;
                    }
                }
            }
            return rv;
        } finally {
            openSecondaryDialogsLock.unlock();
        }

    }

    /**
     * Applies pending edits from the forecast dialogs and closes none of them. The child dialogs,
     * pipe, valve and pump dialogs, and the combined dialog are each handled under their own lock,
     * taken and released in turn, so no two of these locks are held together here.
     */
    public void closeAllDialogs() {
        childLock.lock();
        try {
            if (childWindows.size() > 0) {
                Vector<ForecastParamDialog> cwVector = new Vector<>(childWindows);

                for (ForecastParamDialog window : cwVector) {
                    // Only parameter dialogs whose isActive returns true apply their edits.
                    // Inactive ones are left as they are.
                    if (window.isActive()) {
                        window.applyChanges();
                    }
                }
            }
        } finally {
            childLock.unlock();
        }

        pipeDialogLock.lock();
        try {
            // applyChanges runs only on a held dialog. A null field throws here and is ignored.
            pipeDialog.applyChanges();
        } catch (NullPointerException ex) {
        } finally {
            pipeDialogLock.unlock();
        }

        valveDialogLock.lock();
        try {
            valveDialog.applyChanges();
        } catch (NullPointerException ex) {
        } finally {
            valveDialogLock.unlock();
        }

        pumpDialogLock.lock();
        try {
            pumpDialog.applyChanges();
        } catch (NullPointerException ex) {
        } finally {
            pumpDialogLock.unlock();
        }

        combinedDialogLock.lock();
        try {
            // For the combined dialog only the cursor is restored; no edits are applied.
            combinedDialog.restoreCursor();
        } catch (NullPointerException ex) {
        } finally {
            combinedDialogLock.unlock();
        }
    }

    /**
     * Takes a JFrame owner directly, unlike the siblings typed as Window, so no owner-type
     * dispatch is needed. A null parent is passed straight through to the constructor.
     */
    public void showUnselectParametersDialog(JFrame parent, Forecast newProject) {
        unselectParametersDialogLock.lock();
        try {
            unselectParametersDialog.setVisible(true);
            WindowUtilities.toFront(unselectParametersDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The forecast passed here is only read when the dialog is built.
            unselectParametersDialog = new UnselectParametersDialog2(parent, newProject);
            // This dialog is prepared with showDialog(), not with the initFields() used by
            // the sibling dialogs.
            unselectParametersDialog.showDialog();
            WindowUtilities.toFront(unselectParametersDialog);
        } finally {
            unselectParametersDialogLock.unlock();
        }
    }

    /**
     * Forgets the dialog without closing it.
     */
    public void clearUnselectParametersDialog() {
        unselectParametersDialogLock.lock();
        try {
            unselectParametersDialog = null;
        } finally {
            unselectParametersDialogLock.unlock();
        }
    }

    /**
     * openCoreViews calls this. The field is cleared in finally.
     */
    public void closeUnselectParametersDialog() {
        unselectParametersDialogLock.lock();
        try {
            unselectParametersDialog.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            unselectParametersDialog = null;
            unselectParametersDialogLock.unlock();
        }
    }

    /**
     * Shows the parameter settings dialog, building it with the JFrame owner and the forecast when
     * none is held and a project is open.
     */
    public void showParamSettingsDialog(JFrame parent, Forecast newProject) {
        paramSettingsDialogLock.lock();
        try {
            paramSettingsDialog.setVisible(true);
            WindowUtilities.toFront(paramSettingsDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            paramSettingsDialog = new ParamSettingsDialog(parent, newProject);
            paramSettingsDialog.initFields();
            WindowUtilities.toFront(paramSettingsDialog);
        } finally {
            paramSettingsDialogLock.unlock();
        }
    }

    /**
     * Forgets the settings dialog without closing it.
     */
    public void clearParamSettingsDialog() {
        paramSettingsDialogLock.lock();
        try {
            paramSettingsDialog = null;
        } finally {
            paramSettingsDialogLock.unlock();
        }
    }

    /**
     * Uses close(false). The field is cleared whether or not close ran.
     */
    public void closeParamSettingsDialog() {
        paramSettingsDialogLock.lock();
        try {
            paramSettingsDialog.close(false);
        } catch (NullPointerException ex) {
        } finally {
            paramSettingsDialog = null;
            paramSettingsDialogLock.unlock();
        }
    }

    /**
     * Forecasts are compared by reference. rPoint only sets the position of a newly built editor;
     * an editor that is reused keeps its place.
     */
    public void showForecastEditor(Forecast newProject, Point rPoint) {
        forecastEditorLock.lock();
        try {
            if (forecastEditor != null && forecastEditor.forecast != newProject) {
                // The editor held is another alternative's: it closes (and is forgotten) so this one's is built below.
                forecastEditor.closeEditor(true);
            }
            forecastEditor.setVisible(true);
            WindowUtilities.toFront(forecastEditor);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // refreshLater is the setup call for this editor, where the other editors use display
            // or buildUi.
            forecastEditor = new ForecastEditorFrame(newProject, rPoint);
            forecastEditor.refreshLater();
            WindowUtilities.toFront(forecastEditor);
        } finally {
            forecastEditorLock.unlock();
        }
    }

    /**
     * Forgets the forecast editor without closing it.
     */
    public void clearForecastEditor() {
        forecastEditorLock.lock();
        try {
            forecastEditor = null;
        } finally {
            forecastEditorLock.unlock();
        }
    }

    /**
     * openCoreViews calls this, passing false. The replacement path in showForecastEditor passes
     * true.
     */
    public void closeForecastEditor() {
        forecastEditorLock.lock();
        try {
            forecastEditor.closeEditor(false);
        } catch (NullPointerException ex) {
        } finally {
            forecastEditor = null;
            forecastEditorLock.unlock();
        }
    }

    /**
     * Holds its popup in featurePopupFeaturePopup under uncertaintyEditorLock. Unlike the
     * forecast, ensemble and frequency editors, it does not check that the held popup belongs to
     * newAnalysis, so a call for another analysis shows the existing popup.
     */
    public void showUncertaintyEditor(MonteCarloAnalysis newAnalysis, Point rPoint) {
        uncertaintyEditorLock.lock();
        try {
            featurePopupFeaturePopup.setVisible(true);
            WindowUtilities.toFront(featurePopupFeaturePopup);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            featurePopupFeaturePopup = new FeaturePopup(newAnalysis, rPoint);
            featurePopupFeaturePopup.showPopup();
            WindowUtilities.toFront(featurePopupFeaturePopup);
        } finally {
            uncertaintyEditorLock.unlock();
        }
    }

    /**
     * Forgets the uncertainty popup without closing it.
     */
    public void clearUncertaintyEditor() {
        uncertaintyEditorLock.lock();
        try {
            featurePopupFeaturePopup = null;
        } finally {
            uncertaintyEditorLock.unlock();
        }
    }

    /**
     * refreshAll calls this. closePopup receives false, and the field is cleared in finally.
     */
    public void closeUncertaintyEditor() {
        uncertaintyEditorLock.lock();
        try {
            featurePopupFeaturePopup.closePopup(false);
        } catch (NullPointerException ex) {
        } finally {
            featurePopupFeaturePopup = null;
            uncertaintyEditorLock.unlock();
        }
    }

    /**
     * The frequency editor is guarded by dockLock, and clearFrequencyEditor() is its clear method. No
     * close method for it appears here.
     */
    public void showFrequencyEditor(FrequencyAnalysis newAnalysis, Point rPoint) {
        dockLock.lock();
        try {
            if (frequencyEditor != null && frequencyEditor.analysis != newAnalysis) {
                // The editor held is another analysis's (its close does not clear it): it closes and is forgotten.
                frequencyEditor.closeDialog(true);
                frequencyEditor = null;
            }
            frequencyEditor.setVisible(true);
            WindowUtilities.toFront(frequencyEditor);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            frequencyEditor = new FrequencyEditorDialog(newAnalysis, rPoint);
            frequencyEditor.showWindow();
            WindowUtilities.toFront(frequencyEditor);
        } finally {
            dockLock.unlock();
        }
    }

    /**
     * Forgets the frequency editor under dockLock without closing it.
     */
    public void clearFrequencyEditor() {
        dockLock.lock();
        try {
            frequencyEditor = null;
        } finally {
            dockLock.unlock();
        }
    }

    /**
     * Shows the ensemble editor. The held editor is compared with newAnalysis by reference through
     * its analysisRun field.
     */
    public void showEnsembleEditorFrame(EnsembleAnalysis newAnalysis, Point rPoint) {
        ensembleEditorLock.lock();
        try {
            if (ensembleEditor != null && ensembleEditor.analysisRun != newAnalysis) {
                // The editor held is another analysis's: it closes (and is forgotten) so this one's is built below.
                ensembleEditor.closeEditor(true);
            }
            ensembleEditor.setVisible(true);
            WindowUtilities.toFront(ensembleEditor);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            ensembleEditor = new EnsembleEditorFrame(newAnalysis, rPoint);
            ensembleEditor.buildUi();
            WindowUtilities.toFront(ensembleEditor);
        } finally {
            ensembleEditorLock.unlock();
        }
    }

    /**
     * Forgets the ensemble editor without closing it.
     */
    public void clearEnsembleEditorFrame() {
        ensembleEditorLock.lock();
        try {
            ensembleEditor = null;
        } finally {
            ensembleEditorLock.unlock();
        }
    }

    /**
     * refreshAll calls this with false. The replacement path in the show method passes true.
     */
    public void closeEnsembleEditorFrame() {
        ensembleEditorLock.lock();
        try {
            ensembleEditor.closeEditor(false);
        } catch (NullPointerException ex) {
        } finally {
            ensembleEditor = null;
            ensembleEditorLock.unlock();
        }
    }

    /**
     * Builds the dialog with two empty strings when none is held and a project is open. A dialog
     * that is already held is shown as is.
     */
    public void showTextEntryDialog() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog.setVisible(true);
            WindowUtilities.toFront(textEntryDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            textEntryDialog = new TextEntryDialog("", "");
            textEntryDialog.showDialog();
            WindowUtilities.toFront(textEntryDialog);
        } finally {
            textEntryDialogLock.unlock();
        }
    }

    /**
     * Forgets the text entry dialog without closing it.
     */
    public void clearTextEntryDialog() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog = null;
        } finally {
            textEntryDialogLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeTextEntryDialog() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            textEntryDialog = null;
            textEntryDialogLock.unlock();
        }
    }

    /**
     * Same flow as showTextEntryDialog, for the error dialog under errorLock.
     */
    public void showErrorDialog() {
        errorLock.lock();
        try {
            errorWindowErrorDialog.setVisible(true);
            WindowUtilities.toFront(errorWindowErrorDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            errorWindowErrorDialog = new ErrorDialog("", "");
            errorWindowErrorDialog.showDialog();
            WindowUtilities.toFront(errorWindowErrorDialog);
        } finally {
            errorLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeErrorDialog() {
        errorLock.lock();
        try {
            errorWindowErrorDialog.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            errorWindowErrorDialog = null;
            errorLock.unlock();
        }
    }

    /**
     * Builds the reach table dialog with three empty strings when none is held.
     */
    public void showReachTableDialog() {
        reachTableDialogLock.lock();
        try {
            reachTableDialogReachTableEoawDialog.setVisible(true);
            WindowUtilities.toFront(reachTableDialogReachTableEoawDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            reachTableDialogReachTableEoawDialog = new ReachTableEoawDialog("", "", "");
            reachTableDialogReachTableEoawDialog.showDialog();
            WindowUtilities.toFront(reachTableDialogReachTableEoawDialog);
        } finally {
            reachTableDialogLock.unlock();
        }
    }

    /**
     * Forgets the reach table dialog without closing it.
     */
    public void clearReachTableDialog() {
        reachTableDialogLock.lock();
        try {
            reachTableDialogReachTableEoawDialog = null;
        } finally {
            reachTableDialogLock.unlock();
        }
    }

    /**
     * Uses close() and then clears the field in finally.
     */
    public void closeReachTableDialog() {
        reachTableDialogLock.lock();
        try {
            reachTableDialogReachTableEoawDialog.close();
        } catch (NullPointerException ex) {
        } finally {
            reachTableDialogReachTableEoawDialog = null;
            reachTableDialogLock.unlock();
        }
    }

    /**
     * Builds the settings dialog owned by the main frame only when that frame is visible.
     * Otherwise the dialog is built without an owner.
     */
    public void showToolsDialog() {
        toolsDialogLock.lock();
        try {
            toolsDialog.setVisible(true);
            WindowUtilities.toFront(toolsDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            if (isFrameVisible()) {
                toolsDialog = new HmsProgramSettings(Hms.hmsFrame());
            } else {
                toolsDialog = new HmsProgramSettings();
            }
            toolsDialog.showDialog();
            WindowUtilities.toFront(toolsDialog);
        } finally {
            toolsDialogLock.unlock();
        }
    }

    /**
     * Forgets the tools dialog without closing it.
     */
    public void clearToolsDialog() {
        toolsDialogLock.lock();
        try {
            toolsDialog = null;
        } finally {
            toolsDialogLock.unlock();
        }
    }

    /**
     * refreshAll calls this last. The field is cleared in finally.
     */
    public void closeToolsDialog() {
        toolsDialogLock.lock();
        try {
            toolsDialog.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            toolsDialog = null;
            toolsDialogLock.unlock();
        }
    }

    /**
     * Called from saveProject after closeAllDialogs. The text entry, error and reach table dialogs
     * apply their edits, each under its own lock and each skipped when null. The dialogs stay open
     * and their fields stay set.
     */
    private void releaseWindows() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog.apply();
        } catch (NullPointerException ex) {
        } finally {
            textEntryDialogLock.unlock();
        }

        errorLock.lock();
        try {
            errorWindowErrorDialog.apply();
        } catch (NullPointerException ex) {
        } finally {
            errorLock.unlock();
        }

        reachTableDialogLock.lock();
        try {
            reachTableDialogReachTableEoawDialog.apply();
        } catch (NullPointerException ex) {
        } finally {
            reachTableDialogLock.unlock();
        }
    }

    /**
     * Queues GridDataControllerOpener only when a project is open. The opener receives this
     * manager and the parent.
     */
    public void showBasinManager(Window parent) {
        basinManagerLock.lock();
        try {
            basinManager.setVisible(true);
            WindowUtilities.toFront(basinManager);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The field stays null until the opener runs, so two calls in quick succession queue
            // two openers.
            SwingUtilities.invokeLater(new GridDataControllerOpener(this, parent));
        } finally {
            basinManagerLock.unlock();
        }
    }

    /**
     * Forgets the basin manager without closing it.
     */
    public void clearBasinManager() {
        basinManagerLock.lock();
        try {
            basinManager = null;
        } finally {
            basinManagerLock.unlock();
        }
    }

    /**
     * refreshAll calls this. closeWindow runs only on a held window, and the field is cleared in
     * finally.
     */
    public void closeBasinManager() {
        basinManagerLock.lock();
        try {
            basinManager.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            basinManager = null;
            basinManagerLock.unlock();
        }
    }

    /**
     * Unlike showBasinManager, this queues the opener without checking hasProject().
     */
    public void showMetManager(Window parent) {
        metManagerLock.lock();
        try {
            metManager.setVisible(true);
            WindowUtilities.toFront(metManager);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new ProjectListDialogOpener(this, parent));
        } finally {
            metManagerLock.unlock();
        }
    }

    /**
     * Forgets the meteorologic manager without closing it.
     */
    public void clearMetManager() {
        metManagerLock.lock();
        try {
            metManager = null;
        } finally {
            metManagerLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeMetManager() {
        metManagerLock.lock();
        try {
            metManager.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            metManager = null;
            metManagerLock.unlock();
        }
    }

    /**
     * Queues ControlManagerDialogOpener with no project check. As with the other queued openers,
     * the field is still null when this returns.
     */
    public void showControlManagerDialog(Window parent) {
        controlManagerDialogLock.lock();
        try {
            controlManagerDialog.setVisible(true);
            WindowUtilities.toFront(controlManagerDialog);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new ControlManagerDialogOpener(this, parent));
        } finally {
            controlManagerDialogLock.unlock();
        }
    }

    /**
     * Forgets the control manager dialog without closing it.
     */
    public void clearControlManagerDialog() {
        controlManagerDialogLock.lock();
        try {
            controlManagerDialog = null;
        } finally {
            controlManagerDialogLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeControlManagerDialog() {
        controlManagerDialogLock.lock();
        try {
            controlManagerDialog.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            controlManagerDialog = null;
            controlManagerDialogLock.unlock();
        }
    }

    /**
     * Queues GageListDialogOpener with no project check. The field is assigned later, on the event
     * thread.
     */
    public void showGageListDialog(Window parent) {
        gageListDialogLock.lock();
        try {
            gageListDialog.setVisible(true);
            WindowUtilities.toFront(gageListDialog);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new GageListDialogOpener(this, parent));
        } finally {
            gageListDialogLock.unlock();
        }
    }

    /**
     * Forgets the gage list dialog without closing it.
     */
    public void clearGageListDialog() {
        gageListDialogLock.lock();
        try {
            gageListDialog = null;
        } finally {
            gageListDialogLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeGageListDialog() {
        gageListDialogLock.lock();
        try {
            gageListDialog.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            gageListDialog = null;
            gageListDialogLock.unlock();
        }
    }

    /**
     * Queues PairedDataManagerOpener with no project check.
     */
    public void showPairedDataManager(Window parent) {
        pairedDataManagerLock.lock();
        try {
            pairedDataManager.setVisible(true);
            WindowUtilities.toFront(pairedDataManager);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new PairedDataManagerOpener(this, parent));
        } finally {
            pairedDataManagerLock.unlock();
        }
    }

    /**
     * Forgets the paired data manager without closing it.
     */
    public void clearPairedDataManager() {
        pairedDataManagerLock.lock();
        try {
            pairedDataManager = null;
        } finally {
            pairedDataManagerLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closePairedDataManager() {
        pairedDataManagerLock.lock();
        try {
            pairedDataManager.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            pairedDataManager = null;
            pairedDataManagerLock.unlock();
        }
    }

    /**
     * Queues GridDataDialogOpener with no project check.
     */
    public void showGridDataDialog(Window parent) {
        gridDataDialogLock.lock();
        try {
            gridDataDialog.setVisible(true);
            WindowUtilities.toFront(gridDataDialog);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new GridDataDialogOpener(this, parent));
        } finally {
            gridDataDialogLock.unlock();
        }
    }

    /**
     * Forgets the grid data dialog without closing it.
     */
    public void clearGridDataDialog() {
        gridDataDialogLock.lock();
        try {
            gridDataDialog = null;
        } finally {
            gridDataDialogLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeGridDataDialog() {
        gridDataDialogLock.lock();
        try {
            gridDataDialog.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            gridDataDialog = null;
            gridDataDialogLock.unlock();
        }
    }

    /**
     * terrainManager is guarded by terrainManagerLock. Any code that touches the field must take that lock.
     */
    public void showTerrainManager(Window parent) {
        terrainManagerLock.lock();
        try {
            terrainManager.setVisible(true);
            WindowUtilities.toFront(terrainManager);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new GridDataHandlerOpener(this, parent));
        } finally {
            terrainManagerLock.unlock();
        }
    }

    /**
     * Forgets the terrain manager without closing it.
     */
    public void clearTerrainManager() {
        terrainManagerLock.lock();
        try {
            terrainManager = null;
        } finally {
            terrainManagerLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeTerrainManager() {
        terrainManagerLock.lock();
        try {
            terrainManager.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            terrainManager = null;
            terrainManagerLock.unlock();
        }
    }

    /**
     * hdfImportWizard is guarded by hdfImportWizardLock. This clear and showHdfImportWizard both use it.
     */
    public void clearHdfImportWizard() {
        hdfImportWizardLock.lock();
        try {
            hdfImportWizard = null;
        } finally {
            hdfImportWizardLock.unlock();
        }
    }

    /**
     * Gated on the project passed in rather than on hasProject. An existing wizard is shown even
     * if another project is passed.
     */
    public void showHdfImportWizard(Window parent, Project existingProject) {
        hdfImportWizardLock.lock();
        try {
            hdfImportWizard.setVisible(true);
            WindowUtilities.toFront(hdfImportWizard);
        } catch (NullPointerException ex) {
            // A null project with no wizard held leaves the field null.
            if (existingProject == null) {
                return;
            }
            if (parent == null) {
                hdfImportWizard = new HdfImportWizard(existingProject);
            } else if (parent instanceof Frame) {
                hdfImportWizard = new HdfImportWizard((Frame) parent, existingProject);
            } else if (parent instanceof Dialog) {
                hdfImportWizard = new HdfImportWizard((Dialog) parent, existingProject);
            } else {
                hdfImportWizard = new HdfImportWizard(existingProject);
            }
            hdfImportWizard.initFields();
            WindowUtilities.toFront(hdfImportWizard);
        } finally {
            hdfImportWizardLock.unlock();
        }
    }

    /**
     * Holds its wizard in gridCellFileWizard under gridCellFileWizardLock and builds it only when
     * a project is open.
     */
    public void showGridCellFileWizard(Window parent) {
        gridCellFileWizardLock.lock();
        try {
            gridCellFileWizard.setVisible(true);
            WindowUtilities.toFront(gridCellFileWizard);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            if (parent == null) {
                gridCellFileWizard = new GridCellWizard();
            } else if (parent instanceof Frame) {
                gridCellFileWizard = new GridCellWizard((Frame) parent);
            } else if (parent instanceof Dialog) {
                gridCellFileWizard = new GridCellWizard((Dialog) parent);
            } else {
                gridCellFileWizard = new GridCellWizard();
            }
            gridCellFileWizard.initFields();
            WindowUtilities.toFront(gridCellFileWizard);
        } finally {
            gridCellFileWizardLock.unlock();
        }
    }

    /**
     * Forgets the grid cell wizard without closing it.
     */
    public void clearGridCellFileWizard() {
        gridCellFileWizardLock.lock();
        try {
            gridCellFileWizard = null;
        } finally {
            gridCellFileWizardLock.unlock();
        }
    }

    /**
     * closeAll calls this. The field is cleared in finally.
     */
    public void closeGridCellFileWizard() {
        gridCellFileWizardLock.lock();
        try {
            gridCellFileWizard.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            gridCellFileWizard = null;
            gridCellFileWizardLock.unlock();
        }
    }

    /**
     * projectDirectory goes to the constructor as given and is only read when building. A held
     * wizard is shown unchanged.
     */
    public void showTerrainReconditionerWizard(String projectDirectory, Window parent) {
        terrainReconditionerWizardLock.lock();
        try {
            terrainReconditionerWizard.setVisible(true);
            WindowUtilities.toFront(terrainReconditionerWizard);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            if (parent == null) {
                // The directory comes first in every constructor here, with the owner second.
                terrainReconditionerWizard = new TerrainReconditionerWizard(projectDirectory);
            } else if (parent instanceof Frame) {
                terrainReconditionerWizard = new TerrainReconditionerWizard(projectDirectory, (Frame) parent);
            } else if (parent instanceof Dialog) {
                terrainReconditionerWizard = new TerrainReconditionerWizard(projectDirectory, (Dialog) parent);
            } else {
                terrainReconditionerWizard = new TerrainReconditionerWizard(projectDirectory);
            }
            terrainReconditionerWizard.initFields();
            WindowUtilities.toFront(terrainReconditionerWizard);
        } finally {
            terrainReconditionerWizardLock.unlock();
        }
    }

    /**
     * Forgets the reconditioner wizard without closing it.
     */
    public void clearTerrainReconditionerWizard() {
        terrainReconditionerWizardLock.lock();
        try {
            terrainReconditionerWizard = null;
        } finally {
            terrainReconditionerWizardLock.unlock();
        }
    }

    /**
     * Queues RunListDialogOpener with no project check.
     */
    public void showRunListDialog(Window parent) {
        runListDialogLock.lock();
        try {
            runListDialog.setVisible(true);
            WindowUtilities.toFront(runListDialog);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new RunListDialogOpener(this, parent));
        } finally {
            runListDialogLock.unlock();
        }
    }

    /**
     * Forgets the run list dialog without closing it.
     */
    public void clearRunListDialog() {
        runListDialogLock.lock();
        try {
            runListDialog = null;
        } finally {
            runListDialogLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeRunListDialog() {
        runListDialogLock.lock();
        try {
            runListDialog.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            runListDialog = null;
            runListDialogLock.unlock();
        }
    }

    /**
     * A null parent, or one that is neither a Frame nor a Dialog, falls back to the main frame as
     * owner, unlike the unowned builds above. The wizard receives the registry's current project.
     */
    public void showCreateRunWizard(Window parent) {
        createRunWizardLock.lock();
        try {
            createRunWizard.setVisible(true);
            WindowUtilities.toFront(createRunWizard);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            if (parent == null) {
                createRunWizard = new ProjectView(Hms.hmsFrame(), ProjectDataRegistry.getProject());
            } else if (parent instanceof Frame) {
                createRunWizard = new ProjectView((Frame) parent, ProjectDataRegistry.getProject());
            } else if (parent instanceof Dialog) {
                createRunWizard = new ProjectView((Dialog) parent, ProjectDataRegistry.getProject());
            } else {
                createRunWizard = new ProjectView(Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            createRunWizard.showView();
            WindowUtilities.toFront(createRunWizard);
        } finally {
            createRunWizardLock.unlock();
        }
    }

    /**
     * Forgets the run wizard without closing it.
     */
    public void clearCreateRunWizard() {
        createRunWizardLock.lock();
        try {
            createRunWizard = null;
        } finally {
            createRunWizardLock.unlock();
        }
    }

    /**
     * refreshAll calls this. closeView runs only on a held wizard.
     */
    public void closeCreateRunWizard() {
        createRunWizardLock.lock();
        try {
            createRunWizard.closeView();
        } catch (NullPointerException ex) {
        } finally {
            createRunWizard = null;
            createRunWizardLock.unlock();
        }
    }

    /**
     * Queues ZonePanelDialogOpener with no project check. zonePanel stays null until the opener
     * runs.
     */
    public void showZonePanel(Window parent) {
        zonePanelLock.lock();
        try {
            zonePanel.setVisible(true);
            WindowUtilities.toFront(zonePanel);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new ZonePanelDialogOpener(this, parent));
        } finally {
            zonePanelLock.unlock();
        }
    }

    /**
     * Forgets the zone panel without closing it.
     */
    public void clearZonePanel() {
        zonePanelLock.lock();
        try {
            zonePanel = null;
        } finally {
            zonePanelLock.unlock();
        }
    }

    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void closeZonePanel() {
        zonePanelLock.lock();
        try {
            zonePanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            zonePanel = null;
            zonePanelLock.unlock();
        }
    }


    private final ReentrantLock twoDViewLock = new ReentrantLock();
    private final ReentrantLock streamLock = new ReentrantLock();

    private GisExportWizard graphExportWindow;
    private final ReentrantLock graphExportWindowLock = new ReentrantLock();
    private final ReentrantLock simulationWindowLock = new ReentrantLock();
    private TerrainDataWizard terrainWizard;

    /**
     * The flow chart dialog for showFlowChartWindow, guarded by flowChartWindowLock.
     */
    private FlowChartDialog flowChartWindow;
    private final ReentrantLock flowChartWindowLock = new ReentrantLock();

    /**
     * Built later by RecordListener, which showResultViewer queues, and guarded by
     * elementResultViewerLock.
     */
    hms.gui.base.ElementResultViewer elementResultViewer;

    /**
     * The curve properties dialog, guarded by curvePropertiesWindowLock.
     */
    private CurveProperties curvePropertiesWindow;
    private final ReentrantLock curvePropertiesWindowLock = new ReentrantLock();

    /**
     * Built later by GraphOptionsLauncher and guarded by graphOptionsWindowLock.
     */
    hms.gui.base.GraphOptionsDialog graphOptionsWindow;
    private final ReentrantLock graphOptionsWindowLock = new ReentrantLock();

    /**
     * The balloon dialog, guarded by balloonLock.
     */
    private ElementBalloonDialog balloonWindowElementBalloonDialog;

    /**
     * Built later by FrequencyAnalysisLauncher and guarded by frequencyAnalysisWindowLock.
     */
    hms.gui.base.FrequencyAnalysisDialog frequencyAnalysisWindow;
    private final ReentrantLock frequencyAnalysisWindowLock = new ReentrantLock();

    /**
     * Assigned on the event thread by the task that showEnsembleAnalysisWindow queues.
     */
    private hms.gui.base.EnsembleAnalysisDialog ensembleAnalysisWindow;
    private final ReentrantLock ensembleAnalysisWindowLock = new ReentrantLock();

    private EnsembleEditorFrame ensembleEditorFrame;
    private final ReentrantLock ensembleEditorFrameLock = new ReentrantLock();

    private EnsembleEditorFrame ensembleEditorDialog;
    private final ReentrantLock ensembleEditorDialogLock = new ReentrantLock();

    private ReachTableEoawDialog reachTableWindow;
    private final ReentrantLock reachTableWindowLock = new ReentrantLock();

    private HmsProgramSettings networkTableWindow;
    private final ReentrantLock networkTableWindowLock = new ReentrantLock();

    /**
     * removeListener(EtDialog) removes entries from this synchronized list.
     */
    private final List<EtDialog> etListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * removeListener(ElementEditorFrame) removes entries from this synchronized list.
     */
    private final List<hms.gui.basin.table.ElementEditorFrame> editorListeners = Collections.synchronizedList(new ArrayList<>());
    private final ReentrantLock meshWizardLock = new ReentrantLock();
    private CreateTwoDMeshWizard meshWizard;

    /**
     * Shows the flow chart dialog. A null parent, or one that is neither a Frame nor a Dialog,
     * falls back to the main frame as owner. open() then shows the new dialog.
     */
    public void showFlowChartWindow(Window owner){
        flowChartWindowLock.lock();
        try{
            flowChartWindow.setVisible(true);
            WindowUtilities.toFront(flowChartWindow);    
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            // The project comes from the registry at build time, after hasProject has confirmed
            // there is one.
            if(owner == null){
                flowChartWindow = new FlowChartDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                flowChartWindow = new FlowChartDialog(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                flowChartWindow = new FlowChartDialog(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                flowChartWindow = new FlowChartDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            flowChartWindow.open();
            WindowUtilities.toFront(flowChartWindow);
        }finally{
            flowChartWindowLock.unlock();
        }
    }
    /**
     * Forgets the flow chart dialog without closing it.
     */
    public void clearFlowChartWindow(){
        flowChartWindowLock.lock();
        try{
            flowChartWindow = null;
        }finally{
            flowChartWindowLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeFlowChartWindow(){
        flowChartWindowLock.lock();
        try{
            flowChartWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            flowChartWindow = null;
            flowChartWindowLock.unlock();
        }
    }
    
    
    
    /**
     * Queues RecordListener with no project check when no viewer is held.
     */
    public void showResultViewer(Window owner){
        elementResultViewerLock.lock();
        try{
            elementResultViewer.setVisible(true);
            WindowUtilities.toFront(elementResultViewer);
        }catch(NullPointerException npe){
            // Creation is deferred to the event thread. The lock is released as soon as the task
            // is queued, so elementResultViewer stays null until RecordListener runs.
            SwingUtilities.invokeLater(new RecordListener(this,owner));
        }finally{
            elementResultViewerLock.unlock();
        }
    }
    /**
     * Forgets the result viewer without closing it.
     */
    public void clearResultViewer(){
        elementResultViewerLock.lock();
        try{
            elementResultViewer = null;
        }finally{
            elementResultViewerLock.unlock();
        }
    }
    /**
     * Uses disposeWindow where most siblings use closeWindow. The field is cleared in finally.
     */
    public void disposeResultViewer(){
        elementResultViewerLock.lock();
        try{
            elementResultViewer.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            elementResultViewer = null;
            elementResultViewerLock.unlock();
        }
    }
    
    
    /**
     * Same owner fallback as showFlowChartWindow, for the curve properties dialog.
     */
    public void showCurvePropertiesWindow(Window owner){
        curvePropertiesWindowLock.lock();
        try{
            curvePropertiesWindow.setVisible(true);
            WindowUtilities.toFront(curvePropertiesWindow);    
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                curvePropertiesWindow = new CurveProperties(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                curvePropertiesWindow = new CurveProperties(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                curvePropertiesWindow = new CurveProperties(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                curvePropertiesWindow = new CurveProperties(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            curvePropertiesWindow.open();
            WindowUtilities.toFront(curvePropertiesWindow);
        }finally{
            curvePropertiesWindowLock.unlock();
        }
    }
    /**
     * Forgets the curve properties dialog without closing it.
     */
    public void clearCurvePropertiesWindow(){
        curvePropertiesWindowLock.lock();
        try{
            curvePropertiesWindow = null;
        }finally{
            curvePropertiesWindowLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeCurvePropertiesWindow(){
        curvePropertiesWindowLock.lock();
        try{
            curvePropertiesWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            curvePropertiesWindow = null;
            curvePropertiesWindowLock.unlock();
        }
    }
    
    /**
     * Queues OptionsViewLauncher with no project check.
     */
    public void showForecastManagerWindow(Window owner){
        forecastManagerWindowLock.lock();
        try{
            forecastManagerWindow.setVisible(true);
            WindowUtilities.toFront(forecastManagerWindow);
        }catch(NullPointerException npe){
            // OptionsViewLauncher builds the window later on the event thread, after forecastManagerWindowLock
            // has been released.
            SwingUtilities.invokeLater(new OptionsViewLauncher(this,owner));
        }finally{
            forecastManagerWindowLock.unlock();
        }
    }
    /**
     * Forgets the forecast manager without closing it.
     */
    public void clearForecastManagerWindow(){
        forecastManagerWindowLock.lock();
        try{
            forecastManagerWindow = null;
        }finally{
            forecastManagerWindowLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeForecastManagerWindow(){
        forecastManagerWindowLock.lock();
        try{
            forecastManagerWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            forecastManagerWindow = null;
            forecastManagerWindowLock.unlock();
        }
    }
    
    /**
     * Builds the forecast wizard with the main frame as the fallback owner. scheduleInit is its
     * setup call.
     */
    public void showForecastWizard(Window owner){
        forecastWizardLock.lock();
        try{
            forecastWizard.setVisible(true);
            WindowUtilities.toFront(forecastWizard);
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                forecastWizard = new ForecastWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                forecastWizard = new ForecastWizard(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                forecastWizard = new ForecastWizard(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                forecastWizard = new ForecastWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            // A held wizard is reused for later calls, so this setup runs once per wizard.
            forecastWizard.scheduleInit();
            WindowUtilities.toFront(forecastWizard);
        }finally{
            forecastWizardLock.unlock();
        }
    }
    /**
     * Forgets the forecast wizard without closing it.
     */
    public void clearForecastWizard(){
        forecastWizardLock.lock();
        try{
            forecastWizard = null;
        }finally{
            forecastWizardLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeForecastWizard(){
        forecastWizardLock.lock();
        try{
            forecastWizard.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            forecastWizard = null;
            forecastWizardLock.unlock();
        }
    }
    

    /**
     * Queues GraphOptionsLauncher with no project check.
     */
    public void showGraphOptionsWindow(Window owner){
        graphOptionsWindowLock.lock();
        try{
            graphOptionsWindow.setVisible(true);
            WindowUtilities.toFront(graphOptionsWindow);
        }catch(NullPointerException npe){
            SwingUtilities.invokeLater(new GraphOptionsLauncher(this,owner));
        }finally{
            graphOptionsWindowLock.unlock();
        }
    }
    /**
     * Forgets the graph options window without closing it.
     */
    public void clearGraphOptionsWindow(){
        graphOptionsWindowLock.lock();
        try{
            graphOptionsWindow = null;
        }finally{
            graphOptionsWindowLock.unlock();
        }
    }
    /**
     * refreshAll calls this, using disposeWindow. The field is cleared in finally.
     */
    public void disposeGraphOptionsWindow(){
        graphOptionsWindowLock.lock();
        try{
            graphOptionsWindow.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            graphOptionsWindow = null;
            graphOptionsWindowLock.unlock();
        }
    }
    
    
    /**
     * Same owner fallback as showFlowChartWindow, for the balloon dialog under balloonLock.
     */
    public void showBalloonWindow(Window owner){
        balloonLock.lock();
        try{
            balloonWindowElementBalloonDialog.setVisible(true);
            WindowUtilities.toFront(balloonWindowElementBalloonDialog);    
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                balloonWindowElementBalloonDialog = new ElementBalloonDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                balloonWindowElementBalloonDialog = new ElementBalloonDialog(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                balloonWindowElementBalloonDialog = new ElementBalloonDialog(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                balloonWindowElementBalloonDialog = new ElementBalloonDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            balloonWindowElementBalloonDialog.open();
            WindowUtilities.toFront(balloonWindowElementBalloonDialog);
        }finally{
            balloonLock.unlock();
        }
    }
    /**
     * Forgets the balloon dialog without closing it.
     */
    public void clearBalloonWindow(){
        balloonLock.lock();
        try{
            balloonWindowElementBalloonDialog = null;
        }finally{
            balloonLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeBalloonWindow(){
        balloonLock.lock();
        try{
            balloonWindowElementBalloonDialog.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            balloonWindowElementBalloonDialog = null;
            balloonLock.unlock();
        }
    }
    
    
    /**
     * Queues FrequencyAnalysisLauncher with no project check.
     */
    public void showFrequencyAnalysisWindow(Window owner){
        frequencyAnalysisWindowLock.lock();
        try{
            frequencyAnalysisWindow.setVisible(true);
            WindowUtilities.toFront(frequencyAnalysisWindow);
        }catch(NullPointerException npe){
            SwingUtilities.invokeLater(new FrequencyAnalysisLauncher(this,owner));
        }finally{
            frequencyAnalysisWindowLock.unlock();
        }
    }
    /**
     * Forgets the frequency analysis window without closing it.
     */
    public void clearFrequencyAnalysisWindow(){
        frequencyAnalysisWindowLock.lock();
        try{
            frequencyAnalysisWindow = null;
        }finally{
            frequencyAnalysisWindowLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeFrequencyAnalysisWindow(){
        frequencyAnalysisWindowLock.lock();
        try{
            frequencyAnalysisWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            frequencyAnalysisWindow = null;
            frequencyAnalysisWindowLock.unlock();
        }
    }
    
    
    /**
     * Same owner fallback as showFlowChartWindow. showWizard is the setup call.
     */
    public void showFrequencyWizard(Window owner){
        frequencyWizardLock.lock();
        try{
            frequencyWizard.setVisible(true);
            WindowUtilities.toFront(frequencyWizard);
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                frequencyWizard = new FrequencyAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                frequencyWizard = new FrequencyAnalysisWizard(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                frequencyWizard = new FrequencyAnalysisWizard(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                frequencyWizard = new FrequencyAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            frequencyWizard.showWizard();
            WindowUtilities.toFront(frequencyWizard);
        }finally{
            frequencyWizardLock.unlock();
        }
    }
    /**
     * Forgets the frequency wizard without closing it.
     */
    public void clearFrequencyWizard(){
        frequencyWizardLock.lock();
        try{
            frequencyWizard = null;
        }finally{
            frequencyWizardLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeFrequencyWizard(){
        frequencyWizardLock.lock();
        try{
            frequencyWizard.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            frequencyWizard = null;
            frequencyWizardLock.unlock();
        }
    }

    /**
     * Shows the ensemble analysis window, or queues its creation.
     */
    public void showEnsembleAnalysisWindow(final Window owner){
        ensembleAnalysisWindowLock.lock();
        try{
            ensembleAnalysisWindow.setVisible(true);
            WindowUtilities.toFront(ensembleAnalysisWindow);
        }catch(NullPointerException npe){
            // Unlike the other queued openers, the builder here is a lambda that assigns
            // ensembleAnalysisWindow itself when it runs, without ensembleAnalysisWindowLock.
            SwingUtilities.invokeLater(
                () -> {
                    // hasProject is checked when the task runs, not when it is queued, so a
                    // project closed in between stops the build.
                    if(!hasProject()){
                        return;
                    }else if(owner == null){
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            ProjectDataRegistry.getProject());
                    }else if (owner instanceof Frame ){
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            (Frame) owner, ProjectDataRegistry.getProject());
                    }else if (owner instanceof Dialog) {
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            (Dialog) owner, ProjectDataRegistry.getProject());
                    }else{                        
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            ProjectDataRegistry.getProject());
                    }
                    // The new window is shown right away, inside the same task.
                    ensembleAnalysisWindow.setVisible(true);
                    WindowUtilities.toFront(ensembleAnalysisWindow);
                }
            );
        }finally{
            ensembleAnalysisWindowLock.unlock();
        }
    }
    /**
     * Forgets the ensemble analysis window without closing it.
     */
    public void clearEnsembleAnalysisWindow(){
        ensembleAnalysisWindowLock.lock();
        try{
            ensembleAnalysisWindow = null;
        }finally{
            ensembleAnalysisWindowLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeEnsembleAnalysisWindow(){
        ensembleAnalysisWindowLock.lock();
        try{
            ensembleAnalysisWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            ensembleAnalysisWindow = null;
            ensembleAnalysisWindowLock.unlock();
        }
    }

    /**
     * Same owner fallback as showFlowChartWindow, for the ensemble wizard.
     */
    public void showEnsembleWizard(Window owner){
        ensembleWizardLock.lock();
        try{
            ensembleWizard.setVisible(true);
            WindowUtilities.toFront(ensembleWizard);
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                ensembleWizard = new EnsembleAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                ensembleWizard = new EnsembleAnalysisWizard(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if(owner instanceof Dialog){
                ensembleWizard = new EnsembleAnalysisWizard(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                ensembleWizard = new EnsembleAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            ensembleWizard.showWizard();
            WindowUtilities.toFront(ensembleWizard);
        }finally{
            ensembleWizardLock.unlock();
        }
    }
    /**
     * Forgets the ensemble wizard without closing it.
     */
    public void clearEnsembleWizard(){
        ensembleWizardLock.lock();
        try{
            ensembleWizard = null;
        }finally{
            ensembleWizardLock.unlock();
        }
    }
    /**
     * refreshAll calls this. The field is cleared in finally.
     */
    public void disposeEnsembleWizard(){
        ensembleWizardLock.lock();
        try{
            ensembleWizard.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            ensembleWizard = null;
            ensembleWizardLock.unlock();
        }
    }
    
    /**
     * Used to find and move focus to an existing editor window for a basin
     * element and method.
     * @param element The basin element being viewed.
     * @param property The channel loss method being viewed.
     * @return True if such a window was found and brought to front.
     */
    public boolean focusExistingWindow(
        BasinModel3 element, BasinFlag property){
        
        boolean foundIt = false;
        basinDialogsLock.lock();
        try{
            if(basinDialogs.size() > 0){
                for(int i = 0; i < basinDialogs.size(); i++){
                    try{
                        hms.gui.basin2.BasinDialog temp
                            = basinDialogs.get(i);
                        // getBasinType is matched against the flag and getBasin against the
                        // element, both with equals. Returning from inside the try block still
                        // runs the finally that unlocks.
                        if(temp.getBasinType().equals(property)
                            && temp.getBasin().equals(element)){
                            
                            WindowUtilities.toFront(temp);
                            foundIt = true;
                            return foundIt;
                        }
                    }catch(ClassCastException bad){}
                }
            }
            return foundIt;
        }finally{
            basinDialogsLock.unlock();
        }
    }
    /**
     * Same search as the BasinFlag overload, but matching getBasinKind against the sediment
     * method.
     */
    public boolean focusExistingWindow(
        BasinModel3 element, 
        hms.model.basin.sediment.SedimentMethod property){
        
        boolean foundIt = false;
        basinDialogsLock.lock();
        try{
            if(basinDialogs.size() > 0){
                for(int i = 0; i < basinDialogs.size(); i++){
                    try{
                        hms.gui.basin2.BasinDialog temp
                            = basinDialogs.get(i);
                        if(temp.getBasinKind().equals(property)
                            && temp.getBasin().equals(element)){
                            
                            WindowUtilities.toFront(temp);
                            foundIt = true;
                            return foundIt;
                        }
                    }catch(ClassCastException bad){}
                }
            }
            return foundIt;
        }finally{
            basinDialogsLock.unlock();
        }
    }
    
    /**
     * Searches basinDialogs for an area table dialog on the given element, brings the first one to
     * front and reports whether one was found.
     */
    public boolean focusOpenEditor(BasinModel3 element){
        boolean foundIt = false;
        basinDialogsLock.lock();
        try{
            if(basinDialogs.size() > 0){
                for(int i = 0; i < basinDialogs.size(); i++){
                    try{
                        hms.gui.basin2.BasinDialog temp
                            = basinDialogs.get(i);
                        // Only dialogs whose isAreaTable returns true are candidates. Other
                        // dialogs for the same element are passed over.
                        if(temp.isAreaTable()
                            && temp.getBasin().equals(element)){
                            
                            WindowUtilities.toFront(temp);
                            foundIt = true;
                            return foundIt;
                        }
                    }catch(ClassCastException bad){}
                }
            }
            return foundIt;
        }finally{
            basinDialogsLock.unlock();
        }
    }
    
    /**
     * Drops a basin dialog, so the focus searches stop finding it and openWindow builds a new one.
     */
    public void unregisterWindow(hms.gui.basin2.BasinDialog old){
        basinDialogsLock.lock();
        try{
            basinDialogs.remove(old);
        }finally{
            basinDialogsLock.unlock();
        }
    }
    public void closeBasinDialogs(){
        basinDialogsLock.lock();
        try{
            if(basinDialogs.size() > 0){
                // Iterates over a copy so that dialogs leaving basinDialogs while they close do not
                // shift the indices, for example through unregisterWindow on this thread. The lock
                // is reentrant, so such a call takes basinDialogsLock again without blocking.
                Vector copy = new Vector<>(basinDialogs);
                for(int i = 0; i < copy.size();i++){
                    try{
                        ((BasinDialog) copy.get(i)).close();
                    }catch(ClassCastException bad){}
                }
            }
        }finally{
            basinDialogsLock.unlock();
        }
    }
    
    /**
     * Removes the entry from etListeners. The synchronized list makes the removal atomic without
     * taking a manager lock.
     */
    public void removeListener(EtDialog toDelete){
        etListeners.remove(toDelete);
    }
    
    /**
     * Removes the entry from editorListeners, which is also a synchronized list.
     */
    public void removeListener(hms.gui.basin.table.ElementEditorFrame toDelete){
        editorListeners.remove(toDelete);
    }
    
    /**
     * Removes the entry from characteristicsDialogs.
     */
    public void removeListener(CharacteristicsDialog toDelete){
        characteristicsDialogs.remove(toDelete);
    }
    /**
     * Removes the entry from dataSourceDialogs, so saveProject no longer calls saveAll on it.
     */
    public void removeListener(hms.gui.datasource.DataSourceDialog toDelete){
        dataSourceDialogs.remove(toDelete);
    }
    
    public void openWindow(
        BasinModel3 element, BasinFlag method){
        // The existing-window search takes and releases basinDialogsLock on its own, before this
        // method locks it to open a new dialog.
        if(focusExistingWindow(element,method)){ return;/*focus*/ }
        basinDialogsLock.lock();
        try{
            hms.gui.basin2.BaseTablePanel data = null;
            // Column headers come from the registry's currently selected names, wrapped by
            // Arrays.asList in a fixed-size list backed by that array.
            List headers2 = Arrays.asList(
                ProjectDataRegistry.getSelectedNames());
            // Only CONSTANT and PERCOLATION have a panel. Any other flag leaves data null, and the
            // method unlocks without opening a window.
            if(method.equals(BasinFlag.CONSTANT)){
                data = new hms.gui.basin2.ConstantChannelLossPanel(
                    this.getProject(), element, headers2,true);
            }else if(method.equals(BasinFlag.PERCOLATION)){
                data = new PercolationChannelLossPanel(
                    this.getProject(), element, headers2,true);
            }
        // The panel is given its window through setWindow before the dialog is listed and shown.
        if(data != null){
            hms.gui.basin2.BasinDialog panel
                = new hms.gui.basin2.BasinDialog(data);
            data.setWindow(panel);
            basinDialogs.add(panel);
            panel.showDialog();
            WindowUtilities.toFront(panel);
        }
        }finally{
            basinDialogsLock.unlock();
        }
    }
    public void openWindow(
        BasinModel3 element, 
        hms.model.basin.sediment.SedimentMethod method){

        if(focusExistingWindow(element,method)){ return;/*focus*/ }
        basinDialogsLock.lock();
        try {
            hms.gui.basin2.BaseTablePanel data = null;
            List headers2 = Arrays.asList(
                ProjectDataRegistry.getSelectedNames());
            // SWAT, NONE, LINEAR_RESERVOIR and FISCHER each map to a panel class. MUSKINGUM goes
            // through the builder below, and any other method opens nothing.
            if(method.equals(hms.model.basin.sediment.SedimentMethod.SWAT)){
                data = new hms.gui.basin2.SedimentReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod.NONE)){
                data = new hms.gui.basin2.SedimentReachPanel2(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod
                .LINEAR_RESERVOIR)){
                data = new hms.gui.basin2.ReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod.FISCHER)
            ){
                data = new hms.gui.basin2.FischerReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod
                    .MUSKINGUM)){
                // MUSKINGUM opens an ElementEditorFrame through the builder instead. Here data
                // stays null, so that frame is never added to basinDialogs and focusExistingWindow
                // cannot find it.
                hms.gui.basin.table.ElementEditorFrame
                    .createBuilder()
                    .withElement(element)
                    .withSedimentMethod(method)
                    .withHeaders(new HashSet(headers2))
                    .build();
            }
            if(data != null){
                hms.gui.basin2.BasinDialog panel
                    = new hms.gui.basin2.BasinDialog(data);
                data.setWindow(panel);
                basinDialogs.add(panel);
                panel.showDialog();
                WindowUtilities.toFront(panel);
            }
        }finally{
            basinDialogsLock.unlock();
        }
    }
    
    public void openWindow(BasinModel3 element){
        // Reuses a dialog found by focusOpenEditor, which only considers dialogs whose
        // isAreaTable is true.
        if(this.focusOpenEditor(element)){ return;/*focus*/ }
        basinDialogsLock.lock();
        try {
            List headers2 = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            hms.gui.basin2.BaseTablePanel data = new hms.gui.basin2.AreaTablePanel(this.getProject(), element, headers2,true);
            if(data != null){
                hms.gui.basin2.BasinDialog panel = new hms.gui.basin2.BasinDialog(data);
                data.setWindow(panel);
                basinDialogs.add(panel);
                panel.showDialog();
                WindowUtilities.toFront(panel);
            }
        }finally{
            basinDialogsLock.unlock();
        }
    }
    /**
     * Opens the table based editor for a basin element and canopy method, or
     * brings an already open one to front.
     * @param element The basin element
     * @param canopyMethod The canopy method to edit
     */
    public void showEditor(BasinModel3 element, CanopyMethod canopyMethod){
        // Opens at the first tab, index 0.
        this.showEditorAt(element,canopyMethod,0);
    }
    /**
     * 
     * @param element The basin element
     * @param canopyMethod The canopy method to edit
     * @param which Index of the tab to select in the editor.
     */
    public void showEditorAt(
        BasinModel3 element, CanopyMethod canopyMethod, int which){
        
        // WindowFocus.findOpenFrame looks up an open frame by element.getNameSync() and the
        // method. Only an ElementEditorFrame result is reused, and then only its selected tab
        // changes.
        Object checkExisting
            = hms.gui.actions2.WindowFocus.findOpenFrame(
                element.getNameSync(),canopyMethod);
        
        if(checkExisting
            instanceof hms.gui.basin.table.ElementEditorFrame){
            
            ((hms.gui.basin.table.ElementEditorFrame) checkExisting)
                .selectTab(which);
            return;/*focus*/ 
        }
        // basinDialogsLock is held while the editor is built, so two showEditorAt calls do not
        // build editors at the same time.
        basinDialogsLock.lock();
        try {
            List headers2 
                = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            // Only the three canopy methods listed get an editor, and any other method returns
            // without opening one. The frame built here is not added to basinDialogs, even though
            // the lock is held.
            if(canopyMethod.equals(CanopyMethod.SIMPLE)
                || canopyMethod.equals(CanopyMethod.GRIDDED_SIMPLE)
                || canopyMethod.equals(CanopyMethod.DYNAMIC)){
                
                hms.gui.basin.table.ElementEditorFrame.createBuilder()
                    .withElement(element).withCanopyMethod(canopyMethod).withHeaders(new HashSet(headers2)).build()
                        .selectTab(which);
            }
        }finally{
            basinDialogsLock.unlock();
        }
    }
    /**
     * Opens the surface editor at the first tab.
     */
    public void showEditor(
        BasinModel3 element, 
        hms.model.basin.surface.SurfaceMethod surfaceMethod){
        
        this.showEditorAt(element,surfaceMethod,0);
    }
    /**
     * The same lookup-then-build flow as the canopy overload, for surface methods.
     */
    public void showEditorAt(
        BasinModel3 element, 
        hms.model.basin.surface.SurfaceMethod surfaceMethod,
        int which){
        
        Object checkExisting
            = hms.gui.actions2.WindowFocus.findOpenFrame(
                element.getNameSync(),surfaceMethod);
        
        if(checkExisting
            instanceof hms.gui.basin.table.ElementEditorFrame){
            
            ((hms.gui.basin.table.ElementEditorFrame) checkExisting)
                .selectTab(which);
            return;/*focus*/ 
        }
        basinDialogsLock.lock();
        try{
            List headers2 = Arrays.asList(ProjectDataRegistry.
            getSelectedNames());
            // The SIMPLE, DYNAMIC, GRIDDED_DYNAMIC and GRIDDED_SIMPLE surface methods get an
            // editor. Any other method unlocks and returns without one.
            if(surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.SIMPLE) ||  
                surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.DYNAMIC) || 
                surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.GRIDDED_DYNAMIC) || 
                surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.GRIDDED_SIMPLE)){
                
                hms.gui.basin.table.ElementEditorFrame
                    .createBuilder()
                    .withElement(element)
                    .withSurfaceMethod(surfaceMethod)
                    .withHeaders(new HashSet(headers2)).build()
                        .selectTab(which);
            }
        }finally{
            basinDialogsLock.unlock();
        }
    }
    
    public void showEditor(
        BasinModel3 element, 
        hms.model.basin.loss.LossMethod lossMethod){
        
        this.showEditorAt(element, lossMethod, 0);
    }
    /**
     * The same lookup-then-build flow, for loss methods.
     */
    public void showEditorAt(
        BasinModel3 element, 
        hms.model.basin.loss.LossMethod lossMethod,
        int which){
        
        Object checkExisting
            = hms.gui.actions2.WindowFocus.findOpenFrame(
                element.getNameSync(),lossMethod);
        
        if(checkExisting
            instanceof hms.gui.basin.table.ElementEditorFrame){
            
            ((hms.gui.basin.table.ElementEditorFrame)checkExisting)
                .selectTab(which);
            return;/*focus*/ 
        }
        basinDialogsLock.lock();
        try{
            List headers2 
                = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            // Thirteen loss methods are listed. Any other method returns without opening an
            // editor.
            if(lossMethod.equals(
                hms.model.basin.loss.LossMethod.INITIAL_CONSTANT)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.LINEAR_DEFICIT_CONSTANT)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.SCS_LOSS)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.DEFICIT_CONSTANT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GREEN_AMPT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.SOIL_MOISTURE_ACCOUNT)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.EXPONENTIAL)  
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.SMITH_PARLANGE)   
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.LAYERED_GREEN_AMPT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_DEFICIT_CONSTANT)  
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_SCS_LOSS)  
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_GREEN_AMPT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)){
                
                // The builder's headers are a HashSet copy, so duplicate selected names collapse
                // into one and their order is not kept.
                hms.gui.basin.table.ElementEditorFrame
                    .createBuilder()
                    .withElement(element)
                    .withLossMethod(lossMethod)
                    .withHeaders(new HashSet(headers2))
                    .build()
                        .selectTab(which);
            }
        }finally{
            basinDialogsLock.unlock();
        }
    }

    private final ReentrantLock configLock = new ReentrantLock();
    /**
     * Filled by addFrameListener.
     */
    private final List<EtDialog> basinNameListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by addDataListener.
     */
    private final List<CharacteristicsDialog> dataListenersGatePercentPanel = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by addActionListener.
     */
    private final List<ElementEditorFrame> elementEditorListeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Appends to a synchronized list, so no manager lock is needed.
     */
    public void addFrameListener(EtDialog listener) {
        basinNameListeners.add(listener);
    }

    /**
     * Appends the editor frame to elementEditorListeners.
     */
    public void addActionListener(ElementEditorFrame listener) {
        elementEditorListeners.add(listener);
    }

    /**
     * Appends the dialog to dataListenersGatePercentPanel.
     */
    public void addDataListener(CharacteristicsDialog listener) {
        dataListenersGatePercentPanel.add(listener);
    }

    /**
     * Registers a data source dialog in dataSourceDialogs, the list whose entries saveProject
     * calls saveAll on.
     */
    public void addRefreshListener(DataSourceDialog listener) {
        dataSourceDialogs.add(listener);
    }

    /**
     * Drops a result window under windowLock, so the focus searches stop finding it and the next
     * request builds a new window.
     */
    public void removeWindow(DialogClient window) {
        windowLock.lock();
        try {
            resultWindows.remove(window);
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * A result window closed (its dismiss or close): it leaves the lists of open result windows,
     * so opening its results again makes a new window instead of bringing the closed one forward.
     */
    public void unregister(HelpAware window) {
        windowLock.lock();
        try {
            resultWindows.remove(window);
            openWindowsHelpAware.remove(window);
        } finally {
            windowLock.unlock();
        }
    }

    public void closeResultWindows() {
        windowLock.lock();
        try {
            if (resultWindows.size() > 0) {
                // Iterates over a copy, so the loop is not disturbed if closing a window removes
                // it from resultWindows through removeWindow. Windows that are not GraphOwner are
                // skipped and stay open.
                for (DialogClient window : new Vector<>(resultWindows)) {
                    try {
                        ((GraphOwner) window).close();
                    } catch (ClassCastException ignored) {
                    }
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * Finds a run or frequency summary window by project key. Each entry is tried as a
     * GlobalSummaryFrame and then as a GlobalSummaryInternalFrame; a failed cast just means it is
     * neither. The first collator-equal key wins.
     */
    public boolean focusExistingRunWindow(String name) {
        windowLock.lock();
        try {
            // A null or empty name returns false. windowLock is reentrant, so the open methods
            // call this while already holding it.
            if (name == null || name.length() < 1) return false;
            if (resultWindows.size() < 1) return false;

            for (DialogClient window : resultWindows) {
                try {
                    // The standalone frame is brought forward through WindowUtilities, and the
                    // internal frame through its own toFront.
                    GlobalSummaryFrame summaryFrame = (GlobalSummaryFrame) window;
                    if (DataUtil.getCollator().equals(name, summaryFrame.getProjectKey())) {
                        WindowUtilities.toFront(summaryFrame);
                        return true;
                    }
                } catch (ClassCastException ignored) {
                }

                try {
                    GlobalSummaryInternalFrame summaryFrame2 = (GlobalSummaryInternalFrame) window;
                    if (DataUtil.getCollator().equals(name, summaryFrame2.getProjectKey())) {
                        summaryFrame2.toFront();
                        return true;
                    }
                } catch (ClassCastException ignored) {
                }
            }
        } finally {
            windowLock.unlock();
        }

        return false;
    }

    /**
     * The same search for CalibrationSummaryFrame and CalibrationSummaryFrame2, the two classes
     * openForecastResults builds.
     */
    public boolean focusExistingForecastWindow(String name) {
        windowLock.lock();
        try {
            if (name == null || name.length() < 1) return false;
            if (resultWindows.size() < 1) return false;

            for (DialogClient window : resultWindows) {
                try {
                    CalibrationSummaryFrame summaryFrame = (CalibrationSummaryFrame) window;
                    if (DataUtil.getCollator().equals(name, summaryFrame.getProjectKey())) {
                        WindowUtilities.toFront(summaryFrame);
                        return true;
                    }
                } catch (ClassCastException ignored) {
                }

                try {
                    CalibrationSummaryFrame2 summaryFrame2 = (CalibrationSummaryFrame2) window;
                    if (DataUtil.getCollator().equals(name, summaryFrame2.getProjectKey())) {
                        summaryFrame2.toFront();
                        return true;
                    }
                } catch (ClassCastException ignored) {
                }
            }
        } finally {
            windowLock.unlock();
        }

        return false;
    }

    /**
     * Looks for an open element summary window whose compute type, project key, label, key name
     * and table id all match. The type is compared with getProject through equals, and the strings
     * through the collator. A FORECAST search needs a label and a DEPTH_AREA search needs a key
     * name; without them the result is false.
     */
    public boolean focusExistingPointResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (resultWindows.size() < 1) return false;
            // These checks mirror the ones createResultWindow makes before calling here.
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            // The SummaryFrame2 and SummaryInternalFrame families are exactly what
            // createResultWindow builds.
            for (DialogClient window : resultWindows) {
                try {
                    SummaryFrame2 summaryFrame2 = (SummaryFrame2) window;
                    if (type.equals(summaryFrame2.getProject())) {
                        if (DataUtil.getCollator().equals(projectKey, summaryFrame2.getProjectKey())) {
                            if (DataUtil.getCollator().equals(label, summaryFrame2.getLabel())) {
                                if (DataUtil.getCollator().equals(keyName, summaryFrame2.getKeyName())) {
                                    if (DataUtil.getCollator().equals(tableId, summaryFrame2.getTableId())) {
                                        WindowUtilities.toFront(summaryFrame2);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (ClassCastException ignored) {
                }

                try {
                    SummaryInternalFrame summaryFrame2 = (SummaryInternalFrame) window;
                    if (type.equals(summaryFrame2.getProject())) {
                        if (DataUtil.getCollator().equals(projectKey, summaryFrame2.getProjectKey())) {
                            if (DataUtil.getCollator().equals(label, summaryFrame2.getLabel())) {
                                if (DataUtil.getCollator().equals(keyName, summaryFrame2.getKeyName())) {
                                    if (DataUtil.getCollator().equals(tableId, summaryFrame2.getTableId())) {
                                        summaryFrame2.toFront();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (ClassCastException ignored) {
                }
            }
        } finally {
            windowLock.unlock();
        }
        return false;
    }

    /**
     * The same rules for TimeSeriesFrame and TimeSeriesInternalFrame windows. createResultFrame
     * calls it.
     */
    public boolean focusExistingSeriesResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (resultWindows.size() < 1) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            for (DialogClient window : resultWindows) {
                try {
                    TimeSeriesFrame summaryFrame2 = (TimeSeriesFrame) window;
                    if (type.equals(summaryFrame2.getProject())) {
                        if (DataUtil.getCollator().equals(projectKey, summaryFrame2.getProjectKey())) {
                            if (DataUtil.getCollator().equals(label, summaryFrame2.getLabel())) {
                                if (DataUtil.getCollator().equals(keyName, summaryFrame2.getKeyName())) {
                                    if (DataUtil.getCollator().equals(tableId, summaryFrame2.getTableId())) {
                                        WindowUtilities.toFront(summaryFrame2);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (ClassCastException ignored) {
                }

                try {
                    TimeSeriesInternalFrame summaryFrame2 = (TimeSeriesInternalFrame) window;
                    if (type.equals(summaryFrame2.getProject())) {
                        if (DataUtil.getCollator().equals(projectKey, summaryFrame2.getProjectKey())) {
                            if (DataUtil.getCollator().equals(label, summaryFrame2.getLabel())) {
                                if (DataUtil.getCollator().equals(keyName, summaryFrame2.getKeyName())) {
                                    if (DataUtil.getCollator().equals(tableId, summaryFrame2.getTableId())) {
                                        summaryFrame2.toFront();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (ClassCastException ignored) {
                }
            }
        } finally {
            windowLock.unlock();
        }
        return false;
    }

    /**
     * Matches with Objects.equals, so two nulls count as equal. For example, a RUN result with a
     * null label and a null key name matches a window whose label and key name are both null.
     */
    public boolean focusExistingEventResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (resultWindows.isEmpty()) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            // Only graph windows count here; snow graph windows are handled by focusExistingListResult.
            for (var window : resultWindows) {
                var isSnow = window instanceof SnowGraphWindow || window instanceof SnowGraphWindowAlt;
                var isGraph = window instanceof ReachGraphBase || window instanceof BaseResultFrame;
                if (!isSnow && isGraph && Objects.equals(window.getProject(), type)
                        && Objects.equals(window.getProjectKey(), projectKey)
                        && Objects.equals(window.getLabel(), label)
                        && Objects.equals(window.getKeyName(), keyName)
                        && Objects.equals(window.getTableId(), tableId)) {
                    window.toFront();
                    return true;
                }
            }
        } finally {
            windowLock.unlock();
        }
        return false;
    }

    /**
     * The counterpart of focusExistingEventResult for snow graph windows only.
     * createSubbasinWindow calls it.
     */
    public boolean focusExistingListResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (resultWindows.isEmpty()) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            for (var window : resultWindows) {
                var isSnow = window instanceof SnowGraphWindow || window instanceof SnowGraphWindowAlt;
                if (isSnow && Objects.equals(window.getProject(), type)
                        && Objects.equals(window.getProjectKey(), projectKey)
                        && Objects.equals(window.getLabel(), label)
                        && Objects.equals(window.getKeyName(), keyName)
                        && Objects.equals(window.getTableId(), tableId)) {
                    window.toFront();
                    return true;
                }
            }
        } finally {
            windowLock.unlock();
        }
        return false;
    }

    /**
     * Opens the summary of a RUN, or brings forward one already open for that key. Any other type
     * finds no run and returns.
     */
    public void openRunResults(String projectKey, ComputeType project) {
        if (projectKey == null || projectKey.length() < 1) return;

        windowLock.lock();
        try {
            // windowLock is held from the search to the registration, so two calls for the same
            // key cannot both miss and open two windows.
            if (focusExistingRunWindow(projectKey)) return;
            RunProject run = null;
            if (project.equals(ComputeType.RUN)) {
                run = getProject().getRunManager().getRun(projectKey);
            }

            if (run == null) return;

            // A null or empty selection becomes an empty, modifiable list.
            String[] selected = ProjectDataRegistry.getSelectedNames();
            List<String> selectedNames;
            if (selected == null || selected.length < 1) {
                selectedNames = new ArrayList<>();
            } else {
                selectedNames = Arrays.asList(selected);
            }
            // Standalone mode, or a hidden main frame, gives a GlobalSummaryFrame at the main
            // frame's location, or at (250,250) without one. Otherwise a
            // GlobalSummaryInternalFrame goes at (5,5) on the desktop.
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                var frame2 = new GlobalSummaryFrame(run, selectedNames);
                frame2.populateContent();
                resultWindows.add(frame2);
                Point location;
                if (Hms.hmsFrame() != null) {
                    location = Hms.hmsFrame().getLocation();
                } else {
                    location = new Point(250, 250);
                }
                frame2.setLocation(location.x, location.y);
                WindowUtilities.toFront(frame2);
            } else {
                JDesktopPane desktopPane = getDesktopPane();
                if (desktopPane != null) {
                    var frame2 = new GlobalSummaryInternalFrame(run, selectedNames);
                    // The internal frame joins the desktop before populateContent, whereas the
                    // standalone frame is populated right after it is built.
                    desktopPane.add(frame2);
                    frame2.populateContent();
                    resultWindows.add(frame2);
                    frame2.setLocation(5, 5);
                    frame2.toFront();
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * Opens a frequency analysis summary for one basin and analysis point. The type must be
     * FREQUENCY_ANALYSIS and all three names must be non-empty.
     */
    public void openFrequencyResults(String projectKey, ComputeType project, String basinName, String analysisPointName) {
        if (!project.equals(ComputeType.FREQUENCY_ANALYSIS)) return;
        if (projectKey == null || projectKey.isEmpty()) return;
        if (basinName == null || basinName.isEmpty()) return;
        if (analysisPointName == null || analysisPointName.isEmpty()) return;

        windowLock.lock();
        try {
            // The search is keyed only by projectKey, so a summary already open for another
            // analysis point of the same analysis is brought forward instead.
            if (focusExistingRunWindow(projectKey)) return;
            var freqProject = getProject().getFrequencyAnalysisManager().getAnalysis(projectKey);
			// The selection list is always empty here, unlike in openRunResults.
			List<String> selected = new ArrayList<>();
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                var frame2 = new GlobalSummaryFrame(freqProject, selected, basinName, analysisPointName);
                frame2.populateContent();
                resultWindows.add(frame2);
                Point location;
                if (Hms.hmsFrame() != null) {
                    location = Hms.hmsFrame().getLocation();
                } else {
                    location = new Point(250, 250);
                }
                frame2.setLocation(location.x, location.y);
                WindowUtilities.toFront(frame2);
            } else {
                JDesktopPane desktopPane = getDesktopPane();
                if (desktopPane != null) {
                    var frame2 = new GlobalSummaryInternalFrame(freqProject, selected, basinName, analysisPointName);
                    desktopPane.add(frame2);
                    frame2.populateContent();
                    resultWindows.add(frame2);
                    frame2.setLocation(5, 5);
                    frame2.toFront();
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * Opens a calibration summary for a RUN or a FORECAST, or brings an open one forward.
     */
    public void openForecastResults(String projectKey, ComputeType project) {
        if (projectKey == null || projectKey.length() < 1) return;

        windowLock.lock();
        try {
            // Any other type leaves run null, and the method returns without a window.
            if (focusExistingForecastWindow(projectKey)) return;
            ComputeBase run = null;
            if (project.equals(ComputeType.RUN)) {
                run = getProject().getRunManager().getRun(projectKey);
            } else if (project.equals(ComputeType.FORECAST)) {
                run = getProject().getForecastManager().getForecast(projectKey);
            }

            if (run == null) return;

            String[] selected = ProjectDataRegistry.getSelectedNames();
            List<String> selectedNames;
            if (selected == null || selected.length < 1) {
                selectedNames = new ArrayList<>();
            } else {
                List<String> names = Arrays.asList(selected);
                // The basin proxy is released in finally, even if the stream below fails.
                var basin = getProject().getBasinProxy(run.getBasinName());
                try {
                    List<String> basinZones = basin.getBasin().getElements().stream()
                            .map(element -> element.getName())
                            .collect(Collectors.toList());
                    // Selected names are narrowed to the elements of the run's basin, in selection
                    // order. For example, selected [A, B, C] with basin elements [B, C, D] gives
                    // [B, C].
                    selectedNames = names.stream().filter(basinZones::contains).collect(Collectors.toList());
                } finally {
                    basin.release();
                }
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                var frame2 = new CalibrationSummaryFrame(run, selectedNames);
                frame2.initialize();
                resultWindows.add(frame2);
                Point location;
                if (Hms.hmsFrame() != null) {
                    location = Hms.hmsFrame().getLocation();
                } else {
                    location = new Point(250, 250);
                }
                frame2.setLocation(location.x, location.y);
                WindowUtilities.toFront(frame2);
            } else {
                JDesktopPane desktopPane = getDesktopPane();
                if (desktopPane != null) {
                    var frame2 = new CalibrationSummaryFrame2(run, selectedNames);
                    desktopPane.add(frame2);
                    frame2.populate();
                    resultWindows.add(frame2);
                    frame2.setLocation(5, 5);
                    frame2.toFront();
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * This dialog is not added to resultWindows and takes no lock. So closeResultWindows does not
     * close it, and the focus methods never find it.
     */
    public void openBasinWindow() {
        var basin = ProjectDataRegistry.getBasinRecord();
        if (basin == null) {
            logger.warning(() -> "Selected basin is null");
            return;
        }
        // The dialog is built from the registry's basin record, then placed at the main frame's
        // location or at (250,250).
        var frame2 = new RenameElementDialog(basin);
        Point location;
        if (Hms.hmsFrame() != null) {
            location = Hms.hmsFrame().getLocation();
        } else {
            location = new Point(250, 250);
        }
        frame2.setLocation(location.x, location.y);
        WindowUtilities.toFront(frame2);
    }

    /**
     * Opens one element summary per table id and cascades the ones that were newly built. Ids
     * whose window was already open are only brought forward and are not moved.
     */
    public void openResultsList(ComputeType project, String projectKey, String label, String keyName, List<String> tableIds) {
        List<DialogClient> windows = new ArrayList<>(10);
        for (String tableId : tableIds) {
            var frame = createResultWindow(project, projectKey, label, keyName, tableId);
            if(frame != null) windows.add(frame);
        }
        arrangeWindows(windows);
    }

    /**
     * Builds one element summary window. It returns null when inputs are missing, a window already
     * exists, the run is not found, or the element type has no window.
     */
    private DialogClient createResultWindow(ComputeType project, String projectKey, String label, String keyName, String tableId) {
        if (projectKey == null || projectKey.isEmpty()) return null;
        if (project.equals(ComputeType.FORECAST) && label == null) return null;
        if (project.equals(ComputeType.FREQUENCY_ANALYSIS) && (label == null || label.isEmpty())) return null;
        if (project.equals(ComputeType.DEPTH_AREA) && (keyName == null || keyName.isEmpty())) return null;
        if (project.equals(ComputeType.FREQUENCY_ANALYSIS) && (keyName == null || keyName.isEmpty())) return null;
        if (tableId == null || tableId.isEmpty()) return null;

        windowLock.lock();
        try {
            // Returning null for a window that is already open keeps it out of the list that
            // arrangeWindows will move.
            if (focusExistingPointResult(project, projectKey, label, keyName, tableId)) return null;

            ComputeBase run = null;
            ElementType elementType = ElementType.UNSPECIFIED;
            // RUN and TRIAL look up the element type by table id, FORECAST also by label,
            // DEPTH_AREA by key name, and FREQUENCY_ANALYSIS by key name and label.
            if (project.equals(ComputeType.RUN)) {
                run = getProject().getRunManager().getRun(projectKey);
                if (run != null) {
                    elementType = ProjectDataRegistry.getRunResults().getElementType(projectKey, tableId, false);
                }
            } else if (project.equals(ComputeType.TRIAL)) {
                run = getProject().getOptimizationManager().findByName(projectKey);
                if (run != null) {
                    elementType = ProjectDataRegistry.getOptimizationResults().getElementType(projectKey, tableId, false);
                }
            } else if (project.equals(ComputeType.FORECAST)) {
                run = getProject().getForecastManager().getForecast(projectKey);
                if (run != null) {
                    elementType = ProjectDataRegistry.getForecastResults().getElementType(projectKey, label, tableId, false);
                }
            } else if (project.equals(ComputeType.DEPTH_AREA)) {
                run = getProject().getDepthAreaAnalysisManager().getAnalysis(projectKey, false);
                if (run != null) {
                    elementType = ProjectDataRegistry.getDepthAreaResults().getElementType(projectKey, keyName, tableId, false);
                }
            } else if (project.equals(ComputeType.FREQUENCY_ANALYSIS)) {
                run = getProject().getFrequencyAnalysisManager().getAnalysis(projectKey);
                if (run != null) {
                    elementType = ProjectDataRegistry.getFrequencyResults().getElementType(projectKey, keyName, tableId, label, false);
                }
            }

            if (run == null) return null;
            if (elementType.equals(ElementType.UNSPECIFIED)) return null;
            // Standalone windows come from the SummaryFrame2 family and desktop windows from the
            // SummaryInternalFrame family. Each of the seven element types has a class in both.
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                SummaryFrame2 frame2 = null;
                if (elementType.equals(ElementType.SUBBASIN)) {
                    frame2 = new SummaryWindow2(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.REACH)) {
                    frame2 = new ReachSummaryFrame(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.JUNCTION)) {
                    frame2 = new JunctionSummaryFrame(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.SOURCE)) {
                    frame2 = new SummaryFrame5(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.RESERVOIR)) {
                    frame2 = new ResultSummaryFrame(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.DIVERSION)) {
                    frame2 = new SummaryFrame3(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.SINK)) {
                    frame2 = new SummaryWindow(run, label, keyName, tableId);
                }
                // An element type outside the seven leaves frame2 null, and nothing is registered.
                if(frame2 == null) return null;
                frame2.buildContent();
                resultWindows.add(frame2);
                WindowUtilities.toFront(frame2);
                return frame2;
            } else {
                // Without a desktop pane the method returns null, and no window opens.
                JDesktopPane desktopPane = getDesktopPane();
                if (desktopPane == null) return null;
                SummaryInternalFrame frame2 = null;
                if (elementType.equals(ElementType.SUBBASIN)) {
                    frame2 = new SummaryPanelWindow(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.REACH)) {
                    frame2 = new ReachSummaryDialog(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.JUNCTION)) {
                    frame2 = new ElementSummaryDialog(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.SOURCE)) {
                    frame2 = new SummaryDialog(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.RESERVOIR)) {
                    frame2 = new SummaryFrame4(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.DIVERSION)) {
                    frame2 = new ElementSummaryFrame(run, label, keyName, tableId);
                } else if (elementType.equals(ElementType.SINK)) {
                    frame2 = new SummaryFrame(run, label, keyName, tableId);
                }
                if(frame2 == null) return null;
                desktopPane.add(frame2);
                frame2.buildContent();
                resultWindows.add(frame2);
                frame2.toFront();
                return frame2;
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * The graph counterpart of openResultsList. It builds through createResultWindow2 and cascades
     * the new windows.
     */
    public void openResultsBatch(ComputeType project, String projectKey, String label, String keyName, List<String> tableIds) {
        List<DialogClient> windows = new ArrayList<>(10);
        for (String tableId : tableIds) {
            var frame = createResultWindow2(project, projectKey, label, keyName, tableId);
            if(frame != null) windows.add(frame);
        }
        arrangeWindows(windows);
    }


	/**
	 * Cascades newly opened windows from a start corner, 22 pixels right and down per step, inside
	 * the desktop pane or, in standalone mode, the usable screen area. Nothing happens for an
	 * empty list or while sortingSuspended is true. The parameter shadows the basinDialogs field,
	 * so only the windows passed in are moved.
	 */
	private void arrangeWindows(List<DialogClient> basinDialogs) {
		// need to arrange them
		if(basinDialogs.size() > 0 && !sortingSuspended) {
			int xDiff = 22;
			int yDiff = 22;

			int max_x;
			int max_y;
			int init_x;
			int init_y;

			// getDesktopPane returns null only when the frame is not visible, which this condition
			// has just ruled out.
			if(!ProjectDataRegistry.getSettings().isStandaloneWindows() && isFrameVisible()) {
				max_x = getDesktopPane().getWidth();
				max_y = getDesktopPane().getHeight();

				init_x = 5;
				init_y = 5;
			} else {
				// The standalone cascade starts at the main frame's location, or at (250,250)
				// without a frame.
				Rectangle r = getScreenBounds();

				max_x = r.width;
				max_y = r.height;

				if(Hms.hmsFrame() != null) {
					Point pt = Hms.hmsFrame().getLocation();
					init_x = pt.x;
					init_y = pt.y;
				} else {
					init_x = 250;
					init_y = 250;
				}
			}

			// loop counts column restarts. Each restart begins the column at init_x plus loop
			// times 22.
			int loop = 1;
			int x = init_x;
			int y = init_y;

			for(DialogClient client : basinDialogs) {
				int frame_w = client.getWidth();
				int frame_h = client.getHeight();

				// An internal frame too big to fit even at the start corner is skipped and keeps
				// its own location.
				if(client instanceof javax.swing.JInternalFrame && (((frame_w + init_x) > max_x) || ((frame_h + init_y) > max_y))) {
					continue;
				}

				// Example: an 800x600 desktop, start at (5,5), windows of 300x200. They go to
				// (5,5), (27,27) and so on up to (379,379). The next would end at y 601, so it
				// moves to (27,5) and loop becomes 2, and the restart after that begins at (49,5).
				if((x + frame_w < max_x) && ((y + frame_h) < max_y)) {
					client.setLocation(x, y);
					x += xDiff;
					y += yDiff;
				} else if(((y + frame_h) > max_y) && (init_x + (loop * xDiff) + frame_w < max_x)) {
					// need to adjust OVER to the right
					x = init_x + (loop * xDiff);
					y = init_y;

					client.setLocation(x, y);

					x += xDiff;
					y += yDiff;
					// A window that ends exactly on the bottom edge (y plus height equal to max_y)
					// fails both strict tests above. Unless it also overflows on the right, it
					// falls to the reset branch below.
					loop++;
				} else if(((x + frame_w) > max_x) && ((init_x + (loop * xDiff) + frame_w) < max_x)) {
					// past the right edge: restart from the top, further to the right
					x = init_x + (loop * xDiff);
					y = init_y;

					client.setLocation(x, y);

					x += xDiff;
					y += yDiff;
					loop++;
				} else {
					// need to reset all adjustments
					x = init_x;
					y = init_y;

					client.setLocation(x, y);

					x += xDiff;
					y += yDiff;
					loop = 1;
				}
			}
		}
	}

	/**
	 * Opens snow graph windows, one per id, through createSubbasinWindow, then cascades the new
	 * ones. Ids for elements other than subbasins open nothing.
	 */
	public void openResults(ComputeType type, String root, String job, String name, List<String> ids) {
		List<DialogClient> openClients = new ArrayList<DialogClient>();

		DialogClient client;

		// The continue is the last statement of the loop body, so each id is tried whether or not
		// the one before it opened.
		for(String des : ids) {
			client = createSubbasinWindow(type, root, job, name, des);

			if(client != null) {
				openClients.add(client);
				continue;
			}
		}

		arrangeWindows(openClients);
	}

	/**
	 * Builds one element graph window. An empty root or element id returns null. FORECAST needs a
	 * non-null job, FREQUENCY_ANALYSIS a non-empty job and name, and DEPTH_AREA a non-empty name.
	 */
	private DialogClient createResultWindow2(ComputeType type, String root, String job, String name, String des) {
		if(root == null || root.isEmpty()) {
			return null;
		}

		if((type.equals(ComputeType.FORECAST) && job == null)
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (job == null || job.isEmpty()))) {
			return null;
		}

		// && binds tighter than ||, so this reads as (DEPTH_AREA and name missing) or
		// (FREQUENCY_ANALYSIS and name missing).
		if(type.equals(ComputeType.DEPTH_AREA) && (name == null || name.isEmpty())
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (name == null || name.isEmpty()))) {
			return null;
		}

		if(des == null || des.isEmpty()) {
			return null;
		}

		windowLock.lock();

		try {
			ComputeBase analysis = null;
			ElementType elementType = ElementType.UNSPECIFIED;

			// The lookup here is the same one used in createResultWindow, with the parameters
			// under their shorter names.
			if(type.equals(ComputeType.RUN)) {
				analysis = getProject().getRunManager().getRun(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getRunResults().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.TRIAL)) {
				analysis = getProject().getOptimizationManager().findByName(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getOptimizationResults().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.FORECAST)) {
				analysis = getProject().getForecastManager().getForecast(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getForecastResults().getElementType(root, job, des, false);
				}
			} else if(type.equals(ComputeType.DEPTH_AREA)) {
				analysis = getProject().getDepthAreaAnalysisManager().getAnalysis(root, false);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getDepthAreaResults().getElementType(root, name, des, false);
				}
			} else if(type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
				analysis = getProject().getFrequencyAnalysisManager().getAnalysis(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getFrequencyResults().getElementType(root, name, des, job, false);
				}
			}

			if(analysis == null || elementType.equals(ElementType.UNSPECIFIED)) {
				return null;
			}

			// The lookup runs first and the search for an open window after it, so an unknown run
			// returns null even if a matching window is open.
			if(focusExistingEventResult(type, root, job, name, des)) {
				return null;
			}

			// Standalone windows come from the ReachGraphBase family and desktop windows from the
			// BaseResultFrame family, the two families that focusExistingEventResult looks for.
			if(ProjectDataRegistry.getSettings().isStandaloneWindows() || (!isFrameVisible())) {
				ReachGraphBase f4 = null;

				if(elementType.equals(ElementType.SUBBASIN)) {
					f4 = new ResultsOpener(analysis, job, name, des);
				} else if(elementType.equals(ElementType.REACH)) {
					f4 = new ReachGraphWindow(analysis, job, name, des);
				} else if(elementType.equals(ElementType.JUNCTION)) {
					f4 = new JunctionGraphWindow(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SOURCE)) {
					f4 = new SourceGraphFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.RESERVOIR)) {
					f4 = new ResultGraphFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.DIVERSION)) {
					f4 = new DivGraphFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SINK)) {
					f4 = new SinkGraphFrame(analysis, job, name, des);
				}

				if(f4 == null) {
					return null;
				}

				// initialize builds the standalone window's content before the window is
				// registered and brought forward.
				f4.initialize();
				resultWindows.add(f4);
				WindowUtilities.toFront(f4);

				return f4;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop == null) {
				return null;
			}

			BaseResultFrame f3 = null;

			if(elementType.equals(ElementType.SUBBASIN)) {
				f3 = new SubGraphWindow(analysis, job, name, des);
			} else if(elementType.equals(ElementType.REACH)) {
				f3 = new hms.gui.results.ReachGraphPopup(analysis, job, name, des);
			} else if(elementType.equals(ElementType.JUNCTION)) {
				f3 = new hms.gui.results.JunctionGraphPanel(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SOURCE)) {
				f3 = new hms.gui.results.SourceGraphDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.RESERVOIR)) {
				f3 = new hms.gui.results.ResultGraphDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.DIVERSION)) {
				f3 = new hms.gui.results.DivGraphLambdaFrame(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SINK)) {
				f3 = new SinkGraphFrameAlt(analysis, job, name, des);
			}

			if(f3 == null) {
				return null;
			}

			// The internal frame is added to the desktop before display runs, then registered.
			desktop.add(f3);
			f3.display();
			resultWindows.add(f3);
			f3.toFront();

			return f3;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * The same validation and lookup as createResultWindow2, but only a SUBBASIN element yields a
	 * window: a SnowGraphWindow when standalone, or a SnowGraphWindowAlt on the desktop.
	 */
	private DialogClient createSubbasinWindow(ComputeType type, String root, String job, String name, String des) {
		if(root == null || root.isEmpty()) {
			return null;
		}

		if((type.equals(ComputeType.FORECAST) && job == null)
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (job == null || job.isEmpty()))) {
			return null;
		}

		if(type.equals(ComputeType.DEPTH_AREA) && (name == null || name.isEmpty())
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (name == null || name.isEmpty()))) {
			return null;
		}

		if(des == null || des.isEmpty()) {
			return null;
		}

		windowLock.lock();

		try {
			ComputeBase analysis = null;
			ElementType elementType = ElementType.UNSPECIFIED;

			if(type.equals(ComputeType.RUN)) {
				analysis = getProject().getRunManager().getRun(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getRunResults().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.TRIAL)) {
				analysis = getProject().getOptimizationManager().findByName(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getOptimizationResults().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.FORECAST)) {
				analysis = getProject().getForecastManager().getForecast(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getForecastResults().getElementType(root, job, des, false);
				}
			} else if(type.equals(ComputeType.DEPTH_AREA)) {
				analysis = getProject().getDepthAreaAnalysisManager().getAnalysis(root, false);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getDepthAreaResults().getElementType(root, name, des, false);
				}
			} else if(type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
				analysis = getProject().getFrequencyAnalysisManager().getAnalysis(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getFrequencyResults().getElementType(root, name, des, job, false);
				}
			}

			if(analysis == null || elementType.equals(ElementType.UNSPECIFIED)) {
				return null;
			}

			// The search for an open window runs after the lookup, as in createResultWindow2.
			if(focusExistingListResult(type, root, job, name, des)) {
				return null;
			}

			// For any element type other than SUBBASIN, fp stays null and the method returns null.
			if(ProjectDataRegistry.getSettings().isStandaloneWindows() || (!isFrameVisible())) {
				ReachGraphBase fp = null;

				if(elementType.equals(ElementType.SUBBASIN)) {
					fp = new SnowGraphWindow(analysis, job, name, des);
				}

				if(fp == null) {
					return null;
				}

				fp.initialize();
				resultWindows.add(fp);
				WindowUtilities.toFront(fp);

				return fp;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop == null) {
				return null;
			}

			BaseResultFrame f3 = null;

			if(elementType.equals(ElementType.SUBBASIN)) {
				f3 = new SnowGraphWindowAlt(analysis, job, name, des);
			}

			if(f3 == null) {
				return null;
			}

			desktop.add(f3);
			f3.display();

			resultWindows.add(f3);
			f3.toFront();

			return f3;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Opens a new graph for the given series definitions on every call, with no search for an
	 * existing one. Nothing happens for a null or empty list, or when the desktop is wanted but
	 * absent.
	 */
	public void showDataInfo(List<DataDisplayInfo> definitions) {
		if(definitions == null || definitions.size() < 1) {
			return;
		}

		windowLock.lock();

		try {
			// The standalone dialog is initialized, given the definitions and displayed, then
			// registered.
			if(ProjectDataRegistry.getSettings().isStandaloneWindows() || (!isFrameVisible())) {
				GraphDialog gt2 = new GraphDialog();
				gt2.initialize();
				gt2.setDataInfo(definitions);
				gt2.display();

				resultWindows.add(gt2);
				WindowUtilities.toFront(gt2);

				return;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop != null) {
				GraphInternalFrame2 gi = new GraphInternalFrame2();
				desktop.add(gi);

				// On the desktop the frame is added to the pane before initialize runs.
				gi.initialize();

				gi.setDataInfo(definitions);
				gi.display();

				resultWindows.add(gi);
				gi.toFront();

				return;
			}
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * The time series table counterpart of openResultsList. It builds through createResultFrame
	 * and then cascades.
	 */
	public void openResultsDetailed(ComputeType type, String root, String job, String name, List<String> ids) {
		List<DialogClient> openClients = new ArrayList<DialogClient>(10);

		DialogClient client;

		for(String des : ids) {
			client = createResultFrame(type, root, job, name, des);

			if(client != null) {
				openClients.add(client);
				continue;
			}
		}

		arrangeWindows(openClients);
	}

	/**
	 * Builds one element time series window. Standalone windows come from the TimeSeriesFrame
	 * family and desktop windows from the TimeSeriesInternalFrame family, one class per element
	 * type.
	 */
	private DialogClient createResultFrame(ComputeType type, String root, String job, String name, String des) {
		if(root == null || root.length() < 1) {
			return null;
		}

		if((type.equals(ComputeType.FORECAST) && job == null)
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (job == null || job.isEmpty()))) {
			return null;
		}

		// The grouping is the same as in createResultWindow2: each && pair is tested separately.
		if(type.equals(ComputeType.DEPTH_AREA) && (name == null || name.isEmpty())
				|| (type.equals(ComputeType.FREQUENCY_ANALYSIS) && (name == null || name.isEmpty()))) {
			return null;
		}

		if(des == null || des.length() < 1) {
			return null;
		}

		windowLock.lock();

		try {
			// The search for an open window runs before the lookup, as in createResultWindow.
			if(focusExistingSeriesResult(type, root, job, name, des)) {
				return null;
			}

			ComputeBase analysis = null;
			ElementType elementType = ElementType.UNSPECIFIED;

			if(type.equals(ComputeType.RUN)) {
				analysis = getProject().getRunManager().getRun(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getRunResults().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.TRIAL)) {
				analysis = getProject().getOptimizationManager().findByName(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getOptimizationResults().getElementType(root, des, false);
				}
			} else if(type.equals(ComputeType.FORECAST)) {
				analysis = getProject().getForecastManager().getForecast(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getForecastResults().getElementType(root, job, des, false);
				}
			} else if(type.equals(ComputeType.DEPTH_AREA)) {
				analysis = getProject().getDepthAreaAnalysisManager().getAnalysis(root, false);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getDepthAreaResults().getElementType(root, name, des, false);
				}
			} else if(type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
				analysis = getProject().getFrequencyAnalysisManager().getAnalysis(root);

				if(analysis != null) {
					elementType = ProjectDataRegistry.getFrequencyResults().getElementType(root, name, des, job, false);
				}
			}

			if(analysis == null || elementType.equals(ElementType.UNSPECIFIED)) {
				return null;
			}

			// Standalone mode, or a hidden main frame, builds the standalone class for the element
			// type.
			if(ProjectDataRegistry.getSettings().isStandaloneWindows() || (!isFrameVisible())) {
				TimeSeriesFrame fp = null;

				if(elementType.equals(ElementType.SUBBASIN)) {
					fp = new TimeSeriesFrame5(analysis, job, name, des);
				} else if(elementType.equals(ElementType.REACH)) {
					fp = new ReachTimeSeriesFrame2(analysis, job, name, des);
				} else if(elementType.equals(ElementType.JUNCTION)) {
					fp = new JunctionTimeSeriesFrame(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SOURCE)) {
					fp = new TimeSeriesFrame4(analysis, job, name, des);
				} else if(elementType.equals(ElementType.RESERVOIR)) {
					fp = new TimeSeriesFrame3(analysis, job, name, des);
				} else if(elementType.equals(ElementType.DIVERSION)) {
					fp = new TimeSeriesFrame2(analysis, job, name, des);
				} else if(elementType.equals(ElementType.SINK)) {
					fp = new TimeSeriesWindow(analysis, job, name, des);
				}

				if(fp == null) {
					return null;
				}

				fp.buildContent();
				resultWindows.add(fp);
				WindowUtilities.toFront(fp);

				return fp;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop == null) {
				return null;
			}

			// An element type outside the seven leaves f2 null, and null is returned.
			TimeSeriesInternalFrame f2 = null;

			if(elementType.equals(ElementType.SUBBASIN)) {
				f2 = new TimeSeriesDialog3(analysis, job, name, des);
			} else if(elementType.equals(ElementType.REACH)) {
				f2 = new ReachTimeSeriesDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.JUNCTION)) {
				f2 = new ReachTimeSeriesFrame(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SOURCE)) {
				f2 = new TimeSeriesDialog2(analysis, job, name, des);
			} else if(elementType.equals(ElementType.RESERVOIR)) {
				f2 = new TimeSeriesFrameAlt(analysis, job, name, des);
			} else if(elementType.equals(ElementType.DIVERSION)) {
				f2 = new DivTimeSeriesDialog(analysis, job, name, des);
			} else if(elementType.equals(ElementType.SINK)) {
				f2 = new TimeSeriesDialog(analysis, job, name, des);
			}

			if(f2 == null) {
				return null;
			}

			// The frame joins the desktop before display, then is registered and brought forward.
			desktop.add(f2);
			f2.display();

			resultWindows.add(f2);
			f2.toFront();

			return f2;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Like showDataInfo, but for a time series table. A new window opens on each call.
	 */
	public void showDataTable(List<DataDisplayInfo> info) {
		if(info == null || info.size() < 1) {
			return;
		}

		windowLock.lock();

		try {
			// Both branches register the new window in resultWindows, so closeResultWindows and
			// the search methods can reach it.
			if(ProjectDataRegistry.getSettings().isStandaloneWindows() || (!isFrameVisible())) {
				TimeSeriesTableDialog f2 = new TimeSeriesTableDialog();

				f2.initialize();
				f2.setDataInfo(info);
				f2.display();

				resultWindows.add(f2);
				WindowUtilities.toFront(f2);
				return;
			}

			JDesktopPane desktop = getDesktopPane();

			if(desktop != null) {
				TimeSeriesTableFrame f2 = new TimeSeriesTableFrame();
				desktop.add(f2);
				f2.initialize();

				f2.setDataInfo(info);
				f2.display();

				resultWindows.add(f2);
				f2.toFront();

				return;
			}
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * Searches for a SummaryTableFrame3 or a SummaryTableInternalFrame whose analysis name is
	 * collator-equal to title. showFrequencyResult calls it while holding windowLock.
	 */
	public boolean focusRunWindow(String title) {
		windowLock.lock();

		try {
			if(title == null || title.length() < 1) {
				return false;
			}

			if(resultWindows.size() < 1) {
				return false;
			}

			for(DialogClient fr : this.resultWindows) {
				try {
					SummaryTableFrame3 sr = (SummaryTableFrame3)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						WindowUtilities.toFront(sr);
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}

				try {
					SummaryTableInternalFrame sr = (SummaryTableInternalFrame)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						sr.toFront();
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}
			}

			return false;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * openFrequencyResult calls it. It matches FrequencyResultWindow and FrequencyCurveFrame, the
	 * two classes that openFrequencyResult builds.
	 */
	public boolean focusTrialWindow(String title) {
		windowLock.lock();

		try {
			if (title == null || title.isEmpty()) {
				return false;
			}

			if(resultWindows.isEmpty()) {
				return false;
			}

			for(DialogClient fr : this.resultWindows) {
				try {
					FrequencyResultWindow sr = (FrequencyResultWindow)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						WindowUtilities.toFront(sr);
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}

				try {
					FrequencyCurveFrame sr = (FrequencyCurveFrame)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						sr.toFront();
						return true;
					}
				} catch (ClassCastException e) {
					// ignore
				}
			}

			return false;
		} finally {
			windowLock.unlock();
		}
	}

	/**
	 * showDepthAreaResult calls it. It matches SummaryTableFrame4 and ForecastResultPanel by
	 * analysis name.
	 */
	public boolean focusForecastWindow(String title) {
		windowLock.lock();

		try {
			if(title == null || title.length() < 1) {
				return false;
			}

			if(resultWindows.size() < 1) {
				return false;
			}

			for (DialogClient fr : this.resultWindows) {
				try {
					SummaryTableFrame4 sr = (SummaryTableFrame4)fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						WindowUtilities.toFront(sr);
						return true;
					}
				} catch (ClassCastException ex) {
					// ignore
				}

				try {
					ForecastResultPanel sr = (ForecastResultPanel) fr;

					if(DataUtil.getCollator().equals(title, sr.getAnalysisName())) {
						sr.toFront();
						return true;
					}
				} catch (ClassCastException ex) {
					// ignore
				}
			}

			return false;
		} finally {
			windowLock.unlock();
		}
	}

    private final ReentrantLock zoneConfigDialogLock = new ReentrantLock();
    /*
     * Open element editor windows
     */
    private final Vector<ElementEditor> basinViewsElementEditor = new Vector<>();

    /**
     * openSummaryTable calls it. It matches SummaryTableFrame2 and SummaryTableFrame, the two
     * classes openSummaryTable builds, by model name.
     */
    public boolean focusSummaryTable(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (resultWindows.size() < 1)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    SummaryTableFrame2 table = (SummaryTableFrame2) client;
                    if (DataUtil.getCollator().equals(modelName, table.getModelName()))
                    {
                        WindowUtilities.toFront(table);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    SummaryTableFrame table = (SummaryTableFrame) client;
                    if (DataUtil.getCollator().equals(modelName, table.getModelName()))
                    {
                        table.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }

            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * openObjectiveFunction calls it. It matches ObjectiveFunctionPanel and ObjectiveFunctionFrame
     * by model name.
     */
    public boolean focusObjectiveFunction(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (resultWindows.size() < 1)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    ObjectiveFunctionPanel panel = (ObjectiveFunctionPanel) client;
                    if (DataUtil.getCollator().equals(modelName, panel.getModelName()))
                    {
                        WindowUtilities.toFront(panel);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }

                try
                {
                    ObjectiveFunctionFrame frame = (ObjectiveFunctionFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * openOptimizationResult calls it. It matches OptimizationResultFrame and GraphInternalFrame
     * by model name.
     */
    public boolean focusOptimizationResult(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (resultWindows.size() < 1)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    OptimizationResultFrame frame = (OptimizationResultFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    GraphInternalFrame frame = (GraphInternalFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * openIndexedResult calls it. The name and the index must both match, so one trial can have a
     * separate window for each index.
     */
    public boolean focusIndexedResult(String modelName, int index)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            // A negative index is rejected, while 0 is accepted.
            if (index < 0)
            {
                return false;
            }
            if (resultWindows.size() < 1)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    IndexedResultsGraph graph = (IndexedResultsGraph) client;
                    if (DataUtil.getCollator().equals(modelName, graph.getModelName())
                            && index == graph.getIndex())
                    {
                        WindowUtilities.toFront(graph);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    ResultsFrame2 graph = (ResultsFrame2) client;
                    if (DataUtil.getCollator().equals(modelName, graph.getModelName())
                            && index == graph.getIndex())
                    {
                        graph.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * openParamSummary calls it. It matches OptParamSummaryFrame and OptParamSummaryFrameInternal
     * by model name.
     */
    public boolean focusParamSummary(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (resultWindows.size() < 1)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    OptParamSummaryFrame frame = (OptParamSummaryFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    OptParamSummaryFrameInternal frame = (OptParamSummaryFrameInternal) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * openResultGraph calls it. It matches GraphResultsDialog and OptResultGraphFrame by model
     * name.
     */
    public boolean focusResultGraph(String modelName)
    {
        windowLock.lock();
        try
        {
            if (modelName == null || modelName.length() < 1)
            {
                return false;
            }
            if (resultWindows.size() < 1)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    GraphResultsDialog dialog = (GraphResultsDialog) client;
                    if (DataUtil.getCollator().equals(modelName, dialog.getModelName()))
                    {
                        WindowUtilities.toFront(dialog);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    OptResultGraphFrame graphFrame = (OptResultGraphFrame) client;
                    if (DataUtil.getCollator().equals(modelName, graphFrame.getModelName()))
                    {
                        graphFrame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * showMonteCarloStatistic calls it. It matches UncertaintyGraphFrame and
     * UncertaintyGraphInternalFrame by model name and index.
     */
    public boolean focusLinkedResult(String modelName, int index)
    {
        windowLock.lock();
        try
        {
            if (resultWindows.size() < 1)
            {
                return false;
            }
            // A null modelName throws here and returns false. The empty-list check above runs
            // before this one.
            try
            {
                if (modelName.length() < 1)
                {
                    return false;
                }
                // The index must be at least 1, the same rule showMonteCarloStatistic applies.
                if (index < 1)
                {
                    return false;
                }
            } catch (NullPointerException npe)
            {
                return false;
            }
            for (DialogClient client : resultWindows)
            {
                try
                {
                    UncertaintyGraphFrame frame = (UncertaintyGraphFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName())
                            && index == frame.getIndex())
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    UncertaintyGraphInternalFrame frame = (UncertaintyGraphInternalFrame) client;
                    if (DataUtil.getCollator().equals(modelName, frame.getModelName())
                            && index == frame.getIndex())
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * All three strings must be non-empty, and a null one throws inside the try block and returns
     * false. The second argument is compared with the window's getTitle, and the third with the
     * display name of its table data or statistic.
     */
    public boolean focusKeyedResult(String cardName, String date, String para)
    {
        windowLock.lock();
        try
        {
            if (resultWindows.size() < 1)
            {
                return false;
            }
            // showMonteCarloResult passes the element id as the second argument and the statistic
            // name as the third.
            try
            {
                if (cardName.length() < 1)
                {
                    return false;
                }
                if (date.length() < 1)
                {
                    return false;
                }
                if (para.length() < 1)
                {
                    return false;
                }
            } catch (NullPointerException npe)
            {
                return false;
            }

            for (DialogClient client : resultWindows)
            {
                try
                {
                    SummaryTableFrame5 frame = (SummaryTableFrame5) client;
                    Collator c = DataUtil.getCollator();
                    // A single collator instance is reused for all three comparisons on a window.
                    if (c.equals(cardName, frame.getModelName())
                            && c.equals(date, frame.getTitle())
                            && c.equals(para, frame.getTableData().getDisplayName()))
                    {
                        WindowUtilities.toFront(frame);
                        return true;
                    }
                } catch (ClassCastException cce)
                {

                }
                try
                {
                    UncertStatSampleFrame frame = (UncertStatSampleFrame) client;
                    Collator c = DataUtil.getCollator();
                    if (c.equals(cardName, frame.getModelName())
                            && c.equals(date, frame.getTitle())
                            && c.equals(para, frame.getStatistic().getDisplayName()))
                    {
                        frame.toFront();
                        return true;
                    }
                } catch (ClassCastException cce)
                {

                }
            }
            return false;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Used by showMonteCarloSeries. Model name and subtitle are compared through the collator, and
     * the series type through equals.
     */
    public boolean focusTripleKeyResult(String modelName, String testNumber,
            SeriesType seriesType)
    {
        windowLock.lock();
        try
        {
            if (resultWindows.size() < 1)
            {
                return false;
            }
            try
            {
                if (modelName.length() < 1)
                {
                    return false;
                }
                if (testNumber.length() < 1)
                {
                    return false;
                }
                if (seriesType == null)
                {
                    return false;
                }
            } catch (NullPointerException ex)
            {
                return false;
            }
            boolean result = false;
            // Unlike the other searches it does not stop at the first hit: every matching window
            // is brought forward, and the result is true if any window matched.
            for (DialogClient client : resultWindows)
            {
                try
                {
                    UncertaintyGraphWindow frame = (UncertaintyGraphWindow) client;
                    Collator c = DataUtil.getCollator();
                    if (c.equals(modelName, frame.getModelName())
                            && c.equals(testNumber, frame.getSubtitle())
                            && seriesType.equals(frame.getSeriesType()))
                    {
                        WindowUtilities.toFront(frame);
                        result = true;
                    }
                } catch (ClassCastException cce)
                {
                }
                try
                {
                    UncertaintyGraphInternalFrame2 frame = (UncertaintyGraphInternalFrame2) client;
                    Collator c = DataUtil.getCollator();
                    if (c.equals(modelName, frame.getModelName())
                            && c.equals(testNumber, frame.getSubtitle())
                            && seriesType.equals(frame.getSeriesType()))
                    {
                        frame.toFront();
                        result = true;
                    }
                } catch (ClassCastException cce)
                {
                }
            }
            return result;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * showResults calls it. It works on the DialogClient interface directly, so any window type
     * whose model name, subtitle and series type match counts. Like focusTripleKeyResult, it
     * brings every match forward.
     */
    public boolean focusResultBySeriesType(String cardName, String testNumber, SeriesType seriesType)
    {
        windowLock.lock();
        try
        {
            if (resultWindows.isEmpty())
            {
                return false;
            }
            // isBlank rejects keys made only of whitespace, such as "  ", as well as empty ones.
            if (cardName == null || cardName.isBlank())
            {
                return false;
            }
            if (testNumber == null || testNumber.isBlank())
            {
                return false;
            }
            if (seriesType == null)
            {
                return false;
            }

            // Comparison uses Objects.equals, which is exact and case-sensitive, unlike the
            // collator used elsewhere.
            boolean result = false;
            for (DialogClient client : resultWindows)
            {
                if (Objects.equals(cardName, client.getModelName())
                        && Objects.equals(testNumber, client.getSubtitle())
                        && Objects.equals(seriesType, client.getSeriesType()))
                {
                    client.toFront();
                    result = true;
                }
            }
            return result;
        } finally
        {

            windowLock.unlock();
        }
    }

    /**
     * showResultsByName calls it. It returns at the first match, and the second key is compared
     * with the window's getTitle.
     */
    public boolean focusResultByThreeKeys(String cardName, String hydrographNumber, String timeSeriesId)
    {
        windowLock.lock();
        try
        {
            if (resultWindows.isEmpty())
            {
                return false;
            }
            if (cardName == null || cardName.isBlank())
            {
                return false;
            }
            if (hydrographNumber == null || hydrographNumber.isBlank())
            {
                return false;
            }
            if (timeSeriesId == null || timeSeriesId.isBlank())
            {
                return false;
            }
            boolean result = false;
            for (DialogClient client : resultWindows)
            {
                // A window whose getSeriesSpec is null is skipped before getText is called.
                if (Objects.equals(client.getModelName(), cardName)
                        && Objects.equals(client.getTitle(), hydrographNumber)
                        && client.getSeriesSpec() != null && Objects.equals(client.getSeriesSpec().getText(), timeSeriesId))
                {
                    client.toFront();
                    return true;
                }
            }
            return result;
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Brings forward every entry of basinViewsElementEditor that is a JFrame. It holds
     * basinViewsLock, the lock of basinViews, while walking this separate list.
     */
    public void bringFramesToFront()
    {
        basinViewsLock.lock();
        try
        {
            // Entries of any other type fail the cast and are skipped.
            if (basinViewsElementEditor.size() > 0)
            {
                for (int i = 0; i < basinViewsElementEditor.size(); i++)
                {
                    try
                    {
                        WindowUtilities.toFront((JFrame) basinViewsElementEditor.get(i));
                    } catch (ClassCastException cce)
                    {
                    }
                }
            }
        } finally
        {
            basinViewsLock.unlock();
        }
    }

    /**
     * Only result windows that are JFrames come forward. Internal frames and dialogs fail the cast
     * and are left as they are.
     */
    public void bringWindowsToFront()
    {
        windowLock.lock();
        try
        {
            if (resultWindows.size() > 0)
            {
                for (int i = 0; i < resultWindows.size(); i++)
                {
                    try
                    {
                        // Indexed access under windowLock. Removals through removeWindow or
                        // unregister wait for this lock, so the size does not change mid-loop.
                        WindowUtilities.toFront((JFrame) resultWindows.get(i));
                    } catch (ClassCastException cce)
                    {
                    }
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Opens the summary table of an optimization trial found by name, or brings forward the one
     * already open. A null name makes length() throw, which is caught as an early return.
     */
    public void openSummaryTable(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        // The lookup and the creation run under one hold of windowLock. As long as every addition
        // to resultWindows is made under this lock, as here, two calls for the same trial cannot
        // both miss the lookup and open two windows.
        windowLock.lock();
        try
        {
            if (focusSummaryTable(modelName))
            {
                return;
            }
            Object client = null;
            // A trial name that is not found opens nothing.
            TrialProject trial = getProject().getOptimizationManager().findByName(modelName);
            if (trial == null)
            {
                return;
            }
            // Standalone windows go to the main frame's location or (250,250). Desktop frames go
            // to (5,5).
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                SummaryTableFrame2 table = new SummaryTableFrame2(trial);
                table.buildContent();
                resultWindows.add(table);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                table.setLocation(x, y);
                WindowUtilities.toFront(table);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    // The desktop frame joins the pane before reloadContent runs.
                    SummaryTableFrame table = new SummaryTableFrame(trial);
                    pane.add(table);
                    table.reloadContent();
                    resultWindows.add(table);
                    table.setLocation(5, 5);
                    table.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * The same flow as openSummaryTable, for the objective function view of a trial.
     */
    public void openObjectiveFunction(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusObjectiveFunction(modelName))
            {
                return;
            }

            Object client = null;
            // The trial is looked up only after the search for an open window has failed.
            TrialProject trial = getProject().getOptimizationManager().findByName(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                ObjectiveFunctionPanel panel = new ObjectiveFunctionPanel(trial);
                panel.buildContent();
                resultWindows.add(panel);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                panel.setLocation(x, y);
                WindowUtilities.toFront(panel);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    ObjectiveFunctionFrame frame = new ObjectiveFunctionFrame(trial);
                    pane.add(frame);
                    frame.buildContent();
                    resultWindows.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * The same flow as openSummaryTable, for the optimization result graph.
     */
    public void openOptimizationResult(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusOptimizationResult(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().findByName(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                OptimizationResultFrame frame = new OptimizationResultFrame(trial);
                frame.buildUi();
                resultWindows.add(frame);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                frame.setLocation(x, y);
                WindowUtilities.toFront(frame);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    // The desktop variant refreshes its graph after it has been added to the pane.
                    GraphInternalFrame frame = new GraphInternalFrame(trial);
                    pane.add(frame);
                    frame.refreshGraph();
                    resultWindows.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * The same flow, keyed by trial name and index, so one trial can have one window for each
     * index.
     */
    public void openIndexedResult(String modelName, int index)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusIndexedResult(modelName, index))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().findByName(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                // The index goes to the constructor together with the trial.
                IndexedResultsGraph graph = new IndexedResultsGraph(trial, index);
                graph.buildContent();
                resultWindows.add(graph);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                graph.setLocation(x, y);
                WindowUtilities.toFront(graph);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    ResultsFrame2 frame = new ResultsFrame2(trial, index);
                    pane.add(frame);
                    frame.rebuild();
                    resultWindows.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * The same flow for the parameter summary. showSummary is the setup call in both variants.
     */
    public void openParamSummary(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusParamSummary(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().findByName(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                OptParamSummaryFrame frame = new OptParamSummaryFrame(trial);
                frame.showSummary();
                resultWindows.add(frame);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                frame.setLocation(x, y);
                WindowUtilities.toFront(frame);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    OptParamSummaryFrameInternal frame = new OptParamSummaryFrameInternal(trial);
                    pane.add(frame);
                    frame.showSummary();
                    resultWindows.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * The same flow for the result graph: a GraphResultsDialog standalone, or an
     * OptResultGraphFrame on the desktop.
     */
    public void openResultGraph(String modelName)
    {
        try
        {
            if (modelName.length() < 1)
            {
                return;
            }
        } catch (NullPointerException npe)
        {
            return;
        }
        windowLock.lock();
        try
        {
            if (focusResultGraph(modelName))
            {
                return;
            }
            Object client = null;
            TrialProject trial = getProject().getOptimizationManager().findByName(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                GraphResultsDialog dialog = new GraphResultsDialog(trial);
                dialog.buildContent();
                resultWindows.add(dialog);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                dialog.setLocation(x, y);
                WindowUtilities.toFront(dialog);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    OptResultGraphFrame frame = new OptResultGraphFrame(trial);
                    pane.add(frame);
                    frame.buildContent();
                    resultWindows.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }

    /**
     * Opens the frequency result view for an analysis, or brings an open one forward.
     */
    public void openFrequencyResult(String modelName)
    {
        // The empty check uses isEmpty on a tested reference instead of a caught
        // NullPointerException.
        if (modelName == null || modelName.isEmpty())
        {
            return;
        }
        windowLock.lock();
        try
        {
            // focusTrialWindow searches for exactly the two classes built below.
            if (focusTrialWindow(modelName))
            {
                return;
            }
            FrequencyAnalysis trial = getProject().getFrequencyAnalysisManager().getAnalysis(modelName);
            if (trial == null)
            {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible())
            {
                // The model is a FrequencyAnalysis from the frequency manager, not a trial.
                FrequencyResultWindow dialog = new FrequencyResultWindow(trial);
                dialog.buildUi();
                resultWindows.add(dialog);
                int x;
                int y;
                if (Hms.hmsFrame() != null)
                {
                    Point p = Hms.hmsFrame().getLocation();
                    x = p.x;
                    y = p.y;
                } else
                {
                    x = 250;
                    y = 250;
                }
                dialog.setLocation(x, y);
                WindowUtilities.toFront(dialog);
            } else
            {
                //show the internal frame
                JDesktopPane pane = getDesktopPane();
                if (pane != null)
                {
                    FrequencyCurveFrame frame = new FrequencyCurveFrame(trial);
                    pane.add(frame);
                    frame.buildContents();
                    resultWindows.add(frame);
                    frame.setLocation(5, 5);
                    frame.toFront();
                }
            }
        } finally
        {
            windowLock.unlock();
        }
    }


    /** While true, windows that open are not arranged (set while a batch of them comes on-line). */
    private volatile boolean sortingSuspended = false;

    /**
     * The screen area windows may use, without task bars and docks.
     */
    private Rectangle getScreenBounds() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    /**
     * A volatile write, so a batch opener on another thread sees the new value at once.
     * arrangeWindows reads it at its start.
     */
    public void setSortingSuspended(boolean suspended) {
        sortingSuspended = suspended;
    }

    /** All currently open result viewers. */
    private final Vector<HelpAware> openWindowsHelpAware = new Vector<>();

    /**
     *  Show the frequency analysis results.
     */
    public void showFrequencyResult(String key) {
        // Opens the frequency summary table for an analysis key, or brings an open one forward. A
        // null key makes isEmpty throw, which is caught as an early return.
        try {
            if (key.isEmpty()) {
                return;
            }
        }
        catch(NullPointerException e) {
            return;
        }
        // _l is the same windowLock object, so focusRunWindow below takes it again reentrantly.
        final ReentrantLock _l = windowLock;
        _l.lock();
        try { // synchronize to prevent opening multiple windows for the same run id and element id

        // first look to see if run results have already been calculated.
        // if so, focus on the window that shows the results.
        // if not, do the calculations for the run with the given run id

        if (focusRunWindow(key) == true) { // run results window exists: brought into focus
            return;
        }
        else { // no results for this run exist, yet; do them.
            // first, retrieve the run
            FrequencyAnalysis fa = getProject().getFrequencyAnalysisManager().getAnalysis(key);
            // An analysis key that is not found opens nothing and releases the lock through the
            // finally.
            if (fa == null) { // run not found
                return;
            }
            // no results exist yet for this run: calculate the results
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // open individual results frame

                FrequencySummaryFrame stf = new FrequencySummaryFrame(fa);
                stf.buildContents();
                // The window is recorded in openWindowsHelpAware, the list that unregister also
                // clears, rather than in resultWindows.
                openWindowsHelpAware.add(stf);
                int x=250;
                int y=250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    x = location.x;
                    y = location.y;
                }
                // The window is registered in openWindowsHelpAware before it is positioned and brought to
                // the front.
                stf.setLocation(x, y);
                WindowUtilities.toFront(stf);
                return;
            }
            JDesktopPane _jdesk = getDesktopPane();
            if (_jdesk != null) {
                // make an internal frame
                SummaryTableInternalFrame stif = new SummaryTableInternalFrame(fa);
                // The desktop frame is added to the pane before buildContents runs. The standalone
                // frame builds right after it is constructed.
                _jdesk.add(stif);
                stif.buildContents();
                openWindowsHelpAware.add(stif);
                stif.setLocation(5, 5);
                stif.toFront();
            }
        }

        } finally {_l.unlock();}
    }

    /**
     *  Show the depth-area analysis results.
     */
    public void showDepthAreaResult(String key) {
        // check if run results have already been calculated
        // if so, focus on the window showing results.
        // if not, do the calculations for the run with the given run id
        try {
            // The same flow as showFrequencyResult, for a depth-area analysis. A null key makes
            // length() throw and returns.
            if (key.length() < 1) {
                return;
            }
        }
        catch(NullPointerException e) {
            return;
        }
        final ReentrantLock _l = windowLock;
        _l.lock();
        try { // synchronize to prevent opening multiple windows for the same run id and element id

        // focusForecastWindow searches resultWindows for the two summary classes it knows.
        if (focusForecastWindow(key) == true) { // run results window exists: brought into focus
            return;
        }
        else { // no results for this run exist, yet; do them.
            // first, retrieve the run
            DepthAreaAnalysis da = null;
            // getAnalysis receives false, the same argument that createResultWindow passes for
            // depth-area lookups.
            da = getProject().getDepthAreaAnalysisManager().getAnalysis(key, false);
            if (da == null) { // something went wrong
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // open individual results frame

                DepthAreaSummaryFrame jf = null;
                jf = new DepthAreaSummaryFrame(da);
                jf.showTable();
                openWindowsHelpAware.add(jf);
                int x=250;
                int y=250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    x = location.x;
                    y = location.y;
                }
                jf.setLocation(x, y);
                WindowUtilities.toFront(jf);
                return;
            }
            final JDesktopPane jdesk = getDesktopPane();
            if (jdesk != null) {

                // make an internal frame

                ForecastResultPanel jf = new ForecastResultPanel(da);
                // The ForecastResultPanel joins the desktop before buildContents runs.
                jdesk.add(jf);
                jf.buildContents();
                openWindowsHelpAware.add(jf);
                jf.setLocation(5, 5);
                jf.toFront();
                return;
            }
        }

        } finally {_l.unlock();}
    }

    /**
     *  Show the Monte Carlo summary results.
     */
    public void showMonteCarloResult(final String mcaID, final String elementID, String statType) {

        try {
            // All three ids must be non-empty, and a null one throws in length() and returns.
            if (mcaID.length() < 1 || elementID.length() < 1 || statType.length() < 1) {
                return; // strings must be defined
            }
        }
        catch(NullPointerException e) {
            return;
        }
        final ReentrantLock _l = windowLock;
        _l.lock(); // synchronize to prevent opening multiple windows for the same run id and element id
        try {

        // focusKeyedResult compares elementID with the window title and statType with the
        // statistic's display name.
        if (focusKeyedResult(mcaID,elementID,statType) == true) { // run results window exists: brought into focus
            return;
        }
        else { // no results for this run exist, yet; do them.
            // first, retrieve the run
            MonteCarloAnalysis mca = null;
            mca = getProject().getMonteCarloManager().getAnalysis(mcaID);
            if (mca == null) { // something went wrong
                return;
            }
            // The element must exist in the analysis, otherwise nothing opens.
            Element2 element = mca.getElement(elementID);
            if (element == null) {
                return;
            }
            // A name that fromDisplayName does not recognize gives null, and no window opens.
            StatisticType statisticType = StatisticType.fromDisplayName(statType);
            if (statisticType == null) {
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // open individual results frame
                MonteCarloSummaryFrame jf = null;
                jf = new MonteCarloSummaryFrame(mca,element,statisticType);
                // scheduleRefresh is the standalone window's setup call; the desktop variant uses
                // showFrameLater.
                jf.scheduleRefresh();
                openWindowsHelpAware.add(jf);
                int x=250;
                int y=250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    x = location.x;
                    y = location.y;
                }
                jf.setLocation(x, y);
                WindowUtilities.toFront(jf);
                return;
            }
            JDesktopPane jdesk = getDesktopPane();
            if (jdesk != null) {
                // make an internal frame
                UncertStatSampleFrame jf = new UncertStatSampleFrame(mca,element,statisticType);
                jdesk.add(jf);
                // The internal frame is added to the pane before showFrameLater, then recorded and
                // placed at (5,5).
                jf.showFrameLater();
                openWindowsHelpAware.add(jf);
                jf.setLocation(5, 5);
                jf.toFront();
            }
        }
        } finally {_l.unlock();}
    }

    /**
     *  Show the Monte Carlo result analytics.
     */
    public void showMonteCarloStatistic(String mcaID, int statistic) {
        try {
            // A statistic below 1 is rejected, matching focusLinkedResult's rule on the index.
            if (mcaID.length() < 1 || statistic < 1) {
                return; // strings must be defined
            }
        }
        catch(NullPointerException e) {
            return;
        }
        final ReentrantLock _l = windowLock;
        _l.lock(); // synchronize to prevent opening multiple windows for the same run id and element id
        try {

        // focusLinkedResult matches the analysis name and the statistic index.
        if (focusLinkedResult(mcaID,statistic) == true) { // run results window exists: brought into focus
            return;
        }
        else { // no results for this run exist, yet; do them.
            // first, retrieve the run
            MonteCarloAnalysis mca = null;
            mca = getProject().getMonteCarloManager().getAnalysis(mcaID);
            if (mca == null) { // something went wrong
                return;
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // open individual results frame

                UncertaintyGraphFrame ugf = new UncertaintyGraphFrame(mca,statistic);
                // The graph is populated before it is recorded and positioned.
                ugf.populate();
                openWindowsHelpAware.add(ugf);
                int x=250;
                int y=250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    x = location.x;
                    y = location.y;
                }
                ugf.setLocation(x, y);
                WindowUtilities.toFront(ugf);
                return;
            }
            JDesktopPane jdesk = getDesktopPane();
            if (jdesk != null) {
                // make an internal frame
                UncertaintyGraphInternalFrame ugf = new UncertaintyGraphInternalFrame(mca,statistic);
                jdesk.add(ugf);
                ugf.populate();
                openWindowsHelpAware.add(ugf);
                ugf.setLocation(5, 5);
                ugf.toFront();
            }
        }
        } finally {_l.unlock();}
    }

    /**
     *  Show the Monte Carlo result analytics.
     */
    public void showMonteCarloSeries(String mcaID, String elementID, SeriesType stype) {
        // Opens the uncertainty graph for one element and series type of a Monte Carlo analysis.
        // For example, an element defining OUTFLOW and SWE opens one SWE graph when asked for SWE,
        // and nothing when asked for SEDIMENT_LOAD.
        try {
            if (mcaID.length() < 1 || elementID.length() < 1 || stype == null) {
                return; // strings must be defined
            }
        }
        catch(NullPointerException e) {
            return;
        }
        final ReentrantLock _l = windowLock;
        _l.lock(); // synchronize to prevent opening multiple windows for the same run id and element id
        try {

        // focusTripleKeyResult brings every matching window forward before this returns.
        if (focusTripleKeyResult(mcaID,elementID,stype) == true) { // run results window exists: brought into focus
            return;
        }
        else { // no graph exists for this result data
            // first, retrieve the run
            MonteCarloAnalysis mca = null;
            mca = getProject().getMonteCarloManager().getAnalysis(mcaID);
            if (mca == null) { // something went wrong
                return;
            }
            Element2 element = mca.getElement(elementID);
            if (element == null) {
                return;
            }
            // The element's defined series types decide which graphs may open.
            List<SeriesType> stypes = element.getSeriesTypes(); // the series types defined for this element

            // determine which series have been defined

            boolean outflowDefined = false, unregulatedOutflowDefined = false, elevationDefined = false, incPrecipDefined = false, lwassDefined = false, sweDefined = false;
            boolean sedimentLoadDefined = false, sedimentVolumeDefined = false, sedimentConcDefined = false, bulkFlowDefined = false;
            // Flags record which of the ten kinds the element defines. Kinds outside those ten are
            // ignored.
            for (SeriesType _t : stypes) {
                if (_t.getType().equals(SeriesKind.OUTFLOW)) {
                    outflowDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.UNREGULATED_OUTFLOW)) {
                    unregulatedOutflowDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.RESERVOIR_ELEVATION)) {
                    elevationDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.INCREMENTAL_PRECIP)) {
                    incPrecipDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.LWASS)) {
                    lwassDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.SWE)) {
                    sweDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.SEDIMENT_LOAD)) {
                    sedimentLoadDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.SEDIMENT_VOLUME)) {
                    sedimentVolumeDefined=true;
                }
                else if (_t.getType().equals(SeriesKind.SEDIMENT_CONCENTRATION)) {
                    sedimentConcDefined = true;
                }
                else if (_t.getType().equals(SeriesKind.BULK_FLOW)) {
                    bulkFlowDefined = true;
                }        
            }
            
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // open individual results frame
                UncertaintyGraphWindow outflowGraph = null, unregulatedOutflowGraph = null, elevationGraph = null, incPrecipGraph = null, lwassGraph = null, sweGraph = null, sedimentLoadGraph = null, sedimentVolumeGraph = null, sedimentConcGraph = null, bulkFlowGraph = null;
                // stype has one kind and each test names a different SeriesKind constant, so each
                // call builds at most one of these graphs.
                if (stype.getType().equals(SeriesKind.OUTFLOW) && outflowDefined) {
                    outflowGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    outflowGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(outflowGraph);
                }
                if (stype.getType().equals(SeriesKind.UNREGULATED_OUTFLOW) && unregulatedOutflowDefined) {
                    unregulatedOutflowGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    unregulatedOutflowGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(unregulatedOutflowGraph);
                }
                if (stype.getType().equals(SeriesKind.RESERVOIR_ELEVATION) && elevationDefined) {
                    elevationGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    elevationGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(elevationGraph);
                }
                if (stype.getType().equals(SeriesKind.INCREMENTAL_PRECIP) && incPrecipDefined) {
                    incPrecipGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    incPrecipGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(incPrecipGraph);
                }
                if (stype.getType().equals(SeriesKind.LWASS) && lwassDefined) {
                    lwassGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    lwassGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(lwassGraph);
                }
                if (stype.getType().equals(SeriesKind.SWE) && sweDefined) {
                    sweGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    sweGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(sweGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_LOAD) && sedimentLoadDefined) {
                    sedimentLoadGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    sedimentLoadGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(sedimentLoadGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_VOLUME) && sedimentVolumeDefined) {
                    sedimentVolumeGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    sedimentVolumeGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(sedimentVolumeGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_CONCENTRATION) && sedimentConcDefined) {
                    sedimentConcGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    sedimentConcGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(sedimentConcGraph);
                }
                if (stype.getType().equals(SeriesKind.BULK_FLOW) && bulkFlowDefined) {
                    bulkFlowGraph = new UncertaintyGraphWindow(mca,element.getElementName(),stype);
                    bulkFlowGraph.createContent(); // needed because it is in a separate window
                    openWindowsHelpAware.add(bulkFlowGraph);
                }
                // Placement starts at the main frame's location, or (250,250), and would step 22
                // pixels per further graph. With one graph per call, that graph lands on the start
                // point.
                int loc = 250;
                int loc2 = 250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    loc = location.x;
                    loc2 = location.y;
                }
                // Graphs are placed in a fixed order of kinds, independent of the order in which
                // they were built.
                if (outflowGraph != null) {
                    outflowGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(outflowGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (unregulatedOutflowGraph != null) {
                    unregulatedOutflowGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(unregulatedOutflowGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (elevationGraph != null) {
                    elevationGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(elevationGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (incPrecipGraph != null) {
                    incPrecipGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(incPrecipGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (lwassGraph != null) {
                    lwassGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(lwassGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (sweGraph != null) {
                    sweGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(sweGraph);
                    loc += 22;
                    loc2 += 22;
                }

                if (sedimentLoadGraph != null) {
                    sedimentLoadGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(sedimentLoadGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (sedimentVolumeGraph != null) {
                    sedimentVolumeGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(sedimentVolumeGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (sedimentConcGraph != null) {
                    sedimentConcGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(sedimentConcGraph);
                    loc += 22;
                    loc2 += 22;
                }
                if (bulkFlowGraph != null) {
                    bulkFlowGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(bulkFlowGraph);
                }

                return;
            }
            JDesktopPane jdesk = getDesktopPane();
            // No graph opens when the desktop is wanted but its pane is absent.
            if (jdesk != null) {
                // make internal frames
                UncertaintyGraphInternalFrame2 outflowGraph = null;
                UncertaintyGraphInternalFrame2 unregulatedOutflowGraph = null;
                UncertaintyGraphInternalFrame2 elevationGraph = null;
                UncertaintyGraphInternalFrame2 incPrecipGraph = null;
                UncertaintyGraphInternalFrame2 lwassGraph = null;
                UncertaintyGraphInternalFrame2 sweGraph = null;
                UncertaintyGraphInternalFrame2 sedimentLoadGraph = null;
                UncertaintyGraphInternalFrame2 sedimentVolumeGraph = null;
                UncertaintyGraphInternalFrame2 sedimentConcGraph = null;
                UncertaintyGraphInternalFrame2 bulkFlowGraph = null;
                if (stype.getType().equals(SeriesKind.OUTFLOW) && outflowDefined) {
                    outflowGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(outflowGraph);
                    outflowGraph.createContent();
                    openWindowsHelpAware.add(outflowGraph);
                }
                if (stype.getType().equals(SeriesKind.UNREGULATED_OUTFLOW) && unregulatedOutflowDefined) {
                    unregulatedOutflowGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(unregulatedOutflowGraph);
                    unregulatedOutflowGraph.createContent();
                    openWindowsHelpAware.add(unregulatedOutflowGraph);
                }
                if (stype.getType().equals(SeriesKind.RESERVOIR_ELEVATION) && elevationDefined) {
                    elevationGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(elevationGraph);
                    elevationGraph.createContent();
                    openWindowsHelpAware.add(elevationGraph);
                }
                if (stype.getType().equals(SeriesKind.INCREMENTAL_PRECIP) && incPrecipDefined) {
                    incPrecipGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(incPrecipGraph);
                    incPrecipGraph.createContent();
                    openWindowsHelpAware.add(incPrecipGraph);
                }
                if (stype.getType().equals(SeriesKind.LWASS) && lwassDefined) {
                    lwassGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(lwassGraph);
                    lwassGraph.createContent();
                    openWindowsHelpAware.add(lwassGraph);
                }
                if (stype.getType().equals(SeriesKind.SWE) && sweDefined) {
                    sweGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(sweGraph);
                    sweGraph.createContent();
                    openWindowsHelpAware.add(sweGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_LOAD) && sedimentLoadDefined) {
                    sedimentLoadGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(sedimentLoadGraph);
                    sedimentLoadGraph.createContent();
                    openWindowsHelpAware.add(sedimentLoadGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_VOLUME) && sedimentVolumeDefined) {
                    sedimentVolumeGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(sedimentVolumeGraph);
                    sedimentVolumeGraph.createContent();
                    openWindowsHelpAware.add(sedimentVolumeGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_CONCENTRATION) && sedimentConcDefined) {
                    sedimentConcGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(sedimentConcGraph);
                    sedimentConcGraph.createContent();
                    openWindowsHelpAware.add(sedimentConcGraph);
                }
                if (stype.getType().equals(SeriesKind.BULK_FLOW) && bulkFlowDefined) {
                    bulkFlowGraph = new UncertaintyGraphInternalFrame2(mca,element.getElementName(),stype);
                    jdesk.add(bulkFlowGraph);
                    bulkFlowGraph.createContent();
                    openWindowsHelpAware.add(bulkFlowGraph);
                }
                // Desktop graphs start at (5,5) with the same 22-pixel step.
                int loc = 5;
                int loc2 = 5;
                if (outflowGraph != null) { // order of display
                    outflowGraph.setLocation(loc, loc2);
                    outflowGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (unregulatedOutflowGraph != null) {
                    unregulatedOutflowGraph.setLocation(loc, loc2);
                    unregulatedOutflowGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (elevationGraph != null) {
                    elevationGraph.setLocation(loc, loc2);
                    elevationGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (incPrecipGraph != null) {
                    incPrecipGraph.setLocation(loc, loc2);
                    incPrecipGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (lwassGraph != null) {
                    lwassGraph.setLocation(loc, loc2);
                    lwassGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (sweGraph != null) {
                    sweGraph.setLocation(loc, loc2);
                    sweGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (sedimentLoadGraph != null) {
                    sedimentLoadGraph.setLocation(loc, loc2);
                    sedimentLoadGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (sedimentVolumeGraph != null) {
                    sedimentVolumeGraph.setLocation(loc, loc2);
                    sedimentVolumeGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (sedimentConcGraph != null) {
                    sedimentConcGraph.setLocation(loc, loc2);
                    sedimentConcGraph.toFront();
                    loc += 22;
                    loc2 += 22;
                }
                if (bulkFlowGraph != null) {
                    bulkFlowGraph.setLocation(loc, loc2);
                    bulkFlowGraph.toFront();
                }

                return;
            }
        }
        } finally {_l.unlock();}
    }


    // ── Public entry points ──

    /**
     * Show results for the given run, element, and series type.
     * Handles all ensemble analysis series types (OUTFLOW, UNREGULATED_OUTFLOW,
     * RESERVOIR_ELEVATION, INCREMENTAL_PRECIP, LWASS, SWE, CUMULATIVE_OUTFLOW,
     * CUMULATIVE_PRECIP, MOISTURE_DEFICIT, AIR_TEMPERATURE, SEDIMENT_LOAD,
     * SEDIMENT_VOLUME, BULK_FLOW, COMBINED_SEDIMENT_LOAD, COMBINED_SEDIMENT_VOLUME,
     * COMBINED_BULK_FLOW).
     *
     * @param runName   name of the ensemble run
     * @param elementName name of the basin element (subbasin, reach, etc.)
     * @param type      the series kind to display
     */
    public void showResults(String runName, String elementName, SeriesType type) {
        try {
            // Null arguments make isEmpty throw. The exception is logged as a warning before
            // returning, unlike the silent returns elsewhere.
            if (runName.isEmpty() || elementName.isEmpty() || type == null) return;
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return;
        }

        // The lock spans the search, the lookups and the registration, so two calls for the same
        // result cannot both open a window.
        this.windowLock.lock();
        try {
            // Check if this result is already open and focus it.
            if (focusResultBySeriesType(runName, elementName, type)) return;

            // Look up the ensemble analysis.
            hms.model.ensemble.EnsembleAnalysis analysis =
                    getProject().getEnsembleAnalysisManager().findEnsemble(runName);
            // A run name that findEnsemble does not know opens nothing.
            if (analysis == null) return;

            // Look up the analysis point.
            AnalysisPoint analysisPoint = analysis.findPoint(elementName);
            // An element that is not an analysis point of the ensemble opens nothing.
            if (analysisPoint == null) return;

            // Pre-check availability of each series type in analysisPoint members.
            boolean haveOutflow = false;
            boolean haveUnregulatedOutflow = false;
            boolean haveReservoirElevation = false;
            boolean haveIncrementalPrecip = false;
            boolean haveLwass = false;
            boolean haveSwe = false;
            boolean haveCumulativeOutflow = false;
            boolean haveCumulativePrecip = false;
            boolean haveMoistureDeficit = false;
            boolean haveAirTemperature = false;
            boolean haveSedimentLoad = false;
            boolean haveSedimentVolume = false;
            boolean haveBulkFlow = false;
            boolean haveCombinedSedimentLoad = false;
            boolean haveCombinedSedimentVolume = false;
            boolean haveCombinedBulkFlow = false;

            // getMembers is cast to a List of SeriesType without a check. The loop records which
            // of the sixteen kinds the analysis point has.
            for (SeriesType st : (List<SeriesType>) analysisPoint.getMembers()) {
                if (st.getType().equals(hms.model.data.SeriesKind.OUTFLOW))
                    haveOutflow = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.UNREGULATED_OUTFLOW))
                    haveUnregulatedOutflow = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.RESERVOIR_ELEVATION))
                    haveReservoirElevation = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.INCREMENTAL_PRECIP))
                    haveIncrementalPrecip = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.LWASS))
                    haveLwass = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.SWE))
                    haveSwe = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_OUTFLOW))
                    haveCumulativeOutflow = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_PRECIP))
                    haveCumulativePrecip = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.MOISTURE_DEFICIT))
                    haveMoistureDeficit = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.AIR_TEMPERATURE))
                    haveAirTemperature = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.SEDIMENT_LOAD))
                    haveSedimentLoad = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.SEDIMENT_VOLUME))
                    haveSedimentVolume = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.BULK_FLOW))
                    haveBulkFlow = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_LOAD))
                    haveCombinedSedimentLoad = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_VOLUME))
                    haveCombinedSedimentVolume = true;
                else if (st.getType().equals(hms.model.data.SeriesKind.COMBINED_BULK_FLOW))
                    haveCombinedBulkFlow = true;
            }

            // type has one kind, so at most one of the branches below fires, and only for a kind
            // the point has. One call opens at most one window, at the main frame's location or at
            // (250,250). A request for a kind the point lacks opens nothing.
            if (hms.model.data.ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // ── Dialog mode ──
                // Compute the initial position for the dialog.
                int currentX = 0, currentY = 0;
                if (Hms.hmsFrame() != null) {
                    Point loc = Hms.hmsFrame().getLocation();
                    currentX = loc.x;
                    currentY = loc.y;
                } else {
                    currentX = 250;
                    currentY = 250;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.OUTFLOW) && haveOutflow) {
                    // The graph is built before the dialog is registered in resultWindows and
                    // placed, so a build failure leaves nothing registered.
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.UNREGULATED_OUTFLOW) && haveUnregulatedOutflow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.RESERVOIR_ELEVATION) && haveReservoirElevation) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.INCREMENTAL_PRECIP) && haveIncrementalPrecip) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.LWASS) && haveLwass) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.SWE) && haveSwe) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                // From SWE on, the position is no longer advanced after a window is placed. With
                // at most one window per call, this does not change where it lands.
                if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_OUTFLOW) && haveCumulativeOutflow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_PRECIP) && haveCumulativePrecip) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.MOISTURE_DEFICIT) && haveMoistureDeficit) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.AIR_TEMPERATURE) && haveAirTemperature) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_LOAD) && haveSedimentLoad) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_VOLUME) && haveSedimentVolume) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.BULK_FLOW) && haveBulkFlow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_LOAD) && haveCombinedSedimentLoad) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_VOLUME) && haveCombinedSedimentVolume) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_BULK_FLOW) && haveCombinedBulkFlow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.createContent();
                    this.resultWindows.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }
            } else {
                // ── Desktop (frame) mode ──
                JDesktopPane desktop = getDesktopPane();
                // No frame opens when the desktop pane is absent.
                if (desktop != null) {
                    int currentX = 5;
                    int currentY = 5;

                    if (type.getType().equals(hms.model.data.SeriesKind.OUTFLOW) && haveOutflow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        // Here the frame joins the desktop before its graph is built, the reverse
                        // of the dialog path, which builds first. A build failure therefore leaves
                        // the frame on the desktop but not registered in resultWindows.
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        currentX += 22;
                        currentY += 22;
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.UNREGULATED_OUTFLOW) && haveUnregulatedOutflow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        currentX += 22;
                        currentY += 22;
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.RESERVOIR_ELEVATION) && haveReservoirElevation) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        currentX += 22;
                        currentY += 22;
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.INCREMENTAL_PRECIP) && haveIncrementalPrecip) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        currentX += 22;
                        currentY += 22;
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.LWASS) && haveLwass) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        currentX += 22;
                        currentY += 22;
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.SWE) && haveSwe) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_OUTFLOW) && haveCumulativeOutflow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_PRECIP) && haveCumulativePrecip) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.MOISTURE_DEFICIT) && haveMoistureDeficit) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.AIR_TEMPERATURE) && haveAirTemperature) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_LOAD) && haveSedimentLoad) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_VOLUME) && haveSedimentVolume) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.BULK_FLOW) && haveBulkFlow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_LOAD) && haveCombinedSedimentLoad) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_VOLUME) && haveCombinedSedimentVolume) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_BULK_FLOW) && haveCombinedBulkFlow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.resultWindows.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }
                }
            }
        } finally {
            this.windowLock.unlock();
        }
    }

    /**
     * Show results for a given run, element, and statistic name string.
     *
     * @param runName       name of the ensemble run
     * @param elementName   name of the basin element
     * @param statisticName the statistic name string
     */
    public void showResultsByName(String runName, String elementName, String statisticName) {
        try {
            // Null arguments are logged as a warning and the call returns. An unknown run, element
            // or statistic name opens nothing.
            if (runName.isEmpty() || elementName.isEmpty() || statisticName.isEmpty()) return;
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return;
        }

        // The search passes elementName as the title key and statisticName as the series spec
        // text.
        this.windowLock.lock();
        try {
            // Check if this result is already open and focus it.
            if (focusResultByThreeKeys(runName, elementName, statisticName)) return;

            // Look up the ensemble analysis.
            hms.model.ensemble.EnsembleAnalysis analysis =
                    getProject().getEnsembleAnalysisManager().findEnsemble(runName);
            // findEnsemble returns null for an unknown run name, which ends the call.
            if (analysis == null) return;

            // Look up the analysis point.
            AnalysisPoint analysisPoint = analysis.findPoint(elementName);
            // findPoint returns null for an element with no analysis point, which ends the call.
            if (analysisPoint == null) return;

            // Look up the statistic type from the name.
            hms.model.data.summary.StatisticType stat =
                    StatisticType.fromDisplayName(statisticName);
            // An unrecognized statistic name gives null here, and no table opens.
            if (stat == null) return;

            if (hms.model.data.ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                // ── Dialog mode: open a table window ──
                EnsembleTableFrame tableFrame = new EnsembleTableFrame(analysis, analysisPoint, stat);
                // The standalone table is shown before it is registered and placed. The desktop
                // table is added to the pane first.
                tableFrame.showWindow();
                this.resultWindows.add(tableFrame);
                int currentX = 0, currentY = 0;
                if (Hms.hmsFrame() != null) {
                    Point loc = Hms.hmsFrame().getLocation();
                    currentX = loc.x;
                    currentY = loc.y;
                } else {
                    currentX = 250;
                    currentY = 250;
                }
                tableFrame.setLocation(currentX, currentY);
                WindowUtilities.toFront(tableFrame);
            } else {
                // ── Desktop mode: add an internal frame ──
                JDesktopPane desktop = getDesktopPane();
                if (desktop != null) {
                    EnsembleTableInternalFrame tableInternal =
                            new EnsembleTableInternalFrame(analysis, analysisPoint, stat);
                    // The desktop table joins the pane, is shown, then is registered at (5,5).
                    desktop.add(tableInternal);
                    tableInternal.showWindow();
                    this.resultWindows.add(tableInternal);
                    tableInternal.setLocation(5, 5);
                    tableInternal.toFront();
                }
            }
        } finally {
            this.windowLock.unlock();
        }
    }

    // ── Screen bound utilities ──

    /**
     * Returns the union of the bounds of all configurations of the default screen device.
     */
    public static Rectangle getDefaultScreenBounds() {
        Rectangle bounds = new Rectangle();
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice screen = env.getDefaultScreenDevice();
        GraphicsConfiguration[] configs = screen.getConfigurations();
        // Example: configurations (0,0,1920,1080) and (0,0,1280,1024) union to (0,0,1920,1080).
        for (int i = 0; i < configs.length; i++) {
            bounds = bounds.union(configs[i].getBounds());
        }
        return bounds;
    }

    /**
     * Returns the total bounds of all configurations of all screen devices.
     */
    public static Rectangle getAllScreenBounds() {
        Rectangle bounds = new Rectangle();
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = env.getScreenDevices();

        // Example: a screen at (0,0,1920,1080) and one at (1920,0,1280,1024) give (0,0,3200,1080),
        // which covers both.
        for (int j = 0; j < screens.length; j++) {
            GraphicsConfiguration[] configs = screens[j].getConfigurations();
            for (int i = 0; i < configs.length; i++) {
                bounds = bounds.union(configs[i].getBounds());
            }
        }
        return bounds;
    }

}
