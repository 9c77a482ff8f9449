/*
 * Runs Green-Ampt infiltration loss for one subbasin through a private simulation copy of the loss
 * state. initialize builds or refreshes that copy, either from a Green-Ampt parameter element or
 * from a gridded element sampled at the subbasin's grid cell. Every other method delegates to the
 * copy. The copy is null until initialize runs, so reset, setFlag, reporting, record reading and
 * storage must come after it.
 */
package hms.model.basin.loss;

import hms.model.ModelException;
import hms.model.basin.BasinBase;
import app.grid.GridCell;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class GreenAmptLoss extends LossMethodBase {
    private EnergyBudgetLossRate state;

    public GreenAmptLoss(BasinBase subbasin) {
        super(subbasin);
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.GREEN_AMPT;
    }

    @Override
    public int initialize(HydrologyEvent element) {
        LossMethod method = element.getLossMethod();
        int ret;
        switch (method) {
            case GRIDDED_GREEN_AMPT -> ret = this.initFromGriddedGreenAmpt((GriddedGreenAmptLoss)element);
            case GREEN_AMPT -> ret = this.initFromGreenAmpt((EnergyBudgetLossRate)element);
            default -> throw new IllegalArgumentException("Loss rate method: " + method);
        }
        return ret;
    }

    private int initFromGreenAmpt(EnergyBudgetLossRate element) {
        // The first call builds a copy marked as a simulation copy; later calls copy new values
        // into the same object. Always returns 0.
        int ret = 0;
        if (this.state == null) {
            this.state = new EnergyBudgetLossRate(element, element.getBasin());
            this.state.setSimulationCopy(true);
        } else {
            this.state.copyFrom(element);
        }
        return ret;
    }

    private int initFromGriddedGreenAmpt(GriddedGreenAmptLoss element) {
        // Rebuilds the state on every call and releases any previous one first. Each value is read
        // for this subbasin's grid cell and, except impervious, scaled by the state's matching
        // ratio field. For example, a cell conductivity of 2.0 with conductivityRatio 1.5 sets
        // 3.0. An invalid value makes the result -1, but its setter still runs.
        GridCell grid;
        int ret = 0;
        if (this.state != null) {
            this.state.release();
            this.state = null;
        }
        this.state = new EnergyBudgetLossRate(element.getBasin());
        this.state.setSimulationCopy(true);
        this.state.setInitialVariable(element.getInitialVariable());
        this.state.setCapillarityMethod(element.getPotentialType());
        grid = this.basin.getGridCell();
        if (element.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
            double moistureDeficit = element.getMoistureDeficitValue(grid);
            if (!FileUtil.isValid(moistureDeficit)) {
                ret = -1;
            }
            this.state.setMoistureDeficit(moistureDeficit * this.state.moistureDeficitRatio);
        } else {
            double initialContent = element.getInitialContentValue(grid);
            if (!FileUtil.isValid(initialContent)) {
                ret = -1;
            }
            this.state.setInitialContent(initialContent * this.state.initialContentRatio);
            double saturatedContent = element.getMaximumContentValue(grid);
            if (!FileUtil.isValid(saturatedContent)) {
                ret = -1;
            }
            this.state.setSaturatedContent(saturatedContent * this.state.saturatedContentRatio);
        }
        double conductivity = element.getConductivityValue(grid);
        if (!FileUtil.isValid(conductivity)) {
            ret = -1;
        }
        this.state.setConductivity(conductivity * this.state.conductivityRatio);
        // Suction is read only for the suction method. Sorptivity throws ModelException, and any
        // other capillarity type sets neither.
        if (element.getPotentialType() == CapillarityMethod.SUCTION) {
            double suction = element.getSuctionValue(grid);
            if (!FileUtil.isValid(suction)) {
                ret = -1;
            }
            this.state.setSuction(suction * this.state.suctionRatio);
        } else if (element.getPotentialType() == CapillarityMethod.SORPTIVITY) {
            throw new ModelException("Cannot use SORPTIVITY method for Gridded Green Ampt method");
        }
        double impervious = element.getImperviousValue(grid);
        if (!FileUtil.isValid(impervious)) {
            ret = -1;
        }
        this.state.setImpervious(impervious);
        // The remaining settings are copied only when every grid value was valid.
        if (ret < 0) {
            return ret;
        }
        this.state.setPercentType(element.getVariationType());
        this.state.setPercentName(element.getVariationName());
        return ret;
    }

    @Override
    public BasinSimulation getAccount() {
        return this.state;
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
            ret = this.state.readRecord(line.value, lines);
            line.used = true;
        }
        return ret;
    }

    @Override
    public double getStorage() {
        return this.state.getStorage();
    }
}
