package hms.model.basin.snow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinBase;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Per-cell snow model; create picks the implementation from the snow method.
 */
public interface SnowCellModel
{
    public void dispose();

    /**
     * Sets the internal parameters for the cell from an object representing the parameters for the
     * model as a whole.
     * 
     * @param modelData Model parameters for the snow method of this cell
     */
    public void setParameters(ElementState modelData);

    /**
     * Gets the internal state data for this grid cell.
     */
    public ElementSet getState();

    /** The cell's snow pack, as the basin's cells ask for it. */
    public default ElementSet getElementSet() {
        return getState();
    }

    /**
     * Writes summary information for this snow model.
     * 
     * @param p PrintWriter to write to
     * @return Zero
     */
    public int writeSummary(PrintWriter p);

    /**
     * Reads initial value data from the argument list, up to and including the EndGridCellSnow
     * line.
     * 
     * @param list List of key/value lines
     */
    public int processInitialValues(List<ParsedLine> list);

    /**
     * Creates an instance of the appropriate cell model for the snow method of the given
     * parameters.
     * 
     * @param snowModel the snow model for this cell
     * @param basin the basin for this cell
     */
    public static SnowCellModel create(ElementState snowModel, BasinBase basin)
    {
        // Methods not listed below are reported with message 44857 and raise
        // IllegalArgumentException, so create never returns null.
        SnowCellModel cm = null;
        SnowMethod method = snowModel.getElementType();
        switch (method) {
            // Plain and gridded variants of one method share the same cell class.
            case TEMPERATURE_INDEX:
            case GRIDDED_TEMPERATURE_INDEX:
                cm = new GridCellTemperatureIndex(basin);
                break;
            case ENERGY_BUDGET:
            case GRIDDED_ENERGY_BUDGET:
                cm = new GridCellEnergyBudget(basin);
                break;
            case GRIDDED_HYBRID:
                cm = new GridCellHybrid(basin);
                break;
            case NONE:
                cm = new GridCellNone(basin);
                break;
            default:
                Object[] args = new Object[] { method.toString() };
                ErrorProcessor.notifyError(
                        44857, args,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                String message = ErrorProcessor.getMessage(44857, args);
                throw new IllegalArgumentException(message);
        }

        return cm;
    }
}
