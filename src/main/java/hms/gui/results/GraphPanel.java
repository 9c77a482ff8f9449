/*
 * Builds the time-series plot for a diversion element's results. restoreFromCache picks the
 * results store by compute type and loads the cached result. layoutDefault then pulls single
 * series out of that result by kind, converts each one to the panel's unit system, and adds a
 * curve only when the series has defined values. Flow series share the Y1 axis of a single
 * viewport and stage series go on Y2. Only forecast computes add a simulated-flow curve. A plot
 * panel is then built from the layout, titled by compute type, zoomed to the result's time window
 * and stretched over the parent's area.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.cache.DiversionResult;
import hms.cache.SimulationResult;
import hms.gui.GraphOwner;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Graph panel population for divert component
 *
 */
public class GraphPanel extends ElementGraph2 {

    /**
     * Construct graph panel
     * @param parent       parent (dialog, frame, etc)
     * @param project      project
     * @param label        element label
     * @param keyName      element key
     * @param tableId      element name
     */
    public GraphPanel(GraphOwner parent, ComputeBase project, String label, String keyName, String tableId) {
        // All state used by the overrides below, such as runName, forecastName and depthAreaName,
        // is inherited rather than declared here.
        super(parent, project, label, keyName, tableId);
    }

    /**
     * Restore result from cache
     * @return result (null indicates failure)
     */
    @Override
    public SimulationResult restoreFromCache() {
        // Stays null when the compute type matches none of the five branches, so an unknown type
        // looks the same to callers as a failed load.
        DiversionResult result = null;
        if (getComputeType().equals(ComputeType.RUN)) {
            // Each store is keyed by the project name plus the names that identify the compute,
            // and every load passes a trailing false. The cast means a stored result of any other
            // class raises ClassCastException here.
            result = (DiversionResult) ProjectDataRegistry.getRunResults().loadResult(project.getName(), runName, false);
        }
        else if (getComputeType().equals(ComputeType.TRIAL)) {
            result = (DiversionResult) ProjectDataRegistry.getOptimizationResults().loadResult(project.getName(), runName, false);
        }
        else if (getComputeType().equals(ComputeType.FORECAST)) {
            // Forecast results also need the forecast name, which goes before the run name.
            result = (DiversionResult) ProjectDataRegistry.getForecastResults().loadForecastResult(project.getName(), forecastName, runName, false);
        }
        else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
            // Depth-area results are keyed by depthAreaName as well as the run name.
            result = (DiversionResult) ProjectDataRegistry.getDepthAreaResults().loadDepthAreaResult(project.getName(), depthAreaName, runName, false);
        }
        else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            // Frequency loads pass depthAreaName, runName and forecastName in that order, which
            // differs from the other branches.
            result = (DiversionResult) ProjectDataRegistry.getFrequencyResults().loadFrequencyResult(project.getName(), depthAreaName, runName, forecastName, false);
        }
        return result;
    }

    /**
     * Display callback.
     */
    @Override
    public void layoutDefault() {

        // The layout is filled curve by curve below. No viewport exists until the first series
        // with defined values needs one, so a result with no data yields zero viewports.
        PlotLayout plotLayout = new PlotLayout();
        // The built-in toolbar is turned off. The legend is kept because its border gets a title
        // later.
        plotLayout.setHasToolbar(false);
        plotLayout.setHasLegend(true);
        // Holds the only viewport. Every later series is added to it, on Y1 for flows and on Y2
        // for stages.
        ViewportLayout topViewportLayout = null;

        // read in the results
        SimulationResult result = restoreFromCache();
        // Without a result there is nothing to plot, and the panel is left without a graph child.
        if (result == null) {
            return;
        }

        // grab all of the data series
        List list = result.getSeries(SeriesFilter.ALL);
        // Reused by every search below. Each search leaves it either at the first series of the
        // wanted kind or at null.
        HmsTimeSeries requested = null;

        // observed flow data
        TimeSeriesContainer projectData = new TimeSeriesContainer();
        // Linear search for the first observed-flow series. With series kinds [OUTFLOW,
        // OBSERVED_FLOW], the pass at n=0 fails and resets requested to null, and the pass at n=1
        // matches and breaks, so requested keeps that entry. With no match, the last pass leaves
        // null.
        for (int n = 0; n < list.size(); ++n) {
            requested = (HmsTimeSeries) list.get(n);
            if (requested.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_FLOW))) {
                break;
            }
            requested = null;
        }
        if (requested != null) {
            // Fills projectData from the found series. If nothing was found, the container is left
            // as constructed.
            requested.read(projectData, false);
        }

        // add the observed flow
        int nRead = FileUtil.countDefinedValues(projectData);
        // A series becomes a curve only when it has at least one defined value. This check also
        // handles a series that was not found at all.
        if (nRead > 0) {
            // Values are converted in place to the panel's unit system before plotting, so every
            // curve on an axis shares one set of units.
            HecDataConversion.convertUnits(projectData, getUnitSystem());

            SeriesType covered = SeriesType.create(SeriesKind.OBSERVED_FLOW);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
            DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(projectData, info);
            G2dLineProperties properties = CurveFactory.getObservedStyle(getCache(), displaySeries.getName());
            // Observed flow is checked first, so when it has data it creates the viewport with
            // weight 1.0.
            topViewportLayout = plotLayout.addViewport(1.0);
            topViewportLayout.addCurve("Y1", displaySeries, properties);
            // Later flow curves that set this label overwrite it with their own axis name and
            // units.
            topViewportLayout.setAxisLabel("Y1", displaySeries.getYAxisName() + " (" + displaySeries.yunits + ")");
        }

        // dss styles
        int dssStyle = 1;

        // outflow data
        TimeSeriesContainer computedData = new TimeSeriesContainer();
        for (int n = 0; n < list.size(); ++n) {
            requested = (HmsTimeSeries) list.get(n);
            if (requested.getDataState().equals(SeriesType.create(SeriesKind.OUTFLOW))) {
                break;
            }
            requested = null;
        }
        if (requested != null) {
            requested.read(computedData, false);
        }

        // add the outflow
        nRead = FileUtil.countDefinedValues(computedData);
        if (nRead > 0) {
            HecDataConversion.convertUnits(computedData, getUnitSystem());

            SeriesType covered = SeriesType.create(SeriesKind.OUTFLOW);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
            DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(computedData, info);
            // dssStyle starts at 1 and advances only when a blue curve is actually added, so
            // computed curves get consecutive styles. In a forecast where outflow, simulated and
            // inflow all have data, outflow gets 1, simulated gets 2, inflow gets 3 and diverted
            // gets 4. If outflow has no data, simulated takes 1.
            G2dLineProperties properties = CurveFactory.getBlueStyle(getCache(), dssStyle++, DssDataType.fromString(computedData.getType()), displaySeries.getName());
            // Creates the viewport here only when observed flow did not create one.
            if (topViewportLayout == null) {
                topViewportLayout = plotLayout.addViewport(1.0);
            }
            topViewportLayout.addCurve("Y1", displaySeries, properties);
            topViewportLayout.setAxisLabel("Y1", displaySeries.getYAxisName() + " (" + displaySeries.yunits + ")");
        }

        // forecast data
        if (getComputeType().equals(ComputeType.FORECAST)) {
            // A fresh container is needed because computedData may already hold the outflow values
            // read above.
            computedData = new TimeSeriesContainer();
            for (int n = 0; n < list.size(); ++n) {
                requested = (HmsTimeSeries) list.get(n);
                // Simulated flow is searched for only in forecast computes, so other compute types
                // never plot it.
                if (requested.getDataState().equals(SeriesType.create(SeriesKind.SIMULATED_FLOW))) {
                    break;
                }
                requested = null;
            }
            if (requested != null) {
                requested.read(computedData, false);
            }

            // add the simulated flow
            nRead = FileUtil.countDefinedValues(computedData);
            if (nRead > 0) {
                HecDataConversion.convertUnits(computedData, getUnitSystem());

                SeriesType covered = SeriesType.create(SeriesKind.SIMULATED_FLOW);
                DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
                DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(computedData, info);
                G2dLineProperties properties = CurveFactory.getBlueStyle(getCache(), dssStyle++, DssDataType.fromString(computedData.getType()), displaySeries.getName());
                if (topViewportLayout == null) {
                    topViewportLayout = plotLayout.addViewport(1.0);
                }
                topViewportLayout.addCurve("Y1", displaySeries, properties);
                topViewportLayout.setAxisLabel("Y1", displaySeries.getYAxisName() + " (" + displaySeries.yunits + ")");
            }
        }

        // inflow data
        TimeSeriesContainer inflowData = new TimeSeriesContainer();
        for (int n = 0; n < list.size(); ++n) {
            requested = (HmsTimeSeries) list.get(n);
            // Combined inflow is drawn on Y1 but does not set the axis label, so the label from an
            // earlier flow curve stays.
            if (requested.getDataState().equals(SeriesType.create(SeriesKind.COMBINED_INFLOW))) {
                break;
            }
            requested = null;
        }
        if (requested != null) {
            requested.read(inflowData, false);
        }

        // add the combined inflow
        nRead = FileUtil.countDefinedValues(inflowData);
        if (nRead > 0) {
            HecDataConversion.convertUnits(inflowData, getUnitSystem());

            SeriesType covered = SeriesType.create(SeriesKind.COMBINED_INFLOW);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
            DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(inflowData, info);
            G2dLineProperties properties = CurveFactory.getBlueStyle(getCache(), dssStyle++, DssDataType.fromString(inflowData.getType()), displaySeries.getName());
            if (topViewportLayout == null) {
                topViewportLayout = plotLayout.addViewport(1.0);
            }
            topViewportLayout.addCurve("Y1", displaySeries, properties);
        }

        // diverted flow data
        TimeSeriesContainer outflowData = new TimeSeriesContainer();
        for (int n = 0; n < list.size(); ++n) {
            requested = (HmsTimeSeries) list.get(n);
            if (requested.getDataState().equals(SeriesType.create(SeriesKind.DIVERTED_FLOW))) {
                break;
            }
            requested = null;
        }
        if (requested != null) {
            requested.read(outflowData, false);
        }

        // add the diverted flow
        nRead = FileUtil.countDefinedValues(outflowData);
        if (nRead > 0) {
            HecDataConversion.convertUnits(outflowData, getUnitSystem());

            SeriesType covered = SeriesType.create(SeriesKind.DIVERTED_FLOW);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
            DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(outflowData, info);
            G2dLineProperties properties = CurveFactory.getBlueStyle(getCache(), dssStyle++, DssDataType.fromString(computedData.getType()), displaySeries.getName());
            topViewportLayout.addCurve("Y1", displaySeries, properties);
        }

        // stage data
        TimeSeriesContainer stageData = new TimeSeriesContainer();
        for (int n = 0; n < list.size(); ++n) {
            requested = (HmsTimeSeries) list.get(n);
            if (requested.getDataState().equals(SeriesType.create(SeriesKind.STAGE))) {
                break;
            }
            requested = null;
        }
        if (requested != null) {
            requested.read(stageData, false);
        }

        // add the stage
        nRead = FileUtil.countDefinedValues(stageData);
        if (nRead > 0) {
            HecDataConversion.convertUnits(stageData, getUnitSystem());

            SeriesType covered = SeriesType.create(SeriesKind.STAGE);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
            DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(stageData, info);
            // Stage goes on the second axis, Y2. It uses a fixed orange style index of 2 rather
            // than the running dssStyle counter.
            G2dLineProperties properties = CurveFactory.getOrangeStyle(getCache(), 2, displaySeries.getName());
            topViewportLayout.addCurve("Y2", displaySeries, properties);
            topViewportLayout.setAxisLabel("Y2", displaySeries.getYAxisName() + " (" + displaySeries.yunits + ")");
        }

        // observed stage
        TimeSeriesContainer observedData = new TimeSeriesContainer();
        for (int n = 0; n < list.size(); ++n) {
            requested = (HmsTimeSeries) list.get(n);
            if (requested.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_STAGE))) {
                break;
            }
            requested = null;
        }
        if (requested != null) {
            requested.read(observedData, false);
        }

        // add the observed stage
        nRead = FileUtil.countDefinedValues(observedData);
        if (nRead > 0) {
            HecDataConversion.convertUnits(observedData, getUnitSystem());

            SeriesType covered = SeriesType.create(SeriesKind.OBSERVED_STAGE);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), covered);
            DataDisplayInfoSeries displaySeries = new DataDisplayInfoSeries(observedData, info);
            G2dLineProperties properties = CurveFactory.getObservedWhiteFillStyle(getCache(), displaySeries.getName());
            // Observed stage also sets the Y2 label. When both stage series have data, this
            // replaces the label written for computed stage.
            topViewportLayout.addCurve("Y2", displaySeries, properties);
            topViewportLayout.setAxisLabel("Y2", displaySeries.getYAxisName() + " (" + displaySeries.yunits + ")");
        }

        // build the plot panel
        String legendTitle;
        // The plot panel is built only when some series produced a viewport.
        if (plotLayout.getViewportCount() > 0) {
            graph = new PlotPanel();
            graph.setIgnorePopupPlotEvents(true);
            graph.buildComponents(plotLayout);

            // set the legend title
            legendTitle = getLegendTitle();
            graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(legendTitle));

            // set the plot title
            if (getComputeType().equals(ComputeType.RUN)) {
                // Each compute type picks its own message pattern, and the arguments fill its
                // placeholders in order. Run and trial titles take the basin name, then the
                // project name.
                String title = Messages.getText("DivGraph_PanelTitle_Run");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(title, getBasinName(), getProjectName()));
            }
            else if (getComputeType().equals(ComputeType.TRIAL)) {
                String title = Messages.getText("DivGraph_PanelTitle_Opt");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(title, getBasinName(), getProjectName()));
            }
            else if (getComputeType().equals(ComputeType.FORECAST)) {
                // A forecast with an empty variable name uses the shorter pattern, which has no
                // variable argument.
                if (getVariableName().length() > 0) {
                    String title = Messages.getText("DivGraph_PanelTitle_ForVar");
                    graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                    graph.setTitle(MessageFormat.format(title, getBasinName(), getVariableName(), getProjectName()));
                }
                else {
                    String title = Messages.getText("DivGraph_PanelTitle_For");
                    graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                    graph.setTitle(MessageFormat.format(title, getBasinName(), getProjectName()));
                }
            }
            else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
                String title = Messages.getText("DivGraph_PanelTitle_Daa");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(title, getBasinName(), getDepthAreaName(), getProjectName()));
            }
            else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                String title = Messages.getText("DivGraph_PanelTitle_Fac");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                // Frequency titles take four arguments: the basin, variable, depth-area and
                // project names.
                graph.setTitle(MessageFormat.format(title, getBasinName(), getVariableName(), getDepthAreaName(), getProjectName()));
            }
        }

        // reset the label sizes
        graph.setLabelFontSizes(12, 8, 12, 16);
        // These label and tick sizes apply to every compute type and are set after the title,
        // using the same four-value form as the title sizes.
        graph.setTicFontSizes(12, 8, 12, 16);

        // zoom to data
        setTimeWindow(result.getStartTime(), result.getEndTime());
        // Markers are added after the time window has been set to the result's start and end
        // times.
        addMarkers();

        // the plot is bounded to the panel
        setLayout(new BorderLayout());
        add(graph, BorderLayout.CENTER);
        // The graph is sized to the parent container's current width and height, so the panel must
        // already sit inside a parent when this runs.
        graph.setBounds(0, 0, getParent().getWidth(), getParent().getHeight());
        // Draws the plot once the layout and bounds are in place.
        graph.paintGfx();

    }

}
