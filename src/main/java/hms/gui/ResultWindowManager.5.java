package hms.gui;

import hms.Hms;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin2.gate.GatePercentPanel;
import hms.gui.basin2.naming.BasinNameListener;
import hms.gui.basin2.rename.RenameElementDialog;
import hms.gui.forecast.PumpDialog;
import hms.gui.forecast.ZoneConfigDialog;
import hms.gui.forecast.ZoneConfigPanel;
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
import hms.map.BasinDataPanel;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDesktopPane;

import rma.swing.WindowUtilities;

/**
 * Keeps track of open result windows in openWindows2 and, before opening one, brings forward a
 * matching window that is already open instead of adding a duplicate. Each window is opened either
 * as a standalone frame or as an internal frame on the desktop pane. Every read or change of
 * openWindows2 happens under windowLock.
 */
public class ResultWindowManager {
    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());
    private final ReentrantLock basinLock = new ReentrantLock();
    private BasinDataPanel map = null;
    ZoneConfigDialog mainPanel = null;
    private final ReentrantLock configLock = new ReentrantLock();
    private ZoneConfigPanel zoneConfigPanel = null;
    private final ReentrantLock dataLock2 = new ReentrantLock();
    private PumpDialog pumpDialog;
    private final List<BasinNameListener> basinNameListeners;
    private final List<GatePercentPanel> dataListeners;
    private final List<ElementEditorFrame> elementEditorListeners;
    private final List<DataSourceDialog> chartList;
    private final Vector<DialogClient> openWindows2;
    /**
     * A ReentrantLock, because the open methods hold it while calling the focus methods, which
     * lock it again on the same thread. Holding it from the focus check through the add means two
     * callers cannot both miss the same window and each open a copy.
     */
    private final ReentrantLock windowLock;

    public void addFrameListener(BasinNameListener listener) {
        basinNameListeners.add(listener);
    }

    public void addActionListener(ElementEditorFrame listener) {
        elementEditorListeners.add(listener);
    }

    public void addDataListener(GatePercentPanel listener) {
        dataListeners.add(listener);
    }

    public void addRefreshListener(DataSourceDialog listener) {
        chartList.add(listener);
    }

    /**
     * Removing a window that is not in the list leaves the list unchanged.
     */
    public void removeWindow(DialogClient window) {
        windowLock.lock();
        try {
            openWindows2.remove(window);
        } finally {
            windowLock.unlock();
        }
    }

    public void closeAllWindows2() {
        windowLock.lock();
        try {
            if (openWindows2.size() > 0) {
                // Iterates over a copy, so the loop is not disturbed if closing a window removes
                // it from openWindows2 through removeWindow. Windows that are not GraphOwner are
                // skipped and stay open.
                for (DialogClient window : new Vector<>(openWindows2)) {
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
     * Returns true only when an open run summary, standalone or internal, has a project key equal
     * to name under the shared collator. The first match in list order is brought to front. A null
     * or empty name, or no open windows, gives false.
     */
    public boolean focusExistingRunWindow(String name) {
        windowLock.lock();
        try {
            if (name == null || name.length() < 1) return false;
            if (openWindows2.size() < 1) return false;

            // Each window is tried against both summary classes in turn. A failed cast only means
            // "not this kind", so a window of any other class is passed over.
            for (DialogClient window : openWindows2) {
                try {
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
     * Same search as focusExistingRunWindow, but over the calibration summary classes that
     * openForecastResults opens.
     */
    public boolean focusExistingForecastWindow(String name) {
        windowLock.lock();
        try {
            if (name == null || name.length() < 1) return false;
            if (openWindows2.size() < 1) return false;

            for (DialogClient window : openWindows2) {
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
     * A window matches only if its compute type, project key, label, key name and table id all
     * agree. The strings are compared with the shared collator, not String.equals. type must not
     * be null. FORECAST needs a label and DEPTH_AREA needs a key name, otherwise false is
     * returned. Other types accept a null label or key name.
     */
    public boolean focusExistingPointResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (openWindows2.size() < 1) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            for (DialogClient window : openWindows2) {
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
     * Same match rules as focusExistingPointResult, applied to the time-series window classes.
     */
    public boolean focusExistingSeriesResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (openWindows2.size() < 1) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            for (DialogClient window : openWindows2) {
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
     * Unlike the methods above, this compares the fields with Objects.equals. That is exact and
     * null-safe, with no collator, so two nulls count as equal.
     */
    public boolean focusExistingEventResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (openWindows2.isEmpty()) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            // Only graph windows count here; snow graph windows are handled by focusExistingListResult.
            for (var window : openWindows2) {
                var isSnow = window instanceof SnowGraphWindow || window instanceof SnowGraphWindowAlt;
                var isGraph = window instanceof ReachGraphBase || window instanceof BaseResultFrame;
                // The snow check comes first, so a window counts here only if it is a graph window
                // and not a snow window.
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
     * Uses the same exact Objects.equals matching as focusExistingEventResult, but over snow
     * windows only.
     */
    public boolean focusExistingListResult(ComputeType type, String projectKey, String label, String keyName, String tableId) {
        windowLock.lock();
        try {
            if (projectKey == null || projectKey.length() < 1) return false;
            if (tableId == null || tableId.length() < 1) return false;
            if (openWindows2.isEmpty()) return false;
            if (type.equals(ComputeType.FORECAST) && label == null) return false;
            if (type.equals(ComputeType.DEPTH_AREA) && keyName == null) return false;

            for (var window : openWindows2) {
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
     * Only ComputeType.RUN can find a run. Any other type, or a key with no run, returns without
     * opening anything.
     */
    public void openRunResults(String projectKey, ComputeType project) {
        if (projectKey == null || projectKey.length() < 1) return;

        windowLock.lock();
        try {
            // Runs inside windowLock, so no other thread can open the same summary between this
            // check and the add below.
            if (focusExistingRunWindow(projectKey)) return;
            RunProject run = null;
            if (project.equals(ComputeType.RUN)) {
                run = getProject().getRunManager().getRun(projectKey);
            }

            if (run == null) return;

            String[] selected = ProjectDataRegistry.getSelectedNames();
            List<String> selectedNames;
            // No selection gives an empty ArrayList. Otherwise the list is a fixed-size
            // Arrays.asList view over the returned array.
            if (selected == null || selected.length < 1) {
                selectedNames = new ArrayList<>();
            } else {
                selectedNames = Arrays.asList(selected);
            }
            // A standalone frame is used when the setting asks for one or when isFrameVisible() is
            // false. Otherwise an internal frame goes on the desktop pane.
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                var frame2 = new GlobalSummaryFrame(run, selectedNames);
                frame2.initialize();
                openWindows2.add(frame2);
                Point location;
                if (Hms.hmsFrame() != null) {
                    location = Hms.hmsFrame().getLocation();
                } else {
                    // Fallback position when there is no main frame to line up with.
                    location = new Point(250, 250);
                }
                frame2.setLocation(location.x, location.y);
                WindowUtilities.toFront(frame2);
            } else {
                // With no desktop pane nothing is opened and nothing is registered.
                JDesktopPane desktopPane = getDesktopPane();
                if (desktopPane != null) {
                    var frame2 = new GlobalSummaryInternalFrame(run, selectedNames);
                    // The internal frame is added to the pane before initialize(), so initialize()
                    // runs with the frame already on the pane. The standalone path initializes
                    // first.
                    desktopPane.add(frame2);
                    frame2.initialize();
                    openWindows2.add(frame2);
                    frame2.setLocation(5, 5);
                    frame2.toFront();
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * Needs a FREQUENCY_ANALYSIS type and non-empty project key, basin name and analysis point
     * name. Otherwise it returns without opening anything.
     */
    public void openFrequencyResults(String projectKey, ComputeType project, String basinName, String analysisPointName) {
        if (!project.equals(ComputeType.FREQUENCY_ANALYSIS)) return;
        if (projectKey == null || projectKey.isEmpty()) return;
        if (basinName == null || basinName.isEmpty()) return;
        if (analysisPointName == null || analysisPointName.isEmpty()) return;

        windowLock.lock();
        try {
            // The existing-window check uses only the project key. An open summary for the same
            // key is brought forward even if it shows a different basin or analysis point.
            if (focusExistingRunWindow(projectKey)) return;
            var freqProject = getProject().getFrequencyAnalysisManager().getAnalysis(projectKey);
			// The selection is always empty here, so ProjectDataRegistry's selected names are not
			// used.
			List<String> selected = new ArrayList<>();
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                var frame2 = new GlobalSummaryFrame(freqProject, selected, basinName, analysisPointName);
                frame2.initialize();
                openWindows2.add(frame2);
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
                    frame2.initialize();
                    openWindows2.add(frame2);
                    frame2.setLocation(5, 5);
                    frame2.toFront();
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * Accepts both RUN and FORECAST. Any other type leaves run null, and nothing opens.
     */
    public void openForecastResults(String projectKey, ComputeType project) {
        if (projectKey == null || projectKey.length() < 1) return;

        windowLock.lock();
        try {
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
                // Keeps only the selected names that are zone names of elements in the run's
                // basin, in the selection's order. For example, selected [A, B] with basin zones
                // [B, C, C] gives [B]. Repeated zones do not matter because only contains is used.
                List<String> names = Arrays.asList(selected);
                var basin = getProject().getBasinProxy(run.getBasinName());
                try {
                    List<String> basinZones = basin.getBasin().getElements().stream()
                            .map(element -> element.getZone().getName())
                            .collect(Collectors.toList());
                    selectedNames = names.stream().filter(basinZones::contains).collect(Collectors.toList());
                } finally {
                    // The basin proxy is released even if reading the elements throws.
                    basin.release();
                }
            }
            if (ProjectDataRegistry.getSettings().isStandaloneWindows() || !isFrameVisible()) {
                var frame2 = new CalibrationSummaryFrame(run, selectedNames);
                frame2.initialize();
                openWindows2.add(frame2);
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
                    frame2.initialize();
                    openWindows2.add(frame2);
                    frame2.setLocation(5, 5);
                    frame2.toFront();
                }
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * This dialog is not added to openWindows2 and takes no lock. So closeAllWindows2 does not
     * close it, and the focus methods never find it.
     */
    public void openBasinWindow() {
        var basin = ProjectDataRegistry.getSelectedBasin();
        if (basin == null) {
            logger.warning(() -> "Selected basin is null");
            return;
        }
        // A missing selected basin is logged and nothing opens.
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
     * Only windows created by this call are passed to arrangeWindows. Table ids whose window
     * already existed, or that could not be opened, give null and are left out. tableIds must not
     * be null. An empty list passes an empty list on.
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
     * Returns the new window, or null when the inputs are rejected, a matching window already
     * exists and was brought forward, no run or element type is found, or no window class fits.
     * FORECAST needs a non-null label, which may be empty. FREQUENCY_ANALYSIS needs a non-empty
     * label and key name. DEPTH_AREA needs a non-empty key name.
     */
    private DialogClient createResultWindow(ComputeType project, String projectKey, String label, String keyName, String tableId) {
        if (projectKey == null || projectKey.isEmpty()) return null;
        if (project.equals(ComputeType.FORECAST) && label == null) return null;
        if (project.equals(ComputeType.FREQUENCY_ANALYSIS) && (label == null || label.isEmpty())) return null;
        if (project.equals(ComputeType.DEPTH_AREA) && (keyName == null || keyName.isEmpty())) return null;
        if (project.equals(ComputeType.FREQUENCY_ANALYSIS) && (keyName == null || keyName.isEmpty())) return null;
        if (tableId == null || tableId.isEmpty()) return null;

        // The lock is held across the focus check and the add, so concurrent callers cannot both
        // create a window for the same table id.
        windowLock.lock();
        try {
            if (focusExistingPointResult(project, projectKey, label, keyName, tableId)) return null;

            ComputeBase run = null;
            ElementType elementType = ElementType.UNSPECIFIED;
            // Each compute type looks up its run and element type through its own manager and
            // result set. The key parts differ: RUN and TRIAL use project key and table id,
            // FORECAST adds the label, DEPTH_AREA adds the key name, and FREQUENCY_ANALYSIS adds
            // both. Any other type leaves run null.
            if (project.equals(ComputeType.RUN)) {
                run = getProject().getRunManager().getRun(projectKey);
                if (run != null) {
                    elementType = ProjectDataRegistry.getRunResults().getElementType(projectKey, tableId, false);
                }
            } else if (project.equals(ComputeType.TRIAL)) {
                run = getProject().getOptimizationManager().getTrial(projectKey);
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
            // Standalone windows are not positioned here. Placement is left to the caller's
            // arrangeWindows.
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
                // An element type other than the seven handled above gives no window.
                if(frame2 == null) return null;
                frame2.initialize();
                openWindows2.add(frame2);
                WindowUtilities.toFront(frame2);
                return frame2;
            } else {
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
                // As in the summary methods, the internal frame is added to the pane before
                // initialize().
                desktopPane.add(frame2);
                frame2.initialize();
                openWindows2.add(frame2);
                frame2.toFront();
                return frame2;
            }
        } finally {
            windowLock.unlock();
        }
    }

    /**
     * Same loop and arrangement as openResultsList, but each window comes from
     * createResultWindow2.
     */
    public void openResultsBatch(ComputeType project, String projectKey, String label, String keyName, List<String> tableIds) {
        List<DialogClient> windows = new ArrayList<>(10);
        for (String tableId : tableIds) {
            var frame = createResultWindow2(project, projectKey, label, keyName, tableId);
            if(frame != null) windows.add(frame);
        }
        arrangeWindows(windows);
    }

}
