/*
 * Most methods forward, under another name, to one method of ResultWindowManager, and several
 * names lead to the same window. Its own state is a list of open dialogs, held as plain objects
 * with no duplicates, and a compute flag. windows() turns the list into a snapshot of Swing
 * windows. The bulk operations (dispose, enable, show, cursor) iterate that snapshot outside the
 * lock, while list changes and the snapshot itself hold this instance's lock. Compute mode sets
 * the flag, disables the listed windows and shows the wait cursor.
 */
package hms.gui;

import hms.Hms;
import hms.gui.actions2.MainFrame;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin2.BasinDialog;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.evapotranspiration.EtDialog;
import hms.gui.forecast.ForecastPanelBase;
import hms.gui.forecast.ForecastParamDialog;
import hms.gui.reach.CharacteristicsDialog;
import hms.gui.results.DataDisplayInfo;
import hms.model.ModelMethod;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComputationPoint;
import hms.model.data.SeriesType;
import hms.model.blend.Forecast;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeType;
import hms.model.project.RunProject;

import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * The dialog manager that Hms.hmsDialogManager() returns. The windows it opens and tracks are those
 * of ResultWindowManager; this class adds the names its callers use for them, and keeps the list of
 * the other open dialogs and result windows so that they can be closed, hidden, disabled or given
 * the busy cursor together.
 */
public class DialogManager extends ResultWindowManager {

    /**
     * Entries may be windows, components inside a window or any other object. register keeps each
     * at most once, and every read or change of the list holds this instance's lock.
     */
    private final List<Object> dialogs = new ArrayList<>();
    /**
     * Written only by setComputeMode and read by isComputing. It records the mode but changes no
     * window by itself.
     */
    private boolean computing = false;

    // ---- the list of open dialogs

    public synchronized void register(Object dialog) {
        // contains compares with equals, so registering the same dialog twice leaves one entry.
        // The search is linear in the list's length.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void register(DataSourceDialog dialog) {
        // The cast picks the Object overload, so this adds the dialog to the list instead of
        // calling itself again. The base class then takes the dialog as a refresh listener.
        register((Object) dialog);
        addRefreshListener(dialog);
    }

    public void register(ElementEditorFrame dialog) {
        // Same pattern as above, with the base class taking the editor frame as an action
        // listener.
        register((Object) dialog);
        addActionListener(dialog);
    }

    /**
     * A result window that closes leaves the list of open result windows too, so its results open
     * in a new window the next time instead of bringing the closed one forward.
     */
    public void removeDialog(Object dialog) {
        // The lock covers the list removal only; the base class calls below run without it.
        // Removing an object that was never registered leaves the list unchanged.
        synchronized (this) {
            dialogs.remove(dialog);
        }
        // The two checks are exclusive. An object that is both HelpAware and a DialogClient goes
        // to unregister as HelpAware and is not passed to removeWindow.
        if (dialog instanceof HelpAware) {
            unregister((HelpAware) dialog);
        } else if (dialog instanceof DialogClient) {
            removeWindow((DialogClient) dialog);
        }
    }

    public void removeDialog(ElementEditor editor) {
        // The cast routes the editor through the general removal first; it is then also passed to
        // removeMapView.
        removeDialog((Object) editor);
        removeMapView(editor);
    }

    public void removeDialog(BasinDialog dialog) {
        // The basin dialog leaves the list here first and is then passed to unregisterWindow.
        removeDialog((Object) dialog);
        unregisterWindow(dialog);
    }

    public void removeDialog(ForecastPanelBase dialog) {
        removeDialog((Object) dialog);
        removeSecondaryDialog(dialog);
    }

    public void remove(Object dialog) {
        removeDialog(dialog);
    }

    public void release(Object dialog) {
        removeDialog(dialog);
    }

    /**
     * The static type selects unregister(ElementEditorFrame), so the frame leaves the list and is
     * also passed to removeListener.
     */
    public void release(ElementEditorFrame dialog) {
        unregister(dialog);
    }

