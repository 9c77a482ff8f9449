package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dWMFGraphics2D;
import hec.gfx2d.PlotPropertiesDialog;
import hec.geometry.Axis;
import hec.gfx2d.Viewport;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.OptionalValue;
import hms.cache.DiversionResult;
import hms.cache.ElementState;
import hms.cache.ReservoirResult;
import hms.cache.SimulationResult;
import hms.gui.GraphOwner;
import hms.gui.color.SeriesColor;
import hms.model.blend.Forecast;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.geom.AffineTransform;
import java.awt.print.Printable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import rma.util.RMAIO;
import rma.util.wmf.WMF;
import rma.util.wmf.WMFUtil;

/**
 * Base class for the element result graphs. It holds the compute together with the forecast, depth area and run names
 * used to look up the stored results.
 */
public abstract class ElementGraph2 extends GraphPanelBase implements Printable
{
	/**
	 * Set to null by refresh(), after which every method that reads the compute type or name
	 * throws.
	 */
	ComputeBase project;

	String forecastName;
	String depthAreaName;
	String runName;

	private ResultsDataListener dataListener;
	private ResultsEngineListener engineListener;

	/**
	 * The unit system of the run results; 0 until resultUnitSystem has looked it up.
	 */
	private int cachedUnitSystem;

	static final String forecastTimeLabel = Messages.getText("ElemGraph_ForecastTime");

	/**
	 * The store watched by the data listener depends on the compute type. A null compute, or a
	 * type not listed, leaves dataListener null. The engine listener is always created.
	 */
	public ElementGraph2(final GraphOwner owner, final ComputeBase project, final String forecastName, final String depthAreaName, final String runName)
	{
		super(owner);

		this.project = project;
		this.forecastName = forecastName;
		this.depthAreaName = depthAreaName;
		this.runName = runName;

		// CREATE RESULT DATA LISTENER
		if (project != null)
		{
			if (project.getComputeType().equals(ComputeType.RUN))
			{
				dataListener = new ResultsDataListener(this, ProjectDataRegistry.getRunResults(), this); 
			}
			else if (project.getComputeType().equals(ComputeType.TRIAL))
			{
				dataListener = new ResultsDataListener(this, ProjectDataRegistry.getOptimizationResults(), this);
			}
			else if (project.getComputeType().equals(ComputeType.DEPTH_AREA))
			{
				dataListener = new ResultsDataListener(this, ProjectDataRegistry.getDepthAreaResults(), this);
			}
			else if (project.getComputeType().equals(ComputeType.FORECAST))
			{
				dataListener = new ResultsDataListener(this, ProjectDataRegistry.getForecastResults(), this);
			}
			else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) { 
			        dataListener = new ResultsDataListener(this, ProjectDataRegistry.getFrequencyResults(), this);
			}
		}

