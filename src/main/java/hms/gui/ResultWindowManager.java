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

/**
 * Tracks the singleton windows and the lists of open dialogs and views for the application. Each
 * singleton field has its own ReentrantLock, and most follow the same pattern: show, clear, close.
 * "show" brings an existing window to front or creates one. "clear" only drops the reference.
 * "close" closes the window and then drops the reference.
 */
public class ResultWindowManager {

    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

    private SpecialSelectDialog specialSelectDialog = null;

    /**
     * Guards specialSelectDialog. Every other singleton field below also has a lock declared right
     * after it.
     */
    private final ReentrantLock basinLock = new ReentrantLock();

    private hms.map.BasinDataPanel map = null;

    private final ReentrantLock mapLock = new ReentrantLock();

    hms.gui.forecast.ZoneConfigDialog mainPanel = null;

    private final ReentrantLock modelLock = new ReentrantLock();

    hms.gui.forecast.ForecastSummaryWindow summaryWindow = null;

    private final ReentrantLock summaryLock = new ReentrantLock();

    private hms.gui.forecast.ZoneConfigPanel zoneConfigPanel = null;

    private final ReentrantLock zoneConfigLock = new ReentrantLock();

    BasinManagerDialog analysisSource = null;

    private final ReentrantLock frameLock = new ReentrantLock();

    private GisFeatureWizard chartWindow = null;

    private final ReentrantLock chartLock = new ReentrantLock();

    private CreateTwoDMeshWizard basinDetailWindow = null;

    private final ReentrantLock basinDetailWindowLock = new ReentrantLock();

    private GisFeatureWizard simulationWindowSecond = null;

    private final ReentrantLock simulationWindowSecondLock = new ReentrantLock();

    private GisExportWizard graphWindow = null;

    private final ReentrantLock graphLock = new ReentrantLock();

    private TerrainDataWizard terrainDataWizard = null;

    private final ReentrantLock legendLock = new ReentrantLock();

    private HdfImportWizard projectWindow = null;

    private final ReentrantLock dataLock2 = new ReentrantLock();

    private GridCellWizard dbDialog = null;

    private final ReentrantLock dbDialogLock = new ReentrantLock();

    private TerrainReconditionerWizard inputWindow = null;

    private final ReentrantLock inputLock = new ReentrantLock();

    private CoordSystemDialog dataWindow = null;

    private final ReentrantLock dataLock = new ReentrantLock();

    hms.gui.base.GridDataController detailPanel = null;

    private final ReentrantLock detailPanelLock = new ReentrantLock();

    hms.gui.base.ProjectListDialog chartPanel = null;

    private final ReentrantLock chartPanelLock = new ReentrantLock();

    hms.gui.base.ControlManagerDialog infoView = null;

    private final ReentrantLock infoLock = new ReentrantLock();

    hms.gui.base.GageListDialog graphPanel = null;

    private final ReentrantLock graphPanelLock = new ReentrantLock();

    hms.gui.base.PairedDataManager legendPanel = null;

    private final ReentrantLock legendPanelLock = new ReentrantLock();

    hms.gui.base.GridDataDialog gridPanel = null;

    private final ReentrantLock gridPanelLock = new ReentrantLock();

    hms.gui.base.GridDataHandler gridHandler = null;

    private final ReentrantLock logLock = new ReentrantLock();

    hms.gui.base.RunListDialog helpView = null;

    private final ReentrantLock helpLock = new ReentrantLock();

    private ProjectView exportWindow = null;

    private final ReentrantLock exportLock = new ReentrantLock();

    private ProjectPropertiesWindow printWindow = null;

    private final ReentrantLock printLock = new ReentrantLock();

    hms.gui.base.SettingsPanel settingsPanel = null;

    private final ReentrantLock settingsPanelLock = new ReentrantLock();

    private ToolWindow toolWindow = null;

    private final ReentrantLock toolWindowLock = new ReentrantLock();

    private MapMenu mapMenu = null;

    private final ReentrantLock mapMenuLock = new ReentrantLock();

    hms.gui.base.ForecastManagerWindow optionsView = null;

    private final ReentrantLock optionsLock = new ReentrantLock();

    private ForecastWizard forecastWizard = null;

    private final ReentrantLock forecastWizardLock = new ReentrantLock();

    private ForecastEditorFrame forecastEditor = null;

    private final ReentrantLock forecastEditorLock = new ReentrantLock();

    private NodeMenu nodeMenu = null;