    /**
     * remove, release(Object), unregister(Object) and removeDialog(Object) all end in the same
     * removal.
     */
    public void unregister(Object dialog) {
        removeDialog(dialog);
    }

    public void unregister(EtDialog dialog) {
        // Each typed unregister below does the general removal first. It then passes the dialog to
        // the matching base class method, removeListener or removeChildDialog.
        removeDialog(dialog);
        removeListener(dialog);
    }

    public void unregister(CharacteristicsDialog dialog) {
        removeDialog(dialog);
        removeListener(dialog);
    }

    public void unregister(DataSourceDialog dialog) {
        removeDialog(dialog);
        removeListener(dialog);
    }

    public void unregister(ElementEditorFrame dialog) {
        removeDialog(dialog);
        removeListener(dialog);
    }

    public void unregister(ForecastParamDialog dialog) {
        removeDialog(dialog);
        removeChildDialog(dialog);
    }

    /**
     * Built under the lock, so callers iterate a copy that concurrent register or removeDialog
     * calls can't change. A registered component is replaced by its top-level window. A component
     * with no window ancestor yet is skipped. A component inside the main frame is also skipped,
     * so it never makes bulk operations act on the main window. A window holding several
     * registered components appears once for each of them.
     */
    private synchronized List<Window> windows() {
        final List<Window> result = new ArrayList<>();
        for (Object dialog : dialogs) {
            if (dialog instanceof Window) {
                result.add((Window) dialog);
            } else if (dialog instanceof Component) {
                final Window window = javax.swing.SwingUtilities.getWindowAncestor((Component) dialog);
                if (window != null && !(window instanceof MainFrame)) {
                    result.add(window);
                }
            }
        }
        return result;
    }

    /**
     * Closes the tracked dialogs.
     */
    public void closeDialogs() {
        // Each window is disposed, so a registered component closes together with the whole window
        // around it. The clear that follows also drops entries that had no window, such as
        // components not yet placed in one.
        for (Window window : windows()) {
            window.dispose();
        }
        synchronized (this) {
            dialogs.clear();
        }
    }

    public void resetDialogs() {
        closeDialogs();
    }

    /** The grid data manager is closing: the next open builds a new one. */
    public void gridDataManagerClosed() {
        // Clears the grid data dialog slot held by the base class.
        clearGridDataDialog();
    }

    public void setDialogsEnabled(boolean enabled) {
        // The main frame is not in the snapshot, so disabling leaves it usable. setEnabled and
        // setActive are other names for this method.
        for (Window window : windows()) {
            window.setEnabled(enabled);
        }
    }

    public void setEnabled(boolean enabled) {
        setDialogsEnabled(enabled);
    }

    public void setActive(boolean active) {
        setDialogsEnabled(active);
    }

    public void setDialogsVisible(boolean visible) {
        // Hiding keeps the entries in the list, so a later call with true shows the same windows
        // again. closeDialogs is what empties the list at once.
        for (Window window : windows()) {
            window.setVisible(visible);
        }
    }

    /**
     * Shows the wait cursor on the main window and the tracked dialogs while busy.
     */
    public void setBusy(boolean busy) {
        // One cursor serves both states: the wait cursor when busy, the default one otherwise. The
        // main frame is set separately because windows() leaves it out, and it is skipped while
        // Hms.hmsFrame() returns null.
        final Cursor cursor = Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
        final MainFrame frame = Hms.hmsFrame();
        if (frame != null) {
            frame.setCursor(cursor);
        }
        for (Window window : windows()) {
            window.setCursor(cursor);
        }
    }

    public void terrainReconditionerWizardClosed() {
        // The default cursor is restored after the wizard's slot is cleared, whether or not busy
        // was ever set.
        clearTerrainReconditionerWizard();
        setBusy(false);
    }