		// CREATE ENGINE EVENT LISTENER
		engineListener = new ResultsEngineListener(this, Hms.hmsEngine(), this);
	}

	/**
	 * Returns the stored results shown by this graph.
	 * 
	 * @return the results.
	 */
	public abstract SimulationResult restoreFromCache();

	/**
	 * Adds the result series to the graph and sets the forecast markers.
	 */
	@Override
	public void layoutFromCache()
	{
		// Series are added before the markers are set, because addMarkers replaces the
		// marker lines on the viewports that exist once the series are in place.
		addSeries(collectSeries());
		addMarkers();
	}

	List<HmsTimeSeries> collectSeries()
	{
		// The result is used without a null check, so restoreFromCache must return a result.
		SimulationResult result = restoreFromCache();
		return result.getSeries(SeriesFilter.ALL);
	}

	/**
	 * This is used to copy the graph to the clipboard (only works on windows).
	 * 
	 * @param clipboard
	 */
	public void copyToClipboard(final Clipboard clipboard)
	{
		final String os = System.getProperty("os.name");

		// On any other OS name the call returns without touching the clipboard.
		if (os.toLowerCase().startsWith("windows") == false)
		{
			return;
		}

		// the image scale is read from the CLIPBOARD_SCALE property, 4 if not set
		int scale = 4;
		final String s = System.getProperty("CLIPBOARD_SCALE");
		scale = RMAIO.parseInt(s, scale);

		final WMF wmf = renderToWmf(scale);

		// The extra 50 in height matches the 50 rows that renderToWmf adds to the WMF canvas. For
		// example, a 400 x 300 graph at scale 4 gives 1600 x 1250.
		final Dimension d = graph.getSize();
		final int width = scale * (d.width);
		final int height = 50 + (scale * (d.height));

		try
		{
			// The resolution is scaled with the image so the placed size stays the same. For
			// example, 96 dpi at scale 4 is written as 384.
			final int res = Toolkit.getDefaultToolkit().getScreenResolution() * scale;
			// A write failure is dropped without notice.
			WMFUtil.writePlaceableWMFToClipboard(wmf, 0, 0, width, height, res);
		}
		catch (final IOException ioe)
		{
			// ignore
		}
	}

	/**
	 * Shows the graph properties dialog.
	 */
	@Override
	public void initGraph()
	{
		// set up graph properties dialog
		Frame parentFrame = null;
		try
		{
			// An owner that is not a Frame falls back to the main application frame.
			parentFrame = (Frame) this.listener;
		}
		catch (final ClassCastException e)
		{
			parentFrame = Hms.hmsFrame();
		}
		
		final PlotPropertiesDialog graphProperties = new PlotPropertiesDialog(parentFrame, true);
		
		graphProperties.setTitle("Graph Properties");
		graphProperties.setG2dPanel(graph);

		// set the miniature buttons in the marker panel
		final JLayeredPane lpane = ((JRootPane) graphProperties.getComponent(0)).getLayeredPane();
		final JPanel marklines = (JPanel) lpane.getComponent(0);
		final JButton up = this.findButton(marklines, "curve_up");
		final JButton down = this.findButton(marklines, "curve_down");
		up.setIcon(IconStore.getIcon("GraphProperties_SpinUp"));
		down.setIcon(IconStore.getIcon("GraphProperties_SpinDown"));

		graphProperties.pack();
		graphProperties.setVisible(true);
	}

	/**
	 * Adds every series that has defined values to the graph.
	 * 
	 * @param ser
	 *        the series to add.
	 */
	void addSeries(final List<HmsTimeSeries> ser)
	{
		HmsTimeSeries xy;
		TimeSeriesContainer container;
		DataDisplayInfo display;

		for (final HmsTimeSeries element : ser)
		{
			container = new TimeSeriesContainer();
			xy = element;
			// A series with no defined values is skipped, so no empty curve is added.
			xy.read(container, false);
			if (FileUtil.countDefinedValues(container) > 0)
			{
				display = createDisplayInfo(container, xy);
				addObject(new DataDisplayInfoSeries(container, display));
			}
		}
	}

	/**
	 * Converts the container to the results unit system and creates its display info.
	 * 
	 * @param tsc
	 *        the data container.
	 * @param ser
	 *        the series the data was read from.
	 * 
	 * @return the display info.
	 */
	DataDisplayInfo createDisplayInfo(final TimeSeriesContainer tsc, final HmsTimeSeries ser)
	{
		// The value from resultUnitSystem is passed as the target unit. It is cached, so every
		// series in one layout is converted the same way.
		final int unit = resultUnitSystem();
		HecDataConversion.convertUnits(tsc, unit);
		final SeriesType seriesType = ser.getDataState();
		final DataDisplayInfo display;

		// The arguments are the compute type, compute name, forecast name, depth area name and
		// element name, followed by the series type.
		display = new DataDisplayInfo(projectComputeType(), projectName(), forecastName(), depthAreaName(), getSourceKey(), seriesType);

		return display;
	}

	/**
	 * Collects the outflow of inactive elements, the auxiliary flow of reservoirs and the diverted flow of diversions.
	 * 
	 * @param tsm
	 *        the results holding the elements.
	 * 
	 * @return the collected series.
	 */
	List<HmsTimeSeries> collectFlowSeries(final SimulationResult tsm)
	{
		// For each element, an inactive one contributes its OUTFLOW series, an active reservoir
		// its AUXILIARY_FLOW series, and an active diversion its DIVERTED_FLOW series. Other
		// elements contribute nothing. An empty element list gives an empty list.
		List<HmsTimeSeries> flowSeries = new ArrayList<HmsTimeSeries>();
		List<ElementState> elements = tsm.getElementStates();

		if (elements.isEmpty() == false)
		{
			for (final ElementState element : elements)
			{
				List<HmsTimeSeries> seriesList;
				// Every lookup here passes false for refresh.
				boolean refresh = false;

				ElementState storElement = element;
				if (storElement.isActive() == false)
				{

		    		SimulationResult results = null;
					if (projectComputeType().equals(ComputeType.RUN)) {
					        results = ProjectDataRegistry.getRunResults().
                            		              getElement(project.getName(), storElement.getName(), refresh);
					}
					else if (projectComputeType().equals(ComputeType.TRIAL)) {
					        results = ProjectDataRegistry.getOptimizationResults().
                            		              getTypedElement(project.getName(), storElement.getName(),refresh);
					}
					else if (projectComputeType().equals(ComputeType.FORECAST)) {
					        results = ProjectDataRegistry.getForecastResults().
                            		              getElement(project.getName(), forecastName, storElement.getName(), refresh);
					}
					else if (projectComputeType().equals(ComputeType.DEPTH_AREA)) {
					        results = ProjectDataRegistry.getDepthAreaResults().
                            		          getTypedElement(project.getName(), depthAreaName, storElement.getName(), refresh);
					}
					else {
				                results = null;
					}
					// Elements with no stored result, or with a compute type not listed above
					// (including FREQUENCY_ANALYSIS), are skipped.
					if (results == null) continue;

					seriesList = results.getSeries(SeriesFilter.HYDRO);

					List<HmsTimeSeries> tmp = new ArrayList<HmsTimeSeries>();
					for (HmsTimeSeries series : seriesList)
					{
						if (series.getDataState().equals(SeriesType.create(SeriesKind.OUTFLOW)))
						    tmp.add(series);
					}
					flowSeries.addAll(tmp);
				}
				else if (findElementType(storElement.getName()).equals(ElementType.RESERVOIR))
				{
					ReservoirResult rs = null;

					if (projectComputeType().equals(ComputeType.RUN))
					{
					         // The cast requires the store to hold a ReservoirResult for any
					         // element whose type lookup says RESERVOIR; otherwise a
					         // ClassCastException is thrown.
					         rs = ((ReservoirResult)ProjectDataRegistry.getRunResults().
							              getElement(project.getName(), storElement.getName(), refresh));
					}
					else if (projectComputeType().equals(ComputeType.TRIAL))
					{
					         rs = ((ReservoirResult)ProjectDataRegistry.getOptimizationResults().
							              getTypedElement(project.getName(), storElement.getName(),refresh));
					}
					else if (projectComputeType().equals(ComputeType.FORECAST))
					{
					         rs = ((ReservoirResult)ProjectDataRegistry.getForecastResults().
                            		              getElement(project.getName(), forecastName, storElement.getName(),refresh));
					}
					else if (projectComputeType().equals(ComputeType.DEPTH_AREA))
					{
					         rs = ((ReservoirResult)ProjectDataRegistry.getDepthAreaResults().
							              getTypedElement(project.getName(), depthAreaName, storElement.getName(),refresh));
					}
					else
					{
						rs = null;
					}

					if (rs == null) continue;
					seriesList = rs.getSeries(SeriesFilter.HYDRO);
					List<HmsTimeSeries> tmp = new ArrayList<HmsTimeSeries>();
					for (HmsTimeSeries series : seriesList)
					{
						if (series.getDataState().equals(SeriesType.create(SeriesKind.AUXILIARY_FLOW)))
						    tmp.add(series);
					}
					flowSeries.addAll(tmp);
				}
				else if (findElementType(storElement.getName()).equals(ElementType.DIVERSION))
				{
					DiversionResult ds = null;

					if (projectComputeType().equals(ComputeType.RUN))
					{
					        // The cast requires a DiversionResult for any element typed DIVERSION.
					        ds = ((DiversionResult)ProjectDataRegistry.getRunResults().
							              getElement(project.getName(),storElement.getName(), refresh));
					}
					else if (projectComputeType().equals(ComputeType.TRIAL))
					{
					        ds = ((DiversionResult)ProjectDataRegistry.getOptimizationResults().
							              getTypedElement(project.getName(), storElement.getName(),refresh));
					}
					else if (projectComputeType().equals(ComputeType.FORECAST))
					{
					        ds = ((DiversionResult)ProjectDataRegistry.getForecastResults().
							              getElement(project.getName(), forecastName, storElement.getName(),refresh));
					}
					else if (projectComputeType().equals(ComputeType.DEPTH_AREA))
					{
					         ds = ((DiversionResult)ProjectDataRegistry.getDepthAreaResults().
							              getTypedElement(project.getName(), depthAreaName, storElement.getName(),refresh));
					}
					else
					{
						ds = null;
					}

					if (ds == null) continue;
					seriesList = ds.getSeries(SeriesFilter.HYDRO);
					List<HmsTimeSeries> tmp = new ArrayList<HmsTimeSeries>();
					for (HmsTimeSeries series : seriesList)
					{
						if (series.getDataState().equals(SeriesType.create(SeriesKind.DIVERTED_FLOW)))
						    tmp.add(series);
					}
					flowSeries.addAll(tmp);
				}
			}
		}

		return flowSeries;
	}

	/**
	 * Hides the graph and discards the listeners and references.
	 */
	@Override
	public void refresh()
	{
		// Each listener is detached only once, because it is nulled afterwards, so a second call
		// does no further detaching.
		this.setVisible(false);
		project = null;

		if (dataListener != null)
		{
			dataListener.detach();
			dataListener = null;
		}

		if (engineListener != null)
		{
			engineListener.detach();
			engineListener = null;
		}

		this.listener = null;
	}

	void closeWithOwner()
	{
		// The owner is captured first because refresh() clears this.listener. The caught
		// NullPointerException covers a graph with no owner.
		final GraphOwner owner = this.listener;

		this.refresh();

		try
		{
			owner.close();
		}
		catch (final NullPointerException e)
		{
			// ignore
		}
	}

	public ComputeType projectComputeType()
	{
		return project.getComputeType();
	}

	public String projectName()
	{
		return project.getName();
	}

	public String forecastName()
	{
		return this.forecastName;
	}

	public String depthAreaName()
	{
		return this.depthAreaName;
	}

	// The run's (compute's) name, which the junction and reservoir graphs show as the run; the
	// runName field holds the element's name (getElementName).
	public String getRunName()
	{
		return projectName();
	}

	// The same values under the names the graphs built on this class ask for.

	public ComputeType getComputeType()
	{
		return projectComputeType();
	}

	public String getProjectName()
	{
		return projectName();
	}

	public String getForecastName()
	{
		return forecastName();
	}

	public String getVariableName()
	{
		return forecastName();
	}

	public String getVariant()
	{
		return forecastName();
	}

	public String getForecastKey()
	{
		return forecastName();
	}

	public String getDepthAreaName()
	{
		return depthAreaName();
	}

	public String getElementName()
	{
		return this.runName;
	}

	public String getBasinName()
	{
		return this.runName;
	}

	public String getSourceKey()
	{
		return this.runName;
	}

	public int getUnitSystem()
	{
		return resultUnitSystem();
	}

	public String getLegendTitle()
	{
		return buildLegendTitle();
	}

	/**
	 * Returns true if stored results exist for the run.
	 * 
	 * @return boolean
	 */
	protected boolean hasStoredResults()
	{
		// Compute types not listed return false. FORECAST lookups also need forecastName,
		// DEPTH_AREA lookups need depthAreaName, and FREQUENCY_ANALYSIS lookups need both.
		boolean contains = false;

	        if (project.getComputeType().equals(ComputeType.RUN)) {
		    contains = ProjectDataRegistry.getRunResults().
			           hasElementResults(project.getName(), runName);
	        }
		else if (project.getComputeType().equals(ComputeType.TRIAL)) {
		    contains = ProjectDataRegistry.getOptimizationResults().
			           hasElementResults(project.getName(), runName);
		}
		else if (project.getComputeType().equals(ComputeType.FORECAST)) {
		    contains = ProjectDataRegistry.getForecastResults().
			           hasElementResults(project.getName(), forecastName, runName );
		}
		else if (project.getComputeType().equals(ComputeType.DEPTH_AREA)) {
		    contains = ProjectDataRegistry.getDepthAreaResults().
			           hasElementResults(project.getName(), depthAreaName, runName);
		}
		else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
		    contains = ProjectDataRegistry.getFrequencyResults().
			           hasResults(project.getName(),forecastName, depthAreaName,runName);
		}

		return contains;

	}

	/**
	 * Builds the legend title with the execution time of the results.
	 * 
	 * @return the legend title.
	 */
	protected String buildLegendTitle()
	{
		final String label = Messages.getText("ElemGraph_Legend");
		final String lastExecuteText = Messages.getText("ElemGraph_ExecutionTime");
		final String expiredText = Messages.getText("ElemGraph_ExecutionExpired");

		// The title is built as label + " (" + execution text + ": " + either the formatted time
		// or the expired text + ")". refreshUnlessExpired looks for the expired text in this string,
		// so that text must not occur in the label or in a formatted time.
		final StringBuilder stamp = new StringBuilder(label).append(" (").append(lastExecuteText).append(": ");
		if (hasStoredResults())
		{
			HecTime date = null;
			if (project.getComputeType().equals(ComputeType.RUN))
			{
				date = (ProjectDataRegistry.getRunResults().getExecutionTime(project.getName(), runName));
			} else if (project.getComputeType().equals(ComputeType.TRIAL))
			{
				date = (ProjectDataRegistry.getOptimizationResults().getTime(project.getName(), runName));
			} else if (project.getComputeType().equals(ComputeType.FORECAST))
			{
				date = (ProjectDataRegistry.getForecastResults().getExecutionTime(project.getName(),
						forecastName, runName));
			} else if (project.getComputeType().equals(ComputeType.DEPTH_AREA)) {
			        date = (ProjectDataRegistry.getDepthAreaResults().getExecutionTime(project.getName(),
						depthAreaName, runName));
			} else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
			        date = (ProjectDataRegistry.getFrequencyResults().getTime(project.getName(),
						forecastName, depthAreaName, runName));
	 	    } else {
			        date = null;
		        }

			// A missing or undefined execution time is shown the same way as having no results.
			if ((date != null) && (date.isDefined()))
			{
				stamp.append(DataUtil.formatDateTime(date, true) + ")");
			}
			else
			{
				stamp.append(expiredText + ")");
			}
		}
		else
		{
			stamp.append(expiredText + ")");
		}
		return stamp.toString();
	}

	/**
	 * Updates the legend title and refreshes the graph when the results have not expired.
	 */
	@Override
	protected void scheduleRefresh()
	{
		// The legend border is updated first. The graph itself is refreshed only when the results
		// have not expired, and the title is built twice, once for each step.
		this.setLegendBorderTitle();
		this.refreshUnlessExpired();
	}

	void resetUnitSystemAndRepaint()
	{
		// Resetting the cache to 0 makes the next resultUnitSystem call query the store again. The
		// repaint then runs on the event thread.
		this.cachedUnitSystem = 0;
		SwingUtilities.invokeLater(() -> {

	        setLegendBorderTitle();
	        graph.revalidate();
	        graph.paintGfx();
		});
	}

	/**
	 * Refreshes the graph unless the results have expired.
	 */
	private void refreshUnlessExpired()
	{
		String s = buildLegendTitle();

		if (s.contains(Messages.getText("ElemGraph_ExecutionExpired")) == false)
		{

			super.scheduleRefresh();
		}
	}

	private void setLegendBorderTitle()
	{
		final String label = this.buildLegendTitle();
		JPanel panel = graph.getLegendPanel();
		javax.swing.border.TitledBorder border = BorderFactory.createTitledBorder(label);
		panel.setBorder(border);
	}

	/**
	 * Adds an axis marker line to the last viewport, ignored if the value is not enabled.
	 * 
	 * @param value
	 *        the marker value.
	 * @param name
	 *        the marker label, may be empty.
	 */
	protected void addMarkerLine(final OptionalValue value, final String name)
	{
		// A disabled value adds nothing.
		if (value.isEnabled())
		{

			final G2dMarkerProperties properties = new G2dMarkerProperties();

			properties.setMarkerValue(value.getValue());

			if ((name != null) && (name.length() > 0))
			{
				properties.setMarkerLabel(name);
				properties.setLabelColor(SeriesColor.MARKER.themedColor());
				properties.setDrawLabel(true);
			}

			// These markers go on axis 1, while the forecast time markers use axis 0.
			properties.setDrawOnAxis(1);

			properties.setLineColor(SeriesColor.MARKER.themedColor());
			properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			properties.setDrawLine(true);

			// There must be at least one viewport; the marker is placed on the last one.
			final Viewport vport = this.graph.getViewportVector().lastElement();
			vport.addAxisMarker(properties);
		}
	}

	/**
	 * Sets the time axis of every viewport to span the given window.
	 */
	void setTimeWindow(final HecTime start, final HecTime end)
	{
		for (final Viewport vport : graph.getViewports())
		{
			final Axis axis = vport.getAxis("x1");
			if (axis != null)
			{
				axis.setMinMax(start.value(), end.value());
			}
		}
	}

	/**
	 * Replaces the marker lines of a forecast with forecast time markers.
	 */
	void addMarkers()
	{
		if (project.getComputeType().equals(ComputeType.FORECAST))
		{
			G2dMarkerProperties properties;
			// For a FORECAST compute type, the compute must be a Forecast, as it is cast without a
			// check.
			final HecTime fDate = ((Forecast) project).getStoredTime();

			for (final Viewport vport : graph.getViewports())
			{
				// This also removes any marker lines added by addMarkerLine. Only the last
				// viewport gets the labelled marker; the others get the unlabelled one.
				vport.deleteAllMarkerLines();
				if (vport == graph.getViewportVector().lastElement())
				{
					properties = createForecastMarker(fDate);
				}
				else
				{
					properties = createExecutionMarker(fDate);
				}

				vport.addAxisMarker(properties);
			}
		}
	}

	/**
	 * Creates a labelled forecast time marker.
	 * 
	 * @param date
	 *        the forecast time.
	 * 
	 * @return the marker properties.
	 */
	G2dMarkerProperties createForecastMarker(final HecTime date)
	{
		final G2dMarkerProperties properties = new G2dMarkerProperties();
		properties.setMarkerValue(date.value());
		properties.setMarkerLabel(forecastTimeLabel);
		properties.setLabelColor(SeriesColor.MARKER.themedColor());
		properties.setLabelFont(new Font("Dialog", Font.PLAIN, 12));
		properties.setDrawLabel(true);
		properties.setDrawOnAxis(0);
		properties.setLineColor(SeriesColor.MARKER.themedColor());
		properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
		properties.setDrawLine(true);
		return properties;
	}

	/**
	 * Creates an unlabelled forecast time marker.
	 * 
	 * @param date
	 *        the forecast time.
	 * 
	 * @return the marker properties.
	 */
	G2dMarkerProperties createExecutionMarker(final HecTime date)
	{
		final G2dMarkerProperties properties = new G2dMarkerProperties();
		properties.setMarkerValue(date.value());
		// The label is set but not drawn, and no label font is set.
		properties.setMarkerLabel(forecastTimeLabel);
		properties.setLabelColor(SeriesColor.MARKER.themedColor());
		properties.setDrawLabel(false);
		properties.setDrawOnAxis(0);
		properties.setLineColor(SeriesColor.MARKER.themedColor());
		properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
		properties.setDrawLine(true);
		return properties;
	}

	/**
	 * Returns the button that matches the argument name.
	 * 
	 * @param base
	 *        .
	 * @param name
	 *        .
	 * 
	 * @return JButton .
	 */
	protected JButton findButton(final JPanel base, final String name)
	{
		JButton button = null;
		// The search is depth-first through nested panels and the panels held in tabs, and stops
		// at the first match. It returns null when nothing matches.
		final int count = base.getComponentCount();
		JComponent comp;
		String compName;
		for (int i = 0; i < count; i++)
		{
			// Every child must be a JComponent, and a component whose name matches must be a
			// JButton, or the cast throws.
			comp = (JComponent) base.getComponent(i);
			if (comp instanceof JPanel)
			{
				button = this.findButton((JPanel) comp, name);
				if (button != null)
				{
					return button;
				}
			}
			else if (comp instanceof JTabbedPane)
			{
				final JTabbedPane pane = (JTabbedPane) comp;
				int tabCount;
				JPanel panel;
				for (tabCount = 0; tabCount < pane.getTabCount(); tabCount++)
				{
					try
					{
						// A tab whose component is not a JPanel is skipped.
						panel = (JPanel) pane.getComponent(tabCount);
						button = this.findButton(panel, name);
						if (button != null)
						{
							break;
						}
					}
					catch (final ClassCastException e)
					{
						// continue
					}
				}
				if (button != null)
				{
					break;
				}
			}
			else
			{
				compName = comp.getName();
				if ((compName != null) && (compName.compareTo(name) == 0))
				{
					button = (JButton) comp;
					break;
				}
			}
		}
		return button;
	}

	/**
	 * Returns the unit system of the run results, cached after the first lookup.
	 * 
	 * @return int.
	 */
	public int resultUnitSystem()
	{
		int rval;
		// Zero counts as "not yet looked up". If the stored value is 0, or no element is found,
		// the store is queried again on every call.
		if (this.cachedUnitSystem != 0)
		{
			rval = cachedUnitSystem;
		}
		else
		{
			SimulationResult element;
			element = null;
			if (projectComputeType().equals(ComputeType.RUN))
			{
				element = (ProjectDataRegistry.getRunResults().getElement(project.getName(), this.runName, false));
			}
			else if (projectComputeType().equals(ComputeType.TRIAL))
			{
				element = (ProjectDataRegistry.getOptimizationResults().getTypedElement(project.getName(), this.runName, false));
			}
			else if (projectComputeType().equals(ComputeType.FORECAST))
			{
				element = (ProjectDataRegistry.getForecastResults().getElement(project.getName(), this.forecastName, this.runName,false));
			}
			else if (projectComputeType().equals(ComputeType.DEPTH_AREA))
			{
				element = (ProjectDataRegistry.getDepthAreaResults().getTypedElement(project.getName(), this.depthAreaName, this.runName, false));
			}
			else if (projectComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))
			{
				element = (ProjectDataRegistry.getFrequencyResults().getElement(project.getName(), this.depthAreaName, this.runName, this.forecastName, false));
			}
			if (element != null)
			{
				// The cached value is the element's unit system.
				cachedUnitSystem = element.getUnitSystem();
			}
			rval = this.cachedUnitSystem;
		}
		return rval;
	}

	/**
	 * Renders the graph at the given scale into a WMF.
	 * 
	 * @param scale
	 *        .
	 * 
	 * @return WMF .
	 */
	private WMF renderToWmf(final int scale)
	{
		WMF wmf = null;

		wmf = new WMF();

		// Save the size information
		final Dimension size = this.graph.getSize();
		final Rectangle bounds = this.graph.getBounds();

		// Make the resolution bigger.
		final int saveResolution = this.graph.getDeviceResoultion();
		this.graph.setDeviceResolution(scale * saveResolution);

		// make the size of the image bigger
		final Dimension newSize = new Dimension(size.width * scale, size.height * scale);
		// The bounds are offset by one pixel and scaled. For example, 400 x 300 at scale 4 becomes
		// 1600 x 1200, and the canvas below is 1600 x 1250.
		this.graph.setBounds(bounds.x + 1, bounds.y + 1, bounds.width * scale, bounds.height * scale);

		// create the wmf graphics that we will draw on
		final G2dWMFGraphics2D g = new G2dWMFGraphics2D(this.graph, wmf, newSize.width, newSize.height + 50, this.graph.getForeground(),
				this.graph.getBackground());

		// get and scale the transform
		final AffineTransform tx = ((Graphics2D) g).getTransform();
		tx.scale(scale, scale);

		final Viewport[] viewports = this.graph.getViewports();

		try
		{
			this.graph.invalidate();

			try
			{
				this.graph.validate();
			}
			catch (final Error e)
			{
				e.printStackTrace();
				System.out.println(e.getMessage());
				// If validation fails, the WMF is returned without being painted; the finally
				// block still restores the graph.
				return wmf;
			}

			if (viewports != null)
			{
				int ii;
				for (ii = 0; ii < viewports.length; ii++)
				{
					viewports[ii].setDoubleBuffered(false);
				}
			}

			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// now paint the graph
			this.graph.paintGfx(g);

			return wmf;
		}
		finally
		{
			// Set the size back to where it was
			if (g != null)
			{
				g.dispose();
			}
			// Resolution, bounds and size are restored even when painting throws, so the on-screen
			// graph keeps its layout.
			this.graph.setDeviceResolution(saveResolution);
			this.graph.setBounds(bounds);
			if (viewports != null)
			{
				int ii;
				for (ii = 0; ii < viewports.length; ii++)
				{
					viewports[ii].setDoubleBuffered(true);
				}
			}

			graph.setSize(size);
			graph.invalidate();
			try
			{
				this.graph.validate();
			}
			catch (final Error e)
			{
				// a failed validation is reported and the image is still returned
				e.printStackTrace();
				System.out.println(e.getMessage());
				// A return here replaces the one from the try block; both return the same wmf
				// object.
				return wmf;
			}

		}
	}

	/**
	 * Returns the type of the named element.
	 * 
	 * @param name
	 *        the element name.
	 * 
	 * @return the element type, UNSPECIFIED if unknown.
	 */
	protected ElementType findElementType(final String name)
	{
		// A compute type that is not listed leaves the type as UNSPECIFIED.
		ElementType element = ElementType.UNSPECIFIED;

		if (projectComputeType().equals(ComputeType.RUN))
		{
			element = ProjectDataRegistry.getRunResults().getElementType(project.getName(), name, false);
		}
		else if (projectComputeType().equals(ComputeType.TRIAL))
		{ 
			element = ProjectDataRegistry.getOptimizationResults().getElementType(project.getName(), name, false);
		}
		else if (projectComputeType().equals(ComputeType.FORECAST))
		{
			element = ProjectDataRegistry.getForecastResults().getElementType(project.getName(), forecastName, name,false);
		}
		else if (projectComputeType().equals(ComputeType.DEPTH_AREA))
		{
			element = ProjectDataRegistry.getDepthAreaResults().getElementType(project.getName(), depthAreaName, name, false);
		}
		else if (projectComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
			element = ProjectDataRegistry.getFrequencyResults().getElementType(project.getName(), depthAreaName, name, forecastName, false);
		}
		return element;
	}
}
