/*
 * Cache for non-raster sources: load returns a fresh default mapping for the layer's path each
 * time, and save discards what it is given.
 */
package hms.model.data.gridmapping.cache;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.gridmapping.NoneGridMapping;

public class NullMappingCache extends MappingCache {

    NullMappingCache(DataSourceFactory dataSourceFactory) {
        super(dataSourceFactory);
    }

    @Override
    public GridMapping load() {
        return new NoneGridMapping(layer.getFilePath());
    }

    @Override
    public void save(GridMapping gridMapping) {
        // Nothing to do, since null cache has nothing to save.
    }

}
