/*
 * Builds the plot for one reach element's results. restoreFromCache picks the results registry
 * that matches the project's compute type and returns the cached reach state. layoutDefault calls
 * it first, then searches that state's series for observed flow, outflow, simulated flow
 * (forecasts only), combined inflow, stage and observed stage, in that order. Each series with
 * defined values is converted to the view's unit system and added to one shared viewport, with
 * flows on the Y1 axis and stages on Y2. The finished PlotPanel is titled by compute type, given
 * the result's time window and placed in the centre of this component.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.cache.ReachState;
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

/** Displays a graph of flow and stage results for a reach element. */
public class ReachGraphView extends ElementGraph2 {

	/**
	 * Only hands its arguments to ElementGraph2; no results are fetched until layoutDefault runs.
	 */
	public ReachGraphView(
		GraphOwner owner,
		ComputeBase project,
		String variant,
		String point,
		String scenario) {
		super(owner, project, variant, point, scenario);
	}

	/**
	 * Each compute type keys its lookup differently: a run or trial by project and run name, a
	 * forecast also by forecast name, a depth-area analysis by depth-area name, and a frequency
	 * analysis by depth-area, run and forecast names. Any other compute type returns null, and a
	 * cached result that is not a ReachState fails the cast with a ClassCastException.
	 */
	@Override
	public SimulationResult restoreFromCache() {
		ReachState cache = null;
		if (projectComputeType().equals(ComputeType.RUN)) {
			cache =
				(ReachState) ProjectDataRegistry
					.getRunResults()
					.findResult(project.getName(), runName, false);
		} else if (projectComputeType().equals(ComputeType.TRIAL)) {
			cache =
				(ReachState) ProjectDataRegistry
					.getOptimizationResults()
					.lookupResult(project.getName(), runName, false);
		} else if (projectComputeType().equals(ComputeType.FORECAST)) {
			cache =
				(ReachState) ProjectDataRegistry
					.getForecastResults()
					.findResult(
						project.getName(),
						forecastName,
						runName,
						false);
		} else if (projectComputeType().equals(ComputeType.DEPTH_AREA)) {
			cache =
				(ReachState) ProjectDataRegistry
					.getDepthAreaResults()
					.lookupResult(
						project.getName(),
						depthAreaName,
						runName,
						false);
		} else if (projectComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
			cache =
				(ReachState) ProjectDataRegistry
					.getFrequencyResults()
					.lookupResult(
						project.getName(),
						depthAreaName,
						runName,
						forecastName,
						false);
		}
		return cache;
	}

