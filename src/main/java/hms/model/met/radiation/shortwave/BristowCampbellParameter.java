/*
 * Defines the Bristow-Campbell shortwave parameters as descriptors. Each constant pairs a key with
 * a message-bundle label key and an order index, and reports the Bristow-Campbell shortwave type
 * as its unit.
 */
package hms.model.met.radiation.shortwave;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum BristowCampbellParameter implements Descriptor {

    TEMP_EXPONENT("Temperature-Range Exponent", "BrisCamp_TempExponent_L", 1),

    TEMP_RANGE("Average Daily Temperature Range", "BrisCamp_TempRange_L", 2),

    /**
     * Transmittance has index 0, so ordering by index puts it before the exponent (1) and the
     * range (2).
     */
    TRANSMITTANCE("Clear Sky Transmittance", "BrisCamp_Transmittance_L", 0),

    /**
     * An index of -1 keeps the undefined entry apart from the real parameters, which use 0 to 2.
     */
    UNDEFINED("Undefined","UndefinedParameterKey",-1);

    private final String _internalName; // Key
    private final String _noBlanksName;
    private final String _displayStringKey; // Label
    private final int _orderIndex;

    BristowCampbellParameter (final String internalName,
                              final String displayStringKey,
                              final int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = FileUtil.removeBlanks(internalName);
    }

    @Override
    public String getKey () {return _internalName;}

    @Override
    public int getIndex () {return _orderIndex;}

    @Override
    public String getLabel (final boolean withName) {
        // With withName true the label is the "BrisCamp_Name" message, then " - ", then this
        // parameter's message. With false it is the parameter's message alone.
        return (withName ? Messages.getString("BrisCamp_Name") + " - " : "") + Messages.getString(_displayStringKey);
    }

    @Override
    public ModelMethod getUnit () {
        return ShortwaveType.BRISTOW_CAMPBELL;
    }

}
