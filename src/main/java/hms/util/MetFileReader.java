/*
 * Loads a meteorologic model file into an existing MetModel. readModel reads the first block as
 * the header, which must start with a Precip or Meteorology key, and applyModelSettings turns the
 * header keys into the model's precipitation, snow, evapotranspiration and other method choices,
 * then fills defaults for any that are missing. Each later block is read into the inherited
 * entries list and dispatched on its first key to a precipitation loader, a component's parameter
 * reader, the gage reader, the per-subbasin readers or the evapotranspiration zone reader. All
 * helpers share entries and currentEntry, and they mark each line they consume as used so the
 * reportUnusedEntries call after each block can tell which lines were left over. The header must
 * be applied first, because precipMethod and evapMethod decide how later blocks are read.
 */
package hms.util;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.ParameterValue;
import hms.model.Project;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.DataContext;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentBase;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.cloudcover.LayeredCloudCover;
import hms.model.met.evap.EtType;
import hms.model.met.evap.PriestleyTaylorGridApplier;
import hms.model.met.evap.PriestleyTaylorSupport;
import hms.model.met.evap.ZoneEvapParams;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.EventRecord;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.InverseDistanceMethod;
import hms.model.met.gridded.MetParameters;
import hms.model.met.gridded.PrecipGridSeries;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.InterpolatedPrecipController;
import hms.model.met.gridded.MetSimPrecip;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.met.gridded.WeightedGagesMet;
import hms.model.met.gridded.StandardProjectStorm;
import hms.model.met.gridded.TransposedPrecipMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

public class MetFileReader extends ParameterFileLoader
{
	/**
	 * Target model, assigned at the start of readModel; every helper reads and writes through it,
	 * so none may run before readModel sets it.
	 */
	private MetModel metModel;
	/**
	 * Chosen from the header's Method or PrecipitationMethod key; later decides which loader
	 * handles a method-parameters block and which reader handles each subbasin's precipitation
	 * lines.
	 */
	private PrecipMethodType precipMethod;
	/**
	 * Only set by an EvapotranspirationMethod header key; an EnableEvapotranspiration value of No
	 * changes the model's method but not this field, and this field alone gates
	 * EvapotranspirationZone blocks.
	 */
	private EtType evapMethod;
	private SnowMethod snowmeltMethod;
	/**
	 * Read only in readModel's step for version 4.0 and older, where true turns on missing-data
	 * defaulting and a precipitation recompute.
	 */
	private boolean needsUpgrade;
	/**
	 * Paired-data names returned by each subbasin under Specified Average; they are registered
	 * with the data context only after the whole file has been read.
	 */
	private List<String> specifiedAverageNames;
	/**
	 * Lines of the SnowMethodParameters block whose method matches the model's snow method. It
	 * stays an empty list until such a block is seen, so readSnowParams adds no model-level lines
	 * before that.
	 */
	private List<ParsedLine> snowRecords = Collections.emptyList();

	/**
	 * Starting values hold only until readModel and applyModelSettings replace them from the file;
	 * the capacity of 10 is only the list's initial size.
	 */
	public MetFileReader()
	{
		metModel = null;
		precipMethod = PrecipMethodType.UNDEFINED_PRECIP;
		snowmeltMethod = SnowMethod.UNDEFINED;
		evapMethod = EtType.NONE_EVAPOTRANS;
		needsUpgrade = false;
		specifiedAverageNames = new ArrayList<>(10);
	}

	/**
	 * getMetModel.
	 * @return the meteorologic model.
	 */
	private MetModel getMetModel()
	{
		return metModel;
	}