    /**
     * While a compute runs, the tracked dialogs take no input.
     */
    public void setComputeMode(boolean compute) {
        // The flag is set first, then the windows and cursor follow. true disables the listed
        // windows and shows the wait cursor on them and on the main frame; false re-enables them
        // and restores the default cursor. A window registered after this call is not disabled by
        // it, since the snapshot is taken when the call runs.
        computing = compute;
        setDialogsEnabled(!compute);
        setBusy(compute);
    }

    public void setComputing(boolean compute) {
        setComputeMode(compute);
    }

    public void setComputeInProgress(boolean compute) {
        setComputeMode(compute);
    }

    public boolean isComputing() {
        return computing;
    }

    public void prepareCompute(boolean save) {
        // The flag goes unchanged to the base class's saveProject; no compute state changes here.
        saveProject(save);
    }

    // ---- the component and compute managers

    public void showBasinDialog(Window parent) {
        // The component managers below pair a show method taking the parent window with a closed
        // method that clears the base class's slot for that manager.
        showBasinManager(parent);
    }

    public void basinManagerClosed() {
        clearBasinManager();
    }

    public void showBreakPointsDialog(Window parent) {
        showBreakPointsManager(parent);
    }

    public void breakPointsManagerClosed() {
        forgetBreakPointsManager();
    }

    public void showMeteorologyDialog(Window parent) {
        showMetManager(parent);
    }

    public void metManagerClosed() {
        clearMetManager();
    }

    public void showControlSpecificationsDialog(Window parent) {
        showControlManagerDialog(parent);
    }

    public void controlManagerClosed() {
        clearControlManagerDialog();
    }

    public void showGageDialog(Window parent) {
        showGageListDialog(parent);
    }

    public void gageManagerClosed() {
        clearGageListDialog();
    }

    public void showPairedDataDialog(Window parent) {
        showPairedDataManager(parent);
    }

    public void pairedDataManagerClosed() {
        clearPairedDataManager();
    }

    public void showTerrainDialog(Window parent) {
        showTerrainManager(parent);
    }

    public void terrainManagerClosed() {
        clearTerrainManager();
    }

    public void showRunManagerDialog(Window parent) {
        showRunListDialog(parent);
    }

    public void showCreateRunDialog(Window parent) {
        showCreateRunWizard(parent);
    }

    public void showTrialManagerDialog(Window parent) {
        // The trial, uncertainty and depth-area managers and their create dialogs are opened
        // through ComputeManagerDialog's static methods, with the compute type choosing which,
        // instead of through a base class method.
        ComputeManagerDialog.showManager(parent, ComputeType.TRIAL);
    }

    public void showCreateTrialDialog(Window parent) {
        ComputeManagerDialog.create(parent, ComputeType.TRIAL);
    }

    public void showUncertaintyManagerDialog(Window parent) {
        ComputeManagerDialog.showManager(parent, ComputeType.MONTE_CARLO);
    }

    public void showCreateUncertaintyAnalysisDialog(Window parent) {
        ComputeManagerDialog.create(parent, ComputeType.MONTE_CARLO);
    }

    public void showAnalysisManagerDialog(Window parent) {
        ComputeManagerDialog.showManager(parent, ComputeType.DEPTH_AREA);
    }

    public void showCreateAnalysisDialog(Window parent) {
        ComputeManagerDialog.create(parent, ComputeType.DEPTH_AREA);
    }

    public void showForecastAlternativeManagerDialog(Window parent) {
        // These three names open the same forecast manager window.
        showForecastManagerWindow(parent);
    }

    public void showForecastManager(Window parent) {
        showForecastManagerWindow(parent);
    }

    public void showAlternativeManager(Window parent) {
        showForecastManagerWindow(parent);
    }

    public void showFrequencyAnalysisManagerDialog(Window parent) {
        showFrequencyAnalysisWindow(parent);
    }

    public void frequencyManagerClosed() {
        clearFrequencyAnalysisWindow();
    }

