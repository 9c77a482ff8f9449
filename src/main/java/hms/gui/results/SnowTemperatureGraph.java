package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerLine;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SimulationResult;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.BandedSnowBase;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowModel;
import hms.model.basin.snow.SnowModel2;
import hms.model.blend.Forecast;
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
import java.awt.Font;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * This class creates the snow plots of the subbasin results: precipitation,
 * air temperature and SWE, with temperature threshold markers.
 */
public class SnowTemperatureGraph extends ElementGraph2 {

    /** Snow method of the subbasin */
    private final SnowMethod basinType;

    /** Y axis marker for precipitation or rain threshold temperature */
    private final transient ParameterValue lowerMarker = new ParameterValue();

    /** Y axis marker for base or snow threshold temperature */
    private final transient ParameterValue upperMarker = new ParameterValue();

    /** Main layout for each of the plots/windows */
    private final transient PlotLayout plotLayout = new PlotLayout();

    private static final String axisLabelTemperature = Messages.getText("Graph_Axis_Temperature");

    /** Static text for precipitation threshold marker label */
    private static final String pxTemperatureMarker = Messages.getText("SubSnowGraph_PxTemperature");

    /** Static text for base temperature threshold marker label */
    private static final String baseTemperatureMarker = Messages.getText("SubSnowGraph_BaseTemperature");

    /** Static text for snow temperature threshold marker label */
    private static final String snowThresholdMarker = Messages.getText("SubSnowGraph_SnowThresholdTemperature");

    /** Static text for rain threshold marker label */
    private static final String rainThresholdMarker = Messages.getText("SubSnowGraph_RainThresholdTemperature");

    /**
     * Gets the snow method for the basin element
     *
     * @param owner      window that the result is displayed in
     * @param compute    compute the results belong to
     * @param key        key of the results
     * @param basinName  name of the element
     * @param profile    profile of the results
     */
    public SnowTemperatureGraph(GraphOwner owner, ComputeBase compute, String key, String basinName, String profile) {
        // The named element must be a Subbasin in the basin model of this compute, or the cast
        // throws. The snow method is read once here and is not refreshed by later rebuilds.
        super(owner, compute, key, basinName, profile);

        Project project = ProjectDataRegistry.getProject();
        Subbasin element = (Subbasin) project.getBasinProxy(getBasinKey()).getElements().getElement(getBasinName());
        basinType = element.getSnowMethod();
    }

    @Override
    public void layoutDefault() {
        // restoreFromCache returns null for any compute type other than the five it handles, so
        // this assumes one of them.
        List<HmsTimeSeries> displayTsList = restoreFromCache().getSeries(SeriesFilter.ALL);
        buildPlot(displayTsList);
        // The override of addMarkers also rebuilds the graph, so the default layout
        // ends with threshold markers drawn.
        addMarkers();
    }

    @Override
    public SimulationResult restoreFromCache() {
        // Stays null when the compute type matches none of the branches below.
        SimulationResult simResult = null;

        // run
        if (getComputeType().equals(ComputeType.RUN))
        {
            simResult = ProjectDataRegistry.getRunResults().getResult(project.getName(), runName, false);
        }

        // optimization run
        else if (getComputeType().equals(ComputeType.TRIAL))
        {
            simResult = ProjectDataRegistry.getOptimizationResults().getResult(project.getName(), runName, false);
        }

        // forecast run
        else if (getComputeType().equals(ComputeType.FORECAST))
        {
            simResult = ProjectDataRegistry.getForecastResults().getResult(project.getName(), forecastName, runName, false);
        }

        // depth area analysis
        else if (getComputeType().equals(ComputeType.DEPTH_AREA))
        {
            simResult = ProjectDataRegistry.getDepthAreaResults().getResult(project.getName(), depthAreaName, runName, false);
        }

        // frequency analysis
        else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
        {
            simResult = ProjectDataRegistry.getForecastResults().getResult(project.getName(), depthAreaName, runName, false);
        }

        return simResult;
    }

