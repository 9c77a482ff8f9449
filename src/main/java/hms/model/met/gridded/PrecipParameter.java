/*
 * Describes the parameters of the specified average precipitation method: TOTAL_DEPTH at index 0
 * and UNDEFINED at index -1. Each constant carries a persisted key, an order index and a message
 * key for its localized label. Every constant reports SPECIFIED_AVERAGE as the method it belongs
 * to.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of the specified average precipitation method.
 */
public enum PrecipParameter implements Descriptor{

	/**
	 * Total storm precipitation
	 */
	TOTAL_DEPTH("Total Storm Precipitation",
				"Hyeto_Precip_Depth",
				0), 
	
	UNDEFINED("Undefined",
						"UndefinedParameterKey", 
						-1);
	
	private PrecipParameter(String internalName, String displayStringKey,
	                             int orderIndex){
		this._internalName = internalName;
		this._displayStringKey = displayStringKey;
		this._orderIndex = orderIndex;
		this._noBlanksName = FileUtil.removeBlanks(internalName);
	}
	
	@Override
	public String getKey(){
		return _internalName;
	}

	@Override
	public int getIndex(){
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean prefix){

		// With prefix true the label is the localized hyetograph name, " - ", then the parameter's
		// own label; with false it is only the parameter's label.
		String header = "";
		
		if ( prefix ) {
		
		    header = Messages.getString("Hyeto_Name") + " - ";
		    
		}
		
		return header.concat(Messages.getString(_displayStringKey));

	}

	@Override
	public ModelMethod getUnit() {
		return PrecipMethodType.SPECIFIED_AVERAGE;
	}
	
	private String _internalName;	
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
	

}
