/*
 * Lists the shortwave radiation methods. Each constant carries a fixed name, a message key for its
 * localized display name, and a gridded flag. It builds the method list offered for selection.
 */
package hms.model.met.radiation.shortwave;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.EnumSet;
import java.util.Vector;

public enum ShortwaveType implements ModelMethod
{

	BRISTOW_CAMPBELL("Bristow-Campbell", "BrisCamp_Name", false),
	FAO_56_SORTWAVE("FAO 56", "Fao56Short_Name", false),
	GAGE_SHORTWAVE("Gage", "SpecShortwave_Name", false),
	GRID_SHORTWAVE("Grid", "GridShortwave_Name", true),
	GRIDDED_BRISTOW_CAMPBELL("Gridded Bristow-Campbell", "GridBrisCamp_Name", true),
	GRIDDED_HARGREAVES("Gridded Hargreaves", "GridHargreaves_Name", true),
	GRIDDED_SHAPIRO_SHORTWAVE("Gridded Shapiro Shortwave", "GridShapiroShort_Name", true),
	HARGREAVES("Hargreaves", "Hargreaves_Name", false),
	NO_SHORTWAVE("None", "No_Shortwave_Name", false),
	SHAPIRO_SHORTWAVE("Shapiro Shortwave", "ShapiroShortwave_Name", false),
	INTERPOLATED_SHORTWAVE("Interpolated Shortwave", "InterpolatedShortwave_Name", false),
	REDUCED_SOLAR_CONSTANT("Reduced Solar Constant", "ReducedSolarConstantShortwave_Name", false),
	UNDEFINED_SHORTWAVE("Undefined", "Undefined", false);

	private final String _string;
	private final String _displayStringKey;
	private final boolean _isGridded;

	ShortwaveType(final String s, final String displayStringKey, final boolean isGridded)
	{
		_string = s;
		_displayStringKey = displayStringKey;
		_isGridded = isGridded;
	}

	@Override
	public String toString()
	{
		return _string;
	}

	/**
	 * Matches the fixed name, not the localized display name, ignoring case. Unknown names give
	 * UNDEFINED_SHORTWAVE rather than null.
	 */
	public static ShortwaveType fromDisplayName(final String displayName)
	{
		for(final ShortwaveType currType : values())
		{
			if(currType._string.equalsIgnoreCase(displayName))
				return currType;
		}

		return UNDEFINED_SHORTWAVE;
	}

	public static Vector<String> getDisplayNames()
	{
		final Vector<String> mthds = new Vector<>(ShortwaveType.values().length);
		// None and Undefined are left out here; None is put back at the top after sorting.
		final EnumSet<ShortwaveType> set = EnumSet.complementOf(EnumSet.of(NO_SHORTWAVE, UNDEFINED_SHORTWAVE));

		for(final ShortwaveType m : set)
			mthds.add(m.getDisplayName());

		// Three methods are dropped from the list while the project data registry is not loaded.
		if(!ProjectDataRegistry.isLoaded())
		{
			mthds.remove(GRIDDED_BRISTOW_CAMPBELL.getDisplayName());
			mthds.remove(GRIDDED_SHAPIRO_SHORTWAVE.getDisplayName());
			mthds.remove(SHAPIRO_SHORTWAVE.getDisplayName());
		}

		mthds.sort(DataUtil.getNameComparator());

		// Inserting at index 0 after the sort keeps None first whatever its localized name.
		mthds.add(0,NO_SHORTWAVE.getDisplayName());
		return mthds;
	}

	/**
	 * Returns the localized display name for this item.
	 */
	@Override
	public String getDisplayName()
	{
		return Messages.get(_displayStringKey);
	}

	/**
	 * Flag indicating whether or not this item is grid-based.
	 * @return
	 * <li>True if this item is gridded.
	 * <li>False otherwise.
	 */
	public boolean isGridded()
	{
		return _isGridded;
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.SHORTWAVE_RADIATION;
	}
}
