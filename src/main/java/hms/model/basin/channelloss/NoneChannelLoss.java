/*
 * Channel loss that removes no flow: both loss computations return zero, validation always passes,
 * and copying, records, interval settings and parameter changes are ignored. It reports no
 * parameters and an empty series list.
 */
package hms.model.basin.channelloss;

import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.data.HmsTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class NoneChannelLoss extends ReachFlowEvent {
public NoneChannelLoss(BasinModel basin) {
    super(basin);
}

public NoneChannelLoss(NoneChannelLoss that, BasinModel basin) {
    super(that, basin);
}

@Override
public BasinFlag getLossMethod() {
    return BasinFlag.NONE;
}

@Override
public int validate() {
    return 0;
}

@Override
public void copyParametersFrom(ReachFlowEvent that) {
}

@Override
public void refreshSeries() {
    super.refreshSeries();
}

/**
 * Accumulated and averaged values are dropped, so these calls leave the loss series unchanged,
 * though storeValue from the base still writes to it.
 */
@Override
public void accumulate(TimeStep timeStep, double value) {

}

@Override
public void storeAverage(TimeStep timeStep, double value) {
}

@Override
public void setIntervalMultiplier(final int factor) {
}

@Override
public void applyRecords(final List<ParsedLine> records) {
}

@Override
public double computeLoss(double flow) {
    return 0.0;
}

@Override
public double computeAverageLoss(double flowStart, double flowEnd) {
    return 0.0;
}

@Override
protected void onParameterChanged(Parameter<?> parameter) {

}

@Override
public List<ModelParameter> getParameters() {
    return new ArrayList<>();
}

@Override
public List<ModelParameter> getMethodParameters() {
    return new ArrayList<>();
}

@Override
public void writeSummary(PrintWriter output) {
    super.writeSummary(output);
}

/**
 * Returns a new empty list, so no loss series is reported for this method even though
 * refreshSeries still configures one.
 */
@Override
public List<HmsTimeSeries> getSeriesList() {
    return new ArrayList<>();
}
}
