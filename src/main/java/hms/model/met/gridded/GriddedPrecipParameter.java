/*
 * Names the parameters of the gridded precipitation method. Each pairs a key string with a message
 * key for its display label, and each reports the gridded precip method as its unit.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Gridded Precip parameters
 */
public enum GriddedPrecipParameter implements Descriptor {

    PRECIPITATION_GRID("Grid Name", "Grid_GridName_L"),
    CENTER_X_COORD ("Storm Center X-coordinate", "Grid_XCoord_L"),
    CENTER_Y_COORD ("Storm Center Y-coordinate", "Grid_YCoord_L"),
    UNDEFINED ("Undefined", "UndefinedParameterKey");

    private final String internalName;
    private final String displayStringKey;

    GriddedPrecipParameter(String name, String labelKey) {
        this.internalName = name;
        this.displayStringKey = labelKey;
    }

    @Override
    public String getKey() {
        return internalName;
    }

    public String getNoBlanksName() {
        return FileUtil.removeSpaces(internalName);
    }

    @Override
    public int getIndex() {
        // Every constant reports index 0, so sorting by index leaves these parameters in no
        // particular order.
        return 0;
    }

    @Override
    public String getLabel(boolean useModelPrefix) {
        String name = "";

        // With the prefix, the label reads as the method name from Messages, a dash, then the
        // parameter's own label.
        if (useModelPrefix) {
            name += Messages.getText("Grid_Name") + " - ";
        }

        name += Messages.getText(displayStringKey);

        return name;
    }

    @Override
    public ModelMethod getUnit() {
        return PrecipMethodType.GRIDDED_PRECIP;
    }

    /**
     * Compares the input against getNoBlanksName case-insensitively. A null or unmatched name
     * returns UNDEFINED rather than throwing, because equalsIgnoreCase(null) is false.
     */
    public static GriddedPrecipParameter fromName(String internalName) {
        for (GriddedPrecipParameter param : GriddedPrecipParameter.values()) {
            if (param.getNoBlanksName().equalsIgnoreCase(internalName)) {
                return param;
            }
        }

        return UNDEFINED;
    }

}
