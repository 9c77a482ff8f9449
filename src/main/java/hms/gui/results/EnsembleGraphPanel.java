/*
 * Draws one element's ensemble results. Each member run is a solid curve in a random color, the
 * matching observed series is added if one exists, and mean, mean ± one standard deviation,
 * maximum and minimum are gray dashed curves, all on one Y1 axis. Results come from the ensemble
 * catalog, keyed by analysis name and element id. The constructor creates three watchers, each
 * holding this panel, for the analysis, the compute engine and the data registry. scheduleRefresh
 * and updateLegendTitle post their work to the event thread. releaseResources detaches the
 * watchers and clears model; after that, nothing that reads model may run.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.DisplayListener;
import hms.model.ProjectObserver;
import hms.model.project.ComputeListener;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.project.ElementType;
import hms.model.project.ProjectListener;
import hms.cache.EnsembleResults;
import hms.cache.SimulationResult;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Plot ensemble runs.
 * 
 */
@SuppressWarnings("serial")
public class EnsembleGraphPanel extends ElementGraph2
{
	static final Logger LOGGER = Logger.getLogger(EnsembleGraphPanel.class.getName());

	/**
	 * Cleared by releaseResources. buildPlot, buildLegendTitle, hasStoredResults and getResultSet
	 * all dereference it.
	 */
	private EnsembleAnalysis model;
	private final String elementId;
	private final SeriesType dataKey;

	/**
	 * Each watcher is built with a reference to this panel. releaseResources detaches each one
	 * that is non-null.
	 */
	private ComputeListener projectWatcher;
	private ProjectObserver engineWatcher;
	private DisplayListener dataWatcher;

	/**
	 * Create a new instance.
	 * 
	 * @param owner internal frame or dialog
	 * @param model simulation to plot
	 * @param elementId of point element to plot
	 * @param seriesType of computed result to plot
	 */
	public EnsembleGraphPanel(GraphOwner owner, EnsembleAnalysis model, String elementId, SeriesType seriesType)
	{
		// The fields are assigned only after the superclass constructor returns, so nothing run
		// from that constructor can see model, elementId or dataKey.
		super(owner, null, null, null, "");

		this.model = model;
		this.elementId = elementId;
		this.dataKey = seriesType;

		initProjectWatcher();
		initEngineWatcher();
		initDataWatcher();
	}

	/**
	 * Watch the analysis for changes.
	 */
	private void initProjectWatcher()
	{
		projectWatcher = new ResultsModelListener2(this, model);
	}

	/**
	 * Watch the compute engine.
	 */
	private void initEngineWatcher()
	{
		engineWatcher = new ResultsProjectListener2(this, Hms.hmsEngine());
	}

	/**
	 * Watch the data registry.
	 */
	private void initDataWatcher()
	{
		dataWatcher = new ResultsSelectionListener(this, ProjectDataRegistry.getSettings());
	}

	/**
	 * Rebuild the plot on the event thread.
	 */
	protected final void scheduleRefresh()
	{
		// Can be called from any thread. Each call queues a full rebuild of the plot on the event
		// thread.
		SwingUtilities.invokeLater(this::buildPlot);
	}

