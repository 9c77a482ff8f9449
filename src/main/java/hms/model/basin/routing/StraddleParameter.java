/*
 * Enumerates the straddle-stagger routing parameters, each with a fixed name, a message key and an
 * ordering index. Labels come from Messages and are optionally prefixed for display, and parse
 * maps text back to a constant by its blank-free name, with UNDEFINED when nothing matches.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

public enum StraddleParameter
        implements Descriptor {

    INITIAL_OUTFLOW("Initial Outflow", "SSRouteInitialOutflow", 1),
    LAG("Lag", "SSRouteLagKey", 0),
    SPAN("Straddle Duration", "SSRouteDurationKey", 1),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    private StraddleParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = FileUtil.stripBlanks(internalName);
    }

    @Override
    public String getKey() {
        return this._internalName;
    }

    public String getNoBlanksName() {
        return this._noBlanksName;
    }

    @Override
    public int getIndex() {
        return this._orderIndex;
    }

    @Override
    public String getLabel(boolean display) {
        String prf;
        // Display labels carry the method name looked up under HSS_Name plus " - ", for example
        // "<method name> - " and then the lag label; non-display labels omit the prefix.
        if (display) {
            prf = Messages.getMessage("HSS_Name") + " - ";
        } else {
            prf = "";
        }
        return prf.concat(Messages.getMessage(this._displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        // Every constant reports the same fixed route method, unlike ChannelParameter, whose
        // method can be set.
        return RouteMethod.STRADDLE_STAGGER;
    }

    public static StraddleParameter parse(String candidate) {
        StraddleParameter result = UNDEFINED;
        for (StraddleParameter p : values()) {
            if (p.getNoBlanksName().equalsIgnoreCase(candidate)) {
                result = p;
                break;
            }
        }

        return result;
    }

}
