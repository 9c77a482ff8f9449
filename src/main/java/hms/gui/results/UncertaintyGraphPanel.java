/*
 * Graphs Monte Carlo statistics for one element and series type of an analysis: it fetches the
 * mean, mean plus and minus one standard deviation, maximum and minimum from the stored results
 * and draws them as styled curves in a plot panel. layoutDefault installs a first plot panel and
 * calls buildPlot, which replaces it with a titled one when any statistic has values. Three
 * listeners made in the constructor call back into replot, updateLegendTitle and closeFrame as the
 * analysis, display settings or projects change. release detaches them and clears the model, and
 * closeFrame calls release before closing the owner.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.cache.MonteCarloResults;
import hms.cache.SimulationResult;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Results are looked up each time by analysis name and element name in the program-wide Monte
 * Carlo results store rather than held by the panel.
 */
public class UncertaintyGraphPanel extends ElementGraph2 {

	/**
	 * Analysis whose name keys the results lookup and the titles; release sets it to null.
	 */
	protected MonteCarloAnalysis model;
	
	/** the name of the element for which the results are displayed */
	protected String elementName;
	
	/** key of the series type being graphed */
	protected SeriesType seriesKey;

	/** Analysis listener */
	private PanelProjectListener projectListener;
	
	/** Settings listener */
	private PanelEventListener eventListener;

	/** Project Manager listener */
	private PanelProjectManagerListener managerListener;

	/**
	 * The base class gets null inputs and an empty string because the panel reads its data through
	 * findRun; each listener receives this panel as the target of its callbacks until release
	 * detaches it.
	 */
	public UncertaintyGraphPanel(GraphOwner owner, MonteCarloAnalysis model, String elementName, SeriesType seriesKey) {
		super(owner, null, null, null, "");

		this.model = model;
		this.elementName = elementName;
		this.seriesKey = seriesKey;
		
		projectListener = new PanelProjectListener(this, model, this);
		eventListener = new PanelEventListener(this, ProjectDataRegistry.getSettings(), this);
		managerListener = new PanelProjectManagerListener(this, Hms.hmsEngine(), this);
	}

	@Override
	public void layoutDefault() {
		// A plain plot panel goes in first, so graph exists even when buildPlot finds no run or no
		// values and returns or keeps it.
		graph = new PlotPanel();
		graph.setIgnorePopupPlotEvents(true);

		setLayout(new BorderLayout());
		add(graph, BorderLayout.CENTER);
		
		buildPlot();
	}
	
	@Override
	public SimulationResult restoreFromCache() {
		// This panel never restores a SimulationResult; its data come from findRun.
		throw new UnsupportedOperationException("Results are obtained using getPointsResults() method");
	}
	
	@Override
	public void layoutFromCache() {
		// collectSeries() returns an empty list when the analysis has no stored results for the
		// element.
		addSeries(collectSeries());
	}

	@Override
	protected List<HmsTimeSeries> collectSeries() {
		// Can be null when no results are stored; an empty list is then returned.
		MonteCarloResults run = findRun();

		List<HmsTimeSeries> list = new ArrayList<HmsTimeSeries>();
		if (run == null) return list;
		
		// Order is mean, mean plus and minus standard deviation, maximum, minimum; absent
		// statistics leave no entry, so a run holding only mean and maximum yields a list of two
		// series.
		list.add(createStatSeries(run, StatisticType.MEAN));
		list.add(createStatSeries(run, StatisticType.MEAN_PLUS_STD_DEV));
		list.add(createStatSeries(run, StatisticType.MEAN_MINUS_STD_DEV));
		list.add(createStatSeries(run, StatisticType.MAXIMUM));
		list.add(createStatSeries(run, StatisticType.MINIMUM));
		list.removeAll(Collections.singleton(null));
		return list;
	}
	
