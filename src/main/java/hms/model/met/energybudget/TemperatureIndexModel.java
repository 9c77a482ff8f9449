package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.met.SubbasinMet;
import hms.model.met.temperature.FixedLapseRateMethod;
import hms.model.met.temperature.GageTemperature;
import hms.model.met.temperature.LapseRateMode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Temperature index implementation of {@link AbstractSnowMethod}.
 */
@Deprecated
public class TemperatureIndexModel extends AbstractSnowMethod {
	/**
	 * These are the same limits as the banded energy budget lapse rate, but keyed by
	 * BandedParameter.
	 */
	private static final ModelParameter lapseRateParam = new ModelParameter(
        BandedParameter.LAPSE_RATE,
        new ParameterValue(-30.0, 30.0, 4, UnitDimension.OTHER_DIMENSION, "DEG C/1000 M", "DEG F/1000 FT"));

	private static final ModelParameter indexPrecipParam = new ModelParameter(
        BandedParameter.INDEX_PRECIP,
        new ParameterValue(1.0, 20000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	private static List<Parameter<?>> parameters = new ArrayList<>();
	static {
		parameters.add(lapseRateParam);
		parameters.add(indexPrecipParam);
	}

	private ModelParameter lapseRate;
	private ModelParameter indexPrecip;
	private List<ColdContentMethod> bands;

	/**
	 * Creates a new instance of <code>TemperatureIndexModel</code>.
	 * 
	 * @param idx
	 *            the new object's index
	 * @param subbasinMet
	 *            the subbasin met model that ultimate owns this object
	 * @param m
	 *            the snowmelt type controller for this object
	 * 
	 * @see hms.model.met.SubbasinMet
	 */
	public TemperatureIndexModel(int idx, SubbasinMet subbasinMet, SnowmeltMethod m) {
		super(idx, subbasinMet, m);
		// Parameters are per instance, built from the static templates under this object's index.
		lapseRate = new ModelParameter(lapseRateParam, idx);
		indexPrecip = new ModelParameter(indexPrecipParam, idx);
		bands = new ArrayList<>();
	}

	/**
	 * Creates a duplicate instance of <code>TemperatureIndexModel</code>.
	 * 
	 * @param source
	 *            the <code>TemperatureIndexModel</code> instance to copy
	 * @param subbasinMet
	 *            the subbasin met model that ultimate owns this object
	 * @param m
	 *            the snowmelt type controller for this object
	 * 
	 * @see hms.model.met.SubbasinMet
	 */
	public TemperatureIndexModel(TemperatureIndexModel source, SubbasinMet subbasinMet, SnowmeltMethod m) {
		super(source, subbasinMet, m);
		lapseRate = new ModelParameter(source.getLapseRateParam());
		indexPrecip = new ModelParameter(source.getIndexPrecipParam());
		bands = new ArrayList<>();
		ColdContentMethod b;
		int count = source.bands.size();
		// Bands are rebuilt with this object as parent, so the copy owns its own band objects.
		for (int i = 0; i < count; ++i) {
			b = source.bands.get(i);
			bands.add(new ColdContentMethod(b, this));
		}
	}

	@Override
	public void dispose() {
		int count = bands.size();
		for (int i = 0; i < count; ++i) {
			bands.get(i).release();
		}
		bands.clear();
		// The list is nulled after release, so the object must not be parsed or asked for bands
		// after dispose.
		bands = null;

		super.dispose();
	}

	@Override
	public SnowMethod getMethod() {
		return SnowMethod.TEMPERATURE_INDEX;
	}

	/**
	 * Retrieves the matching elevation band, or creates a new one.
	 * 
	 * @param name
	 *            the name of the elevation band to locate
	 * 
	 * @return the matching or created elevation band
	 * @see ColdContentMethod
	 */
	public synchronized ColdContentMethod findOrCreateBand(String name) {
		int count = bands.size();
		for (int i = 0; i < count; ++i) {
			ColdContentMethod band = bands.get(i);
			// Names are matched through the shared collator, not String.equals.
			if (DataUtil.getCollator().equals(band.getName(), name))
				return band;
		}
		// Band found not. Create a new one.
		ColdContentMethod band = new ColdContentMethod(this);
		// The order index is one-based, so the first band created gets 1.
		band.setBandIndex(count + 1);
		bands.add(band);
		if (hasDataSource())
			getDataSource().addRecord(getName(), band.getName());
		notifyChanged();
		return band;
	}

	/**
	 * Retrieves the internal list of objects representing the elevation bands.
	 * 
	 * @return the list of elevation bands
	 * @see ColdContentMethod
	 */
	private synchronized List<ColdContentMethod> getBands() {
		return bands;
	}

	private ModelParameter getLapseRateParam() {
		return lapseRate;
	}

	/**
	 * Retrieves the lapse rate value
	 * 
	 * @return the lapse rate value
	 */
	public synchronized ParameterValue getLapseRateValue() {
		return new ParameterValue(getLapseRateParam().getParams());
	}

	/**
	 * Sets the lapse rate value.
	 * 
	 * @param val
	 *            the new lapse rate value
	 * 
	 * @return status value
	 */
	public synchronized int setLapseRateValue(HecDouble val) {
		return setParameter(getLapseRateParam(), val);
	}

	private ModelParameter getIndexPrecipParam() {
		return indexPrecip;
	}

	/**
	 * Sets the index precipitation value.
	 * 
	 * @param val
	 *            the new index precipitation value
	 * 
	 * @return status value
	 */
	public synchronized int setIndexPrecipValue(HecDouble val) {
		return setParameter(getIndexPrecipParam(), val);
	}

	/**
	 * Retrieves the name of the gage used for temperature records.
	 * 
	 * @return the name of the gage used for temperature records
	 */
	public synchronized String getGageName() {
		return getMetElement().getGageName();
	}

	/**
	 * Sets the name of the gage used for temperature records.
	 * 
	 * @param s
	 *            the new name of the gage used for temperature records
	 */
	public synchronized void setTemperatureGage(String s) {
		getMetElement().setTemperatureGage(s);
	}

	/**
	 * Writes no report for this method.
	 * 
	 * @param pw
	 *            output stream
	 * 
	 * @return always 0
	 */
	@Override
	public synchronized int writeReport(PrintWriter pw) {
		// This writes nothing and always reports 0.
		return 0;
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
		setNotificationsEnabled(false);
		ColdContentMethod b = null;
		List<ParsedLine> bandLines = new Vector<>();
		boolean readingBand = false;
		for (ParsedLine al : lines) {
			if (al.used)
				continue;

			// Lapse rate is resolved by ParameterName before any other key. A lapse rate line
			// inside a band block is therefore still taken by this model.
			switch(ParameterName.fromName(al.key)) {
			case LAPSE_RATE:
				setLapseRateValue(ModelParameter.parseHecDouble(al.value));
				al.used = true;
				break;
			default:
				break;
			}

			if (al.used)
				continue;
			// This is checked before the band branch, so a temperature gage line is never handed
			// to a band.
			if (al.key.compareToIgnoreCase("temperaturegage") == 0) {
				setTemperatureGage(al.value);
				al.used = true;
			} else if (al.key.compareToIgnoreCase("elevationband") == 0) {
				b = findOrCreateBand(al.value);
				bandLines.clear();
				al.used = true;
				readingBand = true;
			} else if (al.key.compareToIgnoreCase("endelevationband") == 0) {
				al.used = true;
				if (b != null)
					b.readProperties(bandLines);
				readingBand = false;
				continue;
			} else if (readingBand) {
				bandLines.add(al);
				continue;
			}
			// This is tested after the band branch, so inside a band block indexprecipitation
			// belongs to the band.
			if (al.key.compareToIgnoreCase("indexprecipitation") == 0) {
				ParameterValue pv = new ParameterValue();
				pv.parse(al.value, 2);
				setIndexPrecipValue(pv.getValue());
				al.used = true;
			}
		}
		// Whatever lines remain unused after the loop and the bands are parsed here.
		snowParams.applyProperties(lines);
		setNotificationsEnabled(true);
	}

	@Override
	public void collectData(DataSource2 p) {
		// This method accepts neither a parameter data source nor variable values; both calls
		// always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public int setVariableValue(Parameter<?> key, HecDouble value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Parameter changes trigger nothing further here.
	 */
	@Override
	protected void valueChanged(@SuppressWarnings("unused") Parameter<?> param) {
	}	
	
	@Override
	protected void applyBasin(Subbasin sub) {
		super.applyBasin(sub);
		// Bands are applied only when the subbasin uses the banded temperature index snow method.
		if (sub.getBasinType() instanceof BandedTemperatureIndexSnow)
			for (ColdContentMethod band : getBands())
				band.applyBasin(sub);
	}
	
	@Override
	protected void validateState() {
		// A gage temperature is switched to a fixed lapse rate that takes this method's value
		if (getMetElement().getGageObject() instanceof GageTemperature gt) {
			// The mode is set before the cast, which expects a FixedLapseRateMethod once the gage
			// is FIXED.
			gt.setLapseRateType(LapseRateMode.FIXED);
			FixedLapseRateMethod lr = (FixedLapseRateMethod) gt.getLapseRateMethod();
			lr.setLapseRateValue(getLapseRateValue().getValue());
			Object[] args = new Object[1];
			args[0] = getMetElement().getName();
			logMessage(21415, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}
}
