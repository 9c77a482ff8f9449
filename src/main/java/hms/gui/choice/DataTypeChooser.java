/*
 * Offers a fixed list of grid data types, each labelled by its display name plus Grids or
 * Gridsets, and converts between those labels and DataType values. toLabel builds both the items
 * and the strings searched by fromLabel, so setSelectedType followed by getSelectedType returns
 * the same type as long as the labels are distinct.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.data.grid.DataType;

import java.util.List;

public class DataTypeChooser extends ComboBox<String> {

    public DataTypeChooser() {
        setItems(listLabels());
    }

    public DataType getSelectedType() {
        return fromLabel(selectedValue());
    }

    public void setSelectedType(DataType type) {
        setSelectedValue(toLabel(type));
    }

    private static List<String> listLabels() {
        return allTypes().stream().map(DataTypeChooser::toLabel).toList();
    }

    private static String toLabel(DataType type) {
        // For a type whose display name is X, a grid-set type gives the label X Gridsets and any
        // other type gives X Grids.
        String unitsLabel = type.isGridSet() ? "Gridsets" : "Grids";
        return type.getDisplayName() + " " + unitsLabel;
    }

    private static DataType fromLabel(String label) {
        // Linear search over allTypes; a selection that matches no label, null included, gives
        // DataType.UNKNOWN.
        return allTypes().stream().filter(t -> toLabel(t).equals(label)).findAny().orElse(DataType.UNKNOWN);
    }

    private static List<DataType> allTypes() {
        // This order is the order shown in the box; a type left out here can't be selected and
        // reads back as UNKNOWN.
        return List.of(
                DataType.PRECIPITATION,
                DataType.TEMPERATURE,
                DataType.RADIATION,
                DataType.CROP_COEFFICIENT,
                DataType.STORAGE_CAPACITY,
                DataType.PERCOLATION_RATE,
                DataType.STORAGE_COEFFICIENT,
                DataType.MOISTURE_DEFICIT,
                DataType.IMPERVIOUS_AREA,
                DataType.SCS_CURVE_NUMBER,
                DataType.ELEVATION,
                DataType.COLD_CONTENT,
                DataType.COLD_CONTENT_ATI,
                DataType.MELT_RATE_ATI,
                DataType.LIQUID_WATER_CONTENT,
                DataType.SNOW_WATER_EQUIVALENT,
                DataType.WATER_CONTENT,
                DataType.WATER_POTENTIAL,
                DataType.AIR_PRESSURE,
                DataType.HUMIDITY,
                DataType.WIND_SPEED,
                DataType.ENERGY,
                DataType.ALBEDO,
                DataType.SNOW_DEPTH,
                DataType.FLOW_LENGTH,
                DataType.SLOPE,
                DataType.ASPECT,
                DataType.PRECIPITATION_FREQUENCY,
                DataType.PRECIPITATION_NORMAL,
                DataType.ROUGHNESS,
                DataType.PRECIPITATION_STORM_TIME_TO_PEAK,
                DataType.PRECIPITATION_STORM_DURATION);
    }
}
