/*
 * Lists the channel routing methods. Each one has an internal name, a message key for its display
 * name and an order index. Static helpers map display or internal names back to constants, falling
 * back to UNSPECIFIED_ROUTE. Other helpers build the list of names offered for selection, sort
 * methods by order index, and create the parameter object for a chosen method through the matching
 * routing class.
 */
package hms.model.basin;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.StraddleStaggerRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Enum for the different types of routing methods in
 * basin models.
 */
public enum RouteMethod implements ModelMethod
{
	/**
	 * Order indexes run from 0 to 11 in declaration order. UNSPECIFIED_ROUTE has -1, so
	 * sortByOrder places it ahead of all the others.
	 */
	ROUTE_NONE 					("None","HNN_Name",0),
	KINEMATIC_WAVE_ROUTE 		("Kinematic Wave", "HKW_Name",1),
	LAG 						("Lag", "HLG_Name", 2),
	LAG_AND_K 					("Lag & K", "HLK_Name", 3),
	MODIFIED_PULS 				("Modified Puls", "HMP_Name", 4),
	MUSKINGUM                            	("Muskingum", "HMU_Name", 5),
	MUSKINGUM_CUNGE 			("Muskingum Cunge", "HMC_Name",6),
	MUSK_CUNGE_8PT				("Muskingum Cunge 8 Point", "MuskingumCunge8PointKey",7),
	MUSK_CUNGE_STD				("Muskingum Cunge Standard", "MuskingumCungeStandardKey",8),
	NORMAL_DEPTH 				("Normal Depth", "HND_Name",9),
        SECTIONED_CONTINUITY 		("Sectioned Continuity", "HSC_Name", 10),
        STRADDLE_STAGGER 			("Straddle Stagger", "HSS_Name",11),
	UNSPECIFIED_ROUTE			("Unspecified", "UnspecifiedRouteKey", -1);
	
	private String _internalName;
	private String _displayStringKey;
	/** int that represents the order of the method in model listings.
	 */
	private int _orderIndex;
	
	RouteMethod( String internalName,  // name used in config file
						 String displayString, // resource to include in display
						 int orderIndex ) // order for sorting
	{
		_internalName = internalName;
		_displayStringKey = displayString;
		_orderIndex = orderIndex;
	}

	/**
	 * Method returns Vector of all available route methods as Strings
	 *
	 */
	public static Vector<String> getSelectableNames()
	{
		Vector<String> names = new Vector(RouteMethod.values().length);
		// Four constants are left out, leaving eight names. The EnumSet iteration order does not
		// matter, because the list is sorted afterwards.
		Set<RouteMethod> routeMethods = EnumSet.complementOf(
				EnumSet.of(
						RouteMethod.ROUTE_NONE,
						RouteMethod.UNSPECIFIED_ROUTE,
						RouteMethod.MUSK_CUNGE_STD,
						RouteMethod.MUSK_CUNGE_8PT
						));

		for (Iterator<RouteMethod> it = routeMethods.iterator(); it.hasNext();)
		{
			RouteMethod routeMethod = it.next();
			names.add(routeMethod.getDisplayName());
		}

		// Sectioned Continuity is only offered while the registry is loaded.
		if (!ProjectDataRegistry.isLoaded())
	    {
	    	// Removed by its display text, so the remaining names must not repeat that text.
	    	names.remove(RouteMethod.SECTIONED_CONTINUITY.getDisplayName());
		}

		// Sorting happens before "None" is inserted, so "None" always comes first whatever its
		// translated text.
		Collections.sort(names, DataUtil.getStringComparator());

		//Add "None" to display list
		names.add(0, RouteMethod.ROUTE_NONE.getDisplayName());

		return names;
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getString(_displayStringKey);
	}

