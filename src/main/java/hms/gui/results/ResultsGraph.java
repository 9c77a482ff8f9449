/*
 * Plots time series from project compute results for a list of DataDisplayInfo items, which arrive
 * by drag and drop or through addDisplayInfo. collectSeries looks up each item's SimulationResult
 * by compute type, keeps the matching series, converts them to one shared unit system and groups
 * them by GraphParameter. buildGraph then gives each parameter, or a fixed pair of parameters, its
 * own viewport. targetUnitSystem is shared with five GraphProjectListeners, one per result cache,
 * which also schedule refreshes when a matching compute finishes; dispose unregisters them.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.cache.SimulationResult;
import hms.gui.GraphOwner;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;

/**
 * A graph panel which plots the set of data items dropped onto it.
 */
public class ResultsGraph extends DropGraphPanel {

    /**
     * Package-visible so GraphProjectListener logs its caught NullPointerExceptions to the same
     * logger.
     */
    static final Logger logger = Logger.getLogger(ResultsGraph.class.getName());
    /**
     * Written by collectSeries for every item that has a result, so the last such item decides it;
     * buildGraph applies it only when at least one viewport is built.
     */
    private String title;
    /**
     * Unit system the series are converted to; 0 until the first series sets it.
     */
    int targetUnitSystem;
    /**
     * One listener per result registry: runs, optimization trials, forecasts, depth-area and
     * frequency results. This graph is passed as both the graph whose items are matched and the
     * owner that is refreshed.
     */
    private transient GraphProjectListener runListener = new GraphProjectListener(this, ProjectDataRegistry.getRunResults(), this);
    private transient GraphProjectListener trialListener = new GraphProjectListener(this, ProjectDataRegistry.getOptimizationResults(), this);
    private transient GraphProjectListener forecastListener = new GraphProjectListener(this, ProjectDataRegistry.getForecastResults(), this);
    private transient GraphProjectListener depthAreaListener = new GraphProjectListener(this, ProjectDataRegistry.getDepthAreaResults(), this);
    private transient GraphProjectListener frequencyListener =
            new GraphProjectListener(this, ProjectDataRegistry.getFrequencyResults(), this);

    public ResultsGraph(GraphOwner owner) {
        super(owner);
        // Runs after the listeners above are created and super(owner) has returned.
        initialize();
    }

    /**
     * Builds the plot layout from the series of all display items.
     */
    @Override
    public void layoutDefault() {
        // Builds a new PlotLayout from freshly collected series, unlike layoutFromCache, which
        // only adds curves again.
        Map<GraphParameter, List<DataDisplayInfoSeries>> map = collectSeries();
        this.buildGraph(map);
    }

    /**
     * Adds the curves of all display items again.
     */
    @Override
    public void layoutFromCache() {
        // Re-reads and re-converts every series, then hands each to addObject without building
        // viewports.
        Map<GraphParameter, List<DataDisplayInfoSeries>> map = collectSeries();
        this.addAllCurves(map);
    }

    @Override
    public void dispose() {
        // Each listener gets its own try block, so a null listener, as on a second dispose call,
        // does not stop the rest from being unregistered. Only the frequency listener's
        // NullPointerException is logged; the others are ignored.
        setVisible(false);
        try {
            runListener.unregister();
            runListener = null;
        } catch (NullPointerException ignored) {
        }
        try {
            trialListener.unregister();
            trialListener = null;
        } catch (NullPointerException ignored) {
        }
        try {
            forecastListener.unregister();
            forecastListener = null;
        } catch (NullPointerException ignored) {
        }
        try {
            depthAreaListener.unregister();
            depthAreaListener = null;
        } catch (NullPointerException ignored) {
        }
        try {
            frequencyListener.unregister();
            frequencyListener = null;
        } catch (NullPointerException n) {
            logger.log(Level.WARNING, n, n::getMessage);
        }

        listener = null;
    }

    public synchronized void addDisplayInfo(DataDisplayInfo dataDisplayInfo) {
        // Being synchronized, the duplicate check and the append in loadInfo cannot interleave
        // with another addDisplayInfo call on this graph.
        loadInfo(dataDisplayInfo);
    }

