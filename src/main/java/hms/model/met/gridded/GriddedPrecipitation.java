package hms.model.met.gridded;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinDataType;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.FileUtil;

import java.time.LocalDateTime;
import java.util.List;

/**
 * The precipitation series computed from gridded precipitation. This class stores the results of the
 * computation in a time series. An instance of this class stores the results of only one execution.
 *
 */
public class GriddedPrecipitation extends PrecipEvent {
    private SimulationTimeSeries precipData;

    /**
     * Constructs a new instance.
     */
    public GriddedPrecipitation(int index, SubbasinMet met) {
        super(index, met);
    }

    /**
     * Copy Constructor
     */
    public GriddedPrecipitation(GriddedPrecipitation copy, SubbasinMet met){
        super(copy, met);
    }

    /**
     * Returns the type.
     * @return PrecipMethod2
     */
    @Override
    public PrecipMethodType getType() {
        return PrecipMethodType.GRIDDED_PRECIP;
    }

    /**
     * Returns the component type.
     * @return MetComponentType
     */
    @Override
    public MetComponentType getComponentType() {
        return MetComponentType.GRIDDED_SUBBASIN;
    }

    /**
     * Returns the subbasins of the met model.
     * @return List
     */
    private List<BasinBase> subbasins(){
        return getMet().getSubbasins();
    }

    /**
     * Returns the series of the standard deviation of precipitation, creating it when needed.
     * @return SimulationTimeSeries
     */
    public SimulationTimeSeries getPrecipData() {
        // Created lazily so every accessor shares one series; callers must go through this getter
        // rather than the field, which starts null.
        if (precipData == null) {
            // The factor converts the stored millimetres to inches when the output is shown in US
            // units; the codes are the unit identifiers passed to the conversion table.
            double factor = UnitConversion.getFactor(101, 201);
            precipData = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN", factor));
            precipData.setRecordType(SeriesKind.PRECIP_STANDARD_DEV);
        }
        return precipData;
    }

    @Override
    public HecTime getLatestTime() {
        // The latest time is the later of the inherited time and the basin's last time; the
        // inherited object is modified in place and returned.
        HecTime time = super.getLatestTime();
        Subbasin basin = ((SubbasinMet)getMet()).getBasin();
        if (basin != null) {
            HecTime basinLast = basin.getLastModifiedTime();
            if (basinLast.greaterThan(time)) {
                time.set(basinLast);
            }
        }
        return time;
    }

    @Override
    public void applyInterval() {
        super.applyInterval();
        getPrecipData().setOutputUnitSystem(getUnitSystem());
        getPrecipData().applyOutputUnitSystem(getProject().getSpecification().getOutputUnitSystem());
    }

    /**
     * Returns the index for the time given the value
     * @return int The index
     * @param value double depth data
     */
    @Override
    public int computeDepths(double value) {
        // Gridded depths have no single series to search, so lookup by value is not supported.
        throw new UnsupportedOperationException();
    }