	/**
	 * Matches the translated display text case-insensitively, and the first match wins. Unknown
	 * text or null gives UNSPECIFIED_ROUTE, since equalsIgnoreCase returns false for null.
	 */
	public static RouteMethod fromDisplayName( String displayName )
	{
		RouteMethod result = UNSPECIFIED_ROUTE;
		RouteMethod[] values = RouteMethod.values();
		for (int i = 0; i < values.length; i++)
		{
			if ( values[i].getDisplayName().equalsIgnoreCase( displayName ) )
			{
				result = values[i];
				break;
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return _internalName;
	}

	/**
	 * Works the same way on internal names; for example, "lag & k" gives LAG_AND_K.
	 */
	public static RouteMethod fromInternalName(String internalName)
	{
		RouteMethod result = UNSPECIFIED_ROUTE;
		RouteMethod[] values = RouteMethod.values();
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].toString().equalsIgnoreCase(internalName))
			{
				result  = values[i];
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns an int that can be used for sorting these methods into
	 * a collection in order of the display ordering
	 * @param method
	 * @return
	 */
	public static int orderIndexOf( RouteMethod method )
	{
		return method.getOrderIndex();
	}

	private int getOrderIndex()
	{
		return _orderIndex;
	}

    @Override
    public MethodCategory getCategory()
    {
        return MethodCategory.CHANNEL_ROUTE;
    }

	/*
	 * sort a list of routes according to order index
	 */
	public static List<RouteMethod> sortByOrder( List<RouteMethod> methods )
	{
		List<RouteMethod> results = new ArrayList<RouteMethod>( );
		if ( methods!= null && methods.size()>=1 )
		{
			results.add( methods.get(0) );
		}
    else
    {
      return results; // return empty list
    }

		for ( int i=1; i<methods.size(); ++i )
		{
			RouteMethod routeMethod = methods.get(i);
			int order = orderIndexOf( routeMethod );
			boolean inserted = false;
			for ( int j=0; j<results.size(); ++j)
			{
				if ( order < orderIndexOf( results.get(j) ) )
				{
					// insert before the first larger order index
					results.add( j, routeMethod );
					inserted = true;
					break;
				}
			}
			if ( !inserted )
			{
				results.add( routeMethod );
			}
		}
		return results;
	}
	
	/**
	 * ROUTE_NONE gives null. MUSK_CUNGE_8PT, MUSK_CUNGE_STD, SECTIONED_CONTINUITY and
	 * UNSPECIFIED_ROUTE reach the default branch, which throws IllegalArgumentException with the
	 * internal name.
	 */
	public static Parameter<?> createMethod( RouteMethod rm, String name, int elevUnitSys )
	{
		Parameter<?> route = null;
		
		switch ( rm )
	    {
	      case NORMAL_DEPTH :
	      {
	        route =  NormalDepthRoute.createParameter(name,elevUnitSys);
	        break;
	      }
	
	      case LAG_AND_K :
	      {
	        route =  LagAndKRoute.createParameter(name, elevUnitSys);
	        break;
	      }
	
	      case LAG :
	      {
	        // LAG goes through findParameter, while the other methods use their class's create
	        // method.
	        route = LagRoute.findParameter(name,elevUnitSys);
	
	        break;
	      }
	
	      case MUSKINGUM :
	      {
	        route = MuskingumRoute.createParam(name,elevUnitSys);
	        break;
	      }
	
	      
	      case MODIFIED_PULS :
	      {
	    	  route = ModifiedPulsReach.createParameter(name, elevUnitSys);
	    	  break;
	      }
	      
	      case ROUTE_NONE    :
	      {
	    	  route = null;
	        break;
	      }
	
	      case KINEMATIC_WAVE_ROUTE :
	      {
	      	route = KWaveOwner.createParameter(name, elevUnitSys);
	        break;
	      }
	    
	      case MUSKINGUM_CUNGE:
	      {
	    	route = MuskingumCungeRoute.createParameter(name, elevUnitSys); 
	    	break;
	      }
          case STRADDLE_STAGGER:
          {
            route = StraddleStaggerRoute.createParameter(name, elevUnitSys);
            break;
          }
	      default:
	      {
	    	  throw new IllegalArgumentException("method = " + rm.toString());
	      }
	    }
		
		return route;

	}
}
