package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.HmsTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Evaporation method that computes no loss.
 */
public class ZeroEvaporation extends EvaporationMethod {
    /**
     * Creates a new item with the reservoir reference
     *
     * @param item The reservoir containing the loss
     */
    public ZeroEvaporation(Reservoir item) {
        super(item);
    }

    /**
     * Creates a new object and copies the details from the given settings
     *
     * @param source The item to copy details from
     * @param item   The object with the new details
     */
    public ZeroEvaporation(ZeroEvaporation source, Reservoir item) {
        super(source, item);
    }

    @Override
    public LossType getLossType() {
        return LossType.ZERO_EVAPORATION;
    }

    /**
     * Returns 0 for there is never an id.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Does nothing.
     *
     * @param id The id of the method record this references
     */
    @Override
    public void setIndex(int id) {
    }

    /**
     * Does nothing, there is no evaporation.
     *
     * @param time  The simulation context to use
     * @param stage The water stage for which to calculate
     */
    @Override
    public void applyEvaporation(TimeStep time, double stage) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void setSeriesValues(String sup, String unit, String data) {
    }

    /**
     * No series are kept, so there is nothing to fill.
     */
    @Override
    public void fillSeries(LocalDateTime start, LocalDateTime end, int interval) {
    }

    @Override
    public List<HmsTimeSeries> getTimeSeriesList() {
        // A new empty list on every call, so a caller's changes to it never reach this method.
        return new ArrayList<>();
    }

    @Override
    public double computeLoss(double dt, double v) {
        // No loss for any interval or volume, including zero or negative values.
        return 0;
    }

    @Override
    public void copyFrom(BasinMethod source) {
    }

    /**
     * Marks the first unused end line as used; there is nothing else to set.
     *
     * @param record The parsed lines
     */
    @Override
    public void readCommands(List<ParsedLine> record) {
        // Only the first unused end line is consumed, so end lines of later records stay
        // available.
        int size = record.size();
        for (int i = 0; i < size; i++) {
            ParsedLine item = (record.get(i));
            if (!item.used && item.key.equalsIgnoreCase("EndEvaporation")) {
                item.used = true;
                break;
            }
        }
    }

    /**
     * Writes the super class's details and the end line.
     *
     * @param writer The writer to use
     */
    @Override
    public void writeDetails(PrintWriter writer) {
        // The end line written here is the one readDetails consumes.
        super.writeDetails(writer);
        writer.println("     End Evaporation:");
    }
}
