/*
 * Lists the Muskingum-Cunge route parameters plus an UNDEFINED fallback. Each constant carries an
 * internal key, a message key for its label and an order index, and the constructor also derives a
 * name with the spaces removed. fromNoBlanksName maps that derived name back to a constant, so a
 * name such as "NumberSubreaches" finds NUMBER_SUBREACHES and anything unknown gives UNDEFINED.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

public enum RouteParameter implements Descriptor
{

    INDEX_CELERITY("Index Celerity", "MCRouteIndexCelerityKey", 0),
    
    INDEX_FLOW("Index Flow", "MCRouteIndexFlowKey", 0),
    
    INITIAL_OUTFLOW("Initial Outflow", "MCRouteInitialOutflow", 2),
    
    INVERT_ELEV("Invert Elevation", "MCRouteInvertElevationKey", 1),
    
    NUMBER_SUBREACHES("Number Subreaches", "MCRouteNumSubreachesKey", 3),
    
    ROUTE_TIME_STEP("Route Time Step", "MCRouteTimeStepKey", 4),

    UNDEFINED("Undefined", "UndefinedParameterKey",-1);

    private String _internalName;

    private String _noBlanksName;

    private String _displayStringKey;

    /**
     * INDEX_CELERITY and INDEX_FLOW share index 0, and UNDEFINED uses -1.
     */
    private int _orderIndex;

    RouteParameter(String internalName, String displayStringKey, int index) {

        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = index;

        _noBlanksName = FileUtil.removeSpaces(internalName);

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
    public String getLabel(boolean includedName) {
        // With includedName the label is the localized name text, then " - ", then the parameter's
        // own text; otherwise it is only the parameter text.
        String tmp ="";

        if(includedName) {
            tmp = Messages.getText("HMC_Name") + " - ";
        }

        tmp = tmp.concat(Messages.getText(_displayStringKey));

        return tmp;

    }

    @Override
    public ModelMethod getUnit() {
        // Every constant reports Muskingum-Cunge as its unit, including UNDEFINED.
        return RouteMethod.MUSKINGUM_CUNGE;
    }

    public static RouteParameter fromNoBlanksName(String name) {

        RouteParameter[] params = RouteParameter.values();

        for (RouteParameter p : params) {
            if (p.getNoBlanksName().equalsIgnoreCase(name)) {
                return p;
            }

        }

        return RouteParameter.UNDEFINED;
    }

}