	@Override
	public void layoutDefault() {
		PlotLayout modelGraph = new PlotLayout();
		modelGraph.setHasToolbar(false);
		modelGraph.setHasLegend(true);
		
		// Stays null until the first series with defined values creates the single viewport, with
		// weight 1.0, that every later curve shares.
		ViewportLayout viewport = null;

		SimulationResult data = restoreFromCache();
		// With no cached result for the current compute type, nothing is laid out or added to this
		// component.
		if (data == null) return;

		List series = data.getSeries(SeriesFilter.ALL);
		HmsTimeSeries component=null;

		// -- observed flow
		int idx = 0;
		TimeSeriesContainer observed =
			new TimeSeriesContainer();
		// Setting component back to null on each miss means that after the loop it holds the first
		// OBSERVED_FLOW series or null, never a series left over from an earlier search; the same
		// pattern repeats for each series kind below.
		for (idx = 0; idx < series.size(); idx++) {
			HmsTimeSeries sc = (HmsTimeSeries) series.get(idx);
			if (sc.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_FLOW))) {
				component = sc;
				break;
			}
			component = null;
		}
		if (component != null) component.read(observed, false);
		// A series that is missing, or that was read but has no defined values, is skipped, so an
		// empty container never gets a curve or an axis label.
		if (FileUtil.countDefinedValues(observed)> 0) {
			// Converted in place before it is wrapped for display, so the plotted values and the
			// units in the axis label are in the view's unit system.
			HecDataConversion.convertUnits(observed,getUnitSystem());
			SeriesType st = SeriesType.create(SeriesKind.OBSERVED_FLOW);

			DataDisplayInfo dd =
				new DataDisplayInfo(
					projectComputeType(),
					getProjectName(),
					getForecastKey(),
					getDepthAreaName(),
					getSourceKey(),
					st);
			DataDisplayInfoSeries tscdi = new DataDisplayInfoSeries(observed, dd);
			G2dLineProperties lp =
				CurveFactory.getObservedStyle(getCache(), tscdi.getName());
			// Whichever section first finds data creates the viewport; the later sections create
			// it only while it is still null.
			viewport = modelGraph.addViewport(1.0);
			viewport.addCurve("Y1", tscdi, lp);
			viewport.setAxisLabel("Y1", tscdi.getYAxisName() + " (" + tscdi.yunits + ")");
		}

		// -- outflow
		int color = 1;
		// series1 is reused: it holds outflow here, is replaced by simulated flow in forecasts,
		// and is then replaced by stage and by observed stage.
		TimeSeriesContainer series1 =
			new TimeSeriesContainer(); // outflow
		for (idx = 0; idx < series.size(); idx++) {
			HmsTimeSeries sc = (HmsTimeSeries) series.get(idx);
			if (sc.getDataState().equals(SeriesType.create(SeriesKind.OUTFLOW))) {
				component = sc;
				break;
			}
			component = null;
		}
		if (component != null) component.read(series1, false);
        if (FileUtil.countDefinedValues(series1)> 0) {
        	HecDataConversion.convertUnits(series1, getUnitSystem());
        	SeriesType st = SeriesType.create(SeriesKind.OUTFLOW);

        	DataDisplayInfo dd =
        		new DataDisplayInfo(
        			projectComputeType(),
        			getProjectName(),
					getForecastKey(),
        			getDepthAreaName(),
					getSourceKey(),
        			st);
        	DataDisplayInfoSeries tscdi = new DataDisplayInfoSeries(series1, dd);
        	// color advances only when a blue curve is actually added. In a run with outflow and
        	// combined inflow, those curves get 1 and 2. In a forecast that also has simulated
        	// flow, they get 1, 2 and 3.
        	final G2dLineProperties lp =
        		CurveFactory.getBlueStyle(getCache(), color++, DssDataType.fromString(series1.getType()), tscdi.getName());
        	if (null == viewport) viewport = modelGraph.addViewport(1.0);
        	viewport.addCurve("Y1", tscdi, lp);
        	viewport.setAxisLabel("Y1", tscdi.getYAxisName() + " (" + tscdi.yunits + ")");
        }

		// -- simulated
		if (projectComputeType().equals(ComputeType.FORECAST)) {
			// Simulated flow is only looked up for forecast results; for other compute types
			// series1 still holds the outflow container when combined inflow is styled.
			series1 = new TimeSeriesContainer(); // simulated

			for (idx = 0; idx < series.size(); idx++) {
				HmsTimeSeries sc = (HmsTimeSeries) series.get(idx);
				if (sc
					.getDataState()
					.equals(SeriesType.create(SeriesKind.SIMULATED_FLOW))) {
					component = sc;
					break;
				}
				component = null;
			}
			if (component != null) component.read(series1, false);
	        if (FileUtil.countDefinedValues(series1)> 0) {
	        	HecDataConversion.convertUnits(series1, getUnitSystem());
	        	SeriesType st = SeriesType.create(SeriesKind.SIMULATED_FLOW);

				DataDisplayInfo dd =
					new DataDisplayInfo(
						projectComputeType(),
						getProjectName(),
						getForecastKey(),
						getDepthAreaName(),
						getSourceKey(),
						st);
				DataDisplayInfoSeries tscdi = new DataDisplayInfoSeries(series1, dd);
	            final G2dLineProperties lp =
                        CurveFactory.getBlueStyle(getCache(), color++,DssDataType.fromString(series1.getType()), tscdi.getName());
	            if (null == viewport) viewport = modelGraph.addViewport(1.0);
	            viewport.addCurve("Y1", tscdi, lp);
	            viewport.setAxisLabel("Y1", tscdi.getYAxisName() + " (" + tscdi.yunits + ")");
			}
 		}

		// -- combined inflow
		TimeSeriesContainer inflow = new TimeSeriesContainer(); // combined inflow
		for (idx = 0; idx < series.size(); idx++) {
			HmsTimeSeries sc = (HmsTimeSeries) series.get(idx);
			if (sc
				.getDataState()
				.equals(SeriesType.create(SeriesKind.COMBINED_INFLOW))) {
				component = sc;
				break;
			}
			component = null;
		}
		if (component != null) component.read(inflow, false);
        if (FileUtil.countDefinedValues(inflow)> 0) {
        	HecDataConversion.convertUnits(inflow, getUnitSystem());
        	SeriesType st = SeriesType.create(SeriesKind.COMBINED_INFLOW);

	        DataDisplayInfo dd =
		        new DataDisplayInfo(
				        projectComputeType(),
				        getProjectName(),
						getForecastKey(),
				        getDepthAreaName(),
						getSourceKey(),
				        st);
            DataDisplayInfoSeries tscdi = new DataDisplayInfoSeries(inflow, dd);
	        // line style takes the data type of the previous flow series
	        final G2dLineProperties lp =
        		CurveFactory.getBlueStyle(getCache(), color++, DssDataType.fromString(series1.getType()), tscdi.getName());
            if (null == viewport) viewport = modelGraph.addViewport(1.0);
            // No axis label is set for combined inflow, so Y1 keeps any label that an earlier flow
            // curve set.
            viewport.addCurve("Y1", tscdi, lp);
        }

		// -- stage
		series1 = new TimeSeriesContainer(); // stage
		for (idx = 0; idx < series.size(); idx++) {
			HmsTimeSeries sc = (HmsTimeSeries) series.get(idx);
			if (sc.getDataState().equals(SeriesType.create(SeriesKind.STAGE))) {
				component = sc;
				break;
			}
			component = null;
		}
		if (component != null) component.read(series1, false);
        if (FileUtil.countDefinedValues(series1)>0) {
        	HecDataConversion.convertUnits(series1, getUnitSystem());
        	SeriesType st = SeriesType.create(SeriesKind.STAGE);

	        DataDisplayInfo dd =
		        new DataDisplayInfo(
				        projectComputeType(),
				        getProjectName(),
						getForecastKey(),
				        getDepthAreaName(),
						getSourceKey(),
				        st);
            DataDisplayInfoSeries tscdi = new DataDisplayInfoSeries(series1, dd);
            // Stage uses a fixed style index of 2 instead of the color counter, and goes on the Y2
            // axis so stages get their own scale beside the flows.
            final G2dLineProperties lp = CurveFactory.getOrangeStyle(getCache(), 2, tscdi.getName());
            if (null == viewport) viewport = modelGraph.addViewport(1.0);
            viewport.addCurve("Y2", tscdi, lp);
            viewport.setAxisLabel(
                "Y2", tscdi.getYAxisName() + " (" + tscdi.yunits + ")");
        }

		// -- observed stage
		series1 = new TimeSeriesContainer();
		for (idx = 0; idx < series.size(); idx++) {
			HmsTimeSeries sc = (HmsTimeSeries) series.get(idx);
			if (sc.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_STAGE))) {
				component = sc;
				break;
			}
			component = null;
		}
		if (component!= null) component.read(series1, false);
		if (FileUtil.countDefinedValues(series1)> 0) {
			HecDataConversion.convertUnits(series1,getUnitSystem());
			SeriesType st = SeriesType.create(SeriesKind.OBSERVED_STAGE);

			DataDisplayInfo dd =
				new DataDisplayInfo(
					projectComputeType(),
					getProjectName(),
					getForecastKey(),
					getDepthAreaName(),
					getSourceKey(),
					st);
			DataDisplayInfoSeries tscdi = new DataDisplayInfoSeries(series1, dd);
			final G2dLineProperties lp = CurveFactory.getObservedWhiteFillStyle(getCache(), tscdi.getName());
			if (null == viewport) viewport = modelGraph.addViewport(1.0);
			// Observed stage shares the Y2 axis with simulated stage, drawn in the observed
			// white-fill style.
			viewport.addCurve("Y2", tscdi, lp);
			viewport.setAxisLabel("Y2", tscdi.getYAxisName() + " (" + tscdi.yunits + ")");
		}

		// The panel is built and titled only when at least one curve was added; the legend gets a
		// titled border, and the panel title pattern is chosen by compute type.
		if (modelGraph.getViewportCount() > 0) {
			graph = new PlotPanel();
			graph.setIgnorePopupPlotEvents(true);
			graph.buildComponents(modelGraph);

			String title = getLegendTitle();
			graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(title));
			// MessageFormat fills each pattern in argument order: for a run, {0} takes the source
			// key and {1} the project name.
			if (projectComputeType().equals(ComputeType.RUN)) {
				title = Messages.getText("RchGraph_PanelTitle_Run");
				title = MessageFormat.format(title, new Object[] { getSourceKey(), getProjectName()});
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(title);
			} else if (projectComputeType().equals(ComputeType.TRIAL)) {
				title = Messages.getText("RchGraph_PanelTitle_Opt");
				title = MessageFormat.format(title, new Object[] { getSourceKey(), getProjectName()});
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(title);
			} else if (projectComputeType().equals(ComputeType.FORECAST)) {
				// A forecast with a non-empty forecast key uses a three-argument pattern with the
				// key in {1}; an empty key falls back to the two-argument pattern.
				if (getForecastKey().length()>0) {
					title = Messages.getText("RchGraph_PanelTitle_ForVar");
					title =	MessageFormat.format(title, new Object[] { getSourceKey(), getForecastKey(), getProjectName()});
					graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
					graph.setTitle(title);
				} else {
					title = Messages.getText("RchGraph_PanelTitle_For");
					title = MessageFormat.format(title, new Object[] { getSourceKey(), getProjectName()});
					graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
					graph.setTitle(title);
				}
			} else if (projectComputeType().equals(ComputeType.DEPTH_AREA)) {
				title = Messages.getText("RchGraph_PanelTitle_Daa");
				title = MessageFormat.format(title, new Object[] { getSourceKey(), getDepthAreaName(), getProjectName()});
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(title);
			} else if (projectComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
				// Frequency analysis passes four arguments: source key, forecast key, depth-area
				// name and project name.
				title = Messages.getText("RchGraph_PanelTitle_Fac");
				title = MessageFormat.format(title, new Object[] { getSourceKey(), getForecastKey(), getDepthAreaName(), getProjectName() });
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(title);
			}
		}
		graph.setLabelFontSizes(12, 8, 12, 16);
		graph.setTicFontSizes(12, 8, 12, 16);

		// The plot's time window runs from the cached result's start time to its end time.
		setTimeWindow(data.getStartTime(), data.getEndTime());
		addMarkers();

		this.setLayout(new BorderLayout());
		this.add(graph, BorderLayout.CENTER);
		// Sizing reads getParent(), so layoutDefault must run after this view has been added to a
		// container; the graph takes the parent's full width and height before it paints.
		graph.setBounds(0, 0, this.getParent().getWidth(), this.getParent().getHeight());
		graph.paintGfx();
	}
}
