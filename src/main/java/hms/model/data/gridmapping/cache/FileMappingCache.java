/*
 * Keeps a layer's grid mapping as JSON in a file beside its raster, so rain.tif is paired with
 * rain.tif.map.json. Loading picks the concrete subclass from the type name written under
 * GridMapping's JsonTypeInfo. Read and write failures are logged, not thrown.
 */
package hms.model.data.gridmapping.cache;

import com.fasterxml.jackson.databind.ObjectMapper;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.gridmapping.NoneGridMapping;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class FileMappingCache extends MappingCache {

    private static final Logger LOGGER = Logger.getLogger(FileMappingCache.class.getName());
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public FileMappingCache(DataSourceFactory dataSourceFactory) {
        super(dataSourceFactory);
    }

    @Override
    public GridMapping load() {
        String rasterPath = layer.getFilePath();
        // Without a raster path there is no file to look for, so the default mapping is returned
        // without touching the disk.
        if (rasterPath == null || rasterPath.isEmpty())
            return new NoneGridMapping(rasterPath);

        try {
            String mapPath = withMapSuffix(rasterPath);
            return MAPPER.readValue(new File(mapPath), GridMapping.class);
        } catch (IOException e) {
            LOGGER.warning(e.getMessage());
            return new NoneGridMapping(rasterPath);
        }
    }

    @Override
    public void save(GridMapping gridMapping) {
        String rasterPath = layer.getFilePath();
        try {
            String mapPath = withMapSuffix(rasterPath);
            MAPPER.writeValue(new File(mapPath), gridMapping);
        } catch (IOException e) {
            LOGGER.severe(e.getMessage());
        }
    }

    private static String withMapSuffix(String rasterPath) {
        return rasterPath.concat(".map.json");
    }

}
