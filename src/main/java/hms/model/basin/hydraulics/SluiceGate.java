/*
 * Sluice gate whose exponents and gate height are pinned to fixed values. The constructor sets
 * them, and copyFrom puts them back after copying the base state, so sluice gates differ only in
 * base-class settings. writeSummary adds nothing but the block terminator.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import java.io.PrintWriter;

public class SluiceGate
extends SpillwayGate {
    public SluiceGate(AbstractSpillway spillway) {
        super(spillway);
        // Exponents 0.0, 1.0 and 0.5 sum to 1.5, the same split RadialGate starts with; gate
        // height is set to 1.0.
        this.heightExponent.setValue(0.0, 1);
        this.upstreamHeadExponent.setValue(1.0, 1);
        this.downstreamHeadExponent.setValue(0.5, 1);
        this.gateHeight.setValue(1.0, 0);
    }

    public SluiceGate(SluiceGate original, AbstractSpillway spillway) {
        super(original, spillway);
    }

    @Override
    public GateType getType() {
        return GateType.SLUICE;
    }

    @Override
    public void writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        writer.println("     End Gate:");
    }

    @Override
    public void copyFrom(SpillwayGate src) {
        if (src instanceof SluiceGate) {
            super.copyFrom(src);
            // The base copy may bring over the source's exponents and height. Each is then reset
            // to its fixed value, and notifyReset runs only for a value that differed, so a source
            // already at these values causes no reset.
            HecDouble defaultValue = new HecDouble(0.0, 1);
            if (!this.heightExponent.getHecDouble().equals(defaultValue)) {
                this.heightExponent.setHecDouble(defaultValue);
                this.notifyReset();
            }
            if (!this.upstreamHeadExponent.getHecDouble().equals(defaultValue = new HecDouble(1.0, 1))) {
                this.upstreamHeadExponent.setHecDouble(defaultValue);
                this.notifyReset();
            }
            if (!this.downstreamHeadExponent.getHecDouble().equals(defaultValue = new HecDouble(0.5, 1))) {
                this.downstreamHeadExponent.setHecDouble(defaultValue);
                this.notifyReset();
            }
            if (!this.gateHeight.getHecDouble().equals(defaultValue = new HecDouble(1.0, 0))) {
                this.gateHeight.setHecDouble(defaultValue);
                this.notifyReset();
            }
        }
    }
}
