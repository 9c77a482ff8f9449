package hms.model.basin.diverter;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.Parameter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The none diverter diverts no flow; the whole inflow passes through at every time step.
 */
public class NoneDiverter extends DiversionFlowEvent {
    /**
     * Create a blank none diverter.
     * 
     * @param diversion
     *            diversion element associated with this distributor.
     */
    public NoneDiverter(Diversion diversion) {
        super(diversion);
    }

    /**
     * This constructor builds a diversion element from another diversion element of the same type.
     * 
     * @param source
     *            - diversion object to serve as data source
     * @param basin
     *            - basin to associate with the diversion element.
     */
    public NoneDiverter(DiversionFlowEvent source,
            Diversion basin) {
        super(
                source,
                basin);
    }

    @Override
    public DiversionCapEvent getType() {
        return DiversionCapEvent.NONE;
    }

    @Override
    public void setPrecision(int precision) {
        super.setPrecision(precision);
    }

    /**
     * None diverter has no specific parameters that need to be validated.
     */
    @Override
    public int validate() {
        // Only the base-class checks apply; the count is returned unchanged.
        int size = super.validate();
        return size;
    }

    /**
     * This method has nothing to perform.
     * 
     * @param source
     *            - diverter to read values from
     */
    @Override
    public void copyFrom(DiversionFlowEvent source) {
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void update(TimeStep time,
            boolean updateFirstTimeStep) {
        // On the first step only, this warns with 42815 when the section type read from the file
        // is not NONE.
        if (updateFirstTimeStep && (this.getCurrentType() != this.getType())) {
            Object[] args = new Object[2];
            args[0] = getCurrentType()
                    .getDisplayName();
            args[1] = this.getBasin()
                    .getName();

            this.notifyError(
                    42815,
                    args,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public void computeStep(TimeStep time) {
        // The whole inflow is passed on and nothing is diverted. Unlike the constant diverter,
        // there is no check for the missing-value marker here, so any value from valueAt passes
        // through unchanged.
        final double upstreamFlow = getContext().getValueAfter(time);
        this.setRemaining(upstreamFlow);
        this.setDiverted(0.0);
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        writer.println("  End Diverter:");
        return 0;
    }

    /**
     * A matching section consumes only its EndDiverter line and marks the diverter active. A
     * section of any other type has all its records consumed. This always returns 0.
     */
    @Override
    public int parseSection(String key,
            List<ParsedLine> records) {
        this.setCurrentType(DiversionCapEvent.fromLabel(key));
        if (this.getCurrentType()
                .equals(this.getType())) {
            for (ParsedLine line : records) {
                if (!line.used && (line.key.compareToIgnoreCase(
                        "EndDiverter"))==0)
                {
                    line.used = true;
                    break;
                }
            }
            this.setActive(true);
        }
        else {
            this.consumeRecords(records);
        }

        return 0;
    }

    @Override
    public void printDetails(PrintWriter out) {
        super.printDetails(out);
        out.println("     End Diverter:");
    }

    @Override
    protected void notifyChange(Parameter<?> param) {
        super.propagate(param);
    }

}
