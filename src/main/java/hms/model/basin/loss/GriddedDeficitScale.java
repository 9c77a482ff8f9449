/*
 * Names the four grid scale factors of the gridded deficit-constant method, plus UNDEFINED. Each
 * has a key, a translated label and an order index from 0 to 3, with -1 for UNDEFINED.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum GriddedDeficitScale implements Descriptor
	{
	INITIAL_DEFICIT_SCALE("Initial Deficit Scale", "GridDCInitialDeficitScaleKey", 0),
	MAXIMUM_DEFICIT_SCALE("Maximum Deficit Scale", "GridDCMaximumDeficitScaleKey", 1),
	PERCOLATION_RATE_SCALE("Percolation Rate Scale", "GridDCPercRateScaleKey", 2),
	IMPERVIOUS_AREA_SCALE("Impervious Area Scale", "GridDCImperviousScaleKey", 3),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private final String _internalName;
	private final String _noBlanksName;
	private final String _displayStringKey;
	private final int _orderIndex;

	GriddedDeficitScale(String internalName, String displayStringKey, int orderIndex)
		{
		_internalName = internalName;
		_displayStringKey = displayStringKey;

		_orderIndex = orderIndex;

		//Derived attributes
		_noBlanksName = FileUtil.removeSpaces(_internalName);
		}

	public String getKey()
		{
		return _internalName;
		}

	public int getIndex()
		{
		return _orderIndex;
		}

	public String getLabel(boolean longLabel)
		{
		String retval;

		// The long form puts the text for "LGD_Name" and " - " before the parameter label.
		if (longLabel)
			{
			retval = Messages.getText("LGD_Name") + " - ";
			}
		else
			{
			retval = "";
			}

		retval += Messages.getText(_displayStringKey);

		return retval;
		}

	public ModelMethod getUnit()
		{
		return LossMethod.GRIDDED_DEFICIT_CONSTANT;
		}

	public static GriddedDeficitScale fromName(String constantName)
		{
		for (GriddedDeficitScale metParm0 : GriddedDeficitScale.values())
			{
			// A name matches, ignoring case, on the key, the spaces-removed key, or the long or
			// short translated label. So "PercolationRateScale" and "percolation rate scale" both
			// find PERCOLATION_RATE_SCALE. The first constant in declaration order wins, and
			// anything else, null included, gives UNDEFINED.
			if (metParm0._internalName.equalsIgnoreCase(constantName)
					|| metParm0._noBlanksName.equalsIgnoreCase(constantName)
					|| metParm0.getLabel(true).equalsIgnoreCase(constantName)
					|| metParm0.getLabel(false).equalsIgnoreCase(constantName))
				{
				return metParm0;
				}
			}
		return UNDEFINED;
		}

	}
