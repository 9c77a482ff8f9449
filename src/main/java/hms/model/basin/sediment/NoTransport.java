/*
 * Implements the None sediment transport method: it finds no errors, reads no records and returns
 * zero transport for every grain size, area and interval. The basin, segment list and enabled flag
 * come from SedimentTransport.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.util.ParsedLine;

import java.util.List;

public class NoTransport extends SedimentTransport {

    /**
     * The int argument goes to the base constructor, which ignores it.
     */
    public NoTransport(final SedimentBasin shell, final int unused) {
        super(shell, unused);
    }

    @Override
    public TransportMethod getMethod() {
        return TransportMethod.NONE;
    }

    @Override
    public int checkErrors(final MessageLog log) {
        return 0;
    }

    @Override
    public void setIndex(final int unused) {
    }


    @Override
    public void loadRecords(final List<ParsedLine> records) {
    }

    @Override
    public double computeTransport(final DepositionContext sediment,
                                   final GrainSize grainSize,
                                   final double area,
                                   final double intervalSeconds) {
        return 0;
    }
}