    /**
     * Computes the area-weighted mean and standard deviation of the depth for the time step.
     *
     * @exception ModelException2 if there are no subbasins or missing values are not allowed
     */
    protected void computeAreaStats(GriddedPrecipComponent precipComponent, TimeStep step){
        // Fails before any computation when the met model has no subbasins, since the
        // area-weighted statistics would have nothing to average.
        List<BasinBase> subbasins = subbasins();
        // check number of subbasins
        int subbasinCnt = subbasins.size();
        if (subbasinCnt == 0) {
            int errorCode = 20101;
            Object[] msgCreate = { this.getName() };
            notifyError(errorCode, msgCreate, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.getMessage(errorCode, msgCreate));
        }

        double sum = 0;
        double totalArea = 0;
        double sumOfSquares = 0;
        double total = 0;
        int missingCnt = 0;
        int negativeCnt = 0;

        // The depths array is indexed in the same order as the subbasin list, so the loop below
        // pairs depths[i] with subbasins.get(i).
        Element2[] elements = subbasins.stream().map(BasinBase::asElement).toArray(Element2[]::new);
        double[] depths = precipComponent.evaluateAll(elements, step);

        for (int index = 0; index < subbasins.size(); index++) {
            BasinBase element = subbasins.get(index);
            double value = depths[index];
            // A non-finite depth counts as missing; it becomes zero only when missing values are
            // allowed, otherwise it stays non-finite and the run stops after the loop.
            if (!FileUtil.isFinite(value)) {
                missingCnt++;
                if (precipComponent.getModel().isMissingDataToDefault()) {
                    value = 0.0;
                }
            } else if (value < 0.0) {
                // check to see if precip < 0 and replace with 0
                negativeCnt++;
                // Negative depths are clamped to zero and counted so one warning can be reported
                // for the step.
                value = 0.0;
            }
            double area = element.getArea();
            totalArea += area;
            sum += value * area;
            sumOfSquares += (value * value * area);
            // The total accumulates the same weighted sum as sum; both become the area-weighted
            // mean after division.
            total += value * area;
        }

        // Make sure we don't have too many missing values
        if (missingCnt > 0) {
            Object[] messageArgs = new Object[4];
            messageArgs[0] = Integer.toString(missingCnt);
            messageArgs[1] = Integer.toString(subbasinCnt);
            messageArgs[2] = step.getLabel();
            messageArgs[3] = getName();
            // Missing values are an error that stops the run unless the component allows them, in
            // which case only a warning is issued.
            if (!precipComponent.getModel().isMissingDataToDefault()) {
                int errorNumber = 20103;
                notifyError(errorNumber, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2(HmsModelData.getMessage(errorNumber, messageArgs));
            } else {
                int errorNumber = 20102;
                notifyError(errorNumber, messageArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }

        // Notify if "-" precip values were found and replaced with 0
        if (negativeCnt > 0) {
            int errorNumber = 20104;
            Object[] messageArgs = new Object[4];
            messageArgs[0] = negativeCnt;
            messageArgs[1] = subbasinCnt;
            messageArgs[2] = step.getLabel();
            messageArgs[3] = this.getName();
            notifyError(errorNumber, messageArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // With zero total area the sums are left undivided, so mean and variance stay at the raw
        // weighted sums, which are zero when all areas are zero.
        if (totalArea > 0.0) {
            sum /= totalArea;
            sumOfSquares /= totalArea;
            total /= totalArea;
        }
        double stdDev;
        // Variance is E[x²] − E[x]²; for depths 2 and 4 on equal areas this gives 10 − 9 = 1, so
        // the deviation is 1.
        double diff = sumOfSquares - (sum * sum);
        // Small or negative differences come from rounding and are treated as zero spread rather
        // than taking the root of a negative number.
        if (diff > 1.0e-6){
            stdDev = Math.pow(diff, 0.5);
        } else {
            stdDev = 0.0;
        }
        this.getPrecipData().setValueAfter(step, stdDev);
        getIncrementalSeries().setValueAfter(step, total);
    }

    @Override
    public int runComputation() {
        // The interval is reset before invalidating so the series are rebuilt for the current unit
        // system.
        setInterval(getUnitSystem());
        // The area means are written, and their cumulative made, before the cache goes.
        fillSeries(getOrder());
        getIncrementalSeries().invalidate();
        getPrecipData().invalidate();
        ((SubbasinMet)getMet()).getBasin().setCommittedStatus(BasinDataType.PRECIP_COMPUTED);
        return 0;
    }

    @Override
    public void setInterval(int unitSystem){
        super.setInterval(unitSystem);
        int newIn = getUnitSystem();
        getPrecipData().applyOutputUnitSystem(newIn);
        getPrecipData().invalidate();
    }

    @Override
    public void setDssPath(String aPart, String bPart, String fPart) {
        super.setDssPath(aPart, bPart, fPart);
        // The standard-deviation series shares the A, B and F parts of the main series and uses
        // the precipitation C part.
        getPrecipData().setLocation(aPart, bPart, DataUtil.getPrecipStdDev(), fPart);
    }

    @Override
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int intervalSeconds){
        super.setTimeWindow(startTime, endTime, intervalSeconds);
        getPrecipData().setTimeWindow(startTime, endTime, intervalSeconds);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(){
        List retval = super.getTimeSeries();
        HmsTimeSeries precipTS = getPrecipData().getSeries();
        if (precipTS != null){
            // The series type is set on each call so the returned series is labelled as a standard
            // deviation.
            precipTS.setSeriesType(SeriesType.fromKind(SeriesKind.PRECIP_STANDARD_DEV));
            retval.add(precipTS);
        }
        return retval;
    }
}
