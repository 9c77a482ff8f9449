/*
 * Describes each parameter of the simple canopy method: a key name, a message key for its label, a
 * field name and an order index. Every constant reports SIMPLE as its method, so labels with a
 * unit are prefixed by that method's display name. fromName turns free text back into a constant,
 * trying several spellings of each name.
 */
package hms.model.basin.canopy;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.grid.DataType;
import hms.util.FileUtil;

public enum CanopyParameter2 implements Descriptor {

    CROP_COEFFICIENT("Crop Coefficient", "SimCanCropCoefficientKey", "crop_coefficient", 5),
    CROP_COEFFICIENT_SF("Crop Coefficient Scale Factor", "SimCanCropCoefficient_SFKey", "undefined", 6),
    INITIAL_STORAGE_DEPTH("Initial Canopy Storage Depth", "SimCanInitialCanopyStorageDepthKey", "undefined", 1),
    INITIAL_STORAGE_PERCENT("Initial Canopy Storage Percent", "SimCanInitialCanopyStoragePercentKey", "undefined", 0),
    INITIAL_STORAGE_SF("Initial Canopy Storage Scale Factor", "SimCanInitialCanopyStorage_SFKey", "undefined", 2),
    STORAGE_CAPACITY("Canopy Storage Capacity", "SimCanStorageCapacityKey", "storage_capacity", 3),
    STORAGE_CAPACITY_SF("Canopy Capacity Scale Factor", "SimCanStorageCapacity_SFKey", "undefined", 4),
    /**
     * UNDEFINED is what fromName gives for an unknown name; its index of -1 lies outside the 0 to
     * 6 range of the other constants.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", "undefined", -1);

    private final String internalName;
    private final String noBlanksName;
    private final String displayStringKey;
    private final String fieldName;
    private final int orderIndex;

    CanopyParameter2(String internalName, String displayStringKey, String fieldName, int orderIndex) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
        this.orderIndex = orderIndex;
        this.fieldName = fieldName;
        // Kept so that fromName can also match a name written without its spaces.
        this.noBlanksName = FileUtil.removeBlanks(internalName);
    }

    @Override
    public String getKey() {
        return this.internalName;
    }

    @Override
    public int getIndex() {
        return this.orderIndex;
    }

    @Override
    public String getLabel( boolean withUnit ) {
        String label;
        if ( withUnit ) {
            // With the unit, the label reads as the method's display name, a dash, then the
            // localized text.
            label = getUnit().getDisplayName() + " - ";
        } else {
            label = "";
        }
        label = label.concat( Messages.get( displayStringKey ) );
        return label;
    }

    @Override
    public DataType getFormat() {
        // Only the crop coefficient and the storage capacity map to a grid data type; the initial
        // storage values and every scale factor give UNKNOWN.
        switch ( this ) {
            case CROP_COEFFICIENT:
                return DataType.CROP_COEFFICIENT;
            case STORAGE_CAPACITY:
                return DataType.STORAGE_CAPACITY;
            default:
                return DataType.UNKNOWN;
        }

    }

    @Override
    public ModelMethod getUnit() {
        return CanopyMethod.SIMPLE;
    }

    @Override
    public String getDescription() {
        // This is "undefined" for every constant except the crop coefficient and the storage
        // capacity.
        return fieldName;
    }

    public static CanopyParameter2 fromName( String name ) {
        for (CanopyParameter2 parameter : CanopyParameter2.values()) {
            // Matching ignores case and the first constant in declaration order wins. The two
            // label forms come from the message text on each call, so the labels are looked up
            // again every time.
            if (parameter.internalName.equalsIgnoreCase(name)
                    || parameter.noBlanksName.equalsIgnoreCase(name)
                    || parameter.getLabel(true).equalsIgnoreCase(name)
                    || parameter.getLabel(false).equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        // An unknown or null name gives UNDEFINED, never null.
        return UNDEFINED;
    }
}
