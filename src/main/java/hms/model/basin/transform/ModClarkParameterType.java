package hms.model.basin.transform;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;

/**
 * This is an enum that refers to Mod Clark parameter types.
 *
 */
public enum ModClarkParameterType implements Descriptor
{
	// Values in the enum.
	TC( "Time of Concentration", "ModTcKey", 0 ), R( "Storage Coefficient", "ModStorageCoeffKey", 1 ),
	/**
	 * The order indexes do not follow declaration order: TC 0, R 1, TC_SF 2, R_SF 3, INDEX_EXCESS
	 * 4, UNDEFINED -1. Code that sorts by getIndex gets that order. Index excess and the scale
	 * factors use Clark display keys.
	 */
	INDEX_EXCESS( "Index Excess", "ClarkIndexExcess", 4 ), R_SF( "Storage Coefficient Scale Factor", "ClarkStorageCoeff_SF", 3 ),
	TC_SF( "Time of Concentration Scale Factor", "ClarkTc_SF", 2 ), UNDEFINED( "Undefined", "Undefined", -1 );

	// The internal name of the parameter; this is used in import/export and model files.
	private final String internalName;

	// The key to the display names, descriptions, etc.
	private final String displayStringKey;

	// The internal name with blanks removed, i.e., "InternalName".
	private final String noBlanksName;

	// The index in the parameter list.
	private final int orderIndex;


	/**
	 * Constructs a ModClarkParameterType object with the specified internal name and a key to the display names, description, etc.
	 *
	 * @param internalName   The internal name.
	 * @param displayStringKey The key to the display description.
	 * @param index          The index in the parameter list.
	 */
	ModClarkParameterType( String internalName, String displayStringKey,  int index )
	{
		this.internalName = internalName;
		this.displayStringKey = displayStringKey;
		this.orderIndex = index;

		// Get the internal name, but with spaces removed.
		noBlanksName = hms.util.FileUtil.removeSpaces( internalName );
	}

	/**
	 * Gets the internal name of the parameter.
	 *
	 * @return The internal name.
	 */
	@Override
	public String getKey()
	{
		return internalName;
	}

	/**
	 * Gets the internal name with no spaces.
	 *
	 * @return The internal name with no spaces.
	 */
	public String getNoBlanksName()
	{
		return noBlanksName;
	}

	/**
	 * The order of the descriptor in a list
	 *
	 * @return The order of the descriptor in a list
	 */
	@Override
	public int getIndex()
	{
		return orderIndex;
	}
	
	/**
	 * Gets the user-friendly name (label) for this descriptor, possibly with a prefix.
	 *
	 * @param usePrefix Whether or not to use the prefix when getting the label.
	 * @return The label.
	 */
	@Override
	public String getLabel( boolean usePrefix )
	{
		String prefix = usePrefix ? Messages.getText( "TMO_Name" ) + " - " : "";

		return prefix.concat( Messages.getText( displayStringKey ) );
	}

	@Override
	public ModelMethod getUnit()
	{
		// Every constant reports MOD_CLARK, including UNDEFINED.
		return TransformMethod.MOD_CLARK;
	}
	
	/**
	 * Gets the ModClark parameter type for the given key, compared to the name without spaces.
	 *
	 * @param key Internal name.
	 * @return ModClark parameter type.
	 */
	public static ModClarkParameterType fromKey(String key )
	{
		// Matching ignores case against the name without blanks, so "storagecoefficient" gives R.
		// A null key or no match returns UNDEFINED, never null.
		for ( ModClarkParameterType parameterType : values() )
			if ( parameterType.getNoBlanksName().equalsIgnoreCase( key ) )
				return parameterType;

		return UNDEFINED;
	}

}