    public void showEnsembleManagerDialog(Window parent) {
        showEnsembleAnalysisWindow(parent);
    }

    public void ensembleManagerClosed() {
        clearEnsembleAnalysisWindow();
    }

    public void showCreateFrequencyAnalysisDialog(Window parent) {
        showFrequencyWizard(parent);
    }

    public void frequencyWizardClosed() {
        clearFrequencyWizard();
    }

    public void showCreateEnsembleAnalysisDialog(Window parent) {
        showEnsembleWizard(parent);
    }

    public void showCreateForecastAltDialog(Window parent) {
        showForecastWizard(parent);
    }

    public void forecastWizardClosed() {
        clearForecastWizard();
    }

    public void showForecastDialog(Forecast forecast, Point location) {
        showForecastEditor(forecast, location);
    }

    public void showEditor(Forecast forecast, Point location) {
        showForecastEditor(forecast, location);
    }

    /** Opens the editor of a forecast alternative next to the parent window, or unplaced. */
    public void showForecast(Window parent, Forecast forecast) {
        // The parent's location is the placement. With no parent, the editor gets a null location.
        showForecastEditor(forecast, parent == null ? null : parent.getLocation());
    }

    /** The combined adjustment editor of a forecast alternative (initial baseflow and reach tabs). */
    public void showCombinedAdjustmentEditor(Window parent, Forecast forecast) {
        showForecastCombinedDialog(parent, forecast);
    }

    /** The baseflow editor of a forecast alternative. */
    public void showBaseflowDialog(Window parent, Forecast forecast) {
        // The base class holds the forecast editors under other names. Baseflow goes to
        // showPumpDialog, reservoirs to showPipeDialog, reaches to showValveDialog and blending to
        // showJunctionDialog.
        showPumpDialog(parent, forecast);
    }

    /** The reservoir editor of a forecast alternative. */
    public void showReservoirsDialog(Window parent, Forecast forecast) {
        showPipeDialog(parent, forecast);
    }

    /** The reach editor of a forecast alternative. */
    public void showReachesDialog(Window parent, Forecast forecast) {
        showValveDialog(parent, forecast);
    }

    /** The blending editor of a forecast alternative. */
    public void showBlendingDialog(Window parent, Forecast forecast) {
        showJunctionDialog(parent, forecast);
    }

    // Other names the forecast menu actions use for the editors above.

    public void showForecastInitialBaseflowDialog(Window parent, Forecast forecast) {
        // Each of these passes through one of the four editor methods above, so changing a mapping
        // there changes these too.
        showBaseflowDialog(parent, forecast);
    }

    public void showReservoirs(Window parent, Forecast forecast) {
        showReservoirsDialog(parent, forecast);
    }

    public void showInitialReaches(Window parent, Forecast forecast) {
        showReachesDialog(parent, forecast);
    }

    public void showForecastBlendingDialog(Window parent, Forecast forecast) {
        showBlendingDialog(parent, forecast);
    }

    /** Which parameters the adjustment sliders offer: the configure parameters dialog. */
    public void showSliderAdjust(MainFrame parent, Forecast forecast) {
        // Two steps apply here. This goes through showConfigureParametersDialog to
        // showUnselectParametersDialog, and showSliderSettings goes through
        // showParameterSettingsDialog to showParamSettingsDialog.
        showConfigureParametersDialog(parent, forecast);
    }

    /** The settings of the adjustment sliders: the parameter settings dialog. */
    public void showSliderSettings(MainFrame parent, Forecast forecast) {
        showParameterSettingsDialog(parent, forecast);
    }

    public void forecastEditorClosed() {
        clearForecastEditor();
    }

    public void showEnsembleEditor(EnsembleAnalysis analysis, Point location) {
        showEnsembleEditorFrame(analysis, location);
    }

    public void ensembleEditorClosed() {
        clearEnsembleEditorFrame();
    }

