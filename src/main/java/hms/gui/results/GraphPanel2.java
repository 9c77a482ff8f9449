/*
 * Plots one computed element's results as a precipitation and loss viewport above a flow and stage
 * viewport. layoutDefault fetches the cached simulation result for the current compute type
 * through restoreFromCache, then hands all of that result's series to plotSeries. plotSeries scans
 * the list once for each series kind and reads the first match into a container. It converts units
 * and adds a curve only when that container holds defined values. It then builds the PlotPanel and
 * titles it by compute type, and layoutPanel either embeds the panel or reports that nothing could
 * be plotted.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

public class GraphPanel2 extends ElementGraph2 {
	public GraphPanel2(hms.gui.GraphOwner caller, ComputeBase project, String definingName, String definingDepth, String description) {
		super(caller, project, definingName, definingDepth, description);
	}

	// This graph reads the run's name as getElementName and the element's as getForecastName.
	@Override
	public String getElementName() {
		// Returns the base class's project name; the title patterns in plotSeries receive this as
		// their element argument.
		return this.getProjectName();
	}

	@Override
	public String getForecastName() {
		// runName is also the name every flow and stage search matches against bPart, so titles
		// and filtering use the same value.
		return this.runName;
	}

	@Override
	public void layoutDefault() {
		hms.cache.SimulationResult result = restoreFromCache();
		// SeriesFilter.ALL passes every series of the result on, and plotSeries does its own
		// filtering by kind.
		List<HmsTimeSeries> seriesList = result.getSeries(SeriesFilter.ALL);
		this.plotSeries(result, seriesList);
	}

	@Override
	public hms.cache.SimulationResult restoreFromCache() {
		// Picks the results registry that matches the compute type and looks the element up by
		// project name and runName. Forecast, depth-area and frequency lookups add forecastName or
		// depthAreaName as a key. The result stays null when the type matches none of the five
		// branches.
		hms.cache.SimulationResult result = null;
		if (this.getComputeType().equals(ComputeType.RUN)) {
			result = ProjectDataRegistry.getRunResults().getElement(this.project.getName(), this.runName, false);
		} else if (this.getComputeType().equals(ComputeType.TRIAL)) {
			result = ProjectDataRegistry.getOptimizationResults().getTrialElement(this.project.getName(), this.runName, false);
		} else if (this.getComputeType().equals(ComputeType.FORECAST)) {
			result = ProjectDataRegistry.getForecastResults().getElement(this.project.getName(), this.forecastName, this.runName, false);
		} else if (this.getComputeType().equals(ComputeType.DEPTH_AREA)) {
			result = ProjectDataRegistry.getDepthAreaResults().getDepthAreaElement(this.project.getName(), this.depthAreaName, this.runName, false);
		} else if (this.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
			// Frequency analysis keys on both depthAreaName and forecastName, in that order after
			// the project name, with runName between them.
			result = ProjectDataRegistry.getFrequencyResults().getElement(this.project.getName(), this.depthAreaName, this.runName, this.forecastName, false);
		}
		return result;
	}

	/**
	 * Builds a PlotLayout with at most two viewports, one for precipitation and loss and one for
	 * flow, baseflow and stage. Every block reuses the shared series and dataType variables, so
	 * each search loop must leave series null unless it hit a match; the null test after each loop
	 * depends on that. A curve, and any viewport it needs, is added only when countDefinedValues
	 * is positive.
	 */
	private void plotSeries(hms.cache.SimulationResult result, List<HmsTimeSeries> seriesList) {
		PlotLayout pl = new PlotLayout();
		pl.setHasToolbar(false);
		pl.setHasLegend(true);
		ViewportLayout precipVpl = null;
		ViewportLayout flowVpl = null;
		HmsTimeSeries series = null;
		hms.model.data.SeriesType dataType = null;
		TimeSeriesContainer precip = new TimeSeriesContainer();
		// Incremental precipitation is plotted when the program settings ask for it, else cumulative.
		// A non-matching series is reset to null, so after the loop series is non-null only on a match.
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (ProjectDataRegistry.getSettings().isUseIncrementalPrecipInPlots()) {
				if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.INCREMENTAL_PRECIP))) {
					dataType = series.getDataState();
					break;
				} else
					series = null;
			} else {
				if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.CUMULATIVE_PRECIP))) {
					dataType = series.getDataState();
					break;
				} else
					series = null;
			}
		}
		// Only the precipitation and loss series are shifted by offsetStartTime before reading;
		// the flow and stage series are read with their stored times.
		if (series != null) {
			this.offsetStartTime(series);
			series.read(precip, false);
		}
		if (hms.util.FileUtil.countDefinedValues(precip) > 0) {
			HecDataConversion.convertUnits(precip, getUnitSystem());
			// dataType holds the state found by the search loop, so the display info names
			// incremental or cumulative precipitation to match what was read.
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(precip, info);
			// Precipitation takes style slot 0 and loss slot 1 in the same viewport; the DSS data
			// type parsed from the container's type string is passed to the style.
			G2dLineProperties p = CurveFactory.getDarkBlueStyle(this.getCache(), 0,
					DssDataType.fromString(precip.getType()), ddSeries.getName());
			// precipVpl is created here, or by the loss block when precipitation had no data.
			precipVpl = pl.addViewport(0.5);
			precipVpl.addCurve("Y1", ddSeries, p);
			precipVpl.setAxisLabel("Y1", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
		}
		// loss
		TimeSeriesContainer loss = new TimeSeriesContainer();
		// Uses the same setting as precipitation: PRECIP_LOSS for incremental, CUMULATIVE_LOSS
		// otherwise.
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (ProjectDataRegistry.getSettings().isUseIncrementalPrecipInPlots()) {
				if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.PRECIP_LOSS))) {
					dataType = series.getDataState();
					break;
				} else
					series = null;
			} else {
				if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.CUMULATIVE_LOSS))) {
					dataType = series.getDataState();
					break;
				} else
					series = null;
			}
		}
		if (series != null) {
			this.offsetStartTime(series);
			series.read(loss, false);
		}
		if (hms.util.FileUtil.countDefinedValues(loss) > 0) {
			HecDataConversion.convertUnits(loss, getUnitSystem());
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(loss, info);
			G2dLineProperties p = CurveFactory.getRedFilledStyle(this.getCache(), 1,
					DssDataType.fromString(loss.getType()), ddSeries.getName());
			// Loss is drawn into the precipitation viewport, which it creates when precipitation had none.
			if (precipVpl == null) {
				precipVpl = pl.addViewport(0.5);
				// When loss creates the viewport it must also set the Y1 label, because the
				// precipitation block that normally sets it added nothing.
				precipVpl.setAxisLabel("Y1", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
			}
			precipVpl.addCurve("Y1", ddSeries, p);
		}
		// observed flow
		TimeSeriesContainer obsFlow = new TimeSeriesContainer();
		// Unlike the precipitation and loss searches, this search and every later one skips series
		// whose bPart differs from runName, ignoring case. Each skip resets series to null, so a
		// skipped last entry cannot leave a stale match.
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (!series.bPart().equalsIgnoreCase(this.runName)) {
				series = null;
				continue;
			}
			if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OBSERVED_FLOW))) {
				break;
			} else
				series = null;
		}
		if (series != null)
			series.read(obsFlow, false);
		if (hms.util.FileUtil.countDefinedValues(obsFlow) > 0) {
			HecDataConversion.convertUnits(obsFlow, getUnitSystem());
			// These loops do not record the matched state, so dataType is set to the searched kind
			// directly.
			dataType = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OBSERVED_FLOW);
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(obsFlow, info);
			G2dLineProperties p = CurveFactory.getObservedStyle(this.getCache(), ddSeries.getName());
			// Observed flow is the first flow block, so it adds the flow viewport without
			// checking; the later flow blocks add to that viewport or create it.
			flowVpl = pl.addViewport(1.0);
			flowVpl.addCurve("Y1", ddSeries, p);
			flowVpl.setAxisLabel("Y1", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
		}
		// hydrologic element outflow (simulated) or
		// reach outflow(simulated)
		int pos = 1;
		TimeSeriesContainer dr1 = new TimeSeriesContainer();
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (!series.bPart().equalsIgnoreCase(this.runName)) {
				series = null;
				continue;
			}
			if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OUTFLOW))) {
				break;
			} else
				series = null;
		}
		if (series != null)
			series.read(dr1, false);
		if (hms.util.FileUtil.countDefinedValues(dr1) > 0) {
			HecDataConversion.convertUnits(dr1, getUnitSystem());
			dataType = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OUTFLOW);
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(dr1, info);
			G2dLineProperties p = CurveFactory.getBlueStyle(this.getCache(), pos++,
					DssDataType.fromString(dr1.getType()), ddSeries.getName());
			if (flowVpl == null)
				flowVpl = pl.addViewport(1.0);
			flowVpl.addCurve("Y1", ddSeries, p);
			// This replaces any Y1 label set by the observed-flow block.
			flowVpl.setAxisLabel("Y1", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
		}
		if (this.getComputeType().equals(ComputeType.FORECAST)) {
			// dr1 gets a fresh container because the previous one is held by the outflow curve's
			// DataDisplayInfoSeries. Only forecast runs look for a simulated-flow series.
			dr1 = new TimeSeriesContainer();
			for (int i = 0; i < seriesList.size(); ++i) {
				series = seriesList.get(i);
				if (!series.bPart().equalsIgnoreCase(this.runName)) {
					series = null;
					continue;
				}
				if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.SIMULATED_FLOW))) {
					break;
				} else
					series = null;
			}
			if (series != null)
				series.read(dr1, false);
			if (hms.util.FileUtil.countDefinedValues(dr1) > 0) {
				HecDataConversion.convertUnits(dr1, getUnitSystem());
				dataType = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.SIMULATED_FLOW);
				DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
						this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
				DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(dr1, info);
				G2dLineProperties p = CurveFactory.getBlueStyle(this.getCache(), pos++,
						DssDataType.fromString(dr1.getType()), ddSeries.getName());
				if (flowVpl == null)
					flowVpl = pl.addViewport(1.0);
				flowVpl.addCurve("Y1", ddSeries, p);
				flowVpl.setAxisLabel("Y1", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
			}
		}
		// reach baseflow (simulated)
		TimeSeriesContainer obsFlow1 = new TimeSeriesContainer();
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (!series.bPart().equalsIgnoreCase(this.runName)) {
				series = null;
				continue;
			}
			if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.BASEFLOW))) {
				break;
			} else
				series = null;
		}
		if (series != null)
			series.read(obsFlow1, false);
		if (hms.util.FileUtil.countDefinedValues(obsFlow1) > 0) {
			HecDataConversion.convertUnits(obsFlow1, getUnitSystem());
			dataType = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.BASEFLOW);
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(obsFlow1, info);
			// Baseflow uses style slot 2 and stays on Y1 with the flows. It labels Y1 only when it
			// is the block that created the viewport.
			G2dLineProperties p = CurveFactory.getDarkRedStyle(this.getCache(), 2,
					DssDataType.fromString(obsFlow1.getType()), ddSeries.getName());
			// Baseflow and stage create the flow viewport when no earlier flow series had data;
			// observed stage adds to the existing flow viewport.
			if (flowVpl == null) {
				flowVpl = pl.addViewport(1.0);
				flowVpl.setAxisLabel("Y1", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
			}
			flowVpl.addCurve("Y1", ddSeries, p);
		}
		// reach stage (simulated)
		TimeSeriesContainer reachStage = new TimeSeriesContainer();
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (!series.bPart().equalsIgnoreCase(this.runName)) {
				series = null;
				continue;
			}
			if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.STAGE))) {
				break;
			} else
				series = null;
		}
		if (series != null)
			series.read(reachStage, false);
		if (hms.util.FileUtil.countDefinedValues(reachStage) > 0) {
			HecDataConversion.convertUnits(reachStage, getUnitSystem());
			dataType = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.STAGE);
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(reachStage, info);
			G2dLineProperties p = CurveFactory.getOrangeStyle(this.getCache(), 2, ddSeries.getName());
			if (flowVpl == null)
				flowVpl = pl.addViewport(1.0);
			// Simulated stage goes on the Y2 axis of the flow viewport, so it has its own axis and
			// label apart from the flows on Y1.
			flowVpl.addCurve("Y2", ddSeries, p);
			flowVpl.setAxisLabel("Y2", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
		}
		// observed stage
		TimeSeriesContainer obsStage = new TimeSeriesContainer();
		for (int i = 0; i < seriesList.size(); ++i) {
			series = seriesList.get(i);
			if (!series.bPart().equalsIgnoreCase(this.runName)) {
				series = null;
				continue;
			}
			if (series.getDataState().equals(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OBSERVED_STAGE))) {
				break;
			} else
				series = null;
		}
		if (series != null)
			series.read(obsStage, false);
		if (hms.util.FileUtil.countDefinedValues(obsStage) > 0) {
			HecDataConversion.convertUnits(obsStage, getUnitSystem());
			dataType = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OBSERVED_STAGE);
			DataDisplayInfo info = new DataDisplayInfo(this.getComputeType(), this.getElementName(),
					this.getVariableName(), this.getDepthAreaName(), this.getForecastName(), dataType);
			DataDisplayInfoSeries ddSeries = new DataDisplayInfoSeries(obsStage, info);
			G2dLineProperties p = CurveFactory.getObservedWhiteFillStyle(this.getCache(), ddSeries.getName());
			flowVpl.addCurve("Y2", ddSeries, p);
			// Observed stage shares Y2 with simulated stage, and its label replaces the one set by
			// the stage block.
			flowVpl.setAxisLabel("Y2", ddSeries.getYAxisName() + " (" + ddSeries.yunits + ")");
		}
		// build the plot
		if (pl.getViewportCount() > 0) {
			this.graph = new PlotPanel();
			this.graph.setIgnorePopupPlotEvents(true);
			this.graph.buildComponents(pl);
			String plTitleText = this.getLegendTitle();
			this.graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(plTitleText));
			// Each compute type uses its own message pattern. The placeholders get getForecastName
			// (runName) and getElementName (the project name), plus the variable or depth-area
			// name for types that have one.
			if (this.getComputeType().equals(ComputeType.RUN)) {
				String titleText = Messages.getText("SubGraph_PanelTitle_Run");
				this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				this.graph.setTitle(MessageFormat.format(titleText,
						new Object[] { this.getForecastName(), this.getElementName() }));

			} else if (this.getComputeType().equals(ComputeType.TRIAL)) {
				String titleText = Messages.getText("SubGraph_PanelTitle_Opt");
				this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				this.graph.setTitle(MessageFormat.format(titleText,
						new Object[] { this.getForecastName(), this.getElementName() }));
			} else if (this.getComputeType().equals(ComputeType.FORECAST)) {
				// Forecasts use the pattern with a variable placeholder only when the variable
				// name is non-empty.
				if (this.getVariableName().length() > 0) {
					String titleText = Messages.getText("SubGraph_PanelTitle_ForVar");
					this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
					this.graph.setTitle(MessageFormat.format(titleText,
							new Object[] { this.getForecastName(), this.getVariableName(), this.getElementName() }));
				} else {
					String titleText = Messages.getText("SubGraph_PanelTitle_For");
					this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
					this.graph.setTitle(MessageFormat.format(titleText,
							new Object[] { this.getForecastName(), this.getElementName() }));
				}
			} else if (this.getComputeType().equals(ComputeType.DEPTH_AREA)) {
				String titleText = Messages.getText("SubGraph_PanelTitle_Daa");
				this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				this.graph.setTitle(MessageFormat.format(titleText,
						new Object[] { this.getForecastName(), this.getDepthAreaName(), this.getElementName() }));
			} else if (this.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
				String titleText = Messages.getText("SubGraph_PanelTitle_Fac");
				this.graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				// Frequency titles take four arguments: run name, variable name, depth-area name
				// and project name.
				this.graph.setTitle(MessageFormat.format(titleText, new Object[] { this.getForecastName(),
						this.getVariableName(), this.getDepthAreaName(), this.getElementName() }));
			}
			Viewport[] vps = this.graph.getViewports();
			String axisLabel = null;
			
			// Applies only to incremental precipitation. Any viewport whose Y1 label begins with the
			// precipitation axis text gets axis 2 set to not reversed.
			for (int i = 0; i < vps.length; ++i) {
				Viewport vp = vps[i];
				axisLabel = vp.getAxis("Y1").getLabel();
				// Each Y1 label was built as the axis name followed by the units in parentheses,
				// so a prefix test is used instead of equals.
				if (ProjectDataRegistry.getSettings().isUseIncrementalPrecipInPlots() && axisLabel.startsWith(Messages.getText("Graph_Axis_Precip"))) {
					this.graph.getViewportAxis(vp, 2).setReversed(false);
				}
			}
		}
		// layoutPanel runs whether or not a plot was built here.
		this.layoutPanel(result);
	}

	/**
	 * Sets the time window from the result's start and end times and adds markers before the graph
	 * is laid out. The panel must already have a parent, because the graph is sized to the
	 * parent's width and height. With no graph, an error dialog names runName instead.
	 */
	private void layoutPanel(hms.cache.SimulationResult result) {
		if (this.graph != null) {
			this.graph.setLabelFontSizes(12, 8, 12, 16);
			this.graph.setTicFontSizes(12, 8, 12, 16);
			this.setTimeWindow(result.getStartTime(), result.getEndTime());
			this.addMarkers();

			this.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			// A single cell that spans the row, with weights of 1.0 and fill BOTH, lets the graph
			// take all the space the panel gets, inside a 5-pixel margin.
			gc.gridx = GridBagConstraints.RELATIVE;
			gc.gridy = GridBagConstraints.RELATIVE;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.fill = GridBagConstraints.BOTH;
			gc.insets = new Insets(5, 5, 5, 5);
			this.add(this.graph, gc);
			Container parent = this.getParent();
			this.graph.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			this.graph.paintGfx();
		} else {
			JOptionPane.showMessageDialog(this, "No results available to plot for selected element: " + this.runName, "Plot Error",
							JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Moves the series start one interval later by adding getInterval() as minutes to the first
	 * time and setting that as the start. For example, a first time of 01:00 with an interval of
	 * 60 becomes 02:00.
	 */
	private void offsetStartTime(HmsTimeSeries series) {
		HecTime hecTime = series.getFirstTime();
		hecTime.addMinutes(series.getInterval());
		series.setStartTime(hecTime);
	}
	
}
