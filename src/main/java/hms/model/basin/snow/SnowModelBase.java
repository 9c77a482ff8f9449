package hms.model.basin.snow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Base class for snow-pack models.
 */
public abstract class SnowModelBase implements ElementSet {
    private SnowMethod snowPackType;
    private boolean flagSet;

    protected SnowModelBase() {
        // The type stays UNDEFINED until a reader such as findIndex sets it from a label.
        snowPackType = SnowMethod.UNDEFINED;
        flagSet = false;
    }

    /**
     * Returns the related Subbasin.
     * @return subbasin
     */
    protected abstract Subbasin getBasin();

    @Override
    public void writeTo(PrintWriter wr) {
        wr.println("      Snow Pack: " + getMethod().toString());
    }

    protected SnowMethod getType() {
        return snowPackType;
    }

    protected void setType(SnowMethod snowPackType) {
        this.snowPackType = snowPackType;
    }

    protected void setFlagSet(boolean f) {
        flagSet = f;
    }

    /** True once the pack's initial state was read or set. */
    protected boolean isInitialized() {
        return flagSet;
    }

    /**
     * Marks every unused line up to and including EndSnowPack as used, so later scans skip them.
     * Without that terminator, all remaining lines are consumed. The flag is then cleared.
     */
    protected void applyEndRecords(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("EndSnowPack")) {
                line.used = true;
                break;
            }
            line.used = true;
        }
        setFlagSet(false);
    }

    @Override
    public void setTemperatureInput(TimeStep currentTimeStep) {
    }

    /**
     * Calls Subbasin method 'reportError(...)'.
     *
     * @param cd the code
     * @param args the arguments
     * @param level the error level
     * @param destination the error destination
     * @see hms.model.basin.Subbasin#reportError(int, Object[], ErrorLevel, ErrorDestination)
     */
    protected void notifyBasinError(int cd, Object[] args, ErrorLevel level, ErrorDestination destination) {
        getBasin().reportError(cd, args, level, destination);
    }
}