    private final ReentrantLock nodeMenuLock = new ReentrantLock();

    private FeaturePopupPanel featurePopup = null;

    private final ReentrantLock featurePopupLock = new ReentrantLock();

    private hms.gui.forecast.PumpDialog pumpDialog = null;

    private final ReentrantLock pumpDialogLock = new ReentrantLock();

    /**
     * These Vectors are already synchronized per call, but a compound check-then-act still needs
     * the matching lock.
     */
    private final Vector<hms.gui.forecast.ForecastParamDialog> childWindows = new Vector<>();

    private final ReentrantLock childLock = new ReentrantLock();

    private final Vector<hms.gui.forecast.ForecastPanelBase> openSecondaryDialogs = new Vector<>();

    private final ReentrantLock openSecondaryDialogsLock = new ReentrantLock();

    private hms.gui.forecast.ForecastCombinedDialog combinedDialog = null;

    private final ReentrantLock combinedDialogLock = new ReentrantLock();

    private hms.gui.forecast.ChartDialog chartDialog = null;

    private final ReentrantLock chartDialogLock = new ReentrantLock();

    private hms.gui.forecast.ParamSettingsDialog menuWindow = null;

    private final ReentrantLock menuLock = new ReentrantLock();

    private hms.gui.forecast.UnselectParametersDialog2 itemDialog = null;

    private final ReentrantLock itemDialogLock = new ReentrantLock();

    hms.gui.base.BarViewPanel barView = null;

    private final ReentrantLock barLock = new ReentrantLock();

    private LineStyles lineStylesWindow = null;

    private final ReentrantLock lineStylesLock = new ReentrantLock();

    private hms.gui.forecast.PipeDialog pipeDialog = null;

    private final ReentrantLock pipeDialogLock = new ReentrantLock();

    private hms.gui.forecast.ValveDialog aboutWindow = null;

    private final ReentrantLock aboutLock = new ReentrantLock();

    private hms.gui.forecast.JunctionDialog helpWindow = null;

    private final ReentrantLock helpWindowLock = new ReentrantLock();

    hms.gui.base.BoundaryPanel boundaryPanel = null;

    private final ReentrantLock boundaryPanelLock = new ReentrantLock();

    private BalloonPanel balloonWindow = null;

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

    private HistoryDialog historyDialog = null;

    private final ReentrantLock historyDialogLock = new ReentrantLock();

    private ErrorWindowPanel errorWindow = null;

    private final ReentrantLock errorLock = new ReentrantLock();

    private ReachTableDialog reachTableDialog = null;

    private final ReentrantLock reachTableLock = new ReentrantLock();

    private FeatureHistoryPanel featureHistoryPanel = null;

    private final ReentrantLock featureHistoryLock = new ReentrantLock();

    /**
     * Created in the constructor, so it is never null after construction.
     */
    private ProgressWindow progressWindow;

    private final Vector<hms.gui.basin2.BasinDialog> openWindows = new Vector<>();

    private final ReentrantLock openWindowsLock = new ReentrantLock();

    private final Vector<MapView> basinViews = new Vector<>();

    private final ReentrantLock basinViewsLock = new ReentrantLock();

    private final Vector<hms.gui.DialogClient> openWindows2 = new Vector<>();

    private final ReentrantLock windowLock = new ReentrantLock();

    /**
     * forEach on these synchronized lists holds the list's lock for the whole pass.
     */
    private final List<EtDialog> etDialogs = Collections.synchronizedList(new ArrayList<>());

    private final List<CharacteristicsDialog> dataListeners = Collections.synchronizedList(new ArrayList<>());

    private final List<hms.gui.basin.table.ElementEditorFrame> elementEditors = Collections.synchronizedList(new ArrayList<>());

    private final List<hms.gui.datasource.DataSourceDialog> chartList = Collections.synchronizedList(new ArrayList<>());

    /**
     * The progress window is built eagerly and bound to the engine that Hms returns at
     * construction time.
     */
    public ResultWindowManager() {
        progressWindow = new ProgressWindow(this, Hms.hmsEngine());
    }

    final Project getProject() {
        return hms.model.data.ProjectDataRegistry.getProject();
    }

    /**
     * True only when the project registry currently returns a non-null project.
     */
    final boolean hasProject() {
        boolean found = false;
        if (getProject() != null) {
            found = true;
        }
        return found;
    }

