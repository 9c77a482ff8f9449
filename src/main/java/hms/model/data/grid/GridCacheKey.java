package hms.model.data.grid;

import hms.model.data.entry.DataSourceFactory;

import java.time.ZonedDateTime;

/**
 * The key of a grid read by GridReaderCache: the data source and the time span of the grid.
 */
record GridCacheKey(DataSourceFactory source, ZonedDateTime start, ZonedDateTime end) {
}
