package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.SubbasinRunner;
import hms.model.basin.TreeNode;
import hms.model.basin.Subbasin;
import hms.util.BasinFileReader;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a Transform class for the Modified Clark unit.  It is a concrete class that is based on the Clark unit.
 *
 */
public class ModClarkTransform extends ClarkTransform {

	// The transform method type for the Mod Clark unit.
	private static final TransformMethod transformType2 = TransformMethod.MOD_CLARK;

	// Time of concentration parameter for Mod Clark unit.
	private static final ModelParameter tcParameter = new ModelParameter( ModClarkParameterType.TC, new ParameterValue( 0.01666667, 1000.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR" ));

	// Storage coefficient parameter for Mod Clark unit.
	private static final hms.model.ModelParameter rParameter = new hms.model.ModelParameter( ModClarkParameterType.R, new hms.ParameterValue( 0.01666667, 1000.0, 4, hms.UnitDimension.NON_DIMENSIONAL, "HR", "HR" ));

	// Index of excess parameter for Mod Clark unit.
	private static final hms.model.ModelParameter indexExcessParameter = new hms.model.ModelParameter( ModClarkParameterType.INDEX_EXCESS, new hms.ParameterValue( 0.01, 100, 4, hms.UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR" ));

	// List of parameters.
	private static final List<Parameter<?>> parameterList = new ArrayList<>();

	static {
		// This order is the search order for createParameter; names match ignoring case, so the
		// first match wins.
		parameterList.add( tcParameter );
		parameterList.add( rParameter );
		parameterList.add( indexExcessParameter );
	}


	/**
	 * Creates a Mod Clark object.
	 *
	 * @param subbasin The subbasin that the transform belongs to.
	 */
	public ModClarkTransform( Subbasin subbasin )
	{
		// The three fields are assigned after the superclass constructor runs. Each is a new copy
		// of its static template, sized to the subbasin's parameter count.
		super( subbasin );

		// Creates model parameters.
		final int count = subbasin.getUnitSystem();

		tc = new ModelParameter( tcParameter, count );
		storage = new ModelParameter( rParameter, count );
		indexExcess = new ModelParameter( indexExcessParameter, count );
	}


	/**
	 * Creates a Mod Clark Transform object for a subbasin by making a deep copy of a source.
	 *
	 * @param source   The source transform.
	 * @param subbasin The subbasin that the transform belongs to.
	 */
	public ModClarkTransform( ModClarkTransform source, Subbasin subbasin )
	{
		// No fields of its own; the copy comes entirely from the ClarkTransform copy constructor.
		super( source, subbasin );
	}


	/**
	 * Get the transform method type.
	 *
	 * @return The transform method type.
	 */
	@Override
	public TransformMethod getTransformMethod()
	{
		return transformType2;
	}

	/**
	 * Always active, whatever the parameter values.
	 */
	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public int getPriority()
	{
		// The priority grows by one only when cell precipitation is NaN for some basin elements
		// but not all. An empty basin list leaves the priority unchanged.
		int priority = super.getPriority();

		// distinct() uses Double.equals, which treats NaN as equal to NaN, so any number of NaN
		// cells collapse into one entry.
		final List< Double > precipList = getBasin().getSubbasinList().stream()
				.map( BasinBase::getPrecipitation )
				.distinct()
				.toList();

		// All elements NaN: one distinct value. This only warns and leaves the priority as it is.
		if ( ( precipList.size() == 1 ) && Double.isNaN( precipList.get( 0 ) ) )
			notifyError( 42450, new Object[] { basin }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
		else if ( precipList.contains( Double.NaN ) )
		{
			// contains also relies on Double.equals; a test with == would never match NaN. A mix
			// of NaN and real values is reported as an error.
			notifyError( 42451, new Object[] { basin }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			priority++;
		}

		return priority;
	}


	/**
	 * The grid transforms do not need to update runoff volume, because that is set below.
	 *
	 * @param gridTimeStep The grid time step.
	 * @param collect      Should we collect data for DSS output.
	 */
	@Override
	public void setTimeStepEnabled( TimeStep gridTimeStep, boolean collect )
	{
		// This transform does not directly compute the runoff volume.
	}


	/**
	 * Get the runoff volume, this is summing the contributions from all the basin elements.
	 *
	 * @param timeStep The current time step.
	 * @return The runoff volume.
	 */
	@Override
	public double getSeriesValue( TimeStep timeStep )
	{
		// Sums the channel routing value of each basin element; timeStep is not used. An empty
		// list gives 0.
		double lroVol = 0.0;

		for (BasinBase basinBase : getBasin().getSubbasinList())
			lroVol += basinBase.getChannelRoutingValue();

		return lroVol;
	}


	/**
	 * Copy parameters from the interface.
	 *
	 * @param v Transform to copy from.
	 */
	@Override
	public synchronized void copyFrom( Transform v )
	{
		// TC and R are copied only from a Mod Clark or Clark source; any other method keeps the
		// current values. The resets below happen for every source, so even a Mod Clark source
		// leaves index excess, curves and flow path values missing.
		if ( v.getTransformMethod().equals( transformType2 ) )
		{
			// The method check guards this cast. A transform that reports MOD_CLARK but is not a
			// ModClarkTransform would throw ClassCastException.
			ModClarkTransform m = (ModClarkTransform)v;

			setTcValue( m.getTimeOfConcentration().toHecDouble() );
			setStorageValue( m.getStorageCoefficient().toHecDouble() );
		}

		else if ( v.getTransformMethod().equals( TransformMethod.CLARK ) )
		{
			ClarkTransform c = (ClarkTransform)v;

			setTcValue( c.getTimeOfConcentration().toHecDouble() );
			setStorageValue( c.getStorageCoefficient().toHecDouble() );
		}

		// Set index excess to missing.
		setIndexExcessValue( new HecDouble() );

		// Set these values to missing.
		setFlowPathLengthValue( new HecDouble() );
		setFlowPathSlopeValue( new HecDouble() );
		setResistanceValue( new HecDouble() );
		setTimeAreaMethod( TimeAreaMethod.DEFAULT );

		// Clear the curves and reset the Clark method.
		setTimeAreaCurve( "" );
		setExcessTcCurve( "" );
		setExcessRCurve( "" );
		// SPECIFIED matches the state above, where both excess curves were just cleared.
		setClarkMethod( ClarkMethodType.SPECIFIED );
	}


	/**
	 * Apply runoff by summing all the basin element values.
	 *
	 * @param timeStep The current time step.
	 */
	@Override
	public int indexOf( TimeStep timeStep )
	{
		// Each cell routes this step's excess before its routed flow is read. The sum is stored as
		// this step's runoff. Always returns 0.
		final SubbasinRunner subbasinRunner = getBasin().getGridCells();
		double volume = 0;

		for (BasinBase basinBase : subbasinRunner.getElementList()) {
			basinBase.routeFlow( timeStep.getStartTime() );
			volume += basinBase.getRoutedFlow();
		}

		// Stored at the step's end, where the subbasin reads its direct runoff.
		getStore().record( timeStep, volume );

		return 0;
	}


	/**
	 * Applies parsed records to the transform.
	 *
	 * @param recList List of parsed records.
	 */
	@Override
	public void parseLines( List<ParsedLine> recList )
	{
		// Records already consumed are skipped. Keys are first matched to a parameter type;
		// unknown keys give UNDEFINED and fall through to the named-key checks.
		for ( ParsedLine l : recList ) {
			if ( l.used )
				continue;

			switch ( ModClarkParameterType.fromKey( l.key ) ) {
				// TC_SF and R_SF also come back from fromKey but reach the default branch, so they
				// are not consumed here.
				case TC:
					setTcValue( ModelParameter.parseHecDouble( l.value ) );
					l.used = true;
					break;
				case R:
					setStorageValue( ModelParameter.parseHecDouble( l.value ) );
					l.used = true;
					break;
				case INDEX_EXCESS:
					setIndexExcessValue( ModelParameter.parseHecDouble( l.value ) );
					l.used = true;
					break;
				default:
					break;
			}

			if ( l.used )
				continue;

			if ( l.key.equalsIgnoreCase( "ModClarkMethod" ) ) {
				l.used = true;
				setClarkMethod( ClarkMethodType.fromName( l.value ) );
				continue;
			}

			if ( l.key.equalsIgnoreCase( "Excess-TcPercentageCurve" ) ) {
				setExcessTcCurve( l.value );
				l.used = true;
				continue;
			}

			if ( l.key.equalsIgnoreCase( "Excess-RPercentageCurve" ) ) {
				setExcessRCurve( l.value );
				l.used = true;
				continue;
			}

			// GridAreaName and TimeAreaMethod are marked used but their values are ignored.
			if ( l.key.equalsIgnoreCase( "GridAreaName" ) ) {
				l.used = true;
				continue;
			}

			if ( l.key.equalsIgnoreCase( "TimeAreaMethod" ) ) {
				l.used = true;
				continue;
			}

			// An unconsumed process keyword ends this transform's section, and the remaining
			// records are left for other readers.
			if ( BasinFileReader.isProcessKeyword( l.key ) )
				break;
		}
	}


	/**
	 * Writes the transform summary text to file.
	 *
	 * @param out Output stream for summary.
	 */
	@Override
	public synchronized void printSummary( PrintWriter out )
	{
		out.println();
		out.println( "     Transform: " + getTransformMethod().toString() );
		final ClarkMethodType clarkMethod = getClarkMethod();
		out.println( "     Mod Clark Method: " + clarkMethod.toString() );

		getTcParameter().writeSummary( out );
		getStorageParameter().writeSummary( out );

		// Index excess and the curves are written only for the VARIABLE method. Null or empty
		// curves are skipped.
		if ( clarkMethod == ClarkMethodType.VARIABLE ) {
			getIndexExcessParameter().writeSummary( out );

			// Write any excess TC and R curves.
			String curve = getExcessTcCurve();

			if ( (curve != null) && (curve.length() > 0) )
				out.println( "     Excess-Tc Percentage Curve: " + curve );

			curve = getExcessRCurve();

			if ( (curve != null) && (curve.length() > 0) )
				out.println( "     Excess-R Percentage Curve: " + curve );
		}
	}


	/**
	 * Run control is not supported; both setters always throw.
	 */
	@Override
	public void writeSummary( TreeNode control )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadSummary( TreeNode control )
	{
		throw new UnsupportedOperationException();
	}


	/**
	 * Update the Model value(s) on a parameter change.
	 */
	@Override
	protected void notifyParameterChanged( Parameter<?> p )
	{
		// Commits before listeners are notified. A single deep copy of the value is shared by all
		// listeners. Only ModClarkParameter listeners are told, and only about TC, R and
		// INDEX_EXCESS; the Clark parameters the method inherits (flow path ...) tell no one.
		super.commit( p );
		if ( !( p.getOwner() instanceof ModClarkParameterType t ) ) return;

		List<TransformObserver> oList = getListeners();
		ParameterValue pv = new ParameterValue( (ParameterValue)p.getValue() );        // Do a deep copy

		for ( TransformObserver o : oList ) {
			if ( o instanceof ModClarkParameter ) {
				ModClarkParameter cp = (ModClarkParameter)o;

				switch ( t ) {
					case TC:
						cp.onTcChanged( pv );
						break;
					case R:
						cp.onRChanged( pv );
						break;
					case INDEX_EXCESS:
						cp.onIndexExcessChanged( pv );
						break;
					default:
						break;
				}
			}
		}
	}


	/**
	 * Set parameter value. This is the lowest level method used to set transform parameter values.
	 *
	 * @param p Parameter to attach value to.
	 * @param d Value for parameter.
	 */
	@Override
	public int setParameterValue( Parameter<?> p, HecDouble d )
	{
		// The count is the superclass count plus one for each value set here. For a
		// ModClarkParameterType owner, INDEX_EXCESS and UNDEFINED throw IllegalArgumentException.
		int count = super.setParameterValue( p, d );

		if ( p.getOwner() instanceof ModClarkParameterType t ) {
			switch ( t ) {
				case TC:
					setTcValue( d );
					count++;
					break;
				case R:
					setStorageValue( d );
					count++;
					break;
				case TC_SF:
					setTcScale( d.value() );
					count++;
					break;
				case R_SF:
					setRScale( d.value() );
					count++;
					break;
				default:
					throw new IllegalArgumentException( "parameter type = " + t );
			}
		}

		return count;
	}


	/**
	 * Get value for a parameter.
	 *
	 * @param p Parameter.
	 * @return Value for parameter.
	 */
	@Override
	public ParameterValue getParameterValue( Parameter<?> p )
	{
		// An owner of another type yields an empty ParameterValue. Only TC and R are answered;
		// other Mod Clark types throw.
		ParameterValue d = new ParameterValue();

		if ( p.getOwner() instanceof ModClarkParameterType t ) {
			d = switch ( t ) {
				case TC -> getTimeOfConcentration();
				case R -> getStorageCoefficient();
				default -> throw new IllegalArgumentException( "parameter type = " + t );
			};
		}

		return d;
	}


	/**
	 * Gets the model components associated with the specified model parameter.
	 *
	 * @param p Model parameter.
	 * @return List of objects that contain the model parameter.
	 */
	@Override
	public ParameterOwner transform( ModelParameter p )
	{
		// Returns this for any Mod Clark parameter type, otherwise null.
		ModClarkTransform v = null;

		if ( p.getOwner() instanceof ModClarkParameterType )
			v = this;

		return v;
	}


	/**
	 * Returns list of model (input) parameters for transform.
	 */
	@Override
	public List<ModelParameter> getInputs()
	{
		// Inputs, outputs, series and outflows all return the same TC and R pair; index excess is
		// in none of them.
		List<ModelParameter> l = new ArrayList<>();
		l.add( getTcParameter() );
		l.add( getStorageParameter() );

		return l;
	}

	/**
	 * Returns the list of model (output) parameters for transform.
	 */
	@Override
	public List<ModelParameter> getOutputs()
	{
		List<ModelParameter> l = new ArrayList<>();
		l.add( getTcParameter() );
		l.add( getStorageParameter() );

		return l;
	}

	/**
	 * Get list of time series parameters for this transform.
	 *
	 * @return List of model parameters that contain time series data.
	 */
	@Override
	public List<Parameter<?>> getSeriesList()
	{
		List<Parameter<?>> l = new ArrayList<>();
		l.add( getTcParameter() );
		l.add( getStorageParameter() );

		return l;
	}


	/**
	 * Returns the list of model outflow parameters for transform.
	 */
	@Override
	public List<ModelParameter> getOutflows()
	{
		List<ModelParameter> l = new ArrayList<>();
		l.add( getTcParameter() );
		l.add( getStorageParameter() );

		return l;
	}


	/**
	 * Get value of a parameter including scale factor(s) (display value).
	 *
	 * @param p Parameter.
	 * @return Bounds of parameter (includes scale factors).
	 */
	@Override
	public ParameterBounds getBounds( ModelParameter p )
	{
		// TC keeps the bounds built from its value, while R's primary value is changed through
		// setPrimaryValue. Other Mod Clark types throw. Owners of other types get bounds built
		// from an empty value.
		final ParameterValue x = getParameterValue( p );
		final ParameterBounds b = new ParameterBounds( x );

		if ( p.getOwner() instanceof ModClarkParameterType t ) {
			switch ( t ) {
				case TC:
					break;
				case R:
					b.setPrimaryValue( 0.02, 2 );
					break;
				default:
					throw new IllegalArgumentException( "parameter type = " + t );
			}
		}

		return b;
	}


	/**
	 * Creates and returns a copy of the named parameter.
	 *
	 * @param name  Parameter name.
	 * @param count Count passed to the new parameter.
	 * @return Parameter.
	 */
	public static Parameter<?> createParameter( String name, int count )
	{
		// Returns a new copy with the given count, never the static template; an unmatched name
		// throws.
		for ( var p : parameterList )
			if ( p.getTypeName().equalsIgnoreCase( name ) && (p instanceof ModelParameter) )
				return new ModelParameter( (ModelParameter)p, count );

		throw new IllegalArgumentException( name + " is not a valid ModClark parameter" );
	}

}
