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

import java.time.LocalDateTime;

/**
 * The FlowGage extends AbutmentType holding the useful flow related data.
 */
public class FlowGage extends AbutmentType {

    private SimulationTimeSeries observedFlow;

    private SimulationTimeSeries residualFlow;

    private SimulationTimeSeries cumulativeObservedFlow;

    public FlowGage(BasinElement2 owner) {
        super(owner);
    }

    /**
     * Supports clone() from Basin element types.
     * @param source to be copied.
     * @param owner owning element.
     */
    public FlowGage(FlowGage source, BasinElement2 owner) {
        super(source, owner);
    }

    /**
     * @return {@code GageType.FLOW_GAGE}
     */
    @Override
    public GageType getGageType() {
        return GageType.FLOW_GAGE;
    }

    /**
     * Observed volumetric flow into this gage stored in inst-val.
     * @return observed volumetric flow.
     */
    @Override
    public SimulationTimeSeries getObservedSeries() {
        // Created on first access with a flow unit conversion.
        if (observedFlow == null) {
            // flow measured in inst-val
            double factor = UnitConversion.getFactor(120, 220);
            observedFlow = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M3/S", "CFS", factor));
            observedFlow.setRecordType(SeriesKind.OBSERVED_FLOW);
        }
        return observedFlow;
    }

    /**
     * The difference between the observed volumetric flow and the calculated simulation result
     * stored in inst-val.
     * @return observed-simulation volumetric difference.
     */
    @Override
    public SimulationTimeSeries getResidualSeries() {
        // Residual flow uses the same units and storage as observed flow.
        if (residualFlow == null) {
            // flow measured in inst-val
            double factor = UnitConversion.getFactor(120, 220);
            residualFlow = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M3/S", "CFS", factor));
            residualFlow.setRecordType(SeriesKind.RESIDUAL_FLOW);
        }
        return residualFlow;
    }

    /**
     * Cumulative observed volume stored in inst-val.
     * @return cumulative observed volume.
     */
    @Override
    public SimulationTimeSeries getCumulativeSeries() {
        // Cumulative volume uses volume units rather than flow units.
        if (cumulativeObservedFlow == null) {
            // volume stored in inst-val
            double factor = UnitConversion.getFactor(122, 222);
            cumulativeObservedFlow = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("1000 M3", "AC-FT", factor));
            cumulativeObservedFlow.setRecordType(SeriesKind.CUMULATIVE_OBSERVED_FLOW);
        }
        return cumulativeObservedFlow;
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
            results.setObservedFlow(values);
            results.setObservedFlowInterval(simulationSeries.getUnitSystem());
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

        // All three series share the A and B parts and the unit system; only the F part differs.
        getObservedSeries().setLocation(aPart, bPart, DataUtil.getObservedFlowFPart(), unitSystem);
        getResidualSeries().setLocation(aPart, bPart, DataUtil.getResidualFlowFPart(), unitSystem);
        getCumulativeSeries().setLocation(aPart, bPart, DataUtil.getCumulativeFlowFPart(), unitSystem);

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
        // All three series must report to the same manager.
        getObservedSeries().setResultsManager(manager);
        getResidualSeries().setResultsManager(manager);
        getCumulativeSeries().setResultsManager(manager);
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
        getCumulativeSeries().setTimeWindow(startDate, endDate, intervalMinutes);
    }

    /**
     * Pass the gage time-series key to caller.
     * @return {@code PE3_D_ObservedFlow}
     */
    @Override
    protected String getObservedKey() {
        return Messages.get("PE3_D_ObservedFlow");
    }

    /**
     * Pass the gage time-series key to caller.
     * @return {@code PE3_D_ResidualFlow}
     */
    @Override
    protected String getResidualKey() {
        return Messages.get("PE3_D_ResidualFlow");
    }
}
