/*
 * Holds the Hargreaves coefficient for a meteorologic model and drives the gridded Hargreaves
 * component of each subbasin. readProperties parses the coefficient and the temperature grid name,
 * and validate checks only the coefficient. loadFromSource pushes the coefficient into each
 * GriddedHargreavesEt and has it rebuild its series. evaluateBasins sends one shared request
 * through every subbasin's component for a single step. Both coefficient setters notify
 * HargreavesCoefficientListener observers after storing the value.
 */
package hms.model.met.evap;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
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

public class HargreavesEtMethod extends EtMethod2 {
//region Constants
	
	private static final Logger logger = Logger.getLogger(HargreavesEtMethod.class.getName());
	/**
	 * Template coefficient with bounds 0.001 to 0.05, given in 1/DEG C or 1/DEG F; instances copy
	 * it when they are constructed.
	 */
	private static final ModelParameter defaultCoefficient
			= new ModelParameter(
					HargreavesParameter.COEFFICIENT,
					new ParameterValue(
							0.001, 0.05, 
							4,
							(UnitDimension.OTHER_DIMENSION),
							"1/DEG C", "1/DEG F"
							)
			);
	private static final List<Parameter<?>> coefficientList = new ArrayList<>();
	static {
		coefficientList.add(defaultCoefficient);
	}
	
//endregion
	
//region Members
	
	private final ModelParameter coefficient;
	
//endregion
	
//region Constructors
	
	public HargreavesEtMethod(final MetModel met) {
		super(met);
		
		coefficient = new ModelParameter(defaultCoefficient, 2);
		// Holds 0.0135, which matches the fallback in loadFromSource and computeEt when the
		// parameter is undefined.
		coefficient.getParameterValue().setValue(new HecDouble(0.0135, 4));
	}
	public HargreavesEtMethod(final HargreavesEtMethod other, final MetModel met) {
		super(other, met);
		
		coefficient = new ModelParameter(other.getCoefficientData());
	}
	
//endregion
	
//region Accessors
	
