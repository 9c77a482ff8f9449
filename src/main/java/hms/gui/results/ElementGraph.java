/*
 * Builds the hydrograph plot for one junction from cached simulation results. restoreFromCache
 * picks the results store that matches the compute type and returns the junction's state.
 * layoutDefault then searches that state's series for observed flow, outflow, simulated flow
 * (forecast only), stage and observed stage. For each element state listed in the junction result,
 * it fetches that element's own result and adds one flow curve. Flow curves share the Y1 axis and
 * stage curves the Y2 axis of a single viewport, created by the first curve found; the finished
 * PlotLayout becomes a PlotPanel titled per compute type, and collectSeries adds the junction's
 * flow series to the base class list.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.data.DataDisplayInfoSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.ComputeType;
import hms.cache.DiversionResult;
import hms.cache.ElementState;
import hms.cache.JunctionState;
import hms.cache.ReservoirResult;
import hms.cache.SimulationResult;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Graph Internal Frame for JUNCTIONS.
 *
 **/
public class ElementGraph extends ElementGraph2
{
	/**
	 * All state used later, such as runName and the compute type, comes from the base class; this
	 * constructor only passes its arguments through.
	 */
	public ElementGraph( GraphOwner parent, ComputeBase project, String type,
		String run, String element )
	{
		super( parent, project, type, run, element );
	}

	/**
	 * Restores the JunctionState of this element from the results store.
	 */
	@Override
	public SimulationResult restoreFromCache()
	{
		JunctionState state = null;

		// Each compute type uses its own store and key: RUN and TRIAL take only the run name,
		// FORECAST adds the forecast name, DEPTH_AREA the depth-area name, and FREQUENCY_ANALYSIS
		// both the depth-area and forecast names, in that argument order. The cast means a stored
		// entry must be a JunctionState.
		if ( getComputeType().equals( ComputeType.RUN ) )
		{
			state = (JunctionState)ProjectDataRegistry.getRunResults().getResult( project.getName(), this.runName, false );
		}
		else if ( getComputeType().equals( ComputeType.TRIAL ) )
		{
			state = (JunctionState)ProjectDataRegistry.getOptimizationResults().getResult( project.getName(), this.runName, false );
		}
		else if ( getComputeType().equals( ComputeType.FORECAST ) )
		{
			state = (JunctionState)ProjectDataRegistry.getForecastResults().getResult( project.getName(), this.forecastName, this.runName, false );
		}
		else if ( getComputeType().equals( ComputeType.DEPTH_AREA ) )
		{
			state = (JunctionState)ProjectDataRegistry.getDepthAreaResults().getResult( project.getName(), this.depthAreaName, this.runName, false );
		}
		else if ( getComputeType().equals( ComputeType.FREQUENCY_ANALYSIS ) )
		{
			state = (JunctionState)ProjectDataRegistry.getFrequencyResults().getResult( project.getName(), this.depthAreaName, this.runName, this.forecastName, false );
		}

		// Stays null when no compute type matches or the store holds no entry; layoutDefault then
		// draws nothing.
		return state;
	}

