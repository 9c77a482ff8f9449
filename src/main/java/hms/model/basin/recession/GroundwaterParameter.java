/*
 * Enumerates the fifteen inputs of three groundwater layers, five per layer, plus an UNDEFINED
 * fallback, as Descriptor constants. Each constant keeps its internal name as its key, a message
 * key for its display text, and an order index that runs 0 to 14 in declaration order. Labels are
 * looked up through Messages at call time, and every constant reports the same baseflow method as
 * its unit.
 */
package hms.model.basin.recession;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum GroundwaterParameter implements Descriptor {
    GW1_BASEFLOW_FRACTION("GW-1 Baseflow Fraction", "BLR_GW1Fraction", 0),
    GW1_INITIAL_BASEFLOW("GW-1 Initial Baseflow", "BLR_GW1InitialBaseflow", 1),
    GW1_INITIAL_FLOW_RATIO("GW-1 Initial Flow/Area Ratio", "BLR_GW1InitialFlowRatio",2),
    GW1_NUMBER_RESERVOIRS("GW-1 Number Reservoirs", "BLR_GW1NumberReservoirs",3),
    GW1_ROUTE_COEFFICIENT("GW-1 Routing Coefficient", "BLR_GW1RouteCoefficient",4),
    GW2_BASEFLOW_FRACTION("GW-2 Baseflow Fraction", "BLR_GW2Fraction",5),
    GW2_INITIAL_BASEFLOW("GW-2 Initial Baseflow", "BLR_GW2InitialBaseflow",6),
    GW2_INITIAL_FLOW_RATIO("GW-2 Initial Flow/Area Ratio", "BLR_GW2InitialFlowRatio",7),
    GW2_NUMBER_RESERVOIRS("GW-2 Number Reservoirs", "BLR_GW2NumberReservoirs",8),
    GW2_ROUTE_COEFFICIENT("GW-2 Routing Coefficient", "BLR_GW2RouteCoefficient",9),
    GW3_BASEFLOW_FRACTION("GW-3 Baseflow Fraction", "BLR_GW3Fraction",10),
    GW3_INITIAL_BASEFLOW("GW-3 Initial Baseflow", "BLR_GW3InitialBaseflow",11),
    GW3_INITIAL_FLOW_RATIO("GW-3 Initial Flow/Area Ratio", "BLR_GW3InitialFlowRatio",12),
    GW3_NUMBER_RESERVOIRS("GW-3 Number Reservoirs", "BLR_GW3NumberReservoirs",13),
    GW3_ROUTE_COEFFICIENT("GW-3 Routing Coefficient", "BLR_GW3RouteCoefficient",14),
    /**
     * Sentinel with index -1, which lies outside the 0 to 14 range of the real parameters.
     */
    UNDEFINED("Undefined", "Undefined", -1);

    private String _internalName;
    private String _displayStringKey;
    private int _orderIndex;
    private String _noBlanksName;

    GroundwaterParameter(String name, String stringKey, int index){
        _internalName = name;
        _displayStringKey = stringKey;
        _orderIndex = index;
        _noBlanksName = FileUtil.removeSpaces(_internalName);
    }

    /**
     * Returns the internal name of the parameter
     *
     * @return the internal name as a string
     */
    @Override
    public String getKey() {
        return _internalName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean includeUnit) {
        String unit = "";
        if(includeUnit){
            unit = Messages.getText("BMLRI_Name") + " - ";
        }
        return unit.concat(Messages.getText(_displayStringKey));
    }


    /**
     * Returns the owning baseflow method rather than a measurement unit, and it is the same for
     * all constants.
     */
    @Override
    public ModelMethod getUnit() {
        return BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW;
    }
}
