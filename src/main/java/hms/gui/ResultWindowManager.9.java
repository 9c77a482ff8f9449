package hms.gui;

import hms.Hms;
import hms.gui.base.BasinManagerDialog;
import hms.gui.results.EnsembleGraphDialog;
import hms.gui.results.EnsembleGraphFrame;
import hms.gui.results.EnsembleTableFrame;
import hms.gui.results.EnsembleTableInternalFrame;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticType;
import hms.model.ensemble.AnalysisPoint;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;

import rma.swing.WindowUtilities;

/**
 * Central coordinator for HMS result windows.
 */
public class ResultWindowManager {

    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

    private hms.map.MapView map = null;

    BasinManagerDialog analysisSource;

    private final ReentrantLock dataLock2 = new ReentrantLock();

    private final ReentrantLock basinViewsLock;
    private final Vector<DialogClient> openWindows2;

    // Guards the opening of result windows.
    private final ReentrantLock windowLock;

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
            // String.isEmpty throws NullPointerException on a null runName or elementName, so null
            // names take the catch path and are logged. A null type returns silently. An empty
            // runName returns before elementName is evaluated, so a null elementName is then never
            // reported.
            if (runName.isEmpty() || elementName.isEmpty() || type == null) return;
        } catch (NullPointerException ex) {
            // This Logger overload takes a Supplier, so the message is built only if WARNING is
            // loggable.
            logger.log(Level.WARNING, ex, ex::getMessage);
            return;
        }

        // The lock is taken only after the argument checks, so rejected calls never contend for
        // it. The finally block releases it on every exit, including the early returns for an
        // already open result or a missing analysis or point.
        this.windowLock.lock();
        try {
            // Check if this result is already open and focus it.
            if (focusResultByKeyAndAs(runName, elementName, type)) return;

            // Look up the ensemble analysis.
            hms.model.ensemble.EnsembleAnalysis analysis =
                    getProject().getEnsembleAnalysisManager().getAnalysis(runName);
            if (analysis == null) return;

            // Look up the analysis point.
            AnalysisPoint analysisPoint = analysis.findPoint(elementName);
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

            // The members list is cast without a check; each element must be a SeriesType. The
            // flags record which kinds this point actually holds. If the members list is empty or
            // lacks the requested kind, no branch below matches and the call ends without opening
            // anything or logging.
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

            // Top-level dialogs are used when this condition holds or the main frame is not
            // visible. Otherwise windows open as internal frames on the desktop pane.
            if (hms.model.data.ProjectDataRegistry.getModel().getName() || !isFrameVisible()) {
                // ── Dialog mode ──
                // Compute the initial position for the dialog.
                int currentX = 0, currentY = 0;
                // Dialogs start at the main frame's top-left corner in screen coordinates. Without
                // a main frame they start at (250, 250).
                if (Hms.hmsFrame() != null) {
                    Point loc = Hms.hmsFrame().getLocation();
                    currentX = loc.x;
                    currentY = loc.y;
                } else {
                    currentX = 250;
                    currentY = 250;
                }

                // Each block needs both the requested kind and its availability flag. Because type
                // matches exactly one kind, at most one block runs per call, so the window always
                // opens at the starting position.
                if (type.getType().equals(hms.model.data.SeriesKind.OUTFLOW) && haveOutflow) {
                    // The graph is built before the dialog is registered in openWindows2 and
                    // placed, so a build failure leaves nothing registered.
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    // A 22-pixel step would cascade a following window diagonally, for example
                    // from (100, 100) to (122, 122). Only the first six kinds advance the
                    // position.
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.UNREGULATED_OUTFLOW) && haveUnregulatedOutflow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.RESERVOIR_ELEVATION) && haveReservoirElevation) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.INCREMENTAL_PRECIP) && haveIncrementalPrecip) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                if (type.getType().equals(hms.model.data.SeriesKind.LWASS) && haveLwass) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                    currentX += 22;
                    currentY += 22;
                }

                // From SWE onward the blocks no longer advance currentX and currentY.
                if (type.getType().equals(hms.model.data.SeriesKind.SWE) && haveSwe) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_OUTFLOW) && haveCumulativeOutflow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_PRECIP) && haveCumulativePrecip) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.MOISTURE_DEFICIT) && haveMoistureDeficit) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.AIR_TEMPERATURE) && haveAirTemperature) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_LOAD) && haveSedimentLoad) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_VOLUME) && haveSedimentVolume) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.BULK_FLOW) && haveBulkFlow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_LOAD) && haveCombinedSedimentLoad) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_VOLUME) && haveCombinedSedimentVolume) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }

                if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_BULK_FLOW) && haveCombinedBulkFlow) {
                    EnsembleGraphDialog gd = new EnsembleGraphDialog(
                            analysis, analysisPoint.getElement(), type);
                    gd.buildGraph();
                    this.openWindows2.add(gd);
                    gd.setLocation(currentX, currentY);
                    WindowUtilities.toFront(gd);
                }
            } else {
                // ── Desktop (frame) mode ──
                JDesktopPane desktop = getDesktopPane();
                // Without a desktop pane nothing opens, and no warning is logged.
                if (desktop != null) {
                    // Internal frames are positioned relative to the desktop pane, so the start is
                    // a fixed (5, 5) offset rather than the main frame's location.
                    int currentX = 5;
                    int currentY = 5;

                    if (type.getType().equals(hms.model.data.SeriesKind.OUTFLOW) && haveOutflow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        // Here the frame joins the desktop before its graph is built, the reverse
                        // of the dialog path, which builds first. A build failure therefore leaves
                        // the frame on the desktop but not registered in openWindows2.
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        // This uses the same 22-pixel diagonal step as the dialog path, and only
                        // the first six kinds advance it.
                        currentX += 22;
                        currentY += 22;
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.UNREGULATED_OUTFLOW) && haveUnregulatedOutflow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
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
                        this.openWindows2.add(gf);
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
                        this.openWindows2.add(gf);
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
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                        currentX += 22;
                        currentY += 22;
                    }

                    // From SWE onward, desktop frames also stay at the current position without
                    // advancing it.
                    if (type.getType().equals(hms.model.data.SeriesKind.SWE) && haveSwe) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_OUTFLOW) && haveCumulativeOutflow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.CUMULATIVE_PRECIP) && haveCumulativePrecip) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.MOISTURE_DEFICIT) && haveMoistureDeficit) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.AIR_TEMPERATURE) && haveAirTemperature) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_LOAD) && haveSedimentLoad) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.SEDIMENT_VOLUME) && haveSedimentVolume) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.BULK_FLOW) && haveBulkFlow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_LOAD) && haveCombinedSedimentLoad) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_SEDIMENT_VOLUME) && haveCombinedSedimentVolume) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
                        gf.setLocation(currentX, currentY);
                        gf.toFront();
                    }

                    if (type.getType().equals(hms.model.data.SeriesKind.COMBINED_BULK_FLOW) && haveCombinedBulkFlow) {
                        EnsembleGraphFrame gf = new EnsembleGraphFrame(
                                analysis, analysisPoint.getElement(), type);
                        desktop.add(gf);
                        gf.buildGraph();
                        this.openWindows2.add(gf);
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
            // All three names go through isEmpty, so a null value of any of them is caught and
            // logged below. An empty one returns silently.
            if (runName.isEmpty() || elementName.isEmpty() || statisticName.isEmpty()) return;
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return;
        }

        // The same lock as in showResults serialises table and graph opening. The finally block
        // releases it after each early return.
        this.windowLock.lock();
        try {
            // Check if this result is already open and focus it.
            if (focusResultByThreeKeys(runName, elementName, statisticName)) return;

            // Look up the ensemble analysis.
            hms.model.ensemble.EnsembleAnalysis analysis =
                    getProject().getEnsembleAnalysisManager().getAnalysis(runName);
            if (analysis == null) return;

            // Look up the analysis point.
            AnalysisPoint analysisPoint = analysis.findPoint(elementName);
            if (analysisPoint == null) return;

            // Look up the statistic type from the name.
            hms.model.data.summary.StatisticType stat =
                    StatisticType.fromDisplayName(statisticName);
            // A display name that fromDisplayName does not resolve ends the call with no window
            // and no log entry.
            if (stat == null) return;

            // The mode choice matches showResults, so tables and graphs open in the same kind of
            // window for the same state.
            if (hms.model.data.ProjectDataRegistry.getModel().getName() || !isFrameVisible()) {
                // ── Dialog mode: open a table window ──
                EnsembleTableFrame tableFrame = new EnsembleTableFrame(analysis, analysisPoint, stat);
                // The table window is shown before it is registered and positioned.
                tableFrame.showWindow();
                this.openWindows2.add(tableFrame);
                int currentX = 0, currentY = 0;
                // Tables use the same origin rule as graph dialogs: the main frame's corner, or
                // (250, 250) when there is no main frame.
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
                    // The internal frame must be on the desktop before showWindow and toFront act
                    // on it within that desktop.
                    desktop.add(tableInternal);
                    tableInternal.showWindow();
                    this.openWindows2.add(tableInternal);
                    // Table frames are placed at a fixed (5, 5) and are not cascaded.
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
        // The starting rectangle sits at (0, 0) with zero size. Rectangle.union treats only
        // negative sizes as empty, so the result always includes the origin. A lone configuration
        // at (1920, 0, 1280, 1024) yields (0, 0, 3200, 1024).
        Rectangle bounds = new Rectangle();
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice screen = env.getDefaultScreenDevice();
        // Only the default device's configurations are combined. Other monitors are covered by
        // getAllScreenBounds.
        GraphicsConfiguration[] configs = screen.getConfigurations();
        for (int i = 0; i < configs.length; i++) {
            // Rectangle.union returns a new rectangle, so the result must be reassigned.
            bounds = bounds.union(configs[i].getBounds());
        }
        return bounds;
    }

    /**
     * Returns the total bounds of all configurations of all screen devices.
     */
    public static Rectangle getAllScreenBounds() {
        // As with the default screen, the zero-size start keeps the origin inside the result.
        Rectangle bounds = new Rectangle();
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = env.getScreenDevices();

        // Every configuration of every device is merged. For two 1920x1080 screens side by side,
        // the result is (0, 0, 3840, 1080). A screen at (-1280, 0, 1280, 1024) beside (0, 0, 1920,
        // 1080) gives (-1280, 0, 3200, 1080). Gaps between screens are counted as covered area.
        for (int j = 0; j < screens.length; j++) {
            GraphicsConfiguration[] configs = screens[j].getConfigurations();
            for (int i = 0; i < configs.length; i++) {
                bounds = bounds.union(configs[i].getBounds());
            }
        }
        return bounds;
    }

}
