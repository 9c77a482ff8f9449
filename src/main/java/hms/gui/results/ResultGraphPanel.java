/*
 * Builds the graph for one reservoir result. restoreFromCache fetches the cached result from the
 * registry that matches the compute type. layoutDefault then pulls named series from it, converts
 * them to the current unit system and places them as curves in up to two viewports: storage and
 * reservoir elevations in a half-weight viewport, flows and stages in a full-weight one. A series
 * is drawn only if it has at least one defined value. If no curve is placed, the graph already
 * built by the superclass is kept; unless the result is missing, the method ends by setting fonts,
 * the time window and markers, then painting.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.cache.ReservoirResult;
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
 * Post-process results graph contents.
 *
 */
public class ResultGraphPanel extends ElementGraph2 {
	/**
	 * Constructor
	 */
	public ResultGraphPanel(final GraphOwner owner,
			final ComputeBase aProject, final String aRun,
			final String aForecast, final String aReservoir) {
		super(owner, aProject, aRun, aForecast, aReservoir);
	}

	/**
	 * @return SimulationResult
	 */
	@Override
	public SimulationResult restoreFromCache() {

		// Each compute type reads its own registry with its own key. Run and trial use the run
		// name, forecast adds forecastName, depth-area adds depthAreaName, and frequency analysis
		// adds both. Any other type, or a lookup that finds nothing, returns null, which
		// layoutDefault treats as nothing to draw.
		ReservoirResult state = null;

		if (getComputeType().equals(ComputeType.RUN)) {
			// The cast requires the cached entry to be a ReservoirResult; any other result type
			// stored under the same key would throw ClassCastException.
			state = (ReservoirResult)
						ProjectDataRegistry.getRunResults().find(
								this.project
								.getName(), this.runName, false);
		}
		else if (getComputeType().equals(ComputeType.TRIAL)) {
			state = (ReservoirResult)
						ProjectDataRegistry.getOptimizationResults().lookup(
								this.project
								.getName(), this.runName, false);
		}
		else if (getComputeType().equals(ComputeType.FORECAST)) {
			state = (ReservoirResult) ProjectDataRegistry.getForecastResults().find(
								this.project.getName(),
								this.forecastName, this.runName, false);
		}
		else if (getComputeType().equals(ComputeType.DEPTH_AREA)) {
			state = (ReservoirResult) ProjectDataRegistry.getDepthAreaResults()
								.lookup(this.project.getName(),
							this.depthAreaName, this.runName, false);
		}
		else if (getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
			state = (ReservoirResult) ProjectDataRegistry.getFrequencyResults()
						.lookup (this.project.getName(), this.depthAreaName,
								this.runName, this.forecastName, false);
		}
		return state;
	} // end restoreFromCache

