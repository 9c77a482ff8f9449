package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterIds;
import hms.ParameterValue;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.SubbasinRunner;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.Atmosphere;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.MetListener;
import hms.model.met.MetParameters;
import hms.model.met.PhaseType;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.AbstractGageMet;
import hms.model.met.pressure.AtmosphericPressureMethod2;
import hms.model.met.radiation.longwave.AbstractLongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.met.windspeed.WindSpeedControllerBase;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Penman-Monteith evapotranspiration record of a subbasin.
 */
public class MetAlbedoRecord extends EtMethod {

	// field ids
	private final ParameterValue referenceAlbedo;

	/**
	 * The default when no pressure is read. It is always the pressure for the dew point humidity
	 * conversion.
	 */
	private final double atmosphericPressure = 101.325;	// kPa at sea level
	private double lastEt2;
	private EtStateHelper stateHelper;
	private double elevation;
	
	/**
	 * constructor
	 * @param id the id of this model component.
	 * @param met the parent meteorology element.
	 */
	public MetAlbedoRecord(int id, SubbasinMet met) {
		super(id, met);
		
		// The parameter id comes from this component's id. The default albedo is 0.23 with 2
		// decimals.
		referenceAlbedo = new ParameterValue(ParameterIds.REFERENCE_ALBEDO, id);
		// initialize the default value of albedo
		referenceAlbedo.setDoubleValue(new HecDouble(0.23, 2));
				
		// initialize the state helper
		stateHelper = new EtStateHelper(met, this);
	}

	/**
	 * constructor for making copy
	 */
	public MetAlbedoRecord(MetAlbedoRecord record, SubbasinMet met) {
		super(record, met);
	
		referenceAlbedo = new ParameterValue(record.copyReferenceAlbedo());
		record.getVaporPressureType();
		
		// initialize the state helper
		stateHelper = new EtStateHelper(met, this);
	}
	
	/**
	 * Releases the state helper.
	 */
	@Override
	public void dispose() {
		// A second call does nothing, because the helper is cleared after release.
		if (stateHelper != null) {
			stateHelper.release();
			stateHelper = null;
		}
	}

	///
	/// MetModel implementation
	///

	@Override
	public EtType getType() { return EtType.PENMAN_MONTEITH; }
	
	@Override
	public Set<MetGageType> getSourceMethods() {
		Set<MetGageType> retval = new HashSet<>();
		retval.add(MetGageType.AIR_TEMPERATURE);
		// The vapor pressure type decides whether one humidity gage is added. Other types add
		// none.
		switch (getVaporPressureType()) {
			case DEW_POINT:
				retval.add(MetGageType.DEW_POINT_TEMPERATURE);
				break;
			case RELATIVE_HUMIDITY:
				retval.add(MetGageType.HUMIDITY);
				break;
			default:
				break;
		}
		retval.add(MetGageType.WIND_SPEED);
		return retval;
	}

	private EtStateHelper getMetHelper() {
		return stateHelper;
	}

	@Deprecated
	public synchronized void setAirTemperatureGage(String value) {
		getMetHelper().setAirTemperatureGage(value);
	}

	@Deprecated
	public synchronized void setDewPointGage(String value) {
		getMetHelper().setDewPointGage(value);
	}

	@Deprecated
	public synchronized void setHumidityGage(String value) {
		getMetHelper().setHumidityGage(value);
	}

	@Deprecated
	public synchronized void setWindSpeedGage(String value) {
		getMetHelper().setWindSpeedGage(value);
	}


	/**
	 * Getter for ParameterValue
	 * @return cloned copy of parameter value
	 */
	public synchronized ParameterValue copyReferenceAlbedo() {
		return new ParameterValue(referenceAlbedo);
	}
	