    public void openEditor(FrequencyAnalysis analysis, Point location) {
        showFrequencyEditor(analysis, location);
    }

    public void showParameterSettingsDialog(MainFrame parent, Forecast forecast) {
        showParamSettingsDialog(parent, forecast);
    }

    public void paramSettingsClosed() {
        clearParamSettingsDialog();
    }

    public void showConfigureParametersDialog(MainFrame parent, Forecast forecast) {
        showUnselectParametersDialog(parent, forecast);
    }

    public void unselectParametersClosed() {
        clearUnselectParametersDialog();
    }

    /**
     * Shows a basin model asked for from outside the window (a host command): its node is
     * selected in the explorer, which opens the basin's map and editor.
     */
    public void showBasinModel(Window parent, BasinModel3 basin) {
        // Nothing happens without a main frame, an explorer or a basin. The parent is not read,
        // and the explorer finds the basin's node by its name.
        final MainFrame frame = Hms.hmsFrame();
        if (frame != null && frame.getExplorer() != null && basin != null) {
            frame.getExplorer().selectBasinNode(basin.name());
        }
    }

    /**
     * The computation points dialog of a basin model, opened on the selected element, else on the
     * basin's first computation point; with neither, no dialog is built.
     */
    public void showCompPointsDialog(Window parent, BasinModel3 basin) {
        // The name stays empty until a point is found, and the selection takes precedence over the
        // basin. For example, selected names J1 and R2 give J1, and the basin is not read at all.
        String point = "";
        if (ProjectDataRegistry.getSelectedNames().length > 0) {
            point = ProjectDataRegistry.getSelectedNames()[0];
        } else if (basin != null) {
            // acquireModel is paired with release, and the first point's element name becomes the
            // point.
            final List<ComputationPoint> points = basin.acquireModel().getComputationPoints();
            basin.release();
            if (!points.isEmpty()) {
                point = points.get(0).getElement().getName();
            }
        }
        // With no selection, a null basin or a basin without points, the empty name is what gets
        // passed on.
        showCompPointDialog(parent, basin, point);
    }

    /** The 2-D mesh wizard of the basin (the 2-D toolbar's Generate Mesh). */
    public void showGenerateMeshDialog(Window parent, BasinModel3 basin) {
        showTwoDMeshWizard(parent, basin);
    }

    public void showZoneConfigDialog(Window parent, BasinModel3 basin) {
        openZoneConfigDialog(parent, basin);
    }

    // ---- the GIS wizards

    public void showExportDialog(MainFrame parent) {
        showGisExportWizard(parent);
    }

    public void gisExportWizardClosed() {
        forgetGisExportWizard();
    }

    public void showImportHdf(MainFrame parent, Project project) {
        showHdfImportWizard(parent, project);
    }

    public void hdfImportWizardClosed() {
        clearHdfImportWizard();
    }

    public void showGeoreferenceDialog(MainFrame parent, BasinModel3 basin) {
        showGeoreferenceWizard(parent, basin);
    }

    public void clearGeoreferenceWizard() {
        forgetGeoreferenceWizard();
    }

    public void showImportDialog(MainFrame parent, BasinModel3 basin) {
        showGisImportWizard(parent, basin);
    }

    public void clearImportWizard() {
        forgetGisImportWizard();
    }

    public void twoDMeshWizardClosed() {
        forgetTwoDMeshWizard();
    }

    public void showReconditionedTerrainDialog(String outputPath, MainFrame parent) {
        showTerrainReconditionerWizard(outputPath, parent);
    }

    public void showCreateGridCellFileDialog(MainFrame parent) {
        showGridCellFileWizard(parent);
    }

    public void showCreateTerrainDialog(MainFrame parent) {
        showTerrainDataWizard(parent);
    }

    public void showRenameBasinElementsDialog() {
        openBasinWindow();
    }

