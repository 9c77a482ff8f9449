/*
 * Describes the SCS storm parameters. Each constant carries an internal key, a message key for its
 * label and an order index, and reports the SCS storm method as its unit.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum ScsParameter implements Descriptor {
    STORM_DEPTH("Storm Depth", "SCS_Depth_L", 0),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    private ScsParameter(String internal, String label, int idx) {
        _internalName = internal;
        _displayStringKey = label;
        _orderIndex = idx;
        _noBlanksName = FileUtil.removeSpaces(_internalName);
    }

    @Override
    public String getKey() {
        return _internalName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean withType) {
        // With withType set, the label is the SCS_Name text, a dash, then the parameter's own
        // text; otherwise it is only the parameter's own text.
        String s = "";
        if (withType) {
            s = Messages.getText("SCS_Name") + " - ";
        }
        return s.concat(Messages.getText(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
       return PrecipMethodType.SCS_STORM;
    }
}