	/**
	 * Builds a new SeriesType from seriesKey on each call and sets only that one's statistic, then
	 * stamps the returned series with it so the five statistics stay distinguishable.
	 */
	private HmsTimeSeries createStatSeries(MonteCarloResults run, StatisticType statType) {
		SeriesType key = new SeriesType(seriesKey);
		key.setStatistic(statType);
		// A missing statistic returns null, which collectSeries removes from the list.
		HmsTimeSeries series = run.getTimeSeries(key);
		if (series == null) return null;
		series.setSeriesType(key);
		return series;
	}
	
	/**
	 *  Finds the results of the analysis for the displayed element.
	 *  @return the results for the analysis and element, or null if none exist.
	 */
	private MonteCarloResults findRun() {
		// The lookup reads the analysis name, so model must still be set.
		return ProjectDataRegistry.getMonteCarloResults().getResults(model.getName(), elementName);
	}
	
	/**
	 * Creates new DataDisplayInfo object.
	 */
	@Override
	DataDisplayInfo createDisplayInfo(final TimeSeriesContainer tsc, HmsTimeSeries series) {
		// The container argument is not consulted; the info comes from the analysis, the element
		// name and the series' own type, with the two middle strings empty.
		return new DataDisplayInfo(model.getComputeType(), model.getName(), "", "", elementName, series.getSeriesType());
	}

