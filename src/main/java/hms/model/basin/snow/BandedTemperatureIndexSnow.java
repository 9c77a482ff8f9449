/*
 * Keeps a subbasin's temperature index snow settings as a lapse rate, an index precipitation and a
 * list of elevation bands, and turns them into per-step results. Bands are found or added by name,
 * sorted in refresh, which sets bounds between them that touch with no gaps, and are looked up by
 * elevation in bandAt. During a step, addElement and accumulate sum each band's pack state
 * weighted by its area into start and end slots, and finalizeStep writes the area-weighted
 * averages to the state series. resetAccumulation must clear those sums before the next step.
 * Parameter edits flow through setNumericValue or applyParameter, which also pushes lapse rate and
 * index precipitation to SnowBandParameter listeners.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.SimulationTimeSeries;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Temperature index snow method that holds a list of elevation bands.
 */
public class BandedTemperatureIndexSnow extends BandedSnowBase implements ElevationBandContainer {
    /**
     * Template for lapse rates, limited to -30 to 30 with metric and English units; each instance
     * copies it with the subbasin's precision.
     */
    private static final ModelParameter lapseRateParameter = new ModelParameter(
        SnowParameterType.LAPSE_RATE, new ParameterValue(-30.0, 30.0, 4, UnitDimension.OTHER_DIMENSION,
            "DEG C/1000 M", "DEG F/1000 FT"));
    
    private static final ModelParameter indexPrecipParameter = new ModelParameter(
        SnowParameterType.INDEX_PRECIP, new ParameterValue(1.0, 20000.0, 4, UnitDimension.LENGTH_SHORT,
            "MM", "IN"));
    
    /**
     * Templates searched by name in createParameter, filled once by the static block below.
     */
    private static final List<Parameter<?>> parameters = new ArrayList<Parameter<?>>();
    
    static{
    	parameters.add(lapseRateParameter);
    	parameters.add(indexPrecipParameter);
    }
    
    /**
     * Per-instance copies of the two templates; setIndex keeps their precision in step with the
     * subbasin.
     */
    private final ModelParameter lapseRate, indexPrecip;
    
    /**
     * Bands stay in insertion order until refresh sorts them; a new band's number is taken from
     * the list size when it is added.
     */
    private final List<AlternateModelOwner> bands;
    
    /**
     * Weighted average of all bands, built on first use.
     */
    private volatile AlternateModelOwner aggregateBand;
    
    /**
     * Creates a BandedTemperatureIndexSnow
     * @param sb2
     */
    public BandedTemperatureIndexSnow(final Subbasin sb2) {
    	super(sb2);
    	// Loading is flagged while the parameters are built and cleared at the end of the
    	// constructor.
    	setLoading(true);
        final int index = sb2.getPrecision();
        this.lapseRate = new ModelParameter(BandedTemperatureIndexSnow.lapseRateParameter, index);
        this.indexPrecip = new ModelParameter(BandedTemperatureIndexSnow.indexPrecipParameter, index);
        this.bands = new ArrayList<AlternateModelOwner>();
        setLoading(false);
    }
    
    /**
     * Copy Constructor 
     */
    public BandedTemperatureIndexSnow(final BandedTemperatureIndexSnow global, final Subbasin subbasin) {
    	super(global,subbasin);
    	this.lapseRate = new ModelParameter(global.lapseRateParam());
    	this.indexPrecip = new ModelParameter(global.indexPrecipParam());
        this.bands = new ArrayList<AlternateModelOwner>();
        // Each source band is rebuilt through its copy constructor with this object as owner,
        // keeping the source order.
        for (int numBands = global.bands.size(), i = 0; i < numBands; ++i) {
            final AlternateModelOwner sbsrc = global.bands.get(i);
            this.bands.add(new AlternateModelOwner(sbsrc, this));
        }
    }
    
