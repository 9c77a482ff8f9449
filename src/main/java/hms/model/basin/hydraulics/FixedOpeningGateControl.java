/*
 * Gate control that holds one constant opening for a reservoir structure. The opening lives in a
 * ParameterValue that is set from project file lines, user text or another control. Each change
 * resets the structure, updates every observer and passes the new parameters to GateFlowListener
 * observers. refresh copies the SI value into a cached double, which getValueAt returns for any
 * time, so refresh must run after a change before simulation reads the opening.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.basin.Reservoir;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

public class FixedOpeningGateControl
extends HydraulicElement {
    private final ParameterValue gateParams;
    /**
     * Cached SI opening, filled only by refresh; the copy constructor leaves it at 0 until refresh
     * runs.
     */
    private double opening;

    public FixedOpeningGateControl(AbstractGateOperation operation) {
        super(operation);
        this.gateParams = new ParameterValue(ParameterKind.GATE_OPENING, operation.getBasin().getUnitSystem());
    }

    public FixedOpeningGateControl(FixedOpeningGateControl other, AbstractGateOperation operation) {
        super(operation);
        this.gateParams = new ParameterValue(other.gateParams);
    }

    @Override
    public GateControlMethod getControlMethod() {
        return GateControlMethod.FIXED_OPENING;
    }

    @Override
    public void refresh() {
        double value;
        if (this.opening != (value = this.getGateParameters().getSiValue().value())) {
            this.opening = value;
        }
    }

    @Override
    public int validate() {
        int ret = 0;
        Object[] args = new Object[3];
        HydraulicStructure owner = this.getStructure();
        Reservoir reservoir = this.getBasin();
        SpillwayGate gate = null;
        if (owner instanceof SpillwayGate) {
            gate = (SpillwayGate)owner;
        }
        if (gate != null) {
            args[0] = Integer.toString(owner.getIndex());
            args[1] = Integer.toString(gate.getSpillway().getStructureNumber());
        } else {
            args[1] = Integer.toString(owner.getSettings().getStructureNumber());
        }
        args[2] = reservoir.getName();
        if (this.getGateParameters().isDefined()) {
            if (this.getGateParameters().checkRange() != 0) {
                if (gate != null) {
                    reservoir.addMessage(42951, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else if (owner.getSettings() instanceof ChannelElement) {
                    reservoir.addMessage(42953, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
                ++ret;
            }
        } else {
            if (gate != null) {
                reservoir.addMessage(42950, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if (owner.getSettings() instanceof ChannelElement) {
                reservoir.addMessage(42952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            ++ret;
        }
        return ret;
    }

    public synchronized ParameterValue getGateParameters() {
        return this.gateParams;
    }

    public ParameterValue snapshotListeners() {
        return getGateParameters();
    }

    @Override
    public void setOpening(int value) {
        this.gateParams.setUnitSystem(value);
    }

    @Override
    public void copyFrom(HydraulicElement element) {
        if (element instanceof FixedOpeningGateControl) {
            FixedOpeningGateControl other = (FixedOpeningGateControl)element;
            this.setOpeningValue(other.getGateParameters().getHecDouble());
        }
    }

    @Override
    public double getValueAt(LocalDateTime time) {
        return this.opening;
    }

    @Override
    double getDerivativeAt(LocalDateTime time) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readParameters(List<ParsedLine> lines) {
        ParameterValue parsed = new ParameterValue();
        String key = null;
        for (ParsedLine line : lines) {
            if (line.used) continue;
            key = line.key;
            if (key.compareToIgnoreCase("GateOpening") == 0) {
                parsed.parse(line.value, 2);
                this.setOpeningValue(parsed.getHecDouble());
                line.used = true;
                continue;
            }
            if (key.compareToIgnoreCase("EndGateControl") != 0) continue;
            line.used = true;
            break;
        }
    }

    @Override
    public void writeReport(PrintWriter writer) {
        writer.println("     Gate Control: " + this.getControlMethod().toString());
        writer.println("     Gate Opening: " + this.gateParams.format(2));
        writer.println("     End Gate Control:");
    }

    public synchronized int setOpeningFromText(String newOpenString) {
        // Returns 0 without any change when the text matches the current value's string, ignoring
        // case. Otherwise it parses with the project's decimal separator mode, propagates even if
        // parsing reported a problem, and returns the parse result.
        int ret = 0;
        if (this.gateParams.toString().compareToIgnoreCase(newOpenString) == 0) {
            return ret;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        ret = this.gateParams.parse(newOpenString, separator);
        this.propagateParameters(this.gateParams);
        return ret;
    }

    private synchronized void setOpeningValue(HecDouble aHecDouble) {
        // Skips both the set and the propagation when the stored value already matches.
        if (FileUtil.isSame(this.gateParams, aHecDouble)) {
            return;
        }
        this.gateParams.set(aHecDouble);
        this.propagateParameters(this.gateParams);
    }

    private void propagateParameters(ParameterValue parameters) {
        // The structure reset and the observer updates happen before GateFlowListener observers
        // receive the new parameters.
        this.updateAll();
        this.getListeners().stream().filter(GateFlowListener.class::isInstance).map(GateFlowListener.class::cast).forEach(listener -> listener.applyParameters(parameters));
    }
}
