/*
 * Runs initial-and-constant loss for one subbasin by delegating to a simulation copy of the loss
 * state. initialize creates or refreshes that copy and must run before the other calls.
 */
package hms.model.basin.loss;

import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class InitialConstantLoss
extends LossMethodBase {
    private InitialConstantState state;

    public InitialConstantLoss(BasinBase subbasin) {
        super(subbasin);
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.INITIAL_CONSTANT;
    }

    @Override
    public BasinSimulation getAccount() {
        return this.state;
    }

    @Override
    public int initialize(HydrologyEvent element) {
        int ret = 0;
        if (this.state == null) {
            this.state = new InitialConstantState((InitialConstantState)element, element.getBasin());
            this.state.setSimulating(true);
        } else {
            this.state.copyFrom(element);
        }
        return ret;
    }

    @Override
    public void reset() {
        this.state.reset();
    }

    @Override
    public void setFlag(boolean active) {
        this.state.setActive(active);
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        return this.state.printReport(writer);
    }

    @Override
    public int applyLossRecords(List<ParsedLine> lines) {
        int ret = -1;
        for (ParsedLine line : lines) {
            if (line.used || !line.key.equalsIgnoreCase("Loss")) continue;
            ret = this.state.readParameters(line.value, lines);
            line.used = true;
        }
        return ret;
    }

    @Override
    public double getStorage() {
        return this.state.getStorage();
    }
}
