/*
 * Grid mapping for the ranges kind, holding the raster path and a list of range entries that
 * starts empty.
 */
package hms.model.data.gridmapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RangesGridMapping extends GridMapping {

    private final List<Object> ranges;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public RangesGridMapping(@JsonProperty("rasterFilePath") String rasterPath) {
        super(rasterPath);
        this.ranges = new ArrayList<>();
    }

    /**
     * Returns an unmodifiable copy, so callers can't change the stored list through it.
     */
    public List<Object> getRanges() {
        return List.copyOf(ranges);
    }

    @Override
    public GridMappingType getMode() {
        return GridMappingType.RANGES;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RangesGridMapping))
            return false;

        RangesGridMapping that = (RangesGridMapping) obj;
        // Equal only to another ranges mapping with the same raster path and list. hashCode uses
        // only the list, which keeps it consistent with this test.
        return Objects.equals(this.getRasterFilePath(), that.getRasterFilePath())
                && Objects.equals(this.getRanges(), that.getRanges());
    }

    @Override
    public int hashCode() {
        return Objects.hash(ranges);
    }

}
