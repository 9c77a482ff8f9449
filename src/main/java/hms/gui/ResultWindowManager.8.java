package hms.gui;

import hms.Hms;
import hms.gui.results.DepthAreaSummaryFrame;
import hms.gui.results.ForecastResultPanel;
import hms.gui.results.FrequencySummaryFrame;
import hms.gui.results.MonteCarloSummaryFrame;
import hms.gui.results.SummaryTableInternalFrame;
import hms.gui.results.UncertStatSampleFrame;
import hms.gui.results.UncertaintyGraphFrame;
import hms.gui.results.UncertaintyGraphInternalFrame;
import hms.gui.results.UncertaintyGraphSeriesInternalFrame;
import hms.gui.results.UncertaintyGraphWindow;
import hms.model.data.DataModelFactory;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticType;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloElement;
import java.awt.Point;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;

import rma.swing.WindowUtilities;

/**
 * Opens and tracks the analysis result viewers, either as desktop-internal
 * frames or as separate windows. An existing viewer for the same result is
 * brought into focus instead of opening another one.
 */
public class ResultWindowManager {
    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

    private final ReentrantLock basinLock = new ReentrantLock();

    private hms.map.BasinDataPanel map = null;

    private final ReentrantLock dataLock;

    private final ReentrantLock basinDetailWindowLock = new ReentrantLock();

    /** All currently open result viewers. */
    private final Vector<HelpAware> openWindows;

    /** Guards opening of result viewers. */
    private final ReentrantLock windowLock;

