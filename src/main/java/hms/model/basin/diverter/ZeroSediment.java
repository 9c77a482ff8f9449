package hms.model.basin.diverter;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Sediment method of the ZERO type.
 */
public class ZeroSediment extends SedimentHandler {

    /**
     * Creates the sediment method for the given element.
     */
    public ZeroSediment(Diversion b) {
        super(b);
    }

    public ZeroSediment(SedimentHandler source, Diversion b) {
        super(source, b);
    }

    @Override
    public SedimentMethod getMethodType() {
        return SedimentMethod.ZERO;
    }


    /**
     * Performs updates to the diverter data that must be performed when the starting time step is advanced.
     *
     * @param aStep the time step that has just been stepped forward.
     */
    @Override
    public void setStep(int aStep) {}

    /**
     * Check that the parameters are valid. This method has no parameters, so no errors are reported.
     */
    @Override
    public int validate(MessageLog messages) {
        return 0;
    }

    @Override
    public void compute(TimeStep aStep) {
        ValueArray newValue = getBasinCatalog().readAssigned(aStep);
        ValueArray a2 = new ValueArray(getCatalog());
        DivertedSedimentSeries bCat = getBasinState();

        // Without basin state nothing is assigned, not even results or inflow.
        if (bCat == null) return;

        // State and inflow receive the values read for this step. Results get a new ValueArray
        // built from getCatalog().
        bCat.assign(aStep, newValue);
        getBasinResults().assign(aStep, a2);
        InflowSeriesSet inflowQuantity = basin.getSedimentVolumeSeries();
        if (inflowQuantity != null) {
            inflowQuantity.assign(aStep, newValue);
        }
    }


    @Override
    public void linkFrom(SedimentHandler source) {}

    /**
     * Mark the end line of the sediment method in the section as used.
     */
    @Override
    public void setRecords(List<ParsedLine> section) {
        for (ParsedLine l: section) {
            // Only the first unused EndSedimentMethod line is marked; any others are left for
            // later readers.
            if (!l.used && l.key.equalsIgnoreCase("EndSedimentMethod")) {
                l.used = true;
                break;
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        writer.println("     End Sediment Method: ");
    }


}