    /**
     * A NullPointerException, for example when no main frame exists yet, is read as "not visible".
     */
    protected boolean isFrameVisible() {
        boolean found = false;
        try {
            if (Hms.hmsFrame().isVisible()) {
                found = true;
            }
        } catch (NullPointerException ex) {
        }

        return found;
    }

    /**
     * A NullPointerException while querying the toolbar is read as "no open project".
     */
    protected boolean isToolbarProjectOpen() {
        boolean found = false;
        try {
            if (hms.gui.actions2.MainToolbar.hasOpenProject()) {
                found = true;
            }
        } catch (NullPointerException ex) {
        }

        return found;
    }

    /**
     * Returns null whenever the main frame is missing or hidden, so callers must handle null.
     */
    private JDesktopPane getDesktopPane() {
        if (!isFrameVisible()) {
            return null;
        }
        return Hms.hmsFrame().getDesktopManager().getDesktopPane();
    }

    /**
     * The order matters. Pending edits from tables, editors and data sources are pushed into the
     * model first. Only then are the dialogs disposed, so their edits are captured before the
     * windows go away. Returns 0 in several cases: save is false, no project is registered, or the
     * save task is interrupted or fails.
     */
    public int saveProject(boolean save) {
        hms.gui.basin2.BaseTablePanel.applyAllChanges();
        etDialogs.forEach(EtDialog::refresh);
        elementEditors.forEach(hms.gui.basin.table.ElementEditorFrame::applyChanges);
        chartList.forEach(hms.gui.datasource.DataSourceDialog::saveAll);
        // Must run before the dispose and close calls below, which discard the open editors.
        releaseResources();
        try {
            // A missing frame or editor panel is skipped.
            Hms.hmsFrame().getEditorPanel().applyEdits();
        } catch (NullPointerException npe) {
        }
        disposeBasinDialog();
        closeAllDialogs();
        releaseWindows();
        int result = 0;
        if (save) {
            Project project = hms.model.data.ProjectDataRegistry.getProject();
            if (project != null) {
                // get() blocks the calling thread until the save task has finished.
                Future future = EventBus.submitSerial(new ProjectSaveTask(project));
                try {
                    result = (Integer) future.get();
                } catch (InterruptedException | ExecutionException ex) {
                }
            }
        }
        return result;
    }

