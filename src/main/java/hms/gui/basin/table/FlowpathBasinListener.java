package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TransformListener;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TransformOption;

/**
 * Copies model-side Clark changes into the row, including method, table name and option held by
 * the base row.
 */
class FlowpathBasinListener extends TransformListener {

    final FlowpathRow owner;

    FlowpathBasinListener(FlowpathRow owner, ClarkTransform m) {
        super(m);
        this.owner = owner;
    }

    /**
     * The row gets the method's name string, not the enum.
     */
    @Override
    public void methodChanged(TransformMethod method) {
        owner.setMethod(method.getName());
    }

    @Override
    public void tableNameChanged(String id) {
        owner.setTableName(id);
    }

    @Override
    public void flowpathLengthChanged(ParameterValue value) {
        owner.setFlowpathLength(value.toString());
    }

    @Override
    public void flowpathSlopeChanged(ParameterValue value) {
        owner.setFlowpathSlope(value.toString());
    }

    @Override
    public void resistanceCoefficientChanged(ParameterValue value) {
        owner.setResistanceCoefficient(value.toString());
    }

    @Override
    public void optionChanged(TransformOption option) {
        owner.setOption(option.getName());
    }
}
