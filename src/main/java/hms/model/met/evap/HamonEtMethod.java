/*
 * Holds the Hamon coefficient for a meteorologic model and drives the gridded Hamon components
 * built for each subbasin. readProperties parses the coefficient and the temperature grid name,
 * and validate checks the coefficient and warns about non-gridded subbasins. loadFromSource pushes
 * the coefficient into each GriddedHamonEt and has it recompute its series. evaluateBasins sends
 * one shared request through every subbasin's component for a single step. Coefficient changes are
 * passed on to HamonCoefficientListener observers.
 */
package hms.model.met.evap;

import hec.heclib.grid.GridData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponent;
import hms.model.met.MetParameters;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HamonEtMethod extends EtMethod2 {
//region Constants
	
	private static final Logger logger = Logger.getLogger(HamonEtMethod.class.getName());
	/**
	 * Template coefficient with bounds 0.01 to 1.0, a short-length dimension and MM or IN units;
	 * each new method copies it in its constructor.
	 */
	private static final ModelParameter defaultCoefficient
	= new ModelParameter(
			HamonParameter.COEFFICIENT,
			new ParameterValue(
					0.01, 1.0, 
					4,
					(UnitDimension.LENGTH_SHORT), 
					"MM", "IN"
					)
			);
	private static final List<Parameter<?>> coefficientList = new ArrayList<>();
	static {
		coefficientList.add(defaultCoefficient);
	}
	
//endregion
	
//region Members
	
	private final ModelParameter coefficient;
	
	private HecTime lastTime = null;
	private GridData gridData = null;
	
//endregion

	public HamonEtMethod(final MetModel met) {
		super(met);
		
		coefficient = new ModelParameter(defaultCoefficient, 2);
		// Holds 0.1651, which is also the fallback used by loadFromSource and computeEt when the
		// parameter is undefined.
		coefficient.getParameterValue().setValue(new HecDouble(0.1651, 4));
	}
	public HamonEtMethod(final HamonEtMethod other, final MetModel met) {
		super(other, met);
		
		// The copy gets its own ModelParameter built from the other method's.
		coefficient = new ModelParameter(other.getCoefficientData());
	}
	
//endregion
	
//region Accessors
	
	@Override
	public EtType getMethod() {
		return EtType.GRIDDED_HAMON;
	}
	@Override
	public boolean needsBasinData() { 
		return false;
	}
	
	public ParameterValue getParams() {
		return getCoefficientData().getParameterValue();
	}
	private ModelParameter getCoefficientData() {
		return coefficient;
	}
	
	public synchronized int setCoefficientText(final String text) {
		// The text is parsed into a fresh value with the template's bounds, in the unit system
		// from the project settings, and is converted to the coefficient's own unit system before
		// it is stored.
		final ParameterValue pp = new ParameterValue(
				0.01, 1.0, 
				4,
				(UnitDimension.LENGTH_SHORT), 
				"MM", "IN");
		
		pp.setDecimals(getUnitSystem());
		pp.parse(text, 
				ProjectDataRegistry.getSettings().getUnitSystem());
		
		final ModelParameter midp = getCoefficientData();
		final int rc = setParameter(midp, pp.convert(midp.getParameterValue().getUnitSystem()));
		// Observers are told after setParameter has run, so they see the new coefficient.
		notifyObservers();
		return rc;
	}
	
	@Override
	public synchronized void setDecimals(final int decimals) {
		super.setDecimals(decimals);
		coefficient.setDecimals(decimals);
	}
	
	@Override
	public int validate(final List<SubbasinMet> subbasinMetList) {
		// Warnings for non-gridded subbasins leave rc unchanged; only a missing or faulty
		// coefficient adds to it, and by at most one.
		int rc = super.validate(subbasinMetList);
		
		for (final SubbasinMet subMet : subbasinMetList) {
			if (!subMet.getBasin().isGridded()) {
				this.reportError(24110, new Object[] {subMet}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		
		final ParameterValue pp = getParams();
		
		if (!pp.isDefined()) {
			// There is no coefficient defined
			++rc; 
			this.reportError(24100, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if (pp.getError() != 0) {
			// The coefficient contains an error
			++rc;
			this.reportError(24101, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		
		
		return rc;
	}
	
	@Override
	public boolean isGridded() {
		return true;
	}
	
//endregion
	
//region Methods
	
	@Override
	public void loadFromSource(final List<? extends MetComponent> components, final String message) {	
		
		// With nothing to compute, the thread yields and returns at once.
		final List<SubbasinMet> subMets = getSubbasinMets(components);
		if (subMets.isEmpty()) {
			Thread.yield();
			return;
		}
		
		final Project2 project = getProject();
		
		final HecTime endTime = project.getEndTime();
		// If the project end lies beyond the latest available data time, nothing is computed; the
		// same check is then repeated for each subbasin on its own.
		if (endTime.isDefined()) {
			if (endTime.greaterThan(getLatestTime(components))) {
				return;
			}
		}
		
		double coeff;
		if (getParams().isDefined()) {
			coeff = getParams().getValue().value();
		}
		else {
			coeff = 0.1651;
		}
		
		EtMethod et;
		final List<SubbasinMet> etList = new ArrayList<>();
		for (final SubbasinMet subMet : subMets) {

			etList.clear();
			etList.add(subMet);
			if (endTime.isDefined()) {
				if (endTime.greaterThan(getLatestTime(etList))) {
					continue;
				}
			}
			
			et = subMet.getEvapotranspiration();
			final GriddedHamonEt gridEt = (GriddedHamonEt)et;
			// The coefficient must be in place before onProjectChanged, which reads it for every
			// step; the cast requires each subbasin to use a GriddedHamonEt.
			gridEt.setCoefficient(coeff);
			et.onProjectChanged(project);
		}
		
		Thread.yield();
	}
	
	@Override
	protected double computeEt(final Element2 element, final TimeStep unit) {
		final MetModel met = getModel();
		final MetParameters weather = new MetParameters();
		
		weather.setModel(unit);
		final double temp = met.getTemperature(element, unit);
		weather.setMeanTemperature(temp);
		
		double minimumLatitude;
		double maximumLatitude;
		// An element with a valid position supplies its own coordinates; otherwise they come from
		// the basin element of the matching met component, looked up by reference name.
		if (element.isPositionValid()) {
			minimumLatitude = element.getLatitude();
			maximumLatitude = element.getLongitude();
		}
		else {
			final MetComponent sm = met.findComponent(element.getReference().getName());
			// An unknown reference is reported and stops the computation with a ModelException2.
			if (sm == null) {
				final Object[] args = new Object[] {element.getReference().toString()};
				reportError(24109, args, 
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
				throw new ModelException2();
			}
			final BasinElement2 subbasin = sm.getBasinElement();
			minimumLatitude = subbasin.getLatitude().getDegrees();
			maximumLatitude = subbasin.getLongitude().getDegrees();
		}
		
		double coeff;
		if (getParams().isDefined()) {
			coeff = getParams().getValue().value();
		}
		else {
			coeff = 0.1651;
		}
		
		return HamonEquation.hourlyEt(
				weather, coeff, 
				minimumLatitude, maximumLatitude); 
	}
	
	@Override
	public int evaluateBasins(final List<Subbasin> subbasins, final TimeStep unit) {
		if (subbasins.isEmpty()) {
			return 0;
		}

		// A single request carries the step, the coefficient and the air temperature method to
		// every subbasin's component.
		final HamonRequest request = new HamonRequest();
		
		request.setTimeWindow(unit);
		request.setValue(getParams().getValue().value());
		request.setSource(getModel().getAirTemperatureMethod());

		GriddedHamonEt et;
		int rc;
		for (final Subbasin subbasin : subbasins) {
			et = (GriddedHamonEt)subbasin.getMet().getEvapotranspiration();
			
			rc = et.computeForSubbasins(request);
			// Stops at the first component that reports missing data and returns its code, so
			// later subbasins are not prepared for this step.
			if (rc != 0) return rc;
		}
		return 0;
	}
	
	@Override
	public void readProperties(List<ParsedLine> tokens) {
		// Events stay off while the tokens are applied and are turned back on at the end.
		setEventsEnabled(false);
		
		super.readBaseProperties(tokens);
		
		final String mparamB = "HamonCoefficient";
		final String radarGridNameParamB = "AirTemperatureGridName";
		final String endParam   = "End";
		
		String key;
		for(ParsedLine data : tokens) {
			// Tokens already consumed by readBaseProperties are skipped; keys match without regard
			// to case, and reading stops at the first End token.
			if (data.used) {
				continue;
			}
			
			key = data.key;
			
			if(key.equalsIgnoreCase(mparamB)) {
				setCoefficientText(data.value);
				data.used = true;
			}
			else if(key.equalsIgnoreCase(radarGridNameParamB)) {
				getModel().getAirTemperatureMethod().setGridName(data.value);
				data.used = true;
			}
			else if(key.equalsIgnoreCase(endParam)) {
				data.used = true;
				break;
			}
		}
		
		setEventsEnabled(true);
	}
	
	@Override
	public int writeSummary(final PrintWriter wtr) {
		wtr.println();
		wtr.println("Evapotranspiration Method Parameters: " + getMethod().toString());
		writeHeader(wtr);
		coefficient.write(wtr);
		wtr.println("End:");
		
		// The base summary is appended after this method's own End line.
		return super.writeSummary(wtr);
	}
	
	@Override
	public EtMethod createMet(final SubbasinMet subMet) {
		// The decimals count is passed where the constructor expects a unique ID.
		// Its series is computed in loadFromSource, once the compute run and the coefficient are set, as the
		// other gridded methods do.
		return new GriddedHamonEt(getUnitSystem(), subMet, this);
	}
	@Override
	public EtMethod copyMet(final EtMethod other, final SubbasinMet met) {
		return new GriddedHamonEt((GriddedHamonEt)other, met, this);
	}
	
	@Override
	public void resetData(final DataSource2 model) {
	}
	@Override
	public void onDataUpdate(final DataSource2 model) {
		super.onDataUpdate(model);
		// Runs after the base class has handled the update.
		resetData(model);
	}
	
	private void notifyObservers() {
		
		// One coefficient copy is shared by all listeners; any listener that is not a
		// HamonCoefficientListener throws ClassCastException, which is logged at WARNING level,
		// and the loop continues.
		final List<?> observers = copyListeners();
		final ParameterValue pp = new ParameterValue(coefficient.getParameterValue());
		final Iterator<?> iterator = observers.iterator();
		while (iterator.hasNext()) {
			try {
				((HamonCoefficientListener)iterator.next()).onCoefficientChanged(pp);
			}
			catch(ClassCastException c) {
				logger.log(Level.WARNING, c, c::getMessage);
			}
		}
	}
	
//endregion

}
