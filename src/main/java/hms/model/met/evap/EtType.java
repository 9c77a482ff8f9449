/*
 * Lists the evapotranspiration methods. Each carries a fixed label used by toString and
 * fromString, a message key that is resolved to a localized display name, and a gridded flag.
 * NONE_EVAPOTRANS serves as the default: both lookups fall back to it when no name matches, and
 * the display list always puts it first, ahead of the sorted rest.
 */
package hms.model.met.evap;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

/**
 * Enumeration of the evaptranspiration methods available to the model.
 */
public enum EtType implements ModelMethod
{
	/*****************************************************************************************/

	HAMON("Hamon", "HamonET_Name", false),
	HARGREAVES("Hargreaves", "HargreavesET_Name", false),
	/**
	 * The third argument marks gridded variants; only the four GRIDDED_ constants pass true.
	 */
	GRIDDED_HAMON("Gridded Hamon", "GridHamonET_Name", true),
	GRIDDED_HARGREAVES("Gridded Hargreaves", "GridHargreavesET_Name", true),
	GRIDDED_PENMAN_MONTEITH("Gridded Penman-Monteith", "GridPenmanMonteithET_Name", true),
	GRIDDED_PRIESTLEY_TAYLOR("Gridded Priestley-Taylor", "GridPriestTaylorET_Name", true),
	MONTHLY_EVAP("Monthly Evaporation", "MonthlyET_Name", false),
	/**
	 * Both name lookups return this when nothing matches, including a null name, and it is the one
	 * type isComplete rejects.
	 */
	NONE_EVAPOTRANS("No Evapotranspiration", "No_Evapotrans_Name", false),
	PENMAN_MONTEITH("Penman-Monteith", "PenmanMonteithET_Name", false),
	PRIESTLEY_TAYLOR("Priestley-Taylor", "PriestTaylorET_Name", false),
	SPECIFIED_ET("Specified ET", "SpecifiedET_Name", false), 
	ANNUAL_EVAP("Annual Evaporation", "AnnualEt_Name", false),
	INTERPOLATED_ET("Interpolated Evaporation", "InterpolatedEt_Name", false);

	/*****************************************************************************************/

	private String _string;
	/**
	 * Resolved through Messages.getText on each getDisplayName call rather than being stored as
	 * text.
	 */
	private String _displayStringKey;
	
	private boolean _isGridded = false;
	

	/*****************************************************************************************/

	private EtType(String str, String key, boolean isGridded)
	{
		_string = str;
		_displayStringKey = key;
		_isGridded = isGridded;
	}

	/*****************************************************************************************/

	/**
	 * Returns whether or not this ET method is gridded
	 * @return True if it is gridded, false if not
	 */
	public boolean isGridded()
	{
		return _isGridded;
	}
	
	
	/*****************************************************************************************/

	/**
	 * Returns whether this ET method computes a value; only "No Evapotranspiration" does not.
	 * @return True unless this is NONE_EVAPOTRANS
	 */
	public boolean isComplete()
	{
		return this != NONE_EVAPOTRANS;
	}

	/*****************************************************************************************/

	public String toString()
	{
		return _string;
	}

	/*****************************************************************************************/

	public static EtType fromString(String str)
	{
		// Compares case-insensitively against the fixed label, so "hamon" and "HAMON" both give
		// HAMON; a null string matches nothing, because equalsIgnoreCase returns false for null.
		EtType station[] = values();
		for (int j = 0; j < station.length; j++)
		{
			if (station[j].toString().equalsIgnoreCase(str))
				return station[j];
		}

		return NONE_EVAPOTRANS;
	}

	/*****************************************************************************************/

	public static Vector<String> getDisplayNames()
	{
		Vector<String> veEtElem = new Vector<String>(values().length);
		// Every type except NONE_EVAPOTRANS, in declaration order; it is held back so the sort
		// below cannot move it.
		EnumSet<EtType> remainingEtElem = EnumSet.complementOf(EnumSet.of(NONE_EVAPOTRANS));
		for (EtType etType : remainingEtElem)
			veEtElem.add(etType.getDisplayName());

		//If there is data loaded
		if(ProjectDataRegistry.isLoaded())
		{
		}
		
		// Sorts with the shared collator, then inserts the no-method name at index 0 so it heads
		// the list whatever its localized text would sort to.
		Collections.sort(veEtElem, hms.model.data.DataUtil.getCollator());
		veEtElem.add(0, NONE_EVAPOTRANS.getDisplayName());
		return veEtElem;
	}

	/*****************************************************************************************/

	public String getDisplayName()
	{
		return (Messages.getText(_displayStringKey));
	}

	/*****************************************************************************************/

	public static EtType fromDisplayName(String str)
	{
		// Matches localized text, so the result depends on the current messages; if two keys give
		// the same text, the earlier constant wins.
		EtType station[] = values();
		for (int j = 0; j < station.length; j++)
		{
			if (station[j].getDisplayName().equalsIgnoreCase(str))
				return station[j];
		}

		return NONE_EVAPOTRANS;
	}

	/*****************************************************************************************/

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.EVAPOTRANSPIRATION;
	}
}
