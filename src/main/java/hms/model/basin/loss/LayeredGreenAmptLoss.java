/*
 * Runs layered Green-Ampt loss for one subbasin through a simulation copy of the layered state.
 * initialize creates that copy on first use and refreshes it on later calls. Loss volume, storage,
 * seepage and per-layer values are all read from the copy, so they need initialize to run first.
 */
package hms.model.basin.loss;

import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class LayeredGreenAmptLoss
extends LossMethodBase {
    private LayeredGreenAmpt state;

    public LayeredGreenAmptLoss(BasinBase subbasin) {
        super(subbasin);
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.LAYERED_GREEN_AMPT;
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
            ret = this.state.readParameters(line.value, lines);
            line.used = true;
        }
        return ret;
    }

    @Override
    public int initialize(HydrologyEvent element) {
        LossMethod method = element.getLossMethod();
        switch (method) {
            case LAYERED_GREEN_AMPT: {
                return this.initFromLayered((LayeredGreenAmpt)element);
            }
        }
        throw new IllegalArgumentException("Loss rate method: " + method);
    }

    private int initFromLayered(LayeredGreenAmpt element) {
        int ret = 0;
        if (this.state == null) {
            this.state = new LayeredGreenAmpt(element, element.getBasin());
            this.state.setSimulating(true);
        } else {
            this.state.copyFrom(element);
        }
        return ret;
    }

    @Override
    public double getLossVolume() {
        return this.state.getTotalLoss();
    }

    @Override
    public double getPercolationRate() {
        this.percolationRate = this.state.getSeepage();
        return super.getPercolationRate();
    }

    @Override
    public double getStorage() {
        return this.state.getStorage();
    }

    /**
     * Returns the layer saturation reported by the state.
     */
    public double getLayerDepth(int layer) {
        return this.state.getLayerSaturation(layer);
    }

    public double getLayerStorage(int layer) {
        return this.state.getLayerStorage(layer);
    }
}
