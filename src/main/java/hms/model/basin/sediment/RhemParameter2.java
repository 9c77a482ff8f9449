package hms.model.basin.sediment;

import hms.Messages;
import hms.util.FileUtil;
import hms.model.Descriptor;
import hms.model.ModelMethod;

/**
 *
 * Parameter type of the gridded RHEM erosion method.
 *
 */

public enum RhemParameter2 implements Descriptor {

    /**
     * Declaration order differs from orderIndex: KSS 0, KC 1, TAU_C 2, NUMBER_STEPS 3. UNDEFINED
     * uses -1.
     */
    KC("Concentrated Flow Erosion Factor", "GriddedRHEM_KC", 1),

    KSS("Splash & Sheet Erosion Factor", "GriddedRHEM_KSS", 0),

    NUMBER_STEPS("Number of Steps", "GriddedRHEM_NumberSteps", 3),

    TAU_C("Critical Shear Stress", "GriddedRHEM_TAUC", 2),

    UNDEFINED("Undefined", "GriddedRHEM_Undefined", -1);

    private String internalName;
    private String noBlanksName;
    private String displayStringKey;
    private int orderIndex;

    /**
     * Constructor for the parameter type
     *
     * @param theString the internal name
     * @param displayStringKey the key of the display string
     * @param orderIndex the order index
     */

    RhemParameter2(String theString, String displayStringKey, int orderIndex) {
        // The internal name is the key. With spaces removed it equals a key read by
        // GriddedRhemErosion.loadRecords, as "Number of Steps" gives "NumberofSteps", so a rename
        // here must be matched there.
        this.internalName = theString;
        this.displayStringKey = displayStringKey;
        this.orderIndex = orderIndex;
        this.noBlanksName = FileUtil.removeSpaces(theString);
    }

    /**
     * Get a unique identifier for the parameter.
     *
     * @return the internal name
     */

    @Override
    public String getKey() {
        return this.internalName;
    }

    /**
     * Get the order index of the parameter.
     *
     * @return the order index
     */

    @Override
    public int getIndex() {
        return this.orderIndex;
    }

    /**
     * Get the current label for this parameter in the
     * current localization.
     *
     * @param includeMethod if true, prepend the label with the method name
     *
     * @return the label
     */

    @Override
    public String getLabel(boolean includeMethod) {
        String methodLabel = includeMethod ?
                getUnit().getDisplayName() + " - " : "";
        return methodLabel.concat(Messages.getText(displayStringKey));
    }

    /**
     * Get the method with which this parameter is associated.
     *
     * @return ErosionMethodType.GRIDDED_RHEM
     */

    @Override
    public ModelMethod getUnit() {
        // Every value, UNDEFINED included, belongs to GRIDDED_RHEM, whose display name prefixes
        // labels.
        return ErosionMethodType.GRIDDED_RHEM;
    }

}
