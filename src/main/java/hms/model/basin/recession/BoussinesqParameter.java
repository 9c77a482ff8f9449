package hms.model.basin.recession;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * The parameters used by the Boussinesq baseflow method.
 * It is an enumeration.
 */
public enum BoussinesqParameter implements Descriptor
{
    CHARACTERISTIC_LENGTH("Characteristic Length", "BoussLengthKey", 4),
    HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", "BoussConductivityKey", 5),
    POROSITY("Drainable Porosity", "BoussPorosityKey", 6),

    INITIAL_BASEFLOW("Initial Baseflow", "BoussInitialBaseflowKey", 0),
    INITIAL_FLOW_RATIO("Initial Flow/Area Ratio", "BoussInitialFlowRatioKey", 1),
    THRESHOLD_FLOW("Threshold Flow", "BoussThresholdFlowKey", 2),
    THRESHOLD_FLOW_TO_PEAK_RATIO("Threshold Flow to Peak Ratio", "BoussThresholdFlowToPeakRatioKey", 3),

    /**
     * Fallback returned by fromNoBlanksName when no entry matches. Its index of -1 lies outside
     * the range the other entries use.
     */
    UNDEFINED("Undefined", "Undefined", -1);
	
    /**
     * the internal name
     */
    private String _internalName;
    
    /**
     * the message key for the display string
     */
    private String _displayStringKey;
    
    /**
     * the No Blanks name of the entry for this enum
     * 
     */
    private String _noBlanksName;

    /**
     * the ordering index
     */
    private int _orderIndex;
  
    BoussinesqParameter(String internalName, String displayStringKey, int orderIndex)
    {
    	_internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Computed once at construction, so lookups by the no-blanks name never recompute it.
        _noBlanksName = FileUtil.removeBlanks(internalName);
    }
    

    /**
     * Return the internal name
     */
    @Override
	public String getKey()
    {
        return _internalName;
    }
    
    /**
     * Return the value of _noBlanksName
     * @return the internal name without blanks
     */
    public String getNoBlanksName()
    {
    	return _noBlanksName;
    }

    @Override
    public String getLabel(boolean includeComponent)
    {
        String label = "";
        if(includeComponent)
        {
            // The component prefix always uses the same message key, whatever the entry.
            label = Messages.getString("BLB_Name") + " - ";
        }
        label = label.concat(Messages.getString(_displayStringKey));
        return label;
    }

    @Override
    public ModelMethod getUnit()
    {
        return BaseflowMethod.NL_BOUSSINESQ;
    }

    @Override
    public int getIndex()
    {
        return _orderIndex;
    }

	/**
	 * Matching ignores case. A name that matches nothing, including null, yields UNDEFINED rather
	 * than an exception.
	 */
	public static BoussinesqParameter fromNoBlanksName(String name)
    {
        for (BoussinesqParameter param : BoussinesqParameter.values()) {
        	if(param.getNoBlanksName().equalsIgnoreCase(name))
        	{
        		return param;
        	}
        }
        return BoussinesqParameter.UNDEFINED;
    }

}
