package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.results.TimeSeriesResultsManager;
import hms.model.data.gage.GageType;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.model.data.summary.BasinSeriesSet;
import hms.model.project.Project2;

import java.time.LocalDateTime;

/**
 * The StageGage extends AbutmentType holding the useful stage related data.
 */
public class StageGage extends AbutmentType {

    private SimulationTimeSeries observedStage;

    private SimulationTimeSeries residualStage;

    public StageGage(BasinElement2 owner) {
        super(owner);
    }

    /**
     * Supports clone() from Basin element types.
     * @param source to be copied.
     * @param owner owning element.
     */
    public StageGage(StageGage source, BasinElement2 owner) {
        super(source, owner);
    }

    /**
     * @return {@code GageType.STAGE_GAGE}
     */
    @Override
    public GageType getGageType() {
        return GageType.STAGE_GAGE;
    }

    /**
     * Observed stage into this stage gage stored in inst-val.
     * @return observed stage.
     */
    @Override
    public SimulationTimeSeries getObservedSeries() {
        // Created on first access with a length unit conversion.
        if (observedStage == null) {
            // stage measured in inst-val
            double factor = UnitConversion.getFactor(100, 200);
            observedStage = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M", "FT", factor));
            observedStage.setRecordType(SeriesKind.OBSERVED_STAGE);
        }
        return observedStage;
    }

    /**
     * The difference between the observed stage and the simulation stage.
     * @return observed-simulation stage difference.
     */
    @Override
    public SimulationTimeSeries getResidualSeries() {
        if (residualStage == null) {
            // stage measured in inst-val
            double factor = UnitConversion.getFactor(100, 200);
            residualStage = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M", "FT", factor));
            residualStage.setRecordType(SeriesKind.RESIDUAL_STAGE);
        }
        return residualStage;
    }

    /**
     * Stages are inherently not cumulative, hence no cumulative series.
     * @return nothing return but always throws UnsupportedOperationException
     */
    @Override
    public SimulationTimeSeries getCumulativeSeries() {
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
     * @param simulationSeries results of one simulation trial
     */
    @Override
    public void applySeries(SimulationTimeSeries simulationSeries) {
        // Without a results object, the trial data is dropped silently.
        BasinSeriesSet results = getOwner().getResults();
        if (results != null) {
            double[] values = simulationSeries.getValues();
            // A part of the compute after its start (a forecast's part after the forecast time) begins
            // at the time the part before it ended on, whose value that part handed on already.
            if (simulationSeries.getStartTime().isAfter(getOwner().getRun().getSpecification().getTimeSettings().getStartTime().getLocalDateTime())) {
                values = java.util.Arrays.copyOfRange(values, 1, values.length);
            }
            results.setObservedStage(values);
            results.setObservedStageInterval(simulationSeries.getUnitSystem());
        }
    }

    /**
     * Synchronize path parts of the component timeseries with the values of this hydrologic element.
     * @param aPart to use.
     * @param bPart to use.
     * @param unitSystem to use.
     */
    public void setPathParts(String aPart, String bPart, String unitSystem) {
        SimulationTimeSeries timeSeries = getObservedSeries();
        boolean changed = !bPart.equalsIgnoreCase(timeSeries.getBPart()) || !unitSystem.equalsIgnoreCase(timeSeries.getFPart());

        // Both series share the A and B parts and the unit system; only the F part differs.
        getObservedSeries().setLocation(aPart, bPart, DataUtil.getObservedStageFPart(), unitSystem);
        getResidualSeries().setLocation(aPart, bPart, DataUtil.getResidualStageFPart(), unitSystem);

        if (changed) {
            // conditionally causes reload of DSS timeSeries
            setDirty(false);
        }
    }

    /**
     * Synchronize the results manager of the component timeseries with this hydrologic element.
     * @param manager to be used.
     */
    @Override
    public void configure(TimeSeriesResultsManager manager) {
        getObservedSeries().setResultsManager(manager);
        getResidualSeries().setResultsManager(manager);
    }

    /**
     * Synchronize the TimeWindow of the component timeseries with this hydrologic element.
     * @param startDate start.
     * @param endDate end.
     * @param intervalMinutes interval.
     */
    public void setTimeWindow(LocalDateTime startDate, LocalDateTime endDate, int intervalMinutes) {
        // causes the gage to be read again over the new window
        setDirty(false);
        getObservedSeries().setTimeWindow(startDate, endDate, intervalMinutes);
        getResidualSeries().setTimeWindow(startDate, endDate, intervalMinutes);
    }

    /**
     * Pass the gage time-series key to caller.
     * @return {@code PE3_D_ObservedStage}
     */
    @Override
    protected String getObservedKey() {
        return Messages.get("PE3_D_ObservedStage");
    }

    /**
     * Pass the gage time-series key to caller.
     * @return {@code PE3_D_ResidualStage}
     */
    @Override
    protected String getResidualKey() {
        return Messages.get("PE3_D_ResidualStage");
    }
}
