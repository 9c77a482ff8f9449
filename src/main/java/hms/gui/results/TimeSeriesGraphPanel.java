/*
 * Plots one element's cached time series on a single HEC graphics viewport. restoreFromCache picks
 * the result store for the compute type. layoutDefault takes the first series of each wanted kind,
 * converts it to the display unit system and adds it as a curve. Flow series go on the left Y1
 * axis and stage series on the right Y2 axis. When at least one curve exists, a titled PlotPanel
 * fills this panel, limited to the cache's time window.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.cache.SimulationResult;
import hms.cache.SourceState;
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
 * @see hms.gui.results.ElementGraph2
 */

public class TimeSeriesGraphPanel extends ElementGraph2 {
    
    public TimeSeriesGraphPanel (GraphOwner frame, ComputeBase project, String point,
        String variant, String description) {
           super(frame, project, point, variant, description);
    }

    
    //=====================================================================
    /**
     * Load the cached results for the current compute type.
     */
    
    @Override
    public SimulationResult restoreFromCache () {
        
        // The keys mirror the summary lookups, but the values come from runName, forecastName and
        // depthAreaName. FREQUENCY_ANALYSIS passes depthAreaName, runName, forecastName in that
        // order. An unlisted compute type returns null.
        SourceState cache = null;
        if (getComputeType().equals(ComputeType.RUN)) {
            cache = (SourceState) ProjectDataRegistry.getRunResults().
                get(project.getName(), runName, false);
        } else if (getComputeType().equals(ComputeType.TRIAL)) {
            cache = (SourceState) ProjectDataRegistry.getOptimizationResults().
                get(project.getName(), runName, false);
        } else if (getComputeType().equals(ComputeType.FORECAST)) {
            cache = (SourceState) ProjectDataRegistry.getForecastResults().
                get(project.getName(), forecastName, runName, false);
        } else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
            cache = (SourceState) ProjectDataRegistry.getDepthAreaResults().
                get(project.getName(), depthAreaName, runName, false);
        } else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            cache = (SourceState) ProjectDataRegistry.getFrequencyResults().
                get(project.getName(), depthAreaName, runName, forecastName, false);
        }

        return cache;
        
    }
    
    //=====================================================================
    /**
     * Create HEC Graphics2D objects from the results, add them to a plot sheet, and display
     * the results.
     */
    
    @Override
    public void layoutDefault () {

        // Add one or more viewports of time series data to a plot sheet
        
        PlotLayout sheet = new PlotLayout();    // the main unit of graphical display
        // With no toolbar and with a legend, the legend panel exists and later receives the titled
        // border.
        sheet.setHasToolbar(false);
        sheet.setHasLegend(true);

        // There is at most one viewport. The first series that has data creates it at weight 1.0,
        // and every later series reuses it.
        ViewportLayout viewPort = null;
        
        SimulationResult cache = restoreFromCache();
        // With no cached result nothing is added to this panel at all.
        if (cache == null) {
            return;
        }
        
        List allSeries = cache.getSeries(SeriesFilter.ALL);
        TimeSeriesContainer container;
        HmsTimeSeries dataState = null;

        // Main viewport of the plot, just bulk of it. Add any series that go on
        // the left Y axis.
        
        // --------------------------------------------------------------
        // Get observed Q and plot it
        
        container = new TimeSeriesContainer();
        // The scan stops at the first series whose kind matches, and only that one is read. Every
        // non-match resets dataState to null, so when nothing matches, or the list is empty,
        // dataState ends null and the container stays empty.
        for (int i = 0; i < allSeries.size(); i++) {
            dataState = (HmsTimeSeries) allSeries.get(i);
            
            if (dataState.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_FLOW))) {
                break;
            } else {
                dataState = null;
            }
        }
        
        if (dataState != null) {
            dataState.read(container, false);
        }
        // A series is plotted only when its container holds at least one defined value. An
        // all-missing series adds no curve and no viewport.
        if (FileUtil.countDefinedValues(container) > 0) {
            // Values are converted to the display unit system before the display series is built,
            // so the axis units label reflects the converted units.
            HecDataConversion.convertUnits(container, getUnitSystem());
            
            SeriesType type = SeriesType.create(SeriesKind.OBSERVED_FLOW);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariant(),
                getDepthAreaName(), getBasinName(), type);
            DataDisplayInfoSeries series = new DataDisplayInfoSeries(container, info);
            
            G2dLineProperties style = CurveFactory.getObservedStyle(getCache(), series.getName());
            viewPort = sheet.addViewport(1.0);
            viewPort.addCurve("Y1", series, style);
            // Each curve added to an axis rewrites that axis label. When several flow series are
            // present, the label of the last one added is the one shown.
            viewPort.setAxisLabel("Y1", series.getYAxisName() + " (" + series.yunits + ")");
        }

        
        // --------------------------------------------------------------
        int seq = 1;

        // Get outflow Q and plot it.
        
        container = new TimeSeriesContainer();
        for (int i = 0; i < allSeries.size(); i++) {
            dataState = (HmsTimeSeries) allSeries.get(i);
            if (dataState.getDataState().equals(SeriesType.create(SeriesKind.OUTFLOW))) {
                break;
            } else {
                dataState = null;
            }
        }
        if (dataState != null) {
            dataState.read(container, false);
        }
        if (FileUtil.countDefinedValues(container) > 0) {
            HecDataConversion.convertUnits(container, getUnitSystem());
            
            SeriesType type = SeriesType.create(SeriesKind.OUTFLOW);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariant(),
                getDepthAreaName(), getBasinName(), type);
            DataDisplayInfoSeries series = new DataDisplayInfoSeries(container, info);
            
            G2dLineProperties style;
            style = CurveFactory.getBlueStyle(getCache(), seq++, DssDataType.fromString(container.getType()), series.getName());

            // The viewport is created here only when observed flow produced no curve.
            if (viewPort == null) {
                viewPort = sheet.addViewport(1.0);
            }
            viewPort.addCurve("Y1", series, style);
            viewPort.setAxisLabel("Y1", series.getYAxisName() + " (" + series.yunits + ")");
        }

        
        //--------------------------------------------------------------
        // Get simulated Q and plot it, for forecasts only.
        
        if (getComputeType().equals(ComputeType.FORECAST)) {
            // Simulated flow is looked for only in FORECAST results. The same first-match read and
            // defined-value check apply.
            container = new TimeSeriesContainer();
            for (int i = 0; i < allSeries.size(); i++) {
                dataState = (HmsTimeSeries) allSeries.get(i);
                if (dataState.getDataState().equals(SeriesType.create(SeriesKind.SIMULATED_FLOW))) {
                    break;
                } else {
                    dataState = null;
                }
            }
            if (dataState != null) {
                dataState.read(container, false);
            }
            if (FileUtil.countDefinedValues(container) > 0) {
                HecDataConversion.convertUnits(container, getUnitSystem());
                
                SeriesType type = SeriesType.create(SeriesKind.SIMULATED_FLOW);
                DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariant(),
                    getDepthAreaName(), getBasinName(), type);
                DataDisplayInfoSeries series = new DataDisplayInfoSeries(container, info);

                G2dLineProperties style;
                style = CurveFactory.getBlueStyle(getCache(), seq++, DssDataType.fromString(container.getType()), series.getName());

                if (viewPort == null) {
                    viewPort = sheet.addViewport(1.0);
                }
                viewPort.addCurve("Y1", series, style);
                viewPort.setAxisLabel("Y1", series.getYAxisName() + " (" + series.yunits + ")");
            }
        }

        
        //--------------------------------------------------------------
        // Get stage and plot it, on the right axis
        
        container = new TimeSeriesContainer();
        for (int i = 0; i < allSeries.size(); i++) {
            dataState = (HmsTimeSeries) allSeries.get(i);
            if (dataState.getDataState().equals(SeriesType.create(SeriesKind.STAGE))) {
                break;
            } else {
                dataState = null;
            }
        }
        if (dataState != null) {
            dataState.read(container, false);
        }
        if (FileUtil.countDefinedValues(container) > 0) {
            HecDataConversion.convertUnits(container, getUnitSystem());
            
            SeriesType type = SeriesType.create(SeriesKind.STAGE);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariant(),
                getDepthAreaName(), getBasinName(), type);
            DataDisplayInfoSeries series = new DataDisplayInfoSeries(container, info);
            
            // Stage goes on the right-hand Y2 axis of the viewport, which is created here when no
            // flow section above created it.
            if (viewPort == null) {
                viewPort = sheet.addViewport(1.0);
            }
            // Stage always uses the orange style at index 2, whatever seq has reached.
            viewPort.addCurve("Y2", series, CurveFactory.getOrangeStyle(getCache(), 2, series.getName()));
            viewPort.setAxisLabel("Y2", series.getYAxisName() + " (" + series.yunits + ")");
        }

        
        // --------------------------------------------------------------
        // Get observed stage and plot it, on the right axis.
        
        container = new TimeSeriesContainer();
        for (int i = 0; i < allSeries.size(); i++) {
            dataState = (HmsTimeSeries) allSeries.get(i);
            if (dataState.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_STAGE))) {
                break;
            } else {
                dataState = null;
            }
        }
        if (dataState != null) {
            dataState.read(container, false);
        }
        if (FileUtil.countDefinedValues(container) > 0) {
            HecDataConversion.convertUnits(container, getUnitSystem());
            
            SeriesType type = SeriesType.create(SeriesKind.OBSERVED_STAGE);
            DataDisplayInfo info = new DataDisplayInfo(getComputeType(), getProjectName(), getVariant(),
                getDepthAreaName(), getBasinName(), type);
            DataDisplayInfoSeries series = new DataDisplayInfoSeries(container, info);
            
            if (viewPort == null) {
                viewPort = sheet.addViewport(1.0);
            }
            // Observed stage shares the Y2 axis with computed stage and is drawn with the observed
            // white-fill style.
            viewPort.addCurve("Y2", series, CurveFactory.getObservedWhiteFillStyle(getCache(), series.getName()));
            viewPort.setAxisLabel("Y2", series.getYAxisName() + " (" + series.yunits + ")");
        }
        
        //--------------------------------------------------------------
        
        // Build the graph component and set its title.
        
        if (sheet.getViewportCount() > 0) {
            
            // graph is assigned only inside this block. All later uses of graph must stay behind
            // the viewport-count check below, or they would touch an unbuilt or stale panel.
            graph = new PlotPanel();
            graph.setIgnorePopupPlotEvents(true);
            graph.buildComponents(sheet);
            String legendTitle = getLegendTitle();
            graph.getLegendPanel().
                setBorder(BorderFactory.createTitledBorder(legendTitle));

            // Every title branch sets the same font sizes. Only the message key and its arguments
            // differ: RUN and TRIAL use basin and project; FORECAST adds the variant when it is
            // non-empty; DEPTH_AREA adds the depth-area name; FREQUENCY_ANALYSIS adds both variant
            // and depth-area name.
            if (getComputeType().equals(ComputeType.RUN)) {
                String prt = Messages.getText("SrcGraph_PanelTitle_Run");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(prt, new Object[]{getBasinName(), getProjectName()}));

            } else if (getComputeType().equals(ComputeType.TRIAL)) {
                String prt = Messages.getText("SrcGraph_PanelTitle_Opt");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(prt, new Object[]{getBasinName(), getProjectName()}));

            } else if (getComputeType().equals(ComputeType.FORECAST)) {
                if (getVariant().length() > 0) {
                    String prt = Messages.getText("SrcGraph_PanelTitle_ForVar");
                    graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                    graph.setTitle(MessageFormat.format(prt, new Object[]{getBasinName(), getVariant(), getProjectName()}));

                } else {
                    String prt = Messages.getText("SrcGraph_PanelTitle_For");
                    graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                    graph.setTitle(MessageFormat.format(prt, new Object[]{getBasinName(), getProjectName()}));
                }

            } else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
                String prt = Messages.getText("SrcGraph_PanelTitle_Daa");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(prt, new Object[]{getBasinName(), getDepthAreaName(), getProjectName()}));

            } else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                String prt = Messages.getText("SrcGraph_PanelTitle_Fac");
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(MessageFormat.format(prt, new Object[]{getBasinName(), getVariant(), getDepthAreaName(), getProjectName()}));
            }
        }
        
        // With no curves the method ends here and this panel stays empty.
        if (sheet.getViewportCount() == 0) {
            return;
        }
        graph.setLabelFontSizes(12, 8, 12, 16);
        graph.setTicFontSizes(12, 8, 12, 16);
        // The visible time range is the cache's start and end time. It does not come from the
        // plotted data, so a series may be clipped or padded.
        setTimeWindow(cache.getStartTime(), cache.getEndTime());

        addMarkers();

        // Finally, set a layout manager and add the graph container to it.
        
        setLayout(new BorderLayout());
        add(graph, BorderLayout.CENTER);
        // getParent() is dereferenced, so this panel must already be inside a container when
        // layoutDefault runs. The graph starts at the parent's full width and height.
        graph.setBounds(0, 0, getParent().getWidth(), getParent().getHeight());
        graph.paintGfx();
        
    }

}
