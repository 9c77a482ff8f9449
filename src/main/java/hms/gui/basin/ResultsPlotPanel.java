/*
 * Shows simulation result time series for a growing list of display selections as stacked graph
 * viewports in a scrollable plot panel. Callers add selections with addInfo or setDisplayInfo,
 * then rebuild with refreshPlot or updateDisplay. refreshPlot looks up each selection's cached
 * result by compute type, keeps the series whose type matches the selection's parameter, converts
 * them to the shared unitSystem and groups them by graph parameter. addViewports then turns each
 * non-empty group into a viewport and pairs some groups on one viewport's left and right axes. The
 * title comes from how many distinct names the selections span.
 */
package hms.gui.basin;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.NodeType;
import hms.cache.SimulationResult;
import hms.gui.ComponentLinker;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.GraphParameter;
import hms.gui.results.LineStyler;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesFilter;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Nothing in this class removes entries from infos, so each refresh replots every selection added
 * so far, in the order it was added.
 */
public class ResultsPlotPanel extends BasePanel {

    /**
     * One graphics panel is reused across refreshes; its components are rebuilt only when
     * addViewports makes at least one viewport.
     */
    private final G2dPanel plotPanel;
    /**
     * Used as a title in refreshPlot only when it is non-null and non-empty; otherwise the other
     * title choices apply.
     */
    private final String defaultTitle = "";
    /**
     * The most recent info passed to addInfo, read there to look up the first selection's result.
     */
    private transient DataDisplayInfo currentInfo = null;
    /**
     * Insertion order decides the order of curves within each graph group and which info sets the
     * title last.
     */
    private final transient ArrayList<DataDisplayInfo> infos = new ArrayList<DataDisplayInfo>();

    /**
     * Zero means no unit system chosen yet; it is set from the first selection's result in
     * addInfo, or else from the first series converted, and every later series is converted to it.
     */
    private int unitSystem = 0;

    public ResultsPlotPanel() {

        plotPanel = new G2dPanel();

        plotPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        plotPanel.setIgnorePopupPlotEvents(true);

        JScrollPane plotScroll = new JScrollPane(plotPanel);
        // Preferred size of 240 by 200 pixels for the scrolled plot.
        plotScroll.setPreferredSize(new Dimension(240, 200));
        plotScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        setLayout(new BorderLayout());
        add(plotScroll, BorderLayout.CENTER);

        // With no infos yet, refreshPlot skips the viewports and only sizes and paints the panel;
        // getWidth and getHeight are still 0 here, so the first bounds are -10 by -10.
        refreshPlot();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // The panel holds no editable state, so it never asks to be saved.
        return false;
    }

    /**
     * Nothing is reloaded here; the plot changes only through refreshPlot.
     */
    @Override
    public void reload() {

    }

    @Override
    public void dispose() {
        // Only sets the inherited flag; infos and the plot panel stay as they are.
        disposed = true;
    }

