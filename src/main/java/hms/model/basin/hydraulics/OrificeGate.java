/*
 * Gate operation for a channel structure: update copies the channel's coefficients, invert
 * elevation and width into inherited fields, and the two flow hooks turn a gate control value and
 * heads into discharge using those fields. update must run before either flow method, which read
 * only those fields. readParameters and writeOutput read and write the gate-control block, and
 * validate reports a gate that has no element.
 */
package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.Reservoir;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class OrificeGate extends AbstractGateOperation {

    /**
     * Creates a new instance with a fixed opening gate control.
     *
     * @param owner Control structure containing gate
     */
    public OrificeGate(BasinElement owner) {
        super(owner);
        // A new gate starts with a fixed-opening control.
        changeControlType(GateControlMethod.FIXED_OPENING);
    }
    
    public OrificeGate(OrificeGate copy, BasinElement owner) {
        super(copy, owner);
    }

    

    public int validate() {
        int count = 0;
        // A missing element is reported once against the reservoir, using the structure number
        // from the settings, and counts as one error; otherwise the element's own validation count
        // is returned.
        if (getElement() == null) {
            BasinElement el = getSettings();
            Reservoir rv = getBasin();
            Object[] args = {Integer.toString(el.getStructureNumber()), rv.getName()};
            rv.notifyError(
              46190, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        } else {
            count += getElement().validate();
        }
        return count;
    }


    /**
     * Uses parameters to calculate general gate flow characteristics and
     * set global fields used to calculate free and submerged flows.
     */
    @Override
    public void update() {
        ChannelElement channel = getChannel();
        width = channel.getGateCoefficient().getHecDouble().value();
        coefficient = channel.getOrificeCoefficient().getHecDouble().value();
        baseRate = channel.getWeirCoefficient().getHecDouble().value();

        elevation = getChannel().getInvertElev().getSiValue().value();
        scale = getChannel().getWidth().getSiValue().value();
        factor = 1.0;
        // The element is refreshed only after every field has been assigned.
        getElement().refresh();
    }
    
    private ChannelElement getChannel() {
        return (ChannelElement)structure;
    }

    @Override
    protected double computeFreeFlow(
        double control, double head, double cFlow) {
        // Discharge through gate is a function of the gate position.  If the
        // gate is fully closed, discharge is zero.
        double flow = 0.0;
        // Flow is zero unless head is positive. Example: control 0.5, width 1, scale 2, cFlow 0.6
        // and head 4 give 0.5 × 1 × 2 × 0.6 × 4.42869 × 2 ≈ 5.314.
        if (head > 0.0) {
            flow = control * width * scale * cFlow * 4.42869 * Math.sqrt(head);
        }
        return flow;
    }


    @Override
    protected double computeSubmergedFlow(
        double control, double inHead, double outHead) {
        double head = inHead-elevation;
        double gMult = 1.0;
        // With no opening, head is measured from the stored elevation and gMult stays 1; with an
        // opening, head is inHead minus outHead and gMult shrinks as the control grows, e.g. about
        // 0.95 at 0.25 and 0 at 1 or more.
        if (control > 0) {
            gMult = Math.pow(1.0-Math.pow(Math.min(control, 1.0),1.5), 0.385);
            head = inHead - outHead;
        }
        double discharge = baseRate * gMult * scale * Math.pow(head, 1.5);
        return discharge;
    }

     public void readParameters(List<ParsedLine> parsedLines) {
        for (ParsedLine parsedLine: parsedLines) {
            if (parsedLine.used) {
                continue;
            }
            // The gate control reads its settings from the same list, and any lines it marks used
            // are then skipped by this loop; EndGate ends the block.
            if (parsedLine.key.equalsIgnoreCase("GateControl")) {
                parsedLine.used = true;
                GateControlMethod gct =
                    GateControlMethod.fromInternalName(parsedLine.value);
                changeControlType(gct);
                if (gateControl != null) {
                    gateControl.readParameters(parsedLines);
                }
            } else if (parsedLine.key.equalsIgnoreCase("EndGate")) {
                parsedLine.used = true;
                break;
            }
        }
    }

    
    /**
     * Writes orifice gate parameters.
     *
     * @param writer Output writer
     */
    public void writeOutput(PrintWriter writer) {
        writer.println("     Orifice Gate: ");
        if (gateControl != null) {
            gateControl.writeReport(writer);
        }
        writer.println("     End Gate:");
    }
}
