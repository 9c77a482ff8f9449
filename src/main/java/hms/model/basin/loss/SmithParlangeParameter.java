/*
 * Lists the Smith Parlange loss parameters: each value is paired with a scale factor, plus a
 * percent impervious entry and an UNDEFINED fallback. Each constant holds a key, a message key for
 * its label and an order index. The index differs from declaration order: sorting by getIndex puts
 * initial content first (0) and percent impervious last (14), with UNDEFINED at -1. fromName
 * resolves a blank-free name, ignoring case.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum SmithParlangeParameter implements Descriptor {
    BETA_ZERO("Beta Zero", "SPBetaZeroKey", 8),
    BETA_ZERO_SF("Beta Zero Scale Factor", "SPBetaZero_SFKey", 9),
    BUBBLING_PRESSURE("Bubbling Pressure", "SPBubblingPressureKey", 10),
    BUBBLING_PRESSURE_SF("Bubbling Pressure Scale Factor", "SPBubblingPressure_SFKey", 11),
    INITIAL_CONTENT("Initial Content", "SPInitialContentKey", 0),
    INITIAL_CONTENT_SF("Initial Content Scale Factor", "SPInitialContent_SFKey", 1),
    PORE_DISTRIBUTION("Pore Distribution", "SPPoreDistributionKey", 12),
    PORE_DISTRIBUTION_SF("Pore Distribution Scale Factor", "SPPoreDistribution_SFKey", 13),
    RESIDUAL_CONTENT("Residual Content", "SPResidualContentKey", 4),
    RESIDUAL_CONTENT_SF("Residual Content Scale Factor", "SPResidualContent_SFKey", 5),
    SATURATED_CONDUCTIVITY("Saturated Conductivity", "SPSaturatedConductivityKey", 6),
    SATURATED_CONDUCTIVITY_SF("Saturated Conductivity Scale Factor", "SPSaturatedConductivity_SFKey", 7),
    SATURATED_CONTENT("Saturated Content", "SPSaturatedContentKey", 2),
    SATURATED_CONTENT_SF("Saturated Content Scale Factor", "SPSaturatedContent_SFKey", 3),
    PERCENT_IMPERVIOUS("Percent Impervious Area", "SPPercentImperviousKey", 14),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    private SmithParlangeParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Stores the FileUtil.removeBlanks form of the key, which fromName compares against.
        _noBlanksName = FileUtil.removeBlanks(internalName);
    }

    @Override
    public String getKey() {
        return _internalName;
    }

    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean fullName) {
        // With fullName true, the label is the method's name message, then " - ", then this
        // parameter's message. With fullName false, it is only the parameter's message.
        String fullClause = fullName ? Messages.get("SPG_Name") + " - " : "";
        return fullClause.concat(Messages.get(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return LossMethod.SMITH_PARLANGE;
    }

    public static SmithParlangeParameter fromName(String parameterName) {
        SmithParlangeParameter[] values = values();

        for (SmithParlangeParameter value : values) {
            if (value.getNoBlanksName().equalsIgnoreCase(parameterName)) {
                return value;
            }
        }

        // Reached for an unknown or null name, since equalsIgnoreCase returns false for null, so
        // callers get UNDEFINED rather than null.
        return UNDEFINED;
    }
}
