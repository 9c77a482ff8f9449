/*
 * Implements the method that adds no baseflow. Every step's baseflow is zero, the incoming flow
 * passes to the subbasin outflow unchanged, and there are no parameters, inputs or outputs. When
 * input names another method, applyState warns about the switch. readCommand consumes the block's
 * end line so the remaining commands stay for others.
 */
package hms.model.basin.recession;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class NoBaseflowMethod extends BaseflowState {

    public NoBaseflowMethod(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * that holds no values, so only the basin is passed on.
     */
    public NoBaseflowMethod(NoBaseflowMethod that, Subbasin basin) {
        super(basin);
    }

    @Override
    public BaseflowMethod getMethod() {
        return BaseflowMethod.BASEFLOW_NONE;
    }

    @Override
    public void initSeries() {
        super.initSeries();
    }

    @Override
    public void applyState(boolean modified) {
        if (modified) {
            BaseflowMethod old = getCurrentMethod();
            // Warns only when input named a different, specified method. UNSPECIFIED_BASEFLOW
            // means nothing was read, and BASEFLOW_NONE is this class's own method.
            if (!old.equals(getMethod()) && !old.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
                logMessage(40002, new Object[]{old.getDisplayName(), getBasin().getName()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
    }

    @Override
    public double computeFlow(TimeStep ts) {
        return 0.0;
    }

    @Override
    public void updateFlow(TimeStep ts) {
        // The step's transformed flow is written unchanged to the outflow series, next to a zero
        // baseflow. For example, 12.0 in gives 12.0 out and 0.0 baseflow.
        double baseflow = 0.0;
        double incomingFlow = getFlowSeries().getValueAfter(ts);
        getSeries().setValueAfter(ts, baseflow);
        getStorageSeries().setValueAfter(ts, incomingFlow);
    }

    @Override
    public void copyFrom(BaseflowState source) {

    }

    @Override
    public int writeDetails(PrintWriter pw) {
        super.writeDetails(pw);
        // Closes the block that the superclass opened with its Baseflow line.
        pw.println("  End Baseflow");
        return 0;
    }

    @Override
    public void readParameters(TreeNode input) {

    }

    @Override
    public void writeParameters(TreeNode output) {

    }

    @Override
    public void readCommands(List<ParsedLine> commands) {

    }

    @Override
    public int readCommand(String id, List<ParsedLine> commands) {
        // Unknown ids become UNSPECIFIED_BASEFLOW. Dirty is true only when the id names this
        // method, for example None, matched without regard to case.
        setCurrentMethod(BaseflowMethod.fromName(id));
        setDirty(getCurrentMethod().equals(getMethod()));
        // Marks only the first unused EndBaseflow line as used. Other lines are left untouched,
        // and a block without one consumes nothing.
        for (ParsedLine line : commands) {
            if ((line.used == false) && (line.key.compareToIgnoreCase("EndBaseflow") == 0)) {
                line.used = true;
                break;
            }
        }
        return 0;
    }

    @Override
    protected void applyParameter(Parameter<?> p) {
        super.updateParameter(p);
    }

    @Override
    public List<ModelParameter> getInputs() {
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getOutputs() {
        return new ArrayList<>();
    }

    @Override
    public List<Parameter<?>> getParameterList() {
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getComponents() {
        return new ArrayList<>();
    }

    @Override
    public void setDefaultValue(HecDouble d) {

    }

    @Override
    public ParameterOwner transform(ModelParameter out) {
        return null;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> p) {
        // Returns a new empty value for any p, since this method stores none.
        return new hms.ParameterValue();
    }

    @Override
    public int setParameterValue(Parameter<?> p, HecDouble value) {
        return 0;
    }

    @Override
    public int getParameterCount() {
        return 0;
    }

}
