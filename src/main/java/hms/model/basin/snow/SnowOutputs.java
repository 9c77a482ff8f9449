package hms.model.basin.snow;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time handler of a snow method: gathers the cells the subbasin runner hands over during a
 * step and, when the step ends, writes the area-weighted melt of their snow packs to the method's
 * output series and their snow water equivalent at the start and end of the step to its SWE series.
 */
class SnowOutputs extends SnowComponentBase {

    private final ElementState owner;
    private final List<BasinQuantities> items = new ArrayList<>();
    private double sumWeight;
    private double sumMelt;
    private double sumSwe;
    private double sumSweAfter;

    SnowOutputs(ElementState owner) {
        this.owner = owner;
    }

    @Override
    void addItem(BasinQuantities quantity) {
        items.add(quantity);
        ElementSet pack = quantity.getElementSet();
        if (pack != null) {
            sumSwe += quantity.getArea() * pack.getSwe();
        }
    }

    /** A new step starts: the sums are emptied. */
    @Override
    void addChange(TimeStep tstep) {
        sumWeight = 0.0;
        sumMelt = 0.0;
        sumSweAfter = 0.0;
    }

    @Override
    void clearAll() {
        items.clear();
        sumWeight = 0.0;
        sumMelt = 0.0;
        sumSwe = 0.0;
        sumSweAfter = 0.0;
    }

    /** A cell is finished: its pack's melt over the step joins the sums, weighted by the cell's area. */
    @Override
    void removeItem(BasinQuantities quantity) {
        if (!items.remove(quantity)) {
            return;
        }
        ElementSet pack = quantity.getElementSet();
        if (pack == null) {
            return;
        }
        double weight = quantity.getArea();
        sumWeight += weight;
        sumMelt += weight * pack.getAccumulatedInterception();
        sumSweAfter += weight * pack.getSwe();
    }

    /**
     * The step is finished: the weighted melt is stored at the end of the step, the weighted SWE
     * at its start and its end, and the method gathers its cells' values.
     */
    @Override
    void removeChange(TimeStep step) {
        if (sumWeight > 0.0) {
            owner.getOutputSeries().setValueAfter(step, sumMelt / sumWeight);
            owner.getInputSeries().setValue(step, sumSwe / sumWeight);
            owner.getInputSeries().setValueAfter(step, sumSweAfter / sumWeight);
        }
        owner.computeOutputs(step);
    }
}
