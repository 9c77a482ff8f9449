/*
 * Describes the four parameters of the reduced-solar-constant shortwave method, plus an UNDEFINED
 * fallback, as Descriptor values that pair a fixed key with a localized label, an order index and
 * the owning method.
 */
package hms.model.met.radiation.shortwave;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum ReducedSolarConstantParameter implements Descriptor {
    SOLAR_DECLINATION_METHOD("Solar Declination", "ReducedSolarConstantShortwave_SolarDeclination_Key", 0), 
    ASPECT_REDUCTION_METHOD("Aspect Reduction", "ReducedSolarConstantShortwave_AspectReduction_Key", 1), 
    EARTH_DISTANCE_REDUCTION_METHOD("Earth Distance Reduction", "ReducedSolarConstantShortwave_EarthDistanceReduction_Key", 2), 
    ATMOSPHERIC_ABSORPTION_METHOD("Atmospheric Absorption", "ReducedSolarConstantShortwave_AtmosphericAbsorption_Key", 3),
    /**
     * UNDEFINED uses order index -1, outside the 0 to 3 range of the real parameters, and a
     * generic message key.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);
    
    
    private final String internalName;
    private final String noBlanksName;
    private final String displayStringKey;
    private final int orderIndex;

    ReducedSolarConstantParameter(String internalName, String displayStringKey, int index) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
        this.orderIndex = index;
        this.noBlanksName = FileUtil.removeBlanks(internalName);
    }

    @Override
    public String getKey() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return orderIndex;
    }

    @Override
    public String getLabel(boolean stripKey) {
        // When stripKey is true, the method's own localized name and " - " are prefixed to the
        // parameter label; when false, only the parameter label is returned.
        String pref = (stripKey ? Messages.getString("ReducedSolarConstantShortwave_Name") + " - " : "");
        
        return pref.concat(Messages.getString(displayStringKey));

    }

    @Override
    public ModelMethod getUnit() {
        return ShortwaveType.REDUCED_SOLAR_CONSTANT;
    }

}
