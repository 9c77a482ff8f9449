/*
 * Maps each element kind to the name it is written under and, through fromInternalName, maps such
 * a name back to a constant without regard to case, falling back to UNSPECIFIED.
 */
package hms.model.project;

public enum ElementType {
    ANALYSIS_POINT("AnalysisPoint"), BREAK_POINT("BreakPoint"), DIVERSION("Diversion"), GAGE("Gage"), INVERSE_DISTANCE_NODE("Node"), JUNCTION("Junction"), LAND_SURFACE_POINT("Land-SurfacePoint"), PROJECT("Project"), REACH("Reach"), RESERVOIR("Reservoir"), SINK("Sink"), SOURCE("Source"), SUBBASIN("Subbasin"), SUBBASIN_OUTLET_POINT("SubbasinOutletPoint"), TIME_SERIES_GAGE("Gage"), TWO_D_CONNECTION("TwoDConnection"), UNSPECIFIED("Unknown");

    
    private String _internalName;

    private ElementType(String internalName) {
        _internalName = internalName;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Scans values() in declaration order, so a name shared by two constants resolves to the
     * earlier one: "gage" returns GAGE, never TIME_SERIES_GAGE. A null or unmatched name returns
     * UNSPECIFIED.
     */
    public static ElementType fromInternalName(String internalName) {
        ElementType[] eList = values();
        for (int i = 0; i < eList.length; i++) {
            if (eList[i].toString().equalsIgnoreCase(internalName)) {
                return eList[i];
            }
        }
        return UNSPECIFIED;
    }
}
