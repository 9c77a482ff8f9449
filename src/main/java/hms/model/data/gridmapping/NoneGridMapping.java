/*
 * Mapping kind that holds only the raster path; both caches hand it back when no stored mapping
 * exists or can be read.
 */
package hms.model.data.gridmapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NoneGridMapping extends GridMapping {

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public NoneGridMapping(@JsonProperty("rasterFilePath") String rasterPath) {
        super(rasterPath);
    }

    @Override
    public GridMappingType getMode() {
        return GridMappingType.NONE;
    }

}