    /**
     * Add plot info to the ones being viewed
     *
     * @param info
     */
    public void addInfo(DataDisplayInfo info) {

        // Only the first info triggers a result lookup; later infos are appended without one, so
        // their series are converted into the system fixed by the first.
        currentInfo = info;
        infos.add(info);

        // A compute type other than the five tested leaves currentResult null and unitSystem
        // unchanged.
        if (infos.size() == 1) {
            SimulationResult currentResult = null;
            // Each branch uses the manager for that compute type and passes the names it needs.
            // Forecast adds the alternative name, depth-area adds the analysis name, and frequency
            // analysis adds both.
            if (currentInfo.getComputeType().equals(ComputeType.RUN))
                currentResult = (DataStore.getRunManager()).getRunResult(currentInfo.getComputeName(), currentInfo.getJunctionName(), true);
            else if (currentInfo.getComputeType().equals(ComputeType.TRIAL))
                currentResult = (DataStore.getTrialManager()).getTrialResult(currentInfo.getComputeName(), currentInfo.getJunctionName(), true);
            else if (currentInfo.getComputeType().equals(ComputeType.FORECAST))
                currentResult = DataStore.getForecastManager().getForecastResult(currentInfo.getComputeName(), currentInfo.getAlternativeName(), currentInfo.getJunctionName(), true);
            else if (currentInfo.getComputeType().equals(ComputeType.DEPTH_AREA))
                currentResult = (DataStore.getDepthAreaManager()).getDepthAreaResult(currentInfo.getComputeName(), currentInfo.getAnalysisName(), currentInfo.getJunctionName(), true);
            else if (currentInfo.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
                currentResult = DataStore.getFrequencyManager().getFrequencyResult(currentInfo.getComputeName(), currentInfo.getAnalysisName(), currentInfo.getJunctionName(),
                        currentInfo.getAlternativeName(), true);

            // If no result is found, unitSystem stays 0 and convertToSystemUnits takes the system
            // of the first series it converts.
            if (currentResult != null) {
                unitSystem = currentResult.getUnitSystem();
            }
        }
    }

    // Other names callers use for addInfo and refreshPlot.
    public void setDisplayInfo(DataDisplayInfo info) {
        addInfo(info);
    }

    public void updateDisplay() {
        refreshPlot();
    }

    /**
     * Update the plot using the current plot info.
     */
    public void refreshPlot() {
        // Reassigned for each info, so a null here never carries over from an earlier selection.
        SimulationResult cachedResult = null;

        List<String> basins = new ArrayList<>();
        List<String> reaches = new ArrayList<>();
        List<String> junctions = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Every GraphParameter key gets an empty list up front, so addViewports can call
        // get(p).isEmpty() on any key without a null check.
        Map<GraphParameter, List<DataDisplayInfoSeries>> dataMap = new EnumMap<>(GraphParameter.class);
        for (GraphParameter p : GraphParameter.values()) {
            dataMap.put(p, new ArrayList<DataDisplayInfoSeries>());
        }

        // Each list gets exactly one entry per info, and the four counts below are of the distinct
        // names in each list.
        for (DataDisplayInfo info : infos) {
            basins.add(info.getComputeName());
            reaches.add(info.getAnalysisName());
            junctions.add(info.getJunctionName());
            paths.add(info.getParameterName());
        }

        // For example, two infos with the same compute and junction but different parameters give
        // numBasins 1, numJunctions 1 and numPaths 2.
        int numBasins = (int) basins.stream().distinct().count();
        int numReaches = (int) reaches.stream().distinct().count();
        int numJunctions = (int) junctions.stream().distinct().count();
        int numPaths = (int) paths.stream().distinct().count();

        // Each info adds one name to basins, and distinct counts a null as one value, so this is 0
        // only when infos is empty.
        if (numBasins > 0) {
            // Reassigned inside the loop, so the last info that reaches an assigning branch sets
            // the title. With several computes and neither a single junction nor a single analysis
            // name, it stays empty.
            String baseTitle = "";
            for (DataDisplayInfo info : infos) {
                String basinName = info.getComputeName();
                String forecastName = info.getAlternativeName();
                String reachName = info.getAnalysisName();
                String junctionName = info.getJunctionName();

                // This lookup passes false where addInfo passed true. An info of any other compute
                // type is skipped entirely and adds neither title nor series.
                if (info.getComputeType().equals(ComputeType.RUN)) {
                    cachedResult = (DataStore.getRunManager()).getRunResult(basinName, junctionName, false);
                } else if (info.getComputeType().equals(ComputeType.TRIAL))
                    cachedResult = (DataStore.getTrialManager()).getTrialResult(basinName, junctionName, false);
                else if (info.getComputeType().equals(ComputeType.FORECAST))
                    cachedResult = DataStore.getForecastManager().getForecastResult(basinName, forecastName, junctionName, false);
                else if (info.getComputeType().equals(ComputeType.DEPTH_AREA))
                    cachedResult = (DataStore.getDepthAreaManager()).getDepthAreaResult(basinName, reachName, junctionName, false);
                else if (info.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
                    cachedResult = DataStore.getFrequencyManager().getFrequencyResult(basinName, reachName, junctionName, forecastName, false);
                else
                    continue;

                String alias = info.getAlias();
                // Used both for the title and for matching subbasin series below, so when an alias
                // is in use the match is made against the alias.
                String displayName = info.isAliasUsed() ? alias : junctionName;

                // Several computes: one junction gives its display name, otherwise one analysis
                // name gives that name. One compute: one junction gives its display name;
                // otherwise one parameter gives defaultTitle if set, else the parameter name;
                // otherwise defaultTitle if set.
                if (numBasins > 1) {
                    if (numJunctions == 1) {
                        baseTitle = displayName;
                    } else if (numReaches == 1) {
                        baseTitle = reachName;
                    }
                } else {
                    if (numJunctions == 1) {
                        baseTitle = displayName;
                    } else if (numPaths == 1) {
                        if (defaultTitle != null && defaultTitle.length() > 0) {
                            baseTitle = defaultTitle;
                        } else {
                            baseTitle = info.getParameterName();
                        }
                    } else if (defaultTitle != null && defaultTitle.length() > 0) {
                        baseTitle = defaultTitle;
                    }
                }

                // The title is chosen before this check, so a selection with no cached result
                // still shapes the title but adds no curves.
                if (cachedResult == null) {
                    continue;
                }

                // A series is kept when the string form of its series type equals the selection's
                // parameter name, ignoring case.
                List<HmsTimeSeries> rseList = cachedResult.getSeries(SeriesFilter.ALL).stream()
                        .filter(rse -> rse.getSeriesType().toString().equalsIgnoreCase(info.getParameterName())).collect(Collectors.toList());
                // Subbasin results are further narrowed to series whose bPart equals displayName,
                // ignoring case.
                if (cachedResult.getElementType() == ElementType.SUBBASIN) {
                    rseList.removeIf(rse -> !rse.bPart().equalsIgnoreCase(displayName));
                }
                for (HmsTimeSeries hmsSeries : rseList) {
                    TimeSeriesContainer tsc = new TimeSeriesContainer();
                    // Each series is read into a fresh container, and done is called right after
                    // its read.
                    hmsSeries.read(tsc, false);
                    hmsSeries.done();
                    // Empty series are dropped before conversion, so they can never set
                    // unitSystem.
                    if (tsc.numberValues > 0) {
                        convertToSystemUnits(tsc);
                        DataDisplayInfoSeries ddiSeries = new DataDisplayInfoSeries(tsc, info);
                        // Series whose graph type maps to UNDEFINED are read and converted but
                        // never plotted.
                        GraphParameter p = DataDisplayInfo.toGraphParameter(info.getGraphType());
                        if (p != GraphParameter.UNDEFINED) {
                            dataMap.get(p).add(ddiSeries);
                        }
                    }
                }
            }

            // Called even when no series were collected; it then adds no viewport and leaves the
            // plot components as they were.
            addViewports(dataMap, baseTitle);
        }

        // Reset plot panel component sizes
        int width = this.getWidth();
        // The plot is kept 10 pixels smaller than this panel in each direction; for example, a 400
        // by 300 panel gives 390 by 290.
        int height = this.getHeight();
        this.plotPanel.setBounds(0, 0, width - 10, height - 10);
        // The theme is applied before painting, so each refresh repaints with it.
        ComponentLinker.applyTheme(this.plotPanel);

        this.plotPanel.paintGfx();
    }

    /**
     * Adds viewports in the fixed order of the checks below. Paired groups follow one pattern: if
     * the first group has data, it gets a new viewport on Y1 and its partner goes on that
     * viewport's Y2; otherwise the partner gets its own viewport on Y1. The 0.5 and 1.0 values are
     * each viewport's size share.
     */
    private void addViewports(Map<GraphParameter, List<DataDisplayInfoSeries>> dataMap, String baseTitle) {
        PlotLayout plotLayout = new PlotLayout();
        // The legend is enabled in the layout, but its panel is hidden once the components are
        // built.
        plotLayout.setHasToolbar(false);
        plotLayout.setHasLegend(true);

        ViewportLayout vrt;
        // Set only in the flow block, where observed and reference flow and stage are added to it.
        ViewportLayout vrtflow = null;
        
        // Incremental precipitation names its left axis "Precip-Inc", and cumulative precipitation
        // joins it on the right axis as "Precip-Cum". When there is no incremental data,
        // cumulative gets its own viewport instead.
        if (!dataMap.get(GraphParameter.INCREMENTAL_DEPTHS).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.INCREMENTAL_DEPTHS, "Precip-Inc", 0.5);
            //     add cumulative to the same viewport right axis
            if (!dataMap.get(GraphParameter.CUMULATIVE_DEPTHS).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.CUMULATIVE_DEPTHS, "Precip-Cum");
            }
        } else {
            if (!dataMap.get(GraphParameter.CUMULATIVE_DEPTHS).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.CUMULATIVE_DEPTHS, "Precip-Cum", 0.5);
            }
        }

