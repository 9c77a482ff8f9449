/*
 * A fixed set of element attributes. Each has a key and a display string, and getLabel returns
 * that string as is whatever longLabel says.
 */
package hms.model.basin.definition;

import hms.model.DefaultMethod;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

import java.util.Arrays;

public enum ElementAttribute implements Descriptor
	{
	ELEMENT_NAME("name", "Name"),
	INDEX_I("index_i", "Index I"),
	INDEX_J("index_j", "Index J");

	private final String internalName;
	private final String noBlanksName;
	
	private final String displayKey;
	
	ElementAttribute(String internalName, String displayStringKey)
		{
		this.internalName = internalName;
		
		displayKey = displayStringKey;
		
		//Derived attributes
		noBlanksName = FileUtil.removeSpaces(internalName);
		}

	public String getKey()
		{
		return internalName;
		}

	public int getIndex()
		{
		// values() is in ordinal order and enums compare by ordinal, so the search returns this
		// constant's ordinal. Adding 1 gives 1 for ELEMENT_NAME, 2 for INDEX_I and 3 for INDEX_J.
		return Arrays.binarySearch(ElementAttribute.values(),this) + 1;
		}

	public String getLabel(boolean longLabel)
		{
		return displayKey;
		}

	@Override
	public ModelMethod getUnit()
		{
		return DefaultMethod.UNDEFINED;
		}

	@Override
	public String getDescription()
		{
		return internalName;
		}

	}
