package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.results.TimeSeriesResultsManager;
import hms.model.data.gage.GageType;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.model.data.summary.StorageResult;
import hms.model.project.Project2;

import java.time.LocalDateTime;

/**
 * The ElevationGage extends AbutmentType holding the useful elevation gage
 * related data.
 */
public class ElevationGage extends AbutmentType {

    private SimulationTimeSeries observedElevation;

    private SimulationTimeSeries residualElevation;

    public ElevationGage(BasinElement2 owner) {
        super(owner);
    }

    /**
     * Supports clone() from Basin element types.
     * @param source to be copied.
     * @param owner owning element.
     */
    public ElevationGage(ElevationGage source, BasinElement2 owner) {
        super(source, owner);
    }

    /**
     * @return {@code GageType.STAGE_GAGE}
     */
    @Override
    public GageType getGageType() {
        // Reports the same gage type as StageGage.
        return GageType.STAGE_GAGE;
    }

    /**
     * Observed elevation into this stage gage stored in inst-val.
     *
     * @return observed elevation.
     */
    @Override
    public SimulationTimeSeries getObservedSeries() {
        // Created on first access with a length unit conversion.
        if (observedElevation == null) {
            // elevation measured in inst-val
            double factor = UnitConversion.getFactor(100, 200);
            observedElevation = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M", "FT", factor));
            observedElevation.setRecordType(SeriesKind.OBSERVED_RESERVOIR_ELEVATION);
        }
        return observedElevation;
    }

    /**
     * The difference between the observed elevation and the simulation elevation.
     *
     * @return observed-simulation elevation difference.
     */
    @Override
    public SimulationTimeSeries getResidualSeries() {
        if (residualElevation == null) {
            // elevation measured in inst-val
            double factor = UnitConversion.getFactor(100, 200);
            residualElevation = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M", "FT", factor));
            residualElevation.setRecordType(SeriesKind.RESIDUAL_RESERVOIR_ELEVATION);
        }
        return residualElevation;
    }

    /**
     * This kind of gage does not support cumulative results.
     * @return nothing return but always throws UnsupportedOperationException
     */
    @Override
    public SimulationTimeSeries getCumulativeSeries() {
        // Callers must not request a cumulative series from this gage.
        throw new UnsupportedOperationException();
    }

    /**
     * This kind of gage does not support cumulative inflow.
     * @param series project
     */
    @Override
    public void setCumulativeSource(Project2 series) {
        throw new UnsupportedOperationException();
    }

    /**
     * Apply the data from a simulation trial to the results of the owning element.
     *
     * @param simulationSeries results of one simulation trial
     */
    @Override
    public void applySeries(SimulationTimeSeries simulationSeries) {
        // The owner's results must be a StorageResult; any other type makes this cast throw.
        StorageResult results = (StorageResult) getOwner().getResults();
        if (results != null) {
            results.addObservedPoolElevations(simulationSeries.getValues());
            results.addObservedPoolCount(simulationSeries.getUnitSystem());
        }
    }

    /**
     * Synchronize path parts of the component timeseries with the values of this hydrologic element.
     *
     * @param aPart to use.
     * @param bPart to use.
     * @param unitSystem to use.
     */
    public void setPathParts(String aPart, String bPart, String unitSystem) {
        SimulationTimeSeries timeSeries = getObservedSeries();
        if (!bPart.equalsIgnoreCase(timeSeries.getBPart()) || !unitSystem.equalsIgnoreCase(timeSeries.getFPart())) {
            // conditionally causes reload of DSS timeSeries
            setDirty(false);
        }

        // Only observed and residual series exist; there is no cumulative series.
        getObservedSeries().setLocation(aPart, bPart, DataUtil.getObservedElevationFPart(), unitSystem);
        getResidualSeries().setLocation(aPart, bPart, DataUtil.getResidualElevationFPart(), unitSystem);
    }

    /**
     * Synchronize the results manager of the component timeseries with this hydrologic element.
     *
     * @param manager to be used.
     */
    @Override
    public void configure(TimeSeriesResultsManager manager) {
        getObservedSeries().setResultsManager(manager);
        getResidualSeries().setResultsManager(manager);
    }

    /**
     * Synchronize the TimeWindow of the component timeseries with this
     * hydrologic element.
     *
     * @param startDate start.
     * @param endDate end.
     * @param intervalMinutes interval.
     */
    public void setTimeWindow(LocalDateTime startDate, LocalDateTime endDate, int intervalMinutes) {
        getObservedSeries().setTimeWindow(startDate, endDate, intervalMinutes);
        getResidualSeries().setTimeWindow(startDate, endDate, intervalMinutes);
    }

    /**
     * Pass the gage time-series key to caller.
     *
     * @return {@code PE3_D_ObservedReservoirElevation}
     */
    @Override
    protected String getObservedKey() {
        return Messages.get("PE3_D_ObservedReservoirElevation");
    }

    /**
     * Pass the gage time-series key to caller.
     *
     * @return {@code PE3_D_ResidualReservoirElevation}
     */
    @Override
    protected String getResidualKey() {
        return Messages.get("PE3_D_ResidualReservoirElevation");
    }
}