	/**
	 * Graph user's selected data.
	 *
	 * Stage curves go in the first viewport, then flow.
	 */
	@Override
	public void layoutDefault() {
		final PlotLayout layout = new PlotLayout();

		layout.setHasToolbar(false);
		layout.setHasLegend(true);

		// Both viewports start null and are created by the first series that needs them, so a
		// viewport appears only when at least one of its series has data.
		ViewportLayout flowViewportLayout = null;
		ViewportLayout stageViewportLayout = null;

		final SimulationResult result = this.restoreFromCache();

		if (result == null) {
			return; // We have nothing to do.
		}

		// Every block below searches this list the same way. The loop stops at the first series
		// whose data state equals the wanted kind, or else ends with hmsTimeSeries null, so only
		// the first match of each kind is drawn.
		final List<?> series = result.getSeries(SeriesFilter.ALL);

		TimeSeriesContainer data;
		HmsTimeSeries hmsTimeSeries;

		// Storage
		data = new TimeSeriesContainer();
		hmsTimeSeries = null;

		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals
					(SeriesType.create(SeriesKind.STORAGE)))
				break;
			else
				hmsTimeSeries = null;
		}
		// With no match, data stays a fresh empty container, its defined-value count is 0, and the
		// whole block is skipped.
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			// Conversion happens in place before the display series is built from data, so the
			// curve and its units come from the converted values.
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType =	SeriesType.create(SeriesKind.STORAGE);
			final DataDisplayInfo dispInfo =
							new DataDisplayInfo(getComputeType(), getRunName(),
							getVariableName(), getDepthAreaName(),
							getBasinName(), seriesType);

			final DataDisplayInfoSeries ddi =
											new DataDisplayInfoSeries(data, dispInfo);
			// Each kind has its own line style: storage plain red, reservoir elevation and the
			// stages orange, the observed series the observed styles, and the flows blue with a
			// rising color index.
			final G2dLineProperties p =
				CurveFactory.getPlainRedStyle(getCache(), 3,
					DssDataType.fromString(data.getType()),
					ddi.getName());
			// Storage is checked first, so when it has data it creates the upper viewport and
			// takes its left axis Y1.
			stageViewportLayout = layout.addViewport(0.5);
			stageViewportLayout.addCurve("Y1", ddi, p);
			stageViewportLayout.setAxisLabel("Y1", ddi.getYAxisName() +
				" (" + ddi.yunits + ")");
		}

		// Reservoir elevation
		data = new TimeSeriesContainer();

		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals(
					SeriesType.create(SeriesKind.RESERVOIR_ELEVATION)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType =	SeriesType.create(SeriesKind.RESERVOIR_ELEVATION);
			final DataDisplayInfo dispInfo = new DataDisplayInfo(getComputeType(),
				getRunName(), getVariableName(), getDepthAreaName(),
				getBasinName(), seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p =
				CurveFactory.getOrangeStyle(getCache(), 4,
					DssDataType.fromString(data.getType()),
					ddi.getName());

			// Reservoir elevation takes Y1 of a new upper viewport when there was no storage;
			// otherwise it joins the storage viewport on the right axis Y2.
			if (stageViewportLayout == null) {
				stageViewportLayout = layout.addViewport(0.5);
				stageViewportLayout.addCurve("Y1", ddi, p);

				stageViewportLayout.setAxisLabel("Y1", ddi.getYAxisName() +
						" (" + ddi.yunits + ")");
			}
			else {
				stageViewportLayout.addCurve("Y2", ddi, p);
				stageViewportLayout.setAxisLabel("Y2", ddi.getYAxisName() +
						" (" + ddi.yunits + ")");
			}
		}

		// Observed reservoir elevation
		data = new TimeSeriesContainer();

		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals(SeriesType.create
					(SeriesKind.OBSERVED_RESERVOIR_ELEVATION)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType =
				SeriesType.create(SeriesKind.OBSERVED_RESERVOIR_ELEVATION);
			final DataDisplayInfo dispInfo =
				new DataDisplayInfo(getComputeType(), getRunName(),
					getVariableName(), getDepthAreaName(), getBasinName(), seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p =
				CurveFactory.getObservedTypedStyle(getCache(),
					DssDataType.fromString(data.getType()),
					ddi.getName());

			// When an upper viewport exists, observed elevation shares its Y2. When none exists,
			// it gets its own half-weight viewport, which is not stored in stageViewportLayout.
			if (stageViewportLayout == null) {
				final ViewportLayout vlayout = layout.addViewport(0.5);
				vlayout.addCurve("Y1", ddi, p);
				vlayout.setAxisLabel("Y1", ddi.getYAxisName() +
						" (" + ddi.yunits + ")");
			}
			else {
				stageViewportLayout.addCurve("Y2", ddi, p);
				stageViewportLayout.setAxisLabel("Y2", ddi.getYAxisName() +
						" (" + ddi.yunits + ")");
			}
		}

		// Observed flow
		data = new TimeSeriesContainer();

		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals(SeriesType.create(SeriesKind.OBSERVED_FLOW)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType = SeriesType.create(SeriesKind.OBSERVED_FLOW);
			final DataDisplayInfo dispInfo = new DataDisplayInfo(getComputeType(),
				getRunName(), getVariableName(), getDepthAreaName(), getBasinName(),
				seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p = CurveFactory.getObservedStyle(getCache(),
					ddi.getName());
			// Observed flow is searched before the simulated flows, so when it has data it creates
			// the flow viewport and the later flow curves join it.
			flowViewportLayout = layout.addViewport(1.0);
			flowViewportLayout.addCurve("Y1", ddi, p);
			flowViewportLayout.setAxisLabel("Y1", ddi.getYAxisName() +
					" (" + ddi.yunits + ")");
		}

		// Outflow
		int colorIndex = 1;

		// colorIndex starts at 1 and rises by one for each blue curve actually drawn, in the order
		// outflow, simulated flow, combined inflow. For example, a forecast with all three gets 1,
		// 2 and 3, while a run with outflow and combined inflow gets 1 and 2.
		data = new TimeSeriesContainer();
		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals(
					SeriesType.create(SeriesKind.OUTFLOW)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType = SeriesType.create(SeriesKind.OUTFLOW);
			final DataDisplayInfo dispInfo = new DataDisplayInfo(getComputeType(),
				getRunName(), getVariableName(), getDepthAreaName(), getBasinName(),
				seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p =
					CurveFactory.getBlueStyle(getCache(), colorIndex++,
						DssDataType.fromString(data.getType()),
						ddi.getName());

			// Each flow or stage block creates the flow viewport only if no earlier block did, so
			// the first series with data creates it.
			if (flowViewportLayout == null) {
				flowViewportLayout = layout.addViewport(1.0);
			}
			flowViewportLayout.addCurve("Y1", ddi, p);
			flowViewportLayout.setAxisLabel("Y1", ddi.getYAxisName() +
				" (" + ddi.yunits + ")");
		}

		// simulated flow
		if (getComputeType().equals(ComputeType.FORECAST))
		{
			// Simulated flow is looked up only for forecast computes; other types skip it and use
			// no color index.
			data = new TimeSeriesContainer();

			for (int i = 0; i < series.size(); ++i) {
				hmsTimeSeries = (HmsTimeSeries) series.get(i);
				if (hmsTimeSeries.getDataState().equals(
						SeriesType.create(SeriesKind.SIMULATED_FLOW)))
					break;
				else
					hmsTimeSeries = null;
			}
			if (hmsTimeSeries != null)
				hmsTimeSeries.read(data, false);

			if (FileUtil.countDefinedValues(data) > 0)
			{
				HecDataConversion.convertUnits(data, getUnitSystem());
				final SeriesType seriesType =	SeriesType.create(SeriesKind.SIMULATED_FLOW);
				final DataDisplayInfo dispInfo =
					new DataDisplayInfo(getComputeType(), getRunName(),
						getVariableName(), getDepthAreaName(), getBasinName(),
						seriesType);
				final DataDisplayInfoSeries ddi =
					new DataDisplayInfoSeries(data, dispInfo);
				final G2dLineProperties p = CurveFactory.getBlueStyle(getCache(),
							colorIndex++, DssDataType.fromString(data.getType()),
							ddi.getName());

				if (flowViewportLayout == null) {
					flowViewportLayout = layout.addViewport(1.0);
				}
				flowViewportLayout.addCurve("Y1", ddi, p);
				flowViewportLayout.setAxisLabel("Y1", ddi.getYAxisName() +
						" (" + ddi.yunits + ")");
			}
		} // end if project is forecast

        // combined inflow
        data = new TimeSeriesContainer();
		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if(hmsTimeSeries.getDataState().equals(
					SeriesType.create(SeriesKind.COMBINED_INFLOW)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
        {
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType =
				SeriesType.create(SeriesKind.COMBINED_INFLOW);
			final DataDisplayInfo dispInfo =
				new DataDisplayInfo(getComputeType(), getRunName(),
					getVariableName(), getDepthAreaName(),
					getBasinName(), seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p = CurveFactory.getBlueStyle(getCache(),
						colorIndex++, DssDataType.fromString(data.getType()),
						ddi.getName());
			if (flowViewportLayout == null) {
				flowViewportLayout = layout.addViewport(1.0);
			}
			// Combined inflow adds its curve without setting an axis label, so Y1 keeps the label
			// from the last flow series that set one.
			flowViewportLayout.addCurve("Y1", ddi, p);
        }

		// Stage
		data = new TimeSeriesContainer();
		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals(
					SeriesType.create(SeriesKind.STAGE)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType = SeriesType.create(SeriesKind.STAGE);
			final DataDisplayInfo dispInfo = new DataDisplayInfo(getComputeType(),
				getRunName(), getVariableName(), getDepthAreaName(), getBasinName(),
				seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			// Stage, tailwater and observed stage all go on the flow viewport's right axis Y2.
			// Each sets the Y2 label in turn, so the last one drawn names the axis, and the
			// viewport can hold only Y2 curves when no flow series had data.
			final G2dLineProperties p = CurveFactory.getOrangeStyle(getCache(), 2,
				ddi.getName());

			if (flowViewportLayout == null) {
				flowViewportLayout = layout.addViewport(1.0);
			}
			flowViewportLayout.addCurve("Y2", ddi, p);
			flowViewportLayout.setAxisLabel("Y2", ddi.getYAxisName() +
					" (" + ddi.yunits + ")");
		}

		// Tailwater
		data = new TimeSeriesContainer();
		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals
					(SeriesType.create(SeriesKind.TAILWATER_STAGE)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType = SeriesType.create(SeriesKind.TAILWATER_STAGE);
			final DataDisplayInfo dispInfo = new DataDisplayInfo(getComputeType(),
				getRunName(), getVariableName(), getDepthAreaName(), getBasinName(),
				seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p = CurveFactory.getOrangeStyle(getCache(), 3,
				ddi.getName());
			if (flowViewportLayout == null) {
				flowViewportLayout = layout.addViewport(1.0);
			}
			flowViewportLayout.addCurve("Y2", ddi, p);
			flowViewportLayout.setAxisLabel("Y2", ddi.getYAxisName() +
				" (" + ddi.yunits + ")");
		}

		// observed stage
		data = new TimeSeriesContainer();
		for (int i = 0; i < series.size(); ++i) {
			hmsTimeSeries = (HmsTimeSeries) series.get(i);
			if (hmsTimeSeries.getDataState().equals(
					SeriesType.create(SeriesKind.OBSERVED_STAGE)))
				break;
			else
				hmsTimeSeries = null;
		}
		if (hmsTimeSeries != null)
			hmsTimeSeries.read(data, false);

		if (FileUtil.countDefinedValues(data) > 0)
		{
			HecDataConversion.convertUnits(data, getUnitSystem());
			final SeriesType seriesType = SeriesType.create(SeriesKind.OBSERVED_STAGE);
			final DataDisplayInfo dispInfo = new DataDisplayInfo(getComputeType(),
				getRunName(), getVariableName(), getDepthAreaName(), getBasinName(),
				seriesType);
			final DataDisplayInfoSeries ddi =
				new DataDisplayInfoSeries(data, dispInfo);
			final G2dLineProperties p = CurveFactory.getObservedWhiteFillStyle(
				getCache(), ddi.getName());
			if (flowViewportLayout == null) {
				flowViewportLayout = layout.addViewport(1.0);
			}
			flowViewportLayout.addCurve("Y2", ddi, p);
			flowViewportLayout.setAxisLabel("Y2", ddi.getYAxisName() +
				" (" + ddi.yunits + ")");
		}

		// Check for at least one viewport with values,
		// else keep the graph already defined by the super-class.
		if (layout.getViewportCount() > 0)
		{
			graph = new PlotPanel();

			graph.setIgnorePopupPlotEvents(true);
			graph.buildComponents(layout);
			final String legendTitle = this.getLegendTitle();

			graph.getLegendPanel().setBorder(
					BorderFactory.createTitledBorder(legendTitle));
			// MessageFormat fills the pattern's {0}, {1} and so on from the array entries in
			// order; for RUN, {0} is the basin name and {1} the run name. A compute type outside
			// the five listed leaves the title unset.
			final String title; // used by all cases

			// Set the outer graph title.
			if (getComputeType().equals(ComputeType.RUN))
			{
				title = Messages.getText("ResGraph_PanelTitle_Run");
				graph.getTitlePanel()
						.setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title,
						new Object[] { getBasinName(), getRunName() }));
			}
			else if (getComputeType().equals(ComputeType.TRIAL))
			{
				title = Messages.getText("ResGraph_PanelTitle_Opt");
				graph.getTitlePanel()
						.setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(
						title,
						new Object[] { getBasinName(), getRunName() }));
			}
			else if (getComputeType().equals(ComputeType.FORECAST))
			{
				// A forecast with a non-empty variable name uses the three-argument pattern, with
				// the variable between basin and run; an empty name falls back to basin and run
				// only.
				if (getVariableName().length() > 0)
				{
					title = Messages.getText("ResGraph_PanelTitle_ForVar");
					graph.getTitlePanel()
							.setFontSizes(14, 10, 14, 18);
					graph.setTitle(MessageFormat.format(
							title,
							new Object[] { getBasinName(), getVariableName(),
									getRunName() }));
				}
				else
				{
					title = Messages.getText("ResGraph_PanelTitle_For");
					graph.getTitlePanel()
							.setFontSizes(14, 10, 14, 18);
					graph.setTitle(MessageFormat.format(
						title, new Object[] {getBasinName(), getRunName()}));
				}
			}
			else if (getComputeType().equals(ComputeType.DEPTH_AREA))
			{
				title = Messages.getText("ResGraph_PanelTitle_Daa");
				graph.getTitlePanel()
							.setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title,
							new Object[] { getBasinName(), getDepthAreaName(),
											getRunName() }));
			}
			else if ( getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
			{
				title = Messages.getText("ResGraph_PanelTitle_Fac");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title,
					new Object[] {getBasinName(), getVariableName(),
								  getDepthAreaName(),
								  getRunName()}));
			}
		} // end if layout viewport count > 0

		// These calls run whether graph is the new PlotPanel or the superclass's graph.
		graph.setLabelFontSizes(12, 8, 12, 16); // axis font sizes
		graph.setTicFontSizes(12, 8, 12, 16); // axis font sizes

		// The time window comes from the result's own start and end and is set after all curves
		// are placed.
		setTimeWindow(result.getStart(), result.getEnd());

		addMarkers();

		setLayout(new BorderLayout());
		// getParent must be non-null here: the graph is given the parent's full width and height,
		// so the panel has to be added to its window before this runs.
		this.add(graph, BorderLayout.CENTER);
		//	Force the graph panel bounds same as parent:
		graph.setBounds(0,	0,
						this.getParent().getWidth(),
						this.getParent().getHeight());
		graph.paintGfx();
	} // end public void layoutDefault().
}
