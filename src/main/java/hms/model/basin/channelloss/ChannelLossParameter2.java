/*
 * Describes the channel-loss percolation-rate parameter for lookup, display labels and unit
 * conversion. Each constant carries a key, a message key for its label and an order index, and
 * fromName matches against the key with its spaces removed. toEnglish and toSi each return a new
 * HecDouble copied from the given value. They scale it by one fixed factor only when the parameter
 * is PERC_RATE, the value comes from the other unit system and it is flagged as needing
 * conversion.
 */
package hms.model.basin.channelloss;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum ChannelLossParameter2
	implements Descriptor, LapseRateMetMethod

	{
	PERC_RATE("Channel Loss Percolation Rate", "ChannelLossPercRateKey", 0),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	// Unit Conversion Constants

	private static final double METERS_PER_FOOT 	= 0.3048;
	private static final double SQ_FT_PER_ACRE 	= 43560.0;

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	ChannelLossParameter2(String internalName, String displayStringKey, int orderIndex)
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
	
	public String getNoBlanksName()
		{
		return _noBlanksName;
		}

	public int getIndex()
		{
		return _orderIndex;
		}

	public String getLabel(boolean longLabel)
		{
		String retval;

		if (longLabel)
			{
			retval = Messages.getText("HPL_Name")+" - ";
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
		return BasinFlag.PERCOLATION;
		}

	public static ChannelLossParameter2 fromName(String blenderName)
		{
		for (ChannelLossParameter2 metParm0 : ChannelLossParameter2.values())
			{
			// Matching ignores case and uses the spaces-removed key, so
			// "channellosspercolationrate" finds PERC_RATE. A null or unknown name falls through
			// to UNDEFINED.
			if (metParm0.getNoBlanksName().equalsIgnoreCase(blenderName))
				{
				return metParm0;
				}
			}

		return UNDEFINED; 
		}

	public HecDouble toEnglish(ParameterValue src)
		{
		HecDouble dest = new HecDouble(src.getValue());

		// 2 = SI unit system
		if ((src.getUnitSystem() == 2) && (src.getParameter().equals(PERC_RATE)))
			{
			// Only an SI PERC_RATE value gets here. For example, 2.0 with requiresConversion true
			// becomes 2.0 × 142.91338582677164 ≈ 285.83 and keeps its precision, while every other
			// case returns the unchanged copy.
			double value = src.getValue().value();
			int precision = src.getValue().precision();
			if (src.requiresConversion())
				{
				value *= 142.91338582677164;
				}
			dest.set(value, precision);
			}
		return dest;
		}

	public HecDouble toSi(ParameterValue src)
		{
		HecDouble dest = new HecDouble(src.getValue());

		// 1 = US customary unit system
		if ((src.getUnitSystem() == 1) && (src.getParameter().equals(PERC_RATE)))
			{
			// This is the inverse of toEnglish: the same factor divides instead of multiplying, so
			// a round trip gives back the starting value up to rounding.
			double value = src.getValue().value();
			int precision = src.getValue().precision();
			if (src.requiresConversion())
				{
				value /= 142.91338582677164;
				}
			dest.set(value, precision);
			}
		return dest;
		}

	}
