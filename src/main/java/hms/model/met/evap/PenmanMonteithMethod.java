package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinRunner;
import hms.model.data.DataSource2;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.MetParameters;
import hms.model.met.SubbasinMet;
import hms.model.met.windspeed.AbstractWindSpeedController;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Penman-Monteith evapotranspiration method of a meteorologic model.
 */
public class PenmanMonteithMethod extends EvapMethodBase {
	
	/**
	 * Constructor.
	 * @param model the meteorologic model
	 */
	PenmanMonteithMethod(MetModel model) {
		super(model);
	}
	
	/**
	 * Copy constructor.
	 * @param parms the method to copy
	 * @param model the meteorologic model
	 */
	PenmanMonteithMethod(PenmanMonteithMethod parms, MetModel model) {
		super(parms, model);
	}
	
	@Override
	public EtType getMethod() { return EtType.PENMAN_MONTEITH; }

	@Override
	public boolean supportsDirectEt() { return true; }

	@Override
	public int validateInputs(List<SubbasinMet> met) {
		return super.validateInputs(met);
	}

	/**
	 * @return true if this method can be applied to grids.
	 */
	@Override
	public boolean isGridded() { return true; }
	
	///
	///   MethodBase implementation
	///

	/**
	 * @param propertiesList contains the list of ParsedLine objects 
	 */
	@Override
	public void readProperties(List<ParsedLine> propertiesList) {
		// there is no expected sub-data so set the reading flag to false
		//  while reading.  Set it back when done.
		this.setNotificationsEnabled(false);
		
		// read the common properties
		super.readBaseProperties(propertiesList);
		
		// skip up to the 'End:' specifier
		for (ParsedLine p : propertiesList) {
			if (p.used)
				continue;
			// This is an exact, case-sensitive match on "end". Lines the base reader already
			// marked used are passed over, and only the first unused end line is consumed.
			if (p.key.equals("end")) {
				p.used = true;
				break;				
			}
		}
		
		this.setNotificationsEnabled(true);
	}

	/**
	 * Called to write the model data to the user summary file
	 * @param fp the file stream to which the data should be written
	 * @return 0 if successful - otherwise, error code
	 */
	@Override
	public int writeSummary(PrintWriter fp) {
		// The header, settings and End: line come before the base summary output.
		fp.println();
		fp.println("Evapotranspiration Method Parameters: " + this.getMethod().toString());
		this.printComponentParameters(fp);
		fp.println ("End:");
		return super.writeSummary(fp);		
	}

	///
	/// MetModel
	///

	/**
	 * @return MetAlbedoRecord for the basin
	 */
	@Override
	public synchronized EtMethod createMet(SubbasinMet met) {
		return new MetAlbedoRecord(this.getUnitSystem(), met);
	}

	/**
	 * Creates a copy of the argument for the @param met parameter
	 * @return MetAlbedoRecord for the basin
	 */
	@Override
	public synchronized EtMethod copyMet(EtMethod met, SubbasinMet parent) {
		// The source must be a MetAlbedoRecord, as createMet produces. The copy takes the parent's
		// time step, not the source's.
		EtMethod retval = new MetAlbedoRecord((MetAlbedoRecord) met, parent);
		retval.setTimeStep(parent.getUnitSystem());
		return retval;
	}

	/**
	 * @return true if this method is point or location based and false otherwise.
	 */
	@Override
	public boolean isPointBased() { return true; }

	/**
	 * @return true if the time series for this subbasin method can be derived from other methods.
	 */
	@Override
	public boolean isDerived() { return false; }

	/**
	 * @return true if this method uses the data of one or more meteorological gages.
	 */
	@Override
	public boolean needsMetData() { return true; }

	/**
	 * @return true if this method uses properties of the basin.
	 */
	@Override
	public boolean needsBasinData() { return true; }

	/**
	 * @return true if this method simulates data rather than getting it from gages.
	 */
	@Override
	public boolean isSimulated() { return true; }

	/**
	 * @return true if this method needs grid data
	 */
	@Override
	public boolean needsGridData() { return true; }
	
	/**
	 * @return the set of the variables required by the source time series
	 */
	@Override
	public final Set<MetComponentType2> getMetTypes() {
		// A new set is built on every call, so callers may change it.
		Set<MetComponentType2> retval = new HashSet<>();
		retval.add(MetComponentType2.AIR_TEMPERATURE);
		retval.add(MetComponentType2.ATMOSPHERIC_PRESSURE);
		retval.add(MetComponentType2.DEW_POINT);
		retval.add(MetComponentType2.LONGWAVE_RADIATION);
		retval.add(MetComponentType2.SHORTWAVE_RADIATION);
		retval.add(MetComponentType2.WIND_SPEED);
		return retval;
	}
	