	/**
	 * Update the legend title to include the execution time if available.
	 */
	protected void updateLegendTitle()
	{
		// The title reads model and the catalog, and it is built on the calling thread; only the
		// border change and repaint are deferred. The cast relies on buildPlot having installed a
		// TitledBorder. A missing graph or legend panel ends in a logged NullPointerException.
		final String newTitle = buildLegendTitle();
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				final TitledBorder legendBorder = (TitledBorder)graph.getLegendPanel().getBorder();
				legendBorder.setTitle(newTitle);
				graph.revalidate();
				graph.paintGfx();
			} catch (NullPointerException npe)
			{
				LOGGER.log(Level.WARNING, npe, npe::getMessage);
			}
		});
	}

	/**
	 *	Release the panel's resources and close its owner.
	 */
	final void closeWindow()
	{
		// The owner reference is taken first, then the watchers are released, then the owner is
		// asked to close. A null owner ends in a logged NullPointerException.
		GraphOwner dialog = listener;
		releaseResources();
		try {
			dialog.close();
		} catch (NullPointerException npe) {
			LOGGER.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	/**
	 * Build up the content of the panel.
	 */
	@Override
	public void layoutDefault()
	{
		// A placeholder PlotPanel is installed first, so graph exists even when buildPlot returns
		// early because nothing is cataloged yet.
		graph = new PlotPanel();
		graph.setIgnorePopupPlotEvents(true);

		setLayout(new BorderLayout());
		add(graph, BorderLayout.CENTER);

		buildPlot();
	}

	@Override
	public SimulationResult restoreFromCache()
	{
		// Ensemble results are never restored through this path; they come from getResultSet
		// instead.
		throw new UnsupportedOperationException("Results are obtained using getPointsResults() method");
	}

	/**
	 * Query the data registry for the results of this element.
	 * 
	 * @return ensemble calculated for current model
	 */
	private EnsembleResults getResultSet()
	{
		// Keyed by analysis name and element id. It may return null, which collectSeries and
		// buildPlot treat as no results.
		return ProjectDataRegistry.getEnsembleCatalog().getTypedElement(model.getName(), elementId);
	}

	/**
	 * Rebuild the plot using new or changed series data.
	 */
	@Override
	public void layoutFromCache()
	{
		addSeries(collectSeries());
	}

	/**
	 * List all series calculated for this element and run.
	 */
	@Override
	protected List<HmsTimeSeries> collectSeries()
	{
		// The list holds the mean, mean plus and minus one standard deviation, maximum and
		// minimum.
		EnsembleResults results = getResultSet();
		List<HmsTimeSeries> series = new ArrayList<>();
		if (results == null)
		{
			return series;
		}
		series.add(createSeries(results, StatisticType.MEAN));
		series.add(createSeries(results, StatisticType.MEAN_PLUS_STD_DEV));
		series.add(createSeries(results, StatisticType.MEAN_MINUS_STD_DEV));
		series.add(createSeries(results, StatisticType.MAXIMUM));
		series.add(createSeries(results, StatisticType.MINIMUM));
		// Statistics missing from the results come back as null and are dropped here. The list
		// therefore holds zero to five series, in the fixed order above.
		series.removeAll(Collections.singleton(null));
		return series;
	}

	private HmsTimeSeries createSeries(EnsembleResults results, StatisticType statType)
	{
		// The statistic is set on a new SeriesType built from dataKey, never on dataKey itself, so
		// every call starts from the same base type.
		SeriesType seriesType = new SeriesType(dataKey);
		seriesType.setStatisticType(statType);
		// Gives null if the results lack this statistic.
		HmsTimeSeries series = results.getSeries(seriesType);
		if (series == null)
		{
			return null;
		}
		// The series is relabelled with the type that carries the statistic, so createDisplayInfo,
		// which reads getSeriesType, names that statistic.
		series.setSeriesType(seriesType);

		return series;
	}

	/**
	 * @param hmsts identifies the series to update.
	 * @return display information for current results.
	 */
	@Override
	DataDisplayInfo createDisplayInfo(TimeSeriesContainer input, HmsTimeSeries hmsts)
	{
		// The input container is not used. The display info comes from the analysis, the element
		// and the series' own type, with two empty string arguments.
		return new DataDisplayInfo(model.getType(), model.getName(), "", "", elementId, hmsts.getSeriesType());
	}

	/**
	 * Create a Plot panel for the point plot(s).
	 */
	private void buildPlot()
	{
		PlotLayout plotLayout = new PlotLayout();
		plotLayout.setHasToolbar(false);
		plotLayout.setHasLegend(true);

		ViewportLayout viewport = null;

		EnsembleResults results = getResultSet();
		if (results == null)
		{
			// With no cataloged results, the previous plot, or the placeholder from layoutDefault,
			// stays in place untouched.
			return;
		}

		// Add unmodified data curves
		SeriesType seriesType = new SeriesType(dataKey);
		seriesType.setStatisticType(StatisticType.UNMODIFIED);
		// Member runs are the series listed under the UNMODIFIED statistic. Each is read into a
		// fresh container and drawn only if it holds at least one value, labelled by its fPart.
		for (HmsTimeSeries hmsts : results.listSeries(seriesType))
		{
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			if (hmsts != null)
			{
				hmsts.read(tsc, false);
			}

			if (FileUtil.count(tsc) > 0)
			{
				DataDisplayInfo ddi = new DataDisplayInfo(model.getType(), model.getName(),
						hmsts.fPart(), "", elementId, seriesType);
				DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

				G2dLineProperties lp = new G2dLineProperties();
				lp.setLineWidth(2);
				// Each member gets a new random color on every rebuild, so the colors change
				// between refreshes.
				lp.setLineColor(randomColor());
				lp.setLineStepStyle(getLineStepStyle(dataKey));
				lp.setDrawLine(true);
				lp.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
				lp.setDrawPoints(false);

				// The viewport is made lazily on the first non-empty curve, or after this loop
				// if no member curve had data.
				if (viewport == null)
				{
					viewport = plotLayout.addViewport(1.0);
				}
				viewport.addCurve("Y1", ddis, lp);
				viewport.setAxisLabel("Y1", "(" + ddis.yunits + ")");
			}
		}

		if (viewport == null)
		{
			viewport = plotLayout.addViewport(1.0);
		}

		// Add observed data curve
		if (seriesType.equals(SeriesType.of(SeriesKind.OUTFLOW)))
		{
			// Outflow is paired with observed flow here. The branches below pair cumulative
			// outflow with cumulative observed flow and stage with observed stage; any other kind
			// gets no observed curve.
			HmsTimeSeries hmsts = results.findSeries(SeriesType.of(SeriesKind.OBSERVED_FLOW));
			if (hmsts != null)
			{
				// The viewport exists here even if no member curve had data.
				addObservedCurve(hmsts, seriesType, viewport);
			}
		} else if (seriesType.equals(SeriesType.of(SeriesKind.CUMULATIVE_OUTFLOW)))
		{
			HmsTimeSeries hmsts = results.findSeries(SeriesType.of(SeriesKind.CUMULATIVE_OBSERVED_FLOW));
			if (hmsts != null)
			{
				addObservedCurve(hmsts, seriesType, viewport);
			}
		} else if (seriesType.equals(SeriesType.of(SeriesKind.STAGE)))
		{
			HmsTimeSeries hmsts = results.findSeries(SeriesType.of(SeriesKind.OBSERVED_STAGE));
			if (hmsts != null)
			{
				addObservedCurve(hmsts, seriesType, viewport);
			}
		}

		// Add mean data curve
		SeriesType stType = new SeriesType(dataKey);
		stType.setStatisticType(StatisticType.MEAN);
		HmsTimeSeries hmsts = results.getSeries(stType);
		// addStatisticCurve reads hmsts without a null check, so each of these five statistics
		// must be present in the results. collectSeries, by contrast, skips missing ones.
		addStatisticCurve(hmsts, stType, viewport);

		// Add mean plus data curve
		stType = new SeriesType(dataKey);
		stType.setStatisticType(StatisticType.MEAN_PLUS_STD_DEV);
		hmsts = results.getSeries(stType);
		addStatisticCurve(hmsts, stType, viewport);

		// Add mean minus data curve
		stType = new SeriesType(dataKey);
		stType.setStatisticType(StatisticType.MEAN_MINUS_STD_DEV);
		hmsts = results.getSeries(stType);
		addStatisticCurve(hmsts, stType, viewport);

		// Add max data curve
		stType = new SeriesType(dataKey);
		stType.setStatisticType(StatisticType.MAXIMUM);
		hmsts = results.getSeries(stType);
		addStatisticCurve(hmsts, stType, viewport);

		// Add min data curve
		stType = new SeriesType(dataKey);
		stType.setStatisticType(StatisticType.MINIMUM);
		hmsts = results.getSeries(stType);
		addStatisticCurve(hmsts, stType, viewport);

		// A fresh PlotPanel replaces graph here, so the legend border and panel title are set on
		// the new panel, not on the placeholder.
		if (plotLayout.getViewportCount() > 0)
		{
			graph = new PlotPanel();
			graph.setIgnorePopupPlotEvents(true);
			graph.buildComponents(plotLayout);

			final String newTitle = buildLegendTitle();
			TitledBorder legendBorder = BorderFactory.createTitledBorder(newTitle);
			graph.getLegendPanel().setBorder(legendBorder);

			// The panel title pattern is chosen by element type and receives elementId as {0} and
			// the analysis name as {1}. A type outside the seven listed sets no title here.
			ElementType type = model.findPoint(elementId).getType();
			if (type.equals(ElementType.DIVERSION))
			{
				String title = Messages.getString("EnsembleGraph_DiversionPanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			} else if (type.equals(ElementType.JUNCTION))
			{
				String title = Messages.getString("EnsembleGraph_JunctionPanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			} else if (type.equals(ElementType.REACH))
			{
				String title = Messages.getString("EnsembleGraph_ReachPanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			} else if (type.equals(ElementType.RESERVOIR))
			{
				String title = Messages.getString("EnsembleGraph_ReservoirPanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			} else if (type.equals(ElementType.SOURCE))
			{
				String title = Messages.getString("EnsembleGraph_SourcePanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			} else if (type.equals(ElementType.SINK))
			{
				String title = Messages.getString("EnsembleGraph_SinkPanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			} else if (type.equals(ElementType.SUBBASIN))
			{
				String title = Messages.getString("EnsembleGraph_SubbasinPanelTitle");
				graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
				graph.setTitle(MessageFormat.format(title, elementId, model.getName()));
			}
		}

		// Runs in both branches, so graph must already exist from initComponents.
		graph.setLabelFontSizes( 12, 8, 12, 16 );
		graph.setTicFontSizes( 12, 8, 12, 16 );

		removeAll(); // the plot laid out before goes, or it stays in front of the new one
		setLayout(new BorderLayout());
		add(graph, BorderLayout.CENTER);
		graph.paintGfx();
	}

	private void addObservedCurve(HmsTimeSeries hmsts, SeriesType seriesType, ViewportLayout viewport)
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		hmsts.read(tsc, false);
		// An observed series with no values adds nothing. When it is drawn, it uses the observed
		// theme color, a solid line, and points drawn as symbols in that same color with automatic
		// skipping.
		if (FileUtil.count(tsc) > 0)
		{
			DataDisplayInfo ddi = new DataDisplayInfo(model.getType(), model.getName(),
					"Observed " + seriesType.getText(), "", elementId, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lp = new G2dLineProperties();
			lp.setLineWidth(2);
			lp.setLineColor(SeriesColor.OBSERVED.themedColor());
			lp.setLineStepStyle(getLineStepStyle(dataKey));
			lp.setDrawLine(true);
			lp.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			lp.setSymbolLineColor(lp.getLineColor());
			lp.setSymbolFillColor(lp.getLineColor());
			lp.setSymbolSize(4);
			lp.setSymbolType(4);
			lp.setAutoSkipPoints(true);
			lp.setDrawPoints(true);

			viewport.addCurve("Y1", ddis, lp);
			viewport.setAxisLabel("Y1", "(" + ddis.yunits + ")");
		}
	}

	private void addStatisticCurve(HmsTimeSeries hmsts, SeriesType seriesType, ViewportLayout viewport)
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// hmsts must not be null here. An empty statistic series adds no curve; all five statistic
		// curves share one gray dashed style.
		hmsts.read(tsc, false);
		if (FileUtil.count(tsc) > 0)
		{
			DataDisplayInfo ddi = new DataDisplayInfo(model.getType(), model.getName(), "", "", elementId, seriesType);
			DataDisplayInfoSeries ddis = new DataDisplayInfoSeries(tsc, ddi);

			G2dLineProperties lp = new G2dLineProperties();
			lp.setLineWidth(2);
			lp.setLineColor(SeriesColor.GRAY.themedColor());
			lp.setLineStepStyle(getLineStepStyle(dataKey));
			lp.setDrawLine(true);
			lp.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			lp.setDrawPoints(false);

			viewport.addCurve("Y1", ddis, lp);
			viewport.setAxisLabel("Y1", "(" + ddis.yunits + ")");
		}
	}

	private Color randomColor()
	{
		// A new Random is made on each call, and each component is a float in [0, 1). For example,
		// draws of 0.2, 0.5 and 0.9 give roughly Color(51, 128, 230).
		Random random = new Random();
		float r = random.nextFloat();
		float g = random.nextFloat();
		float b = random.nextFloat();
		return new Color(r, g, b);
	}

	private static int getLineStepStyle(SeriesType type)
	{
		// Returns 1 for the six listed kinds and 0 for every other kind. The result is applied to
		// member, observed and statistic curves alike.
		int stepStyle = 0;
		SeriesKind kind = type.getKind();
		switch (kind)
		{
		case INCREMENTAL_PRECIP:
		case LWASS:
		case SEDIMENT_LOAD:
		case SEDIMENT_VOLUME:
		case COMBINED_SEDIMENT_LOAD:
		case COMBINED_SEDIMENT_VOLUME:
				stepStyle = 1;
			break;
		default:
			break;
		}

		return stepStyle;
	}

	/**
	 * Includes the execution time in the legend title.
	 */
	@Override
	protected String buildLegendTitle()
	{
		String label = Messages.getString( "EnsembleGraph_LegendLabel" );
		label += " (" + Messages.getString("EnsembleGraph_ExecutionTime") + ": ";

		// A timestamp needs both conditions. An up-to-date analysis with no catalog results, or
		// stored results from a stale run, shows the expired message instead. Either way the text
		// has the form label (execution-time label: value).
		if (model.isUpToDate() && hasStoredResults())
		{
			label += DataUtil.formatDateTime(model.getLastExecution(), true) + ")";
		} else
		{
			label += Messages.getString("EnsembleGraph_ExecutionExpired") + ")";
		}

		return label;
	}

	/**
	 * Check the data registry for valid results.
	 */
	@Override
	protected boolean hasStoredResults()
	{
		// Checks by analysis name only, so stored results for any element of the analysis count.
		return ProjectDataRegistry.getEnsembleCatalog().hasResults(model.getName());
	}

	@Override
	protected JButton findButton( JPanel panel, String buttonName )
	{
		// Depth-first search by component name. Nested JPanels, and the JPanel in each tab of a
		// JTabbedPane, are searched before later siblings, and the first match wins. Returns null
		// when nothing matches.
		JButton button = null;

		int componentCount = panel.getComponentCount();
		for ( int i = 0; i < componentCount; i++ )
		{
			JComponent comp = (JComponent) panel.getComponent( i );

			if ( comp instanceof JPanel )
			{
				Object recursiveComp = findButton( (JPanel) comp, buttonName );
				if ( recursiveComp != null )
				{
					return (JButton) recursiveComp;
				}
			}
			else if ( comp instanceof JTabbedPane )
			{
				JTabbedPane tabPane = (JTabbedPane) comp;

				for ( int tabNum = 0; tabNum < tabPane.getTabCount(); tabNum++ )
				{
					try
					{
						// A tab whose component is not a JPanel raises a ClassCastException. It is
						// logged, so the remaining tabs are still searched.
						Object recursiveComp = findButton( (JPanel) tabPane.getComponent( tabNum ), buttonName );
						if ( recursiveComp != null )
						{
							button = (JButton) recursiveComp;
							break;
						}
					} catch( ClassCastException cce )
					{
						LOGGER.log(Level.WARNING, cce, cce::getMessage);
					}
				}

				if ( button != null )
				{
					return button;
				}

			}
			else
			{
				// compareTo equal to 0 is an exact, case-sensitive name match. Components without
				// a name are skipped.
				if ( comp.getName() != null && comp.getName().compareTo( buttonName ) == 0 )
				{
					return (JButton) comp;
				}
			}
		}

		return button;
	}

	/**
	 * Allow printing of graph content.
	 */
	@Override
	public int print( Graphics g, PageFormat format, int page ) throws PrinterException
	{
		// Printing is delegated to the current graph, which buildPlot may have replaced since the
		// panel was created.
		return graph.print( g, format, page );
	}
	public void releaseResources()
	{
		// The panel is hidden first, then each existing watcher is detached, and model is cleared
		// last. Refreshes must not be scheduled after this call.
		setVisible(false);

		Optional.ofNullable( projectWatcher ).ifPresent(ComputeListener::detach);
		Optional.ofNullable( engineWatcher ).ifPresent( ProjectObserver::detach);
		Optional.ofNullable( dataWatcher ).ifPresent( DisplayListener::detach);

		model = null;

		refresh();
	}
}
