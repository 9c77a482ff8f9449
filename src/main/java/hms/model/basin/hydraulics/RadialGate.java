/*
 * Radial gate model that keeps a trunnion height and three exponents in fields inherited from
 * SpillwayGate, reads and writes them as keyed text, and checks them. Each value has a public
 * string setter for edits and a private HecDouble setter used by copyFrom and readProperties. Both
 * kinds of setter skip unchanged input and otherwise go through one of four notify methods. Each
 * notify method calls notifyReset and then tells the gate's GateObserver listeners which value
 * changed. validateGate adds the four parameter checks, and the rule that the three exponents sum
 * to 1.5, to the base checks.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class RadialGate
extends SpillwayGate {
    public RadialGate(AbstractSpillway spillway) {
        super(spillway);
        // The defaults give 0.0 + 1.0 + 0.5 = 1.5, so a new gate passes the exponent-sum check in
        // validateGate.
        this.heightExponent.setValue(0.0, 1);
        this.upstreamHeadExponent.setValue(1.0, 1);
        this.downstreamHeadExponent.setValue(0.5, 1);
    }

    /**
     * Copy constructor that leaves all copying to the base class, since this class declares no
     * fields of its own.
     */
    public RadialGate(RadialGate other, AbstractSpillway spillway) {
        super(other, spillway);
    }

    @Override
    public GateType getType() {
        return GateType.RADIAL;
    }

    @Override
    public void copyFrom(SpillwayGate src) {
        // Only another RadialGate is copied; any other gate type leaves this gate untouched. After
        // the base copy, each value goes through its private setter, so only values that differ
        // trigger a reset and a callback.
        if (src instanceof RadialGate) {
            super.copyFrom(src);
            RadialGate rgate = (RadialGate) src;
            this.applyHeadExponent(rgate.getHeadExponent().getHecDouble());
            this.applyOpeningExponent(rgate.getOpeningExponent().getHecDouble());
            this.setNumberGates(rgate.getTrunnionExponent().getHecDouble());
            this.setGateWidth(rgate.getTrunnionHeight().getHecDouble());
        }
    }

    @Override
    public int validateGate() {
        // Starts from the base error count and adds one per failed check. Each of the four
        // parameters adds at most one error, either for being undefined or for failing its own
        // validate call.
        int errorCount = super.validateGate();
        Object[] args = new Object[3];
        args[0] = Integer.toString(this.getIndex());
        args[1] = Integer.toString(this.getSpillway().getStructureNumber());
        args[2] = this.getSpillway().getBasin().getName();
        if (!this.getTrunnionHeight().isDefined()) {
            this.getSpillway().getBasin().reportError(42930, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if (this.getTrunnionHeight().validate() != 0) {
            this.getSpillway().getBasin().reportError(42931, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        if (!this.getTrunnionExponent().isDefined()) {
            this.getSpillway().getBasin().reportError(42932, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if (this.getTrunnionExponent().validate() != 0) {
            this.getSpillway().getBasin().reportError(42933, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        if (!this.getOpeningExponent().isDefined()) {
            this.getSpillway().getBasin().reportError(42934, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if (this.getOpeningExponent().validate() != 0) {
            this.getSpillway().getBasin().reportError(42935, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        if (!this.getHeadExponent().isDefined()) {
            this.getSpillway().getBasin().reportError(42936, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if (this.getHeadExponent().validate() != 0) {
            this.getSpillway().getBasin().reportError(42937, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        // the three exponents must add up to 1.5
        if (this.getTrunnionExponent().isDefined() && this.getOpeningExponent().isDefined() && this.getHeadExponent().isDefined() && Math.abs(this.getTrunnionExponent().doubleValue() + this.getOpeningExponent().doubleValue() + this.getHeadExponent().doubleValue() - 1.5) > 1.0E-7) {
            this.getSpillway().getBasin().reportError(42938, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        return errorCount;
    }

    @Override
    public void readProperties(List<ParsedLine> lines) {
        // One ParameterValue is reused to parse every matched line, and its HecDouble goes to the
        // matching private setter.
        ParameterValue pval = new ParameterValue();
        for (ParsedLine line : lines) {
            // Lines already consumed elsewhere are skipped, and each line matched here is marked
            // used.
            if (line.used) continue;
            if (line.key.equalsIgnoreCase("TrunnionHeight")) {
                line.used = true;
                pval.parseValue(line.value, 2);
                this.setGateWidth(pval.getHecDouble());
                continue;
            }
            if (line.key.equalsIgnoreCase("TrunnionExponent")) {
                line.used = true;
                pval.parseValue(line.value, 2);
                this.setNumberGates(pval.getHecDouble());
                continue;
            }
            if (line.key.equalsIgnoreCase("OpeningExponent")) {
                line.used = true;
                pval.parseValue(line.value, 2);
                this.applyOpeningExponent(pval.getHecDouble());
                continue;
            }
            if (line.key.equalsIgnoreCase("HeadExponent")) {
                line.used = true;
                pval.parseValue(line.value, 2);
                this.applyHeadExponent(pval.getHecDouble());
                continue;
            }
            // Unknown keys are left unused. At EndGate the whole list is passed to
            // super.readProperties and the scan stops, so lines after it are not examined here.
            // Without an EndGate line, the base reader is not called.
            if (!line.key.equalsIgnoreCase("EndGate")) continue;
            super.readProperties(lines);
            break;
        }
    }

    @Override
    public void writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        // Appends the four radial values after the base summary, each formatted with format(2),
        // and closes the block with the End Gate line.
        writer.println("     Trunnion Height: " + this.gateHeight.format(2));
        writer.println("     Opening Exponent: " + this.upstreamHeadExponent.format(2));
        writer.println("     Trunnion Exponent: " + this.heightExponent.format(2));
        writer.println("     Head Exponent: " + this.downstreamHeadExponent.format(2));
        writer.println("     End Gate:");
    }

    /**
     * Returns 0 without parsing or notifying when the text already equals the current value's
     * string, ignoring case. Otherwise it parses with the project's decimal separator mode and
     * notifies observers whatever the parse gives. It then returns parseValue's status.
     */
    public int setTrunnionHeight(String th) {
        if (this.gateHeight.toString().compareToIgnoreCase(th) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int permission = this.gateHeight.parseValue(th, separator);
        this.notifyValueChanged(this.gateHeight);
        return permission;
    }

    /**
     * The early return on FileUtil.matchesRecordValue means an equal value fires no reset or
     * callback.
     */
    private void setGateWidth(HecDouble width) {
        if (FileUtil.matchesRecordValue(this.gateHeight, width)) {
            return;
        }
        this.gateHeight.setHecDouble(width);
        this.notifyValueChanged(this.gateHeight);
    }

    /**
     * Returns the field itself, so changes made through it bypass the setters and their
     * notifications.
     */
    public ParameterValue getTrunnionHeight() {
        return this.gateHeight;
    }

    /**
     * Same pattern as setTrunnionHeight, but observers get onTrunnionExponentChanged.
     */
    public int setTrunnionExponent(String th) {
        if (this.heightExponent.toString().compareToIgnoreCase(th) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int permission = this.heightExponent.parseValue(th, separator);
        this.notifyTargetChanged(this.heightExponent);
        return permission;
    }

    /**
     * HecDouble counterpart of setTrunnionExponent, with the same early return on a matching
     * value.
     */
    private void setNumberGates(HecDouble gates) {
        if (FileUtil.matchesRecordValue(this.heightExponent, gates)) {
            return;
        }
        this.heightExponent.setHecDouble(gates);
        this.notifyTargetChanged(this.heightExponent);
    }

    public ParameterValue getTrunnionExponent() {
        return this.heightExponent;
    }

    /**
     * Same pattern as setTrunnionHeight; observers get onOpeningExponentChanged.
     */
    public int setOpeningExponent(String th) {
        if (this.upstreamHeadExponent.toString().compareToIgnoreCase(th) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int permission = this.upstreamHeadExponent.parseValue(th, separator);
        this.notifyOpeningExponent(this.upstreamHeadExponent);
        return permission;
    }

    private void applyOpeningExponent(HecDouble exponent) {
        if (FileUtil.matchesRecordValue(this.upstreamHeadExponent, exponent)) {
            return;
        }
        this.upstreamHeadExponent.setHecDouble(exponent);
        this.notifyOpeningExponent(this.upstreamHeadExponent);
    }

    public ParameterValue getOpeningExponent() {
        return this.upstreamHeadExponent;
    }

    /**
     * Same pattern; observers get onHeadExponentChanged.
     */
    public int setHeadExponent(String th) {
        if (this.downstreamHeadExponent.toString().compareToIgnoreCase(th) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int permission = this.downstreamHeadExponent.parseValue(th, separator);
        this.notifyHeadExponent(this.downstreamHeadExponent);
        return permission;
    }

    private void applyHeadExponent(HecDouble exponent) {
        if (FileUtil.matchesRecordValue(this.downstreamHeadExponent, exponent)) {
            return;
        }
        this.downstreamHeadExponent.setHecDouble(exponent);
        this.notifyHeadExponent(this.downstreamHeadExponent);
    }

    public ParameterValue getHeadExponent() {
        return this.downstreamHeadExponent;
    }

    /**
     * notifyReset runs before any callback, as in the other three notify methods. Observers get a
     * new ParameterValue built from parm rather than the field itself. Listeners that are not
     * GateObserver instances are passed over.
     */
    private void notifyValueChanged(ParameterValue parm) {
        this.notifyReset();
        ParameterValue data = new ParameterValue(parm);
        this.copyListeners().stream().filter(GateObserver.class::isInstance).map(GateObserver.class::cast).forEach(l -> l.onTrunnionHeightChanged(data));
    }

    private void notifyTargetChanged(ParameterValue parm) {
        this.notifyReset();
        ParameterValue data = new ParameterValue(parm);
        this.copyListeners().stream().filter(GateObserver.class::isInstance).map(GateObserver.class::cast).forEach(l -> l.onTrunnionExponentChanged(data));
    }

    private void notifyOpeningExponent(ParameterValue parm) {
        this.notifyReset();
        ParameterValue data = new ParameterValue(parm);
        this.copyListeners().stream().filter(GateObserver.class::isInstance).map(GateObserver.class::cast).forEach(l -> l.onOpeningExponentChanged(data));
    }

    private void notifyHeadExponent(ParameterValue parm) {
        this.notifyReset();
        ParameterValue data = new ParameterValue(parm);
        this.copyListeners().stream().filter(GateObserver.class::isInstance).map(GateObserver.class::cast).forEach(l -> l.onHeadExponentChanged(data));
    }
}
