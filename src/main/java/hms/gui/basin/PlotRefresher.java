/*
 * Redraws a DataGraphPanel's plot from the gage's current data. run() reads the gage values for
 * the panel's time window into a TimeSeriesContainer. If any values come back, it builds a
 * one-viewport, one-curve layout and gives it to graphPanel; otherwise it clears graphPanel. In
 * both cases the panel is then themed, revalidated and repainted, but nothing runs for a disposed
 * panel.
 */
package hms.gui.basin;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.gui.ComponentLinker;
import hms.gui.color.SeriesColor;
import hms.model.data.HmsTimeSeries;

/**
 * Redraws the plot graphic to display the current set of data values.
 */
class PlotRefresher implements Runnable
{
	final DataGraphPanel owner;
	/** Creates new PlotRefresher */
	PlotRefresher(DataGraphPanel owner)
	{
		super();
		this.owner = owner;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (owner.disposed)
			return;
		HmsTimeSeries tsData = owner.gage4.getView().timeSeries();
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// A gage with no data file yet has no reader, and reads no values.
		if (tsData != null)
		{
			// The unit system is set on the reader before read(), so the container holds values in
			// the gage's unit system.
			int unitSys = owner.gage4.getUnitSystem();
			tsData.setLocalUnitSystem(unitSys);
			HecTime time = new HecTime(owner.dataset.getStartTime());
			/** period data starts one interval after the window start */
			if (owner.gage4.getDataType().equals(DssDataType.PER_CUM)
			    || owner.gage4.getDataType().equals(DssDataType.PER_AVER))
				time.addMinutes(owner.gage4.getView().intervalMinutes());
			tsData.setStartTime(time);
			tsData.setEndTime(owner.dataset.getEndTime());
			tsData.reset();
			tsData.read(tsc, false);
		}

		// The values are null or empty when there was no reader or the window held no data, and
		// both cases clear the plot.
		if (tsc != null && tsc.values != null && tsc.values.length > 0)
		{
			PlotLayout layout = new PlotLayout();
			layout.setHasToolbar(false);
			layout.setHasLegend(false);

			TimeSeriesDataSet dataSet = new TimeSeriesDataSet(tsc);
			G2dLineProperties lineProperties = new G2dLineProperties();
			lineProperties.setDrawLine(true);
			lineProperties.setDrawPoints(false);
			lineProperties.setLineWidth(1.0F);
			lineProperties.setLineColor(SeriesColor.RED.themedColor());
			lineProperties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			// Period-cumulative and period-average data use step style 1, and other data types use
			// style 0; these are the same two types whose start time was moved forward above.
			if (!owner.gage4.getDataType().equals(DssDataType.PER_CUM)
			    && !owner.gage4.getDataType().equals(DssDataType.PER_AVER))
				lineProperties.setLineStepStyle(0);
			else
				lineProperties.setLineStepStyle(1);
			// Missing values are not interpolated across, so gaps in the data are not bridged by
			// the line.
			lineProperties.setInterpolateMissing(false);

			ViewportLayout vpl = layout.addViewport(1.0);
			vpl.addCurve("Y1", dataSet, lineProperties);
			vpl.setAxisLabel("Y1", owner.describe());

			owner.graphPanel.buildComponents(layout);
			// The font sizes are set after buildComponents(layout), which builds the components
			// they apply to.
			owner.graphPanel.setLabelFontSizes(12, 8, 12, 16);
			owner.graphPanel.setTicFontSizes(12, 8, 12, 16);
		}
		else
		{
			owner.graphPanel.clearPanel();
		}
		// This runs after both branches, so a cleared panel is also themed and repainted.
		ComponentLinker.applyTheme(owner.graphPanel);
		owner.graphPanel.revalidate();
		owner.graphPanel.paintGfx();
	}
}