    @Override
	public void dispose() {
        // Bands are disposed and the list emptied before the base class disposes itself.
        for (final AlternateModelOwner band : this.bands){
        	band.dispose();
        }
        this.bands.clear();
    	super.dispose();
    }
    
    @Override
	public SnowMethod getElementType() {
        return SnowMethod.TEMPERATURE_INDEX;
    }
    
    @Override
	public boolean isActive() {
        return true;
    }
    
    @Override
	public boolean isValid() {
        return false;
    }
    
    @Override
	public synchronized String getLabel() {
        // Names the next band to be added: with two bands the label is Band 3.
        return "Band " + (this.bandList().size() + 1);
    }
    
    /**
     * Names are matched with the comparer from DataUtil; a miss appends a new band numbered size
     * plus one (the third band gets 3) and then fires a band-added event with the requested name.
     */
    public synchronized AlternateModelOwner findOrAddBand(final String bandName) {
        for (final AlternateModelOwner band : this.bands) {
            if (DataUtil.getComparer().equals(band.getName(), bandName)) {
                return band;
            }
        }
        final AlternateModelOwner sb2 = new AlternateModelOwner(this);
        sb2.setBandNumber(this.bands.size() + 1);
        this.bands.add(sb2);
        this.fireBandAdded(bandName);
        return sb2;
    }
    
    public synchronized AlternateModelOwner findBand(final String bandName) {
        for (final AlternateModelOwner band : this.bands) {
            if (DataUtil.getComparer().equals(band.getName(), bandName)) {
                return band;
            }
        }
        return null;
    }
    
