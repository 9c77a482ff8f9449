package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Each constant carries a display label, a localization key for Messages and an order index; the
 * label with blanks removed is the form matched by fromNoBlanksName.
 */
public enum OblaviaParameter implements Descriptor {
    BOTTOM_DEPTH("Bottom Depth", "OblaviaBottomDepthKey", 12),
    BOTTOM_MANNINGS_N("Bottom Manning's n", "OblaviaBottomManningsNKey", 11),
    CHART_NUMBER("Chart Number", "OblaviaChartKey", 0),
    DIAMETER("Diameter", "OblaviaDiameterKey", 3),
    ENTRANCE_LOSS_COEFF("Entrance Loss Coefficient", "OblaviaEntranceCoefficientKey", 7),
    EXIT_LOSS_COEFF("Exit Loss Coefficient", "OblaviaExitCoefficientKey", 9),
    FILL_DEPTH("Fill Depth", "OblaviaFillDepthKey", 13),
    INLET_INVERT_ELEV("Inlet Invert Elevation", "OblaviaInletElevationKey", 6),
    LENGTH("Oblavia Length", "OblaviaLengthKey", 2),
    MANNINGS_N("Top Manning's n", "OblaviaManningsNKey", 10),
    /**
     * NUMBER_BARRELS shares order index 3 with DIAMETER, so getIndex does not tell these two
     * apart.
     */
    NUMBER_BARRELS("Number Barrels", "OblaviaBarrelsKey", 3),
    OUTLET_INVERT_ELEV("Outlet Invert Elevation", "OblaviaOutletElevationKey", 8),
    RISE("Rise", "OblaviaRiseKey", 4),
    /**
     * The localization key is spelled "CulvetScaleKey" here; it must match the key in the message
     * resources exactly or the label lookup will not find it.
     */
    SCALE_NUMBER("Scale Number", "CulvetScaleKey", 1),
    SPAN("Span", "OblaviaSpanKey", 5),
    /**
     * Returned by fromNoBlanksName when no constant matches; its empty key and index -1 place it
     * outside the normal order.
     */
    UNDEFINED("Undefined", "", -1);
    
    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;  // the property name for localization
    private int _orderIndex;
    
    private OblaviaParameter(String name, String displayStringKey, int index) {
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = index;
        // Computed once at construction so lookups by the blank-free name need no string work per
        // call.
        _noBlanksName = FileUtil.removeBlanks(name);
    }
    
    /**
     * return the internal name of this enumeration
     * @return the internal name of this enumeration
     */
    @Override
    public String getKey() { return _internalName; }
    
    /**
     * return the internal name of this enumeration with blanks shown as no blank characters
     * @return the internal name of this enumeration with blanks shown as no blank characters
     */
    public String getNoBlanksName() { return _noBlanksName; }

    /**
     * return the index order of this enumeration
     * @return the index order of this enumeration
     */
    @Override
    public int getIndex() { return _orderIndex; }

    /**
     * return the label of this enumeration
     * @param useUnit prefix the label with the unit's display name
     * @return - the label of this enumeration
     */
    @Override
    public String getLabel( boolean useUnit ) {
        String unitStr = "";
        if ( useUnit ) {
            // getUnit always returns OBLAVIA, so with the prefix every label reads as the oblavia
            // display name, a dash, then the localized text.
            unitStr = getUnit().getDisplayName() + " - ";
        }
            
        return unitStr.concat( Messages.getString( _displayStringKey ) );
    }
    
    /**
     * Returns the enumeration equivalent to the input string or UNDEFINED if not encountered.
     * @param - name no blanks name of the enumeration
     * @return - the corresponding enumeration
     */
    public static OblaviaParameter fromNoBlanksName( String name ) {
        for ( OblaviaParameter cp : values() ) {
            // Comparison ignores case, so "bottomdepth" and "BottomDepth" both resolve to
            // BOTTOM_DEPTH; a null name matches nothing and gives UNDEFINED.
            if ( cp.getNoBlanksName().equalsIgnoreCase(name) ) 
                return cp;
        }
        
        return OblaviaParameter.UNDEFINED;
    }

    @Override
    public ModelMethod getUnit() { return StructureType.OBLAVIA; }
}