        // Temperatures go on the right axis of the snow water equivalent viewport when one exists,
        // or in a viewport of their own otherwise.
        if (!dataMap.get(GraphParameter.SNOW_WATER_EQUIVALENT).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_WATER_EQUIVALENT, null, 0.5);
            //     add temperatures to the same viewport right axis
            if (!dataMap.get(GraphParameter.TEMPERATURES).isEmpty()) {
                addTemperatureCurves(plotLayout, dataMap, vrt);
            }
        } else {
            if (!dataMap.get(GraphParameter.TEMPERATURES).isEmpty()) {
                addTemperatureCurves(plotLayout, dataMap, null);
            }
        }

        // A single group with no partner, in its own half-size viewport.
        if (!dataMap.get(GraphParameter.SNOW_MELT_RATE_ATI).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_MELT_RATE_ATI, null, 0.5);
        }

        // Snow pack energy shares the flux viewport's right axis, or stands alone when there is no
        // flux.
        if (!dataMap.get(GraphParameter.FLUX).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.FLUX, null, 0.5);
            if (!dataMap.get(GraphParameter.SNOW_PACK_ENERGY).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.SNOW_PACK_ENERGY, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.SNOW_PACK_ENERGY).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_PACK_ENERGY, null, 0.5);
            }
        }

        // Snow pack density shares the porosity viewport's right axis, or stands alone when there
        // is no porosity.
        if (!dataMap.get(GraphParameter.SNOW_PACK_POROSITY).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_PACK_POROSITY, null, 0.5);
            if (!dataMap.get(GraphParameter.SNOW_PACK_DENSITY).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.SNOW_PACK_DENSITY, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.SNOW_PACK_DENSITY).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_PACK_DENSITY, null, 0.5);
            }
        }
        // Snow melt rate shares the snow depth viewport's right axis, or stands alone when there
        // is no snow depth.
        if (!dataMap.get(GraphParameter.SNOW_DEPTH).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_DEPTH, null, 0.5);
            if (!dataMap.get(GraphParameter.SNOW_MELT_RATE).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.SNOW_MELT_RATE, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.SNOW_MELT_RATE).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.SNOW_MELT_RATE, null, 0.5);
            }
        }

        // ET depths share the moisture deficit viewport's right axis, or stand alone when there is
        // no moisture deficit.
        if (!dataMap.get(GraphParameter.MOISTURE_DEFICIT).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.MOISTURE_DEFICIT, null, 0.5);
            if (!dataMap.get(GraphParameter.ET_DEPTHS).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.ET_DEPTHS, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.ET_DEPTHS).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.ET_DEPTHS, null, 0.5);
            }
        }

        if (!dataMap.get(GraphParameter.SATURATION_AND_ALBEDO_FRACTION).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.SATURATION_AND_ALBEDO_FRACTION, null, 0.5);
        }
               
        // Storage depths share the infiltration viewport's right axis, or stand alone when there
        // is no infiltration.
        if (!dataMap.get(GraphParameter.INFILTRATION_DEPTHS).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.INFILTRATION_DEPTHS, null, 0.5);
            if (!dataMap.get(GraphParameter.STORAGE_DEPTHS).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.STORAGE_DEPTHS, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.STORAGE_DEPTHS).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.STORAGE_DEPTHS, null, 0.5);
            }
        }
        // Groundwater release shares the percolation viewport's right axis, or stands alone when
        // there is no percolation.
        if (!dataMap.get(GraphParameter.GROUNDWATER_PERCOLATION).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.GROUNDWATER_PERCOLATION, null, 0.5);
            if (!dataMap.get(GraphParameter.GROUNDWATER_RELEASE).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.GROUNDWATER_RELEASE, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.GROUNDWATER_RELEASE).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.GROUNDWATER_RELEASE, null, 0.5);
            }
        }
        if (!dataMap.get(GraphParameter.RESERVOIR_AREA).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.RESERVOIR_AREA, null, 0.5);
        }
        // Reservoir elevation shares the volumes viewport's right axis, or stands alone when there
        // are no volumes.
        if (!dataMap.get(GraphParameter.VOLUMES).isEmpty()) {
            vrt = addViewportCurves(plotLayout, dataMap, GraphParameter.VOLUMES, null, 0.5);
            if (!dataMap.get(GraphParameter.RESERVOIR_ELEVATION).isEmpty()) {
                addCurves(vrt, dataMap, GraphParameter.RESERVOIR_ELEVATION, null);
            }
        } else {
            if (!dataMap.get(GraphParameter.RESERVOIR_ELEVATION).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.RESERVOIR_ELEVATION, null, 0.5);
            }
        }

        // With neither flow nor observed or reference flow, stage alone gets a full-size viewport.
        if (dataMap.get(GraphParameter.FLOW).isEmpty() && dataMap.get(GraphParameter.OBSERVED_AND_REFERENCE_FLOW).isEmpty()) {
            if (!dataMap.get(GraphParameter.STAGE).isEmpty()) {
                addViewportCurves(plotLayout, dataMap, GraphParameter.STAGE, null, 1.0);
            }
        } else {
            // Flow, observed/reference flow and stage share one viewport
            LineStyler lineStyler = new LineStyler();
            // A flow viewport is created even when FLOW itself is empty, because addViewportCurves
            // makes the viewport before looping, so observed flow always has a viewport to join.
            vrtflow = addViewportCurves(plotLayout, dataMap, GraphParameter.FLOW, null, 1.0);
            for (int i = 0; i < dataMap.get(GraphParameter.OBSERVED_AND_REFERENCE_FLOW).size(); i++) {
                DataDisplayInfoSeries dds = dataMap.get(
                        GraphParameter.OBSERVED_AND_REFERENCE_FLOW).get(i);

                // Observed and reference flow share the left axis with simulated flow; stage goes
                // on the right axis.
                vrtflow.addCurve("Y1", dds, lineStyler.styleFor(dds._timeSeries.type,
                        GraphParameter.OBSERVED_AND_REFERENCE_FLOW));
                // The left-axis label is set per curve, so the last observed series' name and
                // units replace the label the flow curves set.
                vrtflow.setAxisLabel("Y1", dds.getYAxisName() + " (" + dds.yunits + ")");
            }
            if (!dataMap.get(GraphParameter.STAGE).isEmpty()) {
                addCurves(vrtflow, dataMap, GraphParameter.STAGE, null);
            }
        }

        // The remaining groups each get their own viewport: half size for gate opening and
        // velocity, full size for the sediment and weather groups.
        if (!dataMap.get(GraphParameter.GATE_OPENING).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.GATE_OPENING, null, 0.5);
        }
        if (!dataMap.get(GraphParameter.FLOW_VELOCITY).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.FLOW_VELOCITY, null, 0.5);
        }
        if (!dataMap.get(GraphParameter.SEDIMENT_LOAD).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.SEDIMENT_LOAD, null, 1.0);
        }
        if (!dataMap.get(GraphParameter.SEDIMENT_VOLUME).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.SEDIMENT_VOLUME, null, 1.0);
        }
        if (!dataMap.get(GraphParameter.BULK_FLOW).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.BULK_FLOW, null, 1.0);
        }
        if (!dataMap.get(GraphParameter.SEDIMENT_CONCENTRATION).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.SEDIMENT_CONCENTRATION, null, 1.0);
        }
        
        if (!dataMap.get(GraphParameter.HUMIDITY).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.HUMIDITY, null, 1.0);
        }
        
        if (!dataMap.get(GraphParameter.AIR_PRESSURE).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.AIR_PRESSURE, null, 1.0);
        }
        
        if (!dataMap.get(GraphParameter.WIND_SPEED).isEmpty()) {
            addViewportCurves(plotLayout, dataMap, GraphParameter.WIND_SPEED, null, 1.0);
        }

        // When no viewport was added, the panel keeps its earlier components, and the title and
        // fonts are left unchanged.
        if (plotLayout.getViewportCount() > 0) {
            // Set the plot layout to the plot panel
            this.plotPanel.buildComponents(plotLayout);
            // Hidden after buildComponents, since the legend panel exists only once the components
            // are built.
            this.plotPanel.getLegendPanel().setVisible(false);

            this.plotPanel.setLabelFontSizes(10, 6, 10, 14);
            this.plotPanel.setTicFontSizes(10, 6, 10, 14);

            this.plotPanel.getTitlePanel().setFontSizes(12, 8, 12, 16);
            // baseTitle may be empty, for example with several computes spanning several junctions
            // and analysis names.
            this.plotPanel.setTitle(baseTitle);
        }
    }

    /**
     * Adds the temperature series either to a new half-size viewport on Y1 or to the given
     * viewport's Y2. The last-value rule inside runs the same way in both branches.
     */
    private void addTemperatureCurves(PlotLayout plotLayout, Map<GraphParameter, List<DataDisplayInfoSeries>> dataMap, ViewportLayout vrt) {
        LineStyler lineStyler = new LineStyler();
        // With no viewport given, temperatures get their own half-size viewport on the left axis.
        // vrt is null when there is no snow water equivalent viewport to share.
        if (vrt == null) {
            vrt = plotLayout.addViewport(0.5);
            for (int i = 0; i < dataMap.get(GraphParameter.TEMPERATURES).size(); i++) {
                DataDisplayInfoSeries dds = dataMap.get(GraphParameter.TEMPERATURES).get(i);
                double[] yvalues = dds.ydata;
                // For period-average series with at least two values, a last value equal to the
                // constant -3.4028235E38f is replaced by the value before it; for example, [5.0,
                // 6.0, that constant] becomes [5.0, 6.0, 6.0]. The length check keeps index length
                // - 2 valid, and the write changes dds.ydata itself.
                if (yvalues.length > 1 && dds.getYAxisType() == (DssDataType.PER_AVER.value()) && yvalues[yvalues.length - 1] == Float.valueOf(-3.4028235E38f).doubleValue()) {
                    yvalues[yvalues.length - 1] = yvalues[yvalues.length - 2];
                }
                vrt.addCurve("Y1", dds, lineStyler.styleFor(dds._timeSeries.type, GraphParameter.TEMPERATURES));
                vrt.setAxisLabel("Y1", dds.getYAxisName() + " (" + dds.yunits + ")");
            }

        } else {
            for (int i = 0; i < dataMap.get(GraphParameter.TEMPERATURES).size(); i++) {
                DataDisplayInfoSeries dds = dataMap.get(GraphParameter.TEMPERATURES).get(i);
                double[] yvalues = dds.ydata;
                if (yvalues.length > 1 && dds.getYAxisType() == (DssDataType.PER_AVER.value()) && yvalues[yvalues.length - 1] == Float.valueOf(-3.4028235E38f).doubleValue()) {
                    yvalues[yvalues.length - 1] = yvalues[yvalues.length - 2];
                }
                // In the shared viewport only the right-axis label is set, once per curve, so the
                // last temperature series decides it.
                vrt.addCurve("Y2", dds, lineStyler.styleFor(dds._timeSeries.type, GraphParameter.TEMPERATURES));
                vrt.setAxisLabel("Y2", dds.getYAxisName() + " (" + dds.yunits + ")");
            }
        }
    }

    /**
     * Add list of curves to a viewport in right axis of the viewport
     *
     * @param vrt viewport layout to add to
     * @param dataMap data map with parmeter keys and values to be added
     * @param par parameter key to pull data for
     * @param rightAxisName name of the right axis. null for no axis name.
     */
    private void addCurves(ViewportLayout vrt, Map<GraphParameter, List<DataDisplayInfoSeries>> dataMap, GraphParameter par, String rightAxisName) {

        // Puts every series of par on the right axis Y2 of an existing viewport; an empty list
        // adds nothing and leaves the axis unlabeled.
        LineStyler lineStyler = new LineStyler();

        for (int i = 0; i < dataMap.get(par).size(); i++) {
            DataDisplayInfoSeries dds = dataMap.get(par).get(i);
            vrt.addCurve("Y2", dds, lineStyler.styleFor(dds._timeSeries.type, par));

            if (rightAxisName != null && !(rightAxisName.isEmpty())) {
                vrt.setAxisName("Y2", rightAxisName); //set the axis name for each addition, in case this is not the first addition
            }
            // Set once per curve, so the last series' axis name and units form the final
            // right-axis label; empty units show as "()" here.
            vrt.setAxisLabel("Y2", dds.getYAxisName() + " (" + dds.yunits + ")");
        }
    }

    /**
     * Add a list of curves to the given plot layout as a new viewport
     *
     * @param plotLayout PlotLayout to add to
     * @param dataMap Map of data to be added. Operation will pull values by par key.
     * @param par the parameter key to use to pull data
     * @param leftAxisName left axis name
     * @param yViewportSize Percentage space of plot that viewport take
     */
    private ViewportLayout addViewportCurves(PlotLayout plotLayout, Map<GraphParameter, List<DataDisplayInfoSeries>> dataMap, GraphParameter par, String leftAxisName, double yViewportSize) {

        // Always adds a viewport, even when par has no series; the flow block relies on that.
        LineStyler lineStyler = new LineStyler();

        ViewportLayout vrt = plotLayout.addViewport(yViewportSize);

        for (int i = 0; i < dataMap.get(par).size(); i++) {
            DataDisplayInfoSeries dds = dataMap.get(par).get(i);
            vrt.addCurve("Y1", dds, lineStyler.styleFor(dds._timeSeries.type, par));

            if (leftAxisName != null && !(leftAxisName.isEmpty())) {
                vrt.setAxisName("Y1", leftAxisName); //set the axis name for each addition, in case this is not the first addition
            }
            // Only this method falls back to "unitless" when a series has empty units.
            String units = "unitless"; 
            if (!dds.yunits.isEmpty()) {
                units = dds.yunits;
            }
            // Set once per curve, so the last series in the group decides the left-axis label.
            vrt.setAxisLabel("Y1", dds.getYAxisName() + " (" + units + ")");
        }
        return vrt;
    }

    /**
     * Get the number of plot objects
     *
     * @return The number of plot objects.
     */
    public int getPlotObjectCount() {
        // Counts the plot objects in the panel as last built.
        return this.plotPanel.getPlotObjects().size();
    }

    @Override
    public boolean apply() {
        // No edits are held here, so applying always succeeds.
        return true;
    }

    /**
     * Convert time series container values and units to the time series display unit system.
     * @param tsc Time Series Container with values and units.
     */
    private void convertToSystemUnits(TimeSeriesContainer tsc) {
        // Lowercased once, so both the system lookup and the exact string tests in the two
        // branches compare lowercase text.
        String currentUnits = tsc.units.toLowerCase();
        int conSystem = HecDataConversion.getUnitSystem(currentUnits);

        // The first series converted while unitSystem is still 0 fixes the system for all later
        // series.
        if (unitSystem == 0) {
            unitSystem = conSystem;
        }

        // No change when the series already matches. System code 1 takes the English-to-metric
        // branch, and any other mismatched code takes the metric-to-English branch.
        if (conSystem == unitSystem) {
            return;
        } else if (conSystem == 1) {
            convertEnglishToMetric(currentUnits, tsc);
        } else {
            convertMetricToEnglish(currentUnits, tsc);
        }
    }

    private void convertMetricToEnglish(String currentUnits, TimeSeriesContainer tsc) {
        // Each branch converts values with HecDataConversion, then overwrites the units string so
        // the axis label shows the target unit; for example, "thou m2" data is converted and
        // relabeled "ACRE".
        if (currentUnits.compareTo("m") == 0) { // Most of the metric length units are "M"
            HecDataConversion.convertUnits(tsc, unitSystem);  // convert to feet.
            tsc.units = "FT";
        } else if (currentUnits.compareTo("thou m2") == 0) {
            HecDataConversion.convertUnits(tsc, unitSystem);  // conver to ACRE
            tsc.units = "ACRE";
        } else if (currentUnits.compareTo("thou m3") == 0) {
            HecDataConversion.convertUnits(tsc, unitSystem);  // convert to acre-feet
            tsc.units = "ACFT";
        } else if (currentUnits.compareTo("mm/mm") == 0) {
            tsc.units = "IN/IN";
        } else if (currentUnits.equalsIgnoreCase("tonne")) {
            tsc.units = "TONNES";
            HecDataConversion.convertUnits(tsc, unitSystem);  // TONNE to TONNES
        } else {
            // force the conversion for the remaining units
            HecDataConversion.convertUnits(tsc, unitSystem);
        }
    }

    private void convertEnglishToMetric(String currentUnits, TimeSeriesContainer tsc) {
        // After the library conversion the values are divided by 1000 to fit the "THOU M3" label;
        // for example, 1233.5 becomes 1.2335.
        if (currentUnits.compareTo("acft") == 0) {
            HecDataConversion.convertUnits(tsc, unitSystem);  // convert to M3
            for (int j = 0; j < tsc.numberValues; j++) {
                tsc.values[j] = tsc.values[j] / 1000.0;
            }
            tsc.units = "THOU M3";
        } else if (currentUnits.compareTo("acre") == 0) {
            HecDataConversion.convertUnits(tsc, unitSystem);  // convert to M2
            for (int j = 0; j < tsc.numberValues; j++) {
                tsc.values[j] = tsc.values[j] / 1000.0;
            }
            tsc.units = "THOU M2";
        } else if (currentUnits.compareTo("in/in") == 0) {
            tsc.units = "MM/MM";
        } else if (currentUnits.compareTo("ft") == 0) {
            HecDataConversion.convertUnits(tsc, unitSystem);  // convert to meters
            tsc.units = "M";
        } else if (currentUnits.equalsIgnoreCase("ton")) {
            tsc.units = "TONS";
            HecDataConversion.convertUnits(tsc, unitSystem);  // TON to TONS
        } else {
            HecDataConversion.convertUnits(tsc, unitSystem);  // force the conversion
        }

    }
}
