package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.BandParameterKind;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataUtil;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.model.met.temperature.FixedLapseRateMethod;
import hms.model.met.temperature.GageTemperature;
import hms.model.met.temperature.LapseRateMode;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Banded energy budget implementation of {@link EnergyBudgetSnowBase}.
 */
@Deprecated
public class BandedEnergyBudgetMet extends EnergyBudgetSnowBase {
	/**
	 * Lapse rate is limited to -30 to 30 with four decimals, in degrees per 1000 m (SI) or per
	 * 1000 ft (English).
	 */
	private static final ModelParameter lapseRateParam = new ModelParameter(
        BandParameterKind.LAPSE_RATE,
        new ParameterValue(-30.0, 30.0, 4, UnitDimension.OTHER_DIMENSION, "DEG C/1000 M", "DEG F/1000 FT"));

	/**
	 * Index precipitation is accepted from 1 to 20000 with four decimals, in MM or IN.
	 */
	private static final ModelParameter indexPrecipParam = new ModelParameter(
        BandParameterKind.INDEX_PRECIP,
        new ParameterValue(1.0, 20000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	/**
	 * This list is shared by every instance and holds the templates in lapse rate, then index
	 * precipitation, order.
	 */
	private static List<Parameter<?>> parameters = new ArrayList<>();
	static {
		parameters.add(lapseRateParam);
		parameters.add(indexPrecipParam);
	}

	private ModelParameter lapseRate;
	private ModelParameter indexPrecip;
	private HumidityMeasureType vapor;
	private List<EnergyBudgetBand> bands;

	/**
	 * Creates a new instance of <code>BandedEnergyBudgetMet</code>.
	 * 
	 * @param index
	 *            the new object's index
	 * @param subbasinMet
	 *            the subbasin met model that ultimate owns this object
	 * @param m
	 *            the snowmelt type controller for this object
	 * 
	 * @see hms.model.met.SubbasinMet
	 * @see EnergyBudgetSnowController
	 */
	public BandedEnergyBudgetMet(int index, SubbasinMet subbasinMet, EnergyBudgetSnowController m) {
		super(index, subbasinMet, m);
		// Each instance builds its own parameters from the static templates under this object's
		// index.
		lapseRate = new ModelParameter(lapseRateParam, index);
		indexPrecip = new ModelParameter(indexPrecipParam, index);
		// Dew point holds only until parseProperties runs. If no VaporPressureType line is read,
		// the met element's type replaces it.
		vapor = HumidityMeasureType.DEW_POINT;
		bands = new ArrayList<>();
	}

	/**
	 * Creates a duplicate instance of <code>BandedEnergyBudgetMet</code>.
	 * 
	 * @param source
	 *            the <code>BandedEnergyBudgetMet</code> instance to copy
	 * @param subbasinMet
	 *            the subbasin met model that ultimate owns this object
	 * @param m
	 *            the snowmelt type controller for this object
	 */
	public BandedEnergyBudgetMet(BandedEnergyBudgetMet source, SubbasinMet subbasinMet, EnergyBudgetSnowController m) {
		super(source, subbasinMet, m);
		lapseRate = new ModelParameter(source.getLapseRateParam());
		indexPrecip = new ModelParameter(source.getIndexPrecipParam());
		vapor = source.getVaporType();
		bands = new ArrayList<>();
		EnergyBudgetBand b;
		int count = source.bands.size();
		// Each band is rebuilt with this object as parent, so the copy and the source never share
		// band objects.
		for (int i = 0; i < count; ++i) {
			b = source.bands.get(i);
			bands.add(new EnergyBudgetBand(b, this));
		}
	}

	@Override
	public void dispose() {
		// Bands are released before the list is cleared, and both happen before the base disposes.
		// The list is left empty, not null.
		List<EnergyBudgetBand> bandList = getBands();
		for (EnergyBudgetBand band : bandList)
			band.release();
		bandList.clear();

		super.dispose();
	}

	@Override
	public SnowMethod getMethod() {
		return SnowMethod.ENERGY_BUDGET;
	}

	@Override
	public MetComponentType getMetComponentType() {
		return MetComponentType.ENERGY_BUDGET_SNOW;
	}

	/**
	 * Retrieves the matching elevation band, or creates a new one.
	 * 
	 * @param name
	 *            the name of the elevation band to locate
	 * 
	 * @return the matching or created elevation band
	 * @see EnergyBudgetBand
	 */
	private synchronized EnergyBudgetBand findOrCreateBand(String name) {
		List<EnergyBudgetBand> bands = getBands();
		int size = bands.size();
		for (EnergyBudgetBand band : bands) {
			// Names are matched with the shared collator, not String.equals, so bands equal under
			// its rules count as one.
			if (DataUtil.getCollator().equals(band.getName(), name))
				return band;
		}
		// Band found not. Create a new one.
		EnergyBudgetBand band = new EnergyBudgetBand(this);
		// Order indices are one-based, so the first band created gets 1.
		band.setBandIndex(size + 1);
		bands.add(band);
		// The data source gets a record for the new band only when one is attached.
		if (hasDataSource())
			getDataSource().addRecord(getName(), band.getName());
		notifyChanged();
		return band;
	}

	/**
	 * Retrieves the internal list of objects representing the elevation bands.
	 * 
	 * @return the list of elevation bands
	 * @see EnergyBudgetBand
	 */
	private synchronized List<EnergyBudgetBand> getBands() {
		return bands;
	}
	
	private HumidityMeasureType getVaporType() {
		return vapor;
	}

	private void setVaporType(HumidityMeasureType type) {
		// Equal types return early. The current type must not be null, since equals is called on
		// it.
		if (vapor.equals(type))
			return;
		vapor = type;
	}

	/**
	 * Parse a list of parsed lines and assign each value specified to the
	 * associated property field.
	 * 
	 * @param lines
	 *            the list of <code>ParsedLine</code> objects
	 */
	@Override
	public void readProperties(List<ParsedLine> lines) {
		// The object is not ready while parsing. Readiness returns only after the parameter set
		// has also parsed.
		setNotificationsEnabled(false);
		
		EnergyBudgetBand band = null;
		List<ParsedLine> bandLines = new Vector<>();
		boolean readingBand = false;
		ParameterValue pv = new ParameterValue();
		boolean defaultVaporType = true;

		for(ParsedLine line : lines) {
			// Lines already marked used were consumed elsewhere and are skipped, which lets the
			// same list be passed on afterwards.
			if (line.used)
				continue;
			if (line.key.compareToIgnoreCase("AirTemperatureGage") == 0) {
				setAirTemperatureGage(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("AirPressureGage")) {
				setAirPressureGage(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("DewPointGage")) {
				setDewPointGage(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("HumidityGage")) {
				setHumidityGage(line.value);
				line.used = true;
			} else if(line.key.equalsIgnoreCase("WindSpeedGage")) {
				setWindSpeedGage(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("VaporPressureType") == 0) {
				setVaporType(HumidityMeasureType.fromString(line.value));
				defaultVaporType = false;
				line.used = true;
			} else if (line.key.compareToIgnoreCase("lapserate") == 0) {
				pv.parse(line.value, 2);
				setLapseRateValue(pv.getValue());
				line.used = true;
			} else if (line.key.compareToIgnoreCase("elevationband") == 0) {
				band = findOrCreateBand(line.value);
				bandLines.clear();
				line.used = true;
				readingBand = true;
			} else if (line.key.compareToIgnoreCase("endelevationband") == 0){
				line.used = true;
				if (band != null)
					band.readProperties(bandLines);
				readingBand = false;
			} else if (readingBand) {
				bandLines.add(line);
			} else if(line.key.compareToIgnoreCase("indexprecipitation") == 0) {
				pv.parse(line.value, 2);
				setIndexPrecipValue(pv.getValue());
				line.used = true;
			}
		}
		// The met element's vapor type is adopted only when the file gave none.
		if(defaultVaporType)
			setVaporType(getMetElement().getHumidityMethod());
		// The parameter set receives every line left unused by the loop and by the bands.
		getParameterSet().applyLines(lines);
		setNotificationsEnabled(true);
	}

	private synchronized void setAirTemperatureGage(String gageName) {
		getMetElement().setTemperatureGage(gageName);
	}

	private synchronized void setAirPressureGage(String gageName) {
		getMetElement().setAirPressureGage(gageName);
	}

	private synchronized void setDewPointGage(String gageName) {
		getMetElement().setDewPointGage(gageName);
	}

	private synchronized void setHumidityGage(String gageName) {
		getMetElement().setHumidityGage(gageName);
	}
	
	private ModelParameter getLapseRateParam() {
		return lapseRate;
	}

	/**
	 * Retrieves the lapse rate value
	 * 
	 * @return the lapse rate value
	 */
	private synchronized ParameterValue getLapseRate() {
		return new ParameterValue(getLapseRateParam().getParams());
	}

	/**
	 * Sets the lapse rate value.
	 * 
	 * @param value
	 *            the new lapse rate value
	 * 
	 * @return status value
	 */
	private synchronized int setLapseRateValue(HecDouble value) {
		return setParameter(getLapseRateParam(), value);
	}

	private ModelParameter getIndexPrecipParam() {
		return indexPrecip;
	}

	/**
	 * Sets the index precipitation value.
	 * 
	 * @param value
	 *            the new index precipitation value
	 * 
	 * @return status value
	 */
	private synchronized int setIndexPrecipValue(HecDouble value) {
		return setParameter(getIndexPrecipParam(), value);
	}
	
	private synchronized void setWindSpeedGage(String gageName) {
		getMetElement().setWindSpeedGage(gageName);
	}
	
	@Override
	protected void applyBasin(Subbasin sub) {
		super.applyBasin(sub);
		
		// Bands are pushed to the subbasin only when its snow method is the banded energy budget
		// one.
		if (sub.getBasinType() instanceof BandedEnergyBudgetSnow)
			for (EnergyBudgetBand band : getBands())
				band.applyBasin(sub);
	}
	
	@Override
	protected void validateState() {
		// A gage temperature is switched to a fixed lapse rate that takes this method's value
		if (getMetElement().getGageObject() instanceof GageTemperature gt) {
			// The mode is set before the cast below, which expects the gage's method to be a
			// FixedLapseRateMethod once the mode is FIXED.
			gt.setLapseRateType(LapseRateMode.FIXED);
			FixedLapseRateMethod lr = (FixedLapseRateMethod) gt.getLapseRateMethod();
			lr.setLapseRateValue(getLapseRate().getValue());
			Object[] args = new Object[1];
			args[0] = getMetElement().getName();
			// Warning 21415 names the met element and is logged on every validation that finds a
			// gage temperature.
			logMessage(21415, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}
}
