/*
 * Lists the tabular transform's parameter descriptors. Each one holds an internal key, a message
 * key for its display text, an order index and a copy of the key with spaces removed, and each
 * reports the tabular transform method as its unit.
 */
package hms.model.basin.transform;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum TabularParameter implements Descriptor {

	NUMBER_PASSES ("Tabular Passes","TabularPassesKey",0),
	UNDEFINED ("Undefined","UndefinedParameterKey",-1);
	
	private String
		_internalName,
		_noBlanksName,
		_displayStringKey;
	
	private int
		_orderIndex;
	
	private TabularParameter(String internalName, String textResourceKey, int index) {
		_internalName = internalName;
		_displayStringKey = textResourceKey;
		_orderIndex = index;
		_noBlanksName = FileUtil.removeSpaces(internalName);
	}
	
	@Override
	public String getKey() {
		return _internalName;
	}
	
	@Override
	public int getIndex() {
		return _orderIndex;
	}
	
	@Override
	public String getLabel(boolean includeKey) {
		String s = "";
		// When the key is requested, the label is the TUH_Name text, a dash, then this parameter's
		// own text.
		if ( includeKey )
			s = Messages.getText( "TUH_Name" ) + " - ";
		s = s.concat( Messages.getText( _displayStringKey ) );
		return s;
	}
	
	@Override
	public ModelMethod getUnit() {
		return TransformMethod.TABULAR_TRANSFORM;
	}
}