    /**
     * Returns a shared empty list when there are no bands, otherwise a fresh list of names in
     * current band order.
     */
    public synchronized List<String> bandNames() {
        if (this.bands.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> names = new ArrayList<String>();
        for (final AlternateModelOwner band : this.bands) {
            names.add(band.getName());
        }
        return names;
    }
    
    /**
     * Returns a copy of the list of SnowBands.
     */
    @Override
    public synchronized List<BasinSettings> getBands() {
    	// List.copyOf gives an unmodifiable snapshot, so callers can iterate it without holding
    	// the lock but cannot change the bands through it.
    	return List.copyOf(this.bands);
    }
    
    /**
     * Returns the live list, not a copy; computeAggregateBand and bandAt iterate it directly.
     */
    private synchronized List<AlternateModelOwner> bandList() {
    	return this.bands;
    }
    
    @Override
    public synchronized void removeBand(final String bandName) {
        // Only the first band with a matching name is removed; the break right after removal ends
        // the loop before the iterator touches the changed list, which would otherwise throw
        // ConcurrentModificationException.
        for (final AlternateModelOwner band : this.bands) {
            if (DataUtil.getComparer().equals(band.getName(), bandName)) {
                this.bands.remove(band);
                this.fireBandRemoved(bandName);
                break;
            }
        }
    }
    
    /**
     * Double-checked lazy build: a fast volatile read first, then the build under the lock. The
     * field is written only after the averages are set, so another thread on the fast path sees the
     * band with its values filled.
     */
    AlternateModelOwner computeAggregateBand() {
        // Once built, the cached band is returned without locking; nothing in this class clears
        // it.
        AlternateModelOwner answer = this.aggregateBand;
        if (null != answer) {
			return answer;
		}
        synchronized (this) {
            // Each value is weighted by the band's percent area: bands of 60 and 40 percent with
            // initial cold content 10 and 20 give (600 + 800) / 100 = 14.
            double totalWeights = 0.0;
            double sumAlbedo = 0.0;
            double sumSnowAtWinter = 0.0;
            double sumSpringCoeffA = 0.0;
            double sumSpringCoeffB = 0.0;
            double sumSpringCoeffC = 0.0;
            double sumSpringCoeffD = 0.0;
            for (final AlternateModelOwner sb2 : this.bandList()) {
                final double w = sb2.getPercentArea().getValue().value();
                totalWeights += w;
                sumAlbedo += w * sb2.getInitialColdContentValue().value();
                sumSnowAtWinter += w * sb2.getColdContentAtiValue().value();
                sumSpringCoeffA += w * sb2.getLiquidWaterContentValue().value();
                sumSpringCoeffB += w * sb2.getMeltRateAtiValue().value();
                sumSpringCoeffC += w * sb2.getSweValue().value();
                sumSpringCoeffD += w * sb2.getCumulativeInterception().value();
            }
            final AlternateModelOwner built = new AlternateModelOwner(this);
            // With zero total weight, from no bands or all areas zero, the divisions are skipped
            // and the new band keeps its default values.
            if (totalWeights != 0.0) {
            	built.setInitialColdContent(new HecDouble(sumAlbedo / totalWeights));
            	built.setColdContentAti(new HecDouble(sumSnowAtWinter / totalWeights));
            	built.setLiquidWaterContent(new HecDouble(sumSpringCoeffA / totalWeights));
            	built.setMeltRateAti(new HecDouble(sumSpringCoeffB / totalWeights));
            	built.setSwe(new HecDouble(sumSpringCoeffC / totalWeights));
            	built.setCumulativeInterception(new HecDouble(sumSpringCoeffD / totalWeights));
            }
            // The field is set only after every setter has run, matching the volatile read at the
            // top.
            this.aggregateBand = built;
            answer = built;
        }
        return answer;
    }
    
    /**
     * Returns the first band whose inclusive bounds hold the elevation; because refresh gives
     * neighbours the same edge, an elevation exactly on an edge goes to the band earlier in the
     * list. No match throws ModelException2.
     */
    AlternateModelOwner bandAt(final double elev) {
        for (final AlternateModelOwner sb2 : this.bandList()) {
            if (sb2.getLowerBound() <= elev && elev <= sb2.getUpperBound()) {
            	return sb2;
            }
        }
        throw new ModelException2();
    }
    
    @Override
	public synchronized void setIndex(final int precision) {
        // Precision is pushed to the base class, to both own parameters and to every band.
        super.setIndex(precision);
        lapseRateParam().setPrecision(precision);
        indexPrecipParam().setPrecision(precision);
        for (final AlternateModelOwner band : this.bands) {
        	band.updateIndex(precision);
        }
    }
    
    private ModelParameter lapseRateParam() {
        return this.lapseRate;
    }
    
    public synchronized ParameterValue lapseRateData() {
        return new ParameterValue(lapseRateParam().getParameterValue());
    }
    
    public synchronized int setLapseRate(final HecDouble val) {
        return storeParameterValue(lapseRateParam(), val);
    }
    
    private ModelParameter indexPrecipParam() {
        return this.indexPrecip;
    }
    
    @Override
	public synchronized ParameterValue getIndexPrecipData() {
        return new ParameterValue(indexPrecipParam().getParameterValue());
    }
    
	/** The index precipitation, as the snowmelt editor names it. */
	public ParameterValue getIndexPrecip() {
		return getIndexPrecipData();
	}

    /**
     * The text is parsed and stored through the base class's setParameterFromText, whose return
     * code is passed back.
     */
    public synchronized int setIndexPrecipByName(final String rem) {
        return setParameterFromText(indexPrecipParam(), rem);
    }
    
    public synchronized int setIndexPrecip(final HecDouble dat) {
        return storeParameterValue(indexPrecipParam(), dat);
    }
    
    @Override
	public int validate() {
        // Starts from the base count and adds one per problem found here, plus each band's own
        // error count.
        int retval = super.validate();
        if (this.bands.size() == 0) {
            reportError(21401, new Object[] { this.getName() },
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++retval;
        }
        // Only defined percent areas count toward the sum, which must be 100 within 0.001; bands
        // of 40 and 59.9 give 99.9 and report error 21414.
        double pctSum = 0.0;
        for (final AlternateModelOwner band : this.bands) {
            retval += band.countErrors();
            if (band.getPercentArea().isDefined()) {
                pctSum += band.getPercentArea().value();
            }
        }
        if (Math.abs(pctSum - 100.0) > 0.001) {
            reportError(21414, new Object[] { this.getName() },
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++retval;
        }
        return retval;
    }
    
    @Override
	public void refresh() {
        super.refresh();
        // Bounds are rebuilt only for an elevation-banded subbasin with at least one band.
        if (getSubbasin().isElevationBanded() && !this.bands.isEmpty()) {
            this.bands.sort(new SnowBandComparator());
            BasinSettings prev = this.bands.get(0);
            // The first band after sorting starts at the fixed value -420.0 and the last ends at
            // 8900.0, so the bands cover one range without gaps.
            prev.setLowerBound(-420.0);
            for (int n = this.bands.size(), i = 1; i < n; ++i) {
                final BasinSettings sb2 = this.bands.get(i);
                // band edge lies halfway between neighbouring band elevations
                final double edge = 0.5 * (prev.getElevation().getHecDouble().value() + sb2
                    .getElevation().getHecDouble().value());
                // Each shared edge becomes the upper bound of one band and the lower bound of the
                // next; elevations 1000 and 2000 give an edge of 1500.
                prev.setUpperBound(edge);
                sb2.setLowerBound(edge);
                prev = sb2;
            }
            this.bands.get(this.bands.size() - 1).setUpperBound(8900.0);
        }
    }
    
    @Override
	public void applyWithFlag(final TimeStep step, final boolean initial) {}

    /**
     * The bands' pack states summed over a step, weighted by their areas, as the subbasin's SWE is
     * (SnowOutputs): at the step's start [0] and end [1], the area, cold content, ATI cold
     * content, liquid water and ATI melt rate.
     */
    private final double[][] bandStates = new double[2][5];

    @Override
    public void resetAccumulation() {
        super.resetAccumulation();
        // Fresh arrays zero both the start and end sums; without this call before a step, sums
        // from earlier steps would add into the next averages.
        bandStates[0] = new double[5];
        bandStates[1] = new double[5];
    }

    @Override
    public void addElement(final BasinQuantities band) {
        super.addElement(band);
        // Added elements count toward the step-start sums in slot 0.
        addBandState(bandStates[0], band);
    }

    @Override
    public void accumulate(final BasinQuantities band) {
        super.accumulate(band);
        // Accumulated elements count toward the step-end sums in slot 1.
        addBandState(bandStates[1], band);
    }

    private static void addBandState(final double[] sums, final BasinQuantities band) {
        // The band's element set must be a TemperatureIndexSnowPack, or the cast throws
        // ClassCastException. Slot 0 holds the total area, slots 1 to 4 the area-weighted states.
        final TemperatureIndexSnowPack pack = (TemperatureIndexSnowPack) band.getElementSet();
        sums[0] += band.getArea();
        sums[1] += band.getArea() * pack.getColdContent();
        sums[2] += band.getArea() * pack.getColdContentAti();
        sums[3] += band.getArea() * pack.getLiquidWater();
        sums[4] += band.getArea() * pack.getMeltRateAti();
    }

    /** The step is done: the subbasin's state records take its bands' states at the step's start and end. */
    @Override
    public void finalizeStep(final TimeStep step) {
        super.finalizeStep(step);
        // The series order matches sum slots 1 to 4, hence the i + 1 offset, with slot 0 as the
        // area divisor; two bands of area 2 and 3 with cold content 10 and 20 give (20 + 60) / 5 =
        // 16.
        final SimulationTimeSeries[] series = {getColdContentSeries(), getColdContentAtiSeries(), getLiquidWaterSeries(), getMeltRateAtiSeries()};
        for (int i = 0; i < series.length; i++) {
            series[i].setValue(step, bandStates[0][i + 1] / bandStates[0][0]);
            series[i].setValueAfter(step, bandStates[1][i + 1] / bandStates[1][0]);
        }
    }
    
    /**
     * @param element BasinElement
     * @param step TimeStep
     * @return value
     */
    private double metValueFor(final BasinElement element, final TimeStep step) {
    	final Subbasin basin = this.getSubbasin();
    	final Element2 elem = element.getState();
        // The subbasin's met model supplies the value for the element's state at this step.
        return basin.getMetModel().getValue(elem, step);
    }
    
    @Override
	public int collectValues(final List<BasinElement> bes, final TimeStep ts) {
        // Only the first two slots, the time label and the element name, are filled for the error
        // message.
        final Object[] args = new Object[21];
        args[0] = ts.getTimeLabel();
        args[1] = this.getName();
        for (final BasinElement cell : bes) {
            final double value = metValueFor(cell, ts);
			// The first missing value reports error 21408 and returns -1 at once; cells handled
			// before it keep the temperature already set.
			if (FileUtil.isMissing(value)) {
                ErrorProcessor.notifyError(21408, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            cell.getMet().setAirTemperature(value);
        }
        return 0;
    }
    
    @Override
	public synchronized void writeReport(final PrintWriter w) {
        // Written in order: base settings, lapse rate, index precipitation, each band, a blank
        // line, the temperature index parameters, then the closing line.
        super.writeReport(w);
        lapseRateParam().writeTo(w);
        indexPrecipParam().writeTo(w);
        for (final AlternateModelOwner sb2 : this.bands) {
        	sb2.writeBandInfo(w);
        }
        w.println();
        this.getTemperatureIndexParameters().write(w);
        w.println("     End Snow:");
    }
    
    @Override
    public void loadData(final List<ParsedLine> records) {
        // A band block runs from an elevationband line to an endelevationband line; the lines in
        // between are gathered and handed to that band when the block closes.
        AlternateModelOwner currentBand = null;
        final List<ParsedLine> bandRecords = new ArrayList<ParsedLine>();
        boolean bandParams = false;
        setLoading(true);
        for (final ParsedLine line : records) {
            // A lapse rate line is taken wherever it appears, even inside a band block, because it
            // is checked before the block logic.
            if (!line.used && SnowParameterType.fromKey(line.key) == SnowParameterType.LAPSE_RATE) {
                setLapseRate(ModelParameter.parseValue(line.value));
                line.used = true;
            }
            if (!line.used) {
                if (line.key.compareToIgnoreCase("elevationband") == 0) {
                    currentBand = this.findOrAddBand(line.value);
                    // The buffer is cleared at the start of each block so one band's lines do not
                    // reach the next band.
                    bandRecords.clear();
                    line.used = true;
                    bandParams = true;
                }
                else if (line.key.compareToIgnoreCase("endelevationband") == 0) {
                    line.used = true;
                    if (currentBand != null) {
                        currentBand.loadParameters(bandRecords);
                    }
                    bandParams = false;
                }
                else if (bandParams) {
                    bandRecords.add(line);
                }
                else if (line.key.compareToIgnoreCase("indexprecipitation") == 0) {
                    final ParameterValue pv = new ParameterValue();
                    pv.setFromString(line.value, 2);
                    setIndexPrecip(pv.toHecDouble());
                    line.used = true;
                }
            }
        }
        // Every record, used or not, is passed to the temperature index parameters after the loop.
        this.getTemperatureIndexParameters().loadParameters(records);
        setLoading(false);
    }
    
    @Override
	public List<Parameter<?>> getParameters() {
        // Adds only the lapse rate to the base class's list.
        final List<Parameter<?>> result = super.getParameters();
        result.add(lapseRateParam());
        return result;
    }
    
    @Override
	public int setNumericValue(final Parameter<?> param, final HecDouble dat) {
		// Adds one to the base result for each of the two own types; any other SnowParameterType
		// throws IllegalArgumentException, and types of other kinds return the base result
		// unchanged.
		int retval = super.setNumericValue(param, dat);
		final Object tn = param.getType();
		if (tn instanceof SnowParameterType) {
	        switch ((SnowParameterType) tn) {
	            case INDEX_PRECIP:
	                this.setIndexPrecip(dat);
	                ++retval;
	                break;
	            case LAPSE_RATE:
	                this.setLapseRate(dat);
	                ++retval;
	                break;
	            default:
	    			throw new IllegalArgumentException("parameter type = " + tn);
	        }
		}
		return retval;
    }
    
    @Override
	public ParameterValue getValueOf(final Parameter<?> param) {
    	final Object tn = param.getType();
		if (tn instanceof SnowParameterType) {
	        return switch ((SnowParameterType) tn) {
	            case INDEX_PRECIP -> this.getIndexPrecipData();
	            case LAPSE_RATE -> this.lapseRateData();
	            default -> throw new IllegalArgumentException("parameter type = " + tn);
	        };
		}
		// A band reference returns the precipitation value of the band whose number equals the
		// parameter's index, or an empty ParameterValue if none matches; every other type goes to
		// the base class.
		if (tn instanceof SnowBandRefType) {
			final int bandId = param.getIndex();
			List<BasinSettings> settings = this.getBands();
			for (BasinSettings set : settings) {
				if (set.getBandNumber() == bandId) {
					return set.getPrecipValue(param);
				}
			}
		}
        if (!(tn instanceof SnowBandRefType)) {
            return super.getValueOf(param);
        }
        return new ParameterValue();
    }
    
    public static Parameter<?> createParameter(final String valName, final int recID) {
    	// Lookup order is temperature index parameters, then band parameters, then the two
    	// templates here; a template match returns a new parameter tied to recID, and no match
    	// throws IllegalArgumentException.
    	if(TemperatureIndexParameters.isParameterName(valName)) {
    		return TemperatureIndexParameters.findParameter(valName, recID);
    	}
    	if(AlternateModelOwner.hasParameter(valName)) {
    		return AlternateModelOwner.createParameter(valName, recID);
    	}
        for (final Parameter<?> p : parameters) {
            if (p.getName().equalsIgnoreCase(valName) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter)p, recID);
            }
        }
        throw new IllegalArgumentException(valName + " is not a valid BandedTemperatureIndexSnow parameter");
    }
    
    private List<SnowBandParameter> snowBands() {
        final List<SnowBandParameter> result = new ArrayList<SnowBandParameter>();
        // SnowBandParameter objects are picked from a copy of the listener list, so the listener
        // list can change while values are pushed.
        for (final EnergyBudgetHelper bp : getListenersCopy()) {
            if (bp instanceof SnowBandParameter) {
                result.add((SnowBandParameter) bp);
            }
        }
        return result;
    }
    
    @Override
	protected void applyParameter(final Parameter<?> param) {
    	final Object tn = param.getType();
		if (tn instanceof SnowParameterType) {
	        // One value is built and handed to every SnowBandParameter listener; notifyChanged
	        // runs for every parameter, including types that are not SnowParameterType.
	        final ParameterValue pval = new ParameterValue((ParameterValue)param.getValue());
	        for (final SnowBandParameter bp : snowBands()) {
	            switch ((SnowParameterType) tn) {
	                case INDEX_PRECIP:
	                    bp.setIndexPrecipData(pval);
	                    break;
	                case LAPSE_RATE:
	                    bp.setLapseRateData(pval);
	                    break;
	                default:
	                    break;
	            }
	        }
		}
        this.notifyChanged();
    }

	@Override
	public BasinSettings getBand(String name) {
		// Asking for a band by name adds it when it is missing.
		return this.findOrAddBand(name);
	}
}