    /**
     * Gets the key for the basin model that is being plotted
     * 
     * @return name of basin file key for current compute with element name from the GUI
     */
    private String getBasinKey() {
        Project project = ProjectDataRegistry.getProject();
        // An empty key is returned when the compute type matches no branch.
        String basinKey = "";

        // run
        if (getComputeType().equals(ComputeType.RUN)) {
            basinKey = project.getRunManager().getRun(this.project.getName()).getBasinName();
        }

        // optimization run
        else if (getComputeType().equals(ComputeType.TRIAL)) {
            basinKey = project.getOptimizationManager().getTrial(this.project.getName()).getBasinName();
        }

        // forecast run
        else if (getComputeType().equals(ComputeType.FORECAST)) {
            basinKey = project.getForecastManager().getForecast(this.project.getName()).getBasinName();
        }

        // depth area analysis
        else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
            basinKey = project.getDepthAreaAnalysisManager().getAnalysis(this.project.getName(), false).getBasinName();
        }

        // frequency analysis
        else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            basinKey = project.getFrequencyAnalysisManager().getAnalysis(this.project.getName()).getBasinName();
        }
        return basinKey;
    }

    /**
     * This method builds the plot window
     * 
     * @param displayTsList List of HmsTimeSeries objects to be displayed
     */
    private void buildPlot(List<HmsTimeSeries> displayTsList) {
        // Viewports are stacked in call order: precipitation, air temperature, then SWE, each with
        // weight .3. A series with no defined values adds no viewport, so fewer than three may
        // appear.
        plotLayout.setHasToolbar(false);
        plotLayout.setHasLegend(true);

        // add precip curves to layout
        addPrecipCurve(displayTsList);

        // add temp curves to layout
        addAirTempCurve(displayTsList);

        // add SWE curves to layout
        addSweCurves(displayTsList);

        // this is the GFX graph object
        buildPanel();
    }

    /**
     * Add the precipitation curves to the layout
     *
     * @param displayTsList  series for which can match the data state to a list to pick from
     */
    private void addPrecipCurve(List<HmsTimeSeries> displayTsList) {

        SeriesType seriesType;

        // The same model flag decides the precipitation axis direction in buildPanel, so the
        // series kind and axis treatment stay consistent.
        if (ProjectDataRegistry.getSettings().isIncrementalPrecip()) {
            seriesType = SeriesType.create(SeriesKind.INCREMENTAL_PRECIP);
        }
        else {
            seriesType = SeriesType.create(SeriesKind.CUMULATIVE_PRECIP);
        }

        TimeSeriesContainer tsc = new TimeSeriesContainer();

        // Only the first series with a matching data state is read; later duplicates are ignored.
        for (HmsTimeSeries ts : displayTsList) {
            if (ts.getDataState().equals(seriesType)) {
                // Only precipitation is shifted one interval later; temperature and SWE keep their
                // stored start times.
                adjustStartTime(ts);
                ts.read(tsc, false);
                break;
            }
        }

        // An empty container means no matching series or only undefined values, so no
        // precipitation viewport is added.
        if (FileUtil.countDefinedValues(tsc) > 0) {
            // Convert before building the display info so the axis label carries the display
            // units.
            HecDataConversion.convertUnits(tsc, getUnitSystem());
            DataDisplayInfo ddi =
                new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), seriesType);
            DataDisplayInfoSeries displayInfo = new DataDisplayInfoSeries(tsc, ddi);
            G2dLineProperties lp = CurveFactory.getDarkBlueStyle(getCache(), 0, DssDataType.fromString(tsc.getType()), displayInfo.getName());
            ViewportLayout vl = plotLayout.addViewport(.3);
            vl.addCurve("Y1", displayInfo, lp);
            vl.setAxisLabel("Y1", displayInfo.getYAxisName() + " (" + displayInfo.yunits + ")");
        }
    }

    /**
     * Add the air temperature curves to the layout
     *
     * @param displayTsList  series for which can match the data state to a list to pick from
     */
    private void addAirTempCurve(List<HmsTimeSeries> displayTsList) {

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        SeriesType dataState = SeriesType.create(SeriesKind.AIR_TEMPERATURE);

        for (HmsTimeSeries ts : displayTsList) {
            if (ts.getDataState().equals(dataState)) {
                ts.read(tsc, false);
                break;
            }
        }

        // No air temperature viewport means addThresholdMarkers finds no axis, and no markers are
        // drawn.
        if (FileUtil.countDefinedValues(tsc) > 0) {
            HecDataConversion.convertUnits(tsc, getUnitSystem());
            DataDisplayInfo ddi = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), dataState);
            DataDisplayInfoSeries displayInfo = new DataDisplayInfoSeries(tsc, ddi);

            G2dLineProperties lp = CurveFactory.getRedDefaultStyle(getCache(), DssDataType.fromString(tsc.getType()), displayInfo.getName());
            ViewportLayout vl = plotLayout.addViewport(.3);
            vl.addCurve("Y1", displayInfo, lp);
            vl.setAxisLabel("Y1", displayInfo.getYAxisName() + " (" + displayInfo.yunits + ")");
        }
    }

    /**
     * Add the snow curves to the layout
     *
     * @param displayTsList  series for which can match the data state to a list to pick from
     */
    private void addSweCurves(List<HmsTimeSeries> displayTsList) {

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        SeriesType dataState = SeriesType.create(SeriesKind.SWE);

        for (HmsTimeSeries ts : displayTsList) {
            if (ts.getDataState().equals(dataState)) {
                ts.read(tsc, false);
                break;
            }
        }

        if (FileUtil.countDefinedValues(tsc) > 0) {
            HecDataConversion.convertUnits(tsc, getUnitSystem());
            DataDisplayInfo ddi = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(), getBasinName(), dataState);
            DataDisplayInfoSeries displayInfo = new DataDisplayInfoSeries(tsc, ddi);
            G2dLineProperties lp = CurveFactory.getBlueDefaultStyle(getCache(), DssDataType.fromString(tsc.getType()), displayInfo.getName());
            ViewportLayout vl = plotLayout.addViewport(.3);
            vl.addCurve("Y1", displayInfo, lp);
            vl.setAxisLabel("Y1", displayInfo.getYAxisName() + " (" + displayInfo.yunits + ")");

            // Observed SWE is looked for only when simulated SWE has values, and it shares the SWE
            // viewport.
            TimeSeriesContainer tscObservedSwe = new TimeSeriesContainer();
            SeriesType dsObservedSwe = SeriesType.create(SeriesKind.OBSERVED_SWE);

            for (HmsTimeSeries ts : displayTsList) {
                if (ts.getDataState().equals(dsObservedSwe)) {
                    ts.read(tscObservedSwe, false);
                    break;
                }
            }

            if (FileUtil.countDefinedValues(tscObservedSwe) > 0) {
                HecDataConversion.convertUnits(tscObservedSwe, getUnitSystem());
                DataDisplayInfo ddiObservedSwe = new DataDisplayInfo(getComputeType(), getProjectName(), getVariableName(), getDepthAreaName(),
                        getBasinName(), dsObservedSwe);
                DataDisplayInfoSeries displayInfoObservedSwe = new DataDisplayInfoSeries(tscObservedSwe, ddiObservedSwe);
                
                G2dLineProperties lineProp = CurveFactory.getObservedStyle(getCache(), displayInfoObservedSwe.getName());
                vl.addCurve("Y1", displayInfoObservedSwe, lineProp);
                // This replaces the simulated SWE axis label with the observed series label.
                vl.setAxisLabel("Y1", displayInfoObservedSwe.getYAxisName() + " (" + displayInfoObservedSwe.yunits + ")");
            }
        }
    }

    /**
     * Build the GFX panel to display the HEC lib based graph
     */
    public void buildPanel() {
        // With no viewports, no new panel is built and graph keeps its earlier value.
        if (plotLayout.getViewportCount() > 0) {
            graph = new PlotPanel();
            // do not show the graph's own popup menu
            graph.setIgnorePopupPlotEvents(true);
            graph.buildComponents(plotLayout);
            String sTitle = getLegendTitle();
            TitledBorder tb = BorderFactory.createTitledBorder(sTitle);

            // put a border around the curve legend
            graph.getLegendPanel().setBorder(tb);

            if (getComputeType().equals(ComputeType.RUN)) {
                setRunTitle();
            }
            else if (getComputeType().equals(ComputeType.TRIAL)) {
                setOptimizationTitle();
            }
            else if (getComputeType().equals(ComputeType.FORECAST)) {
                setForecastTitle();
            }
            else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
                setDepthAreaTitle();
            }
            else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                setFrequencyTitle();
            }

            // the precipitation axis is not reversed when incremental precipitation is shown
            Viewport[] vpList = graph.getViewports();
            for (Viewport vp : vpList) {
                String label = vp.getAxis("Y1").getLabel();
                // The label prefix check finds the precipitation viewport. Its axis 2 is forced
                // unreversed only for incremental precipitation.
                if (ProjectDataRegistry.getSettings().isIncrementalPrecip() && label.startsWith(Messages.getText("Graph_Axis_Precip"))) {
                    graph.getViewportAxis(vp, 2).setReversed(false);
                }
            }
        }
    }

    /**
     * Set the graph title for the run configuration
     */
    private void setRunTitle() {
        String format = Messages.getText("SubSnowGraph_PanelTitle_Run");
        String title = MessageFormat.format(format, getBasinName(), getProjectName());
        graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graph.setTitle(title);
    }

    /**
     * Set the graph title for the optimization configuration
     */
    private void setOptimizationTitle() {
        String format = Messages.getText("SubSnowGraph_PanelTitle_Opt");
        String title = MessageFormat.format(format, getBasinName(), getProjectName());
        graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graph.setTitle(title);
    }

    /**
     * Set the graph title for the forecast configuration
     */
    private void setForecastTitle() {
        String format;
        String title;
        // An empty variable name selects the title format without a variable argument.
        if (getVariableName().length() > 0) {
            format = Messages.getText("SubSnowGraph_PanelTitle_ForVar");
            title = MessageFormat.format(format, getBasinName(), getVariableName(), getProjectName());
        }
        else {
            format = Messages.getText("SubSnowGraph_PanelTitle_For");
            title = MessageFormat.format(format, getBasinName(), getProjectName());
        }

        graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graph.setTitle(title);
    }

    /**
     * Set the graph title for the depth area analysis configuration
     */
    private void setDepthAreaTitle() {
        String format = Messages.getText("SubSnowGraph_PanelTitle_Daa");
        String title = MessageFormat.format(format, getBasinName(), getDepthAreaName(), getProjectName());
        graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graph.setTitle(title);
    }

    /**
     * Set the graph title for the frequency analysis configuration
     */
    private void setFrequencyTitle() {
        String format = Messages.getText("SubSnowGraph_PanelTitle_Fac");
        String title = MessageFormat.format(format, getBasinName(), getVariableName(), getDepthAreaName(), getProjectName());
        graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
        graph.setTitle(title);
    }

    /**
     * Save and apply new properties to the viewport
     */
    @Override
    void addMarkers() {
        // Saved properties are applied only by rebuilding, so the order is save, then rebuild.
        super.addMarkers();
        rebuildGraph();
    }

    /**
     * Rebuild the GFX graph with the new line properties set
     */
    private void rebuildGraph() {
        if (graph != null) {

            graph.setLabelFontSizes(12, 8, 12, 16);
            graph.setTicFontSizes(12, 8, 12, 16);

            // Both markers are cleared on each rebuild so that isSet() below reflects only the
            // forecast adjustments of this pass, not values left from a previous rebuild.
            lowerMarker.setValue("", 2);
            upperMarker.setValue("", 2);

            // Forecast adjustments win only for the temperature index methods. For hybrid and
            // energy budget, the switch below overwrites them unconditionally.
            if (project.getComputeType().equals(ComputeType.FORECAST)) {
                Forecast forecast = (Forecast) this.project;
                lowerMarker.setValue(forecast.getTemperatureAdjustment(getBasinName()));
                upperMarker.setValue(forecast.getBaseTemperatureAdjustment(getBasinName()));
            }

            // The proxy must be released after use; the finally block releases it even if a cast
            // below throws.
            BasinModel3 model = ProjectDataRegistry.getProject().getBasinProxy(getBasinKey());
            try {
                Subbasin element = (Subbasin) model.getElements().getElement(getBasinName());
                ElementState state = element.getSnowElement();

                switch (basinType) {
                    case GRIDDED_TEMPERATURE_INDEX:
                    case TEMPERATURE_INDEX:
                        // For these methods the snow element must be a BandedSnowBase, or the cast
                        // throws.
                        BandedSnowBase snowBase = (BandedSnowBase) state;
                        if (!lowerMarker.isSet()) {
                            lowerMarker.set(snowBase.getSweCheck());
                        }
                        if (!upperMarker.isSet()) {
                            upperMarker.set(snowBase.getSnowDepthCheck());
                        }
                        break;
                    case GRIDDED_HYBRID:
                        SnowModel2 snow2 = (SnowModel2) state;
                        lowerMarker.set(snow2.getProcesses().getRainThresholdTemp());
                        upperMarker.set(snow2.getProcesses().getSnowThresholdTemp());
                        break;
                    case ENERGY_BUDGET:
                    case GRIDDED_ENERGY_BUDGET:
                        SnowModel snow = (SnowModel) state;
                        lowerMarker.set(snow.getRainThresholdTemperature());
                        upperMarker.set(snow.getSnowThresholdTemperature());
                        break;
                    // Other snow methods keep the forecast values or the cleared values, and
                    // markers are still added with them.
                    default:
                        // No op
                        break;
                }
            }
            finally {
                model.release();
            }

            addThresholdMarkers();

            // display the curve properties that were modified above
            setLayout(new BorderLayout());
            add(graph, BorderLayout.CENTER);
            graph.paintGfx();
        }
        else {
            // Reached when buildPanel found no viewports and graph was never set.
            JOptionPane.showMessageDialog(this, Messages.getText("SubSnowGraph_NoResultsAvailable"), "Plot Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Check if basin uses temperature index snow model
     *
     * @return true if the snow method is temperature index or gridded temperature index
     */
    private boolean isTemperatureIndex() {
        // This decides the marker labels: precipitation and base temperature for temperature
        // index, rain and snow thresholds otherwise.
        return basinType.equals(SnowMethod.TEMPERATURE_INDEX) || basinType.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX);
    }

    /**
     * Add the threshold markers to the first temperature axis, replacing earlier temperature markers
     */
    private void addThresholdMarkers() {

        G2dMarkerProperties lowerMarkerProp = createLowerMarkerProperties();
        G2dMarkerProperties upperMarkerProp = createUpperMarkerProperties();

        for (Viewport vp : graph.getViewports()) {

            // Only the first viewport whose Y1 label starts with the temperature axis text gets
            // markers; the break stops at it.
            if (vp.getAxis("Y1").getLabel().startsWith(axisLabelTemperature)) {

                // only temperature axes
                lowerMarkerProp.setMarkerValue(lowerMarker.value());
                upperMarkerProp.setMarkerValue(upperMarker.value());
                List<G2dMarkerLine> axisMarkers = vp.getAxisMarkers();

                // find temperature markers on axis so we can remove them
                List<G2dMarkerLine> foundMarkers = new ArrayList<>();
                // Markers are collected first and removed afterwards, so the list is not modified
                // while it is iterated.
                for (G2dMarkerLine line : axisMarkers) {
                    G2dMarkerProperties prop = line.getProperties();
                    // Replacement depends on the marker label text containing "Temperature". A
                    // localized label without that word would let markers accumulate on each
                    // rebuild.
                    if (prop.markerLabel.contains("Temperature")) {
                        foundMarkers.add(line);
                    }
                }
                axisMarkers.removeAll(foundMarkers);

                // add marker to plot
                vp.addAxisMarker(lowerMarkerProp);
                vp.addAxisMarker(upperMarkerProp);
                break;
            }
        }
    }

    /**
     * Create marker with properties that will be added to the viewport
     * 
     * @return the marker properties object
     */
    private G2dMarkerProperties createLowerMarkerProperties() {

        // This is just a way to get a java font
        Font font = new JLabel().getFont();

        // What properties object to give to viewport to add it
        G2dMarkerProperties g2dMarkerProperties = new G2dMarkerProperties();
        g2dMarkerProperties.setLabelFont(font);
        g2dMarkerProperties.setDrawLabel(true);
        g2dMarkerProperties.setDrawOnAxis(1);
        g2dMarkerProperties.setLineColor(SeriesColor.MARKER.themedColor());
        g2dMarkerProperties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
        g2dMarkerProperties.setDrawLine(true);
        // The two labels take opposite positions so they do not overlap. For example, with lower 0
        // and upper 2, the lower label gets 1 and the upper gets 0; equal or inverted values swap
        // the positions.
        g2dMarkerProperties.setLabelPosition(upperMarker.value() > lowerMarker.value() ? 1 : 0);

        // set the label
        g2dMarkerProperties.setMarkerLabel(isTemperatureIndex() ? pxTemperatureMarker : rainThresholdMarker);
        g2dMarkerProperties.setLabelColor(SeriesColor.MARKER.themedColor());

        return g2dMarkerProperties;
    }

    /**
     * Create marker with properties that will be added to the viewport
     * 
     * @return the marker properties object
     */
    private G2dMarkerProperties createUpperMarkerProperties() {

        // This is just a way to get a java font
        Font font = new JLabel().getFont();

        // What properties object to give to viewport to add it
        G2dMarkerProperties g2dMarkerProperties = new G2dMarkerProperties();
        g2dMarkerProperties.setLabelFont(font);
        g2dMarkerProperties.setDrawLabel(true);
        g2dMarkerProperties.setDrawOnAxis(1);
        g2dMarkerProperties.setLineColor(SeriesColor.MARKER.themedColor());
        // A dash pattern, against dash-dot-dot for the lower marker, keeps the two lines
        // distinguishable when both use the same marker color.
        g2dMarkerProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
        g2dMarkerProperties.setDrawLine(true);
        // This is the mirror of the lower marker's position rule. It is called after the marker
        // values are set, so it sees the current values.
        g2dMarkerProperties.setLabelPosition(upperMarker.value() > lowerMarker.value() ? 0 : 1);

        // set the label
        g2dMarkerProperties.setMarkerLabel(isTemperatureIndex() ? baseTemperatureMarker : snowThresholdMarker);
        g2dMarkerProperties.setLabelColor(SeriesColor.MARKER.themedColor());

        return g2dMarkerProperties;
    }

    /**
     * Shift the series start time forward by one interval
     *
     * @param ts HmsTimeSeries to be adjusted
     */
    private void adjustStartTime(HmsTimeSeries ts) {
        HecTime time = ts.getFirstTime();
        // The interval is added as minutes. For example, an interval of 60 moves a first time of
        // 00:00 to a start of 01:00.
        time.addMinutes(ts.getInterval()); // step forward one interval
        ts.setStartTime(time);
    }

}
