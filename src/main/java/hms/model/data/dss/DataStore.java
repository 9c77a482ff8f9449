package hms.model.data.dss;

import hms.CheckResult;
import hms.model.data.grid.CropGrid;
import hms.model.data.variant.TimeWindow;

import java.beans.PropertyChangeListener;

/** Represents a source for the data for this grid. */
public interface DataStore {

    /**
     * Factory method for source creation.
     *
     * @param grid parent crop grid
     * @return preconfigured data source
     */
    static DataStore create(CropGrid grid) {
        // A source not set yet has no file, so the file check reports it; an unlisted source type
        // throws IllegalArgumentException rather than returning a validator.
        final var type = grid.getWindow().getSourceType();
        return switch (type) {
            case MANUAL_ENTRY, EXTERNAL_DSS, MODIFIABLE_DSS -> createDssSource(grid);
            case ASCII, GEOTIFF, NETCDF, UNSPECIFIED -> new FileGridValidator(grid);
            default -> throw new IllegalArgumentException("Unsupported grid type: " + type);
        };
    }

    // region EXPOSED API

    /**
     * @return the name of the grid component that is the source.
     */
    String sourceName();

    /**
     * Replaces any previously selected parts instead of adding to them.
     */
    DataStore withParts(DataSection... parts);

    DataStore withWindow(TimeWindow window);

    CheckResult validate();

    void cancel();

    void addPropertyChangeListener(PropertyChangeListener listener);

    // endregion

    private static DataStore createDssSource(CropGrid grid) {
        // Grid sets get a scan of every record; other DSS grids get a metadata check of their
        // first record.
        return (grid.getType().isGridSet())
                ? new DssGridSetValidator(grid)
                : new DssGridMetadataValidator(grid);
    }
}
