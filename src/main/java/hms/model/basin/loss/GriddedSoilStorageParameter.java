/*
 * Lists the three initial storage percentages of the gridded soil moisture account (soil, first
 * groundwater and second groundwater) plus an UNDEFINED fallback. Each member carries a name, a
 * message key for its label and an order index. The constructor derives a space-free form of the
 * name, and findByNoBlanksName matches against that form.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum GriddedSoilStorageParameter implements Descriptor {
	SOIL_INITIAL_STORAGE("Initial Soil Storage Percent", "GridSMAInitialSoilStorageKey",0),
	GW1_INITIAL_STORAGE("Initial Gw1 Storage Percent", "GridSMAInitialGw1StorageKey",1),
	GW2_INITIAL_STORAGE("Initial Gw2 Storage Percent", "GridSMAInitialGw2StorageKey",2),
	UNDEFINED("Undefined","UndefinedParameterKey",-1);
	
	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	/**
	 * Order index is 0 to 2 for the storage members and -1 for UNDEFINED.
	 */
	private int _orderIndex;
	
	private GriddedSoilStorageParameter(String nameIn, String displayStringKeyIn, int order){
		_internalName = nameIn;
		_displayStringKey=displayStringKeyIn;
		_orderIndex = order;
		_noBlanksName = FileUtil.removeSpaces(nameIn);
	}

	@Override
	public String getKey() {
		return _internalName;
	}

	public String getNoBlanksName(){
		return _noBlanksName;
	}
	
	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean labelWithPrefix) {
		// With a prefix the label is the LGM_Name text, a space, a dash and a space, then the
		// member's own text; without it, only the member's text.
		String prefix = labelWithPrefix?Messages.getText("LGM_Name") + " - ":"";
		return prefix.concat(Messages.getText(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT;
	}
	
	/**
	 * Linear scan over every member, ignoring case; a null or unmatched name falls through to
	 * UNDEFINED.
	 */
	public static GriddedSoilStorageParameter findByNoBlanksName(String internalNameIn){
		for(GriddedSoilStorageParameter paramType : GriddedSoilStorageParameter.values()){
			if(paramType.getNoBlanksName().equalsIgnoreCase(internalNameIn)){
				return paramType;
			}
		}
		return UNDEFINED;
	}

}
