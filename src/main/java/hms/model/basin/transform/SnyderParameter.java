package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum SnyderParameter implements Descriptor, LapseRateMetMethod
{
	TP("Snyder Tp", "SnyderTpKey", 0), 
	CP("Snyder Cp", "SnyderCpKey", 1), 
	STREAM_LENGTH("Stream Length", "SnyderStreamLengthKey", 2), 
	CENTROID_LENGTH("Centroid Length", "SnyderCentroidLengthKey", 3), 
	WEIGHTED_SLOPE("Weighted Slope","SnyderSlopeKey", 4), 
	PERCENT_CHANNEL("Percent Channelization", "SnyderChannelKey", 5), 
	PERCENT_SAND("Percent Sand", "SnyderSandKey", 6),
	PERCENT_URBAN("Percent Urban", "SnyderUrbanKey", 7),
	/**
	 * Returned when a name does not match any of the other parameters.
	 */
	UNDEFINED("Undefined", "Undefined", -1);
	
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;
	private static final double METERS_PER_FOOT=0.3048;
	private static final double KILOMETERS_PER_MILE=1.609344;	
	
	private SnyderParameter(String internalName, String displayStringKey, int orderIndex)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = FileUtil.removeSpaces(internalName);
	}
	
	/**
	 * Implementation of {@link #Descriptor}
	 */
	@Override
	public String getKey()
	{
		return _internalName;
	}
	
	/**
	 * Method to retrieve the _internalName minus any blanks.
	 * @return {@link #String} version of this {@link #Descriptor}
	 */
	public String getNoBlanksName()
	{
		return _noBlanksName;
	}
	
	/**
	 * Implementation of {@link #Descriptor}
	 */
	@Override
	public int getIndex()
	{
		return _orderIndex;
	}
	
	/**
	 * Implementation of {@link #Descriptor}
	 */
	@Override
	public String getLabel(boolean withPrefix)
	{
		String label;
		if(withPrefix)
			label=Messages.getText("TSN_Name")+" - ";
		else label="";
		// Without the prefix, only the localized display text is returned.
		return label.concat(Messages.getText(_displayStringKey));
	}
	
	/**
	 * Implementation of {@link #ModelMethod}
	 */
	public ModelMethod getMethod()
	{
		return TransformMethod.SNYDER;
	}

	@Override
	public ModelMethod getUnit()
	{
		return getMethod();
	}
	
	/**
	 * The parameter whose internal name (the key written to the basin file) matches, ignoring
	 * case; UNDEFINED when none does.
	 */
	/**
	 * Method to retrieve the {@link #SnyderParameter} with the provided name. If no 
	 * {@link #SnyderParameter} matches the provided name, then UNDEFINED is returned.
	 * @param name {@link #String} name of the parameter to be retrieved
	 * @return The {@link #SnyderParameter} with the provided name or UNDEFINED if no parameter matches.
	 */
	public static SnyderParameter fromNoBlanksName(String name)
	{
		// The match ignores case and includes UNDEFINED itself, so "Undefined" returns UNDEFINED.
		// A null name matches nothing and also returns UNDEFINED.
		for(SnyderParameter param : SnyderParameter.values())
			if(param.getNoBlanksName().equalsIgnoreCase(name))
					return param;
		return UNDEFINED;
	}
	
	/**
	 * Implementation of {@link #LapseRateMetMethod}.  The weighted slope
	 * is converted from SI units to English.
	 */
	@Override
	public HecDouble toEnglish(ParameterValue parameterValue)
	{
		// Any other parameter, or a value not in the other unit system, is returned with its value
		// unchanged.
		HecDouble hd = new HecDouble(parameterValue.getHecValue());
    	//Only the weighted slope is converted; unit system 2 is SI
		if(parameterValue.getUnitSystem() == 2 && parameterValue.getDescriptor().equals(WEIGHTED_SLOPE))
    	{
    		double value = parameterValue.getHecValue().value();
    		int precision = parameterValue.getHecValue().precision();
    		if(parameterValue.requiresConversion())
    			value = value * (KILOMETERS_PER_MILE/METERS_PER_FOOT);
    		// The precision is kept, and a value that is not convertible is written back
    		// unchanged.
    		hd.set(value, precision);
    	}
		return hd;
	}
	
	/**
	 * Implementation of {@link #LapseRateMetMethod}.  The weighted slope
	 * is converted from English units to SI.
	 */
	@Override
	public HecDouble toSi(ParameterValue parameterValue)
	{
		HecDouble hd = new HecDouble(parameterValue.getHecValue());
    	//Only the weighted slope is converted; unit system 1 is English
		if(parameterValue.getUnitSystem() == 1 && parameterValue.getDescriptor().equals(WEIGHTED_SLOPE))
    	{
    		double value = parameterValue.getHecValue().value();
    		int precision = parameterValue.getHecValue().precision();
    		if(parameterValue.requiresConversion())
    			value = value * (METERS_PER_FOOT/KILOMETERS_PER_MILE);
    		hd.set(value, precision);
    	}
		return hd;		
	}

}
