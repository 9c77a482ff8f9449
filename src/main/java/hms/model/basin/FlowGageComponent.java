/*
 * Holds three time series for a flow gage: reference flow, residual reference flow and a
 * cumulative series converted as a volume. It keeps their location, results manager and time
 * window in step. Each getter builds its series on the first call and returns the same object
 * afterwards. Every setter goes through the getters, so it works even before any series exists.
 * setPathParts relocates all three series and reloads them only when the B or F part changed.
 * updateSummary copies a given series into the owner's series set.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.model.data.gage.GageType;
import hms.model.data.summary.BasinSeriesSet;
import hms.results.TimeSeriesResultsManager;

import java.time.LocalDateTime;

public class FlowGageComponent extends AbutmentType
{
    /**
     * These fields stay null until their getters first run, so other code reads the series through
     * the getters rather than the fields.
     */
    private SimulationTimeSeries referenceFlow;
    private SimulationTimeSeries residualReferenceFlow;
    private SimulationTimeSeries cumulativeReferenceFlow;

    /**
     * 
     * @param compOwner
     */
    public FlowGageComponent(BasinElement2 compOwner)
    {
        super(compOwner);
    }

public FlowGageComponent(AbutmentType abutmentType, BasinElement2 compOwner)
{
	super(abutmentType, compOwner);
}

@Override
public GageType getGageType()
{
    return GageType.FLOW_GAGE;
}

/**
 * @return SimulationTimeSeries
 */
@Override
public SimulationTimeSeries getReferenceFlow() 
{
	// Built once and then reused, so location, results manager and time window set through this
	// object stay attached to the same series.
	if (referenceFlow == null) 
                {
		// Reference time series of instantaneous flow values.
		final double defaultValue = UnitConversion.conversionFactor(120, 220);

		referenceFlow = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
				new UnitConversion("M3/S", "CFS", defaultValue));
		referenceFlow.setRecordType(SeriesKind.REFERENCE_FLOW);
		
    }

	return referenceFlow;
}

/**
 * @return SimulationTimeSeries
 */
@Override
public SimulationTimeSeries getResidualReferenceFlow() 
{
    if (residualReferenceFlow == null)
    {
		// Residual reference time series of instantaneous flow values.
		final double defaultValue = UnitConversion.conversionFactor(120, 220);

		residualReferenceFlow = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
				new UnitConversion("M3/S", "CFS", defaultValue));
		residualReferenceFlow.setRecordType(SeriesKind.RESIDUAL_REFERENCE_FLOW);
    }

    return residualReferenceFlow;
}

/**
 * @return SimulationTimeSeries
 */
@Override
public SimulationTimeSeries getCumulativeReferenceFlow() 
{
    if (cumulativeReferenceFlow == null)
    {    	
		// Reference time series of volume values.
		final double defaultValue = UnitConversion.conversionFactor(122, 222);

		// Tagged as instantaneous values like the flow series, but converted between thousands of
		// cubic metres and acre-feet rather than flow units.
		cumulativeReferenceFlow = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
				new UnitConversion("1000 M3", "AC-FT", defaultValue));
		cumulativeReferenceFlow.setRecordType(SeriesKind.CUMULATIVE_REFERENCE_FLOW);
    }

    return cumulativeReferenceFlow;

}

@Override
public void updateSummary(SimulationTimeSeries series)
{
    // The owner may have no series set; then nothing is recorded.
    final BasinSeriesSet summarySeries = getComponentOwner().getSeriesSet();
    if (summarySeries != null)
    {
        summarySeries.setReferenceFlow(series.getValues());
        summarySeries.setReferenceFlowInterval(series.getUnitSystem());
    }
}

public void setPathParts(String aPart, String bPart, String fPart)
{
    SimulationTimeSeries series;

    series = getReferenceFlow();
    // The test is case-insensitive and looks only at B and F, so "Gage1" against a stored "GAGE1"
    // is no change, and a new A part alone triggers no reload. A null bPart or fPart throws
    // NullPointerException here.
    boolean changed = !bPart.equalsIgnoreCase(series.getBPart()) || !fPart.equalsIgnoreCase(series.getFPart());
    // All three series share the A, B and F parts but each takes its own C part from DataUtil,
    // which keeps the three records distinct.
    series.setLocation(aPart, bPart, DataUtil.getReferenceCPart(), fPart);

    series = getResidualReferenceFlow();
    series.setLocation(aPart, bPart, DataUtil.getResidualCPart(), fPart);

    series = getCumulativeReferenceFlow();
    series.setLocation(aPart, bPart, DataUtil.getCumulativeCPart(), fPart);

    // Compared against the parts held before the series were relocated.
    if (changed)
    {
        // Runs once, after all three series carry their new paths.
        reloadSeries(false);
    }
}

@Override
public void setResultsManager(final TimeSeriesResultsManager resultsManager)
{
    SimulationTimeSeries series;

    // Calling the getters first builds any series that does not exist yet, so the manager reaches
    // all three.
    series = getReferenceFlow();
    series.setResultsManager(resultsManager);
    series = getResidualReferenceFlow();
    series.setResultsManager(resultsManager);
    series = getCumulativeReferenceFlow();
    series.setResultsManager(resultsManager);
}

public void setTimeWindow(final LocalDateTime start,
        final LocalDateTime end,
                          final int calendarIntervalKind
                          )
{
    SimulationTimeSeries series;

    // The same start, end and interval kind go to every series, so the three stay aligned.
    series = getReferenceFlow();
    series.setTimeWindow(start, end, calendarIntervalKind);

    series = getResidualReferenceFlow();
    series.setTimeWindow(start, end, calendarIntervalKind);

    series = getCumulativeReferenceFlow();
    series.setTimeWindow(start, end, calendarIntervalKind);
}

@Override
protected String getReferenceFlowLabel()
{
    return Messages.getString("PE3_D_ReferenceFlow");
}

//  Retrieves the display name for the residual reference flow.
@Override
protected String getResidualReferenceFlowLabel()
{
    return Messages.getString("PE3_D_ResidualReferenceFlow");
}
}