	/**
	 * Sets the precipitation, evapotranspiration, and snowmelt methods.
	 * @param project the project
	 * @return always 0
	 */
	private int applyModelSettings(Project project)
	{
		int numberUnused = 0;

		// got to apply the file info
		applyFileInfo(metModel);

		// remember if we've see these
		boolean sawTemperatureMethod = false;
		boolean sawPressureMethod = false;
		boolean sawDewPointMethod = false;
		boolean sawWindMethod = false;
		boolean sawRadiationMethod = false;
		boolean sawLongwaveRadiationMethod = false;
		boolean sawEvap = false;
		boolean sawSnow = false;
		boolean sawBasinModelList = false;
		// Collects UseBasinModel values in file order; it is applied after the loop, so it
		// replaces any list set from BasinModelList.
		Vector basinModels = new Vector(); // basin models to use with this meteorology

		int numberEntries = entries.size();
		for (int i = 0; i < numberEntries; ++i)
		{
			currentEntry = entries.get(i);
			if (currentEntry.used)
				continue;

			// A line with a null or empty key is marked used so it is neither matched nor reported
			// as left over.
			if (currentEntry.key == null || currentEntry.key.length() < 1)
			{
				currentEntry.used = true;
				continue;
			}

			// Each value is compared, ignoring case, against both a display label and the enum's
			// toString, so either spelling selects the same method; a value matching neither gives
			// UNDEFINED_PRECIP. If the key appears twice, the later line wins.
			if (currentEntry.key.compareToIgnoreCase("Method") == 0 || currentEntry.key.compareToIgnoreCase("PrecipitationMethod") == 0) // this is used to see what precipitation method is called for
			{
				// pick the precip method
				if ((currentEntry.value.compareToIgnoreCase("Frequency Based Hypothetical") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.FREQ_HYPOTHETICAL.toString()) == 0))
				{
					precipMethod = PrecipMethodType.FREQ_HYPOTHETICAL;
				}
				else if (currentEntry.value.equalsIgnoreCase(PrecipMethodType.HMR_52.toString()))
				{
					precipMethod = PrecipMethodType.HMR_52;
				}
				else if (currentEntry.value.equalsIgnoreCase(PrecipMethodType.INTERPOLATED.toString()))
				{
					precipMethod = PrecipMethodType.INTERPOLATED;
				}
				else if (currentEntry.value.equalsIgnoreCase(PrecipMethodType.HYPOTHETICAL_STORM.toString()))
				{
					precipMethod = PrecipMethodType.HYPOTHETICAL_STORM;
				}
				else if ((currentEntry.value.compareToIgnoreCase("Standard Project Storm") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.STANDARD_PROJECT.toString()) == 0))
				{
					precipMethod = PrecipMethodType.STANDARD_PROJECT;
				}
				else if ((currentEntry.value.compareToIgnoreCase("Weighted Gages") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.WEIGHTED_GAGES.toString()) == 0))
				{
					precipMethod = PrecipMethodType.WEIGHTED_GAGES;
				}
				else if ((currentEntry.value.compareToIgnoreCase("Inverse Distance Squared") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.INVERSE_DISTANCE.toString()) == 0))
				{
					precipMethod = PrecipMethodType.INVERSE_DISTANCE;
				}
				else if ((currentEntry.value.compareToIgnoreCase("Specified Average") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.SPECIFIED_AVERAGE.toString()) == 0))
				{
					precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
				}
				else if ((currentEntry.value.compareToIgnoreCase("Gridded Precipitation") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.GRIDDED_PRECIP.toString()) == 0))
				{
					precipMethod = PrecipMethodType.GRIDDED_PRECIP;
				}
				else if ((currentEntry.value.compareToIgnoreCase("MetSim Precipitation") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.METSIM_PRECIP.toString()) == 0))
				{
					precipMethod = PrecipMethodType.METSIM_PRECIP;
				}
				else if ((currentEntry.value.compareToIgnoreCase("No Precipitation") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.NONE_PRECIP.toString()) == 0))
				{
					precipMethod = PrecipMethodType.NONE_PRECIP;
				}
				else if ((currentEntry.value.compareToIgnoreCase("SCS Storm") == 0)
						|| (currentEntry.value.compareToIgnoreCase(PrecipMethodType.SCS_STORM.toString()) == 0))
				{
					// An "SCS Storm" value is stored as HYPOTHETICAL_STORM, so its parameters go
					// through loadHypotheticalStorm and readHypotheticalParams.
					precipMethod = PrecipMethodType.HYPOTHETICAL_STORM;
				}
				else
				{
					precipMethod = PrecipMethodType.UNDEFINED_PRECIP;
				}
				metModel.setPrecipMethod(precipMethod);
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("AirTemperatureMethod"))
			{
				setTemperatureMethod(currentEntry.value);
				sawTemperatureMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("AtmosphericPressureMethod"))
			{
				setPressureMethod(currentEntry.value);
				sawPressureMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("DewPointMethod"))
			{
				setDewPointMethod(currentEntry.value);
				sawDewPointMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("WindSpeedMethod"))
			{
				setWindMethod(currentEntry.value);
				sawWindMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("RadiationMethod") == 0)
			{
				setShortwaveMethod(currentEntry.value);
				sawRadiationMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("LongwaveRadiationMethod") || currentEntry.key.equalsIgnoreCase("Long-WaveRadiationMethod"))
			{
				// Accept the short values "Zero", "Gage" and "Grid"
				if (currentEntry.value.equalsIgnoreCase("Zero"))
					setLongwaveMethod(LongwaveMethod.NO_LONGWAVE.toString());
				else if (currentEntry.value.equalsIgnoreCase("Gage"))
					setLongwaveMethod(LongwaveMethod.GAGE_LONGWAVE.toString());
				else if (currentEntry.value.equalsIgnoreCase("Grid"))
					setLongwaveMethod(LongwaveMethod.GRID_LONGWAVE.toString());
				else
					setLongwaveMethod(currentEntry.value);
				sawLongwaveRadiationMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("ShortwaveRadiationMethod") || currentEntry.key.equalsIgnoreCase("Short-WaveRadiationMethod"))
			{
				// Accept the short values "Zero", "Gage" and "Grid"
				if (currentEntry.value.equalsIgnoreCase("Zero"))
					setShortwaveMethod(ShortwaveType.NO_SHORTWAVE.toString());
				else if (currentEntry.value.equalsIgnoreCase("Gage"))
					setShortwaveMethod(ShortwaveType.GAGE_SHORTWAVE.toString());
				else if (currentEntry.value.equalsIgnoreCase("Grid"))
					setShortwaveMethod(ShortwaveType.GRID_SHORTWAVE.toString());
				else
					setShortwaveMethod(currentEntry.value);
				// Both the older RadiationMethod key and this key set the shortwave method, and
				// both count as seen, so the later of the two in the file wins.
				sawRadiationMethod = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("SnowmeltMethod") == 0) // this is used to see what snowmelt method is called for
			{
				snowmeltMethod = SnowMethod.fromLabel(currentEntry.value);
				metModel.setSnowMethod(snowmeltMethod);
				sawSnow = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("EvapotranspirationMethod") == 0) // this is used to see what evapotranspiration method is called for
			{
				// This older label is matched here because EtType.fromString is handed every other
				// value unchanged.
				if (currentEntry.value.equalsIgnoreCase("Monthly Evapotranspiration"))
					evapMethod = EtType.MONTHLY_EVAP;
				else
					evapMethod = EtType.fromString(currentEntry.value);
				metModel.setEtMethod(evapMethod);
				sawEvap = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("EnableEvapotranspiration") == 0) // this is used to see if evaporation is disabled
			{
				// Only "No" changes the method, but any value counts as seen, so a "Yes" line
				// still stops the NONE default at the end. Placed after EvapotranspirationMethod,
				// a "No" overrides the model's method while evapMethod keeps the earlier choice.
				if (currentEntry.value.compareToIgnoreCase("No") == 0)
					metModel.setEtMethod(EtType.NONE_EVAPOTRANS);
				sawEvap = true;
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("SetMissingDataToDefault"))
			{
				if (currentEntry.value.equalsIgnoreCase("Yes"))
					metModel.setMissingDataToDefault(true);
				else
					metModel.setMissingDataToDefault(false);
				currentEntry.used = true;
			}
			else if (currentEntry.key.equalsIgnoreCase("AllowETwithPrecip"))
			{
				// ignored
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("BasinModelList") == 0)
			{
				sawBasinModelList = true;
				Vector models = new Vector();
				String nextToken;
				// StringTokenizer splits on commas without trimming, so "A, B" yields "A" and "
				// B"; empty pieces between adjacent commas are dropped.
				StringTokenizer st = new StringTokenizer(currentEntry.value, ",", false);
				while (st.hasMoreTokens())
				{
					nextToken = st.nextToken();
					models.add(nextToken);
				}
				metModel.setBasinModels(models);
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("UseBasinModel") == 0)
			{
				basinModels.add(currentEntry.value);
				currentEntry.used = true;
			}
			// the DSS file and path are not used.
			else if (currentEntry.key.compareToIgnoreCase("DSSfile") == 0)
			{
				// DSSfile and DSSpath lines are only marked used so they are not reported as left
				// over.
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("DSSpath") == 0)
			{
				currentEntry.used = true;
			}
		}

		// Defaults apply only to methods whose keys were absent from the header; a key with an
		// unknown value keeps whatever the enum's parser returned.
		MetModel met = getMetModel();
		if (sawSnow == false)
			met.setSnowMethod(SnowMethod.NONE);
		if (sawEvap == false)
			met.setEtMethod(EtType.NONE_EVAPOTRANS);

		// Default the methods which were not found in the file
		if (!sawTemperatureMethod)
			met.setAirTemperatureType(AirTemperatureType.NO_TEMPERATURE);
		if (!sawPressureMethod)
			met.setPressureType(PressureMethod.NO_PRESSURE);
		if (!sawDewPointMethod)
			met.setDewPointType(DewPointMethodType.NO_DEW_POINT);
		if (!sawWindMethod)
			met.setWindSpeedType(WindSpeedMethod.NO_WIND);
		if (!sawRadiationMethod)
			met.setShortwaveType(ShortwaveType.NO_SHORTWAVE);
		if (!sawLongwaveRadiationMethod)
			met.setLongwaveType(LongwaveMethod.NO_LONGWAVE);

		// Update new features for older versions
		if (HmsVersion.compareVersions(metModel.savedModelVersion(), "4.9") < 0)
		{
			fillTemperatureDefaults(met);
			fillEnergyBudgetDefaults(met);
			fillEvapDefaults(met);
		}

		// any leftover pairs should be applied to the basinModelList
		if (basinModels.size() > 0)
			metModel.setBasinModels(basinModels);

		reportUnusedEntries(metModel);
		return numberUnused;
	}


	private void fillTemperatureDefaults(MetModel met)
	{
		// Infers an air temperature method from the shortwave method, and only when none was set;
		// Bristow-Campbell and Hargreaves imply gage temperature, their gridded forms grid
		// temperature, and any other shortwave method leaves it unchanged.
		ShortwaveType radType = met.getShortwaveType();

		if (met.getAirTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE))
		{
			switch (radType)
			{
				case BRISTOW_CAMPBELL:
				case HARGREAVES:
					getMetModel().setAirTemperatureType(AirTemperatureType.GAGE_TEMPERATURE);
					break;
				case GRIDDED_BRISTOW_CAMPBELL:
				case GRIDDED_HARGREAVES:
					getMetModel().setAirTemperatureType(AirTemperatureType.GRID_TEMPERATURE);
					break;
			}
		}
	}


	private void fillEnergyBudgetDefaults(MetModel met)
	{
		// Each snow method fills only the meteorology methods still at their NO_ value, so choices
		// read from the file are never overwritten. Energy budget fills the gage forms of
		// temperature, pressure, wind, shortwave and longwave; gridded hybrid fills the grid forms
		// of temperature, pressure and dew point; the two temperature index methods fill only
		// temperature.
		SnowMethod snowMethod = met.getSnowMethod();

		if (snowMethod.equals(SnowMethod.ENERGY_BUDGET))
		{
			if (met.getAirTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE))
				getMetModel().setAirTemperatureType(AirTemperatureType.GAGE_TEMPERATURE);
			if (met.getPressureType().equals(PressureMethod.NO_PRESSURE))
				getMetModel().setPressureType(PressureMethod.GAGE_PRESSURE);
			if (met.getWindSpeedType().equals(WindSpeedMethod.NO_WIND))
				getMetModel().setWindSpeedType(WindSpeedMethod.GAGE_WIND);
			if (getMetModel().getShortwaveType().equals(ShortwaveType.NO_SHORTWAVE))
				getMetModel().setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
			if (getMetModel().getLongwaveType().equals(LongwaveMethod.NO_LONGWAVE))
				getMetModel().setLongwaveType(LongwaveMethod.GAGE_LONGWAVE);

		}
		else if (snowMethod.equals(SnowMethod.GRIDDED_HYBRID))
		{
			if (met.getAirTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE))
				getMetModel().setAirTemperatureType(AirTemperatureType.GRID_TEMPERATURE);
			if (met.getPressureType().equals(PressureMethod.NO_PRESSURE))
				getMetModel().setPressureType(PressureMethod.GRID_PRESSURE);
			if (met.getDewPointType().equals(DewPointMethodType.NO_DEW_POINT))
				getMetModel().setDewPointType(DewPointMethodType.GRID_HUMIDITY);
		}
		else if (snowMethod.equals(SnowMethod.TEMPERATURE_INDEX))
		{
			if (met.getAirTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE))
				getMetModel().setAirTemperatureType(AirTemperatureType.GAGE_TEMPERATURE);
		}
		else if (snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX))
		{
			if (met.getAirTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE))
				getMetModel().setAirTemperatureType(AirTemperatureType.GRID_TEMPERATURE);
		}

	}

	private void fillEvapDefaults(MetModel met)
	{
		// Same rule as the snow defaults, keyed on the ET method: a gage method fills gage forms
		// and a gridded method fills grid forms. Penman-Monteith fills temperature, wind,
		// shortwave and longwave; Hargreaves and Priestley-Taylor fill temperature and shortwave;
		// Hamon fills only temperature.
		EtType et = met.getEtMethod();

		if (met.getAirTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE))
		{
			switch (et)
			{
				case PENMAN_MONTEITH:
				case HAMON:
				case HARGREAVES:
				case PRIESTLEY_TAYLOR:
					met.setAirTemperatureType(AirTemperatureType.GAGE_TEMPERATURE);
					break;
				case GRIDDED_PENMAN_MONTEITH:
				case GRIDDED_HAMON:
				case GRIDDED_HARGREAVES:
				case GRIDDED_PRIESTLEY_TAYLOR:
					met.setAirTemperatureType(AirTemperatureType.GRID_TEMPERATURE);
					break;
			}
		}
		if (met.getWindSpeedType().equals(WindSpeedMethod.NO_WIND))
		{
			switch (et)
			{
				case PENMAN_MONTEITH:
					met.setWindSpeedType(WindSpeedMethod.GAGE_WIND);
					break;
				case GRIDDED_PENMAN_MONTEITH:
					met.setWindSpeedType(WindSpeedMethod.GRID_WIND);
					break;
			}
		}
		if (met.getShortwaveType().equals(ShortwaveType.NO_SHORTWAVE))
		{
			switch (et)
			{
				case PENMAN_MONTEITH:
				case HARGREAVES:
				case PRIESTLEY_TAYLOR:
					met.setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
					break;
				case GRIDDED_PENMAN_MONTEITH:
				case GRIDDED_HARGREAVES:
				case GRIDDED_PRIESTLEY_TAYLOR:
					met.setShortwaveType(ShortwaveType.GRID_SHORTWAVE);
					break;
			}
		}
		if (met.getLongwaveType().equals(LongwaveMethod.NO_LONGWAVE))
		{
			switch (et)
			{
				case PENMAN_MONTEITH:
					met.setLongwaveType(LongwaveMethod.GAGE_LONGWAVE);
					break;
				case GRIDDED_PENMAN_MONTEITH:
					met.setLongwaveType(LongwaveMethod.GRID_LONGWAVE);
					break;
			}
		}

	}



	/**
	 * Returns -1 when the file has no first block, when the header key is wrong, or when a later
	 * block's first key is unknown; otherwise it returns the warning count. scheduleOnly is passed
	 * to applyScheduleOnly and to any resave, and projectNameChanged allows a resave of a model
	 * that needs saving.
	 */
	public int readModel(Project project, String fileName, MetModel model, boolean scheduleOnly, boolean projectNameChanged)
	{
		// warningCount is inherited; a nonzero value at the end skips every upgrade step below.
		warningCount = 0;
		metModel = model;

		BufferedReader reader = openReader(fileName);
		// read first entry
		int numRead = FileUtil.readBlock(reader, this.entries, false, false);
		if (numRead == 0)
		{
			ErrorProcessor.notifyError(12151, new Object[] { fileName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			closeReader(reader, fileName);
			return -1;
		}
		currentEntry = entries.get(0); // First entry is "meteorology : precip parameters"
		// A null first entry reports the same error, but unlike a wrong key it does not stop
		// reading.
		if (currentEntry != null)
		{
			if (currentEntry.key.compareToIgnoreCase("Precip") == 0 || currentEntry.key.compareToIgnoreCase("Meteorology") == 0)
				currentEntry.used = true;
			else
			{
				//
				// If the first entry is not equal to "Precip" or "Meteorology", then the
				// file is either corrupt, or is not a meteorology file.
				// Stop right here.
				ErrorProcessor.notifyError(12151, new Object[] { fileName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				closeReader(reader, fileName);
				return -1;
			}

		}
		else
		{
			ErrorProcessor.notifyError(12151, new Object[] { fileName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		// apply the header settings
		metModel.setAcceptModelModified(false);
		applyModelSettings(project);

		// read remaining entries
		while ((numRead = FileUtil.readBlock(reader, entries, false, false)) != 0)
		{
			numRead = entries.size();
			currentEntry = entries.get(0);

			// The block is passed whole to the loader chosen by the header's precipitation method;
			// each loader casts the model's precipitation component to that method's class. With
			// an undefined or NONE method the lines stay unused.
			if (currentEntry.key.equalsIgnoreCase("methodparameters") || currentEntry.key.equalsIgnoreCase("precipmethodparameters"))
			{
				currentEntry.used = true;
				if (precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
					loadFreqHypothetical();
				else if (precipMethod.equals(PrecipMethodType.HMR_52))
					loadHmr52();
				else if (precipMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM))
					loadHypotheticalStorm();
				else if (precipMethod.equals(PrecipMethodType.STANDARD_PROJECT))
					loadStandardProject();
				else if (precipMethod.equals(PrecipMethodType.GRIDDED_PRECIP))
					loadGriddedPrecip();
				else if (precipMethod.equals(PrecipMethodType.METSIM_PRECIP))
					loadMetSimPrecip();
				else if (precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES))
					loadWeightedGages();
				else if (precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE))
					loadInverseDistance();
				else if (precipMethod.equals(PrecipMethodType.SCS_STORM))
					loadHypotheticalStorm();
				else if (precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE))
					loadSpecifiedAverage();
				else if (precipMethod.equals(PrecipMethodType.INTERPOLATED))
					((InterpolatedPrecipController) metModel.getPrecipComponent()).readParameters(entries);
			}
			else if (currentEntry.key.equalsIgnoreCase("AirTemperatureMethodParameters"))
			{
				currentEntry.used = true;
				metModel.getAirTemperatureComponent().applyCommands(entries);
			}
			else if (currentEntry.key.equalsIgnoreCase("AtmosphericPressureMethodParameters"))
			{
				currentEntry.used = true;
				metModel.getPressureComponent().applyParameters(entries);
			}
			else if (currentEntry.key.equalsIgnoreCase("DewPointMethodParameters"))
			{
				currentEntry.used = true;
				metModel.getDewPointComponent().readParameters(entries);
			}
			else if (currentEntry.key.equalsIgnoreCase("WindSpeedMethodParameters"))
			{
				currentEntry.used = true;
				metModel.getWindSpeedComponent().writeInputs(entries);
			}
			else if (currentEntry.key.equalsIgnoreCase("RadiationMethodParameters"))
			{
				currentEntry.used = true;
				metModel.getShortwaveComponent().readParametersSection(entries);
				metModel.getLongwaveComponent().readParameters(entries);
			}
			else if (currentEntry.key.equalsIgnoreCase("ShortwaveRadiationMethodParameters") || currentEntry.key.equalsIgnoreCase("Short-WaveRadiationMethodParameters"))
			{
				currentEntry.used = true;
				// Only a block whose value names the model's current method is applied. Example: a
				// file with blocks for two shortwave methods applies the matching one, and
				// markAllProcessed consumes the other so it is not reported.
				if (ShortwaveType.fromDisplayName(currentEntry.value).equals(metModel.getShortwaveType()))
				{
					metModel.getShortwaveComponent().readParametersSection(entries);
				}
				else
				{
					markAllProcessed();
				}
			}
			else if (currentEntry.key.equalsIgnoreCase("LongwaveRadiationMethodParameters") || currentEntry.key.equalsIgnoreCase("Long-WaveRadiationMethodParameters"))
			{
				currentEntry.used = true;
				if (LongwaveMethod.fromString(currentEntry.value).equals(metModel.getLongwaveType()))
				{
					metModel.getLongwaveComponent().readParameters(entries);
				}
				else
				{
					markAllProcessed();
				}
			}
			else if (currentEntry.key.equalsIgnoreCase("SnowMethodParameters"))
			{
				currentEntry.used = true;
				if (SnowMethod.fromLabel(currentEntry.value).equals(metModel.getSnowMethod()))
				{
					metModel.getSnowComponent().setData(entries);
					// Keeps this block's line objects in a separate list so later readBlock calls
					// into entries do not change which lines readSnowParams prepends to each
					// subbasin.
					snowRecords = entries.stream().collect(Collectors.toList());
				}
				else
				{
					markAllProcessed();
				}
			}
			else if (currentEntry.key.equalsIgnoreCase("EvapotranspirationMethodParameters"))
			{
				currentEntry.used = true;
				if (EtType.fromString(currentEntry.value).equals(metModel.getEtMethod()))
				{
					metModel.getEvapComponent().readProperties(entries);
				}
				else
				{
					markAllProcessed();
				}
			}
			else if (currentEntry.key.equalsIgnoreCase("Gage"))
			{
				currentEntry.used = true;
				readGage();
			}
			else if (currentEntry.key.equalsIgnoreCase("Subbasin")) // subbasin ID
			{

				// Looked up first with getSubbasin and then with findSubbasin. If neither finds
				// it, the block's other lines stay unused and are left for the report after the
				// block.
				SubbasinMet subbasin = metModel.getSubbasin(currentEntry.value);

				if (subbasin == null)
				{
					subbasin = metModel.findSubbasin(currentEntry.value);
				}
				currentEntry.used = true;
				if (subbasin != null)
				{
					// Notification is off while properties are set and turned back on only after
					// the last-modified step.
					subbasin.setChangeNotification(false);
					subbasin.readProperties(entries);

					// set the subbasin precipitation properties according to the precipitation method
					if (precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES))
						readWeightedGageParams(subbasin);
					else if (precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE))
						readInverseDistanceParams(subbasin);
					else if (precipMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM))
						readHypotheticalParams(subbasin);
					else if (precipMethod.equals(PrecipMethodType.SCS_STORM))
						markEndRecords(subbasin);
					else if (precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE))
						readSpecifiedAverageParams(subbasin);
					else if (precipMethod.equals(PrecipMethodType.STANDARD_PROJECT))
						readStandardProjectParams(subbasin);
					else if (precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
						readFreqParams(subbasin);
					// read in all properties, regardless of the model's current methods.
					readAirTemperatureParams(subbasin);
					readAtmosphericPressureParams(subbasin);
					readDewPointParams(subbasin);
					readWindSpeedParams(subbasin);
					readSnowParams(subbasin);
					readEtParams(subbasin);
					readShortwaveParams(subbasin);
					readLongwaveParams(subbasin);
					readCloudCoverParams(subbasin);

					// Runs after every segment reader, so only the lastmodified lines, leftover
					// End lines and blank keys remain for it to consume.
					setSubbasinLastModified(subbasin);
					subbasin.setChangeNotification(true);
				}
			}
			else if (currentEntry.key.equalsIgnoreCase("EvapotranspirationZone"))
			{
				// With any other evapotranspiration method the zone block's lines stay unused and
				// appear in the report.
				if (evapMethod.equals(EtType.MONTHLY_EVAP))
				{
					currentEntry.used = true;
					readMonthlyEvapParams();
				}
			}
			else
			{
				// An unknown block key ends the read with -1; blocks after it are never read and
				// none of the finalization below runs.
				ErrorProcessor.notifyError(12152, new Object[] { fileName, currentEntry.key + ":" + currentEntry.value }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				closeReader(reader, fileName);
				return -1;
			}
			reportUnusedEntries(metModel);

		} // end of while loop

		try
		{
			reader.close();
		}
		catch (IOException ioe)
		{
			System.out.println("File IO Exception: " + fileName);
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
		}

		// Applied before completeLoad, so the finalization steps see the schedule-only state.
		if (scheduleOnly)
		{
			metModel.applyScheduleOnly();
		}

		// Finalization runs only after the file is closed and every block is applied: complete the
		// load, resolve references, update grid sequence, then validate methods.
		metModel.completeLoad();
		metModel.resolveReferences();
		metModel.updateGridSequence();
		metModel.validateMethods();

		// Registered here, after every subbasin has returned its name; blank names are dropped
		// inside addSpecifiedAverages.
		if (precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE))
		{
			addSpecifiedAverages(specifiedAverageNames);
		}
		
		metModel.setAcceptModelModified(true);

		// when reading a model, we want to make sure we can find the paired data.
		DataContext context = metModel.getDataContext();
		// Adds the precipitation component's data references and asks the context to resolve them,
		// so paired data named in the file can be found.
		if (context != null)
		{
			context.addReferences(metModel.getPrecipComponent().getDataReferences());
			context.setResolveReferences(true);
		}

		// do any upgrades here
		if (warningCount == 0)
		{
			metModel.upgradeModel();

			// An empty saved version skips this step, because only a nonempty version of 3.0 or
			// lower qualifies.
			if (metModel.savedModelVersion().length() != 0 
			&& HmsVersion.compareVersions(metModel.savedModelVersion(), "3.0") <= 0)
			{
				// if the met model is monthly et, then initialize some of the values
				if (metModel.getEvapComponent() != null && evapMethod.equals(EtType.MONTHLY_EVAP))
				{
					metModel.getEvapComponent().initializeValues();
					metModel.getEvapComponent().setModified(true);
				}

				// initialize weighted gage meteorologic model
				if (metModel.getPrecipComponent() != null)
				{
					if (precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES))
					{
						metModel.getPrecipComponent().initializeDefaults();
						metModel.getPrecipComponent().setNeedsRecompute(true);
					}
					// initialize inverse distance
					else if (precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE))
					{
						metModel.getPrecipComponent().initializeDefaults();
						metModel.getPrecipComponent().setNeedsRecompute(true);
					}
				}

			}

			// An empty saved version counts as old here, unlike the step above.
			if (metModel.savedModelVersion().length() == 0 || HmsVersion.compareVersions(metModel.savedModelVersion(), "4.0") <= 0)
			{
				if (needsUpgrade)
				{
					metModel.setMissingDataToDefault(true);
					metModel.getPrecipComponent().setNeedsRecompute(true);
				}

				if (precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
				{
					metModel.getPrecipComponent().setNeedsRecompute(true);
				}

			}
			// now force a recompute for older models
			if (metModel.savedModelVersion().length() == 0 || HmsVersion.compareVersions(metModel.savedModelVersion(), HmsVersion.getVersion(3)) < 0)
			{
				metModel.getPrecipComponent().setNeedsRecompute(true);
			}

			// upgrade the Priestley-Taylor evapotranspiration data
			if (metModel.getEtMethod().equals(EtType.PRIESTLEY_TAYLOR))
			{
				PriestleyTaylorSupport.updateBasinSettings(metModel);
			}
			else if (metModel.getEtMethod().equals(EtType.GRIDDED_PRIESTLEY_TAYLOR))
			{
				PriestleyTaylorGridApplier.applyGridsToBasins(metModel);
			}

			// upgrade gage temperature data of models saved by version 4.9
			if (HmsVersion.compareVersions(metModel.savedModelVersion(), "4.9") == 0 
			&& metModel.getAirTemperatureType().equals(AirTemperatureType.GAGE_TEMPERATURE))
			{
				metModel.getAirTemperatureComponent().upgradeTemperatureData();
			}

			// The file is rewritten only when the project name changed and the model reports it
			// needs saving; ProjectDataRegistry.saveAll then saves the registered data too.
			if (projectNameChanged && metModel.needsSave())
			{
				metModel.save(fileName, scheduleOnly);
				ProjectDataRegistry.saveAll();
			}
		}

		// Checked even when warnings skipped the upgrades, so a model from a read-only file cannot
		// be saved back.
		if (!new File(fileName).canWrite())
			metModel.setSavePermitted(false);
		return warningCount;

	} // readModel()

	/** Closes the reader, reporting any IO exception. */
	private void closeReader(BufferedReader reader, String fileName)
	{
		try
		{
			reader.close();
		}
		catch (IOException ioe)
		{
			System.out.println("File IO Exception: " + fileName);
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
		}
	}

	/**
	 * setLastModified.
	 * @param component a {@link hms.model.met.MetComponentBase} object
	 */
	private void setLastModified(MetComponentBase component)
	{
		HecTime date = readLastModified();
		if (date.isDefined())
		{
			component.setModifiedTime(FileUtil.toLocalTime(date));
		}
	}

	/** A gage's last modified time, from the same entries as a component's. */
	private void setLastModified(DataSeriesModel gage)
	{
		// Unlike the component form, the gage receives the HecTime itself, with no conversion.
		HecTime date = readLastModified();
		if (date.isDefined())
		{
			gage.setLastModified(date);
		}
	}

	/** Reads the last modified date and time entries not yet used, marking them used. */
	private HecTime readLastModified()
	{
		HecTime date = new HecTime(0);

		int numberEntries = entries.size();
		for (int i = 0; i < numberEntries; ++i)
		{
			currentEntry = this.entries.get(i);
			if (currentEntry.used)
				continue;

			if (currentEntry.key == null || currentEntry.key.length() < 1)
			{
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("lastmodifieddate") == 0)
			{
				if (currentEntry.value != null && currentEntry.value.length() > 0)
				{
					date.setDate(currentEntry.value);
					currentEntry.used = true;
				}
			}
			else if (currentEntry.key.compareToIgnoreCase("lastmodifiedtime") == 0)
			{
				if (currentEntry.value != null && currentEntry.value.length() > 0)
				{
					date.setTime(currentEntry.value);
					currentEntry.used = true;
				}
			}
		}
		return date;
	}


	/**
	 * loadFreqHypothetical.
	 *
	 */
	private void loadFreqHypothetical()
	{
		// Each precipitation loader casts the shared component to the class for the header's
		// method, consumes the lastmodified lines through setLastModified first, and then hands
		// the block to the component.
		FrequencyHypotheticalMethod freqHypothetical = (FrequencyHypotheticalMethod) metModel.getPrecipComponent();
		setLastModified(freqHypothetical);
		freqHypothetical.loadParameters(entries);
	}

	/**
	 * loadHmr52.
	 */
	private void loadHmr52()
	{
		MetParameters hmr52 = (MetParameters) metModel.getPrecipComponent();
		setLastModified(hmr52);
		hmr52.readParameters(entries);
	}


	/**
	 * loadHypotheticalStorm.
	 */
	private void loadHypotheticalStorm()
	{
		HypotheticalStorm hypotheticalStorm = (HypotheticalStorm) metModel.getPrecipComponent();
		setLastModified(hypotheticalStorm);
		hypotheticalStorm.loadParameters(entries);
	}

	/**
	 * loadStandardProject.
	 */
	private void loadStandardProject()
	{
		StandardProjectStorm standardProject = (StandardProjectStorm) metModel.getPrecipComponent();
		setLastModified(standardProject);
		standardProject.readParameters(entries);
	}

	/**
	 * loadGriddedPrecip.
	 */
	private void loadGriddedPrecip()
	{
		GriddedPrecipComponent griddedPrecip = (GriddedPrecipComponent) metModel.getPrecipComponent();
		setLastModified(griddedPrecip);
		griddedPrecip.setParameters(entries);
	}

	/**
	 * loadMetSimPrecip.
	 */
	private void loadMetSimPrecip()
	{
		// Uses the fully qualified class name in the cast, which needs no import.
		hms.model.met.gridded.MetSimPrecipMethod metSimPrecip = (hms.model.met.gridded.MetSimPrecipMethod) metModel.getPrecipComponent();
		setLastModified(metSimPrecip);
		metSimPrecip.applyConfig(entries);
	}

	/**
	 * loadWeightedGages.
	 */
	private void loadWeightedGages()
	{
		WeightedGagesMethod weightedGages = (WeightedGagesMethod) metModel.getPrecipComponent();
		setLastModified(weightedGages);
		weightedGages.readProperties(entries);
	}

	/**
	 * loadInverseDistance.
	 */
	private void loadInverseDistance()
	{
		ComputeOptions inverseDistance = (ComputeOptions) metModel.getPrecipComponent();
		setLastModified(inverseDistance);
		inverseDistance.readParameters(entries);
	}

	/**
	 * Read each gage and its parameters
	 * Called by readmodel.
	 */
	private int readGage()
	{
		ComputationCategory category = ComputationCategory.UNDEFINED;

		int numRead = entries.size();
		for (int i = 0; i < numRead; ++i)
		{
			currentEntry = entries.get(i);
			if (currentEntry.used)
				continue;
			if (currentEntry.key.compareToIgnoreCase("Type") == 0)
			{
				// Only the first unused Type line counts. An unrecognized value leaves the
				// category UNDEFINED but is still marked used. Example: "Non Recording" becomes
				// TOTAL_STORM under weighted gages and NON_RECORDING under any other method.
				if (currentEntry.value.compareToIgnoreCase("Recording") == 0)
				{
					category = ComputationCategory.RECORDING;
				}
				else if (currentEntry.value.compareToIgnoreCase("Total Storm") == 0)
				{
					category = ComputationCategory.TOTAL_STORM;
				}
				else if (currentEntry.value.compareToIgnoreCase("Non Recording") == 0)
				{
					if (precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES))
					{
						category = ComputationCategory.TOTAL_STORM;
					}
					else
					{
						category = ComputationCategory.NON_RECORDING;
					}
				}
				currentEntry.used = true;
				break;
			}
		}
		currentEntry = entries.get(0);
		DataSeriesModel gage = metModel.getDataContext().getOrCreateGage(currentEntry.value, category);
		if (gage == null)
		{
			return -1;
		}
		gage.setChangeNotification(false);

		ParameterValue pv = new ParameterValue();
		numRead = entries.size();
		for (int i = 0; i < numRead; ++i)
		{
			currentEntry = entries.get(i);
			if (currentEntry.used)
				continue;
			// GageIndex is applied only for weighted gages or inverse distance, and
			// TotalPrecipitation only for weighted gages on total-storm or recording gages; both
			// lines are marked used in every case, so they are never reported.
			if (currentEntry.key.compareToIgnoreCase("GageIndex") == 0)
			{
				pv.parse(currentEntry.value, 2);
				if (metModel.getPrecipMethodType().equals(PrecipMethodType.WEIGHTED_GAGES))
				{
					gage.setIndex(pv.getValue());
				}
				else if (metModel.getPrecipMethodType().equals(PrecipMethodType.INVERSE_DISTANCE))
				{
					gage.setIndex(pv.getValue());
				}
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("TotalPrecipitation") == 0)
			{
				pv.parse(currentEntry.value, 2);
				if (metModel.getPrecipMethodType().equals(PrecipMethodType.WEIGHTED_GAGES))
				{
					if (gage.getKind().equals(ComputationCategory.TOTAL_STORM))
					{
						gage.setTotal(pv.getValue());
					}
					else if (gage.getKind().equals(ComputationCategory.RECORDING))
					{
						gage.setTotal(pv.getValue());
					}
				}
				currentEntry.used = true;
			}
			else if (currentEntry.key.compareToIgnoreCase("End") == 0)
			{
				currentEntry.used = true;
			}
		}

		// Runs after both passes, so only the lastmodified lines are still unused when it scans.
		setLastModified(gage);
		gage.setChangeNotification(true);
		return 0;
	}

	/**
	 * Adds the paired data names read for specified average precipitation.
	 * @param names a {@link java.util.List} object.
	 */
	private void addSpecifiedAverages(List<String> names)
	{
		// Example: names "A", "" and "  " add only A, because isBlank is true for empty and
		// all-whitespace strings.
		names.stream()
		.filter(name -> !name.isBlank())
		.forEach(name -> metModel.getDataContext().addPairedData(name));
	}

	/**
	 * readWeightedGageParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readWeightedGageParams(SubbasinMet subbasin)
	{
		// Both the model-level weighted-gage component and the subbasin's precipitation are cast,
		// and the subbasin's lines are read against the model-level settings.
		WeightedGagesMethod wgm = (WeightedGagesMethod) metModel.getPrecipComponent();
		WeightedGagesMet wgp = (WeightedGagesMet)subbasin.getPrecipitation();
		wgp.loadParameters(entries, wgm);
	}

	/**
	 * Load the specific parameters
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readInverseDistanceParams(SubbasinMet subbasin)
	{
		ComputeOptions idm = (ComputeOptions) metModel.getPrecipComponent();
		InverseDistanceMethod idp = (InverseDistanceMethod)subbasin.getPrecipitation();
		idp.applyProperties(entries,idm);
	}


	/**
	 * loadSpecifiedAverage.
	 */
	private void loadSpecifiedAverage()
	{
		SpecifiedAverageMethod savm = (SpecifiedAverageMethod) metModel.getPrecipComponent();
		setLastModified(savm);
		savm.readProperties(entries);
	}

	/**
	 * readSpecifiedAverageParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readSpecifiedAverageParams(SubbasinMet subbasin)
	{
		SpecifiedAverageMethod savm = (SpecifiedAverageMethod) metModel.getPrecipComponent();
		SpecifiedAveragePrecip savp = (SpecifiedAveragePrecip) subbasin.getPrecipitation();
		// The returned paired-data name is kept even when blank; addSpecifiedAverages drops blank
		// names later.
		String pdname = savp.readProperties(entries, savm);
		specifiedAverageNames.add(pdname);
	}

	/**
	 * Load the specific parameters
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readStandardProjectParams(SubbasinMet subbasin)
	{
		TransposedPrecipMethod spp = (TransposedPrecipMethod)subbasin.getPrecipitation();
		spp.applyEvents(entries);
	}
	/**
	 * Load the specific parameters
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readFreqParams(SubbasinMet subbasin)
	{
		EventRecord erp = (EventRecord)subbasin.getPrecipitation();
		erp.readParams(entries);
	}
	/**
	 * Load the specific parameters
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readHypotheticalParams(SubbasinMet subbasin)
	{
		PrecipGridSeries pgs = (PrecipGridSeries)subbasin.getPrecipitation();
		pgs.loadParameters(entries);
	}

	/**
	 * Marks the End lines used, so they don't generate an error message.
	 */
	private void markEndRecords(MetComponent component)
	{
		// Marks every End line used, including ones already used; no other line is consumed.
		String key;
		int numRead = entries.size();
		for (int i = 0; i < numRead; ++i)
		{
			currentEntry = entries.get(i);
			key = currentEntry.key;
			if (key.compareToIgnoreCase("End") == 0)
			{
				currentEntry.used = true;
			}
		}
	}

	/**
	 * readSnowParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readSnowParams(SubbasinMet subbasin)
	{
		Vector snowPairs = new Vector();
		// Starts from the model-level snow lines, with their used flags cleared, so a mark left by
		// an earlier subbasin's read cannot hide them from this one.
		snowRecords.forEach(entry -> {entry.used = false;	snowPairs.add(entry);});

		String key = "";
		int numRead = entries.size();
		numRead = entries.size();
		// There is no started flag: every unused line before BeginSnow is also gathered. Reaching
		// BeginEt or BeginRadiation before EndSnow stops the scan, and nothing is applied.
		for (int i = 0; i < numRead; ++i)
		{
			currentEntry = entries.get(i);
			if (currentEntry.used)
				continue;
			key = currentEntry.key;
			if (key.compareToIgnoreCase("BeginSnow") == 0)
			{
				// Called at BeginSnow with the model's snow component; its return value is not
				// used.
				subbasin.getComponent(metModel.getSnowComponent());
				currentEntry.used = true;
			}
			else if (key.compareToIgnoreCase("EndSnow") == 0)
			{
				// All gathered pairs, model-level lines first, go to the subbasin's
				// getVaporPressure() reader; the gathered lines are not marked used here.
				subbasin.getVaporPressure().readProperties(snowPairs);
				currentEntry.used = true;
				break;
			}
			else if (key.compareToIgnoreCase("End") == 0)
			{
				currentEntry.used = true;
			}
			else if (key.compareToIgnoreCase("BeginEt") == 0 || key.compareToIgnoreCase("BeginRadiation") == 0)
			{
				break;
			}
			else
			{
				snowPairs.add(currentEntry);
			}
		}

	}

	/**
	 * readEtParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readEtParams(SubbasinMet subbasin)
	{
		String key;
		Vector etPairs = new Vector();
		int numRead = entries.size();
		for (int i = 0; i < numRead; ++i)
		{
			currentEntry = entries.get(i);
			if (currentEntry.used)
				continue;
			key = currentEntry.key;
			// An EtZoneName line is consumed wherever it appears among the unused lines, even
			// outside the BeginEt/EndEt segment.
			if (key.compareToIgnoreCase("EtZoneName") == 0)
			{
				subbasin.setEtZoneName(currentEntry.value);
				currentEntry.used = true;
			}
			else if (key.compareToIgnoreCase("BeginEt") == 0)
			{
				subbasin.getComponent(metModel.getEvapComponent());
				currentEntry.used = true;
			}
			else if (key.compareToIgnoreCase("EndEt") == 0)
			{
				subbasin.getEvapotranspiration().readProperties(etPairs);
				currentEntry.used = true;
				break;
			}
			else if (key.compareToIgnoreCase("BeginRadiation") == 0)
			{
				break;
			}
			else if (key.compareToIgnoreCase("End") == 0)
			{
				// ignored
				currentEntry.used = true;
			}
			else
			{
				etPairs.add(currentEntry);
			}
		}
	}

	/**
	 * readAirTemperatureParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readAirTemperatureParams(SubbasinMet subbasin)
	{
		// Lines count only after BeginAirTemperature. Without an EndAirTemperature, nothing is
		// applied and the gathered lines stay unused; the same pattern is used for pressure, dew
		// point and wind speed below.
		List<ParsedLine> lines = this.entries;
		List<ParsedLine> params = new ArrayList<>();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			if (entry.key.equalsIgnoreCase("BeginAirTemperature"))
			{
				started = true;
				// Called with the model's air temperature component before any lines are gathered;
				// the return value is not used.
				subbasin.getComponent(getMetModel().getAirTemperatureComponent());
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndAirTemperature"))
			{
				// The lines between the markers are passed as a list; they are not marked used
				// here.
				subbasin.getAirTemperature().applyCommands(params);
				entry.used = true;
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}

	/**
	 * readAtmosphericPressureParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readAtmosphericPressureParams(SubbasinMet subbasin)
	{
		List<ParsedLine> lines = this.entries;
		List<ParsedLine> params = new ArrayList<>();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			if (entry.key.equalsIgnoreCase("BeginAtmosphericPressure"))
			{
				started = true;
				// Called with the model's pressure component; the return value is not used.
				subbasin.getComponent(getMetModel().getPressureComponent());
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndAtmosphericPressure"))
			{
				subbasin.getAtmosphericPressure().applyCommands(params);
				entry.used = true;
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}

	/**
	 * readDewPointParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readDewPointParams(SubbasinMet subbasin)
	{
		List<ParsedLine> lines = this.entries;
		List<ParsedLine> params = new ArrayList<>();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			if (entry.key.equalsIgnoreCase("BeginDewPoint"))
			{
				started = true;
				// Called with the model's dew point component; the return value is not used.
				subbasin.getComponent(getMetModel().getDewPointComponent());
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndDewPoint"))
			{
				subbasin.getDewPoint().readInput(params);
				entry.used = true;
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}

	/**
	 * readWindSpeedParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readWindSpeedParams(SubbasinMet subbasin)
	{
		List<ParsedLine> lines = this.entries;
		List<ParsedLine> params = new ArrayList<>();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			if (entry.key.equalsIgnoreCase("BeginWindSpeed"))
			{
				started = true;
				// Called with the model's wind speed component; the return value is not used.
				subbasin.getComponent(getMetModel().getWindSpeedComponent());
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndWindSpeed"))
			{
				subbasin.getWindSpeed().readProperties(params);
				entry.used = true;
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}

	/**
	 * readShortwaveParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readShortwaveParams(SubbasinMet subbasin)
	{
		List<ParsedLine> lines = this.entries;
		Vector params = new Vector();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			// Both spellings of the markers are accepted. The scan also ends at the first unused
			// End line, which it consumes, or at BeginEt or BeginSnow; in those cases nothing is
			// applied.
			if (entry.key.equalsIgnoreCase("BeginShortwaveRadiation") || entry.key.equalsIgnoreCase("BeginShort-WaveRadiation"))
			{
				subbasin.getComponent(getMetModel().getShortwaveComponent());
				started = true;
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndShortwaveRadiation") || entry.key.equalsIgnoreCase("EndShort-WaveRadiation"))
			{
				subbasin.getShortwaveRadiation().readProperties(params);
				entry.used = true;
				break;
			}
			else if (entry.key.compareToIgnoreCase("End") == 0)
			{
				entry.used = true;
				break;
			}
			else if (entry.key.compareToIgnoreCase("BeginEt") == 0 || entry.key.compareToIgnoreCase("BeginSnow") == 0)
			{
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}


	/**
	 * readLongwaveParams.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readLongwaveParams(SubbasinMet subbasin)
	{
		List<ParsedLine> lines = this.entries;
		Vector params = new Vector();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			// Besides its own markers, this reader consumes the shared BeginRadiation and
			// EndRadiation header lines it passes, and it ends the same way as the shortwave
			// reader.
			if (entry.key.equalsIgnoreCase("BeginLongwaveRadiation") || entry.key.equalsIgnoreCase("BeginLong-WaveRadiation"))
			{
				subbasin.getComponent(getMetModel().getLongwaveComponent());
				started = true;
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndLongwaveRadiation") || entry.key.equalsIgnoreCase("EndLong-WaveRadiation"))
			{
				subbasin.getLongwaveRadiation().readProperties(params);
				entry.used = true;
				break;
			}
			else if (entry.key.compareToIgnoreCase("BeginRadiation") == 0) // radiation header
			{
				entry.used = true;
			}
			else if (entry.key.compareToIgnoreCase("EndRadiation") == 0) // radiation header
			{
				entry.used = true;
			}
			else if (entry.key.compareToIgnoreCase("End") == 0)
			{
				entry.used = true;
				break;
			}
			else if (entry.key.compareToIgnoreCase("BeginEt") == 0 || entry.key.compareToIgnoreCase("BeginSnow") == 0)
			{
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}

	/**
	 * Reads the gage names of the subbasin's cloud cover block into its layered cloud cover.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	private void readCloudCoverParams(SubbasinMet subbasin)
	{
		List<ParsedLine> lines = this.entries;
		Vector params = new Vector();
		boolean started = false;

		for (ParsedLine entry : lines)
		{
			if (entry.used) continue;

			// No component is fetched for cloud cover; the gathered lines are applied only when
			// the subbasin's cloud cover is a LayeredCloudCover, and otherwise the EndCloudCover
			// line is still consumed.
			if (entry.key.equalsIgnoreCase("BeginCloudCover"))
			{
				started = true;
				entry.used = true;
			}
			else if (entry.key.equalsIgnoreCase("EndCloudCover"))
			{
				if (subbasin.getCloudCover() instanceof LayeredCloudCover)
				{
					((LayeredCloudCover) subbasin.getCloudCover()).readProperties(params);
				}
				entry.used = true;
				break;
			}
			else if (entry.key.compareToIgnoreCase("End") == 0)
			{
				entry.used = true;
				break;
			}
			else if (started)
			{
				params.add(entry);
			}
		}
	}

	/**
	 * readMonthlyEvapParams.
	 *
	 * @return a int.
	 */
	private int readMonthlyEvapParams()
	{
		// Uses the zone name from currentEntry, which is still the block's first line set by
		// readModel, and casts the evapotranspiration component to the monthly method. Returns -1
		// when no zone comes back, and readModel does not check the result.
		ZoneEvapParams zep = (ZoneEvapParams) ((hms.model.met.evap.MonthlyEvapMethod) metModel.getEvapComponent()).addZone(currentEntry.value);
		if (zep == null)
		{
			return -1;
		}
		// Notification is off while the zone's properties are read and turned back on afterwards.
		zep.setChangeNotification(false);
		zep.readProperties(entries);
		zep.setChangeNotification(true);
		return 0;
	}

	/**
	 * setSubbasinLastModified.
	 *
	 * @param subbasin a {@link hms.model.met.SubbasinMet} object.
	 */
	protected void setSubbasinLastModified(SubbasinMet subbasin)
	{
		// Runs last for a subbasin: it consumes the lastmodified lines, any unused End lines and
		// blank-key lines, then stores the date as text from DataUtil.formatDate only when it is
		// defined.
		HecTime date = new HecTime(10);

		int numberEntries = this.entries.size();
		for (int i = 0; i < numberEntries; ++i)
		{
			currentEntry = this.entries.get(i);
			if (currentEntry.used)
				continue;

			if (currentEntry.key != null && currentEntry.key.length() >= 1)
			{
				if (currentEntry.key.compareToIgnoreCase("lastmodifieddate") == 0)
				{
					if (currentEntry.value != null && currentEntry.value.length() > 0)
					{
						date.setDate(currentEntry.value);
						currentEntry.used = true;
					}
				}
				else if (currentEntry.key.compareToIgnoreCase("lastmodifiedtime") == 0)
				{
					if (currentEntry.value != null && currentEntry.value.length() > 0)
					{
						date.setTime(currentEntry.value);
						currentEntry.used = true;
					}
				}
				else if (!currentEntry.used && currentEntry.key.compareToIgnoreCase("end") == 0)
				{
					currentEntry.used = true;
				}
			}
			else
			{
				currentEntry.used = true;
			}
		}

		if (date.isDefined())
		{
			subbasin.setLastModified(DataUtil.formatDate(date));
		}
	}

	/**
	 * setTemperatureMethod.
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	private void setTemperatureMethod(String code)
	{
		// Each method setter parses with its own enum's parser (internal name here, label, display
		// name or fromString below), so the spelling a file must use differs by quantity.
		AirTemperatureType id = AirTemperatureType.fromInternalName(code);
		getMetModel().setAirTemperatureType(id);
	}

	/**
	 * setPressureMethod.
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	private void setPressureMethod(String code)
	{
		PressureMethod id = PressureMethod.fromLabel(code);
		getMetModel().setPressureType(id);
	}

	/**
	 * setDewPointMethod.
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	private void setDewPointMethod(String code)
	{
		DewPointMethodType id = DewPointMethodType.fromDisplayName(code);
		getMetModel().setDewPointType(id);
	}

	/**
	 * setWindMethod.
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	private void setWindMethod(String code)
	{
		WindSpeedMethod id = WindSpeedMethod.fromString(code);
		getMetModel().setWindSpeedType(id);
	}

	/**
	 * setShortwaveMethod.
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	private void setShortwaveMethod(String code)
	{
		// Used for the RadiationMethod and ShortwaveRadiationMethod keys; the short values Zero,
		// Gage and Grid are turned into display names before they reach this parser.
		ShortwaveType id = ShortwaveType.fromDisplayName(code);
		getMetModel().setShortwaveType(id);
	}

	/**
	 * setLongwaveMethod.
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	private void setLongwaveMethod(String code)
	{
		LongwaveMethod type = LongwaveMethod.fromString(code);
		getMetModel().setLongwaveType(type);
	}

}// end of MetFileReader class
