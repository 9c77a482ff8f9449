/*
 * Grid mapping that pairs integer raster indexes with double values. Jackson writes the map
 * through getValues as the values property and fills it through setValues after the constructor
 * runs.
 */
package hms.model.data.gridmapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class IndexedGridMapping extends GridMapping {

    private final Map<Integer, Double> valuesByIndex;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public IndexedGridMapping(@JsonProperty("rasterFilePath") String rasterPath) {
        super(rasterPath);
        this.valuesByIndex = new HashMap<>();
    }

    /**
     * Replaces the whole map rather than merging into it. The entries are copied, so later changes
     * to the argument map don't reach this mapping.
     */
    public void setValues(Map<Integer, Double> mapping) {
        valuesByIndex.clear();
        valuesByIndex.putAll(mapping);
    }

    public Map<Integer, Double> getValues() {
        return Map.copyOf(valuesByIndex);
    }

    @Override
    public GridMappingType getMode() {
        return GridMappingType.INDEXED;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IndexedGridMapping))
            return false;

        IndexedGridMapping that = (IndexedGridMapping) obj;
        // Equal only to another indexed mapping with the same raster path and the same value map.
        // hashCode uses just the map, which stays consistent because equal objects share it.
        return Objects.equals(this.getRasterFilePath(), that.getRasterFilePath())
                && Objects.equals(this.getValues(), that.getValues());
    }

    @Override
    public int hashCode() {
        return Objects.hash(valuesByIndex);
    }

}
