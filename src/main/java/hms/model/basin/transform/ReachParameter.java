/*
 * Lists each kinematic-wave parameter with an internal name, a message key for its display text
 * and an order index, plus UNDEFINED as the fallback. Order indexes are grouped by tens: plane 1
 * in the 10s, plane 2 in the 20s, subcollector in the 30s, collector in the 40s and channel in the
 * 50s, with UNDEFINED at -1. A blank-free form of each name is computed once per constant, so
 * forNoBlanksName can match names written without spaces.
 */
package hms.model.basin.transform;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum ReachParameter implements Descriptor {

    PLANE1_LENGTH("Plane 1 Length", "KWTPlane1LengthKey", 10),
    PLANE1_SLOPE("Plane 1 Slope", "KWTPlane1SlopeKey", 11),
    PLANE1_ROUGHNESS("Plane 1 Roughness", "KWTPlane1RoughnessKey", 12),
    PLANE1_PERCENT_AREA("Plane 1 Percent of Area", "KWTPlane1AreaKey", 13),
    PLANE1_NUMBER_STEPS("Plane 1 Number of Steps", "KWTPlane1StepsKey", 14),
    PLANE2_LENGTH("Plane 2 Length", "KWTPlane2LengthKey", 20),
    PLANE2_SLOPE("Plane 2 Slope", "KWTPlane2SlopeKey", 21),
    PLANE2_ROUGHNESS("Plane 2 Roughness", "KWTPlane2RoughnessKey", 22),
    PLANE2_PERCENT_AREA("Plane 2 Percent of Area", "KWTPlane2AreaKey", 23),
    PLANE2_NUMBER_STEPS("Plane 2 Number of Steps", "KWTPlane2StepsKey", 24),
    SUBCOLLECTOR_LENGTH("Subcollector Length", "KWTSubcollectorLengthKey", 30),
    SUBCOLLECTOR_SLOPE("Subcollector Slope", "KWTSubcollectorSlopeKey", 31),
    SUBCOLLECTOR_MANNINGS_N("Subcollector Mannings N", "KWTSubcollectorManningsNKey", 32),
    SUBCOLLECTOR_AREA("Subcollector Area", "KWTSubcollectorAreaKey", 33),
    SUBCOLLECTOR_NUMBER_STEPS("Subcollector Number of Steps", "KWTSubcollectorStepsKey", 34),
    SUBCOLLECTOR_WIDTH("Subcollector Width", "KWTSubcollectorWidthKey", 35),
    SUBCOLLECTOR_SIDE_SLOPE("Subcollector Side Slope", "KWTSubcollectorSideSlopeKey", 36),
    COLLECTOR_LENGTH("Collector Length", "KWTCollectorLengthKey", 40),
    COLLECTOR_SLOPE("Collector Slope", "KWTCollectorSlopeKey", 41),
    COLLECTOR_MANNINGS_N("Collector Mannings N", "KWTCollectorManningsNKey", 42),
    COLLECTOR_AREA("Collector Area", "KWTCollectorAreaKey", 43),
    COLLECTOR_NUMBER_STEPS("Collector Number of Steps", "KWTCollectorStepsKey", 44),
    COLLECTOR_WIDTH("Collector Width", "KWTCollectorWidthKey", 45),
    COLLECTOR_SIDE_SLOPE("Collector Side Slope", "KWTCollectorSideSlopeKey", 46),
    CHANNEL_LENGTH("Channel Length", "KWTChannelLengthKey", 50),
    CHANNEL_SLOPE("Channel Slope", "KWTChannelSlopeKey", 51),
    CHANNEL_MANNINGS_N("Channel Mannings N", "KWTChannelManningsNKey", 52),
    CHANNEL_AREA("Channel Area", "KWTChannelAreaKey", 53),
    CHANNEL_NUMBER_STEPS("Channel Number of Steps", "KWTChannelStepsKey", 54),
    CHANNEL_WIDTH("Channel Width", "KWTChannelWidthKey", 55),
    CHANNEL_SIDE_SLOPE("Channel Side Slope", "KWTChannelSideSlopeKey", 56),
    UNDEFINED("Undefined", "Undefined", -1);
    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    /**
     * The blank-free name is derived once here, from the internal name through
     * FileUtil.removeSpaces.
     */
    ReachParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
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
	public String getLabel(boolean withPrefix) {
        // With a prefix the label is the text for TKW_Name, then " - ", then this constant's
        // display text; without it only the display text is returned.
        String label;
        if (withPrefix) {
            label = Messages.getText("TKW_Name") + " - ";
        } else {
            label = "";
        }
        label = label.concat(Messages.getText(_displayStringKey));
        return label;
    }

    @Override
	public ModelMethod getUnit() {
        // Every constant belongs to the kinematic-wave transform method.
        return TransformMethod.KINEMATIC_WAVE;
    }

    /**
     * Scans every constant, comparing its blank-free name while ignoring case; a null name matches
     * nothing because equalsIgnoreCase returns false for null, so it yields UNDEFINED like any
     * unmatched name.
     */
    public static ReachParameter forNoBlanksName(String name) {
        ReachParameter keys[] = values();

        for (ReachParameter key : keys) {
            if (key.getNoBlanksName().equalsIgnoreCase(name)) {
                return key;
            }
        }
        return UNDEFINED;
    }
}
