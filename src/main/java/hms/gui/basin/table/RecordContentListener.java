/*
 * Mirrors a BasinContext's parameter changes into a SmithParlangeRecord. Each callback turns the
 * new ParameterValue into its string form and passes it to the matching record setter, which fires
 * a property change to the table. The record creates one of these in its constructor and detaches
 * it in refresh.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.ParameterValue;
import hms.model.basin.loss.BasinContext;
import hms.model.basin.loss.BasinStateListener;

class RecordContentListener extends BasinStateListener {
    final SmithParlangeRecord owner;

    RecordContentListener(SmithParlangeRecord left, BasinContext right) {
        super(right);
        this.owner = left;
    }

    @Override
    public void onInitialContentChanged(ParameterValue newValue) {
        owner.setInitialContent(newValue.toString());
    }

    @Override
    public void onResidualContentChanged(ParameterValue newValue) {
        owner.setResidualContent(newValue.toString());
    }

    @Override
    public void onSaturatedContentChanged(ParameterValue newValue) {
        owner.setSaturatedContent(newValue.toString());
    }

    @Override
    public void onBubblingPressureChanged(ParameterValue newValue) {
        owner.setBubblingPressure(newValue.toString());
    }

    @Override
    public void onPoreDistributionChanged(ParameterValue newValue) {
        owner.setPoreDistribution(newValue.toString());
    }

    @Override
    public void onSaturatedConductivityChanged(ParameterValue newValue) {
        owner.setSaturatedConductivity(newValue.toString());
    }

    @Override
    public void percentImperviousAreaChanged(ParameterValue newValue) {
        owner.setPercentImperviousArea(newValue.toString());
    }

    @Override
    public void onMessage(String newValue) {
        // A null or empty gage name is shown as the no-name label; SmithParlangeRecord.dispose
        // turns that label back into an empty string before writing it to the model.
        String temp = newValue;
        if (temp == null || temp.isEmpty()) {
            temp = Messages.getString("Global_SmithParlange_TableNoName");
        }
        owner.setTemperatureGageName(temp);
    }

    @Override
    public void onBetaZeroChanged(ParameterValue newValue) {
        owner.setBetaZero(newValue.toString());
    }
}
