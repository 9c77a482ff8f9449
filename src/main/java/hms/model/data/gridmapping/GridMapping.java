package hms.model.data.gridmapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.cache.MappingCache;

/**
 * Jackson writes a type id under the default property name, so the subtype list must name every
 * concrete mapping or its saved files cannot be read back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = NoneGridMapping.class),
        @JsonSubTypes.Type(value = IndexedGridMapping.class),
        @JsonSubTypes.Type(value = RangesGridMapping.class)
})
public abstract class GridMapping {

    private final String rasterFilePath;

    // Package-private, so only subclasses in this package create mappings; the path may be null or
    // empty.
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    GridMapping(@JsonProperty("rasterFilePath") String rasterFile) {
        this.rasterFilePath = rasterFile;
    }

    public String getRasterFilePath() {
        return rasterFilePath;
    }

    @JsonIgnore
    public abstract GridMappingType getMode();


    /**
     * Saves this grid mapping file.
     */
    public void save(DataSourceFactory dataSource) {
        // The cache chosen depends on the source type, so save may write nothing at all.
        var cache = MappingCache.forLayer(dataSource);
        cache.save(this);
    }

    /**
     * Loads an existing grid mapping file, or returns a default mapping if none can be read.
     */
    public static GridMapping load(DataSourceFactory dataSource) {
        var cache = MappingCache.forLayer(dataSource);
        return cache.load();
    }

    /**
     * Gets a grid mapping for the specified dataSource of the given type.
     *
     * @return A new grid mapping or an existing one if already of the proper type.
     */
    public static GridMapping forType(DataSourceFactory dataSource, GridMappingType type) {
        // Loading first means an existing mapping of the requested mode keeps its stored values.
        var current = GridMapping.load(dataSource);

        // Return the existing grid mapping if it already has the requested type.
        if (current.getMode().equals(type))
            return current;

        // A new mapping starts empty, taking the data source's current path rather than the loaded
        // one's.
        String rasterPath = dataSource.getFilePath();
        // Any type other than INDEXED or RANGES, including NONE, yields a NoneGridMapping.
        return GridMappingType.INDEXED.equals(type)
                ? new IndexedGridMapping(rasterPath)
                : GridMappingType.RANGES.equals(type)
                ? new RangesGridMapping(rasterPath)
                : new NoneGridMapping(rasterPath);
    }

}
