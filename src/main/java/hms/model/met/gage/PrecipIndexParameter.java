/*
 * Labels the three parameters of the precipitation index humidity method, plus an UNDEFINED
 * fallback. Each constant holds an internal key, a message-bundle key for its displayed label, and
 * an ordering index. Every constant reports the precipitation index humidity method type as its
 * unit.
 */
package hms.model.met.gage;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameter labels for use with {@link PrecipIndexHumidityMethod}.
 */
public enum PrecipIndexParameter implements Descriptor {

    PRECIPITATION_RATE_THRESHOLD("Precipitation Rate Threshold", "PIHPrecipitationRateThreshold", 0),
    WET_HUMIDITY("Wet Humidity", "PIHWetHumidity", 1),
    DRY_HUMIDITY("Dry Humidity", "PIHDryHumidity", 2),
    /**
     * Its index of -1 lies outside the 0 to 2 order used by the real parameters.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);
    
    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    private PrecipIndexParameter(final String name,
                                 String bundleKey,
                                 int indexNumber) {
        internalName = name;
        displayStringKey = bundleKey;
        orderIndex = indexNumber;
        noBlanksName = FileUtil.removeSpaces(name);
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
    public String getLabel(boolean includeMethodName) {
        // When the method name is requested, the label is prefixed with the bundle text for
        // "PIH_Name" followed by " - ".
        String retVal = (includeMethodName) ? 
                            Messages.getText("PIH_Name") + " - " : "";
        return retVal.concat(Messages.getText(displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY;
    }
}
