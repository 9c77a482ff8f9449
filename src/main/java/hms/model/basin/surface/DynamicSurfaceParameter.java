/*
 * Names the dynamic surface parameters, each holding a readable name, a message key for its label
 * and an order index, with UNDEFINED at -1 as the fallback. fromName turns a record key back into
 * a constant by comparing it against the blank-free name, and SubbasinElement relies on it when
 * reading records and routing parameter changes.
 */
package hms.model.basin.surface;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum DynamicSurfaceParameter implements Descriptor {
    INITIAL_STORAGE("Initial Surface Storage Percent", "DynSurfInitialSurfaceStorageKey",0),
    INITIAL_STORAGE_SF("Initial Surface Storage Scale Factor","DynSurfInitialSurfaceStorage_SFKey",1),
    STORAGE_CAPACITY("Surface Storage Capacity","DynSurfSurfaceStorageCapacityKey",2),
    STORAGE_CAPACITY_SF("Surface Capacity Scale Factor","DynSurfSurfaceStorageCapacity_SFKey",3),
    SURFACE_ALBEDO("Surface Albedo","DynSurfSurfaceAlbedoKey",4),
    UNDEFINED("Undefined","UndefinedParameterKey",-1);
    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;

    /**
     * The second argument is a message key, not display text; getLabel resolves it through
     * Messages on every call.
     */
    DynamicSurfaceParameter(String internalName, String displayString, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayString;
        _orderIndex = orderIndex;
        // Stored once here; fromName compares record keys against this form, ignoring case.
        _noBlanksName = FileUtil.removeSpaces(internalName);
    }    
    
    @Override
	public String getKey() {
        return (_internalName);
    }
    public String getNoBlanksName() {
        return (_noBlanksName);
    }
    @Override
	public int getIndex() {
    	return _orderIndex;
    }

    @Override
	public ModelMethod getUnit() {
        return SurfaceMethod.DYNAMIC;
    }

    @Override
	public String getLabel(boolean labelMode) {
    	String prefix = "";
    	if (labelMode) {
    		prefix = Messages.getText("USD_Name") + " - ";
    	}
        return prefix.concat(Messages.getText(_displayStringKey));
    }

    public static DynamicSurfaceParameter fromName(String name) {
    	for (DynamicSurfaceParameter param : DynamicSurfaceParameter.values()) {
			if (param.getNoBlanksName().equalsIgnoreCase(name)) {
				return param;
			}
		}
    	
		// No match, including a null name since equalsIgnoreCase(null) is false, yields UNDEFINED
		// instead of throwing, so callers' switches fall to their default case.
		return DynamicSurfaceParameter.UNDEFINED;
    }
}