	public synchronized int setReferenceAlbedo(String value) {
		// Text equal to the current value, ignoring case, returns 0 and does not notify listeners.
		if (referenceAlbedo.toString().equalsIgnoreCase(value))
			return 0;

		hms.model.ProgramSettings registry = ProjectDataRegistry.getSettings();
		int digits = registry.getDecimalSeparatorMode();
		// Listeners are notified whatever status the parse returns.
		int retval = referenceAlbedo.setValue(value, digits);
		propagateReferenceAlbedo(); 
		return retval;
	}

	public synchronized int setReferenceAlbedoValue(HecDouble value) {

		// An equal value returns 0 and does not notify listeners.
		if (referenceAlbedo.toHecDouble().equals(value))
			return 0;

		int retval = referenceAlbedo.setDoubleValue(value);
		propagateReferenceAlbedo();
		return retval;
	}

	/**
	 * @return the count of validation errors.
	 */
	@Override
	public int validate() {
		int errCount = 0;
		Object[] tok = new Object[1];
		tok[0] = this.getName();
		// A missing albedo is only a warning and is not counted. An invalid value is an error and
		// counts one.
		if (!referenceAlbedo.hasValue()) {
			report(22623, tok, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		} else {
			// validate the value
			int status = referenceAlbedo.validate();
			if (status != 0) {
				report(22624, tok, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errCount;
			}
		}
		return errCount;
	}

	@Override
	public int computeLegacy() {
		// Only the unit-based computeForUnit path is supported.
		throw new UnsupportedOperationException("PenmanMonteithEt.compute()");
	}

	/**
	 * Rebuilds the time series based on changes to the project.
	 * @param project
	 */
	@Override
	public void onProjectChanged(Project2 project) {
		TemperatureTimeSeriesMethod tMet = this.getMet().getTemperatureMethod();
		ShortwaveRadiationMethod shortMethod = this.getMet().getShortwaveMethod();
		AbstractLongwaveMethod longMethod = this.getMet().getLongwaveRadiation();
		AtmosphericPressureMethod2 pressMethod = this.getMet().getAtmosphericPressure();
		AbstractGageMet dewMethod = this.getMet().getDewPoint();
		WindSpeedControllerBase windMethod = this.getMet().getWindSpeed();
		
		// Get humidity type from dew point method
		HumidityMeasureType humidityType = this.getVaporPressureType();
		
		// Set data that does not change for each computation cycle
		MetParameters Mparms = new MetParameters();
		Mparms.setHumidityType(humidityType);
		double temperature = tMet.getLapseRateValue();
		Mparms.setPrecipitationMax(temperature);
		// The wind measurement height stays fixed for the whole run.
		Mparms.setTemperatureMax(windMethod.getDefaultValue());
		if (this.referenceAlbedo.hasValue())
			Mparms.setAlbedo(this.referenceAlbedo.getHecValue().value());
		
		// populate each record
		LocalDateTime endTime = project.getEndTime().getLocalDateTime();
		// Steps run from the project's first step while their start is before the end time, so a
		// step starting exactly at the end is not computed.
		TimeStep t = TimeStep.firstStep(project);
		while (t.getStart().isBefore(endTime)) {

			// One MetParameters is reused for all steps. Each slot the calc reads for this
			// humidity type is overwritten here each step. For DAILY_MIN_TEMPERATURE, the pressure
			// slot set from the step maximum is the one read.
			Mparms.setModel(t);
			Mparms.setPrecipitationMin(tMet.getMinimumTemperature(t));
			Mparms.setPressure(tMet.getMaximumTemperature(t));
			Mparms.setCloudCover(tMet.getAverageTemperature(t));

			switch (humidityType) {
				case DEW_POINT: {
					Mparms.setEvaporationMin(dewMethod.getDewPointAt(t));
					break;
				}
				case RELATIVE_HUMIDITY: {
					Mparms.setRadiationMin(dewMethod.getHumidityAt(t));
					break;
				}
				default:
					break;
			}
			
			// Read radiation from the gages
			Mparms.setLatitude(checkRadiation(shortMethod.getShortwaveAt(t), t, 22614, 22613));
			Mparms.setWindHeight(checkRadiation(longMethod.getRadiation(t), t, 22616, 22615));

			// use pressure or default atmospheric pressure
			double pressure = pressMethod.valueAt(t);
			// An undefined pressure falls back to sea-level 101.325 kPa.
			if (FileUtil.isDefinedValue(pressure)) {
				Mparms.setElevation(pressure);
			} else {
				Mparms.setElevation(101.325);
			}
			Mparms.setTemperatureMin(windMethod.valueAt(t));
				
			// Calculate the ET amount - use Mparms
			double amt = PenmanMonteithCalc.computePenmanMonteith(Mparms);
			
			// set the value of the time step
			getSeriesSource().setValue(t, amt);
			t = t.next();
		}
		// All steps are set before this single push.
		getSeriesSource().refreshBuffer();
	}

	@Override
	public int computeForUnit(TimeStep t) {
		// read met data + other data from the unit
		MetParameters Mparms = computeMetInputs(t);
		// The humidity type is set after the inputs are built, so the calc branches on this
		// record's current type.
		Mparms.setHumidityType(this.getVaporPressureType());

		double amt = PenmanMonteithCalc.computePenmanMonteith(Mparms);		
		this.setUnitValue(t, amt);
		// Keeps the step's air temperature, the precipitation-min slot, in lastEt2.
		this.setLastEt2(Mparms.getPrecipitationMin());
		return 0;
	}

	@Override
	public void onUnitChanged(TimeStep t) {
		return;
	}

	/**
	 * @param propertiesList contains the list of ParsedLine objects 
	 */
	@Override
	public void readProperties(List<ParsedLine> propertiesList) {
		// there are no expected sub-data so set the reading flag to false
		//  while reading.  Set it back when done.
		this.setNotificationsEnabled(false);
		
		boolean vaporPressureTypeRead = false;
				
		ParameterValue param;
		
		// Lines already used are skipped. Reading stops at the first EndEt, and later lines are
		// left for the caller.
		for(ParsedLine p : propertiesList) {
			if (p.used)
				continue;
			
			if (p.key.equalsIgnoreCase("AirTemperatureGageName")) {
				this.setAirTemperatureGage(p.value);
				p.used = true;
			} else if (p.key.equalsIgnoreCase("DewPointGageName")) {
				this.setDewPointGage(p.value);
				p.used = true;
			} else if (p.key.equalsIgnoreCase("HumidityGageName")) {
				this.setHumidityGage(p.value);
				p.used = true;
			} else if (p.key.equalsIgnoreCase("WindSpeedGageName")) {
				this.setWindSpeedGage(p.value);
				p.used = true;
			}else if (p.key.equalsIgnoreCase("VaporPressureType")) {
				// read the humidity type
				this.setVaporPressureType(HumidityMeasureType.fromString(p.value));
				vaporPressureTypeRead = true;
				p.used = true;
			} else if (p.key.equalsIgnoreCase("ReferenceAlbedo")) {
				param = new ParameterValue();
				// Albedo text is parsed with 2 decimal places, while setReferenceAlbedo uses the
				// registry's decimal places. Setting it notifies listeners.
				param.parseValue(p.value, 2);
				setReferenceAlbedoValue(param.toHecDouble());
				p.used = true;
			} else if (p.key.compareToIgnoreCase("VaporPressureType") == 0) {
				// read the humidity type
				this.setVaporPressureType(HumidityMeasureType.fromString(p.value));
				p.used = true;
			} else if (p.key.equalsIgnoreCase("EndEt")) {
				p.used = true;
				break;
			}
		}

		// If vaporPressureType is not in the file, use the helper's type.
		if (!vaporPressureTypeRead) {
			this.setVaporPressureType(getMetHelper().getVaporPressureType());
		}
		this.setNotificationsEnabled(true);
	}

	/**
	 * Writes the method summary.
	 * @return error (0) if successful
	 */
	@Override
	public synchronized int writeSummary(PrintWriter fp) {
		fp.println();
		fp.println("     Begin Et: " +getType().toString());	// print Method 
		fp.println("     Reference Albedo: " + this.referenceAlbedo.getFormatted(2));
		fp.println("     End Et:");
		return 0;
	}

	/**
	 * The type is not stored here. It always comes from the subbasin's gage method, whatever
	 * setVaporPressureType or readProperties were given.
	 */
	public HumidityMeasureType getVaporPressureType() {
		return this.getMet().getDewPoint().getMetType();
	}

	public void setVaporPressureType(HumidityMeasureType value) {
		// no op
	}

	private MetParameters computeMetInputs(TimeStep t) {
		MetParameters Mparms = getMetHelper().buildParameters(t);

		// use reference albedo if set
		if (this.referenceAlbedo.hasValue()) {
			Mparms.setAlbedo(referenceAlbedo.getHecValue().value());
		}

		// read shortwave
		Object[] tok;
		double shortwave = this.getMet().getShortwaveMethod().getShortwaveAt(t);
		// -Float.MAX_VALUE marks missing data. Without missing-to-default, the step reports error
		// 22614 and throws. Otherwise shortwave becomes 0 and warning 22613 is raised for each
		// such step.
		if (shortwave == -Float.MAX_VALUE) {
			if (!this.getMet().getMetModel().isMissingDataToDefault()) {
				// no data for shortwave
				tok = new Object[2];
				tok[0] = this.getName();
				tok[1] = t.getLabel();
				ErrorProcessor.notifyError(22614, tok, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(22614, tok));
			} else {
				shortwave = 0.;
				// no data for shortwave - treat shortwave as 0
				tok = new Object[2];
				tok[0] = this.getName();
				tok[1] = t.getLabel();
				ErrorProcessor.notifyError(22613, tok, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		Mparms.setLatitude(shortwave);

		// read longwave
		double longwave = this.getMet().getLongwaveRadiation().getRadiation(t);
		// Same rule as shortwave: error 22616 and a throw, or 0 with warning 22615.
		if (longwave == -Float.MAX_VALUE) {
			if (!this.getMet().getMetModel().isMissingDataToDefault()) {
				// no data for longwave
				tok = new Object[2];
				tok[0] = this.getName();
				tok[1] = t.getLabel();
				ErrorProcessor.notifyError(22616, tok, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(22616, tok));
			} else {
				longwave = 0.;
				// no data for longwave - treat longwave as 0
				tok = new Object[2];
				tok[0] = this.getName();
				tok[1] = t.getLabel();
				ErrorProcessor.notifyError(22615, tok, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		Mparms.setWindHeight(longwave);
		Mparms.setTemperatureMax(this.getMet().getWindSpeed().getDefaultValue());

		// the subbasin's air pressure each step (the met state fills it only where a radiation
		// method needs it), else the sea level atmospheric pressure, as onProjectChanged takes it
		double pressure = this.getMet().getAtmosphericPressure().valueAt(t);
		Mparms.setElevation(FileUtil.isDefinedValue(pressure) ? pressure : atmosphericPressure);

		// Calculate the actual vapor pressure
		if (this.getVaporPressureType().equals(HumidityMeasureType.DEW_POINT)) {
			// compute humidity from air temperature and pressure
			double dewPoint = Mparms.getEvaporationMin();
			// The dew point becomes a humidity stored in the radiation-min slot. The conversion
			// always uses sea-level pressure, not the step's pressure slot.
			double humidity =
				Atmosphere.humidityFromDewPoint(
					Mparms.getPrecipitationMin(),
					dewPoint,
					atmosphericPressure,
					PhaseType.WATER);
			Mparms.setRadiationMin(humidity);
		}
		return Mparms;
	}

	private double getAirTemperature(TimeStep t) {
		return getMetHelper().getAirTemperature(t);
	}
	
	private double getDewPoint(TimeStep t) {
		return getMetHelper().getDewPoint(t);
	}
	
	private double getHumidity(TimeStep t) {
		return getMetHelper().getHumidity(t);
	}
	
	private double getWindSpeed(TimeStep t) {
		return getMetHelper().getWindSpeed(t);
	}

	private double checkRadiation(double value, TimeStep t, int errorId, int warningId) {
		if (value != -Float.MAX_VALUE)
			return value;
		Object[] tok = new Object[] { this.getName(), t.getLabel() };
		if (!this.getMet().getMetModel().isMissingDataToDefault()) {
			ErrorProcessor.notifyError(errorId, tok, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(ErrorProcessor.getMessage(errorId, tok));
		}
		ErrorProcessor.notifyError(warningId, tok, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		return 0.;
	}
	/**
	 * Applies the gage data of the time step to the elements of the runner.
	 */
	public int applyToBasins(SubbasinRunner runner, TimeStep t) {
		double temperature = getAirTemperature(t);
		double dewPoint = getDewPoint(t);
		double humidity = getHumidity(t);
		double windSpeed = getWindSpeed(t);
		// Every element of the runner must use GriddedPenmanMonteithEvap, or the cast throws
		// ClassCastException. The method always returns 0.
		for (BasinBase element : runner.getElementList()) {
			GriddedPenmanMonteithEvap e = 
				(GriddedPenmanMonteithEvap) element.getEvapMethod();
			e.setWindSpeed(temperature);
			e.setHumidityPct(dewPoint);
			e.setTemperature(humidity);
			e.setElevation(windSpeed);
			e.setLongitude(this.atmosphericPressure);
			e.setLatitude(this.elevation);
			e.setAlbedo(referenceAlbedo.getHecValue().value());
			e.setParameters(this.getVaporPressureType());
		}
		return 0;
	}

	///
	/// Listener notifications
	///

	private void propagateReferenceAlbedo() {
		// Listeners that are not MetAlbedoListener are skipped through the caught
		// ClassCastException. All listeners get the same ParameterValue, built once before the
		// loop.
		resetListeners();
		List<MetListener> listeners = getListeners();
		ParameterValue param = new ParameterValue(referenceAlbedo);
		for (MetListener listener : listeners) {
			try {
				MetAlbedoListener type = (MetAlbedoListener) listener;
				type.onReferenceAlbedoChanged(param);
			} catch (ClassCastException e) {
				// do nothing for other classes
			}
		}
	}
	
	private void propagateAirTemperatureGage(String value) {
		resetListeners();
		for (MetListener listener : getListeners()) {
			try {
				MetAlbedoListener type = (MetAlbedoListener) listener;
				type.onAirTemperatureGageChanged(value);
			} catch (ClassCastException e) {
				// do nothing for other classes
			}
		}
	}
	
	private void propagateDewPointGage(String value) {
		resetListeners();
		for (MetListener listener : getListeners()) {
			try {
				MetAlbedoListener type = (MetAlbedoListener) listener;
				type.onDewPointGageChanged(value);
			} catch (ClassCastException e) {
				// do nothing for other classes
			}
		}
	}
		
	private void propagateHumidityGage(String value) {
		resetListeners();
		for (MetListener listener : getListeners()) {
			try {
				MetAlbedoListener type = (MetAlbedoListener) listener;
				type.onHumidityGageChanged(value);
			} catch (ClassCastException e) {
				// do nothing for other classes
			}
		}
	}
		
	private void propagateWindSpeedGage(String value) {
		resetListeners();
		for (MetListener listener : getListeners()) {
			try {
				MetAlbedoListener type = (MetAlbedoListener) listener;
				type.onWindSpeedGageChanged(value);
			} catch (ClassCastException e) {
				// do nothing for other classes
			}
		}
	}


	private void setLastEt2(double amt) {
		lastEt2 = amt;
	}

	@Override
	public MetComponentType getCategory() { return MetComponentType.PENMAN_MONTEITH_EVAPOTRANSPIRATION; }
	
}