    /**
     * Missing singletons are skipped through the caught NullPointerException. The list entries are
     * called directly, so they must be non-null.
     */
    public void setAllVisible(boolean visible) {

        try {
            Hms.hmsFrame().setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            specialSelectDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            map.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            mainPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            summaryWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            zoneConfigPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            analysisSource.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            chartWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            simulationWindowSecond.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            graphWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            dbDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            inputWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            terrainDataWizard.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            detailPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            chartPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            infoView.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            graphPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            legendPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gridPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            gridHandler.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            helpView.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            exportWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            printWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            settingsPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            toolWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            mapMenu.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            optionsView.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            forecastWizard.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            forecastEditor.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }

        try {
            pumpDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        // Iterates the live Vector without childLock.
        for (ForecastParamDialog forecast : childWindows) {
            forecast.setWindowVisible(visible);
        }

        try {
            pipeDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            aboutWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            helpWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        for (ForecastPanelBase panel : openSecondaryDialogs) {
            panel.setWindowVisible(visible);
        }

        try {
            combinedDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            chartDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            menuWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            itemDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            barView.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            lineStylesWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            nodeMenu.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            boundaryPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            balloonWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            featurePopup.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            frequencyDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            frequencyWizard.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            frequencyEditor.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }

        try {
            ensembleDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            ensembleWizard.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            ensembleEditor.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            historyDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            errorWindow.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            reachTableDialog.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        try {
            featureHistoryPanel.setWindowVisible(visible);
        } catch (NullPointerException npe) {
        }
        // The basin dialogs and map views are handled last, after every singleton.
        for (BasinDialog dialog : openWindows) {
            dialog.setWindowVisible(visible);
        }
        for (MapView view : basinViews) {
            view.setWindowVisible(visible);
        }

    }

    /**
     * Closes or disposes every managed window and dialog. Each close method tolerates an absent
     * window, so the calls can run in any state.
     */
    public void refreshAll() {
        closeMainFrame();
        closeMapWindow();
        closeBasinWindow();
        closeBasinDialog();
        closeControlManagerDialog();
        hideMapViews();
        closeResultsWindow();
        closeGridDataHandler();
        closeSettingsWindow();
        closeGageListDialog();
        closeAllWindows();
        closeGridDataDialog();
        closeProjectListDialog();
        closePairedDataManager();
        closeSummaryWindow();
        closeAllWindows2();

        closeRunListDialog();
        closeProjectView();
        closeSettingsPanel();

        disposeToolWindow();
        disposeBarView();
        disposeLineStylesWindow();
        disposeForecastManagerWindow();
        disposeForecastWizard();

        closeModelWindow();
        disposeBoundaryPanel();
        disposeBalloonPanel();
        disposeFrequencyDialog();
        disposeFrequencyWizard();
        disposeEnsembleDialog();
        disposeEnsembleWizard();
        closeProjectPropertiesWindow();
        closeMapMenu();
        closeNodeMenu();
        // Closes the forecast element dialogs and their child and secondary dialogs.
        openCoreViews();
        closeFeaturePopup();
        closeLinkPopup();
        closeReachTableDialog();
        closeHistoryDialog();
        closeErrorWindow();
        closeFeatureHistoryPanel();
    }

    private void openCoreViews() {
        closePumpDialog();
        closePipeDialog();
        closeTankDialog();
        closeChildDialogs();
        closePopupMenu();
        closeSecondaryDialog();
        closeItemDialog();
        closeChartDialog();
        closeSecondaryDialogs();
        closeValveDialog();
        closeJunctionDialog();
    }

    /**
     * Closes only a subset of the windows that refreshAll closes.
     */
    public void closeAll() {
        closeBasinWindow();
        closeMapWindow();
        closeModelWindow();
        closeSummaryWindow();
        closeBasinDialog();
        closeAllWindows();
        hideMapViews();
        closeSimulationWindow();
        closeSimulationWindowSecond();
        closeReportWindow();
        closeDbDialog();
        closeSettingsWindow();
        closeResultsWindow();
        closeBasinDetailWindow();
    }

    /**
     * Pushes pending edits from open views and editors into the model. Windows that do not exist
     * are skipped.
     */
    private void releaseResources() {
        // This indexed loop runs without basinViewsLock.
        for (int i = 0; i < basinViews.size(); i++) {
            basinViews.get(i).applyEdits();
        }
        try {
            forecastEditor.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            printWindow.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            mapMenu.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            nodeMenu.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            featurePopup.saveEdits();
        } catch (NullPointerException npe) {
        }
        try {
            frequencyEditor.applyEdits();
        } catch (NullPointerException npe) {
        }

        // Because of the null check, a NullPointerException here comes from inside applyChanges.
        // It is logged instead of silently ignored.
        try {
            if (ensembleEditor != null) {
                ensembleEditor.applyChanges();
            }
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Returns null in three cases: either name is null or empty, the basin is not found, or the
     * element is not in the basin. Otherwise it returns the already open view for the pair, or a
     * new one.
     */
    public MapView openMapView(String basinName, String elementName, Point pt) {
        MapView mapView = null;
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

            Object obj = basin.getElementManager().findElement(elementName);
            if (obj == null) {
                // The basin proxy must be released on this early return, because no view will take
                // it.
                basin.release();
                return null;
            }
        } catch (NullPointerException npe) {
        }

        basinViewsLock.lock();
        try {
            // isMapViewOpen takes basinViewsLock again on the same thread, which works only
            // because the lock is reentrant. It also brings the match to the front.
            if (isMapViewOpen(basinName, elementName)) {
                for (int i = 0; i < basinViews.size(); i++) {
                    try {
                        MapView mv = basinViews.get(i);
                        // Names are compared with the collator from DataUtil, so a match follows
                        // that collator's rules rather than String.equals.
                        if (DataUtil.getCollator().equals(mv.getBasinName(), basinName) && DataUtil.getCollator().equals(mv.getElementName(), elementName)) {
                            mapView = mv;
                            break;
                        }
                    } catch (ClassCastException cce) {
                    }
                }
            } else {
                // The view is added to basinViews before display(), so a concurrent lookup will
                // find it.
                mapView = new MapView(basin, elementName, pt);
                basinViews.add(mapView);
                mapView.display();
                WindowUtilities.toFront(mapView);
            }
            // The proxy fetched above is released on both branches before returning.
            basin.release();
            return mapView;
        } finally {
            basinViewsLock.unlock();
        }
    }

    /**
     * Besides reporting whether a view for the pair exists, this brings the first matching view to
     * the front.
     */
    public boolean isMapViewOpen(String basinName, String elementName) {
        boolean found = false;
        basinViewsLock.lock();
        try {
            if (basinViews.size() > 0) {
                for (int i = 0; i < basinViews.size(); i++) {
                    try {
                        MapView mv = basinViews.get(i);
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
     * Removing a view that is not in the list has no effect.
     */
    public void removeMapView(MapView mv) {
        basinViewsLock.lock();
        try {
            basinViews.remove(mv);
        } finally {
            basinViewsLock.unlock();
        }
    }

    public void hideMapViews() {
        basinViewsLock.lock();
        try {
            if (basinViews.size() > 0) {
                // Iterates over a copy, so the loop is unaffected if hiding a view removes it from
                // basinViews.
                Vector mvs = new Vector(basinViews);
                for (int i = 0; i < mvs.size(); i++) {
                    try {
                        ((MapView) mvs.get(i)).setShowing(false);
                    } catch (ClassCastException cce) {
                    }
                }
            }
        } finally {
            basinViewsLock.unlock();
        }
    }

    /**
     * The basin argument is used only when the dialog is first created. An existing dialog is just
     * shown again.
     */
    public void showBasinWindow(final hms.model.basin.BasinModel3 basin) {
        basinLock.lock();
        try {
            specialSelectDialog.setVisible(true);
            WindowUtilities.toFront(specialSelectDialog);
        } catch (NullPointerException npe) {
            // No dialog yet: create it on first use
            final MainFrame frame = Hms.hmsFrame();
            specialSelectDialog = new SpecialSelectDialog(frame, basin);
            specialSelectDialog.initFields();
            WindowUtilities.toFront(specialSelectDialog);
        } finally {
            basinLock.unlock();
        }
    }

    /**
     * Drops the reference without closing the dialog, so the next showBasinWindow builds a new
     * one.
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
     * The reference is cleared in finally, even when no dialog exists and closeDialog throws.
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
     * A new map window is built only while the toolbar reports an open project. Otherwise map
     * stays null.
     */
    public void showMapWindow() {
        mapLock.lock();
        try {
            map.setVisible(true);
            WindowUtilities.toFront(map);
        } catch (NullPointerException npe) {
            if (!isToolbarProjectOpen()) {
                // Returning from the catch still runs the finally block, so mapLock is released.
                return;
            }
            final MainFrame frame = Hms.hmsFrame();
            final MapPanel panel = frame.getMapPanel();
            // The new window takes its basin from the main frame's map panel, not from a caller
            // argument.
            map = new hms.map.BasinDataPanel(frame, panel.getBasin());
            map.scheduleRefresh();
            WindowUtilities.toFront(map);
        } finally {
            mapLock.unlock();
        }
    }

    /**
     * Drops the reference only. The window itself is left as it is.
     */
    public void clearMapWindow() {
        mapLock.lock();
        try {
            map = null;
        } finally {
            mapLock.unlock();
        }
    }

    /**
     * map is set to null in finally whether or not closeLater succeeded.
     */
    public void closeMapWindow() {
        mapLock.lock();
        try {
            map.closeLater();
        } catch (NullPointerException npe) {
        } finally {
            map = null;
            mapLock.unlock();
        }
    }

    /**
     * When no panel exists, creation is deferred with invokeLater, so mainPanel is still null when
     * this returns. A second call before that task runs queues another task.
     */
    public void showModelWindow(final Window parent, final hms.model.basin.BasinModel3 basin) {
        modelLock.lock();
        try {
            mainPanel.setVisible(true);
            WindowUtilities.toFront(mainPanel);
        } catch (NullPointerException npe) {
            SwingUtilities.invokeLater(new ShowMainPanelTask(this, basin, parent));
        } finally {
            modelLock.unlock();
        }
    }

    /**
     * Drops the reference only and does not close the panel.
     */
    public void clearModelWindow() {
        modelLock.lock();
        try {
            mainPanel = null;
        } finally {
            modelLock.unlock();
        }
    }

    /**
     * mainPanel is cleared in finally even when no panel exists.
     */
    public void closeModelWindow() {
        modelLock.lock();
        try {
            mainPanel.closeWindow();
        } catch (NullPointerException npe) {
        } finally {
            mainPanel = null;
            modelLock.unlock();
        }
    }

    /**
     * Same deferred creation as showModelWindow. summaryWindow stays null until the queued task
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
     * Drops the reference only and does not close the window.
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
     * summaryWindow is cleared in finally even when no window exists.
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

}