	/*
	 *  Builds the plot of the mean, standard deviation, maximum and minimum series.
	 */
	protected void buildPlot() {
		// The plot has a legend and no toolbar; a single viewport, made by the first statistic
		// that has values, holds every curve on axis Y1.
		PlotLayout layout = new PlotLayout();
		layout.setHasToolbar(false);
		layout.setHasLegend(true);
		
		ViewportLayout viewport = null;

		MonteCarloResults run = findRun();
		
		// With no stored run the method returns before touching the panel, leaving whatever plot
		// is already shown.
		if (run == null) return;
		
		SeriesType seriesType = null;
		HmsTimeSeries series = null;
		TimeSeriesContainer tsc = null;
		
		seriesType = new SeriesType(seriesKey);
		seriesType.setStatistic(StatisticType.MEAN);
		series = run.getTimeSeries(seriesType);

		// A fresh container per statistic means a missing series gives zero values, so the styling
		// block below is skipped for it.
		tsc = new TimeSeriesContainer();
		if (series != null) {
			series.read(tsc, false);
		}
		
		// Mean: dark blue solid line, width 2.
		if (FileUtil.getValueCount(tsc) > 0) {
			DataDisplayInfo ddi = new DataDisplayInfo(model.getComputeType(), model.getName(), "", "", elementName, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lineProperties = new G2dLineProperties();
			lineProperties.setLineWidth(2.0F);
			lineProperties.setLineColor(SeriesColor.DARK_BLUE.themedColor());
			lineProperties.setLineStepStyle(getLineStepStyle(seriesKey));
			lineProperties.setDrawLine(true);
			lineProperties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			lineProperties.setDrawPoints(false);

			viewport = layout.addViewport(1.0);
			viewport.addCurve("Y1", ddis, lineProperties);
			// Each added curve resets the Y1 label from its own axis name and units, so the label
			// shown comes from the last curve added.
			viewport.setAxisLabel("Y1", ddis.getYAxisName() + " (" + ddis.yunits + ")");
		}
		
		
		seriesType = new SeriesType(seriesKey);
		// Mean plus one standard deviation: dark blue dotted line.
		seriesType.setStatistic(StatisticType.MEAN_PLUS_STD_DEV);
		series = run.getTimeSeries(seriesType);

		tsc = new TimeSeriesContainer();
		if (series != null) {
			series.read(tsc, false);
		}
		
		if (FileUtil.getValueCount(tsc) > 0) {
			DataDisplayInfo ddi = new DataDisplayInfo(model.getComputeType(), model.getName(), "", "", elementName, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lineProperties = new G2dLineProperties();
			lineProperties.setLineWidth(2.0F);
			lineProperties.setLineColor(SeriesColor.DARK_BLUE.themedColor());
			lineProperties.setLineStepStyle(getLineStepStyle(seriesKey));
			lineProperties.setDrawLine(true);
			lineProperties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			lineProperties.setDrawPoints(false);

			// The viewport is made here when the mean had no values.
			if (viewport == null) {
				viewport = layout.addViewport(1.0);
			}
			viewport.addCurve("Y1", ddis, lineProperties);
			viewport.setAxisLabel("Y1", ddis.getYAxisName() + " (" + ddis.yunits + ")");
		}
		
		seriesType = new SeriesType(seriesKey);
		// Mean minus one standard deviation uses the same dotted dark blue style as the plus
		// curve.
		seriesType.setStatistic(StatisticType.MEAN_MINUS_STD_DEV);
		series = run.getTimeSeries(seriesType);

		tsc = new TimeSeriesContainer();
		if (series != null) {
			series.read(tsc, false);
		}
		
		if (FileUtil.getValueCount(tsc) > 0) {
			DataDisplayInfo ddi = new DataDisplayInfo(model.getComputeType(), model.getName(), "", "", elementName, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lineProperties = new G2dLineProperties();
			lineProperties.setLineWidth(2.0F);
			lineProperties.setLineColor(SeriesColor.DARK_BLUE.themedColor());
			lineProperties.setLineStepStyle(getLineStepStyle(seriesKey));
			lineProperties.setDrawLine(true);
			lineProperties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			lineProperties.setDrawPoints(false);

			if (viewport == null) {
				viewport = layout.addViewport(1.0);
			}
			viewport.addCurve("Y1", ddis, lineProperties);
			viewport.setAxisLabel("Y1", ddis.getYAxisName() + " (" + ddis.yunits + ")");
		}
		
		
		seriesType = new SeriesType(seriesKey);
		// Maximum: light blue dashed line; the minimum below is drawn the same way.
		seriesType.setStatistic(StatisticType.MAXIMUM);
		series = run.getTimeSeries(seriesType);

		tsc = new TimeSeriesContainer();
		if (series != null) {
			series.read(tsc, false);
		}
		
		if (FileUtil.getValueCount(tsc) > 0) {
			DataDisplayInfo ddi = new DataDisplayInfo(model.getComputeType(), model.getName(), "", "", elementName, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lineProperties = new G2dLineProperties();
			lineProperties.setLineWidth(2.0F);
			lineProperties.setLineColor(SeriesColor.LIGHT_BLUE.themedColor());
			lineProperties.setLineStepStyle(getLineStepStyle(seriesKey));
			lineProperties.setDrawLine(true);
			lineProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			lineProperties.setDrawPoints(false);

			if (viewport == null) {
				viewport = layout.addViewport(1.0);
			}
			viewport.addCurve("Y1", ddis, lineProperties);
			viewport.setAxisLabel("Y1", ddis.getYAxisName() + " (" + ddis.yunits + ")");
		}
		
		
		// Example: if only maximum and minimum have values, the maximum block creates the viewport
		// and the plot holds two dashed curves.
		seriesType = new SeriesType(seriesKey);
		seriesType.setStatistic(StatisticType.MINIMUM);
		series = run.getTimeSeries(seriesType);

		tsc = new TimeSeriesContainer();
		if (series != null) {
			series.read(tsc, false);
		}
		
		if (FileUtil.getValueCount(tsc) > 0) {
			DataDisplayInfo ddi = new DataDisplayInfo(model.getComputeType(), model.getName(), "", "", elementName, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lineProperties = new G2dLineProperties();
			lineProperties.setLineWidth(2.0F);
			lineProperties.setLineColor(SeriesColor.LIGHT_BLUE.themedColor());
			lineProperties.setLineStepStyle(getLineStepStyle(seriesKey));
			lineProperties.setDrawLine(true);
			lineProperties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			lineProperties.setDrawPoints(false);

			if (viewport == null) {
				viewport = layout.addViewport(1.0);
			}
			viewport.addCurve("Y1", ddis, lineProperties);
			viewport.setAxisLabel("Y1", ddis.getYAxisName() + " (" + ddis.yunits + ")");
		}
		

		/*
		 *  Build a new plot panel if any series were added
		 */
		if (layout.getViewportCount() > 0) {
			// Replaces the plot panel made earlier, which is removed below before this one is added.
			graph = new PlotPanel();
			graph.setIgnorePopupPlotEvents(true);
			graph.buildComponents(layout);
			final String legend = buildLegendTitle();
			graph.getLegendPanel().setBorder(BorderFactory.createTitledBorder(legend));
			// The title is chosen by element type; a type not listed below gets no title, and
			// model.getElement must find elementName.
			final ElementType etype = model.getElement(elementName).getElementType();
			if (etype.equals(ElementType.DIVERSION)) {
				final String titleText = Messages.getString("UncertaintyGraph_DiversionPanelTitle");
				// Each title message gets the element name as argument 0 and the analysis name as
				// argument 1.
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
			else if (etype.equals(ElementType.JUNCTION)) {
				final String titleText = Messages.getString("UncertaintyGraph_JunctionPanelTitle");
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
			else if (etype.equals(ElementType.REACH)) {
				final String titleText = Messages.getString("UncertaintyGraph_ReachPanelTitle");
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
			else if (etype.equals(ElementType.RESERVOIR)) {
				final String titleText = Messages.getString("UncertaintyGraph_ReservoirPanelTitle");
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
			else if (etype.equals(ElementType.SOURCE)) {
				final String titleText = Messages.getString("UncertaintyGraph_SourcePanelTitle");
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
			else if (etype.equals(ElementType.SINK)) {
				final String titleText = Messages.getString("UncertaintyGraph_SinkPanelTitle");
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
			else if (etype.equals(ElementType.SUBBASIN)) {
				final String titleText = Messages.getString("UncertaintyGraph_SubbasinPanelTitle");
				final Object[] titleArgs = new Object[]{elementName, model.getName()};
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(titleText, titleArgs));
			}
		}

		// Font sizes are applied to whichever plot panel is current, new or kept from before.
		graph.setLabelFontSizes(12, 8, 12, 16);
		graph.setTicFontSizes(12, 8, 12, 16);

		removeAll(); // the plot laid out before goes, or it stays in front of the new one
		setLayout(new BorderLayout());
		add(graph, BorderLayout.CENTER);
		graph.paintGfx();
	}
	
	/**
	 * Returns the appropriate line/step style for the given SeriesKey.
	 */
	private static int getLineStepStyle(SeriesType key) {
		// Compares seriesKey by equals against the plain type of each kind; incremental
		// precipitation, LWASS and the three sediment kinds give 1, and every other key, matched
		// or not, gives 0.
		if (key.equals(SeriesType.forKind(SeriesKind.OUTFLOW))) {
			return 0;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.RESERVOIR_ELEVATION))) {
			return 0;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.INCREMENTAL_PRECIP))) {
			return 1;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.LWASS))) {
			return 1;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.BULK_FLOW))) {
			return 0;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.SEDIMENT_CONCENTRATION))) {
			return 1;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.SEDIMENT_LOAD))) {
			return 1;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.SEDIMENT_VOLUME))) {
			return 1;
		}
		else if (key.equals(SeriesType.forKind(SeriesKind.SWE))) {
			return 0;
			
		}
		return 0;
	}
	
	/**
	 * Defers the rebuild to the event thread so callers on any thread can request it.
	 */
	protected void replot() {
		SwingUtilities.invokeLater( () -> buildPlot() );
	}
	protected void updateLegendTitle() {
		// The title text is built on the calling thread; only the border update runs later on the
		// event thread.
		final String legendTitle = buildLegendTitle();
		SwingUtilities.invokeLater( () -> {
			try {
				// The cast relies on buildPlot having given the legend a TitledBorder; when graph
				// or its legend panel is missing, the NullPointerException is caught and nothing
				// changes.
				TitledBorder b = (TitledBorder) graph.getLegendPanel().getBorder();
				b.setTitle(legendTitle);
				graph.revalidate();
				graph.paintGfx();
			} catch (NullPointerException npe) {
				// legend is null
			}
		});
	}

	
	/**
	 * Returns flag designating whether results for input model are available.
	 */
	@Override
	protected boolean hasStoredResults() {
		boolean isComputed = 0 != 0;
		
		// True when the results store holds anything under this analysis name, whatever the
		// element.
		isComputed = ProjectDataRegistry.getMonteCarloResults().hasResults(model.getName());
		
		return isComputed;
	}

	
	/**
	 * Returns label for results legend or title.
	 */
	@Override
	protected String buildLegendTitle() {
		// With results the label reads legend label, " (", execution-time label, ": ", formatted
		// last execution, ")"; without results the expired message takes the time's place.
		String label = Messages.getString("UncertaintyGraph_LegendLabel");
		label = label.concat(" (" + Messages.getString("UncertaintyGraph_ExecutionTime") + ": ");
		String msg = "";
		if (hasStoredResults()) {
			msg = DataUtil.formatTime(model.getLastExecution(), true);
			label = label.concat(msg + ")");
		} else {
			label = label.concat(Messages.getString("UncertaintyGraph_ExecutionExpired") + ")");
		}
		return label;
	}
	
	/** Performs necessary release of resources during window closure. */
	public void release() {
		// Hides first, then detaches each listener once; the null checks let release run a second
		// time without error.
		this.setVisible(false);

		if (projectListener != null) {
			projectListener.detach();
			projectListener = null;
		}
		if (eventListener != null) {
			eventListener.detach();
			eventListener = null;
		}
		if (managerListener != null) {
			managerListener.detach();
			managerListener = null;
		}
		// buildPlot and buildLegendTitle both read model, so neither should be reached after this.
		model = null;
		
		refresh();
	}
	
	public void closeFrame() {
		// The owner is captured before release; if there is no owner, close throws a
		// NullPointerException that is swallowed, leaving the panel released but the frame open.
		GraphOwner parentFrame = listener;
		this.release();
		try {
			parentFrame.close();
			parentFrame = null;
		} catch (NullPointerException npe) {} 
	}	

	/**
	 * Tests top level components of the input <code>JPanel</code>
	 * to see if a given button component exists and if so returns the
	 * <code>JButton</code> object.  If not found, returns <code>null</code>.
	 * 
	 * @param inPanel the container to search for a given button
	 * @param inButtonName the name of the object to search for
	 * @return the <code>JButton</code> corresponding to the specified
	 *         name, or <code>null</code> if not found
	 */
	@Override
	protected JButton findButton(JPanel inPanel, String inButtonName) {
		JButton foundButton = null;
		JComponent component = null;
		// Depth-first search: nested JPanels are searched before later siblings, and the first
		// match found is returned.
		int i, j, count = inPanel.getComponentCount();
		for (i = 0; i < count; i ++) {
			component = (JComponent) inPanel.getComponent(i);
			if (component instanceof JPanel) {
				foundButton = findButton((JPanel) component, inButtonName);
				if (foundButton != null) {
					return foundButton;
				}
			}
			else {
				// A tabbed pane's children are searched as panels, any child that is not a JPanel
				// is skipped through the caught ClassCastException, and an unmatched tabbed pane
				// moves on without its own name being compared.
				if (component instanceof JTabbedPane) {
					JTabbedPane tabbedPane = (JTabbedPane) component;
					for (j = 0; j < tabbedPane.getTabCount(); j++) {
						try {
							foundButton = findButton((JPanel) tabbedPane.getComponent(j), inButtonName);
							if (foundButton != null) {
								break;
							}
						} catch (ClassCastException cce) {}
					}
					if (foundButton != null) {
						return foundButton;
					}
					else {
						continue;
					}
				}
				if (component.getName() != null) {
					// Names must match exactly, case included.
					if (component.getName().compareTo(inButtonName) == 0) {
						return (JButton) component;
					}
				}
			}
		}
		return foundButton;
	}	
	
	/**
	 *  Implementation of Printable interface method print().
	 *  @param  g         document Graphics object reference.
	 *  @param  pageFormat page layout PageFormat object reference.
	 *  @param  pageIndex page number index.
	 *  @return status of print action as returned by the plot panel
	 */
	@Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Printing is handed to the current plot panel, so the page shows the graph only.
		return graph.print(g, pageFormat, pageIndex);
	}
}
