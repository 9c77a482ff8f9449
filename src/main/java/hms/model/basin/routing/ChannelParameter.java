/*
 * Enumerates the channel routing parameters, each carrying a fixed name, a message key for its
 * label and an ordering index, plus a route method that can be changed at run time. Labels are
 * resolved through Messages and may be prefixed with the route method's display name, and parse
 * maps text back to a constant by its blank-free name.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

public enum ChannelParameter
        implements Descriptor {
    BOTTOM_WIDTH("Bottom Width", "ChannelBottomWidthKey", 0),
    DIAMETER("Diameter", "ChannelDiameterKey", 1),
    ENERGY_SLOPE("Energy Slope", "ChannelEnergySlopeKey", 8),
    LEFT_MANNINGS_N("Left Mannings n", "ChannelLeftManningsNKey", 4),
    LENGTH("Length", "ChannelLengthKey", 9),
    MANNINGS_N("Mannings n", "ChannelManningsNKey", 5),
    N_VALUE_RATIO("Ratio of n values", "ChannelNValueRatioKey", 7),
    NUMBER_STEPS("Number of Subreaches", "ChannelNumberStepsKey", 10),
    RIGHT_MANNINGS_N("Right Mannings n", "ChannelRightManningsNKey", 6),
    SIDE_SLOPE("Side Slope", "ChannelSideSlopeKey", 3),
    WIDTH("Width", "ChannelWidthKey", 2),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;
    /**
     * Enum constants are single shared instances, so a route method set here is seen by every
     * holder of that constant until it is set again; it starts as UNSPECIFIED_ROUTE.
     */
    private RouteMethod _routeMethod;

    private ChannelParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = FileUtil.stripBlanks(internalName);
        _routeMethod = RouteMethod.UNSPECIFIED_ROUTE;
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
        String prf = "";
        // For example, getLabel(true) with a route method whose display name is M yields "M - "
        // followed by the looked-up label, while getLabel(false), ROUTE_NONE or UNSPECIFIED_ROUTE
        // give the label alone.
        if (display && !(this._routeMethod.equals(RouteMethod.ROUTE_NONE)
                || this._routeMethod.equals(RouteMethod.UNSPECIFIED_ROUTE))) {
            prf = this._routeMethod.getDisplayName() + " - ";

        }

        return prf.concat(Messages.getMessage(this._displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return this._routeMethod;
    }

    public void setRouteMethod(RouteMethod route) {
        this._routeMethod = route;
    }

    /**
     * Matches case-insensitively on the blank-free name and returns the first hit; a null or
     * unmatched candidate yields UNDEFINED.
     */
    public static ChannelParameter parse(String candidate) {
        ChannelParameter result = UNDEFINED;
        for (ChannelParameter p : values()) {
            if (p.getNoBlanksName().equalsIgnoreCase(candidate)) {
                result = p;
                break;
            }
        }

        return result;
    }

}