	/**
	 * Creates the PlotLayout components using HMS Results.
	 * A PlotLayout is created and populated with series data contained in the results.
	 * The layout is then assigned to the components.
	 */
	@Override
	public void layoutDefault()
	{
		String key = null;
		String legendTitle;
		ViewportLayout view = null;

		// Style index for the blue flow curves, passed and then incremented, so each blue curve
		// gets its own style. For example, with outflow, forecast simulated flow and one element
		// curve all present, they take 1, 2 and 3. Observed flow and the stage curves do not
		// consume it.
		int count = 1;
		PlotLayout layout = new PlotLayout();
		// The legend panel receives a titled border once the PlotPanel exists.
		layout.setHasToolbar( false );
		layout.setHasLegend( true );

		// find and restore the data
		SimulationResult state = null;
		state = restoreFromCache();

		// Without a cached state there is nothing to plot, so the panel is left unchanged.
		if ( state == null )
		{
			return;
		}

		DataDisplayInfo info = null;
		SeriesType dataType = null;

		// get all of the series and their data container
		List list = state.getSeries( SeriesFilter.ALL );
		HmsTimeSeries ts = null;
		TimeSeriesContainer container = new TimeSeriesContainer();

		// Linear search for the first observed flow series. Resetting ts to null at the end of
		// each pass means ts is null after the loop unless a match caused the break.
		for ( int i = 0; i < list.size(); i++ )
		{
			ts = (HmsTimeSeries)list.get( i );

			if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.OBSERVED_FLOW ) ) )
			{
				break;
			}

			ts = null;
		}
		if ( ts != null )
		{
			// Reads the stored values into the container; when no series matched, the container is
			// left as constructed.
			ts.read( container, false );
		}

		// A curve is added only when at least one value is defined, so an all-missing series
		// creates no viewport.
		if ( FileUtil.countDefinedValues( container ) > 0 )
		{
			// Converts the values in place to the frame's unit system before they are wrapped for
			// display.
			HecDataConversion.convertUnits( container, getUnitSystem() );

			// now we have the data we need
			dataType = hms.model.data.SeriesType.create( SeriesKind.OBSERVED_FLOW );

			// Type, Run, Forecast, Depth-Area, and Element name set here
			info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(), getDepthAreaName(), getElementName(), dataType );

			DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
			// Observed flow uses the fixed observed style rather than a numbered blue style, so
			// count is unchanged.
			G2dLineProperties props = CurveFactory.getObservedStyle( this.getCache(), series.getName() );

			// Add a Viewport
			view = layout.addViewport( 1.0 );

			// the axis the series is plotted against
			key = "Y1";
			// This is the first possible curve, so the viewport was just created here; every later
			// curve reuses it or creates it if still absent.
			view.addCurve( key, series, props );

			// The Y1 label is built from the series' axis name and units. Only the junction's own
			// flow curves set it; the element curves below do not.
			view.setAxisLabel( key, series.getYAxisName() + " (" + series.yunits + ")" );
		}

		// OUTFLOW
		container = new TimeSeriesContainer();

		// Same first-match search, now for the junction's computed outflow.
		for ( int i = 0; i < list.size(); i++ )
		{
			ts = (HmsTimeSeries)list.get( i );

			if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.OUTFLOW ) ) )
			{
				break;
			}

			ts = null;
		}
		if ( ts != null )
		{
			ts.read( container, false );
		}

		if ( FileUtil.countDefinedValues( container ) > 0 )
		{
			HecDataConversion.convertUnits( container, getUnitSystem() );

			// now we have the data we need
			dataType = hms.model.data.SeriesType.create( SeriesKind.OUTFLOW );

			// Type, Run, Forecast, Depth-Area, and Element name set here
			info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(), getDepthAreaName(), getElementName(), dataType );

			DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
			// count is passed before it is incremented.
			G2dLineProperties props = CurveFactory.getBlueStyle( this.getCache(), count++, DssDataType.fromString( container.getType() ), series.getName() );

			// Creates the viewport only if observed flow did not.
			if ( view == null )
			{
				view = layout.addViewport( 1.0 );
			}

			// the axis the series is plotted against
			key = "Y1";
			view.addCurve( key, series, props );

			view.setAxisLabel( key, series.getYAxisName() + " (" + series.yunits + ")" );
		}

		// Simulated flow is searched for only in forecast computes.
		if ( getComputeType().equals( ComputeType.FORECAST ) )
		{
			container = new TimeSeriesContainer();

			for ( int i = 0; i < list.size(); i++ )
			{
				ts = (HmsTimeSeries)list.get( i );

				if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.SIMULATED_FLOW ) ) )
				{
					break;
				}

				ts = null;
			}
			if ( ts != null )
			{
				ts.read( container, false );
			}

			if ( FileUtil.countDefinedValues( container ) > 0 )
			{
				HecDataConversion.convertUnits( container, getUnitSystem() );

				// now we have the data we need
				dataType = hms.model.data.SeriesType.create( SeriesKind.SIMULATED_FLOW );

				// Type, Run, Forecast, Depth-Area, and Element name set here
				info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(), getDepthAreaName(), getElementName(), dataType );

				DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
				G2dLineProperties props = CurveFactory.getBlueStyle( this.getCache(), count++, DssDataType.fromString( container.getType() ), series.getName() );

				if ( view == null )
				{
					view = layout.addViewport( 1.0 );
				}

				// the axis the series is plotted against
				key = "Y1";
				view.addCurve( key, series, props );

				view.setAxisLabel( key, series.getYAxisName() + " (" + series.yunits + ")" );
			}
		}

		// now we have to read the results for each of the elements
		List element = state.getElementStates();

		// For each element state, active diversions contribute their diverted flow and active
		// reservoirs their auxiliary flow. Inactive elements of any type contribute their outflow,
		// and active elements of other types add nothing.
		if ( element.size() > 0 )
		{
			for ( int i = 0; i < element.size(); i++ )
			{
				ElementState elementState = (ElementState)element.get( i );

				if ( elementState.isActive() ) // Only if active
				{
					// The element type is looked up by the element state's name. Each result
					// lookup below uses that element name where restoreFromCache passes runName.
					if ( findElementType( elementState.getName() ).equals( ElementType.DIVERSION ) )
					{
						DiversionResult results = null;

						if ( getComputeType().equals( ComputeType.RUN ) )
						{
							results = (DiversionResult)ProjectDataRegistry.getRunResults().getResult( project.getName(), elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.TRIAL ) )
						{
							results = (DiversionResult)ProjectDataRegistry.getOptimizationResults().getResult( project.getName(), elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.FORECAST ) )
						{
							results = (DiversionResult)ProjectDataRegistry.getForecastResults().getResult( project.getName(), this.forecastName, elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.DEPTH_AREA ) )
						{
							results = (DiversionResult)ProjectDataRegistry.getDepthAreaResults().getResult( project.getName(), this.depthAreaName, elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.FREQUENCY_ANALYSIS ) )
						{
							results = (DiversionResult)ProjectDataRegistry.getFrequencyResults().getResult( project.getName(), this.depthAreaName, elementState.getName(), this.forecastName, false );
						}

						// An element with no stored result is skipped; when an entry exists, the
						// cast above requires a DiversionResult.
						if ( results != null )
						{
							// Only the element's HYDRO-filtered series are searched, unlike the
							// ALL list used for the junction.
							List elementSeries = results.getSeries( SeriesFilter.HYDRO );
							container = new TimeSeriesContainer();
							// ts is cleared first, so with an empty element list nothing is read
							// and no junction series is reused.
							ts = null;

							for ( int j = 0; j < elementSeries.size(); j++ )
							{
								ts = (HmsTimeSeries)elementSeries.get( j );

								if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.DIVERTED_FLOW ) ) )
								{
									break;
								}

								ts = null;
							}
							if ( ts != null )
							{
								ts.read( container, false );
							}

							if ( FileUtil.countDefinedValues( container ) > 0 )
							{
								HecDataConversion.convertUnits( container, getUnitSystem() );

								// Six pieces of info required
								dataType = hms.model.data.SeriesType.create( SeriesKind.DIVERTED_FLOW );
								// The element's name replaces getElementName() here, so the
								// display info describes the element rather than the junction.
								info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(),
									getDepthAreaName(), elementState.getName(), dataType );

								// Construct a DisplayInfoSeries object, and a line properties object.
								DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
								G2dLineProperties props = CurveFactory.getBlueStyle( this.getCache(), count++,
									DssDataType.fromString( container.getType() ), series.getName() );

								if ( view == null )
								{
									view = layout.addViewport( 1.0 );
								}

								// the axis the series is plotted against
								key = "Y1";

								// Add to the viewport.
								view.addCurve( key, series, props );
							}
						}
					}
					else if ( findElementType( elementState.getName() ).equals( ElementType.RESERVOIR ) )
					{
						ReservoirResult results = null;

						if ( getComputeType().equals( ComputeType.RUN ) )
						{
							results = (ReservoirResult)ProjectDataRegistry.getRunResults().getResult( project.getName(), elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.TRIAL ) )
						{
							results = (ReservoirResult)ProjectDataRegistry.getOptimizationResults().getResult( project.getName(), elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.FORECAST ) )
						{
							results = (ReservoirResult)ProjectDataRegistry.getForecastResults().getResult( project.getName(), this.forecastName, elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.DEPTH_AREA ) )
						{
							results = (ReservoirResult)ProjectDataRegistry.getDepthAreaResults().getResult( project.getName(), this.depthAreaName, elementState.getName(), false );
						}
						else if ( getComputeType().equals( ComputeType.FREQUENCY_ANALYSIS ) )
						{
							results = (ReservoirResult)ProjectDataRegistry.getFrequencyResults().getResult( project.getName(), this.depthAreaName, elementState.getName(), this.forecastName, false );
						}

						if ( results != null )
						{
							List elementSeries = results.getSeries( SeriesFilter.HYDRO );
							container = new TimeSeriesContainer();
							ts = null;

							for ( int j = 0; j < elementSeries.size(); j++ )
							{
								ts = (HmsTimeSeries)elementSeries.get( j );

								// Reservoirs contribute their auxiliary flow series.
								if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.AUXILIARY_FLOW ) ) )
								{
									break;
								}

								ts = null;
							}
							if ( ts != null )
							{
								ts.read( container, false );
							}

							if ( FileUtil.countDefinedValues( container ) > 0 )
							{
								HecDataConversion.convertUnits( container, getUnitSystem() );

								// Six pieces of info required
								dataType = hms.model.data.SeriesType.create( SeriesKind.AUXILIARY_FLOW );
								info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(),
									getDepthAreaName(), elementState.getName(), dataType );

								// Construct a DisplayInfoSeries object, and a line properties object.
								DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
								G2dLineProperties props =
									CurveFactory.getBlueStyle( this.getCache(), count++, DssDataType.fromString( container.getType() ),
										series.getName() );

								if ( view == null )
								{
									view = layout.addViewport( 1.0 );
								}

								// the axis the series is plotted against
								key = "Y1";

								// Add to the viewport.
								view.addCurve( key, series, props );
							}
						}
					}
				}
				else // inactive
				{
					// Inactive elements are fetched as a plain SimulationResult, so no cast is
					// needed whatever their type.
					SimulationResult results = null;

					if ( getComputeType().equals( ComputeType.RUN ) )
					{
						results = ProjectDataRegistry.getRunResults().getResult( project.getName(), elementState.getName(), false );
					}
					else if ( getComputeType().equals( ComputeType.TRIAL ) )
					{
						results = ProjectDataRegistry.getOptimizationResults().getResult( project.getName(), elementState.getName(), false );
					}
					else if ( getComputeType().equals( ComputeType.FORECAST ) )
					{
						results = ProjectDataRegistry.getForecastResults().getResult( project.getName(), this.forecastName, elementState.getName(), false );
					}
					else if ( getComputeType().equals( ComputeType.DEPTH_AREA ) )
					{
						results = ProjectDataRegistry.getDepthAreaResults().getResult( project.getName(), this.depthAreaName, elementState.getName(), false );
					}
					else if ( getComputeType().equals( ComputeType.FREQUENCY_ANALYSIS ) )
					{
						results = ProjectDataRegistry.getFrequencyResults().getResult( project.getName(), this.depthAreaName, elementState.getName(), this.forecastName, false );
					}

					if ( results != null )
					{
						List elementSeries = results.getSeries( SeriesFilter.HYDRO );
						container = new TimeSeriesContainer();
						ts = null;

						for ( int j = 0; j < elementSeries.size(); j++ )
						{
							ts = (HmsTimeSeries)elementSeries.get( j );

							// Inactive elements contribute outflow.
							if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.OUTFLOW ) ) )
							{
								break;
							}

							ts = null;
						}
						if ( ts != null )
						{
							ts.read( container, false );
						}

						if ( FileUtil.countDefinedValues( container ) > 0 )
						{
							HecDataConversion.convertUnits( container, getUnitSystem() );

							// Six pieces of info required
							dataType = hms.model.data.SeriesType.create( SeriesKind.OUTFLOW );
							info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(),
								getDepthAreaName(), elementState.getName(), dataType );

							// Construct a DisplayInfoSeries object, and a line properties object.
							DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
							G2dLineProperties props =
								CurveFactory.getBlueStyle( this.getCache(), count++, DssDataType.fromString( container.getType() ),
									series.getName() );

							if ( view == null )
							{
								view = layout.addViewport( 1.0 );
							}

							// the axis the series is plotted against
							key = "Y1";

							// Add to the viewport.
							view.addCurve( key, series, props );
						}
					}
				}
			}
		}

		// finally process the stage and observed stage for the junction
		container = new TimeSeriesContainer();

		// Stage is read from the junction's own list after all flow curves have been added.
		for ( int i = 0; i < list.size(); i++ )
		{
			ts = (HmsTimeSeries)list.get( i );

			if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.STAGE ) ) )
			{
				break;
			}

			ts = null;
		}
		if ( ts != null )
		{
			ts.read( container, false );
		}

		if ( FileUtil.countDefinedValues( container ) > 0 )
		{
			HecDataConversion.convertUnits( container, getUnitSystem() );

			// now we have the data we need
			dataType = hms.model.data.SeriesType.create( SeriesKind.STAGE );

			// Type, Run, Forecast, Depth-Area, and Element name set here
			info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(), getDepthAreaName(), getElementName(), dataType );

			DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
			// Stage uses the orange style with the fixed index 2.
			G2dLineProperties props = CurveFactory.getOrangeStyle( this.getCache(), 2, series.getName() );

			// Stage and observed stage go on Y2, keeping their units apart from the flow axis. If
			// no flow curve was found, the viewport is created here.
			if ( view == null )
			{
				view = layout.addViewport( 1.0 );
			}

			// the axis the series is plotted against
			key = "Y2";

			// Add to the viewport.
			view.addCurve( key, series, props );

			// and set the axis label
			view.setAxisLabel( key, series.getYAxisName() + " (" + series.yunits + ")" );
		}

		// Process observed stages
		container = new TimeSeriesContainer();

		for ( int i = 0; i < list.size(); i++ )
		{
			ts = (HmsTimeSeries)list.get( i );

			if ( ts.getDataState().equals( hms.model.data.SeriesType.create( SeriesKind.OBSERVED_STAGE ) ) )
			{
				break;
			}

			ts = null;
		}
		if ( ts != null )
		{
			ts.read( container, false );
		}

		if ( FileUtil.countDefinedValues( container ) > 0 )
		{
			HecDataConversion.convertUnits( container, getUnitSystem() );

			// now we have the data we need
			dataType = hms.model.data.SeriesType.create( SeriesKind.OBSERVED_STAGE );

			// Type, Run, Forecast, Depth-Area, and Element name set here
			info = new DataDisplayInfo( getComputeType(), getRunName(), getForecastName(), getDepthAreaName(), getElementName(), dataType );

			DataDisplayInfoSeries series = new DataDisplayInfoSeries( container, info );
			// Observed stage uses the white-filled observed style.
			G2dLineProperties props = CurveFactory.getObservedWhiteFillStyle( this.getCache(), series.getName() );

			if ( view == null )
			{
				view = layout.addViewport( 1.0 );
			}

			// the axis the series is plotted against
			key = "Y2";

			// Add to the viewport.
			view.addCurve( key, series, props );

			// and set the axis label
			view.setAxisLabel( key, series.getYAxisName() + " (" + series.yunits + ")" );
		}

		// A plot panel is built only when some curve created the viewport.
		if ( layout.getViewportCount() > 0 )
		{
			// generate a graphic
			graph = new PlotPanel();
			graph.setIgnorePopupPlotEvents( true );

			graph.buildComponents( layout );

			String title = "";

	        // Create the border
        	legendTitle = getLegendTitle();
			// The legend border title comes from getLegendTitle().
			graph.getLegendPanel().setBorder( BorderFactory.createTitledBorder( legendTitle ) );

			// Each compute type has its own message key. The MessageFormat arguments run in this
			// order: element, then forecast and/or depth-area name where used, then run.
			if ( getComputeType().equals( ComputeType.RUN ) )
			{
				title = Messages.getText( "JctGraph_PanelTitle_Run" );

				graph.getTitlePanel().setFontSizes( 14, 10, 14, 18 );
				graph.setTitle( MessageFormat.format( title, new Object[] { getElementName(), getRunName() } ) );
			}
			else if ( getComputeType().equals( ComputeType.TRIAL ) )
			{
				title = Messages.getText( "JctGraph_PanelTitle_Opt" );

				graph.getTitlePanel().setFontSizes( 14, 10, 14, 18 );
				graph.setTitle( MessageFormat.format( title, new Object[] { getElementName(), getRunName() } ) );
			}
			else if ( getComputeType().equals( ComputeType.FORECAST ) )
			{
				// handle forecast Name
				if ( getForecastName().length() > 0 )
				{
					// A non-empty forecast name selects this three-argument title; an empty one
					// falls through to the two-argument key below.
					title = Messages.getText( "JctGraph_PanelTitle_ForVar" );

					graph.getTitlePanel().setFontSizes( 14, 10, 14, 18 );
					graph.setTitle( MessageFormat.format( title, new Object[] { getElementName(), getForecastName(),
						getRunName() } ) );
				}
				else
				{
					title = Messages.getText( "JctGraph_PanelTitle_For" );

					graph.getTitlePanel().setFontSizes( 14, 10, 14, 18 );
					graph.setTitle( MessageFormat.format( title, new Object[] { getElementName(), getRunName() } ) );
				}
			}
			else if ( getComputeType().equals( ComputeType.DEPTH_AREA ) )
			{
				title = Messages.getText( "JctGraph_PanelTitle_Daa" );

				graph.getTitlePanel().setFontSizes( 14, 10, 14, 18 );
				graph.setTitle( MessageFormat.format( title, new Object[] { getElementName(), getDepthAreaName(),
					getRunName() } ) );
			}
			else if ( getComputeType().equals( ComputeType.FREQUENCY_ANALYSIS ) )
			{
				title = Messages.getText( "JctGraph_PanelTitle_Fac" );

				graph.getTitlePanel().setFontSizes( 14, 10, 14, 18 );
				graph.setTitle( MessageFormat.format( title, new Object[] { getElementName(), getForecastName(),
					getDepthAreaName(), getRunName() } ) );
			}
		}

		// Label and tick font sizes are the same four values for every compute type.
		graph.setLabelFontSizes( 12, 8, 12, 16 );
		graph.setTicFontSizes( 12, 8, 12, 16 );

		// reset the time window
		this.setTimeWindow( state.getStartTime(), state.getEndTime() );

		// save initial values as a local instance
		addMarkers();

		// Assign to this JPanel
		this.setLayout( new BorderLayout() );
		// The graph fills the center of this panel and is sized to the parent's current width and
		// height before it is painted.
		this.add( graph, BorderLayout.CENTER );
		graph.setBounds( 0, 0, this.getParent().getWidth(), this.getParent().getHeight() );
		graph.paintGfx();
	}

	/**
	 * Returns the series of the base class plus the series collected
	 * from the junction results.
	 */
	@Override
	protected List<HmsTimeSeries> collectSeries()
	{
		// The base class list is extended in place with the flow series of the restored junction
		// state, so it must be modifiable.
		List list = super.collectSeries();
		list.addAll( collectFlowSeries( restoreFromCache() ) );
		return list;
	}
}
