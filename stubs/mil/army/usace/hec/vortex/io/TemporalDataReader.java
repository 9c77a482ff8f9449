// Stand-in for mil.army.usace.hec.vortex.io.TemporalDataReader (outside library, not served): the gridded-data readers are not available here, so create() fails with a clear message.
package mil.army.usace.hec.vortex.io;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.geo.Grid;

import java.time.ZonedDateTime;
import java.util.Optional;

public abstract class TemporalDataReader implements AutoCloseable {

    /** No reader is available for any format on this system. */
    public static TemporalDataReader create(DataReader source) {
        throw new UnsupportedOperationException("No gridded data reader is available for " + source.getPath()
                + (source.getVariable() == null ? "" : " (" + source.getVariable() + ")"));
    }

    public abstract Optional<String> getDataUnits();

    public abstract Optional<ZonedDateTime> getStartTime();

    public abstract Optional<ZonedDateTime> getEndTime();

    public abstract Optional<Grid> getGridDefinition();

    public abstract Optional<VortexGrid> read(ZonedDateTime start, ZonedDateTime end);

    public abstract Optional<VortexGrid> readNearest(ZonedDateTime time);

    public abstract VortexGrid[] getMinMaxGridData(ZonedDateTime start, ZonedDateTime end);

    @Override
    public abstract void close();
}