	@Override
	public void loadFromSource(List<? extends MetComponent> methods, String revisionDate) {

		// don't bother re-running if there is nothing to do.
		Project2 project = this.getProject();
		HecTime runTime = project.getExecutionTime();
		// If the execution time is later than the latest time of all inputs, nothing is rebuilt.
		if (runTime.isDefined() && runTime.greaterThan(getLatestTime(methods))) {
			return;
		}

		List<MetComponent> expected = new ArrayList<>();
		for (MetComponent method : methods) {
			// Components that are not SubbasinMet are ignored.
			if (!(method instanceof SubbasinMet))
				continue;

			SubbasinMet studentMet = (SubbasinMet) method;
			// The reused list holds only the current component, so the check below covers that
			// subbasin alone.
			expected.clear();
			expected.add(method);
			if (runTime.isDefined() && runTime.greaterThan(getLatestTime(expected)))
				continue;

			// populate or repopulate record
			MetAlbedoRecord record = (MetAlbedoRecord) studentMet.getEvapotranspiration();
			// The subbasin's ET record must be a MetAlbedoRecord. onProjectChanged rebuilds its
			// whole series.
			record.onProjectChanged(project);
		}
		Thread.yield();
	}

	/**
	 * Computes ET for the given time step.
	 * @return the ET amount
	 */
	@Override
	protected double computeEt(Element2 e, TimeStep t) {
		double retval;
		MetModel model = this.getMetModel();
		MetParameters Mparms = new MetParameters();
		
		// initialize the Penman Monteith parameters from the gage data
		Mparms.setModel(t);
		// Slots are filled in the roles PenmanMonteithCalc reads. Precipitation min is air
		// temperature, latitude is shortwave, wind height is longwave, elevation is pressure, and
		// temperature min and max are wind speed and its height.
		Mparms.setPrecipitationMin(model.temperatureValue(e, t));
		Mparms.setPressure(model.temperatureAlt(e, t));
		Mparms.setCloudCover(model.temperatureExtra(e, t));
		
		// read the humidity from the gages
		HumidityMeasureType humidityType = model.getDewPointMethod().resolveVariable();
		Mparms.setHumidityType(humidityType);
		switch (humidityType) {
			case DEW_POINT: {
				Mparms.setEvaporationMin(model.getDewPointMethod().computeHumidity(e, t));
				break;
			}
			case RELATIVE_HUMIDITY: {
				Mparms.setRadiationMin(model.getDewPointMethod().computeRate(e, t));
				break;
			}
			case DAILY_MIN_TEMPERATURE: {
				/* Assume daily minimum temperature = dew point temperature */
				Mparms.setPressure(model.temperatureAlt(e, t));
				break;
			}
			default: {
				break;
			}
		}
		
		// take the rest of the input values from other gages.
		Mparms.setLatitude(model.shortwaveValue(e, t));
		Mparms.setWindHeight(model.longwaveValue(e, t));
		double elevationKm = model.pressureValue(e, t);
		// An undefined pressure falls back to sea-level 101.325 kPa.
		if (FileUtil.isDefinedValue(elevationKm)) {
			Mparms.setElevation(elevationKm);
		} else {
			// default to standard atmospheric pressure (kPa)
			Mparms.setElevation(101.325);
		}
		
		AbstractWindSpeedController windMethod = model.getWindMethod();
		Mparms.setTemperatureMin(windMethod.getValue(e, t));
		// Max is the measurement height used to reduce the wind speed to 2 m.
		Mparms.setTemperatureMax(windMethod.getDefaultValue(e));
		
		// Calculate the ET amount
		retval =  PenmanMonteithCalc.computePenmanMonteith(Mparms);
		
		return retval;
	}
	
	/**
	 * Adds the defined time series for this method to the specified data source
	 */
	@Override
	public void addSeriesDefinitions(DataSource2 source) {
		// NO DATA NEEDED
	}

	/**
	 * Applies the gage data to the gridded subbasins in the list.
	 *            
	 * @param baseBasins list of subbasins
	 * @param t current time step
	 * @return 0 if ok else an error code
	 */
	@Override
	public int evaluateBasins(List<Subbasin> baseBasins, TimeStep t) {
		// Non-gridded subbasins are skipped. The first nonzero status is returned at once, and
		// later subbasins are not applied.
		for (Subbasin base : baseBasins) {
			if (!base.isGridded())
				continue;
			
			SubbasinRunner runner = base.getGridCells();
			// The ET record of every gridded subbasin must be a MetAlbedoRecord, or the cast
			// throws.
			MetAlbedoRecord et = (MetAlbedoRecord) base.getSubbasinMet().getEvapotranspiration();
			int status = et.applyToBasins(runner, t);
			if (status != 0)
				return status;
		}
		return 0;	
	}
}