    /**
     * The element name editor of the basin model; callers pass the selected basin record, the one
     * openBasinWindow edits.
     */
    public void showNameEditDialog(BasinModel3 basin) {
        openBasinWindow();
    }

    public CoordSystemDialog createCoordSystemDialog(MainFrame parent, BasinModel3 basin) {
        // Registered before initFields, so the dialog is in the list, and within reach of
        // closeDialogs and compute mode, as soon as it exists. The caller gets the dialog back.
        final CoordSystemDialog dialog = new CoordSystemDialog(parent, basin);
        register(dialog);
        dialog.initFields();
        return dialog;
    }

    public void showCoordinateSystemDialog(MainFrame parent, BasinModel3 basin) {
        // The returned dialog is dropped here; it stays reachable through the list.
        createCoordSystemDialog(parent, basin);
    }

    public void dialogClosed() {
        // Restores the default cursor as well as forgetting the terrain data wizard.
        setBusy(false);
        // the terrain wizard is made anew the next time
        forgetTerrainDataWizard();
    }

    // ---- results

    public void showGlobalSummary(String name, ComputeType type) {
        // A forecast alternative opens through openForecastResults and every other type through
        // openRunResults. The type goes on to the open call in both cases.
        if (type == ComputeType.FORECAST) {
            openForecastResults(name, type);
        } else {
            openRunResults(name, type);
        }
    }

    public void displayGlobalSummary(String name, ComputeType type) {
        showGlobalSummary(name, type);
    }

    public void showSummary(String name, ComputeType type) {
        // Unlike showGlobalSummary, this always uses openForecastResults, whatever the type.
        // displayCalibrationSummary and showComputeDialog do the same.
        openForecastResults(name, type);
    }

    public void showGlobalTable(String name, ComputeType type) {
        showGlobalSummary(name, type);
    }

    public void showGraph(ComputeType type, String name, String label, String key, List<String> elements) {
        // Four families of result windows share these five arguments. Graphs go to
        // openResultsBatch, summary tables to openResultsList, time-series tables to
        // openResultsDetailed and snow graphs to openResults. Every other name below forwards to
        // one of these four methods.
        openResultsBatch(type, name, label, key, elements);
    }

    public void showElementGraph(ComputeType type, String name, String label, String key, List<String> elements) {
        showGraph(type, name, label, key, elements);
    }

    public void displayElementGraph(ComputeType type, String name, String label, String key, List<String> elements) {
        showGraph(type, name, label, key, elements);
    }

    public void showGraphs(ComputeType type, String name, String label, String key, List<String> elements) {
        showGraph(type, name, label, key, elements);
    }

    public void showComputeResults(ComputeType type, String name, String label, String key, List<String> elements) {
        showGraph(type, name, label, key, elements);
    }

    public void showSummaryTable(ComputeType type, String name, String label, String key, List<String> elements) {
        // The summary-table family, which every summary name below reaches.
        openResultsList(type, name, label, key, elements);
    }

    public void showElementSummary(ComputeType type, String name, String label, String key, List<String> elements) {
        showSummaryTable(type, name, label, key, elements);
    }

    public void displayElementSummaryTable(ComputeType type, String name, String label, String key, List<String> elements) {
        showSummaryTable(type, name, label, key, elements);
    }

    public void showSummaries(ComputeType type, String name, String label, String key, List<String> elements) {
        showSummaryTable(type, name, label, key, elements);
    }

    public void showOptSummaryTable(ComputeType type, String name, String label, String key, List<String> elements) {
        showSummaryTable(type, name, label, key, elements);
    }

    public void showTimeSeriesTable(ComputeType type, String name, String label, String key, List<String> elements) {
        // The time-series table family, which every time-series name below reaches.
        openResultsDetailed(type, name, label, key, elements);
    }

    public void showElementTimeSeries(ComputeType type, String name, String label, String key, List<String> elements) {
        showTimeSeriesTable(type, name, label, key, elements);
    }

