/*
 * Routing methods a reservoir can use, all in the reservoir model category. Each constant pairs an
 * internal name, read back by fromName from stored text, with a message key for the localized name
 * used by fromDisplayName; createMethod builds the default parameter for a method.
 */
package hms.model.basin.reservoir;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.Parameter;

public enum RouteMethod implements ModelMethod {

    CONTROLLED_OUTFLOW("Controlled Outflow","ElementReservoir_RouteMethod_Structures"),
    MODIFIED_PULS("Modified Puls","ElementReservoir_RouteMethod_Curve"),
    NONE("None","ElementReservoir_RouteMethod_None"),
    RULE_BASED("Rule-Based","ElementReservoir_RouteMethod_ReleaseRules"),
    SPECIFIED_OUTFLOW("Specified Outflow","ElementReservoir_RouteMethod_Specified"),
    UNSPECIFIED("Unspecified","");

    private String _internalName;

    private String _displayStringKey;
    private RouteMethod(String name, String displayStringKey) {
        _internalName = name;
        _displayStringKey = displayStringKey;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }
    
    /**
     * Matches the localized name ignoring case, so the outcome follows the message bundle in use;
     * no match gives UNSPECIFIED.
     */
    public static RouteMethod fromDisplayName(final String name) {
        RouteMethod[] methods = RouteMethod.values();
        for( RouteMethod method : methods ) {
            if( method.getDisplayName().equalsIgnoreCase(name) ) {
                return method;
            }
        }
        return UNSPECIFIED;
    }

    public String toString() {
        return _internalName;
    }

    /**
     * Matches the internal name ignoring case, e.g. "rule-based" gives RULE_BASED; a null or
     * unknown name gives UNSPECIFIED.
     */
    public static RouteMethod fromName(String name) {
        RouteMethod[] methods = RouteMethod.values();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].toString().equalsIgnoreCase(name)) {
                return methods[i];
            }
        }
        return UNSPECIFIED;
    }

    @Override
    public MethodCategory getCategory() { 
        return MethodCategory.RESERVOIR; 
    }
    
    /**
     * Delegates to the routing class's static factory for each method with parameters. NONE has
     * none and returns null, UNSPECIFIED reaches the default branch and throws
     * IllegalArgumentException, and a null method throws NullPointerException from the switch
     * itself.
     */
    public static Parameter<?> createMethod(RouteMethod method, String projDir, int datatype) {
        Parameter<?> result = null;
            switch(method) {
                case CONTROLLED_OUTFLOW:
                    result = ControlledOutflowRoute.copyParameter(projDir,datatype);
                    break;
                case MODIFIED_PULS:
                    result = PulReservoirRoute.createParameter(projDir, datatype);
                    break;
                case NONE:
                    break;
                case RULE_BASED:
                    result = RuleBasedRelease.create(projDir, datatype);
                    break;
                case SPECIFIED_OUTFLOW:
                    result = SpecifiedOutflowRoute.createParameter(projDir, datatype);
                    break;
                default:
                    throw new IllegalArgumentException("method = " + method.toString());
            }
        return result;
    }
}