	@Override
	public EtType getMethod() {
		return EtType.GRIDDED_HARGREAVES;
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
	
	/**
	 * Observers are notified after the value is stored, so they see the new coefficient.
	 */
	public synchronized int setCoefficientText(final String text) {
		final int rc = setParameter(getCoefficientData(), text);
		notifyObservers();
		return rc;
	}
	public synchronized int setCoefficientValue(final HecDouble value) {
		// Same ordering as setCoefficientText: the value is stored through setParameter, then
		// observers are notified.
		final int rc = setParameter(getCoefficientData(), value);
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
		// Each coefficient problem adds one to the base count; an undefined coefficient and a
		// faulty one are exclusive cases.
		int rc 
			= super.validate(subbasinMetList);
		
		final Object[] args = new Object[] {};
		final ParameterValue pp = getParams();
		
		if (!pp.isDefined()) {
			// There is no coefficient defined
			++rc; 
			this.reportError(24000, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if (pp.getError() != 0) {
			// The coefficient contains an error
			++rc;
			this.reportError(24001, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		
		return rc;
	}
	
	@Override
	public boolean isGridded() {
		return true;
	}
	@Override
	public boolean usesTemperature() { 
		return true;
	}
	
//endregion
	
//region Methods
	
	@Override
	public void loadFromSource(final List<? extends MetComponent> components, final String message) {	
		
		final List<SubbasinMet> subMets = getSubbasinMets(components);
		// With no subbasin components there is nothing to compute, so the thread yields and
		// returns.
		if (subMets.isEmpty()) {
			Thread.yield();
			return;
		}
		
		final Project2 project = getProject();
		
		final HecTime endTime = project.getEndTime();
		// The run end must not lie beyond the latest data time, first for all components together
		// and then for each subbasin on its own, or that computation is skipped.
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
			coeff = 0.0135;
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
			final GriddedHargreavesEt gridEt = (GriddedHargreavesEt)et;
			// The coefficient is set before onProjectChanged because that method reads it for
			// every step; the cast requires a GriddedHargreavesEt for each subbasin.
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
		// Unlike the Hamon method, no coordinates are looked up here; the second input is the
		// shortwave value for the element and step.
		final double radiation = met.getShortwave(element, unit);
		weather.setLatitude(radiation);
		
		double coeff;
		if (getCoefficientData().getParameterValue().isDefined()) {
			coeff = getCoefficientData().getParameterValue().getValue().value();
		}
		else {
			coeff = 0.0135;
		}
		
		return HargreavesEquation.computeEt(weather, coeff);
	}
	
	@Override
	public int evaluateBasins(final List<Subbasin> subbasins, final TimeStep unit) {
		if (subbasins.isEmpty()) {
			return 0;
		}

		final HargreavesRequest request
				= new HargreavesRequest();
		
		// One request with the step, the coefficient and the air temperature method is shared by
		// every subbasin's component.
		request.setTime(unit);
		request.setValue(getParams().getValue().value());
		request.setContainer(getModel().getAirTemperatureMethod());

		GriddedHargreavesEt et;
		int rc;
		for (final Subbasin subbasin : subbasins) {
			et = ((GriddedHargreavesEt)subbasin.getMet().getEvapotranspiration());
			
			rc = et.computeForSubbasins(request);
			// The first nonzero code ends the loop and is returned, leaving later subbasins
			// unprepared for this step.
			if (rc != 0) return rc;
		}
		return 0;
	}
	
	@Override
	public void readProperties(List<ParsedLine> tokens) {
		setEventsEnabled(false);

		super.readBaseProperties(tokens);
		
		final String mparamB = "HargreavesCoefficient";
		final String radarGridNameParamB = "AirTemperatureGridName";
		final String endParam   = "End";
		
		String key;
		for(ParsedLine data : tokens) {
			// Tokens already consumed by readBaseProperties are skipped; keys match without regard
			// to case, and the first End token stops the scan.
			if (data.used) {
				continue;
			}
			
			key = data.key;
			
			if(key.equalsIgnoreCase(mparamB)) {
				final ParameterValue pp
					= new ParameterValue();
				// The coefficient text is parsed into a standalone value and stored through
				// setCoefficientValue, which also notifies observers.
				pp.parse(data.value, 2);
				setCoefficientValue(pp.toHecDouble());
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
		getCoefficientData().write(wtr);
		wtr.println("End:");
		
		// The base summary follows this method's End line.
		return super.writeSummary(wtr);
	}
	
	@Override
	public EtMethod createMet(final SubbasinMet subMet) {
		// The decimals count is passed where the constructor expects a unique ID.
		// Its series is computed in loadFromSource, once the compute run and the coefficient are set, as the
		// other gridded methods do.
		return new GriddedHargreavesEt(getUnitSystem(), subMet, this);
	}
	@Override
	public EtMethod copyMet(final EtMethod other, final SubbasinMet met) {
		return new GriddedHargreavesEt((GriddedHargreavesEt)other, met, this);
	}
	
	@Override
	public void resetData(final DataSource2 model) {
	}
	@Override
	public void onDataUpdate(final DataSource2 model) {
		super.onDataUpdate(model);
		// Runs after the base class has processed the update.
		resetData(model);
	}
	
	private void notifyObservers() {
		
		// Every listener receives the same coefficient copy; a listener of another type throws
		// ClassCastException, which is logged as a warning, and the remaining listeners are still
		// notified.
		final List<?> observers = copyListeners();
		final ParameterValue pp = new ParameterValue(coefficient.getParameterValue());
		final Iterator<?> iterator = observers.iterator();
		while (iterator.hasNext()) {
			try {
				((HargreavesCoefficientListener)iterator.next()).onCoefficientChanged(pp);
			}
			catch(ClassCastException c) {
				logger.log(Level.WARNING, c, c::getMessage);
			}
		}
	}
	
//endregion
}
