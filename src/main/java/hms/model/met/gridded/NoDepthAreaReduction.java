package hms.model.met.gridded;

import hms.MessageLog;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/** Depth-area reduction of type NONE. 
 * This type performs no reduction of the flows.
 */
public class NoDepthAreaReduction extends DepthAreaMethod {
    public NoDepthAreaReduction(PrecipMethod n) {
        super(n);
    }
    @Override
    public DepthAreaMethodType getReduction() {
        return DepthAreaMethodType.NONE;
    }
    /** Returns the same value as passed in.
     * @param durations unused
     * @param flows are returned.
     * @return the depth values passed in.
     */
    @Override
    public double[] compute(double[] durations, double[] flows) {
        // Returns the same array, not a copy, so any change the caller makes also changes the
        // input.
        return flows;
    }
    
    @Override public void writeOutput(PrintWriter writer) {
        writer.println("     Depth-Area Reduction Method: " + getReduction());
    }
    @Override public void readParams(List<ParsedLine> lines) {
    }
    @Override public int getIndex(MessageLog log) {
        return 0;
    }
    @Override
    boolean isValid() {
        // Reports active even though it makes no change to the depths.
        return true;
    }    
}