    public void displayElementTimeSeriesTable(ComputeType type, String name, String label, String key, List<String> elements) {
        showTimeSeriesTable(type, name, label, key, elements);
    }

    public void showTimeSeries(ComputeType type, String name, String label, String key, List<String> elements) {
        showTimeSeriesTable(type, name, label, key, elements);
    }

    public void showOptTimeSeriesTable(ComputeType type, String name, String label, String key, List<String> elements) {
        showTimeSeriesTable(type, name, label, key, elements);
    }

    public void showElementSnowGraph(ComputeType type, String name, String label, String key, List<String> elements) {
        // The snow graph family, which uses the plain openResults of the base class.
        openResults(type, name, label, key, elements);
    }

    public void displayElementSnowGraph(ComputeType type, String name, String label, String key, List<String> elements) {
        showElementSnowGraph(type, name, label, key, elements);
    }

    public void showSnowGraphs(ComputeType type, String name, String label, String key, List<String> elements) {
        showElementSnowGraph(type, name, label, key, elements);
    }

    public void showSnowMeltGraph(ComputeType type, String name, String label, String key, List<String> elements) {
        showElementSnowGraph(type, name, label, key, elements);
    }

    public void showResults(List<DataDisplayInfo> displays) {
        // The same displays open as a graph here and as a table in showNodeResults. The two
        // compare methods below are the same pair for an ArrayList.
        showDataInfo(displays);
    }

    /** The series chosen in the Results tab, in a table (the Time Series button's form of showResults). */
    public void showNodeResults(List<DataDisplayInfo> displays) {
        showDataTable(displays);
    }

    public void displayCompareGraph(ArrayList<DataDisplayInfo> displays) {
        showDataInfo(displays);
    }

    public void displayCompareTable(ArrayList<DataDisplayInfo> displays) {
        showDataTable(displays);
    }

    public void clearOutputDisplays() {
        // clearOutputDisplays and clearGraphs both call closeBasinDialogs.
        closeBasinDialogs();
    }

    public void clearGraphs() {
        closeBasinDialogs();
    }

    /**
     * The optimized parameters summary (OptSummaryAction); openParamSummary holds that window.
     */
    public void showTrialSummaryTable(String trial) {
        // Optimization trial results are keyed by the trial name alone. Most of them have two
        // names here: this one and showOptimizedParametersSummary both open the parameter summary.
        openParamSummary(trial);
    }

    /**
     * The objective function summary: openSummaryTable holds the SummaryTable window (header,
     * location and volume or SWE panels).
     */
    public void showObjFunctionSummary(String trial) {
        // showObjFunctionSummary and showObjectiveFunctionSummary open the same summary table.
        openSummaryTable(trial);
    }

    public void showObjectiveFunctionSummary(String trial) {
        openSummaryTable(trial);
    }

    /**
     * The objective function graph: openObjectiveFunction holds the ObjectiveFunctionPanel/Frame.
     */
    public void showObjFunctionGraph(String trial) {
        // Both objective function graph names lead to openObjectiveFunction.
        openObjectiveFunction(trial);
    }

    public void showObjectiveFunctionGraph(String trial) {
        openObjectiveFunction(trial);
    }

    /**
     * The convergence statistics graph: openOptimizationResult holds the OptimizationResultFrame
     * (a ConvergenceGraphFrame) or its internal frame.
     */
    public void showConvergenceGraph(String trial) {
        // showConvergenceGraph and showConvergeStatGraph open the same convergence result.
        openOptimizationResult(trial);
    }

    public void showConvergeStatGraph(String trial) {
        openOptimizationResult(trial);
    }

    public void showOptimizedParametersSummary(String trial) {
        openParamSummary(trial);
    }

    public void showObservedDataGraph(String trial) {
        // showObservedDataGraph and showOptimizedObservedGraph open the same result graph of the
        // trial.
        openResultGraph(trial);
    }

