/*
 * Decides where a layer's grid mapping is stored and defines load and save; forLayer builds a new
 * cache on each call.
 */
package hms.model.data.gridmapping.cache;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;

public abstract class MappingCache {

    DataSourceFactory layer;

    MappingCache(DataSourceFactory layer) {
        this.layer = layer;
    }

    public static MappingCache forLayer(DataSourceFactory dataSourceFactory) {
        // Raster sources get the file-backed cache, and every other source type gets the one that
        // stores nothing.
        return !dataSourceFactory.getSourceType().isRasterFormat()
                ? new NullMappingCache(dataSourceFactory)
                : new FileMappingCache(dataSourceFactory);
    }

    public abstract GridMapping load();

    public abstract void save(GridMapping gridMapping);
}