    private void loadInfo(DataDisplayInfo dataDisplayInfo) {
        // Items equal to one already present are ignored, so dropping the same item twice plots it
        // once.
        if (contains(dataDisplayInfo)) {
            return;
        }
        displayInfos.add(dataDisplayInfo);
        if (displayInfos.size() == 1) { // only concerned about the unit system from the first one
            // The lookup follows the same compute-type dispatch as findResult. For any other type,
            // result stays null and targetUnitSystem keeps its value; if that is 0,
            // convertToTargetUnits takes it from the first series it converts.
            SimulationResult result = null;
            if (dataDisplayInfo.getComputeType().equals(ComputeType.RUN)) {
                result = ProjectDataRegistry.getRunResults().findRun(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), false);
            } else if (dataDisplayInfo.getComputeType().equals(ComputeType.TRIAL)) {
                result = ProjectDataRegistry.getOptimizationResults().findTrial(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), false);
            } else if (dataDisplayInfo.getComputeType().equals(ComputeType.FORECAST)) {
                result = ProjectDataRegistry.getForecastResults()
                        .findForecast(dataDisplayInfo.getComputeName(), dataDisplayInfo.getAlternativeName(), dataDisplayInfo.getElementName(), false);
            } else if (dataDisplayInfo.getComputeType().equals(ComputeType.DEPTH_AREA)) {
                result = ProjectDataRegistry.getDepthAreaResults()
                        .findDepthArea(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), dataDisplayInfo.getElementName(), false);
            } else if (dataDisplayInfo.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                result = ProjectDataRegistry.getFrequencyResults()
                        .findFrequency(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), dataDisplayInfo.getElementName(), dataDisplayInfo.getAlternativeName(), false);
            }
            // A NullPointerException raised while reading the unit system is logged as a warning
            // and does not stop the add.
            try {
                if (result != null) {
                    targetUnitSystem = result.getUnitSystem();
                }
            } catch (NullPointerException n) {
                logger.log(Level.WARNING, n, n::getMessage);
            }
        }
    }

    // Collects the time series of all display items, grouped by graph variable.

    private Map<GraphParameter, List<DataDisplayInfoSeries>> collectSeries() {
        Map<GraphParameter, List<DataDisplayInfoSeries>> map;
        List<String> runs = new ArrayList<>();
        List<String> elements = new ArrayList<>();
        List<String> results = new ArrayList<>();
        List<String> partVariables = new ArrayList<>();

        // Every GraphParameter starts with an empty list, so buildGraph can call
        // map.get(...).isEmpty() on any key without a null check.
        map = new EnumMap<>(GraphParameter.class);
        for (GraphParameter var : GraphParameter.values()) {
            map.put(var, new ArrayList<DataDisplayInfoSeries>());
        }
        // Each of the four lists gets exactly one entry per display item, so all four sizes equal
        // the item count.
        for (DataDisplayInfo info : displayInfos) {
            runs.add(info.getComputeName());
            elements.add(info.getElementName());
            results.add(info.getElementName());
            partVariables.add(info.getParameterName());
        }
        int runsSize = runs.size();
        int elementsSize = elements.size();
        int resultsSize = results.size();
        int partVariablesSize = partVariables.size();
        // With no display items the map is returned holding only empty lists, and buildGraph then
        // builds no viewport.
        if (runsSize > 0) {
            for (DataDisplayInfo dataDisplayInfo : displayInfos) {
                SimulationResult simulationResult = findResult(dataDisplayInfo);
                // Items whose result cannot be found contribute no series.
                if (simulationResult == null) {
                    continue;
                }
                String partVar = dataDisplayInfo.getParameterName();
                // The display name, or the element name if there is none, is used both for the
                // title and for the subbasin filter below.
                String part = dataDisplayInfo.hasDisplayName() ? dataDisplayInfo.getDisplayName() : dataDisplayInfo.getElementName();
                // Worked through with the sizes above: with one item the title is its display name
                // or element name; with two or more items every size is at least 2, so the title
                // becomes "".
                if (resultsSize == 1) {
                    title = part;
                } else if (partVariablesSize == 1) {
                    title = partVar;
                } else if (elementsSize == 1) {
                    title = dataDisplayInfo.getElementName();
                } else if (runsSize == 1) {
                    title = dataDisplayInfo.getComputeName();
                } else {
                    title = "";
                }
                // A series is kept when its type's toString equals the item's parameter name,
                // ignoring case; for example "Outflow" matches a type printed as "OUTFLOW".
                List<HmsTimeSeries> series =
                        simulationResult.getSeries(SeriesFilter.ALL).stream().filter(hts -> hts.getSeriesType().toString()
                                .equalsIgnoreCase(partVar)).collect(Collectors.toList());
                if (simulationResult.getElementType() == ElementType.SUBBASIN) {
                    // For subbasin results, only series whose bPart equals the part name, ignoring
                    // case, are kept as well.
                    series.removeIf(hts -> !hts.bPart().equalsIgnoreCase(part));
                }
                for (HmsTimeSeries tsr : series) {
                    TimeSeriesContainer tsc = new TimeSeriesContainer();
                    tsr.read(tsc, false);
                    // Series that read back with no values are skipped.
                    if (tsc.numberValues > 0) {
                        // Conversion happens before the container is wrapped, so the plotted
                        // values and units are already in the target system.
                        convertToTargetUnits(tsc);
                        DataDisplayInfoSeries dataSeries = new DataDisplayInfoSeries(tsc, dataDisplayInfo);
                        GraphParameter var = DataDisplayInfo.getDisplayCategory(dataDisplayInfo.getDataType());
                        // Data types that map to UNDEFINED are dropped and never plotted.
                        if (var != GraphParameter.UNDEFINED) {
                            map.get(var).add(dataSeries);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns null for any compute type not listed and whenever the registry finds no match.
     */
    private SimulationResult findResult(DataDisplayInfo dataDisplayInfo) {
        SimulationResult simulationResult = null;
        if (dataDisplayInfo.getComputeType().equals(ComputeType.RUN)) {
            simulationResult = ProjectDataRegistry.getRunResults()
                    .findRun(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), false);
        } else if (dataDisplayInfo.getComputeType().equals(ComputeType.TRIAL)) {
            simulationResult = ProjectDataRegistry.getOptimizationResults()
                    .findTrial(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), false);
        } else if (dataDisplayInfo.getComputeType().equals(ComputeType.DEPTH_AREA)) {
            simulationResult = ProjectDataRegistry.getDepthAreaResults()
                    .findDepthArea(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(),
                            dataDisplayInfo.getElementName(), false);
        } else if (dataDisplayInfo.getComputeType().equals(ComputeType.FORECAST)) {
            simulationResult = ProjectDataRegistry.getForecastResults()
                    .findForecast(dataDisplayInfo.getComputeName(), dataDisplayInfo.getAlternativeName(), dataDisplayInfo.getElementName(), false);
        } else if (dataDisplayInfo.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            simulationResult = ProjectDataRegistry.getFrequencyResults()
                    .findFrequency(dataDisplayInfo.getComputeName(), dataDisplayInfo.getElementName(), dataDisplayInfo.getElementName(),
                            dataDisplayInfo.getAlternativeName(), false);
        }
        return simulationResult;
    }

    /**
     * True when any display item is expired; both buildGraph and the listener use it to add the
     * expired suffix to the legend title.
     */
    final boolean isExecutionExpired() {
        for (DataDisplayInfo info : this.displayInfos) {
            if (info.isExpired()) {
                return true;
            }
        }
        return false;
    }

    private void addAllCurves(Map<GraphParameter, List<DataDisplayInfoSeries>> map) {
        // GraphParameter keys come out of the EnumMap in enum declaration order.
        for (Map.Entry<GraphParameter, List<DataDisplayInfoSeries>> listEntry : map.entrySet()) {
            for (DataDisplayInfoSeries dataSeries : listEntry.getValue()) {
                addObject(dataSeries);
            }
        }
    }

    private void buildGraph(Map<GraphParameter, List<DataDisplayInfoSeries>> map) {
        // Viewports are added in the order of the checks below. Paired parameters share one
        // viewport: the first is plotted on Y1 and the partner on Y2. When the first parameter has
        // no series, the partner gets its own viewport on Y1.
        PlotLayout plotLayout = new PlotLayout();
        plotLayout.setHasToolbar(false);
        plotLayout.setHasLegend(true);
        LineStyler styler;
        ViewportLayout viewport;
        // Precipitation is the one pair whose axes get names: "Precip-Inc" on Y1 and "Precip-Cum"
        // on Y2.
        if (!map.get(GraphParameter.INCREMENTAL_DEPTHS).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.INCREMENTAL_DEPTHS, "Precip-Inc", 0.5);
            if (!map.get(GraphParameter.CUMULATIVE_DEPTHS).isEmpty()) {
                addCurves(viewport, map, GraphParameter.CUMULATIVE_DEPTHS, "Precip-Cum");
            }
        } else if (!map.get(GraphParameter.CUMULATIVE_DEPTHS).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.CUMULATIVE_DEPTHS, "Precip-Cum", 0.5);
        }
        if (!map.get(GraphParameter.SNOW_WATER_EQUIVALENT).isEmpty()) {
            // Temperatures go on Y2 of the snow-water-equivalent viewport when it exists, and into
            // their own viewport otherwise.
            viewport = addViewportCurves(plotLayout, map, GraphParameter.SNOW_WATER_EQUIVALENT, null, 0.5);
            if (!map.get(GraphParameter.TEMPERATURES).isEmpty()) {
                addTemperatureCurves(plotLayout, map, viewport);
            }
        } else if (!map.get(GraphParameter.TEMPERATURES).isEmpty()) {
            addTemperatureCurves(plotLayout, map, null);
        }
        if (!map.get(GraphParameter.SNOW_MELT_RATE_ATI).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SNOW_MELT_RATE_ATI, null, 0.5);
        }
        if (!map.get(GraphParameter.FLUX).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.FLUX, null, 0.5);
            if (!map.get(GraphParameter.SNOW_PACK_ENERGY).isEmpty()) {
                addCurves(viewport, map, GraphParameter.SNOW_PACK_ENERGY, null);
            }
        } else if (!map.get(GraphParameter.SNOW_PACK_ENERGY).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SNOW_PACK_ENERGY, null, 0.5);
        }
        if (!map.get(GraphParameter.SNOW_PACK_POROSITY).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.SNOW_PACK_POROSITY, null, 0.5);
            if (!map.get(GraphParameter.SNOW_PACK_DENSITY).isEmpty()) {
                addCurves(viewport, map, GraphParameter.SNOW_PACK_DENSITY, null);
            }
        } else if (!map.get(GraphParameter.SNOW_PACK_DENSITY).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SNOW_PACK_DENSITY, null, 0.5);
        }
        if (!map.get(GraphParameter.SNOW_DEPTH).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.SNOW_DEPTH, null, 0.5);
            if (!map.get(GraphParameter.SNOW_MELT_RATE).isEmpty()) {
                addCurves(viewport, map, GraphParameter.SNOW_MELT_RATE, null);
            }
        } else if (!map.get(GraphParameter.SNOW_MELT_RATE).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SNOW_MELT_RATE, null, 0.5);
        }
        if (!map.get(GraphParameter.MOISTURE_DEFICIT).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.MOISTURE_DEFICIT, null, 0.5);
            if (!map.get(GraphParameter.ET_DEPTHS).isEmpty()) {
                addCurves(viewport, map, GraphParameter.ET_DEPTHS, null);
            }
        } else if (!map.get(GraphParameter.ET_DEPTHS).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.ET_DEPTHS, null, 0.5);
        }
        if (!map.get(GraphParameter.SATURATION_AND_ALBEDO_FRACTION).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SATURATION_AND_ALBEDO_FRACTION, null, 0.5);
        }
        if (!map.get(GraphParameter.INFILTRATION_DEPTHS).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.INFILTRATION_DEPTHS, null, 0.5);
            if (!map.get(GraphParameter.STORAGE_DEPTHS).isEmpty()) {
                addCurves(viewport, map, GraphParameter.STORAGE_DEPTHS, null);
            }
        } else if (!map.get(GraphParameter.STORAGE_DEPTHS).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.STORAGE_DEPTHS, null, 0.5);
        }
        if (!map.get(GraphParameter.GROUNDWATER_PERCOLATION).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.GROUNDWATER_PERCOLATION, null, 0.5);
            if (!map.get(GraphParameter.GROUNDWATER_RELEASE).isEmpty()) {
                addCurves(viewport, map, GraphParameter.GROUNDWATER_RELEASE, null);
            }
        } else if (!map.get(GraphParameter.GROUNDWATER_RELEASE).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.GROUNDWATER_RELEASE, null, 0.5);
        }
        if (!map.get(GraphParameter.RESERVOIR_AREA).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.RESERVOIR_AREA, null, 0.5);
        }
        if (!map.get(GraphParameter.VOLUMES).isEmpty()) {
            viewport = addViewportCurves(plotLayout, map, GraphParameter.VOLUMES, null, 0.5);
            if (!map.get(GraphParameter.RESERVOIR_ELEVATION).isEmpty()) {
                addCurves(viewport, map, GraphParameter.RESERVOIR_ELEVATION, null);
            }
        } else if (!map.get(GraphParameter.RESERVOIR_ELEVATION).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.RESERVOIR_ELEVATION, null, 0.5);
        }

        // The flow viewport is created even when FLOW itself is empty, so observed or reference
        // flow alone still gets a viewport.
        if (!map.get(GraphParameter.FLOW).isEmpty() || !map.get(GraphParameter.OBSERVED_AND_REFERENCE_FLOW).isEmpty()) {
            styler = new LineStyler();
            viewport = addViewportCurves(plotLayout, map, GraphParameter.FLOW, null, 1);
            for (int i = 0; i < map.get(GraphParameter.OBSERVED_AND_REFERENCE_FLOW).size(); i++) {
                DataDisplayInfoSeries dataSeries = map.get(GraphParameter.OBSERVED_AND_REFERENCE_FLOW).get(i);
                // Observed and reference flow curves are styled by LineStyler alone, skipping the
                // CurveFactory lookup in addCurve, and their axis label uses yunits without the
                // "unitless" fallback.
                final G2dLineProperties styleInfo = styler.styleFor(dataSeries._timeSeries.type,
                        GraphParameter.OBSERVED_AND_REFERENCE_FLOW);
                viewport.addCurve("Y1", dataSeries, styleInfo);
                viewport.setAxisLabel("Y1", dataSeries.getYAxisName() + " (" + dataSeries.yunits + ")");
            }

            // Stage goes on Y2 of the flow viewport, or into its own viewport when there is no
            // flow data.
            if (!map.get(GraphParameter.STAGE).isEmpty()) {
                addCurves(viewport, map, GraphParameter.STAGE, null);
            }
        } else if (!map.get(GraphParameter.STAGE).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.STAGE, null, 1);
        }

        if (!map.get(GraphParameter.GATE_OPENING).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.GATE_OPENING, null, 0.5);
        }
        if (!map.get(GraphParameter.FLOW_VELOCITY).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.FLOW_VELOCITY, null, 0.5);
        }
        if (!map.get(GraphParameter.SEDIMENT_CONCENTRATION).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SEDIMENT_CONCENTRATION, null, 1);
        }
        if (!map.get(GraphParameter.SEDIMENT_LOAD).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SEDIMENT_LOAD, null, 1);
        }
        if (!map.get(GraphParameter.SEDIMENT_VOLUME).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.SEDIMENT_VOLUME, null, 1);
        }
        if (!map.get(GraphParameter.BULK_FLOW).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.BULK_FLOW, null, 1);
        }
        if (!map.get(GraphParameter.HUMIDITY).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.HUMIDITY, null, 1);
        }
        if (!map.get(GraphParameter.AIR_PRESSURE).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.AIR_PRESSURE, null, 1);
        }
        if (!map.get(GraphParameter.WIND_SPEED).isEmpty()) {
            addViewportCurves(plotLayout, map, GraphParameter.WIND_SPEED, null, 1);
        }
        // With no viewport, the graph's components are not rebuilt and the legend and title stay
        // as they were.
        if (plotLayout.getViewportCount() > 0) {
            this.graph.buildComponents(plotLayout);
            String legendTitle = Messages.getString("Graph_Legend");
            if (this.isExecutionExpired()) {
                legendTitle = legendTitle.concat(" - " + Messages.getString("ElemGraph_ExecutionExpired"));
            }
            this.graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(legendTitle));
            this.graph.setLabelFontSizes(12, 8, 12, 16);
            this.graph.setTicFontSizes(12, 8, 12, 16);
            this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);

            // title comes from the last collectSeries pass.
            this.graph.setTitle(title);
        }
    }

    private void addTemperatureCurves(PlotLayout plotLayout, Map<GraphParameter, List<DataDisplayInfoSeries>> map,
                                      ViewportLayout v1) {
        ViewportLayout viewport;
        LineStyler styler;
        styler = new LineStyler();
        // A null v1 means there is no snow-water-equivalent viewport, so temperatures get their
        // own viewport on Y1; otherwise they are put on Y2 of v1.
        if (v1 == null) {
            viewport = plotLayout.addViewport(0.5);
            for (int i = 0; i < map.get(GraphParameter.TEMPERATURES).size(); i++) {
                DataDisplayInfoSeries dataSeries = map.get(GraphParameter.TEMPERATURES).get(i);
                double[] yData = dataSeries.ydata;
                // For period-average series of at least two values, a last value equal to
                // -Float.MAX_VALUE is replaced in place by the one before it; for example [3.0,
                // 4.5, -Float.MAX_VALUE] becomes [3.0, 4.5, 4.5]. This changes the series' own
                // ydata array.
                if (yData.length > 1 && dataSeries.getYAxisType() == DssDataType.PER_AVER.value()
                        && yData[yData.length - 1] == -Float.MAX_VALUE) {
                    yData[yData.length - 1] = yData[yData.length - 2];
                }
                addCurve(viewport, "Y1", styler, dataSeries, GraphParameter.TEMPERATURES);
            }
        } else {
            for (int i = 0; i < map.get(GraphParameter.TEMPERATURES).size(); i++) {
                DataDisplayInfoSeries dataSeries = map.get(GraphParameter.TEMPERATURES).get(i);
                double[] yData = dataSeries.ydata;
                if (yData.length > 1 && dataSeries.getYAxisType() == DssDataType.PER_AVER.value()
                        && yData[yData.length - 1] == -Float.MAX_VALUE) {
                    yData[yData.length - 1] = yData[yData.length - 2];
                }
                addCurve(v1, "Y2", styler, dataSeries, GraphParameter.TEMPERATURES);
            }
        }
    }

    private void addCurves(ViewportLayout viewport, Map<GraphParameter, List<DataDisplayInfoSeries>> map,
                           GraphParameter var, String axisName) {
        // A new LineStyler is made for each call, so the styles start over for each parameter
        // group.
        LineStyler styler = new LineStyler();
        for (int i = 0; i < map.get(var).size(); i++) {
            DataDisplayInfoSeries dataSeries = map.get(var).get(i);
            // The Y2 axis name is set only for a non-empty name; a null or empty name leaves it
            // untouched.
            if (axisName != null && !axisName.isEmpty()) {
                viewport.setAxisName("Y2", axisName);
            }
            addCurve(viewport, "Y2", styler, dataSeries, var);
        }
    }

    private ViewportLayout addViewportCurves(PlotLayout plotLayout,
                                             Map<GraphParameter, List<DataDisplayInfoSeries>> map,
                                             GraphParameter var, String axisName,
                                             double percentage) {
        LineStyler styler = new LineStyler();
        // The viewport is returned even when the list is empty, so callers can still add a partner
        // parameter on Y2.
        ViewportLayout viewport = plotLayout.addViewport(percentage);
        for (int i = 0; i < map.get(var).size(); i++) {
            DataDisplayInfoSeries dataSeries = map.get(var).get(i);
            if (axisName != null && !axisName.isEmpty()) {
                viewport.setAxisName("Y1", axisName);
            }
            addCurve(viewport, "Y1", styler, dataSeries, var);
        }
        return viewport;
    }

    private void addCurve(ViewportLayout viewport, String yAxisName, LineStyler styler,
                          TimeSeriesDataSet dataSeries,
                          GraphParameter var) {
        G2dLineProperties curveProperties = styler.styleFor(dataSeries._timeSeries.type, var);
        // LineStyler gives a default style from the series type and parameter, and
        // CurveFactory.lookupStyle then receives the series name, the cache and that default.
        viewport.addCurve(yAxisName, dataSeries, CurveFactory.lookupStyle(dataSeries.getName(), this.getCache(), curveProperties));
        String s = "unitless";
        // Each call overwrites the axis label, so the last series added decides it; empty units
        // are shown as "(unitless)".
        if (!dataSeries.yunits.isEmpty()) {
            s = dataSeries.yunits;
        }
        viewport.setAxisLabel(yAxisName, dataSeries.getYAxisName() + " (" + s + ")");

    }

    /**
     * Converts the data found within a time series container to the target unit system.
     *
     * @param series The time series to convert.
     */
    private void convertToTargetUnits(TimeSeriesContainer series) {
        // Lower-cased so the convertFrom methods can compare against lower-case unit strings.
        String currentUnits = series.units.toLowerCase();

        int currentUnitSystem = HecDataConversion.getUnitSystem(currentUnits);

        // A target of 0 means no unit system has been chosen yet, so the first converted series
        // sets it and needs no conversion.
        if (this.targetUnitSystem == 0) {
            this.targetUnitSystem = currentUnitSystem; // take the unit system of the first series
        }

        if (currentUnitSystem == this.targetUnitSystem) {
            return; // already in the target unit system
        }
        // Unit system 1 goes to convertFromEnglish, and any other value goes to convertFromMetric.
        if (currentUnitSystem == 1) {
            convertFromEnglish(currentUnits, series);
        } else {
            convertFromMetric(currentUnits, series);
        }
    }

    /**
     * Converts a series in a metric unit system to the target unit system.
     *
     * @param currentUnits original units found in series beginning unit system
     * @param container    The container to convert.
     */

    private void convertFromMetric(String currentUnits, TimeSeriesContainer container) {
        // For m, thou m2 and thou m3 the values are converted, then the unit label is overwritten
        // with FT, ACRE or ACFT.
        if (currentUnits.compareTo("m") == 0) {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
            container.units = "FT"; // meters are shown as feet
        } else if (currentUnits.compareTo("thou m2") == 0) {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
            container.units = "ACRE";
        } else if (currentUnits.compareTo("thou m3") == 0) {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
            container.units = "ACFT";
        } else if (currentUnits.compareTo("mm/mm") == 0) {
            container.units = "IN/IN";
        } else if (currentUnits.equalsIgnoreCase("tonne")) {
            container.units = "TONNES";
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
        } else {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
        }
    }

    /**
     * Converts a series in the English unit system to the target unit system.
     * Volumes and areas are given in thousands of cubic and square meters.
     *
     * @param currentUnits original units found in series beginning unit system
     * @param container    The container to convert.
     */

    private void convertFromEnglish(String currentUnits, TimeSeriesContainer container) {
        // For acft and acre the converted values are divided by 1000 before relabeling; for
        // example a converted value of 2500 becomes 2.5, labeled THOU M3.
        if (currentUnits.compareTo("acft") == 0) {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
            for (int i = 0; i < container.numberValues; i++) {
                container.values[i] = container.values[i] / 1000;
            }
            container.units = "THOU M3";
        } else if (currentUnits.compareTo("acre") == 0) {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
            for (int i = 0; i < container.numberValues; i++) {
                container.values[i] = container.values[i] / 1000;
            }
            container.units = "THOU M2";
        } else if (currentUnits.compareTo("ft") == 0) {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
            container.units = "M";
        } else if (currentUnits.compareTo("in/in") == 0) {
            container.units = "MM/MM";
        } else if (currentUnits.equalsIgnoreCase("ton")) {
            container.units = "TONS";
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
        } else {
            HecDataConversion.convertUnits(container, this.targetUnitSystem);
        }
    }

    /**
     * Returns true if the display items already contain the given item.
     *
     * @param dataDisplayInfo the item to look for
     * @return whether an equal item is present
     */

    private boolean contains(DataDisplayInfo dataDisplayInfo) {
        // Uses a linear scan with DataDisplayInfo.equals.
        boolean rv = false;
        for (DataDisplayInfo info : this.displayInfos) {
            if (info.equals(dataDisplayInfo)) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    // Drop support handler

    @Override
    public void drop(DropTargetDropEvent dtde) {
        Object o;
        int action = dtde.getDropAction();
        Transferable transferable = dtde.getTransferable();
        boolean dataFlavorMatch = transferable.isDataFlavorSupported(DataDisplayInfo.dataFlavor());
        // Only copy drops that offer the DataDisplayInfo flavor are accepted; any other drop is
        // rejected before anything is read.
        if ((action == DnDConstants.ACTION_COPY) && dataFlavorMatch) {
            dtde.acceptDrop(action);
            try {
                List<?> list = (List<?>) transferable.getTransferData(DataDisplayInfo.dataFlavor());
                Iterator<?> it = list.iterator();
                while (it.hasNext()) {
                    o = it.next();
                    addDroppedItem(o);
                }
                // Runs once per drop, after every dropped item has been added.
                initialize();
                dtde.dropComplete(true);
            } catch (Exception e) {
                dtde.rejectDrop();
            }
        } else {
            dtde.rejectDrop();
        }
    }

    private void addDroppedItem(Object o) {
        try {
            // Entries that are not DataDisplayInfo throw ClassCastException here and are skipped
            // without stopping the rest of the drop.
            DataDisplayInfo dataDisplayInfo = (DataDisplayInfo) o;
            // The duplicate check is repeated inside loadInfo, which is the one that runs under
            // the graph's lock.
            if (!contains(dataDisplayInfo)) {
                addDisplayInfo(dataDisplayInfo);
            }
        } catch (ClassCastException ignored) {
        }
    }
}