    public void showOptimizedObservedGraph(String trial) {
        openResultGraph(trial);
    }

    public void showTrialParam(String trial, int index) {
        // The index goes on unchanged, together with the trial name.
        openIndexedResult(trial, index);
    }

    public void showOptimizedParameterGraph(String trial, int index) {
        openIndexedResult(trial, index);
    }

    public void showFrequencyCurveGraph(String analysis) {
        // The frequency curve opens as a graph through openFrequencyResult and as a table through
        // showFrequencyResult.
        openFrequencyResult(analysis);
    }

    public void showFrequencyCurveTable(String analysis) {
        showFrequencyResult(analysis);
    }

    public void openDepthAreaAnalysis(String analysis) {
        // openDepthAreaAnalysis and showPeakFlowSummary open the same depth-area result.
        showDepthAreaResult(analysis);
    }

    public void showUncertaintyParameterDialog(String analysis, int statistic) {
        // The statistic number goes on unchanged to the Monte Carlo statistic window.
        showMonteCarloStatistic(analysis, statistic);
    }

    /**
     * The uncertainty analysis results of one element: a statistic by its display name, or a time
     * series by its type.
     */
    public void showDataDisplayDialog(String analysis, String element, String statistic) {
        // Uncertainty results go to the Monte Carlo methods. The overload is chosen by whether the
        // third argument is a name or a SeriesType.
        showMonteCarloResult(analysis, element, statistic);
    }

    public void showDataDisplayDialog(String analysis, String element, SeriesType type) {
        showMonteCarloSeries(analysis, element, type);
    }

    /**
     * The ensemble analysis results of one element: a statistic by its name, or a time series by
     * its type.
     */
    public void showDataDetailsDialog(String analysis, String element, String statistic) {
        // For ensemble results, a name goes to showResultsByName and a SeriesType goes to the
        // three-argument showResults of the base class, not to showResults(List) here.
        showResultsByName(analysis, element, statistic);
    }

    public void showDataDetailsDialog(String analysis, String element, SeriesType type) {
        showResults(analysis, element, type);
    }

    public void showAnalysisGlobalSummary(String name, ComputeType type, String basinName, String analysisPointName) {
        // The basin and analysis point names go along with the analysis name and type to
        // openFrequencyResults.
        openFrequencyResults(name, type, basinName, analysisPointName);
    }

    public void showPeakFlowSummary(String analysis) {
        showDepthAreaResult(analysis);
    }

    /**
     * The calibration summary of a run or forecast alternative.
     */
    public void displayCalibrationSummary(String name, ComputeType type) {
        openForecastResults(name, type);
    }

    public void showComputeDialog(String name, ComputeType type) {
        openForecastResults(name, type);
    }

    public void showRunEditor(RunProject run, Point location) {
        showRunEditorWindow(run, location);
    }

    public void showParameter(Forecast forecast, ModelMethod method) {
        // Without a parent, the parameter editor opens through showChildDialog; with one, it opens
        // through showSecondaryDialog.
        showChildDialog(forecast, method);
    }

    public void showParameter(Window parent, Forecast forecast, ModelMethod method) {
        showSecondaryDialog(parent, forecast, method);
    }

    // ---- element editors and map layers

    /**
     * Opens the editor of an element of a basin model at a point of the screen, or raises the one
     * already open for it.
     *
     * @return the editor, or null when the project has no such basin model or element
     */
    public ElementEditor openElementEditor(String basinName, String elementName, Point point) {
        // Returns openMapView's result unchanged, null included; openElementDialog is another name
        // for this method.
        return openMapView(basinName, elementName, point);
    }

    public ElementEditor openElementDialog(String basinName, String elementName, Point point) {
        return openElementEditor(basinName, elementName, point);
    }

    public void showMapLayers() {
        // showMapLayers and showBackgroundsDialog open the same map window.
        showMapWindow();
    }

    public void showBackgroundsDialog() {
        showMapWindow();
    }
}
