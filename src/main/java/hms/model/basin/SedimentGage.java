package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.results.TimeSeriesResultsManager;
import hms.model.data.gage.GageType;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.model.project.Project2;

/**
 * The SedimentGage extends AbutmentType holding the useful sediment related data.
 */
public class SedimentGage extends AbutmentType {

    private SimulationTimeSeries observedSediment;

    private SimulationTimeSeries residualSediment;

    public SedimentGage(BasinElement2 owner) {
        super(owner);
    }

    /**
     * Supports clone() from Basin element types.
     * @param source to be copied.
     * @param owner owning element.
     */
    public SedimentGage(SedimentGage source, BasinElement2 owner) {
        super(source, owner);
    }

    /**
     * @return {@code GageType.SEDIMENT_LOAD}
     */
    @Override
    public GageType getGageType() {
        return GageType.SEDIMENT_LOAD;
    }

    /**
     * Observed sediment load stored in per-cum.
     * @return observed sediment load.
     */
    public SimulationTimeSeries getObservedSediment() {
        // Sediment load is stored per-cum with a mass unit conversion.
        if (observedSediment == null) {
            // sediment load measured in per-cum
            double factor = UnitConversion.getFactor(171, 271);
            observedSediment = new SimulationTimeSeries(DssDataType.PER_CUM,
                    2, new UnitConversion("TONNES", "TONS", factor));
            observedSediment.setRecordType(SeriesKind.OBSERVED_SEDIMENT);
        }
        return observedSediment;
    }

    @Override
    public SimulationTimeSeries getResidualSeries() {
        if (residualSediment == null) {
            // measured in per-cum
            double factor = UnitConversion.getFactor(171, 271);
            // The residual is also a SedimentTimeSeries with the same units as the observed
            // series.
            residualSediment = new SimulationTimeSeries(DssDataType.PER_CUM,
                    2, new UnitConversion("TONNES", "TONS", factor));
            residualSediment.setRecordType(SeriesKind.RESIDUAL_SEDIMENT);
        }
        return residualSediment;
    }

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
     * Sediment gages apply no simulation results.
     *
     * @param simulationSeries results of one simulation trial
     */
    @Override
    public void applySeries(SimulationTimeSeries simulationSeries) {
    }

    /**
     * Synchronize path parts of the component timeseries with the values of this hydrologic element.
     * @param aPart to use.
     * @param bPart to use.
     * @param unitSystem to use.
     */
    public void setPathParts(String aPart, String bPart, String unitSystem) {

        // The observed series is reached through getObservedSediment; getObservedSeries returns
        // the same instance.
        SimulationTimeSeries timeSeries = getObservedSediment();
        boolean changed = !bPart.equalsIgnoreCase(timeSeries.getBPart()) || !unitSystem.equalsIgnoreCase(timeSeries.getFPart());

        getObservedSediment().setLocation(aPart, bPart, DataUtil.getObservedSedimentFPart(), unitSystem);
        getResidualSeries().setLocation(aPart, bPart, DataUtil.getResidualSedimentFPart(), unitSystem);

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
        getObservedSediment().setResultsManager(manager);
        getResidualSeries().setResultsManager(manager);
    }

    /**
     * Pass the gage time-series key to caller.
     * @return {@code PE3_D_ObservedSediment}
     */
    @Override
    protected String getObservedKey() {
        return Messages.get("PE3_D_ObservedSediment");
    }

    /**
     * Pass the gage time-series key to caller.
     * @return {@code PE3_D_ResidualSediment}
     */
    @Override
    protected String getResidualKey() {
        return Messages.get("PE3_D_ResidualSediment");
    }

    /**
     * @return the observed sediment series
     */
    @Override
    public SimulationTimeSeries getObservedSeries() {
        // Delegates, so both getters share one lazily created series.
        return getObservedSediment();
    }
}
