package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.util.ParsedLine;
import sediment.WaterProperties;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the sediment transport methods of a sediment basin.
 */
public abstract class SedimentTransport {

    private final SedimentBasin basin;
    private final List<SedimentMethodHolder> segments;
    /**
     * Set only by setEnabled and never read here; isDisabled always returns false.
     */
    private boolean enabled;

    /**
     * Constructor. Initializes the sediment transport.

     * @param owner    The parent basin.
     * @param stringIndex Index, not used.
     */
    SedimentTransport(final SedimentBasin owner, final int stringIndex) {
        this.basin = owner;
        this.segments = new ArrayList<>();
        this.enabled = false;
    }

    /**
     * Constructor. Used for copying an existing sediment transport method.
     *
     * @param original The sediment transport to copy.
     * @param target   The parent basin.
     */
    SedimentTransport(final SedimentTransport original, final SedimentBasin target) {
        this.basin = target;
        // Only the basin is taken from the target; the segments and enabled flag are not copied
        // from the original.
        this.segments = new ArrayList<>();
        this.enabled = false;
    }

    /**
     * Returns the method implemented by the sediment transport.
     *
     * @return The method of the sediment transport.
     */
    public abstract TransportMethod getMethod();

    /**
     * Checks the transport's parameters for errors.
     *
     * @param log The <code>MessageLog</code> error and warning log.
     * @return Number of encountered errors.
     */
    public abstract int checkErrors(MessageLog log);

    /**
     * Sets the index.
     *
     * @param entryIndex The index.
     */
    public abstract void setIndex(int entryIndex);

    /**
     * Loads the transport's parameter values from a collection of file lines.
     *
     * @param records Lines read from a file.
     */
    public abstract void loadRecords(final List<ParsedLine> records);

    /**
     * Computes sediment transport for the specified grain size.
     *
     * @param sediment        Context object for the calculation.
     * @param grainType       Grain size to compute the transport for.
     * @param area            Area of the context.
     * @param intervalSeconds Length of the interval in seconds.
     * @return Amount of sediment transported within the interval.
     */
    abstract double computeTransport(DepositionContext sediment, GrainSize grainType, double area, double intervalSeconds);

    /**
     * Adds a transport segment.
     *
     * @param child Transport segment to add.
     */
    void addSegment(final SedimentMethodHolder child) {
        // The list is guarded by its own monitor; getSegments returns a copy, so callers can
        // iterate while segments change.
        synchronized (this.segments) {
            this.segments.add(child);
        }
    }

    /**
     * Removes a transport segment.
     *
     * @param child Transport segment to remove.
     */
    void removeSegment(final SedimentMethodHolder child) {
        synchronized (this.segments) {
            this.segments.remove(child);
        }
    }

    /**
     * Returns a list of all transport segments attached to the sediment transport.
     *
     * @return A list of transport segments.
     */
    List<SedimentMethodHolder> getSegments() {
        List<SedimentMethodHolder> result;
        synchronized (this.segments) {
            result = new ArrayList<>(this.segments);
        }

        return result;
    }

    /**
     * Sets whether the transport is enabled.
     *
     * @param active <code>True</code> to enable the transport; otherwise, <code>false</code>.
     */
    public void setEnabled(final boolean active) {
        this.enabled = active;
    }

    /**
     * Writes the transport method to a summary.
     *
     * @param writer Printer used to write the summary.
     */
    public void writeSummary(final PrintWriter writer) {
        writer.println("     Sediment Transport Potential: " + getMethod());
    }

    /**
     * Returns the parent basin.
     *
     * @return The parent basin.
     */
    SedimentBasin getBasinTarget() {
        return this.basin;
    }

    /**
     * Computes the water viscosity at the context's temperature.
     *
     * @param sediment deposition context object for the calculation
     * @return The water viscosity.
     */
    double computeDiameterFactor(final DepositionContext sediment) {
        // The value returned here is the water viscosity at the context temperature, passed on as
        // the diameter factor.
        double temperatureC = sediment.getTemperature();
        return WaterProperties.viscosity(temperatureC);
    }

    /**
     * Returns <code>false</code>.
     *
     * @return <code>false</code>.
     */
    boolean isDisabled() {
        return false;
    }

    /**
     * Multiplies the transport ({@link SedimentTransport#computeTransport(DepositionContext,
     * GrainSize, double, double)}) by the context's scale factor ({@link DepositionContext#getScaleFactor()}).
     *
     * @param sediment        Context object for the calculation.
     * @param grainType       Grain size to compute the transport for.
     * @param intervalSeconds Length of the interval in seconds.
     * @return The scaled transport.
     */
    double computeScaled(final DepositionContext sediment, final GrainSize grainType, final double intervalSeconds) {
        // The area is taken from the context rather than passed in, and the result is multiplied
        // by the context scale factor.
        double unscaled = this.computeTransport(sediment, grainType, sediment.getArea(), intervalSeconds);
        double scale = sediment.getScaleFactor();
        return unscaled * scale;
    }
}