    /**
     *  Show the frequency analysis results.
     */
    public void showFrequencyResult(String key) {
        // A null key makes isEmpty throw NullPointerException, which is caught here. Null and
        // empty keys both return without focusing or opening anything.
        try {
            if (key.isEmpty()) {
                return;
            }
        }
        catch(NullPointerException e) {
            return;
        }
        // The lock is taken only after the key passes the check. Every later return sits inside
        // the try, so the finally always releases the lock.
        final ReentrantLock _l = windowLock;
        _l.lock();
        // The check for an open viewer and the opening of a new one both run while holding
        // windowLock. Two callers with the same key therefore cannot both miss the check and open
        // duplicate viewers.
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
            // An unknown key ends the call with no viewer and no message.
            if (fa == null) { // run not found
                return;
            }
            // no results exist yet for this run: calculate the results
            if (DataModelFactory.getModel().isSeparateWindowMode() || !isFrameVisible()) {
                // open individual results frame

                FrequencySummaryFrame stf = new FrequencySummaryFrame(fa);
                // A separate window is used when the model is in separate-window mode or the main
                // frame is not visible. Otherwise the result goes into an internal frame on the
                // desktop pane.
                stf.buildContents();
                openWindows.add(stf);
                // A separate window opens at the main frame's top-left corner, or at (250, 250)
                // when there is no main frame.
                int x=250;
                int y=250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    x = location.x;
                    y = location.y;
                }
                // The window is registered in openWindows before it is positioned and brought to
                // the front.
                stf.setLocation(x, y);
                WindowUtilities.toFront(stf);
                return;
            }
            JDesktopPane _jdesk = getDesktopPane();
            // In internal mode with no desktop pane, nothing opens and the call just returns.
            if (_jdesk != null) {
                // make an internal frame
                SummaryTableInternalFrame stif = new SummaryTableInternalFrame(fa);
                _jdesk.add(stif);
                stif.buildContents();
                openWindows.add(stif);
                // Internal frames are placed at (5, 5), which is relative to the desktop pane and
                // not the screen.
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
            // length() on a null key throws, and the catch below handles it, so null is treated
            // like an empty key.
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

        // Depth-area results are looked up through focusForecastWindow, so an open viewer found
        // there is reused.
        if (focusForecastWindow(key) == true) { // run results window exists: brought into focus
            return;
        }
        else { // no results for this run exist, yet; do them.
            // first, retrieve the run
            DepthAreaAnalysis da = null;
            da = getProject().getDepthAreaAnalysisManager().getAnalysis(key, false);
            // An analysis that getAnalysis cannot return ends the call without opening anything.
            if (da == null) { // something went wrong
                return;
            }
            if (DataModelFactory.getModel().isSeparateWindowMode() || !isFrameVisible()) {
                // open individual results frame

                DepthAreaSummaryFrame jf = null;
                jf = new DepthAreaSummaryFrame(da);
                jf.showTable();
                // The depth-area window builds its table with showTable before it is registered
                // and positioned.
                openWindows.add(jf);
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
            // If there is no desktop pane, neither branch opens a viewer.
            final JDesktopPane jdesk = getDesktopPane();
            if (jdesk != null) {

                // make an internal frame

                ForecastResultPanel jf = new ForecastResultPanel(da);
                jdesk.add(jf);
                jf.buildContents();
                openWindows.add(jf);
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
            // Any null argument throws here and is caught below. All three strings must be
            // non-null and non-empty before the lock is taken.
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

        // The open-viewer check receives all three keys, so the same analysis and element with a
        // different statistic reaches the lookup below.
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
            // An analysis that exists but lacks the element also returns silently.
            MonteCarloElement element = mca.getElement(elementID);
            if (element == null) {
                return;
            }
            // statType is a display name. A name that fromDisplayName does not map gives null and
            // ends the call.
            StatisticType statisticType = StatisticType.fromDisplayName(statType);
            if (statisticType == null) {
                return;
            }
            // The statistic is resolved before either branch, so both the separate window and the
            // internal frame receive the same StatisticType.
            if (DataModelFactory.getModel().isSeparateWindowMode() || !isFrameVisible()) {
                // open individual results frame
                MonteCarloSummaryFrame jf = null;
                jf = new MonteCarloSummaryFrame(mca,element,statisticType);
                // The separate Monte Carlo window is registered right after scheduleRefresh,
                // before it is positioned.
                jf.scheduleRefresh();
                openWindows.add(jf);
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
                // The internal frame is added to the desktop before showFrameLater, then
                // registered and placed at (5, 5).
                jf.showFrameLater();
                openWindows.add(jf);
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
            // A statistic value below 1 is rejected the same way as a null or empty mcaID.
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

        // An open viewer for this analysis and statistic is focused before the analysis is looked
        // up. An already-open result is therefore shown even without a new lookup.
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
            if (DataModelFactory.getModel().isSeparateWindowMode() || !isFrameVisible()) {
                // open individual results frame

                UncertaintyGraphFrame ugf = new UncertaintyGraphFrame(mca,statistic);
                // The separate graph window is populated before it is registered and positioned at
                // the main frame's corner.
                ugf.populate();
                openWindows.add(ugf);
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
                // The internal graph frame is added to the desktop pane before populate runs.
                jdesk.add(ugf);
                ugf.populate();
                openWindows.add(ugf);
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
        try {
            // A null stype is rejected directly here, while null ids are rejected through the
            // caught NullPointerException.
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
            // Both the analysis and its element must exist before any series graph is considered.
            MonteCarloElement element = mca.getElement(elementID);
            if (element == null) {
                return;
            }
            List<SeriesType> stypes = element.getSeriesTypes(); // the series types defined for this element

            // determine which series have been defined

            boolean outflowDefined = false, unregulatedOutflowDefined = false, elevationDefined = false, incPrecipDefined = false, lwassDefined = false, sweDefined = false;
            boolean sedimentLoadDefined = false, sedimentVolumeDefined = false, sedimentConcDefined = false, bulkFlowDefined = false;
            // These flags record which series kinds the element itself defines. A requested kind
            // that the element does not list creates no window, and the call returns without any
            // message.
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
            
            if (DataModelFactory.getModel().isSeparateWindowMode() || !isFrameVisible()) {
                // open individual results frame
                UncertaintyGraphWindow outflowGraph = null, unregulatedOutflowGraph = null, elevationGraph = null, incPrecipGraph = null, lwassGraph = null, sweGraph = null, sedimentLoadGraph = null, sedimentVolumeGraph = null, sedimentConcGraph = null, bulkFlowGraph = null;
                // stype has a single kind, so at most one of these blocks creates a window on each
                // call, and only if the element also defines that kind.
                if (stype.getType().equals(SeriesKind.OUTFLOW) && outflowDefined) {
                    outflowGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    outflowGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(outflowGraph);
                }
                if (stype.getType().equals(SeriesKind.UNREGULATED_OUTFLOW) && unregulatedOutflowDefined) {
                    unregulatedOutflowGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    unregulatedOutflowGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(unregulatedOutflowGraph);
                }
                if (stype.getType().equals(SeriesKind.RESERVOIR_ELEVATION) && elevationDefined) {
                    elevationGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    elevationGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(elevationGraph);
                }
                if (stype.getType().equals(SeriesKind.INCREMENTAL_PRECIP) && incPrecipDefined) {
                    incPrecipGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    incPrecipGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(incPrecipGraph);
                }
                if (stype.getType().equals(SeriesKind.LWASS) && lwassDefined) {
                    lwassGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    lwassGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(lwassGraph);
                }
                if (stype.getType().equals(SeriesKind.SWE) && sweDefined) {
                    sweGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    sweGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(sweGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_LOAD) && sedimentLoadDefined) {
                    sedimentLoadGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    sedimentLoadGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(sedimentLoadGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_VOLUME) && sedimentVolumeDefined) {
                    sedimentVolumeGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    sedimentVolumeGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(sedimentVolumeGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_CONCENTRATION) && sedimentConcDefined) {
                    sedimentConcGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    sedimentConcGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(sedimentConcGraph);
                }
                if (stype.getType().equals(SeriesKind.BULK_FLOW) && bulkFlowDefined) {
                    bulkFlowGraph = new UncertaintyGraphWindow(mca,element.getModelElement(),stype);
                    bulkFlowGraph.buildContents(); // needed because it is in a separate window
                    openWindows.add(bulkFlowGraph);
                }
                // Windows cascade from the main frame's top-left corner, or from (250, 250) when
                // there is no main frame, in 22-pixel steps. Starting at (250, 250), a second
                // window would sit at (272, 272) and a third at (294, 294).
                int loc = 250;
                int loc2 = 250;
                if (Hms.hmsFrame() != null) {
                    Point location = Hms.hmsFrame().getLocation();
                    loc = location.x;
                    loc2 = location.y;
                }
                // The order of these blocks sets the cascade order, from outflow first to bulk
                // flow last.
                if (outflowGraph != null) {
                    outflowGraph.setLocation(loc, loc2);
                    WindowUtilities.toFront(outflowGraph);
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

                // Returning here keeps the desktop-pane branch from also running in
                // separate-window mode.
                return;
            }
            // Each internal frame is added to the desktop pane before buildContents runs, the same
            // order used for the other internal result frames.
            JDesktopPane jdesk = getDesktopPane();
            if (jdesk != null) {
                // make internal frames
                UncertaintyGraphSeriesInternalFrame outflowGraph = null;
                UncertaintyGraphSeriesInternalFrame elevationGraph = null;
                UncertaintyGraphSeriesInternalFrame incPrecipGraph = null;
                UncertaintyGraphSeriesInternalFrame lwassGraph = null;
                UncertaintyGraphSeriesInternalFrame sweGraph = null;
                UncertaintyGraphSeriesInternalFrame sedimentLoadGraph = null;
                UncertaintyGraphSeriesInternalFrame sedimentVolumeGraph = null;
                UncertaintyGraphSeriesInternalFrame sedimentConcGraph = null;
                UncertaintyGraphSeriesInternalFrame bulkFlowGraph = null;
                // Here too, only the block matching stype's kind runs, and only if the element
                // defines that kind.
                if (stype.getType().equals(SeriesKind.OUTFLOW) && outflowDefined) {
                    outflowGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(outflowGraph);
                    outflowGraph.buildContents();
                    openWindows.add(outflowGraph);
                }
                if (stype.getType().equals(SeriesKind.RESERVOIR_ELEVATION) && elevationDefined) {
                    elevationGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(elevationGraph);
                    elevationGraph.buildContents();
                    openWindows.add(elevationGraph);
                }
                if (stype.getType().equals(SeriesKind.INCREMENTAL_PRECIP) && incPrecipDefined) {
                    incPrecipGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(incPrecipGraph);
                    incPrecipGraph.buildContents();
                    openWindows.add(incPrecipGraph);
                }
                if (stype.getType().equals(SeriesKind.LWASS) && lwassDefined) {
                    lwassGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(lwassGraph);
                    lwassGraph.buildContents();
                    openWindows.add(lwassGraph);
                }
                if (stype.getType().equals(SeriesKind.SWE) && sweDefined) {
                    sweGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(sweGraph);
                    sweGraph.buildContents();
                    openWindows.add(sweGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_LOAD) && sedimentLoadDefined) {
                    sedimentLoadGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(sedimentLoadGraph);
                    sedimentLoadGraph.buildContents();
                    openWindows.add(sedimentLoadGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_VOLUME) && sedimentVolumeDefined) {
                    sedimentVolumeGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(sedimentVolumeGraph);
                    sedimentVolumeGraph.buildContents();
                    openWindows.add(sedimentVolumeGraph);
                }
                if (stype.getType().equals(SeriesKind.SEDIMENT_CONCENTRATION) && sedimentConcDefined) {
                    sedimentConcGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(sedimentConcGraph);
                    sedimentConcGraph.buildContents();
                    openWindows.add(sedimentConcGraph);
                }
                if (stype.getType().equals(SeriesKind.BULK_FLOW) && bulkFlowDefined) {
                    bulkFlowGraph = new UncertaintyGraphSeriesInternalFrame(mca,element.getModelElement(),stype);
                    jdesk.add(bulkFlowGraph);
                    bulkFlowGraph.buildContents();
                    openWindows.add(bulkFlowGraph);
                }
                // Internal frames cascade from (5, 5) inside the desktop pane in 22-pixel steps,
                // for example (5, 5), then (27, 27), then (49, 49).
                int loc = 5;
                int loc2 = 5;
                if (outflowGraph != null) { // order of display
                    outflowGraph.setLocation(loc, loc2);
                    outflowGraph.toFront();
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
    
}
